/*
 * Runs load, expand and save requests for one shared playlist, one at a time on the IntentService
 * worker thread, while CANCEL is handled at once on the main thread in onStartCommand. LOAD reads
 * a stored copy through a PlaylistStore and, if fresh, makes it the process-wide current playlist.
 * EXPAND builds a new playlist from four string-array resources with a PlaylistBuilder and can go
 * on to save it. Each step records its PlaylistStatus in a field and in private SharedPreferences
 * and announces the outcome by broadcast. The volatile cancelled, cache and expander fields are
 * shared by both threads so a cancel can reach running work.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio122342_PlaylistManager extends IntentService {

    /**
     * Set to true by a CANCEL request on the main thread and never reset here, so every later LOAD
     * or EXPAND handled by this instance takes its cancelled path.
     */
    private volatile boolean cancelled;

    /**
     * Holds the store of the latest load or save, kept in a field so onStartCommand and onDestroy,
     * on the main thread, can mark it cancelled while the worker uses it.
     */
    private volatile PlaylistStore cache;
    private volatile PlaylistBuilder expander;

    /**
     * In-memory copy of the last status. broadcastError reads this copy, so a status must be set
     * before an error is broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it is shared by every instance in the process and outlives a destroyed service;
     * LOAD and EXPAND replace it and SAVE writes it out.
     */
    private static Playlist currentPlaylist;

    public Audio122342_PlaylistManager() {
        // Names the worker thread that IntentService creates to run onHandleIntent.
        super("Audio122342_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the stored copy is non-empty, not corrupt and fresh.
     * Otherwise it returns null and leaves the status as STALE, NOT_FOUND or ERROR_LOADING, or
     * ERROR_LOADING also for an empty or corrupt store. A cancelled store leaves the status alone.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        cache = new PlaylistStore();
        if (cache != null) {
            try {
                // The time is taken before load, so time spent reading the file does not add to
                // the computed age.
                long timeNow = System.currentTimeMillis();
                cache.load(this, filename);
                if (!cache.isCancelled() && !cache.isFailed()) {
                    // With the default maxAge of 86400000 ms, a store stamped 5000 ms before
                    // timeNow has age 5000 and is FRESH; one stamped 90000000 ms before is STALE;
                    // a stamp later than timeNow gives a negative age, also STALE unless maxAge is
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
     * Reads the persisted status, so it works from any component without a running instance, and
     * returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException for a name
     * that is not a PlaylistStatus constant, so stored names must match the enum.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences p = context.getSharedPreferences("com.fennora.faridlatrach.Audio122342.PlaylistManager", MODE_PRIVATE);
        if (p != null && p.contains("STATUS")) {
            String s = p.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(s);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the store and goes straight to the
        // ERROR_SAVING tail.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Putting the save store in cache makes it visible to CANCEL and onDestroy, which both
            // leave it alone while the status is SAVING.
            cache = new PlaylistStore(playlist);
            if (cache != null) {
                try {
                    cache.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    // Returning here skips the error tail, which is reached by invalid input or by
                    // an IOException from save.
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
     * Sets the field, then commits the status name under STATUS synchronously, so getStatus from
     * another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences p = getSharedPreferences("com.fennora.faridlatrach.Audio122342.PlaylistManager", MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * A null filename or playlistId leaves that extra out; the STATUS extra always carries the
     * status field as it stands now.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.ERROR");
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
     * These checks read the persisted status, so they reflect the last status any instance
     * recorded rather than this instance's field.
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
        // The store is not cancelled while saving, so a write under way can finish; a running or
        // pending builder is cancelled whatever the status.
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
        // Called on the worker thread for one queued intent at a time, in arrival order; a null
        // intent does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.action.LOAD".equals(action)) {
                Playlist playlist = null;
                // LOADING is recorded before the filename is checked, so even a rejected request
                // passes through it.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Falls back to 86400000 ms, one day, when the extra is absent.
                long maxAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Any of three signals counts as cancelled: the service flag, the store marked
                    // CANCELLED, or a cancelled builder left in expander by an earlier EXPAND.
                    if (!cancelled && (cache == null || cache.state != CancelState.CANCELLED) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent newIntent = new Intent();
                                newIntent.setAction("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a loaded playlist replaces the shared one; a stale, missing
                                // or failed load leaves the previous one in place.
                                currentPlaylist = playlist;
                                newIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(newIntent);
                            }
                        } else {
                            Intent newIntent = new Intent();
                            newIntent.setAction("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason loadPlaylist recorded, such as STALE or
                            // NOT_FOUND.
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
            } else if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The local copy keeps the whole expansion on one playlist even if
                // setCurrentPlaylist replaces the shared field meanwhile.
                Playlist currentPlaylist = Audio122342_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.getId();
                    // Each ID names a string-array resource; the four arrays are read below and
                    // passed to addTracks in this order.
                    int filesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // Saving afterwards also needs SAVE_AFTER_EXPANDING to be true; savePlaylist
                    // itself turns away a null or empty filename.
                    boolean saveAfterExpanding = (!"".equals(filename) &&
                            intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    Playlist expandedPlaylist = null;
                    // A cancel that came before this intent left the queue is reported here and
                    // nothing is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
                            if (expander != null) {
                                // A cancel arriving between the check above and the assignment to
                                // expander would miss this new builder, so the flag is checked
                                // again and the builder cancelled by hand.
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
                    // A builder cancelled during build wins over its result, so a playlist built
                    // after a cancel is dropped and the shared one is kept.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast is sent, so a
                            // receiver calling getCurrentPlaylist sees the expanded one.
                            Audio122342_PlaylistManager.currentPlaylist = expandedPlaylist;
                            newIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(newIntent);
                        }
                        // The status then moves from EXPANDED to SAVING and on to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.action.SAVE".equals(action)) {
                // Writes the shared playlist; with none set, savePlaylist records ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else {
                if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.action.CANCEL".equals(action)) {
                    // Cancellation is handled in onStartCommand
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread before super queues the intent, so it reaches work the
                // worker thread is doing right now.
                cancelled = true;
                if (cache != null && status != PlaylistStatus.SAVING) {
                    cache.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy; IntentService
                // then discards intents still waiting in its queue.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
