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
 * The PlaylistManager service saves, loads and expands {@link Playlist} objects.
 * WARNING: You should save your work first if you load a saved Playlist!
 */
public class Audio123844_PlaylistManager extends android.app.IntentService {

    /** Extra containing the id of a playlist. */
    public static final String EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Extra containing information about the lifespan of the playlist data.
     * {@code EXTRA_MAX_AGE_MILLISECS} controls how old data can be in milliseconds before it is deemed stale.
     * A value of zero or less means don't check for staleness. The default value is 24 hours.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** Extra containing the playlist-containing file: either the file to load or to save to. */
    public static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";

    /** Extra containing a flag whether the loaded playlist should be saved after it has expanded. */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Extras holding the resource ids of the string arrays every playlist item is built from: the files, the titles,
     * the descriptions and the track types.
     */
    public static final String EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
    /**
     * The extra keys carry no class-specific part, unlike the action and broadcast strings below.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Extra containing the current status of the PlaylistManager. */
    public static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";

    /** Action to take to load the saved Playlist. The saved Playlist must be contained in a file called {@code EXTRA_FILENAME}. */
    public static final String ACTION_LOAD = "com.fennora.faridlatrach.Audio123844.PlaylistManager.action.LOAD";

    /** Action to save the current Playlist under filename {@code EXTRA_FILENAME}. */
    public static final String ACTION_SAVE = "com.fennora.faridlatrach.Audio123844.PlaylistManager.action.SAVE";

    /**
     * Action to expand the current Playlist according to the playlist items defined in the resource file whose ID
     * is {@code EXTRA_FILES_RES_ID} and the title information defined in the resource file whose ID is
     * {@code EXTRA_TITLES_RES_ID} and the description information defined in the resource file whose
     * ID is {@code EXTRA_DESCRIPTIONS_RES_ID} and the track type information defined in the resource file whose
     * ID is {@code EXTRA_TRACK_TYPES_RES_ID}.
     * If {@code EXTRA_FILENAME} is set and is non-empty and {@code EXTRA_SAVE_AFTER_EXPANDING} is true, then
     * the Playlist will be saved under that file.
     */
    public static final String ACTION_EXPAND = "com.fennora.faridlatrach.Audio123844.PlaylistManager.action.EXPAND";

    /** Action to cancel any parsing that is happening in the PlaylistManager. */
    public static final String ACTION_CANCEL = "com.fennora.faridlatrach.Audio123844.PlaylistManager.action.CANCEL";

    /** Broadcast action: the PlaylistManager has loaded the Playlist stored in a file called {@code EXTRA_FILENAME}. */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /** Broadcast action: the Playlist was not loaded for some reason. The reason can be found in {@code EXTRA_STATUS}. */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /** Broadcast action: the PlaylistManager has expanded the current Playlist according to the specified parameters. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** Broadcast action: the PlaylistManager has saved the current Playlist under the filename specified. */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** Broadcast action: the PlaylistManager has encountered an error while loading, expanding or saving the Playlist. */
    public static final String BROADCAST_ERROR = "com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so the playlist outlives each service instance and is shared with callers of
     * getCurrentPlaylist. It is replaced only after a successful, uncancelled load or expand, or
     * through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread. Cancel flags written on one thread must be seen by
     * the other.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore loader;
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL request and never cleared here, so every later request handled by this
     * instance sees it as true.
     */
    private volatile boolean cancelled;

    /** Default constructor.  */
    public Audio123844_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audio123844_PlaylistManager");
    }

    /** Sets the current status of the PlaylistManager.
     * @param status is the PlaylistStatus to set.
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds broadcastError and the NOT_LOADED broadcast. The preferences copy lets
        // other components read the status through getStatus.
        this.status = status;
        // This preferences name and the "STATUS" key must match the ones read in getStatus.
        SharedPreferences sharedPreferences = getSharedPreferences("com.fennora.faridlatrach.Audio123844.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            if (ed != null) {
                ed.putString("STATUS", status.name());
                // commit() writes synchronously, so the stored status is updated before any
                // broadcast that follows a setStatus call.
                ed.commit();
            }
        }
    }

    /**
     * Returns the current status of the PlaylistManager.
     * @param contextWrapper is a wrapper to the activity that is asking to display the PlaylistStatus.
     * @return the PlaylistStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned until the first setStatus call has stored a value. The stored value
        // then stays until the next call, across service instances.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences("com.fennora.faridlatrach.Audio123844.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored name is no longer a
                // PlaylistStatus constant, so renaming a constant affects values already stored.
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Returns true if the PlaylistManager is currently expanding.
     * @param    contextWrapper is the requesting activity.
     * @return  true if the PlaylistManager is currently expanding. False otherwise.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the stored status, not the live field, so it reflects the last committed
        // setStatus.
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the PlaylistManager is currently loading or expanding.
     * @param    contextWrapper is the requesting activity.
     * @return  true if the PlaylistManager is currently loading or expanding. False otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns true if the PlaylistManager is currently saving or expanding.
     * @param    contextWrapper is the requesting activity.
     * @return  true if the PlaylistManager is currently saving or expanding. False otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Broadcasts the current status of the PlaylistManager and, optionally, the file affected by a loading or saving
     * error.
     * @param filename is the filename of the file being loaded or saved: this is optional.
     * @param playlistId is the id of the playlist being expanded if there was an expanding error: this is optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status field as it stands, so callers set the error status before calling
        // this.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the currently in-use Playlist, either via a {@code ACTION_LOAD} or {@code ACTION_EXPAND}
     * Intent. A null will be returned otherwise.
     * @return the currently in-use Playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the currently in-use Playlist.
     * @param playlist is the Playlist to use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads and returns a {@link Playlist}.
     * @param filename is the name of the Playlist file to load
     * @param lifespanMillisecs is the maximum age allowed for the Playlist in milliseconds
     * @return the loaded {@link Playlist}. A null is returned if the load failed.
     */
    private Playlist loadPlaylist(String filename, long lifespanMillisecs) {
        Playlist playlist = null;
        loader = new PlaylistStore();
        if (loader != null) {
            try {
                // The clock is read before loading, so time spent in load does not count toward
                // the playlist's age.
                long currentMillisecs = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancelled load returns null and leaves the status unchanged. A failed load
                // returns null with ERROR_LOADING.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // With the default lifespan of 86,400,000 ms, a timestamp 90,000,000 ms old
                    // gives STALE and a null result. One 3,600,000 ms old is read and gives FRESH.
                    long ageMillisecs = currentMillisecs - loader.timestamp;

                    // A lifespan of zero or less accepts any age. Otherwise a negative age, from a
                    // timestamp later than the clock, counts as stale.
                    if ((lifespanMillisecs <= 0) || ((ageMillisecs >= 0) && (ageMillisecs <= lifespanMillisecs))) {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fe) {
                // This catch must stay ahead of the IOException one, since FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves a {@link Playlist} to a file.
     * @param playlist is the playlist to save. An error is broadcast if this is a null pointer.
     * @param filename is the name of the file to save the Playlist in
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips saving and falls through to
        // ERROR_SAVING with an error broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // The save store replaces the load store in loader, so onDestroy and a CANCEL request
            // act on this one.
            loader = new PlaylistStore(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                this.sendBroadcast(broadcastIntent);
                // Returning here skips the error tail. An IOException from save falls through to
                // it.
                return ;
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }

        // an error has occurred
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left running on destroy, so a save already under
        // way is not cancelled here.
        if ((status != PlaylistStatus.SAVING) &&
            (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = CancelState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to the same
     * IntentService, but it will not hold up anything else.
     *
     * @param intent incoming Intent to process.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            Playlist playlist;

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filenameToLoad = intent.getStringExtra(EXTRA_FILENAME);
                // 24 * 60 * 60000 = 86,400,000 ms. The product fits in an int before widening to
                // long.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60000); // default max 24 hours
                if (filenameToLoad != null && !"".equals(filenameToLoad)) {
                    playlist = this.loadPlaylist(filenameToLoad, maxAgeMilliSecs);
                    // Cancellation is checked before the result, so a playlist read before a
                    // CANCEL arrived is discarded and CANCELLED_LOADING is reported.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // a CANCEL action has occurred
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filenameToLoad, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast so
                                // receivers calling getCurrentPlaylist get the new one. When
                                // loading fails the previous playlist stays.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filenameToLoad);
                                this.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filenameToLoad);
                            this.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // Reached for a null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filenameToLoad, null);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is copied once so the rest of the expand works on one playlist
                // even if setCurrentPlaylist runs meanwhile.
                final Playlist sourcePlaylist = currentPlaylist;

                if (sourcePlaylist != null) {
                    final String currentPlaylistId = sourcePlaylist.getId();
                    // A missing extra yields 0, which is not a valid resource id. getStringArray
                    // then throws Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // "".equals(null) is false, so a missing filename still reads the flag.
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    if (!"".equals(filenameToSave)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    playlist = null;
                    if (!cancelled) {
                        if (sourcePlaylist != null) {
                            final Resources resources = this.getResources();
                            if (resources != null) {
                                // The expanded playlist keeps the source's id and name.
                                // The description is copied over before the resource tracks are added.
                                expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());

                                if (expander != null) {
                                    if (cancelled) {
                                        expander.cancel();
                                    }
                                    // All four arrays are read before building starts.
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    playlist = expander.
                                            setDescription(sourcePlaylist.getDescription()).
                                            addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    } else {
                        // A CANCEL that arrived before this request skips building.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    }

                    // A cancel during building wins over the result: the built playlist is dropped
                    // and the current playlist stays.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // As with loading, the playlist is replaced before the broadcast
                                // goes out.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                this.sendBroadcast(broadcastIntent);
                            }

                            // Saving follows the EXPANDED broadcast, so receivers get that first
                            // and then a SAVED or ERROR broadcast. The final status is SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filenameToSave);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    }
                } else {
                    // Without a current playlist there is nothing to expand and no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (ACTION_SAVE.equals(action)) {
                // Marks SAVING even if savePlaylist rejects the input and switches to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }

            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is already handled in onStartCommand
            }
        }
    }

    /**
     * This method is called for every start command sent to the service.
     * A CANCEL action cancels the running work and stops the service.
     * @param intent is the Intent that was sent to the service on startup.
     * @param flags are the start flags.
     * @param startId is the id of this start request.
     * @return the value returned by IntentService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // A CANCEL is handled here, on the main thread as it arrives, because onHandleIntent
            // would only see it after the request in progress had finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null && status != PlaylistStatus.SAVING) {
                    loader.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service even while a request is running. onDestroy then runs its own
                // cancel checks.
                stopSelf();
            }
        }

        // The super call still queues the intent, so CANCEL also reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
