/*
 * Runs playlist LOAD, EXPAND, SAVE and CANCEL requests on an IntentService worker thread. Each
 * step's status goes into a private SharedPreferences file, and each result is announced by
 * broadcast. A CANCEL is seen in onStartCommand on the main thread before it is queued: it sets a
 * volatile flag and cancels the shared store and builder, and the worker checks these after each
 * step. LOAD reads a stored playlist through PlaylistStore and drops it when older than the
 * allowed age. EXPAND adds tracks from string-array resources to the current playlist with
 * PlaylistBuilder and may save it. SAVE writes the static current playlist, which other components
 * can poll through getStatus and its helpers.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio123805_PlaylistManager extends IntentService
{

    /**
     * Holds the store used by the latest load or save. onStartCommand and onDestroy reach it from
     * the main thread to mark it cancelled, which is why it is volatile and why loadPlaylist and
     * savePlaylist each install a new one before working.
     */
    private volatile PlaylistStore playlistCache;
    /**
     * Builder from the latest EXPAND, kept in a field so a CANCEL on the main thread can stop it
     * mid-build. It is not cleared afterwards, so its cancelled state is still seen by a later
     * LOAD in the same service instance.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set by a CANCEL and never reset within this instance, so every later LOAD or EXPAND it
     * handles reports a cancellation. SAVE does not check it.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus. broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast read it, and the cancel paths compare it with SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance. LOAD and EXPAND replace it on success, SAVE
     * writes it out, and other code reaches it through the static getter and setter.
     */
    private static Playlist currentPlaylist;

    public Audio123805_PlaylistManager()
    {
        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super("Audio123805_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist, or null when it is missing, unreadable, cancelled, failed or
     * stale. The status records which, except that a cancelled read that throws nothing leaves the
     * status unchanged; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
    {
        long currentTime;
        long cacheTime;
        Playlist retVal = null;

        // A new store for each load, so the cancelled state of an earlier store does not carry
        // over. onStartCommand cancels whichever store this field holds at that moment.
        playlistCache = new PlaylistStore();
        if (playlistCache != null)
        {
            try
            {
                // The clock is read before load, so the age is measured from the start of the
                // read.
                currentTime = System.currentTimeMillis();
                playlistCache.load(this, filename);

                if (!playlistCache.isCancelled() && !playlistCache.isFailed())
                {
                    cacheTime = currentTime - playlistCache.timestamp;
                    // Example with the default maxAge of 86400000: a timestamp 90000000 ms old
                    // gives cacheTime 90000000 > 86400000, so STALE and null. A timestamp in the
                    // future makes cacheTime negative and is also stale. A maxAge of 0 or less
                    // skips the age test.
                    if ((maxAgeMilliseconds > 0) && ((cacheTime < 0) || (cacheTime > maxAgeMilliseconds)))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        retVal = playlistCache.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (!playlistCache.isCancelled())
                {
                    // Reached only when the store failed without being cancelled. A cancelled
                    // store leaves status at LOADING here, and onHandleIntent turns that into
                    // CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException error)
            {
                // FileNotFoundException is a subclass of IOException. This catch must therefore
                // precede the general one, so that a missing file maps to NOT_FOUND rather than
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException error)
            {
                error.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return retVal;
    }

    /**
     * Reads the status persisted by setStatus, so any component with a context can ask, even when
     * no service instance exists. It returns UNKNOWN until something is stored. setStatus stores
     * name(), which valueOf maps back to the same constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs;

        sharedPrefs = context.getSharedPreferences(
                "com.fennora.faridlatrach.Audio123805.PlaylistManager", Context.MODE_PRIVATE);
        if ((sharedPrefs != null) && (sharedPrefs.contains("STATUS")))
        {
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Lets other code install the playlist that EXPAND and SAVE will read.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the
     * filename on success. A null playlist, a null or empty filename, or an IOException from save
     * leaves success false. Status then becomes ERROR_SAVING, and an ERROR broadcast is sent with
     * the filename when it is not null.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        Intent broadcastIntent;
        boolean success = false;

        if ((playlist != null) && (filename != null) && (!"".equals(filename)))
        {
            setStatus(PlaylistStatus.SAVING);

            // Putting the store in the field makes it visible to onStartCommand and onDestroy, and
            // both skip cancelling it while status is SAVING.
            playlistCache = new PlaylistStore(playlist);
            if (playlistCache != null)
            {
                try
                {
                    playlistCache.save(this, filename);
                    // success is set only after save returns. An exception therefore skips SAVED
                    // and the broadcast and falls through to the error branch.
                    success = true;
                    setStatus(PlaylistStatus.SAVED);

                    broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException error)
                {
                    error.printStackTrace();
                }
            }
        }

        if (!success)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set first because broadcastError reads it. commit() writes synchronously, so
     * the status is on disk before any following broadcast, and a receiver calling getStatus sees
     * it.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.fennora.faridlatrach.Audio123805.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor prefsEditor;
            prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers set the status first. A null filename or
     * playlistId is left out of the intent instead of being sent as a null extra.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent;
        broadcastIntent = new Intent();
        broadcastIntent.setAction("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers read the persisted status, not the in-memory field. They reflect only the last
     * step that setStatus recorded for this class's preferences file.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A store that is saving is left alone so its write is not cut short. A loading store that
        // is pending or running is marked cancelled, and so is an active builder.
        if (status != PlaylistStatus.SAVING)
        {
            if ((playlistCache != null) && (playlistCache.isPending() || playlistCache.isRunning()))
            {
                playlistCache.state = CancelState.CANCELLED;
            }
        }
        if (playlistExpander != null)
        {
            if (playlistExpander.isPending() || playlistExpander.isRunning())
            {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.fennora.faridlatrach.Audio123805.PlaylistManager.action.LOAD".equals(action))
            {
                Playlist loadedPlaylist;
                Intent broadcastIntent;

                // LOADING is written before the filename is checked, so even a rejected request
                // passes through LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age is 86400000 ms, which is 24 × 60 × 60 × 1000,
                // one day.
                long maxAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((filename != null) && (!"".equals(filename)))
                {
                    loadedPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation can come from the flag set by onStartCommand, from the store
                    // just used, or from the builder left by an earlier EXPAND. Any of them makes
                    // the result CANCELLED_LOADING, even when a playlist was read.
                    if (!cancelled && (playlistCache == null || !playlistCache.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled()))
                    {
                        if (loadedPlaylist != null)
                        {
                            if (loadedPlaylist != null)
                            {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        "com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the current one only on this path,
                                // and status stays FRESH as set by loadPlaylist.
                                currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            // loadPlaylist returned null, and the STATUS extra tells receivers
                            // why, for example STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
                                    status.name());
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    // A null or empty filename. broadcastError omits the FILENAME extra when it is
                    // null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.fennora.faridlatrach.Audio123805.PlaylistManager.action.EXPAND".equals(action))
            {
                Playlist expandedPlaylist = null;
                Playlist currentPlaylist;
                boolean saveExpandedPlaylist;
                boolean savePathSet;

                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the whole expansion works on one playlist even if the
                // static field is replaced meanwhile.
                currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null)
                {
                    final String currentPlaylistId = currentPlaylist.getId();
                    // Each array id defaults to 0 when its extra is absent. All four must name
                    // string-array resources for getStringArray to return.
                    int filesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filepath = intent.getStringExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a missing FILENAME extra counts as set. If
                    // saving is also requested, savePlaylist then rejects the null path and
                    // reports ERROR_SAVING.
                    savePathSet = !("".equals(filepath));
                    saveExpandedPlaylist = savePathSet && intent.getBooleanExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Snapshot of the volatile flag, so the outcome below reports an early
                    // cancellation once even if the flag changes during expansion.
                    final boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    }
                    else if (currentPlaylist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            playlistExpander = new PlaylistBuilder(
                                    currentPlaylist.getId(), currentPlaylist.getName());
                            if (playlistExpander != null)
                            {
                                // A CANCEL that came after the snapshot but before the builder was
                                // stored found nothing to cancel. The flag is rechecked here and
                                // passed on.
                                if (cancelled)
                                {
                                    playlistExpander.cancel();
                                }
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expandedPlaylist = playlistExpander.
                                        // Map localized title & description
                                                addTracks(filenames, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // If expansion was cancelled,
                    // report the cancellation instead of success or failure.
                    if (cancelledBeforeExpanding)
                    {
                        // Already reported above.
                    }
                    else if (playlistExpander != null && playlistExpander.isCancelled())
                    {
                        // The builder's cancelled state is checked before the result, so a build
                        // cancelled partway reports CANCELLED_EXPANDING whatever build returned.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // Status becomes EXPANDED before the broadcast. If saving was requested,
                        // it then moves to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Unless saved,
                        // this expanded playlist will be lost when loading a new playlist.
                        if (expandedPlaylist != null)
                        {
                            Intent broadcastIntent;
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The class name is needed because the local currentPlaylist shadows
                            // the static field. After this, a later SAVE writes the expanded
                            // playlist.
                            Audio123805_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(
                                    "com.fennora.faridlatrach.PlaylistManager." + "extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (saveExpandedPlaylist)
                        {
                            savePlaylist(expandedPlaylist, filepath);
                        }
                    }
                    else
                    {
                        // The builder returned no playlist and was not cancelled.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
                else
                {
                    // There is no current playlist, so there is nothing to expand and no id to
                    // report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.fennora.faridlatrach.Audio123805.PlaylistManager.action.SAVE".equals(action))
            {
                // Writes the static current playlist left by the last successful LOAD, EXPAND or
                // setCurrentPlaylist. A null playlist gives ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filepath = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filepath);
            }
            else if ("com.fennora.faridlatrach.Audio123805.PlaylistManager.action.CANCEL".equals(action))
            {
                //  onStartCommand() is called for starting like any other IntentService,
                // so don't handle cancellation here.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it for the
     * worker, so a CANCEL takes effect while an earlier request is still being handled. The store
     * is not cancelled while status is SAVING. Passing the intent to super still queues it, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null) &&
                ("com.fennora.faridlatrach.Audio123805.PlaylistManager.action.CANCEL".equals(intent.getAction())))
        {
            cancelled = true;
            if (playlistCache != null && status != PlaylistStatus.SAVING)
            {
                playlistCache.state = CancelState.CANCELLED;
            }
            if (playlistExpander != null)
            {
                playlistExpander.cancel();
            }
            // Asks the system to stop the service. onDestroy then applies its own cancellation to
            // any pending or running store or builder.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
