/*
 * Loads, expands and saves playlists as background work queued one request at a time, with the
 * step chosen by the intent's action string. setStatus records each step's PlaylistStatus in a
 * field and in SharedPreferences, so the static query helpers can read it from any context. Every
 * outcome is announced by a broadcast carrying a filename, a playlist id or the status name. A
 * static field holds the playlist produced by LOAD or EXPAND, shared through getCurrentPlaylist
 * and setCurrentPlaylist, and SAVE writes whatever it holds. onStartCommand intercepts CANCEL
 * before queuing, flagging the active store or builder.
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
 * IntentService passes each queued intent to onHandleIntent in turn on a single worker thread,
 * while onStartCommand and onDestroy run on the main thread; the volatile fields below are shared
 * between the two threads.
 */
public class Audio123722_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives any one service instance and is the input for EXPAND and SAVE; only a
     * successful LOAD or EXPAND, or setCurrentPlaylist, replaces it.
     */
    private static Playlist   currentPlaylist;
    /**
     * Evaluates to 86,400,000, within int range before widening to long; LOAD uses it as the
     * maximum age when the intent has none, and loadPlaylist compares it directly with a
     * millisecond age.
     */
    private static final long ONE_DAY_IN_MILLIS = 1 * 24 * 60 * 60 * 1000;

    /**
     * Becomes true only in onStartCommand on a CANCEL intent and is never reset here, so every
     * later intent handled by the same instance is treated as cancelled.
     */
    private volatile boolean          cancelled;
    /**
     * Mirror of the persisted status; broadcastError and the not-loaded broadcast read it, so
     * setStatus must run before they do.
     */
    private volatile PlaylistStatus   status = PlaylistStatus.UNKNOWN;
    /**
     * Store of the current load or save, replaced by each call; onStartCommand and onDestroy may
     * mark it CANCELLED from the main thread unless status is SAVING.
     */
    private volatile PlaylistStore    store;
    /**
     * Builder of the latest EXPAND, kept so cancellation can reach it during build; it stays set
     * afterwards, so its isCancelled also counts in the LOAD cancellation check.
     */
    private volatile PlaylistBuilder  expander;


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio123722_PlaylistManager()
    {
        super             ( "Audio123722_PlaylistManager" );
    }

    /**
     * Returns the shared playlist as stored; null until a load, expand or setCurrentPlaylist has
     * set it.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when loading succeeds and it is fresh enough; otherwise null, with
     * status NOT_FOUND, STALE or ERROR_LOADING. If the store reports cancelled, status stays as the
     * caller set it; if it reports failed, status is ERROR_LOADING.
     */
    private Playlist   loadPlaylist  ( String filename, long maxAgeSecs )
    {
        Playlist    playlist    = null;
        long        age;

        store = new PlaylistStore   (   );
        if ( store != null ) {
            try {
                // Read before load, so the time load takes is not counted in the age.
                long    now     = System.currentTimeMillis  (   );

                store.load   ( this, filename );
                if ( !store.isCancelled() && !store.isFailed() )
                {
                    // Age in milliseconds since store.timestamp. Example: a limit of 86,400,000
                    // and a timestamp 90,000,000 ms old give an age over the limit, so status
                    // becomes STALE.
                    age = now - store.timestamp;
                    // A limit of zero or less disables the age check; a negative age, from a
                    // timestamp later than now, fails it and counts as STALE.
                    if ( maxAgeSecs <= 0 || ( age >= 0 && age <= maxAgeSecs ) ) { 
                        // readPlaylist is called only on the fresh path, so a stale file gives
                        // null although load succeeded.
                        playlist = store.readPlaylist ( this );
                        setStatus           ( PlaylistStatus.FRESH );
                    } else {
                        setStatus           ( PlaylistStatus.STALE );
                    }
                }
                else if ( !store.isCancelled() )
                {
                    // Cancellation takes precedence over failure here: a store that is both
                    // cancelled and failed skips this, leaving LOADING for the caller's
                    // cancellation check to replace with CANCELLED_LOADING.
                    setStatus           ( PlaylistStatus.ERROR_LOADING );
                }
            }
            catch ( FileNotFoundException e ) {
                // Must precede the IOException catch, its superclass, or it would be unreachable;
                // a missing file becomes NOT_FOUND instead of ERROR_LOADING.
                setStatus       ( PlaylistStatus.NOT_FOUND );
            } catch ( IOException e ) {
                e.printStackTrace   (   );
                setStatus       ( PlaylistStatus.ERROR_LOADING );
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so any component with a context can call it without
     * a running service. A missing key gives UNKNOWN; a stored string that names no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus ( ContextWrapper context )
    {
        PlaylistStatus  _status   = PlaylistStatus.UNKNOWN;

        // Preference file name and mode must match those in setStatus, or reads would not see its
        // writes.
        SharedPreferences prefs = context.getSharedPreferences
                                (
                                    "com.fennora.faridlatrach.Audio123722.PlaylistManager",
                                    Context.MODE_PRIVATE
                                );
        if (    prefs != null && prefs.contains ( "STATUS" ) )
        {
            _status  =
                PlaylistStatus.valueOf  ( prefs.getString   ( "STATUS", 
                                         PlaylistStatus.UNKNOWN.name  (   ) ) );
        }
        return _status;
    }

    /**
     * Replaces the shared playlist used by SAVE and EXPAND; the next queued intent sees the new
     * value.
     */
    static void          setCurrentPlaylist  ( Playlist pl )
    {
        currentPlaylist = pl;
    }

    /**
     * Saves pl to filename through a new PlaylistStore and broadcasts PLAYLIST_SAVED or ERROR. A
     * null playlist or a null or empty filename never reaches the store; ERROR_SAVING is recorded
     * first so the error broadcast carries it.
     */
    private void    savePlaylist        (   Playlist pl, String filename    )
    {
        if      ( pl == null || filename == null || ""
                                        .equals ( filename ) )
        {
            setStatus           ( PlaylistStatus.ERROR_SAVING );
            broadcastError      ( filename, 
                                    null );
        }
        else {
            setStatus           ( PlaylistStatus.SAVING );
            // Once store points at this save store, a later CANCEL sees it, but the SAVING status
            // set just above keeps it from being marked cancelled.
            store = new PlaylistStore    ( pl );

            if ( store == null )
            {}
            else {
                try {
                    store.save  ( this, filename );
                    // Recorded before the broadcast, so a receiver calling getStatus sees SAVED.
                    setStatus       ( PlaylistStatus.SAVED );

                    Intent  intent  = new Intent   (   );
                    intent.setAction    ( "com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_SAVED" );
                    intent.addCategory  ( Intent.CATEGORY_DEFAULT );

                    intent.putExtra ( "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                      filename );
                    sendBroadcast       ( intent);
                } catch ( IOException e ) {
                    e.printStackTrace   (   );
                    setStatus       ( PlaylistStatus.ERROR_SAVING );
                    broadcastError  ( filename, 
                                      null );
                }
            }
        }
    }

    /**
     * Sets the field, then persists the status name under STATUS. commit writes synchronously, so
     * storage is updated before the caller broadcasts.
     */
    private void setStatus          ( PlaylistStatus _status )
    {
        status  = _status;
        SharedPreferences.Editor   editor;
        SharedPreferences prefs = getSharedPreferences
                                (
                                    "com.fennora.faridlatrach.Audio123722.PlaylistManager",
                                    Context.MODE_PRIVATE
                                );

        if ( prefs != null )
        {
            editor  = prefs.edit();
            if ( editor != null )
            {
                editor.putString  ( "STATUS", status.name    (   ));
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts ERROR with the current status name; filename and playlist id extras appear only
     * when non-null, so receivers must treat each as optional.
     */
    private void broadcastError     (   String filename, 
                                        String playlistId   )
    {
        Intent  intent  = new Intent   (   );
        intent.setAction        ( "com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.ERROR" );
        intent.addCategory      ( Intent.CATEGORY_DEFAULT );

        intent.putExtra         ( "com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
                                    status.name (   ));
        if ( filename != null )
            intent.putExtra     ( "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                    filename );
        if ( playlistId != null )
            intent.putExtra     ( "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
                                    playlistId );

        sendBroadcast   ( intent);
    }

    /**
     * Uses the persisted status, not the instance field, so no service instance is needed.
     */
    static boolean isExpanding          ( ContextWrapper context )
    {
        PlaylistStatus  _status = getStatus     ( context );

        return ( _status == PlaylistStatus.EXPANDING );
    }

    /**
     * True for LOADING or EXPANDING, the in-progress states that end by replacing currentPlaylist
     * on success.
     */
    static boolean isLoadingOrExpanding ( ContextWrapper context )
    {
        PlaylistStatus  _status = getStatus     ( context );

        return ( _status == PlaylistStatus.LOADING ||
                  _status == PlaylistStatus.EXPANDING );
    }

    /**
     * True for SAVING or EXPANDING; an expand counts because it ends with a save when
     * SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSavingOrExpanding ( ContextWrapper context )
    {
        PlaylistStatus  _status = getStatus     ( context );

        return ( _status == PlaylistStatus.SAVING ||
                 _status == PlaylistStatus.EXPANDING );
    }


    @Override
    public void onCreate()
    {
        super.onCreate  (   );
    }

    /**
     * Called on the main thread, possibly while onHandleIntent is still running. A store in a save
     * is left alone; a running or pending load store is marked cancelled, and an active builder is
     * cancelled.
     */
    @Override
    public void onDestroy()
    {
        if  ( status != PlaylistStatus.SAVING &&
              store != null &&
              ( store.isRunning() || store.isPending() ) ) {
            store.state = CancelState.CANCELLED;
        }
        if  ( expander != null &&
              ( expander.isRunning() || expander.isPending() ) )
            expander.cancel (   );

        super.onDestroy();
    }

    /**
     * Called on the worker thread once for each queued intent; the action selects LOAD, EXPAND,
     * SAVE or CANCEL, and a null intent or unknown action does nothing.
     */
    @Override
    protected void onHandleIntent   ( Intent intent )
    {
        if  ( intent != null )
        {
            final String action         = intent.getAction();

            if  (   "com.fennora.faridlatrach.Audio123722.PlaylistManager.action.LOAD"
                                            .equals     ( action ) )
            {
                // Persisted before any check, so isLoadingOrExpanding reports LOADING immediately.
                setStatus       ( PlaylistStatus.LOADING );

                String      filename    = intent.getStringExtra
                            ( "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME" );
                // Without the extra the limit is one day; a value of zero or less accepts any age.
                long        maxAgeSecs  = intent.getLongExtra
                            ( "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                              ONE_DAY_IN_MILLIS );

                if  ( filename != null && !"".equals ( filename ) )
                {
                    Playlist    playlist    = loadPlaylist      ( filename, maxAgeSecs );

                    // Cancellation is tested before the result, so the flag from onStartCommand or
                    // a cancelled store or builder wins even when a playlist was read.
                    if  (   cancelled ||
                            ( store      != null && store     .isCancelled() ) ||
                            ( expander   != null && expander  .isCancelled() ) ) {
                        setStatus       ( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError  ( filename, 
                                          null );
                    } else if ( playlist != null ) {
                        if ( playlist != null )
                        {
                            Intent  intentLoaded  = new Intent   (   );
                            intentLoaded.setAction  ( "com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                            intentLoaded.addCategory( Intent.CATEGORY_DEFAULT );
                            // Assigned before the broadcast so receivers reading
                            // getCurrentPlaylist get the new playlist; a failed or cancelled load
                            // leaves the old one.
                            currentPlaylist = playlist;

                            intentLoaded.putExtra   ( "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                                      filename );
                            sendBroadcast           ( intentLoaded);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without cancellation; the STATUS
                        // extra gives the recorded reason, such as NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        Intent  intentNotLoaded = new Intent   (   );
                        intentNotLoaded.setAction( "com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
                        intentNotLoaded.addCategory
                                                ( Intent.CATEGORY_DEFAULT );
                        intentNotLoaded.putExtra( "com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
                                                  status.name () );
                        intentNotLoaded.putExtra( "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                                  filename );
                        sendBroadcast           ( intentNotLoaded);
                    }
                } else {
                    // A null or empty filename is refused before any store is created; the error
                    // broadcast leaves out a null filename and includes an empty one.
                    setStatus       ( PlaylistStatus.ERROR_LOADING );
                    broadcastError  ( filename, 
                                      null );
                }
            } else
            if  (   "com.fennora.faridlatrach.Audio123722.PlaylistManager.action.EXPAND"
                                            .equals( action ) )
            {
                // EXPAND adds to currentPlaylist the tracks from four string-array resources whose
                // ids the intent supplies.
                setStatus       ( PlaylistStatus.EXPANDING );

                Playlist    playlist    = null;
                // Copied to a local once, so a setCurrentPlaylist during the expand cannot change
                // which playlist is extended.
                Playlist    oldPlaylist = currentPlaylist;
                if  ( oldPlaylist != null )
                {
                    String          oldId       = oldPlaylist.getId   (   );
                    // A missing extra leaves an id of 0, which getStringArray cannot resolve, so
                    // it throws Resources.NotFoundException.
                    int             res_files   = intent.getIntExtra    ( 
                                                "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                                                0 );
                    int             res_titles  = intent.getIntExtra    ( 
                                                "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                                                0 );
                    int             res_descs   = intent.getIntExtra    ( 
                                                "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                                0 );
                    int             res_tracks  = intent.getIntExtra    ( 
                                                "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                                0 );
                    String          filename    = intent.getStringExtra 
                                                ( "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME" );
                    // Requires the flag and a non-empty filename. A null filename passes too,
                    // since "".equals(null) is false, and savePlaylist then records ERROR_SAVING.
                    boolean         saveAfter   = intent.getBooleanExtra( 
                                                "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                false ) && ! ""
                                                .equals     ( filename );

                    // Covers a CANCEL that came before this work started; no builder is made and
                    // no expanded broadcast is sent.
                    if ( cancelled ) {
                        setStatus       ( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError  ( null, 
                                            oldPlaylist.getId   (   ) );
                        return;
                    } else if ( oldPlaylist != null )
                    {
                        Resources   resources   = getResources  (   );
                        if  ( resources != null )
                        {
                            // Stored in the field before build so onStartCommand can cancel it
                            // while building; it begins with the old playlist's id and name.
                            expander    = new PlaylistBuilder  
                                        (   oldPlaylist.getId     (   ), 
                                            oldPlaylist.getName  (   ) );
                            if  ( expander != null )
                            {
                                String[]    files       = resources.getStringArray    ( res_files  );
                                String[]    titles      = resources.getStringArray    ( res_titles );
                                String[]    descs       = resources.getStringArray    ( res_descs  );
                                String[]    trackTypes  = resources.getStringArray    ( res_tracks );
                                // The description is copied from the old playlist, then tracks
                                // from the four resource arrays are added.
                                playlist    = expander
                                            .setDescription     ( oldPlaylist.getDescription          (   ) )
                                            .addTracks      ( files, titles, descs, trackTypes )
                                            .build   (   );
                            }
                        }
                    }

                    //  The builder may have been cancelled while it was running
                    if  ( cancelled || ( expander != null && expander.isCancelled  (   ) ) )
                    {
                        // A cancelled build overrides any returned result, and currentPlaylist
                        // keeps the old playlist.
                        setStatus       ( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError  ( null, 
                                            oldId );
                    }
                    else if ( playlist != null )
                    {
                        setStatus       ( PlaylistStatus.EXPANDED   );
                        if  ( playlist != null )
                        {
                            Intent  intentLoaded  = new Intent  (   );
                            intentLoaded.setAction( "com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentLoaded.addCategory
                                                ( Intent.CATEGORY_DEFAULT );
                            // Set before broadcasting, so receivers that call getCurrentPlaylist
                            // see the expanded playlist.
                            currentPlaylist = playlist;

                            intentLoaded.putExtra(
                            "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
                                            playlist.getId   (   ));
                            sendBroadcast       ( intentLoaded );
                        }

                        // Happens after the EXPANDED broadcast; status then moves to SAVING and on
                        // to SAVED or ERROR_SAVING.
                        if  ( saveAfter )
                            savePlaylist    ( playlist, 
                                              filename );
                    } else {
                        // A null result without cancellation comes from getResources returning
                        // null or build returning null.
                        setStatus           ( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError      ( null, 
                                              oldId );
                    }
                }
                else {
                    // Nothing to extend, so the error broadcast has neither a filename nor an id.
                    setStatus           ( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError      ( null, 
                                          null );
                }
            } else
            if  (   "com.fennora.faridlatrach.Audio123722.PlaylistManager.action.SAVE"
                                            .equals( action ) )
            {
                // SAVING is recorded before the store exists, so a CANCEL arriving now leaves the
                // store unmarked; a null currentPlaylist leads savePlaylist to report
                // ERROR_SAVING.
                setStatus       ( PlaylistStatus.SAVING );

                Playlist    oldPlaylist = currentPlaylist;
                String      filename    = 
                                    intent.getStringExtra   (
                                    "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME" );
                savePlaylist    ( oldPlaylist, filename );
            } else
            if  (   "com.fennora.faridlatrach.Audio123722.PlaylistManager.action.CANCEL"
                                            .equals   ( action ) )
            {
                //  Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread when an intent arrives, before IntentService queues it; this is
     * how CANCEL reaches work already running on the worker thread.
     */
    @Override
    public int onStartCommand   (
                                    Intent intent, 
                                    int flags, 
                                    int startId
                                )
    {
        if  ( intent != null && 
              "com.fennora.faridlatrach.Audio123722.PlaylistManager.action.CANCEL"
                         .equals( intent.getAction   (   ) ) )
        {
            // Set first so the checks in onHandleIntent see it even if no store or builder has
            // been created yet.
            cancelled  = true;
            // A save in progress is not interrupted; a load store is marked cancelled by writing
            // its state field directly.
            if  ( store != null && status != PlaylistStatus.SAVING )
                store.state = CancelState.CANCELLED;

            if  ( expander != null )
                expander.cancel  (   );
        
            // Stops the service after cancellation is flagged; the CANCEL intent is still handed
            // to IntentService below.
            stopSelf    (   );
        }

        // Every intent, CANCEL included, goes to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand ( 
                                      intent, 
                                      flags, 
                                      startId );
    }
}
