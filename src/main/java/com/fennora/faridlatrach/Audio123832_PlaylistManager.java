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
 * IntentService that handles LOAD, EXPAND and SAVE one request at a time on a worker thread. Each
 * step is stored as a PlaylistStatus in shared preferences, and results go out by broadcast.
 * CANCEL is handled in onStartCommand so it takes effect while earlier work is still running.
 */
public class Audio123832_PlaylistManager extends IntentService {

    // Playlist being operated on
    private static Playlist currentPlaylist;

    // Playlist storage
    private volatile PlaylistStore       storage;

    // Playlist item expander
    private volatile PlaylistBuilder     expander;

    // Volatile cancellation flag
    private volatile boolean             cancelled;

    /**
     * broadcastError and PLAYLIST_NOT_LOADED send this field, so setStatus has to run before those
     * broadcasts.
     */
    private volatile PlaylistStatus      status = PlaylistStatus.UNKNOWN;

    public Audio123832_PlaylistManager() {
        super("Audio123832_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    // Storage

    private Playlist loadPlaylist(String filename, long maxstale) {

        Playlist p = null;

        storage = new PlaylistStore();
        if(storage != null) {

            try
            {
                // Taken before the read, so the file's age excludes the time spent reading.
                long now = System.currentTimeMillis();

                // Try to load playlist from storage
                storage.load(this, filename);
                // When the read is cancelled or failed, p stays null; a failed read sets
                // ERROR_LOADING.
                if(!storage.isCancelled() && !storage.isFailed()) {

                    long stale = now - storage.timestamp; // file age
                    // maxstale of zero or less disables the age check. With the one-day default of
                    // 86400000 ms, a file 90000000 ms old is STALE and returns null. A negative
                    // age (timestamp ahead of the clock) is treated as stale too.
                    if(maxstale > 0 &&
                            (stale < 0 // file is from the future!?
                            || stale > maxstale))
                        setStatus(PlaylistStatus.STALE);
                    else {

                        // Obtain playlist from store
                        p = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }

                } //endif playlist not cancelled or mid-cancel
                else if(storage.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);

            } //end try:load
            catch (FileNotFoundException e)
            {
                // Kept apart from ERROR_LOADING so the STATUS extra can tell a missing file from a
                // failed read.
                setStatus(PlaylistStatus.NOT_FOUND);
            } //end catch:load
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            } //end catch:load

        } //endif storage obtained

        // Null for STALE, NOT_FOUND, ERROR_LOADING or a cancelled read.
        return p;
    }

    /**
     * Try to obtain the status as last stored by the playlist manager
     *
     * @param context Context to obtain shared preferences from
     *
     * @return
     *        <br>Last known status of the playlist manager.</br>
     *        <p>
     *        May return the unknown status <b>{@link PlaylistStatus#UNKNOWN}</b>
     *        where no status has been stored.
     *        </p>
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Must match the preference name and key used by setStatus. The name includes this class's
        // number, so this manager's status is kept apart from the others'.
        SharedPreferences playlistPrefs = context.
            getSharedPreferences("com.fennora.faridlatrach.Audio123832.PlaylistManager", Context.MODE_PRIVATE);
        if(playlistPrefs != null) {

            // Try get last status
            if(playlistPrefs.contains("STATUS"))
                status = PlaylistStatus.
                    valueOf(playlistPrefs.
                        getString("STATUS",
                            PlaylistStatus.UNKNOWN.name()));

        }

        return status;
    }

    /**
     * currentPlaylist is static: it is shared across instances and survives the service stopping.
     * EXPAND and SAVE operate on whatever was last set here, by LOAD or by EXPAND.
     */
    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }

    private void savePlaylist(Playlist p, String filename)
    {
        // Rejects a null playlist and a null or empty filename, ending in ERROR_SAVING.
        if(p != null && filename != null && !"".equals(filename)) {

            // Init playlist storage
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(p);
            if(storage == null) {
                return;
            }

            // Commit playlist to storage
            try
            {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast a status event
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);

                return; //break out to avoid error trappings

            } //end try:commit
            catch (IOException e)
            {
                e.printStackTrace();
                // Error save fallback
            } //end catch:commit

        } //endif params valid

        // Reached on rejected parameters or when writeFile threw IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * Store the right playlist manager status
     * in shared preferences for querying by
     * any UI components attached to this context
     */
    private void setStatus(PlaylistStatus status)
    {
        // The field is updated first, so broadcastError sends this status even when the preference
        // write does not happen.
        this.status = status;

        // Write current status on shared preferences
        SharedPreferences playlistPrefs = getSharedPreferences(
            "com.fennora.faridlatrach.Audio123832.PlaylistManager", Context.MODE_PRIVATE);
        if(playlistPrefs != null)
        {
            SharedPreferences.Editor
                playlistPrefsEditor = playlistPrefs.edit();
            if(playlistPrefsEditor != null)
            {
                playlistPrefsEditor.
                    putString("STATUS", status.name());
                // commit() is synchronous, so getStatus sees the new value as soon as this
                // returns.
                playlistPrefsEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        // Broadcast a status event
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());

        // Add filename if given
        if(filename != null)
            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);

        // Add playlist ID if given
        if(playlistId != null)
            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(broadcastIntent);
    }

    /**
     * These read the stored status, so any component with a context can call them. They report the
     * last written step even after the service is gone.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {

        // Check for playlist loading or expanding
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);

    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        // Check for playlist saving or expanding
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);

    }

    // Life cycle

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Cancel any work still under way

        // Don't abort a save op
        if(status != PlaylistStatus.SAVING)
        {
            // An ongoing save is never cancelled here; only a pending or running load is.
            if (storage != null && (storage.isPending() || storage.isRunning()))
                storage.state = CancelState.CANCELLED;
        }

        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            // Actions are specific to this class's number, but the extra keys are the same across
            // the numbered managers.
            if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                // Playlist file name
                String      m3uFilename         = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Max playlist age setting
                long        maxPlaylistAge      = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename means no load is tried and ERROR_LOADING is reported.
                if (m3uFilename != null && !"".equals(m3uFilename)) {

                    // Try to load playlist from storage
                    Playlist p = loadPlaylist(m3uFilename, maxPlaylistAge);

                    // Unless the user cancelled playlist load
                    if (!cancelled
                        && (storage == null || !storage.isCancelled())
                        && (expander == null || !expander.isCancelled())) {

                        // If playlist was retrieved from storage
                        if (p != null) {

                            // Broadcast a completion event
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast, so getCurrentPlaylist() already
                            // returns it when receivers run.
                            currentPlaylist = p;
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", m3uFilename);
                            sendBroadcast(broadcastIntent);
                        }
                        else
                        {
                            // Broadcast the reason the playlist was not loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", m3uFilename);
                            sendBroadcast(broadcastIntent);
                        }

                    } //endif playlist not cancelled or mid-cancel
                    else {
                        // A cancel takes precedence over a loaded playlist, which is dropped;
                        // currentPlaylist keeps its old value.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(m3uFilename, null);
                    }

                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(m3uFilename, null);
                }

            } //end action:load
            else if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.action.EXPAND".equals(action)) {

                // Without a current playlist, EXPAND ends in ERROR_EXPANDING and broadcasts no
                // playlist ID.
                setStatus(PlaylistStatus.EXPANDING);

                String playlistID = null;

                // Playlist to work on can't be null
                Playlist p = currentPlaylist;
                if(p != null)
                {
                    // ID of the playlist to expand
                    playlistID = p.getId();

                    // Item list Resource IDs
                    int filesResID = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResID = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // commit is true for a null filename too. savePlaylist then reports
                    // ERROR_SAVING after the EXPANDED broadcast.
                    boolean commit = (!"".equals(filename) &&
                                      intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // Expanded playlist, stays null unless expansion succeeds
                    Playlist expanded = null;

                    // No processing occurs
                    // if cancelled beforehand
                    if (cancelled)
                    {
                        // cancelled stays set for the life of this instance, so every later EXPAND
                        // it handles stops here.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    }
                    else
                    {

                    if (p != null) {

                        // Init resources to build the playlist with
                        Resources resources = getResources();
                        if (resources != null) {

                            String[] files = null;
                            String[] titles = null;
                            String[] descs = null;
                            String[] trackTypes = null;

                            // Init playlist expander
                            expander = new PlaylistBuilder(p.getId(), p.getName());
                            if (expander != null) {
                                if (cancelled)
                                    expander.cancel();

                                // Read the item lists from resources
                                files = resources.getStringArray(filesResID);
                                titles = resources.getStringArray(titlesResID);
                                descs = resources.getStringArray(descsResID);
                                trackTypes = resources.getStringArray(trackTypesResID);

                                // Build the expanded playlist from the item lists
                                expanded = expander
                                                .addTracks(files, titles, descs, trackTypes)
                                            .build();

                            } //endif expander

                        } //endif resources

                    } // endif p not null

                    } //endelse cancelled early

                    // Tested after the build so a cancel arriving mid-build overrides whatever
                    // build returned.
                    if (expander != null
                        && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Jump straight to broadcasting status
                        broadcastError(null, playlistID);
                    }
                    else if (expanded != null) {

                        // Update status
                        setStatus(PlaylistStatus.EXPANDED);

                        // If playlist was expanded from resource
                        if (expanded != null) {

                            // Broadcast a completion event
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so receivers see the expanded
                            // playlist. EXPANDED holds until savePlaylist changes the status.
                            currentPlaylist = expanded;
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(broadcastIntent);

                        }

                        // Commit playlist to storage if asked
                        if (commit)
                            savePlaylist(expanded, filename);

                    }
                    else
                    {
                        // Update status
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // Jump straight to broadcasting status
                        broadcastError(null, playlistID);
                    }

                }
                else
                {
                    // Update status
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // Jump straight to broadcasting status
                    broadcastError(null, null);
                }

            } //end action:expand
            else if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.action.SAVE".equals(action)) {

                // Also set inside savePlaylist, but setting it here means invalid input still
                // shows SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Playlist filename to commit to storage
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Playlist to commit to storage
                savePlaylist(currentPlaylist, filename);

            } //end action:save
            else if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.action.CANCEL".equals(action)) {

                // Handled in onStartCommand

            } //end action:cancel

        } //endif intent not null
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();
            // Runs on the main thread, so the flags reach work already running in onHandleIntent.
            if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.action.CANCEL".equals(action)) {

                // Flag the cancel request
                cancelled = true;

                // PlaylistStore cancel
                if (storage != null && status != PlaylistStatus.SAVING)
                    storage.state = CancelState.CANCELLED;
                // PlaylistBuilder cancel
                if (expander != null)
                    expander.cancel();

                // Stop processing ASAP
                stopSelf();

            } //endif cancel

        } //endif intent not null

        // CANCEL is still queued like any other intent and is a no-op in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
