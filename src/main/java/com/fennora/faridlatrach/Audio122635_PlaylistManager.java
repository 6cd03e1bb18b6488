/*
 * Runs playlist load, expand and save jobs in a background service, driven by action intents and
 * reported back through broadcasts. A LOAD reads a playlist file through PlaylistStore, treats it
 * as STALE when its timestamp falls outside the allowed age, and otherwise keeps it in the static
 * currentPlaylist. An EXPAND rebuilds that playlist with PlaylistBuilder from four string-array
 * resources and can save the result, while a SAVE writes currentPlaylist to a file. Each step
 * records a PlaylistStatus both in a field and in private shared preferences, so the static query
 * methods can read it through any ContextWrapper. A CANCEL intent is acted on in onStartCommand,
 * which flags the worker, cancels the builder and, unless saving, the store, then stops the
 * service.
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
 * As an IntentService it handles queued intents one at a time on a single worker thread, so LOAD,
 * EXPAND and SAVE never overlap within one instance; onStartCommand and onDestroy run on the main
 * thread.
 */
public class Audio122635_PlaylistManager extends IntentService
{
    private static final String ACTION_LOAD = "com.fennora.faridlatrach.Audio122635.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.fennora.faridlatrach.Audio122635.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.fennora.faridlatrach.Audio122635.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.fennora.faridlatrach.Audio122635.PlaylistManager.action.CANCEL";

    /**
     * ERROR is sent for every failure and cancellation, whether loading, expanding or saving, and
     * listeners tell them apart by the STATUS extra.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR_LOADING = "com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys lack the per-class segment that the action names carry, so they are the same
     * strings Audio122636_PlaylistManager uses.
     */
    private static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String PREFERENCES_NAME = "com.fennora.faridlatrach.Audio122635.PlaylistManager";
    private static final String PREFERENCE_STATUS = "STATUS";

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class clears it, so it stays set for the rest of this instance.
     */
    private volatile boolean cancelRequested;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Hold the most recent store and builder so that onStartCommand and onDestroy can reach a job
     * that the worker thread is running.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistBuilder expander;

    /**
     * Static, so it outlives each service instance; EXPAND and SAVE act on it, and LOAD and EXPAND
     * replace it only on success.
     */
    private static Playlist currentPlaylist;

    /**
     * Reads the persisted status rather than the field, so callers holding only a context see the
     * last value stored; with nothing stored it returns UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(PREFERENCE_STATUS)) {
                // valueOf throws IllegalArgumentException if the stored text is not a
                // PlaylistStatus constant name.
                result = PlaylistStatus.valueOf(settings.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * This check and the two below go through getStatus, so they reflect the last stored status,
     * not whether a worker thread is actually running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING ||
            status == PlaylistStatus.EXPANDING;
    }

    /**
     * setCurrentPlaylist lets a caller supply the playlist that a later EXPAND or SAVE will use
     * without a prior LOAD.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Keeps an in-memory copy for broadcasts and persists the name for getStatus. commit() writes
     * synchronously, so the stored status is already updated when the broadcast that follows
     * arrives.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set before the write, so broadcastError and the NOT_LOADED extra see the
        // new status even if no preferences or editor are returned.
        this.status = status;
        final SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so each caller sets the status first; file
     * name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR_LOADING);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or a null or empty name skips the store entirely and ends as
        // ERROR_SAVING with an error broadcast.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            // SAVING is stored before the store exists, so a CANCEL or onDestroy arriving during
            // the write leaves this store alone.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent savedIntent = new Intent();
                    savedIntent.setAction(ACTION_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(savedIntent);
                } catch (IOException e) {
                    // On a failed write no SAVED broadcast goes out; the error broadcast carries
                    // ERROR_SAVING and the file name.
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Returns null unless the file loads without being cancelled or failing and is fresh enough.
     * If the store reports cancelled, status stays at LOADING for the caller to interpret; if
     * it reports failed, status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long max_age_millisecs) {
        Playlist playlist = null;
        // Stored in the field before load starts, so a CANCEL handled on the main thread can mark
        // this store cancelled mid-load.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before load, so time spent reading the file does not count toward its age.
                final long time_now = System.currentTimeMillis();
                store.load(this, fileName);
                if (!store.isCancelled() && !store.isFailed()) {
                    final long age_millisecs = time_now - store.timestamp;
                    // A zero or negative max_age_millisecs disables the check. With the one-day
                    // default of 86,400,000 ms, a file stamped 25 hours earlier has age 90,000,000
                    // and is STALE; a timestamp later than time_now gives a negative age and is
                    // STALE too. readPlaylist is skipped in both cases.
                    if (max_age_millisecs > 0 &&
                        (age_millisecs < 0 || age_millisecs > max_age_millisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    // A cancelled store sets no status here, leaving LOADING; onHandleIntent then
                    // sees isCancelled and reports CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught ahead of IOException, its superclass; a missing
                // file becomes NOT_FOUND without a stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The name given to IntentService names its worker thread.
     */
    public Audio122635_PlaylistManager() {
        super("Audio122635_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store being saved is left running; otherwise a pending or running store is marked
        // CANCELLED by setting its state directly, while a pending or running builder is cancelled
        // whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = CancelState.CANCELLED;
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

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding turns true before the file is
                // touched.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the allowed age is 86,400,000 ms; passing 0 or less accepts a
                // file of any age.
                final long max_age_millisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        // 1 day:  3600 secs * 24 hours * 1000 millisecs:
                        3600L * 24L * 1000L);
                if (fileName == null || "".equals(fileName)) {
                    // Nothing to load
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist loadedPlaylist = loadPlaylist(fileName, max_age_millisecs);
                    // Cancellation is checked after loadPlaylist returns and takes priority, so
                    // even a fully loaded playlist is dropped and currentPlaylist stays unchanged.
                    // The builder test can only match one left from an earlier EXPAND in this
                    // instance.
                    if (cancelRequested ||
                        (store != null && store.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending, so a receiver calling getCurrentPlaylist
                            // gets the new playlist; the status stays FRESH as loadPlaylist set
                            // it.
                            currentPlaylist = loadedPlaylist;
                            loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND or ERROR_LOADING. The STATUS extra says
                        // which.
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored before any check, so the query methods report it even when
                // the request fails at once.
                setStatus(PlaylistStatus.EXPANDING);
                // With no shared playlist the request ends as ERROR_EXPANDING, with an error
                // broadcast carrying neither name nor id.
                final Playlist expandedPlaylist = currentPlaylist;
                if (expandedPlaylist != null) {
                    final String playlistId = expandedPlaylist.getId();
                    // Missing resource extras default to 0, which reaches getStringArray
                    // unchanged.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes the empty-string test, so this can be true with no
                    // name; savePlaylist then reports ERROR_SAVING after the EXPANDED broadcast.
                    final boolean saveAfterExpanding =
                        !"".equals(fileName) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);

                    Playlist expandedPlaylist2;
                    // A cancel seen here ends the request without building; the resulting
                    // CANCELLED_EXPANDING status is what the last branch below tests to avoid a
                    // second error broadcast.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylist.getId());
                        expandedPlaylist2 = null;
                    } else if (expandedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before the arrays are read, so from here on a
                            // CANCEL reaches this builder through onStartCommand.
                            expander = new PlaylistBuilder(
                                expandedPlaylist.getId(),
                                expandedPlaylist.getName());
                            if (expander != null) {
                                // Covers a cancel landing between the earlier check and the field
                                // assignment; the new builder is cancelled, so the isCancelled
                                // test below reports CANCELLED_EXPANDING.
                                if (cancelRequested) {
                                    expander.cancel();
                                }
                                final String[] files =
                                    resources.getStringArray(filesResId);
                                final String[] titles =
                                    resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);
                                // The builder starts from the shared playlist's id and name,
                                // copies its description and adds tracks from the four arrays.
                                expandedPlaylist2 = expander
                                    .setDescription(expandedPlaylist.getDescription())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            } else {
                                expandedPlaylist2 = null;
                            }
                        } else {
                            expandedPlaylist2 = null;
                        }
                    } else {
                        expandedPlaylist2 = null;
                    }
                    // A cancelled builder wins even if build returned a playlist: the result is
                    // discarded and currentPlaylist is kept.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist2 != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist2 != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers read the expanded
                            // playlist.
                            currentPlaylist = expandedPlaylist2;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist2.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // The save runs on this same worker thread after the EXPANDED broadcast,
                        // so listeners get EXPANDED first and then SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist2, fileName);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Reached when no playlist was built and no cancel was recorded.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // With no current playlist or no file name, savePlaylist turns this into
                // ERROR_SAVING and an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Ignored because already handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent joins the worker's queue, so a CANCEL acts at
        // once even while a long job occupies the worker.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // The flag is checked by onHandleIntent to cancel the
                // current task.
                cancelRequested = true;
                // Cancel the store and the builder, if any
                if (store != null && status != PlaylistStatus.SAVING) {
                    // Not applied during SAVING, the same rule onDestroy follows.
                    store.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to IntentService and queued; onHandleIntent does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
