/*
 * Handles playlist loading, expansion and saving on the IntentService worker thread, taking one
 * queued intent at a time: LOAD turns a stored file into a playlist, EXPAND builds a new playlist
 * from the current one plus string-array resources whose ids come in the intent, and SAVE writes
 * the current playlist out. The playlist handed between these actions sits in a static field, so
 * LOAD (or setCurrentPlaylist) has to run first for EXPAND or SAVE to succeed. LOAD, EXPAND and
 * SAVE each record progress with setStatus, which stores the status in a field and in
 * SharedPreferences named after this class, so the static query helpers see it from elsewhere.
 * Outcomes are reported as broadcasts, and CANCEL is handled in onStartCommand by setting flags
 * the worker checks before and after its work.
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

import static com.fennora.faridlatrach.PlaylistStatus.*;

/**
 * An {@link IntentService} subclass for managing playlists in a background thread.
 */
public class Audio123697_PlaylistManager extends IntentService {

    /**
     * Written only by onStartCommand on the main thread and read by the worker, hence volatile; it
     * is never set back to false within an instance.
     */
    private volatile boolean cancelled;
    /**
     * Keeps the builder of the last EXPAND, so its cancelled state also makes a later LOAD in this
     * instance report CANCELLED_LOADING.
     */
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Points at the store of the latest load or save; CANCEL and onDestroy cancel it through this
     * field.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Static and therefore common to all instances and kept across onDestroy; written by LOAD and
     * EXPAND, read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load the given file into a playlist object.
     *
     * @param filename The file to load.
     * @param fileMaxAgeMillis The maximum age in milliseconds the file may be. Anything
     *                         older than this should be rejected
     */
    private Playlist loadPlaylist(String filename, long fileMaxAgeMillis) {
        Playlist result = null;
        // Assigned to the field before loading begins, so a cancellation arriving meanwhile
        // reaches this store.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // Taken before load so that time spent loading does not count toward the file's
                // age.
                long nowAtEndOfThisMethod = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // On cancellation the status stays as the caller left it (LOADING), and the caller
                // reports CANCELLED_LOADING.
                if ((playlistFile.isCancelled()) || (playlistFile.isFailed())) {
                    // If cancelled then forget everything & return null;
                    // if error then keep the error status but return null;
                    if (!playlistFile.isCancelled()) {
                        setStatus(ERROR_LOADING);
                    }
                } else {
                    // Example: a file written two hours ago gives fileAge 7200000, under the
                    // default limit of 86400000, so FRESH; one written two days ago gives STALE.
                    long fileAge = (nowAtEndOfThisMethod - playlistFile.timestamp);
                    // A limit of zero or less accepts any age; with a positive limit, a timestamp
                    // ahead of the clock (negative age) is treated as stale.
                    if ((fileMaxAgeMillis <= 0) || ((fileAge >= 0) && (fileAge <= fileMaxAgeMillis))) {
                        result = playlistFile.readPlaylist(this);
                        // Set to FRESH even if readPlaylist returns null, which the caller reports
                        // as PLAYLIST_NOT_LOADED with FRESH.
                        setStatus(FRESH);
                    } else {
                        setStatus(STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file is told apart as
                // NOT_FOUND.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return result;
    }

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Returns UNKNOWN until some instance has stored a status; afterwards the most recently
        // written value.
        PlaylistStatus result = UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.fennora.faridlatrach.Audio123697.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
           if (prefs.contains("STATUS")) {
               String statusName = prefs.getString("STATUS", UNKNOWN.name());
               // valueOf throws IllegalArgumentException for a stored name that is not a
               // PlaylistStatus constant.
               result = PlaylistStatus.valueOf(statusName);
            }
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        // Static, letting other components supply the playlist that a following EXPAND or SAVE
        // works on.
        currentPlaylist = newPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // True only after save returns normally; a null playlist, a null or empty filename or an
        // IOException all end in ERROR_SAVING and an ERROR broadcast.
        boolean saveResult = false;
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            // Nothing to save; reported as an error below
        } else {
            setStatus(SAVING);
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                // Written before the broadcast so receivers querying getStatus already see SAVED.
                setStatus(SAVED);
                // Broadcast completion
                Intent completionIntent = new Intent();
                completionIntent.setAction("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_SAVED");
                completionIntent.addCategory(Intent.CATEGORY_DEFAULT);
                completionIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(completionIntent);

                saveResult = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!saveResult) {
            // Must precede broadcastError, which copies the status field into the intent.
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() writes synchronously, so a getStatus call from another component right afterwards
     * sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field changes first, so the broadcasts carry the new status even when no preferences
        // are returned.
        status = newStatus;
        SharedPreferences sharedPrefs = getSharedPreferences("com.fennora.faridlatrach.Audio123697.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString("STATUS", newStatus.name());
                sharedPrefsEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies the status field as it stands, which is why each caller sets the status before
        // calling here.
        errorIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Based on the persisted value, so the answer stays available after the service has
        // stopped.
        return (getStatus(contextWrapper) == EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == LOADING) || (status == EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == SAVING) || (status == EXPANDING));
    }

    public Audio123697_PlaylistManager() {
        // Names the worker thread on which onHandleIntent runs.
        super("Audio123697_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (status != SAVING) { // We don't want to prematurely cancel the saving of a playlist file...
            // Only a store that is still pending or running is marked cancelled, by setting its
            // state directly.
            if ((playlistFile != null) && ((playlistFile.isPending()) || (playlistFile.isRunning()))) {
                playlistFile.state = CancelState.CANCELLED;
            }
        }
        // An EXPAND still in progress sees this cancellation and reports CANCELLED_EXPANDING.
        if ((playlistBuilder != null) && ((playlistBuilder.isPending()) || (playlistBuilder.isRunning()))) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.fennora.faridlatrach.Audio123697.PlaylistManager.action.LOAD".equals(action)) {

                // Stored before the filename is checked, so isLoadingOrExpanding is true
                // throughout the load.
                setStatus(LOADING);

                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                long maxFileAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // No load is attempted for a null or empty name; with null, the error broadcast
                // has no filename extra.
                if ((filename == null) || ("".equals(filename))) {

                    setStatus(ERROR_LOADING);
                    // Broadcast error
                    broadcastError(filename, null);

                } else {
                    Playlist playlist = loadPlaylist(filename, maxFileAge);
                    // Checked before the result, so a completed load is thrown away when any
                    // cancel flag is set.
                    if ((cancelled) ||
                            ((playlistFile != null) && (playlistFile.isCancelled())) ||
                            ((playlistBuilder != null) && (playlistBuilder.isCancelled()))) {
                        setStatus(CANCELLED_LOADING);
                        // Broadcast error
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Broadcast success
                        if (playlist != null) {
                            // Broadcast completion
                            Intent completionIntent = new Intent();
                            completionIntent.setAction("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            completionIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending, so a receiver can read the loaded playlist
                            // through getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            completionIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(completionIntent);
                        }
                    } else {
                        // Broadcast failure
                        Intent completionIntent = new Intent();
                        completionIntent.setAction("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        completionIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        // It is FRESH if readPlaylist returned null.
                        completionIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
                        completionIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(completionIntent);
                    }
                }

            } else if ("com.fennora.faridlatrach.Audio123697.PlaylistManager.action.EXPAND".equals(action)) {
                // Stored first so isExpanding reports true during the build.
                setStatus(EXPANDING);

                Playlist playlist = null;
                // Comes from LOAD or a previous EXPAND, so each EXPAND extends the result of the
                // one before.
                Playlist rootPlaylist = getCurrentPlaylist();

                if (rootPlaylist == null) {
                    setStatus(ERROR_EXPANDING);
                    // Broadcast error
                    broadcastError(null, null);
                } else {
                    String rootPlaylistId = rootPlaylist.getId();

                    // Any id whose extra is missing comes back as 0.
                    int filesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // Only an empty string prevents saving; a null filename goes on to
                    // savePlaylist, which reports ERROR_SAVING.
                    final boolean mightSaveExpandedPlaylist = (!"".equals(filename));
                    final boolean shouldSaveExpandedPlaylist = (intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    final boolean saveExpandedPlaylist = (mightSaveExpandedPlaylist && shouldSaveExpandedPlaylist);

                    // A CANCEL received earlier ends the expansion here, before any resource
                    // arrays are read.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        // Broadcast error
                        broadcastError(null, rootPlaylist.getId());

                        playlist = null;
                    } else {

                        Resources resources = null;
                        if (rootPlaylist != null) {
                            resources = getResources();
                        }

                        // Expand the playlist I've loaded
                        if (resources != null) {
                            // Create the playlist builder
                            playlistBuilder = new PlaylistBuilder(rootPlaylist.getId(), rootPlaylist.getName());

                            if (playlistBuilder != null) {
                                // Marking the builder cancelled before build routes the outcome to
                                // the cancelled branch below rather than EXPANDED.
                                if (cancelled) {
                                    playlistBuilder.cancel();
                                }
                                // Populate it with my files, titles, descriptions & track types
                                String[] files = (resources).getStringArray(filesResId),
                                        titles = (resources).getStringArray(titlesResId),
                                        descriptions = (resources).getStringArray(descriptionsResId),
                                        trackTypes = (resources).getStringArray(typesResId);
                                // The root playlist's description is kept.
                                playlist = playlistBuilder.
                                        setDescription(rootPlaylist.getDescription()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // Testing the status prevents a second cancellation broadcast for an expansion
                    // cancelled at the start.
                    if (status == CANCELLED_EXPANDING) {
                        // Already reported as cancelled above
                    } else if ((playlistBuilder != null) && (playlistBuilder.isCancelled())) {
                        // Then I previously marked it as cancelled and have to comply
                        setStatus(CANCELLED_EXPANDING);
                        // Broadcast error
                        broadcastError(null, rootPlaylistId);

                    } else {

                        if (playlist != null) {
                            // The EXPANDED broadcast goes out before any save, and a save
                            // afterwards leaves the status at SAVED or ERROR_SAVING.
                            setStatus(EXPANDED);
                            if (playlist != null) {
                                // Broadcast completion
                                Intent completionIntent = new Intent();
                                completionIntent.setAction("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                completionIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                completionIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(completionIntent);
                            }

                            if (saveExpandedPlaylist) {
                                // Saving happens within this intent, using the expanded playlist
                                // now held as current.
                                savePlaylist(playlist, filename);
                            }

                        } else {
                            setStatus(ERROR_EXPANDING);
                            // Broadcast error
                            broadcastError(null, rootPlaylistId);
                        }
                    }
                }
            } else if ("com.fennora.faridlatrach.Audio123697.PlaylistManager.action.SAVE".equals(action)) {
                // Covers the reject path of savePlaylist too, and keeps CANCEL and onDestroy from
                // cancelling the store during the save.
                setStatus(SAVING);

                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.fennora.faridlatrach.Audio123697.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }


    // Called after onCreate() and before onDestroy()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread when each intent arrives, so a CANCEL acts immediately rather
        // than after the intent being handled.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123697.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // A store in the middle of saving is not cancelled, the same rule onDestroy
                // applies.
                if (playlistFile != null && status != SAVING) {
                    playlistFile.state = CancelState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Stopping triggers onDestroy, which cancels a store or builder still pending or
                // running.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
