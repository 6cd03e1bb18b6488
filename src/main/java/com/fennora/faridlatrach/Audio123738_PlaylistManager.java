/*
 * Serves playlist load, expand and save requests on the IntentService worker thread, one intent at
 * a time, with onHandleIntent choosing the branch by action. Progress is written through setStatus
 * both to a volatile field and to shared preferences under this class's own name, so the static
 * getStatus and the is… helpers can report it from any ContextWrapper. The static currentPlaylist
 * is common to all requests: a fresh load or a successful expansion replaces it, and SAVE writes
 * it to a file. Outcomes are sent as implicit broadcasts with category DEFAULT, and failures
 * through broadcastError with the status just set. CANCEL is handled in onStartCommand before
 * queuing, by flagging the active store and builder.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio123738_PlaylistManager extends IntentService
{
	/**
	 * Raised only by CANCEL and never reset for this instance; checked after a load and around an
	 * expansion.
	 */
	private volatile boolean			cancelled;
	/**
	 * Holds the current load, or the current save after savePlaylist swaps it; cancellation
	 * touches it only while status is not SAVING.
	 */
	private volatile PlaylistStore		loader;
	/**
	 * Kept in a field so CANCEL and onDestroy can cancel an expansion that is running on the
	 * worker.
	 */
	private volatile PlaylistBuilder		expander;
	/**
	 * Its name is sent by broadcastError and by the not-loaded broadcast, so it must be set before
	 * either one.
	 */
	private volatile PlaylistStatus		status	= PlaylistStatus.UNKNOWN;
	/**
	 * One playlist for all instances; changed by a fresh load, a successful expansion or
	 * setCurrentPlaylist.
	 */
	private static Playlist	currentPlaylist;

	public Audio123738_PlaylistManager()
	{
		super("Audio123738_PlaylistManager"); //The IntentService (co)constructors are not inherited by subclasses!
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Gives back a playlist only for an uncancelled, unfailed load whose stored timestamp falls
	 * within maxPlaylistAgeMillis; every other outcome returns null.
	 */
	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillis)
	{
		Playlist playlist = null;
		loader = new PlaylistStore();
		if (loader != null)
		{
			try
			{
				// Read before load, so the load's own duration does not make the playlist look
				// older.
				final long timeNow = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load sets no status here and the caller records it. A failed load
				// sets ERROR_LOADING. Both return null.
				if (!loader.isCancelled()
					&& !loader.isFailed())
				{
					//checking max age
					boolean playlistNotTooOld = true;
					// Example: with a limit of 3,600,000 ms (one hour) and a timestamp 90 minutes
					// old, the age is 5,400,000, so STALE is set. A timestamp after timeNow gives
					// a negative age and is also rejected; a limit of zero or less disables the
					// test.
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
				else if (loader.isFailed())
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
		// Returned as UNKNOWN until setStatus has written the key under the same preferences name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences =
			contextWrapper.getSharedPreferences(
				"com.fennora.faridlatrach.Audio123738.PlaylistManager", 0);
		if (preferences!=null)
		{
			if (preferences.contains("STATUS"))
			{
				final String storedStatusString = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// Throws IllegalArgumentException if the stored text is not a constant name.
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
	 * Succeeds only with a non-null playlist and a non-empty filename: it sets SAVED, broadcasts
	 * PLAYLIST_SAVED and returns. Any failed check or IOException ends in ERROR_SAVING and an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist!=null)
		{
			if (filename!=null && !"".equals(filename))
			{
				setStatus(PlaylistStatus.SAVING);
				// Status is SAVING by now, so a CANCEL or onDestroy during the save leaves this
				// store untouched.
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
						saved.setAction("com.fennora.faridlatrach.Audio123738." +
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
		// Shared exit for bad arguments and a failed save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}// end of savePlaylist(Playlist playlist, String filename)

	/**
	 * The field is set before the synchronous commit(), and the stored value is in place before
	 * the worker continues.
	 */
	private void setStatus(PlaylistStatus statusParam)
	{
		status = statusParam;
		final SharedPreferences preferences =
			getSharedPreferences(
				"com.fennora.faridlatrach.Audio123738.PlaylistManager",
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
	 * Reads status from the field, so setStatus must come first; the filename and id extras are
	 * included only when non-null.
	 */
	private void broadcastError(String filename, String id)
	{
		final Intent error =
			new Intent();
		error.setAction("com.fennora.faridlatrach.Audio123738." +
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
	 * These checks read the persisted status rather than the service, so they work without a
	 * reference to it.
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
		// The builder is cancelled here regardless of status.
		if (expander!=null)
		{
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}//of protected void onDestroy()

	/**
	 * Worker-thread handler for one queued intent at a time; LOAD, EXPAND and SAVE each set their
	 * in-progress status before doing any work.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent!=null)
		{
			final String action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123738.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename =
					intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
				// Defaults to one day when the extra is absent; zero or less turns the age check
				// off.
				final long maxAgeMillis =
					intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra."
										+ "MAX_AGE_MILLISECS",
										//one day
										24L	* 60L * 60L * 1000L);
				if (filename!=null && !"".equals(filename))
				{
					final Playlist newCurrentPlaylist =
						loadPlaylist(filename, maxAgeMillis);
					// A set cancellation flag wins over any loaded playlist: the outcome is
					// CANCELLED_LOADING, and the shared playlist stays as it was.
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
								loaded.setAction("com.fennora.faridlatrach.Audio123738.PlaylistManager"
												 + ".broadcast.PLAYLIST_LOADED");
								loaded.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist changes only here, after a fresh,
								// uncancelled load.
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
							not_loaded.setAction("com.fennora.faridlatrach.Audio123738.PlaylistManager"
												 + ".broadcast.PLAYLIST_NOT_LOADED");
							not_loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The status explains the miss: STALE, NOT_FOUND or ERROR_LOADING.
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
					// A null or empty filename is rejected without calling loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}//end of loading a playlist file
			else if ("com.fennora.faridlatrach.Audio123738.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				//This takes its metadata
				//from the currently active playlist.
				final Playlist currentPlaylist =
					Audio123738_PlaylistManager.currentPlaylist;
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
					// Only an empty filename forces saving off. A null one lets the flag through,
					// and savePlaylist then reports ERROR_SAVING.
					if ("".equals(filename))
						saveAfterExpanding = false;
					else saveAfterExpanding =
							intent.getBooleanExtra(
								"com.fennora.faridlatrach.PlaylistManager"
								+ ".extra.SAVE_AFTER_EXPANDING",
								false);
					// Handles a CANCEL received while this intent was still queued; nothing is
					// built.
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

					// Keeps the early cancel from being reported a second time; a cancel raised
					// during the build is checked next and overrides the result.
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
								"com.fennora.faridlatrach.Audio123738.PlaylistManager"
								+ ".broadcast.PLAYLIST_EXPANDED");
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The result of a builder seeded with the current id and name becomes
							// the shared playlist before PLAYLIST_EXPANDED is sent.
							Audio123738_PlaylistManager.currentPlaylist = expandedPlaylist;
							expanded.putExtra(
								"com.fennora.faridlatrach.PlaylistManager"
								+ ".extra.PLAYLIST_ID",
								expandedPlaylist.getId());
							sendBroadcast(expanded);
						}
						// Runs after the expansion is published, so a save failure does not undo
						// it.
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
					// With no current playlist, the error is sent without a filename or id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}//end of expanding a playlist
			else if ("com.fennora.faridlatrach.Audio123738.PlaylistManager.action.SAVE".equals(action))
			{
				// A null shared playlist or a missing filename makes savePlaylist end in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
					currentPlaylist,
					intent.getStringExtra(
						"com.fennora.faridlatrach.PlaylistManager"
						+ ".extra.FILENAME"));
			}
			else if ("com.fennora.faridlatrach.Audio123738.PlaylistManager.action.CANCEL".equals(action))
			{
				//cancelling is handled in onStartCommand.
			}
		}
	}//end of protected void onHandleIntent(Intent intent)

	/**
	 * Called on the main thread before super queues the intent, so a CANCEL reaches a request that
	 * is already running. It raises the flag, cancels the store unless a save is in progress,
	 * cancels the builder and stops the service; the queued CANCEL then does nothing in
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent!=null)
		{
			final String action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123738.PlaylistManager.action.CANCEL".equals(action))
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
