/*
 * Serves playlist requests for its own set of action and broadcast names, one intent at a time on
 * an IntentService worker thread. LOAD fills the static current playlist from a PlaylistStore
 * file. EXPAND rebuilds that playlist through PlaylistBuilder from four string-array resources and
 * may then save it, and SAVE writes it to a file. setStatus mirrors every state change into a
 * private SharedPreferences entry that the static query helpers read. CANCEL is intercepted in
 * onStartCommand on the main thread, where it sets a volatile flag and cancels whichever store or
 * builder the worker is using.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio123804_PlaylistManager extends IntentService {

	/**
	 * One playlist for the whole process: LOAD and EXPAND overwrite it on success, and EXPAND and
	 * SAVE take it as input, failing with ERROR_EXPANDING or ERROR_SAVING while it is null.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, so it is volatile;
	 * nothing here clears it once it is true.
	 */
	private volatile boolean cancelled;

	/**
	 * Returns the status most recently committed by setStatus, or UNKNOWN if none was ever stored.
	 * It works from any context, whether or not the service is running. A stored value that is not
	 * a PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.fennora.faridlatrach.Audio123804.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	};

	/**
	 * Holds the latest status for this instance; error and PLAYLIST_NOT_LOADED broadcasts send its
	 * name, and the cancel paths compare it with SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static void setCurrentPlaylist(Playlist playlist) {
		Audio123804_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return Audio123804_PlaylistManager.currentPlaylist;
	};

	/**
	 * A field so the main-thread cancel paths can set its state while the worker is loading or
	 * saving through it.
	 */
	private volatile PlaylistStore playlistStorage;

	/**
	 * A field for the same reason: onStartCommand and onDestroy call cancel on it while a build
	 * may be running.
	 */
	private volatile PlaylistBuilder playlistExpander;

	/**
	 * A constructor is required, and must call the super
	 * <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
	public Audio123804_PlaylistManager() {
		super("Audio123804_PlaylistManager");
	}

	/**
	 * Sets the field, then commits the name under STATUS; commit is synchronous, so the static
	 * helpers read the new value immediately.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.fennora.faridlatrach.Audio123804.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS",status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends ERROR with the current status name so receivers can tell the failure apart; filename
	 * and playlist ID go in only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast
				.setAction("com.fennora.faridlatrach.Audio123804.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			broadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * A maxAgeMillis of zero or below accepts a file of any age. Otherwise the age must be within
	 * 0 to maxAgeMillis. With the one-day default of 86,400,000 ms, a file 90,000,000 ms old is
	 * STALE and returns null. When the store reports cancelled without throwing, the status stays
	 * as it was and null is returned; when it reports failed, the status is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename,
			long maxAgeMillis) {
		Playlist ret = null;
		// Replacing the field before load lets a CANCEL arriving during the read mark this store
		// rather than an older one.
		playlistStorage = new PlaylistStore();
		if (playlistStorage != null) {
			try {
				// The clock is read before load, so a slow read does not push a file over
				// maxAgeMillis.
				long currTimeMillis = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				// When the store was cancelled the status is left as it is; the caller turns that
				// case into CANCELLED_LOADING.
				if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
					long lastModifiedTime = playlistStorage.timestamp;
					long playlistAge = currTimeMillis - lastModifiedTime;
					if (maxAgeMillis <= 0 || ((playlistAge >= 0) && (playlistAge <= maxAgeMillis))) {
						ret = playlistStorage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStorage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}

	/**
	 * A successful save broadcasts PLAYLIST_SAVED and returns. Every other path, including a null
	 * playlist, a null or empty filename, or an IOException, ends in ERROR_SAVING plus an ERROR
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Recording SAVING first means onStartCommand and onDestroy will not mark the store
			// cancelled mid-save.
			setStatus(PlaylistStatus.SAVING);
			playlistStorage = new PlaylistStore(playlist);
			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast
							.setAction("com.fennora.faridlatrach.Audio123804.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * These helpers read the persisted status, not the field, so they work without a reference to
	 * the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A store is spared while saving; otherwise a pending or running one is marked CANCELLED.
		// The builder is cancelled regardless of status.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStorage != null) {
				if (playlistStorage.isPending()
						|| playlistStorage.isRunning()) {
					playlistStorage.state = CancelState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending()
					|| playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Called on the single worker thread for each queued intent in turn, so requests never run
		// at the same time in one instance.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123804.PlaylistManager.action.LOAD".equals(action)) {
				// Persisted first, so isLoadingOrExpanding reports true from the start of the
				// request, even if the filename turns out to be missing.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
				// Defaults to 86,400,000 ms, one day, when the intent has no MAX_AGE extra; zero
				// or less disables the age check.
				final long maxAgeMillis = intent
						.getLongExtra(
								"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// A cancel can show up in the flag, the store or the builder, so all three are
					// checked. If any is set, even a loaded playlist is discarded and not made
					// current.
					if (!cancelled
							&& (playlistStorage == null || !playlistStorage.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							// Loaded the playlist, so broadcast
							// success
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast
										.setAction("com.fennora.faridlatrach.Audio123804.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful load changes the current playlist that EXPAND
								// and SAVE use.
								Audio123804_PlaylistManager.currentPlaylist = playlist;
								broadcast
										.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
												filename);
								sendBroadcast(broadcast);
							}
						} else {
							// Didn't load the playlist
							Intent broadcast = new Intent();
							broadcast
									.setAction("com.fennora.faridlatrach.Audio123804.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Receivers use the status to tell why nothing loaded: stale, not
							// found or a read error.
							broadcast.putExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
									status.name());
							broadcast.putExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(broadcast);
						}
					} else {
						// The status must be set before broadcastError, which reads it for the
						// STATUS extra.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Filename for playlist field empty or missing, so
					// broadcast error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.fennora.faridlatrach.Audio123804.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					// Captured up front so the error broadcasts can still carry the ID after
					// playlist is set to null.
					String id = playlist.getId();
					// Each of these four extras should name a string-array resource; an absent
					// extra gives 0.
					int filesArrayResId = intent
							.getIntExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
									0);
					int titlesArrayResId = intent
							.getIntExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
									0);
					int descriptionsArrayResId = intent
							.getIntExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					int trackTypesArrayResId = intent
							.getIntExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					String filename = intent
							.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
					// needToSave is true only when SAVE_AFTER_EXPANDING is set and the filename is
					// not the empty string.
					boolean needToSave = (!"".equals(filename)) ? intent
							.getBooleanExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false) : false;

					// The flag is copied into a local so the check after the build can skip a
					// cancel that was already reported, instead of sending a second
					// CANCELLED_EXPANDING error.
					boolean cancelledBeforeExpanding = cancelled;
					if (cancelledBeforeExpanding) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before getStringArray and build run, so a CANCEL
							// during the build reaches this builder.
							playlistExpander = new PlaylistBuilder(
									playlist.getId(), playlist.getName());
							if (playlistExpander != null) {
								String[] filesArray = resources
										.getStringArray(filesArrayResId);
								String[] titlesArray = resources
										.getStringArray(titlesArrayResId);
								String[] descriptionsArray = resources
										.getStringArray(descriptionsArrayResId);
								String[] trackTypesArray = resources
										.getStringArray(trackTypesArrayResId);

								// The description is carried over and the four resource arrays
								// are added through addTracks.
								playlist = playlistExpander
										.setDescription(
												playlist
														.getDescription())
										.addTracks(filesArray,
												titlesArray,
												descriptionsArray,
												trackTypesArray)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// The branches below are reached only when no cancel was seen before the
					// build.
					if (cancelledBeforeExpanding) {
						// Already reported above.
					} else if (cancelled || playlistExpander != null && playlistExpander.isCancelled()) {
						// Cancelled Expanding the playlist
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// Expanded the playlist, so broadcast
							// success
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast
										.setAction("com.fennora.faridlatrach.Audio123804.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast, so a receiver reading
								// getCurrentPlaylist gets the expanded playlist.
								Audio123804_PlaylistManager.currentPlaylist = playlist;
								broadcast.putExtra(
										"com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
										playlist.getId());
								sendBroadcast(broadcast);
							}

							// Check if we also need to save the playlist
							// (e.g. 'Populate and Save' scenario))
							if (needToSave) {
								// This runs after PLAYLIST_EXPANDED has gone out, and the status
								// then moves on through SAVING to SAVED or ERROR_SAVING.
								savePlaylist(playlist, filename);
							}
						} else {
							// Didn't expand the playlist
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
						}
					}
				} else {
					// No playlist so broadcast error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.fennora.faridlatrach.Audio123804.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING goes in before savePlaylist checks its inputs, so a CANCEL arriving now
				// does not touch the store.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent
						.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			} else if ("com.fennora.faridlatrach.Audio123804.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when each intent arrives, before queuing, so a CANCEL takes
		// effect while the worker is still handling an earlier request.
		if (intent != null
				&& "com.fennora.faridlatrach.Audio123804.PlaylistManager.action.CANCEL".equals(intent
						.getAction())) {
			// Set a flag to cancel the loading or expanding of the playlist
			cancelled = true;
			if (playlistStorage != null && status != PlaylistStatus.SAVING) {
				playlistStorage.state = CancelState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// Called without a start ID, so the stop request does not wait for the intents still
			// queued; onDestroy then repeats the cancel checks.
			stopSelf();
		}
		// The CANCEL intent is still handed to the superclass and queued, and onHandleIntent does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
