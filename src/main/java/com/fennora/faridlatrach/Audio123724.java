/*
 * Android list activity that shows one built-in playlist and drives playback by starting the bound
 * playback and cache services with action intents. onStart binds both services and registers three
 * broadcast receivers, whose callbacks feed state, position, title and playlist results back into
 * this class's UI methods; onStop unbinds and unregisters them in reverse. The playlist is either
 * built straight from resource arrays or, when the arrays are expandable, loaded or expanded in
 * the background by the playlist manager service and swapped in by the playlist receiver. Shuffle
 * and repeat modes live in shared preferences and are pushed into both the activity's and the
 * service's playlists. Track-info dialogs load in background tasks, and their state goes through
 * the saved-instance bundle across restarts.
 */
package com.fennora.faridlatrach;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * This activity lets the user choose a track to play and controls the
 * playback of the tracks in its playlist.
 */
public class Audio123724 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Static flag, set to true at class load and not read or changed in this class.
	 */
	static boolean initialRun = true;
	
	/**
	 * Playlist shown in the list; null until built in onCreate or delivered by the playlist
	 * receiver, so most users check it for null.
	 */
	Playlist playlist;
	/**
	 * Same file name goes to the manager for load, expand and save, so all three act on one stored
	 * copy.
	 */
	private static final String CONFIG_PLAYLIST_FILENAME = "Audio123724_playlist.json";

	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	/**
	 * -1 marks the theme as unresolved; onCreate resolves it once through ActionBarHelper.
	 */
	int themeIndex = -1;
	
    /**
     * Set true while the activity hands over a non-configuration instance and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
	
	// Keys to saved state information
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String PLAYER_STATE_KEY = "playerState";
	
	// Active player type
	private PlayerType playbackSource = PlayerType.STREAM;
    
	// View saved for updating totals
	private TextView timeTotalView;

    // View saved for updating current
	TextView timeCurrentView;
	
    // View saved for updating progress
	SeekBar seekBar;
	
    // View saved for updating track title
	private TextView trackTitleView;

    // Reused toast for status messages
	private Toast toast = null;

    // Track info dialog strings
	int trackInfoScrollY;
	/**
	 * Track-info dialog texts, filled by applyTrackInfo, shown by onPrepareDialog and kept in the
	 * saved-instance bundle so an open dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	private View trackInfoView;
	
	// Track info dialog
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched; a non-null value is saved as GettingTrackInfo so onCreate
	 * knows a fetch was pending.
	 */
	AudioItem pendingItem;
	/**
	 * Background fetch in progress; onDestroy cancels it and postTrackInfo clears it once results
	 * arrive.
	 */
	TrackInfoTask2 infoTask;
	/**
	 * URI compared by isNewTrack: a live stream whose URI equals it gets empty metadata instead of
	 * a new fetch. Volatile because it may be read and written on different threads.
	 */
	volatile String lastBadHtml;
	
	// Feature based ringtone settings
	//  (don't show the menu items at all if feature isn't there)
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareInMenu = true;
	
	// Background player service binding variables
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Result of bindService for the cache service; onStop unbinds only when it is true.
	 */
	boolean cacheConnected;
	private ServiceConnection audioConnection = new PlaybackServiceConnection11(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt8(this);
	private boolean cacheBound = false;
	boolean cacheLoaded = false;
	/**
	 * bindRequested marks a bind already issued, so onStart and playTrack don't bind twice. onStop
	 * unbinds when either this or serviceBound is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	// Playlist manager service variables
	PlaylistLoader currentLoader;
	/**
	 * Cancelled and cleared in onStop when set; it is not assigned in this class.
	 */
	private CacheRefreshTask13 playlistLoadTask;
	/**
	 * True when the resource arrays allow expansion; this selects the manager-backed path in
	 * onCreate, onRestart and onStop, and survives recreation in the bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot request for refreshList to start track 0 when the service is free; onCreate resets
	 * it to false.
	 */
	boolean needsSync;
	
	// GUI state variables
	private int listOffset;
	private Audio123724$AudioServiceReceiver audioServiceReceiver;
	private Audio123724$SetRingtoneReceiver ringtoneReceiver;
	private Audio123724$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Lets results from background tasks reach the main thread through posted runnables.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Remembers a showProgress call made before the refresh menu item existed; onCreateOptionsMenu
	 * honours it once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; it is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	// Refresh action bar item that shows the progress view
	private MenuItem refreshMenuItem;
	
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Last title text passed to setTrackTitle; receivers compare it with no_track to decide
	 * whether to blank it.
	 */
	String statusText;
	
    private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int lastRotation = -1;
	
	// Seek position updater
	ProgressTicker2 progressTicker = new ProgressTicker2(new CursorBlinkRunnable2(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable progressRunnable = new PlaybackProgressRunnable(this);
 
    /**
     * Create a text description of the specified audio item
     * 
     * @param item file to be described
     * @return text description
     */
    private String describeItem(AudioItem item) {
    	// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". A web
    	// link then gets " " and its path appended. A non-empty result is wrapped in the
    	// listening_to string; a null item gives "".
    	String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				boolean needPunct = false;
				String artist = item.getArtist();
				boolean haveArtist = artist != null && artist.length() > 0;
				String album = item.getAlbum();
				boolean haveAlbum = album != null && album.length() > 0;
				String year = item.getYear();
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					description += " (";
					if (haveArtist) {
						description += artist;
						needPunct = true;
					}
					if (haveAlbum) {
						if (needPunct)
							description += ", ";
						description += album;
						needPunct = true;
					}
					if (haveYear) {
						if (needPunct)
							description += ", ";
						description += year;
						needPunct = true;
					}
					description += ")";
				}
				if (item.isRemote()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				// An item with no title is described by its URI alone; a null or empty URI leaves
				// the description empty.
				description = item.getUri();
				if (description == null || description.length() == 0) {
					description = "";
				} else {
					description = item.getUri();
				}
			}
		}
		// The empty string is passed through unwrapped, so callers can test for length 0 and use
		// their own fallback.
		description = (description.length() > 0)
			? getString(R.string.listening_to, description) : "";
		
		return description;
    }
       
    /**
     * Set the specified track as a ringtone, notification or alarm sound
     * 
     * @param position index identifying the track
     * @param where ringtone type to set
     */
    private void setAsRingtone(
    		int position,
    		int where) {
       	// Setting any sound needs mounted external storage; otherwise a toast names the requested
       	// type.
       	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (playlist != null) {
	    		AudioItem item = null;
	    		// An index outside the playlist leaves item null and ends in the
	    		// could-not-get-item toast.
	    		if (playlist.isValidIndex(position)) {
	    			item = playlist.getItem(position);
	    		}
	        	if (item != null) {
	        		// Live streams are refused, because they cannot be saved as a sound.
	        		if (item.getType().isLiveStream()) {
	        			Toast.makeText(this, getString(
	            				R.string.unable_to_set_live_stream,
            					ringtoneTypeName(where)), Toast.LENGTH_LONG).show();
	        		} else {
	        			// Notification and alarm sounds always go ahead. A ringtone needs
	        			// isTelephonyIdle to be true, which here means no TelephonyManager or a
	        			// phone type other than none.
	        			if (isTelephonyIdle() || where != RingtoneManager.TYPE_RINGTONE) {
				    		// The ringtone service gets the item, the playlist folder and the
				    		// ringtone type, and does the work off this activity.
				    		Intent intent = new Intent(this, SetRingtoneService.class);
				    		intent.putExtra(
				    				"com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM",
				    				item);
				    		intent.putExtra(
				    				"com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
				    				playlist.getFolder());
				    		intent.putExtra(
				    				"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE",
				    				where);
				    		startService(intent);
	        			} else {
	    	    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	        			}
	        		}
		    	} else {
		            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	}
    		} else {
	            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	} else {
			Toast.makeText(this, getString(
    				R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(where)), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Load a playlist
	 * 
	 * @param maxAgeMillisecs maximum age allowed for cached copy 
     */
	private void loadPlaylist(long maxAgeMillisecs) {
		
		// Asks the manager service to read the stored playlist; its LOADED or NOT_LOADED broadcast
		// is handled by the playlist receiver. A copy older than maxAgeMillisecs is not accepted
		// as is.
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123724.PlaylistManager.action.LOAD",
			    null,
			    this,
			    Audio123724_PlaylistManager.class);
	    intent.putExtra(
	    		"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
	    		CONFIG_PLAYLIST_FILENAME);
	    intent.putExtra(
	    		"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
	    		maxAgeMillisecs);
		startService(intent);
	}

    /**
     * Populate list from the current playlist
     * 
     * @param listView list being displayed
     */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls only swap the playlist into the
			// existing one, so the list keeps its views.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio123724));
			} else {
				PlaylistAdapter adapter =
					(PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	        if (preferences != null) {
	        	// Scroll position saved by saveListPosition; both default to 0, the top of the
	        	// list, when nothing is stored.
	        	int index = preferences.getInt(LIST_INDEX_KEY, 0);
	        	int top = preferences.getInt(LIST_TOP_KEY, 0);
	        	ListView list = getListView();
        		list.setSelectionFromTop(index, top);
	        }
	        // Runs only when a sync is pending and both the playlist and the service exist; the
	        // flag is cleared after one check.
	        if (needsSync && playlist != null && audioService != null) {
	        	boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
	        	// && binds tighter than ||. Track 0 starts if the service is idle, or
	        	// if it is paused and holds a different playlist.
	        	if (audioService.isIdle() || audioService.isPaused() && !isCurrentPlaylist) {
	        		playTrack(0);
	        	}
	        	needsSync = false;
	        }
		}
	}

	/**
	 * Prepare track information dialog values
	 * @param item source
	 * @param loadedTrack loaded values
	 */
	void applyTrackInfo(
			AudioItem item,
			LoadedTrack loadedTrack) {
		// LoadedTrack.empty() is compared by reference; that value, or null, means nothing was
		// fetched, and only the item's own title is shown.
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String sep = System.getProperty("line.separator");
			if (loadedTrack.getSongTitle().length() > 0) {
				// The fetched song title is added under the item title with a blank line between,
				// for example "Station", empty line, "Song".
				trackInfoTitle = item.getTitle() + sep + sep + loadedTrack.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
	    	// A non-zero status is shown as online and 0 as offline.
	    	String status = loadedTrack.getStatus() != 0 ?
	    		getString(R.string.metadata_status_online) :
	    			getString(R.string.metadata_status_offline);
	    	// One line each for status, current and unique listeners, peak, maximum and bitrate,
	    	// joined with the platform line separator.
	    	trackInfoShoutcast =
	    	status + sep +
    		getString(
				R.string.metadata_current_listeners,
				loadedTrack.getCurrentListeners(),
				loadedTrack.getUniqueListeners()) + sep +
			getString(
				R.string.metadata_peak_listeners,
				loadedTrack.getPeakListeners()) + sep +
			getString(
				R.string.metadata_max_listeners,
				loadedTrack.getMaxListeners()) + sep +
			getString(
				R.string.metadata_bitrate,
				loadedTrack.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Blank fields make onPrepareDialog hide the artist, album and year sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Post track information dialog using asynchronously loaded values
	 * @param item source
	 * @param loadedTrack loaded values
	 */
	void postTrackInfo(
			AudioItem item,
			LoadedTrack loadedTrack) {
		// Both are cleared before the result is posted, so a save taken after this point no longer
		// records a pending fetch.
		infoTask = null;
		pendingItem = null;
        if (uiHandler != null) {
        	// Results come from a background task, so the dialog update runs on the main thread
        	// through the handler.
        	uiHandler.post(new PlayTrackRunnable10(this, item, loadedTrack));
        }
	}
	
	private void updateShuffleIndicator(
			PlaylistMode playlistMode) {
        // Update indicator
        ImageView shuffleIndicator =
        	(ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
        	// Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show off.
        	switch (playlistMode) {
        	case SEQUENTIAL:
        		shuffleIndicator.setImageDrawable(
        				getResources().getDrawable(
        						R.drawable.ic_indicator_shuffle_off));
        		break;
        	case SHUFFLE:
        		shuffleIndicator.setImageDrawable(
        				getResources().getDrawable(
        						R.drawable.ic_indicator_shuffle_on));
        		break;
        	default:
        		shuffleIndicator.setImageDrawable(
        				getResources().getDrawable(
        						R.drawable.ic_indicator_shuffle_off));
        		break;
        	}
        }
	}
	
	private void setShuffleMode(
			PlaylistMode playlistMode, String toastMessage) {
    	// The activity's list is reshuffled each time shuffle is turned on; turning it off only
    	// changes the mode.
    	if (playlist != null) {
    		playlist.setPlaylistMode(playlistMode);
    		if (playlistMode == PlaylistMode.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	Playlist servicePlaylist = null;
    	if (audioService != null) {
    		servicePlaylist = audioService.getPlaylist();
    	}
    	// The service's list gets the same mode so playback order follows the switch.
    	if (servicePlaylist != null) {
    		servicePlaylist.setPlaylistMode(playlistMode);
        	if (playlistMode == PlaylistMode.SHUFFLE) {
		    	boolean isCurrentPlaylist = false;
	        	if (playlist != null) {
        			// When the service's list already has the same order as the just-shuffled
        			// activity list, it is not shuffled again and both stay in step.
        			isCurrentPlaylist = servicePlaylist.hasSameOrder(playlist);
	        	}
        		if (!isCurrentPlaylist) {
        			servicePlaylist.shuffle();
        		}
        	}
    	}
        updateShuffleIndicator(playlistMode);
        
        // Save preference
        SharedPreferences sharedPrefs =
        	getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null) {
        	SharedPreferences.Editor editor = sharedPrefs.edit();
        	if (editor != null) {
        		editor.putString(
        				"PLAYLIST_MODE", playlistMode.name());
        		editor.commit();
        	}
        }

        // Menu paths pass null and show no toast; the indicator-box path passes a message.
        if (toastMessage != null && toastMessage.length() > 0) {
        	showToast(toastMessage);
        }
	}

	private void updateRepeatIndicator(
			RepeatMode repeatMode) {
        // Update indicator
        ImageView repeatIndicator =
        	(ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
        	// OFF and any unlisted mode share the off icon.
        	switch (repeatMode) {
        	case OFF:
        		repeatIndicator.setImageDrawable(
        				getResources().getDrawable(
        						R.drawable.ic_indicator_repeat_off));
        		break;
        	case ONE_TRACK:
        		repeatIndicator.setImageDrawable(
        				getResources().getDrawable(
        						R.drawable.ic_indicator_repeat_one));
        		break;
        	case ALL_TRACKS:
        		repeatIndicator.setImageDrawable(
        				getResources().getDrawable(
        						R.drawable.ic_indicator_repeat_all));
        		break;
        	default:
        		repeatIndicator.setImageDrawable(
        				getResources().getDrawable(
        						R.drawable.ic_indicator_repeat_off));
        		break;
        	}
        }
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
    	// Pushed to the service first, so the track that is playing follows the new mode at once.
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
        updateRepeatIndicator(repeatMode);
        
        // Save preference
        SharedPreferences sharedPrefs =
        	getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null) {
        	SharedPreferences.Editor editor = sharedPrefs.edit();
        	if (editor != null) {
        		editor.putString(
        				"REPEAT_MODE", repeatMode.name());
        		editor.commit();
        	}
        }

        if (toastMessage != null && toastMessage.length() > 0) {
        	showToast(toastMessage);
        }
	}

    void updatePlayPauseButtons(boolean isCurrentPlaylist) {
    	
    	// Pause shows only when the caller says the current playlist is active and the service
    	// really holds this playlist; exactly one of the two buttons is visible.
    	boolean showPause =
    			(isCurrentPlaylist && isPlayingPlaylist());
    	
        // Looked up lazily because the buttons live in the inflated controls stub.
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (showPause) {
            	playButton.setVisibility(View.GONE);
        	} else {
            	playButton.setVisibility(View.VISIBLE);
        	}
        }
        
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (showPause) {
        		pauseButton.setVisibility(View.VISIBLE);
            } else {
        		pauseButton.setVisibility(View.GONE);
            }
        }
    }
	
    boolean hasCachedFile(String filePath) {
    	boolean hasCopy = false;
    	// False when the cache service isn't bound or the path is null or empty; otherwise true
    	// only if the cache file exists on disk.
    	if (audioCacheService != null) {
    		if (filePath != null && filePath.length() > 0) {
	    		final String cachedPath = audioCacheService.getCacheFilePath(filePath);
	    		File file = new File(cachedPath);
	    		hasCopy = file.exists();
    		}
    	}
    	return hasCopy;
    }
	
	boolean isNewTrack(String path) {
		// False for a null path and for the URI stored in lastBadHtml; any other URI counts as
		// new.
		return path != null && !path.equals(lastBadHtml);
	}

    /**
     * Play the specified track
     * 
     * @param position index identifying the track
     */
	void playTrack(int position) {
		if (playlist != null) {
			// Index set before the lookup, so the playlist and the started service agree on the
			// track.
			playlist.setCurrentIndex(position);
		}
		// The adapter must already exist; refreshList creates it.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				// The service is given this playlist and refreshed before the play intent, so the
				// index in the intent refers to this list.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Autoplay is turned off before the explicit play request.
				audioService.setAutoPlay(false);
               	Intent intent = new Intent(
               			audioService.getPlayAction(),
               			null,
               			this,
               			audioService.getClass());
               	intent.putExtra(
       				"com.fennora.faridlatrach.extra.TRACK_INDEX",
       				position);
       			startService(intent);
       			// Dropping the cached view makes updateSeekBar fetch the title again from the
       			// service.
       			trackTitleView = null;
       			// When unbound, this starts a bind and the connection callback takes over; when
       			// bound, the seek bar is refreshed at once.
       			if (!serviceBound) {
       				bindRequested = true;
       				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
               	} else {
               		updateSeekBar();
                }
			}
		}
	}
	
	/**
	 * Swap in a new playlist, syncing the new one with the old one's track and
	 * state
	 * 
	 * @param newPlaylist new playlist
	 */
	void syncPlaylist(Playlist newPlaylist) {
		// Does nothing until the service is bound; the service always receives newPlaylist at the
		// end unless the early return below is taken.
		if (audioService != null && newPlaylist != null) {
    		Playlist oldPlaylist = audioService.getPlaylist();
    		if (oldPlaylist != null) {
    	    	// Called before the comparisons that follow.
    	    	Playlist.prepareComparison();
	    		// When the service already holds the activity's current playlist, no index is
	    		// carried over and only the player state is copied.
	    		if (!oldPlaylist.isSameAs((Object) playlist)) {
	    			// A new list that doesn't match the service's list ends the sync without
	    			// handing it to the service.
	    			if (!oldPlaylist.matches(newPlaylist)) {
	    				return;
	    			}
	    			// Requires that AudioItems support equals
    				int newPlaylistIndex = oldPlaylist.getCurrentIndex();
    				// The old index is trusted only if it is valid and still points at the item
    				// the service is playing. Otherwise the playing item is searched for in the
    				// new list, first by equality and then by URI; for example, an item at old
    				// index 3 found at new index 5 gives 5.
    				if (newPlaylistIndex == -1 ||
    						!AudioItem.isSame(oldPlaylist.getItem(newPlaylistIndex), audioService.getCurrentItem())) {
	    				AudioItem currentItem =
	    					audioService.getCurrentItem();
    					if (currentItem != null) {
	    					newPlaylistIndex = newPlaylist.indexOf(currentItem);
	    					if (newPlaylistIndex == -1) {
	    						String currentItemPath = currentItem.getUri();
	    		    			newPlaylistIndex = newPlaylist.indexOfUri(currentItemPath);
	    					}
    					} else {
    						newPlaylistIndex = -1;
    					}
    				}
		    	    // A -1 or out-of-range result leaves the new list's own current index
		    	    // unchanged.
		    	    if (newPlaylist.isValidIndex(newPlaylistIndex)) {
		    	    	newPlaylist.setCurrentIndex(newPlaylistIndex);
		    	    }
	    		}
	    		// Copies the service's playing, paused or stopped state so rows show it.
	    		newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
    
	/**
	 * Show a temporary status message
	 * @param message status message to show
	 */
	private void showToast(String message) {
   		if (message != null && message.length() > 0) {
            // One Toast is created and reused, so a new message replaces the text on screen
            // instead of queueing.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
    	}
	}
    
    private String ringtoneTypeName(int type) {
        final String typeName;
        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException.
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
     
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
     
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
     
        default:
            throw new IllegalArgumentException(
            		"Invalid type: " +
            		type);
        }
        return typeName;
    }

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Set the view to show the total time
     * @param text time as a string value
     */
    private void setTotalTime(String text) {
        // Lazy lookup, because the time views live in the inflated controls stub.
        if (timeTotalView == null) {
        	timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
        	timeTotalView.setText(text);
        }
    }

    /**
     * Set the view to show the current time
     * @param text time as a string value
     */
    final void setCurrentTime(String text) {
        // Cached after the first lookup; stopTicker also relies on this field being set.
        if (timeCurrentView == null) {
        	timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
        	timeCurrentView.setText(text);
        }
    }

	/**
	 * Create and expand a new playlist in the background
	 */
	final void expandPlaylist() {

		// Built with the application context; the manager reports back through the EXPANDED or
		// ERROR broadcasts.
		Intent expandIntent = new Intent(
				"com.fennora.faridlatrach.Audio123724.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio123724_PlaylistManager.class);
		
		// Built without tracks, with the saved shuffle and repeat modes; the manager fills it from
		// the resource arrays named below.
		Playlist playlist =
				new PlaylistBuilder(this)
				.setName("Audio123724/playlist_576087_608504_123724")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		
		if (playlist != null) {
			// Published in the manager's static slot, which the playlist receiver reads back with
			// getCurrentPlaylist.
			Audio123724_PlaylistManager.setCurrentPlaylist(playlist);

			// Four parallel resource arrays: files, titles, descriptions and types, one entry per
			// track.
			expandIntent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123724_track_files);
			expandIntent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123724_track_titles);
			expandIntent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123724_track_descriptions);
			expandIntent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123724_track_types);
			expandIntent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
					CONFIG_PLAYLIST_FILENAME);
			// Asks the manager to save after expanding, so a later load finds the result.
			expandIntent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			
			startService(expandIntent);

			// The spinner stays until the receiver handles EXPANDED or an ERROR_EXPANDING status.
			showProgress();
		} else {
			// When no playlist can be built, the list is redrawn with whatever playlist the
			// activity already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        ListView listView = getListView();
	        refreshList(listView);
		}
	}

	/**
	 * Set the view to show the track title
	 * @param text title text
	 */
	final void setTrackTitle(String text) {
		// Stored before the view lookup, so the text is still saved even if the view isn't found.
		statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
        	trackTitleView.setText(text);
        }
	}

	
	/**
	 * Retrieve a previously saved shuffle mode or initialize the shuffle mode
	 * to a sensible default 
	 * @return playlist mode
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode playlistMode = null;
    	SharedPreferences prefs =
    		this.getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
	   		// A missing key gives SEQUENTIAL; a stored name that isn't a constant throws
	   		// IllegalArgumentException from valueOf.
	   		playlistMode =
	   			PlaylistMode.valueOf(
		   			prefs.getString(
		   				"PLAYLIST_MODE",
		   				PlaylistMode.SEQUENTIAL.name()));
	   	}
		// Reached only when the preferences object is null; it then falls back to the playlist,
		// then the service, then sequential.
		if (playlistMode == null) {
	   		if (playlist != null) {
	   			playlistMode = playlist.getPlaylistMode();
	   		} else if (audioService != null) {
	   			playlistMode = audioService.getPlaylistMode();
	   		} else {
	   			// Sequential is a safe fallback
	   			playlistMode = PlaylistMode.SEQUENTIAL;
	   		}
	   	}
		return playlistMode;
	}
	
	/**
	 * Retrieve a previously saved repeat mode or initialize the repeat mode
	 * to a sensible default 
	 * @return repeat mode
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
    	SharedPreferences prefs =
    		this.getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		// A missing key gives OFF; as with the shuffle mode, an unknown stored name throws
    		// from valueOf.
    		repeatMode =
	   			RepeatMode.valueOf(
		   			prefs.getString(
		   				"REPEAT_MODE",
		   				RepeatMode.OFF.name()));
	   	}
		if (repeatMode == null) {
	   		if (playlist != null) {
	   			repeatMode = playlist.getRepeatMode();
	   		} else if (audioService != null) {
	   			repeatMode = audioService.getRepeatMode();
	   		} else {
	   			// Off is a safe fallback
	   			repeatMode = RepeatMode.OFF;
	   		}
	   	}
		return repeatMode;
	}
	
	/**
	 * Save the current screen position and playlist position so that they can
	 * later be restored
	 */
	private void saveListPosition() {
        ListView view = getListView();
        // Index of the first visible row plus the pixel offset of its top edge; an empty list
        // saves a top of 0.
        int index = view.getFirstVisiblePosition();
        View row = view.getChildAt(0);
        int top = row == null ? 0 : row.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putInt(LIST_INDEX_KEY, index);
        		editor.putInt(LIST_TOP_KEY, top);
        		// The player state and current track are stored only when a playlist exists.
        		if (playlist != null) {
	        		editor.putString(
	        				PLAYER_STATE_KEY,
	        				playlist.getPlayerState().name());
	        		editor.putInt(
	        				"currentTrack",
	        				playlist.getCurrentIndex());
        		}
        		// Written synchronously with commit, before onPause returns.
        		editor.commit();
        	}
        }
	}
	
	/**
	 * Determine if the current playlist is also the one being played by the audio controller
	 * @return true if the current playlist is also playing
	 */
	final boolean isPlayingPlaylist() {
		// True only when both objects exist and this playlist matches the service's; the receivers
		// and the transport buttons all depend on it.
		return audioService != null &&
				playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}
	
	private boolean isTelephonyIdle() {
		// True when no TelephonyManager is available or the device reports a phone type other than
		// none.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
       
    private Intent buildShareIntent() {
    	Intent intent = null;
    	String description = "";
    	// With a track loaded, the text comes from the service's now-playing title; the no_track
    	// placeholder is left out, and a remote item adds its URI.
    	if (audioService != null && audioService.hasTrack()) {
    		String title = audioService.getNowPlayingText();
    		if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
    			description =
    	       			getString(R.string.listening_to, title);
    		}
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.isRemote()) {
    			if (description.length() > 0) {
    				description += " ";
    			}
    			description += item.getUri();
    		}
    	} else {
			// Without a track in the service, the playlist's current item is described, if it has
			// one.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				description =
					describeItem(playlist.getCurrentItem());
			}
    	}
		// An empty result becomes "listening to" plus the app name, so the share text is never
		// blank.
		if (description.length() == 0) {
			description = getString(
					R.string.listening_to,
					ActionBarHelper.getAppName(this, themeIndex));
		}
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
    	return intent;
    }

    /**
     * Show the progress view in the refresh menu item, or remember to show it
     * once the item exists
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressPending = false;
        } else {
        	// onCreateOptionsMenu calls showProgress again once refreshMenuItem is set.
        	progressPending = true;
        }
    }

    /**
     * Remove the progress view from the refresh menu item
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
        // Cleared as well, so a pending request isn't replayed when the menu is rebuilt.
        progressPending = false;
    }

    /**
     * Stop the ticker and make the current time visible
     */
    void stopTicker() {
    	// Nothing happens until setCurrentTime has looked up timeCurrentView; after that, stopping
    	// also makes the time visible.
    	if (progressTicker != null && timeCurrentView != null) {
    		progressTicker.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Start the ticker for the current time
     */
    void startTicker() {
    	if (progressTicker != null) {
    		progressTicker.start();
    	}
    }

    /**
     * Reset the seek bar and the current time
     */
    void resetProgress() {
		// onStop clears seekBar, so it is looked up again when needed.
		if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
    		seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
    }

    /**
     * Show the saved shuffle and repeat modes on their indicators
     */
    void updateModeIndicators() {
    	updateShuffleIndicator(getShuffleMode());
    	updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Update the progress indicator for the current playback
     */
    final void updateSeekBar() {
        // Always looked up again, because onStop sets seekBar to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        	// The bar is disabled when the service is missing or plays another playlist.
        	if (audioService == null ||
        			!isPlayingPlaylist()) {
        		seekBar.setEnabled(false);
        	} else {
	    		seekBar.setEnabled(true);
	        	if (audioService.hasTrack()) {
		    		// Max is the track duration, so progress values from the service and
		    		// POSITION_CHANGED map onto the bar directly.
		    		seekBar.setMax(audioService.getDuration());
		        	if (trackTitleView == null) {
		        		setTrackTitle(audioService.getNowPlayingText());
		        	}
		        	int progress = audioService.getPosition();
		        	// -1 means an unknown position; the bar and time then show zero.
		        	if (progress != -1) {
			    		seekBar.setProgress(progress);
			    		String text = TimeFormatter.format(progress);
			    		setCurrentTime(text);
		        	} else {
			    		seekBar.setProgress(0);
		    			setCurrentTime("0:00");
		        	}
		    		int duration = audioService.getDuration();
		        	// An unknown duration (-1) shows a total of 0:00.
		        	if (duration != -1) {
			    		String text = TimeFormatter.format(duration);
			    		setTotalTime(text);
		        	} else {
		        		setTotalTime("0:00");
		        	}
		        	if (audioService.isPlaying()) {
				    	// One update is scheduled a second later, and only while playing.
				    	seekBar.postDelayed(progressRunnable, 1000);
				    }
	        	} else {
		    		seekBar.setProgress(0);
	        	}
	        	// A new listener is set on each call, so it always refers to this activity.
	        	seekBar.setOnSeekBarChangeListener(new SeekBarListener26(this));
	        	// The pause button shows only while the service is playing this playlist.
	        	updatePlayPauseButtons(audioService.isPlaying());
        	}
        }    	
    }

	/**
	 * Save the current playlist asynchronously
	 */
	final void savePlaylist() {
		
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123724.PlaylistManager.action.SAVE",
			    null,
			    this,
			    Audio123724_PlaylistManager.class);
	    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", CONFIG_PLAYLIST_FILENAME);
	    // The playlist is published before the save intent is started, so the manager saves this
	    // list.
	    Audio123724_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
	}

	@Override
	public void onBackPressed() {
	    AdManager.onActivityCheck(this);
	    super.onBackPressed();
	}

	/**
     * Handle the player control buttons
     * 
     * @param v view of button that was clicked
     */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
	        // Play sends the playlist's current index, or 0 without a playlist, after handing the
	        // service this playlist.
	        if (id == R.id.play) {
	        	if (audioService != null) {
	    			audioService.setPlaylist(playlist);
	    			audioService.refresh();
		           	Intent intent = new Intent(
		           			audioService.getPlayAction(),
		           			null,
		           			this,
		           			audioService.getClass());
	
		   			intent.putExtra(
			   				"com.fennora.faridlatrach.extra.TRACK_INDEX",
		   						playlist != null ? playlist.getCurrentIndex() : 0);
		   			intent.putExtra(
		   					"com.fennora.faridlatrach.extra.PLAYER_TYPE",
		   					0);
		   			startService(intent);
		   		}
	         } else if (id == R.id.pause) {
	        	if (audioService != null) {
		            // Pause and stop go to whichever playlist the service has, without checking it
		            // against this one.
		            Intent intent = new Intent(
		            		audioService.getPauseAction(),
		            		null,
		            		this,
		            		audioService.getClass());
		   			startService(intent);
	        	}
	        	
		    } else if (id == R.id.stop) {
	        	if (audioService != null) {
		            Intent intent = new Intent(
		            		audioService.getStopAction(),
		            		null,
		            		this,
		            		audioService.getClass());
		   			startService(intent);
	        	}
	        	
	        } else if (id == R.id.prev) {
	    		// While the service plays this list it moves to the previous track itself;
	    		// otherwise only the local current index moves and the rows are redrawn.
	    		if (isPlayingPlaylist()) {
	               	Intent intent = new Intent(
	               			audioService.getPreviousAction(),
	               			null,
	               			this,
	               			audioService.getClass());
	       			startService(intent);
	    		} else {
		    		if (playlist != null) {
		    			playlist.previous();
		    			
		    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    			if (adapter != null) {
		    				adapter.notifyDataSetChanged();
		    			}
		    		} else {
			            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
	    		}
	           	
	        } else if (id == R.id.next) {
	    		if (isPlayingPlaylist()) {
	               	Intent intent = new Intent(
	               			audioService.getNextAction(),
	               			null,
	               			this,
	               			audioService.getClass());
	       			startService(intent);
	    		} else {
		    		if (playlist != null) {
		    			// Same split as previous, with the local step tagged as a manual advance.
		    			playlist.next(AdvanceReason.MANUAL);
		    			
		    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    			if (adapter != null) {
		    				adapter.notifyDataSetChanged();
		    			}
		    		} else {
			            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
	    		}
	           	
	        } else if (id == R.id.indicator_shuffle_box) {
	    		PlaylistMode playlistMode = getShuffleMode();
	    		// Toggles between the two modes; any mode other than SEQUENTIAL turns shuffle off.
	    		if (playlistMode == PlaylistMode.SEQUENTIAL) {
	    			setShuffleMode(
	    					PlaylistMode.SHUFFLE,
	    					getString(R.string.audio_shuffle_is_on));
	    		} else {
	    			setShuffleMode(
	    					PlaylistMode.SEQUENTIAL,
	    					getString(R.string.audio_shuffle_is_off));
	    		}
	    	} else if (id == R.id.indicator_repeat_box) {
	    		RepeatMode repeatMode = getRepeatMode();
	    		// Cycles OFF to one track to all tracks and back to OFF, with a toast for each
	    		// step.
	    		switch (repeatMode) {
	    		case OFF:
	    			setRepeatMode(
	    					RepeatMode.ONE_TRACK,
	    					getString(R.string.repeating_current_song));
	    			break;
	    		case ONE_TRACK:
	    			setRepeatMode(
	    					RepeatMode.ALL_TRACKS,
	    					getString(R.string.repeating_all_songs));
	    			break;
	    		case ALL_TRACKS:
	    			setRepeatMode(
	    					RepeatMode.OFF,
	    					getString(R.string.repeat_is_off));
	    			break;
	    		default:
	    			break;
	    		}
	    	}
		}
	}

    /**
     * Handle a selected context menu item
     * 
     * @param item selected menu item
     * @return status of item selection
     */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean status = false;
        // Use the position as the item id
        int position = item.getItemId();
        if (position != -1) {
            status = true;
	        // Modify position for offset into the playlist
	        position += listOffset;
	        // The group id selects the action: 1 to 3 set a sound, 4 shares, 6 shows info, 11 and
	        // 12 download, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds
	        // and 19 deletes the cached copy.
	        switch (item.getGroupId()) {
	        case 1:
	        	if (ringtoneEnabled) {
		        	setAsRingtone(
		        			position,
		        			RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	            
	        case 2:
	        	if (notificationEnabled) {
		        	setAsRingtone(
		        			position,
		        			RingtoneManager.TYPE_NOTIFICATION);
	        	}
	            break;
	        
	        case 3:
	        	if (alarmEnabled) {
		        	setAsRingtone(
		        			position,
		        			RingtoneManager.TYPE_ALARM);
	        	}
	            break;
	            
	        case 4:
	        	if (shareEnabled) {
		        	// An intent is built only when the item is found; otherwise a toast explains
		        	// why nothing opens.
		        	Intent intent = null;
		        	if (playlist != null) {
				    	AudioItem playlistItem =
				    			playlist.getItem(position);
			    		if (playlistItem != null) {
			    	    	String description =
			    	   			describeItem(playlistItem);
			    			if (description.length() == 0) {
			    				description = getString(
			    						R.string.listening_to,
			    						ActionBarHelper.getAppName(
			    								this,
			    								themeIndex));
			    			}
			    	        intent =
			    	        		new Intent(Intent.ACTION_SEND);
			    	        intent.setType("text/plain");
			    	        intent.putExtra(
			    	        		Intent.EXTRA_TEXT,
			    	        		description);
			    		} else {
				    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    		}
		        	} else {
			    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	}
	    			if (intent != null) {
	    				startActivity(intent);
	    			}
	        	}
	        	break;
	        	
	        case 6:
	        	if (playlist != null) {
			    	AudioItem playlistItem =
			    			playlist.getItem(position);
		    		if (playlistItem != null) {
		    			playlistItem.getType().isLiveStream();
		    			// Remembered for onPrepareDialog, which starts the fetch when the progress
		    			// dialog appears.
		    			pendingItem = playlistItem;
		    			showDialog(DIALOG_GETTING_TRACK_INFO);
		    		}
	    		}
	        	break;
	            
	        case 11:
        		if (playlist != null) {
			    	AudioItem playlistItem =
			    			playlist.getItem(position);
		    		// Only cacheable items that aren't live streams are downloaded. The bound
		    		// service is called directly; without it, a start intent carries the same
		    		// request with AUTOPLAY true.
		    		if (playlistItem != null && playlistItem.isCacheable()
		    				&& !playlistItem.getType().isLiveStream()) {
			    		if (audioCacheService != null) {
					    	audioCacheService.download(
					    			playlistItem.getUri(),
					    			false,
					    			true);
			    		} else {
			        		Intent intent = new Intent(
				    				"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
				    			    null,
				    			    getApplicationContext(),
				    			    AudioCacheService.class);
			    	        intent.putExtra(
			    	        		"com.fennora.faridlatrach.extra.FROM_URI",
			    	        		playlistItem.getUri());
			    	        intent.putExtra(
			    	        		"com.fennora.faridlatrach.extra.AUTOPLAY",
			    	        		true);
			        		startService(intent);
			    		}
		    		}
        		}
        		break;
        		
	        case 12:
        		if (playlist != null) {
			    	AudioItem playlistItem =
			    			playlist.getItem(position);
		    		// Same as group 11, but the fallback intent sends AUTOPLAY false.
		    		if (playlistItem != null && playlistItem.isCacheable()
		    				&& !playlistItem.getType().isLiveStream()) {
			    		if (audioCacheService != null) {
					    	audioCacheService.download(
					    			playlistItem.getUri(),
					    			false,
					    			false);
			    		} else {
			        		Intent intent = new Intent(
				    				"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
				    			    null,
				    			    getApplicationContext(),
				    			    AudioCacheService.class);
			    	        intent.putExtra(
			    	        		"com.fennora.faridlatrach.extra.FROM_URI",
			    	        		playlistItem.getUri());
			    	        intent.putExtra(
			    	        		"com.fennora.faridlatrach.extra.AUTOPLAY",
			    	        		false);
			        		startService(intent);
			    		}
		    		}
        		}
	        	break;
	            
	        case 13:
        		// Cancelling needs the bound cache service; there is no intent fallback here.
        		if (playlist != null &&
        				audioCacheService != null) {
			    	AudioItem playlistItem =
			    			playlist.getItem(position);
		    		if (playlistItem != null) {
		    			audioCacheService.cancelDownload(
				    			playlistItem.getUri());
		    		}
		    	}
		        break;
	        
	        case 14:
	        	playTrack(position);
	            break;
	            
	        case 15:
	        	playTrack(position);
	            break;
	            
	        case 16:
	        	if (audioService != null &&
	        			playlist != null) {
			    	boolean isCurrentPlaylist =
			    			playlist.matches(audioService.getPlaylist());
			    	// Pause acts only when this row is the service's current track on this
			    	// playlist.
			    	if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
			    		audioService.refresh();
		    			audioService.setAutoPlay(false);
	        			Intent intent = new Intent(
	        					audioService.getPauseAction(),
	        					null,
	        					this,
	        					audioService.getClass());
	        			startService(intent);
			    	}
		    	}
		        break;
	            
	        case 17:
	        	if (audioService != null &&
	        			playlist != null) {
			    	boolean isCurrentPlaylist =
			    			playlist.matches(audioService.getPlaylist());
			    	// Stop has the same guard as pause: only the current row of the playing
			    	// playlist.
			    	if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
			    		audioService.refresh();
		    			audioService.setAutoPlay(false);
	        			Intent intent = new Intent(
	        					audioService.getStopAction(),
	        					null,
	        					this,
	        					audioService.getClass());
	        			startService(intent);
			    	}
		    	}
	            break;
	            
	        case 18:
	        	if (audioService != null &&
	        			playlist != null) {
	        		boolean changed = false;
			    	boolean isCurrentPlaylist =
			    			playlist.matches(audioService.getPlaylist());
			    	// For the playing row, the service seeks to 0 and the stored progress is reset
			    	// too; for any other row only the stored progress is reset, and only if the
			    	// cache service is bound.
			    	if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
			    		audioService.refresh();
		    			audioService.setAutoPlay(false);
		    			audioService.seekTo(0);
		    			if (audioCacheService != null) {
	    		    		audioCacheService.setProgress(
			    					playlist.getItemUri(position),
			    					0);
		    			}
		    			changed = true;
			    	} else {
			    		if (audioCacheService != null) {
	    		    		audioCacheService.setProgress(
			    					playlist.getItemUri(position),
			    					0);
		    				changed = true;
		    			}
			    	}
			    	// Rows are redrawn only when something was actually reset.
			    	if (changed) {
		    			BaseAdapter adapter =
		    				(BaseAdapter)getListAdapter();
		    			if (adapter != null) {
		    				adapter.notifyDataSetChanged();
		    			}
			    	}
	        	}
	            break;
	            
	        case 19:
        		if (playlist != null) {
	    			AudioItem playlistItem =
		    			playlist.getItem(position);
		    		if (playlistItem != null) {
			    		// The bound cache service deletes directly; otherwise a DELETE intent is
			    		// started.
			    		if (audioCacheService != null) {
			    			audioCacheService.deleteItem(
			    					playlistItem.getUri());
			    		} else {
			        		Intent intent = new Intent(
				    				"com.fennora.faridlatrach.AudioCache.action.DELETE",
				    			    null,
				    			    getApplicationContext(),
				    			    AudioCacheService.class);
			    	        intent.putExtra(
			    	        		"com.fennora.faridlatrach.extra.FROM_URI",
	    				    		playlistItem.getUri());
			        		startService(intent);
			    		}
		    		}
	    		}
	            break;
	            
	        default:
	        	status = super.onContextItemSelected(item);
	            break;
	        }
        } else {
        	status = super.onContextItemSelected(item);
        }
        return status;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
	    // Add controller
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	// NO_ID (-1) keeps the inflated layout's own id instead of replacing it.
        	stub.setInflatedId(-1);
			View controller = stub.inflate();
			// If inflation gives no view, the stub is hidden and the control lookups below find
			// nothing.
			if (controller == null) {
	        	stub.setVisibility(View.GONE);
			} else {
				TextView statusTextView = (TextView)controller.findViewById(R.id.track_title);
				if (statusTextView != null) {
			        try {
			            // A parse failure keeps the default text colour.
			            int color = ColorParser.parseColor("#bebebe");
			            statusTextView.setTextColor(color);
			        } catch(IllegalArgumentException e) {
			            // Keep the default text color
			        }
				}
			}
        }
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }
        // Resolved once and then reused by the action bar and share-text fallbacks.
        if (themeIndex == -1) {
        	themeIndex = ActionBarHelper.getThemeId((Context) this);
        }
        
        // Configure the ActionBar
    	ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	    	ActionBarHelper.setupActionBar(
	    			actionBar,
	    			false,
	    			themeHelper.shouldUseHomeAsUp(this, "list"));
    		ActionBarHelper.applyTheme(
    				this,
    				actionBar,
    				themeIndex);
	    }
		
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
        
	    backgroundImage = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
		    ImageLoader.loadImage(
		    		backgroundImage,
		    		getResources(),
		    		R.drawable.audio123724_background_image);
	    }
	    
	    // Configure the static color frosting pad for legibility
	    View frosting = findViewById(R.id.background_frosting);
	    if (frosting != null) {
	    	int color = 0x7f333333;
			frosting.setBackgroundColor(color);
	    }

        // Restore track info dialog and status state
	    boolean isPendingTrackInfo = false;
        // Restores dialog texts, the pending fetch, the title and the progress and menu flags
        // saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item means a fetch was in progress, which tightens the cache age
            // limit below.
            isPendingTrackInfo = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;
		// Configure the new playlist view
		if (Audio123724_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
		    			R.array.Audio123724_track_types,
		    			R.array.Audio123724_track_files);
		    	needRefreshAction = playlistExpandable;
			}
			// Shows the spinner again when an expansion started before recreation is still
			// running.
			if (Audio123724_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		} else {
			// Look for resources suitable for playlist expansion
			playlistExpandable =
		    			Playlist.isExpandable(
				    	this,
				    	R.array.Audio123724_track_types,
				    	R.array.Audio123724_track_files);
		    if (playlistExpandable) {
		    	needRefreshAction = true;
		    	// Reload the cache if old
		    	long cacheMaxAge = 24 * 60 * 60 * 1000;
		    	// With a track-info dialog open or pending, the limit drops to 0.
		    	if (showingTrackInfo || isPendingTrackInfo) {
		    		cacheMaxAge = 0;
		    	}
		    	loadPlaylist(cacheMaxAge);
		    } else {
				// Non-expandable arrays are built straight into a playlist and shown at once, with
				// no manager round trip.
				playlist =
						new PlaylistBuilder(this)
						.setName("Audio123724/playlist_576087_608504_123724")
						.addTracks(this,
				    			R.array.Audio123724_track_files,
								R.array.Audio123724_track_titles,
								R.array.Audio123724_track_descriptions,
								R.array.Audio123724_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				refreshList(listView);
		    }
		}

        // Let the volume keys control the media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
	    
	    // Capture the initial display orientation
        Display display =
        		((WindowManager)getSystemService(Context.WINDOW_SERVICE))
        			.getDefaultDisplay();
        if (display != null) {
        	// Rotation is read once here; nothing else in this class uses it.
        	lastRotation = display.getRotation();
        }
	}

    /**
     * Add a feature-based ringtone setter options context menu
     */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view,
    		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids below use the raw row position; onContextItemSelected adds listOffset again.
        int position = info.position;
        // Modify for the playlist offset
        position += listOffset;
        String title = "";
        if (playlist != null) {
        	if (playlist.isValidIndex(position)) {
		    	AudioItem playlistItem =
		    			playlist.getItem(position);
        		if (playlistItem != null) {
	    			title = playlistItem.getTitle();
		    		// The info entry (group 6) is added only when the item exists; the sound and
		    		// share entries follow for any valid index.
		    		menu.setHeaderTitle(title);
		    		// First item is "View info..."
		    		menu.add(
		    			6,
		    			info.position,
		    			0,
		    			R.string.audio_context_menu_track_info);
		    	} else {
		    		menu.setHeaderTitle(R.string.audio_context_menu_title);
		    	}
		        // Add rest of menu items
		        // Use the position as the item id
		        if (ringtoneEnabled && isTelephonyIdle()) {
			        menu.add(
			        		1,
			        		info.position,
			        		0,
			        		R.string.audio_context_menu_ringtone);
		        }
		        if (notificationEnabled) {
			        menu.add(
			        		2,
			        		info.position,
			        		0,
			        		R.string.audio_context_menu_notification_sound);
		        }
		        if (alarmEnabled) {
			        menu.add(
			        		3,
			        		info.position,
			        		0,
			        		R.string.audio_context_menu_alarm_sound);
		        }
		        if (shareEnabled) {
			        menu.add(
			        		4,
			        		info.position,
			        		0,
			        		R.string.audio_context_menu_share);
		        }
        	}
        }
    }	
    
    /**
     * Create the about, track info and progress dialogs
     * 
     * @param dialog dialog to show
     */
    @Override
    protected Dialog onCreateDialog(int dialog) {
    	
    	Dialog alertDialog = null;
	    LayoutInflater inflater;
    	
        switch (dialog) {
        case DIALOG_ABOUT:
            
            alertDialog = AboutDialogFactory.createAboutDialog(this);
            break;
            
        case DIALOG_TRACK_INFO:
	    	inflater = LayoutInflater.from(this);
	        // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
	        // read its scroll position.
	        trackInfoView =
	        	inflater.inflate(R.layout.audio_track_info, null);
	
	            alertDialog = new AlertDialog.Builder(this)
	            	.setTitle(R.string.track_info_dialog_title)
	            	.setView(trackInfoView)
	            	.setPositiveButton(
	            			android.R.string.ok,
	            			new DismissClickListenerAlt(this))
	            	.setOnCancelListener(
	            			new CancelDismissListenerAlt(this))
	                 .create();
	            break;
	            
        case DIALOG_GETTING_TRACK_INFO:
        	// Indeterminate spinner shown while the info task runs; its cancel listener is given
        	// this activity.
        	alertDialog = new ProgressDialog(this);
            ProgressDialog d =
        		(ProgressDialog)alertDialog;
            d.setMessage(
            		getString(R.string.getting_track_info));
            d.setIndeterminate(true);
    		d.setOnCancelListener(
        			new CancelTaskListenerAlt(this));
        	break;
            
        default:
            alertDialog = super.onCreateDialog(dialog);
            break;
        }
        return alertDialog;
    }
    
    /**
     * Populate overflow menu with various app options
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // Add the share target if needed
		if (shareInMenu) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
    	    	ShareActionProvider shareProvider =
    	    			(ShareActionProvider)shareItem.getActionProvider();
    	    	if (shareProvider != null) {
	    	    	shareProvider.setShareHistoryFileName("share_history.xml");
	    	    	Intent intent = buildShareIntent();
	    	    	shareProvider.setShareIntent(intent);
    	    	}
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        // Reset on every rebuild so a stale item from an old menu is never used.
        refreshMenuItem = null;
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
    	    // Shows a spinner that was asked for before this item existed.
    	    if (progressPending) {
        		showProgress();
    	    }
        } else {
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancel the track info task and release the background image
     */
    @Override
    protected void onDestroy() {
	    AdManager.onActivityDestroyed(this);

    	super.onDestroy();
    	
        AudioService service = this.audioService;
        // Stops a running info fetch so it can't report back after destroy.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        if (progressTicker != null) {
            progressTicker.stop();
        }
        // Dropped after super.onDestroy; the bind itself was already released in onStop.
        this.audioService = null;
        
        // Clean up resources
        if (backgroundImage != null) {
        	// Clears the drawables on the background view before letting the view go.
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Play the selected item
     * 
     * @param listView list that was clicked
     * @param view view of the clicked row
     * @param position row position in the list
     * @param id row id of the item
     */
    @Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Modify position for the playlist offset
		int itemIndex = listOffset + position;
		// A negative index is ignored; the base class is still told about the click.
		if (itemIndex >= 0) {
    	    playTrack(itemIndex);
		}
    	super.onListItemClick(listView, view, position, id);
	}

    /**
     * Handle the options menu items
     * 
     * @param item selected menu item
     * @return true if item was successfully handled
     */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
        	if (audioService != null) {
                Intent stopIntent = new Intent(
                		audioService.getStopAction(),
                		null,
                		this,
                		audioService.getClass());
    			startService(stopIntent);
        	}
        	handled = true;
            break;
            
        case R.id.refresh:
			// Scroll position is saved before the expansion replaces the list.
			saveListPosition();
	    	expandPlaylist();
	    	handled = true;
            break;
       				
        case R.id.share:
        	Intent intent = buildShareIntent();
			startActivity(intent);
			handled = true;
			break;
   
   		// The shuffle entries leave handled false, so the item also reaches ActionBarHelper and
   		// the base class.
   		case R.id.shuffle_mode_on:
			setShuffleMode(
					PlaylistMode.SHUFFLE,
					null);
        	break;
   		case R.id.shuffle_mode_off:
        	setShuffleMode(
        			PlaylistMode.SEQUENTIAL,
        			null);
   			break;
   			
   		case R.id.repeat_mode_off:
   			// Repeat entries count as handled only when a playlist exists.
   			if (playlist != null) {
				setRepeatMode(
						RepeatMode.OFF,
						null);
				handled = true;
			}
   			break;
   		case R.id.repeat_mode_single:
   			if (playlist != null) {
				setRepeatMode(
						RepeatMode.ONE_TRACK,
						null);
				handled = true;
			}
   			break;
   		case R.id.repeat_mode_all:
   			if (playlist != null) {
				setRepeatMode(
						RepeatMode.ALL_TRACKS,
						null);
				handled = true;
			}
   			break;
   			
   		case R.id.goto_current_track:
   			if (playlist != null) {
   				AudioService service = audioService;
   			}
  			// The toast is shown whether or not a playlist exists.
  			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
  			handled = true;
   			break;

   		default:
   			break;
   		}
		// Falls through to ActionBarHelper and then the base class only when no case set handled.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

	@Override
    protected void onPause() {
	    AdManager.onActivityPaused(this);

		super.onPause();
		
		// Preserve screen position
		saveListPosition();
		
        retainingConfig = false;
	}

    /**
     * Update the text labels in the dialog with the current data, or start
     * loading the track info
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    
    	super.onPrepareDialog(id, dialog);
    
        String text;
        TextView textView;
        switch (id) {
       	case DIALOG_TRACK_INFO:
	        // Sections are filled only while the info dialog is flagged as showing; each optional
	        // field hides its heading, line and text when empty.
	        if (showingTrackInfo) {
	            if (trackInfoView != null) {
	                textView =
	                	(TextView)trackInfoView.findViewById(R.id.title_text);
	                if (textView != null) {
		                if (trackInfoTitle != null &&
		                		trackInfoTitle.length() > 0) {
		                	text = trackInfoTitle;
		                } else {
		                	text =
		                	getString(R.string.track_has_no_title);
		                }
		            	textView.setText(text);
	                }
	            	// Artist
	            	View headerView = trackInfoView.findViewById(R.id.artist_heading);
	            	View lineView = trackInfoView.findViewById(R.id.artist_line);
	                textView =
	                	(TextView)trackInfoView.findViewById(R.id.artist_text);
	                if (trackInfoArtist != null &&
	                			trackInfoArtist.length() > 0) {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.VISIBLE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.VISIBLE);
	               		}
		                if (textView != null) {
		                	text = trackInfoArtist;
		                	textView.setText(text);
		            		textView.setVisibility(View.VISIBLE);
		                }
	                } else {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.GONE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.GONE);
	               		}
		                if (textView != null) {
		            		textView.setVisibility(View.GONE);
		                }
	                }
	        		// Album
	            	headerView = trackInfoView.findViewById(R.id.album_heading);
	            	lineView = trackInfoView.findViewById(R.id.album_line);
	                textView =
	                	(TextView)trackInfoView.findViewById(R.id.album_text);
	                if (trackInfoAlbum != null &&
	                			trackInfoAlbum.length() > 0) {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.VISIBLE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.VISIBLE);
	               		}
		                if (textView != null) {
		                	text = trackInfoAlbum;
		                	textView.setText(text);
		            		textView.setVisibility(View.VISIBLE);
	                	}
	                } else {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.GONE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.GONE);
	               		}
		                if (textView != null) {
		            		textView.setVisibility(View.GONE);
		                }
	                }
	            	// Year
	            	headerView = trackInfoView.findViewById(R.id.year_heading);
	            	lineView = trackInfoView.findViewById(R.id.year_line);
	                textView =
	                	(TextView)trackInfoView.findViewById(R.id.year_text);
	                if (trackInfoYear != null &&
	                			trackInfoYear.length() > 0) {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.VISIBLE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.VISIBLE);
	               		}
		                if (textView != null) {
		                	text = trackInfoYear;
		                	textView.setText(text);
		            		textView.setVisibility(View.VISIBLE);
	                	}
	                } else {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.GONE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.GONE);
	               		}
		                if (textView != null) {
		            		textView.setVisibility(View.GONE);
		                }
	                }
	            	// SHOUTcast
	            	headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
	            	lineView = trackInfoView.findViewById(R.id.shoutcast_line);
	                textView =
	                	(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	                if (trackInfoShoutcast != null &&
	                			trackInfoShoutcast.length() > 0) {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.VISIBLE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.VISIBLE);
	               		}
		                if (textView != null) {
		                	text = trackInfoShoutcast;
		                	textView.setText(text);
		            		textView.setVisibility(View.VISIBLE);
	                	}
	                } else {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.GONE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.GONE);
	               		}
		                if (textView != null) {
		            		textView.setVisibility(View.GONE);
		                }
	                }
	                // Description
	                headerView = trackInfoView.findViewById(R.id.description_heading);
	                lineView = trackInfoView.findViewById(R.id.description_line);
	                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
	                if (trackInfoDescription != null &&
	                		trackInfoDescription.length() > 0) {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.VISIBLE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.VISIBLE);
	               		}
		                if (textView != null) {
		                	text = trackInfoDescription;
		                	textView.setText(text);
		            		textView.setVisibility(View.VISIBLE);
			                ScrollView scrollView =
			                	(ScrollView)trackInfoView.findViewById(R.id.scrollview);
			                if (scrollView != null) {
		                		// The stored scroll offset is applied after layout, through a
		                		// runnable posted on the scroll view.
		                		scrollView.post(new ScrollToPositionRunnableAlt3(this, scrollView));
			                }
		                }
	                } else {
	                	if (headerView != null) {
		            		headerView.setVisibility(View.GONE);
	                	}
	               		if (lineView != null) {
		            		lineView.setVisibility(View.GONE);
	               		}
		                if (textView != null) {
		            		textView.setVisibility(View.GONE);
		                }
	                }
	            }
	        }
	        break;
	        
       	case DIALOG_GETTING_TRACK_INFO:
	       	AudioItem item = pendingItem;
	        if (item != null) {
	        	// A live stream gets a metadata fetch unless its URI equals lastBadHtml, which
	        	// posts empty results at once.
	        	if (item.getType().isLiveStream()) {
	        		final String path = item.getUri();
	        		if (isNewTrack(path)) {
		            	pendingItem = item;
		    			TrackLoadListenerAlt callback =
		    					new TrackLoadListenerAlt(
		    							this,
		    							item);
		    			MetadataTask metadataTask = new MetadataTask(callback);
		        		infoTask = metadataTask;
		        		metadataTask.execute(path);
	        		} else {
	        			// Avoid the slow re-fetch
	        			postTrackInfo(item, LoadedTrack.empty());
	        		}
	        	} else {
		            // Populate track info dialog fields
	            	pendingItem = item;
		            TrackInfoCallbackAlt2 callback = new TrackInfoCallbackAlt2(
		            		this,
		            		item);
		            // Assets are opened through AssetManager under the playlist folder; for
		            // example folder audio and URI a.mp3 open audio/a.mp3.
		            if (item.isAsset()) {
		            	// Asset
		            	AssetInfoTask assetTask = new AssetInfoTask(callback);
		    			infoTask = assetTask;
			        	try {
			        		AssetFileDescriptor fd = null;
			        		String path = item.getUri();
			        		String folder = (playlist != null) ? playlist.getFolder() : null;
			        		if (folder != null && !"".equals(folder)) {
			        			path = folder + "/" + path;
			        		}
							fd = getAssets().openFd(path);
							assetTask.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
			            	infoTask = null;
			            	pendingItem = null;
					        if (uiHandler != null) {
					        	uiHandler.post(new ShowTrackInfoRunnableAlt2(this, item));
					        }
						}
		            } else {
		            	// Online
		            	StreamInfoTask streamTask = new StreamInfoTask(callback);
		            	infoTask = streamTask;
		            	streamTask.execute(item.getUri());
		            }
	        	}
	        } else if (uiHandler != null) {
	    		uiHandler.post(new TrackInfoErrorToastAlt(this));
	        }
	        break;
        }
    }

    /**
     * Prepare the options menu based on the state of the player
     * 
     * @param menu menu to be prepared
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
   		MenuItem menuItem =
    		menu.findItem(R.id.shuffle_mode);
   		SubMenu submenu;
       	if (menuItem != null) {
   			submenu = menuItem.getSubMenu();
	        if (submenu != null) {
	       		// Checks the sub-menu entry that matches the saved mode, so the menu mirrors
	       		// preferences.
	       		int itemId = 
	       			getShuffleMode() ==
	       				PlaylistMode.SEQUENTIAL ?
	       					R.id.shuffle_mode_off :
	       						R.id.shuffle_mode_on;
	       		menuItem = submenu.findItem(itemId);
	       		if (menuItem != null) {
	       			menuItem.setChecked(true);
	       		}
	       	}
  		}
   		menuItem =
    		menu.findItem(R.id.repeat_mode);
   		if (menuItem != null) {
   			submenu = menuItem.getSubMenu();
	        if (submenu != null) {
		    	int itemId;
		    	RepeatMode mode = getRepeatMode();
	       		// Unknown modes mark the off entry, like the repeat indicator does.
	       		switch (mode) {
	       		case OFF:
	       			itemId = R.id.repeat_mode_off;
	       			break;
	       		case ONE_TRACK:
	       			itemId = R.id.repeat_mode_single;
	       			break;
	       		case ALL_TRACKS:
	       			itemId = R.id.repeat_mode_all;
	       			break;
	       		default:
	       			itemId = R.id.repeat_mode_off;
	       			break;
	       		}
	       		menuItem = submenu.findItem(itemId);
	       		if (menuItem != null) {
	       			menuItem.setChecked(true);
	       		}
	       	}
  		}
   		return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Possibly update an expandable playlist
    	if (playlistExpandable) {
    		AdManager.isAdsEnabled();
    		// An expanded list is rebuilt, a saved one is reloaded with the one-day age limit, and
    		// other statuses do nothing.
    		PlaylistStatus status = Audio123724_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(24 * 60 * 60 * 1000);
			}
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	Parcelable ls = savedInstanceState.getParcelable("listState");
    	// Kept until onResume applies it.
    	listState = ls;
    }

	@Override
    protected void onResume() {
        super.onResume();
        
        // Preserve screen position
		if (listState != null) {
	        ListView list = getListView();
	        // Applied once and dropped, so later resumes don't jump back.
	        list.onRestoreInstanceState(listState);
	        listState = null;
		}
        
        AdManager.onActivityResumed(this);
    }

    /**
     * Note that the configuration is being retained across a change
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is handing an instance across the configuration change.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Preserve screen position
        ListView list = getListView();
        // Saved as a field too, and restored through onRestoreInstanceState.
        listState = list.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Saved only while a fetch is pending; onCreate reads its presence as the pending flag.
        if (pendingItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
            	// Save the scroll position
                View scrollView =
                	trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                	// Scroll offset is saved only while the info dialog is showing and its view
                	// exists.
                	trackInfoScrollY = scrollView.getScrollY();
                	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        // Save the info for any open or pending dialog
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        // Save the progress bar state
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    /**
     * The activity has become visible, so make it reflect its state
     */
    @Override
    protected void onStart() {
    	super.onStart();
    
	    AdManager.onActivityStarted(this);

        // Configure the ActionBar
		ActionBarHelper.updateTheme(
				getSupportActionBar(),
				themeIndex);

	   	// Refreshed on each start, so preference changes made elsewhere are picked up.
	   	playbackSource = PodcastPreferences.getPlayerType(this);
	    
	    // Start background audio service
	    if (!serviceBound && !bindRequested) {
	       bindRequested = true;
	       Intent intent =
	    		   new Intent(
						"com.fennora.faridlatrach.audio.action.START",
						null,
						this,
						AudioService.class);
	       intent.putExtra(
	    		   "com.fennora.faridlatrach.extra.PLAYER_TYPE",
	    		   0);
		   bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    }

        if (!cacheBound) {
            // Records whether the bind succeeded; onStop uses it to decide on unbinding.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null; onStop unregisters and nulls it,
        // so every start registers it exactly once.
        if (audioServiceReceiver == null) {
            // Prepare dynamic receiver for Audio state
            IntentFilter filter =
               	new IntentFilter(
               		"com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction(
            		"com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
            		"com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction(
            		"com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction(
            		"com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(
            		Intent.CATEGORY_DEFAULT);
            audioServiceReceiver =
        		new Audio123724$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(
            			audioServiceReceiver,
            			filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            // Prepare dynamic receiver for SetRingtoneService state
            IntentFilter filter =
               	new IntentFilter(
               		"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
            		"com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver =
        		new Audio123724$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(
            			ringtoneReceiver,
            			filter);
            }
        }
        
        if (playlistReceiver == null) {
            // Prepare dynamic receiver for playlist state
            IntentFilter filter =
               	new IntentFilter(
               		"com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
            		"com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
            		"com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
            		"com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver =
        		new Audio123724$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
            	registerReceiver(
            			playlistReceiver,
            			filter);
            }
        }

    	updateSeekBar();
    }
    
    /**
     * The activity is becoming invisible, so disconnect unneeded resources
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	// Possibly save an expandable playlist
    	if (playlistExpandable && !Audio123724_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
    	}
       	
        if (playlistLoadTask != null) {
        	playlistLoadTask.cancel(true);
        	playlistLoadTask = null;
        }

       	// Unbinds when the connection is up or a bind is still pending. Calling unbindService for
       	// a connection that is not bound throws IllegalArgumentException.
       	if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
       	}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			// The reference is cleared so no code calls an unbound cache service.
			audioCacheService = null;
		}
	    
        // Unregister broadcast listeners
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
           	audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
           	ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
           	playlistReceiver = null;
        }
    	
        // Cleared so the next updateSeekBar or setTrackTitle looks the views up again.
        trackTitleView = null;
        seekBar = null;

		// Removes the spinner; the menu may be rebuilt before the activity is seen again.
		hideProgress();
        
	    AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }
}
