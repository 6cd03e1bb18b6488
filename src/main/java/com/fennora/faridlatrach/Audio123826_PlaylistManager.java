/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast in the default category. A LOAD reads a stored playlist
 * through PlaylistStore, rejects it as STALE when its timestamp is too old, and on success
 * replaces the static current playlist. An EXPAND rebuilds that current playlist's tracks from
 * four string-array resources with PlaylistBuilder and may then save it, while a SAVE writes the
 * current playlist to a named file. Each step records a PlaylistStatus both in a field and in
 * private shared preferences, so other components can poll it through getStatus and the three
 * is-helpers. A CANCEL is handled in onStartCommand on the main thread, which flags a running load
 * or expansion and stops the service; that cross-thread access is why the shared fields are
 * volatile.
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
 * <p/>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio123826_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names carry this class's name, so this manager's requests and results
     * stay apart from those of the other manager class in the package, while the extra keys
     * further down are shared by both.
     */
    private static final String ACTION_LOAD = "com.fennora.faridlatrach.Audio123826.PlaylistManager.action.LOAD";

    private static final String ACTION_CANCEL = "com.fennora.faridlatrach.Audio123826.PlaylistManager.action.CANCEL";

    private static final String ACTION_EXPAND = "com.fennora.faridlatrach.Audio123826.PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE = "com.fennora.faridlatrach.Audio123826.PlaylistManager.action.SAVE";

    /**
     * A LOAD ends with exactly one of PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR; an EXPAND
     * ends with PLAYLIST_EXPANDED or ERROR, possibly followed by the save broadcasts; a save ends
     * with PLAYLIST_SAVED or ERROR.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_MANAGER_ERROR = "com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";

    /**
     * Read with getLongExtra, so the sender must put a long; a missing extra means the one-day
     * default, and a value of 0 or less turns the age check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Ids of string-array resources used by EXPAND; each defaults to 0 when the extra is absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Only read by EXPAND, and only acted on when that intent's filename is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Holds a PlaylistStatus name copied from the status field at the moment a NOT_LOADED or ERROR
     * broadcast is built.
     */
    private static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";

    /**
     * Carries the playlist id on PLAYLIST_EXPANDED and on errors raised while expanding.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Status goes to a preferences file named after this class, so getStatus reports this class's
     * status only.
     */
    private static final String SHARED_PREFERENCES = "com.fennora.faridlatrach.Audio123826.PlaylistManager";

    private static final String SHARED_PREFS_KEY_STATUS = "STATUS";

    // A playlist
    private static Playlist currentPlaylist = null;

    /**
     * Static, so the playlist outlives a single intent and a single service instance within the
     * process; LOAD and EXPAND replace it, while EXPAND and SAVE read it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // The currently executing playlist loader, playlist expander & cancel flag
    private volatile PlaylistStore playlistStore = null;
    /**
     * Not cleared after an expansion, so the LOAD cancellation check also consults the builder
     * left by the last EXPAND of this instance.
     */
    private volatile PlaylistBuilder expander = null;
    /**
     * Set only by a CANCEL in onStartCommand and never set back to false in this class, so every
     * LOAD and EXPAND this instance handles afterwards is treated as cancelled.
     */
    private volatile boolean cancelled = false;

    /**
     * Last value passed to setStatus; broadcasts and the cancel logic read this field, while other
     * components read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio123826_PlaylistManager() {
        super("Audio123826_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread, one queued intent at a time, so a
        // LOAD, EXPAND and SAVE of this instance never run together; only onStartCommand and
        // onDestroy run alongside them on the main thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first so getStatus callers see LOADING while the file is read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra
                        (EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                // Service started. Make sure filename is OK.
                if (filename != null && !"".equals(filename)) {
                    // loadPlaylist replaces playlistStore and leaves status at FRESH, STALE,
                    // NOT_FOUND or ERROR_LOADING, or still at LOADING when the store was
                    // cancelled; it can return a non-null playlist only from a fresh read.
                    final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);

                    // Check cancellation
                    boolean isCancelled = (cancelled || (playlistStore != null &&
                            playlistStore.isCancelled()) || (expander != null && expander.isCancelled()));

                    // Broadcast one of: PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, ERROR
                    if (isCancelled) {
                        // Load failed because we were cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // Any playlist just read is dropped and the current one kept; because
                        // cancelled is never reset, a LOAD handled after an earlier CANCEL in the
                        // same instance also ends here.
                        broadcastError(filename, null);
                    } else if (newPlaylist != null) {
                        // Load succeeded, broadcast it
                        if (newPlaylist != null) {
                            // The new playlist is installed before sendBroadcast, so a receiver
                            // that calls getCurrentPlaylist gets it rather than the previous one.
                            Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replace in memory
                            setCurrentPlaylist(newPlaylist);
                            // Broadcast filename as extra
                            result.putExtra(EXTRA_FILENAME, filename);
                            // Send broadcast now that playlist is loaded
                            sendBroadcast(result);
                        }
                    } else {
                        // Playlist not loaded: not found, stale or failed to load
                        Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        // A store that reports failure without throwing gives ERROR_LOADING.
                        result.putExtra(EXTRA_STATUS, status.name());
                        // The filename is echoed so a receiver can match the outcome to its
                        // request.
                        result.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(result);
                    }
                } else {
                    // No valid filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // filename may be null here; broadcastError then leaves that extra out and the
                    // broadcast carries only the ERROR_LOADING status.
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Works on the in-memory current playlist only; if none has been installed yet,
                // this ends as ERROR_EXPANDING with no id.
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = getCurrentPlaylist();

                if (playlist != null) {
                    // Captured before building so the error broadcasts below can name the playlist
                    // even when no expanded one is produced.
                    final String id = playlist.getId();

                    // A missing id stays 0 and is passed as is to getStringArray below.
                    final int filesResId = intent.getIntExtra
                            (Audio123826_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra
                            (Audio123826_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra
                            (Audio123826_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra
                            (Audio123826_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra
                            (Audio123826_PlaylistManager.EXTRA_FILENAME);

                    // "".equals(null) is false, so a missing filename still leaves expandAndSave
                    // true when the flag is set; savePlaylist then rejects the null name with
                    // ERROR_SAVING after the EXPANDED broadcast.
                    final boolean expandAndSave = ((!"".equals(filename)) && intent.getBooleanExtra
                            (Audio123826_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;

                    // Expand the playlist (do not load from disk)
                    // Check cancellation
                    final boolean cancelledBeforeExpanding = cancelled;
                    // Read once, so the result stage below knows this cancel was already broadcast
                    // and sends nothing more for it.
                    if (cancelledBeforeExpanding) {
                        // Cancelled, do not expand
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.getId());
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The builder is published in the volatile field before any work, so
                            // from here on a CANCEL in onStartCommand or onDestroy can flag it.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // Covers a CANCEL that arrived after the snapshot above but before
                                // the builder existed, when onStartCommand had nothing to flag.
                                if (cancelled) {
                                    expander.cancel();
                                }
                                // The four arrays go to addTracks in this order; how their entries
                                // are paired up is decided inside PlaylistBuilder.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray
                                        (descriptionsResId);
                                final String[] trackTypes = resources.getStringArray
                                        (trackTypesResId);

                                // The description is copied from the current playlist. Only the
                                // tracks come from the string-array resources.
                                expandedPlaylist = expander
                                        .setDescription(playlist.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Broadcast one of: PLAYLIST_EXPANDED, ERROR
                    // Check cancellation
                    boolean isCancelled = (expander != null && expander.isCancelled());
                    // Nothing to do: the ERROR for this cancel was sent before expanding, and
                    // expandedPlaylist is still null.
                    if (cancelledBeforeExpanding) {
                        // Already reported as cancelled before expanding
                    } else if (isCancelled) {
                        // Expansion failed because we were cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Any expanded result is discarded, so the current playlist stays as it
                        // was.
                        broadcastError((String) null, id);
                    } else if (expandedPlaylist != null) {
                        // Playlist expansion was successful
                        setStatus(PlaylistStatus.EXPANDED);

                        // Tell anyone who cares that we expanded this playlist
                        // Broadcast PLAYLIST_EXPANDED
                        if (expandedPlaylist != null) {
                            // As with LOAD, the expanded playlist is installed before the
                            // broadcast so receivers read the new one.
                            Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replace in memory
                            setCurrentPlaylist(expandedPlaylist);
                            // Broadcast id as extra
                            result.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            // Send broadcast now that playlist is expanded
                            sendBroadcast(result);
                        }

                        // Runs after the EXPANDED broadcast, so status moves on to SAVING and then
                        // SAVED or ERROR_SAVING, and a second broadcast follows.
                        if (expandAndSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Expansion failed, broadcast ERROR
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Reached when getResources returned null or build returned null.
                        broadcastError((String) null, id);
                    }
                } else {
                    // No current playlist, broadcast ERROR
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no playlist there is no id, so the error carries only the status.
                    broadcastError((String) null, (String) null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set even when the inputs are unusable; savePlaylist then replaces it with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whatever playlist setCurrentPlaylist last installed in this process at the
                // moment this intent is handled.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, ahead of the worker queue, so a
        // CANCEL can reach a LOAD or EXPAND already running; super still queues the intent, and
        // onHandleIntent ignores it.
        if (intent != null && (ACTION_CANCEL.equals(intent.getAction()))) {
            // Cancel
            cancelled = true;
            // Skipped while SAVING so a write in progress is not cut short; the store is flagged
            // by writing its state field directly.
            if (playlistStore != null && status != PlaylistStatus.SAVING) {
                playlistStore.state = CancelState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Kill this service now
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Covers a destroy with no CANCEL: a load still running or pending is flagged, but a store
        // in use while status is SAVING is not.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning()
                || playlistStore.isPending())) {
            // Cancel a load that is still in progress
            playlistStore.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns a playlist only when the store loaded without failure or cancellation and its
     * timestamp is within maxAge; otherwise returns null and status tells why.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist result = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before load, so the time spent loading does not add to the computed age.
                long currentTime = System.currentTimeMillis();

                playlistStore.load(this, filename);

                // A cancelled store leaves status at LOADING here; onHandleIntent then sets
                // CANCELLED_LOADING from its own check.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    // Nothing to read
                    if (!playlistStore.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long lastModified = playlistStore.timestamp;
                    // Example: with the default maxAge of 86400000 (24 × 60 × 60 × 1000) and a
                    // timestamp 90000000 ms before currentTime, age exceeds maxAge and the result
                    // is STALE; a timestamp later than currentTime gives a negative age and is
                    // STALE too.
                    long age = currentTime - lastModified;
                    // With maxAge 0 or negative the first test fails and any age is accepted.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this branch reads the playlist content; status becomes FRESH once
                        // readPlaylist returns without throwing.
                        result = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // File not found
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // FileNotFoundException extends IOException, so its catch has to come first for
                // NOT_FOUND to be kept apart from ERROR_LOADING.
                e.printStackTrace();
                // File not loaded
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Needs a non-null playlist and a non-empty filename; otherwise nothing is written and
     * ERROR_SAVING is broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean broadcastError = false;
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces playlistStore, so a CANCEL arriving now finds this store with status SAVING
            // and leaves it alone.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    // Save the file
                    playlistStore.save(this, filename);

                    // Set only after save returns without throwing; an IOException skips the SAVED
                    // broadcast and falls through to the error path below.
                    setStatus(PlaylistStatus.SAVED);

                    // Tell anyone who cares that we saved this playlist
                    // Broadcast PLAYLIST_SAVED
                    Intent result = new Intent();
                    result.setAction(BROADCAST_PLAYLIST_SAVED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    // Broadcast filename as extra
                    result.putExtra(EXTRA_FILENAME, filename);
                    // Send broadcast now that playlist is saved
                    sendBroadcast(result);
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError = true;
                }
            } else {
                return;
            }
        } else {
            broadcastError = true;
        }
        if (broadcastError) {
            // File not saved
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Status is set first because broadcastError copies the current status into its
            // extras.
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the preferences in step; commit writes synchronously on the calling
     * thread, so the worker blocks on disk for each status change and getStatus sees the new value
     * once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Remember in shared preferences
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Write status
                editor.putString(SHARED_PREFS_KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored; otherwise parses the stored name with
     * valueOf, which throws IllegalArgumentException for a name that is not a PlaylistStatus
     * constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Read status from shared preferences
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFERENCES, Context
                .MODE_PRIVATE);
        if (prefs != null && prefs.contains(SHARED_PREFS_KEY_STATUS)) {
            // Read status
            result = PlaylistStatus.valueOf(prefs.getString(SHARED_PREFS_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * The three helpers read the persisted status, so they answer from any component, even when
     * this service is not running, with the last step recorded.
     */
    static boolean isExpanding(final ContextWrapper ctx) {
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Every error carries the status; filename and id are added only when non-null, so receivers
     * must allow for either to be missing.
     */
    private void broadcastError(final String filename, final String id) {
        Intent result = new Intent();
        result.setAction(BROADCAST_PLAYLIST_MANAGER_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Broadcast status as extra
        result.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            // Broadcast error filename as extra for error handling
            result.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            result.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        sendBroadcast(result);
    }
}
