/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the branch in onHandleIntent by intent action. Each step records progress through
 * setStatus. That method keeps the status in a volatile field and also commits it to shared
 * preferences, so static helpers such as getStatus and isLoadingOrExpanding can read it from any
 * ContextWrapper. The static currentPlaylist is shared by all requests: a fresh load or a
 * successful expansion replaces it, and SAVE writes it out. Results go out as implicit broadcasts
 * with category DEFAULT, and failures go out through broadcastError, which carries the status just
 * set. A CANCEL intent is acted on in onStartCommand, before it is queued, by flagging the running
 * store or builder.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio123737_PlaylistManager extends IntentService
{
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared in this instance; the worker checks
	 * it after loading, and both before and after expanding.
	 */
	private volatile boolean			cancelled;
	/**
	 * Store of the current load, or of the current save once savePlaylist replaces it; CANCEL and
	 * onDestroy change its state only while status is not SAVING.
	 */
	private volatile PlaylistStore		loader;
	/**
	 * Builder of the current EXPAND request, kept in a field so CANCEL or onDestroy can call
	 * cancel() on it from the main thread.
	 */
	private volatile PlaylistBuilder		expander;
	/**
	 * Last status set by this instance; broadcastError and the not-loaded broadcast send its name,
	 * so it must be set before either is sent.
	 */
	private volatile PlaylistStatus		status	= PlaylistStatus.UNKNOWN;
	/**
	 * Shared by every instance; replaced by a fresh load, by a successful expansion and by
	 * setCurrentPlaylist.
	 */
	private static Playlist	currentPlaylist;

	public Audio123737_PlaylistManager()
	{
		super("Audio123737_PlaylistManager"); //The IntentService (co)constructors are not inherited by subclasses!
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when the load was neither cancelled nor failed and its
	 * timestamp is within maxPlaylistAgeMillis; otherwise it returns null, after setting STALE,
	 * NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillis)
	{
		Playlist playlist = null;
		loader = new PlaylistStore();
		if (loader != null)
		{
			try
			{
				// Taken before load, so the time spent loading does not add to the playlist's age.
				final long timeNow = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel no status is set here, so the caller's LOADING stays and null is
				// returned. A reported failure sets ERROR_LOADING.
				if (!loader.isCancelled()
					&& !loader.isFailed())
				{
					//checking max age
					boolean playlistNotTooOld = true;
					// Example with the default one-day limit of 86,400,000 ms: a timestamp two
					// days old gives 172,800,000, which exceeds the limit, so STALE is set and
					// null is returned. A limit of zero or less skips the check, and a negative
					// age (a timestamp after timeNow) counts as too old.
					final long playlistAgeMillis =
						timeNow - loader.timestamp;
					if (maxPlaylistAgeMillis > 0L
						&& (playlistAgeMillis < 0L
							|| playlistAgeMillis >
								maxPlaylistAgeMillis))
						playlistNotTooOld = false;
					if (playlistNotTooOld)
					{
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else setStatus(PlaylistStatus.STALE);
				}
				else if (!loader.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException exFNF)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	//Returns current status saved in preferences.
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		// Stays UNKNOWN until setStatus has written the key under the same preferences name, which
		// lets callers without the service instance see its progress.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences =
			contextWrapper.getSharedPreferences(
				"com.fennora.faridlatrach.Audio123737.PlaylistManager", 0);
		if (preferences!=null)
		{
			if (preferences.contains("STATUS"))
			{
				final String storedStatusString = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// A stored name that matches no constant makes valueOf throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(storedStatusString);
			}
		}
		return status;
	}//end of getStatus

	//Over-writes currently loaded playlist.
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename. On success it sets SAVED, broadcasts
	 * PLAYLIST_SAVED with the filename and returns early; every other path falls through to
	 * ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist!=null)
		{
			if (filename!=null && !"".equals(filename))
			{
				setStatus(PlaylistStatus.SAVING);
				// Replaces the load store; a CANCEL arriving during the save leaves this store
				// alone.
				loader = new PlaylistStore(playlist);
				if (loader != null)
				{
					try
					{
						loader.save(this, filename);
						setStatus(PlaylistStatus.SAVED);
						//send notification broadcast intent
						//to an implicit receiver (action + category):
						final Intent saved =
							new Intent();
						saved.setAction("com.fennora.faridlatrach.Audio123737." +
										"PlaylistManager.broadcast."
											+ "PLAYLIST_SAVED");
						saved.addCategory(Intent.CATEGORY_DEFAULT);
						saved.putExtra(
							"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
							filename);
						sendBroadcast(saved);
						return;
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}//end of checking arguments and loader.
		// Reached when an argument check fails or when save throws an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}// end of savePlaylist(Playlist playlist, String filename)

	/**
	 * Updates the field first, then writes synchronously with commit(), so the stored value is in
	 * place before the worker's next step runs.
	 */
	private void setStatus(PlaylistStatus statusParam)
	{
		status = statusParam;
		final SharedPreferences preferences =
			getSharedPreferences(
				"com.fennora.faridlatrach.Audio123737.PlaylistManager",
				0);//private
		if (preferences!=null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("STATUS", statusParam.name());
				editor.commit();
			}
		}
	}//end of setStatus

	/**
	 * The status extra comes from the field, so callers must call setStatus first; the filename
	 * and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String id)
	{
		final Intent error =
			new Intent();
		error.setAction("com.fennora.faridlatrach.Audio123737." +
						"PlaylistManager.broadcast" +
							".ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(
			"com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			error.putExtra(
				"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				filename);
		if (id != null)
			error.putExtra(
				"com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
				id);
		sendBroadcast(error);
	}

	/**
	 * Each of these helpers reads the persisted status, so it reflects the last setStatus under
	 * this preferences name, not a live check of the worker.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status =
			getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status =
			getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING
				 || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status =
			getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING
				 || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		//Cancel a pending or running load unless a save is in progress:
		if (this.status != PlaylistStatus.SAVING)
		{
			if (loader!=null)
			{
				if (loader.isPending() || loader.isRunning())
				{
					loader.state = CancelState.CANCELLED;
				}
			}
		}
		// Unlike the store, the builder is cancelled whatever the status is.
		if (expander!=null)
		{
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}//of protected void onDestroy()

	/**
	 * Runs on the worker thread for one queued intent at a time. LOAD, EXPAND and SAVE each begin
	 * by setting their in-progress status.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent!=null)
		{
			final String action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123737.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename =
					intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
				// An absent extra defaults to one day; a value of zero or less accepts any age.
				final long maxAgeMillis =
					intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra."
										+ "MAX_AGE_MILLISECS",
										//one day
										24L	* 60L * 60L * 1000L);
				if (filename!=null && !"".equals(filename))
				{
					final Playlist newCurrentPlaylist =
						loadPlaylist(filename, maxAgeMillis);
					// If any of the three cancellation flags is set, the request ends in
					// CANCELLED_LOADING even when a playlist was read, and currentPlaylist is left
					// unchanged.
					if (!cancelled
						&& (loader == null || !loader.isCancelled())
						&& (expander == null || !expander.isCancelled()))
					{
						if (newCurrentPlaylist != null)
						{
							//send notification broadcast intent
							//to an implicit receiver (action + category):
							if (newCurrentPlaylist != null)
							{
								final Intent loaded = new Intent();
								loaded.setAction("com.fennora.faridlatrach.Audio123737.PlaylistManager"
												 + ".broadcast.PLAYLIST_LOADED");
								loaded.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a fresh, uncancelled load replaces the shared playlist.
								currentPlaylist = newCurrentPlaylist;
								loaded.putExtra("com.fennora.faridlatrach.PlaylistManager"
												+ ".extra.FILENAME", filename);
								sendBroadcast(loaded);
							}
						}
						else
						{
							//send notification broadcast intent
							//PLAYLIST_NOT_LOADED
							//to an implicit receiver (action + category):
							final Intent not_loaded = new Intent();
							not_loaded.setAction("com.fennora.faridlatrach.Audio123737.PlaylistManager"
												 + ".broadcast.PLAYLIST_NOT_LOADED");
							not_loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells why nothing was loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
							not_loaded.putExtra(
								"com.fennora.faridlatrach.PlaylistManager"
								+ ".extra.STATUS", status.name());
							not_loaded.putExtra(
								"com.fennora.faridlatrach.PlaylistManager"
								+ ".extra.FILENAME", filename);
							sendBroadcast(not_loaded);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// Reached for a null or empty filename; loadPlaylist is not called.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}//end of loading a playlist file
			else if ("com.fennora.faridlatrach.Audio123737.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				//This takes its metadata
				//from the currently active playlist.
				final Playlist currentPlaylist =
					Audio123737_PlaylistManager.currentPlaylist;
				if (currentPlaylist!=null)
				{
					final String id = currentPlaylist.getId();

					//Resource ids of the string arrays
					//the playlist is expanded with.
					final int filesId =
						intent.getIntExtra(
							"com.fennora.faridlatrach.PlaylistManager"
							+ ".extra.FILES_RES_ID", 0);
					final int titlesId =
						intent.getIntExtra(
							"com.fennora.faridlatrach.PlaylistManager"
							+ ".extra.TITLES_RES_ID", 0);
					final int descriptionsId =
						intent.getIntExtra(
							"com.fennora.faridlatrach.PlaylistManager"
							+ ".extra.DESCRIPTIONS_RES_ID", 0);
					final int typesId =
						intent.getIntExtra(
							"com.fennora.faridlatrach.PlaylistManager"
							+ ".extra.TRACK_TYPES_RES_ID", 0);
					final String filename =
						intent.getStringExtra(
							"com.fennora.faridlatrach.PlaylistManager"
							+ ".extra.FILENAME");
					final boolean	saveAfterExpanding;
					final Playlist expandedPlaylist;
					// An empty filename turns saving off whatever the flag says. A null filename
					// still reads the flag, and a save then ends in ERROR_SAVING.
					if ("".equals(filename))
						saveAfterExpanding = false;
					else saveAfterExpanding =
							intent.getBooleanExtra(
								"com.fennora.faridlatrach.PlaylistManager"
								+ ".extra.SAVE_AFTER_EXPANDING",
								false);
					// A CANCEL that arrived while earlier intents were queued is reported here
					// without building anything.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						expandedPlaylist = null;
					}
					else if (currentPlaylist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander =
								new PlaylistBuilder(
									currentPlaylist.getId(),
									currentPlaylist.getName());
							if (expander != null)
							{
								final String[] files = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descriptions = resources.getStringArray(descriptionsId);
								final String[] types = resources.getStringArray(typesId);
								expandedPlaylist = expander.addTracks(
									files,
									titles,
									descriptions,
									types).build();
							}
							else
							{
								expandedPlaylist = null;
							}
						}
						else
						{
							expandedPlaylist = null;
						}
					}
					else
					{
						expandedPlaylist = null;
					}

					// Prevents the early cancel above from being broadcast twice; after that, a
					// cancel flagged during the build takes priority over the result.
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						//cancellation was already reported
					}
					else if (cancelled || (expander!=null && expander.isCancelled()))
					{
						//expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (expandedPlaylist!=null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist!=null)
						{
							//send notification broadcast intent
							//to an implicit receiver (action + category):
							final Intent expanded =
								new Intent();
							expanded.setAction(
								"com.fennora.faridlatrach.Audio123737.PlaylistManager"
								+ ".broadcast.PLAYLIST_EXPANDED");
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The builder was started from the current playlist's id and name; its
							// result replaces the shared playlist before the broadcast.
							Audio123737_PlaylistManager.currentPlaylist = expandedPlaylist;
							expanded.putExtra(
								"com.fennora.faridlatrach.PlaylistManager"
								+ ".extra.PLAYLIST_ID",
								expandedPlaylist.getId());
							sendBroadcast(expanded);
						}
						// The save runs after EXPANDED is broadcast, so a failed save keeps the
						// expansion and reports ERROR_SAVING separately.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else //(expandedPlaylist==null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else
				{
					// There is no current playlist to expand, so the error carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}//end of expanding a playlist
			else if ("com.fennora.faridlatrach.Audio123737.PlaylistManager.action.SAVE".equals(action))
			{
				// Saves the shared playlist; a null playlist or a missing filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
					currentPlaylist,
					intent.getStringExtra(
						"com.fennora.faridlatrach.PlaylistManager"
						+ ".extra.FILENAME"));
			}
			else if ("com.fennora.faridlatrach.Audio123737.PlaylistManager.action.CANCEL".equals(action))
			{
				//cancelling is handled in onStartCommand.
			}
		}
	}//end of protected void onHandleIntent(Intent intent)

	/**
	 * Runs on the main thread before super queues the intent, so a CANCEL takes effect while an
	 * earlier request is still running on the worker. It sets the flag, marks the store cancelled
	 * unless a save is in progress, cancels the builder and calls stopSelf; the CANCEL intent is
	 * still queued and does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent!=null)
		{
			final String action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123737.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (loader!=null && this.status != PlaylistStatus.SAVING)
					loader.state = CancelState.CANCELLED;
				if (expander!=null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}//end of onStartCommand
}//end of service
