/*
 * Shows one fixed playlist as a list, with a control bar and a seek bar, and drives playback
 * through a bound AudioService and downloads through a bound AudioCacheService. The playlist is
 * either built straight from four resource arrays or, when those arrays mark it expandable, loaded
 * from or expanded into "Audio122637_playlist.json" by the Audio122637_PlaylistManager service,
 * which hands the result back through its static current-playlist slot plus a broadcast. Three
 * inner receivers, registered in onStart and unregistered in onStop, turn service broadcasts into
 * UI updates, and most of them act only while the service is playing this activity's playlist.
 * Repeat and shuffle choices live in shared preferences and are pushed into both the local and the
 * service playlist. Track info is fetched in two steps: a context menu choice sets pendingItem and
 * shows a progress dialog, onPrepareDialog starts an async task, and its callback posts the result
 * dialog through the handler.
 */
package com.fennora.faridlatrach;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio122637 extends SherlockListActivity implements View.OnClickListener  {
	
	static boolean debugFlag = true;

    /**
     * Static, so all instances share it; onCreate asks it whether the action bar home button
     * should act as Up for the "list" screen.
     */
    private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; each
     * must stay distinct.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper only while it
	 * is still -1.
	 */
	int themeId = -1;

	/**
	 * True when the resource arrays describe a playlist that the manager service has to expand; it
	 * decides whether onStop saves the playlist and whether onRestart reloads it, and it is kept
	 * in the saved instance state.
	 */
	private boolean playlistExpandable;

    /**
     * When true, the next refreshList starts track 0 if the service is idle or paused on a
     * different playlist, and then clears the flag so this happens at most once per request.
     */
    boolean listNeedsSync;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * List scroll state taken from onRestoreInstanceState; onResume applies it to the list view
	 * and then drops it.
	 */
	private Parcelable listState;

    /**
     * Null means not registered; onStart registers a new one and onStop unregisters it and sets
     * this back to null, so the pair must stay balanced.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * One Toast is created lazily and reused by showToast, so a new message replaces the text of
	 * the shown one.
	 */
	private Toast toast = null;
	
	/**
	 * onStop unbinds the player connection when either this flag or serviceBinding is set, so a
	 * bind that has started but not yet connected is still released.
	 */
	boolean serviceConnected = false;
	
	/**
	 * Set just before bindService is called for the player, in onStart and in playTrack; it
	 * prevents onStart from binding a second time.
	 */
	private boolean serviceBinding = false;

    /**
     * Cancelled and cleared in onStop.
     */
    private PlaylistCacheSyncTask2 trackInfoTask;

	/**
	 * Feature switches for the context menu and the share action; each gates both adding the entry
	 * in onCreateContextMenu and acting on it in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item from the action bar.
	 */
	private boolean shareMenuEnabled = true;

    boolean autoPlayRequested = false;
	
	/**
	 * Null until the player connection delivers the service and again after onDestroy; every use
	 * in this class checks it for null first.
	 */
	AudioService audioService;

    boolean cacheServiceConnected;

    /**
     * Bound in onStart and set to null in onStop after unbinding; context menu actions fall back
     * to sending intents to AudioCacheService when it is null.
     */
    AudioCacheService cacheService;

	private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Inflated once in onCreateDialog for DIALOG_TRACK_INFO and filled on each display in
	 * onPrepareDialog; onSaveInstanceState reads its scroll view position.
	 */
	private View trackInfoView;

    /**
     * Vertical scroll of the track info text, saved under "TrackInfoScrollY" and restored in
     * onCreate.
     */
    int trackInfoScrollY;

    /**
     * The track info fields below are the text of the track info dialog; onPrepareDialog hides the
     * section of any field that is null or empty, and all of them survive recreation through
     * onSaveInstanceState and onCreate.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;
	
	/**
	 * The task currently fetching track info; onDestroy cancels it and postTrackInfo clears it
	 * once a result arrives.
	 */
	TrackInfoTask2 pendingTask;
	
	/**
	 * Item whose track info is being fetched; saved as "GettingTrackInfo" so the fetch can be
	 * prepared again after recreation.
	 */
	AudioItem pendingItem;
	
	/**
	 * Compared against the stream URI in hasNewHtml; volatile so a write from one thread is seen
	 * by reads on another. Saved under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	
	/**
	 * True while the track info dialog is meant to be visible; onPrepareDialog fills the dialog
	 * only when it is set.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Records a refresh spinner request made before the options menu existed; onCreateOptionsMenu
	 * shows the spinner when it finds this set.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set in onCreate for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * The action bar refresh item, or null when the menu is not built or the item was removed; the
	 * spinner methods check it before use.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Built while the activity is constructed on the main thread, so runnables posted here run on
	 * the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	
	/**
	 * Added to every list position to turn it into a playlist index, both for clicks and for the
	 * context menu.
	 */
	private int listOffset;

    /**
     * The activity's own playlist; manager broadcasts replace it as a whole, and
     * isPlayingOurPlaylist compares it with the service's playlist.
     */
    Playlist playlist;

    PlaylistLoader cacheSyncTask;
	
	/**
	 * Cached lookup of the track title view; playTrack and onStop set it back to null, which also
	 * makes updateSeekBar refresh the title text.
	 */
	private TextView titleView;
	
	/**
	 * Timer used while paused; the state broadcasts start it on Paused and stop it on Stopped,
	 * Preparing and Playing.
	 */
	ProgressTicker2 uiTimer = new ProgressTicker2(new BlinkRunnable24(this));

	/**
	 * Blink phase of the current time while paused: BlinkRunnable24 shows the view when true and
	 * flips it on each run.
	 */
	boolean hasTrackInfo;

    private ServiceConnection playerConnection = new PlaybackServiceConnection6(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection30(this);
    /**
     * Holds the result of bindService for the cache service, so onStop unbinds only a bind that
     * succeeded.
     */
    private boolean cacheBound = false;

    private ImageView backgroundImage;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Posted by updateSeekBar one second ahead while the service is playing; seekBar.postDelayed
     * runs it on the UI thread.
     */
    Runnable progressTicker = new ProgressUpdateRunnable17(this);

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio122637 audio;
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Audio122637 audio = this.audio;
	    }
	}

	/**
	 * Mirrors player state into the control bar. Every broadcast is ignored unless the service is
	 * currently playing this activity's playlist, so another playlist's playback never moves this
	 * screen's controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Audio122637 audio;
		
		public AudioServiceReceiver(Audio122637 audio) {
			super();
			this.audio = audio;
		}

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        
	        // The guard covers all five actions, including position and error updates.
	        if (audio.isPlayingOurPlaylist()) {
	        
		        if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
		            final String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
		            intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
		            // The extra must hold the exact name of a PlayerState constant; valueOf throws
		            // for any other string.
		            final PlayerState state = PlayerState.valueOf(stateName);
		            switch (state) {
		                // Stopped resets progress and time, shows the play button and stops the
		                // paused-state timer, forcing the time visible so it is not left hidden.
		                case Stopped:
		                    // get seekBar and reset it
		                    if (audio.seekBar == null) {
		                        audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		                    }
		                    if (audio.seekBar != null) {
		                        audio.seekBar.setProgress(0);
		                    }

		                    // reset text of currentTimeView
		                    audio.setCurrentTime("0:00");

		                    // show play button
			        		audio.updatePlayPauseButtons(false);
			        		
		                    if (audio.uiTimer != null && audio.currentTimeView != null) {
		                        audio.uiTimer.stop();
		                        audio.currentTimeView.setVisibility(View.VISIBLE);
		                    }
					        
					        // The title is cleared only when it is not already the "no track"
					        // text, so that message stays on screen after a stop.
					        if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
						        audio.setTrackTitle("");
					        }
		                    break;
		                // Preparing shows the new track's title right away and zeroes the
		                // progress, because position updates for the new track have not arrived
		                // yet.
		                case Preparing:
		                    if (audio.audioService != null) {
		                        audio.setTrackTitle(audio.audioService.getNowPlayingText());
		                    }
		
		                    // hide play button
				        	audio.updatePlayPauseButtons(true);
				        	
				            if (audio.uiTimer != null && audio.currentTimeView != null) {
				                audio.uiTimer.stop();
				                audio.currentTimeView.setVisibility(View.VISIBLE);
				            }
		
		                    // reset progress on seekbar
		                    if (audio.seekBar != null) {
		                        audio.seekBar.setProgress(0);
		                    }
					        
		                    // reset current time text view
		                    audio.setCurrentTime("0:00");
					        
		                    break;
		                // Playing lets updateSeekBar read duration and position from the service
		                // and schedule the progress ticker, then stops the paused-state timer.
		                case Playing:
		                {
	                	    audio.updateSeekBar();
		                    // hide play button
				        	audio.updatePlayPauseButtons(true);
				        	
				            if (audio.uiTimer != null && audio.currentTimeView != null) {
				                audio.uiTimer.stop();
				                audio.currentTimeView.setVisibility(View.VISIBLE);
				            }
		                }
		                    break;
		                // Paused starts the timer and leaves the seek bar and time where they are.
		                case Paused:
		                    // show play button
			        		audio.updatePlayPauseButtons(false);
			        		
			            	if (audio.uiTimer != null) {
			            		audio.uiTimer.start();
			            	}
			                break;
		                default:
		                    break;
		            }
		
		            // update the state of the list and notify all views
			        BaseAdapter audioList = (BaseAdapter) audio.getListAdapter();
			        if (audioList != null) {
			            audioList.notifyDataSetChanged();
			        }
		        } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
			        if (audio.seekBar != null) {
			            // The same millisecond value drives both the bar and the time text, since
			            // updateSeekBar sets the bar's maximum to the duration in the same unit.
			            final int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
			            audio.seekBar.setProgress(seekPosition);
			            audio.setCurrentTime(TimeFormatter.format(seekPosition));
			        }
		        } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		            String nowPlaying = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
		            // An empty or missing text becomes the "no track" string; otherwise, if the
		            // service is stopped and the title is not already "no track", the text is
		            // blanked so a stopped player shows no stale title.
		            if (nowPlaying == null || nowPlaying.length() == 0) {
		                nowPlaying = audio.getString(R.string.no_track);
		            } else if (audio.audioService != null) {
		                PlayerState state = audio.audioService.getState();
		                if (state == PlayerState.Stopped && 
		                        audio.statusText != null && 
		                        !audio.statusText.equals(audio.getString(R.string.no_track))) {
		                    nowPlaying = "";
		                }
		            }
		            audio.setTrackTitle(nowPlaying);
		        } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
		        } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) { 
		            // Errors are shown in the title line, replacing the track title; a missing
		            // message leaves the title as it was.
		            String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
		            if (errorMessage != null) {
		                audio.setTrackTitle(errorMessage);
		            }
		        }
	        }
	    }
	}

    /**
     * Receives the results of load, expand and save requests sent to Audio122637_PlaylistManager.
     * The playlist itself does not travel in the intent; it is read from the manager's static
     * current-playlist slot.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        
        final Audio122637 audio;
        
        public PlaylistManagerReceiver(Audio122637 audio) {
            super();
            this.audio = audio;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                
                // Computed before audio.playlist is replaced, because it must compare the
                // service's playlist with the old local one; a service with no playlist also
                // counts as in use.
                final boolean playlistInUse = audio.audioService != null && 
                        (audio.audioService.getPlaylist() == null || 
                        audio.audioService.getPlaylist().matches(audio.playlist));

                // Modes are read from preferences first, so the user's last choice overrides
                // whatever the loaded playlist stored.
                final RepeatMode repeatMode = audio.getRepeatMode();
                final PlaylistMode shuffleMode = audio.getPlaylistMode();

                // get playlist from manager
                Playlist newPlaylist = Audio122637_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    
                    audio.playlist = newPlaylist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlaylistMode(shuffleMode);

                    // Updates the service's playlist while keeping its current track where the
                    // item can be found in the new list.
                    audio.syncServicePlaylist(audio.playlist);

                    audio.refreshList(audio.getListView());
                    audio.updateShuffleIndicator(audio.getPlaylistMode());
                    audio.updateRepeatIndicator(audio.getRepeatMode());
                    
                    // The loaded playlist is written back at once, with the modes just applied.
                    audio.savePlaylist();
                    
                    // The service gets the new playlist only if it was idle or playing the old
                    // one, so playback of another playlist is not interrupted.
                    if (playlistInUse) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refresh();
                    }

                    audio.updateSeekBar();
                    if (audio.audioService != null && audio.isPlayingOurPlaylist()) {
                        if (audio.audioService.getState() == PlayerState.Paused) {
                            // A paused track restarts the paused-state timer that a recreated
                            // activity would otherwise not run.
                            if (audio.uiTimer != null) {
                                audio.uiTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was on disk, so the playlist is rebuilt from the resource arrays.
                audio.expandPlaylist();
            } else if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                
                // Same steps as PLAYLIST_LOADED except for the save, which expandPlaylist already
                // requests with SAVE_AFTER_EXPANDING.
                final boolean playlistInUse = audio.audioService != null && 
                        (audio.audioService.getPlaylist() == null || 
                        audio.audioService.getPlaylist().matches(audio.playlist));
                
                final RepeatMode repeatMode = audio.getRepeatMode();
                final PlaylistMode shuffleMode = audio.getPlaylistMode();

                // get playlist from manager
                Playlist newPlaylist = Audio122637_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    
                    audio.playlist = newPlaylist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlaylistMode(shuffleMode);
                    
                    audio.syncServicePlaylist(audio.playlist);

                    audio.refreshList(audio.getListView());
                    audio.updateShuffleIndicator(audio.getPlaylistMode());
                    audio.updateRepeatIndicator(audio.getRepeatMode());

                    if (playlistInUse) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refresh();
                    }
                }
                
                // The spinner is hidden whether or not a playlist came back, so a failed expansion
                // does not leave it spinning.
                audio.hideRefreshProgress();
                
            } else if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Only ERROR_EXPANDING hides the spinner; any other status is ignored. The
                    // status name must match a PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            audio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio122637 audio;
        
        public SetRingtoneReceiver(Audio122637 audio) {
            super();
            this.audio = audio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) { 
            }
        }
    }

    /**
     * Builds the "listening to" text. Title, then the artist, album and author that are present,
     * in parentheses and separated by ", ", then optionally the URL. For example, title "Song",
     * artist "A", album "B" and no author give "Song (A, B)". With no title, only the URL is used.
     * With no item, or with neither title nor URL, the result is "". A non-empty result
     * is passed through R.string.listening_to.
     */
    private String buildTrackTitle(AudioItem currentItem) {
        String track = "";
        if (currentItem != null) {
            track = currentItem.getTitle();
            if (track != null && track.length() > 0) {
                // title holds the artist and author holds the year; each joins the parentheses
                // only when non-empty. For example artist empty, album "B", year "C" gives "Song
                // (B, C)".
                String title = currentItem.getArtist();
                String album = currentItem.getAlbum();
                String author = currentItem.getYear();
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasAuthor = author != null && author.length() > 0;
                if (hasTitle || hasAlbum || hasAuthor) {
                    track = track + " (";
                    if (hasTitle) {
                        track = track + title;
                        if (hasAlbum) {
                            track = track + ", " + album;
                        }
                        if (hasAuthor) {
                            track = track + ", " + author;
                        }
                    } else if (hasAlbum) {
                        track = track + album;
                        if (hasAuthor) {
                            track = track + ", " + author;
                        }
                    } else if (hasAuthor) {
                        track = track + author;
                    }
                    track = track + ")";
                }
                // Remote items get their URI appended after a space; a local item with a title
                // shows no URI.
                if (currentItem.isRemote()) {
                    if (track.length() > 0) {
                        track = track + " ";
                    }
                    track = track + currentItem.getUri();
                }
            } else {
                // Without a title the URI stands alone, for example "Song" missing and a URI
                // present gives only the URI.
                String url = currentItem.getUri();
                if (url != null && url.length() > 0) {
                    track = currentItem.getUri();
                } else {
                    track = "";
                }
            }
        }
        // The wrapping happens last, so an empty result stays "" instead of becoming the bare
        // "listening to" text.
        return (track.length() > 0) ? getString(R.string.listening_to, track) : "";
    }

    private void setRingtone(int trackIndex, int type) {
        
        // Checks run in this order: external storage mounted, a playlist present, a valid index, a
        // non-null item, not a live stream, and a phone radio for the ringtone type; each failure
        // shows a long toast and nothing is started. The type must be TYPE_RINGTONE,
        // TYPE_NOTIFICATION or TYPE_ALARM, because ringtoneTypeName throws for any other value.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem currentItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    currentItem = playlist.getItem(trackIndex);
                }
                if (currentItem != null) {
                    if (currentItem.getType().isLiveStream()) {
                        Toast.makeText(
                                Audio122637.this, 
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), 
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    Audio122637.this, 
                                    R.string.unable_to_set_ringtone_on_wifi, 
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The item, the playlist folder and the type go to SetRingtoneService,
                            // which does the work off this screen.
                            Intent svc = new Intent(Audio122637.this, SetRingtoneService.class);
                            svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", currentItem);
                            svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(svc);
                        }
                    }
                } else {
                    Toast.makeText(
                            Audio122637.this, 
                            R.string.error_could_not_get_selected_item, 
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        Audio122637.this, 
                        R.string.error_no_playlist, 
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Audio122637.this, 
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), 
                    Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Asks the manager to read the saved playlist file, passing maxAgeMillis through;
        // PlaylistManagerReceiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reply.
        Intent svc = new Intent("com.fennora.faridlatrach.Audio122637.PlaylistManager.action.LOAD", null, this, Audio122637_PlaylistManager.class);
        svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio122637_playlist.json");
        svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(svc);
    }

    private void refreshList(ListView view) {
        // A null view makes the whole call do nothing.
        if (view != null) {
            // The adapter is created on the first call and reused afterwards, with only its
            // playlist swapped.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio122637));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position written by saveListPosition; with nothing saved the
            // list goes to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int topIndex = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, topIndex);
            }
            
            if (listNeedsSync && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isCurrentValid = playlist.matches(servicePlaylist);
                // Starts track 0 when the service is idle, or when it is paused on a playlist that
                // does not match this one.
                if (audioService.isIdle()  || (audioService.isPaused() && !isCurrentValid)) {
                    playTrack(0);
                }
                listNeedsSync = false;
            }
        }
    }

    /**
     * Fills the track info fields for a live stream from its server statistics.
     */
    void fillStreamTrackInfo(AudioItem item, LoadedTrack track) {
        // The empty track is compared by reference, so only the LoadedTrack.empty() instance
        // counts as no data.
        if (track != null && track != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (track.getSongTitle().length() > 0) {
                // The song title follows the item title after a blank line, for example item
                // "Radio" and song "Tune" give "Radio", an empty line, then "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online, zero as offline; the listener counts and bitrate
            // follow, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(track.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(track.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(track.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked so onPrepareDialog hides those sections for streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void postTrackInfo(AudioItem item, LoadedTrack track) {
        // Cleared before posting so that a recreation after the result arrived does not save
        // pendingItem and start the fetch again.
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            // Posted rather than run directly, so the dialog work happens on the UI thread
            // whichever thread delivered the result.
            handler.post(new ShowTrackInfoRunnable4(this, item, track));
        }
    }


	/**
	 * Any mode other than SHUFFLE shows the "off" drawable.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch(mode) {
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
	
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The local playlist is set first and shuffled when switching to SHUFFLE.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
			    playlist.shuffle();
			}
		}
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
            // The service's playlist is reshuffled only when its order differs from the local one,
            // so a list that already has the local shuffled order is not shuffled a second time;
            // with no local playlist it is always reshuffled.
            if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
                serviceList.shuffle();
            }
		}
		updateShuffleIndicator(mode);
		// The mode is stored under "PLAYLIST_MODE", which getPlaylistMode reads back, so the
		// choice outlives this activity; commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		// Menu callers pass null and get no toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Unknown modes fall back to the "off" drawable.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch(mode) {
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

	private void setRepeatMode(RepeatMode mode, String message) {
		// Service and local playlist are both updated so the change applies whichever list is
		// currently playing.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		// Stored under "REPEAT_MODE" for getRepeatMode.
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
    	// The pause button shows only when playing and the service plays this activity's playlist;
    	// otherwise the play button shows. Exactly one of the two is visible whenever both views
    	// exist.
    	boolean isShowingPause = isPlaying && isPlayingOurPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
        if (playButton != null) {
        	if (isShowingPause) {
        		playButton.setVisibility(View.GONE);
        	} else {
            	playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (isShowingPause) {
            	pauseButton.setVisibility(View.VISIBLE);
        	} else {
            	pauseButton.setVisibility(View.GONE);
        	}
        }
	}

    boolean isCached(String url) {
        // Needs a bound cache service and a non-empty URL, and then checks the cache file on disk.
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getCacheFilePath(url)).exists();
    }

	boolean hasNewHtml(String html) {
		// Null HTML counts as not new, as does a value equal to lastBadHtml; onPrepareDialog
		// passes a stream URI here.
		return html != null && !html.equals(this.lastBadHtml);
	}

	void playTrack(final int position) {
		
		if (playlist != null) {
			// The local index moves first so the playlist given to the service already points at
			// the chosen track.
			playlist.setCurrentIndex(position);
		}
		// Reads the item through the list adapter, so an adapter must be set before this is
		// called.
		final AudioItem item = (AudioItem)getListAdapter().getItem(position);
		
		if (item != null) {
			if (this.audioService != null) {
				// The service gets this playlist and then a play intent carrying the index;
				// autoplay is switched off before the explicit play request.
				this.audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
                Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                svc.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
				startService(svc);

				// Dropping the cached title view makes updateSeekBar set the title of the new
				// track.
				this.titleView = null;
				
				// If the service is not connected yet it is bound now; otherwise the seek bar is
				// refreshed at once.
				if (!serviceConnected) {
					this.serviceBinding = true;
					bindService(svc, this.playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

    /**
     * Brings the service's playlist in line with the given one, keeping the service's current track where possible.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // When the service has no playlist, the new one is installed without any index
            // matching.
            if (servicePlaylist != null) {
                // Must run before isSameAs.
                Playlist.prepareComparison();
                if (!servicePlaylist.isSameAs(this.playlist)) {
                    // A playlist that does not match the service's is not pushed at all.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // use same current track if possible
                    int j = servicePlaylist.getCurrentIndex();
                    // The service's index is kept when it still points at the service's current
                    // item; otherwise the current item is searched in the new list, first as an
                    // item and then by URI. For example, a current item that was at index 3 and is
                    // at index 5 in the new list gives j = 5.
                    if (j == -1 || !AudioItem.isSame(servicePlaylist.getItem(j), audioService.getCurrentItem())) {
                        // try to get current track from audio service
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            j = newPlaylist.indexOf(currentItem);
                            if (j == -1) {
                                j = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            j = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(j)) {
                        newPlaylist.setCurrentIndex(j);
                    }
                }
                // The player state is copied so the list shows whether the current track is
                // playing or paused.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
	
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// The toast is created once with empty text and reused; empty or null text shows
			// nothing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	private String ringtoneTypeName(int type) {
	    String ringtoneTypeName = null;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            // Any type other than the three RingtoneManager types throws, so setRingtone must be
            // given one of those.
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ringtoneTypeName;
	}
	
	private TextView totalTimeView;

    private void setTotalTime(String time) {
		// The view is looked up lazily and kept once found.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }
	
	TextView currentTimeView;

	final void setCurrentTime(String time) {
		// Looked up lazily and kept; the receiver also uses this field to show the time again
		// after the paused-state timer stops.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	final void expandPlaylist() {
        // Builds a named playlist with the saved modes but adds no tracks here; the resource
        // arrays go to the manager as extras, and the playlist goes through the manager's static
        // slot.
        Intent svc = new Intent("com.fennora.faridlatrach.Audio122637.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122637_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistBuilder(this)
		        .setName("Audio122637/playlist_576087_608504_122637")
		        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
		        .setPlaylistMode(getPlaylistMode())
		        .setRepeatMode(getRepeatMode())
		        .setOwnerClass(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio122637_PlaylistManager.setCurrentPlaylist(newPlaylist);
    		svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122637_track_files);
    		svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122637_track_titles);
    		svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122637_track_descriptions);
    		svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122637_track_types);
            svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio122637_playlist.json");
            // The manager is asked to save the expanded playlist, which is why the
            // PLAYLIST_EXPANDED handler does not save.
            svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(svc);
            showRefreshProgress();
        } else {
            // When no playlist could be built, the list is redrawn with the current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
	}
	
    String statusText;

    final void setTrackTitle(String text) {
    	// statusText is kept even when the view is missing, so it can be saved in
    	// onSaveInstanceState and compared by the receiver.
    	this.statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// The stored name, defaulting to OFF, is used whenever a preferences object is
			// returned; the playlist and service fallbacks apply only without one. The stored
			// string must name a RepeatMode constant.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
    
    final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Same lookup as getRepeatMode, with SEQUENTIAL as the default.
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

    private void saveListPosition() {
		// Stores the first visible row and its pixel offset, for example row 7 scrolled 20 px up
		// gives listIndex 7 and listTop -20; an empty list gives offset 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
		    SharedPreferences.Editor ed = prefs.edit();
		    if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", top);
				// The player state and current track are saved too, but only when a playlist
				// exists.
				if (playlist != null) {
        				ed.putString("playerState", playlist.getPlayerState().name());
        				ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
		    }
		}
	}

    final boolean isPlayingOurPlaylist() {
		// matches is used rather than identity, so a copy of this playlist held by the service
		// still counts as ours.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

    /**
     * Whether the device has a phone radio, which is needed for setting the ringtone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service; only an explicit
        // PHONE_TYPE_NONE blocks setting a ringtone.
        return (tm == null) || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        // With a service track the text starts empty and comes from the service below; otherwise
        // it comes from the playlist's current item.
        String currentTrack = audioService != null && audioService.hasTrack() ?
                "" :
                playlist != null && playlist.getCurrentIndex() != -1 ?
                        buildTrackTitle(playlist.getCurrentItem()) :
                        "";
        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0) {
                // The "no track" text is not shared; the remote URI may still be appended after
                // it.
                if (!trackName.equals(getString(R.string.no_track))) {
                    currentTrack = getString(R.string.listening_to, trackName);
                }
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
	            if (currentItem.isRemote()) {
		            if (currentTrack.length() > 0) {
			            currentTrack = currentTrack + " ";
		            }
		            currentTrack = currentTrack + currentItem.getUri();
	            }
            }
        }
        // With nothing to share, the text names the app instead.
        if (currentTrack.length() == 0) {
            currentTrack = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, currentTrack);
        return intent;
    }
    
    private void showRefreshProgress() {
    	// Without the menu item the request is remembered and onCreateOptionsMenu shows the
    	// spinner later.
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
    	} else {
    		startProgressWhenReady = true;
    	}
    }
    
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The flag is cleared even without a menu item, so a later menu build does not start a
		// spinner.
		startProgressWhenReady = false;
	}

	SeekBar seekBar;

    final void updateSeekBar() {
        // Looked up on every call, as the layout may have been recreated since the last one.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is disabled unless the service is playing this activity's playlist.
            if (audioService != null && isPlayingOurPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int audioPosition = audioService.getPosition();
                    // A position or duration of -1 shows "0:00".
                    if (audioPosition != -1) {
                        seekBar.setProgress(audioPosition);
                        setCurrentTime(TimeFormatter.format(audioPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Schedules the next progress update one second ahead only while playing,
                        // so paused playback does not keep posting.
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on each call, replacing the earlier one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        Intent svc = new Intent("com.fennora.faridlatrach.Audio122637.PlaylistManager.action.SAVE", null, this, Audio122637_PlaylistManager.class);
        svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio122637_playlist.json");
        // The playlist is placed in the manager's static slot before the save request starts the
        // service.
        Audio122637_PlaylistManager.setCurrentPlaylist(playlist);
        startService(svc);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityCheck(Audio122637.this);
        super.onBackPressed();
    }

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
					if (this.audioService != null) {
						this.audioService.setPlaylist(playlist);
						audioService.refresh();
                    Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or index 0 without a playlist.
                    svc.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    svc.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(svc);
					}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
                    Intent svc = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
    				startService(svc);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
                    Intent svc = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
    				startService(svc);
				}
			} else if (id == R.id.prev) {
					// While the service plays this playlist it handles previous and next itself;
					// otherwise only the local index moves and the rows are redrawn.
					if (isPlayingOurPlaylist()) {
                    Intent svc = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
						startService(svc);
					} else if (playlist != null) {
                        playlist.previous();
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
					} else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		            }
			} else if (id == R.id.next) {
					if (isPlayingOurPlaylist()) {
                    Intent svc = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
						startService(svc);
					} else if (playlist != null) { 
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
					} else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		            }
			} else if (id == R.id.indicator_shuffle_box) {
					// Shuffle toggles between the two modes, each with its own toast.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
			} else if (id == R.id.indicator_repeat_box) {
					RepeatMode mode = getRepeatMode();
					// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
					switch(mode) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
					}
			}
		} 
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean handled = false;
        // The item id holds the list position set by onCreateContextMenu, and the group id selects
        // the action; the list offset is added back here to reach the playlist index.
        int position = item.getItemId();
        if (position != -1) {
            position += this.listOffset;
            switch(item.getGroupId()) {
                // RingtoneManager types double as group ids: TYPE_RINGTONE and TYPE_NOTIFICATION
                // directly, while alarm entries use group 3 because TYPE_ALARM's value, 4, is
                // already GROUP_SHARE.
                case RingtoneManager.TYPE_RINGTONE:
                    if (this.ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);    
                    }
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    if (this.notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);    
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case GROUP_TRACK_INFO:
                    if (this.playlist != null) {
                        AudioItem item2 = this.playlist.getItem(position);
                        if (item2 != null) {
                            item2.getType().isLiveStream();
                            // Only the item is stored here; onPrepareDialog for
                            // DIALOG_GET_TRACK_INFO starts the fetch.
                            this.pendingItem = item2;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                case GROUP_SHARE:
                {
                    if (this.shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(position);
                            if (currentItem != null) {
                                // Shares this row's item rather than the playing track, falling
                                // back to the app name when the item has no title or URI.
                                String currentTrack = buildTrackTitle(currentItem);
                                if (currentTrack.length() == 0) {
                                    currentTrack = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio122637.this, themeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, currentTrack);
                            } else {
                                Toast.makeText(
                                        Audio122637.this, 
                                        R.string.error_could_not_get_selected_item, 
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(
                                    Audio122637.this, 
                                    R.string.error_no_playlist, 
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case GROUP_CACHE:
                {
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(position);
                        if (currentItem != null) {
                            // Live streams and items that are not cacheable are skipped silently.
                            if (currentItem.isCacheable() && !currentItem.getType().isLiveStream()) { 
                                if (cacheService != null) {
                                    cacheService.download(currentItem.getUri(), false, true);
                                } else {
                                    // Without a bound cache service the request is sent as a
                                    // DOWNLOAD intent with AUTOPLAY true.
                                    Intent i = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.fennora.faridlatrach.extra.FROM_URI", currentItem.getUri());
                                    i.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                }
                case GROUP_DOWNLOAD:
                {
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(position);
                        if (currentItem != null) {
                            if (currentItem.isCacheable() && !currentItem.getType().isLiveStream()) { 
                                if (cacheService != null) {
                                    cacheService.download(currentItem.getUri(), false, false);
                                } else {
                                    // Same as the cache case but with AUTOPLAY false.
                                    Intent i = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.fennora.faridlatrach.extra.FROM_URI", currentItem.getUri());
                                    i.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                }
                case GROUP_DELETE_CACHED_FILE:
                {
                    if (playlist != null && cacheService != null) {
                        AudioItem currentItem = playlist.getItem(position);
                        if (currentItem != null) {
                            cacheService.cancelDownload(currentItem.getUri());
                        }
                    }
                    break;
                }
                case GROUP_DELETE_CACHED_FILE_ACTIVITY:
                {
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(position);
                        if (currentItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(currentItem.getUri());
                            } else {
                                Intent i = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.fennora.faridlatrach.extra.FROM_URI", currentItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                }
                case GROUP_PLAY:
                    playTrack(position);
                    break;
                case GROUP_CHOOSE:
                    playTrack(position);
                    break;
                case GROUP_PAUSE:
                    // Pause and stop act only when this row is the current track of the playlist
                    // the service is playing.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
					    Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                			startService(svc);
				    }
                    break;
                case GROUP_STOP:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
					    Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                			startService(svc);
				    }
                    break;
                // Reset seeks to 0 when the row is the playing track, and in every case clears the
                // cached progress when the cache service is bound; rows are redrawn only if one of
                // these happened.
                case GROUP_RESET:
                    if (audioService != null && playlist != null) {
                        boolean handledByService = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
					        audioService.seekTo(0);
    						    if (this.cacheService != null) {
        						    this.cacheService.setProgress(this.playlist.getItemUri(position), 0);
    						    }
    						    handledByService = true;
    						}
    						if (!handledByService) {
    						    if (this.cacheService != null) {
        						    this.cacheService.setProgress(this.playlist.getItemUri(position), 0);
        						    handledByService = true;
        						}
    						}
					    if (handledByService) {
					        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					        if (adapter != null) {
					            adapter.notifyDataSetChanged();
					        }
					    }
				    }
                    break;
                default:
                    // Unknown groups go to the superclass and return its answer directly.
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
		
		// The content view must be set before any findViewById below.
		setContentView(R.layout.audio_list);
		
		// set up the control bar
		ViewStub controlbar = (ViewStub)findViewById(R.id.music_controls);
		if (controlbar != null) {
		    controlbar.setLayoutResource(R.layout.music_controls);
		    // -1 is View.NO_ID, so the inflated control bar keeps the id from its own layout.
		    controlbar.setInflatedId(-1);
		    
		    View controls2 = controlbar.inflate();
		    // If inflation gives no view the stub is hidden.
		    if (controls2 == null) {
		        controlbar.setVisibility(View.GONE);
		    } else {
		        TextView title2 = (TextView)controls2.findViewById(R.id.track_title);
		        if ( title2 != null) {
		            // ColorParser.parseColor may throw IllegalArgumentException. The default text color
		            // is then kept.
		            try {
		                title2.setTextColor(ColorParser.parseColor("#bebebe"));
		            } catch (IllegalArgumentException e) {
		                // ignore color format exception
		            }
		        }
		    }
		}
		
		// Buttons and indicator boxes are looked up and wired to onClick only if present in the
		// layout.
		this.playButton = (ImageButton)findViewById(R.id.play);
        if (this.playButton != null) {
        	this.playButton.setOnClickListener(this);
        }
    	this.pauseButton = (ImageButton)findViewById(R.id.pause);
        if (this.pauseButton != null) {
        	this.pauseButton.setOnClickListener(this);
        }
    	ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
    	ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
        	shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
        	repeatIndicator.setOnClickListener(this);
        }
        
    	if (this.themeId == -1) {
    	    this.themeId = ActionBarHelper.getThemeId((Context) this);
    	}
        
	    ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
    		ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }
		
        ListView view = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(view);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122637_background_image);
        }
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
        	background.setBackgroundColor(0x7f333333);
        }
		
		// Set when a track info fetch or dialog must come back after recreation; it then makes the
		// disk load ignore age.
		boolean needsTrackInfoRefresh = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pendingItem or an open dialog means the track info state must be rebuilt.
			needsTrackInfoRefresh = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
				
			statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) {
            	// Restores the title text before the service has reported anything.
            	setTrackTitle(statusText);
        	}
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		this.listNeedsSync = false;

        // While the manager is idle this activity decides where the playlist comes from; while it
        // is busy, the result arrives through the receiver.
        if (!Audio122637_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, 
                                         R.array.Audio122637_track_types, 
                                         R.array.Audio122637_track_files);
            
            if (playlistExpandable) {
                this.needRefreshAction = true;
                // try reading playlist from disk
        		loadPlaylist(!showingTrackInfo && !needsTrackInfoRefresh ? 86400000 : 0);
            } else {
                // A non-expandable playlist is built straight from the four resource arrays with
                // the saved modes, and the list is filled at once.
                playlist = new PlaylistBuilder(this)
                        .setName("Audio122637/playlist_576087_608504_122637")
                        .addTracks(Audio122637.this, 
                                R.array.Audio122637_track_files,
                                R.array.Audio122637_track_titles,
                                R.array.Audio122637_track_descriptions,
                                R.array.Audio122637_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                
            	this.refreshList(view);
            }
        } else {
            // On a fresh start the expandable flag is computed; after recreation the saved flags
            // already hold it.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, 
                        R.array.Audio122637_track_types, 
                        R.array.Audio122637_track_files);
            	this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio122637_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Hardware volume keys then control the music stream on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
	    ThemeHelper.apply(this);
	    
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Offset-adjusted index for the playlist; the menu items themselves carry the raw list
		// position, which onContextItemSelected adjusts again.
		int position = info.position + this.listOffset;
		if (playlist != null) {
			// Invalid positions get no entries at all.
			if (playlist.isValidIndex(position)) {
				AudioItem currentItem = playlist.getItem(position);
				
                if (currentItem != null) {
                    menu.setHeaderTitle(currentItem.getTitle());
                    // Group 6 is GROUP_TRACK_INFO; the entry is added only when the item exists.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone entry needs a phone radio as well as the switch.
                if (this.ringtoneEnabled && hasPhoneService()) {
                    menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (this.notificationEnabled) {
                    menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (this.alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                
		        if (this.shareEnabled) {
		            menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
		        }
			}
		}
	}
    /**
     * Context menu group ids; they share one switch with RingtoneManager types 1 and 2 and alarm
     * group 3, so every value must stay distinct from those.
     */
    private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_CACHE = 11;
	private static final int GROUP_CHOOSE = 14;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_DELETE_CACHED_FILE = 13;
	private static final int GROUP_PLAY = 15;
	private static final int GROUP_PAUSE = 16; 
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET = 18;
	private static final int GROUP_DELETE_CACHED_FILE_ACTIVITY = 19;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs here are created once per id by the activity's managed dialog support; their
		// content is filled in onPrepareDialog on each display.
		Dialog dialog = null;
		
		switch(id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener2(this))
                .setOnCancelListener(new ResetFlagOnCancelListener2(this))
                .create();
                break;
            case DIALOG_GET_TRACK_INFO:
            {
                ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling the progress dialog goes through a listener given this activity.
                dlg.setOnCancelListener(new CancelTaskOnCancelListener2(this));
                break;
            }
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
		
        // The share provider gets an intent built from the current track when the menu is created.
        if (this.shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                if (actionProvider != null) {
                    // First the history file name, then the share intent.
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    actionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default options are inflated after the list menu, so they follow its items.
        inflater.inflate(R.menu.default_options_menu, menu);

		// Keeps the refresh item only for expandable playlists and shows a spinner that was
		// requested before the menu existed.
		if (this.needRefreshAction) {
		    this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
		} else {
		    this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
        AudioService audioService = this.audioService;
		
		// Cancels any running track info fetch so its callback does not touch a destroyed
		// activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		if (uiTimer != null) {
			uiTimer.stop();
		}
		// The service reference is dropped, and the background image releases its drawables.
		this.audioService = null;
		if (backgroundImage != null) {
		    backgroundImage.setImageDrawable(null);
		    backgroundImage.setBackgroundDrawable(null);
		    backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// add the offset if the paging control is being used
		int trackPosition = position + this.listOffset;

		// Negative positions, such as header rows, start nothing.
		if (trackPosition >= 0) {
			this.playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	        case R.id.stop:
	            if (this.audioService != null) {
	                Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                startService(svc);
	            }
	            handled = true;
	            break;
	        case R.id.refresh:
	            // The list position is saved before expanding so refreshList restores it once the
	            // new playlist arrives.
	            this.saveListPosition();
	            this.expandPlaylist();
	            handled = true;
	            break;
	        case R.id.share:
	        {
	            Intent shareIntent = createShareIntent();
	            startActivity(shareIntent);
	            handled = true;
	            break;
	        }
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
			case R.id.shuffle_mode_off:
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			        break;
			case R.id.repeat_mode_off:
				// Repeat items act only when a playlist exists.
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Unhandled items go to ActionBarHelper first and then the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The list position is saved on every pause, for refreshList to restore later.
		saveListPosition();
		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Fills the result dialog only while showingTrackInfo is set.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title shows the "no title" string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section (artist, album, year, stream stats, description) shows its heading,
				// divider line and text when its field is non-empty, and hides all three
				// otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has been laid out.
							scrollView.post(new ScrollToEndRunnable23(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams are queried for metadata unless their URI equals the last rejected
				// one, in which case the empty result is posted at once.
				if (item.getType().isLiveStream()) {
					// only query the stream again if its last answer was not already rejected
					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						PlaybackListener4 streamListener = new PlaybackListener4(this, item);
						MetadataTask streamTask = new MetadataTask(streamListener);
						pendingTask = streamTask;
						streamTask.execute(new String[]{item.getUri()});
					} else {
						postTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback19 listener = new TrackInfoCallback19(this, item);
					// Asset items are opened from the APK assets, prefixing the playlist folder,
					// for example folder "audio" and file "a.mp3" give "audio/a.mp3".
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						pendingTask = assetTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ResetTrackInfoRunnable2(this, item));
							}
						}
					} else {
						// Other items are read from their URI by a stream task.
						StreamInfoTask remoteTask = new StreamInfoTask(listener);
						pendingTask = remoteTask;
						remoteTask.execute(new String[]{item.getUri()});
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable23(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu radio item that matches the stored shuffle mode.
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int checkedId;
				// Unknown repeat modes check the "off" item.
				switch (mode) {
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						checkedId = R.id.repeat_mode_off;
						break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on stop only for expandable playlists, and not while the manager
		// is already saving or expanding.
		if (this.playlistExpandable && !Audio122637_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
		    trackInfoTask.cancel(true);
		    trackInfoTask = null;
		}
		// Unbinds even during a pending bind, then clears both flags so onStart binds again.
		if (serviceConnected || serviceBinding) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}
        // All three receivers are unregistered and nulled so onStart can register fresh ones.
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped so they are looked up again after restart.
        this.titleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        // Only an EXPANDED status re-expands the playlist and only a SAVED status reloads it from
        // disk with a 24-hour maximum age; other statuses do nothing.
        if (playlistExpandable) {
            boolean refresh = AdManager.isAdsEnabled();
            final PlaylistStatus status = Audio122637_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                refresh = true;
            } else if (status == PlaylistStatus.SAVED) {
                refresh = true;
            }
            if (refresh) {
                if (status == PlaylistStatus.EXPANDED) {
                    expandPlaylist();
                } else if (status == PlaylistStatus.SAVED) {
                	loadPlaylist(86400000);
                }
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		AdManager.onActivityResumed(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Scroll state is read from the list now and also kept in listState.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll position is read live, as only the view knows it.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
        // Keys here match those read back in onCreate; the list state key is read in
        // onRestoreInstanceState.
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ActionBar actionBar = getSupportActionBar();
    	ActionBarHelper.updateTheme(actionBar, this.themeId);
		
		this.streamType = PodcastPreferences.getPlayerType(this);
		
		// serviceBinding is set before bindService so onStop unbinds even if the connection never
		// completes.
		if (!serviceConnected && !serviceBinding) {
			this.serviceBinding = true;
		    Intent i = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
		    i.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(i, this.playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// The bind result is stored so onStop unbinds only a successful bind.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
        // Receivers are registered only when not already registered, matching the unregistering in
        // onStop.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);

            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.fennora.faridlatrach.Audio122637.PlaylistManager.broadcast.ERROR");
            filter3.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter3);
            }
        }
		// The bar is synced at once; it stays disabled until the service is connected and playing
		// this playlist.
		updateSeekBar();
	}
}
