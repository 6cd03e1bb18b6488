/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls, and
 * drives a bound player service and cache service from it. onStart binds both services and
 * registers receivers for player, ringtone and playlist-manager broadcasts; onStop saves, unbinds
 * and unregisters them. The playlist is either built at once from resource arrays or, when
 * expandable, requested from Audio123837_PlaylistManager, whose broadcasts later hand the list
 * back to be synced with the service. Shuffle and repeat modes live in shared preferences and are
 * copied to both the screen's list and the service's list.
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

public class Audio123837 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * -1 marks the theme as not yet resolved; onCreate fills it from ActionBarHelper, and it is
	 * then reused by the theme and app-name calls.
	 */
	int themeIndex = -1;
	/**
	 * Name given to each list this screen builds, both the one from resource arrays and the empty
	 * one sent for expansion.
	 */
	static final String PLAYLIST_NAME    = "Audio123837/playlist_576087_608504_123837";

	private PlayerType playbackSource = PlayerType.STREAM;
	
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private MenuItem refreshMenuItem;

	private static HomeAsUpHelper adHelper = new HomeAsUpHelper();
	
	private ImageButton pauseButton;
	private ImageButton playButton;

	/**
	 * One Toast is created lazily and reused by showToast, so a new shuffle or repeat message
	 * replaces the text of the last one.
	 */
	private Toast toast = null;
	
	/**
	 * Null until the player service connection supplies it and again after onDestroy; code here
	 * tests it before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceBound and bindRequested together stop onStart and playTrack from binding twice;
	 * onStop unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean cacheConnected;
	Playlist playlist;
	/**
	 * Decides the playlist path: true sends load and expand requests to the playlist manager,
	 * false builds the list from resources in onCreate. It also gates saving in onStop and
	 * reloading in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	private View trackInfoView;

	/**
	 * Track info dialog contents; they are written in onSaveInstanceState and read back in
	 * onCreate, so a recreated dialog shows the same text and scroll offset.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	/**
	 * Item whose info dialog 3 is loading; showTrackInfo and load failures clear it, and it is
	 * saved so onCreate knows a load was under way.
	 */
	AudioItem trackItemPending;
	
	/**
	 * Set when the spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
	 * then shows it.
	 */
	private boolean refreshInProgress;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no-track string.
	 */
	String statusText;

	private Audio123837$AudioServiceReceiver serviceReceiver;
	private Audio123837$SetRingtoneReceiver ringtoneReceiver;

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;

	private Audio123837$PlaylistManagerReceiver playlistReceiver;
	boolean resumed = false;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there.
	 */
	private final Handler handler = new Handler();

	private ImageView backgroundImage;
	/**
	 * Added to list positions to turn them into playlist indices in row clicks and context menus.
	 */
	private int listOffset;
	
	/**
	 * When set, the next updateListAdapter starts track 0 if the service is idle or paused on
	 * another list, then clears it.
	 */
	boolean needsSync;
	
	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	
	PlaylistLoader pendingAdapterTask;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private PlaybackStateSyncTask loadTask;
	private int lastRotation = -1;
	
	/**
	 * volatile, so a value written on one thread is seen by isNewHtml on another.
	 */
	volatile String lastBadHtml;

	/**
	 * Scroll state read in onRestoreInstanceState and applied once in onResume, then dropped.
	 */
	private Parcelable listState;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Fills the controls stub with music_controls; NO_ID lets the inflated root keep the id
		// from its own layout.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView title = (TextView)controls.findViewById(R.id.track_title);
				if (title != null)
				{
					// A failed color parse leaves the layout's title color.
					try
					{
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// keep the default text color
					}
				}
			}
		}

		// Buttons are looked up once and cached; each listener is set only when the layout has the
		// view, so layouts lacking some controls still work.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}

		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, adHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		// Long presses on rows now call onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123837_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// ARGB color with alpha 0x7f, about half opacity, laid over the background image.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean gettingTrackInfo;
		// On restore, gettingTrackInfo is true when either an info load was pending or the info
		// dialog was open; it later forces a fresh playlist load.
		if (savedInstanceState != null)
		{
			boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackItemPending = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = (trackItemPending != null) ? true : showing;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// Puts the saved title back at once, before the services report again.
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			gettingTrackInfo = false;
		}

		needsSync = false;

		// The choice is made only when the playlist manager is idle; a running load or expansion
		// will broadcast its list anyway.
		if (!Audio123837_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123837_track_types, R.array.Audio123837_track_files);
			// Expandable lists come from the manager: a saved file no older than 86400000 ms (24 ×
			// 60 × 60 × 1000, one day) is accepted, or age 0 while an info dialog is restored.
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// reload immediately when a track info dialog is being restored
				loadPlaylist((!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L);
			}
			else
			{
				// A fixed list from the four resource arrays with the saved shuffle and repeat
				// modes, shown straight away.
				playlist = new PlaylistBuilder(this)
						.setName(PLAYLIST_NAME)
						.addTracks(this, R.array.Audio123837_track_files, R.array.Audio123837_track_titles,
								R.array.Audio123837_track_descriptions, R.array.Audio123837_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else
		{
			// Manager busy: only a fresh start recomputes the expandable flags, since a restore
			// already read them from the bundle.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio123837_track_types, R.array.Audio123837_track_files);
			}
			// The spinner is shown only for an expansion in progress, not for a plain load.
			if (Audio123837_PlaylistManager.isExpanding(this))
			{
				showRefreshSpinner();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}
	
    @Override
    public void onBackPressed()
    {
   		AdManager.onActivityCheck(this);
   		
    	// default behavior
   		super.onBackPressed();
    }

    @Override
	protected void onUserLeaveHint()
	{
    	AudioService service = audioService;
	}

	/**
	 * The same connection objects must be passed to bindService and unbindService, so they are
	 * held as fields for the activity's lifetime.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection5(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection14(this);
	/**
	 * Holds bindService's result, so onStop unbinds only a cache binding that succeeded and a
	 * failed one is tried again in the next onStart.
	 */
	private boolean cacheBound = false;
	TrackInfoTask2 infoTask;
	
	/**
	 * Builds the menu from two resources; the share provider gets an intent built now, so its text
	 * reflects the track at menu creation.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareProviderEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareItent = createShareIntent();
					shareProvider.setShareIntent(shareItent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable lists; a refresh requested before this
		// point turns into a spinner now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshSpinner();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Check the current shuffle and repeat modes
		MenuItem item;
		SubMenu subMenu;
		
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				// Ticks the submenu item matching the saved shuffle mode; any mode other than
				// SEQUENTIAL marks shuffle on.
				PlaylistMode playlistMode = getPlaylistMode();
				int identifier = (playlistMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem menuItem = subMenu.findItem(identifier);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				int identifier = 0;
				RepeatMode repeatMode = getRepeatMode();

				// Unknown repeat modes tick the off item.
				switch (repeatMode)
				{
					case OFF:
						identifier = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						identifier = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						identifier = R.id.repeat_mode_all;
						break;

					default:
						identifier = R.id.repeat_mode_off;
						break;
				}

				MenuItem menuItem = subMenu.findItem(identifier);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

	    final int itemId = item.getItemId();
        switch (itemId)
        {
	        // Shows the no-current-track toast whether or not a playlist exists.
	        case R.id.goto_current_track:
                if (playlist != null)
                {
                	AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

	        case R.id.shuffle_mode_on:
	        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	        	break;

	        case R.id.shuffle_mode_off:
	        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	        	break;

	        case R.id.repeat_mode_off:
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

	        case R.id.share:
	    	    startActivity(createShareIntent());
	    	    handled = true;
	    	    break;

	    	// Saving the scroll position first lets updateListAdapter restore it when the expanded
	    	// list arrives.
	    	case R.id.refresh:
	    		saveListPosition();
	    		expandPlaylist();
	    		handled = true;
	    		break;

	    	case R.id.stop:
	    		if (audioService != null)
	    		{
		    		// Stop is sent as a start command to the service's own class, carrying its
		    		// stop action.
		    		Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    		startService(i);
	    		}
	    		handled = true;
	    		break;
	    }
	    
	    // Items not handled above go to ActionBarHelper and then to the base class.
	    return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// E.g. row 2 with offset 0 plays index 2; negative indices are skipped.
		int index = position + listOffset;
		if (index >= 0)
		{
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// retainingConfig is cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Builds the share text for one item. Example: title "Intro", artist "Band", album "Live" and
	 * URI "x.mp3" give "Intro (Band, Live) x.mp3", wrapped in the listening_to format. With no
	 * title, only the URI is used. With neither, the result is empty.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String trackName = "";
		
		if (item != null)
		{
			String s = item.getTitle();
			if (s != null && s.length() > 0)
			{
				trackName = s;
				
				String artist = item.getArtist();
				boolean hasArtist = (artist != null && artist.length() > 0);
				
				String album = item.getAlbum();
				boolean hasAlbum = (album != null && album.length() > 0);
				
				String year = item.getYear();
				boolean hasYear = (year != null && year.length() > 0);
	
				// Present parts join with ", " inside one pair of parentheses; e.g. no artist,
				// album "Live" and year "1999" give "Intro (Live, 1999)".
				if (hasArtist || hasAlbum || hasYear)
				{
					trackName += " (";
					
	    			if (hasArtist)
					{
						trackName += artist;
	    				if (hasAlbum)
	    					trackName += ", " + album;
	    				if (hasYear)
	    					trackName += ", " + year;
	    			}
	    			else if (hasAlbum)
	    			{
						trackName += album;
	    				if (hasYear)
	    					trackName += ", " + year;
	    			}
	    			else if (hasYear)
	    			{
	    				trackName += year;
	    			}
	
	    			trackName += ")";
	    		}
	
				// Remote items also get their URI after a space, so the shared text includes it.
				if (item.isRemote())
	    		{
	    			if (trackName.length() > 0)
		    			trackName += " ";
					
					trackName += item.getUri();
	    		}
			}
			else
			{
				s = item.getUri();
				if (s != null && s.length() > 0)
				{
					trackName = item.getUri();
				}
    		}
    	}
    	
    	// An empty name returns "", letting callers fall back to the app name.
    	return (trackName.length() > 0) ? getString(R.string.listening_to, trackName) : "";
	}

	private Intent createShareIntent()
	{
		// Priority: the service's current track, then the playlist's selected item, then the app
		// name. The service's text is skipped when it is the no-track string; e.g. a remote track
		// with text "Intro" gives listening_to("Intro") followed by a space and its URI.
		String name = "";
		
		// if there's a track playing or paused,
		// use that in the intent.
		if (audioService != null && audioService.hasTrack())
		{
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0)
			{
				if (!trackName.equals(getString(R.string.no_track)))
					name = getString(R.string.listening_to, trackName);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote())
			{
    			if (name.length() > 0)
	    			name += " ";
				
    			name += item.getUri();
    		}
    	}
    	else if (playlist != null && playlist.getCurrentIndex() != -1)
    	{
			// otherwise, create the intent with the
    		// current selected item in the playlist.
    		AudioItem item = playlist.getCurrentItem();
    		name = buildNowPlayingText(item);
    	}
    	
		// The fallback keeps EXTRA_TEXT non-empty by wrapping the app name for the current theme.
		if (name.length() == 0)
		{
			String text = ActionBarHelper.getAppName(this, themeIndex);
			name = getString(R.string.listening_to, text);
		}

        // Plain-text ACTION_SEND that any sharing app can accept.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, name);
        return intent;
	}

	private void startSetRingtone(int position, int type)
	{
		// requires mounted external storage
		boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// Checks run in order: storage, playlist, valid item, not a live stream, then a phone
		// radio, which is needed only for the ringtone type; each failure shows its own toast.
		if (storageAvailable)
		{
			if (playlist != null)
			{
				AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						String typeLabel = getTypeLabel(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel), Toast.LENGTH_LONG).show();
					}
					else if (hasPhoneRadio() || type != RingtoneManager.TYPE_RINGTONE)
					{
                    	// The service gets the item, its playlist folder and the RingtoneManager
                    	// type; its result broadcasts reach SetRingtoneReceiver.
                    	Intent setRingtone = new Intent(this, SetRingtoneService.class);
            			setRingtone.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
            			setRingtone.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            			setRingtone.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
            			startService(setRingtone);
					}
					else
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
			// getTypeLabel throws for types other than ringtone, notification and alarm; each
			// caller in this class passes one of those three.
			String typeLabel = getTypeLabel(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
	    boolean handled = true;
	    
	    // The item id is the list row, set in onCreateContextMenu, and the group id names the
	    // action; an id of -1 goes to the base class.
	    int identifier = item.getItemId();
	    if (identifier != -1)
	    {
	    	identifier += listOffset;

	    	switch (item.getGroupId())
			{
		        case 1:
		    		// Each flag is checked again here, so a disabled action does nothing even if
		    		// its item exists.
		    		if (ringtoneEnabled)
		    			startSetRingtone(identifier, RingtoneManager.TYPE_RINGTONE);
		        	break;
		        	
		        case 2:
		    		if (notificationEnabled)
		    			startSetRingtone(identifier, RingtoneManager.TYPE_NOTIFICATION);
		        	break;
		        	
		        case 3:
		    		if (alarmEnabled)
		    			startSetRingtone(identifier, RingtoneManager.TYPE_ALARM);
		        	break;
		        	
		    	case 4:
		    		if (shareEnabled)
		    		{
		                Intent intent = null;
		    			// Shares one row's text, falling back to the app name when the item yields
		    			// none.
		    			if (playlist != null)
		                {
		                	AudioItem item2 = playlist.getItem(identifier);
		                	if (item2 != null)
		                	{
		            			String name = buildNowPlayingText(item2);
		            			if (name.length() == 0)
		            			{
			            			String text = ActionBarHelper.getAppName(this, themeIndex);
			            			name = getString(R.string.listening_to, text);
		            			}

		                        intent = new Intent(Intent.ACTION_SEND);
		                        intent.setType("text/plain");
		                        intent.putExtra(Intent.EXTRA_TEXT, name);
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
		    				startActivity(intent);
		    		}
		    		break;
		    		
	    		case 6:
	                if (playlist != null)
	                {
	    	    		// show a progress dialog while the track info loads
	                	AudioItem item2 = playlist.getItem(identifier);
	                	if (item2 != null)
	                	{
	                		item2.getType().isLiveStream();
	    	    			// Dialog 3's onPrepareDialog reads trackItemPending and starts the
	    	    			// info load.
	    	    			trackItemPending = item2;
	    	    			showDialog(3);
	                	}
	    	    	}
	    			break;
	    			
            	case 11:
                    if (playlist != null)
                    {
                    	AudioItem item2 = playlist.getItem(identifier);
                    	// Only cacheable, non-live items are downloaded; the bound cache service
                    	// is called directly, otherwise a DOWNLOAD intent starts it. Group 11
                    	// passes autoplay true, group 12 passes false.
                    	if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream())
                    	{
            	    		if (audioCacheService != null)
            	    			audioCacheService.download(item2.getUri(), false, true);
            	    		else
            	    		{
	            	    		// call service to handle download
        	            		String fromUri = item2.getUri();

	            	    		Intent download = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    	    				download.putExtra("com.fennora.faridlatrach.extra.FROM_URI", fromUri);
	    	            		download.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
	            	    		this.startService(download);
            	    		}
                    	}
                    }
                    break;

            	case 12:
                    if (playlist != null)
                    {
                    	AudioItem item2 = playlist.getItem(identifier);
                    	if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream())
                    	{
            	    		if (audioCacheService != null)
            	    			audioCacheService.download(item2.getUri(), false, false);
            	    		else
            	    		{
	            	    		// call service to handle download
        	            		String fromUri = item2.getUri();

	            	    		Intent download = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    	    				download.putExtra("com.fennora.faridlatrach.extra.FROM_URI", fromUri);
	    	            		download.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
	            	    		this.startService(download);
            	    		}
                    	}
                    }
                    break;

            	case 13:
                    // Cancelling needs a bound cache service; there is no intent path for it.
                    if (playlist != null && audioCacheService != null)
                    {
                    	AudioItem item2 = playlist.getItem(identifier);
                    	if (item2 != null)
                    	{
                    		audioCacheService.cancelDownload(item2.getUri());
                    	}
                    }
                    break;

            	case 19:
                    if (playlist != null)
                    {
                    	AudioItem item2 = playlist.getItem(identifier);
                    	if (item2 != null)
                    	{
            	    		// Deletion uses the bound service when present, else a DELETE intent.
            	    		if (audioCacheService != null)
            	    			audioCacheService.deleteItem(item2.getUri());
            	    		else
            	    		{
	            	    		// call service to handle the deletion
            	            	String uri = item2.getUri();
	            	    		Intent delete = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    	            		delete.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
	            	    		this.startService(delete);
            	    		}
                    	}
                    }
                    break;
		    		
	            case 14:
		        	playTrack(identifier);
	            	break;

		        case 15:
		        	playTrack(identifier);
		        	break;

		        case 16:
		        	if (audioService != null && playlist != null)
		        	{
		        		// Pause and stop act only when this row is the service's current track in
		        		// the same list; autoplay is switched off before the command is sent.
		        		boolean pauseCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(identifier);
				        if (pauseCurrent)
				        {
			        		audioService.refresh();
			        		audioService.setAutoPlay(false);

			        		Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					        startService(i);
	            		}
			        }
		        	break;

		        case 17:
		        	if (audioService != null && playlist != null)
		        	{
		        		boolean stopCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(identifier);
				        if (stopCurrent)
				        {
				    		audioService.refresh();
				    		audioService.setAutoPlay(false);

				    		Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					        startService(i);
	            		}
		        	}
		        	break;
		        	
		        case 18:
		        	if (audioService != null && playlist != null)
		        	{
		        		boolean changed;
		        		// Reset: the current track seeks to 0 and its cached progress is zeroed;
		        		// any other row only has its cached progress zeroed, which needs the cache
		        		// service. Rows are redrawn only when something changed.
		        		boolean reset = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(identifier);
				        if (reset)
					    {
			        		audioService.refresh();
			        		audioService.setAutoPlay(false);
			        		audioService.seekTo(0);
			
	                	    if (audioCacheService != null)
	                	    {
	                    		audioCacheService.setProgress(playlist.getItemUri(identifier), 0);
	                	    }
	                	    changed = true;
			            }
				        else if (audioCacheService != null)
				        {
				        	audioCacheService.setProgress(playlist.getItemUri(identifier), 0);
				        	changed = true;
				        }
				        else
				        {
				        	changed = false;
				        }
				        
        				if (changed)
        				{
			            	BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        			if (adapter != null)
		        				adapter.notifyDataSetChanged();
		        		}
		        	}
		        	break;

		        default:
		        	handled = super.onContextItemSelected(item);
		        	break;
			}
	    }
	    else
	    {
	    	handled = super.onContextItemSelected(item);
	    }
	    
		return handled;
	}

	static boolean showDefaults = true;

	void updatePlayPauseButtons(boolean isStreaming)
	{
		// Pause shows only when isStreaming is true and the service plays this list; e.g. true
		// while the service plays another list still shows play.
		boolean isPlaying = (isStreaming && isPlayingPlaylist());
		
		// Show exactly one of the {play, pause} buttons
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	boolean isNewHtml(String html)
	{
		// Null gives false; any other string counts as new unless it equals lastBadHtml.
		boolean changed = html != null && !html.equals(lastBadHtml);
		return changed;
	}

	boolean isCached(String uri)
	{
		// False when the cache service is unbound or the URI is empty; otherwise true only if the
		// cache file exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	void setTrackInfo(AudioItem item, LoadedTrack loadedTrack)
	{
		// LoadedTrack.empty() is compared by reference as the no-data marker. With data, a song
		// title is appended after a blank line, and the shoutcast text has five lines: online or
		// offline (status 0 is offline), current and unique listeners, peak, max and bitrate.
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty())
		{
			String newline = System.getProperty("line.separator");
			if (loadedTrack.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + loadedTrack.getSongTitle();
			else
				trackInfoTitle = item.getTitle();

			trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							loadedTrack.getCurrentListeners(), loadedTrack.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners, loadedTrack.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners, loadedTrack.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate, loadedTrack.getBitrate()))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are cleared, so the dialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(final AudioItem item, final LoadedTrack loadedTrack)
	{
		// Clearing the task and pending item first means a saved state no longer records this load
		// as running.
		infoTask = null;
		trackItemPending = null;
		
		// hand the result over to the UI thread
		if (handler != null)
		{
			// The dialog is opened from a runnable on handler's thread.
			handler.post(new ShowTrackDialogTask(this, item, loadedTrack));
		}
	}

	void updateShuffleIndicator(PlaylistMode mode)
	{
		// Control the shuffle indicator
		ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
		if (image != null)
		{
			// Anything other than SHUFFLE shows the off icon.
			switch (mode)
			{
				case SEQUENTIAL:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
					
				case SHUFFLE:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
					
				default:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	private void setPlaylistMode(PlaylistMode mode, String msg)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		
		// The service's list gets the same mode; it is reshuffled only when its order differs from
		// the just-shuffled screen list, so a list both share is not shuffled twice.
		Playlist playlist2 = (audioService != null) ? audioService.getPlaylist() : null;
		if (playlist2 != null)
		{
			playlist2.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				if (playlist == null || !playlist2.hasSameOrder(playlist))
					playlist2.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		
		// Put the new shuffle mode into our internal prefs
		SharedPreferences mode1 = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (mode1 != null)
		{
			SharedPreferences.Editor editor = mode1.edit();
			if (editor != null)
			{
				// Stored by enum name for getPlaylistMode to read back with valueOf; commit writes
				// synchronously.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Menu selections pass null, so only indicator taps show a toast.
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}
	
	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
		if (image != null)
		{
			switch (mode)
			{
				case OFF:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
					
				case ONE_TRACK:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
					
				case ALL_TRACKS:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
					
				default:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, String msg)
	{
        // Unlike the shuffle mode, the repeat mode is set on the service itself rather than on its
        // list.
        if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);
		
		// Put the new repeat mode into our internal prefs
		SharedPreferences mode1 = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (mode1 != null)
		{
			SharedPreferences.Editor editor = mode1.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0)
		{
			showToast(msg);
		}
	}
	
	void playTrack(int position)
	{
		// Marks the chosen index current before the service receives the list.
		if (playlist != null)
		{
        	// Set the new track
        	playlist.setCurrentIndex(position);
		}

    	// Reads the item from the adapter, which onCreate or a playlist broadcast must already
    	// have set.
    	AudioItem item = (AudioItem)getListAdapter().getItem(position);
    	if (item != null)
		{
	        if (audioService != null)
	        {
        		// Hands over the screen's list and sends the play action with the index; autoplay
        		// is turned off first.
        		audioService.setPlaylist(playlist);
        		audioService.refresh();
        		audioService.setAutoPlay(false);
	        	
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
		        startService(i);
	
		        // Dropping the cached title view makes the next updateSeekBar call setTrackTitle
		        // with the service's now-playing text.
		        this.trackTitleView = null;
		        // When not yet bound, the play intent is also used to bind; otherwise the seek bar
		        // is refreshed now.
		        if (!this.serviceBound)
				{
		            this.bindRequested = true;
			        bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
	        }
		}
	}
	
	private void showToast(String text)
	{
		if (text != null && (text.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
	
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void setTimeTotal(String text)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
		{
			timeTotalView.setText(text);
		}
    }

	private String getTypeLabel(int type)
	{
		String typeLabel = null;
		
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
			
		default:
			// Unknown types throw, so callers must pass one of the three RingtoneManager
			// constants.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeLabel;
	}
	
	final void setTimeCurrent(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
    }

	final void expandPlaylist()
	{
		Intent loadOrExpand = new Intent("com.fennora.faridlatrach.Audio123837.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123837_PlaylistManager.class);
 		
 		// An empty list with the saved modes is registered as the manager's current list, and the
 		// EXPAND request carries the resource array ids and the file name; PlaylistManagerReceiver
 		// reads the result back through getCurrentPlaylist when PLAYLIST_EXPANDED arrives.
 		Playlist newList = new PlaylistBuilder(this)
				.setName(PLAYLIST_NAME)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();

 		if (newList != null)
 		{
 			Audio123837_PlaylistManager.setCurrentPlaylist(newList);
 			loadOrExpand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123837_track_files);
 			loadOrExpand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123837_track_titles);
 			loadOrExpand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123837_track_descriptions);
      		loadOrExpand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123837_track_types);
 	 		loadOrExpand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123837_playlist.json");
 	 		loadOrExpand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
 	 		startService(loadOrExpand);
 			
 			// The spinner stays until hideRefreshSpinner runs on the expanded or error broadcast,
 			// or in onStop.
 			showRefreshSpinner();
 		}
 		else
 		{
            // If no list could be built, a toast is shown and the current list is redrawn.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
 		}
    }

	final void setTrackTitle(String text)
	{
		// statusText is updated even when the view is missing, so it can be saved and restored.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// The preference wins, defaulting to OFF; valueOf throws on a stored name that is not
			// a RepeatMode. The fallback below runs only when no preferences object is returned.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		
		return mode;
	}
	
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;

		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// Same pattern as getRepeatMode, defaulting to SEQUENTIAL.
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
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
	    // Stores the first visible row and its top offset in pixels; e.g. row 12 scrolled 30 px
	    // off the top stores 12 and -30, which updateListAdapter feeds to setSelectionFromTop.
	    int index = getListView().getFirstVisiblePosition();
	    View view = getListView().getChildAt(0);
	    int top = (view == null) ? 0 : view.getTop();
	    
	    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    if (prefs != null)
	    {
		    SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
		        editor.putInt("listIndex", index);
		        editor.putInt("listTop", top);
		        // The player state name and current index are stored too when a list exists.
		        if (playlist != null)
		        {
			        PlayerState state = playlist.getPlayerState();
			        editor.putString("playerState", state.name());
		        	editor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
    			editor.commit();
			}
	    }
	}

	void updateListAdapter(ListView lv)
	{
		if (lv != null)
		{
			// The adapter is created once and later given each new list, so the ListView keeps the
			// same adapter instance.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123837));
			}
			else
	        {
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	        	if (adapter != null)
	        	{
	        		adapter.setPlaylist(playlist);
	        	}
	        }

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		    if (prefs != null)
		    {
		        int index = prefs.getInt("listIndex", 0);
		        int top = prefs.getInt("listTop", 0);
			    // Applies the saved scroll position, or the top of the list (0, 0) when none is
			    // stored.
			    getListView().setSelectionFromTop(index, top);
		    }

			// did we refresh the list while playing?
			if (needsSync && playlist != null && audioService != null)
			{
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				// Starts track 0 when the service is idle, or when it is paused on a different
				// list.
				if (audioService.isIdle() || (audioService.isPaused() && !sameList))
				{
					playTrack(0);
				}
				// Cleared so a later adapter update does not start playback again.
				needsSync = false;
			}
		}
	}

	void syncServicePlaylist(Playlist newList)
	{
		// Hands newList to the service, keeping the service's current track and state where
		// possible.
		if (audioService != null && newList != null)
		{
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null)
			{
				// If the service's list is not the screen's list, newList replaces it only when
				// their contents match, and the current index is found again. The old index is
				// kept when it still points at the service's current item; otherwise the item is
				// looked up in newList by object, then by URI. E.g. old index 3 now holds another
				// track and the current item sits at 5 in newList, so 5 becomes current.
				Playlist.prepareComparison();
				if (!oldList.isSameAs(playlist))
				{
					// the service keeps its own list when the contents differ
					if (!oldList.matches(newList))
						return;

					int index = oldList.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(oldList.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem current = audioService.getCurrentItem();
						if (current != null)
						{
							index = newList.indexOf(current);
							if (index == -1)
								index = newList.indexOfUri(current.getUri());
						}
						else
						{
							index = -1;
						}
					}

					if (newList.isValidIndex(index))
						newList.setCurrentIndex(index);
				}
				// The service's player state is copied onto newList whenever the service already
				// had a list.
				newList.setPlayerState(audioService.getState());
			}

			// With no previous service list, newList is set without any matching.
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	@Override
	protected void onPause()
	{
	    AdManager.onActivityPaused(this);
	    
		super.onPause();

        // Scroll position and player state are saved on every pause, ready for the next
        // updateListAdapter.
        saveListPosition();

		retainingConfig = false;
	}
	
	private void loadPlaylist(long maxAgeMillisecs)
	{
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes the
		// receiver call expandPlaylist.
		Intent load = new Intent("com.fennora.faridlatrach.Audio123837.PlaylistManager.action.LOAD", null, this, Audio123837_PlaylistManager.class);
		load.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123837_playlist.json");
		load.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(load);
	}

	final boolean isPlayingPlaylist()
	{
		// True only when the service is bound, a list exists and the service holds the same list.
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}

	private boolean hasPhoneRadio()
	{
		boolean hasRadio = false;
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager the device is treated as having a radio.
		if (tm != null)
			hasRadio = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		else
			hasRadio = true;

		return hasRadio;
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Keys here must match those read in onCreate, including "LastBad7Html".
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackItemPending != null)
		{
			outState.putParcelable("GettingTrackInfo", trackItemPending);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is measured only while the dialog is open; when it is closed nothing
		// is stored and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		// The pending-spinner flag is saved under "StartProgressWhenActionReady".
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (this.listState != null)
		{
			// Applied once, then cleared so later resumes keep the user's scrolling.
			getListView().onRestoreInstanceState(listState);
			this.listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable)
		{
			AdManager.isAdsEnabled();
			// Only expandable lists are refreshed: an EXPANDED status re-expands, SAVED reloads
			// the file if it is at most one day old, and other statuses do nothing.
			PlaylistStatus status = Audio123837_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAgeMillisecs = 24 * 60 * 60 * 1000; // days * hrs/day * mins/hr * secs/min * msecs/sec
				loadPlaylist(maxAgeMillisecs);
			}
		}
	}

	final void hideRefreshSpinner()
	{
		// Removing the action view brings back the plain refresh item.
		if (refreshMenuItem != null)
    		refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}
	
	private void showRefreshSpinner()
	{
		// Without a refresh item yet, remember to show
		// the spinner once the menu is created.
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

	void resetSeekBar()
	{
		// Resets the bar and the time text to the start, e.g. after a stop.
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	void stopTimeBlink()
	{
		// Nothing happens unless the time view has been found; when it has, the time text is left
		// visible after the ticker stops.
		if (progressUpdater != null && timeCurrentView != null)
		{
			progressUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink()
	{
		if (progressUpdater != null)
		{
			progressUpdater.start();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		AdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		this.playbackSource = PodcastPreferences.getPlayerType(this);
		
		// Binding is guarded so a bind still in progress is not repeated; PLAYER_TYPE 0 is sent
		// with the START action.
		if (!this.serviceBound && !bindRequested)
		{
			this.bindRequested = true;
			Intent i = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
	        bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound)
		{
			cacheBound = bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start and unregistered in onStop, so broadcasts
		// reach the screen only between those calls.
		if (this.serviceReceiver == null)
		{
			IntentFilter serviceFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
	        serviceFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        serviceFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
	        serviceFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
	        serviceFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
	        serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        this.serviceReceiver = new Audio123837$AudioServiceReceiver(this);
			if (this.serviceReceiver != null)
			{
		        registerReceiver(this.serviceReceiver, serviceFilter);
			}
		}
		
		if (this.ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        this.ringtoneReceiver = new Audio123837$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null)
			{
		        registerReceiver(this.ringtoneReceiver, ringtoneFilter);
			}
		}
		
		if (this.playlistReceiver == null)
		{
			IntentFilter playlistFilter = new IntentFilter("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        this.playlistReceiver = new Audio123837$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null)
			{
		        registerReceiver(this.playlistReceiver, playlistFilter);
			}
		}

        // Brings the seek bar up to date if the service is already bound.
        updateSeekBar();
	}

	final void savePlaylist()
	{
		Intent save = new Intent("com.fennora.faridlatrach.Audio123837.PlaylistManager.action.SAVE", null, this, Audio123837_PlaylistManager.class);
		save.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123837_playlist.json");
 		// The list is registered with the manager before the SAVE request, which names the file.
 		Audio123837_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();

		// A save is not requested while the manager reports it is already saving or expanding.
		if (playlistExpandable && !Audio123837_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (this.loadTask != null)
		{
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		
		// Unbinds the same connection objects used in onStart; audioService itself is kept until
		// onDestroy.
		if (this.serviceBound || this.bindRequested)
		{
			unbindService(this.serviceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (cacheBound)
		{
			unbindService(playlistConnection);
			cacheBound = false;
			audioCacheService = null;
		}
		
		if (this.serviceReceiver != null)
		{
			unregisterReceiver(this.serviceReceiver);
			this.serviceReceiver = null;
		}
		
		if (this.ringtoneReceiver != null)
		{
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		if (this.playlistReceiver != null)
		{
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		
		// Cached views are dropped so setTrackTitle and updateSeekBar look them up again after a
		// restart.
		this.trackTitleView = null;
		this.seekBar = null;

		// Also clears refreshInProgress, so a new menu starts without a spinner.
		hideRefreshSpinner();

		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onDestroy()
	{
	    AdManager.onActivityDestroyed(this);
	    
		super.onDestroy();
        
        AudioService temp = this.audioService;
        
        if (infoTask != null)
    	{
    		// Cancels a running track info load and drops its pending item.
    		infoTask.cancel(true);
    		infoTask = null;
    	}

		trackItemPending = null;
		
        if (progressUpdater != null)
        {
            // Stops the time ticker before audioService is released.
            progressUpdater.stop();
        }
        this.audioService = null;
        
		if (this.backgroundImage != null)
		{
			// Releases the background drawables along with the view reference.
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    // Menu items use the raw row position as their id, and onContextItemSelected adds
	    // listOffset back.
	    int position = info.position + listOffset;
	    String title = null;

	    if (playlist != null && playlist.isValidIndex(position))
	    {
		    AudioItem item = playlist.getItem(position);
		    
	    	if (item != null)
	    	{
	    		title = item.getTitle();
	    		
	    		// Must match the group ids handled in onContextItemSelected
	    		menu.setHeaderTitle(title);
	    		// Track info is offered only when the row has an item; the ringtone item also
	    		// needs a phone radio.
	    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	}
	    	else
	    	{
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }

	    	if (ringtoneEnabled && hasPhoneRadio())
	    	{
	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	    	}

	    	if (notificationEnabled)
	    	{
	    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	    	}
	    	
	    	if (alarmEnabled)
	    	{
	    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    	}

	    	if (shareEnabled)
	    	{
	    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	    	}
	    }
	}

	final void updateSeekBar()
	{
    	// Looked up on every call, since onStop clears the field.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null)
    	{
    		// disable the seekbar when the track is unknown,
    		// but don't hide it
    		if (audioService != null && isPlayingPlaylist())
    		{		        
    			seekBar.setEnabled(true);
    			// With a track, the bar spans the duration and shows the position; a position or
    			// duration of -1 shows 0:00.
    			if (audioService.hasTrack())
    			{
    				seekBar.setMax(audioService.getDuration());
    				if (this.trackTitleView == null)
    					setTrackTitle(audioService.getNowPlayingText());

    				int position = audioService.getPosition();
    				if (position != -1)
    				{
		    			seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
    				}
    				else
    				{
    					seekBar.setProgress(0);
						setTimeCurrent("0:00");
    				}
    				
    				int currentDuration = audioService.getDuration();
    				if (currentDuration != -1)
    					setTimeTotal(TimeFormatter.format(currentDuration));
					else
						setTimeTotal("0:00");

					// Only start the updater while playing
					if (audioService.isPlaying())
					{
						// seekUpdater runs one second later, and only while playing.
						seekBar.postDelayed(this.seekUpdater, 1000);
					}
    			}
    			else
    			{
    				seekBar.setProgress(0);
    			}

    			// A new listener is attached on each call.
    			seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));

				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
    		}
    		else
    		{
    			seekBar.setEnabled(false);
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
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its fields.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new PlaybackClickFlagListener(this))
						.setOnCancelListener(new PlaybackCancelFlagListener(this))
						.create();
				break;

			case 3:
			{
				// Dialog 3 only shows progress; the load itself starts in onPrepareDialog.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new PlaybackCancelTaskListener(this));
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == 2)
		{
		    // Each section's heading, line and text are shown together when the value is non-empty
		    // and hidden together otherwise.
		    if (this.showingTrackInfo && this.trackInfoView != null)
		    {
			    TextView title = (TextView)this.trackInfoView.findViewById(R.id.title_text);
			    if (title != null)
			    {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						title.setText(trackInfoTitle);
					else
					    title.setText(getString(R.string.track_has_no_title));
			    }
			    
		    	// Artist
			    View heading = this.trackInfoView.findViewById(R.id.artist_heading);
			    View line = this.trackInfoView.findViewById(R.id.artist_line);
			    TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);

		    	if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
			    {
		    		if (heading != null)
		    			heading.setVisibility(View.VISIBLE);
		    		if (line != null)
		    			line.setVisibility(View.VISIBLE);
				    if (textView != null)
				    {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
				    }
			    }
				else
				{
		    		if (heading != null)
		    			heading.setVisibility(View.GONE);
		    		if (line != null)
		    			line.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
				}

			    // Album
			    heading = this.trackInfoView.findViewById(R.id.album_heading);
			    line = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);

		    	if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
			    {
		    		if (heading != null)
		    			heading.setVisibility(View.VISIBLE);
		    		if (line != null)
		    			line.setVisibility(View.VISIBLE);
				    if (textView != null)
				    {
				    	textView.setText(this.trackInfoAlbum);
				    	textView.setVisibility(View.VISIBLE);
				    }
			    }
		    	else
		    	{
		    		if (heading != null)
		    			heading.setVisibility(View.GONE);
		    		if (line != null)
		    			line.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
		    	}
		    	
			    // Year
			    heading = this.trackInfoView.findViewById(R.id.year_heading);
			    line = this.trackInfoView.findViewById(R.id.year_line);
			    textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);

		    	if (this.trackInfoYear != null && trackInfoYear.length() > 0)
				{
		    		if (heading != null)
		    			heading.setVisibility(View.VISIBLE);
		    		if (line != null)
		    			line.setVisibility(View.VISIBLE);
				    if (textView != null)
				    {
				    	textView.setText(this.trackInfoYear);
				    	textView.setVisibility(View.VISIBLE);
				    }
				}
		    	else
		    	{
		    		if (heading != null)
		    			heading.setVisibility(View.GONE);
		    		if (line != null)
		    			line.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
		    	}
		    	
		    	// the shoutcast endpoint
			    heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
			    line = this.trackInfoView.findViewById(R.id.shoutcast_line);
			    textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);

		    	if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
			    {
		    		if (heading != null)
		    			heading.setVisibility(View.VISIBLE);
		    		if (line != null)
		    			line.setVisibility(View.VISIBLE);
				    if (textView != null)
				    {
				    	textView.setText(this.trackInfoShoutcast);
				    	textView.setVisibility(View.VISIBLE);
				    }
			    }
		    	else
		    	{
		    		if (heading != null)
		    			heading.setVisibility(View.GONE);
		    		if (line != null)
		    			line.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
		    	}

			    // Description
			    heading = this.trackInfoView.findViewById(R.id.description_heading);
			    line = this.trackInfoView.findViewById(R.id.description_line);
			    textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);

		    	if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
		    	{
		    		if (heading != null)
		    			heading.setVisibility(View.VISIBLE);
		    		if (line != null)
		    			line.setVisibility(View.VISIBLE);

		    		if (textView != null)
				    {
			    		textView.setText(this.trackInfoDescription);
			    		textView.setVisibility(View.VISIBLE);

			    		// Restoring the scroll offset is posted so it runs after the dialog has
			    		// been laid out.
			    		ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
				        if (scrollView != null)
				            scrollView.post(new ScrollToOffsetTask(this, scrollView));
				    }
		    	}
		    	else
		    	{
		    		if (heading != null)
		    			heading.setVisibility(View.GONE);
		    		if (line != null)
		    			line.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
		    	}
		    }
		}
		else if (id == 3)
		{
			AudioItem item = trackItemPending;
			if (item != null)
			{
        		// Non-live assets are opened at folder/name, e.g. folder "audio" and URI "a.mp3"
        		// open "audio/a.mp3", or at just the name when the folder is null or empty; other
        		// non-live items load info from their URI.
        		if (!item.getType().isLiveStream())
				{
	    			trackItemPending = item;
	    			TrackInfoReadyCallback callback = new TrackInfoReadyCallback(this, item);
			        if (item.isAsset())
			        {
			            AssetInfoTask task = new AssetInfoTask(callback);
			            this.infoTask = task;
				        try
						{
					        String name = item.getUri();
					        String directory = (playlist != null) ? playlist.getFolder() : null;
					        String path = (directory != null && !"".equals(directory)) ? directory + "/" + name : name;
					        
					        AssetManager assets = getAssets();
							AssetFileDescriptor assetFileDescriptor = assets.openFd(path);
				        	task.execute(assetFileDescriptor);
						}
				        catch (IOException e)
						{
				        	// notify the main thread to report the error
				        	e.printStackTrace();
				        	// If the asset cannot be opened, the pending state is cleared and
				        	// ShowTrackInfoTask is posted with the item.
				        	infoTask = null;
				        	trackItemPending = null;
				    		if (handler != null)
				    		{
				    			handler.post(new ShowTrackInfoTask(this, item));
				    		}
						}
			        }
			        else
			        {
			            StreamInfoTask task = new StreamInfoTask(callback);
			            this.infoTask = task;
			        	task.execute(item.getUri());
			        }
				}
				else if (this.isNewHtml(item.getUri()))
        		{
    				// Live streams fetch metadata only when the URI is not lastBadHtml; otherwise
    				// the dialog shows with no loaded data.
    				trackItemPending = item;
					PlaybackErrorListener3 callback = new PlaybackErrorListener3(this, item);
			        MetadataTask task = new MetadataTask(callback);
	                this.infoTask = task;
        			task.execute(item.getUri());
        		}
        		else
        		{
                	// no metadata to load; show the stream without it
					showTrackInfo(item, LoadedTrack.empty());
        		}
			}
			else
			{
				// With no pending item, an error toast is posted.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorToast3(this));
				}
			}
		}
	}
	
    @Override
	public void onClick(View view)
    {
    	if (view != null)
    	{
    		int id = view.getId();
    		// Play hands the screen's list to the service and starts at its current index, or at 0
    		// without a list.
    		if (id == R.id.play)
    		{
    			if (this.audioService != null)
    			{
					this.audioService.setPlaylist(playlist);
            		this.audioService.refresh();

    				Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
    				i.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
    				i.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
    		        startService(i);
    			}
    		}
    		else if (id == R.id.pause)
    		{
    			if (this.audioService != null)
    			{
    				Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
    				startService(i);
				}
    		}
    		else if (id == R.id.stop)
        	{
    			if (this.audioService != null)
    			{
    				Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
    				startService(i);
	        	}
        	}
    		else if (id == R.id.prev)
    		{
    			// While the service plays this list, previous and next go to it; otherwise only
    			// the screen's selection moves and the rows are redrawn.
    			if (this.isPlayingPlaylist())
    			{
    				Intent i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
    				startService(i);
    			}
        		else if (this.playlist != null)
        		{
        			this.playlist.previous();
	            	BaseAdapter adapter = (BaseAdapter)getListAdapter();
        			if (adapter != null)
        				adapter.notifyDataSetChanged();
        		}
        		else
        		{
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
    		}
        	else if (id == R.id.next)
        	{
        		if (this.isPlayingPlaylist())
        		{
    				Intent i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
    				startService(i);
    			}
        		else if (this.playlist != null)
        		{
        			this.playlist.next(AdvanceReason.MANUAL);
	            	BaseAdapter adapter = (BaseAdapter)getListAdapter();
        			if (adapter != null)
        				adapter.notifyDataSetChanged();
        		}
        		else
        		{
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        	}
            else if (id == R.id.indicator_shuffle_box)
            {
        		// Shuffle taps toggle between SEQUENTIAL and SHUFFLE and show a toast.
        		if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        			setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        		else
        			setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        	}
        	else if (id == R.id.indicator_repeat_box)
            {
              	// Change the repeater state
        		RepeatMode mode = getRepeatMode();
        		// Repeat taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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

    /**
     * Started by startTimeBlink and stopped by stopTimeBlink and onDestroy.
     */
    ProgressTicker2 progressUpdater = new ProgressTicker2(new VisibilityToggleTask(this));
    /**
     * Posted by updateSeekBar one second after each refresh while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateTask2(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}
