/*
 * Performs playlist jobs on an IntentService worker thread. LOAD reads a stored playlist and
 * accepts it only within an age limit. EXPAND rebuilds the shared current playlist from four
 * string-array resources, and SAVE writes the current playlist to a file. Every step persists its
 * PlaylistStatus in SharedPreferences, which the static getStatus helpers read, and every outcome
 * is announced by a broadcast named after the result. The static currentPlaylist joins the
 * actions: LOAD and EXPAND replace it, while EXPAND and SAVE read it, so they need a prior LOAD or
 * setCurrentPlaylist.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio123830_PlaylistManager extends IntentService {

    public Audio123830_PlaylistManager() {
        super("Audio123830_PlaylistManager");
    }

    /**
     * Last status passed to setStatus, attached to broadcasts without reading preferences. It is
     * volatile because the worker writes it while onStartCommand and onDestroy read it on the main
     * thread to see whether a save is running.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Builder of the latest EXPAND, kept in a field so the main-thread cancel paths can reach it.
     * Each EXPAND replaces it, and this class never clears it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Store of the latest load or save. The cancel paths mark it CANCELLED only while status is
     * not SAVING, so a write in progress finishes.
     */
    private volatile PlaylistStore cache;
    /**
     * Set by a CANCEL intent and never reset here, so on this instance any later LOAD reports
     * CANCELLED_LOADING. A later EXPAND with a current playlist reports CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Static so the playlist outlives this service instance and stays readable through getCurrentPlaylist
     * and setCurrentPlaylist by other components in the process.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the stored playlist or null, leaving the cause of a null in status, such as
     * NOT_FOUND, STALE or ERROR_LOADING. A cancelled load returns null and leaves status
     * unchanged. The store is kept in cache so a CANCEL during the read can mark it.
     */
    private Playlist loadPlaylist(String filename, long maxLoadAge) {
        cache = new PlaylistStore();
        Playlist playlist = null;
        if (cache != null) {
            try {
                // Captured before the load, so reading time does not add to the age.
                long now = System.currentTimeMillis();
                cache.load(this, filename);
                if (cache.isCancelled() || cache.isFailed()) {
                    if (!cache.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // With the default limit of 86400000 ms, a timestamp 7200000 ms back gives loadAge
                // 7200000 and FRESH. One 90000000 ms back gives STALE. A future timestamp makes
                // the age negative and STALE unless the limit is non-positive.
                long loadAge = now - cache.timestamp;

                // a non-positive maximum age accepts any stored playlist
                if (maxLoadAge <= 0 || (loadAge >= 0 && loadAge <= maxLoadAge)) {
                    playlist = cache.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch comes first and
                // a missing file is reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads what setStatus persisted in the same preferences file, so any component with a
     * ContextWrapper can check progress. No key gives UNKNOWN. valueOf throws
     * IllegalArgumentException for a name matching no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences(
                "com.fennora.faridlatrach.Audio123830.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * This helper and the next two each call getStatus afresh, reflecting the last committed
     * status at call time.
     */
    static boolean isExpanding(ContextWrapper c) {
        PlaylistStatus status = getStatus(c);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = getStatus(c);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = getStatus(c);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * A null playlist or a null or empty filename sets ERROR_SAVING and broadcasts an error before
     * any store is made. Success ends in SAVED plus PLAYLIST_SAVED with the filename. An
     * IOException ends in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING precedes the new store, so the cancel paths, which skip the store during
            // SAVING, do not cancel this write.
            setStatus(PlaylistStatus.SAVING);
            cache = new PlaylistStore(playlist);
            if (cache == null) {
                return;
            }
            try {
                cache.save(this, filename);
                // Set before broadcasting, so a receiver calling getStatus already sees SAVED.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);

                this.sendBroadcast(intent);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit is synchronous, so getStatus called after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Store the current state in SharedPreferences so other components can query it
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.Audio123830.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("STATUS", status.name());
                ed.commit();
            }
        }
    }

    /**
     * The status extra is the current field, so each caller sets the failing status first. The
     * filename and playlist id extras are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * At teardown, cancels a store or builder still pending or running. The store is spared during
     * SAVING so a save in progress is not cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (cache != null && (cache.isPending() || cache.isRunning())) {
                cache.state = CancelState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time in arrival order, so
     * LOAD, EXPAND and SAVE never overlap on one instance. Other actions do nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.fennora.faridlatrach.Audio123830.PlaylistManager.action.LOAD".equals(action)) {

                // Persisted first so isLoadingOrExpanding is true throughout the load, including
                // the filename check.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // A missing extra gives 86400000 ms, one day. Zero or less disables the age check
                // in loadPlaylist.
                final long maxLoadAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxLoadAge);
                    // Checked before the result, so a playlist that did load is discarded as
                    // CANCELLED_LOADING if a CANCEL came meanwhile.
                    if (cancelled == true || (cache != null && cache.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {

                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers calling getCurrentPlaylist get the
                            // new playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);

                            this.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without a cancel. The status
                        // extra carries its reason, such as NOT_FOUND or STALE.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);

                        this.sendBroadcast(notLoadedIntent);
                    }

                }

            } else if ("com.fennora.faridlatrach.Audio123830.PlaylistManager.action.EXPAND".equals(action)) {

                // With no current playlist this ends at ERROR_EXPANDING, with an error broadcast
                // that has no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                Playlist pl1 = currentPlaylist;
                if (pl1 != null) {
                    // Read now so the cancel and error broadcasts below can name the playlist even
                    // if no new one is built.
                    String pl1id = pl1.getId();

                    // Each of the four ids must name a string-array resource. A missing extra
                    // leaves 0, and getStringArray throws Resources.NotFoundException for an id it
                    // cannot find.
                    final int filesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                            0);

                    final int titlesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                            0);

                    final int descriptionsResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);

                    final int typesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);

                    final String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, and savePlaylist then answers with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // An earlier CANCEL stops the expand before any resource is read. The last
                    // else-if below tests cancelled again, so no ERROR_EXPANDING follows.
                    if (cancelled == true) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl1.getId());
                    } else if (pl1 != null) {

                        Resources res = getResources();
                        if (res != null) {
                            // Stored before the arrays are read, so a CANCEL during the reads
                            // reaches it. The check below handles a CANCEL that came just before
                            // this assignment.
                            expander = new PlaylistBuilder(pl1.getId(), pl1.getName());
                            if (expander != null) {
                                if (cancelled) {
                                    expander.cancel();
                                }

                                String[] files = res.getStringArray(filesResId);

                                String[] titles = res.getStringArray(titlesResId);

                                String[] descs = res.getStringArray(descriptionsResId);

                                String[] types = res.getStringArray(typesResId);

                                // The new playlist keeps the current id, name and description,
                                // and takes the tracks from the four arrays.
                                playlist = expander
                                        .setDescription(pl1.getDescription())
                                        .addTracks(files, titles, descs, types)
                                        .build();

                            }
                        }
                    }

                    // A cancelled builder outranks a built playlist. A built playlist gives
                    // EXPANDED. ERROR_EXPANDING comes only when nothing was built and no CANCEL
                    // arrived.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl1id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replaced before broadcasting, so receivers reading
                            // getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

                            this.sendBroadcast(expandedIntent);
                        }
                        // Runs after the EXPANDED broadcast, so status goes on to SAVING, then
                        // SAVED or ERROR_SAVING, with a second broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (cancelled != true) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pl1id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.fennora.faridlatrach.Audio123830.PlaylistManager.action.SAVE".equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Saves the playlist that is current when this intent is handled, not when it was
                // sent.
                Playlist playlist = currentPlaylist;

                savePlaylist(playlist, filename);

            } else if ("com.fennora.faridlatrach.Audio123830.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before queueing, so a CANCEL reaches the
     * running job instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123830.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // for immediate update
                if (cache != null && status != PlaylistStatus.SAVING) {
                    cache.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service, leading to onDestroy and its own
                // cancel pass.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
