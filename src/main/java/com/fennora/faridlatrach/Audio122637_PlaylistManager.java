/*
 * Runs playlist work in the background, chosen by the intent's action. LOAD reads a saved playlist
 * through a PlaylistStore and rejects one older than a maximum age. EXPAND rebuilds the current
 * playlist with tracks from four string-array resources through a PlaylistBuilder and may save the
 * result, while SAVE writes the current playlist to a file. Each step records a PlaylistStatus in
 * a field and in private SharedPreferences, which the static queries read, and each outcome is
 * broadcast. EXPAND and SAVE act on the static current playlist that LOAD, EXPAND or
 * setCurrentPlaylist last stored. CANCEL is acted on in onStartCommand rather than in the queue.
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

public class Audio122637_PlaylistManager extends IntentService {

    /**
     * Store of the latest load or save, replaced by each of them. onDestroy and onStartCommand
     * read it from the main thread to flag cancellation while the worker thread uses it, hence
     * volatile.
     */
    private volatile PlaylistStore storage;
    /**
     * Builder of the latest EXPAND request. It stays assigned after the expansion ends, so a later
     * LOAD also checks its cancelled flag.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Last value passed to updateStatus. It is kept in memory so broadcasts can report it and so
     * the cancel paths can tell whether a save is under way.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared in this class. Once set, every later LOAD and
     * EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * Static, so the playlist outlives a single service instance and stays visible to callers
     * through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audio122637_PlaylistManager() {
        super("Audio122637_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the load succeeds and the file is young enough. Otherwise it
     * returns null and leaves a status saying why (STALE, NOT_FOUND or ERROR_LOADING), which
     * onHandleIntent then puts in its NOT_LOADED broadcast.
     */
    private Playlist loadPlaylist(String szFilePath, long maxAgeMillis) {

        Playlist playlistLoaded = null;
        // Assigned to the field before loading starts, so a CANCEL that arrives during the load
        // can flag this very store.
        storage = new PlaylistStore();

        if (storage != null) {

            try {

                // Captured before the load, so the age is measured from when the request began,
                // not from when reading finished.
                final long now = System.currentTimeMillis();

                storage.load(this, szFilePath);

                // A cancelled load returns null without touching the status, so the caller's
                // LOADING stays in place. A failed load returns null with ERROR_LOADING.
                if (storage.isCancelled() || storage.isFailed()) {
                    if (!storage.isCancelled()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlistLoaded;
                }

                boolean useIt = true;
                final long savedAt = storage.timestamp;
                // Example with the default maximum of 86,400,000 ms: a save stamped 90,000,000 ms
                // before now has that age, which exceeds the maximum, so the result is STALE and
                // null. A negative age, from a timestamp later than now, is treated as stale too.
                final long fileAge = now - savedAt;

                // A non-positive maximum age accepts a saved playlist of any age
                if (maxAgeMillis > 0) {
                    if (fileAge < 0L || fileAge > maxAgeMillis) {
                        updateStatus(PlaylistStatus.STALE);
                        useIt = false;
                    }
                }

                if (useIt) {
                    // FRESH is written only after readPlaylist returns, so an IOException thrown
                    // by readPlaylist ends in ERROR_LOADING instead.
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
     * Reads the status that updateStatus persisted, so code outside the running service can poll
     * progress through any Context of the app. Returns UNKNOWN when nothing is stored yet. A
     * stored string that is not a PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException. The preference file name must match the one in updateStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPref = cw.getSharedPreferences(
                "com.fennora.faridlatrach.Audio122637.PlaylistManager",
                Context.MODE_PRIVATE);

        final String PREF_KEY_STATUS = "STATUS";

        if (sharedPref != null) {
            if (sharedPref.contains(PREF_KEY_STATUS)) {
                String strValue = sharedPref.getString(PREF_KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(strValue);
            }
        }

        return status;
    }

    /**
     * Sets the playlist that the next EXPAND or SAVE request will act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Succeeds only with a non-null playlist and a non-empty path. Any other input, or an
     * IOException from the store, ends in ERROR_SAVING and an ERROR broadcast that carries the
     * path whenever it is non-null.
     */
    private void savePlaylist(Playlist toSave, String szFilePath) {

        boolean isSavingError = true;

        if (toSave != null) {

            if (szFilePath != null && !"".equals(szFilePath)) {

                updateStatus(PlaylistStatus.SAVING);

                // Replacing the field makes onDestroy and CANCEL see this save. Both leave the
                // store unflagged while the status is SAVING.
                storage = new PlaylistStore(toSave);
                if (storage == null) {
                    return;
                }

                try {
                    storage.save(this, szFilePath);

                    updateStatus(PlaylistStatus.SAVED);

                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction(
                            "com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    intentBroadcast.putExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                            szFilePath);
                    this.sendBroadcast(intentBroadcast);

                    // Cleared only after the success broadcast, so an exception thrown earlier
                    // leaves the error branch below to run.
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
     * Updates the in-memory status and persists it. commit writes synchronously, so a getStatus
     * call right after sees the new value.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences sharedPref = getSharedPreferences(
                "com.fennora.faridlatrach.Audio122637.PlaylistManager",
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
     * The STATUS extra comes from the status field, not from a parameter, so callers set the
     * status first; every call in this class does. FILENAME and PLAYLIST_ID are added only when
     * non-null, so receivers must test whether they are present.
     */
    private void broadcastError(String szFilePath, String szPlaylistID) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(
                "com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.ERROR");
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
     * Like the two queries below, this reads the persisted value, so it reflects the last status
     * written, even after the work itself has stopped.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = Audio122637_PlaylistManager.getStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = Audio122637_PlaylistManager.getStatus(cw);
        return (status == PlaylistStatus.LOADING
                ||  status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = Audio122637_PlaylistManager.getStatus(cw);
        return (status == PlaylistStatus.SAVING
                ||  status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The store is flagged only while it is pending or running and the status is not SAVING, so a
     * write under way is left to finish. The builder is cancelled in the same way when it is still
     * pending or running.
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
     * IntentService calls this on its worker thread for one intent at a time, so LOAD, EXPAND and
     * SAVE never overlap within an instance. onStartCommand can still run at the same time on the
     * main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Resources resources;
        Playlist playlist;

        if (intent != null) {

            final String action = intent.getAction();

            if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.action.LOAD".equals(action)) {
                // Written before the extras are read, so isLoadingOrExpanding reports it at once.
                // A cancelled load leaves LOADING in place until CANCELLED_LOADING is set below.
                updateStatus(PlaylistStatus.LOADING);

                final String szFilePath = intent.getStringExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");

                // The default of 86,400,000 ms is 24 hours. A value of zero or less turns off the
                // age check in loadPlaylist.
                final long maxAgeMillis = intent.getLongExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (szFilePath != null && !"".equals(szFilePath)) {

                    playlist = loadPlaylist(szFilePath, maxAgeMillis);

                    // Checked after loadPlaylist returns, so it catches any of three cases: a
                    // CANCEL flag set during the load, a store flagged directly, or a builder left
                    // cancelled by an earlier EXPAND.
                    if (!cancelRequested
                            && (storage == null || !storage.isCancelled())
                            && (expander == null || !expander.isCancelled())) {

                        if (playlist != null) {

                            if (playlist != null) {
                                Intent intentBroadcast = new Intent();
                                intentBroadcast.setAction(
                                        "com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                                // Only an uncancelled load replaces the playlist that EXPAND and
                                // SAVE will use.
                                currentPlaylist = playlist;

                                intentBroadcast.putExtra(
                                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                        szFilePath);
                                this.sendBroadcast(intentBroadcast);
                            }
                        }
                        else {
                            // Reached when loadPlaylist returned null without a cancel. The status
                            // it left behind, for example STALE or NOT_FOUND, goes out in the
                            // STATUS extra.
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(
                                    "com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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

                    // A missing or empty FILENAME extra fails at once with ERROR_LOADING.
                    updateStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(szFilePath, null);
                }
            }
            else if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                playlist = null;

                // Read once, so the whole expansion works on one playlist even if
                // setCurrentPlaylist replaces it in the meantime.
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

                    // Saving needs SAVE_AFTER_EXPANDING set to true and a FILENAME that is not
                    // empty. A null FILENAME passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean bShouldSavePlaylistAfterExpanding = true;

                    if ("".equals(filename)) {
                        bShouldSavePlaylistAfterExpanding = false;
                    }
                    else if (!intent.getBooleanExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false)) {
                        bShouldSavePlaylistAfterExpanding = false;
                    }

                    // Tested before any builder is made, so a CANCEL that arrived while this
                    // request waited in the queue does no expansion work.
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
                                    // A CANCEL that lands before the builder is assigned finds no
                                    // builder in onStartCommand, so the flag is checked again
                                    // here.
                                    if (cancelRequested) {
                                        expander.cancel();
                                    }

                                    String[] files      = resources.getStringArray(filesResId);
                                    String[] titles     = resources.getStringArray(titlesResId);
                                    String[] descrs     = resources.getStringArray(descrsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // Keeps the source's ID, name and description; the tracks are built
                                    // from the four arrays.
                                    playlist = expander.setDescription(source.getDescription())
                                            .addTracks(files, titles, descrs, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // Skips a second report when the early check above already sent
                    // CANCELLED_EXPANDING. Otherwise a builder cancelled during the build counts
                    // as cancelled, even if build returned a playlist.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING
                            && expander != null && expander.isCancelled()) {

                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, szPlaylistID);
                    }
                    else if (playlist != null) {

                        // PLAYLIST_EXPANDED is sent before any save starts, so receivers get it
                        // first and then PLAYLIST_SAVED or an ERROR for the save.
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(
                                    "com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
                    else if (status != PlaylistStatus.CANCELLED_EXPANDING) {

                        // A null playlist with no cancellation means the build produced nothing;
                        // the error carries the source's ID.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, szPlaylistID);
                    }
                }
                else {

                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an ID.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            }
            else if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.action.SAVE".equals(action)) {

                // Set before savePlaylist so pollers see it and so a CANCEL arriving now leaves
                // the store alone.
                updateStatus(PlaylistStatus.SAVING);

                // Despite its name, this holds the FILENAME extra and is passed on as the file
                // path.
                final String szPlaylistID = intent.getStringExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, szPlaylistID);
            }
            else if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches the work already
     * running instead of waiting behind it. The store is not flagged during SAVING, so writes
     * complete. stopSelf asks the service to stop, which leads to onDestroy. The CANCEL intent
     * still goes to super and is queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.action.CANCEL".equals(action)) {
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
