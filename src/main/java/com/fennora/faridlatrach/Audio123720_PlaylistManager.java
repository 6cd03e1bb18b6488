/*
 * Handles playlist LOAD, EXPAND and SAVE intents in sequence on an IntentService worker thread and
 * announces every result by broadcast. Results are passed between requests through a static
 * current playlist: LOAD and EXPAND replace it, and SAVE and EXPAND start from it, so one of them
 * or setCurrentPlaylist must run before the others can succeed. setStatus writes each step to a
 * private preferences file at once, and the static status queries read that file. CANCEL is acted
 * on in onStartCommand on the main thread, which flags the volatile fields and cancels any running
 * store or builder that onHandleIntent checks as it goes.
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

public class Audio123720_PlaylistManager extends IntentService {

    /**
     * Process-wide and kept across service instances; this is the playlist that EXPAND and SAVE
     * work on.
     */
    private static Playlist currentPlaylist;
    /**
     * setStatus writes this together with the preferences copy; broadcastError, onDestroy and
     * onStartCommand read it directly.
     */
    private volatile PlaylistStatus status;
    /**
     * Volatile because the main thread, in onStartCommand and onDestroy, and the worker thread, in
     * onHandleIntent, both read and write these fields.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistBuilder expander;
    /**
     * No code here clears it, so after a CANCEL every LOAD this instance handles later is reported
     * as cancelled, as is every EXPAND that has a current playlist.
     */
    private volatile boolean cancelled;
    
    public Audio123720_PlaylistManager() {
        super("Audio123720_PlaylistManager");
        // Only the in-memory value starts as UNKNOWN; persisted status keeps its old value until
        // setStatus first runs.
        this.status = PlaylistStatus.UNKNOWN;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the playlist only when the store finished without cancel or failure and its age
     * passes; otherwise gives null with the reason left in status. For example, with maxAge
     * 86,400,000 ms, a file stamped 100,000,000 ms ago is 13,600,000 ms too old and becomes STALE;
     * a timestamp ahead of now makes the age negative, which also gives STALE; and a maxAge of 0
     * or less turns the test off.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        long now,
             actualAge;
        Playlist result = null;
        
        // Assigned to the field so that a CANCEL arriving during the load can mark this store.
        this.fileStore = new PlaylistStore();
        
        if (this.fileStore != null) {
            try {
                // Read before load, so the time the load itself takes does not count toward the
                // age.
                now = System.currentTimeMillis();
                this.fileStore.load(this, filename);
                // When the store is cancelled without failing, no status is set and LOADING stays;
                // the caller detects the cancel through isCancelled.
                if (! this.fileStore.isCancelled() && ! this.fileStore.isFailed()) {
                    actualAge = now - this.fileStore.timestamp;
                    if ((maxAge > 0) && (actualAge < 0 || actualAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = this.fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return result;
    }

    /**
     * Returns the last persisted status, or UNKNOWN if none exists yet, so progress can be checked
     * from outside the service. Enum.valueOf throws IllegalArgumentException if the stored text is
     * not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result;
        SharedPreferences sharedPreferences;

        result = PlaylistStatus.UNKNOWN;
        sharedPreferences = context.getSharedPreferences("com.fennora.faridlatrach.Audio123720.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist aPlaylist) {
        Audio123720_PlaylistManager.currentPlaylist = aPlaylist;
    }

    /**
     * Success gives SAVED and a PLAYLIST_SAVED broadcast with the filename. Failure gives
     * ERROR_SAVING and an error broadcast; this covers a null playlist, a null or empty filename,
     * and an IOException from the store.
     */
    private void savePlaylist(Playlist aPlaylist, String filename) {
        boolean saveError = true;

        if (aPlaylist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The save store replaces any load store in the field; the SAVING status keeps
            // onDestroy and onStartCommand from cancelling it.
            this.fileStore = new PlaylistStore(aPlaylist);
            if (this.fileStore == null) {
                return;
            }
            try {
                this.fileStore.save(this, filename);
                saveError = false;
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (saveError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field changes first because broadcastError reads it; commit is synchronous, so the new
     * value is on disk before the next step.
     */
    private void setStatus(PlaylistStatus aStatus) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor preferencesEditor;

        this.status = aStatus;
        sharedPreferences = getSharedPreferences("com.fennora.faridlatrach.Audio123720.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            preferencesEditor = sharedPreferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString("STATUS", aStatus.name());
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Reports the status field as it stands, so callers must set the error or cancel status before
     * calling; null filename or id extras are omitted.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Based on the persisted status, so a caller needs only a ContextWrapper, not the running
     * service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancels a load or expansion still pending or running at shutdown, but never a store
        // while status is SAVING.
        if (this.status != PlaylistStatus.SAVING && this.fileStore != null && (this.fileStore.isPending() || this.fileStore.isRunning())) {
            this.fileStore.state = CancelState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for one queued intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        Playlist playlist,
                 sourcePlaylist;
        String action,
               filename,
               playlistId;
        int filesResId,
            titlesResId,
            descriptionsResId,
            trackTypesResId;
        long maxAge;
        String[] files,
                 titles,
                 descriptions,
                 trackTypes;
        Resources resources;
        boolean saveAfterExpanding;

        if (workIntent != null) {
            action = workIntent.getAction();
            if ("com.fennora.faridlatrach.Audio123720.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = workIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // One day by default: 24 * 60 * 60 * 1000 = 86,400,000 ms.
                maxAge = workIntent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (filename != null && ! "".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation overrides a loaded result: a playlist that arrived just as
                    // CANCEL was handled is dropped and reported as CANCELLED_LOADING.
                    if (this.cancelled || (this.fileStore != null && this.fileStore.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so that receivers reading
                            // getCurrentPlaylist get this playlist.
                            Audio123720_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is whatever loadPlaylist left behind: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", this.status.name());
                        broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A missing or empty filename fails here without touching the store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.fennora.faridlatrach.Audio123720.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                sourcePlaylist = Audio123720_PlaylistManager.currentPlaylist;
                // With no current playlist, the request fails as ERROR_EXPANDING with an error
                // broadcast that has no extras.
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.getId();
                    // Every id is required; an absent extra becomes 0, and getStringArray throws
                    // Resources.NotFoundException for it.
                    filesResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = workIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // A null filename is not equal to the empty string, so the flag alone decides,
                    // and savePlaylist later reports ERROR_SAVING for the null name.
                    saveAfterExpanding = (! "".equals(filename) && workIntent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    playlist = null;
                    // Stops before touching resources; playlist stays null.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else {
                        if (sourcePlaylist != null) {
                            resources = getResources();
                            if (resources != null) {
                                this.expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                                if (this.expander != null) {
                                    // The flag is checked again because a CANCEL arriving before
                                    // this assignment could only cancel the expander object that
                                    // was there before.
                                    if (this.cancelled) {
                                        this.expander.cancel();
                                    }
                                    files = resources.getStringArray(filesResId);
                                    titles = resources.getStringArray(titlesResId);
                                    descriptions = resources.getStringArray(descriptionsResId);
                                    trackTypes = resources.getStringArray(trackTypesResId);
                                    // The id and name go to the constructor; the description and
                                    // the four parallel string arrays are added here before build.
                                    playlist = this.expander
                                                   .setDescription(sourcePlaylist.getDescription())
                                                   .addTracks(files, titles, descriptions, trackTypes)
                                                   .build();
                                }
                            }
                        }

                    }
                    // EXPANDING was set at the start of this intent, so this status can only come
                    // from the early cancel branch.
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported by the cancelled check above.
                    } else if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast and before the optional save of the
                            // same playlist.
                            Audio123720_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.fennora.faridlatrach.Audio123720.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Whatever the static field holds is saved; a null here makes savePlaylist report
                // ERROR_SAVING.
                playlist = Audio123720_PlaylistManager.currentPlaylist;
                filename = workIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.fennora.faridlatrach.Audio123720.PlaylistManager.action.CANCEL".equals(action)) {
                /* do nothing: cancel is handled in onStartCommand */
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread as each intent arrives, before it is queued, so CANCEL reaches
        // the running work without waiting its turn.
        if (intent != null && "com.fennora.faridlatrach.Audio123720.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            // A store that is saving is allowed to finish.
            if (fileStore != null && this.status != PlaylistStatus.SAVING) {
                this.fileStore.state = CancelState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }

        // A CANCEL is still handed to super, which queues it; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
