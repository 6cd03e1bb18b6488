/*
 * Runs playlist work in the background, chosen by the intent's action. LOAD reads a saved playlist
 * through a PlaylistStore and refuses one older than a maximum age. EXPAND rebuilds the current
 * playlist from four string-array resources through a PlaylistBuilder and can save it, and SAVE
 * writes the current playlist to a file. Each step stores a PlaylistStatus in a field and in
 * private SharedPreferences, where the static queries read it, and each outcome is broadcast.
 * EXPAND and SAVE act on the static current playlist last set by LOAD, EXPAND or
 * setCurrentPlaylist. CANCEL takes effect in onStartCommand, not in the queue.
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

public class Audio123695_PlaylistManager extends IntentService {

    /**
     * Store of the latest load or save. The main thread reads it in onDestroy and onStartCommand
     * to flag a cancel while the worker thread uses it, hence volatile.
     */
    private volatile PlaylistStore storage;
    /**
     * Builder of the latest EXPAND request. It is never cleared, so later LOAD requests also test
     * its cancelled flag.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Last value given to updateStatus. Broadcasts report it, and the cancel paths check it for
     * SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand sets this, and nothing resets it. After a CANCEL, every LOAD or EXPAND
     * this instance handles finishes as cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * Static, so it survives the service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist callers.
     */
    private static Playlist currentPlaylist;

    public Audio123695_PlaylistManager() {
        super("Audio123695_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only for a successful, fresh enough load. A null result comes with a
     * status explaining it (STALE, NOT_FOUND or ERROR_LOADING), which onHandleIntent copies into
     * its NOT_LOADED broadcast.
     */
    private Playlist loadPlaylist(String szFilePath, long maxAgeMillis) {

        Playlist playlistLoaded = null;
        // Stored in the field before loading so a CANCEL arriving during the load can reach this
        // store.
        storage = new PlaylistStore();

        if (storage != null) {

            try {

                // Taken before the load, so time spent reading is not counted in the file's age.
                final long now = System.currentTimeMillis();

                storage.load(this, szFilePath);

                // On cancel or failure this returns null. A cancel leaves the caller's LOADING status
                // unchanged; a failure sets ERROR_LOADING.
                if (storage.isCancelled() || storage.isFailed()) {
                    if (!storage.isCancelled()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlistLoaded;
                }

                boolean useIt = true;
                final long savedAt = storage.timestamp;
                // Example with the default limit of 86,400,000 ms: a timestamp 100,000,000 ms old
                // exceeds it, giving STALE and a null result. A timestamp in the future gives a
                // negative age and is also rejected.
                final long fileAge = now - savedAt;

                // A non-positive maximum age accepts a saved playlist of any age
                if (maxAgeMillis > 0) {
                    if (fileAge < 0L || fileAge > maxAgeMillis) {
                        updateStatus(PlaylistStatus.STALE);
                        useIt = false;
                    }
                }

                if (useIt) {
                    // FRESH follows readPlaylist, so an IOException thrown there is reported as
                    // ERROR_LOADING instead.
                    playlistLoaded = storage.readPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlistLoaded;
    }

    /**
     * Lets code outside the running service poll the status persisted by updateStatus. Returns
     * UNKNOWN before anything is stored. valueOf throws IllegalArgumentException if the stored
     * name is not a PlaylistStatus constant. The preference file name has to match the one used in
     * updateStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPref = cw.getSharedPreferences(
                "com.fennora.faridlatrach.Audio123695.PlaylistManager",
                Context.MODE_PRIVATE);

        String strKey = "STATUS";

        if (sharedPref != null) {
            if (sharedPref.contains(strKey)) {
                String strValue = sharedPref.getString(strKey,
                        PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(strValue);
            }
        }

        return status;
    }

    /**
     * Chooses the playlist that the next EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty path. Failing either check, or an IOException
     * during the write, leads to ERROR_SAVING and an ERROR broadcast that includes the path when
     * it is non-null.
     */
    private void savePlaylist(Playlist toSave, String szFilePath) {

        boolean isSavingError = true;

        if (toSave != null) {

            if (szFilePath != null && !"".equals(szFilePath)) {

                updateStatus(PlaylistStatus.SAVING);

                // Becomes the store that onDestroy and CANCEL see. Neither flags it while the
                // status is SAVING.
                storage = new PlaylistStore(toSave);
                if (storage == null) {
                    return;
                }

                try {
                    storage.save(this, szFilePath);

                    updateStatus(PlaylistStatus.SAVED);

                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction(
                            "com.fennora.faridlatrach.Audio123695.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    intentBroadcast.putExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                            szFilePath);
                    this.sendBroadcast(intentBroadcast);

                    // Reached only after the success broadcast, so any earlier exception leaves
                    // the error branch to run.
                    isSavingError = false;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (isSavingError) {

            updateStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(szFilePath, null);
        }
    }

    /**
     * Stores the status in memory and in preferences. commit is synchronous, so getStatus sees
     * the value as soon as this returns.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences sharedPref = getSharedPreferences(
                "com.fennora.faridlatrach.Audio123695.PlaylistManager",
                Context.MODE_PRIVATE);

        final String PREF_KEY_STATUS = "STATUS";

        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_STATUS, newStatus.name());

                editor.commit();
            }
        }
    }

    /**
     * STATUS is taken from the field, so callers must update the status first, and each call here
     * does. FILENAME and PLAYLIST_ID are optional extras, present only when non-null.
     */
    private void broadcastError(String szFilePath, String szPlaylistID) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(
                "com.fennora.faridlatrach.Audio123695.PlaylistManager.broadcast.ERROR");
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra(
                "com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
                status.name());
        if (szFilePath != null) {
            intentBroadcast.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                    szFilePath);
        }
        if (szPlaylistID != null) {
            intentBroadcast.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
                    szPlaylistID);
        }
        sendBroadcast(intentBroadcast);
    }

    /**
     * This and the two queries below use the persisted status, so they report the last value
     * written even when no work is running.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = Audio123695_PlaylistManager.getStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = Audio123695_PlaylistManager.getStatus(cw);
        return (status == PlaylistStatus.LOADING
                ||  status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = Audio123695_PlaylistManager.getStatus(cw);
        return (status == PlaylistStatus.SAVING
                ||  status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Flags the store only when it is pending or running outside SAVING, so a write in progress
     * completes. A pending or running builder is cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = CancelState.CANCELLED;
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
     * The worker thread of IntentService calls this once per queued intent, so requests never
     * overlap here, though onStartCommand may run alongside on the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Resources resources;
        Playlist playlist;

        if (intent != null) {

            final String action = intent.getAction();

            if ("com.fennora.faridlatrach.Audio123695.PlaylistManager.action.LOAD".equals(action)) {

                // Set before the extras are read so isLoadingOrExpanding reports it right away. It
                // stays in place through a cancelled load until CANCELLED_LOADING is written.
                updateStatus(PlaylistStatus.LOADING);

                final String szFilePath = intent.getStringExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");

                // Defaults to 86,400,000 ms, which is 24 hours. Zero or a negative value disables
                // the age check.
                final long maxAgeMillis = intent.getLongExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (szFilePath != null && !"".equals(szFilePath)) {

                    playlist = loadPlaylist(szFilePath, maxAgeMillis);

                    // Evaluated after the load returns, covering a CANCEL received during the
                    // load, a store flagged directly, and a builder left cancelled by an earlier
                    // EXPAND.
                    if (!cancelRequested
                            && (storage == null || !storage.isCancelled())
                            && (expander == null || !expander.isCancelled())) {

                        if (playlist != null) {

                            if (playlist != null) {
                                Intent intentBroadcast = new Intent();
                                intentBroadcast.setAction(
                                        "com.fennora.faridlatrach.Audio123695.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                                // The current playlist changes only when the load was not
                                // cancelled.
                                currentPlaylist = playlist;

                                intentBroadcast.putExtra(
                                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                        szFilePath);
                                this.sendBroadcast(intentBroadcast);
                            }
                        }
                        else {
                            // Null without a cancel: the status loadPlaylist left, for example
                            // STALE or NOT_FOUND, is sent in the STATUS extra.
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(
                                    "com.fennora.faridlatrach.Audio123695.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            intentBroadcast.putExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
                                    status.name());
                            intentBroadcast.putExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                    szFilePath);
                            this.sendBroadcast(intentBroadcast);
                        }
                    }
                    else {

                        updateStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(szFilePath, null);
                    }
                }
                else {

                    // A null or empty FILENAME extra ends the request at once with ERROR_LOADING.
                    updateStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(szFilePath, null);
                }
            }
            else if ("com.fennora.faridlatrach.Audio123695.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                playlist = null;

                // Read a single time, so setCurrentPlaylist calls made during the expansion do not
                // change its input.
                final Playlist source = currentPlaylist;

                if (source != null) {
                    String szPlaylistID = source.getId();

                    final int filesResId  = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    final int titlesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    final int descrsResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    final int trackTypesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);

                    final String filename = intent.getStringExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");

                    // Requires SAVE_AFTER_EXPANDING to be true and FILENAME not to be empty. A
                    // null FILENAME still passes, and savePlaylist then reports ERROR_SAVING.
                    boolean bShouldSavePlaylistAfterExpanding = true;

                    if ("".equals(filename)) {
                        bShouldSavePlaylistAfterExpanding = false;
                    }
                    else if (!intent.getBooleanExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false)) {
                        bShouldSavePlaylistAfterExpanding = false;
                    }

                    // A CANCEL received while this request was queued stops it before any resource
                    // is read.
                    if (cancelRequested) {

                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, source.getId());
                    }
                    else {

                        if (source != null) {
                            resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistBuilder(
                                        source.getId(),
                                        source.getName()
                                );
                                if (expander != null) {
                                    // Checked again because a CANCEL arriving before the builder
                                    // was assigned found no builder to cancel in onStartCommand.
                                    if (cancelRequested) {
                                        expander.cancel();
                                    }

                                    String[] files      = resources.getStringArray(filesResId);
                                    String[] titles     = resources.getStringArray(titlesResId);
                                    String[] descrs     = resources.getStringArray(descrsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // Carries over the source's ID, name and description; the tracks
                                    // come from the four arrays.
                                    playlist = expander.setDescription(source.getDescription())
                                            .addTracks(files, titles, descrs, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // The branches exclude each other, in this order: an early cancel was already
                    // reported, then a builder cancelled during the build wins even over a built
                    // playlist, and only then does a non-null playlist count as success.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled above
                    }
                    else if (expander != null && expander.isCancelled()) {

                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, szPlaylistID);
                    }
                    else if (playlist != null) {

                        // PLAYLIST_EXPANDED goes out before any save, so receivers see it before
                        // PLAYLIST_SAVED or a save ERROR.
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(
                                    "com.fennora.faridlatrach.Audio123695.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;

                            intentBroadcast.putExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            this.sendBroadcast(intentBroadcast);
                        }

                        if (bShouldSavePlaylistAfterExpanding) {

                            savePlaylist(playlist, filename);
                        }
                    }
                    else {

                        // Here the playlist is null and nothing was cancelled, so the build
                        // produced nothing; the error carries the source's ID.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, szPlaylistID);
                    }
                }
                else {

                    // With no current playlist there is nothing to expand, so neither a filename
                    // nor an ID is attached.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            }
            else if ("com.fennora.faridlatrach.Audio123695.PlaylistManager.action.SAVE".equals(action)) {

                // Set before savePlaylist so pollers see it and so a CANCEL arriving now does not
                // flag the store.
                updateStatus(PlaylistStatus.SAVING);

                // Carries the FILENAME extra, which savePlaylist uses as the path.
                final String szPlaylistID = intent.getStringExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, szPlaylistID);
            }
            else if ("com.fennora.faridlatrach.Audio123695.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread ahead of the queue, so a CANCEL reaches the running work at once.
     * Skipping the store during SAVING lets writes finish. stopSelf then asks the service to stop,
     * leading to onDestroy. The intent is still handed to super and queued, where onHandleIntent
     * does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            if ("com.fennora.faridlatrach.Audio123695.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelRequested = true;

                if (storage != null && status != PlaylistStatus.SAVING) {
                    storage.state = CancelState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
