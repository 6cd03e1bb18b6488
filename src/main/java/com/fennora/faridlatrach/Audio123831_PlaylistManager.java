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
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread. It
 * records each step as a PlaylistStatus in shared preferences and reports results by broadcast.
 * CANCEL is acted on in onStartCommand, because a queued intent would only run after the work it
 * is meant to stop.
 */
public class Audio123831_PlaylistManager extends IntentService {

    // Playlist being operated on
    private static Playlist currentPlaylist;

    // Playlist storage
    private volatile PlaylistStore       storage;

    // Playlist item expander
    private volatile PlaylistBuilder     expander;

    // Volatile cancellation flag
    private volatile boolean             cancelled;

    /**
     * Last status set by setStatus. broadcastError and PLAYLIST_NOT_LOADED read it, so the status
     * must be set before those broadcasts are sent.
     */
    private volatile PlaylistStatus      status = PlaylistStatus.UNKNOWN;

    public Audio123831_PlaylistManager() {
        super("Audio123831_PlaylistManager");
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
                // The clock is read before the file, so the time the read takes doesn't count
                // toward the file's age.
                long now = System.currentTimeMillis();

                // Try to load playlist from storage
                storage.load(this, filename);
                // A read that is cancelled or failed leaves p null; a failed one sets
                // ERROR_LOADING.
                if(!storage.isCancelled() && !storage.isFailed()) {

                    long stale = now - storage.timestamp; // file age
                    // A maxstale of zero or less turns the age check off. With the default of
                    // 86400000 ms (one day), a file written 90000000 ms ago is STALE and no
                    // playlist is returned. A timestamp ahead of the clock also counts as stale.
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
                // A missing file is kept apart from read errors, so receivers can tell NOT_FOUND
                // from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } //end catch:load
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            } //end catch:load

        } //endif storage obtained

        // Null whenever the status is STALE, NOT_FOUND or ERROR_LOADING, or the read was
        // cancelled.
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

        // Same preference file and key that setStatus writes. The name holds this class's number,
        // so each manager keeps its own status.
        SharedPreferences playlistPrefs = context.
            getSharedPreferences("com.fennora.faridlatrach.Audio123831.PlaylistManager", Context.MODE_PRIVATE);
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
     * currentPlaylist is static, so every instance of this service shares it and it outlives each
     * one. EXPAND and SAVE work on whatever was set here or by the last LOAD or EXPAND.
     */
    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }

    private void savePlaylist(Playlist p, String filename)
    {
        // A null playlist or a null or empty filename goes straight to ERROR_SAVING.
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
                broadcastIntent.setAction("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.PLAYLIST_SAVED");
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

        // Reached when the parameters are rejected or writeFile threw IOException.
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
        // The field is set first, so a following broadcastError carries this status even if the
        // preference write is skipped.
        this.status = status;

        // Write current status on shared preferences
        SharedPreferences playlistPrefs = getSharedPreferences(
            "com.fennora.faridlatrach.Audio123831.PlaylistManager", Context.MODE_PRIVATE);
        if(playlistPrefs != null)
        {
            SharedPreferences.Editor
                playlistPrefsEditor = playlistPrefs.edit();
            if(playlistPrefsEditor != null)
            {
                playlistPrefsEditor.
                    putString("STATUS", status.name());
                // commit() writes synchronously, so a getStatus call made after this returns sees
                // the new value.
                playlistPrefsEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        // Broadcast a status event
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.ERROR");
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
     * These checks read the stored status, not the field. They work from any component with a
     * context and still report the last written step after this service has stopped.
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
            // A save in progress is left to finish; only a pending or running load is cancelled.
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
            // Action strings carry this class's number, while the extra keys are shared with the
            // other numbered managers.
            if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                // Playlist file name
                String      m3uFilename         = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Max playlist age setting
                long        maxPlaylistAge      = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A missing or empty filename skips the load and reports ERROR_LOADING.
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
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so receivers calling getCurrentPlaylist()
                            // already get the loaded playlist.
                            currentPlaylist = p;
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", m3uFilename);
                            sendBroadcast(broadcastIntent);
                        }
                        else
                        {
                            // Broadcast the reason the playlist was not loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", m3uFilename);
                            sendBroadcast(broadcastIntent);
                        }

                    } //endif playlist not cancelled or mid-cancel
                    else {
                        // Any cancel flag wins over a loaded result; p is dropped and
                        // currentPlaylist is left unchanged.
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
            else if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.action.EXPAND".equals(action)) {

                // EXPAND needs a current playlist; without one it ends in ERROR_EXPANDING with no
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
                    // A null filename still lets commit be true. savePlaylist then ends in
                    // ERROR_SAVING after the EXPANDED broadcast.
                    boolean commit = (!"".equals(filename) &&
                                      intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // Expanded playlist, stays null unless expansion succeeds
                    Playlist expanded = null;

                    // No processing occurs
                    // if cancelled beforehand
                    if (cancelled)
                    {
                        // cancelled is never cleared in this instance, so once CANCEL arrives
                        // every later EXPAND handled by the same instance ends here.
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

                    // Checked after the build, so a cancel that lands during the build wins over
                    // any result it returned.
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
                            broadcastIntent.setAction("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers get the expanded playlist. The
                            // status stays EXPANDED until savePlaylist moves it on.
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
            else if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.action.SAVE".equals(action)) {

                // Set here as well as in savePlaylist, so invalid input still passes through
                // SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Playlist filename to commit to storage
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Playlist to commit to storage
                savePlaylist(currentPlaylist, filename);

            } //end action:save
            else if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.action.CANCEL".equals(action)) {

                // Handled in onStartCommand

            } //end action:cancel

        } //endif intent not null
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();
            // This runs on the main thread while onHandleIntent may still be busy, so the cancel
            // flags are set here.
            if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.action.CANCEL".equals(action)) {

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

        // Every intent, CANCEL included, is still queued; CANCEL then does nothing in
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
