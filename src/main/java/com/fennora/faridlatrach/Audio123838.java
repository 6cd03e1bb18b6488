/*
 * Shows a list of tracks and lets the user play, pause, skip, shuffle, repeat, share, cache or
 * delete them, or set them as ringtones. It does this by driving an AudioService and an
 * AudioCacheService, which it binds in onStart and unbinds in onStop. The list is either built
 * straight from resource arrays or, when expandable, loaded or expanded by the
 * Audio123838_PlaylistManager service, whose broadcasts come back through the playlist manager
 * receiver and replace the shared playlist field. Playback broadcasts reach the audio service
 * receiver, which calls back into package-private helpers such as setTrackTitle, refreshSeekBar
 * and updatePlayPauseButtons. Shuffle and repeat modes persist in one preferences file, and the
 * scroll position in another. The track info dialogs are driven through showDialog, with
 * onPrepareDialog starting background fetches.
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

public class Audio123838 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * Name of the saved playlist file that startPlaylistLoad, savePlaylist and expandPlaylist pass
	 * to the playlist manager, so all three use the same file.
	 */
	private static final String playlistFileName = "Audio123838_playlist.json";
    /**
     * Name of the SharedPreferences file holding PLAYLIST_MODE and REPEAT_MODE. The mode getters
     * read it, and setPlaylistMode and setRepeatMode write it.
     */
    private static final String SHUFFLE_PREFIX = "com.fennora.faridlatrach.AudioActivity";
    
    static boolean sEnabled = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    
	/**
	 * The playlist shown in the list. onCreate sets it for fixed lists, and the playlist manager
	 * receiver sets it after a load or expansion. It is compared with the service's playlist to
	 * decide whether the controls act through the service.
	 */
	Playlist playlist;

	PlaylistLoader trackInfoLoader;
	private Audio123838$AudioServiceReceiver audioServiceReceiver;
	private Audio123838$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio123838$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Theme id, which stays -1 until onCreate reads it from ActionBarHelper.getThemeId. It is used
	 * for theming and for the app name in share text.
	 */
	int lastPlayerType = -1;
	private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
	
	/**
	 * Group ids of the context menu entries. onCreateContextMenu puts the row position in each
	 * item id, and onContextItemSelected switches on the group.
	 */
	private static final int CONTEXT_MENU_SET_AS_RINGTONE_ID = 1;
	private static final int CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND_ID = 2;
	private static final int CONTEXT_MENU_SET_AS_ALARM_SOUND_ID = 3;
	private static final int CONTEXT_MENU_SHARE_ID = 4;
	private static final int CONTEXT_MENU_EXPLICIT_TRACK_INFO_ID = 6;
	private static final int CONTEXT_MENU_ENQUEUE_AND_PLAY_ID = 11;
	private static final int CONTEXT_MENU_ENQUEUE_ID = 12;
	private static final int CONTEXT_MENU_CLEAR_QUEUE_ID = 13;
	private static final int CONTEXT_MENU_PLAY_ID = 14;
	private static final int CONTEXT_MENU_PLAY_REF_ID = 15;
	private static final int CONTEXT_MENU_PAUSE_ID = 16;
	private static final int CONTEXT_MENU_STOP_ID = 17;
	private static final int CONTEXT_MENU_REMOVE_FROM_QUEUE_ID = 18;
	private static final int CONTEXT_MENU_DELETE_LOCAL_FILE_ID = 19;
	
	/**
	 * Each flag gates both adding the matching context menu entry and acting on it.
	 * shareActionEnabled decides whether the action bar share item keeps its provider or is
	 * removed.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	
	boolean trackInfoRequested = false;
    
    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    final static private int DIALOG_ABOUT = 0;
	final static private int DIALOG_TRACK_INFO = 2;
    final static private int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Created with the activity on the main thread, so runnables posted to it from fetch callbacks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * Content of the track info dialog, kept from onCreateDialog so onPrepareDialog can fill it
     * and onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    private int lastRotation = -1;
    
    /**
     * bindService and unbindService must be given the same connection instances, which is why
     * these are held as fields.
     */
    private ServiceConnection serviceConnection = new SecondaryPlayerServiceConnection(this);
    private ServiceConnection playlistServiceConnection = new SecondaryCacheServiceConnection(this);
    /**
     * Holds bindService's result, so onStop unbinds the cache service only after a successful
     * bind.
     */
    private boolean cacheBound = false;
    
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean serviceConnected = false;
    /**
     * True from bindService until onStop. Together with serviceConnected, it keeps onStart from
     * binding a second time while a connection is still pending.
     */
    private boolean serviceBinding = false;
    boolean cacheServiceConnected;
    
    SeekBar seekBar;
    TextView currentTimeView;
	private TextView totalTimeView;
	
	private TextView trackTitleView;
	/**
	 * The last text given to setTrackTitle, kept even when there is no title view. It is saved
	 * across recreation and compared with no_track by the receiver.
	 */
	String statusText;
    
	/**
	 * Posted on the seek bar one second after refreshSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressTicker(this);
	/**
	 * Started by blinkCurrentTime while paused, and stopped by showCurrentTime and onDestroy.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new SecondaryVisibilityToggleTask(this));
	
    /**
     * The background fetch started by onPrepareDialog. onDestroy cancels it and postTrackInfo
     * clears it.
     */
    TrackInfoTask2 infoTask;
    /**
     * The item whose info is being fetched. It is saved as a parcelable so a recreated screen
     * still knows about the pending request.
     */
    AudioItem gettingTrackInfo;
    /**
     * Texts shown by the track info dialog. setTrackInfo fills them, and they are saved and
     * restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * A uri compared in isNewTrack: a live stream whose uri equals it gets empty metadata without
     * a fetch. It is declared volatile, so writes to it are visible across threads.
     */
    volatile String lastBadHtml;
    
	private CacheSyncTask6 metadataTask;
	
	/**
	 * Whether the track resources describe a list the playlist manager must load or expand. It
	 * picks the load path in onCreate, and it controls the reload in onRestart and the save in
	 * onStop.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When true, the next updateList call that has a bound service may start track 0; updateList
	 * then clears it.
	 */
	boolean needsListRefresh;
	private boolean retainingInstance;
	/**
	 * Added to list row positions to turn them into playlist indexes in click and context menu
	 * handling.
	 */
	private int listOffset;
	
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu shows the
	 * spinner once it finds the item.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The list scroll state captured in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		AdManager.onActivityCheck(this);
		
		super.onBackPressed();
	}
    
	@Override
	public void onClick(View v)
	{
		if (v != null)
    	{
    		int id = v.getId();
    		
    		// Play first hands this playlist to the service, so the play action starts the
    		// screen's current track rather than whatever list the service held.
    		if (id == R.id.play)
    		{
    			if (audioService != null)
    			{
    				audioService.setPlaylist(playlist);
    				audioService.refresh();
    				
    				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				int trackIndex = 0;
    				
    				if (playlist != null)
    				{
    					trackIndex = playlist.getCurrentIndex();
    				}
    				
    				intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
    				intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                	startService(intent);
    			}
    		}
    		else if (id == R.id.pause)
    		{
    			if (audioService != null)
    			{
    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    			}
    		}
    		else if (id == R.id.stop)
    		{
    			if (audioService != null)
    			{
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    		}
    		else if (id == R.id.prev)
    		{
    			// When the service is playing this list, the service moves between tracks.
    			// Otherwise only the on-screen selection moves, and the rows are redrawn to show
    			// it.
    			if (isPlayingPlaylist())
    	    	{
    				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
    	    	}
    	    	else if (playlist != null)
				{
    	    		playlist.previous();
    	    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
    			if (isPlayingPlaylist())
    	    	{
    				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
    	    	}
    	    	else if (playlist != null)
				{
    	    		playlist.next(AdvanceReason.MANUAL);
    	    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
    			// Tapping the shuffle box flips between the two modes and shows a toast with the
    			// new state.
    			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
    			{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    			}
    			else
    			{
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    			}
    		}
    		else if (id == R.id.indicator_repeat_box)
    		{
    			RepeatMode mode = getRepeatMode();
    			
    			// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
    			// for each step.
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
    			}
    		}
    	}
	}
	
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
    	boolean handled = false;
    	// The item id carries the list row position set in onCreateContextMenu; -1 means no row.
    	int index = item.getItemId();
    	
    	if (index != -1)
    	{
    		index += listOffset;
    		
    		// Every case marks the item handled, even when its feature flag is off or its checks
    		// fail, so super only sees items from other groups.
    		switch (item.getGroupId()) {
	    	case CONTEXT_MENU_SET_AS_RINGTONE_ID:
	    		{
	    			// Set ringtone
	    			if (ringtoneEnabled)
	    			{
	    				setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	    			}
	    			
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND_ID:
	    		{
	    			// Set as notification sound
	    			if (notificationEnabled)
	    			{
	    				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	    			}
		    		
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_SET_AS_ALARM_SOUND_ID:
	    		{
	    			// Set as alarm sound
	    			if (alarmEnabled)
	    			{
	    				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	    			}
		    		
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_SHARE_ID:
	    		{
	    			if (shareEnabled)
	    			{
		    			// Share
		    			Intent share = null;
		    			
		    			if (playlist != null)
						{
		    				AudioItem dataItem = playlist.getItem(index);
		    				
		    				if (dataItem != null)
		    				{
		    					// buildTrackTitle returns an empty string for an item with neither
		    					// title nor uri, in which case the app name is shared instead.
		    					String statusText = buildTrackTitle(dataItem);
		    					
		    					if (statusText.length() == 0)
		    					{
		    						statusText = getString(R.string.listening_to,
		    							ActionBarHelper.getAppName(this, lastPlayerType));
		    					}
		    					
		    					share = new Intent(android.content.Intent.ACTION_SEND);
		    					share.setType("text/plain");
		    					share.putExtra(Intent.EXTRA_TEXT, statusText);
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
		    			
		    			if (share != null)
		    			{
		    				startActivity(share);
		    			}
	    			}
	    			
		    		handled = true;
	    		}
	    		break;
	
	    	case CONTEXT_MENU_EXPLICIT_TRACK_INFO_ID:
	    		{
	    			// Track info
	    			if (playlist != null)
	    			{
	    				AudioItem dataItem = playlist.getItem(index);
	    				
	    				if (dataItem != null)
	    				{
	    					dataItem.getType().isLiveStream();
	    					
	    					// The item is stored before showDialog because onPrepareDialog reads
	    					// gettingTrackInfo to start the fetch.
	    					gettingTrackInfo = dataItem;
	    					showDialog(DIALOG_GETTING_TRACK_INFO);
	    				}
	    			}
		    		
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_ENQUEUE_AND_PLAY_ID:
	    		{
	    			// Cache file and play
	    			if (playlist != null)
	    			{
	    				AudioItem dataItem = playlist.getItem(index);
						
		    			// Only cacheable, non-live items are downloaded. When the cache service is
		    			// bound it is called directly; otherwise a DOWNLOAD intent starts it with
		    			// AUTOPLAY set.
		    			if (dataItem != null && dataItem.isCacheable() && !dataItem.getType().isLiveStream())
		    			{
		    				if (audioCacheService != null)
		    				{
		    					audioCacheService.download(dataItem.getUri(), false, true);
		    				}
		    				else
		    				{
				    			Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", dataItem.getUri());
			    				intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
				    			
			    				startService(intent);
		    				}
		    			}
	    			}
		    		
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_ENQUEUE_ID:
	    		{
	    			// Cache file
	    			if (playlist != null)
	    			{
	    				AudioItem dataItem = playlist.getItem(index);
						
		    			// This is the same download as the entry above, but with autoplay off.
		    			if (dataItem != null && dataItem.isCacheable() && !dataItem.getType().isLiveStream())
		    			{
		    				if (audioCacheService != null)
		    				{
		    					audioCacheService.download(dataItem.getUri(), false, false);
		    				}
		    				else
		    				{
				    			Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", dataItem.getUri());
			    				intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
				    			
			    				startService(intent);
		    				}
		    			}
	    			}
		    			
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_CLEAR_QUEUE_ID:
	    		{
	    			// Clear queue
	    			if (playlist != null && audioCacheService != null)
	    			{
    					AudioItem dataItem = playlist.getItem(index);
						
    					if (dataItem != null)
    					{
    						audioCacheService.cancelDownload(dataItem.getUri());
    					}
	    			}
	    			
	    			handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_REMOVE_FROM_QUEUE_ID:
	    		{
	    			// Remove
	    			if (playlist != null && audioService != null)
	    			{
	    				boolean changed = false;
	    				// If the row is the current track of the list the service plays, playback
	    				// is rewound to 0 with autoplay off. In every other case only the cache's
	    				// saved progress for the row is reset, which needs the cache service.
	    				boolean playingThis = playlist.matches(audioService.getPlaylist());
	    				
	    				if (playingThis && playlist.isCurrentIndex(index))
	    				{
	    					audioService.refresh();
	    					audioService.setAutoPlay(false);
	    					
	    					audioService.seekTo(0);
	    					
		    				if (audioCacheService != null)
		    				{
		    					audioCacheService.setProgress(playlist.getItemUri(index), 0);
		    				}
		    				
		    				changed = true;
	    				}
	    				else if (audioCacheService != null)
	    				{
	    					audioCacheService.setProgress(playlist.getItemUri(index), 0);
	    					changed = true;
	    				}
	    				
	    				if (changed)
	    				{
	    					BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    					if (adapter != null)
	    					{
	    						adapter.notifyDataSetChanged();
	    					}
	    				}
	    			}
	    			
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_DELETE_LOCAL_FILE_ID:
	    		{
	    			// Delete local
	    			if (playlist != null)
	    			{
	    				AudioItem dataItem = playlist.getItem(index);
						
	    				if (dataItem != null)
	    				{
	    					// Deletes the cached file directly through the bound cache service, or
	    					// starts the service with a DELETE intent when it is not bound.
	    					if (audioCacheService != null)
	    					{
	    						audioCacheService.deleteItem(dataItem.getUri());
	    					}
	    					else
	    					{
		    					Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", dataItem.getUri());
				    			
		    					startService(intent);
	    					}
	    				}
	    			}
	    			
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_PLAY_ID:
	    		{
	    			// Play
	    			playTrack(index);
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_PLAY_REF_ID:
	    		{
	    			// Play ref
	    			playTrack(index);
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_PAUSE_ID:
	    		{
	    			// Pause
	    			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()))
	    			{
	    				if (playlist.isCurrentIndex(index))
		    			{
			    			audioService.refresh();
			    			audioService.setAutoPlay(false);
			    			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		    			}
	    			}
	    			
		    		handled = true;
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_STOP_ID:
	    		{
	    			// Stop
	    			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()))
	    			{
	    				if (playlist.isCurrentIndex(index))
		    			{
			    			audioService.refresh();
			    			audioService.setAutoPlay(false);
			    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		    			}
	    			}
	    			
		    		handled = true;
	    		}
	    		break;
    		}
    	}
    	
    	// If the user made no selection, call the default code on super.
        if (handled == false)
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // The controls are inflated from a stub. NO_ID keeps the id of the inflated layout's root
        // instead of replacing it.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        
        if (controlStub != null)
        {
        	View controlButtons;
        	
        	controlStub.setLayoutResource(R.layout.music_controls);
        	controlStub.setInflatedId(ViewStub.NO_ID);
        	
        	controlButtons = controlStub.inflate();
        	if (controlButtons == null)
        	{
        		controlStub.setVisibility(View.GONE);
        	}
        	else
        	{
	        	TextView tv = (TextView) controlButtons.findViewById(R.id.track_title);
	        	if (tv != null)
	        	{
	        		// If the color fails to parse, the title keeps its default text color.
	        		try
	        		{
	        			tv.setTextColor(ColorParser.parseColor("#bebebe"));
	        		}
	        		catch (IllegalArgumentException e)
	        		{
	        		}
	        	}
        	}
        }
        
        // The buttons are looked up here or in updatePlayPauseButtons, whichever runs first.
        if (playButton == null)
        {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
        	playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null)
        {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
        	pauseButton.setOnClickListener(this);
        }
		
		ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
        {
        	button.setOnClickListener(this);
        }
        
        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
        {
        	button.setOnClickListener(this);
        }
        
        View view;
        view = findViewById(R.id.indicator_shuffle_box);
        if (view != null)
        {
        	view.setOnClickListener(this);
        }
        
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null)
        {
        	view.setOnClickListener(this);
        }
        
        if (lastPlayerType == -1)
        {
        	lastPlayerType = ActionBarHelper.getThemeId(this);
        }
		
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, lastPlayerType);
		}
        
        ListView lv = getListView();
        
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        
        if (backgroundImage != null)
        {
	        ImageLoader.loadImage(backgroundImage,
	        	getResources(),
	        	R.drawable.audio123838_background_image);
        }
        
        View view1 = findViewById(R.id.background_frosting);
        if (view1 != null)
        {
        	// An alpha of 0x7f is 127 of 255, so the dark grey frosting lets roughly half of the
        	// background image show through.
        	view1.setBackgroundColor(0x7f333333);
        }
        
        boolean trackInfoPending = false;
        
        // Restores what onSaveInstanceState wrote. An open or pending track info dialog is noted
        // in trackInfoPending for the load below.
        if (savedInstanceState != null)
        {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	String lbh = "got mLastBad7Html: " + lastBadHtml;
        	
        	gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
        	trackInfoPending = gettingTrackInfo != null || showingTrackInfo;
        	
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	statusText = savedInstanceState.getString("StatusText");
        	// A saved title is pushed straight back into the title view.
        	if (statusText != null)
        	{
        		setTrackTitle(statusText);
        	}
        	
        	refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	
        	playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsListRefresh = false;
        
        // When the manager is idle, the list is set up here. When it is busy loading or expanding,
        // its broadcast will deliver the list to the receiver.
        if (!Audio123838_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio123838_track_types, R.array.Audio123838_track_files);
            
        	if (playlistIsExpandable)
        	{
        		needRefreshAction = true;
        		
        		// 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. It drops to 0 when a
        		// track info dialog was open or pending.
        		long maxAge = 24 * 60 * 60 * 1000;
        		
        		if (showingTrackInfo || trackInfoPending)
        		{
        			maxAge = 0;
        		}
        		
        		startPlaylistLoad(maxAge);
        	}
        	else
        	{
    			// A non-expandable list is built straight from the resource arrays and shown at
    			// once, with its modes taken from preferences.
    			playlist = new PlaylistBuilder(this)
    				.setName("Audio123838/playlist_576087_608504_123838")
					.addTracks(this,
						R.array.Audio123838_track_files,
						R.array.Audio123838_track_titles,
						R.array.Audio123838_track_descriptions,
						R.array.Audio123838_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
    				.build();
        		
        		updateList(lv);
        	}
        }
        else
        {
        	// On a fresh start, expandability is recomputed; after recreation, it came from the
        	// saved state.
        	if (savedInstanceState == null)
        	{
        		playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio123838_track_types, R.array.Audio123838_track_files);
        		needRefreshAction = playlistIsExpandable;
        	}
        	
	    	// A running expansion shows the spinner, or records the request in refreshInProgress
	    	// until the menu exists.
	    	if (Audio123838_PlaylistManager.isExpanding(this))
	    	{
	    		showRefreshProgress();
	    	}
        }
        
        // The hardware volume keys adjust music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        
        Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	if (disp != null)
    	{
    		lastRotation = disp.getRotation();
    	}
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
    	// The row position plus listOffset gives the playlist index. The item ids keep the raw
    	// position because onContextItemSelected adds the offset itself.
    	int index = info.position;
    	
    	index += listOffset;
    	
    	if (playlist != null && playlist.isValidIndex(index))
    	{
    		AudioItem dataItem = playlist.getItem(index);
    		
    		if (dataItem != null)
    		{
    			menu.setHeaderTitle(dataItem.getTitle());
    			
    			menu.add(CONTEXT_MENU_EXPLICIT_TRACK_INFO_ID,
    				info.position,
    				0,
    				R.string.audio_context_menu_track_info);
    		}
    		else
    		{
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		
    		// The ringtone entry also needs telephony; the notification and alarm entries only
    		// need their flags.
    		if (ringtoneEnabled && hasTelephony())
    		{
    			menu.add(CONTEXT_MENU_SET_AS_RINGTONE_ID,
    				info.position,
    				0,
    				R.string.audio_context_menu_ringtone);
    		}
    		
    		if (notificationEnabled)
    		{
    			menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND_ID,
    				info.position,
    				0,
    				R.string.audio_context_menu_notification_sound);
    		}
    		
    		if (alarmEnabled)
    		{
    			menu.add(CONTEXT_MENU_SET_AS_ALARM_SOUND_ID,
    				info.position,
    				0,
    				R.string.audio_context_menu_alarm_sound);
    		}
    		
    		if (shareEnabled)
    		{
    			menu.add(CONTEXT_MENU_SHARE_ID,
    				info.position,
    				0,
    				R.string.audio_context_menu_share);
    		}
    	}
	}
    
	@Override
    protected Dialog onCreateDialog(int id)
    {
		Dialog dialog = null;
		
    	// The framework calls this once per id and reuses the dialog, while onPrepareDialog
    	// refreshes its contents on each show.
    	switch (id)
    	{
	    	case DIALOG_ABOUT:
    			{
	    			dialog = AboutDialogFactory.createAboutDialog(this);
    			}
	    		break;
	    		
	    	case DIALOG_TRACK_INFO:
	    		{
	    			LayoutInflater inflator = LayoutInflater.from(this);
	    			
	    			trackInfoView = inflator.inflate(R.layout.audio_track_info, null);
	    			
	    			dialog = new AlertDialog.Builder(this)
	    				.setTitle(R.string.track_info_dialog_title)
	    				.setView(trackInfoView)
	    				.setPositiveButton(android.R.string.ok, new DialogClickListener6(this))
	    				.setOnCancelListener(new DialogCancelListener5(this))
	    				.create();
	    		}
	    		break;
	    		
	    	case DIALOG_GETTING_TRACK_INFO:
	    		{
	    			ProgressDialog progDialog = new ProgressDialog(this);
	    	        
	    	        dialog = progDialog;
	    	        
	    	        progDialog.setMessage(getString(R.string.getting_track_info));
	    	        progDialog.setIndeterminate(true);
	    	        progDialog.setOnCancelListener(new CancelTaskListener9(this));
	    		}
	    		break;
	    		
	    	default:
	    		{
	    			dialog = super.onCreateDialog(id);
	    		}
	    		break;
    	}
    	
    	return dialog;
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareActionEnabled)
        {
        	MenuItem share = menu.findItem(R.id.share);
            if (share != null)
            {
            	// The share provider gets an intent built now, so its text reflects the track as
            	// it is when the menu is created.
            	ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
                
                if (provider != null)
                {
                	provider.setShareHistoryFileName("share_history.xml");
                	
                	Intent shareIntent = buildShareIntent();
                	
                	provider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item stays only for expandable lists. A spinner requested earlier is shown
        // now that the item exists.
        if (needRefreshAction)
        {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	
	        if (refreshInProgress)
	        {
	        	showRefreshProgress();
	        }
        }
        else
        {
        	refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		
        super.onDestroy();
        
        AudioService theAudioService = audioService;
        
        // Cancels an unfinished track info fetch and drops the pending item before the screen goes
        // away.
        if (infoTask != null)
        {
        	infoTask.cancel(true);
        	infoTask = null;
        }
        
        gettingTrackInfo = null;
        
        if (progressTicker != null)
        {
            progressTicker.stop();
        }
        audioService = null;
        
        // Clearing both drawables releases the screen's references to the background image.
        if (backgroundImage != null)
        {
	        backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
        }
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	// A tapped row plays its track through playTrack; negative indexes are skipped.
    	int index = position + listOffset;
    	
    	if (index >= 0)
    	{
			playTrack(index);
    	}
		
		super.onListItemClick(l, v, position, id);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch (item.getItemId())
		{
			case R.id.stop:
				{
					if (audioService != null)
		        	{
		        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		        	}
					
					handled = true;
				}
				break;
				
			case R.id.refresh:
				{
					// The scroll position is saved before expansion so updateList can restore it
					// when the new list arrives.
					savePosition();
					expandPlaylist();
					
					handled = true;
				}
				break;
				
			case R.id.share:
				{
					startActivity(buildShareIntent());
					
					handled = true;
				}
				break;
				
			case R.id.shuffle_mode_on:
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, null);
				}
				break;
				
			case R.id.shuffle_mode_off:
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				}
				break;
				
			case R.id.repeat_mode_off:
				// Repeat changes count as handled only when there is a playlist; otherwise the
				// item passes on to ActionBarHelper and then super.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
				{
		        	if (playlist != null)
		        	{
		        		AudioService currentService = audioService;
		        	}
		        	
		        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		        	
					handled = true;
				}
				break;
		}
		
		// Unhandled items go first to ActionBarHelper and then to the framework.
		if (!handled)
		{
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		
		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
    
	@Override
    protected void onPause()
    {
		AdManager.onActivityPaused(this);
		
    	super.onPause();
    	
    	// Persists the scroll position and playlist state every time the screen is paused.
    	savePosition();
    	
    	retainingInstance = false;
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO)
        {
			// Each of the five sections shows its heading, rule line and text when its value is
			// non-empty, and hides all three otherwise. Only the title has a fallback,
			// track_has_no_title.
			if (showingTrackInfo && trackInfoView != null)
			{
	    		TextView tv;
	    		View heading;
	    		View insetLine;
	    		
    			tv = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (tv != null)
    			{
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
	    			{
    					tv.setText(trackInfoTitle);
	    			}
    				else
	    			{
		    			tv.setText(getString(R.string.track_has_no_title));
	    			}
    			}
    			
	    		heading = trackInfoView.findViewById(R.id.artist_heading);
	    		insetLine = trackInfoView.findViewById(R.id.artist_line);
		    	tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
		    	if (trackInfoArtist != null && trackInfoArtist.length() > 0)
    			{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.VISIBLE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setText(trackInfoArtist);
    					tv.setVisibility(View.VISIBLE);
    				}
    			}
		    	else
		    	{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.GONE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.GONE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setVisibility(View.GONE);
    				}
    			}
    			
	    		heading = trackInfoView.findViewById(R.id.album_heading);
	    		insetLine = trackInfoView.findViewById(R.id.album_line);
		    	tv = (TextView) trackInfoView.findViewById(R.id.album_text);
		    	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
    			{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.VISIBLE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setText(trackInfoAlbum);
    					tv.setVisibility(View.VISIBLE);
    				}
    			}
		    	else
		    	{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.GONE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.GONE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setVisibility(View.GONE);
    				}
    			}
    			
    			heading = trackInfoView.findViewById(R.id.year_heading);
	    		insetLine = trackInfoView.findViewById(R.id.year_line);
		    	tv = (TextView) trackInfoView.findViewById(R.id.year_text);
		    	if (trackInfoYear != null && trackInfoYear.length() > 0)
    			{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.VISIBLE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setText(trackInfoYear);
    					tv.setVisibility(View.VISIBLE);
    				}
    			}
		    	else
		    	{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.GONE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.GONE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setVisibility(View.GONE);
    				}
    			}
    			
	    		heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		insetLine = trackInfoView.findViewById(R.id.shoutcast_line);
		    	tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		    	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
    			{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.VISIBLE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setText(trackInfoShoutcast);
    					tv.setVisibility(View.VISIBLE);
    				}
    			}
		    	else
		    	{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.GONE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.GONE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setVisibility(View.GONE);
    				}
    			}
		    	
	    		heading = trackInfoView.findViewById(R.id.description_heading);
	    		insetLine = trackInfoView.findViewById(R.id.description_line);
		    	tv = (TextView) trackInfoView.findViewById(R.id.description_text);
		    	if (trackInfoDescription != null && trackInfoDescription.length() > 0)
    			{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.VISIBLE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setText(trackInfoDescription);
    					tv.setVisibility(View.VISIBLE);
    					
    					final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    	    			
    					if (sv != null)
    					{
    						// The scroll view work is posted so it runs after the new description
    						// text has been laid out.
    						sv.post(new ScrollToEndRunnable2(this, sv));
    					}
    				}
    			}
		    	else
		    	{
		    		if (heading != null)
		    		{
		    			heading.setVisibility(View.GONE);
		    		}
		    		
		    		if (insetLine != null)
		    		{
		    			insetLine.setVisibility(View.GONE);
		    		}
		    		
    				if (tv != null)
    				{
    					tv.setVisibility(View.GONE);
    				}
    			}
			}
        }
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			AudioItem item = gettingTrackInfo;
			
			if (item != null)
			{
				// Live streams fetch station metadata unless their uri equals lastBadHtml, in
				// which case empty metadata is posted straight away.
				if (item.getType().isLiveStream())
				{
					if (isNewTrack(item.getUri()))
					{
						gettingTrackInfo = item;
						
						TrackPlaybackCallback listener = new TrackPlaybackCallback(this, item);
						
						MetadataTask task = new MetadataTask(listener);
						
						infoTask = task;
						
						task.execute(item.getUri());
					}
					else
					{
						postTrackInfo(item, LoadedTrack.empty());
					}
				}
				else
				{
					// Other items read their info from the file itself: assets through an asset
					// file descriptor, anything else by uri.
					gettingTrackInfo = item;
					
					InfoFetchListener listener = new InfoFetchListener(this, item);
					
					if (item.isAsset())
					{
						AssetInfoTask localTask = new AssetInfoTask(listener);
						
						infoTask = localTask;
						
						try
						{
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							
							// Asset paths are relative to the playlist folder. For example, folder
							// "music" and uri "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder))
							{
								fileName = folder + "/" + fileName;
							}
							
							AssetFileDescriptor aFD = getAssets().openFd(fileName);
							
							localTask.execute(aFD);
						}
						catch (IOException e)
						{
							// When the asset cannot be opened, the request state is cleared and
							// ShowTrackRunnable2 is posted for the item.
							e.printStackTrace();
							
							infoTask = null;
							gettingTrackInfo = null;
							
							if (handler != null)
					        {
					        	handler.post(new ShowTrackRunnable2(this, item));
					        }
						}
					}
					else
					{
						StreamInfoTask t = new StreamInfoTask(listener);
						
						infoTask = t;
						
						t.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no item to fetch for, an error runnable is posted instead.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorRunnable10(this));
				}
			}
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		// Checks the submenu entry that matches the stored shuffle mode and, further down, the one
		// matching the stored repeat mode.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu submenu = item.getSubMenu();
			
			if (submenu != null)
			{
				PlaylistMode mode = getPlaylistMode();
				int checkId = mode == PlaylistMode.SEQUENTIAL
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on;
				
				MenuItem checkItem = submenu.findItem(checkId);
				
				if (checkItem != null)
				{
					checkItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			SubMenu submenu = item.getSubMenu();
			
			if (submenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int checkId = R.id.repeat_mode_off;
				
				switch (mode)
				{
					case OFF:
						checkId = R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						checkId = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						checkId = R.id.repeat_mode_all;
						break;
				}
				
				MenuItem checkItem = submenu.findItem(checkId);
				
				if (checkItem != null)
				{
					checkItem.setChecked(true);
				}
			}
		}
		
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistIsExpandable)
		{
			AdManager.isAdsEnabled();
			
        	// When the screen returns to an expandable list, an EXPANDED manager status triggers a
        	// fresh expansion and SAVED triggers a reload with a one-day maximum age. Any other
        	// status leaves the list as it is.
        	PlaylistStatus status = Audio123838_PlaylistManager.getStatus(this);
        	
        	if (status == PlaylistStatus.EXPANDED)
        	{
        		expandPlaylist();
        	}
        	else if (status == PlaylistStatus.SAVED)
    		{
    			startPlaylistLoad(24 * 60 * 60 * 1000);
        	}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		
		// The list state is held until onResume applies it to the list view.
		listState = state.getParcelable("listState");
	}
	
	@Override
    protected void onResume()
    {
		super.onResume();
		
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdManager.onActivityResumed(this);
    }
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the instance is being retained across a configuration change; onPause clears
		// the flag.
		retainingInstance = true;
		
		Object retainedObject = super.onRetainNonConfigurationInstance();
		
		return retainedObject;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// The keys written here must match those read back in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		if (gettingTrackInfo != null)
    	{
    		savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
    	}
    	
    	savedInstanceState.putString("LastBad7Html", lastBadHtml);
    	
    	savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	
    	// The dialog's scroll offset is captured only while the dialog is showing.
    	if (showingTrackInfo && trackInfoView != null)
    	{
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		
    		if (scrollView != null)
    		{
    			trackInfoScrollY = scrollView.getScrollY();
    			
    			savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	
    	savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    	savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    	savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    	savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    	savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    	
    	// refreshInProgress is saved under StartProgressWhenActionReady, and onCreate reads it
    	// back into the same field.
    	savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    	savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    	savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    	
    	savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
    protected void onStart()
    {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), lastPlayerType);
		
		// The player type is read from preferences again on each start.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binding happens once per start/stop cycle. serviceBinding stays true until onStop, so a
		// second onStart before the connection arrives does not bind again.
		if (!serviceConnected && !serviceBinding)
		{
			serviceBinding = true;
			
			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
	        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound)
		{
			cacheBound = bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, BIND_AUTO_CREATE);
		}
		
        // Each receiver is created only when its field is null, which onStop restores, so each is
        // registered at most once at a time.
        if (audioServiceReceiver == null)
        {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio123838$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null)
	        {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
        }
        
        if (setRingtoneReceiver == null)
        {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio123838$SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null)
	        {
	        	registerReceiver(setRingtoneReceiver, filter);
	        }
        }
        
        if (playlistManagerReceiver == null)
        {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123838.PlaylistManager.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio123838$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null)
	        {
	        	registerReceiver(playlistManagerReceiver, filter);
	        }
        }
        
        // Syncs the seek bar with the known service state; with no service bound yet, the bar is
        // disabled.
        refreshSeekBar();
    }
	
	@Override
    protected void onStop()
    {
    	super.onStop();
    	
    	// An expandable list is saved on stop, unless the manager is already saving or expanding
    	// it.
    	if (playlistIsExpandable && !Audio123838_PlaylistManager.isSavingOrExpanding(this))
    	{
    		savePlaylist();
    	}
    	
    	if (metadataTask != null)
    	{
    		metadataTask.cancel(true);
    		metadataTask = null;
    	}
    	
    	// Unbinds a completed or pending connection, and resets serviceBinding so the next
    	// onStart binds again.
    	if (serviceConnected || serviceBinding)
		{
			unbindService(serviceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
    	// Clearing audioCacheService makes the context menu actions fall back to starting the
    	// cache service with intents.
    	if (cacheBound)
    	{
    		unbindService(playlistServiceConnection);
    		cacheBound = false;
    		audioCacheService = null;
    	}
		
		if (audioServiceReceiver != null)
        {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
        }
		
		if (setRingtoneReceiver != null)
        {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
        }
		
		if (playlistManagerReceiver != null)
        {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
        }
		
		// The views are dropped so later lookups start afresh. refreshSeekBar reloads the title
		// whenever trackTitleView is null.
		trackTitleView = null;
		
		seekBar = null;
		
		// Hiding the spinner also clears any pending spinner request.
		hideRefreshProgress();
		
	    AdManager.onActivityStopped(this);
    }
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService currentService = audioService;
	}
	
	/**
	 * Builds share text for an item: the title with artist, album and year in brackets, plus the
	 * uri for remote items, or the bare uri when there is no title. For title "Song", artist "A",
	 * no album and year "2001", it builds "Song (A, 2001)" before wrapping.
	 */
	private String buildTrackTitle(AudioItem aAudioItem)
	{
		String trackTitle;
		
		if (aAudioItem != null)
		{
			String werk = aAudioItem.getTitle();
			String artistTitle;
			
			if (werk == null || werk.length() <= 0)
			{
				artistTitle = aAudioItem.getUri();
				
				if (artistTitle != null && artistTitle.length() > 0)
				{
					trackTitle = aAudioItem.getUri();
				}
				else
				{
					trackTitle = "";
				}
			}
			else
			{
				trackTitle = werk;
				
				String artist = aAudioItem.getArtist();
				String album = aAudioItem.getAlbum();
				String year = aAudioItem.getYear();
				
	    		boolean hasArtist = artist != null && artist.length() > 0;
	    		boolean hasAlbum = album != null && album.length() > 0;
	    		boolean hasYear = year != null && year.length() > 0;
	    		
				if (hasArtist || hasAlbum || hasYear)
				{
					trackTitle += " (";
					
					if (hasArtist)
					{
						trackTitle += artist;
						
						if (hasAlbum)
						{
							trackTitle += ", " + album;
						}
						
						if (hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						trackTitle += album;
						
						if (hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else
					{
						trackTitle += year;
					}
					
					trackTitle += ")";
				}
				
				// Remote items get their uri appended after a space.
				if (aAudioItem.isRemote())
				{
					artistTitle = aAudioItem.getUri();
					
					if (trackTitle.length() > 0)
					{
						trackTitle += " ";
					}
					
					trackTitle += artistTitle;
				}
			}
		}
		else
		{
			trackTitle = "";
		}
		
		// A non-empty track text is wrapped in listening_to; an empty one stays empty.
		trackTitle = (trackTitle.length() > 0) ? getString(R.string.listening_to, trackTitle) : "";
		
		return trackTitle;
	}
	
	/**
	 * Uses the service's now-playing text whenever the service has a track, unless that text is
	 * no_track, and appends the uri for remote items. Otherwise it uses the screen's current
	 * playlist item, and an empty result falls back to the app name.
	 */
	private Intent buildShareIntent()
	{
		String statusText = "";
		
		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			
			if (trackTitle != null
				&& trackTitle.length() > 0
				&& !trackTitle.equals(getString(R.string.no_track)))
			{
				statusText = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			
			if (currentItem != null)
			{
				if (currentItem.isRemote())
				{
					String title = currentItem.getUri();
					
					if (statusText.length() > 0)
					{
						statusText += " ";
					}
					
					statusText += title;
				}
			}
		}
		else if (playlist != null)
		{
			int trackNum = playlist.getCurrentIndex();
			
			// -1 means the playlist has no current track.
			if (trackNum != -1)
			{
				statusText = buildTrackTitle(playlist.getCurrentItem());
			}
		}
		
		if (statusText.length() == 0)
		{
			statusText = getString(R.string.listening_to,
				ActionBarHelper.getAppName(this, lastPlayerType));
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
		
		return shareIntent;
	}
	
	private boolean isNewTrack(String title)
	{
		// True for a non-null uri that differs from lastBadHtml.
		return title != null && !title.equals(lastBadHtml);
	}
	
	// True when the cache service holds a local copy of the given track
	boolean isCached(String uri)
	{
		// Checks whether a file exists at the cache service's path for the uri. It returns false
		// without a bound cache service or with a null or empty uri.
		return audioCacheService != null
			&& uri != null
			&& uri.length() > 0
			&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}
	
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
        // Without a telephony manager, the device is treated as having a phone; otherwise
        // PHONE_TYPE_NONE means it has none.
        return telephonyManager == null
        	|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The central test used by the receivers and the controls: true only when a service is bound
	 * and its playlist matches this screen's.
	 */
	final boolean isPlayingPlaylist()
    {
    	return audioService != null
    		&& playlist != null
    		&& playlist.matches(audioService.getPlaylist());
    }
    
	/**
	 * Moves this playlist to the index and starts that track in the service with autoplay off. The
	 * adapter is indexed the same way as the playlist.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
    	{
    		playlist.setCurrentIndex(index);
    	}
    	
		// Needs the list adapter that updateList installs.
		AudioItem dataItem = (AudioItem) getListAdapter().getItem(index);
		
    	if (dataItem != null && audioService != null)
    	{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
        	startService(intent);
        	// Clearing the title view makes the next refreshSeekBar reload the now-playing title.
        	trackTitleView = null;
        	
        	// If the service is not connected yet, it is bound with the same play intent;
        	// refreshSeekBar runs only when a connection already exists.
        	if (!serviceConnected)
        	{
        		serviceBinding = true;
        		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        	}
        	else
        	{
        		refreshSeekBar();
        	}
    	}
	}
	
	/**
	 * Ends a fetch: it clears the request state and posts the dialog task to the main thread.
	 */
	void postTrackInfo(AudioItem aItem, LoadedTrack metadata)
	{
		infoTask = null;
		gettingTrackInfo = null;
		
		if (handler != null)
		{
			handler.post(new ShowSecondaryTrackDialogTask(this, aItem, metadata));
		}
	}
	
	void setTrackInfo(AudioItem item, LoadedTrack metadata)
	{
		// Real metadata, meaning anything but LoadedTrack.empty(), gives a title with the current
		// song two line breaks below the item title, followed by a block of server stats. For
		// example, "Station" with song "X" becomes "Station", a blank line, then "X".
		if (metadata != null && metadata != LoadedTrack.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared, so the dialog shows only the title, server
		// stats and description.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	// Hands the freshly loaded playlist to the service, keeping its current track when it plays the same list
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist activePlaylist = audioService.getPlaylist();
			
			if (activePlaylist != null)
			{
				Playlist.prepareComparison();
				
				// When the service holds a different list object, an unrelated list is left alone,
				// and the method returns without handing over the new one.
				if (!activePlaylist.isSameAs(playlist))
				{
					if (!activePlaylist.matches(newPlaylist))
					{
						return;
					}
					
					// The active list's current index is kept if its item is still the one the
					// service plays. Otherwise the service's current item is searched for in the
					// new list, first by item and then by uri, giving -1 if it is absent.
					int index = activePlaylist.getCurrentIndex();
					
					if (index == -1 || !AudioItem.isSame(activePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						
						if (item != null)
						{
							index = newPlaylist.indexOf(item);
							
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					
					// An index outside the new list leaves the new list's current index unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// The new list takes over the service's player state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			// When the service had no active list, it simply receives the new one here.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	final void refreshSeekBar()
	{
		// Looked up again on each call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	
		if (seekBar != null)
		{
			// The bar is usable only while the service is playing this list.
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack())
		    	{
		    		seekBar.setMax(audioService.getDuration());
		    		
		    		if (trackTitleView == null)
		    		{
		    			setTrackTitle(audioService.getNowPlayingText());
					}
		    		
		    		int position = audioService.getPosition();
			    	
			    	// A position of -1 means none is known, so the bar and time show zero.
			    	if (position != -1)
			    	{
			    		seekBar.setProgress(position);
			    		setCurrentTime(TimeFormatter.format(position));
			    	}
			    	else
			    	{
			    		seekBar.setProgress(0);
			    		setCurrentTime("0:00");
			    	}
			    	
			    	int duration = audioService.getDuration();
			    	
			    	if (duration != -1)
			    	{
			    		setTotalTime(TimeFormatter.format(duration));
			    	}
			    	else
			    	{
			    		setTotalTime("0:00");
			    	}
			    	
			    	// Progress updates start one second later, and only while the service is
			    	// playing.
			    	if (audioService.isPlaying())
		        	{
		        		seekBar.postDelayed(progressUpdater, 1000);
		        	}
				}
				else
		    	{
					seekBar.setProgress(0);
		    	}
				
				// A new listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new SecondarySeekBarListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
    }
	
	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}
	
	void showCurrentTime()
	{
		// Stops the paused blink and leaves the time visible. It does nothing until setCurrentTime
		// has found currentTimeView.
		if (progressTicker != null && currentTimeView != null)
		{
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void blinkCurrentTime()
	{
		if (progressTicker != null)
		{
			progressTicker.start();
		}
	}
	
	/**
	 * Reads the stored mode name, with SEQUENTIAL as the default; the stored name must match a
	 * constant for valueOf. The fallbacks below take the mode from the playlist, then the service,
	 * then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
    {
    	PlaylistMode result = null;
    	SharedPreferences prefs = getSharedPreferences(SHUFFLE_PREFIX, MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
    		String modeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
    		result = PlaylistMode.valueOf(modeName);
    	}
    	
    	if (result == null)
    	{
    		if (playlist != null)
        	{
    			result = playlist.getPlaylistMode();
        	}
        	else if (audioService != null)
        	{
        		result = audioService.getPlaylistMode();
        	}
        	else
        	{
        		result = PlaylistMode.SEQUENTIAL;
        	}
    	}
    	
    	return result;
    }
	
	/**
	 * Works like getPlaylistMode, reading REPEAT_MODE with OFF as the default.
	 */
	final RepeatMode getRepeatMode()
    {
    	RepeatMode result = null;
    	SharedPreferences prefs = getSharedPreferences(SHUFFLE_PREFIX, MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
    		String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
    		result = RepeatMode.valueOf(modeName);
    	}
    	
    	if (result == null)
    	{
    		if (playlist != null)
        	{
    			result = playlist.getRepeatMode();
        	}
        	else if (audioService != null)
        	{
        		result = audioService.getRepeatMode();
        	}
        	else
        	{
        		result = RepeatMode.OFF;
        	}
    	}
    	
    	return result;
    }
    
	final void savePlaylist()
    {
		// The playlist is handed over through the manager's static setCurrentPlaylist, and only
		// the file name travels in the intent. That is why the playlist is set before
		// startService.
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123838.PlaylistManager.action.SAVE", null, this, Audio123838_PlaylistManager.class);
		
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", playlistFileName);
		
		Audio123838_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
    }
	
	private void savePosition()
	{
		// Stores the first visible row and its pixel offset so updateList can restore the exact
		// scroll with setSelectionFromTop. With no rows, the offset is 0.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			
			if (editor != null)
			{
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				
				if (playlist != null)
				{
					// When there is a playlist, its player state name and current index are saved
					// as well.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				// commit writes the values synchronously before returning.
				editor.commit();
			}
		}
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the item is not a live stream, and, for the ringtone type only, that the
	 * device has telephony. Each failure shows its own toast. On success, the item, folder and
	 * type go to SetRingtoneService.
	 */
	private void setAsRingtone(int index, int type)
	{
		String extStorageState = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(extStorageState))
		{
			AudioItem selectedItem = null;
			
			if (playlist != null)
			{
				if (playlist.isValidIndex(index))
				{
					selectedItem = playlist.getItem(index);
				}
				
				if (selectedItem != null)
				{
					if (!selectedItem.getType().isLiveStream())
					{
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE)
			    		{
			        		Intent intent = new Intent(this, SetRingtoneService.class);
			        		
			        		intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", selectedItem);
			        		intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			        		intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
			        		
			        		startService(intent);
			    		}
			    		else
			    		{
			    			// unable to set ringtone on wifi
			            	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			    		}
					}
					else
					{
						// unable to set $1 for live streams
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// could not get selected item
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
			// unable to set $1 without external storage
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
    
    void updatePlayPauseButtons(boolean playing)
    {
    	// A playing state only counts when the service is playing this list, so a foreign list
    	// always shows play. Exactly one of the two buttons ends up visible.
    	playing = playing && isPlayingPlaylist();
    	
    	if (playButton == null)
    	{
    		playButton = (ImageButton) findViewById(R.id.play);
        }
    	
    	if (playButton != null)
    	{
			if (playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
    	}
    	
    	if (pauseButton == null)
    	{
    		pauseButton = (ImageButton) findViewById(R.id.pause);
        }
    	
    	if (pauseButton != null)
    	{
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
    	}
    }
    
    void updateList(ListView listView)
    {
    	if (listView != null)
    	{
    		// The first call creates the adapter; later calls swap the playlist into the existing
    		// one.
    		if (getListAdapter() == null)
    		{
    			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123838);
    			setListAdapter(adapter);
        	}
    		else
    		{
    			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    			
    			if (adapter != null)
    			{
	    			adapter.setPlaylist(playlist);
    			}
    		}
    		
        	SharedPreferences pref = getPreferences(MODE_PRIVATE);
        	
        	if (pref != null)
        	{
	        	// Restores the scroll position saved by savePosition, defaulting to the top of the
	        	// list.
	        	int startPosition = pref.getInt("listIndex", 0);
	        	int startTop = pref.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(startPosition, startTop);
        	}
        	
        	// Runs only once per needsListRefresh request. It starts track 0 when the service is
        	// idle, or when it is paused on some other list.
        	if (needsListRefresh && playlist != null && audioService != null)
        	{
    			boolean playingList = playlist.matches(audioService.getPlaylist());
    			boolean playRequested = audioService.isIdle();
    			
    			// start playing the playlist on this screen
    			if (playRequested
    				|| (audioService.isPaused() && !playingList))
    			{
        			playTrack(0);
    			}
        		
        		needsListRefresh = false;
        	}
    	}
    }
    
    final void setCurrentTime(String time)
    {
    	if (currentTimeView == null)
 		{
 			currentTimeView = (TextView) findViewById(R.id.time_current);
 		}
    	
    	if (currentTimeView != null)
    	{
    		currentTimeView.setText(time);
    	}
    }
    
    private void setPlaylistMode(PlaylistMode mode, String modeMessage)
    {
    	Playlist activePlaylist = null;
    	
    	if (playlist != null)
    	{
    		playlist.setPlaylistMode(mode);
    		
    		// Switching to shuffle reshuffles the screen's list.
    		if (mode == PlaylistMode.SHUFFLE)
    		{
    			playlist.shuffle();
    		}
    	}
    	
    	if (audioService != null)
    	{
    		activePlaylist = audioService.getPlaylist();
    	}
    	
    	if (activePlaylist != null)
    	{
    		activePlaylist.setPlaylistMode(mode);
    		
    		// The service's list is shuffled separately, unless it already has the same order as
    		// the screen's list. Switching to sequential only changes the mode.
    		if (mode == PlaylistMode.SHUFFLE
    			&& (playlist == null
    				|| !activePlaylist.hasSameOrder(playlist)))
    		{
    			activePlaylist.shuffle();
    		}
    	}
    	
    	updateShuffleIndicator(mode);
    	
    	// The mode is persisted so getPlaylistMode returns it next time.
    	SharedPreferences prefs = getSharedPreferences(SHUFFLE_PREFIX, MODE_PRIVATE); 
    	
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		if (editor != null)
	    	{
    			editor.putString("PLAYLIST_MODE", mode.name());
    			editor.commit();
	    	}
    	}
    	
    	if (modeMessage != null && modeMessage.length() > 0)
		{
			showToast(modeMessage);
		}
    }
    
    private void setRepeatMode(RepeatMode mode, String modeMessage)
    {
    	// The mode is applied to the service, the screen's list and the indicator, then persisted
    	// under REPEAT_MODE, with a toast if a message is given.
    	if (audioService != null)
    	{
    		audioService.setRepeatMode(mode);
    	}
    	
    	if (playlist != null)
    	{
    		playlist.setRepeatMode(mode);
    	}
    	
    	updateRepeatIndicator(mode);
    	
    	SharedPreferences prefs = getSharedPreferences(SHUFFLE_PREFIX, MODE_PRIVATE); 
    	
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		if (editor != null)
	    	{
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
	    	}
    	}
    	
    	if (modeMessage != null && modeMessage.length() > 0)
		{
			showToast(modeMessage);
		}
    }
    
    void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView img = (ImageView) this.findViewById(R.id.indicator_repeat);
		
		if (img != null)
		{
			// Any other mode shows the off icon.
			switch (mode)
			{
				case OFF:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				
				case ONE_TRACK:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
					
				case ALL_TRACKS:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
					
				default:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
    
    /**
     * Maps the three RingtoneManager types to their display names for toasts. Any other type
     * throws, but setAsRingtone only ever receives these three from the context menu.
     */
    private String getTypeName(int type)
    {
		String typeName;
		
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
    		throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeName;
	}
    
    final void setTrackTitle(String title)
	{
    	// statusText is updated even when there is no title view, so it is still available to
    	// onSaveInstanceState.
    	statusText = title;
    	
		if (trackTitleView == null)
 		{
 			trackTitleView = (TextView) findViewById(R.id.track_title);
 		}
    	
    	if (trackTitleView != null)
    	{
    		trackTitleView.setText(title);
    	}
	}
    
    private void setTotalTime(String time)
    {
    	if (totalTimeView == null)
 		{
 			totalTimeView = (TextView) findViewById(R.id.time_total);
 		}
    	
    	if (totalTimeView != null)
    	{
    		totalTimeView.setText(time);
    	}
    }
    
    private void showRefreshProgress()
    {
    	// When the menu item is present, the spinner shows at once. Otherwise refreshInProgress
    	// records the request until onCreateOptionsMenu runs.
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	}
    	else
    	{
    		refreshInProgress = true;
    	}
    }
    
    private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			// A single Toast is reused, so a new message replaces the text of the one showing
			// instead of queueing another.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
    
    private void startPlaylistLoad(long aMaxAgeMillisecs)
    {
		// Sends the file name and maximum age to the manager; the receiver handles the broadcasts
		// that result.
		Intent loadIntent = new Intent("com.fennora.faridlatrach.Audio123838.PlaylistManager.action.LOAD", null, this, Audio123838_PlaylistManager.class);
		
		loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", playlistFileName);
		loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", aMaxAgeMillisecs);
    			
		startService(loadIntent);
    }
    
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123838.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio123838_PlaylistManager.class);
		
		// An empty list with this screen's name and modes is published to the manager. The intent
		// carries the resource array ids and asks for a save after expansion.
		PlaylistBuilder builder = new PlaylistBuilder(this)
    		.setName("Audio123838/playlist_576087_608504_123838")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName());
		
		Playlist result = builder.build();

		if (result != null)
		{
			Audio123838_PlaylistManager.setCurrentPlaylist(result);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123838_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123838_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123838_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123838_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", playlistFileName);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// If building fails, the screen reports it and refreshes the list with the playlist it
			// already has.
			Toast.makeText(Audio123838.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	void updateShuffleIndicator(PlaylistMode aShuffleMode)
	{
		ImageView img = (ImageView) this.findViewById(R.id.indicator_shuffle);
		
		if (img != null)
		{
			switch (aShuffleMode)
			{
				case SEQUENTIAL:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
					
				case SHUFFLE:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
					
				default:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Removes the spinner and also cancels any pending request to show it.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(null);
    	}
    	
    	refreshInProgress = false;
	}
}
