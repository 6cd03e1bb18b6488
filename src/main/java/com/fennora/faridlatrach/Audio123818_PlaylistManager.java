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
public class Audio123818_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names carry this class's prefix, so this manager handles only its own
     * intents and receivers can tell which manager sent a result.
     */
    private static final String ACTION_LOAD = "com.fennora.faridlatrach.Audio123818.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.fennora.faridlatrach.Audio123818.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.fennora.faridlatrach.Audio123818.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.fennora.faridlatrach.Audio123818.PlaylistManager.action.CANCEL";

    private static final String MY_BROADCAST_PLAYLIST_LOADED =
            "com.fennora.faridlatrach.Audio123818.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String MY_BROADCAST_PLAYLIST_NOT_LOADED =
            "com.fennora.faridlatrach.Audio123818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String MY_BROADCAST_PLAYLIST_EXPANDED =
            "com.fennora.faridlatrach.Audio123818.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String MY_BROADCAST_PLAYLIST_SAVED =
            "com.fennora.faridlatrach.Audio123818.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String MY_BROADCAST_ERROR = "com.fennora.faridlatrach.Audio123818.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys carry no class prefix, so callers use the same keys with either manager.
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
     * Each manager keeps its status in its own preferences file, so the two managers' statuses do
     * not mix.
     */
    private static final String EXTRA_PREFERENCES_KEY = "com.fennora.faridlatrach.Audio123818.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /** The current {@code Playlist}. */
    private static Playlist currentPlaylist;

    /**
     * Holds the value last passed to setStatus; broadcasts read this field, not the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** The {@code PlaylistStore playlistStore} used to load and save {@code Playlist} data. */
    private volatile PlaylistStore playlistStore;
    /** The {@code PlaylistBuilder playlistExpander} used to expand the {@code Playlist} with track
     * data from string array resources.  */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread, hence volatile. It
     * is only ever set to true, so after one cancel every later load or expand on this instance
     * reports as cancelled.
     */
    private volatile boolean cancelRequested;

    public Audio123818_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audio123818_PlaylistManager");
    }

    /**************************<h3>Getter & Setter</h3>********************************************/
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
        Audio123818_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**************************<h3>Instantiation</h3>******************************************/
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels an unfinished load (unless a save is under way) and an unfinished expansion.
     */
    @Override
    public void onDestroy() {
        // A save under way is left to finish; only a load is stopped here, by marking the store
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() ||
                    playlistStore.isRunning()))
                playlistStore.state = CancelState.CANCELLED;
        } // ...else can still hope to finish the save
        if (playlistExpander != null && (playlistExpander.isPending() ||
                playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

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
            Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation is checked before the result, so a playlist read while a cancel arrived
            // is dropped and currentPlaylist is left unchanged. The expander counts too: once this
            // instance has cancelled an expansion, a later load on it reports CANCELLED_LOADING.
            // The same holds for any load after an ACTION_CANCEL, because cancelRequested is never
            // cleared.
            if (cancelRequested || (playlistStore != null && playlistStore.isCancelled())
                    || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (loadedPlaylist != null) {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(MY_BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // currentPlaylist is replaced before the broadcast so that receivers calling
                // getCurrentPlaylist see the loaded playlist.
                currentPlaylist = loadedPlaylist;
                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(loadedIntent);
            } else {
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(MY_BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING, the last also when the
                // store reported a failure without throwing.
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(notLoadedIntent);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is stored before the inputs are checked, so from here on onDestroy leaves the
            // store alone.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // A missing extra gives resource id 0, which names no resource.
            final int tracksResource = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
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
            // Handled in #onStartCommand(Intent, int, int).  Included here for clarity.
            return;
        }
    }

    /**
     * If a {@code ACTION_CANCEL} intent was received, sets {@link #cancelRequested}, cancels any
     * {@code playlistStore} and {@code playlistExpander} work and stops the service.
     * @param intent the intent sent to {@link #startService startService}
     * @param flags as sent
     * @param startId as sent
     * @return as super
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // ACTION_CANCEL must act here because onStartCommand runs on the main thread as soon
            // as the intent arrives. onHandleIntent runs queued intents one at a time on the
            // worker thread, so it would see this one only after the current work ends.
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (playlistStore != null && status != PlaylistStatus.SAVING)
                    playlistStore.state = CancelState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**************************<h3>Worker Methods</h3>********************************************/
    /**
     * Loads a playlist from the file with the specified filename.  Sets the status to
     * {@code STALE} if the stored data is older than {@code maxAgeMillis} (when that is positive),
     * to {@code FRESH} if loaded, and to {@code NOT_FOUND} or {@code ERROR_LOADING} on failure.
     * @param filename the file to load from
     * @param maxAgeMillis the maximum accepted age of the stored data
     * @return the loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // add to the data's age.
                final long currentTimeMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    final long dataAge = currentTimeMillis - playlistStore.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off. A negative age,
                    // meaning a stored timestamp later than now, counts as stale. With the default
                    // of 86400000 ms, data stored 25 hours earlier has an age of 90000000 ms and
                    // is STALE, while data stored 23 hours earlier is accepted.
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
     * Reads the persisted status, which outlives this service instance. It is UNKNOWN when nothing
     * has been stored yet.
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
                // commit writes synchronously, so the new status can already be read through
                // getStatus when the broadcast that follows a setStatus call is received. The
                // field is set first because broadcastError and the not-loaded broadcast read it.
                editor.commit();
            }
        }
    }

    /**
     * Saves the playlist to the specified file.
     * <p>Broadcasts {@code PLAYLIST_SAVED} when done, or sets {@code ERROR_SAVING} and
     * broadcasts an error.</p>
     * @param playlist the Playlist to save
     * @param filename the filename to use when saving the playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the save and falls through to
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Needed on the expand path, where the status is EXPANDED up to this point.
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
                // Returns so that the error reporting below runs only when the save did not
                // complete.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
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
        // Taken before expanding, so the error broadcasts name the playlist that was expanded, not
        // whatever is current afterwards.
        String playlistId = playlist.getId();
        if (cancelRequested) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;
        } else {
            Resources res = getResources();
            if (res != null) {
                playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                if (playlistExpander != null) {
                    if (cancelRequested)
                        playlistExpander.cancel();
                    try {
                        String[] tracks = res.getStringArray(tracksId);
                        String[] titles = res.getStringArray(titlesId);
                        String[] descriptions = res.getStringArray(descriptionsId);
                        String[] trackTypes = res.getStringArray(trackTypesId);
                        // The builder takes the four resource arrays.
                        expandedPlaylist = playlistExpander
                                .addTracks(tracks, titles, descriptions, trackTypes)
                                .build();
                    } catch (Resources.NotFoundException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }
        }
        // Tested first, so a cancelled builder reports CANCELLED_EXPANDING whatever build
        // returned.
        if (playlistExpander != null && playlistExpander.isCancelled()) {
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
            // Saving overwrites the stored status, so the last one is SAVED or ERROR_SAVING rather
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
