/*
 * Loads, rebuilds and saves a single playlist kept in a static field, and reports every outcome by
 * broadcast. IntentService hands the intents to onHandleIntent one at a time on a worker thread.
 * LOAD reads a file through PlaylistStore and keeps the playlist only if the file is young enough.
 * EXPAND rebuilds the in-memory playlist with tracks from four string-array resources and can save
 * it afterwards. SAVE writes the in-memory playlist to a file. Each step stores its status in a
 * field and in private SharedPreferences, which the static getStatus and is* helpers read. A
 * CANCEL intent is acted on in onStartCommand on the main thread.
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

public class Audio123706_PlaylistManager extends IntentService
{
    /**
     * The worker thread writes this through setStatus, and the main thread reads it in
     * onStartCommand and onDestroy, hence volatile. It copies the STATUS preference, so
     * broadcastError can put the status in an extra without reading preferences.
     */
    private volatile PlaylistStatus status;
    /**
     * Only a CANCEL intent sets this, and nothing in this class clears it. Every LOAD or EXPAND
     * that this instance handles after the flag is set therefore ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the store from the latest load or save, since both use this one field. A cancel only
     * touches it while the status is not SAVING.
     */
    private volatile PlaylistStore playlistLoader;
    /**
     * Holds the builder from the latest EXPAND and keeps it after the build ends. onStartCommand
     * and onDestroy reach it from the main thread.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Static, so it outlives this service instance and is shared with any caller of getCurrentPlaylist()
     * in the process. It is not persisted, so it is null after a process restart until it is set
     * again.
     */
    private static Playlist playlist;

    /**
     * Callers anywhere in the process and the worker thread in onHandleIntent all read and replace
     * this one field.
     */
    static Playlist getCurrentPlaylist()
            { return playlist; }
    static void setCurrentPlaylist(Playlist value)
            { playlist = value; }

    public Audio123706_PlaylistManager()
    {
        // IntentService uses this name for its worker thread. The UNKNOWN status here lives only
        // in the field; the preference keeps its old value until setStatus runs.
        super("Audio123706_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns a playlist only when the header reads without error and the file is young enough.
     * Every other path returns null and leaves a status saying why: STALE, NOT_FOUND or
     * ERROR_LOADING. If the header read reports cancellation without throwing, the status stays
     * LOADING; if it reports failure, the status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(
            String filename,
            long deltaTimeMilliSecs)
    {
        Playlist loadedPlaylist;
        long currentTimeMillis;
        long ageMillis;
        boolean fileIsTooStaleToBeUseable;

        // This stays null on every path except a fresh file whose playlist is read.
        loadedPlaylist = null;
        // Each load gets a new store that replaces any older one in the field. A CANCEL arriving
        // during this load then marks this store and not a previous one.
        playlistLoader = new PlaylistStore();
        if (playlistLoader != null)
        {
            try
            {
                // The file counts as stale until the age test proves otherwise.
                fileIsTooStaleToBeUseable = true;
                // The clock is read before load, so the age is measured from the start of the
                // request and not after the read has taken time.
                currentTimeMillis = System.currentTimeMillis();
                // A missing file surfaces as FileNotFoundException and other read errors as
                // IOException. Both are caught below and turned into a status.
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed())
                {
                    // Example: now is 1,000,000 ms and the file timestamp is 940,000, so the age
                    // is 60,000. That is within the default 86,400,000, so the file is fresh. A
                    // timestamp later than now gives a negative age, which counts as stale unless
                    // the maximum is 0 or less.
                    ageMillis =
                            currentTimeMillis - playlistLoader.timestamp;
                    // a non-positive maximum age accepts files of any age
                    if ((deltaTimeMilliSecs <= 0) ||
                        ((ageMillis >= 0) &&
                          (ageMillis <= deltaTimeMilliSecs)))
                    { fileIsTooStaleToBeUseable = false; }
                    if (fileIsTooStaleToBeUseable) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh file has its playlist read. A stale file leaves
                        // loadedPlaylist null.
                        loadedPlaylist = playlistLoader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistLoader.isFailed())
                { setStatus(PlaylistStatus.ERROR_LOADING); }
            }
            catch (FileNotFoundException __exception)
            { setStatus(PlaylistStatus.NOT_FOUND); }
            catch (IOException exception)
            {
                // The trace is only printed. Callers learn of the failure from the ERROR_LOADING
                // status.
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    static
    PlaylistStatus getStatus(
            ContextWrapper contextWrapper)
    {
        PlaylistStatus status;
        SharedPreferences sharedPreferences;

        // This is returned when the preference file holds no STATUS key yet.
        status = PlaylistStatus.UNKNOWN;
        // setStatus writes to the same file and key, so any context in the process can read the
        // status without holding the service instance.
        sharedPreferences =
                contextWrapper.getSharedPreferences(
                        "com.fennora.faridlatrach.Audio123706.PlaylistManager",
                        Context.MODE_PRIVATE);
        if ((sharedPreferences != null)
            && sharedPreferences.contains(
                    "STATUS"))
        {
            // valueOf throws IllegalArgumentException for a name that matches no constant.
            // setStatus stores only name() values, so a stored string parses as long as the enum
            // still has that constant.
            status = PlaylistStatus.valueOf(
                    sharedPreferences.getString(
                            "STATUS",
                            PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void savePlaylist(
            Playlist playlist,
            String filename)
    {
        boolean okay;

        // okay stays false for a null playlist, a null or empty filename, or an IOException from
        // save. Each of these ends in ERROR_SAVING and an error broadcast.
        okay = false;
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            // While the status is SAVING, onStartCommand and onDestroy leave the store's state
            // alone during the write.
            setStatus(PlaylistStatus.SAVING);
            // The store that wraps this playlist replaces the load store in the field.
            playlistLoader = new PlaylistStore(playlist);
            if (playlistLoader != null)
            {
                try {
                    playlistLoader.save(this, filename);
                    okay = true;
                    // Set before the broadcast so a receiver calling getStatus already sees
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedPlaylistBroadcast = new Intent();
                    savedPlaylistBroadcast.setAction(
                            "com.fennora.faridlatrach.Audio123706.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedPlaylistBroadcast.addCategory(
                            Intent.CATEGORY_DEFAULT);
                    savedPlaylistBroadcast.putExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    // Only the filename travels with the broadcast. getCurrentPlaylist() returns
                    // the playlist just saved, because both callers pass the value held in the
                    // static field.
                    sendBroadcast(savedPlaylistBroadcast);
                }
                catch (IOException exception) { exception.printStackTrace(); }
            }
        }
        if (!okay)
        {
            // filename may be null here, and then the error broadcast carries no filename extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the preference in step. Code in this service reads the field, and static
     * callers read the preference.
     */
    private void setStatus(PlaylistStatus status)
    {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        this.status = status;
        sharedPreferences =
                getSharedPreferences(
                        "com.fennora.faridlatrach.Audio123706.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(
                        "STATUS",
                        status.name());
                // commit writes synchronously, unlike apply, so the stored status is current
                // before the broadcast that usually follows.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so the status must be set before calling this. Every
     * call in this class follows a setStatus.
     */
    private void broadcastError(
            String filename,
            String playlistId)
    {
        Intent errorBroadcast;

        errorBroadcast = new Intent();
        errorBroadcast.setAction("com.fennora.faridlatrach.Audio123706.PlaylistManager.broadcast.ERROR");
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        // A null filename or id simply leaves that extra out.
        if (filename != null)
        { errorBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename); }
        if (playlistId != null)
        { errorBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId); }
        sendBroadcast(errorBroadcast);
    }

    /**
     * These helpers read the persisted status, so they work from any context even when no service
     * instance is alive. A status left behind by work that never finished stays until the next
     * setStatus.
     */
    static
    boolean isExpanding(
            ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for LOADING or EXPANDING.
     */
    static
    boolean isLoadingOrExpanding(
            ContextWrapper contextWrapper)
    {
        PlaylistStatus status;

        status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * True only for SAVING or EXPANDING.
     */
    static
    boolean isSavingOrExpanding(
            ContextWrapper contextWrapper)
    {
        PlaylistStatus status;

        status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // While SAVING, the store is left alone so a write is not flagged as cancelled. A store
        // that is no longer pending or running is also left as it is.
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null))
        {
            if (playlistLoader.isPending() || playlistLoader.isRunning())
            { playlistLoader.state = CancelState.CANCELLED; }
        }
        // The builder is cancelled only while it is still pending or running.
        if ((playlistExpander != null) &&
            (playlistExpander.isPending() || playlistExpander.isRunning()))
        { playlistExpander.cancel(); }
        // super.onDestroy quits the worker looper, so it runs after the cancel flags above are
        // set.
        super.onDestroy();
    }

    @Override protected void onHandleIntent(Intent intent)
    {
        Playlist next;
        boolean saveAfterExpanding;

        // Intents arrive here one at a time on the worker thread, in the order they were started.
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123706.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is stored before the filename check, so isLoadingOrExpanding reports
                // true from this point.
                setStatus(PlaylistStatus.LOADING);
                String filename =
                        intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which
                // fits in an int before it widens to long. A value of 0 or less turns off the age
                // check in loadPlaylist.
                long deltaTimeMillisecs =
                        intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                // A null or empty filename fails at once with ERROR_LOADING and never reaches
                // PlaylistStore.
                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    next =
                            loadPlaylist(filename, deltaTimeMillisecs);
                    // Cancellation takes precedence over any result: a playlist that was read is
                    // not stored. The builder check can see a builder left over from an earlier
                    // EXPAND.
                    if (cancelled ||
                        ((playlistLoader != null) && playlistLoader.isCancelled()) ||
                        ((playlistExpander != null) && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (next != null)
                    {
                        if (next != null)
                        {
                            Intent playlistLoadedBroadcast = new Intent();
                            playlistLoadedBroadcast.setAction("com.fennora.faridlatrach.Audio123706.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers calling getCurrentPlaylist() get
                            // the new playlist. The status stays FRESH as loadPlaylist left it.
                            playlist = next;
                            playlistLoadedBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedBroadcast);
                        }
                    }
                    else
                    {
                        // Reached when loadPlaylist returned null and nothing was cancelled. The
                        // STATUS extra carries the status loadPlaylist left, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent playlistNotLoadedBroadcast = new Intent();
                        playlistNotLoadedBroadcast.setAction("com.fennora.faridlatrach.Audio123706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoadedBroadcast);
                    }
                }
            }
            else if ("com.fennora.faridlatrach.Audio123706.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the playlist held in memory, so LOAD or setCurrentPlaylist must
                // have supplied one. Without it the result is ERROR_EXPANDING with neither
                // filename nor id.
                Playlist previous = playlist;
                if (previous == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else
                {
                    // The id is captured here so that the later error broadcasts can name the
                    // playlist.
                    String previousId = previous.getId();
                    // A missing id extra defaults to 0, which is not a valid resource id, and
                    // getStringArray then throws Resources.NotFoundException. All four extras must
                    // therefore be supplied.
                    int filesResId =
                            intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId =
                            intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId =
                            intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId =
                            intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename =
                            intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // A null filename passes the emptiness test, so the SAVE_AFTER_EXPANDING extra
                    // alone decides, and savePlaylist then ends in ERROR_SAVING. An empty filename
                    // turns saving off whatever the extra says.
                    saveAfterExpanding =
                            (!"".equals(filename) &&
                             intent.getBooleanExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // A cancel seen before building skips the resources and reports
                    // CANCELLED_EXPANDING at once.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, previous.getId());
                        next = null;
                    }
                    else if (previous != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The builder goes into the field before use, so a CANCEL on the main
                            // thread during the build can reach it.
                            playlistExpander =
                                    new PlaylistBuilder(previous.getId(), previous.getName());
                            if (playlistExpander != null)
                            {
                                // This second test catches a cancel that arrived after the first
                                // check but before the field was assigned, when onStartCommand
                                // could not yet see this builder.
                                if (cancelled)
                                { playlistExpander.cancel(); }
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The result keeps the previous id, name and description, with
                                // tracks from the four arrays.
                                next = playlistExpander
                                        .setDescription(previous.getDescription())
                                        .addTracks(
                                                files,
                                                titles,
                                                descriptions,
                                                trackTypes)
                                        .build();
                            }
                            else
                            {
                                next = null;
                            }
                        }
                        else
                        {
                            next = null;
                        }
                    }
                    else
                    {
                        next = null;
                    }
                    // A cancelled builder leads to CANCELLED_EXPANDING and an error broadcast that
                    // carries the captured id.
                    if ((playlistExpander != null) && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, previousId);
                    }
                    else if (next != null)
                    {
                        // EXPANDED is stored before the playlist is replaced and the broadcast
                        // goes out.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (next != null)
                        {
                            Intent playlistExpandedBroadcast = new Intent();
                            playlistExpandedBroadcast.setAction("com.fennora.faridlatrach.Audio123706.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is replaced before sending, so receivers calling
                            // getCurrentPlaylist() see the expanded playlist.
                            playlist = next;
                            playlistExpandedBroadcast.putExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", next.getId());
                            sendBroadcast(playlistExpandedBroadcast);
                        }
                        // Saving moves the status on to SAVING and then to SAVED or ERROR_SAVING,
                        // so EXPANDED does not remain stored when saving follows.
                        if (saveAfterExpanding)
                        { savePlaylist(next, filename); }
                    }
                    else if (!cancelled)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, previousId);
                    }
                }
            }
            else if ("com.fennora.faridlatrach.Audio123706.PlaylistManager.action.SAVE".equals(action))
            {
                // SAVING is stored first, so a CANCEL arriving before savePlaylist starts does not
                // mark the store. With no playlist in memory, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        playlist,
                        intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.fennora.faridlatrach.Audio123706.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // another intent is still being handled on the worker thread.
        if ((intent != null) &&
            "com.fennora.faridlatrach.Audio123706.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // The flag is set before the objects are cancelled, so the checks in onHandleIntent
            // that follow see it.
            cancelled = true;
            if ((status != PlaylistStatus.SAVING) && (playlistLoader != null))
            { playlistLoader.state = CancelState.CANCELLED; }
            if (playlistExpander != null)
            { playlistExpander.cancel(); }
            // stopSelf leads to onDestroy, which quits the worker looper. Intents still waiting in
            // the queue are then discarded.
            stopSelf();
        }
        // The CANCEL intent still goes on to IntentService, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
