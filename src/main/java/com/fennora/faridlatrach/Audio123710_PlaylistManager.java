package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing a {@link Playlist} asynchronously.
 */
public class Audio123710_PlaylistManager extends IntentService {

    // static constants

    public static final String PLAYLISTMANAGER_INTENT_ACTION_LOAD = "com.fennora.faridlatrach.Audio123710.PlaylistManager.action.LOAD",
            PLAYLISTMANAGER_INTENT_ACTION_EXPAND = "com.fennora.faridlatrach.Audio123710.PlaylistManager.action.EXPAND",
            PLAYLISTMANAGER_INTENT_ACTION_SAVE = "com.fennora.faridlatrach.Audio123710.PlaylistManager.action.SAVE",
            PLAYLISTMANAGER_INTENT_ACTION_CANCEL = "com.fennora.faridlatrach.Audio123710.PlaylistManager.action.CANCEL",
            PLAYLISTMANAGER_INTENT_PLAYLIST_LOADED = "com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_LOADED",
            PLAYLISTMANAGER_INTENT_PLAYLIST_NOT_LOADED = "com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
            PLAYLISTMANAGER_INTENT_PLAYLIST_EXPANDED = "com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            PLAYLISTMANAGER_INTENT_PLAYLIST_SAVED = "com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_SAVED",
            PLAYLISTMANAGER_INTENT_ERROR = "com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.ERROR",
            PLAYLISTMANAGER_PREFS = "com.fennora.faridlatrach.Audio123710.PlaylistManager";

    /**
     * Unlike the action, broadcast and preference names above, these extra keys carry no per-class
     * segment.
     */
    public static final String PLAYLISTMANAGER_EXTRA_FILENAME =
            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
            PLAYLISTMANAGER_EXTRA_MAX_AGE_MILLISECS =
                    "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
            PLAYLISTMANAGER_EXTRA_FILES_RES_ID =
                    "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
            PLAYLISTMANAGER_EXTRA_PLAYLIST_ID =
                    "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
            PLAYLISTMANAGER_EXTRA_TITLES_RES_ID =
                    "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
            PLAYLISTMANAGER_EXTRA_DESCRIPTIONS_RES_ID =
                    "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            PLAYLISTMANAGER_EXTRA_STATUS =
                    "com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
            PLAYLISTMANAGER_EXTRA_TRACK_TYPES_RES_ID =
                "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            PLAYLISTMANAGER_EXTRA_SAVE_AFTER_EXPANDING =
                "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Key inside the PLAYLISTMANAGER_PREFS file. Its value is a PlaylistStatus name written by
     * setStatus.
     */
    public static final String PLAYLISTMANAGER_PREF_STATUS = "STATUS";

    /**
     * 24 h x 60 min x 60 s x 1000 ms = 86400000 ms, one day. This is used when a LOAD intent has
     * no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * The playlist currently in use.
     */
    private static Playlist currentPlaylist = null;

     /**
     * Indicates whether the current operation on the playlist has been cancelled.
     */
    private volatile boolean cancelled;

    /**
     * The <code>PlaylistStore</code> instance for loading and storing the playlist.
     */
    private volatile PlaylistStore playlistFile;

    /**
     * Default constructor.
     */
    public Audio123710_PlaylistManager() {
        // The name is given to the single worker thread, so intents are handled one at a time in
        // arrival order.
        super("Audio123710_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A running save is left alone so the file is not cut off mid-write. A load in progress is
        // marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = CancelState.CANCELLED;
        }

        // Expansion is cancelled whatever the status.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The status of this service.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The expander instance used for expanding the playlist.
     */
    private volatile  PlaylistBuilder expander;

    /**
     * Returns the current playlist.
     *
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file.
     *
     * @param filename the file name
     * @param maxAge the maximum age (in milliseconds) of the playlist file; a time
     *               difference between now and the playlist file's timestamp
     *               exceeding <code>maxAge</code> renders it <code>STALE</code>; use a
     *               non-positive <code>maxAge</code> if you are not interested in whether the
     *               playlist file is stale or not.
     * @return the <code>Playlist</code> instance that was loaded, or <code>null</code> in case of
     *          failure, e.g. playlist file does not exist, or <code>maxAge</code> set to a
     *          positive value and playlist file is older than <code>maxAge</code> milliseconds.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist res = null;

        // Each load gets a new store. onStartCommand and onDestroy cancel whichever store this
        // field holds at that moment.
        playlistFile = new PlaylistStore();

        if (playlistFile != null) {

            try {

                // Taken before open, so time spent opening does not count toward the file's age.
                long now = System.currentTimeMillis();

                playlistFile.load(this, filename);

                // A cancelled or failed open returns null and sets CANCELLED_LOADING or
                // ERROR_LOADING.
                if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {

                    long diff = now - playlistFile.timestamp;

                    // A timestamp in the future also counts as stale. Example: maxAge 86400000 and
                    // a file written 90000000 ms ago gives diff 90000000 > maxAge, so the status
                    // is STALE and null is returned. A maxAge of 0 or below skips the check.
                    if ((maxAge > 0) && ((diff < 0) || (diff > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {

                        res = playlistFile.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    setStatus(playlistFile.isCancelled() ? PlaylistStatus.CANCELLED_LOADING
                            : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {

                // This clause must stay before the IOException clause, since FileNotFoundException
                // is its subclass and would otherwise be caught there.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ioe) {

                ioe.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return res;
    }

    /**
     * Returns the status of the current playlist.
     *
     * @return the status of the current playlist
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {

        // Returned when the key was never written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(PLAYLISTMANAGER_PREFS, Context.MODE_PRIVATE);

        if (prefs != null) {

            String name;

            if (prefs.contains(PLAYLISTMANAGER_PREF_STATUS)) {
                name = prefs.getString(PLAYLISTMANAGER_PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException for a stored name that matches no
                // constant, so renaming a PlaylistStatus constant breaks statuses already
                // persisted.
                status = PlaylistStatus.valueOf(name);
            }
        }

        return status;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The field is static, so the playlist survives the service instance being destroyed and
        // recreated.
        Audio123710_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves the current playlist into a file.
     *
     * @param playlist the playlist to save
     * @param filename the file name
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist or a null or empty filename skips to ERROR_SAVING below without touching
        // any file.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {

            // Set before the store exists so that onDestroy, which checks for SAVING, does not
            // cancel this write.
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new PlaylistStore(playlist);

            if (playlistFile != null) {

                try {

                    playlistFile.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    Intent intent;

                    intent = new Intent();
                    intent.setAction(PLAYLISTMANAGER_INTENT_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);

                    sendBroadcast(intent);

                    return;

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Reached for rejected arguments or for an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the status of the current playlist.
     *
     * @param status the status of the current playlist
     */
    private void setStatus(PlaylistStatus status) {

        // The field is set first so that broadcastError, called right after, reports this status.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PLAYLISTMANAGER_PREFS,
                Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PLAYLISTMANAGER_PREF_STATUS, status.name());
                // commit writes synchronously, so getStatus in other components sees the new
                // value before any broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Transmits an intent about an error regarding a playlist.
     *
     * @param filename the playlist file name, or <code>null</code> if none
     * @param playlistId the playlist id, or <code>null</code> if none
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();

        intent.setAction(PLAYLISTMANAGER_INTENT_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before the call, which tells receivers which operation
        // failed.
        intent.putExtra(PLAYLISTMANAGER_EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);

        if (playlistId != null)
            intent.putExtra(PLAYLISTMANAGER_EXTRA_PLAYLIST_ID, playlistId);

        sendBroadcast(intent);
    }

    /**
     * Returns whether the current playlist is being expanded.
     *
     * @return <code>true</code>, if and only if the current playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // Reads the persisted status, so it works without a running service. The value stays as
        // last written until the next setStatus.
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns whether the current playlist is being loaded or expanded.
     *
     * @return <code>true</code>, if and only if the current playlist is being loaded or expanded
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns whether the current playlist is being saved or expanded.
     *
     * @return <code>true</code>, if and only if the current playlist is being saved or expanded
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is ignored.
        if (intent != null) {

            Intent intent2;

            final String action = intent.getAction();

            if (PLAYLISTMANAGER_INTENT_ACTION_LOAD.equals(action)) {

                /*
                 * Load playlist from file and announce whether it has been successfully loaded
                 */
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(PLAYLISTMANAGER_EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(PLAYLISTMANAGER_EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                if ((filename != null) && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // The cancelled flag is never cleared in this instance, and expander keeps the
                    // last expand's builder. Either one turns this load into CANCELLED_LOADING
                    // even when the file was read.
                    if (cancelled ||
                            ((playlistFile != null) && playlistFile.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {

                        if (playlist != null) {

                            intent2 = new Intent();
                            intent2.setAction(PLAYLISTMANAGER_INTENT_PLAYLIST_LOADED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);

                            // Assigned before sending, so receivers calling getCurrentPlaylist see
                            // the new playlist.
                            currentPlaylist = playlist;

                            intent2.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);

                            sendBroadcast(intent2);
                        }

                    } else {
                        intent2 = new Intent();
                        intent2.setAction(PLAYLISTMANAGER_INTENT_PLAYLIST_NOT_LOADED);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status is the one loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or FRESH if readPlaylist returned null.
                        intent2.putExtra(PLAYLISTMANAGER_EXTRA_STATUS, status.name());
                        intent2.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);

                        sendBroadcast(intent2);
                    }
                } else {
                    // A missing or empty filename is reported as an error, not as a NOT_LOADED
                    // result.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                return;
            } else if (PLAYLISTMANAGER_INTENT_ACTION_EXPAND.equals(action)) {

            /*
             * Expand current playlist, announce that the expansion has been successfully completed,
             * and save the playlist with the expanded file list if necessary
             */
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                // This local reference shadows the static field, so the expand keeps working on
                // this playlist even if setCurrentPlaylist runs meanwhile.
                final Playlist currentPlaylist = Audio123710_PlaylistManager.currentPlaylist;
                String playlistId = null;

                if (currentPlaylist != null) {

                    playlistId = currentPlaylist.getId();

                    // Each id must name a string-array resource. A missing extra gives 0, and
                    // getStringArray throws Resources.NotFoundException for an id with no
                    // resource.
                    final int filesResId = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(PLAYLISTMANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(PLAYLISTMANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(PLAYLISTMANAGER_EXTRA_FILENAME);
                    // A null filename passes the empty check, so saving can still be requested and
                    // then ends in ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(PLAYLISTMANAGER_EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resource is read, so a cancel received earlier skips the
                    // build.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {

                        final Resources res = getResources();
                        if (res != null) {

                            // Each expand gets a fresh builder, so a cancel reaches the one in
                            // use.
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());

                            if (expander != null) {

                                if (cancelled)
                                    expander.cancel();

                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypeNames = res.getStringArray(trackTypesResId);

                                playlist = expander.
                                        setDescription(currentPlaylist.getDescription()).
                                        addTracks(files, titles, descriptions, trackTypeNames).
                                        build();
                            } else
                                playlist = null;
                        } else
                            playlist = null;
                    } else
                        playlist = null;

                    // A cancel during expansion wins even if build returned a playlist. That
                    // playlist is dropped.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            intent2 = new Intent();
                            intent2.setAction(PLAYLISTMANAGER_INTENT_PLAYLIST_EXPANDED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);

                            // Assigned before sending, as in the load path.
                            Audio123710_PlaylistManager.currentPlaylist = playlist;

                            intent2.putExtra(PLAYLISTMANAGER_EXTRA_PLAYLIST_ID, playlist.getId());

                            sendBroadcast(intent2);
                        }

                        // Runs after the EXPANDED broadcast. The status then moves on to SAVING
                        // and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }

                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand, so there is no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                return;
            } else if (PLAYLISTMANAGER_INTENT_ACTION_SAVE.equals(action)) {

                /*
                 * Save current playlist, report whether the operation was successful
                 */
                setStatus(PlaylistStatus.SAVING);

                // savePlaylist sets SAVING again and handles a null playlist or filename itself.
                savePlaylist(Audio123710_PlaylistManager.currentPlaylist,
                        intent.getStringExtra(PLAYLISTMANAGER_EXTRA_FILENAME));
                return;
            } else if (PLAYLISTMANAGER_INTENT_ACTION_CANCEL.equals(action)) {

                /*
                 * Abort current operation; do nothing
                 */
                return;
            }

        }
    }

    /**
     * Runs on the main thread before the intent is queued. This lets a cancel reach an operation
     * already running on the worker thread instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if ((intent != null) &&
                PLAYLISTMANAGER_INTENT_ACTION_CANCEL.
                        equals(intent.getAction())) {

            /*
             * Abort current operation.
             */
            cancelled = true;

            // The state is set directly. The cancelled flag above covers work started later in
            // this instance.
            if ((playlistFile != null) && (status != PlaylistStatus.SAVING))
                playlistFile.state = CancelState.CANCELLED;

            if (expander != null)
                expander.cancel();

            // Stopping leads to onDestroy, which repeats the cancel for a store or builder still
            // pending or running.
            stopSelf();
        }

        // The cancel intent is still queued, and onHandleIntent returns for it without doing any
        // work.
        return super.onStartCommand(intent, flags, startId);
    }

}
