/*
 * Runs playlist jobs on an IntentService worker thread. LOAD reads a stored playlist file and
 * checks whether it is fresh, EXPAND builds a new playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a named file. Every step records
 * its status in a field and in this class's own preferences file, which the static query methods
 * read, and announces its result by broadcast on this class's action names. A static current
 * playlist passes results from LOAD or EXPAND to a later EXPAND or SAVE. CANCEL is handled in
 * onStartCommand, outside the job queue.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio123850_PlaylistManager extends IntentService
{
	/**
	 * One static slot for this class, kept apart from the other manager class; it holds the result
	 * of the last successful LOAD or EXPAND.
	 */
	private static Playlist 		currentPlaylist;	
	/**
	 * Volatile because the main thread sets its state to CANCELLED while the worker thread loads
	 * or saves through it.
	 */
	private volatile PlaylistStore	 			cache;
	private volatile PlaylistBuilder 			expander;
	/**
	 * Once set by CANCEL, it stays set for this instance, so later LOAD and EXPAND jobs report
	 * cancellation.
	 */
	private volatile boolean 					cancelled;
	private volatile PlaylistStatus 			status = PlaylistStatus.UNKNOWN;	

	
	
	// Constructor
	//============
	
	public Audio123850_PlaylistManager()
	{
		super("Audio123850_PlaylistManager");
	}
	
	
	// Methods
	//========
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	

	/**
	 * Returns null unless a valid, fresh file was read. Status then shows why: STALE, NOT_FOUND or
	 * ERROR_LOADING. It stays LOADING when the load is cancelled, and an invalid file gives
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String name, long maxAge)
	{ 
		long curTime, cacheTime;
		Playlist result = null;
		
		// Try to load serialized playlist object
		cache = new PlaylistStore();
		if (cache != null)
			try
			{
				curTime = System.currentTimeMillis();
				cache.load(this, name);
				if (!cache.isCancelled() && !cache.isFailed())
				{
					// The age is in milliseconds. For example, with maxAge 3600000, a file saved
					// 7200000 ms ago is STALE and is not read, while one saved 600000 ms ago is
					// read. A future timestamp gives a negative age and counts as stale. A maxAge
					// of 0 or below accepts any age.
					cacheTime = curTime - cache.timestamp;
					if (maxAge > 0 && (cacheTime < 0 || cacheTime > maxAge)) // Need to refresh
						setStatus(PlaylistStatus.STALE);
					else
					{
						result = cache.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (cache.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e) { setStatus(PlaylistStatus.NOT_FOUND); }
			catch (IOException e) { e.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); }
		
		return result;
	}
	
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// The preferences file name carries this class's prefix, so its status is kept apart from
		// the other manager. When the key is absent, the result is UNKNOWN.
		SharedPreferences prefs = context.getSharedPreferences("com.fennora.faridlatrach.Audio123850.PlaylistManager", 0);
		if (prefs != null && prefs.contains("STATUS"))		
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String name)
	{
		// Any missing input, or an IOException during save, ends in ERROR_SAVING and an ERROR
		// broadcast that carries the filename when one was given.
		if (playlist != null && name != null && !"".equals(name))
		{
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(playlist);
			if (cache == null)
				return;
			try
			{
				cache.save(this, name);
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", name);
				sendBroadcast(i);
				return;
			}
			catch (IOException e) { e.printStackTrace(); }
		}
		setStatus(PlaylistStatus.ERROR_SAVING);	
		broadcastError(name, null);
	}
	
	private void setStatus(PlaylistStatus status)
	{
		// Updating the field before persisting keeps broadcastError and the NOT_LOADED extra in
		// step with the stored status.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.Audio123850.PlaylistManager", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("STATUS", status.name());
				// commit is synchronous, so the new status is on disk before any broadcast that
				// follows.
				edit.commit();
			}
		}
	}		
	
	private void broadcastError(String playlistFilename, String playlistID)
	{
		Intent intent = new Intent();
		intent.setAction("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read from the field, so each caller sets the failure status before calling
		// this.
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
		if (playlistFilename != null)
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", playlistFilename);
		if (playlistID != null)
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		// These checks use the persisted status, so they need only a Context.
		return getStatus(context) == PlaylistStatus.EXPANDING;	
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
		

	// Methods of IntentService
	//=========================

	@Override
	public void onCreate()
	{
        super.onCreate();
	}

	/**
	 * A save is not interrupted, while a pending or running load is marked cancelled. Any active
	 * builder is cancelled before IntentService shuts down its worker.
	 */
	@Override
	public void onDestroy()
	{
		// Cancel load or save operation if in progress
		if (status != PlaylistStatus.SAVING)
			if (cache != null)
				if (cache.isPending() || cache.isRunning())
					cache.state = CancelState.CANCELLED;

		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
	}

	@Override 
	protected void onHandleIntent(Intent intent)
	{
		String 		action;

		if (intent != null)
		{
			// Runs on the worker thread, so slow file and resource work stays off the main thread.
			action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");				
				long maxAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename))
				{
					// A cancelled load ends up as CANCELLED_LOADING, not PLAYLIST_NOT_LOADED.
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// Broadcast that load playlist completed. If failed the playlist is null
					if (cancelled || (cache != null && cache.isCancelled()) || 
						(expander != null && expander.isCancelled()))
					{
						// Cancellation is decided by the instance flag, the store's state, or an
						// expander left cancelled by an earlier EXPAND.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent i = new Intent();
							i.setAction("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Setting the shared playlist before broadcasting lets receivers read
							// it as soon as they get PLAYLIST_LOADED.
							Audio123850_PlaylistManager.setCurrentPlaylist(playlist);
							i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					}
					else
					{
						Intent i = new Intent();
						i.setAction("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				}
				else
				{ 
					// A null or empty filename fails without any file access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// With no current playlist, EXPAND fails with an ERROR broadcast that carries
				// neither a filename nor an ID.
				Playlist 	playlist = Audio123850_PlaylistManager.getCurrentPlaylist();
				
				if (playlist != null)
				{
					Playlist newPlaylist;
					String playlistID = playlist.getId();
					int filesResourceID = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceID = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceID = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceID = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String playlistFilename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
					// The save only happens with a non-empty filename and SAVE_AFTER_EXPANDING
					// true; a null filename later makes savePlaylist report ERROR_SAVING.
					boolean toSave = !"".equals(playlistFilename) && intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Resources res;
					
					// Expand Playlist
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						newPlaylist = null;
					}
					else if ((playlist != null) && ((res = getResources()) != null))
					{
						expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
						if (expander != null)
						{
							// A CANCEL may land after the first flag test but before expander was
							// assigned, so the flag is tested again and passed on to the builder.
							if (cancelled)
								expander.cancel();
							// The four arrays go to addTracks in this order, with the descriptions
							// array passed as verses.
							String[] files = res.getStringArray(filesResourceID);					
							String[] titles = res.getStringArray(titlesResourceID);
							String[] verses = res.getStringArray(descriptionsResourceID);
							String[] trackTypes = res.getStringArray(trackTypesResourceID);
							newPlaylist = expander
								.setDescription(playlist.getDescription())
								.addTracks(files, titles, verses, trackTypes)
								.build();
						}
						else
							newPlaylist = null;
					}
					else
						newPlaylist = null;						

					// An early cancellation was already broadcast, so it is skipped here instead
					// of being reported again as ERROR_EXPANDING.
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// Cancellation was already reported before the build
					}
					else if ((expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (newPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null)
						{
							// Broadcast PLAYLIST_EXPANDED
							Intent i = new Intent();
							i.setAction("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before
							// PLAYLIST_EXPANDED goes out with its ID.
							Audio123850_PlaylistManager.setCurrentPlaylist(newPlaylist);
							i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(i);
						}
						
						if (toSave)
							savePlaylist(newPlaylist, playlistFilename);
					}	
					else
					{ 
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else
				{ 
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.action.SAVE".equals(action))
			{		
				// Save current playlist. Broadcast PLAYLIST_SAVED or ERROR
				setStatus(PlaylistStatus.SAVING);
				// The status reads SAVING even when savePlaylist then rejects a null playlist or
				// filename and moves it to ERROR_SAVING.
				savePlaylist(Audio123850_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));						
			}
			else if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}
		
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
		if (intent != null)
		{
			String action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				
				// Like onDestroy, this leaves a running save to finish and cancels only a load.
				if (cache != null && status != PlaylistStatus.SAVING)
					cache.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// stopSelf ends the service, and onDestroy then cancels anything still pending or
				// running.
				stopSelf();
			}
		}
        // The intent still reaches IntentService's queue; for CANCEL, onHandleIntent does nothing
        // further.
        return super.onStartCommand(intent, flags, startId);
    }
}
