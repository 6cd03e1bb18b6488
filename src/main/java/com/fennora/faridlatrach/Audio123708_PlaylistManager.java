/*
 * Loads, expands and saves one playlist held in a static field, and announces each result by
 * broadcast. IntentService passes intents one at a time to onHandleIntent on a worker thread. LOAD
 * accepts a file through PlaylistStore only when it is young enough. EXPAND rebuilds the in-memory
 * playlist from four string-array resources and can save the result. SAVE writes the in-memory
 * playlist out. Every step records its status in a field and in private SharedPreferences, which
 * the static getStatus and is* helpers read. onStartCommand handles CANCEL on the main thread by
 * setting a flag, cancelling the current builder and the store unless saving, and stopping the
 * service.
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

public class Audio123708_PlaylistManager extends IntentService
{
    /**
     * The worker thread sets this and the main thread reads it in onStartCommand and onDestroy,
     * hence volatile. It holds the same value as the STATUS preference.
     */
    private volatile PlaylistStatus status;
    /**
     * Only onStartCommand sets this, and nothing here clears it. Later LOAD or EXPAND intents
     * handled by this instance therefore end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The latest load or save shares this field. A cancel marks it only while the status is not
     * SAVING.
     */
    private volatile PlaylistStore playlistLoader;
    /**
     * Keeps the latest EXPAND builder, even after the build ends, so the main thread can cancel
     * it.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Static: shared through getCurrentPlaylist() with the whole process and kept across service
     * instances. It is not persisted, so it starts null after a process restart until it is set
     * again.
     */
    private static Playlist playlist;

    /**
     * Any caller in the process and the worker thread in onHandleIntent read and replace this same
     * field.
     */
    static Playlist getCurrentPlaylist()
            { return playlist; }
    static void setCurrentPlaylist(Playlist value)
            { playlist = value; }

    public Audio123708_PlaylistManager()
    {
        // IntentService names its worker thread with this string. UNKNOWN is set only in the
        // field, and the stored preference stays as it was.
        super("Audio123708_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A playlist comes back only if the header reads without error and the file is young enough.
     * Otherwise null is returned with STALE, NOT_FOUND or ERROR_LOADING set. If the header read
     * is cancelled without throwing, the status stays LOADING; if it fails, it is ERROR_LOADING.
     */
    private Playlist loadPlaylist(
            String filename,
            long deltaTimeMilliSecs)
    {
        Playlist loadedPlaylist;
        long currentTimeMillis;
        long ageMillis;
        boolean fileIsTooStaleToBeUseable;

        // This stays null unless the file is fresh and its playlist is read.
        loadedPlaylist = null;
        // A new store for every load replaces the older one in the field, so a CANCEL during this
        // load marks the right store.
        playlistLoader = new PlaylistStore();
        if (playlistLoader != null)
        {
            try
            {
                // Stale is assumed until the age test shows otherwise.
                fileIsTooStaleToBeUseable = true;
                // The time is taken before the read, so the age does not grow by however long load
                // takes.
                currentTimeMillis = System.currentTimeMillis();
                // A missing file throws FileNotFoundException and any other read error throws
                // IOException. The catches below map these to NOT_FOUND and ERROR_LOADING.
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed())
                {
                    // Example: with now at 2,000,000 ms and the file timestamp at 1,900,000, the
                    // age is 100,000. That is within the one-day default, so the file is fresh. A
                    // negative age, from a timestamp ahead of now, is stale unless the maximum is
                    // 0 or less.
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
                        // The playlist is read only for a fresh file. A stale file returns null.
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
                // The trace is only printed. ERROR_LOADING is how callers find out.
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

        // This is the result when no STATUS key has been stored yet.
        status = PlaylistStatus.UNKNOWN;
        // Reads the file and key that setStatus writes, so any context can check the status
        // without the service instance.
        sharedPreferences =
                contextWrapper.getSharedPreferences(
                        "com.fennora.faridlatrach.Audio123708.PlaylistManager",
                        Context.MODE_PRIVATE);
        if ((sharedPreferences != null)
            && sharedPreferences.contains(
                    "STATUS"))
        {
            // valueOf throws IllegalArgumentException on a name that matches no constant. Only
            // name() strings are stored, so they parse while the enum keeps that constant.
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

        // Stays false for a null playlist, a null or empty filename, or an IOException from save.
        // All of these end in ERROR_SAVING and an error broadcast.
        okay = false;
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            // While SAVING is stored, onStartCommand and onDestroy do not set this store's state
            // to CANCELLED.
            setStatus(PlaylistStatus.SAVING);
            // The save store takes the place of any load store in the shared field.
            playlistLoader = new PlaylistStore(playlist);
            if (playlistLoader != null)
            {
                try {
                    playlistLoader.save(this, filename);
                    okay = true;
                    // Stored before the broadcast, so a receiver calling getStatus already sees
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedPlaylistBroadcast = new Intent();
                    savedPlaylistBroadcast.setAction(
                            "com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedPlaylistBroadcast.addCategory(
                            Intent.CATEGORY_DEFAULT);
                    savedPlaylistBroadcast.putExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    // Only the filename goes out. Both callers save the playlist held in the
                    // static field, so getCurrentPlaylist() returns it.
                    sendBroadcast(savedPlaylistBroadcast);
                }
                catch (IOException exception) { exception.printStackTrace(); }
            }
        }
        if (!okay)
        {
            // A null filename leaves the FILENAME extra out of this error broadcast.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() is synchronous, so getStatus sees the value once this returns. The field copy
     * serves broadcastError and onDestroy.
     */
    private void setStatus(PlaylistStatus status)
    {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        this.status = status;
        sharedPreferences =
                getSharedPreferences(
                        "com.fennora.faridlatrach.Audio123708.PlaylistManager",
                        Context.MODE_PRIVATE);
        // A null preferences object or editor skips the write. The field is still updated.
        if (sharedPreferences != null)
        {
            editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(
                        "STATUS",
                        status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the field, so callers set the status first, and each call here
     * does.
     */
    private void broadcastError(
            String filename,
            String playlistId)
    {
        Intent errorBroadcast;

        errorBroadcast = new Intent();
        errorBroadcast.setAction("com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.ERROR");
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        // Null values are omitted rather than sent as null extras.
        if (filename != null)
        { errorBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename); }
        if (playlistId != null)
        { errorBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId); }
        sendBroadcast(errorBroadcast);
    }

    /**
     * These read the persisted status and need no live service. A status left by unfinished work
     * stays until the next setStatus.
     */
    static
    boolean isExpanding(
            ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static
    boolean isLoadingOrExpanding(
            ContextWrapper contextWrapper)
    {
        PlaylistStatus status;

        // True only for LOADING or EXPANDING.
        status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static
    boolean isSavingOrExpanding(
            ContextWrapper contextWrapper)
    {
        PlaylistStatus status;

        status = getStatus(contextWrapper);
        // True only for SAVING or EXPANDING.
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
        // A store that is being written under SAVING is not marked cancelled, and neither is a
        // store that is neither pending nor running.
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null))
        {
            if (playlistLoader.isPending() || playlistLoader.isRunning())
            { playlistLoader.state = CancelState.CANCELLED; }
        }
        // Only a builder that is still pending or running is cancelled.
        if ((playlistExpander != null) &&
            (playlistExpander.isPending() || playlistExpander.isRunning()))
        { playlistExpander.cancel(); }
        // super.onDestroy quits the worker looper after the flags above are set.
        super.onDestroy();
    }

    @Override protected void onHandleIntent(Intent intent)
    {
        Playlist next;
        boolean saveAfterExpanding;

        // Intents are handled here one at a time on the worker thread, in the order they were
        // started.
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123708.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is stored first, so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename =
                        intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // The default of 24 * 60 * 60 * 1000 = 86,400,000 ms is one day and fits in an
                // int. A value of 0 or less accepts a file of any age.
                long deltaTimeMillisecs =
                        intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                // A null or empty filename is rejected with ERROR_LOADING before any store is
                // created.
                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    next =
                            loadPlaylist(filename, deltaTimeMillisecs);
                    // Any cancel beats the result, so the loaded playlist is not kept. The builder
                    // test may see a builder from an earlier EXPAND.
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
                            playlistLoadedBroadcast.setAction("com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so getCurrentPlaylist() returns the new
                            // playlist to receivers. The status remains FRESH.
                            playlist = next;
                            playlistLoadedBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedBroadcast);
                        }
                    }
                    else
                    {
                        // Reached when loadPlaylist gave null without a cancel. The STATUS extra
                        // reports what loadPlaylist set, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent playlistNotLoadedBroadcast = new Intent();
                        playlistNotLoadedBroadcast.setAction("com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoadedBroadcast);
                    }
                }
            }
            else if ("com.fennora.faridlatrach.Audio123708.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on the playlist held in memory, so LOAD or setCurrentPlaylist must come first.
                // Without one the outcome is ERROR_EXPANDING with neither filename nor id.
                Playlist previous = playlist;
                if (previous == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else
                {
                    // Captured so that the error broadcasts below can carry the playlist id.
                    String previousId = previous.getId();
                    // A missing id extra falls back to 0, which is not a valid resource id, and
                    // getStringArray then throws Resources.NotFoundException. Every one of the
                    // four must be given.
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
                    // A null filename passes the emptiness test, so the extra alone decides, and
                    // savePlaylist later fails with ERROR_SAVING. An empty filename disables
                    // saving whatever the extra says.
                    saveAfterExpanding =
                            (!"".equals(filename) &&
                             intent.getBooleanExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // A cancel already seen skips building and reports at once.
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
                            // The builder is assigned before building, so a CANCEL on the main
                            // thread can stop it mid-build. A cancel that lands before this
                            // assignment reaches only the flag and any older builder, and the
                            // check after building covers that.
                            playlistExpander =
                                    new PlaylistBuilder(previous.getId(), previous.getName());
                            if (playlistExpander != null)
                            {
                                // All four arrays are fetched before any track is added, so a bad
                                // id throws before the builder is used.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Keeps the previous id, name and description, and takes the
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
                    // Both the flag and the builder are tested, so a cancel that arrived while
                    // building is reported even if this builder never saw it.
                    if (cancelled ||
                        ((playlistExpander != null) && playlistExpander.isCancelled()))
                    {
                        // The guard prevents a second report when the early branch has already
                        // stored CANCELLED_EXPANDING and broadcast it.
                        if (status != PlaylistStatus.CANCELLED_EXPANDING)
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, previousId);
                        }
                    }
                    else if (next != null)
                    {
                        // EXPANDED is stored before the playlist is swapped and the broadcast is
                        // sent.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (next != null)
                        {
                            Intent playlistExpandedBroadcast = new Intent();
                            playlistExpandedBroadcast.setAction("com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The swap happens before sending, so receivers calling
                            // getCurrentPlaylist() get the expanded playlist.
                            playlist = next;
                            playlistExpandedBroadcast.putExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", next.getId());
                            sendBroadcast(playlistExpandedBroadcast);
                        }
                        // Saving then moves the status through SAVING to SAVED or ERROR_SAVING,
                        // replacing EXPANDED.
                        if (saveAfterExpanding)
                        { savePlaylist(next, filename); }
                    }
                    else
                    {
                        // Any null result without a cancel ends here, for example when no
                        // resources were available.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, previousId);
                    }
                }
            }
            else if ("com.fennora.faridlatrach.Audio123708.PlaylistManager.action.SAVE".equals(action))
            {
                // Storing SAVING first keeps a CANCEL arriving now from marking the store. With no
                // playlist in memory, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        playlist,
                        intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.fennora.faridlatrach.Audio123708.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before queueing, so a CANCEL acts while another intent is
        // still running on the worker thread.
        if ((intent != null) &&
            "com.fennora.faridlatrach.Audio123708.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // The flag is set before the objects are cancelled, so any later check on the worker
            // thread sees it.
            cancelled = true;
            if ((status != PlaylistStatus.SAVING) && (playlistLoader != null))
            { playlistLoader.state = CancelState.CANCELLED; }
            if (playlistExpander != null)
            { playlistExpander.cancel(); }
            // stopSelf leads to onDestroy, which quits the worker looper and drops intents still
            // waiting in the queue.
            stopSelf();
        }
        // The CANCEL intent still reaches IntentService, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
