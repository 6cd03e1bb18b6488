/*
 * Handles playlist requests on a background worker, one at a time, and announces each result with
 * a broadcast. onHandleIntent branches on the action. LOAD reads a saved playlist through
 * PlaylistStore and refuses data older than an allowed age. EXPAND builds a fuller playlist from
 * four string-array resources with PlaylistBuilder, and SAVE writes the current playlist to a
 * named file. Successful loads and expansions store their result in the static currentPlaylist,
 * the input for SAVE and EXPAND, which both fail with an error status when it is null. Each stage
 * writes a PlaylistStatus to a field and to a private preferences file that the static helpers
 * read, and CANCEL takes effect in onStartCommand on the main thread.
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
 * onHandleIntent runs on the single IntentService worker thread and takes queued intents in order,
 * whereas onStartCommand and onDestroy run on the main thread; the volatile fields below are
 * shared between the two.
 */
public class Audio123814_PlaylistManager extends IntentService {
    /**
     * Static, so it survives the service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; only a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Kept alongside the persisted status; broadcastError puts its name in the error intent, and
     * the main thread checks it before cancelling a store that may be saving.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A new store is assigned for each load and each save; the field lets the main thread mark the
     * running one cancelled.
     */
    private volatile PlaylistStore fileStore = null;
    /**
     * Holds the builder from the latest EXPAND after that request ends, so a later LOAD in this
     * instance also reports cancelled if that builder was cancelled.
     */
    private volatile PlaylistBuilder expander = null;
    /**
     * Raised by CANCEL and never reset, so each later LOAD or EXPAND in this instance ends as
     * cancelled.
     */
    private volatile boolean cancelRequested;

    public Audio123814_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio123814_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back a playlist only for a read that was not cancelled or failed and whose data is no
     * older than maxAgeInMilliseconds; in every other case it returns null, and the branch taken
     * decides the status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMilliseconds) {
        Playlist loadedPlaylist = null;
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // Captured before the read, so read time is not added to the data's age.
                long now = System.currentTimeMillis();
                fileStore.load(this, fileName);
                // A cancelled read returns null and leaves the status at LOADING; a failed one sets
                // ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    // Example: now of 50,000,000 and a stored timestamp of 40,000,000 give an age
                    // of 10,000,000 ms, within the default 86,400,000, so the playlist is read and
                    // marked FRESH.
                    long deltaTimeMillis = now - fileStore.timestamp;
                    // The check applies only to a positive limit. A negative age, where the stored
                    // timestamp lies after now, counts as stale too.
                    if (maxAgeInMilliseconds > 0 && (deltaTimeMillis < 0 || deltaTimeMillis > maxAgeInMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!fileStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Returns the status written by setStatus, readable from any component without binding to the
     * service. It gives UNKNOWN when no value was stored, and valueOf throws
     * IllegalArgumentException for a stored name with no matching constant.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = wrapper.getSharedPreferences("com.fennora.faridlatrach.Audio123814.PlaylistManager", MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains("STATUS")) {
                String name = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(name);
            }
        }
        return result;
    }

    /**
     * Installs the playlist that later SAVE and EXPAND requests operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist under fileName and broadcasts PLAYLIST_SAVED. A null playlist, a null or
     * empty name, or an IOException from save falls through to the tail, which sets ERROR_SAVING
     * and sends an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent messageIntent = new Intent();
                    messageIntent.setAction("com.fennora.faridlatrach.Audio123814.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(messageIntent);

                    // This early return is the only way past the error tail.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * All status updates pass through here, keeping the field and the stored preference equal.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences pref = getSharedPreferences("com.fennora.faridlatrach.Audio123814.PlaylistManager", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit() is synchronous, so a getStatus call from another component immediately
                // afterwards sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field when the intent is built, so each caller sets its
     * failure status beforehand. The file name and playlist id extras are omitted when null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent messageIntent = new Intent();
        messageIntent.setAction("com.fennora.faridlatrach.Audio123814.PlaylistManager.broadcast.ERROR");
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);

        messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(messageIntent);
    }

    /**
     * Because these read the stored preference, they reflect the last status any instance of this
     * service wrote, including one that is no longer running.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Skips the store while saving so a write is not cut short; otherwise a pending or running
     * store is marked cancelled, and a pending or running builder is cancelled as well.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    fileStore.state = CancelState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * The action string selects the branch; nothing happens for a null intent or an unrecognised
     * action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123814.PlaylistManager.action.LOAD".equals(action)) {
                // Written before the file name is validated, so isLoadingOrExpanding holds for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is 86,400,000 ms, one day; zero or a negative value
                // disables the age check.
                long maxPlaylistAgeInMilliseconds = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxPlaylistAgeInMilliseconds);
                    // Checked after the read, because a CANCEL that arrives on the main thread
                    // during load only shows up here.
                    if (cancelRequested ||
                            (fileStore != null && fileStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        // The status stays FRESH from loadPlaylist; the playlist becomes the
                        // shared current one, and then PLAYLIST_LOADED goes out.
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent messageIntent = new Intent();
                                messageIntent.setAction("com.fennora.faridlatrach.Audio123814.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                messageIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                currentPlaylist = playlist;
                                messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(messageIntent);
                            }
                        } else {
                            // The status extra explains the result: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            Intent messageIntent = new Intent();
                            messageIntent.setAction("com.fennora.faridlatrach.Audio123814.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                            messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(messageIntent);
                        }
                    }
                }
            } else if ("com.fennora.faridlatrach.Audio123814.PlaylistManager.action.EXPAND".equals(action)) {
                // Written first so the helper queries see the expansion before any resource is
                // read.
                setStatus(PlaylistStatus.EXPANDING);
                // Taken once so another thread calling setCurrentPlaylist cannot change the
                // playlist during the expansion.
                Playlist currentPl = currentPlaylist;
                if (currentPl != null) {
                    String currentPlaylistId = currentPl.getId();
                    Playlist expandedPlaylist = null;
                    // Any id extra that is absent defaults to 0, which is not a valid resource,
                    // and getStringArray then throws Resources.NotFoundException.
                    int tracksResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String fileName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // True only when the flag is set and the name is not empty. A null name passes
                    // here, and savePlaylist then sets ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Runs before resources are touched, so a CANCEL received while this intent
                    // waited in the queue avoids the work entirely.
                    if (cancelRequested) {
                        // cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPl.getId());
                        return;
                    } else if (currentPl != null) {
                        Resources playlistResources = getResources();
                        if (playlistResources != null) {
                            expander = new PlaylistBuilder(currentPl.getId(), currentPl.getName());
                            if (expander != null) {
                                // Catches a CANCEL received after the first check but before this
                                // builder existed, when onStartCommand had no expander to cancel.
                                if (cancelRequested) {
                                    expander.cancel();
                                }
                                final String[] audioFileResources = playlistResources.getStringArray(tracksResId);
                                final String[] audioFileTitleResources = playlistResources.getStringArray(titlesResId);
                                final String[] audioFileDescriptionResources = playlistResources.getStringArray(descriptionsResId);
                                final String[] audioTrackTypeResources = playlistResources.getStringArray(trackTypesResId);

                                // The description is kept from the current playlist and the tracks come from the four arrays.
                                expandedPlaylist = expander.setDescription(currentPl.getDescription())
                                        .addTracks(audioFileResources, audioFileTitleResources, audioFileDescriptionResources, audioTrackTypeResources)
                                        .build();
                            }
                        }
                    }
                    // The outcome follows the builder's flag first, so a cancel during addTracks
                    // or build counts as cancelled even when a playlist came back.
                    if (expander != null && expander.isCancelled()) {
                        // cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // The result carries over the current playlist's id and name, the two
                        // values given to the builder.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent messageIntent = new Intent();
                            messageIntent.setAction("com.fennora.faridlatrach.Audio123814.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;
                            messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(messageIntent);
                        }

                        // After the expanded broadcast, the status goes from EXPANDED to SAVING
                        // and then to SAVED or ERROR_SAVING, each with its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // No current playlist exists, so the error broadcast has no file name and no
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.fennora.faridlatrach.Audio123814.PlaylistManager.action.SAVE".equals(action)) {
                // Written before savePlaylist so a CANCEL in the meantime leaves the store
                // unmarked; savePlaylist writes this status once more.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Uses the playlist current at this point; when it is null the result is
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.fennora.faridlatrach.Audio123814.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Invoked on the main thread for each arriving intent ahead of its queuing for onHandleIntent,
     * which lets a CANCEL affect work already running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.fennora.faridlatrach.Audio123814.PlaylistManager.action.CANCEL".equals(action)) {
                // onHandleIntent reads this at each of its cancellation checks.
                cancelRequested = true;
                // While a save is running the store is not marked, so its write can complete.
                if (fileStore != null && status != PlaylistStatus.SAVING) {
                    fileStore.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // This form of stopSelf stops the service no matter which intents remain queued,
                // unlike stopSelf(startId).
                stopSelf();
            }
        }
        // The super call hands the intent to the worker queue, CANCEL included.
        return super.onStartCommand(intent, flags, startId);
    }

}
