package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio123838_PlaylistManager extends IntentService {
    // The actions that this service can handle.
    private static final String ACTION_LOAD =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager.action.LOAD";
    /**
     * The action strings carry this class's number, so onHandleIntent here ignores actions built
     * for the other manager. The extra keys are shared by both managers.
     */
    private static final String ACTION_SAVE =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager.action.CANCEL";

    // The actions that this service broadcasts.
    static final String BROADCAST_PLAYLIST_LOADED =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Receivers must match these exact strings. Every broadcast also adds CATEGORY_DEFAULT.
     */
    static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.ERROR";    
    /**
     * This constant is private, so outside receivers must use the literal string. The broadcast
     * carries EXTRA_STATUS and EXTRA_FILENAME.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    // The extra data that this service can handle.
    static final String EXTRA_FILES_RES_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read as a long. Zero or less turns the staleness check off, and an absent extra means one
     * day.
     */
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Only honoured when the same expand intent also gives a non-empty EXTRA_FILENAME.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // The extra data that this service broadcasts.
    static final String EXTRA_PLAYLIST_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME =
            "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
    static final String EXTRA_STATUS =
            "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";

    // The namespace under which to store shared preferences.
    private static final String PREFS_NAMESPACE =
            "com.fennora.faridlatrach.Audio123838.PlaylistManager";
    /**
     * The status is kept under this key in a private preferences file named for this class, so it
     * outlives the service and the process.
     */
    private static final String PREFS_KEY_STATUS = "STATUS";

    // The playlist being managed by this service.
    private static Playlist playlist;

    // Used to store and retrieve playlist files.
    private volatile PlaylistStore storage;

    // Used to generate expanded playlists.
    private volatile PlaylistBuilder expander;

    // An indicator of the processing state of this service.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // An indicator of cancellation.
    private volatile boolean cancelled;

    /**
     * Creates the service and names its worker thread.
     */
    public Audio123838_PlaylistManager() {
        // This name is given to the single worker thread, which handles intents one at a time in
        // arrival order.
        super("Audio123838_PlaylistManager");
    }

    /**
     * Gets an instance of the Playlist loaded by the
     * Audio123838_PlaylistManager.
     * 
     * @return playlist a {@link Playlist} represented in memory.
     */
    static Playlist getCurrentPlaylist() {
        // The field is static, so all instances in the process share it and it survives the
        // service being destroyed. It stays null until a load, an expand or setCurrentPlaylist fills it.
        return playlist;
    }

    /**
     * Attempts to load a persisted playlist to memory. The method
     * {@link PlaylistStore#load(android.content.Context, String)} will
     * ultimately be called.<br>
     * 1. A {@link PlaylistStatus#FRESH} playlist will
     * be loaded and {@link PlaylistStatus} set to
     * {@link PlaylistStatus#FRESH}<br>
     * 2. A {@link PlaylistStatus#STALE} playlist will
     * not be loaded and {@link PlaylistStatus} set to
     * {@link PlaylistStatus#STALE}<br>
     * 3. A {@link PlaylistStatus#NOT_FOUND} playlist
     * will not be loaded and {@link PlaylistStatus} set to
     * {@link PlaylistStatus#NOT_FOUND}<br>
     * 4. A {@link PlaylistStatus#ERROR_LOADING}
     * playlist will not be loaded and {@link PlaylistStatus} set to
     * {@link PlaylistStatus#ERROR_LOADING}<br>
     *
     * @param filename  The filename of the playlist file to load.
     * @param maxAge  The lifespan in milliseconds to accept as a freshly loaded
     *                              playlist in memory.
     * @return freshplaylist {@link Playlist}. Will be null if
     *         status is not {@link PlaylistStatus#FRESH}.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist freshPlaylist = null;

        storage = new PlaylistStore();

        if (storage != null) {
            try {
                // The time is taken before the load, so the time the load takes does not count
                // towards the age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled load that throws nothing sets no status here and the caller records
                // the cancel. A failed one sets ERROR_LOADING. Null is returned.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long age = now - storage.timestamp;
                    // A timestamp later than now gives a negative age and counts as stale. With
                    // the one-day default of 86,400,000 ms, a file stamped 90,000,000 ms earlier
                    // is stale. A maxAge of zero or less accepts any age.
                    if (maxAge > 0
                            && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is stored only after the playlist has been read without an
                        // exception.
                        freshPlaylist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch comes first because FileNotFoundException is an IOException. A
                // missing file reports NOT_FOUND, not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return freshPlaylist;
    }

    /**
     * Retrieve the {@link PlaylistStatus}.<br>
     * 1. The status will initially be set to
     * {@link PlaylistStatus#UNKNOWN}<br>
     * 2. The status will be modified as processing begins to progress to
     * {@link PlaylistStatus#LOADING},
     * {@link PlaylistStatus#SAVING},
     * {@link PlaylistStatus#FRESH},
     * {@link PlaylistStatus#STALE},
     * {@link PlaylistStatus#NOT_FOUND},
     * {@link PlaylistStatus#ERROR_LOADING},
     * {@link PlaylistStatus#SAVED},
     * {@link PlaylistStatus#ERROR_SAVING},
     * {@link PlaylistStatus#EXPANDING},
     * {@link PlaylistStatus#EXPANDED},
     * {@link PlaylistStatus#ERROR_EXPANDING},
     * {@link PlaylistStatus#CANCELLED_LOADING},
     * {@link PlaylistStatus#CANCELLED_EXPANDING}<br>
     * 3. The value of the status will be stored in
     * {@link SharedPreferences}.<br>
     * 3.1. The status will be stored within the private namespace via the key
     * {@link #PREFS_KEY_STATUS}.<br>
     * 3.2. The private namespace is determined by {@link #PREFS_NAMESPACE}.<br>
     *
     * @param context  {@link ContextWrapper} Application Context.
     * @return status {@link PlaylistStatus} The status of the processing state.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This reads the persisted value, so any component with a context can call it. After a
        // process restart it still returns the last status written, including an in-progress one.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAMESPACE,
                MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                // valueOf throws IllegalArgumentException when the stored string is not a constant
                // name, so renaming an enum constant affects values already stored.
                status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Sets an instance of the Playlist being managed by the
     * Audio123838_PlaylistManager.
     * 
     * @param thePlaylist
     *            a {@link Playlist} represented in memory.
     */
    static void setCurrentPlaylist(Playlist thePlaylist) {
        playlist = thePlaylist;
    }

    /**
     * Attempts to persist a playlist in memory to a playlist file. The method
     * {@link PlaylistStore#save(android.content.Context, String)} will
     * ultimately be called.<br>
     *
     * @param filename  The filename of the playlist to persist.
     */
    private void savePlaylist(Playlist playlistToPersist, String filename) {

        boolean isOK = true;

        // A null playlist, or a null or empty filename, skips the store and reports ERROR_SAVING
        // with the filename, which may be null.
        if ((playlistToPersist == null) || (filename == null) ||
                ("".equals(filename))) {
            isOK = false;
        }

        if (isOK) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlistToPersist);
            if (storage == null) {
                return;
            } else {
                try {
                    storage.save(this, filename);
                    // SAVED is written before the broadcast, so a receiver that calls getStatus
                    // sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent filenameIntent = new Intent();
                    filenameIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    filenameIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    filenameIntent.putExtra(EXTRA_FILENAME, 
                        filename);
                    this.sendBroadcast(filenameIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    // This falls through to the shared error path below.
                    isOK = false;
                }
            }
        }
        if (!isOK) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Store the {@link PlaylistStatus} in {@link SharedPreferences}.<br>
     * 1. The status value will be stored within the private namespace via the
     * key {@link #PREFS_KEY_STATUS}.<br>
     * 2. The private namespace is determined by {@link #PREFS_NAMESPACE}.<br>
     *
     * @param newStatus The new value of the processing state status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is set first because broadcastError reads it for EXTRA_STATUS. Set the status
        // before calling broadcastError.
        this.status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAMESPACE,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, newStatus.name());
                // commit writes synchronously, so the stored status is current before any
                // broadcast that follows on this thread.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts the status and the playlist that was being processed.
     * 
     * @param filename the filename of the playlist being processed.
     * @param playlistId the id of the playlist being processed.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the last status set, which tells the receiver which step failed or was
        // cancelled.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(errorIntent);        
    }
    
    /*
     * STATE UTILITIES
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        // These helpers read the persisted status rather than the field, so they work from outside
        // the service.
        PlaylistStatus status = getStatus(context);
        result = (status == PlaylistStatus.EXPANDING);
        return result;
    }
    
    /*
     * STATE UTILITIES
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = getStatus(context);
        result = ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
        return result;
    }   
    
    /*
     * STATE UTILITIES
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = getStatus(context);
        result = ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
        return result;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // shutdown serialization.
        if ((status != PlaylistStatus.SAVING) && (storage != null)) {
            // A save in progress is left running so the file is not cut off mid-write. Only a load
            // in progress is marked cancelled.
            if (storage.isPending() || storage.isRunning()) {
                storage.state = 
                        CancelState.CANCELLED;
            }
        }
        // shutdown expanding.
        if (expander != null) {
            // onDestroy runs on the main thread while the worker may still be building, which is
            // why these fields are volatile.
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }  
      
    /**
     * Handles the load, expand and save actions on the worker thread and
     * broadcasts their results.
     * 
     * @param intent
     *            Intent instance passed from a caller.
     */    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Each action stores its in-progress status first, so the state helpers report it
            // while the work runs.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // An absent extra gives a one-day limit. Pass zero or less to accept any age.
                final long maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist thePlaylist = loadPlaylist(filename,
                            maxAge);
                    // This is checked after the load returns, because a cancel through
                    // onStartCommand sets these flags from the main thread during the load.
                    if (cancelled || 
                            (storage != null) && storage.isCancelled()
                            || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (thePlaylist != null) {
                        if (thePlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // that call getCurrentPlaylist see the new one.
                            playlist = thePlaylist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returned null. EXTRA_STATUS then holds STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        this.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // This expands whatever the static playlist holds at this moment, from the latest
                // load, expand or setCurrentPlaylist.
                Playlist initialPlaylist = playlist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (initialPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);                    
                } else {
                    playlistId = initialPlaylist.getId();
                    // Each extra must name a string-array resource. An absent extra yields 0,
                    // which getStringArray rejects with Resources.NotFoundException.
                    int files =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypes =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filenameOfExpanded = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveExpanded = false;
                    // A null filename passes this test. savePlaylist then rejects it and reports
                    // ERROR_SAVING after the expanded broadcast.
                    if (
                            !"".equals(filenameOfExpanded) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveExpanded = true;
                    }
                    // Only a cancel that arrives before this point skips the build. One that
                    // arrives during the build is caught by the isCancelled check below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist.getId());                        
                    } else if (initialPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(
                                    initialPlaylist.getId(), initialPlaylist.getName());
                            if (expander != null) {
                                if (cancelled) {
                                    expander.cancel();
                                }
                                String[] default_files =
                                        resources.getStringArray(files);
                                String[] default_titles =
                                        resources.getStringArray(titles);
                                String[] default_descriptions =
                                        resources.getStringArray(descriptions);
                                String[] default_track_type =
                                        resources.getStringArray(trackTypes);
                                // The tracks are the resource tracks. The original id, name and
                                // description are kept.
                                expandedPlaylist = expander
                                        .setDescription(initialPlaylist.getDescription())
                                        .addTracks(default_files, default_titles,
                                                default_descriptions,
                                                default_track_type).build();
                            }
                        }
                    }
                    // playlistId comes from the original playlist, so error broadcasts name it
                    // even when nothing was built.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancel before the build has already been reported.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);                                            
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, as with a load, so getCurrentPlaylist
                            // returns the expanded playlist to receivers.
                            playlist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            this.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers get EXPANDED
                        // first and then SAVED or ERROR.
                        if (saveExpanded) {
                            savePlaylist(expandedPlaylist, filenameOfExpanded);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);                                        
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again. With no playlist or filename it goes straight to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(playlist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent joins the queue, so a cancel acts while
        // onHandleIntent is busy instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Set only here. onHandleIntent reads it between steps.
                cancelled = true;
                if (storage != null && status != PlaylistStatus.SAVING) {
                    storage.state =
                            CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id does not wait for the queue. Intents not yet started
                // are not handled.
                stopSelf();
            }
        }
        // The superclass still queues this intent, and onHandleIntent does nothing for a cancel.
        return super.onStartCommand(intent, flags, startId);
    }
}
