/*
 * Serves queued load, expand and save requests for one process-wide playlist on the IntentService
 * worker thread, while CANCEL is acted on immediately on the main thread in onStartCommand. LOAD
 * reads a stored copy with a PlaylistStore and adopts it only when fresh; EXPAND adds tracks from
 * four string-array resources through a PlaylistBuilder and may save the result; SAVE writes the
 * current playlist to a file. Every step stores a PlaylistStatus in a field and in private
 * SharedPreferences and ends with a broadcast. The volatile cancelled, cache and expander fields
 * carry cancellation from the main thread into running work.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio122632_PlaylistManager extends IntentService {

    /**
     * Raised by a CANCEL request on the main thread and never cleared here, so all later LOAD and
     * EXPAND work on this instance is treated as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * The current store and builder live in fields so the main thread, in onStartCommand and
     * onDestroy, can cancel them while the worker thread uses them.
     */
    private volatile PlaylistStore cache;
    private volatile PlaylistBuilder expander;

    /**
     * Local copy of the last status; broadcastError sends this value, so callers set a status
     * first and broadcast second.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so every instance in the process shares it and it survives the service being
     * destroyed; LOAD and EXPAND replace it and SAVE writes it.
     */
    private static Playlist currentPlaylist;

    public Audio122632_PlaylistManager() {
        // The name given here labels the worker thread that runs onHandleIntent.
        super("Audio122632_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Yields a playlist only for a non-empty, non-corrupt, fresh store. Otherwise it returns null
     * with status STALE, NOT_FOUND or ERROR_LOADING, the last also when the store is empty or
     * corrupt. A cancelled store leaves the status alone.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        cache = new PlaylistStore();
        if (cache != null) {
            try {
                // Taken before load so that reading time is not counted toward the age.
                long timeNow = System.currentTimeMillis();
                cache.load(this, filename);
                if (!cache.isCancelled() && !cache.isFailed()) {
                    // For example, with maxAge 86400000 and a timestamp 2000 ms before timeNow,
                    // age is 2000 and the playlist is read; at 100000000 ms old it is STALE; a
                    // timestamp after timeNow makes age negative and also STALE unless maxAge is
                    // zero or less.
                    long age = timeNow - cache.timestamp;
                    // A non-positive maxAge disables the staleness check
                    if ((maxAge <= 0) || (age >= 0 && age <= maxAge)) {
                        playlist = cache.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (cache.isFailed()) {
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
     * Answers from SharedPreferences, so any component can query it without a running instance;
     * with no STATUS key it returns UNKNOWN. valueOf throws IllegalArgumentException for a stored
     * name that matches no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences p = context.getSharedPreferences("com.fennora.faridlatrach.Audio122632.PlaylistManager", MODE_PRIVATE);
        if (p != null && p.contains("STATUS")) {
            String s = p.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(s);
        }
        return status;
    }

    /**
     * Other code can set the playlist that SAVE writes and EXPAND builds on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, goes directly to ERROR_SAVING without
        // creating a store.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Storing the save store in cache exposes it to CANCEL and onDestroy, yet both skip it
            // while the status is SAVING.
            cache = new PlaylistStore(playlist);
            if (cache != null) {
                try {
                    cache.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    // The early return keeps a successful save from reaching the error tail below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field, then commits the name under STATUS synchronously, so readers of getStatus
     * see it once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences p = getSharedPreferences("com.fennora.faridlatrach.Audio122632.PlaylistManager", MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * filename and playlistId are optional and only added when non-null; STATUS is always the
     * status field at the moment of sending.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * These read the persisted status, so they report the last status any instance recorded rather
     * than one instance's field.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is never marked cancelled here, so its write can complete; a running
        // or pending builder is cancelled in every case.
        if (status != PlaylistStatus.SAVING && cache != null && (cache.isRunning() || cache.isPending())) {
            cache.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Invoked on the worker thread for each queued intent in turn; a null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.action.LOAD".equals(action)) {
                Playlist playlist = null;
                // Set before the filename is validated, so an invalid request still records
                // LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // When the caller gives no maximum age, one day of 86400000 ms applies.
                long maxAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancelled means any of: the service flag, the store state CANCELLED, or a
                    // cancelled builder still held in expander from an earlier EXPAND.
                    if (!cancelled && (cache == null || cache.state != CancelState.CANCELLED) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent newIntent = new Intent();
                                newIntent.setAction("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful load replaces the shared playlist; otherwise
                                // the previous one stays current.
                                currentPlaylist = playlist;
                                newIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(newIntent);
                            }
                        } else {
                            Intent newIntent = new Intent();
                            newIntent.setAction("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The reason recorded by loadPlaylist, for example STALE or NOT_FOUND,
                            // goes out with the broadcast.
                            newIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                            newIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(newIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copying the shared field keeps the expansion on one playlist even if it is
                // replaced during the work.
                Playlist currentPlaylist = Audio122632_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.getId();
                    // The four IDs name string-array resources, read below and handed to addTracks
                    // in this order.
                    int filesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // A save after expansion also needs SAVE_AFTER_EXPANDING set to true;
                    // savePlaylist rejects a null or empty filename on its own.
                    boolean saveAfterExpanding = (!"".equals(filename) &&
                            intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    Playlist expandedPlaylist = null;
                    // Records whether the cancel was already seen and reported at entry, so the
                    // checks below neither report it a second time nor fall through to
                    // ERROR_EXPANDING.
                    boolean cancelReported = cancelled;
                    if (cancelReported) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
                            if (expander != null) {
                                // Covers a cancel that lands after the check above but before the
                                // builder is stored in expander, which onStartCommand would
                                // otherwise miss.
                                if (cancelled) {
                                    expander.cancel();
                                }
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expandedPlaylist = expander.
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // A builder cancelled during build outranks its result, so a playlist produced
                    // after the cancel is not adopted.
                    if (!cancelReported && expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast goes out, so receivers reading
                            // getCurrentPlaylist get the expanded playlist.
                            Audio122632_PlaylistManager.currentPlaylist = expandedPlaylist;
                            newIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(newIntent);
                        }
                        // The status then runs from EXPANDED through SAVING to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelReported) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist means there is nothing to expand; the error carries
                    // neither filename nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the shared playlist; when none is set, savePlaylist records ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else {
                if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.action.CANCEL".equals(action)) {
                    // Cancellation is handled in onStartCommand
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.action.CANCEL".equals(action)) {
                // onStartCommand runs on the main thread before super queues the intent, so this
                // flag and the cancels below reach the work the worker is doing now.
                cancelled = true;
                if (cache != null && status != PlaylistStatus.SAVING) {
                    cache.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests the service to stop, leading to onDestroy; IntentService then drops
                // intents still waiting in its queue.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
