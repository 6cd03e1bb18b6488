/*
 * Shows a playlist as a list screen with player controls and drives the separate audio and cache
 * services from it. onStart binds both services and registers three broadcast receivers that call
 * back into this activity's package-private fields and methods; onStop saves, unbinds and
 * unregisters them in turn. The playlist is either built directly from resource arrays or
 * requested from Audio123721_PlaylistManager through load, expand and save intents, whose result
 * broadcasts replace the playlist and hand it to the audio service. Buttons, list clicks and menus
 * become intents or direct calls on the services, shuffle and repeat modes live in shared
 * preferences, and the track info state survives recreation through the instance bundle.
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

public class Audio123721 extends SherlockListActivity implements View.OnClickListener {
	static boolean enabledFlag = true;
	/**
	 * Asked in onCreate whether the list screen shows its title; the answer is passed to
	 * ActionBarHelper.setupActionBar.
	 */
	private static HomeAsUpHelper trackerHelper = new HomeAsUpHelper();
	
	// dialog ids
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
	 * either fills the track info view or starts the lookup behind the progress dialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	
	// context menu groups
	private static final int MENU_GROUP_SET_RINGTONE = 1;
	/**
	 * Group ids tell the context menu actions apart, because every item's own id is the row
	 * position, which onContextItemSelected turns back into a playlist index.
	 */
	private static final int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_SET_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAYBACK = 14;
	private static final int MENU_GROUP_PLAY_CACHED = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESET_PROGRESS = 18;
	private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;
	
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int lastRotation = -1;	// for tracking rotation changes
	private boolean retainingConfig;// set while the activity is retained across a configuration change
	/**
	 * -1 means not yet resolved, so onCreate asks ActionBarHelper for it; the value then sets the
	 * action bar theme and picks the app name used in share text.
	 */
	int themeId = -1;				// determine what theme to use
	
	/**
	 * Inflated once in onCreateDialog; onPrepareDialog fills its fields and onSaveInstanceState
	 * reads its scroll offset, and both check it for null first.
	 */
	private View trackInfoView;		// content view for Track Info dialog
	
	private ImageView backgroundImage;
	
	/**
	 * Replaced in every onStart with the player type from PodcastPreferences.
	 */
	private PlayerType audioSource = PlayerType.STREAM;
	/**
	 * True when Playlist.isExpandable says the track arrays need expanding by the playlist
	 * manager. In that case the list is loaded in onCreate, reloaded in onRestart and saved in
	 * onStop through that manager, instead of being built in place. The value is kept in the
	 * instance bundle.
	 */
	private boolean playlistExpandable;
	
	private ImageButton playButton;	// toggle this with pause button
	private ImageButton pauseButton;// toggle this with play button
	
	/**
	 * Created lazily by showToast and then reused, so a new message replaces the text of the one
	 * already showing.
	 */
	private Toast toast = null;
	
	boolean	serviceBound = false;	// whether service bound to this activity
	/**
	 * Set just before bindService so that onStart does not bind again while the connection is
	 * pending. onStop unbinds when either this flag or serviceBound is set, and then clears both.
	 */
	private boolean bindingInProgress = false;	// whether binding in progress
	
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Created with the activity, so the runnables posted to it run on the thread that created it;
	 * track info results and error toasts go through it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * The same connection instance must be passed to bindService and to unbindService for the
	 * unbind to match the bind.
	 */
	private ServiceConnection audioConnection = new SecondaryPlaybackConnection(this);
	
	private ServiceConnection cacheConnection = new SecondaryCacheConnection(this);
	/**
	 * Holds what bindService returned, so onStop only unbinds a bind that succeeded.
	 */
	private boolean cacheBound = false;
	
	/**
	 * Started when the service reports Paused on this playlist. It is stopped on Playing,
	 * Preparing and Stopped, after which the current time view is made visible again.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(
			new SecondaryBlinkRunnable2(this));
	
	/**
	 * Cancelled with interruption and cleared in onStop when it is set.
	 */
	private CacheRefreshTaskPrimary metadataTask;

	private MenuItem refreshMenuItem;
	
	/**
	 * Each receiver is created and registered in onStart only while its field is null, then
	 * unregistered and set back to null in onStop, so it is registered at most once per start.
	 */
	private Audio123721$AudioServiceReceiver audioServiceReceiver;
	private Audio123721$SetRingtoneReceiver ringtoneReceiver;
	private Audio123721$PlaylistManagerReceiver playlistReceiver;
	
	// track information dialog
	TrackInfoTask2 currentTask;
	/**
	 * Track info dialog fields, filled by setTrackInfo, shown by onPrepareDialog and carried
	 * across recreation in the instance bundle; a null or empty field hides its row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view. It is saved only while the dialog shows and is
	 * read back in onCreate, defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * Compared with an item's uri by hasNewHtml to decide whether a live stream lookup runs; it is
	 * saved to and restored from the instance bundle.
	 */
	volatile String lastErrorHtml;
	/**
	 * When set in the restored state, it also keeps onCreate from passing the one-day refresh age.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info the progress dialog is fetching. It is set by the context menu before
	 * showDialog and read by onPrepareDialog. It is cleared when results arrive, when the asset
	 * cannot be opened, or when the activity is destroyed, and it is saved as a Parcelable and
	 * read back in onCreate.
	 */
	AudioItem pendingTrackInfoItem;
	
	/**
	 * List scroll state from the bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Added to a list row position to get the playlist index in the click and context menu
	 * handlers; for example, offset 2 and row 3 give index 5.
	 */
	private int listOffset;	
	
	/**
	 * Shared with the receivers. onStop nulls it, and updateSeekBar or the Stopped handler look it
	 * up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. The receivers
	 * compare it with the no_track string, and it is saved in the bundle.
	 */
	String statusText;

	// Refresh menu item
	private boolean refreshProgressPending;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;
	
	// The Playlist object
	Playlist playlist;	
	PlaylistLoader trackInfoLoader;	

	/**
	 * Cleared in onCreate; when set, the next updateListAdapter may start track 0, and it clears
	 * the flag either way.
	 */
	boolean pendingSeek;
	
	/**
	 * Set to null in onDestroy; callers test it before use.
	 */
	AudioService audioService;
	boolean cacheConnected;
	boolean stopRequested = false;
	/**
	 * Posted on the seek bar with a one-second delay by updateSeekBar while the service is
	 * playing.
	 */
	Runnable progressUpdater 
		= new SecondaryProgressUpdater(this);
	
	/**
	 * Null while unbound, including after onStop. Cache actions then start AudioCacheService with
	 * an intent instead, except cancelling a download, which needs the bound service.
	 */
	AudioCacheService cacheService;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager sees the activity before the default back handling runs.
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}
  
	@Override
	public void onClick(View v) {
		// Dispatches control clicks by view id; a null view is ignored.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Handing over this playlist first makes the service's play action apply to
					// it; the track index is the list's current one, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only when it holds this playlist; otherwise they
				// move this list's current index and redraw the rows without playing.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);			
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; setPlaylistMode stores each
				// change and announces it.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));					
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per
				// click.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, 
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, 
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, 
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Handles the list's context menu. An item id of -1 falls through to super; otherwise the
	 * playlist index is listOffset plus the row position, and the group picks the action. Known
	 * groups return true even when a guard stops the action, while unknown groups return super's
	 * result.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			consumed = true;
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
				case MENU_GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						if (ai != null) {
							ai.getType().isLiveStream();
							// The item must be stored before showDialog, because onPrepareDialog
							// reads it to start the lookup.
							pendingTrackInfoItem = ai;
							showDialog(DIALOG_GET_TRACK_INFO);	
						}
					}
					break;
				case MENU_GROUP_SET_RINGTONE:		
					// Each sound action checks the same flag that decided whether
					// onCreateContextMenu offered it.
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_GROUP_SET_NOTIFICATION_SOUND:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_GROUP_SET_ALARM_SOUND:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_GROUP_SHARE:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(index);
							if (item2 != null) {
								String message = buildNowPlayingText(item2);
								// The message is empty only when the item has neither a title nor
								// a uri; the app name then stands in for the track.
								if (message.length() == 0) {
									message = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this,
												themeId));
								}
								intent = new Intent(
										android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, message);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case MENU_GROUP_CANCEL_DOWNLOAD:
					if (playlist != null) {
						// Cancelling needs the bound cache service and does nothing without it.
						if (cacheService != null) {
							AudioItem ai = playlist.getItem(index);
							if (ai != null) {
								String uri = ai.getUri();
								cacheService.cancelDownload(uri);
							}
						}
					}
					break;
				case MENU_GROUP_DELETE_FROM_CACHE:
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						if (ai != null) {
							String uri = ai.getUri();
							if (cacheService != null) {
								cacheService.deleteItem(uri);
							} else {
								// Without a bound cache service, the delete is sent as an intent
								// carrying the uri.
								Intent intent = new Intent(
									"com.fennora.faridlatrach.AudioCache.action.DELETE", 
										null, getApplicationContext(), 
										AudioCacheService.class);
								intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
								startService(intent);
							}
						}
					}
					break;
				case MENU_GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						// Only cacheable items that are not live streams are downloaded.
						// bAutoplay, false here and true under download-and-play, is the only
						// difference between the two actions.
						if (ai != null && ai.isCacheable() 
								&& !ai.getType().isLiveStream()) {
							if (cacheService != null) {
								String uri = ai.getUri();
								boolean bManual = false;
								boolean bAutoplay = false;
								cacheService.download(uri, bManual, bAutoplay);
							} else {
								Intent intent = new Intent(
									"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(),
											AudioCacheService.class);
								String uri = ai.getUri();
								intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
								intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case MENU_GROUP_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						if (ai != null && ai.isCacheable() 
								&& !ai.getType().isLiveStream()) {
							if (cacheService != null) {
								String uri = ai.getUri();
								boolean bManual = false;
								boolean bAutoplay = true;
								cacheService.download(uri, bManual, bAutoplay);
							} else {
								Intent intent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, 
											getApplicationContext(),
												AudioCacheService.class);
								String uri = ai.getUri();
								intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
								intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
								startService(intent);
							}			
						}
					}
					break;
				case MENU_GROUP_PLAYBACK:
					playTrackAt(index);
					break;
				case MENU_GROUP_PLAY_CACHED:
					playTrackAt(index);
					break;
				case MENU_GROUP_STOP:
					if (audioService != null && playlist != null) {
						// Stop acts only when the service holds this playlist and the row is its
						// current track; auto-play is switched off before the stop intent.
						boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
						boolean currentTrack 
							= playlist.isCurrentIndex(index) ? true : false;
						if (playingPlaylist && currentTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(
								audioService.getStopAction(), null, 
									this, audioService.getClass()));
						}
					}
					break;
				case MENU_GROUP_PAUSE:
					if (audioService != null && playlist != null) {
						// Same guard as stop, but the pause action is sent instead.
						boolean playingPlaylist 
							= playlist.matches(audioService.getPlaylist());
						boolean currentTrack 
							= playlist.isCurrentIndex(index) ? true : false;
						if (playingPlaylist && currentTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(
								audioService.getPauseAction(), null, 
									this, audioService.getClass()));
						}
					}
					break;
				case MENU_GROUP_RESET_PROGRESS:
					if (audioService != null && playlist != null) {
						boolean handled = false;
						boolean playingPlaylist = 
							playlist.matches(audioService.getPlaylist());
						boolean currentTrack = 
							playlist.isCurrentIndex(index) ? true : false;
						// On the current track of the playing list, the service seeks to 0 and the
						// cache progress is reset as well. On any other row only the cache
						// progress is reset, which needs the bound cache service. The rows are
						// redrawn only if one of these ran.
						if (playingPlaylist && currentTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(
									playlist.getItemUri(index), 0);
							}
							handled = true;
						} else {
							if (cacheService != null) {
								cacheService.setProgress(
									playlist.getItemUri(index), 0);
								handled = true;
							}
						}
						if (handled) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			consumed = super.onContextItemSelected(item);
		}	
		return consumed;
	}

	/**
	 * Builds the screen and obtains the playlist. Views and listeners come first, then the saved
	 * bundle, whose flags decide the playlist step. The playlist is then requested from the
	 * manager, built from resource arrays, or left to a load already under way.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 
		 * Load the layout containing ListView element
		 */
		setContentView(R.layout.audio_list);
		
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
        	// The controls layout replaces the stub; NO_ID keeps the inflated root's own id
        	// instead of overriding it.
        	controlsStub.setLayoutResource(R.layout.music_controls);
        	controlsStub.setInflatedId(View.NO_ID);
	        View inflated = controlsStub.inflate();
        	if (inflated == null) {
        		controlsStub.setVisibility(View.GONE);
        	} else {
        		TextView trackTitleView 
        			= (TextView) inflated.findViewById(R.id.track_title);
        		if (trackTitleView != null) {
	        		try {
	        			// If parsing throws, the title keeps the color from its layout.
	        			int color = ColorParser.parseColor("#bebebe");
	        			trackTitleView.setTextColor(color);
	        		} catch (IllegalArgumentException e) {
	        			// do nothing;
	        		}
        		}
        	}
        }
		
        // play button
		if (playButton == null) {
			// Buttons are also looked up lazily in updatePlayPauseButtons; every control wired
			// here routes to onClick, which dispatches on the view id.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}	

		// pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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
		
		/** 
		 * Action Bar
		 */
		if (themeId == -1) {
			// A themeId that is already set skips the lookup.
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean bShowTitle = trackerHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, bShowTitle);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
        // Register list for context menu
		final ListView listView = getListView();
		// Without this registration, long presses on the list would not call onCreateContextMenu.
		registerForContextMenu(listView);
		
		// load background image
		backgroundImage 
			= (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
					com.fennora.faridlatrach.R.drawable.audio123721_background_image);
		}
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			int c = 2134061875;
			frostingView.setBackgroundColor(c);
		}
		
		// True when the saved state had a track info lookup pending or the dialog showing; it
		// keeps the refresh age below at 0.
		boolean waitingForInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo 
				= savedInstanceState.getBoolean("ShowingTrackInfo");
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			String restoredHtmlMessage = "got mLastBad7Html: " + lastErrorHtml;
			pendingTrackInfoItem 
				= savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending item alone is enough; otherwise the flag follows showingTrackInfo.
			if (pendingTrackInfoItem != null) {
				waitingForInfo = true;
			} else {
				waitingForInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast 
				= savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription 
				= savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText 
				= savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The title view gets the saved text as well as statusText.
				setTrackTitle(statusText);
			}
			refreshProgressPending 
				= savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction 
				= savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable 
				= savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingSeek = false;
		// The expandable check runs only when the manager is neither loading nor expanding.
		// Expandable lists are loaded by the manager, whose PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
		// broadcast is handled by the playlist receiver; other lists are built right here from the
		// four resource arrays.
		if (!Audio123721_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio123721_track_types,
					R.array.Audio123721_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Stays 0 when a track info lookup or dialog is being restored; otherwise it
				// becomes 86,400,000 ms. Either value goes to the manager as MAX_AGE_MILLISECS.
				long maxAge = 0;
				if (!showingTrackInfo && !waitingForInfo) {
					maxAge = 24 * 60 * 60 * 1000;	// refresh automatically every 24 hours
				}
				loadPlaylist(maxAge);
			} else {
				// Uses the same playlist name as expandPlaylist, with its modes taken from the
				// stored preferences.
				playlist = new PlaylistBuilder(this)
					.setName("Audio123721/playlist_576087_608504_123721")
						.addTracks(this,
							R.array.Audio123721_track_files,
							R.array.Audio123721_track_titles, 
							R.array.Audio123721_track_descriptions,
							R.array.Audio123721_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
									.setPlaylistMode(getPlaylistMode())
										.setRepeatMode(getRepeatMode())
											.setOwnerClass(getClass().getName())
												.build();
				// Creates the adapter and restores the saved list position.
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy, a fresh start computes the flags here, but a restored
			// state keeps the ones from the bundle; progress is shown only for an expand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio123721_track_types,
						R.array.Audio123721_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio123721_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		/**
		 * Ad Manager 
		 */
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		/**
		 * Apply theme
		 */
		ThemeHelper.apply(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu coming from the list view registered in onCreate, whose menu
		// info is an AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info 
			= (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items carry the raw row position as their id, and onContextItemSelected adds listOffset
		// again. An index outside the playlist gets no header and no items from here.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// menu 1 - track info
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, 
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				// Ringtone is offered only when isPhoneIdle is true, that is, when the device
				// reports a phone type or has no TelephonyManager.
				if (isPhoneIdle()) {
					int titleResId = R.string.audio_context_menu_ringtone;
					menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0, titleResId);
				}
			}
			if (notificationEnabled) {
				int titleResId = R.string.audio_context_menu_notification_sound;
				menu.add(MENU_GROUP_SET_NOTIFICATION_SOUND, info.position, 0, titleResId);
			}
			if (alarmEnabled) {
				int titleResId = R.string.audio_context_menu_alarm_sound;
				menu.add(MENU_GROUP_SET_ALARM_SOUND, info.position, 0, titleResId);
			}
			if (shareEnabled) {
				int titleResId = R.string.audio_context_menu_share;
				menu.add(MENU_GROUP_SHARE, info.position, 0, titleResId);
			}		
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Managed dialogs are created here once per id and then reused, and their per-show content
		// is set in onPrepareDialog; unknown ids go to super.
		Dialog dialog;
		switch (id) {
			case DIALOG_GET_TRACK_INFO:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelStopPrimary(
						this));
				dialog = pd;
				break;
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in a field so that onPrepareDialog and onSaveInstanceState can reach the
				// dialog's child views.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, 
							new ClickDismissPrimary(
									this))
						.setOnCancelListener(new CancelDismissPrimary(
								this));
				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the list menu and then the default menu into the same Menu. The share provider
		// gets an intent built now, so its text reflects the track at the time the menu is
		// created. The refresh item stays only when needRefreshAction is set, and a refresh
		// progress requested earlier is shown once the item exists.
		boolean consumed;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// set up the ShareActionProvider
		if (shareMenuEnabled) {
			MenuItem shareItem 
				= menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sap 
					= (ShareActionProvider) shareItem.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					// use created intent
					Intent intent = createShareIntent();
					sap.setShareIntent(intent);
				}
			}		
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		consumed = super.onCreateOptionsMenu(menu);
		return consumed;
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// After super, cancels the track info lookup and stops the ticker, then drops the service
		// reference and the background image drawables.
		AudioService service = audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrackInfoItem = null;
		if (progressTicker != null) {
			progressTicker.stop();
		}
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// For example, offset 0 and row 4 play track 4; a negative sum is ignored, and super runs
		// in every case.
		int index = listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not consumed here go to ActionBarHelper and then to super. The shuffle items
		// change the mode but leave consumed false, so they still reach those handlers; the repeat
		// items are consumed only when a playlist exists.
		boolean consumed = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			consumed = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass()));
			}
		} else if (id == R.id.refresh) {
			consumed = true;
			// The list position is saved first so that updateListAdapter can restore it once the
			// expanded playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
		} else if (id == R.id.share) {
			consumed = true;
			// use intent
			Intent intent = createShareIntent();
			startActivity(intent);
		
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				consumed = true;
				setRepeatMode(RepeatMode.OFF, null);		
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				consumed = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				consumed = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
		} else if (id == R.id.goto_current_track) {
			consumed = true;
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
		}
		if (!consumed) {
			consumed = ActionBarHelper.handleOptionsItem(this, item);
			if (!consumed) {
				consumed = super.onOptionsItemSelected(item);
			}
		}
		return consumed;
	}

	@Override
	protected void onPause() {
		// Each time the screen leaves the foreground, saves the list scroll position and player
		// state to the activity's preferences, then clears retainingConfig.
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * Used to set track information once the task comes back
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each info field shows its heading, separator and text when it is non-empty, and hides
		// all three otherwise; only the title has a fallback, track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv;
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView sv 
							= (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted to the scroll view's queue, so it runs after this method
							// returns and the new text is in place.
							sv.post(new ScrollRunnablePrimary(this, sv));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams run MetadataTask only when hasNewHtml finds the uri different from
				// lastErrorHtml; otherwise an empty result is posted at once.
				boolean live = item.getType().isLiveStream();
				if (live) {
					boolean newHtml = false;
					if (hasNewHtml(item.getUri())) {
						newHtml = true;
					}
					if (newHtml) {
						pendingTrackInfoItem = item;
						SecondaryItemPlayCallback callback = new SecondaryItemPlayCallback(
								this, item);
						MetadataTask task = new MetadataTask(callback);
						currentTask = task;
						task.execute(item.getUri());
					} else {
						LoadedTrack result = LoadedTrack.empty();
						postTrackInfo(item, result);
					}
				} else {
					pendingTrackInfoItem = item;
					TrackInfoHandlerPrimary callback = 
							new TrackInfoHandlerPrimary(this, item);
					// Assets are opened from the playlist folder when there is one: folder
					// "tracks" and uri "a.mp3" give "tracks/a.mp3".
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						currentTask = task;
						try {
							String uri = item.getUri();
							String assetsFolder = (playlist != null) ? playlist.getFolder() : null;
							if (assetsFolder != null && !"".equals(assetsFolder)) {
								uri = assetsFolder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(afd);
						} catch (IOException e) {
							// If the asset cannot be opened, the lookup state is cleared and
							// PlayTrackPrimary is posted for the item instead.
							e.printStackTrace();
							currentTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new PlayTrackPrimary(
										Audio123721.this, item));
							}
						}
					} else {	
						// Items that are not assets are looked up by uri with StreamInfoTask.
						StreamInfoTask task = new StreamInfoTask(callback);
						currentTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, an error toast runnable is posted.
				if (uiHandler != null) {
					uiHandler.post(new TrackErrorToastPrimary(Audio123721.this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean consumed;
		MenuItem item;
		SubMenu subMenu;
		
		// Checks the submenu entries that match the modes read from preferences, so the marks
		// follow changes made through the buttons too; an unknown repeat mode marks OFF.
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlaylistMode currentMode = getPlaylistMode();
				int id 
					= (currentMode == PlaylistMode.SEQUENTIAL)
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id;
				RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}		
		}
		consumed = super.onPrepareOptionsMenu(menu);
		return consumed;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Expandable playlists are refreshed on return: an EXPANDED manager status expands again,
		// a SAVED status reloads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123721_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// automatic playlist reloading
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		// The list state is only stored here; onResume, which runs afterwards, applies it to the
		// list view.
		listState = outState.getParcelable("listState");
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match the reads in onCreate and onRestoreInstanceState. The pending item is
		// written only when present, and the scroll offset only while the info dialog shows, so
		// otherwise the offset read back defaults to 0.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", 
					pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastErrorHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", 
						trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", 
				refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", 
				needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", 
				playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		// Binds the audio service with its START action and binds the cache service, registers the
		// three receivers, then calls updateSeekBar, which disables the bar while audioService is
		// still null.
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		audioSource = PodcastPreferences.getPlayerType(this);
		// Both flags are checked so that a bind already pending is not repeated.
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			// bind to service
			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, 
					this, AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Audio service state, text, position, track and error broadcasts; the receiver acts on
		// them only while the service holds this playlist.
		if (audioServiceReceiver == null) {
			// create an intent filter to listen for broadcast from service
			IntentFilter intentFilter 
				= new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123721$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		// Result actions of the ringtone service.
		if (ringtoneReceiver == null) {
			// create an intent filter to listen for broadcast from service
			IntentFilter intentFilter 
				= new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio123721$SetRingtoneReceiver(
					this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		// Result actions for the load, expand and save requests this class sends to the playlist
		// manager.
		if (playlistReceiver == null) {
			// create an intent filter to listen for broadcast from service
			IntentFilter intentFilter 
				= new IntentFilter(
						"com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(
					"com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio123721$PlaylistManagerReceiver(
					this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		// Reverses onStart. Expandable playlists are saved unless the manager is already saving or
		// expanding. Each unbind or unregister is guarded and then clears its flag or field,
		// because unregistering a receiver twice throws IllegalArgumentException.
		super.onStop();
		if (playlistExpandable && !Audio123721_PlaylistManager.isSavingOrExpanding(
				this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound || bindingInProgress) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingInProgress = false;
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
		// The view references are dropped; setTrackTitle and updateSeekBar look them up again.
		trackTitleView = null;
		seekBar = null;
		// Clears any refresh progress on the action item together with the pending flag.
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}
	
	/**
	 * Title "Song", artist "A", album "B" and uri "u" give "Song (A, B) u", which is then wrapped
	 * in listening_to. Without a title, the uri alone is used. A null item gives "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean bHaveArtist = !(artist == null || artist.length() == 0);
				boolean bHaveAlbum = !(album == null || album.length() == 0);
				boolean bHaveYear = !(year == null || year.length() == 0);
				// The parentheses list whichever of artist, album and year exist, separated by
				// commas; for example, album "B" alone gives "Song (B)".
				if (bHaveArtist || bHaveAlbum || bHaveYear) {
					text += " (";
					if (bHaveArtist) {
						text += artist;
						if (bHaveAlbum) {
							text += ", " + album;
						}
						if (bHaveYear) {
							text += ", " + year;
						}
					} else if (bHaveAlbum) {
						text += album;
						if (bHaveYear) {
							text += ", " + year;
						}
					} else if (bHaveYear) {
						text += year;
					}
					text += ")";
				}
				// Remote items also carry their uri, separated by a space.
				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}	
					text += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}
		// Non-empty text is wrapped in listening_to; otherwise the result stays empty, so callers
		// can substitute their own message.
		text = (text.length() > 0) ? getString(R.string.listening_to, text) : "";
		return text;
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack info) {
		// LoadedTrack.empty() is compared by reference; for that result or for null, only the item
		// title is used and the stream block is blank.
		if (info != null && info != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A song title from the stream is appended to the item title after a blank line.
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator 
						+ info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Any nonzero status counts as online; the listener counts and the bitrate follow, one
			// per line.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), 
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, 
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so their rows are hidden in the
		// dialog; the description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Whether the cache service holds a downloaded file for the uri.
	 */
	boolean isCachedLocally(String uri) {
		// False while the cache service is unbound or for a null or empty uri; otherwise it checks
		// the file at the path the service gives for the uri.
		return cacheService != null && uri != null && uri.length() > 0 
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Hands the playlist to the audio service, keeping the current track
	 * and player state of the service's playlist where they match.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			// Without a service playlist, the new one is handed over as it is.
			if (audioPlaylist != null) {
				Playlist.prepareComparison();
				// The playlist receiver assigns the field before calling, so there playlist and
				// newPlaylist are the same object. A service playlist that is neither that object
				// nor a match for newPlaylist is left alone, and nothing is handed over.
				if (!audioPlaylist.isSameAs(playlist)) {
					if (!audioPlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept if its item is the service's current item.
					// Otherwise the current item is searched for in newPlaylist, first as an item
					// and then by uri, where -1 means not found.
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(
							audioPlaylist.getItem(index), 
								audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An invalid index or -1 leaves newPlaylist's own current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Player state is copied whenever the service has a playlist and the method has
				// not returned early, so the rows can show it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	final void expandPlaylist() {
		// Expand the playlist
		Intent intent = new Intent(
			"com.fennora.faridlatrach.Audio123721.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), 
					Audio123721_PlaylistManager.class);
		
		PlaylistBuilder builder = new PlaylistBuilder(this)
			.setName("Audio123721/playlist_576087_608504_123721")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
							.setOwnerClass(getClass().getName());
		Playlist p = builder.build();
		if (p != null) {	
			Audio123721_PlaylistManager.setCurrentPlaylist(p);
			// Do need to supply resource info with
			// expand action
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 
						R.array.Audio123721_track_files);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 
						R.array.Audio123721_track_titles);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
						R.array.Audio123721_track_descriptions);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
						R.array.Audio123721_track_types);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", 
						"Audio123721_playlist.json");
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
						true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder yields nothing, the adapter is rebound to the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			// just update the playlist from previously saved data
			updateListAdapter(getListView());
		}	
	}
	
	final void setCurrentTime(String time) {
		// Looks the view up on first use; a missing view makes the call a no-op. setTotalTime
		// works the same way.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(
					R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}	
	}
	
	final void setTrackTitle(String title) {
		// statusText is recorded before the view lookup, so it holds the title even when the view
		// is missing.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}	
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(
					R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	final RepeatMode getRepeatMode() {
		// Reads the stored mode, defaulting to OFF. setRepeatMode writes it as mode.name(), and
		// any string that is not a constant name would make valueOf throw. The playlist and
		// service fallbacks apply only when no preferences object comes back.
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeString = prefs.getString("REPEAT_MODE", 
					RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeString);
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
		// Same scheme as getRepeatMode, with SEQUENTIAL as the default and setPlaylistMode as the
		// writer.
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeString = prefs.getString("PLAYLIST_MODE", 
					PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(modeString);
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
	
	final void savePlaylist() {
		// The manager saves its current playlist, so this playlist is set there before the SAVE
		// intent starts the service.
		Intent intent = new Intent(
			"com.fennora.faridlatrach.Audio123721.PlaylistManager.action.SAVE", 
				null, this, Audio123721_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", 
				"Audio123721_playlist.json");
		Audio123721_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	private void savePlaybackPosition() {
		// Stores the first visible row and its top pixel offset, which updateListAdapter feeds to
		// setSelectionFromTop; for example, row 12 scrolled 30 px past the top stores 12 and -30.
		// Player state and current track are stored only when a playlist exists.
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", position);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously before returning.
				ed.commit();
			}
		}		
	}
	
	final boolean isPlayingPlaylist() {
		// True only when the service and the playlist both exist and the service's playlist
		// matches this one; the audio service receiver ignores broadcasts otherwise.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager 
			= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Checks only the phone type: true when the device reports any phone type or has no
		// TelephonyManager, and false when it reports PHONE_TYPE_NONE.
		boolean canSet = (telephonyManager == null 
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return canSet;
	}
	
	private Intent createShareIntent() {
		// Builds the share text in priority order. First comes the service's now-playing text
		// unless it is no_track, plus the uri for a remote item. Next is this list's current item
		// through buildNowPlayingText, and last is listening_to with the app name.
		String message = "";
		AudioService svc = audioService;
		if (svc != null && svc.hasTrack()) {
			String msg = svc.getNowPlayingText();
			if (msg != null && msg.length() > 0 
					&& !msg.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, msg);
			}
			AudioItem item = svc.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (message.length() > 0) {
					message += " ";
				}	
				message += item.getUri();
			}		
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = buildNowPlayingText(playlist.getCurrentItem());
		}
		// update text if necessary
		if (message.length() == 0) {
			message = getString(R.string.listening_to, 
					ActionBarHelper.getAppName(this, themeId));
		}
		// use intent
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}
	
    /**
     * Activate refresh icon
     */
	private void showRefreshProgress() {
		// Without the menu item, the request is remembered and applied by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}		
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}
	
	void updateListAdapter(final ListView listView) {
		// The first call creates the adapter with the row layout; later calls only swap its
		// playlist and expect a PlaylistAdapter. The saved list position is applied next.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,					
						R.layout.audio_list_row_audio123721));
			} else {
				PlaylistAdapter pla = (PlaylistAdapter) getListAdapter();
				if (pla != null) {
					pla.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			// Restarts at track 0 when the service is idle, or is paused on another list. The
			// flag is cleared either way.
			if (pendingSeek && playlist != null && audioService != null) {
				boolean isPlaylistSame 
					= playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() ||
						(audioService.isPaused() && !isPlaylistSame)) {
					playTrackAt(0);
				}
				pendingSeek = false;
			}
		}
	}
	
	final void updateSeekBar() {
		// Re-finds the seek bar on every call and enables it only while the service holds this
		// playlist. The bar's max is the service duration, a position or duration of -1 shows
		// 0:00, and while playing, progressUpdater is posted one second later. A fresh listener is
		// set on each call, and the play and pause buttons follow the service's playing state.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is fetched from the service only when the title view is not yet
					// known, as after onStop or playTrackAt.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						String position = TimeFormatter.format(pos);
						setCurrentTime(position);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int dur = audioService.getDuration();
					if (dur != -1) {
						String duration = TimeFormatter.format(dur);
						setTotalTime(duration);
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 
								1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener25(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void updateRepeatIndicator(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			// An unknown mode shows the repeat-off icon; updateShuffleIndicator likewise falls
			// back to shuffle-off.
			switch (mode) {
				case OFF:
					view.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	final void updateShuffleIndicator(PlaylistMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (mode) {
				case SEQUENTIAL:
					view.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					view.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	final void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when playing and the service holds this playlist, and play shows
		// otherwise, so exactly one of the two is visible when both are found.
		boolean playingPlaylist = (isPlaying && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}			
		}
	}

	/** 
	 * Whether the uri differs from the last recorded one
	 */
	boolean hasNewHtml(String uri) {
		// A null uri counts as not new, so a live item without a uri gets an empty result posted.
		return uri != null && !uri.equals(lastErrorHtml);
	}	
	
	private void loadPlaylist(long refreshAfter) {
		// Asks the manager to load the saved JSON playlist; refreshAfter travels as
		// MAX_AGE_MILLISECS, one day in onRestart and 0 or one day in onCreate.
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123721.PlaylistManager.action.LOAD", 
				null, this, Audio123721_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", 
				"Audio123721_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				refreshAfter);
		startService(intent);
	}
	
	void playTrackAt(int index) {
		// Moves this playlist to index, hands it to the service with auto-play off and sends the
		// play action with that index. The item comes from the list adapter, so an adapter must be
		// set, and a null item or a missing service skips playback. If the service is not yet
		// bound, the same intent is used to bind; otherwise the seek bar is refreshed.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent;
			intent = new Intent(audioService.getPlayAction(), null, this, 
					audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the title view makes updateSeekBar fetch the new now-playing text.
			trackTitleView = null;
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	void postTrackInfo(final AudioItem item, 
			LoadedTrack result) {
		// Clears the lookup state at once and posts ItemPrepareRunnable with the result to
		// uiHandler.
		currentTask = null;
		pendingTrackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new ItemPrepareRunnable(
					this, item, result));
		}
	}	
	
	private void setPlaylistMode(PlaylistMode mode, String feedbackMsg) {
		// Applies the mode to this playlist and to the service's playlist, reshuffling on SHUFFLE.
		// It then stores the mode under PLAYLIST_MODE and shows feedback only for a non-empty
		// message; the options menu passes null.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		AudioService svc = audioService;
		Playlist playlist2 = svc != null ? svc.getPlaylist() : null;
		if (playlist2 != null) {
			playlist2.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service list keeps its order when it already has the same order as this
				// freshly shuffled list; otherwise, or without a local playlist, it is shuffled
				// separately.
				boolean useSharedPlaylist = true;
				if (playlist != null) {
					if (!playlist2.hasSameOrder(playlist)) {
						useSharedPlaylist = false;
					}
				} else {
					useSharedPlaylist = false;
				}
				if (!useSharedPlaylist) {
					playlist2.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// save playlist mode to shared preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		if (feedbackMsg != null && feedbackMsg.length() > 0) {
			showToast(feedbackMsg);
		}
	}
	
	private void setRepeatMode(RepeatMode mode, String feedbackMsg) {
		// Sets the mode on the service and on this playlist, each only if present, then updates
		// the icon, stores REPEAT_MODE and shows the optional feedback.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		// save repeat mode to shared preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (feedbackMsg != null && feedbackMsg.length() > 0) {
			showToast(feedbackMsg);
		}
	}
	
	private void setAsRingtone(int index, int type) {
		// Checks in turn for mounted external storage, a playlist, a valid index with an item, an
		// item that is not a live stream, and, for ringtones, a phone type; each failure shows its
		// own toast. When every check passes, SetRingtoneService gets the item, the playlist
		// folder and the ringtone type.
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					boolean live = item.getType().isLiveStream();
					if (live) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(Audio123721.this, SetRingtoneService.class);
			    			intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
			    			intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", 
			    					playlist.getFolder());
			    			intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
			    			startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	private String getRingtoneTypeName(int type) {
		String typeText;
		// Maps the three RingtoneManager types to their names; any other value throws, and the
		// callers here pass only those three.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeText = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeText = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeText = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeText;
	}
	
	private void showToast(String msg) {
		// Null or empty messages show nothing; other messages reuse one Toast with LENGTH_SHORT.
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService; 		
	}
}
