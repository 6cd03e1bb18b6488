/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by broadcast. onHandleIntent picks a branch by intent action. LOAD
 * reads a file through PlaylistStore and makes the result the static current playlist. EXPAND
 * rebuilds that playlist with PlaylistBuilder from four string-array resources and can save it
 * afterwards, and SAVE writes it out. Each step records a PlaylistStatus both in a field and in a
 * private SharedPreferences entry, so the static status helpers work from outside the service. A
 * CANCEL intent is caught in onStartCommand on the main thread, which raises a volatile flag and
 * cancels the live store or builder that the worker checks.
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

public class Audio123803_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and caller in the process. LOAD and EXPAND replace it on success,
	 * while EXPAND and SAVE read it as their input, so they need a prior LOAD or
	 * setCurrentPlaylist call; with null they report ERROR_EXPANDING or ERROR_SAVING.
	 */
	private static Playlist currentPlaylist;

	/**
	 * onStartCommand writes this on the main thread and onHandleIntent reads it on the worker
	 * thread, hence volatile; once set it stays true for the rest of this instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Reads the status last committed by setStatus, so any component with a context can query it,
	 * even after the service has stopped. Returns UNKNOWN when nothing was stored. A stored name
	 * must match a PlaylistStatus constant, or valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.fennora.faridlatrach.Audio123803.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	};

	/**
	 * The in-memory copy of the last status: broadcastError and the PLAYLIST_NOT_LOADED broadcast
	 * send its name, and onDestroy and onStartCommand test it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static void setCurrentPlaylist(Playlist playlist) {
		Audio123803_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return Audio123803_PlaylistManager.currentPlaylist;
	};

	/**
	 * Kept in a field rather than a local so onStartCommand and onDestroy, on the main thread, can
	 * mark the store CANCELLED while the worker is inside load.
	 */
	private volatile PlaylistStore playlistStorage;

	/**
	 * Kept in a field for the same reason, so a CANCEL or onDestroy can call cancel on the builder
	 * the worker is using.
	 */
	private volatile PlaylistBuilder playlistExpander;

	/**
	 * A constructor is required, and must call the super
	 * <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
	public Audio123803_PlaylistManager() {
		super("Audio123803_PlaylistManager");
	}

	/**
	 * Updates the field and commits the name under STATUS. commit writes synchronously, so
	 * getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.fennora.faridlatrach.Audio123803.PlaylistManager",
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
	 * The current status name goes in every error broadcast and tells receivers which failure
	 * occurred; the filename and playlist ID extras are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast
				.setAction("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.ERROR");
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
	 * A maxAgeMillis of zero or less turns the age check off. Otherwise the file is FRESH only if
	 * its age is between 0 and maxAgeMillis inclusive. For example, a file modified 3,600,000 ms
	 * ago is FRESH under the 86,400,000 ms default, while a future modification time gives a
	 * negative age and STALE. Returns null when the file is stale, missing or unreadable, or when
	 * the store reports cancelled or failed; a cancel leaves the status as it was, a failure sets
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename,
			long maxAgeMillis) {
		Playlist ret = null;
		// A new store for every load, published to the field before load starts so a cancel can
		// reach it.
		playlistStorage = new PlaylistStore();
		if (playlistStorage != null) {
			try {
				// The time is read before load, so the time spent reading does not count toward
				// the file's age.
				long currTimeMillis = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				// A cancelled load sets no status here; the caller sees the store's cancelled
				// state and reports CANCELLED_LOADING itself.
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
	 * Only a finished save returns early, after PLAYLIST_SAVED. A null playlist, a null or empty
	 * filename, or an IOException all fall through to ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is recorded before the store exists, so onStartCommand and onDestroy leave a
			// save already under way uncancelled.
			setStatus(PlaylistStatus.SAVING);
			playlistStorage = new PlaylistStore(playlist);
			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast
							.setAction("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * These three test the persisted status, so they answer for whatever request last recorded
	 * one.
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
		// While the status is SAVING the store is left to finish. Otherwise a pending or running
		// store is marked CANCELLED, and the builder is cancelled whatever the status.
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
		// IntentService calls this on its worker thread one intent at a time, so LOAD, EXPAND and
		// SAVE never overlap within one instance.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123803.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted before the filename is checked, so isLoadingOrExpanding
				// holds for the whole request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
				// A missing MAX_AGE extra means one day; callers pass zero or less to accept any
				// age.
				final long maxAgeMillis = intent
						.getLongExtra(
								"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// The flag, the store and the builder are all checked, because a CANCEL may
					// have reached any of them. A cancel wins over a loaded playlist, which is
					// then dropped without becoming current.
					if (!cancelled
							&& (playlistStorage == null || !playlistStorage.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							// Loaded the playlist, so broadcast
							// success
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast
										.setAction("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist becomes current only here, so a later EXPAND or
								// SAVE works on it.
								Audio123803_PlaylistManager.currentPlaylist = playlist;
								broadcast
										.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
												filename);
								sendBroadcast(broadcast);
							}
						} else {
							// Didn't load the playlist
							Intent broadcast = new Intent();
							broadcast
									.setAction("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
							broadcast.putExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
									status.name());
							broadcast.putExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(broadcast);
						}
					} else {
						// CANCELLED_LOADING is set before broadcastError so that the broadcast
						// carries it.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Filename for playlist field empty or missing, so
					// broadcast error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.fennora.faridlatrach.Audio123803.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					// The ID is taken before the build so the error broadcasts below can name the
					// playlist even after playlist has been set to null.
					String id = playlist.getId();
					// Each of these four extras is meant to carry a string-array resource ID; 0 is
					// used when one is absent.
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
					// A save after expanding is requested only with SAVE_AFTER_EXPANDING set and a
					// filename other than the empty string.
					boolean needToSave = (!"".equals(filename)) ? intent
							.getBooleanExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false) : false;

					// A cancel that arrived before the build reports CANCELLED_EXPANDING and
					// returns at once, so the later cancel check cannot send a second error.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// A new builder per request, stored in the field before the arrays are
							// read and built, so a cancel can stop it.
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

								// The builder starts from the current playlist's description.
								// The tracks come from the four arrays.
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

					// Checked again after build, because a CANCEL during the build sets the flag
					// and cancels the builder; the built playlist is then discarded and the
					// current one kept.
					if (cancelled || playlistExpander != null && playlistExpander.isCancelled()) {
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
										.setAction("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the current one before
								// PLAYLIST_EXPANDED is sent, so a receiver that calls
								// getCurrentPlaylist sees the new tracks.
								Audio123803_PlaylistManager.currentPlaylist = playlist;
								broadcast.putExtra(
										"com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
										playlist.getId());
								sendBroadcast(broadcast);
							}

							// Check if we also need to save the playlist
							// (e.g. 'Populate and Save' scenario))
							if (needToSave) {
								// The save runs after EXPANDED has been broadcast and moves the
								// status on to SAVING, then to SAVED or ERROR_SAVING.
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
			} else if ("com.fennora.faridlatrach.Audio123803.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set before the playlist and filename are checked, so a CANCEL arriving
				// now leaves the store alone.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent
						.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			} else if ("com.fennora.faridlatrach.Audio123803.PlaylistManager.action.CANCEL".equals(action)) {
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
		// Runs on the main thread as each intent arrives, before it is queued. This is what lets a
		// CANCEL act while the worker is still busy with an earlier intent.
		if (intent != null
				&& "com.fennora.faridlatrach.Audio123803.PlaylistManager.action.CANCEL".equals(intent
						.getAction())) {
			// Set a flag to cancel the loading or expanding of the playlist
			cancelled = true;
			if (playlistStorage != null && status != PlaylistStatus.SAVING) {
				playlistStorage.state = CancelState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// stopSelf without a start ID asks the service to stop now rather than after the
			// queued intents; onDestroy then repeats the cancel checks.
			stopSelf();
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it when it
		// arrives.
		return super.onStartCommand(intent, flags, startId);
	}

}
