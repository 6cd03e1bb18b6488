/*
 * Runs playlist work that arrives as intents, one at a time on the IntentService worker thread.
 * LOAD reads a stored playlist through PlaylistStore and keeps it only if its timestamp is within
 * a maximum age. EXPAND rebuilds the current playlist with PlaylistBuilder from four string-array
 * resources. SAVE writes the current playlist to a named file. Every step records its progress
 * with setStatus, which sets a field and commits it to private SharedPreferences, and reports
 * through a per-action broadcast or a shared ERROR broadcast. The static currentPlaylist links the
 * steps, and CANCEL is acted on in onStartCommand on the calling thread.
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
 * IntentService hands intents to onHandleIntent one by one, so LOAD, EXPAND and SAVE never overlap
 * within an instance. The fields are volatile because onStartCommand and onDestroy read and write
 * them from the main thread while the worker runs.
 */
public class Audio123842_PlaylistManager extends IntentService {
    /**
     * Static, so the playlist outlives each service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist callers for as long as the process lives.
     */
    private static Playlist currentPlaylist;
    /**
     * Store of the latest load or save, replaced on every loadPlaylist and savePlaylist call.
     * CANCEL and onDestroy mark it cancelled unless status is SAVING.
     */
    private volatile PlaylistStore store;
    /**
     * Builder of the latest EXPAND, assigned only there and never cleared, so the cancellation
     * test after a later LOAD also looks at the last builder.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by CANCEL and never reset here. Once it is true, a LOAD in this instance reports
     * CANCELLED_LOADING and an EXPAND returns early.
     */
    private volatile boolean cancelled;
    /**
     * The last status set in this instance. CANCEL and onDestroy read it to spare a running save,
     * and error broadcasts carry its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audio123842_PlaylistManager(){
        // The name given to IntentService labels its worker thread.
        super("Audio123842_PlaylistManager");
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy(){
        // A save in progress is left to finish. A load that is pending or running is marked
        // cancelled directly through its state field.
        if(status != PlaylistStatus.SAVING && store != null && (store.isPending() ||
                store.isRunning())){
            store.state = CancelState.CANCELLED;
        }
        // Cancels an expansion that is still pending or running when the service is destroyed.
        if(expander != null && (expander.isPending() || expander.isRunning())){
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if(null != intent){
            final String action = intent.getAction();
            if("com.fennora.faridlatrach.Audio123842.PlaylistManager.action.LOAD".equals(action)){
                // LOADING is committed before any work, so callers of isLoadingOrExpanding see the
                // load as in progress.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms (24 × 60 × 60 × 1000, one day) when the extra is absent.
                final long maxAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A missing or empty filename fails at once with ERROR_LOADING. When the name is
                // null, the ERROR broadcast carries no FILENAME extra.
                if(null == filename || "".equals(filename)){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else{
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load and takes priority: a playlist
                    // already read is discarded and currentPlaylist keeps its old value.
                    if(cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())){
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else{
                        if(null != playlist){
                            if(playlist != null){
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        "com.fennora.faridlatrach.Audio123842.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(
                                        Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced only on success, so a stale, missing
                                // or failed load leaves the previous playlist for EXPAND and SAVE.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else{
                            // A null result without cancellation carries whatever loadPlaylist
                            // last set as the STATUS extra, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers can tell the cases apart.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.fennora.faridlatrach.Audio123842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.
                                    CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
                                    status.name());
                            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else if("com.fennora.faridlatrach.Audio123842.PlaylistManager.action.EXPAND".equals(action)){
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever LOAD or setCurrentPlaylist last stored; with none it reports
                // ERROR_EXPANDING with no ids.
                Playlist playlist = Audio123842_PlaylistManager.currentPlaylist;
                if(null != playlist){
                    String playlistId = playlist.getId();
                    Resources resources;
                    String[] files;
                    String[] descs;
                    String[] cats;
                    // All four ids must name string-array resources, and each defaults to 0 when
                    // its extra is absent. getStringArray throws Resources.NotFoundException for
                    // an id with no resource, and this method does not catch it.
                    int filesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    int titlesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    int descsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    int catsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                    // A save needs both the SAVE_AFTER_EXPANDING flag and a filename that is not
                    // empty. A null filename still passes this test and is then refused by
                    // savePlaylist with ERROR_SAVING.
                    boolean saveWhenDone = !"".equals(filename) &&
                            intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);
                    // A CANCEL seen before building ends the request with a single
                    // CANCELLED_EXPANDING broadcast. The return skips the checks below, so nothing
                    // else is reported.
                    if(cancelled){
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else{
                        if(null != playlist){
                            resources = getResources();
                            if(null != resources){
                                // A new builder per request, seeded with the current playlist's id
                                // and name. It is stored in the field before tracks are added, so
                                // a CANCEL arriving meanwhile can reach it.
                                expander = new PlaylistBuilder(playlist.getId(),
                                        playlist.getName());
                                if(null != expander){
                                    // Checks the flag again because CANCEL may have run between
                                    // the first check and the assignment above, when the field
                                    // still held the previous builder.
                                    if(cancelled){
                                        expander.cancel();
                                    }
                                    files = resources.getStringArray(filesResId);
                                    String [] titles2 = resources.getStringArray(titlesResId);
                                    descs =
                                            resources.getStringArray(descsResId);
                                     cats =  resources.getStringArray(catsResId);
                                    // The result takes its id, name and description from the
                                    // current playlist, and its tracks from the four resource
                                    // arrays.
                                    playlist = expander.setDescription(playlist.getDescription()).
                                            addTracks(files,
                                                    titles2,
                                                    descs,
                                                    cats).
                                            build();
                                }
                                else{
                                    playlist = null;
                                }
                            }
                            else{
                                playlist = null;
                            }
                        }
                    }
                    // A builder cancelled during addTracks or build reports CANCELLED_EXPANDING
                    // even if build returned a playlist, and currentPlaylist stays unchanged.
                    if(null != expander && expander.isCancelled()){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else{
                        if(null != playlist){
                            setStatus(PlaylistStatus.EXPANDED);
                            if(null != playlist){
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        "com.fennora.faridlatrach.Audio123842.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(
                                        Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before the broadcast, so a receiver
                                // calling getCurrentPlaylist already gets the expanded playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // The save runs on this worker thread after the EXPANDED broadcast, so
                            // status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                            if(saveWhenDone){
                                savePlaylist(playlist, filename);
                            }
                        }
                        else{
                            // Reached when the playlist is null and the builder is not cancelled,
                            // for example when getResources returned null. An early cancellation
                            // has already returned above, so no cancelled guard is needed here.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else{
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if("com.fennora.faridlatrach.Audio123842.PlaylistManager.action.SAVE".equals(action)){
                // SAVE writes whatever currentPlaylist holds. If nothing has been loaded, expanded
                // or set, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio123842_PlaylistManager.
                        currentPlaylist;
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        if(null != intent){
            String action = intent.getAction();
            // CANCEL is handled here, before the intent is queued, because onHandleIntent would
            // only reach it after the running intent had finished.
            if("com.fennora.faridlatrach.Audio123842.PlaylistManager.action.CANCEL".equals(action)){
                cancelled = true;
                // A save in progress is never interrupted. Only a store used for loading is marked
                // cancelled.
                if(store != null && status != PlaylistStatus.SAVING){
                    store.state = CancelState.CANCELLED;
                }
                if(expander != null){
                    expander.cancel();
                }
                // Ending the service leads to onDestroy, which repeats the cancellation checks for
                // work that is still pending or running.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed to IntentService to be queued. No branch
        // in onHandleIntent matches CANCEL, so it does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the stored copy is fresh; otherwise returns null and leaves
     * the reason in status. A cancelled load leaves status unchanged; a failed one sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge){
        Playlist result = null;

        // The store is published in the field before loading, so CANCEL or onDestroy can mark it
        // during the load.
        store = new PlaylistStore();
        if(null != store){
            try{
                // The clock is read before the load, so age is measured from when the load
                // started.
                long currentTime = System.currentTimeMillis();
                store.load(this, filename);
                if(!store.isCancelled() && !store.isFailed()){
                    long age;
                    // For example, with maxAge 86400000, a timestamp 90000000 ms old gives STALE.
                    // A timestamp later than currentTime gives a negative age and is also STALE.
                    age = currentTime - store.timestamp;
                    // a non-positive maxAge disables the staleness check
                    if(maxAge > 0 && (age < 0 || age > maxAge)){
                        setStatus(PlaylistStatus.STALE);
                    }
                    else{
                        result = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if(store.isFailed()){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException e){
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e){
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the status that setStatus committed, using any ContextWrapper, and returns UNKNOWN if
     * none was ever written. valueOf throws IllegalArgumentException if the stored string names no
     * PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctxw){
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
                ctxw.getSharedPreferences(
                        "com.fennora.faridlatrach.Audio123842.PlaylistManager",
                        Context.MODE_PRIVATE);
        if(null != prefs && prefs.contains("STATUS")){
            result = PlaylistStatus.valueOf(prefs.
                    getString("STATUS",
                            PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }

    /**
     * Lets other components supply the playlist that the next EXPAND or SAVE works on, replacing
     * whatever LOAD or EXPAND stored.
     */
    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist,
                              String filename){
        // Requires a playlist and a filename that is not empty; otherwise reports ERROR_SAVING at
        // once. A new store wrapping the playlist replaces the field, and because status is
        // SAVING, CANCEL and onDestroy leave it alone.
        if(null != playlist && null != filename && !"".equals(filename)){
            boolean success = true;
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if(null != store){
                try{
                    store.save(this, filename);
                    // SAVED is committed only if save returns normally. On an IOException, status
                    // stays SAVING until the failure branch sets ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVED);
                }
                catch(IOException e){
                    e.printStackTrace();
                    success = false;
                }
                if(success){
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(
                            "com.fennora.faridlatrach.Audio123842.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
                else{
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else{
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status){
        // Updates the field, then commits the name synchronously with commit, so getStatus in any
        // component sees the new value before the next step or broadcast.
        this.status = status;
        SharedPreferences prefs =
                getSharedPreferences(
                        "com.fennora.faridlatrach.Audio123842.PlaylistManager",
                        Context.MODE_PRIVATE);
        if(null != prefs){
            SharedPreferences.Editor editor = prefs.edit();
            if(null != editor){
                editor.putString("STATUS",
                        status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename,
                                String playlistId){
        // Every failure and cancellation is reported through this one ERROR action. Receivers tell
        // them apart by the STATUS extra, and FILENAME or PLAYLIST_ID are added only when they are
        // not null.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.fennora.faridlatrach.Audio123842.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(
                Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
                status.name());
        if(null != filename){
            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if(null != playlistId){
            broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper ctxw){
        // Like the two helpers below, this rereads the committed status through getStatus, so it
        // answers even when no service instance exists.
        return getStatus(ctxw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctxw){
        PlaylistStatus status = getStatus(ctxw);
        return status == PlaylistStatus.LOADING || status ==
                PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctxw){
        PlaylistStatus status = getStatus(ctxw);
        return status == PlaylistStatus.SAVING || status ==
                PlaylistStatus.EXPANDING;
    }
}
