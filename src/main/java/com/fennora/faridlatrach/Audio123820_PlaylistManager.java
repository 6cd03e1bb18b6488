/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time in arrival order, and reports each outcome by broadcast. A LOAD reads a file through
 * PlaylistStore and, if it is fresh, puts the playlist in the static currentPlaylist. An EXPAND
 * rebuilds that playlist with PlaylistBuilder from four string-array resources and may then save
 * it, while a SAVE writes currentPlaylist to a file. Every step writes a PlaylistStatus to a field
 * and to SharedPreferences, which the static query methods read. A CANCEL intent is acted on in
 * onStartCommand, outside the queue, by flagging the running store or builder.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio123820_PlaylistManager extends IntentService {

	/**
	 * Request actions; CANCEL is also passed on to the queue, but does nothing when it gets there.
	 */
	static final String ACTION_LOAD = "com.fennora.faridlatrach.Audio123820.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.fennora.faridlatrach.Audio123820.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.fennora.faridlatrach.Audio123820.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.fennora.faridlatrach.Audio123820.PlaylistManager.action.CANCEL";
	/**
	 * Result actions sent back to callers; each carries CATEGORY_DEFAULT and the filename or
	 * playlist id it concerns.
	 */
	static final String ACTION_PLAYLIST_LOADED = "com.fennora.faridlatrach.Audio123820.PlaylistManager.broadcast.PLAYLIST_LOADED"; 
	static final String ACTION_PLAYLIST_NOT_LOADED = "com.fennora.faridlatrach.Audio123820.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; 
	static final String ACTION_PLAYLIST_SAVED = "com.fennora.faridlatrach.Audio123820.PlaylistManager.broadcast.PLAYLIST_SAVED"; 
	static final String ACTION_PLAYLIST_EXPANDED = "com.fennora.faridlatrach.Audio123820.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; 
	/**
	 * ERROR broadcasts carry the status name in EXTRA_STATUS, so every caller of broadcastError
	 * sets the status just before calling it.
	 */
	static final String ACTION_PLAYLIST_ERROR = "com.fennora.faridlatrach.Audio123820.PlaylistManager.broadcast.ERROR"; 
	/**
	 * Extras read from request intents; absent resource ids default to 0 and an absent max age
	 * defaults to PLAYLIST_DEFAULT_EXPIRY_MILLISECS.
	 */
	static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Preference file and key that hold the last status as an enum name, written by setStatus and
	 * read back by getStatus.
	 */
	static final String PREFS_PLAYLIST_MANAGER = "com.fennora.faridlatrach.Audio123820.PlaylistManager";
	static final String PREFS_KEY_PLAYLIST_MANAGER_STATUS = "STATUS";

	/**
	 * Computed in int arithmetic: 1000*60*60*24 = 86,400,000, well inside the int range before it
	 * is widened to long.
	 */
	static final long PLAYLIST_DEFAULT_EXPIRY_MILLISECS = 1000 * 60 * 60 * 24; // 1 day

	/**
	 * Assigned on the worker thread but read and cancelled from the main thread in onStartCommand
	 * and onDestroy, hence volatile; each load or save replaces store with a new instance.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;
	/**
	 * Raised by a CANCEL intent; the worker checks it after a load and before and during an
	 * expand.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives the service instance and is shared through getCurrentPlaylist and
	 * setCurrentPlaylist; here it changes only after a successful load or expand.
	 */
	private static Playlist currentPlaylist;

	/**
	 * In-memory copy of the persisted status, used for the SAVING checks during cancellation and
	 * for the status extra in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio123820_PlaylistManager() {
		super("Audio123820_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return(currentPlaylist);
	}
	
	/**
	 * Returns null unless the file opened and is fresh. Age is measured from just before opening.
	 * A max age of 0 or less disables expiry. A negative age (timestamp in the future) counts as
	 * stale. Example: max 86,400,000 with a file 2 days old gives 172,800,000 > max, so STALE. A
	 * cancelled open leaves the status unchanged; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, 
			long maxPlaylistFileAgeMillisecs) {
		Playlist newPlaylist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					if (maxPlaylistFileAgeMillisecs <= 0
							|| (age >= 0 && age <= maxPlaylistFileAgeMillisecs)) {
						newPlaylist = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to report NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return(newPlaylist);
	}

	/**
	 * Reads the persisted status from any context, even one where the service is not running, and
	 * gives UNKNOWN when the key has never been written.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_KEY_PLAYLIST_MANAGER_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
		return(status);
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Either broadcasts PLAYLIST_SAVED or sets ERROR_SAVING and broadcasts an error; a null
	 * playlist, a null or empty filename, and an IOException from save all take the error path.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean savedOK = false;
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null)
			{
				try {
					store.save(this, filename);
					savedOK = true;
					setStatus(PlaylistStatus.SAVED);
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_SAVED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
				} catch (IOException e) {
						e.printStackTrace();
				}
			}
		}

		if (!savedOK)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit() writes synchronously, so a getStatus call made after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREFS_KEY_PLAYLIST_MANAGER_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status field at the moment of the call, which is why callers set the status first.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcast);
	}
	
	/**
	 * These checks read the persisted status, so they reflect the last status written, not whether
	 * the service is alive.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return(getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Stops unfinished work on teardown, but a store is left alone while the status is SAVING, so
	 * a write is not cut short.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && store != null
				&& (store.isRunning() || store.isPending()))
			store.state = CancelState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread; LOAD sets LOADING first, so the status reads as busy for the
	 * whole load.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) 
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxPlaylistFileAgeMillisecs = 
                		intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_DEFAULT_EXPIRY_MILLISECS);
				// A null or empty filename fails at once as ERROR_LOADING; the error broadcast
				// then leaves out a null filename.
				if (filename != null && !"".equals(filename))
				{
					Playlist loadedPlaylist = loadPlaylist(filename,
							maxPlaylistFileAgeMillisecs);
					// A CANCEL can arrive from onStartCommand while loadPlaylist runs, so this is
					// checked after it returns; any one of the three signals discards the result
					// as CANCELLED_LOADING.
					if (!cancelled && (store == null || !store.isCancelled())
							&& (expander == null || !expander.isCancelled())) 
					{
						if (loadedPlaylist != null) 
						{
							if (loadedPlaylist != null) 
							{
								Intent broadcast = new Intent();
								broadcast.setAction(ACTION_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = loadedPlaylist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
									sendBroadcast(broadcast);
							}
						} else {
							// No playlist means the file was stale, missing or unreadable, and the
							// status extra, such as STALE or NOT_FOUND, tells the receiver which.
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever the last LOAD or setCurrentPlaylist left here; with
                // nothing there it ends as ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
				if (playlist != null)
				{
					playlistId = playlist.getId();
	                int pathsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // A null filename still passes the empty-string test; savePlaylist then
	                // rejects it as ERROR_SAVING after the EXPANDED broadcast has gone out.
	                boolean scheduledSave = 
	                		!"".equals(filename) &&
	                		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Snapshot of the flag, so the reporting step below knows that this branch has
					// already sent the cancellation.
					boolean cancelledEarly = cancelled;
					if (cancelledEarly) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else if (playlist != null)
					{
						Resources res = getResources();
						if (res != null) 
						{
							expander = new PlaylistBuilder(playlist.getId(), 
															playlist.getName());
							if (expander != null)
							{
								// Covers a CANCEL that arrived after the snapshot but before
								// expander was assigned, when onStartCommand had no builder to
								// reach.
								if (cancelled)
									expander.cancel();
								// A resource id of 0 or one that does not exist makes
								// getStringArray throw Resources.NotFoundException, which
								// propagates out of onHandleIntent.
								String[] paths = res.getStringArray(pathsResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// The result keeps the current playlist's id, name and description,
								// with the tracks from the resource arrays.
								expandedPlaylist =
									expander.setDescription(playlist.getDescription())
												.addTracks(paths, titles, descriptions, trackTypes)
												.build();
							}
						}
					}
	
					if (cancelledEarly)
					{
						// The cancellation was already reported above.
					}
					else if (expander != null && expander.isCancelled()) 
					{
						// A builder that was cancelled during the build causes the result to be
						// discarded, even if build returned a playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) 
					{
						// currentPlaylist is replaced before any save, so a failed save still
						// leaves the expanded playlist in memory, with status ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
								sendBroadcast(broadcast);
						}
						
						if (scheduledSave) 
						{
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; if it is null, the result
                // is ERROR_SAVING and an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while earlier
     * work is still running. It raises the flag, cancels the builder, and cancels the store unless
     * the status is SAVING, then asks the service to stop. The intent is still handed to super and
     * queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (store != null && status != PlaylistStatus.SAVING)
            	store.state = CancelState.CANCELLED;
            if (expander != null)
            	expander.cancel();
			stopSelf();
		}

	    return super.onStartCommand(intent, flags, startId);
	}
}
