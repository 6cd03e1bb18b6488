/*
 * Handles playlist LOAD, EXPAND and SAVE requests one after another on the IntentService worker
 * thread, announcing each outcome as a broadcast. Each request records a status through setStatus,
 * which stores it in a field and in shared preferences, so other components can poll it with the
 * static is* helpers. LOAD and EXPAND replace the static playlist that SAVE later writes to a
 * file. A CANCEL intent is handled in onStartCommand on the main thread and signals the worker
 * through volatile fields, which the worker checks between its steps.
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
 * An {@link IntentService} that loads, expands and saves the playlist on a
 * worker thread and reports the results through broadcasts.
 */
public class Audio122634_PlaylistManager extends IntentService {
    /**
     * Shared between the worker thread, which assigns it, and onStartCommand and onDestroy on the
     * main thread, hence volatile; it holds the store of the latest load or save.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistBuilder expander;
    /**
     * Set by CANCEL and never reset, so every later LOAD or EXPAND this instance handles ends as
     * cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * Copy of the last status given to setStatus; onDestroy and onStartCommand check it so a
     * running save is left alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared by every instance of this service. LOAD and EXPAND replace it and SAVE writes it out;
     * it stays null until one of them or setCurrentPlaylist sets it.
     */
    private static Playlist playlist;
    static Playlist getCurrentPlaylist() {
        return playlist;
    }

    /**
     * Gives back the playlist only if the file loads and is not too old; otherwise it returns null
     * and leaves the reason in status (STALE, NOT_FOUND or ERROR_LOADING).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist loadedPlaylist = null;

        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // The time is taken before loading so that load time is not added to the file's
                // age.
                long currentMilliseconds = System.currentTimeMillis();
                fileStore.load(this, filename);
                // When the store reports cancelled, the status is left as the caller set it; when
                // it reports failed, the status becomes ERROR_LOADING. Either way null is returned.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long ageInMilliseconds = currentMilliseconds - fileStore.timestamp;
                    // A maxAge of zero or less disables the check. Example: timestamp 2000, now
                    // 9000 gives age 7000, STALE for maxAge 6000 and FRESH for 8000; a timestamp
                    // ahead of now gives a negative age, always STALE while the check is on.
                    if (maxAgeMilliseconds > 0 && (ageInMilliseconds < 0 || ageInMilliseconds > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.isFailed()) {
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
     * Reads the status persisted by setStatus, so it works after the service has stopped; with no
     * stored key the answer is UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences("com.fennora.faridlatrach.Audio122634.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            // setStatus is the only writer of this key and always stores an enum name, which
            // valueOf can parse.
            status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the shared playlist used by the next EXPAND as its source and by the next SAVE as its
     * content.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio122634_PlaylistManager.playlist = playlist;
    }

    /**
     * Writes the playlist to the named file and broadcasts PLAYLIST_SAVED with that name; a null
     * playlist, a null or empty name, or an IOException gives ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // When called after an expand with save-after-expanding, this moves the status on from
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    {
                        Intent messageIntent = new Intent();
                        messageIntent.setAction("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(messageIntent);
                    }
                    // The early return keeps a successful save away from the shared failure path
                    // below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set before broadcastError, since that broadcast includes the current status.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory status, read by broadcastError and onDestroy, in step with the persisted
     * copy that getStatus reads from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPref = getSharedPreferences("com.fennora.faridlatrach.Audio122634.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so a getStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts ERROR with the current status, so callers update the status first. A null file
     * name or playlist id is simply not added.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent messageIntent = new Intent();
        messageIntent.setAction("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.ERROR");
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(messageIntent);
    }

    /**
     * These helpers check the persisted status, not the field, so any component holding a context
     * can tell whether work is under way.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audio122634_PlaylistManager() {
        // The name is used by IntentService for its worker thread.
        super("Audio122634_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save is allowed to complete. A load or build still pending or running is marked
        // cancelled as the service shuts down.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = CancelState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent joins the queue, so a CANCEL takes effect
        // while the worker is still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                // A save in progress is not interrupted; only a load's store is marked cancelled.
                if (fileStore != null && status != PlaylistStatus.SAVING) {
                    fileStore.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The intent is still queued for onHandleIntent, CANCEL included, where the worker does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding holds true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Without the extra, the max age is 86400000 ms, which is 24 hours.
                long maxAgeMilliseconds = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliseconds);
                    // expander can still hold the builder of a previous EXPAND in this instance,
                    // so a cancel there also counts. A cancel replaces whatever status
                    // loadPlaylist left.
                    if (cancelRequested || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent messageIntent = new Intent();
                            messageIntent.setAction("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before broadcasting, so receivers
                            // that call getCurrentPlaylist see the new one.
                            playlist = loadedPlaylist;
                            messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(messageIntent);
                        }
                    } else {
                        // Reached for a stale or missing file or a load error; the previously
                        // shared playlist is kept.
                        Intent messageIntent = new Intent();
                        messageIntent.setAction("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                        messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(messageIntent);
                    }
                } else {
                    // A null or empty file name fails straight away without creating a store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is stored before any work so the is* helpers report it throughout the
                // build.
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                Playlist expanded = null;
                // Works on a snapshot, so a setCurrentPlaylist call during the build does not change the
                // source partway through.
                Playlist playlist = Audio122634_PlaylistManager.playlist;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // Any of these resource ids comes back as 0 if the caller did not supply its
                    // extra.
                    int filesResourceId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null file name also passes here; savePlaylist then refuses it and reports
                    // ERROR_SAVING after a successful expand.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A cancel that arrived before the build begins skips reading any resources.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // Checked again because a CANCEL may arrive between the first
                                // check and this assignment, when onStartCommand had no builder to
                                // cancel yet.
                                if (cancelRequested) {
                                    expander.cancel();
                                }
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                // All four arrays go to addTracks together; the expanded playlist
                                // takes the source's id, name and description.
                                expanded = expander.setDescription(playlist.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel during the build takes precedence even if build returned a
                    // playlist, and the shared playlist is not replaced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                        return;
                    }
                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent messageIntent = new Intent();
                            messageIntent.setAction("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers reading getCurrentPlaylist get
                            // the expanded one.
                            Audio122634_PlaylistManager.playlist = expanded;
                            messageIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(messageIntent);
                        }
                        // The save follows the EXPANDED broadcast, so receivers hear of the
                        // expansion before PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        // Reached when Resources is unavailable or build returned null; the source
                        // playlist's id goes with the error.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                } else {
                    // No source playlist was set, so the error carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.action.SAVE".equals(action)) {
                // Set here and again inside savePlaylist, so a request with a bad file name still
                // shows SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Saves the shared playlist as it stands now; if it was never set, the result is
                // ERROR_SAVING.
                savePlaylist(playlist, filename);
            } else if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }
}
