/*
 * Runs playlist loading, expanding and saving as queued intents on the IntentService worker
 * thread, and reports outcomes through broadcasts and a status value. LOAD reads a stored playlist
 * via PlaylistStore, rejects it when it is older than a maximum age, and keeps it in a static
 * field. EXPAND builds a new playlist from the kept one plus four string-array resources via
 * PlaylistBuilder, optionally saving it; SAVE writes the kept playlist. Status is recorded in a
 * field and in shared preferences, so the static query methods can read it from any context. A
 * CANCEL intent is caught in onStartCommand, before it is queued, and flags the running store or
 * builder.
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

//
// This class operates on a separate thread (IntentService worker thread).
// It should NOT use any methods from the GUI package.
//
public class Audio123846_PlaylistManager extends IntentService {
		
	/**
	 * Static, so it outlives the service instance: LOAD and EXPAND store results here, EXPAND and
	 * SAVE read it, and other components use getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist; // keep a copy, so activity can query it
		
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread; holds the latest load's or save's store so a cancel can mark it.
	 */
	private volatile PlaylistStore store;
	
	/**
	 * Builder of the latest EXPAND; cancelling it makes the EXPAND branch report
	 * CANCELLED_EXPANDING.
	 */
	private volatile PlaylistBuilder expander; 
		
	/**
	 * Set by CANCEL and not cleared in this class, so later LOAD and EXPAND requests on this
	 * instance report as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Its name is sent by broadcastError and PLAYLIST_NOT_LOADED, so each path sets it before
	 * broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Used to name the worker thread, important only for debugging.
	 */
	public Audio123846_PlaylistManager() {
	      super("Audio123846_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
	@Override
	public void onDestroy() {		
		// While SAVING, the store is not marked, so a write in progress can complete.
		if ( status != PlaylistStatus.SAVING ) {
			if ( store != null && ( store.isRunning() || store.isPending() ) ) {
				store.state = CancelState.CANCELLED;
			}
		}
		if ( expander != null && ( expander.isRunning() || expander.isPending() ) ) {
			expander.cancel(); 
		}
		super.onDestroy();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	if ( intent != null ) {
    		String action = intent.getAction();
    		if ( "com.fennora.faridlatrach.Audio123846.PlaylistManager.action.LOAD".equals( action ) ) {
    			setStatus( PlaylistStatus.LOADING );
    			String filename = intent.getStringExtra( "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME" );
    			// The default is 86400000 ms, one day; zero or a negative value disables the age
    			// check in loadPlaylist.
    			long maxAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
    			Playlist playlist = null;
    			if ( filename == null || "".equals(filename) ) {
    				setStatus( PlaylistStatus.ERROR_LOADING );
    				broadcastError( filename, null );
    			} else {
    				playlist = loadPlaylist(filename, maxAge); // may be null
    				// Any cancel signal overrides the load result, so a playlist that was read is
    				// neither kept nor announced.
    				if ( this.cancelled || (store != null && store.isCancelled() ) || (expander != null && expander.isCancelled() ) ) {
    					setStatus( PlaylistStatus.CANCELLED_LOADING );
    					broadcastError( filename, null );
    				} else {
    					if ( playlist != null ) {
    						if ( playlist != null ) {
    							Intent cast = new Intent();
    							cast.setAction("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_LOADED");
    							cast.addCategory("android.intent.category.DEFAULT");
    							currentPlaylist = playlist;
    							cast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename); // NOT playlist.getId() here which contains something else
    							sendBroadcast(cast);
    						}        		
    					} else {
    						// No playlist came back; the status extra carries the reason, such as
    						// STALE, NOT_FOUND or ERROR_LOADING.
    						Intent cast = new Intent();
    						cast.setAction("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    						cast.addCategory("android.intent.category.DEFAULT");
    						cast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
    						cast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
    	    				sendBroadcast(cast);
    					}
    				}
    			}
    		} else if ( "com.fennora.faridlatrach.Audio123846.PlaylistManager.action.EXPAND".equals(action) ) {
    			setStatus( PlaylistStatus.EXPANDING );
    			// Reads the shared playlist once, so the base cannot change partway through the
    			// build.
    			Playlist base = currentPlaylist;
    			Playlist playlist = null;
    			if (base == null) {
    				setStatus( PlaylistStatus.ERROR_EXPANDING );
    				broadcastError(null, null);
    			} else { 
    				String playlistId = base.getId();
    				// Ids of the four parallel string arrays passed to addTracks; absent extras
    				// give 0.
    				int filesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
    				int titlesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
    				int descriptionsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    				int trackTypesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    				String filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
    				// An empty filename disables auto-save, but a null one still honours the flag,
    				// and savePlaylist then fails with ERROR_SAVING.
    				boolean autoSave = "".equals(filename) ? false : intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
    				if (this.cancelled) {
    					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
    					broadcastError(null, base.getId());
    					// Leaving here keeps the result checks below from sending a second
    					// broadcast for the same cancel.
    					return;
    				} else if ( base != null ) {
    					// expand base playlist with the tracks from the given resource arrays:
    					Resources resources = getResources();
    					if ( resources != null ) {
    						this.expander = new PlaylistBuilder( base.getId(), base.getName() ); 
    						if ( this.expander != null ) {
    							// A cancel arriving between the check above and this assignment
    							// found expander null, so the flag is checked again.
    							if ( this.cancelled ) {
    								this.expander.cancel();
    							}
        						String[] fileNames = resources.getStringArray(filesResId);
        						String[] titles = resources.getStringArray(titlesResId);
        						String[] descriptions = resources.getStringArray(descriptionsResId);
        						String[] trackTypes = resources.getStringArray(trackTypesResId);
        						playlist = this.expander
        							.setDescription(base.getDescription())
        							.addTracks(fileNames, titles, descriptions, trackTypes).build();
    						}
    					}    					
    				}
    				// A cancel that reached the builder while it was building is reported with the
    				// base playlist's id.
    				if ( expander != null && expander.isCancelled() ) { 
    					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
    					broadcastError(null, playlistId);
    				} else {
    					if ( playlist == null ) {
    						setStatus( PlaylistStatus.ERROR_EXPANDING );
    						broadcastError(null, playlistId);
    					} else {
    						setStatus( PlaylistStatus.EXPANDED );
    						if ( playlist != null ) {
    							Intent cast = new Intent();
    							cast.setAction("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    							cast.addCategory("android.intent.category.DEFAULT");
    							// The expanded playlist becomes the current one for later SAVE and
    							// EXPAND requests.
    							currentPlaylist = playlist;
    							cast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
    							sendBroadcast(cast);        					
    	    				}
    						// Runs after the EXPANDED broadcast on the same thread, so SAVED or an
    						// error broadcast follows it.
    						if ( autoSave ) {
    							savePlaylist(playlist, filename);
    						}
    					}
    				}
    			}
    		} else if ( "com.fennora.faridlatrach.Audio123846.PlaylistManager.action.SAVE".equals(action) ) {
    			// SAVING is set before savePlaylist validates its arguments, so a cancel arriving
    			// now already leaves the store untouched.
    			setStatus( PlaylistStatus.SAVING );
    			savePlaylist(currentPlaylist, intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));
    		} else if ( "com.fennora.faridlatrach.Audio123846.PlaylistManager.action.CANCEL".equals(action) ) {
    			// cancelling is handled in onStartCommand
    		}
    	}
    }
	
	/**
	 * Runs on the main thread before IntentService queues the intent, so CANCEL does not wait
	 * behind the running request; super still queues it, where it does nothing. The store is
	 * spared during SAVING.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if ( intent != null ) {
			String action = intent.getAction();
			if ( "com.fennora.faridlatrach.Audio123846.PlaylistManager.action.CANCEL".equals(action) ) {
				cancelled = true;
				if ( store != null && status != PlaylistStatus.SAVING ) {
					store.state = CancelState.CANCELLED;
				}
				if ( expander != null ) {
					expander.cancel();
				}
				stopSelf();
			}
		}
        return super.onStartCommand(intent, flags, startId);
	}
						
	static Playlist getCurrentPlaylist() {
		return currentPlaylist; // may be null, if playlist hasn't been loaded by service yet
	}
	
	/**
	 * Gives a playlist only when the store loaded without cancel or failure and the data is within
	 * maxAge; other cases return null with STALE, NOT_FOUND or ERROR_LOADING set, or with LOADING
	 * left in place for a cancel without failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if ( store != null ) {
			try {
				boolean stale = false;
				// Taken before the load, so loading time does not add to the age.
				long now = System.currentTimeMillis();
				store.load(this, filename); // if this throws FileNotFoundException,
				                            // that is fine, will return null.
				if ( store.isCancelled() == false
						&& store.isFailed() == false ) {
					long age = now - store.timestamp;
					// Example: maxAge 86400000 and a timestamp two hours back gives age 7200000,
					// which is fresh; a future timestamp gives a negative age and counts as stale.
					stale = maxAge > 0 && (age < 0 || age > maxAge);
					if ( stale ) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if ( store.isFailed() ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status is stored; valueOf would throw for a string that names no
	 * constant, but setStatus writes only name().
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = 
			context.getSharedPreferences( 
				"com.fennora.faridlatrach.Audio123846.PlaylistManager", 
				Context.MODE_PRIVATE );
		if (preferences != null) {
			if (preferences.contains("STATUS")) {
				String statusString = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusString);
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, fails immediately with ERROR_SAVING; otherwise
	 * a fresh store wraps the playlist while SAVING shields it from cancels.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ( playlist == null || filename == null || "".equals(filename) ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError(filename, null);
		} else {
			setStatus( PlaylistStatus.SAVING );
			store = new PlaylistStore(playlist);
			if ( store != null ) {
				try {				
					store.save(this, filename); // this is BLOCKING in this thread (not UI!)
					setStatus(PlaylistStatus.SAVED);
					Intent saveIntent = new Intent();
					saveIntent.setAction("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
					saveIntent.putExtra(
						"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", 
						filename);
					this.sendBroadcast(saveIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * The field feeds this instance's broadcasts; the "STATUS" preference feeds getStatus and the
	 * static is... checks.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences preferences = 
			getSharedPreferences(
				"com.fennora.faridlatrach.Audio123846.PlaylistManager", 
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes before returning, so a getStatus call made afterwards sees the
				// new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Adds the filename and playlist id only when non-null; the status extra comes from the field,
	 * so callers set the failure status first.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent cast = new Intent();
		cast.setAction("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.ERROR");
		cast.addCategory("android.intent.category.DEFAULT");
		cast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
		if ( filename != null ) {
			cast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
		}
		if ( playlistID != null ) {
			cast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(cast);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		// For example, LOADED-type states such as FRESH or SAVED return false; SAVING or EXPANDING
		// return true.
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
}
