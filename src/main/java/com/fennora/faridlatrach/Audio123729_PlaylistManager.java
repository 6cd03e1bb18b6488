/*
 * Runs playlist work on the IntentService worker thread. A LOAD intent reads a playlist file
 * through PlaylistStore and marks it STALE when it is older than a maximum age. EXPAND rebuilds
 * the shared current playlist with tracks from four string-array resources, and SAVE writes the
 * current playlist through PlaylistStore. Each step records a PlaylistStatus in a volatile field
 * and in SharedPreferences under this class's own preferences name, so the static query methods
 * can read it from any context, and then sends a broadcast with a filename, playlist id or status
 * name. A CANCEL arrives through onStartCommand on the main thread and reaches the worker through
 * the volatile cancelled flag and the store and expander objects. The loaded or expanded playlist
 * sits in a static field shared by every instance in the process, so EXPAND and SAVE act on
 * whatever the last successful LOAD or EXPAND stored.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists and
 * reports the outcome through broadcasts.
 *
 * @see IntentService
 */
public class Audio123729_PlaylistManager extends IntentService {
	/**
	 * Passed to IntentService as the name of its worker thread.
	 */
	private static final String TAG = "Audio123729_PlaylistManager";

	// {{ action constants
	private static final String ACTION_CANCEL_kDOT = "com.fennora.faridlatrach.Audio123729.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND_kDOT = "com.fennora.faridlatrach.Audio123729.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD_kDOT = "com.fennora.faridlatrach.Audio123729.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE_kDOT = "com.fennora.faridlatrach.Audio123729.PlaylistManager.action.SAVE";
	// }} // action constants

	// {{ extra constants
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * Names the playlist file for LOAD and SAVE, and the target file when EXPAND also saves;
	 * result and error broadcasts echo it back.
	 */
	private static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_FILES_RES_ID =
		"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * A long in milliseconds; LOAD defaults it to 86400000, one day, and zero or less turns the
	 * age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
		"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_PLAYLIST_ID =
		"com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";

	/**
	 * Read only by EXPAND; when true and the filename is not empty, the expanded playlist is saved
	 * right after the expanded broadcast.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_TITLES_RES_ID =
		"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	// }} extra contants

	// {{ constants for broadcasts
	private static final String RESULT_ERROR = "com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.ERROR";
	private static final String RESULT_PLAYLIST_EXPANDED =
		"com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String RESULT_PLAYLIST_LOADED =
		"com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String RESULT_PLAYLIST_NOT_LOADED =
		"com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String RESULT_PLAYLIST_SAVED =
		"com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_SAVED";
	// }} broadcasts

	// {{ SharedPreferences contants
	private static final String SHARED_PREFERENCES_NAME = "com.fennora.faridlatrach.Audio123729.PlaylistManager";
	/**
	 * Key under which setStatus stores the status enum name and getStatus reads it back.
	 */
	private static final String SP_STATUS = "STATUS";
	// }} // SharedPreferences contants

	private static Playlist currentPlaylist;

	/**
	 * Written on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
	 * only onStartCommand writes it, so once true it stays true for this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Held in a field so onStartCommand and onDestroy can cancel an expansion while onHandleIntent
	 * is still building it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * onStartCommand and onDestroy compare this with SAVING so that a running save is never marked
	 * cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on every loadPlaylist and savePlaylist call; cancelling writes its state field
	 * directly.
	 */
	private volatile PlaylistStore store;

	static Playlist getCurrentPlaylist() {return currentPlaylist;}

	static void setCurrentPlaylist(Playlist value) {currentPlaylist = value;}
	/**
	 * The status must be set before calling, because its name goes into the broadcast; filename
	 * and playlistId are added only when non-null, so receivers must allow either to be missing.
	 */
	private void broadcastError(String filename, String playlistId){
		Intent broadcast = new Intent();

		//  alert the playlist manager that the state has changed
		broadcast.setAction(Audio123729_PlaylistManager.RESULT_ERROR);

		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(Audio123729_PlaylistManager.EXTRA_STATUS, status.name());
		
		if (filename != null)
			broadcast.putExtra(Audio123729_PlaylistManager.EXTRA_FILENAME, filename);
		
		if (playlistId != null)
			broadcast.putExtra(Audio123729_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);

		sendBroadcast(broadcast);
	}
			/**
			 * Reads the persisted status, so it answers even when no instance is running; the
			 * answer is the last value setStatus committed.
			 */
			static boolean isExpanding(ContextWrapper context) {
		return getStatus(context)==PlaylistStatus.EXPANDING;
	}

			static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING;
	}

			static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING;
	}
	public Audio123729_PlaylistManager() {
		super(Audio123729_PlaylistManager.TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		/*
		 * Cancel any unfinished load and any unfinished expansion
		 */
		if (status != PlaylistStatus.SAVING) {
			// While status is SAVING the store is left alone so a save in progress is not cut
			// short; otherwise only a pending or running load is marked cancelled.
			if (store != null) {
				if (store.isPending() || store.isRunning())
					store.state = CancelState.CANCELLED;
			}
		}

		// A finished expansion is not touched; only a pending or running builder is cancelled.
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();

	}

	/**
	 * @see IntentService
	 * @see Audio123729_PlaylistManager#EXTRA_SAVE_AFTER_EXPANDING
	 */
	@Override
	protected	void onHandleIntent(Intent intent) {
		// IntentService hands intents to this method one at a time on one worker thread, so LOAD,
		// EXPAND and SAVE never overlap within one instance.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD_kDOT.equals(action)) {
				// Committed first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);

				final String filename =
					intent.getStringExtra(Audio123729_PlaylistManager.EXTRA_FILENAME);

				final long maxAgeMillis =
					intent.getLongExtra(Audio123729_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
						86400000);

				// A missing or empty filename fails at once with ERROR_LOADING, before any store
				// is created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename,
						maxAgeMillis);

					// Checked after loadPlaylist returns, so a load cancelled partway is reported
					// as CANCELLED_LOADING even if a playlist came back.
					if (!cancelled && (store==null || !store.isCancelled()) &&
						(expander==null || !expander.isCancelled())) {

						if (playlist != null) {
							// {{ alert the interface
							if (playlist != null) {
								Intent broadcast = new Intent();

								//  alert the playlist manager that the state has changed
								broadcast.setAction(Audio123729_PlaylistManager.RESULT_PLAYLIST_LOADED);

								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// The shared playlist is replaced only on this success path, after
								// the cancel check.
								setCurrentPlaylist(playlist);

								broadcast.putExtra(Audio123729_PlaylistManager.EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
							}
							// }}  alert the interface
						}
						else{
							// A null playlist here leaves STALE, NOT_FOUND, ERROR_LOADING or FRESH
							// from loadPlaylist in status, and the broadcast carries that name so
							// receivers can tell why nothing loaded.
							Intent broadcast = new Intent();

							//  alert the playlist manager that the state has changed
							broadcast.setAction(Audio123729_PlaylistManager.RESULT_PLAYLIST_NOT_LOADED);

							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							broadcast.putExtra(Audio123729_PlaylistManager.EXTRA_STATUS, status.name());
							broadcast.putExtra(Audio123729_PlaylistManager.EXTRA_FILENAME, filename);

							sendBroadcast(broadcast);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			// }}
			// {{ Code for handling ACTION_EXPAND_kDOT
			else if (ACTION_EXPAND_kDOT.equals(action)) {
				// EXPAND uses the static current playlist, so a LOAD or earlier EXPAND must have
				// succeeded; with none it ends in ERROR_EXPANDING and no playlist id.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = currentPlaylist;

				if (playlist != null) {
					// Captured now so cancel and error broadcasts still name the playlist after
					// the local variable is cleared.
					String playlistId = playlist.getId();
					// Each of the four id extras must name a string-array resource, since
					// getStringArray is called on every one.
					int filesResId =
						intent.getIntExtra(Audio123729_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResId =
						intent.getIntExtra(Audio123729_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId =
						intent.getIntExtra(Audio123729_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId =
						intent.getIntExtra(Audio123729_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename =
						intent.getStringExtra(Audio123729_PlaylistManager.EXTRA_FILENAME);

					// A null filename with the flag true still gives true, and savePlaylist then
					// reports ERROR_SAVING; an empty filename gives false and no save is tried.
					boolean saveAfterExpanding=!"".equals(filename) &&
						intent.getBooleanExtra(Audio123729_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

					// Checked before any resource is read, so a cancel that came earlier skips the
					// build.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before tracks are added, so a CANCEL during
							// addTracks or build can reach it.
							expander = new PlaylistBuilder(playlist.getId(),
									playlist.getName());


							if  (expander != null) {
								String []files       = resources.getStringArray(filesResId);
								String []titles      = resources.getStringArray(titlesResId);
								String []descriptions=
										resources.getStringArray(descriptionsResId);
								String []trackTypes  = resources.getStringArray(trackTypesResId);

								// The rebuilt playlist keeps the id and name, and gains tracks
								// from the four arrays.
								playlist = expander.
									addTracks(files, titles, descriptions, trackTypes).build();
							}
							else
								playlist = null;
						}
						else
							playlist = null;
					}
					else
						playlist = null;

					// Checked again after building, so a cancel during the build yields
					// CANCELLED_EXPANDING even when a playlist was returned.
					if (cancelled || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							// {{ alert the interface
							if (playlist != null) {
								Intent broadcast = new Intent();

								//  alert the playlist manager that the state has changed
								broadcast.setAction(Audio123729_PlaylistManager.RESULT_PLAYLIST_EXPANDED);

								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// Replaced before sending, so a receiver calling
								// getCurrentPlaylist sees the expanded version.
								setCurrentPlaylist(playlist);

								broadcast.putExtra(Audio123729_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
								sendBroadcast(broadcast);
							}

							// }} alert the interface
							
							if (saveAfterExpanding) 
								savePlaylist(playlist, filename);
						}
						else {
							// A null here comes from a null Resources or from build returning
							// null.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE_kDOT.equals(action)) {
				// SAVING is committed before the new store exists, so a CANCEL arriving now leaves
				// the previous store untouched.
				setStatus(PlaylistStatus.SAVING);

				final String filename =
					intent.getStringExtra(Audio123729_PlaylistManager.EXTRA_FILENAME);

				// Saves whatever the static playlist holds; a null one makes savePlaylist report
				// ERROR_SAVING.
				savePlaylist(Audio123729_PlaylistManager.getCurrentPlaylist(),
					filename);
			}
			// }}
			// {{ Code for handling ACTION_CANCEL_kDOT
			else if (ACTION_CANCEL_kDOT.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Intercept request to cancel.
	 */
	@Override
	public	int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes
		// effect while the worker is still busy with an earlier intent.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL_kDOT.equals(action)) {
				cancelled = true;

				if (store != null && status != PlaylistStatus.SAVING)
					store.state = CancelState.CANCELLED;
				if (expander!=null)
					expander.cancel();

				// Asks the system to stop the service, which leads to onDestroy and its own cancel
				// checks.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns a playlist only when the store opens without cancel or failure and the file is young
	 * enough; every other path returns null. A cancelled store sets no status here, and the caller
	 * records CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null) {
			try {
				// Read before load, so loading time does not count toward the file's age.
				final long now = System.currentTimeMillis();
				store.load(this, filename);			

				// A cancelled or failed open returns null; a failed one sets ERROR_LOADING.
				if (!store.isCancelled() && !store.isFailed()) {
					// With timestamp 1000 and now 86402000 the age is 86401000, above the default
					// 86400000, so status becomes STALE and null is returned; a negative age, from
					// a future timestamp, is also STALE.
					final long sessionAge = now - store.timestamp;

					if (maxAgeMillis > 0 &&
						(sessionAge < 0 || sessionAge > maxAgeMillis))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e){
				// This catch must precede the IOException one, because FileNotFoundException is a
				// subclass and would otherwise be taken by the general handler.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;			
	}
	
	/**
	 * A null playlist or a null or empty filename goes straight to ERROR_SAVING; a successful save
	 * returns early, so the tail of the method runs only on failure.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// SAVING is set just before the store is replaced, so cancels and onDestroy leave this
			// store alone.
			store = new PlaylistStore(playlist);

			if (store == null)
				return;

			try {
				// SAVED and its broadcast follow only if save returns without throwing.
				store.save(this, filename);
				// {{ alert the interface
				setStatus(PlaylistStatus.SAVED);

				Intent broadcast = new Intent();

				//  alert the playlist manager that the state has changed
				broadcast.setAction(Audio123729_PlaylistManager.RESULT_PLAYLIST_SAVED);

				broadcast.addCategory(Intent.CATEGORY_DEFAULT);

				broadcast.putExtra(Audio123729_PlaylistManager.EXTRA_FILENAME, filename);
				sendBroadcast(broadcast);
				// }} alert the interface
				return;
			} catch (IOException e) {
				// An IOException falls through to the ERROR_SAVING broadcast below.
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Gives UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if the
	 * stored text matches no enum constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sp = context.getSharedPreferences(Audio123729_PlaylistManager.SHARED_PREFERENCES_NAME, 0);
		if (sp != null && sp.contains(Audio123729_PlaylistManager.SP_STATUS)) 
			status=PlaylistStatus.valueOf(sp.getString(Audio123729_PlaylistManager.SP_STATUS, PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	/**
	 * Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the value is stored before the
	 * following broadcast or step runs.
	 */
	private void setStatus(PlaylistStatus value) {
		status=value;

		SharedPreferences sp = getSharedPreferences(Audio123729_PlaylistManager.SHARED_PREFERENCES_NAME, 0);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null) {
				editor.putString(Audio123729_PlaylistManager.SP_STATUS, value.name());
				editor.commit();
			}
		}
	}

}
