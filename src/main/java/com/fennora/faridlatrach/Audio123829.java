/*
 * A list screen for a fixed set of tracks defined in string-array resources. It drives a bound
 * AudioService for playback and an AudioCacheService for downloads, and mirrors player state in
 * play and pause buttons, a seek bar, time labels and a title. onStart binds both services and
 * registers three broadcast receivers; onStop saves an expandable playlist, then unbinds and
 * unregisters them. The playlist is either built directly from the arrays in onCreate or loaded or
 * expanded by Audio123829_PlaylistManager, whose broadcasts return it through getCurrentPlaylist.
 * Shuffle and repeat modes live in shared preferences and are pushed to the playlist and the
 * service. Track info is fetched by a background task started when its progress dialog is
 * prepared.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class Audio123829 extends SherlockListActivity implements OnClickListener {
	/**
	 * File name passed to the playlist manager for every load, save and expand request.
	 */
	static final String DEFAULT_TRACK_FILENAME = "Audio123829_playlist.json";
	/**
	 * Name given to the playlists built in onCreate and expandPlaylist.
	 */
	static final String DEFAULT_PLAYLIST_ID = "Audio123829/playlist_576087_608504_123829";
	/**
	 * Shared preferences file that holds the shuffle and repeat modes. It is separate from
	 * getPreferences, which holds the list scroll position.
	 */
	private static final String PREFS_NAME = "com.fennora.faridlatrach.AudioActivity";
	/**
	 * These four keys live in the activity's own preferences and are written together by
	 * savePlaybackPosition; PREFS_PLAYLIST stores a player state name.
	 */
	private static final String PREFS_POSITION = "listIndex";
    private static final String PREFS_POSITION_TOP = "listTop";
    private static final String PREFS_PLAYLIST = "playerState";
    private static final String PREFS_TRACK_INDEX = "currentTrack";
    /**
     * Both values are stored as enum names and read back with valueOf in getPlaylistMode and
     * getRepeatMode.
     */
    private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    static boolean sFirstLaunch = true;
    /**
     * Asked in onCreate whether the action bar should use home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper sMetadataFetcher = new HomeAsUpHelper();
    /**
     * -1 means not resolved yet. onCreate replaces it with the theme id, which is later used for
     * the action bar theme and the app name in share text.
     */
    int listType = -1;
    /**
     * bindRequested is set before each bindService so onStart and playTrackAt do not bind twice.
     * onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Each flag gates one context-menu entry and its handler; they start true and are not changed
     * in this class.
     */
    private boolean showRingtoneItem = true;
    private boolean showNotificationItem = true;
    private boolean showAlarmItem = true;

    private boolean showShareItem = true;
    private boolean showShareAction = true;
    boolean restarted = false;
    Playlist playlist;
    PlaylistLoader loadingPlaylist;
    /**
     * True when the tracks must be expanded by the playlist manager rather than built directly. It
     * is kept across recreation through the instance state.
     */
    private boolean playlistExpandable;

    private View trackInfoView;
    /**
     * Texts shown in the track info dialog, filled by setTrackInfo and saved in the instance
     * state.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no_track string.
     */
    String statusText;
    /**
     * Running track-info task, or null. showTrackInfo and onDestroy clear it.
     */
    TrackInfoTask2 infoTask;
    private CacheSyncTask2 metadataTask;   
    /**
     * Item whose info is being fetched. It is saved in the instance state so a recreated activity
     * can start the fetch again when the progress dialog is prepared.
     */
    AudioItem pendingInfoItem;
    /**
     * A live-stream uri whose metadata fetch is skipped: onPrepareDialog shows empty info for it
     * straight away.
     */
    volatile String lastBadHtml;
    /**
     * Set false in onCreate; when true, updateListView may restart playback at index 0.
     */
    boolean needsListRefresh;
    /**
     * List view scroll state captured in onSaveInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps the refresh item. It is true only for expandable playlists.
     */
    private boolean needsRefreshAction;
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info text, saved so the dialog can scroll back after recreation.
     */
    int trackInfoScrollY;
    /**
     * Added to list positions to get playlist indexes. It is never assigned, so it stays 0.
     */
    private int listOffset;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single toast reused by showToast, so a new message replaces the text instead of stacking
     * another toast.
     */
    private Toast toast = null;
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * These views are looked up lazily on first use. onStop nulls trackTitleView and seekBar so
     * they are looked up again after a restart.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Audio123829$SetRingtoneReceiver setRingtoneReceiver;
    private Audio123829$AudioServiceReceiver audioServiceReceiver;
    private Audio123829$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Created with the activity and used to post track-info results to its looper.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotationIndex = -1;
    /**
     * Connections for the playback and cache services; both are unbound in onStop.
     */
    private ServiceConnection activityConnection = new PlaybackServiceConnectionB(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);
    /**
     * Holds the result of bindService for the cache, so a bind that failed is tried again on the
     * next onStart.
     */
    private boolean cacheBound = false;

    /**
     * Builds the "listening to" text from the track metadata.
     * @param currentItem the currently selected track
     * @return track text (title with artist, album and comment, or the URI)
     */
    private String buildTitleText(AudioItem currentItem) {
    	boolean hasArtist;
    	boolean hasAlbum;
    	boolean hasComment;
    	String output;
    	
    	// Examples: title "Song", artist "A", no album, comment "C" gives "Song (A, C)". A named
    	// item then gets " " plus its uri appended. With no title only the uri is used, or ""
    	// without one, and no extras are added. A non-empty result is wrapped in
    	// R.string.listening_to; an empty one is returned as is.
    	if (currentItem != null) {
    		output = currentItem.getTitle();
    		if ((output == null) || (output.length() <= 0)) {
    			output = currentItem.getUri();
    			if ((output != null) && (output.length() > 0)) {
    				output = currentItem.getUri();
    			} else {
    				output = "";
    			}
    		} else {
    			String artist = currentItem.getArtist();
    			String album = currentItem.getAlbum();
    			// The item's year fills the "comment" slot of the text.
    			String comment = currentItem.getYear();
        		hasArtist = ((artist != null) && (artist.length() > 0));
        		hasAlbum = ((album != null) && (album.length() > 0));
        		hasComment = ((comment != null) && (comment.length() > 0));
        		if (hasArtist || hasAlbum || hasComment) {
        			output = output + " (";
        			if (hasArtist) {
        				output = output + artist;
        				if (hasAlbum) {
        					output = output + ", " + album;
        				}
        				if (hasComment) {
        					output = output + ", " + comment;
        				}
        			} else if (hasAlbum) {
        				output = output + album;
        				if (hasComment) {
        					output = output + ", " + comment;
        				}
        			} else if (hasComment) {
        				output = output + comment;
        			}
        			output = output + ")";
        		}
	    		// Only a remote item gets its uri appended, and only on the branch where the item
	    		// has a title.
	    		if (currentItem.isRemote()) {
	    			if (output.length() > 0) {
	    				output = output + " ";
	    			}
	    			output = output + currentItem.getUri();
	    		}
    		}
    	} else {
    		output = "";
    	}
    	return (output.length() > 0) ? getString(R.string.listening_to, output) : "";
    }

    /**
     * Sets a playlist track as a type of sound by handing it to the SetRingtoneService.
     * @param index the index of the track in the playlist
     * @param soundType the type of sound (ringtone, notification sound, or alarm)
     */
    private void setAsSound(int index, int soundType) {
    	AudioItem item;

        // Storage is checked first. Without mounted external storage nothing else is tried and the
        // toast names the sound type.
        String state = Environment.getExternalStorageState();
        boolean isStorageReady = Environment.MEDIA_MOUNTED.equals(state);
        if (isStorageReady) {
        	if (playlist != null) {
        		// The index is validated here, so an out-of-range index takes the same path as a
        		// null item.
        		if (playlist.isValidIndex(index)) {
        			item = playlist.getItem(index);
        		} else {
        			item = null;
        		}
        		if (item != null) {
        			// Live streams are rejected before any service is started.
        			if (item.getType().isLiveStream()) {
        	            Toast.makeText(Audio123829.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        			} else {
	        			boolean hasTelephony = hasTelephony();

	        			// Notification and alarm sounds need no phone radio; only the ringtone
	        			// type is refused when hasTelephony is false.
	        			if (hasTelephony || (soundType != RingtoneManager.TYPE_RINGTONE)) {
		    	            // The service receives the item, the playlist folder and the
		    	            // RingtoneManager type; SetRingtoneReceiver listens for its
		    	            // RINGTONE_SET and ERROR actions.
		    	            Intent intent = new Intent(Audio123829.this, SetRingtoneService.class);
		    	            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
		    	            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    	            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", soundType);
		    	            startService(intent);
	        			} else {
	        	            Toast.makeText(Audio123829.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	        			}
        			}
        		} else {
        			Toast.makeText(Audio123829.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
        	} else {
	    		Toast.makeText(Audio123829.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        } else {
            Toast.makeText(Audio123829.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to load the saved playlist file. Callers pass 24 hours, which is
	 * 86,400,000 ms, or 0. The result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123829.PlaylistManager.action.LOAD", null, this, Audio123829_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", DEFAULT_TRACK_FILENAME);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
	}

	/**
	 * Attaches the playlist adapter to the list view and restores the saved scroll position.
	 */
	final void updateListView(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls reuse it and only swap in the
			// current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123829));
			} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if (adapter != null) {
		    		adapter.setPlaylist(playlist);
	    		}
			}
			// Scroll position comes from the activity preferences written by savePlaybackPosition;
			// with no saved values, index 0 and offset 0 scroll to the top.
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			// restore the ListView scroll position
	        if (settings != null) {
	        	int top = 0;
	        	int index = settings.getInt(PREFS_POSITION, 0);
	        	top = settings.getInt(PREFS_POSITION_TOP, 0);
	        	getListView().setSelectionFromTop(index, top);
	        }
	        // Playback restarts at index 0 only when the service is idle, or is paused on a
	        // playlist that does not match this one.
	        if (needsListRefresh && (playlist != null) && (audioService != null)) {
	        	boolean shouldRequeue = !playlist.matches(audioService.getPlaylist());
	        	if (audioService.isIdle() || (audioService.isPaused() && shouldRequeue)) {
	        		playTrackAt(0);
	        	}
				// Cleared whether or not playback restarted, so this check runs once per time the
				// flag is set.
				needsListRefresh = false;
	        }
		}
	}

	/**
	 * Stores the track metadata shown in the track info dialog.
	 */
	final void setTrackInfo(AudioItem item, LoadedTrack trackInfo) {
		// item must be non-null, since both branches call getTitle on it. LoadedTrack.empty() is
		// compared by reference, so only that exact instance counts as empty.
		if ((trackInfo != null) && (trackInfo != LoadedTrack.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// For an item titled "Radio" with song title "Tune", the title becomes "Radio", a
			// blank line, then "Tune".
			if (trackInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when getStatus is non-zero and offline otherwise, then current
			// and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(trackInfo.getCurrentListeners()), Integer.valueOf(trackInfo.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(trackInfo.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(trackInfo.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(trackInfo.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those rows; only
		// title, stream stats and description can appear.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending track info request and posts the result to the UI thread.
	 */
	final void showTrackInfo(AudioItem item, LoadedTrack trackInfo) {
		// clear the task in progress flag so the task can be re-invoked
		infoTask = null;
		// The pending item is cleared too, so a recreated activity does not start the same fetch
		// again.
		pendingInfoItem = null;
		if (uiHandler != null) {
			// Posting runs the dialog update on the handler's looper, whichever thread calls this.
			uiHandler.post(new PlayAudioRunnableB(this, item, trackInfo));
		}
	}

	/**
	 * Indicate whether or not the shuffle mode is active by showing the appropriate icon.
	 * @param playlistMode the current playlist mode
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
        	// Any mode other than SHUFFLE shows the off icon.
        	switch (playlistMode) {
	        	case SEQUENTIAL:
	                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	            	break;
	        	case SHUFFLE:
	                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	            	break;
	        	default:
	                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        			break;
        	}
    	}
	}

	/**
	 * Sets the playlist mode, and saves the mode in the preferences
	 * @param playlistMode the playlist mode to apply
	 * @param toastMessage message to show, or null
	 */
	private void applyPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			// Choosing SHUFFLE reshuffles every time, even if the mode was already SHUFFLE;
			// SEQUENTIAL only changes the mode.
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		{
			Playlist sessionPlaylist;
			if (audioService != null) {
				sessionPlaylist = audioService.getPlaylist();
			} else {
				sessionPlaylist = null;
			}
			if (sessionPlaylist != null) {
				sessionPlaylist.setPlaylistMode(playlistMode);
				if (playlistMode == PlaylistMode.SHUFFLE) {
					// The service playlist is shuffled separately only when it does not share the play order of
					// this activity's playlist, which was already shuffled above.
					if ((playlist == null) || (!sessionPlaylist.hasSameOrder(playlist))) {
						sessionPlaylist.shuffle();
					}
				}
			}
		}
		updateShuffleIndicator(playlistMode);
        // getPlaylistMode reads this value back, so the preference, not the playlist, decides the
        // mode shown in the menu and icons.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_PLAYLIST_MODE, playlistMode.name());
                editor.commit();
            }
        }
		// Menu callers pass null, so only the shuffle and repeat icons show a toast.
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
        	showToast(toastMessage);
		}
	}

	/**
	 * Indicate the repeat mode by showing the appropriate icon.
	 * @param repeatMode the current repeat mode
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
        	switch (repeatMode) {
	        	case OFF:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	            	break;
	        	case ONE_TRACK:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	            	break;
	        	case ALL_TRACKS:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	            	break;
	        	default:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        			break;
        	}
        }
	}

	/**
	 * Sets the repeat mode, and saves the mode in the preferences
	 * @param repeatMode the repeat mode to apply
	 * @param toastMessage message to show, or null
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String toastMessage) {
		
		// The service gets the repeat mode directly, while applyPlaylistMode reaches the service
		// only through its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
        	showToast(toastMessage);
        }
	}

	final void updateModeIndicators() {
		// Both modes come from preferences rather than from the current playlist.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	final void updatePlayPauseButtons(boolean isPlaying) {
		// The playing look is shown only while the service plays this playlist; if it plays
		// another one, the play button stays visible.
		isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (isPlaying) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }

    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
        // When both buttons exist, exactly one of them is visible after this call.
        if (pauseButton != null) {
        	if (isPlaying) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}

	/**
	 * Checks whether the given file is present in the audio cache.
	 */
	final boolean isCached(String uri) {
		// False when the cache service is not bound or the uri is null or empty. Otherwise the
		// cache service maps the uri to a path, and the file must exist there.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	final boolean isNewBadHtml(String uri) {
		// A null uri gives false; any other uri counts as new unless it equals lastBadHtml,
		// including when lastBadHtml is null.
		return (uri != null) && !uri.equals(lastBadHtml);
	}

	/**
	 * Starts playback of the track at the given playlist index.
	 * @param index the index of the track in the playlist
	 */
	final void playTrackAt(int index) {
		// The index is set before the playlist is handed to the service, so the service sees the
		// chosen track as current.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
		// The item comes from the list adapter, so the adapter must already be attached by
		// updateListView.
		AudioItem item = (AudioItem)adapter.getItem(index);
		
		if ((item != null) && (audioService != null)) {
        	audioService.setPlaylist(playlist);
        	audioService.refresh();
        	audioService.setAutoPlay(false);
            // The intent targets the service's own class with its play action and carries the
            // chosen index as TRACK_INDEX.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
            // start the playback service
            startService(playIntent);
            // set the track title to null to force an update to reflect the currently selected track
        	trackTitleView = null;
        	// Without a binding, the service is bound with the same intent and bindRequested stops
        	// onStart from binding again. When already bound, the seek bar is refreshed at once.
        	if (!serviceBound) {
				bindRequested = true;			
	            bindService(playIntent, activityConnection, Context.BIND_AUTO_CREATE);
        	} else {
        		updateSeekBar();
        	}
		}
	}

	/**
	 * Hands the given playlist to the audio service, carrying over the service's current track
	 * and state when the service already holds a matching playlist.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist sessionPlaylist = audioService.getPlaylist();
			if (sessionPlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds this activity's current playlist, the index
				// search below is skipped and only the state is copied.
				if (!sessionPlaylist.isSameAs(playlist)) {
					// A service playlist that matches neither is left alone: the method returns
					// without handing the new playlist over.
					if (!sessionPlaylist.matches(newPlaylist)) {
						return;
					}
					int currentIndex = sessionPlaylist.getCurrentIndex();
					// If the service's own index no longer points at the item it is playing, that
					// item is looked up in the new playlist, first as an item and then by uri. For
					// example, a track that moved from index 3 to 5 after an expand is found at 5.
					if ((currentIndex == -1) || !AudioItem.isSame(sessionPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's player state is copied whenever the service already had a
				// playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// This is also reached when the service had no playlist; the new one is then installed
			// with no index or state carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// The toast is created on first use with an empty text and reused after that.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		
		switch (soundType) {
        	case RingtoneManager.TYPE_RINGTONE:
        		soundTypeName = getString(R.string.ringtone);
        		break;
        	case RingtoneManager.TYPE_NOTIFICATION:
        		soundTypeName = getString(R.string.notification_sound);
        		break;
        	case RingtoneManager.TYPE_ALARM:
        		soundTypeName = getString(R.string.alarm_sound);
        		break;
        	default:
        		// Only the three RingtoneManager types are accepted. setAsSound calls this on its
        		// storage and live-stream paths, so another type throws there.
        		throw new IllegalArgumentException("Invalid type: "+soundType);
		}
        return soundTypeName;
	}
	
	/**
	 * Started by startTimeBlink when playback pauses; stopped by stopTimeBlink and onDestroy.
	 */
	ProgressTicker2 seekUpdater = new ProgressTicker2(new BlinkRunnableB(this));

	final void stopTimeBlink() {
		// Nothing is stopped until the time view has been looked up. After stopping, the label is
		// forced visible so it does not stay hidden.
		if ((seekUpdater != null) && (timeCurrentView != null)) {
			seekUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	final void startTimeBlink() {
		if (seekUpdater != null) {
			seekUpdater.start();
		}
	}

	final void resetSeekBar() {
        if (seekBar == null) {
        	seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
        	seekBar.setProgress(0);
        }
        // The elapsed time is reset even when no seek bar exists.
        setTimeCurrent("0:00");
	}

	private void setTimeTotal(String text) {
        // Looked up on first use and kept afterwards.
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
	    // Builds a playlist with the saved modes and no tracks, stores it as the manager's current
	    // playlist, and asks the manager to fill it from the four track arrays and save it.
	    Intent intent = new Intent("com.fennora.faridlatrach.Audio123829.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123829_PlaylistManager.class);

	    final Playlist playlist = new PlaylistBuilder(this).setName(DEFAULT_PLAYLIST_ID)
													    			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
													    			.setPlaylistMode(getPlaylistMode())
													    			.setRepeatMode(getRepeatMode())
													    			.setOwnerClass(getClass().getName())
													    			.build();
	    // If the builder returns null, a toast is shown and the list is rebound to the existing
	    // playlist.
	    if (playlist != null) {
	    	Audio123829_PlaylistManager.setCurrentPlaylist(playlist);
		    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123829_track_files);
		    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123829_track_titles);
		    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123829_track_descriptions);
		    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123829_track_types);
		    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", DEFAULT_TRACK_FILENAME);
		    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		    startService(intent);
			// The spinner is hidden when PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
			showRefreshProgress();
	    } else {
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			final ListView listView = getListView();
			updateListView(listView);
	    }
	}
	
	final void setTrackTitle(String title) {
		// statusText is stored even when no title view exists, so onSaveInstanceState and the
		// receivers still see the latest text.
		statusText = title;
        if (trackTitleView == null) {
        	trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            // A missing key yields OFF, so the fallbacks below run only when getSharedPreferences
            // returns null. A stored name that is not a RepeatMode makes valueOf throw.
            String savedRepeatModeName = settings.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(savedRepeatModeName);
        }
        if (repeatMode == null) {
        	if (playlist != null) {
            	repeatMode = playlist.getRepeatMode();
        	} else if (audioService != null) {
        		repeatMode = audioService.getRepeatMode();
        	} else {
        		repeatMode = RepeatMode.OFF;
        	}
        }
        return repeatMode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            // Same lookup as getRepeatMode, with SEQUENTIAL as the default for a missing key.
            String savedPlaylistModeName = settings.getString(PREFS_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(savedPlaylistModeName);
        }
        if (playlistMode == null) {
        	if (playlist != null) {
        		playlistMode = playlist.getPlaylistMode();
        	} else if (audioService != null) {
        		playlistMode = audioService.getPlaylistMode();
        	} else {
        		playlistMode = PlaylistMode.SEQUENTIAL;
        	}
        }
        return playlistMode;
	}

	/**
	 * Saves the list scroll position and the playlist state in the preferences.
	 */
	private void savePlaybackPosition() {
		// Stores the first visible row and its pixel offset. For example, row 7 scrolled 12 px up
		// is saved as index 7 and top -12, which updateListView passes to setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View listEntry = getListView().getChildAt(0);
		int listTop = listEntry == null ? 0 : listEntry.getTop();
		
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(PREFS_POSITION, listIndex);
				editor.putInt(PREFS_POSITION_TOP, listTop);
				// Player state and current index are written only when a playlist exists.
				if (playlist != null) {
					editor.putString(PREFS_PLAYLIST, playlist.getPlayerState().name());
					editor.putInt(PREFS_TRACK_INDEX, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
    	// Uses matches rather than identity, so an equivalent playlist object held by the service
    	// also counts.
    	return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // having none.
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE); 
	}

	private Intent createShareIntent() {
		Intent shareIntent;
		
		String currentText = "";
		// When the service has a track, the text starts from its now-playing text, skipped if it
		// equals no_track, and a remote item's uri is appended. Otherwise the playlist's current
		// item goes through buildTitleText.
		if (audioService != null && audioService.hasTrack()) {
			final String currentTitle = audioService.getNowPlayingText();
			if ((currentTitle != null) && (currentTitle.length() > 0) && (!currentTitle.equals(getString(R.string.no_track)))) {
				currentText = getString(R.string.listening_to, currentTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && currentItem.isRemote()) {
				if (currentText.length() > 0) {
					currentText = currentText + " ";
				}
				currentText = currentText + currentItem.getUri();
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					currentText = buildTitleText(playlist.getCurrentItem());
				}
			}
		}
		if (currentText.length() == 0) {
			// If no text was found, the share text names the app instead.
			currentText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, listType));
		}
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, currentText);
        return shareIntent;
	}

    private void showRefreshProgress() {
    	// Before the options menu is built, refreshMenuItem is null; the request is then kept in
    	// refreshPending for onCreateOptionsMenu.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshPending = false;
    	} else {
    		refreshPending = true;
    	}
    }

    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	// The pending flag is cleared too, so a later menu build does not bring the spinner back.
    	refreshPending = false;
    }

	/**
	 * Updates the current playback position in the seek bar.
	 */
	final void updateSeekBar() {
        // Looked up on every call, unlike the other views, so it is valid again after onStop
        // cleared it.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        	// The bar is enabled only while the service plays this playlist. Otherwise it is just
        	// disabled and the time labels are left as they are.
        	if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the service duration. A position or duration of -1 shows
					// 0:00.
					seekBar.setMax(audioService.getDuration());
	        		// The title is filled from the service only when the title view has not been
	        		// looked up yet, for example after playTrackAt cleared it.
	        		if (trackTitleView == null) {
	        			setTrackTitle(audioService.getNowPlayingText());
	        		}
		        	// update the displayed time and the progress bar
					int position = audioService.getPosition();
		        	if (position != -1) {
		        		seekBar.setProgress(position);
		        		setTimeCurrent(TimeFormatter.format(position));
		        	} else {
		        		seekBar.setProgress(0);
		        		setTimeCurrent("0:00");
		        	}
		        	int duration = audioService.getDuration();
		        	if (duration != -1) {
		        		setTimeTotal(TimeFormatter.format(duration));
		        	} else {
		        		setTimeTotal("0:00");
		        	}
		    	    if (audioService.isPlaying()) {
		    	    	// While playing, progressRunnable is posted to run one second later.
		    	    	seekBar.postDelayed(progressRunnable, 1000);
		    	    }
				} else {
		        	seekBar.setProgress(0);
				}
	    		// A new listener is attached on every refresh, replacing the previous one.
	    		seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerB(this));
				// change the play/pause button state to reflect the current state
				updatePlayPauseButtons(audioService.isPlaying());
        	} else {
				seekBar.setEnabled(false);
        	}
        }
	}

	final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123829.PlaylistManager.action.SAVE", null, this, Audio123829_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", DEFAULT_TRACK_FILENAME);
        // The playlist reaches the manager through its static current-playlist slot, which is set
        // before the service starts; the intent carries only the file name.
        Audio123829_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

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
	 * Called when one of the onscreen clickable items is pressed.
	 */
    @Override
	public void onClick(View clicked) {
		if (clicked != null) {
			int id = clicked.getId();
			// Play hands this playlist to the service before starting it, at the playlist's
			// current index, or 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
		        	audioService.setPlaylist(playlist);
		        	audioService.refresh();
		            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		            playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
		            playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
		            // start the playback service
		            startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause and stop are sent only as intents with the service's own action names,
					// and only when a service is bound.
					Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		            startService(playIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		            startService(playIntent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist. Otherwise
				// they move the local playlist's current item and redraw the rows.
				if (isPlayingPlaylist()) {
					Intent rewindIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		            startService(rewindIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
			            if (baseAdapter != null) {
			            	baseAdapter.notifyDataSetChanged();
			            }
					} else {
                		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent forwardIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(forwardIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
			            if (baseAdapter != null) {
			            	baseAdapter.notifyDataSetChanged();
			            }
					} else {
                		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				// A toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch (repeatMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
			        	break;
					case ONE_TRACK:
				    	applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
			        	break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
			        	break;
				}
			}
		}
    }
    
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id holds the list position given in onCreateContextMenu; the group id selects
		// the command.
		int index = item.getItemId();
		AudioItem audioItem;
		
		if (index != -1) {
			// listOffset is added back here because onCreateContextMenu passes the raw list
			// position.
			index += listOffset;
			switch (item.getGroupId()) {
				// Builds the same kind of share text as the action bar, but for the long-pressed
				// item; a null item or playlist shows a toast instead.
				case 4: // share
					if (showShareItem) {
						Intent shareIntent = null;
						if (playlist != null) {
							audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String currentText = buildTitleText(audioItem);
								if (currentText.length() == 0) {
									currentText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, listType));
								}
						        shareIntent = new Intent(Intent.ACTION_SEND);
						        shareIntent.setType("text/plain");
						        shareIntent.putExtra(Intent.EXTRA_TEXT, currentText);
							} else {
	                    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
                    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
				        if (shareIntent != null) {
				        	startActivity(shareIntent);
				        }
					}
					break;
	        	// Groups 1 to 3 map to the ringtone, notification and alarm sound types.
	        	case 1:
	                if (showRingtoneItem) {
	                	setAsSound(index, RingtoneManager.TYPE_RINGTONE);
	                }
					break;
	        	case 2:
	                if (showNotificationItem) {
	                	setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
	                }
					break;
	        	case 3:
	                if (showAlarmItem) {
	                	setAsSound(index, RingtoneManager.TYPE_ALARM);
	                }
					break;
                // Group 16 pauses and group 17 stops, but only when the service plays this
                // playlist and the index is its current track.
                case 16:
                	if ((audioService != null) && (playlist != null)) {
        				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
        					audioService.refresh();
        					audioService.setAutoPlay(false);
                			Intent stopIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                			startService(stopIntent);
        				}
                	}
                	break;
                case 17:
                	if ((audioService != null) && (playlist != null)) {
        				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
        					audioService.refresh();
        					audioService.setAutoPlay(false);
                			Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                			startService(stopIntent);
        				}
                	}
                	break;
                // Rewinds to the start. For the current track, the service seeks to 0 and the
                // cached progress is reset. For any other track, only the cached progress is
                // reset, which needs a bound cache service. The rows are redrawn only if something
                // changed.
                case 18:
                	if ((audioService != null) && (playlist != null)) {
                		boolean changed = false;
                		boolean wasCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
        				if (wasCurrentItem) {
	        				changed = true;
        					audioService.refresh();
        					audioService.setAutoPlay(false);
        					audioService.seekTo(0);
        					if (audioCacheService != null) {
            					audioCacheService.setProgress(playlist.getItemUri(index), 0);
        					}
        				} else if (audioCacheService != null) {
        					changed = true;
        					audioCacheService.setProgress(playlist.getItemUri(index), 0);
        				}
        				if (changed) {
        					BaseAdapter adapter = (BaseAdapter)getListAdapter();
        					if (adapter != null) {
        						adapter.notifyDataSetChanged();
        					}
        				}
                	}
                	break;
                // Downloads a cacheable, non-live item through the bound cache service, or
                // otherwise through a DOWNLOAD intent. Group 11 passes true as the last download
                // argument and sets AUTOPLAY true; group 12 passes false.
                case 11:
	        		if (playlist != null) {
	        			AudioItem selectedItem = playlist.getItem(index);
	        			if (selectedItem != null) {
	        				if (selectedItem.isCacheable()) {
		                    	if (!selectedItem.getType().isLiveStream()) {
					        		if (audioCacheService != null) {
					        			audioCacheService.download(selectedItem.getUri(), false, true);
					        		} else {
						                final Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						                intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
						                intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
						                startService(intent);
					        		}
		                    	}
	        				}
	        			}
	        		}
	        		break;
                case 12:
	        		if (playlist != null) {
	        			AudioItem selectedItem = playlist.getItem(index);
	        			if (selectedItem != null) {
	        				if (selectedItem.isCacheable()) {
		                    	if (!selectedItem.getType().isLiveStream()) {
					        		if (audioCacheService != null) {
					        			audioCacheService.download(selectedItem.getUri(), false, false);
					        		} else {
						                final Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						                intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
						                intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
						                startService(intent);
					        		}
		                    	}
	        				}
	        			}
	        		}
                	break;
                // Cancelling needs a bound cache service; without one nothing is sent.
                case 13:
	        		if ((playlist != null) && (audioCacheService != null)) {
	        			AudioItem selectedItem = playlist.getItem(index);
		        		if (selectedItem != null) {
	    					audioCacheService.cancelDownload(selectedItem.getUri());
		        		}
	        		}
	        		break;
                // Deletes the item's cached file directly, or through a DELETE intent when the
                // cache service is not bound.
                case 19:
	        		if (playlist != null) {
	        			AudioItem deletedItem = playlist.getItem(index);
	        			if (deletedItem != null) {
				        	if (audioCacheService != null) {
				                audioCacheService.deleteItem(deletedItem.getUri());
				        	} else {
				        		Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				        		intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", deletedItem.getUri());
				        		startService(intent);
				        	}
	        			}
	        		}
	        		break;
                case 14:
                	playTrackAt(index);
                	break;
                case 15:
                	playTrackAt(index);
                	break;
                // Stores the item and shows the progress dialog; onPrepareDialog starts the actual
                // fetch.
                case 6:
                	// get track metadata in a dialog box (context menu command)
    				if (playlist != null) {
        				audioItem = playlist.getItem(index);
        				if (audioItem != null) {
        					audioItem.getType().isLiveStream();
        					pendingInfoItem = audioItem;
        					showDialog(DIALOG_GETTING_TRACK_INFO);
        				}
    				}
                	break;
                default:
                	// Unknown groups return the superclass result directly and skip setting
                	// handled.
                	return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // setInflatedId(-1) leaves the inflated controls with the layout's own ids, so the later
        // findViewById calls find the buttons.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(-1);
        	View inflated = stub.inflate();
        	if (inflated == null) {
        		stub.setVisibility(View.GONE);
        	} else {
        		TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
        		if (trackTitle != null) {
                	try {
        				// A color that fails to parse is ignored and the layout's color stays.
        				trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
        			} catch (IllegalArgumentException e) {
        			}
        		}
        	}
        }
        // Every control present in the layout routes its clicks to onClick.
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
        if (listType == -1) {
        	listType = ActionBarHelper.getThemeId(this);
        }
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, sMetadataFetcher.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, listType);
        }
		final ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123829_background_image);
        }
        View outerFrame = findViewById(R.id.background_frosting);
        if (outerFrame != null) {
        	outerFrame.setBackgroundColor(0x7F333333);
        }
        // Restores the fields written by onSaveInstanceState under the same keys, and puts the
        // saved title back on screen.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	String logMessage = "got mLastBad7Html: "+lastBadHtml;
        	pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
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
        	refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsListRefresh = false;
		// If the manager is already loading or expanding, no new request is made and the running
		// one reports back through the receiver. playlistExpandable is recomputed only on a fresh
		// start, because the restored value already exists otherwise.
		if (Audio123829_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Audio123829_track_types, R.array.Audio123829_track_files);
        		needsRefreshAction = playlistExpandable;
			}
			// The spinner is shown only while expanding, not while loading.
			if (Audio123829_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
    		// Expandable lists are loaded from the saved file, accepting one up to 24 hours old.
    		// Other lists are built directly from the four track arrays and shown at once.
    		playlistExpandable = Playlist.isExpandable(this, R.array.Audio123829_track_types, R.array.Audio123829_track_files);
    		if (playlistExpandable) {
    			needsRefreshAction = true;
    			// while track info is shown or pending, accept a saved playlist of any age
    			long maxAge;
    			if (showingTrackInfo || (pendingInfoItem != null)) {
    				maxAge = (long) 0;
    			} else {
    				maxAge = 24 * DateUtils.HOUR_IN_MILLIS;
    			}
    			requestPlaylistLoad(maxAge);
    		} else {
    			final String playlistId = DEFAULT_PLAYLIST_ID;
    			playlist = new PlaylistBuilder(this).setName(playlistId)
																		.addTracks(this, R.array.Audio123829_track_files, R.array.Audio123829_track_titles, R.array.Audio123829_track_descriptions, R.array.Audio123829_track_types)
																		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
																		.setPlaylistMode(getPlaylistMode())
																		.setRepeatMode(getRepeatMode())
																		.setOwnerClass(getClass().getName())
																		.build();
		        updateListView(listView);
        	}
		}
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	// Rotation at creation time is kept in lastRotationIndex.
        	lastRotationIndex = display.getRotation();
        }
    }

    /**
     * Builds the context menu for a long-pressed track.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// listOffset is added here for the lookup, but menu items keep the raw position, which
		// onContextItemSelected offsets again.
		int index = info.position + listOffset;
		if (playlist != null) {
			// An index outside the playlist adds no items.
			if (playlist.isValidIndex(index)) {
    			AudioItem item = playlist.getItem(index);
    			if (item != null) {
    				menu.setHeaderTitle(item.getTitle());
    				// The track-info entry is offered only when the item exists.
    				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    			} else {
    				menu.setHeaderTitle(R.string.audio_context_menu_title);
    			}
		        // The ringtone entry also needs telephony, matching the check in setAsSound.
		        if (showRingtoneItem && hasTelephony()) {
		            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		        }
		        if (showNotificationItem) {
		            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);	
		        }
		        if (showAlarmItem) {
		            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);	
		        }
		        if (showShareItem) {
			        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		        }
			}
		}
	}

	// -------------------- Dialog box methods --------------------
	/**
	 * Creates the about, track info and progress dialogs.
	 */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT:
	        	dialog = AboutDialogFactory.createAboutDialog(this);
		        break;
			case DIALOG_TRACK_INFO:
				final LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
				// child views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener5(this))
					.setOnCancelListener(new DismissCancelListener4(this))
					.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
		        progressDialog.setMessage(getString(R.string.getting_track_info));
		        progressDialog.setIndeterminate(true);
		        progressDialog.setOnCancelListener(new CancelTaskListener6(this));
		        dialog = progressDialog;
		        break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built from the state at the time the menu is created.
		if (showShareAction) {
	        MenuItem shareActionItem = menu.findItem(R.id.share);
	        if (shareActionItem != null) {
	    	    ShareActionProvider actionProvider = (ShareActionProvider)shareActionItem.getActionProvider();
			    if (actionProvider != null) {
			        actionProvider.setShareHistoryFileName("share_history.xml");
			        actionProvider.setShareIntent(createShareIntent());
			    }
	        }
		} else {
	        menu.removeItem(R.id.share);
		}
	    inflater.inflate(R.menu.default_options_menu, menu);
	    // refreshMenuItem is kept only when the refresh action is wanted; a spinner request made
	    // earlier is applied now that the item exists.
	    if (needsRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (refreshPending) {
		    	showRefreshProgress();
		    }
	    } else {
	    	refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
	    }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
		AudioService oldAudioService = audioService;
		// A running info task is cancelled so it does not deliver to a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
        pendingInfoItem = null;
        if (seekUpdater != null) {
            seekUpdater.stop();
        }
        audioService = null;
        // Drops the background image drawables from the view before releasing it.
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

	/**
     * Plays the clicked track.
     */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Negative indexes are ignored; the superclass is still called.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

    /**
     * Handles the options menu commands.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
        switch (item.getItemId()) {
	        case R.id.shuffle_mode_on:
	    		applyPlaylistMode(PlaylistMode.SHUFFLE, null);
        		// The shuffle items return false, so ActionBarHelper and the superclass also see
        		// the event.
        		handled = false;
	        	break;
	        case R.id.shuffle_mode_off:
	    		applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    		handled = false;
	        	break;
	        case R.id.repeat_mode_off:
	        	// Each repeat item is handled only when a playlist exists; otherwise it falls
	        	// through to the helpers.
	        	if (playlist != null) {
		    		applyRepeatMode(RepeatMode.OFF, null);
		    		handled = true;
	        	} else {
	        		handled = false;
	        	}
	        	break;
	        case R.id.repeat_mode_single:
	        	if (playlist != null) {
		    		applyRepeatMode(RepeatMode.ONE_TRACK, null);
		    		handled = true;
	        	} else {
	        		handled = false;
	        	}
	        	break;
	        case R.id.repeat_mode_all:
	        	if (playlist != null) {
		    		applyRepeatMode(RepeatMode.ALL_TRACKS, null);
		    		handled = true;
	        	} else {
	        		handled = false;
	        	}
	        	break;
	        case R.id.goto_current_track:
	        	// Always reports handled and shows the no_current_track toast.
	        	handled = true;
	        	if (playlist != null) {
	        		AudioService service = audioService;
	        	}
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	break;
	        case R.id.stop:
			    if (audioService != null) {
			    	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
			    }
	        	handled = true;
		         break;
	        case R.id.refresh:
    	    	// Saves the scroll position before expanding, so updateListView can restore it
    	    	// when the new list arrives.
    	    	savePlaybackPosition();
    	    	expandPlaylist();
    			handled = true;
		        break;
	        case R.id.share:
	        	startActivity(createShareIntent());
		        handled = true;
	        	break;
            default:
            	handled = false;
		     	break;
        }
		// Unhandled items go first to ActionBarHelper and then to the superclass.
		if (!handled) {
    	    handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
        return handled;
    }

	/**
	 * Handles the pause event
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The scroll position and player state are saved on every pause.
		savePlaybackPosition();
		paused = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// if the track info should be shown, populate the dialog with the current track infos
		super.onPrepareDialog(id, dialog);
		// Each of the artist, album, year, stream and description sections hides its heading, line
		// and text when its field is empty. The title falls back to the track_has_no_title text.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
						titleView.setText(getString(R.string.track_has_no_title));
					} else {
						titleView.setText(trackInfoTitle);
					}
				}
				View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				} else {
					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				
				View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				} else {
					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}

				View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				} else {
					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				
				View descriptionHeaderView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
					if (descriptionHeaderView != null) {
						descriptionHeaderView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeaderView != null) {
						descriptionHeaderView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue so it runs after the current
							// layout pass.
							scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
    		AudioItem pendingItem;
			pendingItem = pendingInfoItem;
			if (pendingItem != null) {
            	// For a live stream whose uri equals lastBadHtml, empty info is shown at once; any
            	// other live stream gets a MetadataTask on its uri.
            	if (pendingItem.getType().isLiveStream()) {
            		String pendingUri = pendingItem.getUri();
    				if (!isNewBadHtml(pendingUri)) {
    					showTrackInfo(pendingItem, LoadedTrack.empty());
    				} else {
                		pendingInfoItem = pendingItem;
                		PlaybackCallback2 metadataCallback = new PlaybackCallback2(this, pendingItem);
                		MetadataTask activeTask = new MetadataTask(metadataCallback);
                		infoTask = activeTask;
                		activeTask.execute(pendingUri);
    				}
    			} else {
            		pendingInfoItem = pendingItem;
            		TrackInfoCallback5 audioCallback = new TrackInfoCallback5(this, pendingItem);
            		// An asset path is prefixed with the playlist folder; for example, folder
            		// "audio" and uri "a.mp3" open "audio/a.mp3". If opening fails, the fetch
            		// state is cleared and TrackInfoUpdater3 is posted for the item.
            		if (pendingItem.isAsset()) {
            			AssetInfoTask activeTask = new AssetInfoTask(audioCallback);
            			infoTask = activeTask;
    					try {
    						String pendingUri = pendingItem.getUri();
    						String pendingFolder = (playlist != null) ? playlist.getFolder() : null;
							if ((pendingFolder != null) && !"".equals(pendingFolder)) {
	        					pendingUri = pendingFolder + "/" + pendingUri;
							}
							AssetFileDescriptor afd = Audio123829.this.getAssets().openFd(pendingUri);
    						activeTask.execute(afd);
    					} catch (IOException e) {
    						e.printStackTrace();
    						infoTask = null;
    						pendingInfoItem = null;
    						if (uiHandler != null) {
    							uiHandler.post(new TrackInfoUpdater3(Audio123829.this, pendingItem));
    						}
    					}
            		} else {
	                	// Any other item is read by a StreamInfoTask from its uri.
	                	StreamInfoTask activeTask = new StreamInfoTask(audioCallback);
	                	infoTask = activeTask;
            			activeTask.execute(pendingItem.getUri());
            		}
    			}
    		} else {
        		// With no pending item, TrackInfoErrorRunnable6 is posted instead.
        		if (uiHandler != null) {
        			uiHandler.post(new TrackInfoErrorRunnable6(this));
        		}
	    	}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
    		SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
    		if (shuffleSubMenu != null) {
        		PlaylistMode playlistMode = getPlaylistMode();
        		// Checks the submenu entry that matches the mode stored in preferences.
        		shuffleItem = shuffleSubMenu.findItem((playlistMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        		if (shuffleItem != null) {
	        		shuffleItem.setChecked(true);
        		}
    		}
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
    		SubMenu repeatSubMenu = repeatItem.getSubMenu();
    		if (repeatSubMenu != null) {
    			int itemId;
    			RepeatMode repeatMode = getRepeatMode();
    			// A mode without its own entry checks the "off" item.
    			switch (repeatMode) {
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
        		repeatItem = repeatSubMenu.findItem(itemId);
        		if (repeatItem != null) {
	    			repeatItem.setChecked(true);
        		}
    		}
        }
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react: EXPANDED status expands again, SAVED reloads a file up
		// to 24 hours old, and any other status does nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus playlistStatus = Audio123829_PlaylistManager.getStatus(this);
    		if (playlistStatus == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (playlistStatus == PlaylistStatus.SAVED) {
    			final long maxAge = 24 * DateUtils.HOUR_IN_MILLIS;
    			requestPlaylistLoad(maxAge);
    		}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
        // Kept until onResume, which applies it to the list once.
        listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
	        listState = null;
        }
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		paused = true;
		return super.onRetainNonConfigurationInstance();
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field, so a later onResume can apply it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        final AudioItem item = pendingInfoItem;
        if (item != null) {
			outState.putParcelable("GettingTrackInfo", item);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing.
        if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();
        AdManager.onActivityStarted(this);        
        ActionBarHelper.updateTheme(getSupportActionBar(), listType);
		// The player type preference is read again on every start.
		playerType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action and PLAYER_TYPE 0, unless a bind is already active or
        // requested.
        if (!serviceBound && !bindRequested) {
        	bindRequested = true;
			Intent playIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(playIntent, activityConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound stores the bindService result, so a failed bind is tried again on the
            // next start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered once per start; onStop unregisters it and sets
        // the field back to null, so registrations stay paired.
        if (audioServiceReceiver == null) {
			IntentFilter audioServiceIntentFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			audioServiceIntentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123829$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
			}
        }
        if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneIntentFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			setRingtoneIntentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new Audio123829$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
        	}
        }
        if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerIntentFilter = new IntentFilter("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerIntentFilter.addAction("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerIntentFilter.addAction("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerIntentFilter.addAction("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerIntentFilter.addAction("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.ERROR");
			playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Audio123829$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
        	}
        }
    	// Until the service connects, audioService is null and this only disables the bar.
    	updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
			// The playlist is saved unless the manager is already saving or expanding.
			if (playlistExpandable) {
				if (!Audio123829_PlaylistManager.isSavingOrExpanding(this)) {
					savePlaylist();
				}
			}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinds when a bind was only requested too, so a connection still pending is released.
		if (serviceBound || bindRequested) {
    	    unbindService(activityConnection);
        	serviceBound = false;
        	bindRequested = false;
        }
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        // Cleared so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        // The spinner is hidden and any pending request dropped, since the menu may be rebuilt.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

    /**
     * Posted by updateSeekBar one second later while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdaterB(this);

	private boolean paused;

}
