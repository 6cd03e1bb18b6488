/*
 * Runs playlist work on a background worker. A LOAD intent reads a stored playlist and keeps it
 * only if it is recent enough. An EXPAND intent builds a new playlist from the current one plus
 * track data taken from four string-array resources, and a SAVE intent writes the current playlist
 * to a named file. Each outcome goes out as a broadcast, and each step is also recorded through
 * setStatus in shared preferences, so other components can poll it with the static getStatus
 * helpers. The loaded or expanded playlist lives in a static field read and written by the static
 * accessors. A CANCEL intent is acted on early, in onStartCommand on the main thread, through the
 * volatile fields that the worker thread checks after each load or build.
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

/**
 * Background service that loads, expands and saves the current playlist
 * and reports the outcome through broadcasts.
 */
public class Audio123822_PlaylistManager extends IntentService {

    // intent actions handled by this service
    public static final String ACTION_CANCEL =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager.action.SAVE";

    /**
     * The extra keys have no class-specific segment, unlike the action, broadcast and preference
     * names. They are therefore identical to the extra keys of Audio123824_PlaylistManager, while
     * the action strings differ.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_FILENAME =
            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_FILES_RES_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_STATUS =
            "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";

    public static final String EXTRA_TITLES_RES_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // broadcast actions sent by this service
    public static final String BROADCAST_ERROR =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // shared preferences holding the last status
    public static final String PREFS_NAME =
            "com.fennora.faridlatrach.Audio123822.PlaylistManager";

    /**
     * Key under which setStatus stores status.name() inside the PREFS_NAME file, and from which
     * getStatus reads it back.
     */
    private static final String PREFS_STATUS =
            "STATUS";

    // playlist shared with the rest of the app

    private static Playlist currentPlaylist = null;

    // set when a CANCEL action arrives
    private volatile boolean cancelled;

    // builder used for the running expansion

    private volatile PlaylistBuilder expander;

    // store used for the running load or save
    private volatile PlaylistStore fileStore;
    // last status, also persisted to shared preferences
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name is handed to IntentService, which uses it for its worker thread.
     */
    public Audio123822_PlaylistManager() {
        super("Audio123822_PlaylistManager");
    }

    // static methods associated with Service(s)

    static Playlist getCurrentPlaylist() {
        // Static, so every instance of this service in the process and any caller in the package
        // share one playlist. It stays null until a load or expansion succeeds or
        // setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Reads the status that setStatus last committed, so it reflects the latest step even after
     * the service has stopped, and returns UNKNOWN when nothing has been stored yet. valueOf
     * throws IllegalArgumentException if the stored text is not the name of a PlaylistStatus
     * constant; setStatus only ever stores such names.
     */
    static PlaylistStatus getStatus
            (ContextWrapper context) {
        // initial return value
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // status is set from within Service onHandleIntent()
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS)) {
                playlistStatus = PlaylistStatus.valueOf
                        (prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            } // end if
        } // end if
        return playlistStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // The worker thread calls this after a successful load or expansion, before the matching
        // broadcast is sent.
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * True only while a LOAD or EXPAND intent is in progress; a stored EXPANDED or SAVING, for
     * example, yields false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * During an expansion with saveAfterExpanding, the status goes EXPANDING, then EXPANDED, then
     * SAVING. So this returns false for the short stretch when EXPANDED is stored.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the status field at call time instead of taking it as a parameter, so every caller
     * stores the failure status first. Example: SAVE with an empty filename stores ERROR_SAVING,
     * and this broadcast then carries EXTRA_STATUS "ERROR_SAVING" and EXTRA_FILENAME "". A null
     * filename or id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        } // end if
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        } // end if
        sendBroadcast(intent);
    }

    // returns the stored playlist, or null if it is missing, stale or could not be loaded

    private Playlist loadPlaylist
            (String filename, long maxAgeMillis) {
        Playlist fileStorePlaylist = null;
        // Replaces any earlier store, so from here on onStartCommand and onDestroy act on this
        // load.
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                long elapsedMillis;
                // Taken before load, so the age is measured from the moment loading began, not
                // from when it ended.
                long currentMillis = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A cancel leaves the status as the caller set it; the caller checks the store again
                // to spot it. A failed store sets ERROR_LOADING.
                if (fileStore.isCancelled() || fileStore.isFailed()) {
                    // cancelled or failed: nothing to return
                    if (!fileStore.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Worked example: a timestamp 5000 ms before currentMillis gives elapsedMillis
                    // 5000, within the default limit of 86400000. A timestamp later than
                    // currentMillis gives a negative value, which is treated as stale whenever
                    // maxAgeMillis is positive.
                    elapsedMillis = currentMillis - fileStore.timestamp;
                    // A maxAgeMillis of 0 or less turns the age check off, so any file that loaded
                    // without cancel or failure is accepted.
                    if (maxAgeMillis <= 0 ||
                            (elapsedMillis >= 0 && elapsedMillis <= maxAgeMillis)) {
                        // The playlist is read only for fresh data. A stale file leaves
                        // fileStorePlaylist null, so the caller broadcasts NOT_LOADED with status
                        // STALE.
                        fileStorePlaylist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    } // end if
                } // end if
            } // end try
            // error loading File
            catch (FileNotFoundException fnfe) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is its subclass and Java rejects an unreachable later catch. Keeping it here
                // reports a missing file as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            } // end catch
        } // end if
        return fileStorePlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // cancels unfinished work

    @Override
    public void onDestroy() {
        // A store being used for a save is left alone, so a write already under way is not
        // abandoned; a load is cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING && fileStore != null) {
            if (fileStore.isPending() || fileStore.isRunning()) {
                fileStore.state = CancelState.CANCELLED;
            } // end if
        } // end if
        // Stops a builder that has not finished, for example when stopSelf from a CANCEL ends the
        // service during an expansion.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            } // end if
        } // end if
        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time, so the branches never
     * overlap. onStartCommand and onDestroy can still touch the shared volatile fields from the
     * main thread meanwhile.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        Playlist expandedPlaylist = null, loadedPlaylist = null;
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored first, so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, that is 24 hours, when the extra is absent.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // Both null and empty fail at once with ERROR_LOADING, and no store is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // Any of three cancel sources overrides the result, and a loaded playlist is
                    // then dropped. They are the flag set by onStartCommand, a store cancelled
                    // during the load, and a cancelled builder left over from an earlier expansion
                    // on this instance.
                    if (cancelled || (fileStore != null && fileStore.isCancelled())
                             || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist == null) {
                        // Carries the status loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING,
                        // the last also when the store failed without throwing. Receivers can use
                        // it to tell the cases apart.
                        Intent loadNotificationIntent = new Intent();
                        loadNotificationIntent.
                                setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loadNotificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadNotificationIntent.putExtra(EXTRA_STATUS, status.name());
                        loadNotificationIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(loadNotificationIntent);
                    } else {
                        // set before sending out notification
                        setCurrentPlaylist(loadedPlaylist);
                        // loading playlist succeeded
                        Intent loadNotificationIntent = new Intent();
                        loadNotificationIntent.
                                setAction(BROADCAST_PLAYLIST_LOADED);
                        loadNotificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Unlike the NOT_LOADED broadcast, this one has no EXTRA_STATUS. The
                        // stored status stays FRESH, and receivers reach the playlist through
                        // getCurrentPlaylist.
                        loadNotificationIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(loadNotificationIntent);
                    } // end if
                } // end if
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied once, so the whole expansion works on one playlist even if
                // setCurrentPlaylist is called elsewhere meanwhile.
                final Playlist sourcePlaylist = currentPlaylist;
                // check current playlist not NULL
                if (sourcePlaylist != null) {
                    final String currentId = sourcePlaylist.getId();
                    // Each resource ID falls back to 0 when its extra is missing and is passed to
                    // getStringArray unchanged.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(filename) is false for null, so a missing filename still enables
                    // the save, and savePlaylist then reports ERROR_SAVING. Only an empty string
                    // turns the save off here.
                    final boolean saveAfterExpanding = (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // Snapshot of the cancel flag. A cancel that arrived before this point skips
                    // the build and is reported once, with the source playlist's id.
                    final boolean cancelledBeforeStart = cancelled;
                    if (cancelledBeforeStart) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        // fall through
                    } else {
                        Resources resources;
                        if (sourcePlaylist != null &&
                                (resources = getResources()) != null) {
                            // Stored in the field before building, so a CANCEL handled in
                            // onStartCommand on the main thread can reach this builder.
                            expander =
                                    new PlaylistBuilder(sourcePlaylist.getId(),
                                            sourcePlaylist.getName());
                            if (expander != null) {
                                // Covers a cancel that set the flag after the snapshot but before
                                // the field held this builder, when onStartCommand had no builder
                                // to cancel.
                                if (cancelled) {
                                    expander.cancel();
                                } // end if
                                // All four arrays go to addTracks together; matching up their
                                // lengths is left to PlaylistBuilder.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                // The id and name went into the constructor and the description is
                                // copied here, so all three come from the source playlist.
                                expandedPlaylist = expander.setDescription(sourcePlaylist.getDescription()).
                                        addTracks(files, titles, descriptions, trackTypes).build();
                            } // end if
                        } else {
                            expandedPlaylist = null;
                        } // end if
                    } // end if
                    // The checks run in priority order. An early cancel was already broadcast, a
                    // builder cancel beats a null result, and only a non-null result with no
                    // cancel counts as success.
                    if (cancelledBeforeStart) {
                        // already reported above
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentId);
                        // currentPlaylist variable unchanged
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // set before sending out notification
                        setCurrentPlaylist(expandedPlaylist);
                        // notify listeners of new playlist with expanded tracklist
                        Intent saveNotificationIntent = new Intent();
                        saveNotificationIntent.
                                setAction(BROADCAST_PLAYLIST_EXPANDED);
                        saveNotificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        saveNotificationIntent.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.getId());
                        sendBroadcast(saveNotificationIntent);
                        // The save runs after the EXPANDED broadcast, so listeners hear of the
                        // expansion before the status moves on to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        } // end if
                    } // end if
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    // currentPlaylist variable not changed here
                } // end if
            } else if (ACTION_SAVE.equals(action)) {
                // Stored before the filename is read; savePlaylist then stores SAVING again or
                // replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static field holds at this moment; if that is null, the
                // result is ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing to do: cancellation is handled in onStartCommand
            } // end if
        } // end if
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it. This lets a
     * CANCEL act while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // As in onDestroy, a store that is saving is not cancelled. The status read here is
            // the volatile field written by the worker.
            if (fileStore != null && status != PlaylistStatus.SAVING) {
                fileStore.state = CancelState.CANCELLED;
            } // end if
            if (expander != null) {
                expander.cancel();
            } // end if
            // Stops the service, so onDestroy repeats the same cancel checks. cancelled is never
            // reset, so any later LOAD or EXPAND this instance still handles is reported as
            // cancelled.
            stopSelf();
        } // end if
        // super still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Validates its own inputs because both SAVE and save-after-expand call it. A null playlist, a
     * null filename or an empty filename each end in ERROR_SAVING, with no store created.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // check playlist and filename are present
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, so while this save runs, a cancel or onDestroy sees the SAVING
            // status and leaves the store alone.
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    // Only an IOException is caught; SAVED is stored and broadcast only when save
                    // returns normally.
                    fileStore.save(this, filename);
                    // will notify listeners playlist was saved
                    setStatus(PlaylistStatus.SAVED);
                    Intent notificationIntent = new Intent();
                    notificationIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (filename != null) {
                        notificationIntent.putExtra(EXTRA_FILENAME, filename);
                    } // end if
                    sendBroadcast(notificationIntent);
                } // end try
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                } // end catch
            } // end if
        } // end if
    }

    /**
     * commit() writes synchronously, so a getStatus call from another component right afterwards
     * sees the new value. Here it is only called from the worker thread, so the blocking write
     * stays off the main thread.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first, so broadcastError and the NOT_LOADED broadcast, which read it on
        // the same thread, see the new value whether or not the preference write happens.
        this.status = status;
        // save status in shared preferences
        SharedPreferences prefs =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREFS_STATUS, status.name());
                prefsEditor.commit();
            } // end if
        } // end if
    }
}
