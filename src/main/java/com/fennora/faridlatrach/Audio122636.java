/*
 * Shows a playlist screen whose list rows, transport buttons, seek bar and track title mirror a
 * bound audio service. onCreate wires the controls and either builds the playlist from resource
 * arrays or asks the playlist manager service to load or expand it; the manager's broadcasts then
 * set the playlist and sync it into the audio service. onStart binds the audio and cache services
 * and registers three receivers, and onStop saves the playlist, unbinds and unregisters, so
 * service-driven updates happen only between those calls. Repeat and shuffle modes live in a
 * shared preferences file that takes precedence over the playlist's own modes. A context menu sets
 * ringtones, shares tracks and opens a track-info dialog fed by background tasks.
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
import android.content.res.AssetManager;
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

public class Audio122636 extends SherlockListActivity implements View.OnClickListener {
	
	static boolean isFirstRun = true;

	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	
	/** Current theme ID */
	int themeStyle = -1;
	
	/** Current source type */
	private PlayerType sourceType = PlayerType.STREAM;
	
	/**
	 * Created on first use by showToast and then reused, so a new message replaces the text of the
	 * toast already showing instead of queuing a second one.
	 */
	private Toast toast = null;
	
    /** A flag indicating that we are bound to a service */
    boolean isBound = false;
    
    /** A flag indicating that binding to the service has been requested */
    private boolean bindRequested = false;
    
    /**
     * The offset between list positions and playlist indexes.
     * playlist index = position + listOffset
     */
    private int listOffset;
    
    /** Flag indicating whether playlist context menu contains the ringtone item */
    private boolean ringtoneEnabled = true;
    
    /** Flag indicating whether playlist context menu contains the notification item */
    private boolean notificationEnabled = true;
    
    /** Flag indicating whether playlist context menu contains the alarm item */
    private boolean alarmEnabled = true;
    
    /** Flag indicating whether playlist context menu contains the share item */
    private boolean shareEnabled = true;
    
    /** Flag indicating whether action bar includes a share action */
    private boolean shareActionEnabled = true;
    
    boolean cacheConnected = false;
    
    /**
     * Built on the main thread when the activity is constructed, so runnables posted to it from
     * postTrackInfo and onPrepareDialog run on the main thread's looper.
     */
    private final Handler handler = new Handler();
    
    /**
     * Holds -1 until onCreate reads the display rotation.
     */
    private int lastRotation = -1;
    
    /** Connection to the audio service */
    private ServiceConnection audioConnection = new PlayerServiceConnection10(this);
    
    /** Connection to the audio cache service */
    private ServiceConnection cacheConnection = new CacheServiceConnection29(this);
    /**
     * Holds the result of bindService for the cache service; onStop unbinds only when this is true
     * and then clears cacheService.
     */
    private boolean cacheBound = false;
    
    /**
     * The receivers start this ticker when playback pauses and stop it in the Preparing, Stopped
     * and Playing states; onDestroy stops it as well.
     */
    ProgressTicker2 ticker = new ProgressTicker2(new BlinkRunnable23(this));
    
    /** Periodically updates the seek bar while playing */
    Runnable seekBarUpdater = new AlternateProgressUpdater(this);
    
    /** Background task cancelled when the activity stops */
    private CacheRefreshTask8 loadTask;
    
    /** Task that loads the track info */
    TrackInfoTask2 metadataTask;
    
    /** Broadcast receiver to receive messages from the audio service */
    private Audio122636$AudioServiceReceiver audioServiceReceiver;
    
    /** Broadcast receiver to receive messages from the ringtone manager */
    private Audio122636$SetRingtoneReceiver ringtoneReceiver;
    
    /** 
     * Broadcast receiver to receive messages from the playlist manager.
     * The playlist manager loads and saves playlists in the background.
     */
    private Audio122636$PlaylistManagerReceiver playlistManagerReceiver;
    
    /** True if playlist expanding is available for this activity */
    private boolean playlistExpandable;
    
    /** When set, updateListAdapter() may start playback of the first track */
    boolean needsPlaylistRefresh;
    
    /** Set to true during configuration changes */
    private boolean retainingConfig; 
    
    /** Saved values for listView position */
    private Parcelable listState;
    
    /** Flag indicating whether track info is being displayed */
    boolean showingTrackInfo;
    
    /** Saved info for audio track currently being refreshed */
    AudioItem trackInfoItem;
    
    boolean skipTrackInfo;
    
    /**
     * Set in onCreateOptionsMenu only while needRefreshAction is true; while it is null,
     * showProgressAction just records progressPending for later.
     */
    private MenuItem refreshMenuItem;
    
    /** Flag we use to remember that the progress action should be showing */
    private boolean progressPending;
    
	/** Flag indicating that the refresh action is shown */
	private boolean needRefreshAction;
	
	/** The playlist shown by this activity */
	Playlist playlist;
	
	// Saved values for track info
	
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * Scroll offset of the track-info dialog, read from its scroll view in onSaveInstanceState
	 * only while the dialog is showing, and restored in onCreate.
	 */
	int trackInfoScrollY;
	
	/**
	 * Last text passed to setTrackTitle; it is saved across recreation and compared with the
	 * no-track message by the audio service receiver.
	 */
	String statusText;
	
	// Track Views
	
    /** Info Views for the current track */
    private View trackInfoView;
    
    /** SeekBar that displays current track position */
    SeekBar seekBar;
    
    /** Text view that displays current track position */
    TextView currentTimeView;
    
    /** Text view that displays total time for the current track */
    private TextView totalTimeView;
    
    /** Text view that displays the track title */
    private TextView trackTitleView;
    
    /** Background image view */
    private ImageView backgroundImage;
    
    /** Play button */
    private ImageButton playButton;
    
    /** Pause button */
    private ImageButton pauseButton;
    
    PlaylistLoader infoLoader;
    
    /** A reference to the audio service */
	AudioService audioService;

	/**
	 * Set through the cache connection and cleared in onStop; while it is null, the download and
	 * delete menu actions send intents to AudioCacheService instead of calling it directly.
	 */
	AudioCacheService cacheService;
	
	/** Last stream whose track info was requested */
	volatile String lastHtml;
	
	/**
	 * Builds the share text for an item: the title, then artist, album and year in brackets, then
	 * the URI when showsUri() is set. For example, title "Song" with artist "A" and year "1999"
	 * gives "Song (A, 1999)". Without a title only the URI is used, and a null item or an empty
	 * label yields "".
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String text = "";
		
		if (item != null)
		{
			text = item.getTitle();
			if (text == null || text.length() <= 0)
			{
				text = item.getUri();
				if (text != null && text.length() > 0)
				{
					text = item.getUri();
				}
				else
				{
					text = "";
				}
			}
			else
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				// The bracket lists only the fields present, comma separated: album "B" and year
				// "2001" with no artist give " (B, 2001)", and a lone year gives " (2001)".
				if (hasArtist || hasAlbum || hasYear)
				{
					text += " (";
					if (hasArtist)
					{
						text += artist;
						
						if (hasAlbum)
						{
							text += ", " + album;
							
							if (hasYear)
							{
								text += ", " + year;
							}
							
						}
						else if (hasYear)
						{
							text += ", " + year;
						}

					}
					else if (hasAlbum)
					{
						text += album;
						
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasYear)
					{
						text += year;
					}
					
					text += ")";
					
				}
				
				// Some items also show their URI
				if (item.isRemote())
				{
					// For a remote item the URI follows after a space, so title "Song" with no
					// other fields and URI "u" gives "Song u".
					if (text.length() > 0)
					{
						text += " ";
					}
					text += item.getUri();
				}
			}
		}
		
		// A non-empty result passes through the listening_to format; an empty one gives "".
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}
	
	/**
	 * Asks the ringtone service to use the given playlist item as a ringtone,
	 * notification or alarm sound.
	 */
	private void setRingtone(int index, int type)
	{
		// The checks run in order, each reporting its own failure as a long toast: external
		// storage mounted, a playlist present, a valid index, then live-stream and telephony
		// limits; only when all pass is the ringtone service started.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (this.playlist != null)
			{
				AudioItem audioItem;
				if (this.playlist.isValidIndex(index))
				{
					audioItem = this.playlist.getItem(index);
				}
				else
				{
					audioItem = null;
				}
				
				if (audioItem != null)
				{
					// A live stream cannot become a ringtone, notification or alarm sound; the
					// toast names the requested kind through getRingtoneTypeName.
					if (audioItem.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The service receives the item, the playlist's folder and the
						// RingtoneManager type; its outcome comes back as a RINGTONE_SET or ERROR
						// broadcast to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist.
	 */
	private void loadPlaylist(long maxAge)
	{
		// maxAge is passed on in milliseconds: onRestart and onCreate pass 86,400,000 (one day),
		// and onCreate passes 0 while track info is shown or being restored. The answer arrives as
		// a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes the receiver
		// expand the playlist instead.
		Intent intent = new Intent("com.fennora.faridlatrach.Audio122636.PlaylistManager.action.LOAD", null, this, Audio122636_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio122636_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Sets or updates the list adapter and restores the saved list position.
	 */
	void updateListAdapter(ListView listView)
	{
		// A null list view skips everything, including the position restore and the first-track
		// playback check.
		if (listView != null)
		{
			// The adapter is created once; later calls hand the new playlist to the same adapter
			// instance.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio122636));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(this.playlist);
				}
			}
			
			// listIndex and listTop come from saveListPosition; with nothing saved, the list goes
			// to the first row at offset 0.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (this.needsPlaylistRefresh && this.playlist != null && this.audioService != null)
			{
				boolean active = this.playlist.matches(this.audioService.getPlaylist());
				// && binds tighter than ||. Playback starts when the service is idle, or when it
				// is paused while holding a different playlist.
				if (this.audioService.isIdle() || this.audioService.isPaused() && !active)
				{
					playTrack(0);
				}
				// The flag is cleared after one check whether or not playback started, so a later
				// adapter update does not start the first track again.
				this.needsPlaylistRefresh = false;
			}
		}
	}
	
	/**
	 * Fills in the track info fields for a stream.
	 */
	void showStreamTrackInfo(AudioItem item, LoadedTrack track)
	{
		// LoadedTrack.empty() is compared by reference; a null or empty result fills only the
		// title from the item and leaves the stream statistics blank.
		if (track != null && track != LoadedTrack.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (track.getSongTitle().length() > 0)
			{
				// Item title "Radio" and song title "Tune" give "Radio", a blank line, then
				// "Tune".
				this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
			}
			else
			{
				this.trackInfoTitle = item.getTitle();
			}
			
			// A non-zero status counts as online; the listener counts and bitrate fill string
			// resources, one per line.
			this.trackInfoShoutcast = new StringBuilder()
					.append(track.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(track.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(track.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate())))
					.toString();
		}
		else
		{
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		
		// Streams carry no artist, album or year here, so these are set to empty strings and
		// onPrepareDialog hides their rows.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the running task and the pending item first, so a later onSaveInstanceState no longer
	 * records a fetch in progress, then posts the result to the main thread for display.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack track)
	{
		this.metadataTask = null;
		this.trackInfoItem = null;
		if (this.handler != null)
		{
			this.handler.post(new TrackLoadedRunnable6(this, item, track));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon; a layout without the indicator is
	 * left alone.
	 */
	void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	private void setShuffleMode(PlaylistMode mode, String message)
	{
		if (this.playlist != null)
		{
			// Choosing SHUFFLE reorders the local playlist at once; choosing SEQUENTIAL only sets
			// the mode and calls no reorder here.
			this.playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				this.playlist.shuffle();
			}
		}
		
		Playlist activePlaylist;
		if (this.audioService != null)
		{
			activePlaylist = this.audioService.getPlaylist();
		}
		else
		{
			activePlaylist = null;
		}
		
		if (activePlaylist != null)
		{
			activePlaylist.setPlaylistMode(mode);
			// The service's playlist is reshuffled only when there is no local playlist or its
			// order differs from the local one; when both already share an order it is left as is.
			if (mode == PlaylistMode.SHUFFLE && (this.playlist == null || !activePlaylist.hasSameOrder(this.playlist)))
			{
				activePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		
		// The mode name goes under PLAYLIST_MODE in the shared file that getShuffleMode reads
		// first, so it outlives this activity and overrides the playlist's own mode.
		SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Options-menu paths pass null and show no toast; the indicator tap passes a message.
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	/**
	 * ONE_TRACK and ALL_TRACKS get their own icons; OFF and any other mode show the repeat-off
	 * icon.
	 */
	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			switch (mode)
			{
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * The mode is set on the service and on the local playlist separately, then shown on the
	 * indicator and stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (this.audioService != null)
		{
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null)
		{
			this.playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	/**
	 * Shows the pause button while this playlist is playing, the play button otherwise.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// Pause shows only when playing and the service is using this playlist; otherwise play
		// shows, and when both buttons exist they get opposite visibility.
		boolean showPause = playing && isPlaylistActive();
		
		if (this.playButton == null)
		{
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		if (this.playButton != null)
		{
			if (showPause)
			{
				this.playButton.setVisibility(View.GONE);
			}
			else
			{
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (this.pauseButton == null)
		{
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (this.pauseButton != null)
		{
			if (showPause)
			{
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns true if the given stream is not the last one whose info was requested.
	 */
	boolean isNewTrack(String uri)
	{
		// A null URI never counts as new, so onPrepareDialog posts an empty result for it instead
		// of starting a fetch.
		return uri != null && !uri.equals(this.lastHtml);
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service maps that URI to.
	 */
	boolean isCached(String uri)
	{
		return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getCacheFilePath(uri)).exists();
	}
	
	/**
	 * Hands a newly loaded playlist to the audio service, keeping its current track.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// With no service or no new playlist nothing is handed over.
		if (this.audioService != null && newPlaylist != null)
		{
			Playlist activePlaylist = this.audioService.getPlaylist();
			if (activePlaylist != null)
			{
				Playlist.prepareComparison();
				
				// The current track is carried over only when the service holds a different
				// playlist object; if that playlist does not match the new one, the method returns
				// before setPlaylist, leaving the service's playlist in place.
				if (!activePlaylist.isSameAs(this.playlist))
				{
					if (!activePlaylist.matches(newPlaylist))
					{
						return;
					}
					
					int currentTrackIndex = activePlaylist.getCurrentIndex();
					// The old playlist's index is trusted only when its item is the one the
					// service is playing; otherwise the playing item is looked up in the new
					// playlist, first as an item and then by URI, giving -1 when absent.
					if (currentTrackIndex == -1 || !AudioItem.isSame(activePlaylist.getItem(currentTrackIndex), this.audioService.getCurrentItem()))
					{
						AudioItem trackItem = this.audioService.getCurrentItem();
						if (trackItem != null)
						{
							currentTrackIndex = newPlaylist.indexOf(trackItem);
							if (currentTrackIndex == -1)
							{
								currentTrackIndex = newPlaylist.indexOfUri(trackItem.getUri());
							}
						}
						else
						{
							currentTrackIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// as it was built.
					if (newPlaylist.isValidIndex(currentTrackIndex))
					{
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				
				// The service's player state is copied into the new playlist whenever the service
				// already held a playlist, including when it was the same object.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refresh();
		}
	}
	
	/**
	 * Starts playing the track at the given playlist index.
	 */
	void playTrack(int index)
	{
		if (this.playlist != null)
		{
			// The index is set on the local playlist first, so the playlist handed to the service
			// already points at the chosen track.
			this.playlist.setCurrentIndex(index);
		}
		
		// The adapter must return an item at the same index and a service must be connected;
		// otherwise only the local index changes.
		if ((AudioItem)getListAdapter().getItem(index) != null && this.audioService != null)
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			// Autoplay is turned off before the explicit play request, and the TRACK_INDEX extra
			// tells the service which track to start.
			this.audioService.setAutoPlay(false);
			
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
			startService(intent);
			
			// refreshPlaybackUi sets the title from the service only while this field is null, so
			// clearing it makes the next refresh show the new track's now-playing text.
			this.trackTitleView = null;
			
			// When not yet bound, binding is requested with the same play intent; when bound
			// already, the UI is refreshed right away.
			if (!this.isBound)
			{
				this.bindRequested = true;
				bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}
	
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (this.toast == null)
			{
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null)
			{
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
	
	private String getRingtoneTypeName(int type)
	{
		String name;
		switch (type)
		{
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
				// Only the three RingtoneManager types have names; any other value throws
				// IllegalArgumentException, and setRingtone is only called with TYPE_RINGTONE,
				// TYPE_NOTIFICATION or TYPE_ALARM.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * The view is looked up once and cached; a layout without time_total makes the call do
	 * nothing.
	 */
	private void setTotalTime(String text)
	{
		if (this.totalTimeView == null)
		{
			this.totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null)
		{
			this.totalTimeView.setText(text);
		}
	}
	
	/**
	 * Same lazy lookup as setTotalTime; the receivers call it with "0:00" on reset and with the
	 * formatted seek position otherwise.
	 */
	final void setCurrentTime(String text)
	{
		if (this.currentTimeView == null)
		{
			this.currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null)
		{
			this.currentTimeView.setText(text);
		}
	}
	
	/**
	 * Asks the playlist manager to expand the playlist from the resources.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.fennora.faridlatrach.Audio122636.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122636_PlaylistManager.class);
		
		// The playlist is built without adding tracks, carrying the stored shuffle and repeat
		// modes and this class as its owner.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Audio122636/playlist_576087_608504_122636")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		
		if (newPlaylist != null)
		{
			// It is published as the manager's current playlist before the EXPAND request starts,
			// and the PLAYLIST_EXPANDED receiver reads it back with getCurrentPlaylist.
			Audio122636_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			// The manager gets the resource array IDs for files, titles, descriptions and track
			// types, and is told to save the result to the same JSON file loadPlaylist reads.
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122636_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122636_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122636_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122636_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio122636_playlist.json");
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// The progress action stays until a PLAYLIST_EXPANDED broadcast, an ERROR_EXPANDING
			// status or onStop hides it.
			showProgressAction();
		}
		else
		{
			// When the builder returns null, the list is refreshed with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	final void setTrackTitle(String text)
	{
		// statusText is recorded even when no title view exists, so it is still saved with the
		// instance state and checked by the receiver.
		this.statusText = text;
		
		if (this.trackTitleView == null)
		{
			this.trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null)
		{
			this.trackTitleView.setText(text);
		}
	}
	
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			// The stored preference wins over the playlist and the service, with OFF when nothing
			// is stored; an unknown stored name makes valueOf throw IllegalArgumentException
			// rather than return null.
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		// Because valueOf never returns null, this fallback (playlist, then service, then OFF) is
		// reached only when getSharedPreferences gives null.
		if (mode == null)
		{
			if (this.playlist != null)
			{
				mode = this.playlist.getRepeatMode();
			}
			else if (this.audioService != null)
			{
				mode = this.audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		
		return mode;
	}
	
	/**
	 * Same order as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the default.
	 */
	final PlaylistMode getShuffleMode()
	{
		PlaylistMode mode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (mode == null)
		{
			if (this.playlist != null)
			{
				mode = this.playlist.getPlaylistMode();
			}
			else if (this.audioService != null)
			{
				mode = this.audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	private void saveListPosition()
	{
		// The first visible row and its top pixel offset are what updateListAdapter passes to
		// setSelectionFromTop; a row scrolled 12 px above the edge saves a top of -12.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = (firstChild == null) ? 0 : firstChild.getTop();
		
		// These go to the activity's own preferences, separate from the shared file that holds the
		// play modes.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (this.playlist != null)
				{
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns true if the audio service is using this activity's playlist.
	 */
	final boolean isPlaylistActive()
	{
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}
	
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as a phone; only PHONE_TYPE_NONE means no telephony,
		// which hides the ringtone menu item and refuses ringtone requests.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private Intent createShareIntent()
	{
		String text = "";
		
		// A service holding a track supplies the text; otherwise the local playlist's current item
		// is labelled by buildTrackLabel, and with neither the app name is used.
		if (this.audioService != null && this.audioService.hasTrack())
		{
			String nowPlayingText = this.audioService.getNowPlayingText();
			// The no-track message is never shared; a remote item appends its URI after a space,
			// so now-playing "Tune" with URI "u" gives the listening_to text for "Tune" followed
			// by " u".
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, nowPlayingText);
			}
			
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.isRemote())
			{
				if (text.length() > 0)
				{
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
		{
			text = buildTrackLabel(this.playlist.getCurrentItem());
		}
		
		// An empty text at this point falls back to the listening_to message built from the app
		// name, so the intent never carries an empty text.
		String shareText = (text.length() == 0) ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeStyle)) : text;
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	/**
	 * When the refresh item does not exist yet, progressPending is set and onCreateOptionsMenu
	 * shows the spinner once it finds the item.
	 */
	private void showProgressAction()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		}
		else
		{
			this.progressPending = true;
		}
	}
	
	/**
	 * Clearing the pending flag as well keeps a later menu creation from bringing the spinner
	 * back.
	 */
	final void hideProgressAction()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(null);
		}
		this.progressPending = false;
	}
	
	/**
	 * Updates the seek bar, times and buttons from the audio service.
	 */
	final void refreshPlaybackUi()
	{
		// The seek bar is looked up on every call because onStop clears the field.
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (this.seekBar != null)
		{
			// Controls are enabled only while the service is using this playlist; otherwise the
			// seek bar is disabled and the buttons and times are left as they are.
			if (this.audioService != null && isPlaylistActive())
			{
				this.seekBar.setEnabled(true);
				
				if (this.audioService.hasTrack())
				{
					// The service's duration becomes the seek bar's maximum, so progress values
					// share the units of getPosition.
					this.seekBar.setMax(this.audioService.getDuration());
					
					if (this.trackTitleView == null)
					{
						setTrackTitle(this.audioService.getNowPlayingText());
					}
					
					int position = this.audioService.getPosition();
					// A position or duration of -1 is shown as "0:00".
					if (position != -1)
					{
						this.seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int duration = this.audioService.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}
					
					// The periodic updater is first posted 1000 ms later, and only while playing.
					if (this.audioService.isPlaying())
					{
						this.seekBar.postDelayed(this.seekBarUpdater, 1000L);
					}
				}
				else
				{
					this.seekBar.setProgress(0);
				}
				
				// A new seek listener is installed on every refresh, replacing the previous one.
				this.seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				this.seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.fennora.faridlatrach.Audio122636.PlaylistManager.action.SAVE", null, this, Audio122636_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio122636_playlist.json");
		// The manager's current playlist is set before the SAVE request starts, so the request and
		// the manager's playlist both refer to this activity's playlist.
		Audio122636_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
        // AdManager is consulted before the default back handling runs.
        AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	/**
	 * Handles button clicks.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			
			if (id == R.id.play)
			{				
	    		if (this.audioService != null)
	    		{
	    	    	// Play hands this playlist to the service before starting, so pressing play
	    	    	// switches the service to this list.
	    	    	this.audioService.setPlaylist(this.playlist);
	    			this.audioService.refresh();
	    			
	                // Start playback, starting the service if it isn't running.
	    			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    			// Playback starts at the playlist's current index, or at 0 with no playlist.
	    			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
	    			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
	    			startService(intent);
	    			
	    		}
			}
			else if (id == R.id.pause)
			{
        		if (this.audioService != null)
        		{
                	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        			startService(intent);
        		}
			}
			else if (id == R.id.stop)
			{
        		if (this.audioService != null)
        		{
                	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        			startService(intent);
        		}
			}
			else if (id == R.id.prev)
			{
	        	// With the service on this playlist, previous and next are sent to the service;
	        	// otherwise only the local cursor moves and the list is redrawn, without starting
	        	// playback.
	        	if (isPlaylistActive())
	        	{
		        	Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		            startService(intent);
	        	}
	        	else if (playlist != null)
	        	{
	        		playlist.previous();
	        		
	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null)
	    			{
	    				adapter.notifyDataSetChanged();
	    			}
	    			
	        	}
	        	else
	        	{
	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
			}
			else if (id == R.id.next)
			{
	        	if (isPlaylistActive())
	        	{
		        	Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		            startService(intent);
	        	}
	        	else if (playlist != null)
	        	{
	        		playlist.next(AdvanceReason.MANUAL);
	        		
	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null)
	    			{
	    				adapter.notifyDataSetChanged();
	    			}
	    			
	        	}
	        	else
	        	{
	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
				{
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
	    boolean result = true;
	   
	    int itemId = item.getItemId();
	    
	    boolean needsRefresh = false;
	    
	    if (itemId != -1)
	    {
	        // The item ID is the row position set in onCreateContextMenu; adding listOffset gives
	        // the playlist index, and the group ID selects the action.
	        int index = itemId + this.listOffset;
	        
	        AudioItem audioItem;
	        
	        // Handle item selection
	        switch (item.getGroupId())
	        {
	        	// The ringtone, notification and alarm entries each call setRingtone only when
	        	// their menu flag is on.
	        	case 1:
	        		if (ringtoneEnabled)
	        		{
		        		setRingtone(index, RingtoneManager.TYPE_RINGTONE);
	        		}
	        		break;
	        	case 2:
	        		if (notificationEnabled)
	        		{
		        		setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	        		}
	        		break;
	        	case 3:
	        		if (alarmEnabled)
	        		{
		        		setRingtone(index, RingtoneManager.TYPE_ALARM);
	        		}
	        		break;
	        	// Sharing labels the chosen item with buildTrackLabel and falls back to the
	        	// app-name message when the label is empty.
	        	case 4:
	        		if (shareEnabled)
	        		{
	        			Intent intent = null;
	        			if (playlist != null)
	        			{
	        				AudioItem item2 = playlist.getItem(index);
	        				if (item2 != null)
	        				{
	        					String text = buildTrackLabel(item2);
		        				if (text.length() == 0)
		        				{
		        					text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
		        				}
		        			 	
		        			    intent = new Intent(Intent.ACTION_SEND);
		        			    intent.setType("text/plain");
		        			    intent.putExtra(Intent.EXTRA_TEXT, text);
	        				}
	        				else
	        				{
	        					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        				}
	        				
	        			}
	        			else
	        			{
        					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        			}
	                    
		        		if (intent != null)
		        		{
			        		startActivity(intent);
		        		}
	        		}
	        		break;
	            case 6:
	            	if (playlist != null)
	            	{
		        		audioItem = playlist.getItem(index);
		        		if (audioItem != null)
		        		{
		        			audioItem.getType().isLiveStream();
		        			
		        			// Start a modal dialog that shows we're working on getting the info.
		        			// This also starts the task that loads the info.
		    				trackInfoItem = audioItem;
		    				// Dialog 3 is the progress dialog; onPrepareDialog reads trackInfoItem
		    				// to start the matching task, so the item must be set before
		    				// showDialog.
		    				showDialog(3);
		        		}
	            		
	            	}
	            	break;
	            // Groups 11 and 12 download a cacheable, non-live item, 11 with autoplay and 12
	            // without; with no bound cache service the request goes out as a DOWNLOAD intent
	            // carrying the matching AUTOPLAY extra.
	            case 11:
	        		if (playlist != null)
	        		{
	        			
	        			audioItem = playlist.getItem(index);
	        			if (audioItem != null && audioItem.isCacheable())
	        			{
	        				boolean canCache = true;
	        				
	        				// A live stream can't be downloaded
		        			if (audioItem.getType().isLiveStream())
		        			{
		        				canCache = false;
		        			}
		        			
		        			if (canCache)
		        			{
		        				if (cacheService != null)
		        				{
		        					cacheService.download(audioItem.getUri(), false, true);
		        				}
		        				else
		        				{
				        			Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				        			intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
				        			intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
				        			startService(intent);
		        				}
		        			}
	        			}
	            	}
	            	break;
	            case 12:
	        		if (playlist != null)
	        		{
	        			
	        			audioItem = playlist.getItem(index);
	        			if (audioItem != null && audioItem.isCacheable())
	        			{
	        				boolean canCache = true;
	        				
	        				// A live stream can't be downloaded
		        			if (audioItem.getType().isLiveStream())
		        			{
		        				canCache = false;
		        			}
		        			
	        				if (canCache)
	        				{
		        				if (cacheService != null)
		        				{
		        					cacheService.download(audioItem.getUri(), false, false);
		        				}
		        				else
		        				{
				        			Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				        			intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
				        			intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
				        			startService(intent);
		        				}
	        				}
	        			}
	            	}
	            	break;
	            case 13:
	        		if (playlist != null)
	        		{
	        			
	        			// Cancelling needs the bound cache service; without it nothing happens.
	        			if (cacheService != null)
	        			{
		        			audioItem = playlist.getItem(index);
		        			if (audioItem != null)
		        			{
		        				cacheService.cancelDownload(audioItem.getUri());
		        			}
	        			}
	            	}
	            	break;
	            
	            // Groups 14 and 15 both play the chosen index.
	            case 14:
	                playTrack(index);
	                break;
	                
	            case 15:
	                playTrack(index);
	                break;
	                
	            // Pause (16) and stop (17) act only when the service is on this playlist and the
	            // chosen row is its current track; the service is refreshed and autoplay turned
	            // off before the request is sent.
	            case 16:
	        		if (audioService != null)
	        		{
		        		if (playlist != null)
		        		{
		        			Playlist activePlaylist = audioService.getPlaylist();
		        			
		        			if (playlist.matches(activePlaylist))
		        			{
		        				// If this is the item that's currently playing, pause it
		        				if (playlist.isCurrentIndex(index))
		        				{
		        					audioService.refresh();
		        					audioService.setAutoPlay(false);
		                			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		                			startService(intent);
		        				}
		        				
		        			}
		        		}
	        		}
	            	break;
	            	
	            case 17:
	        		if (audioService != null)
	        		{
		        		if (playlist != null)
		        		{
		        			Playlist activePlaylist = audioService.getPlaylist();
		        			
		        			if (playlist.matches(activePlaylist))
		        			{
		        				// If this is the item that's currently playing, stop it
		        				if (playlist.isCurrentIndex(index))
		        				{
		        					audioService.refresh();
		        					audioService.setAutoPlay(false);
		                			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		                			startService(intent);
		        				}
		        				
		        			}
		        		}
	        		}
	            	break;
	            	
	            // Group 18 resets a track's saved position to 0: the active playlist's current
	            // track also seeks to 0, other rows only reset the cache service's stored
	            // progress, and any change redraws the list.
	            case 18:
	        		if (audioService != null)
	        		{
		        		if (playlist != null)
		        		{
		        			Playlist activePlaylist = audioService.getPlaylist();
		        			
		        			if (playlist.matches(activePlaylist))
		        			{
		        				// If this is the item that's currently playing, stop it
		        				if (playlist.isCurrentIndex(index))
		        				{
		        					audioService.refresh();
		        					audioService.setAutoPlay(false);
		        					audioService.seekTo(0);
		                			
		        					if (cacheService != null)
		        					{
		        						cacheService.setProgress(playlist.getItemUri(index), 0);
		        					}
		        					needsRefresh = true;
		        				}
		        				else if (cacheService != null)
		        				{
		        					cacheService.setProgress(playlist.getItemUri(index), 0);
		        					needsRefresh = true;
		        				}
		        				
		        			}
			        		else if (cacheService != null)
			        		{
			        			cacheService.setProgress(playlist.getItemUri(index), 0);
			        			needsRefresh = true;
			        		}
		        			
		        			if (needsRefresh)
		        			{
				    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
				    			if (adapter != null)
				    			{
				    				adapter.notifyDataSetChanged();
				    			}
		        			}
		        			
		    	    		
		        		}
	        		}
	            	break;
	            	
	            // Deleting goes to the bound cache service or, without it, to a DELETE intent for
	            // the item's URI.
	            case 19:
	        		if (playlist != null)
	        		{
	        			audioItem = playlist.getItem(index);
	        			if (audioItem != null)
	        			{
	        				if (cacheService != null)
	        				{
	        					cacheService.deleteItem(audioItem.getUri());
	        				}
	        				else
	        				{
			        			Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			        			intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
			        			startService(intent);
	        				}
	        			}
	            	}
	            	break;
	            	
	            default:
	                result = super.onContextItemSelected(item);
	                break;
	            
	        }
	    }
	    else
	    {
	        // An item ID of -1 is not a row position, so it goes to the default handling.
	        result = super.onContextItemSelected(item);
	    }
	    
	    return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // Inflate the music controls
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null)
        {
           viewStub.setLayoutResource(R.layout.music_controls);
           // With NO_ID the inflated controls keep their own IDs, so later lookups of play, pause
           // and the track title still find them.
           viewStub.setInflatedId(android.view.View.NO_ID);
           View inflatedView = viewStub.inflate();
           if (inflatedView == null)
           {
        	   viewStub.setVisibility(View.GONE);
           }
           else
           {
                TextView trackTitleView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null)
                {
                    // If the color string cannot be parsed, the exception is swallowed and the
                    // layout's own text color stays.
                    try {

                    	// A color slightly lighter than gray
                    	int color = ColorParser.parseColor("#bebebe");
                    	trackTitleView.setTextColor(color);
                    }
                    catch (IllegalArgumentException e)
                    {
                    	
                    }
                }

           }
        }
        
        if (this.playButton == null)
        {
        	this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null)
        {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null)
        {
        	this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null)
        {
            this.pauseButton.setOnClickListener(this);
        }
        
        ImageButton button = (ImageButton)this.findViewById(R.id.prev);
        if (button != null)
        {
            button.setOnClickListener(this);
        }
        button = (ImageButton)this.findViewById(R.id.next);
        if (button != null)
        {
            button.setOnClickListener(this);
        }
        
        View indicator = this.findViewById(R.id.indicator_shuffle_box);
        if (indicator != null)
        {
            indicator.setOnClickListener(this);
        }
        indicator = this.findViewById(R.id.indicator_repeat_box);
        if (indicator != null)
        {
            indicator.setOnClickListener(this);
        }
        
        // Set the theme
        
        if (this.themeStyle == -1)
        {
            // -1 marks an unset theme, so the theme ID is fetched only once.
            this.themeStyle = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            
            boolean homeAsUp = themeHelper.shouldUseHomeAsUp(this, "list");
            
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUp);
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        
    	ListView listView = getListView();
        // The list is registered for context menus, which onCreateContextMenu fills per row.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
        	ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.audio122636_background_image);
        }
        
        // Semi-transparent frosting over the background image
		View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null)
        {
			frosting.setBackgroundColor(0x7f333333);
        }
        
        // restoringTrackInfo becomes true when the saved state holds an item whose info was being
        // fetched, or else when the dialog was showing.
        boolean restoringTrackInfo = false;
        
        // Retrieve the track info that is saved with the activity
        if (savedInstanceState != null)
        {
        	this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

	    	this.lastHtml = savedInstanceState.getString("LastBad7Html");
	    	
	    	String message = "got mLastBad7Html: " + this.lastHtml;
        	
	    	this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.trackInfoItem != null)
			{
				restoringTrackInfo = true;
			}
			else
			{
				restoringTrackInfo = this.showingTrackInfo;
			}
			
        	this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	// The saved status text is put back on the title before any service broadcast arrives.
        	this.statusText = savedInstanceState.getString("StatusText");
        	if (this.statusText != null)
        	{
        		this.setTrackTitle(this.statusText);
        	}

			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        this.needsPlaylistRefresh = false;

		// If the playlist is already loading or expanding, just show the progress
		// and wait for the playlist manager's broadcast.
        if (!Audio122636_PlaylistManager.isLoadingOrExpanding(this))
        {
    		// Expandable playlists come from the playlist manager; otherwise the list is built
    		// from the resource arrays here and shown at once.
    		this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio122636_track_types, R.array.Audio122636_track_files);
    		if (this.playlistExpandable)
    		{
    			// Cached playlists are accepted only when no track info is shown or being
    			// restored; otherwise maxAge 0 is sent.
    			boolean allowCached = !this.showingTrackInfo && !restoringTrackInfo;
    			
    			this.needRefreshAction = true;

            	// 24 × 3600 × 1000 = 86,400,000 ms, one day.
            	long expireTime = (allowCached) ? 24 * 3600 * 1000L : 0L;
            	loadPlaylist(expireTime);
    		}
    		else
    		{
    			// Build the playlist directly from the resources
    	        this.playlist = new PlaylistBuilder(this)
    	        		.setName("Audio122636/playlist_576087_608504_122636")
    	        		.addTracks(this, R.array.Audio122636_track_files, R.array.Audio122636_track_titles, R.array.Audio122636_track_descriptions, R.array.Audio122636_track_types)
    	        		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    	        		.setPlaylistMode(getShuffleMode())
    	        		.setRepeatMode(getRepeatMode())
    	        		.setOwnerClass(getClass().getName())
    	        		.build();
    	        
    	        this.updateListAdapter(listView);
    		}
    	
        }
        else
        {
        	// Expandability is computed here only on a fresh start; after recreation the restored
        	// flags stand.
        	if (savedInstanceState == null)
        	{
        		this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio122636_track_types, R.array.Audio122636_track_files);
        		this.needRefreshAction = this.playlistExpandable;
        	}
        	
        	// Progress is shown only for an expansion in flight, not for a plain load.
        	if (Audio122636_PlaylistManager.isExpanding(this))
        	{
        		this.showProgressAction();
        	}
        	
        }
        
        // Volume keys control music playback
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.showBanner(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        
        ThemeHelper.apply(this);
        
        // Remember the initial rotation
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The display rotation at creation is kept in lastRotation.
		if (d != null)
		{
			this.lastRotation = d.getRotation();
		}
    	
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    
	    // Rows outside the playlist get no menu items at all.
	    int index = info.position + listOffset;
	    
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				// Each item uses the row position as its ID and a group number as its action,
				// which onContextItemSelected maps back: 6 track info, 1 ringtone, 2 notification,
				// 3 alarm, 4 share.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item needs telephony as well as its flag.
			if (this.ringtoneEnabled && this.hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (this.notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (this.alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}

		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch (id)
		{
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
				// time the dialog is shown.
				this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
				.setOnCancelListener(new ResetFlagOnCancelListener(this))
				.create();
				break;
			case 3:
				// Indeterminate progress dialog shown while the track info is fetched
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setOnCancelListener(new CancelTaskOnCancelListener(this));
				// Note: metadata task starts in onPrepareDialog()
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (this.shareActionEnabled)
		{
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null)
	        {
	        	ShareActionProvider mShareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
	        	if (mShareActionProvider != null)
	        	{
	        		mShareActionProvider.setShareHistoryFileName("share_history.xml");
	        		// The share intent is built here from the current track, so it reflects the
	        		// state at the moment the menu was created.
	        		mShareActionProvider.setShareIntent(this.createShareIntent());
	        	}
	        }
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needRefreshAction is set, and a spinner pending from
		// expandPlaylist is applied as soon as the item exists.
		if (this.needRefreshAction)
		{
	        this.refreshMenuItem = menu.findItem(R.id.refresh);
	        if (this.progressPending)
	        {
	        	this.showProgressAction();
	        }
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
        
        return super.onCreateOptionsMenu(menu);
	}
	
	/**
     * 当活动被销毁，我们取消任何正在进行的任务。
	 */
	@Override
	protected void onDestroy()
	{
        AdManager.onActivityDestroyed(this);

		super.onDestroy();
		// After super.onDestroy, the ticker, any running track-info task and the service reference
		// are released, and the background image's drawables are dropped.
		if (ticker != null)
		{
			ticker.stop();
		}
		
	    AudioService service = this.audioService;
	    
		// Cancel any running track info task
	    if (this.metadataTask != null)
	    {
    		this.metadataTask.cancel(true);
    		this.metadataTask = null;
	    }
	    
	    this.trackInfoItem = null;
	    
		this.audioService = null;
		
		if (this.backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A negative playlist index is ignored; otherwise the tapped row starts playing.
		int index = position + this.listOffset;
		if (index >= 0)
		{
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		
		switch (item.getItemId())
		{

			case R.id.stop:
	    		if (this.audioService != null)
	    		{
		        	Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
		            startService(intent);
	    		}
	    		handled = true;
        		break;
				
			
			// saveListPosition stores the current scroll so updateListAdapter can restore it once
			// the expanded playlist arrives.
			case R.id.refresh:
				
				// Save the list position, then expand the playlist
				this.saveListPosition();

				this.expandPlaylist();
				handled = true;
				break;
				
			case R.id.share:

				startActivity(this.createShareIntent());
				handled = true;
				break;
				
			// The shuffle items return false after setting the mode, so the item also passes
			// through ActionBarHelper and the default handler.
			case R.id.shuffle_mode_on:
				this.setShuffleMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
				
			case R.id.shuffle_mode_off:
				this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
				
			// Repeat items are handled only with a playlist loaded; otherwise they fall through to
			// the shared handlers.
			case R.id.repeat_mode_off:
				handled = false;
				if (this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				handled = false;
				if (this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				handled = false;
				if (this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
				if (this.playlist != null)
				{
		            AudioService audioService = this.audioService;
				}
            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	handled = true;
        		break;
				
			default:
				handled = false;
				break;
		}
		
		// Fall back to the shared action bar handler, then to the default handler.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause()
	{
        AdManager.onActivityPaused(this);
        
        super.onPause();
        
		// Every pause writes the list position and, with a playlist, its player state and current
		// track.
		this.saveListPosition();

		this.retainingConfig = false;
		
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == 2)
		{
			
			// Dialog 2 is filled only while showingTrackInfo is set and onCreateDialog has
			// inflated its view.
			if (this.showingTrackInfo && this.trackInfoView != null)
			{
		        TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
		        if (titleView != null)
		        {
		        	if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
		        	{
		        		titleView.setText(this.trackInfoTitle);
		        	}
		        	else
		        	{
						String text = getString(R.string.track_has_no_title);
		        		titleView.setText(text);
		        	}
		        }
		        
                View header = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream statistics and description each show heading,
                // divider and text only when non-empty, and hide all three otherwise.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
                {
                	if (header != null)
                	{
                		header.setVisibility(View.VISIBLE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.VISIBLE);
                	}
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                	if (header != null)
                	{
                		header.setVisibility(View.GONE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.GONE);
                	}
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                header = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
                {
                	if (header != null)
                	{
                		header.setVisibility(View.VISIBLE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.VISIBLE);
                	}
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                	if (header != null)
                	{
                		header.setVisibility(View.GONE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.GONE);
                	}
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                header = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
                {
                	if (header != null)
                	{
                		header.setVisibility(View.VISIBLE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.VISIBLE);
                	}
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                	if (header != null)
                	{
                		header.setVisibility(View.GONE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.GONE);
                	}
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
				
                header = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
                {
                	if (header != null)
                	{
                		header.setVisibility(View.VISIBLE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.VISIBLE);
                	}
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                	if (header != null)
                	{
                		header.setVisibility(View.GONE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.GONE);
                	}
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                header = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
                {
                	if (header != null)
                	{
                		header.setVisibility(View.VISIBLE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.VISIBLE);
                	}
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        
                        ScrollView view = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (view != null)
                        {
	                        view.post(new ScrollToEndRunnable4(this, view));
                        }
                    }
                }
                else
                {
                	if (header != null)
                	{
                		header.setVisibility(View.GONE);
                	}
                	if (line != null)
                	{
                        line.setVisibility(View.GONE);
                	}
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
		        
			}
		}
		else if (id == 3)
		{
			// Start the task that loads the info for the selected track
			
			AudioItem audioItem = this.trackInfoItem;
			if (audioItem != null)
	    	{
	    		if (audioItem.getType().isLiveStream())
	    		{
	    			// Only request the info again for a different stream
	    			
	    			String html = audioItem.getUri();

	    			// A live stream is fetched again only when its URI differs from lastHtml; the
	    			// same URI posts an empty result straight away.
	    			if (isNewTrack(html))
	    			{
	    				this.trackInfoItem = audioItem;
	    				AlternateTrackLoadHandler metadataHandler = new AlternateTrackLoadHandler(this, audioItem);
	    				
	    				MetadataTask task = new MetadataTask(metadataHandler);
			    		this.metadataTask = task;
			    		task.execute(audioItem.getUri());

	    			}
	    			else
	    			{
	    				this.postTrackInfo(audioItem, LoadedTrack.empty());
	    			}
	    			
	    		}
	    		else 
	    		{
	    			
	    			// This is on-demand or locally-stored file so we can do file lookups
	    			// in a background thread
	    			
	    			this.trackInfoItem = audioItem;
	    			LegacyTrackInfoCallback callback = new LegacyTrackInfoCallback(this, audioItem);

	    			// Asset items are opened through the AssetManager and read from a file
	    			// descriptor; other items are read by URI with StreamInfoTask.
	    			if (audioItem.isAsset())
	    			{
	    				AssetInfoTask infoTask = new AssetInfoTask(callback);
	    				this.metadataTask = infoTask;
	    				
	    				// We only have the filename
	    				
	    				AssetManager mgr = this.getAssets();
	    				String path = audioItem.getUri();
	    				// A playlist that is not loaded yet gives no folder. Folder "music" and URI
	    				// "a.mp3" give "music/a.mp3"; an empty folder leaves the URI alone.
	    				String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
	    				
	    				if (folder != null && !"".equals(folder))
	    				{
	    					path = folder + "/" + path;
	    				}
	    				
	    				try {
	    					AssetFileDescriptor afd = mgr.openFd(path);
	    					infoTask.execute(afd);
	    				}
	    				catch (IOException e)
	    				{
	    					// If the asset cannot be opened, the task and item are cleared and a
	    					// reset runnable is posted, so no fetch stays recorded as pending.
	    					e.printStackTrace();
	    					this.metadataTask = null;
							this.trackInfoItem = null;
		    				if (this.handler != null)
		    				{
		    					this.handler.post(new ResetTrackInfoRunnable(this, audioItem));
		    				}
	    				}
	    				
	    			}
	    			else 
	    			{
	    				StreamInfoTask infoTask = new StreamInfoTask(callback);
	    				this.metadataTask = infoTask;
    					infoTask.execute(audioItem.getUri());
	    			}
	    			
	    		}
	    		
	    	}
			else
			{
				// With no item to look up, an error runnable is posted to the main thread.
				if (this.handler != null)
				{
					this.handler.post(new TrackInfoErrorRunnable18(this));
				}
			}
			
		}

	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		
		// 在播放列表播放器的自定义菜单项
		
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
        	SubMenu subMenu = item.getSubMenu();
        	if (subMenu != null)
        	{
        		PlaylistMode mode = this.getShuffleMode();
        		
        		// The submenu entry matching the stored mode is checked; any mode other than
        		// SEQUENTIAL checks shuffle-on.
        		int id = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subItem = subMenu.findItem(id);
                if (subItem != null)
                {
                	subItem.setChecked(true);
                }
        	}
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
        	SubMenu subMenu = item.getSubMenu();
        	if (subMenu != null)
        	{
        		RepeatMode mode = this.getRepeatMode();
        		
        		int id;
        		// A repeat mode outside the three known ones checks the off entry.
        		switch (mode)
        		{
	        		case OFF:
	        			id = R.id.repeat_mode_off;
	        			break;
	        		case ALL_TRACKS:
	        			id = R.id.repeat_mode_all;
	        			break;
	        		case ONE_TRACK:
	        			id = R.id.repeat_mode_single;
	        			break;
	        		default:
	        			id = R.id.repeat_mode_off;
	        			break;
        		}

                MenuItem subItem = subMenu.findItem(id);
                if (subItem != null)
                {
                	subItem.setChecked(true);
                }
        	}
        }
        
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (this.playlistExpandable)
		{
			AdManager.isAdsEnabled();

	    	// 检查播放列表的状态
	    	PlaylistStatus status = Audio122636_PlaylistManager.getStatus(this);
	    	// Returning to the screen repeats the manager's last step: EXPANDED expands again,
	    	// SAVED reloads with a one-day maximum age, and other statuses do nothing.
	    	if (status == PlaylistStatus.EXPANDED)
	    	{
	    		this.expandPlaylist();
	    	}
	    	else if (status == PlaylistStatus.SAVED)
	    	{
	    		this.loadPlaylist(24 * 3600 * 1000);
	    	}
		}
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is kept until onResume applies it to the list view and clears it.
		this.listState = savedInstanceState.getParcelable("listState");

	}

	@Override
	protected void onResume()
	{
		
		super.onResume();
	
		if (this.listState != null)
		{
			ListView listView = this.getListView();
			listView.onRestoreInstanceState(this.listState);
	
			this.listState = null;
		}
		
        AdManager.onActivityResumed(this);

	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		
		// retainingConfig stays true until the next onPause clears it.
		this.retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
        
        // The list view's state is kept in listState as well; onResume applies it if the activity
        // resumes without being recreated.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
		
		// The item is saved only while a fetch is pending, and onCreate reads its presence as
		// restoring track info.
		if (this.trackInfoItem != null)
		{
	    	outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}
		
    	outState.putString("LastBad7Html", this.lastHtml);

		// Save track info
    	outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    	
        // The scroll offset is saved only while the dialog is showing; otherwise the key is absent
        // and onCreate reads 0.
        if (this.showingTrackInfo && this.trackInfoView != null)
        {
			View view = this.trackInfoView.findViewById(R.id.scrollview);
	        if (view != null)
	        {
				this.trackInfoScrollY = view.getScrollY();
		    	outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
	        }
        }

    	outState.putString("TrackInfoTitle", this.trackInfoTitle);
    	outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    	outState.putString("TrackInfoArtist", this.trackInfoArtist);
    	outState.putString("TrackInfoYear", this.trackInfoYear);
    	outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		
		outState.putString("StatusText", this.statusText);
		
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
        AdManager.onActivityStarted(this);
		
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeStyle);

        this.sourceType = PodcastPreferences.getPlayerType(this);
        
	    // Bind to the audio service unless we are bound or have already asked to be
	    if (!this.isBound && !this.bindRequested)
	    {
	    	// bindRequested is set before bindService so a second onStart before the connection
	    	// completes does not bind again.
	    	this.bindRequested = true;
	    	
	        Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			
	    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);        
	    }

	    if (!cacheBound)
	    {
	    	// cacheBound holds whether bindService succeeded, so a failed bind is retried on the
	    	// next start.
	    	cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	    }
	    
	    // Each receiver is created and registered only when none exists, and onStop unregisters
	    // and clears it, so broadcasts reach this activity only while it is started.
	    if (this.audioServiceReceiver == null)
	    {
		    IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
		    filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
		    filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
		    filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    
		    this.audioServiceReceiver = new Audio122636$AudioServiceReceiver(this);
		    if (this.audioServiceReceiver != null)
		    {
		    	registerReceiver(this.audioServiceReceiver, filter);
		    }
	    }
		    
	    if (this.ringtoneReceiver == null)
	    {
		    IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    
		    this.ringtoneReceiver = new Audio122636$SetRingtoneReceiver(this);
		    if (this.ringtoneReceiver != null)
		    {
		    	registerReceiver(this.ringtoneReceiver, filter);
		    }
	    }

	    if (this.playlistManagerReceiver == null)
	    {
		    IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        this.playlistManagerReceiver = new Audio122636$PlaylistManagerReceiver(this);
		    if (this.playlistManagerReceiver != null)
		    {
		    	registerReceiver(this.playlistManagerReceiver, filter);
		    }
	    }
	    
	    
	    // When audioService is still null, this refresh disables the seek bar until the service
	    // connects.
	    this.refreshPlaybackUi();
	    
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
	    // Save the playlist unless the playlist manager is already saving or expanding it
	    if (this.playlistExpandable && !Audio122636_PlaylistManager.isSavingOrExpanding(this))
	    {
	    	// Expandable playlists are saved on stop unless the manager is already saving or
	    	// expanding one.
	    	this.savePlaylist();
	    }
	    
	    // Cancel the background task
	    if (this.loadTask != null)
	    {
	    	this.loadTask.cancel(true);
	    	this.loadTask = null;
	    }
	    
	    // Unbind from the audio service and reset the binding flags
	    if (this.isBound || this.bindRequested)
	    {
	    	// bindRequested counts as well, so a bind that has not connected yet is also undone.
	    	unbindService(this.audioConnection);
	    	this.isBound = false;
	    	this.bindRequested = false;
	    }

	    if (cacheBound)
	    {
	    	unbindService(cacheConnection);
	    	cacheBound = false;
	    	cacheService = null;
	    }
	    
	    // 取消注册播放器广播接收器
	    if (this.audioServiceReceiver != null)
	    {
	    	this.unregisterReceiver(this.audioServiceReceiver);
	    	this.audioServiceReceiver = null;
	    }
	    
	    if (this.ringtoneReceiver != null)
	    {
	    	this.unregisterReceiver(this.ringtoneReceiver);
	    	this.ringtoneReceiver = null;
	    }

	    if (this.playlistManagerReceiver != null)
	    {
	    	this.unregisterReceiver(this.playlistManagerReceiver);
	    	this.playlistManagerReceiver = null;
	    }
	    
	    // The cached title and seek bar views are cleared so the next refresh looks them up again.
	    this.trackTitleView = null;
	    this.seekBar = null;
	    
	    this.hideProgressAction();

        AdManager.onActivityStopped(this);

	}
	
	@Override
	protected void onUserLeaveHint()
	{
    	AudioService audioService = this.audioService;
	}
	
}
