/*
 * Handles playlist LOAD, EXPAND and SAVE intents in order on the IntentService worker thread, and
 * handles CANCEL on the main thread in onStartCommand before the intent is queued. Progress goes
 * to the status field and to a private SharedPreferences entry read back by getStatus and the
 * is... helpers, and every outcome is announced by broadcast. The static current playlist links
 * the actions: LOAD and EXPAND set it on success, and EXPAND and SAVE use it as input. The
 * volatile cancelled, store and builder fields let the main thread stop work running on the
 * worker.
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
 * An {@link IntentService} subclass for building and serializing audio playlists.
 * <p/>
 * It can build and save and expand playlists in background threads.
 * It is a service that can be started and stopped at will.
 * It provides a way to cancel playlist load and save and expand operations.
 * <p/>
 * The Status of this service is accessible through the static method getStatus provided.
 * Status is made available through a ContextWrapper and thus Context.
 * It is achieved by the use of SharedPreferences which keys and values are persisted by default.
 * This makes the Status of this service readable through major life cycle states of the service and any context
 * and across application restarts.
 * <p/>
 * Since the Status is made available through SharedPreferences, other utility methods on the state
 * of the service are made available.
 * <ul>
 * <li>isExpanding</li>
 * <li>isLoadingOrExpanding</li>
 * <li>isSavingOrExpanding</li>
 * </ul>
 */
public class Audio123848_PlaylistManager extends IntentService {
    /**
     * Latest status of this instance. Broadcasts copy its name, so it must be set before they are
     * built. It is volatile because the main thread reads it in onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, so a cancel marks only the store in use at that moment.
     */
    private volatile PlaylistStore store;
    /**
     * Shared by all instances in the process and not persisted, so it is null again after a
     * process restart even though the status survives.
     */
    private static Playlist currentPlaylist;
    /**
     * Kept so cancel can be called on the builder from the main thread while an expansion builds.
     */
    private volatile PlaylistBuilder builder;
    /**
     * Becomes true on CANCEL and is never reset in this class, so later LOAD and EXPAND requests
     * on the same instance report cancellation.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Uses the persisted value, so it can show a status written by an earlier process. It returns
     * UNKNOWN when no STATUS key exists, and valueOf throws IllegalArgumentException for text that
     * matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences("com.fennora.faridlatrach.Audio123848.PlaylistManager", 0);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                String status = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(status);
            }
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio123848_PlaylistManager.getStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * Answers from the persisted status alone: true between a LOAD or EXPAND's first write and its
     * result.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = Audio123848_PlaylistManager.getStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }

        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = Audio123848_PlaylistManager.getStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }

        return result;
    }

    /**
     * A null playlist, a null or empty name, or an IOException all lead to ERROR_SAVING and an
     * ERROR broadcast. Only a save that completes sets SAVED and sends PLAYLIST_SAVED with the
     * name.
     */
    private void savePlaylist(Playlist playlist, String file) {
        if (playlist != null && file != null && !"".equals(file)) {
            // Set before the store is replaced, so onStartCommand sees SAVING and does not mark
            // this store cancelled.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, file);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast success.
                    Intent saved = new Intent();
                    saved.setAction("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    saved.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", file);
                    sendBroadcast(saved);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(file, null);
    }

    /**
     * A playlist comes back only after a clean load whose timestamp is within maxAge. Otherwise it
     * returns null, leaving STALE, NOT_FOUND, ERROR_LOADING or, after a cancel, the caller's
     * LOADING.
     */
    private Playlist loadPlaylist(String file, long maxAge) {
        Playlist result = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // The clock is read before the load, so a slow read does not add to the measured
                // age.
                long timeStamp = System.currentTimeMillis();
                store.load(this, file);
                // A cancelled load sets no status here, leaves LOADING in place and returns null.
                // A failed load sets ERROR_LOADING.
                if (!store.isCancelled() && !store.isFailed()) {
                    long delta = timeStamp - store.timestamp;
                    // A maxAge of 0 or less skips the age test. For example, with maxAge 86400000
                    // and a timestamp 100000000 ms old, delta is greater and the status is STALE.
                    // A future timestamp makes delta negative and is STALE as well.
                    if (maxAge > 0 && (delta < 0 || delta > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }

                    result = store.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (store.isFailed()) {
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
     * The string passed to super names the worker thread.
     */
    public Audio123848_PlaylistManager() {
        super("Audio123848_PlaylistManager");
    }

    /**
     * Keeps the field and the persisted value in step, so broadcasts and getStatus report the same
     * state.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sp = getSharedPreferences("com.fennora.faridlatrach.Audio123848.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so getStatus from any context sees the new status
                // as soon as this returns.
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field. The filename and playlist id extras are added only
     * when non-null.
     */
    private void broadcastError(String file, String playlist) {
        Intent intent = new Intent();
        intent.setAction("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (file != null) {
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", file);
        }
        if (playlist != null) {
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlist);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel any running asynchronous operation.
        // Saving operations are not cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Marks only a store that is still running or pending, and never one being used for a
            // save.
            if (store != null && (store.isRunning() || store.isPending())) {
                store.state = CancelState.CANCELLED;
            }
        }
        if (builder != null && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123848.PlaylistManager.action.LOAD".equals(action)) {
                // Handle load request.
                setStatus(PlaylistStatus.LOADING);
                // A null or empty FILENAME ends in ERROR_LOADING with no store created.
                final String filename = intent.getStringExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Without the extra, data older than 86400000 ms, 24 hours, is rejected as STALE.
                // Zero or a negative value disables the limit.
                long maxAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                Playlist playlist = null;

                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Use the cancelled flag to determine success or cancel.
                if (cancelled) {
                    // Checked before the result, so even a playlist that loaded fully is discarded
                    // once CANCEL has arrived.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (store != null && store.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Only EXPAND assigns builder, so this catches a cancelled builder left from an
                // earlier expansion.
                if (builder != null && builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast success.
                        Intent loaded = new Intent();
                        loaded.setAction("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set only on success, so a failed or cancelled load keeps the previous
                        // current playlist.
                        setCurrentPlaylist(playlist);
                        loaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                        Audio123848_PlaylistManager.this.sendBroadcast(loaded);
                    }
                } else {
                    // Broadcast no success.
                    Intent loaded = new Intent();
                    loaded.setAction("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    loaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // STATUS holds whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    loaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                    loaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    Audio123848_PlaylistManager.this.sendBroadcast(loaded);
                }
            } else if ("com.fennora.faridlatrach.Audio123848.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, and expansion builds on whatever the last successful
                // LOAD or EXPAND produced.
                final Playlist baseTemplate = currentPlaylist;
                if (baseTemplate == null) {
                    // Can't expand when no current template exists.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Retrieve extra.
                final String basePlaylistTemplateId = baseTemplate.getId();
                // Missing resource ids default to 0. All four arrays are handed to addTracks
                // together.
                final int resIdFiles = intent.getIntExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                final int resIdTitles = intent.getIntExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int resIdDescriptions = intent.getIntExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int resIdTrackTypes = intent.getIntExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra(
                        "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // A null FILENAME still passes the empty check, so a save is attempted and
                // savePlaylist reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist playlistStore = null;

                // Use the cancelled flag to determine cancel or success.
                // A cancelled operation keeps the existing current playlist untouched.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, baseTemplate.getId());
                    return;
                } else if (baseTemplate != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The result keeps the template's id, name and description, with tracks
                        // from the resource arrays. Assigning the field first lets a CANCEL on the
                        // main thread reach this builder.
                        builder = new PlaylistBuilder(baseTemplate.getId(), baseTemplate.getName());
                        if (builder != null) {
                            // Catches a CANCEL that lands between the first check and the
                            // builder's creation.
                            if (cancelled) {
                                builder.cancel();
                            }
                            String[] files = resources.getStringArray(resIdFiles);
                            String[] titles = resources.getStringArray(resIdTitles);
                            String[] descriptions = resources.getStringArray(resIdDescriptions);
                            String[] types = resources.getStringArray(resIdTrackTypes);

                            playlistStore = builder
                                    .setDescription(baseTemplate.getDescription())
                                    .addTracks(files, titles, descriptions, types)
                                    .build();
                        }
                    }
                }

                // Report a cancellation caught by the builder.
                if (builder != null) {
                    // Returns before the current playlist is replaced, so a cancel during build
                    // discards any result.
                    if (builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistTemplateId);
                        return;
                    }
                }
                if(playlistStore != null) {
                    // EXPANDED and its broadcast come before any save, so receivers see
                    // PLAYLIST_EXPANDED and then PLAYLIST_SAVED or ERROR.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlistStore != null) {
                        // Broadcast success.
                        Intent loaded = new Intent();
                        loaded.setAction("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlistStore);
                        loaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistStore.getId());
                        Audio123848_PlaylistManager.this.sendBroadcast(loaded);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(playlistStore, filename);
                    }
                } else {
                    // Covers a null build result without a cancel, and getResources returning
                    // null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, basePlaylistTemplateId);
                }
            } else if ("com.fennora.faridlatrach.Audio123848.PlaylistManager.action.SAVE".equals(action)) {
                // Handle save request.
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist, savePlaylist finds it null and reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                final String file = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, file);
            } else if ("com.fennora.faridlatrach.Audio123848.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
                // Nothing is left to do here.
            }
        }
    }

    /**
     * Runs on the main thread before super queues the intent, so a CANCEL marks the running store
     * and builder without waiting for the worker. The queued CANCEL does nothing later in
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123848.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // A store in use by a save is left running, as in onDestroy.
                if(store != null && status != PlaylistStatus.SAVING ) {
                    store.state = CancelState.CANCELLED;
                }
                if(builder != null ) {
                    builder.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
