/*
 * Handles playlist load, expand, save and cancel requests as intents on an IntentService worker
 * thread. LOAD keeps a stored playlist only if its age fits the limit, and EXPAND builds a new
 * playlist from the current one plus four string-array resources, optionally saving it afterwards.
 * SAVE writes the current playlist to a named file. Results go out as broadcasts, and each status
 * change is kept in a volatile field and committed to private SharedPreferences for the static
 * query helpers. CANCEL is intercepted in onStartCommand on the main thread, where it sets a flag
 * and cancels the active store or builder.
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

public class Audio123717_PlaylistManager extends IntentService {
    /**
     * Volatile since the worker thread writes it and the main thread reads it in onStartCommand
     * and onDestroy; it matches the last status committed to preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * One playlist shared by all instances and callers; replaced after a successful load or
     * expansion, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * The store from the latest load or save, reachable from the main thread for cancellation.
     */
    private volatile PlaylistStore storage;
    /**
     * The builder from the latest expansion, kept for cancellation from the main thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Raised by CANCEL and never reset here, so LOAD or EXPAND intents handled later by this
     * instance see it as well.
     */
    private volatile boolean cancelled;

    public Audio123717_PlaylistManager() {
        // Passed on as the name of the worker thread.
        super("Audio123717_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return Audio123717_PlaylistManager.currentPlaylist;
    }

    /**
     * Returns null unless the store opens, is neither cancelled nor failed, and is young enough.
     * Status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the store reports cancelled, the
     * status stays as the caller set it; if it reports failed, the status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        storage = new PlaylistStore();
        if (!(storage == null)) {
            try {
                // Captured before loading, so load time does not count toward the age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // Allow a non-positive maxAge to mean getting the cached
                    // playlist no matter how old it is.
                    long age = now - storage.timestamp;
                    // Example with maxAge 86,400,000 ms: an age of 90,000,000 ms is STALE and
                    // returns null, and a negative age from a future timestamp is STALE too. With
                    // maxAge 0 or less, any age reads the playlist.
                    if ((0 < maxAge) && ((age < 0) || (maxAge < age))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status from preferences, so it works without a running instance. UNKNOWN comes
     * back when no value was stored, and valueOf throws IllegalArgumentException on text naming no
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "com.fennora.faridlatrach.Audio123717.PlaylistManager", Context.MODE_PRIVATE
        );
        if (!(sharedPrefs == null) && sharedPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())
            );
        }
        return status;
    }

    /**
     * Sets the playlist that later EXPAND and SAVE intents operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio123717_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Succeeds only for a non-null playlist and a non-empty filename. Invalid input or an
     * IOException ends in ERROR_SAVING plus an error broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((null != playlist) && (null != filename) && !"".equals(filename)) {
            // Needed because EXPAND calls this without SAVE having set it. While SAVING holds,
            // onStartCommand and onDestroy do not cancel the store.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent i = new Intent();
                i.setAction(
                        "com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.PLAYLIST_SAVED"
                );
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename
                );
                sendBroadcast(i);
                // Leaves before the error report that follows.
                return;
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field, then commits synchronously, so a getStatus call right afterwards reads the
     * same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.fennora.faridlatrach.Audio123717.PlaylistManager", Context.MODE_PRIVATE
        );
        if (!(sharedPrefs == null)) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (!(editor == null)) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * STATUS comes from the current field, so callers set the error status first; filename and
     * playlist id are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(
                "com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.ERROR"
        );
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (!(filename == null)) {
            i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        }
        if (!(playlistId == null)) {
            i.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId
            );
        }
        sendBroadcast(i);
    }

    /**
     * Based on the persisted status, so these report what the last instance left behind, even one
     * that stopped mid-task.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Leaves a save in progress alone; otherwise a pending or running store is marked
        // cancelled, and any busy builder is cancelled regardless of status.
        if (!(status == PlaylistStatus.SAVING)) {
            if (!(storage == null) && (storage.isPending() || storage.isRunning())) {
                storage.state = CancelState.CANCELLED;
            }
        }
        if (!(expander == null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for one intent at a time in arrival order, so the actions never
     * run concurrently within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Filled only by EXPAND, to name the playlist in its error broadcasts.
        String playlistId = null;
        if (!(intent == null)) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123717.PlaylistManager.action.LOAD".equals(
                    action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"
                );
                // One day, 86,400,000 ms, unless the caller passes another limit; zero or negative
                // accepts any age.
                long maxAge = intent.getLongExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        (24L * 60L * 60L * 1000L)
                );
                // A missing or empty name fails before storage is used; with a null name the error
                // broadcast has no FILENAME extra.
                if ((null == filename) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation counts if the flag is set, the store was cancelled, or a
                    // builder left from an earlier EXPAND in this instance was cancelled.
                    if (cancelled ||
                            (!(null == storage) && storage.isCancelled()) ||
                            (!(null == expander) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (!(playlist == null)) {
                                Intent i = new Intent();
                                i.setAction(
                                        "com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.PLAYLIST_LOADED"
                                );
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting, so receivers reading
                                // getCurrentPlaylist get the loaded playlist.
                                Audio123717_PlaylistManager.currentPlaylist = playlist;
                                i.putExtra(
                                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                        filename
                                );
                                sendBroadcast(i);
                            }
                        } else {
                            // The STATUS extra explains the miss with whatever loadPlaylist set,
                            // such as STALE, NOT_FOUND or ERROR_LOADING.
                            Intent i = new Intent();
                            i.setAction(
                                    "com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                            );
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
                                    status.name()
                            );
                            i.putExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                    filename
                            );
                            sendBroadcast(i);
                        }
                    }
                }
            } else if ("com.fennora.faridlatrach.Audio123717.PlaylistManager.action.EXPAND".equals(
                    action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Requires a playlist already installed by LOAD or setCurrentPlaylist.
                Playlist cuPl = getCurrentPlaylist();
                if (null == cuPl) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = cuPl.getId();
                    // All four ids are needed: an absent extra yields 0, which names no resource,
                    // so getStringArray throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0
                    );
                    int titlesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0
                    );
                    int descriptionsResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0
                    );
                    int trackTypesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0
                    );
                    String filename = intent.getStringExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"
                    );
                    // A null filename still passes this test, so saving can be requested and
                    // savePlaylist then reports ERROR_SAVING; an empty filename disables saving.
                    boolean saveAfterExpansion = (!("".equals(filename)) && intent.getBooleanExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false
                    ));
                    // The following will happen if the user has cancelled this service.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, cuPl.getId());
                    } else {
                        if (cuPl == null) {
                        } else {
                            Resources resources = getResources();
                            if (!(resources == null)) {
                                // The new playlist keeps the id, name and description of the current
                                // one, and takes its tracks from the four string arrays.
                                expander = new PlaylistBuilder(cuPl.getId(), cuPl.getName());
                                if (expander == null) {
                                } else {
                                    // Covers a CANCEL that arrives between the check above and the
                                    // assignment of expander, which onStartCommand could not
                                    // reach.
                                    if (cancelled) {
                                        expander.cancel();
                                    }
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] decriptions = resources.getStringArray(
                                            descriptionsResId
                                    );
                                    String[] trackTypes = resources.getStringArray(
                                            trackTypesResId
                                    );
                                    playlist = expander.setDescription(
                                            cuPl.getDescription()
                                    ).addTracks(
                                            files, titles, decriptions, trackTypes
                                    ).build();
                                }
                            }
                        }
                    }
                    // This branch keeps a cancellation already broadcast above from being reported
                    // again, whatever builder remains in the field.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported by the cancelled branch above.
                    } else if (!(expander == null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (!(playlist == null)) {
                            Intent i = new Intent();
                            i.setAction(
                                    "com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                            );
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting and before the optional save, which
                            // writes this same playlist.
                            Audio123717_PlaylistManager.currentPlaylist = playlist;
                            i.putExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId()
                            );
                            sendBroadcast(i);
                        }
                        // Runs after EXPANDED is broadcast, so receivers see the expansion first,
                        // then SAVED or an error.
                        if (saveAfterExpansion) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Every remaining way to end without a playlist, such as a null resources
                        // object, is reported as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("com.fennora.faridlatrach.Audio123717.PlaylistManager.action.SAVE".equals(
                    action)) {
                // Saves whatever playlist is current when this intent comes up, after all intents
                // queued before it.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"
                );
                savePlaylist(Audio123717_PlaylistManager.currentPlaylist, filename);
            } else if (
                    "com.fennora.faridlatrach.Audio123717.PlaylistManager.action.CANCEL".equals(
                            action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread at arrival, ahead of the queue, so work in progress is flagged
        // at once; the intent is still queued and onHandleIntent ignores it.
        if (!(intent == null) && "com.fennora.faridlatrach.Audio123717.PlaylistManager.action.CANCEL".equals(
                intent.getAction())) {
            cancelled = true;
            // A store in the middle of saving is spared, the same rule onDestroy applies.
            if (!(storage == null) && !(status == PlaylistStatus.SAVING)) {
                storage.state = CancelState.CANCELLED;
            }
            if (!(expander == null)) {
                expander.cancel();
            }
            // Asks the system to stop the service, leading to onDestroy, which cancels whatever is
            // still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
