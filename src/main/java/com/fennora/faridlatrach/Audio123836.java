/*
 * Shows one playlist as a list with transport controls, driving playback through a bound
 * AudioService and downloads through a bound AudioCacheService. When the resource arrays make the
 * playlist expandable, onCreate, onRestart and the refresh action send LOAD, EXPAND or SAVE
 * intents to Audio123836_PlaylistManager. That manager's static current playlist carries the
 * result, which Audio123836$PlaylistManagerReceiver adopts. Otherwise onCreate builds the playlist
 * from the arrays at once. Services are bound and receivers registered in onStart and released in
 * onStop. Shuffle and repeat modes live in shared preferences and are copied onto both the local
 * and the service playlist.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
 * List screen for one playlist, with player controls driven by AudioService. The playlist is
 * either built at once from resource arrays, or, when expandable, loaded and expanded by
 * Audio123836_PlaylistManager, which reports back through broadcasts. Ringtone, share, cache and
 * track-info actions work on single rows.
 */
public class Audio123836 extends SherlockListActivity implements View.OnClickListener {
	/** Handed to AudioService.setAutoPlay when the player connection adopts or sets the playlist. */
	static boolean autoPlay = true;
	/**
	 * Dialog ids for showDialog. Preparing DIALOG_LOADING_INFO starts the info fetch, and
	 * DIALOG_TRACK_INFO is filled from the trackInfo fields.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_INFO = 3;
	/**
	 * File name sent with each LOAD, EXPAND and SAVE request made here.
	 */
	private static final String CACHE_FILENAME = "Audio123836_playlist.json";
	private static final String EXTRA_TRACK_INDEX = "com.fennora.faridlatrach.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.fennora.faridlatrach.extra.PLAYER_TYPE";
	/**
	 * Name given to each playlist this activity builds: the fixed one in onCreate and the empty
	 * one in expandPlaylist.
	 */
	private static final String PLAYLIST_URL = "Audio123836/playlist_576087_608504_123836";
	/**
	 * Maximum age sent with ordinary loads: 86,400,000 ms = 24 × 60 × 60 × 1000, one day. onCreate
	 * sends 0 instead when it must restore a dialog or an info fetch.
	 */
	private static final long AUTOUPDATE_STALE_MILLISECS = 86400000;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; STATE_LIST_STATE alone
	 * is read in onRestoreInstanceState.
	 */
	private static final String STATE_GETTING_INFO = "GettingTrackInfo";
	private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_REFRESH_PROGRESS = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_STATUS_TEXT = "StatusText";
	
	/**
	 * Shared preferences file holding the two mode keys below. The list position goes to
	 * getPreferences, which is a separate per-activity file.
	 */
	private static final String THEME_NAME = "com.fennora.faridlatrach.AudioActivity";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * ARGB color laid over the background image: alpha 0x7F is 127 of 255, so the dark gray is
	 * about half transparent.
	 */
	private static final int FROSTING_COLOR = 0x7F333333;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once.
	 */
	int themeIndex = -1;
	
	private Toast toast = null;
	Playlist playlist;
	AudioService audioService;
	AudioCacheService cacheService;
	TrackInfoTask2 infoTask;
	/**
	 * serviceBound and bindPending together keep onStart from binding twice. bindPending is set
	 * when bindService is called, and onStop clears both.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * Holds bindService's return value, so onStop unbinds only when the bind was accepted.
	 */
	boolean cacheBound;
	boolean blinkVisible = false;
	/** Item whose track info is being fetched */
	AudioItem pendingItem;
	/**
	 * Filled by applyTrackInfo and shown by onPrepareDialog; they are saved in the instance state
	 * so the info dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	PlaylistLoader playlistLoader;
	private CacheStateSyncTask cacheSyncTask;
	/**
	 * True when the resource arrays call for the playlist manager. It decides whether onStop saves
	 * and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Switches checked both when the context and options menus are built and when their items are
	 * handled; all start enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Created with the activity on the main thread; track-info results and errors are posted to
	 * it.
	 */
	private final Handler handler = new Handler();
	private MenuItem refreshMenuItem;
	/**
	 * When set, updateList plays track 0 once a playlist and a service are both present; onCreate
	 * starts it false.
	 */
	boolean pendingRestore;
	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * applies it.
	 */
	private boolean refreshPending;
	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to a row position to get a playlist index. Context menu items carry the bare row
	 * position as id, and onContextItemSelected adds this back.
	 */
	private int listOffset;
	
	/** Saved list view state, restored in onResume. */
	private Parcelable listState;
	
	/** Track info URL that is not requested again. */
	volatile String lastBadHtml;

	// Player control views
	SeekBar seekBar;
	TextView blinkView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;

	boolean showingTrackInfo;
	private View trackInfoView;
	
	/**
	 * Each receiver is created and registered in onStart only while its field is null, then
	 * unregistered and nulled in onStop.
	 */
	private Audio123836$AudioServiceReceiver audioServiceReceiver;
    private Audio123836$SetRingtoneReceiver ringtoneReceiver;
	private Audio123836$PlaylistManagerReceiver playlistReceiver;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// AdManager is told before the default back handling runs.
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		// An item id of -1 goes straight to the superclass. Any other id is a row position, turned
		// into a playlist index by adding listOffset. Each known group ends with handled = true,
		// while an unknown group returns the superclass result directly.
		if (itemId != -1) {
			final int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1: // Set Ringtone
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Set notification sound
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Set alarm sound
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					// Share uses describeItem's text for the row, or a listening-to line with the
					// app name when that text is empty. A missing playlist or item shows a toast
					// and starts nothing.
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String text = describeItem(selectedItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
			case 6: // Track info
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Must be set before showDialog, because preparing DIALOG_LOADING_INFO
						// reads pendingItem to start the fetch.
						pendingItem = selectedItem;
						showDialog(DIALOG_LOADING_INFO);
					}
				}
				break;
			case 11: // Cache and play
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Only cacheable items that are not live streams are downloaded. A bound
						// cache service is called directly; otherwise a DOWNLOAD intent starts
						// AudioCacheService. The last download argument and the AUTOPLAY extra are
						// true here and false for group 12.
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getType().isLiveStream()) {
								if (cacheService != null) { 
									cacheService.download(selectedItem.getUri(), false, true);
								} else {
									final Intent cacheIntent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
									cacheIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;				
			case 12: // Cache for later
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getType().isLiveStream()) {
								if (cacheService != null) { 
									cacheService.download(selectedItem.getUri(), false, false);
								} else {
									final Intent cacheIntent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
									cacheIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;				
			case 13: // Cancel caching
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && cacheService != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14: // Play selected track
				playTrack(index);
				break;
			case 15: // Play selected track
				playTrack(index);
				break;
			case 16: // Pause selected track
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the service holds this same playlist and the
					// chosen row is its current index; any other row is ignored. Auto-play is
					// switched off before the intent is sent.
					boolean servicePlayingPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (servicePlayingPlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(
								audioService.getPauseAction(),
								null,
								this, audioService.getClass());
						startService(intent);			
					}
				}
				break;
			case 17: // Stop selected track
				if (audioService != null && playlist != null) {
					boolean servicePlayingPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (servicePlayingPlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(
								audioService.getStopAction(),
								null,
								this, audioService.getClass());
						startService(intent);			
					}
				}
				break;
			case 18: // Reset selected track
				if (audioService != null && playlist != null) {
					// For the current row the player seeks to 0 and the cache service's stored
					// progress is zeroed. For any other row only the stored progress is zeroed,
					// which needs a bound cache service. The list is redrawn only when one of
					// these happened.
					boolean reset = false;
					boolean servicePlayingPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (servicePlayingPlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) { 
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						reset = true;
					} else if (cacheService != null) { 
						cacheService.setProgress(playlist.getItemUri(index), 0);
						reset = true;
					}
					if (reset) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();								
						}
					}
				}
				break;
			case 19: // Delete cached
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Deletion goes directly to a bound cache service, or otherwise through a
						// DELETE intent to AudioCacheService.
						if (cacheService != null) { 
							cacheService.deleteItem(selectedItem.getUri());
						} else {
							final Intent cacheIntent = new Intent(
								"com.fennora.faridlatrach.AudioCache.action.DELETE",
								null,
								getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			// setInflatedId(-1) gives the inflated controls root no id.
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(-1);
			final View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A bad color string throws IllegalArgumentException, and the title keeps
						// its default color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (final IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}
		}
		// Looked up only if still null, matching the lazy lookup in updatePlayPauseButtons.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		final ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}
		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}
		// The theme is looked up once. The action bar then gets that theme and the home-as-up
		// setting for the list screen.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			final boolean actionBarOverlay = false;
			final boolean backText = homeAsUpHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, actionBarOverlay, backText);
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		boolean needRestore = false;
		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123836_background_image);
		}
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(FROSTING_COLOR);
		}
		// needRestore becomes true when the info dialog was showing or an info fetch was in
		// progress. It later forces a fresh load with max age 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			needRestore = needRestore || showingTrackInfo;
			lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
			pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_INFO);
			if (pendingItem != null) {
				needRestore = true;
			}
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null) {
				// The saved status text goes back into the title view at once.
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean(STATE_REFRESH_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}
		pendingRestore = false;
		// While the manager is already loading or expanding, no new request is sent, and the
		// result arrives through the playlist receiver. Only an expansion shows the spinner.
		// Expandability is computed here only on a first start, since a restored bundle already
		// carries it.
		if (Audio123836_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123836_track_types, R.array.Audio123836_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio123836_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// An expandable playlist is loaded through the manager. A fixed playlist is built at
			// once from the four resource arrays with the stored modes and shown.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123836_track_types, R.array.Audio123836_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				final long maxAge = needRestore ? 0 : AUTOUPDATE_STALE_MILLISECS;
				loadPlaylist(maxAge);
			} else {
				final PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
				playlist = playlistBuilder.setName(PLAYLIST_URL).addTracks(this, 
						R.array.Audio123836_track_files,
						R.array.Audio123836_track_titles,
						R.array.Audio123836_track_descriptions,
						R.array.Audio123836_track_types
					).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
				updateList(listView);
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);
		ThemeHelper.apply(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu comes from the list view registered in onCreate. Nothing is
		// added for an index outside the playlist.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				// Track info is offered only when the row has an item. The other entries follow
				// their switches, and the ringtone entry also needs isPhoneIdle.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				if (isPhoneIdle()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			final LayoutInflater factory = LayoutInflater.from(this);
			// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view. OK and cancel both go to listeners built with the activity.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickFlagListener(this))
				.setOnCancelListener(new DialogCancelFlagListener(this))
				.create();
			break;
		case DIALOG_LOADING_INFO:
			final ProgressDialog loadingInfoDialog = new ProgressDialog(this);
			loadingInfoDialog.setMessage(getString(R.string.getting_track_info));
			loadingInfoDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to DialogCancelTaskListener, which holds the
			// activity.
			loadingInfoDialog.setOnCancelListener(new DialogCancelTaskListener(this));
			dialog = loadingInfoDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final int menuResId = R.menu.audio_list_options_menu;
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(menuResId, menu);
		// With the share switch on, the action provider gets an intent built now from the current
		// track and keeps its history in share_history.xml. Otherwise the share item is removed.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept only when refresh is needed; a spinner requested earlier is
		// shown now that the item exists.
		if (needRefreshAction) {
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);		
		super.onDestroy();
		// The running info task is cancelled with interruption, and the pending item and ticker
		// are dropped with it.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		if (progressTicker != null) {
			progressTicker.stop();
		}
		this.audioService = null;
		// The background view's drawables are cleared and its reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A row maps to a playlist index by adding listOffset; a negative result starts nothing.
		final int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent;
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		// Shuffle items leave handled false, so ActionBarHelper and the superclass still see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items are applied, and counted as handled, only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		// Each handler is tried in turn, so ActionBarHelper sees only items this switch left
		// unhandled.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);		
		super.onPause();
		// The list position and current track go to preferences on each pause, so updateList can
		// restore the scroll position later.
		saveListPosition();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the info dialog from the trackInfo fields each time it is shown. Each optional
		// section (heading, line and text) is visible only for a non-empty value, and a missing
		// title shows track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}			

				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view rather than run now, so it runs after this
							// preparation returns.
							scrollView.post(new ScrollToPositionTask3(this, scrollView));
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
		} else if (id == DIALOG_LOADING_INFO) {
			// Showing the loading dialog starts the fetch for pendingItem. Results and errors
			// reach the UI through callbacks and runnables that hold the activity.
			final AudioItem selectedItem = pendingItem;
			if (selectedItem != null) {
				if (selectedItem.getType().isLiveStream()) { // Live stream item
					// A live stream URL equal to lastBadHtml is not queried again; the empty
					// LoadedTrack is posted through postTrackInfo instead.
					if (isNewHtml(selectedItem.getUri())) {
						pendingItem = selectedItem;
						final SecondTrackErrorListener callback = new SecondTrackErrorListener(this, selectedItem);
						final MetadataTask metadataTask = new MetadataTask(callback);
						infoTask = metadataTask;
						metadataTask.execute(selectedItem.getUri());
					} else {
						postTrackInfo(selectedItem, LoadedTrack.empty());
					}
				} else { // Media item
					pendingItem = selectedItem;
					final SecondInfoLoadedCallback callback = new SecondInfoLoadedCallback(this, selectedItem);
					// Assets are opened under the playlist folder when one is set: folder "music"
					// with URI "a.mp3" opens "music/a.mp3". If opening fails, the task and pending
					// item are cleared and an error runnable is posted instead.
					if (selectedItem.isAsset()) { // Local asset
						final AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						infoTask = assetInfoTask;
						try {
							String audioPath = selectedItem.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								audioPath = folder + "/" + audioPath;
							}
							final AssetFileDescriptor afd = getAssets().openFd(audioPath);
							assetInfoTask.execute(afd);
						} catch (final IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								final SecondShowTrackDialogRunnable errorCommand = new SecondShowTrackDialogRunnable(this, selectedItem);
								handler.post(errorCommand);
							}
						}
					} else { // URL stream
						// Any other media item is queried by URL.
						final StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						infoTask = streamInfoTask;
						streamInfoTask.execute(selectedItem.getUri());
					}
				}
			} else {
				// No pending item: the error toast is shown.
				if (handler != null) {
					final SecondInfoErrorRunnable trackDialogCommand 
					= new SecondInfoErrorRunnable(this);
					handler.post(trackDialogCommand);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Ticks the shuffle and repeat sub-menu entries matching the modes in preferences; an
		// unknown repeat mode ticks Off.
		final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			final SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				final PlaylistMode playlistMode = getPlaylistMode();
				final int modeItemId = (playlistMode == PlaylistMode.SEQUENTIAL)
					? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				final MenuItem shuffleCheckedItem = shuffleSubMenu.findItem(modeItemId);
				if (shuffleCheckedItem != null) {
					shuffleCheckedItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			final SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int modeItemId;
				switch (repeatMode) {
				case OFF:
					modeItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeItemId = R.id.repeat_mode_all;
					break;
				default:
					modeItemId = R.id.repeat_mode_off;
					break;
				}
				final MenuItem repeatCheckedItem = repeatSubMenu.findItem(modeItemId);
				if (repeatCheckedItem != null) {
					repeatCheckedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on return. An EXPANDED status expands again, a
		// SAVED status loads with the one-day max age, and any other status leaves the playlist
		// alone.
		if (playlistExpandable) {
			final PlaylistStatus playlistStatus = Audio123836_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				final long maxAge = AUTOUPDATE_STALE_MILLISECS;
				loadPlaylist(maxAge);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore ListView scroll position
		listState = savedInstanceState.getParcelable(STATE_LIST_STATE);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then dropped, so later resumes do not jump back to this scroll
		// position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept both in the bundle and in listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST_STATE, listState);
		// Stored only while a fetch is in progress; onCreate treats its presence as a reason to
		// restore.
		if (pendingItem != null) {
			outState.putParcelable(STATE_GETTING_INFO, pendingItem);
		}
		outState.putString(STATE_LAST_BAD_HTML, lastBadHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is read only while the info dialog is showing.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				final View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_REFRESH_PROGRESS, refreshPending);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        // The player is bound with a START action and player type 0, and only when it is neither
        // bound nor waiting for a bind.
        if (!serviceBound && !bindPending) {
			bindPending = true;
			final Intent bindIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
	        bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // A false result leaves cacheBound false, so onStop skips the unbind.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
		// Registered only when the field is null, so a second onStart without an onStop does not
		// register twice.
		if (audioServiceReceiver == null) {
			final IntentFilter playerFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			playerFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			playerFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			playerFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			playerFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123836$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, playerFilter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio123836$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio123836$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		// Brings the seek bar and time texts up to date for a service that may already be playing.
		updateSeekBar();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && playlist != null && !Audio123836_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// bindPending also triggers the unbind, covering a bind whose connection has not been
		// reported yet.
		if (serviceBound || bindPending) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}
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
		// The cached views are dropped so updateSeekBar and setTrackTitle look them up again after
		// a restart; any refresh spinner is removed as well.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);		
	}

	@Override
	public void onClick(View source) {
		if (source != null) {
			final int id = source.getId();
			Intent intent;
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service and starts at its current index, or
					// at 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					final int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
					intent.putExtra(EXTRA_PLAYER_TYPE, 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service when it plays this playlist. Otherwise only
				// the local current index moves and the list is redrawn, with no playback.
				if (isServicePlayingPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();								
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();								
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF → ONE_TRACK → ALL_TRACKS → OFF and shows a toast for the new
				// mode.
				final RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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

	private String describeItem(AudioItem item) {
		// Builds the text as the title, then any artist, album and year in parentheses, then the
		// URI for remote items, all wrapped in listening_to. For title "Song", artist "Ann", no
		// album and year "1999", the middle part is "Song (Ann, 1999)". Without a title only the
		// URI is used, and with neither the result is empty and callers substitute their own text.
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					// Title followed by the known details in parentheses
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (item.isRemote()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	private void setRingtone(int index, int type) {
		// Needs mounted external storage, a playlist and an item at a valid index. Live streams
		// are refused, and only the ringtone type also needs isPhoneIdle. SetRingtoneService
		// receives the item, the playlist folder and the type.
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				final boolean valid = playlist.isValidIndex(index);
				AudioItem selectedItem = null;
				if (valid) {
					selectedItem = playlist.getItem(index);
				}
				if (selectedItem != null) {
					final boolean isLiveStream = selectedItem.getType().isLiveStream();
					if (isLiveStream) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
							ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						if (isPhoneIdle() || type != RingtoneManager.TYPE_RINGTONE) {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
				ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAge) {
		// Sends maxAge as the MAX_AGE_MILLISECS extra; the playlist receiver handles the LOADED
		// and NOT_LOADED broadcasts.
		final Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123836.PlaylistManager.action.LOAD", 
				null, 
				this, Audio123836_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", CACHE_FILENAME);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void updateList(ListView listView) {
		// The adapter is created once and afterwards given the new playlist. The scroll position
		// saved under listIndex and listTop is applied on each call, defaulting to the top.
		if (listView != null) {
			if (getListAdapter() == null) {
				final int resId = R.layout.audio_list_row_audio123836;
				final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, resId);
				setListAdapter(adapter);
			} else {	
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			final SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				final int restoreIndex = 0; 
				final int index = settings.getInt("listIndex", restoreIndex);
				final int top = settings.getInt("listTop", 0);
				final ListView listView1 = getListView();
				listView1.setSelectionFromTop(index, top);
			}
			// Starts track 0 when the service is idle, or paused on a different playlist. The flag
			// is cleared once both are present, whether or not playback started.
			if (pendingRestore && playlist != null && audioService != null) {
				final boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist()); 
				if (audioService.isIdle() ||
					(audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				pendingRestore = false;
			}
		}
	}

	private void playTrack(int index) {
		// The local index is set first, then the row's item is read from the list adapter at the
		// same index. Nothing is sent without an item or a service.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final BaseAdapter adapter = (BaseAdapter) getListAdapter();
		final AudioItem selectedItem = (AudioItem) adapter.getItem(index);
		if (selectedItem != null) {
			if (audioService != null) {
				// The service gets this playlist and a PLAY intent for the index, with auto-play
				// off. If the service is not bound, the same intent is used to bind again;
				// otherwise the seek bar is refreshed at once.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				final Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					this, audioService.getClass());
				intent.putExtra(EXTRA_TRACK_INDEX, index);
				startService(intent);
				// Clearing the view makes the next updateSeekBar rewrite the title from the
				// service.
				trackTitleView = null;
				if (!serviceBound) {
					bindPending = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);							
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	private void postTrackInfo(AudioItem selectedItem, LoadedTrack loadedTrack) {
		// Clears the fetch state first, then posts the result to the main-thread handler.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			final TrackLoadedRunnable2 playTrackCommand 
				= new TrackLoadedRunnable2(this, selectedItem, loadedTrack);
			handler.post(playTrackCommand);
		}
	}

	private boolean isNewHtml(String url) {
		// False for a null URL or one equal to lastBadHtml, true otherwise.
		boolean isNew = false;
		if (url != null) {
			if (!url.equals(lastBadHtml)) {
				isNew = true;
			}
		}
		return isNew;
	}

	private void updateShuffleIndicator(PlaylistMode mode) {
		// Any mode other than SHUFFLE shows the off icon.
		final ImageView startIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (startIcon != null) {
			int iconResId;
			switch (mode) {
			case SEQUENTIAL:
				iconResId = R.drawable.ic_indicator_shuffle_off;
				startIcon.setImageDrawable(getResources().getDrawable(iconResId));
				break;
			case SHUFFLE:
				iconResId = R.drawable.ic_indicator_shuffle_on;
				startIcon.setImageDrawable(getResources().getDrawable(iconResId));
				break;
			default:
				iconResId = R.drawable.ic_indicator_shuffle_off;
				startIcon.setImageDrawable(getResources().getDrawable(iconResId));
				break;
			}
		}
	}

	private void setPlaylistMode(PlaylistMode mode, String toast) {
		// Choosing shuffle reshuffles the local playlist each time.
		if (playlist != null) {
	    	playlist.setPlaylistMode(mode);
	    	if (mode == PlaylistMode.SHUFFLE) {
	    		playlist.shuffle();
	    	}
		}
    	// The service playlist gets the same mode. In shuffle mode it is reshuffled only when its
    	// order differs from the local playlist, or when there is no local playlist, so a matching
    	// order is kept.
    	Playlist servicePlaylist = (audioService != null)
    		? audioService.getPlaylist() : null;
    	if (servicePlaylist != null) {
    		servicePlaylist.setPlaylistMode(mode);
	    	if (mode == PlaylistMode.SHUFFLE) {
	    		final boolean needsShuffle = (playlist != null) 
	    			? !servicePlaylist.hasSameOrder(playlist) : true;
	    		if (needsShuffle) {
	    			servicePlaylist.shuffle();	    			
	    		}
	    	}
    	}
    	updateShuffleIndicator(mode);
		// Committed synchronously to the THEME_NAME preferences, where getPlaylistMode reads it.
		final SharedPreferences settings = getSharedPreferences(THEME_NAME, MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
	    	showToast(toast);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		final ImageView startIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (startIcon != null) {
			int iconResId;
			switch (mode) {
			case OFF:
				iconResId = R.drawable.ic_indicator_repeat_off;
				startIcon.setImageDrawable(getResources().getDrawable(iconResId));
				break;
			case ONE_TRACK:
				iconResId = R.drawable.ic_indicator_repeat_one;
				startIcon.setImageDrawable(getResources().getDrawable(iconResId));
				break;
			case ALL_TRACKS:
				iconResId = R.drawable.ic_indicator_repeat_all;
				startIcon.setImageDrawable(getResources().getDrawable(iconResId));
				break;
			default:
				iconResId = R.drawable.ic_indicator_repeat_off;
				startIcon.setImageDrawable(getResources().getDrawable(iconResId));
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, String toast) {
		// The mode goes to the service and the playlist, then to the indicator and to preferences,
		// where getRepeatMode reads it back.
		if (audioService != null) {
	    	audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		final SharedPreferences settings = getSharedPreferences(THEME_NAME, MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
	    	showToast(toast);
		}
	}

	private void updatePlayPauseButtons(boolean requestPlaying) {
		// Pause shows only when playing is requested and the service plays this playlist. When
		// both buttons exist, exactly one is visible.
		final boolean playing = requestPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a new message replaces the text on screen instead of
			// queueing another.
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
		final String name;
		// Only the three types used by setRingtone have names; any other value throws
		// IllegalArgumentException.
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTime(String text) {
		// The current-time text; stopTimeBlinking uses the same view.
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(text);
		}
	}

	final void expandPlaylist() {
		// Publishes an empty playlist carrying the name, modes and owner class as the manager's
		// current playlist. It then sends EXPAND with the resource array ids and
		// SAVE_AFTER_EXPANDING, and shows the spinner. If building fails, a toast appears and the
		// list is redrawn with the existing playlist.
		final Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123836.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(), Audio123836_PlaylistManager.class);
		final PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
		final Playlist servicePlaylist = playlistBuilder.setName(PLAYLIST_URL)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName()).build();
		if (servicePlaylist != null) {
			Audio123836_PlaylistManager.setCurrentPlaylist(servicePlaylist);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123836_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123836_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123836_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123836_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", CACHE_FILENAME);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	final void setTrackTitle(String text) {
		// Kept even without a view, so onSaveInstanceState can store it.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final RepeatMode getRepeatMode() {
		// The mode comes from preferences, defaulting to OFF when none is stored. valueOf throws
		// IllegalArgumentException for a stored name that matches no constant. The playlist,
		// service and OFF fallbacks run only when getSharedPreferences returns null.
		RepeatMode mode = null;
    	final SharedPreferences settings = getSharedPreferences(THEME_NAME, MODE_PRIVATE);
    	if (settings != null) {
    		mode = RepeatMode.valueOf(settings.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
    	}
    	if (mode == null) {
            if (playlist != null) {
            	mode = playlist.getRepeatMode();
            } else {
            	if (audioService != null) {
            		mode = audioService.getRepeatMode();
            	} else {
            		mode = RepeatMode.OFF;
            	}
            }
    	}
		return mode;
	}

	final PlaylistMode getPlaylistMode() {
		// Same lookup as getRepeatMode, with SEQUENTIAL as the default.
		PlaylistMode mode = null;
    	final SharedPreferences settings = getSharedPreferences(THEME_NAME, MODE_PRIVATE);
    	if (settings != null) {
    		mode = PlaylistMode.valueOf(settings.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
    	}
    	if (mode == null) {
            if (playlist != null) {
            	mode = playlist.getPlaylistMode();
            } else {
            	if (audioService != null) {
            		mode = audioService.getPlaylistMode();
            	} else {
            		mode = PlaylistMode.SEQUENTIAL;
            	}
            }
    	}
		return mode;
	}

	private void saveListPosition() {
		// Stores the first visible row and the pixel offset of its top. A row scrolled 40 pixels
		// out of view gives listTop -40, which setSelectionFromTop in updateList reproduces. The
		// player state name and current index are stored with it.
		final int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		final int top = (view == null) ? 0 : view.getTop();
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Whether the audio service is playing this activity's playlist.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null 
			&& playlist != null 
			&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Built with the activity. playerConnection is what onStart binds and onStop unbinds, and
	 * progressUpdate is what updateSeekBar posts with a one-second delay.
	 */
	private ServiceConnection playerConnection = new SecondPlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new SecondCacheServiceConnection(this);
	ProgressTicker2 progressTicker = new ProgressTicker2(new SecondBlinkRunnable(this));
    Runnable progressUpdate = new SecondProgressUpdater(this);

	private boolean isPhoneIdle() {
		// True when the device reports a phone type other than PHONE_TYPE_NONE, and also when no
		// TelephonyManager is available.
		boolean idle = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		if (telephonyManager != null) {
			idle = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return idle;
	}
	
	private Intent buildShareIntent() {
		// Prefers the service's now-playing text, skipped when it equals the no_track string, plus
		// the URI of a remote current item. Without a service track it describes the playlist's
		// current item. The app-name line is the last fallback.
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 
				&& !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem selectedItem = audioService.getCurrentItem();
			if (selectedItem != null) {
				final boolean uriShared = selectedItem.isRemote();
				if (uriShared) {
					if (text.length() > 0) {
						text += " ";
					}
					text += selectedItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}			
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// The spinner needs the refresh menu item. Before the menu exists, the request waits in
		// refreshPending for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		// Clearing refreshPending as well keeps a request made before the menu existed from
		// showing later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	final void updateSeekBar() {
    	// Looked up on every call because onStop drops the reference. The bar is enabled only
    	// while the service plays this playlist. Position and duration become the progress and the
    	// two time texts, with -1 shown as 0:00, and a new SeekBarListener7 is attached each time.
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
	        if (audioService != null && isServicePlayingPlaylist()) {
	        	seekBar.setEnabled(true);
	            if (audioService.hasTrack()) {
			    	final int maxPosition = audioService.getDuration();
			    	seekBar.setMax(maxPosition);
	            	if (trackTitleView == null) {
	    				setTrackTitle(audioService.getNowPlayingText());
	            	}
	    			final int currentPosition = audioService.getPosition();
	    			if (currentPosition != -1) {
	    				seekBar.setProgress(currentPosition);
	    				final String currentTimeFormatted = TimeFormatter.format(currentPosition);
	    				setCurrentTime(currentTimeFormatted);
	    			} else {
	    				seekBar.setProgress(0);
		    			final String zeroSecondsText = "0:00";
	    				setCurrentTime(zeroSecondsText);
	    			}
	    			final int totalTime = audioService.getDuration();
	    			if (totalTime != -1) {
	    				final String totalTimeFormatted = TimeFormatter.format(totalTime);
	    				setTotalTime(totalTimeFormatted);
	    			} else {
		    			final String zeroSecondsText = "0:00";
	    				setTotalTime(zeroSecondsText);
	    			}
	            	// While playing, progressUpdate is posted to run on the bar one second later.
	            	if (audioService.isPlaying()) {
				    	final long delayMilliseconds = 1000;
				    	seekBar.postDelayed(progressUpdate, delayMilliseconds);
	            	}
	        	} else {
	        		seekBar.setProgress(0);
	        	}
	        	final SeekBarListener7 seekBarListener = new SeekBarListener7(this);
	        	seekBar.setOnSeekBarChangeListener(seekBarListener);
	        	updatePlayPauseButtons(audioService.isPlaying());
	        } else {
	        	seekBar.setEnabled(false);
	        }
    	}
	}

	final void savePlaylist() {
		// The intent carries only the file name, so the playlist is set as the manager's static
		// current playlist before SAVE is sent.
		Intent intent;
		intent = new Intent(
			"com.fennora.faridlatrach.Audio123836.PlaylistManager.action.SAVE",
			null,
			this, Audio123836_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", CACHE_FILENAME);
		Audio123836_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Helpers for the receivers, listeners and tasks of this activity

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshList(Audio123836 activity, ListView listView) {
		activity.updateList(listView);
	}

	static void applyTrackInfo(Audio123836 activity, AudioItem item, LoadedTrack loadedTrack) {
		// With a loaded track, a non-empty song title follows the item title after two line
		// separators. The shoutcast text then lists online status (from a non-zero status),
		// current and unique listeners, peak, maximum and bitrate, one per line. Without one, only
		// the item title remains and the shoutcast section is empty. Artist, album and year are
		// always cleared, so onPrepareDialog hides them.
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (loadedTrack.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
				.append(loadedTrack.getStatus() != 0
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_current_listeners,
					Integer.valueOf(loadedTrack.getCurrentListeners()),
					Integer.valueOf(loadedTrack.getUniqueListeners())))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(loadedTrack.getPeakListeners())))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_max_listeners,
					Integer.valueOf(loadedTrack.getMaxListeners())))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(loadedTrack.getBitrate())))
				.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	static boolean isCached(Audio123836 activity, String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the path
		// the service reports.
		return activity.cacheService != null && uri != null && uri.length() > 0
			&& new File(activity.cacheService.getCacheFilePath(uri)).exists();
	}

	static void dispatchTrackInfo(Audio123836 activity, AudioItem item, LoadedTrack loadedTrack) {
		activity.postTrackInfo(item, loadedTrack);
	}

	static void syncServicePlaylist(Audio123836 activity, Playlist newPlaylist) {
		// Hands newPlaylist to the service while keeping the service's track. If the service
		// playlist is neither the activity's own nor a match for newPlaylist, the method returns
		// without touching the service. The player state is copied over before the service gets
		// newPlaylist and refreshes. The playlist receiver calls this right after storing
		// newPlaylist in activity.playlist.
		if (activity.audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isSameAs(activity.playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Keep the service's current track selected in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// Example: if the service is at index 3 but item 3 is not its current item, or
					// the index is -1, that item is searched in newPlaylist first as an item, then
					// by URI. Found at 5, index 5 is selected; an invalid result leaves the index
					// alone.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						final AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void refreshPlayPauseButtons(Audio123836 activity, boolean requestPlaying) {
		activity.updatePlayPauseButtons(requestPlaying);
	}

	static boolean isNewHtmlUrl(Audio123836 activity, String url) {
		return activity.isNewHtml(url);
	}

	static void resetTrackInfoScroll(Audio123836 activity) {
		activity.trackInfoScrollY = 0;
	}

	static void clearPendingItem(Audio123836 activity) {
		activity.pendingItem = null;
	}

	static void clearInfoTask(Audio123836 activity) {
		activity.infoTask = null;
	}

	static void stopTimeBlinking(Audio123836 activity) {
		// Stops the ticker and leaves the time text visible, but only once the time view has been
		// looked up.
		if (activity.progressTicker != null && activity.blinkView != null) {
			activity.progressTicker.stop();
			activity.blinkView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio123836 activity) {
		// Puts the bar and current time back to zero, looking the bar up again if onStop cleared
		// it.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	static void startTimeBlinking(Audio123836 activity) {
		// The playlist receiver calls this when the service is paused on this playlist.
		if (activity.progressTicker != null) {
			activity.progressTicker.start();
		}
	}

	static void updateModeIndicators(Audio123836 activity) {
		// Redraws both indicators from the modes stored in preferences.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio123836 activity) {
		activity.playTrack(0);
	}

	static void clearPendingRestore(Audio123836 activity) {
		activity.pendingRestore = false;
	}

	static void clearPlaylistLoader(Audio123836 activity) {
		activity.playlistLoader = null;
	}

}
