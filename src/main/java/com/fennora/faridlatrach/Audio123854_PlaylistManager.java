/*
 * Serves playlist load, expand and save requests in order on the IntentService worker thread and
 * announces each result as a broadcast whose extras carry the filename, playlist id or status. The
 * working playlist is kept in a static field, so a loaded or expanded playlist is what a later
 * EXPAND or SAVE uses. Each status change is written to an instance field and to shared
 * preferences, and the static helpers answer from the preferences copy. CANCEL is handled in
 * onStartCommand on the main thread by setting flags that the worker checks after its long steps.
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

public class Audio123854_PlaylistManager extends IntentService {
 
    /**
     * Static, so it is shared by all instances and the static accessors, and within the process it
     * stays set across service restarts.
     */
    private static Playlist currentPlaylist;

	// Last status, also kept in the shared preferences.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand on the main thread writes this, and only the worker reads it; volatile
     * carries the write across threads. It is never cleared, so it affects every later intent
     * handled by this instance.
     */
    private volatile boolean cancelled;
    /**
     * This is the store from the most recent load or save; cancel requests and onDestroy mark it
     * cancelled except while SAVING.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * This is the builder from the most recent expand, kept afterwards, so its cancelled state
     * also counts against a later LOAD in this instance.
     */
    private volatile PlaylistBuilder expander;
    
    public Audio123854_PlaylistManager() {
		super("Audio123854_PlaylistManager");
	}
	
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Returns a playlist only for a fresh file. A missing, stale, cancelled or failed file gives
     * null. A cancelled load leaves the status as the caller set it; a failed one sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist pl = null;
    	playlistFile = new PlaylistStore();
    	if (playlistFile != null) {
    		try {
    			// Reading the clock before the load keeps the load's own duration out of the
    			// computed age.
    			long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// A timestamp in the future gives a negative age, which
					// counts as stale too.
					long age = now - playlistFile.timestamp;
					// A maxAgeMillis of zero or below disables the age check. Example: against the
					// default 86,400,000 ms, a file that is 100,000,000 ms old is STALE and
					// returns null, while one 60,000 ms old is read and reported FRESH.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						pl = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This is caught ahead of IOException because it is a subclass of it, so a missing
				// file gets NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	return pl;
    }
	
    /**
     * Lets any component read the last persisted status without reaching the service instance; it
     * returns UNKNOWN until a status has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    		PlaylistStatus s = PlaylistStatus.UNKNOWN;
    		SharedPreferences settings = 
    				contextWrapper.getSharedPreferences(
    						"com.fennora.faridlatrach.Audio123854.PlaylistManager", 
    						Context.MODE_PRIVATE);
    		if (settings != null && settings.contains("STATUS")) {
    			String statusStr = 
    					settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    			s = PlaylistStatus.valueOf(statusStr);
    		}
    		return s;
    }
    
    /**
     * EXPAND and SAVE both read the playlist set here; a null value makes EXPAND end in
     * ERROR_EXPANDING and SAVE end in ERROR_SAVING.
     */
    static void setCurrentPlaylist(Playlist pl) {
    	currentPlaylist = pl;
    }
    
    /**
     * Failure covers a null playlist, a null or empty filename and an IOException, and it gives
     * ERROR_SAVING plus an error broadcast; success gives SAVED plus PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist pl, String filename) { 
		boolean success = false;
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// playlistFile now points at the saving store; with the status at SAVING, neither
			// CANCEL nor onDestroy marks it cancelled.
			playlistFile = new PlaylistStore(pl);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		if (success) {
			setStatus(PlaylistStatus.SAVED);
			// Inform receivers.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.fennora.faridlatrach.Audio123854.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcastIntent);
		} else {
			// The order matters: broadcastError reads the status field for its STATUS extra.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
    }

    /**
     * Stores the status in the field and in preferences under STATUS; commit is synchronous, so
     * getStatus sees the value as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
		SharedPreferences settings = 
				getSharedPreferences("com.fennora.faridlatrach.Audio123854.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
    }
    
    /**
     * Builds the ERROR broadcast from the status field as it is at call time, which is why callers
     * set the status first; the filename and playlist id are attached only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.fennora.faridlatrach.Audio123854.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
    }
    
    /**
     * This check and the two after it read the persisted status, so they report the last value
     * written and still work when no service is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus currentStatus = getStatus(contextWrapper);
    	return currentStatus == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus currentStatus = getStatus(contextWrapper);
    	return currentStatus == PlaylistStatus.LOADING ||
    			currentStatus == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus currentStatus = getStatus(contextWrapper);
    	return currentStatus == PlaylistStatus.SAVING ||
    			currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called when the service stops, after its queue empties or after a CANCEL calls stopSelf.
     */
    @Override
    public void onDestroy() {
   	
    	// Cleanup
    	if (status != PlaylistStatus.SAVING && playlistFile != null &&
    			(playlistFile.isPending() || playlistFile.isRunning()) ) {
    		// A load that is pending or running gets cancelled here, but a store in use while
    		// SAVING is spared so the save completes.
    		playlistFile.state = CancelState.CANCELLED;
    	}
    	if (expander != null &&
    			(expander.isPending() || expander.isRunning() ) ) {
    		expander.cancel();
    	}
    	super.onDestroy();
    }

    /**
     * Processes one queued intent at a time on the worker thread, branching on LOAD, EXPAND and
     * SAVE; any other action is a no-op here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123854.PlaylistManager.action.LOAD".equals(action)) {
            	// The LOADING status is persisted up front, so isLoadingOrExpanding is true for
            	// the entire load.
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"); 
            	// Without the extra, the maximum age is 86,400,000 ms, which is one day.
            	long maxStaleness = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 
            			86400000L);
            	// A missing or empty filename goes to ERROR_LOADING without creating any store.
            	if (filename != null && !"".equals(filename)) {
            		Playlist playlist = loadPlaylist(filename, maxStaleness);
	            	// Checked after loading: a set CANCEL flag, a cancelled store or a builder
	            	// still cancelled from an earlier expand gives CANCELLED_LOADING, even if a
	            	// playlist was read.
	            	if (!cancelled && 
	            			(playlistFile == null || !playlistFile.isCancelled()) && 
	            			(expander == null || !expander.isCancelled()) ) {
		            	if (playlist != null) {
		            		if (playlist != null) {
		            	    	// Inform receivers.
		            	    	Intent broadcastIntent = new Intent();
		            	    	broadcastIntent.setAction("com.fennora.faridlatrach.Audio123854.PlaylistManager.broadcast.PLAYLIST_LOADED");
		            	    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            	    	// Setting the current playlist before broadcasting lets receivers
		            	    	// read it from getCurrentPlaylist as soon as they hear of it.
		            	    	setCurrentPlaylist(playlist);
		            	    	broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
		            	    	sendBroadcast(broadcastIntent);
		            		}
		            	} else {
		                	// The status extra tells receivers why: STALE, NOT_FOUND or
		                	// ERROR_LOADING.
		                	Intent broadcastIntent = new Intent();
		                	broadcastIntent.setAction("com.fennora.faridlatrach.Audio123854.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		                	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                	broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
		                	broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
		                	sendBroadcast(broadcastIntent);
		            	}
	            	} else {
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(filename, null);            		
	            	}
               	} else {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
            	}
            } else if ("com.fennora.faridlatrach.Audio123854.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The input is the playlist left in the static field by the last LOAD or EXPAND.
                Playlist playlist = getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                String filename = null;
                boolean doSave = false;
                String playlistId = null;
                if (playlist != null) {
                	playlistId = playlist.getId();
                	// Ids of the string-array resources used for expanding.
                	int filesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
                	int titlesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
                	int descriptionsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                	int trackTypesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                	// A null filename passes the empty-string check, so the save flag is still
                	// read; with it set, the later save fails with ERROR_SAVING.
                	filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"); 
                	if (!"".equals(filename)) {
                		doSave = intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                	}

                	// A CANCEL that came before this point is reported here, and the method
                	// returns at once, so neither the builder nor the outcome checks below run.
                	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlist.getId());
	            		return;
	            	}
	            	else if (playlist != null) {
                    	Resources resources = getResources();
                    	if (resources != null) {
                        	// The result carries the current playlist's id, name and description,
                        	// with tracks taken from the four string arrays.
                        	expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                        	if (expander != null) {
	                        	// This handles a CANCEL that arrives while the builder is being
	                        	// set up; the builder's cancelled state is checked after build.
	                        	if (cancelled) {
	                        		expander.cancel();
	                        	}
	                        	String [] files = resources.getStringArray(filesResId);
	                        	String [] titles = resources.getStringArray(titlesResId);
	                        	String [] descriptions = resources.getStringArray(descriptionsResId);
	                        	String [] trackTypes = resources.getStringArray(trackTypesResId);
	                        	expandedPlaylist = 
	                        		expander.
	                        				setDescription(playlist.getDescription()).
	                        			addTracks(files, titles, descriptions, trackTypes).
	                        			build();
                        	}
                    	}
                	}
            	    // CANCELLED_EXPANDING here always means the builder was cancelled, and this
            	    // outranks any playlist build returned.
            	    if (expander != null && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
	            	} else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
	                	if (expandedPlaylist != null) {
		            		// Inform receivers.
		                	Intent broadcastIntent = new Intent();
		                	broadcastIntent.setAction("com.fennora.faridlatrach.Audio123854.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		                	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                	broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
		                	// The expanded playlist becomes current before the broadcast, so
		                	// receivers and any following SAVE see it.
		                	setCurrentPlaylist(expandedPlaylist);
		                	sendBroadcast(broadcastIntent);
	                	}
                    	// Saving happens within this same intent after the EXPANDED broadcast, so
                    	// SAVED or ERROR_SAVING comes right after EXPANDED.
                    	if (doSave) {
                    		savePlaylist(expandedPlaylist, filename);
                    	}
                    } else {
                    	// This covers missing resources, a missing builder, or a null result from
                    	// build.
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    	broadcastError(null, playlistId);
                    }
            	} else {
                    	// There is no current playlist, so there is neither anything to expand nor
                    	// an id to send.
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    	broadcastError(null, null);                    		
            	}
            } else if ("com.fennora.faridlatrach.Audio123854.PlaylistManager.action.SAVE".equals(action)) {
                // For the current static playlist, savePlaylist sets SAVING once more and then
                // sets the final status.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"); 
            	savePlaylist(playlist, filename);
            } else if ("com.fennora.faridlatrach.Audio123854.PlaylistManager.action.CANCEL".equals(action)) {
            	// Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * This is called on the main thread before the intent is queued, which lets a CANCEL act while
     * the worker is still busy with earlier work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123854.PlaylistManager.action.CANCEL".equals(action)) {
            	cancelled = true;
            	// As in onDestroy, a store that is saving is left to finish.
            	if (playlistFile != null && status != PlaylistStatus.SAVING) {
            		playlistFile.state = CancelState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
            	// The CANCEL intent still goes to the superclass and is queued, and onHandleIntent
            	// ignores it.
            	stopSelf();
            }
        }
    	return super.onStartCommand(intent, flags, startId);
    }

}
