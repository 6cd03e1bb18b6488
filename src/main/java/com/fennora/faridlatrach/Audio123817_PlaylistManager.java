/*
 * Runs playlist load, expand and save jobs as a background intent service, one queued intent at a
 * time on a worker thread, and reports each outcome through broadcasts using its own action names
 * and preferences file. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, so other components can poll the last recorded state through the static helpers
 * without binding to the service. The working playlist sits in a static field shared by every
 * instance of this class: LOAD sets it from a file, EXPAND replaces it with a version built from
 * four string-array resources and can chain a save, and SAVE writes it out. CANCEL is caught in
 * onStartCommand on the main thread, so it takes effect while a job is running; it flags the store
 * or builder in progress and stops the service.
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

public class Audio123817_PlaylistManager extends IntentService
{
    /**
     * Set only after a successful load or expand, or through setCurrentPlaylist; EXPAND and SAVE
     * both read it, so with nothing set they end in ERROR_EXPANDING or ERROR_SAVING.
     */
    private static Playlist currentPlaylist;
    /**
     * Store for the file operation in progress, written on the worker thread and read on the main
     * thread by onStartCommand and onDestroy, which set its state to cancel it; volatile so each
     * thread sees the other's writes.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Builder from the latest EXPAND; it is kept afterwards, so a later LOAD also counts a
     * cancelled builder as a cancelled load.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Last status set in this instance; broadcastError and the PLAYLIST_NOT_LOADED broadcast read
     * it, so the status must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by onStartCommand when CANCEL arrives; LOAD and EXPAND check it around their slow
     * steps.
     */
    private volatile boolean cancelRequested;

    static Playlist getCurrentPlaylist() { return currentPlaylist;}

    public Audio123817_PlaylistManager()
    {
        super("Audio123817_PlaylistManager");
    }

    /**
     * Loads the named playlist file unless it is older than aMaxAgeMillisecs;
     * a non-positive maximum age accepts a file of any age.
     */
    private Playlist loadPlaylist(String aFileName, long aMaxAgeMillisecs)
    {
        Playlist result = null;
        // A fresh store per load becomes the one a CANCEL from onStartCommand will flag.
        playlistFile = new PlaylistStore();
        if ( playlistFile != null )
        {
            try
            {
                // The time is taken before opening, so the age is measured from the request rather
                // than from the end of a slow read.
                long currentTime = System.currentTimeMillis();
                playlistFile.load(this, aFileName);
                // A cancelled open sets no status, so the caller still sees LOADING; a failed one sets
                // ERROR_LOADING. Both give a null playlist.
                if ( ! playlistFile.isCancelled() && ! playlistFile.isFailed() )
                {
                    // Example with the default maximum of 86,400,000 ms: a file stamped two hours
                    // ago has age 7,200,000 and is FRESH, one stamped thirty hours ago has
                    // 108,000,000 and is STALE, and a future timestamp gives a negative age, which
                    // is STALE unless the maximum is zero or less.
                    long fileAge = currentTime - playlistFile.timestamp;
                    if ( aMaxAgeMillisecs <= 0 || ( fileAge >= 0 && fileAge <= aMaxAgeMillisecs ))
                    {
                        // An IOException from readPlaylist skips the FRESH status and ends in
                        // ERROR_LOADING with a null result.
                        result = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if ( ! playlistFile.isCancelled() )
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException and is caught first, so a missing file
                // reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }
        return result;
    }

    /**
     * Reads the entry written by setStatus, so the answer is the last status any instance
     * recorded, even one already destroyed; UNKNOWN when nothing has been written.
     */
    static PlaylistStatus getStatus(ContextWrapper aContext)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = aContext.getSharedPreferences("com.fennora.faridlatrach.Audio123817.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            // setStatus stores only enum names, so valueOf maps the stored text back to the same
            // constant.
            result =  PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Lets other classes provide the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist p) {currentPlaylist = p;}

    /**
     * A null playlist, a null or empty name, or an IOException from the write all fall through to
     * ERROR_SAVING and an ERROR broadcast; only a completed write gives SAVED and PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist aPlaylist, String aFileName)
    {
        if ( aPlaylist != null && aFileName != null && ! "".equals(aFileName) )
        {
            setStatus(PlaylistStatus.SAVING);
            // Status is already SAVING when this store replaces playlistFile, so neither CANCEL
            // nor onDestroy flags it.
            playlistFile = new PlaylistStore(aPlaylist);
            if ( playlistFile == null )
            {
                return;
            }
            try
            {
                playlistFile.save(this, aFileName);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.fennora.faridlatrach.Audio123817.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", aFileName);
                sendBroadcast(broadcastIntent);
                // Returning here keeps the success path clear of the error status below.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // The file name extra is added to the error only when it is non-null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(aFileName, null);
    }

    /**
     * commit writes synchronously, so getStatus called right after returns the new value.
     */
    private void setStatus(PlaylistStatus aStatus)
    {
        this.status = aStatus;
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.Audio123817.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", aStatus.name());
                editor.commit();
            }

        }

    }

    /**
     * Receivers get the current status as the reason; file name and playlist id extras appear only
     * when non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String aFileName, String aPlaylistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.fennora.faridlatrach.Audio123817.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (aFileName != null) broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", aFileName);
        if (aPlaylistId != null) broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", aPlaylistId);
        sendBroadcast(broadcastIntent);
    }

    /** Allows any class to know whether the Service is currently expanding a raw playlist
     */
    static boolean isExpanding(ContextWrapper aContext)
    {
        PlaylistStatus status = getStatus(aContext);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers compare the persisted value, so any component holding a ContextWrapper can
     * call them whether or not the service is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper aContext)
    {
        PlaylistStatus status = getStatus(aContext);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /** Checks whether the last recorded status of the Service is SAVING or EXPANDING
     */
    static boolean isSavingOrExpanding(ContextWrapper aContext)
    {
        PlaylistStatus status = getStatus(aContext);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish, while a pending or running load is flagged
        // cancelled.
        if ( status != PlaylistStatus.SAVING ) // a playlist being saved is not interrupted
        {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
            {
                playlistFile.state = CancelState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status.
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent anIntent)
    {
        if ( anIntent != null )
        {
            final String action = anIntent.getAction();
            if ("com.fennora.faridlatrach.Audio123817.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is recorded before the name is checked, so a poll during the load
                // reports it.
                setStatus(PlaylistStatus.LOADING);
                String fileName = anIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // The default maximum age is one day, 24*60*60*1000 = 86,400,000 ms, which fits in
                // int arithmetic before widening to long.
                long maxAgeMilliSecs = anIntent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
                if (fileName == null || "".equals(fileName))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else
                {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // Any cancel signal outranks the result: even a playlist that loaded is
                    // dropped without becoming currentPlaylist.
                    if (cancelRequested || (playlistFile != null && playlistFile.isCancelled())
                                        || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else
                    {
                        if (loadedPlaylist != null)
                        {
                            if (loadedPlaylist != null)
                            {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.fennora.faridlatrach.Audio123817.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before sending, so receivers calling
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123817.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS tells receivers why nothing was loaded: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the open was cancelled without an
                            // exception.
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else if ("com.fennora.faridlatrach.Audio123817.PlaylistManager.action.EXPAND".equals(action))
            {
                // EXPANDING is recorded first, so isExpanding is true even if no current playlist
                // turns out to exist.
                setStatus(PlaylistStatus.EXPANDING);
                boolean shouldSaveAfterExpanding = false;
                // The builder takes the id, name and description from this snapshot;
                // currentPlaylist is replaced only when a new playlist comes back.
                Playlist unexpandedPlaylist = Audio123817_PlaylistManager.currentPlaylist;
                if ( unexpandedPlaylist != null)
                {
                    String playlistId = unexpandedPlaylist.getId();
                    // A missing resource-id extra defaults to 0.
                    int arrayResIdFiles = anIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    int arrayResIdTitles = anIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int arrayResIdDescriptions = anIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int arrayResIdTrackTypes = anIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = anIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // A null file name passes this check because "".equals(null) is false;
                    // savePlaylist then rejects it and the expand ends in ERROR_SAVING.
                    if ( ! "".equals(fileName)
                         && anIntent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) )
                    {
                        shouldSaveAfterExpanding = true;
                    }
                    Playlist modifiedPlaylist = null;
                    // The flag is captured once: if it is already set nothing is built and the
                    // error goes out here, and the checks after the build skip this case so it is
                    // not reported twice.
                    boolean cancelledBeforeBuild = cancelRequested;
                    if ( cancelledBeforeBuild )
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                    }
                    else if ( unexpandedPlaylist != null )
                    {
                        Resources res = getResources();
                        if ( res != null )
                        {
                            // Assigning expander before the slow work lets onStartCommand reach it
                            // with a cancel.
                            expander = new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
                            if ( expander != null )
                            {
                                // Covers a CANCEL that arrived after the snapshot but before
                                // expander was assigned, when onStartCommand had no builder to
                                // cancel.
                                if ( cancelRequested )
                                {
                                    expander.cancel();
                                }
                                String[] playlistFiles = res.getStringArray(arrayResIdFiles);
                                String[] playlistTitles = res.getStringArray(arrayResIdTitles);
                                String[] playlistDescriptions = res.getStringArray(arrayResIdDescriptions);
                                String[] playlistTrackTypes = res.getStringArray(arrayResIdTrackTypes);
                                // The arrays go in as files, titles, descriptions, track types; a
                                // cancel during the build is detected afterwards through
                                // expander.isCancelled().
                                modifiedPlaylist = expander.setDescription(unexpandedPlaylist.getDescription()).
                                          addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).
                                          build();
                            }
                        }
                    }
                    // A cancel after the snapshot wins even if build returned a playlist, which is
                    // then dropped.
                    if ( ! cancelledBeforeBuild && expander != null && expander.isCancelled() )
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if ( modifiedPlaylist != null )
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if ( modifiedPlaylist != null )
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123817.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = modifiedPlaylist;
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", modifiedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs on the same worker thread right after, moving the status
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if ( shouldSaveAfterExpanding )
                        {
                            savePlaylist(modifiedPlaylist, fileName);
                        }
                    }
                    else if ( ! cancelledBeforeBuild )
                    {
                        // Reached when no playlist came back and nothing was cancelled, as when
                        // getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither file name nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.fennora.faridlatrach.Audio123817.PlaylistManager.action.SAVE".equals(action))
            {
                // savePlaylist sets SAVING again only after its checks pass; setting it here means
                // a rejected request also passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio123817_PlaylistManager.currentPlaylist, anIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.fennora.faridlatrach.Audio123817.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }

    }

    /* Handles CANCEL at once instead of queueing it behind the running task
     */
    @Override
    public int onStartCommand(final Intent anIntent, final int aFlags, final int aStartId)
    {
        if ( anIntent != null )
        {
            final String action = anIntent.getAction();
            if ("com.fennora.faridlatrach.Audio123817.PlaylistManager.action.CANCEL".equals(action))
            {
                // This runs on the main thread while onHandleIntent may be busy on the worker, so
                // the flag and cancel states set here reach the running job.
                cancelRequested = true;
                // A save in progress is not cancelled, the same as in onDestroy.
                if ( playlistFile != null && status != PlaylistStatus.SAVING )
                {
                    playlistFile.state = CancelState.CANCELLED;
                }
                if ( expander != null )
                {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any builder still pending
                // or running.
                stopSelf();
            }
        }
        // super still queues the CANCEL intent; onHandleIntent does nothing with it.
        return super.onStartCommand(anIntent, aFlags, aStartId);
    }
}
