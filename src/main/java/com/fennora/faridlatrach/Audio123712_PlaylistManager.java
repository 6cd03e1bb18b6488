/*
 * Loads, expands and saves a shared playlist in the background, handling one queued request at a
 * time on the IntentService worker thread. A CANCEL is intercepted on the main thread in
 * onStartCommand, which raises a flag and cancels the live store or builder before the intent
 * queues. Progress is recorded by setStatus in a field and a private preferences file, which the
 * static helpers read. The static currentPlaylist passes the result of LOAD or EXPAND to later
 * EXPAND and SAVE requests. Outcomes and errors go to clients as broadcasts.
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

public class Audio123712_PlaylistManager extends IntentService
{
    public Audio123712_PlaylistManager()
    {
        // The name passed to super names the worker thread that IntentService uses to run
        // onHandleIntent.
        super("Audio123712_PlaylistManager");
    }
    
    /**
     * Returns the playlist shared by all instances of this class; it stays null until
     * setCurrentPlaylist is first called.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    /**
     * Returns the stored playlist only if the read was neither cancelled nor failed and the
     * playlist is no older than maxAgeMillisecs. A limit of zero or less disables the age check.
     * Otherwise it returns null with the reason in the status: STALE, NOT_FOUND or ERROR_LOADING.
     * A cancelled read leaves the status as the caller set it; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
    {
        Playlist result = null;
        fileStore = new PlaylistStore();
        if (fileStore != null)
        {
            try
            {
                // The time is taken before the read, so the read's own duration does not count
                // toward the age.
                long currentTimeMillisecs = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (!(fileStore.isCancelled() || fileStore.isFailed()))
                {
                    // Example: with a limit of 86,400,000 ms, a file stamped 90,000,000 ms ago is
                    // STALE, while one stamped 60,000 ms ago is read and marked FRESH.
                    long deltaTimeMillisecs = currentTimeMillisecs - fileStore.timestamp;

                    // A negative delta means the stored timestamp lies ahead of the clock, and
                    // that case counts as stale too.
                    if ((maxAgeMillisecs > 0) && ((deltaTimeMillisecs < 0) || (deltaTimeMillisecs > maxAgeMillisecs)))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        result = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileStore.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException e)
            {
                // FileNotFoundException extends IOException, so it must be caught first for a
                // missing file to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;        
    }
    
    /**
     * Returns the status last committed by setStatus, read from preferences so callers need no
     * reference to the service. Returns UNKNOWN when nothing has been stored. valueOf needs an
     * exact PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.fennora.faridlatrach.Audio123712.PlaylistManager", Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && sharedPreferences.contains("STATUS"))
        {
            result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        
        return result;
    }
    
    /**
     * Replaces the static playlist that later EXPAND and SAVE requests and any getCurrentPlaylist
     * caller read.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    /**
     * Saves through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the filename. Because
     * errorSaving starts true, a null playlist, a null or empty filename, or an IOException from
     * save each end in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        boolean errorSaving = true;

        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            // SAVING is set before the store exists because the cancel paths in onStartCommand and
            // onDestroy skip the store while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null)
            {
                try
                {
                    fileStore.save(this, filename);
                    // Cleared only once save has returned without throwing.
                    errorSaving = false;
                    setStatus(PlaylistStatus.SAVED);

                    final Intent intent = new Intent();
                    intent.setAction("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                }

                catch (final IOException e)
                {
                    e.printStackTrace();
                    errorSaving = true;
                }
            }
        }

        if (errorSaving)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the field that broadcastError and the cancel checks read, and commits the same value
     * synchronously to this class's preferences file so getStatus sees it right away.
     */
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences("com.fennora.faridlatrach.Audio123712.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field as the STATUS extra, so callers set the error or cancel
     * status first. FILENAME and PLAYLIST_ID are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Reads the persisted status, so any ContextWrapper in the app can call it without holding the
     * service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        boolean result = false;

        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING)
        {
            result = true;
        }

        return result;
    }
    
    /**
     * True when the persisted status is LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        boolean result = false;
        
        PlaylistStatus status = getStatus(contextWrapper);
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * True when the persisted status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        boolean result = false;
        
        PlaylistStatus status = getStatus(contextWrapper);
        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING))
        {
            result = true;
        }
        
        return result;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    /**
     * On teardown, a pending or running store is marked cancelled unless the status is SAVING,
     * which lets a save in progress continue. A pending or running builder is cancelled.
     */
    @Override
    public void onDestroy()
    {
        if ((status != PlaylistStatus.SAVING) && (fileStore != null))
        {
            if (fileStore.isPending() || fileStore.isRunning())
            {
                fileStore.state = CancelState.CANCELLED;
            }
        }
        
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time, so requests never overlap. Each branch
     * first sets an in-progress status for the static helpers.
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123712.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // The default is 24 * 3600 * 1000 = 86,400,000 ms, one day. A value of zero or
                // less turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000);

                if ((fileName != null) && !"".equals(fileName))
                {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // A CANCEL can arrive from onStartCommand during loadPlaylist, so the flag and
                    // the store state are tested once it returns. The expander test uses whatever
                    // builder the most recent EXPAND left.
                    if (cancelRequested || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            if (playlist != null) 
                            {
                                final Intent intentSendingPlaylistLoaded = new Intent();
                                intentSendingPlaylistLoaded.setAction("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentSendingPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast, so receivers calling
                                // getCurrentPlaylist get the loaded playlist.
                                setCurrentPlaylist(playlist);
                                intentSendingPlaylistLoaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(intentSendingPlaylistLoaded);
                            }
                        }
                        else
                        {
                            // Tell clients the playlist could not be loaded, with the reason in the status extra
                            final Intent intentSendingPlaylistNotLoaded = new Intent();
                            intentSendingPlaylistNotLoaded.setAction("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentSendingPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Holds STALE, NOT_FOUND or ERROR_LOADING.
                            intentSendingPlaylistNotLoaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                            intentSendingPlaylistNotLoaded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(intentSendingPlaylistNotLoaded);
                        }
                    }
                }
                else
                {
                    // A null or empty filename is rejected before any store is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }

            else if ("com.fennora.faridlatrach.Audio123712.PlaylistManager.action.EXPAND".equals(action))

            {
                // Works on the shared current playlist. When none is set, the final else reports
                // ERROR_EXPANDING with no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null)
                {
                    final String playlistId = playlist.getId();
                    
                    // Ids default to 0 when absent. Each must name a string-array resource,
                    // because all four are read with getStringArray.
                    final int mp3FilesResourceId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off. A null filename still reads the flag,
                    // because "".equals(null) is false, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = (("".equals(filename) ? false : intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));
                    
                    Playlist expandedPlaylist = null;
                    
                    // A CANCEL received before this request started is reported here, before
                    // resources are read or a builder is created.
                    if (cancelRequested)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                // Stored in the field before the build, so a CANCEL handled on the
                                // main thread during the build can cancel this builder.
                                expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                                if (expander != null)
                                {
                                    // The arrays go to addTracks in file, title, description, type
                                    // order.
                                    String[] fileIds = resources.getStringArray(mp3FilesResourceId);
                                    String[] titles = resources.getStringArray(titlesResourceId);
                                    String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                    String[] types = resources.getStringArray(trackTypesResourceId);

                                    expandedPlaylist = expander.setDescription(playlist.getDescription())
                                            .addTracks(fileIds, titles, descriptions, types)
                                            .build();
                                }
                            }
                        }
                    }
                    
                    // Checked after the build, since a CANCEL during it cancels the builder from
                    // the main thread. The flag is read again, since a CANCEL just before the
                    // builder is made does not reach it.
                    if (cancelRequested || ((expander != null) && expander.isCancelled()))
                    {
                        // The early check above may already have set CANCELLED_EXPANDING and sent
                        // the error, so this test stops the same cancel from being broadcast
                        // twice.
                        if (status != PlaylistStatus.CANCELLED_EXPANDING)
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else
                    {
                        if (expandedPlaylist != null)
                        {
                            // EXPANDED is set before the broadcast and before any save, which then
                            // moves the status on through SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null)
                            {
                                final Intent intentSendingPlaylistExpanded = new Intent();
                                intentSendingPlaylistExpanded.setAction("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intentSendingPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending, so receivers reading getCurrentPlaylist see
                                // the expanded playlist.
                                setCurrentPlaylist(expandedPlaylist);
                                intentSendingPlaylistExpanded.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(intentSendingPlaylistExpanded); 
                            }

                            // The save runs after the EXPANDED broadcast, so its status changes
                            // and broadcast follow it.
                            if (saveAfterExpanding)
                            {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                        else
                        {
                            // Every cancelled case takes the branch above, so a null build result
                            // here is reported as an error.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            
            else if ("com.fennora.faridlatrach.Audio123712.PlaylistManager.action.SAVE".equals(action))
            {
                // Makes getStatus show SAVING even when savePlaylist rejects its inputs and goes
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));
            }
            
            else if ("com.fennora.faridlatrach.Audio123712.PlaylistManager.action.CANCEL".equals(action))
            {
                // CANCEL is handled in onStartCommand(); nothing to do here
            }
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {                
        // Cancel right away instead of waiting for the queued intents to be handled
        if (intent != null)
        {
            final String action = intent.getAction(); 
            if ("com.fennora.faridlatrach.Audio123712.PlaylistManager.action.CANCEL".equals(action))
            {   
                // Written on the main thread and read by the worker between steps; the field is
                // volatile so the write is visible there.
                cancelRequested = true;
                // A store that is saving is not marked cancelled, the same rule onDestroy follows.
                if ((status != PlaylistStatus.SAVING) && (fileStore != null))
                {
                    fileStore.state = CancelState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }
                
                // stopSelf asks the system to stop the service, which leads to onDestroy. The
                // intent is still handed to super below, which queues it for onHandleIntent.
                stopSelf();
            }
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Written by the worker and read on the main thread by onStartCommand and onDestroy, hence
     * volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Builder of the most recent EXPAND. It stays in the field after that request, and later
     * cancel checks read it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Store of the latest load or save, replaced at the start of each one.
     */
    private volatile PlaylistStore fileStore;
    
    /**
     * Set by a CANCEL in onStartCommand and read by the worker before and after the build.
     */
    private volatile boolean cancelRequested;
    
    /**
     * Shared by every instance through the static accessors.
     */
    private static Playlist currentPlaylist;
}
