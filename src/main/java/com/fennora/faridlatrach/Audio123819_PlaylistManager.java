package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/************************************************************************************************
 * Playlist Manager.  The Playlist Manager is responsible for:
 * <ol>
 *  <li>Loading a {@link Playlist Playlist} from a file, unless the stored data is older than a
 *  given maximum age.</li>
 *  <li>Expanding the current Playlist with track data from string array resources.</li>
 *  <li>Saving a Playlist to a file.</li>
 * </ol>
 * <p>The Playlist Manager keeps a static reference to the current
 * {@link Playlist Playlist}.</p>
 *
 * <p>Results are reported by broadcasts, and the current status is kept in
 * {@link SharedPreferences}.</p>
 *
 * <p>Instance Members:</p>
 * <ul>
 *  <li>The status of the last action taken on the Playlist</li>
 *  <li>The {@link PlaylistStore PlaylistStore} used to load and save {@code Playlist} information</li>
 *  <li>The {@link PlaylistBuilder PlaylistBuilder} used to expand the {@code Playlist} with track
 *  data from resources.</li>
 * </ul>
 ************************************************************************************************/
public class Audio123819_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names carry this class's prefix, so this manager handles only its own
     * intents and receivers can tell which manager sent a result.
     */
    private static final String ACTION_LOAD = "com.fennora.faridlatrach.Audio123819.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.fennora.faridlatrach.Audio123819.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.fennora.faridlatrach.Audio123819.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.fennora.faridlatrach.Audio123819.PlaylistManager.action.CANCEL";

    private static final String MY_BROADCAST_PLAYLIST_LOADED =
            "com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String MY_BROADCAST_PLAYLIST_NOT_LOADED =
            "com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String MY_BROADCAST_PLAYLIST_EXPANDED =
            "com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String MY_BROADCAST_PLAYLIST_SAVED =
            "com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String MY_BROADCAST_ERROR = "com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys have no class prefix, so callers use the same keys with either manager.
     */
    private static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RESOURCE_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RESOURCE_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RESOURCE_ID =
            "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** One day. */
    private static final long DEFAULT_MAX_AGE = 86400000L;

    /**
     * Each manager keeps its status in its own preferences file, so the two managers' statuses
     * stay separate.
     */
    private static final String EXTRA_PREFERENCES_KEY = "com.fennora.faridlatrach.Audio123819.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /** The current {@code Playlist}. */
    private static Playlist currentPlaylist;

    /**
     * Holds the value last passed to setStatus; broadcasts read this field rather than the
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** The {@code PlaylistStore playlistStore} used to load and save {@code Playlist} data. */
    private volatile PlaylistStore playlistStore;
    /** The {@code PlaylistBuilder playlistBuilder} used to expand the {@code Playlist} with track
     * data from string array resources.  */
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Written on the main thread and read on the worker thread, hence volatile. Nothing sets it
     * back to false, so after one cancel every later load or expand on this instance reports as
     * cancelled.
     */
    private volatile boolean cancelRequested;

    public Audio123819_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audio123819_PlaylistManager");
    }

    /**************************<h3>Getters & Setters</h3>*****************************************
     */

    /**
     * Gets {@code currentPlaylist}.
     * @return {@code currentPlaylist}
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets {@code currentPlaylist}.
     * @param currentPlaylist the {@code Playlist} to be set as current
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio123819_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**************************<h3>Instantiation</h3>*********************************************
     */

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels an unfinished load (unless a save is under way) and an unfinished expansion.
     */
    @Override
    public void onDestroy() {
        // Only a load is stopped, by marking the store cancelled; a save under way is left to
        // finish.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() ||
                    playlistStore.isRunning()))
                playlistStore.state = CancelState.CANCELLED;
        } // ...else can still hope to finish the save
        if (playlistBuilder != null && (playlistBuilder.isPending() ||
                playlistBuilder.isRunning()))
            playlistBuilder.cancel();
        super.onDestroy();
    }

    /**************************<h3>Worker Methods</h3>*********************************************
     */

    /**
     * Processes Intents sent to startService from components within this application.
     * <p>Load a Playlist.</p>
     * <p>Save a Playlist.</p>
     * <p>Expand the Playlist with track data from string array resources.</p>
     * <p>Cancel Loading, Saving or Expanding.</p>
     * @param intent passed into startService by components within this application.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Broadcasts PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, unless cancelled.
            Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
            // Checked before the result, so a playlist read while a cancel arrived is dropped and
            // currentPlaylist keeps its old value. A cancelled builder also counts: after this
            // instance has cancelled an expansion, a later load reports CANCELLED_LOADING. The
            // same holds after any ACTION_CANCEL, because cancelRequested is never reset.
            if (cancelRequested || (playlistStore != null && playlistStore.isCancelled())
                    || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (loadedPlaylist != null) {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(MY_BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Replaced before the broadcast so that receivers calling getCurrentPlaylist get
                // the loaded playlist.
                currentPlaylist = loadedPlaylist;
                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(loadedIntent);
            } else {
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(MY_BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // STALE, NOT_FOUND or ERROR_LOADING, the last also when the store reported a
                // failure without throwing.
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(notLoadedIntent);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Stored before the inputs are checked, so onDestroy leaves the store alone from this
            // point.
            setStatus(PlaylistStatus.SAVING);
            // Broadcasts PLAYLIST_SAVED.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Broadcasts PLAYLIST_EXPANDED
            // and saves afterwards if EXTRA_SAVE_AFTER_EXPANDING was true.
            final int tracksResource = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
            // As with the tracks id above, a missing extra gives resource id 0, which names no
            // resource.
            final int titlesResource = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
            final int descriptionsResource = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
            final int trackTypesResource = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Only an empty filename blocks saving here. A null filename with the flag set reaches
            // savePlaylist, which reports ERROR_SAVING.
            final boolean save = (!"".equals(filename)) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            handleActionExpand(tracksResource, titlesResource, descriptionsResource,
                    trackTypesResource, filename, save);
        } else if (ACTION_CANCEL.equals(action)) {
            return;
        } // Cancelling is handled in #onStartCommand(Intent, int, int).  Included here for clarity.
    }

    /**
     * If a {@code ACTION_CANCEL} intent was received, sets {@link #cancelRequested}, cancels any
     * {@code playlistStore} and {@code playlistBuilder} work and stops the service.
     * @param intent the intent sent to {@link #startService startService}
     * @param flags as sent
     * @param startId as sent
     * @return as super
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel has to act here because onStartCommand runs on the main thread when the
            // intent arrives. onHandleIntent takes queued intents one at a time on the worker
            // thread and would reach this one only after the running work ends.
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (playlistStore != null && status != PlaylistStatus.SAVING)
                    playlistStore.state = CancelState.CANCELLED;
                if (playlistBuilder != null)
                    playlistBuilder.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still queued for onHandleIntent, which returns without acting on
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads a playlist from the file with the specified filename.
     * Sets the status to {@code STALE} instead if the stored data is too old.
     *
     * <p>Maximum age of loaded playlist data to accept is set by EXTRA_MAX_AGE extra.</p>
     *
     * @param filename the file where the playlist is stored
     * @param maxAgeMillis maximum age of loaded playlist data to accept is LESS THAN OR EQUAL
     *                     TO this value, if positive
     * @return the loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Read before loading, so the time spent reading the file does not count towards
                // the data's age.
                final long currentTimeMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    final long dataAge = currentTimeMillis - playlistStore.timestamp;
                    // A maxAgeMillis of zero or less disables the check. A negative age, meaning a
                    // timestamp later than now, is treated as stale. With the default of 86400000
                    // ms, data stored 25 hours earlier is 90000000 ms old and STALE, while data
                    // stored 23 hours earlier is kept.
                    if (maxAgeMillis > 0 && (dataAge < 0 || dataAge > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        loadedPlaylist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Reads the persisted status, which outlives this service instance. It is UNKNOWN until a
     * status has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(EXTRA_PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (pref != null)
            if (pref.contains(PREF_STATUS))
                status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences pref = getSharedPreferences(EXTRA_PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows a setStatus call reaches a receiver reading getStatus. The field is
                // assigned first because the error and not-loaded broadcasts read it.
                editor.commit();
            }
        }
    }

    /**
     * Saves the playlist to the specified file.
     * <p>Sets {@code status} to {@code SAVING} while beginning the save and to {@code SAVED}
     * upon successful save, then broadcasts {@code PLAYLIST_SAVED}.
     * If unsuccessful, sets {@code ERROR_SAVING} status and broadcasts an error.
     * As each value is set, also saves it in {@code SharedPreferences}.</p>
     * @param playlist the {@link Playlist} to save
     * @param filename the filename to use when saving the {@link Playlist}
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, reports ERROR_SAVING without creating a
        // store.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Needed on the expand path, where the status is EXPANDED until this point.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null)
                return;
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(MY_BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Expands the current playlist with track data from string array resources.
     * <p>If the playlist was expanded, makes it current and broadcasts
     * {@code PLAYLIST_EXPANDED}, then saves it if requested.  Otherwise sets a cancelled or
     * error status and broadcasts an error.</p>
     * @param tracksId the string array resource with the track file names
     * @param titlesId the string array resource with the track titles
     * @param descriptionsId the string array resource with the track descriptions
     * @param trackTypesId the string array resource with the track types
     * @param filename the file to save the expanded playlist to
     * @param save whether to save the expanded playlist
     */
    private void handleActionExpand(int tracksId, int titlesId, int descriptionsId,
                                    int trackTypesId, String filename, boolean save) {
        Playlist playlist = currentPlaylist;
        // With no current playlist, as before any successful load, expansion reports
        // ERROR_EXPANDING without a filename or id.
        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }
        Playlist expandedPlaylist = null;
        // Taken before expanding, so error broadcasts name the playlist that was expanded rather
        // than whatever is current afterwards.
        String playlistId = playlist.getId();
        if (cancelRequested) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;
        } else {
            Resources res = getResources();
            if (res != null) {
                playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getName());
                if (playlistBuilder != null) {
                    if (cancelRequested)
                        playlistBuilder.cancel();
                    String[] tracks = res.getStringArray(tracksId);
                    String[] titles = res.getStringArray(titlesId);
                    String[] descriptions = res.getStringArray(descriptionsId);
                    String[] trackTypes = res.getStringArray(trackTypesId);
                    // The tracks come from the four resource arrays.
                    expandedPlaylist = playlistBuilder
                            .addTracks(tracks, titles, descriptions, trackTypes)
                            .build();
                }
            }
        }
        // Tested first, so a cancelled builder reports CANCELLED_EXPANDING whatever build
        // returned.
        if (playlistBuilder != null && playlistBuilder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
        } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (expandedPlaylist != null) {
                Intent intent = new Intent();
                intent.setAction(MY_BROADCAST_PLAYLIST_EXPANDED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Made current before the broadcast so that receivers see the expanded playlist.
                currentPlaylist = expandedPlaylist;
                intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                sendBroadcast(intent);
            }
            // The save overwrites the stored status, so it ends as SAVED or ERROR_SAVING rather
            // than EXPANDED.
            if (save)
                savePlaylist(expandedPlaylist, filename);
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
        }
    }

    /**
     * Returns true if the status saved in preferences is Expanding.
     * @param context the context whose preferences are read
     * @return true if the Status was Expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the status saved in preferences is Loading or Expanding.
     * @param context the context whose preferences are read
     * @return true if the Status was Loading or Expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the status saved in preferences is Saving or Expanding.
     * @param context the context whose preferences are read
     * @return true if the Status was Saving or Expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /** Broadcasts an error with the current status and, if given, the filename and playlist id. */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(MY_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }
}
