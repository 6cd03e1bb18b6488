/*
 * Carries out playlist work for queued intents on an IntentService worker thread. LOAD reads a
 * stored playlist that is not too old, EXPAND rebuilds the current playlist by adding tracks from
 * four string-array resources, and SAVE writes the current playlist to a file. All three share the
 * static currentPlaylist, which LOAD and EXPAND replace on success and EXPAND and SAVE read.
 * Progress is kept as a PlaylistStatus in a field and in private SharedPreferences, so static
 * helpers can query it from any component, and each outcome is announced by a broadcast. A CANCEL
 * intent is handled in onStartCommand on the main thread before queuing, where it sets a flag and
 * cancels the active store or builder.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing playlists.
 * Playlists can be saved on disc as files with {@link Playlist} objects in them,
 * or loaded from one of these files.
 *
 */
public class Audio123715_PlaylistManager extends IntentService {
//////////////////////////////////////////////////////////////////////////////////////////////////
    public Audio123715_PlaylistManager() {
        // The name given to IntentService labels the worker thread on which onHandleIntent handles
        // one queued intent at a time.
        super("Audio123715_PlaylistManager");
    }

    /**
     * The playlist is static, so it outlives any one service instance and is shared by the LOAD,
     * EXPAND and SAVE paths and by setCurrentPlaylist.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
//////////////////////////////////////////////////////////////////////////////////////////////////
    private volatile PlaylistStore             storage;
    /**
     * storage and expander hold the store and builder of the current job, so the main-thread
     * callbacks onStartCommand and onDestroy can cancel them; volatile makes each thread's writes
     * visible to the other.
     */
    private volatile PlaylistBuilder expander;
    private static Playlist                    currentPlaylist;
    /**
     * Per-instance status read by broadcastError and onDestroy; each new instance starts at
     * UNKNOWN, while the copy in preferences survives across instances.
     */
    private volatile PlaylistStatus            status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and nothing clears it, so it stays true until this instance
     * is destroyed.
     */
    private volatile boolean                   cancelled;
//////////////////////////////////////////////////////////////////////////////////////////////////
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns the stored playlist only if the file loads and passes the age check; otherwise
        // it returns null with the reason in status as STALE, NOT_FOUND, CANCELLED_LOADING or
        // ERROR_LOADING. Each call makes a new store and keeps it in storage so a cancel can reach
        // it.
        Playlist playlist = null;
        storage = new PlaylistStore();
        if (storage != null) {
            long  now;
            long  age;

            try {
                // The time is taken before loading, so age counts from the start of the load.
                now = System.currentTimeMillis();
                storage.load(this, filename);

                // A cancelled or failed store sets CANCELLED_LOADING or ERROR_LOADING here, and
                // the result stays null.
                if (storage.isCancelled() || storage.isFailed()) {
                    // load has been cancelled or failed
                    setStatus(storage.isCancelled() ? PlaylistStatus.CANCELLED_LOADING
                            : PlaylistStatus.ERROR_LOADING);
                } else {
                    // Worked example: with a one-day limit (86,400,000 ms) and a timestamp five
                    // hours old, age is 18,000,000 and the result is FRESH; with a timestamp 30
                    // hours old, age is 108,000,000, which exceeds the limit, so the status is
                    // STALE and no playlist is read.
                    age = now - storage.timestamp;
                    // A limit of zero or below skips the age check entirely, and a negative age,
                    // from a timestamp later than now, is treated as STALE.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must precede the IOException one because FileNotFoundException is its
                // subclass; a missing file is reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Other I/O failures are logged and become ERROR_LOADING, and the method returns
                // null.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
static PlaylistStatus getStatus(ContextWrapper context) {
    // Looks up the STATUS key that setStatus writes in this class's private preferences file, so
    // any component with a context can see the worker's progress; if the key is absent it returns
    // UNKNOWN.
    PlaylistStatus st = PlaylistStatus.UNKNOWN;
    SharedPreferences p;

    if (((p = context
                    .getSharedPreferences("com.fennora.faridlatrach.Audio123715.PlaylistManager",
                            Context.MODE_PRIVATE))
                    != null)
            && p.contains("STATUS")) {
        st = PlaylistStatus.valueOf(p
                .getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return st;
}
//////////////////////////////////////////////////////////////////////////////////////////////////
static void setCurrentPlaylist(Playlist playlist) {
    // Replaces the shared playlist without a status change or broadcast; a later EXPAND or SAVE
    // uses whatever was set here.
    currentPlaylist = playlist;
}
//////////////////////////////////////////////////////////////////////////////////////////////////
    private void savePlaylist(Playlist playlist, String filename) {
        // Saves playlist under filename and announces the result, either SAVED with a
        // PLAYLIST_SAVED broadcast or ERROR_SAVING with an ERROR broadcast. A null playlist or a
        // null or empty filename skips the write and goes straight to the error report.
        Intent broadcast = null;

        if (playlist != null && filename != null && !"".equals(filename)) {
            // While SAVING, onStartCommand and onDestroy leave the store alone, so the write is
            // not cancelled.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);
            if (storage == null) {
            } else {
                try {
                    // An IOException here skips the SAVED status and the broadcast that follows.
                    storage.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    broadcast = new Intent();
                    broadcast.setAction("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The extra uses the shared com.fennora.faridlatrach.PlaylistManager prefix,
                    // while the action above uses the class-specific one.
                    broadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    playlist = null; // cause error status
                }
            }
        }

        // This check is false after a successful save; after an IOException playlist is null, so
        // that failure is reported here along with invalid input.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // broadcastError copies the status field into the broadcast, so ERROR_SAVING has to be
            // set before the call.
            broadcastError(filename, null);
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
    private void setStatus(PlaylistStatus newValue) {
        // Keeps the field and the persisted value in step: the field serves this instance, and the
        // preference serves the static status queries.
        SharedPreferences p;
        SharedPreferences.Editor e;

        status = newValue;
        if ((p = getSharedPreferences("com.fennora.faridlatrach.Audio123715.PlaylistManager",
                Context.MODE_PRIVATE)) != null) {
            if ((e = p.edit()) != null) {
                // Saved as the enum name so getStatus can restore it with valueOf.
                e.putString("STATUS", newValue.name());
                // commit writes synchronously on the worker thread, so once it returns getStatus
                // sees the new value from any component.
                e.commit();
            }
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
private void broadcastError(String filename, String playlistId) {
    // Sends an ERROR broadcast with the current status name, plus the filename and playlist id
    // when they are non-null; callers set the failure status beforehand so STATUS matches this
    // error.
    Intent error = new Intent();
    error.setAction("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.ERROR");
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
//////////////////////////////////////////////////////////////////////////////////////////////////
    static boolean isExpanding(ContextWrapper context) {
        // Uses the persisted status, so it works from any context and needs no running service
        // instance.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus st = getStatus(context);
        // True while a LOAD has not yet set its outcome, or while an EXPAND is still running.
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus st = getStatus(context);
        // Covers both the SAVE path and an EXPAND whose result may be saved afterwards.
        return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate() {
        super.onCreate();

    }
//////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        // A store that is saving is not cancelled, so a write is not cut off; any other running or
        // pending store is marked CANCELLED by setting its state field.
        if (status == PlaylistStatus.SAVING) {
            // no cancelling while saving
        } else if (storage != null && (storage.isRunning() || storage.isPending())) {
            storage.state = CancelState.CANCELLED;
        }
        // The builder is cancelled whenever it is still running or pending, whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onHandleIntent(Intent intent) {
        // Selects a path by action; each path first sets a starting status so the static queries
        // see work in progress, then finishes with a final status and at least one broadcast.
        // Other actions do nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Without a MAX_AGE_MILLISECS extra the limit defaults to one day.
                final long maxAgeMillisecs = intent
                        .getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                DateUtils.DAY_IN_MILLIS);

                // A missing or empty filename fails before any store is created, with
                // ERROR_LOADING and an ERROR broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation takes priority over the load result, so a playlist that did
                    // load is discarded and currentPlaylist keeps its old value. The expander
                    // tested here is any builder left by an earlier EXPAND on this instance.
                    if (cancelled || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // Replaces whatever status loadPlaylist left.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        Intent loaded = null;

                        if (playlist != null) {
                            loaded = new Intent();
                            loaded.setAction("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is set before sending so receivers calling getCurrentPlaylist
                            // get the new one.
                            currentPlaylist = playlist;
                            // Only the filename is sent, and receivers fetch the playlist through
                            // getCurrentPlaylist.
                            loaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loaded);
                        }
                    } else {
                        // Reached when loadPlaylist returned null and no cancellation was seen.
                        Intent not_loaded = new Intent();
                        not_loaded.setAction("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        not_loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING, the last
                        // also when the store reported failure.
                        not_loaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                        not_loaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(not_loaded);
                    }
                }
            } else if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist       playlist;
                // Stored separately so the error broadcasts below can still carry the id once
                // playlist has been set to null.
                String         playlistId = null;
                Intent         plist_expanded;
                int            files_array_id;
                int            titles_array_id;
                int            descriptions_array_id;
                int            types_array_id;
                String         filename = null;
                boolean        save_after_expand = false;
                Resources      resources;

                // EXPAND works only on what LOAD, an earlier EXPAND or setCurrentPlaylist left here.
                playlist = currentPlaylist;
                if (playlist == null) {
                    // no playlist has been loaded or set before expanding
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // There is no playlist to name, so the ERROR broadcast has neither a filename
                    // nor an id.
                    broadcastError(null, null);
                } else {
                    playlistId = playlist.getId();
                    // retrieve array resource ids
                    files_array_id = intent
                            .getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    descriptions_array_id = intent
                            .getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    titles_array_id = intent
                            .getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    types_array_id = intent
                            .getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // The save flag is read unless filename is empty; with a null filename it is
                    // still read, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save_after_expand = intent
                                .getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                        false);
                    }

                    // A CANCEL seen at this point ends the job before a builder exists, and the
                    // status set here lets the outcome check below skip a second report.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null; // cause error status
                    } else if (playlist != null
                            && (resources = getResources()) != null
                            && ((expander = new PlaylistBuilder(playlist.getId(), playlist.getName())) != null)) {
                        // Catches a CANCEL that set the flag after the check above but before
                        // expander was assigned, when onStartCommand had no builder to cancel.
                        if (cancelled) {
                            expander.cancel();
                        }
                        // All four resource ids must be supplied, since getStringArray throws
                        // Resources.NotFoundException for the default 0 and nothing here catches
                        // it. Id, name and description are kept from the current playlist.
                        playlist = expander
                                .setDescription(playlist.getDescription())
                                .addTracks(resources.getStringArray(files_array_id),
                                        resources.getStringArray(titles_array_id),
                                        resources.getStringArray(descriptions_array_id),
                                        resources.getStringArray(types_array_id))
                                .build();
                    } else {
                        playlist = null; // cause error status
                    }

                    // Outcomes are tested in this order: an already reported cancel, a cancelled
                    // builder, a null result, and finally success.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // cancellation already reported above
                    } else if (expander != null && expander.isCancelled()) {
                        // expanding cancelled
                        playlist = null;
                        // A result from a cancelled builder is thrown away even when build
                        // returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        // expanding failed
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // OK
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            plist_expanded = new Intent();
                            plist_expanded
                                    .setAction("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            plist_expanded.addCategory((Intent.CATEGORY_DEFAULT));
                            // Assigned before sending, so receivers calling getCurrentPlaylist get
                            // the expanded list; the broadcast holds only the id.
                            currentPlaylist = playlist;
                            plist_expanded
                                    .putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
                                            playlist.getId());
                            sendBroadcast(plist_expanded);
                        }
                        // The save follows the EXPANDED broadcast and moves the status on to SAVED
                        // or ERROR_SAVING, each with its own broadcast.
                        if (save_after_expand) {
                            savePlaylist(playlist, filename);
                        }
                    }
                }
            } else if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.action.SAVE".equals(action)) {
                // For valid input savePlaylist sets SAVING again; without a current playlist or a
                // filename, it goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent
                        .getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));
            } else if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.action.CANCEL".equals(action)) {
                // if action is cancel, cancelled flag
                // is already set in onStartCommand()
            }
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread before super queues the intent, so a CANCEL takes effect at
        // once rather than waiting on the worker thread behind the job it targets.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.action.CANCEL".equals(action)) {
                // The LOAD and EXPAND paths check this between their steps.
                cancelled = true;
                // A store in the middle of a save is not cancelled, matching onDestroy.
                if (storage != null && status != PlaylistStatus.SAVING) {
                    storage.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, which also runs the cancel checks in onDestroy; the
                // CANCEL intent is still passed to super below.
                stopSelf();
            }
        }
        // IntentService queues the intent here for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
}
