/*
 * Shows a fixed audio playlist as a list with player controls and drives a bound audio service and
 * a download cache service from it. onCreate either builds the playlist straight from resource
 * arrays or asks a separate playlist manager service to load or expand it; that answer comes back
 * as a broadcast the manager receiver turns into the playlist field. onStart binds both services
 * and registers three receivers, and onStop undoes all of that, so playlist, audioService and
 * cacheService may be null and user actions check them first. Shuffle and repeat modes live in
 * shared preferences and are mirrored onto the activity's and the service's playlist.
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener, so a single onClick dispatches every control view by its id.
 */
public class Audio122338 extends SherlockListActivity implements View.OnClickListener {

	// -------------------------------------------------------------------------
	//    Static fields
	// -------------------------------------------------------------------------

    private static HomeAsUpHelper menuHelper = new HomeAsUpHelper();

    // -------------------------------------------------------------------------
	//    Instance fields
	// -------------------------------------------------------------------------

    int themeId = -1;
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * Reused by showToast so a new message replaces the one on screen instead of queuing another
     * toast.
     */
    private Toast toast = null;
    /**
     * Playlist shown in the list; null until onCreate builds it or the manager delivers one, and
     * replaced on each loaded or expanded broadcast.
     */
    Playlist playlist;
    /**
     * Cleared in onDestroy; callers test it for null before use, since the binding may not have
     * been made yet.
     */
    AudioService audioService;
    /**
     * serviceBound marks a live connection; bindRequested is set as soon as bindService is called.
     */
    boolean serviceBound = false;
    /**
     * Keeps onStart from binding twice while a connection is pending, and lets onStop unbind a
     * bind that has not reported back yet.
     */
    private boolean bindRequested = false;
    private boolean configChanging;
    /**
     * Looked up lazily and cached; updatePlayPauseButtons shows exactly one of the pair at a time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-visible so the static blink helpers can reach it; stopBlinking does nothing while it
     * is still null.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * playTrack and onStop set this to null so the next setTrackTitle looks the view up again, and
     * updateSeekBar treats null as the cue to refill the title from the service.
     */
    private TextView trackTitleView;
    /**
     * Refreshed by updateSeekBar, cleared in onStop, and written by the service receiver with each
     * broadcast position.
     */
    SeekBar seekBar;
    
    /** View inflated for the track info dialog. */
    private View trackInfoView;
    /**
     * True while the track info dialog is open; saved in onSaveInstanceState with the trackInfo
     * fields below, which onPrepareDialog copies into the dialog.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Description scroll offset, taken from the dialog's scroll view in onSaveInstanceState and
     * restored through onCreate.
     */
    int trackInfoScrollY;
    
    PlaylistLoader pendingRequest;
    private Audio122338$AudioServiceReceiver audioReceiver;
    private Audio122338$SetRingtoneReceiver ringtoneReceiver;
    private Audio122338$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Last text passed to setTrackTitle, kept so the receivers can tell a real title from the
     * no-track string and so the title survives a restart.
     */
    String statusText;
    private ImageView backgroundImage;
	/**
	 * Private switches that nothing in this class changes: share stays in the options menu and all
	 * four context actions stay offered.
	 */
	private boolean shareMenuEnabled = true;
    /**
     * True when the resource track list goes through the playlist manager; decides load versus
     * direct build in onCreate and whether onRestart and onStop talk to the manager.
     */
    private boolean playlistExpandable;
    /**
     * Refresh action captured in onCreateOptionsMenu; null before the menu exists and when no
     * refresh action is wanted.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner is requested before the menu exists; onCreateOptionsMenu replays the
     * request once refreshMenuItem is known.
     */
    private boolean showProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean autoPlayPending;
    
    /** Backing task for the info dialog. */
	TrackInfoTask2 infoTask;
    /**
     * Item whose track info is being fetched; set by the context menu before the progress dialog
     * opens, saved across restarts, and cleared once the result is posted.
     */
    AudioItem pendingItem;
    /**
     * Compared by hasNewHtml with a live stream's URI to decide whether its metadata must be
     * fetched again; volatile, so a write from another thread is seen on the UI thread.
     */
    volatile String lastMetadataHtml;
    private CacheSyncTask14 metadataTask;
	/**
	 * List state carried from onRestoreInstanceState to onResume, where it is applied once and
	 * cleared.
	 */
	private Parcelable listState;
	boolean cacheConnected;
	/**
	 * Added to each list row before it is used as a playlist index; nothing here assigns it, so it
	 * stays 0 and row 3 is track 3.
	 */
	private int listOffset;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	boolean stopped = false;
	/**
	 * Made on the thread that creates the activity, so runnables posted through it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 when no display was returned.
	 */
	private int rotation = -1;
	/**
	 * Started by startBlinking while paused and stopped by stopBlinking and onDestroy.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkTask3(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar sees the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask3(this);

    // -------------------------------------------------------------------------
	//    Constants
	// -------------------------------------------------------------------------

    private static final String PREFS_FILENAME = "com.fennora.faridlatrach.AudioActivity";
    /**
     * Keys in the PREFS_FILENAME preferences file; the values are enum names that getPlaylistMode
     * and getRepeatMode read back with valueOf.
     */
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * File name the playlist manager gets with every load, expand and save request.
     */
    private static final String PLAYLIST_FILENAME = "Audio122338_playlist.json";
    /**
     * Name given to both the directly built and the expanded playlist.
     */
    private static final String PLAYLIST_SOURCE = "Audio122338/playlist_576087_608504_122338";

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; changing a value loses state saved
     * under the old key.
     */
    private static final String STATE_LIST = "listState";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LAST_M3U_HTML = "LastBad7Html";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_STATUS_TEXT = "StatusText";
    private static final String STATE_REFRESH_PROGRESS = "StartProgressWhenActionReady";
    private static final String STATE_HAS_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Context menu group ids; onContextItemSelected switches on the group while the item id
     * carries the list row.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_PLAY_NOW = 11;
    private static final int MENU_GROUP_PLAY_LATER = 12;
    private static final int MENU_GROUP_DELETE_CACHED_FILE = 13;
    private static final int MENU_GROUP_PLAY_THIS_TRACK = 14;
    private static final int MENU_GROUP_REPLAY = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET_POSITION = 18;
    private static final int MENU_GROUP_DELETE_TRACK = 19;
   
    // -------------------------------------------------------------------------
	//    Dialogs
	// -------------------------------------------------------------------------

    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    static boolean initialized = true;

    // -------------------------------------------------------------------------
	//    Service connections
	// -------------------------------------------------------------------------

    /** Connection to the {@code AudioService}. */
    private ServiceConnection serviceConnection = new AudioServiceConnection10(
            this);

    /** Connection to the {@code AudioCacheService}. */
    AudioCacheService cacheService;
    /**
     * Bound in onStart and unbound in onStop, like the audio service connection above.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection27(
            this);
    /**
     * Holds the result of bindService, so a failed bind is tried again on the next onStart and
     * onStop only unbinds a bind that succeeded.
     */
    private boolean cacheBound = false;

    // -------------------------------------------------------------------------
	//    Main helper methods
	// -------------------------------------------------------------------------
	
	private String describeItem(AudioItem item) {
    	// Builds the share text for one item: title, then artist, album and year in parentheses
    	// joined by commas, then the URI for remote items. For example title Song, artist A and
    	// year 1999 on a local item give "Song (A, 1999)" inside the listening_to string.
    	String desc = "";
    	
    	if (item != null) {
    		desc = item.getTitle();
    		if (desc != null && desc.length() > 0) {
	    		String artist = item.getArtist();
	    		String album = item.getAlbum();
	    		String year = item.getYear();
	    		
	    		boolean haveArtist = (artist != null && artist.length() > 0);
	    		boolean haveAlbum = (album != null && album.length() > 0);
	    		boolean haveYear = (year != null && year.length() > 0);
	    		// Parentheses appear only when at least one of artist, album or year is non-empty;
	    		// an album with no artist starts the list itself.
	    		if (haveArtist || haveAlbum || haveYear) {
		    		desc += " (";
		    		if (haveArtist) {
		    			desc += artist;
		    			if (haveAlbum) {
		    				desc += (", " + album);
		    			}
		    			if (haveYear) {
		    				desc += (", " + year);
		    			}
		    		}
		    		else if (haveAlbum) {
		    			desc += album;
		    			if (haveYear) {
		    				desc += (", " + year);
		    			}
		    		}
		    		else if (haveYear) {
		    			desc += year;
		    		}
		    		desc += ")";
	    		}
	
	    		// Remote items get their URI appended after a space, so the shared text points at
	    		// the stream.
	    		if (item.isRemote()) {
	    			if (desc.length() > 0) {
	    				desc += " ";
	    			}
	    			desc += item.getUri();
	    		}
    		}
    		else {
    			desc = item.getUri(); // use the URI, since the title is empty
    			// An item with no title and no URI leaves the description empty, and the method
    			// then returns an empty string instead of the wrapped template.
    			if (desc == null || desc.length() <= 0) {
    				desc = "";
    			}
    			else {
        			desc = item.getUri();
    			}
    		}
    	}
    	
    	return (desc.length() > 0) ? getString(R.string.listening_to, desc) : "";
    }

	private void setAsSound(int position, int type) {
		// Requires mounted external storage, a playlist and a valid item. Live streams, and
		// ringtones on a device without a phone radio, are refused with a toast; otherwise
		// SetRingtoneService gets the item, the playlist folder and the RingtoneManager type.
		boolean mounted = "mounted".equals(Environment
				.getExternalStorageState());
		
		if (mounted) {
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					// getSoundTypeName throws for any type outside the three RingtoneManager
					// constants, so callers pass only those.
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG)
								.show();
					}
					else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG)
								.show();
					}
					else {
						// The folder travels with the item, so the service can find an asset
						// stored under a playlist subfolder.
						Intent svc = new Intent(this, SetRingtoneService.class);
						svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
						svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
						startService (svc);
					}
				}
				else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
							.show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG)
						.show();
			}
		}
		else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)),
					Toast.LENGTH_LONG)
					.show();
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asks the manager service to read the saved playlist file with maxAgeMillis as the
		// allowed age; the answer arrives at the playlist manager receiver as a loaded or
		// not-loaded broadcast.
		Intent svc = new Intent("com.fennora.faridlatrach.Audio122338.PlaylistManager.action.LOAD", null, this, Audio122338_PlaylistManager.class);
		svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService (svc);
	}

    // -------------------------------------------------------------------------
	//    Internal methods
	// -------------------------------------------------------------------------
    
    private void refreshList(ListView view) {
		// A null view skips everything here, the auto play check included.
		if (view != null) {
			// Set adapter for list view
            if (getListAdapter() == null) {
        		// The first call creates the adapter; later calls only give it the new playlist,
        		// so the list keeps one adapter.
        		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122338));
            }
            else {
            	PlaylistAdapter adapter = ((PlaylistAdapter)getListAdapter());
            	if (adapter != null) {
                    adapter.setPlaylist(playlist);
            	}
            }
            
            // Scroll to where we left off before we did the refresh.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            // Restores the row and pixel offset savePlayerState wrote, e.g. listIndex 12 and
            // listTop -30 put row 12 thirty pixels above the top edge.
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(listIndex, listTop);
            }
            
            // Auto play starts track 0 only if the service is idle, or paused on a different
            // playlist. The flag is cleared either way once a playlist and a service are both
            // available.
            if (autoPlayPending && playlist != null && audioService != null) {
	        	boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());

	            if (audioService.isIdle() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
	        		playTrack(0);
	            }
            	autoPlayPending = false;
            }
		}
	}

    private void postTrackInfo(AudioItem item, LoadedTrack track) {
		// The task and pending item are cleared before posting, so a later onSaveInstanceState no
		// longer saves the item as in progress.
		this.infoTask = null;
		pendingItem = null;
		
		if (handler != null) {
			// PlayTrackTask runs on the UI thread once the current work finishes.
			handler.post(new PlayTrackTask(this, item, track));
		}
    }

    private void updateShuffleIcon(PlaylistMode mode) {
    	// A missing indicator view skips the update silently.
    	ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
    	
    	if (shuffleIcon != null) {
    		// Only SHUFFLE shows the on icon; a null mode would make the switch throw.
    		switch (mode) {
    		case SEQUENTIAL:
        		shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    			
    		case SHUFFLE:
        		shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
    			break;
    			
    		default:
        		shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    		}
    	}
    }

    private void setShuffleMode(PlaylistMode mode, String toastText) {
		// The activity's playlist takes the mode first and is shuffled when shuffle is turned on.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		// The service's playlist is reshuffled only when there is no activity playlist or
		// hasSameOrder reports a different order, so a playlist already shuffled above is not
		// shuffled twice.
		Playlist p = audioService != null ? audioService.getPlaylist() : null;
		if (p != null) {
			p.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE && (playlist == null || !p.hasSameOrder(playlist))) {
				p.shuffle();
			}
		}
		
		updateShuffleIcon(mode);
		
		// Writing the preference last makes getPlaylistMode return the new mode from here on; a
		// null or empty toastText shows no toast.
		SharedPreferences settings = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			this.showToast(toastText);
		}
    }

    private void updateRepeatIcon(RepeatMode mode) {
    	// Three icons, one per mode; any other mode falls back to the off icon.
    	ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
    	
    	if (repeatIcon != null) {
    		switch (mode) {
    		case OFF:
        		repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    			
    		case ONE_TRACK:
        		repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
    			break;
    			
    		case ALL_TRACKS:
    			repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
    			break;
    			
    		default:
        		repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		}
    	}
    }

    private void setRepeatMode(RepeatMode mode, String toastText) {
		// Sets the mode on the service directly and on the activity's playlist, then on the icon
		// and the preference.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIcon(mode);
    	
		SharedPreferences settings = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			this.showToast(toastText);
		}
    }

    private void updatePlayPauseButtons(boolean isInProgress) {
    	// Counts as playing only when the caller says so and the service holds this playlist;
    	// playing hides play and shows pause, anything else does the reverse.
    	boolean isPlaying = isInProgress && this.isPlayingThisPlaylist();
    	
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean hasNewHtml(String html) {
		// True only for a non-null value that differs from the last stored metadata, so a null URI
		// never starts a fetch.
		return (html != null && !html.equals(lastMetadataHtml));
	}

    private void playTrack(int position) {
		// The current index moves even when no service is bound, so the list still marks the
		// chosen row.
		if (playlist != null) {
            playlist.setCurrentIndex(position);
		}

		// The list adapter must be set before this runs, or the lookup throws.
		AudioItem ai = (AudioItem)getListAdapter().getItem(position);
		if (ai != null && audioService != null) {
	    	audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			svc.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
			startService (svc);
	
	    	// Dropping the cached title view makes the next updateSeekBar refill the title with
	    	// the new now-playing text.
	    	trackTitleView = null;

			// With no binding, the play intent doubles as the bind intent; with one, the seek bar
			// is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService (svc, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
	        	updateSeekBar();
			}
		}
	}
    
    private void showToast(String text) {
		// Null or empty text shows nothing; one Toast is created lazily and its text replaced, so
		// rapid calls show only the latest message.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
    
    private String getSoundTypeName(int type) {
		// Maps a RingtoneManager type to the name shown in toasts.
		String name;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
			
		default:
			// Any other type throws, which setAsSound never passes since its callers use the three
			// constants.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}

    private void setTimeTotal(String text) {
    	// Looks the view up lazily; the text is dropped if the layout has no such view.
    	if (timeTotalView == null) {
    		timeTotalView = (TextView)findViewById(R.id.time_total);
    	}
    	
    	if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
    }
    
	final void setTimeCurrent(String text) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(text);
		}
    }
    
	final void expandPlaylist() {
		// Builds a playlist without tracks that carries the current modes and puts it in the
		// manager's static slot, then asks the manager to fill it from the four resource arrays
		// and save it. The receiver later reads the same slot with getCurrentPlaylist.
		Intent svc = new Intent("com.fennora.faridlatrach.Audio122338.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122338_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
		.setName(PLAYLIST_SOURCE)
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClass(this.getClass().getName())
		.build()
		;

		if (newPlaylist != null) {
			// The slot must be filled before startService, since the intent carries only resource
			// ids and the file name.
			Audio122338_PlaylistManager.setCurrentPlaylist(newPlaylist);
			svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122338_track_files);
			svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122338_track_titles);
			svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122338_track_descriptions);
			svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122338_track_types);
			svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService (svc);
			showRefreshProgress();
		}
		else {
			// If the builder returns null, the user gets a toast and the list is redrawn with
			// whatever playlist is current.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
    
	final void setTrackTitle(String title) {
    	// statusText is recorded before the view is touched, so the value is kept even when no
    	// title view exists.
    	statusText = title;
    	
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
		}
    }
    
	final RepeatMode getRepeatMode() {
		// Preferences win and default to OFF when nothing is stored; the playlist and service
		// fallbacks apply only if getSharedPreferences returns null. valueOf throws on a stored
		// name that is not a RepeatMode constant.
		RepeatMode mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (settings != null) {
			String s = settings.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(s);
		}
		
		// Fallback order: the activity's playlist, then the service, then OFF.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		
		return mode;
	}

	final PlaylistMode getPlaylistMode() {
		// Same lookup order as getRepeatMode, with SEQUENTIAL as the stored default.
		PlaylistMode mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (settings != null) {
			String s = settings.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(s);
		}
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	private void savePlayerState() {
		// Stores the first visible row and its pixel top, which is negative once the row is
		// scrolled partly out, for refreshList to restore with setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = v == null ? 0 : v.getTop();
        
		// These keys go to the activity's own preferences, separate from the PREFS_FILENAME file
		// that holds the modes.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Scroll position of list view
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				// Current track and play state
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
	                editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

                editor.commit();
			}
		}
	}

    final boolean isPlayingThisPlaylist() {
    	// The receivers use this to ignore broadcasts about a playlist other than the one shown.
    	return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    private boolean hasPhone() {
    	// Defaults to true when no TelephonyManager is returned, so the ringtone option stays
    	// offered.
    	boolean hasPhone = true;
    	
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	if (mgr != null) {
    		hasPhone = (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    	}
    	
    	return hasPhone;
    }

    private Intent createShareIntent() {
		// Prefers the service's now-playing text plus the remote URI, then the playlist's current
		// item, then the app name, so the shared text is not empty.
		String desc = "";
		if (audioService != null && audioService.hasTrack()) {
			String currTrackTitle = audioService.getNowPlayingText();
			if (currTrackTitle != null && currTrackTitle.length() > 0 && !currTrackTitle.equals(getString(R.string.no_track))) {
				desc = getString(R.string.listening_to, currTrackTitle);
			}
			
			AudioItem currItem = audioService.getCurrentItem();
			if (currItem != null && currItem.isRemote()) {
    			if (desc.length() > 0) {
    				desc += " ";
    			}
    			desc += currItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		desc = describeItem(playlist.getCurrentItem());
		}

		// Both earlier sources can come out empty, e.g. a track showing only the no-track text
		// with a local URI.
		if (desc.length() == 0) {
			desc = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		return intent;
	}
    
	private void showRefreshProgress() {
		// Without a menu yet, the request is kept in showProgressWhenReady and replayed by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
 			showProgressWhenReady = false;
		}
		else {
			showProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		// Clears a pending request too, so a menu built later does not show the spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgressWhenReady = false;
	}

	final void updateSeekBar() {
		// Finds the seek bar again on each call and enables it only while the service holds this
		// playlist. The maximum is the service's duration and the progress its position.
		SeekBar sb = (SeekBar)findViewById(R.id.seekbar);
		this.seekBar = sb;

		if (sb != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				sb.setEnabled(true);
				
				if (audioService.hasTrack()) {
					sb.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						this.setTrackTitle(audioService.getNowPlayingText());
					}
					
		            int pos = audioService.getPosition();
		            // -1 from the service means unknown; the bar and label then show 0 and 0:00.
		            if (pos != -1) {
		            	sb.setProgress(pos);
		            	this.setTimeCurrent(TimeFormatter.format(pos));
		            }
		            else {
		            	sb.setProgress(0);
		            	this.setTimeCurrent("0:00");
		            }

		            pos = audioService.getDuration();
		            if (pos != -1) {
		            	this.setTimeTotal(TimeFormatter.format(pos));
		            }
		            else {
		            	this.setTimeTotal("0:00");
		            }
		            
		            if (audioService.isPlaying()) {
		            	// Only a playing service gets a progress update one second later.
		            	sb.postDelayed(this.progressUpdater, 1000);
		            }
				}
				else {
					sb.setProgress(0);
				}
				
				// The seek listener and the buttons are refreshed on each call, so they follow the
				// service after a rebind.
				sb.setOnSeekBarChangeListener(new ProgressSeekListener6(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				sb.setEnabled(false);
			}
		}
	}
    
	final void savePlaylist() {
		// The SAVE intent carries only the file name, so the playlist to save goes into the
		// manager's static slot first.
		Intent svc = new Intent("com.fennora.faridlatrach.Audio122338.PlaylistManager.action.SAVE", null, this, Audio122338_PlaylistManager.class);
		svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio122338_PlaylistManager.setCurrentPlaylist(playlist);
		startService (svc);
	}

    // -------------------------------------------------------------------------
	//    Methods
	// -------------------------------------------------------------------------
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
	    AdManager.onActivityCheck(this);
    	super.onBackPressed();
    }

	/**
	 * One handler for all control views, chosen by view id; a null view is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
	   		int id = v.getId();
	   		
	   		if (id == R.id.play) {
   				// Play hands this playlist to the service first, so pressing play while another
   				// playlist plays switches to this one at its current index; with no playlist index
   				// 0 is sent.
   				if (audioService != null) {
   					audioService.setPlaylist(playlist);
   					audioService.refresh();
   					Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
   					int pos = playlist != null ? playlist.getCurrentIndex() : 0;
   					svc.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", pos);
   					svc.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
   					startService(svc);
   				}
	   		}
	   	    else if (id == R.id.pause) {
	   	    	if (audioService != null) {
	   	    		Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	   	    		startService (svc);
	   	    	}
	   	    }
	   	    else if (id == R.id.stop) {
	   			if (audioService != null) {
	   	    		Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	   	    		startService (svc);
	   			}
	   	    }
	   	    else if (id == R.id.prev) {
	       	   	// While the service plays this playlist, previous and next are service actions;
	       	   	// otherwise only the local current index moves and the list redraws, with no
	       	   	// playback.
	       	   	if (isPlayingThisPlaylist()) {
	       	   		Intent svc = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	   	    		startService (svc);
	       	   	}
	       	   	else {
	       	   		if (playlist != null) {
	       		   		playlist.previous();
	       	    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	       	    		if (adapter != null) {
		       	    		adapter.notifyDataSetChanged();
	       	    		}
	       	   		}
	       	   		else {
		       	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	       	   		}
	       	   	}
	   	    }
	   	    else if (id == R.id.next) {
	       	   	if (isPlayingThisPlaylist()) {
	       	   		Intent svc = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	   	    		startService (svc);
	       	   	}
	       	   	else {
	       	   		if (playlist != null) {
	       		   		playlist.next(AdvanceReason.MANUAL);
	       	    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	       	    		if (adapter != null) {
		       	    		adapter.notifyDataSetChanged();
	       	    		}
	       	   		}
	       	   		else {
		       	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	       	   		}
	       	   	}
	   	    }
	   	    else if (id == R.id.indicator_shuffle_box) {
	   	    	// Toggles between the two modes; any mode other than SEQUENTIAL counts as on.
	   	    	PlaylistMode mode = getPlaylistMode();
	   	    	if (mode == PlaylistMode.SEQUENTIAL) {
		   	    	setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
	   	    	}
	   	    	else {
		   	    	setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
	   	    	}
	   	    }
	   	    else if (id == R.id.indicator_repeat_box) {
	   	    	RepeatMode mode = getRepeatMode();
	   	    	
	   	    	// Cycles off, one track, all tracks and back to off, with a toast naming the new
	   	    	// mode.
	   	    	switch (mode) {
	   	    	case OFF:
		   	    	setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
	   	    		break;
	   	    		
	   	    	case ONE_TRACK:
		   	    	setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
	   	    		break;
	   	    		
	   	    	case ALL_TRACKS:
		   	    	setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
	   	    		break;

	   	    		default:
	   	    		break;
	   	    	}
	   	    }
		}
	}

    /**
     * Item ids hold the list row set by onCreateContextMenu and group ids pick the action; ids of
     * -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		int posn = item.getItemId();
		boolean handled;
		
		// Items in a group not listed below also end up at the superclass through the default
		// case.
		if (posn == -1) {
			handled = super.onContextItemSelected(item);
		}
		else {
			handled = true;
			// listOffset turns the row into a playlist index.
			posn += this.listOffset;
			
	        switch (item.getGroupId()) {
	        case MENU_GROUP_RINGTONE:
	        	if (ringtoneEnabled) {
	        		setAsSound(posn, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	        	
	        case MENU_GROUP_NOTIFICATION_SOUND:
	        	if (notificationEnabled) {
	        		setAsSound(posn, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	break;
	        	
	        case MENU_GROUP_ALARM_SOUND:
	        	if (alarmEnabled) {
	        		setAsSound(posn, RingtoneManager.TYPE_ALARM);
	        	}
	        	break;
	        	
	        case MENU_GROUP_SHARE:
	        	if (shareEnabled) {
	        		// Builds the same share text as describeItem for the long-pressed track,
	        		// falling back to the app name when it is empty.
	        		Intent shareIntent = null;
	        		
	        		if (playlist != null) {
	        			AudioItem item1 = playlist.getItem(posn);
	        			if (item1 != null) {
	        	    		String desc = describeItem(item1);
	        	    		if (desc.length() == 0) {
	        	    			desc = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
	        	    		}
			        		shareIntent = new Intent(Intent.ACTION_SEND);
			        		shareIntent.setType("text/plain");
			        		shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
	        			}
	        			else {
	    	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        			}
	        		}
	        		else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}

	        		if (shareIntent != null) {
	        			startActivity(shareIntent);
	        		}
	        	}
	        	break;
	        	
	        // Both download groups accept only cacheable items that are not live streams. With the
	        // cache service bound the call is direct; otherwise an intent starts the service with
	        // the URI and the autoplay flag, false here and true for play now.
	        case MENU_GROUP_PLAY_LATER:
	        	if (playlist != null) {
        			AudioItem item1 = playlist.getItem(posn);
        			if (item1 != null && item1.isCacheable() && !item1.getType().isLiveStream()) {
        				if (cacheService != null) {
        					cacheService.download(item1.getUri(), false, false);
        				}
        				else {
        					Intent svc = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        					svc.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item1.getUri());
        					svc.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
        					startService(svc);
        				}
        			}
	        	}
	        	break;

	        case MENU_GROUP_PLAY_NOW:
	        	if (playlist != null) {
        			AudioItem item1 = playlist.getItem(posn);
        			if (item1 != null && item1.isCacheable() && !item1.getType().isLiveStream()) {
        				if (cacheService != null) {
        					cacheService.download(item1.getUri(), false, true);
        				}
        				else {
        					Intent svc = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        					svc.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item1.getUri());
        					svc.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
        					startService(svc);
        				}
        			}
	        	}
	        	break;
	        	
	        // Needs the bound cache service; without it this choice does nothing.
	        case MENU_GROUP_DELETE_CACHED_FILE:
	        	if (playlist != null && cacheService != null) {
        			AudioItem item1 = playlist.getItem(posn);
        			if (item1 != null) {
        				cacheService.cancelDownload(item1.getUri());
        			}
	        	}
	        	break;
	        	
	        // Playing and replaying a track both go through playTrack, which restarts it from the
	        // service.
	        case MENU_GROUP_PLAY_THIS_TRACK:
	       		playTrack(posn);
	        	break;
	        	
	        case MENU_GROUP_REPLAY:
	       		playTrack(posn);
	        	break;
	        	
	        // Pause, stop and reset act only on the row that is current in a playlist the service
	        // is playing.
	        case MENU_GROUP_PAUSE:
	        	if (audioService != null && playlist != null) {
	        		boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
	        		if (isPlayingThisPlaylist && playlist.isCurrentIndex(posn)) {
	        			audioService.refresh();
	        			audioService.setAutoPlay(false);
	        			Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService (svc);
	        		}
	        	}
	        	break;
	        	
	        case MENU_GROUP_STOP:
	        	if (audioService != null && playlist != null) {
		        	boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
		        	if (isPlayingThisPlaylist && playlist.isCurrentIndex(posn)) {
	        			audioService.refresh();
	        			audioService.setAutoPlay(false);
	        			Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        			startService (svc);
		        	}
	        	}
	        	break;
	        	
	        // Resetting seeks the service to 0 for the playing track and zeroes the cached
	        // progress for any track; the list redraws only when something changed.
	        case MENU_GROUP_RESET_POSITION:
	        	if (audioService != null && playlist != null) {
	        		boolean changed = false;
	        		boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
	        		
	        		if (isPlayingThisPlaylist && playlist.isCurrentIndex(posn)) {
	        			audioService.refresh();
	        			audioService.setAutoPlay(false);
	        			audioService.seekTo(0);
		        		if (cacheService != null) {
		 					cacheService.setProgress(playlist.getItemUri(posn), 0);
		        		}
	    				changed = true;
	        		}
	        		else if (cacheService != null) {
	 					cacheService.setProgress(playlist.getItemUri(posn), 0);
	    				changed = true;
	        		}
	        		
	        		if (changed) {
	    	    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    	    		if (adapter != null) {
		    	    		adapter.notifyDataSetChanged();
	    	    		}
	        		}
	        	}
	        	break;
	        	
	        // Deletes through the bound cache service, or through a DELETE intent when it is not
	        // bound.
	        case MENU_GROUP_DELETE_TRACK:
	        	if (playlist != null) {
	        		AudioItem item1 = playlist.getItem(posn);
	        		if (item1 != null) {
	        			if (cacheService != null) {
	        				cacheService.deleteItem(item1.getUri());
	        			}
	        			else {
		    				Intent svc = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    				svc.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item1.getUri());
		    				startService(svc);
	        			}
	        		}
	        	}
	        	break;
	        	
	        // Stores the item and opens the progress dialog; onPrepareDialog then starts the info
	        // task that fits the item.
	        case MENU_GROUP_TRACK_INFO:
	        	if (playlist != null) {
	        		AudioItem item1 = playlist.getItem(posn);
	        		if (item1 != null) {
	        			item1.getType().isLiveStream();
			        	pendingItem = item1;
			    		showDialog(DIALOG_PROGRESS);
	        		}
	        	}
	        	break;
	
	        default:
	    		handled = super.onContextItemSelected(item);
	        }
		}

        return handled;
    }

    /**
     * Sets up the views and their listeners, restores saved dialog and title state, then decides
     * how the playlist is obtained.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

		// The control bar is inflated into the stub; if that yields no view, the stub is hidden.
		ViewStub stub = (ViewStub) this
				.findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of -1 keeps the control layout's own root id, so findViewById lookups
			// by its ids still work.
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				// Force the track title to a fixed colour.
				TextView trackTitle = (TextView)(controls.findViewById(R.id.track_title));
				if (trackTitle != null) {
					// A colour that fails to parse is swallowed and the layout's colour stays.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex) {}
				}
			}
		}
			
	    // Each control sends its clicks to onClick.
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
	    
	    ImageButton btn = (ImageButton)findViewById(R.id.prev);
	    if (btn != null) {
	    	btn.setOnClickListener(this);
	    }
	    
	    btn = (ImageButton)findViewById(R.id.next);
	    if (btn != null) {
	    	btn.setOnClickListener(this);
	    }
	    
	    View v = this.findViewById(R.id.indicator_shuffle_box);
	    if (v != null) {
	    	v.setOnClickListener(this);
	    }
	    
	    v = this.findViewById(R.id.indicator_repeat_box);
	    if (v != null) {
	    	v.setOnClickListener(this);
	    }
		
    	// -1 means no theme chosen yet, so the helper supplies one.
    	if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
    	}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, menuHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();

		// Register for context menu display on long click
		registerForContextMenu(listView);

		// Set up the background image view
		backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122338_background_image);
		}

		// Set up the translucent frosting on top of the background image
		v = this.findViewById(R.id.background_frosting);
		if (v != null) {
			// ARGB value: alpha 0x7f is about half opacity over a dark grey.
			v.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoPending;
		// Restores the track info fields and the title saved by onSaveInstanceState;
		// trackInfoPending is true when an info fetch was under way or the dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastMetadataHtml = savedInstanceState.getString(STATE_LAST_M3U_HTML);
			
			String debugText = "got mLastBad7Html: " + lastMetadataHtml;

			pendingItem = (AudioItem)savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			trackInfoPending = (pendingItem != null) || showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			this.trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			this.trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			this.trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			this.trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			this.trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			this.trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			showProgressWhenReady = savedInstanceState.getBoolean(STATE_REFRESH_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(STATE_HAS_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		}
		else {
			trackInfoPending = false;
		}
		
		// Cleared here, so refreshList does not start playback after creation.
		autoPlayPending = false;

		// If the manager is idle, expandable tracks are requested from it and others are built at
		// once; if it is busy, its answer reaches the receiver registered in onStart, and only the
		// spinner is restored here.
		if (!Audio122338_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio122338_track_types, R.array.Audio122338_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				if (showingTrackInfo || trackInfoPending) {
					loadPlaylist(0);
				}
				else {
					// Load the saved playlist, but expire it if it's more
					// than one day old.
					loadPlaylist(24L*60L*60L*1000L);
				}
			}
			else {
				playlist = new PlaylistBuilder(this)
						.setName(PLAYLIST_SOURCE)
						.addTracks(this, R.array.Audio122338_track_files,
	    		    		R.array.Audio122338_track_titles,
	    		    		R.array.Audio122338_track_descriptions,
	    		    		R.array.Audio122338_track_types
								)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(this.getClass().getName())
						.build();

				// Tracks that need no expansion are built synchronously, so the list can be filled
				// right away.
				refreshList(listView);
			}
		}
		else {
			// Without saved state the flag is computed here; after a restart the restored values
			// are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio122338_track_types, R.array.Audio122338_track_files);
				this.needRefreshAction = playlistExpandable;
			}
			
			// Shows the spinner again for an expansion still running.
			if (Audio122338_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Turn on volume keys for media.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)this.findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// Records the current display rotation in the field.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		rotation = display.getRotation();
    	}
	}

	/**
	 * Items carry the raw row as their id and the feature as their group; the header shows the
	 * track title, and the info entry is added only when the item exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The cast assumes the menu comes from the list view registered in onCreate.
		int pos = mi.position + this.listOffset;

		if (playlist != null && playlist.isValidIndex(pos)) {
    		AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_GROUP_TRACK_INFO, mi.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

        	// Ringtone is also left out on devices without a phone radio, matching the refusal in
        	// setAsSound.
        	if (ringtoneEnabled && hasPhone()) {
        		menu.add(MENU_GROUP_RINGTONE, mi.position, 0, R.string.audio_context_menu_ringtone);
        	}
        	if (notificationEnabled) {
        		menu.add(MENU_GROUP_NOTIFICATION_SOUND, mi.position, 0, R.string.audio_context_menu_notification_sound);
        	}
        	if (alarmEnabled) {
        		menu.add(MENU_GROUP_ALARM_SOUND, mi.position, 0, R.string.audio_context_menu_alarm_sound);
        	}
        	if (shareEnabled) {
        		menu.add(MENU_GROUP_SHARE, mi.position, 0, R.string.audio_context_menu_share);
        	}
		}
	}

	/**
	 * Creates the managed dialogs; onPrepareDialog fills them each time they are shown.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
        switch(id) {
        case DIALOG_ABOUT:
        	dialog = AboutDialogFactory.createAboutDialog(this);
            break;
            
        case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its fields.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ResetFlagOnClick(this))
			.setOnCancelListener(new ResetFlagOnCancel(this))
			.create();
	        break;
	        
        case DIALOG_PROGRESS:
        	ProgressDialog progDialog = new ProgressDialog(this);
        	dialog = progDialog;
        	progDialog.setMessage(getString(R.string.getting_track_info));
        	progDialog.setIndeterminate(true);
        	progDialog.setOnCancelListener(new CancelTaskOnCancel(this));
        	break;
	        
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }

        return dialog;
    }

    /**
     * Inflates the list menu, wires or removes the share action, then adds the default menu and
     * keeps or removes refresh.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Create options from XML file
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
        if (shareMenuEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					// Connect ShareActionProvider to history filename
					provider.setShareHistoryFileName("share_history.xml");
					
					// Set the share intent
					provider.setShareIntent(createShareIntent());
				}
			}
        }
        else {
			menu.removeItem(R.id.share);
        }
        
		inflater.inflate(R.menu.default_options_menu, menu);

		// Keep a reference to the refresh item so its progress can be shown.
		if (needRefreshAction) {
			// A spinner requested before this menu existed is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Stops the ticker, cancels any info task with interruption, and drops the service reference
	 * and background image from this finished activity.
	 */
	@Override
    protected void onDestroy() {
    	AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (progressTicker != null) {
			progressTicker.stop();
		}
		
		AudioService svc = this.audioService;

		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    /**
     * A row tap plays that track; a negative index after adding listOffset is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		int pos = position + this.listOffset;

		if (pos >= 0) {
			playTrack(pos);
		}
		super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Items left unhandled, the two shuffle items included after their mode is applied, go on to
     * ActionBarHelper and then the superclass.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled;
    	
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent svc = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				startService(svc);
			}
			handled = true;
			break;
			
        case R.id.refresh:
        	// Saves the scroll position first, so refreshList can restore it once the expanded
        	// playlist arrives.
        	savePlayerState();
			expandPlaylist();
			handled = true;
			break;
			
        case R.id.share:
        	startActivity(createShareIntent());
        	handled = true;
        	break;
			
		// Applies the mode without a toast, unlike the shuffle box in onClick.
		case R.id.shuffle_mode_on:
	    	setShuffleMode(PlaylistMode.SHUFFLE, null);
			handled = false;
        	break;
			
		case R.id.shuffle_mode_off:
	    	setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
        	break;

		case R.id.repeat_mode_off:
	    	if (playlist != null) {
	    		// Repeat items need a playlist; without one they are passed on as unhandled.
	    		setRepeatMode(RepeatMode.OFF, null);
	    		handled = true;
	    	}
	    	else {
	    		handled = false;
	    	}
			break;
			
		case R.id.repeat_mode_single:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    		handled = true;
	    	}
	    	else {
	    		handled = false;
	    	}
			break;

		case R.id.repeat_mode_all:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    		handled = true;
	    	}
	    	else {
	    		handled = false;
	    	}
			break;
			
		case R.id.goto_current_track:
	    	if (playlist != null) {
	    		AudioService svc = this.audioService;
	    	}
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	handled = true;
	    	break;
	    	
		default:
			handled = false;
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

    /**
     * Saves the scroll position each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
    	AdManager.onActivityPaused(this);
        super.onPause();
		savePlayerState();
		this.configChanging = false;
    }
    
    /**
     * For the info dialog, copies the saved track info fields into the view; for the progress
     * dialog, starts the task suited to pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (this.trackInfoView != null) {
					{
						// A missing or empty title shows the no-title string.
						TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
						if (titleView != null) {
							if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
								titleView.setText(trackInfoTitle);
							}
							else {
								titleView.setText(getString(R.string.track_has_no_title));
							}
						}
					}
					
					{
						// Artist, album, year, stream status and description each show heading,
						// divider and text only when the field is non-empty, and are hidden
						// otherwise.
						View titleView = trackInfoView.findViewById(R.id.artist_heading);
						View lineView = trackInfoView.findViewById(R.id.artist_line);
						TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
						if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
							if (titleView != null) {
								titleView.setVisibility(View.VISIBLE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}
							if (artistView != null) {
								artistView.setText(trackInfoArtist);
								artistView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (titleView != null) {
								titleView.setVisibility(View.GONE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}
							if (artistView != null) {
								artistView.setVisibility(View.GONE);
							}
						}
					}
	
					{
						View titleView = trackInfoView.findViewById(R.id.album_heading);
						View lineView = trackInfoView.findViewById(R.id.album_line);
						TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
						if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
							if (titleView != null) {
								titleView.setVisibility(View.VISIBLE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}
							if (albumView != null) {
								albumView.setText(trackInfoAlbum);
								albumView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (titleView != null) {
								titleView.setVisibility(View.GONE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}
							if (albumView != null) {
								albumView.setVisibility(View.GONE);
							}
						}
					}

					{
						View titleView = trackInfoView.findViewById(R.id.year_heading);
						View lineView = trackInfoView.findViewById(R.id.year_line);
						TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
						if (trackInfoYear != null && trackInfoYear.length() > 0) {
							if (titleView != null) {
								titleView.setVisibility(View.VISIBLE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}
							if (yearView != null) {
								yearView.setText(trackInfoYear);
								yearView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (titleView != null) {
								titleView.setVisibility(View.GONE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}
							if (yearView != null) {
								yearView.setVisibility(View.GONE);
							}
						}
					}

					{
						View titleView = trackInfoView.findViewById(R.id.shoutcast_heading);
						View lineView = trackInfoView.findViewById(R.id.shoutcast_line);
						TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
							if (titleView != null) {
								titleView.setVisibility(View.VISIBLE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}
							if (shoutcastView != null) {
								shoutcastView.setText(trackInfoShoutcast);
								shoutcastView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (titleView != null) {
								titleView.setVisibility(View.GONE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}
							if (shoutcastView != null) {
								shoutcastView.setVisibility(View.GONE);
							}
						}
					}

					{
						View titleView = trackInfoView.findViewById(R.id.description_heading);
						View lineView = trackInfoView.findViewById(R.id.description_line);
						TextView descView = (TextView)trackInfoView.findViewById(R.id.description_text);
						if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
							if (titleView != null) {
								titleView.setVisibility(View.VISIBLE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}
							if (descView != null) {
								descView.setText(trackInfoDescription);
								descView.setVisibility(View.VISIBLE);
							
								ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									// Posted rather than run now, so the scroll happens after the
									// views just changed are laid out.
									scrollView.post(new ScrollToPositionRunnable11(this, scrollView));
								}
							}
						}
						else {
							if (titleView != null) {
								titleView.setVisibility(View.GONE);
							}
							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}
							if (descView != null) {
								descView.setVisibility(View.GONE);
							}
						}
					}
				}
			}
        }
        else if (id == DIALOG_PROGRESS) {
        	AudioItem item = pendingItem;
        	if (item != null) {
    			// Live streams fetch metadata only when hasNewHtml finds the URI differs from the
    			// stored metadata; otherwise an empty result is posted at once.
    			if (item.getType().isLiveStream()) {
    				if (this.hasNewHtml(item.getUri())) {
                        pendingItem = item;
    			    	ServiceTrackListener listener = new ServiceTrackListener (this, item);
    					MetadataTask mdTask = new MetadataTask (listener);
    					infoTask = mdTask;
    					mdTask.execute(item.getUri());
    				}
    				else {
    					postTrackInfo(item, LoadedTrack.empty());
    				}
    			}
    			else {
                    pendingItem = item;
    				ServiceInfoCallback cb = new ServiceInfoCallback(this, item);
    	    		// Asset items open a descriptor from the app's assets; other items read their
    	    		// info from the URI.
    	    		if (item.isAsset()) {
    	    			AssetInfoTask task = new AssetInfoTask(cb);
    	    			infoTask = task;
    	    			try {
    	    				String fromURI = item.getUri();
    	    				String folder = playlist != null ? playlist.getFolder() : null;
    	    				// A non-empty folder prefixes the URI, e.g. folder a and URI b.mp3
    	    				// open a/b.mp3.
    	    				if (folder != null && !"".equals(folder)) {
    		    				fromURI = folder + "/" + fromURI;
    	    				}
    	    				AssetFileDescriptor afd = Audio122338.this.getAssets().openFd(fromURI);
    	    				task.execute(afd);
    	    			}
    	    			catch (IOException ex) {
    	    				ex.printStackTrace();
    						// If the asset cannot be opened, the task and pending item are cleared
    						// and ServiceTrackPrepareTask is posted instead.
    						this.infoTask = null;
    						pendingItem = null;
    						if (handler != null) {
	    						handler.post(new ServiceTrackPrepareTask (this, item));
    						}
    	    			}
    	    		}
    	    		else {
    	    			StreamInfoTask task = new StreamInfoTask(cb);
    	    			infoTask = task;
    		    		task.execute(item.getUri());
    	    		}
    			}
        	}
    		else {
	    		// With no pending item, an error toast is posted.
	    		if (handler != null) {
					handler.post(new TrackInfoErrorToast4 (this));
	    		}
    		}
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				PlaylistMode mode = getPlaylistMode();
				item = submenu.findItem(mode == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int selectedId;
				
				switch (repeatMode) {
				case OFF:
					selectedId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					selectedId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					selectedId = R.id.repeat_mode_all;
					break;

				default:
					selectedId = R.id.repeat_mode_off;
					break;
				}
				
				item = submenu.findItem(selectedId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, resyncs with the manager: an EXPANDED status expands again, a
     * SAVED status reloads with a one-day age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (playlistExpandable) {
        	AdManager.isAdsEnabled();
        	PlaylistStatus status = Audio122338_PlaylistManager.getStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	}
        	else if (status == PlaylistStatus.SAVED) {
        		loadPlaylist(24L*60L*60L*1000L);
        	}
        }
    }
    
    /**
     * Keeps only the list state; onResume applies it.
     */
    @Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(STATE_LIST);
	}
    
    /**
     * Applies the restored list state once, then clears it so a later resume does not jump back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
    	if (listState != null) {
    	    getListView().onRestoreInstanceState(listState);
    	    this.listState = null;
    	}

    	AdManager.onActivityResumed(this);
    }
    
    /**
     * Marks a configuration change; returns whatever the superclass returns.
     */
    @Override
	public Object onRetainNonConfigurationInstance() {
    	this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
    
    /**
     * Saves the list state, the pending info item, the track info fields and the flags onCreate
     * reads back.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST, listState);
		if (pendingItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(STATE_LAST_M3U_HTML, lastMetadataHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read only while the dialog shows; otherwise no offset is written
		// and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);		
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_REFRESH_PROGRESS, showProgressWhenReady);
		outState.putBoolean(STATE_HAS_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}
    
	/**
	 * Binds the audio and cache services, registers the three receivers only while their fields
	 * are null, then syncs the seek bar; onStop undoes each step and nulls the fields.
	 */
	@Override
	protected void onStart() {
		super.onStart();

    	AdManager.onActivityStarted(this);
    	
        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

		streamMode = PodcastPreferences.getPlayerType(this);

		// Bind to existing service if not already bound
		if (!serviceBound && !bindRequested) {
			// Set before bindService, so a second onStart before the connection arrives does not
			// bind again.
			bindRequested = true;
			Intent svc = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			svc.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// A failed bind leaves cacheBound false, so the next onStart tries again.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// We register a generic state changed broadcast receiver so the UI
		// can get regular updates from the audio service.
		if (audioReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			audioReceiver = new Audio122338$AudioServiceReceiver(this);
			if (audioReceiver != null) {
		        registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		// We register a broadcast receiver so we'll get a message from the
		// ringtone service when it finishes.
		if (ringtoneReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        ringtoneReceiver = new Audio122338$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
		        registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		// We register a broadcast receiver so we'll get a message from the
		// PlaylistManager.
		if (playlistManagerReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("com.fennora.faridlatrach.Audio122338.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.fennora.faridlatrach.Audio122338.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.fennora.faridlatrach.Audio122338.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.fennora.faridlatrach.Audio122338.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.fennora.faridlatrach.Audio122338.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        playlistManagerReceiver = new Audio122338$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
    	updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the metadata task, unbinds, unregisters and drops cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Skipping the save while the manager is busy avoids a second request racing its current
		// one.
		if (playlistExpandable && !Audio122338_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		// Also unbinds a bind still pending, so each bindService call from onStart or playTrack is
		// matched.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Nulled so the next onStart and updateSeekBar look the views up again.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}

    @Override
    protected void onUserLeaveHint() {
    	AudioService svc = this.audioService;
    }

	// -------------------------------------------------------------------------
	//    Static helpers
	// -------------------------------------------------------------------------

	static String formatTime(int position) {
		// Used by the service receiver to label broadcast positions.
		return TimeFormatter.format(position);
	}

	static void refreshListFor(Audio122338 audio, ListView view) {
		audio.refreshList(view);
	}

	/**
	 * Fills the track info fields from an item and the stream metadata read
	 * for it.
	 */
	static void applyStreamInfo(Audio122338 audio, AudioItem item, LoadedTrack track) {
		// Stream data puts the song title under the item title after a blank line and builds a
		// five-line status of online state, listeners, peak, maximum and bitrate. Without data
		// only the item title is used; artist, album and year are cleared either way and the
		// description comes from the item.
		if (track != null && track != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			if (track.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + newline + newline + track.getSongTitle();
			}
			else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Any non-zero status counts as online.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(track.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline)).append(newline)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners()))).append(newline)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(track.getPeakListeners()))).append(newline)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(track.getMaxListeners()))).append(newline)
					.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate())))
					.toString();
		}
		else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	// Fixed flag values.
	static boolean isStateTraceOn() {
		return true;
	}

	static boolean isCached(Audio122338 audio, String uri) {
		// True only when the cache service is bound, the URI is non-empty and the path the service
		// reports for it exists.
		return audio.cacheService != null && uri != null && uri.length() > 0
				&& new File(audio.cacheService.getCacheFilePath(uri)).exists();
	}

	static void postTrackInfoFor(Audio122338 audio, AudioItem item, LoadedTrack track) {
		audio.postTrackInfo(item, track);
	}

	/**
	 * Synchronizes a newly loaded playlist with the one the audio service is
	 * playing, then hands it to the service.
	 */
	static void syncWithService(Audio122338 audio, Playlist playlist) {
		// If the service plays a different playlist that does not match the new one, the service
		// keeps its own and nothing changes. A missing service playlist skips straight to the
		// hand-over at the end.
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isSameAs(audio.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// The service's index is kept when it points at the service's current item;
					// otherwise that item is looked up in the new playlist, by item and then by
					// URI. For example, a current item found at index 6 of the new playlist makes
					// 6 current, and an item found nowhere leaves the index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem current = audio.audioService.getCurrentItem();
						if (current != null) {
							index = playlist.indexOf(current);
							if (index == -1) {
								index = playlist.indexOfUri(current.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state so row indicators match.
				playlist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}

	static void updatePlayPauseButtonsFor(Audio122338 audio, boolean isInProgress) {
		audio.updatePlayPauseButtons(isInProgress);
	}

	static boolean isSeekTraceOn() {
		return false;
	}

	static boolean hasNewHtmlFor(Audio122338 audio, String html) {
		return audio.hasNewHtml(html);
	}

	static boolean isTextTraceOn() {
		return true;
	}

	static int resetTrackInfoScrollY(Audio122338 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isCacheTraceOn() {
		return false;
	}

	static AudioItem clearPendingItem(Audio122338 audio) {
		audio.pendingItem = null;
		return null;
	}

	static TrackInfoTask2 clearInfoTask(Audio122338 audio) {
		audio.infoTask = null;
		return null;
	}

	static void stopBlinking(Audio122338 audio) {
		// Does nothing until the elapsed label has been looked up; otherwise stops the ticker and
		// forces the label visible.
		if (audio.progressTicker != null && audio.timeCurrentView != null) {
			audio.progressTicker.stop();
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio122338 audio) {
		// Zeroes the bar and shows 0:00, finding the seek bar again if onStop cleared it.
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setTimeCurrent("0:00");
	}

	static void startBlinking(Audio122338 audio) {
		// Starts the ticker with no check on the label, unlike stopBlinking.
		if (audio.progressTicker != null) {
			audio.progressTicker.start();
		}
	}

	static void updateModeIcons(Audio122338 audio) {
		// The icons follow the stored preferences, not the playlist's own modes.
		audio.updateShuffleIcon(audio.getPlaylistMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio122338 audio) {
		audio.playTrack(0);
	}

	static boolean clearAutoPlayPending(Audio122338 audio) {
		audio.autoPlayPending = false;
		return false;
	}

	static PlaylistLoader clearPendingRequest(Audio122338 audio) {
		audio.pendingRequest = null;
		return null;
	}
}
