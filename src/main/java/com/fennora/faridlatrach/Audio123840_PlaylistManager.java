/*
 * Handles playlist requests sent as intents on an IntentService worker thread, one at a time, and
 * announces each result by broadcast. LOAD fills a PlaylistStore from a file, refuses it if older
 * than the allowed age, and otherwise stores it in the static playlist read by getCurrentPlaylist.
 * EXPAND builds a new playlist from that one plus four string-array resources through a
 * PlaylistBuilder and can save it afterwards; SAVE writes the static playlist out. Each change of
 * PlaylistStatus is kept in a volatile field and written to SharedPreferences, where getStatus and
 * the status helpers read it. CANCEL is handled in onStartCommand, which sets the cancelled flag
 * and marks the current store or builder cancelled, except that a save is allowed to finish.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class Audio123840_PlaylistManager extends IntentService {

	/*
	 * Requests
	 */
	private static final String ACTION_LOAD = "com.fennora.faridlatrach.Audio123840.PlaylistManager.action.LOAD";					// File must already exist
	private static final String ACTION_EXPAND = "com.fennora.faridlatrach.Audio123840.PlaylistManager.action.EXPAND";				// Current playlist (static private variable)
	private static final String ACTION_SAVE = "com.fennora.faridlatrach.Audio123840.PlaylistManager.action.SAVE";				// Current playlist (static private variable)
  	private static final String ACTION_CANCEL = "com.fennora.faridlatrach.Audio123840.PlaylistManager.action.CANCEL";			// Cancel current request
    
	/*
	 * Broadcasts
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast when LOAD returns no playlist and was not cancelled, carrying EXTRA_STATUS such as
	 * STALE or NOT_FOUND together with EXTRA_FILENAME.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Built by broadcastError with EXTRA_STATUS plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID when
	 * either is known.
	 */
	private static final String BROADCAST_ERROR = "com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.ERROR";
	
	/*
	 * Request extras (input)
	 */
	public static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
	/**
	 * When absent the limit is 86400000 ms, one day; zero or less disables the age check so any
	 * readable file passes.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";
 	/**
 	 * Ids of string-array resources used by EXPAND; a missing extra yields 0, which goes straight
 	 * to getStringArray.
 	 */
 	public static final String EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  	/**
  	 * Has no effect when EXTRA_FILENAME is the empty string.
  	 */
  	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";	

	/*
	 * Broadcast extras (output)
	 */
	public static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";
	/**
	 * Attached to the expanded broadcast and to errors raised during EXPAND.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";

	/*
	 * Module-wide constants
	 */
	private static final String PLAYLIST_MANAGER_PREFERENCES = 
				"com.fennora.faridlatrach.Audio123840.PlaylistManager";
	
	/*
	 * Data used by multiple modules within the application
	 */

	private static Playlist playlist;
	
	/*
	 * Module data accessed outside service
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Each load and each save installs a new store here, which lets onDestroy and a cancel request
	 * mark it cancelled.
	 */
	private volatile PlaylistStore cache;
	/**
	 * A fresh builder per EXPAND, held in a field so a cancel from another thread can reach it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Only a CANCEL request sets this and nothing here resets it, so later requests to this
	 * instance see it as well.
	 */
	private volatile boolean cancelled;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio123840_PlaylistManager() {
		super(Audio123840_PlaylistManager.class.getSimpleName());
	}
	
 	/**
 	 * Null until a successful LOAD or a call to setCurrentPlaylist.
 	 */
 	static Playlist getCurrentPlaylist() {
		return playlist;
	}

	/**
	 * Gives back a playlist only for a loaded, fresh file and null otherwise, leaving the reason
	 * in status. Example with maxAge 86400000: timeNow 100000000 and timestamp 20000000 make an
	 * age of 80000000, inside the limit, so the playlist is read and status is FRESH; timestamp
	 * 10000000 makes 90000000, over the limit, so status is STALE and null comes back.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		Playlist loadedPlaylist = null;
		cache = new PlaylistStore();
		if (cache != null) {
			try {

				/*
				 * Load playlist and timestamp from file into cache.
				 */
				long timeNow = System.currentTimeMillis();
				// FileNotFoundException is caught ahead of IOException, so a missing file ends as
				// NOT_FOUND rather than ERROR_LOADING.
				cache.load(this, filename);
				if (!cache.isCancelled() && !cache.isFailed()) {

				// timeNow was read before load, so loading time is not counted as age.
				long fileAgeMillisecs = timeNow - cache.timestamp;

					// A negative age, meaning a timestamp in the future, also counts as stale.
					if ((maxAgeMillisecs > 0) && 
							((fileAgeMillisecs < 0) || (fileAgeMillisecs > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						loadedPlaylist = cache.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (cache.isFailed()) {
					// A cancelled store that did not fail leaves status at LOADING, and the caller
					// then reports CANCELLED_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;

	}

	/**
	 * Reads the status saved by setStatus, so callers need no reference to the running service;
	 * UNKNOWN comes back when none has been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences =
				contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
			currentStatus = PlaylistStatus.valueOf(
					sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return currentStatus;
	}

	static void setCurrentPlaylist(Playlist setCurrentPlaylist) {
		playlist = setCurrentPlaylist;
	}

	/**
	 * A null playlist or a null or empty filename skips writing and ends in ERROR_SAVING with an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist savedPlaylist, String filename) {
		
		if ( (savedPlaylist != null) && (filename != null) && !"".equals(filename) ) {
			
			/*
			 * Write playlist and timestamp from cache into file
			 */
			setStatus(PlaylistStatus.SAVING);
			// Replacing cache with the save store makes this write visible to onDestroy and to
			// cancel. With status SAVING, onDestroy and a cancel request leave it running.
			cache = new PlaylistStore(savedPlaylist);
			if (cache == null) {
				return;
			}
			try {
				// An IOException is printed and then reported as ERROR_SAVING by the code after
				// the if.
				cache.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				/*
				 * Send broadcast that playlist saved.
				 */
	    		Intent broadcastIntent = new Intent();
	    		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
	    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	    		sendBroadcast(broadcastIntent);

	    		// This return keeps success from reaching the error tail.
	    		return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);

	}
	
  	/**
  	 * Callers set the status before broadcasting, since broadcastError and the not-loaded
  	 * broadcast read this field.
  	 */
  	private void setStatus(PlaylistStatus setStatus) {
		
		/*
		 * Keep current status in memory and persist it in SharedPreferences
		 * so that clients can query it.
		 */
		status = setStatus;

		SharedPreferences sharedPreferences =
				getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {			
			SharedPreferences.Editor premfsEditor = sharedPreferences.edit();
			if (premfsEditor != null) {
				premfsEditor.putString("STATUS", setStatus.name());
				// commit is synchronous, so getStatus called just after returns the new value.
				premfsEditor.commit();
			}
		}

	}
	
	/**
	 * Sends whatever status was set last, so callers set the failure status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {

		/*
		 * Send broadcast error message with the current status.
		 */
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);

	}

	/**
	 * These helpers use the persisted status rather than the field, so they work from any
	 * ContextWrapper outside the service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = getStatus(contextWrapper);
		return ((playlistStatus == PlaylistStatus.LOADING) ||
				(playlistStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = getStatus(contextWrapper);
		return ((playlistStatus == PlaylistStatus.SAVING) ||
				(playlistStatus == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish so the file is written whole.
		if ((status != PlaylistStatus.SAVING) && (cache != null) && (cache.isPending() || cache.isRunning())) {
			
			/*
			 * Unless saving, destroy forces cancellation of an unfinished
			 * cache operation.
			 */
			cache.state = CancelState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent after another, so LOAD, EXPAND and SAVE
	 * never overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				/*
				 * Step 1. Load playlist from file.
				 */
				
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if ( (filename != null) && !"".equals(filename) ) {

					/*
					 * Initialize playlist
					 */
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation is tested before the result, so a playlist loaded while a
					// cancel came in is discarded and reported as CANCELLED_LOADING.
					if (cancelled || (cache != null) && cache.isCancelled() ||
							(expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (loadedPlaylist != null) {

						/*
						 * Send broadcast that playlist loaded.
						 */
						if (loadedPlaylist != null) {

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is set before the broadcast so that receivers
							// calling getCurrentPlaylist get the new one.
							playlist = loadedPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);

						};

					}
					else {
						
						/*
						 * Send broadcast playlist not loaded.
						 */

						Intent broadcastIntent = new Intent();
						// No playlist here means the file was stale, missing or unreadable; the
						// status set in loadPlaylist says which.
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);

					}

				}
				else {

					// loadPlaylist is never called with a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				}

			}
			else if (ACTION_EXPAND.equals(action)) {			

				/*
				 * Step 2. Expand playlist.
				 */
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy so that a setCurrentPlaylist call from another thread cannot swap the
				// playlist mid-build.
				Playlist existingPlaylist = playlist;
				if (existingPlaylist != null) {

					Playlist finalPlaylist = null;					
					// Taken now so error broadcasts can name the playlist even if building fails.
					String playlistId = existingPlaylist.getId();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A null filename keeps the flag, and savePlaylist then reports ERROR_SAVING.
					if ("".equals(filename)) {
						saveAfterExpanding = false;
					}

					// A cancel that came before this request began ends it immediately with
					// CANCELLED_EXPANDING.
					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylist.getId());

					}
					else if (existingPlaylist != null) {
						
						Resources resources = getResources();
						if (resources != null) {

							expander = new PlaylistBuilder(existingPlaylist.getId(), existingPlaylist.getName());
							if (expander != null) {
								// Testing again once the builder exists catches a cancel that came
								// while expander was still null.
								if (cancelled) {
									expander.cancel();
								}

								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The description is kept; the tracks are built from the resource
								// arrays.
								finalPlaylist = expander
										.setDescription(existingPlaylist.getDescription())
				    					.addTracks(files, titles, descriptions, trackTypes)
				    					.build();

							}

						}
						
					}
					
					// A builder cancelled during build overrides any playlist it returned.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (finalPlaylist != null) {
						
						setStatus(PlaylistStatus.EXPANDED);

						/*
						 * Send broadcast that playlist expanded.
						 */
						if (finalPlaylist != null) {

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist changes before the broadcast so receivers
							// calling getCurrentPlaylist get the expanded one.
							playlist = finalPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, finalPlaylist.getId());
							sendBroadcast(broadcastIntent);

						}

						/*
						 * Save expanded playlist to file if requested.
						 */
						if (saveAfterExpanding) {
							// Status then goes from EXPANDED through SAVING to SAVED or
							// ERROR_SAVING.
							savePlaylist(finalPlaylist, filename);
						}
						
					}
					else if (!cancelled) {

						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						
					}

				}
				else {
					
					// EXPAND needs a playlist from an earlier LOAD or from setCurrentPlaylist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				}

			}
			else if (ACTION_SAVE.equals(action)) {			

				/*
				 * Save current playlist.
				 */
				setStatus(PlaylistStatus.SAVING);
				// Writes the shared playlist, which stays null until LOAD, EXPAND or
				// setCurrentPlaylist provides one.
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {			
				// Cancellation is handled in onStartCommand
			}

		}

	}
	
	/**
	 * CANCEL is handled here because this runs as each request arrives, even while onHandleIntent
	 * is still working on an earlier one.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {

				cancelled = true;
				// A store that is saving is not marked cancelled, as in onDestroy.
				if (cache != null && status != PlaylistStatus.SAVING) {
					cache.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf ends the service, so onDestroy then cancels any builder still pending
				// or running.
				stopSelf();

			}

		}

		// IntentService still queues the intent, so CANCEL also reaches onHandleIntent, where it
		// is ignored.
		return super.onStartCommand(intent, flags, startId);
		
	}
	
}
