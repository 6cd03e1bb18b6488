/*
 * Handles playlist load, expand and save jobs on the IntentService worker thread, picking each job
 * from the intent action and announcing every outcome with a broadcast. Progress is recorded as a
 * PlaylistStatus through setStatus. setStatus keeps it in m_Status and in a private
 * SharedPreferences file, separate from the one used by Audio123703_PlaylistManager, so the two
 * services keep independent statuses. A static field holds the working playlist: LOAD fills it
 * from a file, EXPAND rebuilds it from four string-array resources and may save it, and SAVE
 * writes it out. CANCEL is acted on in onStartCommand, which flags the running store or builder so
 * the worker reports a cancelled result.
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

public class Audio123705_PlaylistManager extends IntentService {
	/**
	 * Static, so it is shared by every instance of this service and by callers of the static
	 * accessors. It is replaced only by a successful LOAD or EXPAND, or by setCurrentPlaylist.
	 */
	private static Playlist m_CurrentPlaylist = null;
	
	/**
	 * Only onStartCommand assigns it, and only ever to true. After a CANCEL, any further LOAD on
	 * this instance reports CANCELLED_LOADING, and any further EXPAND with a current playlist
	 * reports CANCELLED_EXPANDING.
	 */
	private volatile boolean m_Cancelled = false;
	/**
	 * The store used by the current load or save. It is volatile because the main thread may set
	 * its state to CANCELLED while the worker is inside load.
	 */
	private volatile PlaylistStore m_PlaylistFile = null;
	/**
	 * The builder of the most recent expand. It is kept afterwards, so a later LOAD on this
	 * instance also checks whether it was cancelled.
	 */
	private volatile PlaylistBuilder m_Expander = null;
	/**
	 * Mirrors the last setStatus call. onStartCommand and onDestroy check it for SAVING, and
	 * broadcastError sends its name.
	 */
	private volatile PlaylistStatus m_Status = PlaylistStatus.UNKNOWN;

	
	public Audio123705_PlaylistManager() {
		super("Audio123705_PlaylistManager");
	}//Audio123705_PlaylistManager() - constructor

	
	static Playlist getCurrentPlaylist() {
		return m_CurrentPlaylist;
	}//getCurrentPlaylist(...)
	

	/**
	 * Reads the status committed by setStatus from this service's own preferences file, returning
	 * UNKNOWN before anything has been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.fennora.faridlatrach.Audio123705.PlaylistManager",
				Context.MODE_PRIVATE
			);
		if(prefs != null) {
			if(prefs.contains("STATUS")) {
				String savedStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(savedStatus);
			}//if(contains STATUS)
		}//if(prefs)
		return status;
	}//getStatus(...)


	static void setCurrentPlaylist(Playlist currentPlaylist) {
		m_CurrentPlaylist = currentPlaylist;
	}//setCurrentPlaylist(...)
	
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (
				status == PlaylistStatus.EXPANDING
			);
	}//isExpanding(...)
	
	
	/**
	 * LOADING and EXPANDING are set at the start of their jobs, so this turns true as soon as the
	 * worker picks up such an intent.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (
				status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING
			);
	}//isLoadingOrExpanding(...)
	
	
	/**
	 * Also true during a save that follows an expand, since savePlaylist sets SAVING itself.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (
				status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING
			);
	}//isSavingOrExpanding(...)


	/**
	 * Returns the loaded playlist only when the file's age fits lMaxAge. A non-positive lMaxAge
	 * disables the age check. Any other outcome returns null, with the reason recorded in the
	 * status.
	 */
	private Playlist loadPlaylist(String szPlaylistFilename, long lMaxAge) {
		Playlist resultPlaylist = null;
		// Assigned before load so the main thread can cancel this store while it reads.
		m_PlaylistFile = new PlaylistStore();
		if(m_PlaylistFile != null) {
			try {
				// Read before the file is loaded, so the age compared below excludes load time.
				long lNow = System.currentTimeMillis();
				m_PlaylistFile.load(this, szPlaylistFilename);
				// A cancelled store sets no status here, so the status stays LOADING as set by the
				// caller. A failed store sets ERROR_LOADING.
				if(!m_PlaylistFile.isCancelled() && !m_PlaylistFile.isFailed()) {
					long lDiff = (lNow - m_PlaylistFile.timestamp);
					// Example: with lMaxAge 3600000 and a stamp 5400000 ms old, lDiff exceeds the
					// limit and the status is STALE. With lMaxAge 0, any lDiff passes.
					if( (lMaxAge <= 0) || ((lDiff >= 0) && (lDiff <= lMaxAge)) ) {
						resultPlaylist = m_PlaylistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}//if(not old)
				} else if(m_PlaylistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}//if(!cancelled etc...)
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is caught before its parent IOException, so a missing file
				// yields NOT_FOUND, not ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}//try...catch(...)
		}//if(m_PlaylistFile)
		return resultPlaylist;
	}//loadPlaylist(...)


	/**
	 * Saves the playlist under the given name and broadcasts PLAYLIST_SAVED. Bad input or an
	 * IOException sets ERROR_SAVING and sends the error broadcast instead.
	 */
	private void savePlaylist(Playlist currentPlaylist, String szPlaylistFilename) {
		if( (currentPlaylist == null) || (szPlaylistFilename == null) || ("".equals(szPlaylistFilename)) ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(szPlaylistFilename, null);
			return;
		}//if(null)
		
		// Must come before the store is created and saved, because the cancel paths leave the
		// store alone only while the status is SAVING.
		setStatus(PlaylistStatus.SAVING);

		// This save store replaces any store kept from an earlier load.
		m_PlaylistFile = new PlaylistStore(currentPlaylist);
		if(m_PlaylistFile == null) { return; }
		try {
			m_PlaylistFile.save(this, szPlaylistFilename);
			// The status is committed before PLAYLIST_SAVED is sent, so receivers see SAVED.
			setStatus(PlaylistStatus.SAVED);
	        Intent resultIntent = new Intent();
	        resultIntent.setAction("com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_SAVED");
			resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        resultIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", szPlaylistFilename);
	        this.sendBroadcast(resultIntent);	        
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(szPlaylistFilename, null);
		}//try...catch(...)
	}//savePlaylist(...)
	
	/**
	 * Each status passes through here so the field and the preferences file stay in step. commit
	 * blocks until the value is written.
	 */
	private void setStatus(PlaylistStatus s) {
		m_Status = s;//Also persisted in sharedPrefs so that the static status readers can see it
		SharedPreferences prefs = getSharedPreferences(
				"com.fennora.faridlatrach.Audio123705.PlaylistManager",
				Context.MODE_PRIVATE
			);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				// Stored by enum name. getStatus turns it back with valueOf, which throws
				// IllegalArgumentException for a name that matches no constant.
				editor.putString("STATUS", s.name());
				editor.commit();
			}//if(editor)
		}//if(prefs)
	}//setStatus(...)
	
	/**
	 * Builds the ERROR broadcast from m_Status, so the caller's failure status must already be
	 * set. Null filename or id arguments are simply left out of the intent.
	 */
	private void broadcastError(String szFilename, String szPlaylistId) {
		String actionName = "com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.ERROR";
		Intent resultIntent = new Intent();
		resultIntent.setAction(actionName);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", m_Status.name());
		if(szFilename != null) {
			resultIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", szFilename);
		}//if(!null)
		if(szPlaylistId != null) {
			resultIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", szPlaylistId);
		}//if(!null)
		
		this.sendBroadcast(resultIntent);
	}//broadcastError(...)

	
	@Override public void onCreate() {
		super.onCreate();
	}//onCreate()

	
	/**
	 * Flags cancellation on the main thread when the service is destroyed. A load store is left
	 * untouched while a save is running.
	 */
	@Override public void onDestroy() {
		//If save in progress, we let it finish. Otherwise...
		if(m_Status != PlaylistStatus.SAVING) {
			if(
					(m_PlaylistFile != null) &&
					(m_PlaylistFile.isPending() || m_PlaylistFile.isRunning())
				) {
				m_PlaylistFile.state = CancelState.CANCELLED;
			}//if(cancel load)
		}//if(!saving)
		if(
				(m_Expander != null) && 
				(m_Expander.isRunning() || m_Expander.isPending())
			) {
			m_Expander.cancel();
		}//if(cancel expand)
		super.onDestroy();
	}//onDestroy()

	
	/**
	 * IntentService delivers queued intents here one at a time on one worker thread, so jobs run
	 * in arrival order and never overlap.
	 */
	@Override protected void onHandleIntent(Intent workIntent) {
		String intentAction = null;
		
		if(workIntent != null) {
			intentAction = workIntent.getAction();

			//Retrieving the data here:
			if("com.fennora.faridlatrach.Audio123705.PlaylistManager.action.LOAD".equals(intentAction)) {
				// Set before any checks, so an early failure still moves from LOADING to
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String szPlaylistFileName = workIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
				// A missing extra means a limit of 86400000 ms, one day. A value of zero or less
				// accepts any age.
				long lMaxAge = workIntent.getLongExtra(
						"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L
					);
				if( (szPlaylistFileName == null) || ("".equals(szPlaylistFileName)) ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(szPlaylistFileName, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(szPlaylistFileName, lMaxAge);				
					// A cancel request, a cancelled store, or a cancelled builder all end
					// as CANCELLED_LOADING, even when a playlist was read. The current playlist is
					// then not replaced.
					if(
							m_Cancelled ||
							(
								(m_PlaylistFile != null) && m_PlaylistFile.isCancelled()
							) ||
							(
								(m_Expander != null) && m_Expander.isCancelled()
							)
						) {
						// Replaces the status loadPlaylist left, even FRESH, and the loaded
						// playlist is discarded.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(szPlaylistFileName, null);
					} else {
						//A playlist that could not be loaded is reported as not loaded, not as an error:
						if(loadedPlaylist != null) {
							if(loadedPlaylist != null) {
								//Broadcast that the playlist has been loaded
						        Intent resultIntent = new Intent();
						        resultIntent.setAction("com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_LOADED");
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static field is updated before the broadcast, so receivers
								// can read the new playlist right away. The status remains FRESH.
								m_CurrentPlaylist = loadedPlaylist;
						        resultIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", szPlaylistFileName);
						        this.sendBroadcast(resultIntent);
							}//if(loadedPlaylist)
						} else {
					        Intent resultIntent = new Intent();
					        resultIntent.setAction("com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
							resultIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", m_Status.name());
					        resultIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", szPlaylistFileName);
					        this.sendBroadcast(resultIntent);	        
						}//if(loadedPlaylist)
					}//if(...)
				}//if(missing)
			} else if("com.fennora.faridlatrach.Audio123705.PlaylistManager.action.EXPAND".equals(intentAction)) {
				// Works on the static playlist. When none is set, the job ends as ERROR_EXPANDING
				// with no extras besides STATUS.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist resultPlaylist = null;
				Playlist currentPlaylist = m_CurrentPlaylist;
				if(currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String szPlaylistId = currentPlaylist.getId();
					// Each missing resource id extra reads as 0.
					int nFilesFileResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
					int nTitlesFileResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
					int nDescriptionsFileResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int nTrackTypesFileResId = workIntent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String szPlaylistFileName = workIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
					// Only an empty filename disables the save. A null filename with the flag set
					// reaches savePlaylist, which reports ERROR_SAVING.
					boolean bSaveAfterExpanding =  (
						("".equals(szPlaylistFileName)) ? 
								false : 
								workIntent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
					);//bSaveAfterExpanding;
					// A cancel that arrived before this job began ends it here, before any builder
					// is made.
					if(m_Cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else if(currentPlaylist != null) {
						Resources resources = this.getResources();
						if(resources != null) {
							// Assigned before the arrays are read so a CANCEL can reach it. The
							// check that follows handles a cancel that landed just before this
							// assignment.
							m_Expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
							if(m_Expander != null) {
								if(m_Cancelled) {
									m_Expander.cancel();
								}//if(m_Cancelled)
								String arrFiles[] = resources.getStringArray(nFilesFileResId);
								String arrTitles[] = resources.getStringArray(nTitlesFileResId);
								String arrDescriptions[] = resources.getStringArray(nDescriptionsFileResId);
								String arrTrackTypes[] = resources.getStringArray(nTrackTypesFileResId);
								// Builds a playlist with the current id, name and description plus
								// the tracks read from the four resource arrays.
								currentPlaylist = m_Expander
										.setDescription(currentPlaylist.getDescription())
										.addTracks(arrFiles, arrTitles, arrDescriptions, arrTrackTypes)
										.build();
								if(currentPlaylist != null) {
									resultPlaylist = currentPlaylist;
								}//if(currentPlaylist)
							}//if(m_Expander)
						}//if(resources)
					}//if(currentPlaylist)
	
					// A cancelled builder wins over a built result, so the old playlist stays
					// current.
					if(
							(m_Expander != null) && m_Expander.isCancelled()
						) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, szPlaylistId);
					} else {
						if(resultPlaylist != null) {
							// Committed before PLAYLIST_EXPANDED is sent. An optional save then
							// moves the status on to SAVING and then SAVED or ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							if(resultPlaylist != null) {
								//Broadcast that the playlist has been expanded
						        Intent resultIntent = new Intent();
						        resultIntent.setAction("com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								m_CurrentPlaylist = resultPlaylist;
						        resultIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", resultPlaylist.getId());
						        this.sendBroadcast(resultIntent);
							}//if(resultPlaylist)
							if(bSaveAfterExpanding) {
								savePlaylist(resultPlaylist, szPlaylistFileName);
							}//if(save)
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, szPlaylistId);
						}//if(resultPlaylist)
					}//if(...)
				}//if(null)
			} else if("com.fennora.faridlatrach.Audio123705.PlaylistManager.action.SAVE".equals(intentAction)) {
				setStatus(PlaylistStatus.SAVING);
				String szPlaylistFileName = workIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
				// Saves the static playlist as it stands now. If it is null, the result is
				// ERROR_SAVING.
				savePlaylist(m_CurrentPlaylist, szPlaylistFileName);
			} else if("com.fennora.faridlatrach.Audio123705.PlaylistManager.action.CANCEL".equals(intentAction)) {
				//Handled in onStartCommand
			}//if(action)
		}//if(null)
	}//onHandleIntent(...)


	/**
	 * Called on the main thread for each incoming intent, so a CANCEL acts at once even while the
	 * worker is busy.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		//Cancel is handled here right away instead of being queued for onHandleIntent
		if( (intent != null) && "com.fennora.faridlatrach.Audio123705.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) {
			m_Cancelled = true;
			if( (m_PlaylistFile != null) && (m_Status != PlaylistStatus.SAVING) ) {
				// Left alone during a save, so the file write completes.
				m_PlaylistFile.state = CancelState.CANCELLED;
			}//if(m_PlaylistFile)
			if(m_Expander != null) {
				m_Expander.cancel();
			}//if(m_Expander)
			stopSelf();
		}//if(cancel)
		// The CANCEL intent is still queued by the superclass, and onHandleIntent treats it as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}//onStartCommand(...)


}//class
