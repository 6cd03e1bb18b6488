/*
 * Works as a queued background service for playlists: load reads a stored playlist and rejects it
 * when too old, expand derives a new playlist from the current one with tracks taken from
 * string-array resources, and save writes the current playlist to a file. Progress goes into the
 * status field and into shared preferences, which the static helpers read, and each outcome is
 * announced by broadcast. A static current playlist passes a load or expand result on to later
 * expand and save requests. Cancel requests are caught in onStartCommand on the main thread and
 * seen by the worker through volatile fields.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio122341_PlaylistManager extends IntentService {

    /**
     * Prefix that makes the action and broadcast names unique to this manager class; the extra
     * keys below share a fixed prefix without it.
     */
    public static final String BASE_PACKAGE_STRING = "com.fennora.faridlatrach.Audio122341.";

    /**
     * Shared preferences file holding the persisted status under the key STATUS.
     */
    public static final String PREFERENCES_STRING = BASE_PACKAGE_STRING + "PlaylistManager";
    public static final String STATUS = "STATUS";

    /**
     * Result broadcasts, all with the default category; ERROR carries the status name plus the
     * filename or playlist id when one is known.
     */
    public static final String PLAYLIST_LOADED  = BASE_PACKAGE_STRING + "PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_EXPANDED = BASE_PACKAGE_STRING + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED = BASE_PACKAGE_STRING + "PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_NOT_LOADED  = BASE_PACKAGE_STRING + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ERROR = BASE_PACKAGE_STRING + "PlaylistManager.broadcast.ERROR";
    /**
     * Accepted actions for the start intent; other actions fall through onHandleIntent with no
     * effect.
     */
    public static final String ACTION_LOAD = BASE_PACKAGE_STRING + "PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = BASE_PACKAGE_STRING + "PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = BASE_PACKAGE_STRING + "PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = BASE_PACKAGE_STRING + "PlaylistManager.action.CANCEL";
    /**
     * Extra keys read from start intents and written into result broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";

    /**
     * Latest status from updateStatus; volatile because the main thread reads it in onStartCommand
     * while the worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store for the latest load or save, replaced on each call; a cancel flags it unless the
     * status is SAVING.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Builder for the latest expand, held so a cancel or onDestroy can stop it mid-build.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Set when a cancel arrives and checked by the worker between steps.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it survives a single service instance and is visible to callers in the same
     * process; LOAD and EXPAND write it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio122341_PlaylistManager() {
        super("Audio122341_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread before queuing, so a cancel acts immediately rather than after the
     * request the worker is busy with.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))

        {
            cancelled = true;
            // A running save is left unflagged so a cancel does not interrupt writing the file.
            if (playlistStore != null && status != PlaylistStatus.SAVING) {
                playlistStore.state = CancelState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf ends the service; its onDestroy then stops any store or builder still
            // pending or running.
            stopSelf();
        }

        // The cancel intent still goes to super and is queued; onHandleIntent has nothing to do
        // for it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called on the IntentService worker thread for one queued intent at a time, in arrival order;
     * null intents are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String action, playlistFilename, seedPlaylistId;
        long maxAgeMillisecs;
        Playlist playlist, seedPlaylist;

        if (intent == null) {
            return;
        }
        action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            updateStatus(PlaylistStatus.LOADING);
            playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
            // default maximum age: one day
            maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            playlist = null;
            // A null or empty filename fails immediately with ERROR_LOADING and an error
            // broadcast, without a filename extra when the name was null.
            if ((playlistFilename != null) && (!"".equals(playlistFilename))) {
                playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
            } else {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFilename, null);
                return;
            }

            // Runs after the load so a cancel received meanwhile yields CANCELLED_LOADING instead
            // of a loaded or not-loaded result.
            if ((cancelled)|| (playlistStore != null &&
                    playlistStore.isCancelled())
                    ||
                    (expander != null && expander.isCancelled())) {
                updateStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFilename, null);
            } else {
                if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedBroadcast = new Intent();
                        loadedBroadcast.setAction(PLAYLIST_LOADED);
                        loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes the seed for later expand or save requests.
                        setCurrentPlaylist(playlist);
                        loadedBroadcast.putExtra(EXTRA_FILENAME, playlistFilename);
                        sendBroadcast(loadedBroadcast);
                    }
                } else {
                    // The attached status explains the miss, for example STALE, NOT_FOUND or
                    // ERROR_LOADING from loadPlaylist.
                    Intent notLoadedBroadcast = new Intent();
                    notLoadedBroadcast.setAction(PLAYLIST_NOT_LOADED);
                    notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
                    notLoadedBroadcast.putExtra(EXTRA_FILENAME, playlistFilename);
                    sendBroadcast(notLoadedBroadcast);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            updateStatus(PlaylistStatus.EXPANDING);
            Playlist derivedPlaylist = null;

            // Expand starts from what the last load or expand left in the static field; if that is
            // null it ends with ERROR_EXPANDING and an error broadcast without ids.
            seedPlaylist = getCurrentPlaylist();
            boolean saveAfterExpanding = false;


            if (seedPlaylist != null) {
                seedPlaylistId = seedPlaylist.getId();
                // Each resource id is 0 when the intent lacks it.
                final int seedFilesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int seedTitlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int seedDescriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int seedTrackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                playlistFilename = intent.getStringExtra(EXTRA_FILENAME);

                // A null filename also passes, so saving may be requested; savePlaylist then
                // reports ERROR_SAVING.
                if (!"".equals(playlistFilename)) {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                // Catches a cancel received before the builder exists; the check after building
                // catches one during the build.
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, seedPlaylist.getId());
                } else if (seedPlaylist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // Published in the field before building so a concurrent cancel or
                        // onDestroy can reach it.
                        expander = new PlaylistBuilder(seedPlaylist.getId(), seedPlaylist.getName());
                        if (expander != null) {
                            // Handles a cancel that landed between the first check and this
                            // assignment.
                            if (cancelled) {
                                expander.cancel();
                            }
                            // The four arrays are all read up front and passed to addTracks
                            // together.
                            final String filesArray[] = resources.getStringArray(seedFilesResID);
                            final String titlesArray[] = resources.getStringArray(seedTitlesResID);
                            final String descriptionsArray[] = resources.getStringArray(seedDescriptionsResID);
                            final String trackTypesArray[] = resources.getStringArray(seedTrackTypesResID);

                            // The seed's description is kept and the tracks come from the resource arrays.
                            derivedPlaylist = expander.setDescription(seedPlaylist.getDescription())
                                    .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                    .build();
                        }
                    }
                }

                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // Already reported as cancelled above
                } else if ((expander != null) && (expander.isCancelled())){
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, seedPlaylistId);
                } else if (derivedPlaylist != null) {
                    // If saving follows, EXPANDED is quickly replaced by SAVING and then SAVED or
                    // ERROR_SAVING.
                    updateStatus(PlaylistStatus.EXPANDED);
                    if (derivedPlaylist != null) {
                        Intent expandedBroadcast = new Intent();
                        expandedBroadcast.setAction(PLAYLIST_EXPANDED);
                        expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(derivedPlaylist);
                        expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, derivedPlaylist.getId());
                        sendBroadcast(expandedBroadcast);
                    }

                    // The derived playlist, already set as current, is the one that gets saved.
                    if (saveAfterExpanding) {
                        savePlaylist(derivedPlaylist, playlistFilename);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, seedPlaylistId);
                }

            } else {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves the static current playlist as it stands; savePlaylist sets SAVING again and
            // ends in ERROR_SAVING if the playlist or filename is missing.
            updateStatus(PlaylistStatus.SAVING);
            playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(getCurrentPlaylist(), playlistFilename);
        } else if (ACTION_CANCEL.equals(action)) {
            // note: see onStartCommand

        }
    }

    /**
     * Runs on service stop: flags a pending or running store as cancelled unless a save is under
     * way, and cancels a busy builder.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) &&
                (playlistStore != null) &&
                (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = CancelState.CANCELLED;
        }
        if ((expander != null) &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * Used by the expand and save branches and by other classes in the package.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the playlist is stale, not found, failed or cancelled. The status records
     * which case applied, except for cancelled, which leaves it unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Only a fresh read replaces null, so every failure path returns null.
        Playlist playlist = null; //sentinel

        // Placed in the field before loading so a cancel can flag this store during the load.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Captured before loading, so the load's own duration is not added to the age.
                long timestamp = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = timestamp - playlistStore.timestamp;
                    // A maxAgeMillisecs of 0 or below disables the check, and a negative age, a
                    // stored time ahead of now, counts as stale. Example: default limit 86400000
                    // and a store 90000000 ms old gives age above the limit, so STALE and a null
                    // return.
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.readPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // Caught ahead of the broader IOException so a missing file is reported as
                // NOT_FOUND instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Broadcasts ERROR with the current status name; a null filename or id omits that extra, so
     * both are optional for receivers.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorBroadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(errorBroadcast);
    }

    /**
     * Gives other components the persisted status, since the status field belongs to one instance;
     * UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_STRING, MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(STATUS)) {
            String statusName = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf requires an exact constant name; updateStatus stores it with name().
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Updates the field first so broadcasts built next carry the new value, then persists it.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_STRING, MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                // commit is synchronous, so the status is stored before the following step or
                // broadcast.
                editor.commit();
            }
        }
    }


    /**
     * Polling helpers that see only the last persisted status, not whether the service is still
     * running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Other classes may call this to seed the playlist that expand and save work from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Example: a null playlist or a null or "" filename yields ERROR_SAVING plus an error
     * broadcast; otherwise SAVING, then SAVED with PLAYLIST_SAVED, or ERROR_SAVING on IOException.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if ((playlist == null) || (playlistFilename == null) || ("".equals(playlistFilename))) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            // Held in the field while the status is SAVING, which stops the cancel path and
            // onDestroy from flagging it.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, playlistFilename);
                    updateStatus(PlaylistStatus.SAVED);
                    Intent savedBroadcast = new Intent();
                    savedBroadcast.setAction(PLAYLIST_SAVED);
                    savedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    savedBroadcast.putExtra(EXTRA_FILENAME, playlistFilename);
                    sendBroadcast(savedBroadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFilename, null);
                }
            }
        }
    }
}
