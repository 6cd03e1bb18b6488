/*
 * Handles playlist jobs one at a time on an IntentService worker thread. LOAD reads a playlist
 * file and accepts it only within a maximum age, EXPAND rebuilds the current playlist from string
 * array resources, and SAVE writes the current playlist out. Each outcome is recorded by setStatus
 * in both the status field and a private preferences entry, which the static status helpers read
 * from any Context. The static currentPlaylist is the hand-off between jobs: LOAD and EXPAND
 * replace it on success, and EXPAND and SAVE depend on it being set beforehand. Outcomes are
 * reported as broadcasts, and onStartCommand handles a CANCEL immediately.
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

public class Audio123828_PlaylistManager extends IntentService {
    /**
     * Status last passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast send
     * this value, so setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store of the latest load or save. It is volatile because the main thread cancels it in
     * onStartCommand and onDestroy while the worker thread is using it.
     */
    private volatile PlaylistStore storage;
    /**
     * Builder of the latest EXPAND. It remains assigned afterwards, so a later LOAD also treats
     * its cancelled state as a cancellation.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Static, so all instances in the process share it, and it survives the service being stopped.
     */
    private static Playlist currentPlaylist;
    /**
     * Only a CANCEL in onStartCommand sets this, and nothing clears it. Any later LOAD or EXPAND
     * on this instance is therefore reported as cancelled.
     */
    private volatile boolean cancelled;

    public Audio123828_PlaylistManager() {
        super("Audio123828_PlaylistManager");
    }

    /*package*/
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file opens and is within maxAgeMillis. Otherwise it
     * returns null with status STALE, NOT_FOUND or ERROR_LOADING. The status is left unchanged
     * when the store was cancelled, and set to ERROR_LOADING when it failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Setting status to LOADING is done upstream, so don't do it here
        Playlist result = null;
        // The store is assigned to the field before loading, so onStartCommand can mark it
        // cancelled while the load is in progress.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                long start = System.currentTimeMillis();
                storage.load(this, filename);
                if (storage.isCancelled() || storage.isFailed()) {
                    // Cancellation is checked first, so a store that is both cancelled and failed
                    // keeps status LOADING. Only a plain failure gets ERROR_LOADING. The caller
                    // then reports CANCELLED_LOADING for any cancelled store.
                    if (!storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Time from the store's timestamp to when loading began. With maxAgeMillis
                // 86400000 and a timestamp 100000000 before start, elapsed is 100000000, which
                // exceeds the limit, so the result is STALE. A timestamp after start gives a
                // negative elapsed, also STALE.
                long elapsed = start - storage.timestamp;
                // A maxAgeMillis of zero or less disables the age check.
                if (maxAgeMillis > 0L && (elapsed < 0L || elapsed > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // FRESH is set regardless of what readPlaylist returns. A null result
                    // therefore becomes a PLAYLIST_NOT_LOADED broadcast with status FRESH.
                    result = storage.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException fnfEx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /*package*/
    static PlaylistStatus getStatus(ContextWrapper serviceContext) {
        // Reads the committed preference rather than the instance field, so any Context in the app
        // can ask. With nothing stored yet the answer is UNKNOWN.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        String preferencesName = "com.fennora.faridlatrach.Audio123828.PlaylistManager";
        SharedPreferences preferences = serviceContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // setStatus stores name(), which valueOf turns back into the constant. Text that is
            // not a constant name would make valueOf throw IllegalArgumentException.
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /*package*/
    static void setCurrentPlaylist(Playlist playlistToCurrent) {
        currentPlaylist = playlistToCurrent;
    }

    private void savePlaylist(Playlist playlistToSave, String filename) {
        // A null playlist, null filename or empty filename fails immediately. The filename extra
        // is added to the ERROR broadcast only when it is not null.
        if ((null == playlistToSave) || (null == filename) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Putting the new store in the field makes this save visible to onStartCommand and
        // onDestroy, both of which skip cancelling while status is SAVING.
        storage = new PlaylistStore(playlistToSave);
        if (null == storage) {
            return;
        }
        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent saved = new Intent();
            saved.setAction("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_SAVED");
            saved.addCategory(Intent.CATEGORY_DEFAULT);
            saved.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(saved);
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field first, then persists it. commit writes synchronously, so the static
     * readers see the new value once this returns. The preference file name must match the one in
     * getStatus.
     */
    private void setStatus(PlaylistStatus currentStatus) {
        status = currentStatus;
        String preferencesName = "com.fennora.faridlatrach.Audio123828.PlaylistManager";
        SharedPreferences preferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", currentStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id extras are optional and added only when non-null. The status extra
     * is always set from the field.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            error.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            error.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(error);
    }

    /*package*/
    static boolean isExpanding(ContextWrapper serviceContext) {
        PlaylistStatus state = getStatus(serviceContext);
        return (state == PlaylistStatus.EXPANDING);
    }

    /*package*/
    static boolean isLoadingOrExpanding(ContextWrapper serviceContext) {
        PlaylistStatus state = getStatus(serviceContext);
        // The persisted status outlives the job that wrote it, so these helpers report the last
        // committed value rather than live work.
        return (state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING);
    }

    /*package*/
    static boolean isSavingOrExpanding(ContextWrapper serviceContext) {
        PlaylistStatus state = getStatus(serviceContext);
        return (state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unless status is SAVING, a pending or running store is marked CANCELLED through its
        // state field, so an active save completes. An unfinished builder is cancelled too.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (null == workIntent) {
            return;
        }
        String action = workIntent.getAction();
        if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is committed before the filename is checked, so isLoadingOrExpanding is true
            // throughout the job.
            setStatus(PlaylistStatus.LOADING);
            String filename = workIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
            // default maximum age: one day
            long expirationMillisecs = workIntent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename != null && !"".equals(filename)) {
                Playlist playlistToLoad = loadPlaylist(filename, expirationMillisecs);
                // Any cancellation overrides the load result. The flag, a cancelled store or a
                // cancelled expander gives CANCELLED_LOADING even when a playlist was read, and
                // currentPlaylist is not replaced.
                if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlistToLoad != null) {
                    if (playlistToLoad != null) {
                        Intent loaded = new Intent();
                        loaded.setAction("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist changes before the broadcast goes out, so receivers
                        // calling getCurrentPlaylist see the loaded playlist.
                        Audio123828_PlaylistManager.currentPlaylist = playlistToLoad;
                        loaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loaded);
                    }
                } else {
                    Intent couldNotLoad = new Intent();
                    couldNotLoad.setAction("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    couldNotLoad.addCategory(Intent.CATEGORY_DEFAULT);
                    // status holds what loadPlaylist set, for example STALE, NOT_FOUND,
                    // ERROR_LOADING or FRESH.
                    couldNotLoad.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                    couldNotLoad.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(couldNotLoad);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Uses the playlist from an earlier LOAD, EXPAND or setCurrentPlaylist. If there is
            // none, the job ends at ERROR_EXPANDING and the broadcast has no playlist id.
            Playlist sourcePlaylist = Audio123828_PlaylistManager.currentPlaylist;
            if (sourcePlaylist != null) {
                String initialPlaylistId = sourcePlaylist.getId();
                // Each missing resource id extra becomes 0 and is passed to getStringArray as is.
                int filenamesResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = workIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                boolean mustSaveAfterExpanding = false;
                // Only a filename other than the empty string lets the save flag be read. A null
                // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename)) {
                    mustSaveAfterExpanding = workIntent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }
                Playlist expandedPlaylist;
                // A CANCEL seen before building ends the job here with a single
                // CANCELLED_EXPANDING broadcast.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.getId());
                    expandedPlaylist = null;
                    return;
                } else {
                    expandedPlaylist = null;
                    // read the track details from string array resources
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder is stored in the field before use, so onStartCommand can
                        // cancel it during addTracks and build.
                        expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                        if (expander != null) {
                            // A CANCEL that arrives after the check above but before the builder
                            // is stored cannot reach it from onStartCommand, so it is applied
                            // here. The build still runs, and the check below reports
                            // CANCELLED_EXPANDING.
                            if (cancelled) {
                                expander.cancel();
                            }
                            String[] fileNames = resources.getStringArray(filenamesResId);
                            String[] fileTitles = resources.getStringArray(titlesResId);
                            String[] fileDescriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expandedPlaylist = expander
                                    .setDescription(sourcePlaylist.getDescription())
                                    .addTracks(fileNames, fileTitles, fileDescriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // Only the builder's cancelled state decides the outcome here. A null expander
                // counts as not cancelled and, with no playlist built, leads to ERROR_EXPANDING.
                if ((expander == null) || !expander.isCancelled()) {
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // broadcast the result of expanding
                            Intent expanded = new Intent();
                            expanded.setAction("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before broadcasting, so receivers see
                            // the expanded playlist.
                            Audio123828_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expanded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(expanded);
                        }
                        // Saving happens in the same job after PLAYLIST_EXPANDED, so
                        // PLAYLIST_SAVED or an ERROR broadcast comes after it.
                        if (mustSaveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, initialPlaylistId);
                    }
                } else {
                    // The early cancelled branch has already returned, so this is the only
                    // CANCELLED_EXPANDING broadcast for a builder cancelled during the build.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, initialPlaylistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // SAVE uses whatever currentPlaylist holds when the job runs, and a null playlist ends
            // as ERROR_SAVING.
            Playlist playlistToSave = Audio123828_PlaylistManager.currentPlaylist;
            String filename = workIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
            savePlaylist(playlistToSave, filename);
        } else if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.action.CANCEL".equals(action)) {
            // onStartCommand has already acted on the CANCEL by the time it is dequeued, so
            // nothing remains.
            return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so a CANCEL affects the
            // running job instead of waiting in line.
            if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null && status != PlaylistStatus.SAVING) {
                    storage.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels any store or builder still
                // unfinished.
                stopSelf();
            }
        }
        // CANCEL is also passed to IntentService and queued for onHandleIntent like any other
        // intent.
        return (super.onStartCommand(intent, flags, startId));
    }
}
