/*
 * Runs the playlist screen by keeping one Playlist in the playlist field and handing it to the
 * bound player service whenever it changes or a track is played. Shuffle and repeat modes are
 * stored in the "com.fennora.faridlatrach.AudioActivity" preferences, which getShuffleMode and
 * getRepeatMode read back. The list scroll position goes to the activity's own preferences.
 * Getting track info takes two steps: dialog 3 shows a spinner while a background task fetches
 * metadata, and the result fills the trackInfo* fields shown by dialog 2. Those fields, the
 * pending item and the spinner state are written to the instance bundle so the steps survive
 * recreation.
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
 * List screen for one fixed playlist, with player controls. It binds to AudioService for playback
 * and sends download and delete requests to AudioCacheService. Audio123844_PlaylistManager loads,
 * expands and saves the playlist in the background and reports back through broadcasts. The
 * receivers for those broadcasts are registered in onStart and removed in onStop, so results only
 * reach a started activity.
 */
public class Audio123844 extends SherlockListActivity implements
		View.OnClickListener 
 {
	/**
	 * Set by the player service connection and cleared in onDestroy; the methods here test it for
	 * null before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheBound;
	/**
	 * -1 marks the theme as not yet resolved, so onCreate looks it up from ActionBarHelper only
	 * once per instance.
	 */
	int themeStyle = -1;
	/** Handed to AudioService.setAutoPlay when the player connection adopts or sets the playlist. */
	static boolean autoPlay = true;
	private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();
	/**
	 * Controls whether the refresh item stays in the options menu; true only for an expandable
	 * playlist. It is kept across recreation through the bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to list positions and context-menu item ids to turn them into playlist indexes. For
	 * example, an offset of 0 and row 4 give index 4.
	 */
	private int listOffset;
	Playlist playlist;
	/**
	 * Records a spinner request that came before refreshMenuItem existed, so onCreateOptionsMenu
	 * can show the spinner once the item is found.
	 */
	private boolean progressPending;
	private MenuItem refreshMenuItem;
	private View trackInfoView;
	/**
	 * Item whose track info is being fetched. It is saved in the bundle under "GettingTrackInfo",
	 * and a restored non-null value forces a fresh playlist load in onCreate.
	 */
	AudioItem pendingItem;
	TrackInfoTask2 trackInfoTask;
	/**
	 * Carries the list scroll state from onRestoreInstanceState to onResume, where it is applied
	 * once and then cleared.
	 */
	private Parcelable listState;
	private ImageView backgroundImage;
	private Audio123844$PlaylistManagerReceiver playlistManagerReceiver;
	PlaylistLoader playlistLoader;
	private Audio123844$AudioServiceReceiver audioServiceReceiver;
	private Audio123844$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * True when the track resources describe a playlist the manager must expand; it turns on
	 * loading, saving and refreshing through Audio123844_PlaylistManager.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList that finds a bound service may start track 0; onCreate sets
	 * it false.
	 */
	boolean needsSelectionSync;
	private CacheSyncTask9 cacheSyncTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * Last stream URI whose metadata was fetched. isNewHtml compares against it so the same live
	 * stream is not queried again. Marked volatile because it may be read and written off the main
	 * thread.
	 */
	volatile String lastHtml;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Stops onStart from issuing a second bindService while one is already pending; onStop clears
	 * it together with serviceBound.
	 */
	private boolean bindRequested = false;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	/**
	 * These flags gate the context-menu entries and the share action; all of them start true.
	 */
	private boolean enableRingtone = true;
	private boolean enableNotification = true;
	private boolean enableAlarm = true;
	private boolean enableShare = true;
	private boolean enableShareAction = true;
	boolean pendingStart = false;
	/**
	 * Posts track-info results and errors back to the main thread as runnables.
	 */
	private final Handler handler = new Handler();
	String statusText;
	/**
	 * Each connection object gets this activity so it can fill audioService and audioCacheService.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnectionAlt2(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt3(this);
	private boolean cacheBindRequested = false;
	// Makes the elapsed time blink while playback is paused
	ProgressTicker2 progressTimer = new ProgressTicker2(new BlinkRunnableAlt3(this));
	Runnable progressUpdater = new ProgressRunnableAlt(this);

	/**
	 * Builds the "listening to" share text from the item's tags. A title with album "A" and year
	 * "1999" but no artist gives "Song (A, 1999)"; a title alone gives "Song". A link item also
	 * gets its URI appended after a space. Without a title the URI is used alone, and a null item
	 * gives "".
	 */
	private String describeItem(AudioItem audioItem) {
		String filename = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					filename = title + " (";
					if (hasAlbum) {
						filename += album;
						if (hasArtist) {
							filename += ", " + artist;
						}
						if (hasYear) {
							filename += ", " + year;
						}
					} else if (hasArtist) {
						filename += artist;
						if (hasYear) {
							filename += ", " + year;
						}
					} else {
						if (hasYear) {
							filename += year;
						}
					}
					filename += ")";
				} else {
					filename = title;
				}
				if (audioItem.isRemote()) {
					if (filename.length() > 0) {
						filename += " ";
					}
					filename += audioItem.getUri();
				}
			} else {
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					filename = audioItem.getUri();
				}
			}
		}
		// An empty result lets callers put the app name into the "listening to" text instead.
		return (filename.length() > 0) ? getString(R.string.listening_to, filename) : "";
	}

	public void onBackPressed() {
		// Lets AdManager act before the normal back handling finishes the activity.
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given the activity's playlist before play, so Play always
					// plays this screen's list from its current index, or 0 when there is no
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, the service moves the track.
				// Otherwise only the local cursor moves and the list is redrawn to show the new
				// current row.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The click toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the
				// new state.
				PlaylistMode shuffleMode = getShuffleMode();
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF with each click.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Item ids are list positions, because onCreateContextMenu uses info.position, and group ids
	 * choose the action. An id of -1 or an unknown group goes to the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int selectedIndex = item.getItemId();
		if (selectedIndex != -1) {
			handled = true;
			int index = listOffset + selectedIndex;
			switch (item.getGroupId()) {
			// Storing the item and then opening dialog 3 starts the metadata fetch in
			// onPrepareDialog.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 1:
				// Groups 1 to 3 map to the platform ringtone, notification and alarm types. Each
				// is checked again against its flag because the menu entry may have been shown
				// under other settings.
				if (enableRingtone) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (enableNotification) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (enableAlarm) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (enableShare) {
					Intent sharingIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// An item with neither a title nor a URI gives "", and then the share
							// text names the app instead.
							String filename = describeItem(audioItem);
							if (filename.length() == 0) {
								String appName = ActionBarHelper.getAppName(this,
										themeStyle);
								filename = getString(R.string.listening_to,
										appName);
							}
							sharingIntent = new Intent(Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(Intent.EXTRA_TEXT, filename);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sharingIntent != null) {
						startActivity(sharingIntent);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded. A bound cache service is
						// called directly; otherwise the request goes as a DOWNLOAD intent. Group
						// 11 asks for autoplay after download, and group 12 does not.
						if (audioItem.isCacheable() && (!audioItem.getType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(
										audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra(
										"com.fennora.faridlatrach.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.fennora.faridlatrach.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isCacheable() && (!audioItem.getType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(
										audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra(
										"com.fennora.faridlatrach.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.fennora.faridlatrach.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it the request does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						String sourceUri = audioItem.getUri();
						if (audioCacheService != null) {
							// Deleting works with or without a binding: a bound service is called,
							// otherwise a DELETE intent starts the service.
							audioCacheService.deleteItem(sourceUri);
						} else {
							Intent intent = new Intent(
									"com.fennora.faridlatrach.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(
									"com.fennora.faridlatrach.extra.FROM_URI",
									sourceUri);
							startService(intent);
						}
					}
				}
				break;
			case 18:
				// Resets playback progress to zero. When the index is the service's current track
				// of this playlist, autoplay is turned off and playback seeks to 0. The cached
				// progress is zeroed whenever the cache service is bound. The list is redrawn only
				// if something changed.
				if (audioService != null && playlist != null) {
					boolean processed = false;
					boolean isForCurrentPlaylist = playlist
							.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isForCurrentPlaylist) {
						processed = true;
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService
									.setProgress(playlist.getItemUri(index), 0);
						}
					} else if (audioCacheService != null) {
						processed = true;
						audioCacheService.setProgress(playlist.getItemUri(index),
								0);
					}
					if (processed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the chosen track.
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause (16) and stop (17) apply only when the chosen row is the service's current
				// track of this same playlist; autoplay is turned off first.
				if (audioService != null && playlist != null) {
					boolean isForCurrentPlaylist = playlist
							.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isForCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isForCurrentPlaylist = playlist
							.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isForCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Builds the player controls from the stub. An inflated id of -1 (View.NO_ID) keeps the
		// ids from the music_controls layout, so later findViewById calls for play, pause and the
		// other controls find the inflated views.
		ViewStub playerControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerControlsStub != null) {
			playerControlsStub.setLayoutResource(R.layout.music_controls);
			playerControlsStub.setInflatedId(-1);
			View playerControlsView = playerControlsStub.inflate();
			if (playerControlsView == null) {
				playerControlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) playerControlsView
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// ColorParser may reject the string; the title then keeps its layout
						// color.
						int trackTitleColor = ColorParser.parseColor("#bebebe");
						trackTitleView.setTextColor(trackTitleColor);
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		// The buttons are looked up lazily here and in updatePlayPauseButtons, whichever runs
		// first.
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// Whether the home button acts as "up" depends on sThemeHelper's answer for the "list"
			// screen.
			ActionBarHelper.setupActionBar(ab, false,
					sThemeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeStyle);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage,
					getResources(),
					R.drawable.audio123844_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView
					.setBackgroundColor(2134061875);
		}
		boolean hasTrackInfo = false;
		// Every key read here is written by onSaveInstanceState; a restored status text is shown
		// again at once.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)
					savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				hasTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =
					savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =
					savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =
					savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsSelectionSync = false;
		// When the manager is already loading or expanding, a request is not repeated here; the
		// result arrives through the receiver registered in onStart.
		boolean isLoadingOrExpanding = Audio123844_PlaylistManager
				.isLoadingOrExpanding(this);
		if (!isLoadingOrExpanding) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio123844_track_types,
					R.array.Audio123844_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist file is accepted up to 86,400,000 ms old, which is 24 hours.
				// When track info is pending or showing, 0 is passed instead.
				long maxAge = 86400000L;
				if (showingTrackInfo || hasTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// A playlist that cannot be expanded is built straight from the resource arrays
				// and shown at once, with the stored shuffle and repeat modes.
				playlist = new PlaylistBuilder(this)
						.setName("Audio123844/playlist_576087_608504_123844")
						.addTracks(this, R.array.Audio123844_track_files,
								R.array.Audio123844_track_titles,
								R.array.Audio123844_track_descriptions,
								R.array.Audio123844_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName()).build();
				refreshList(lv);
			}
		} else {
			// A fresh launch while the manager is busy still has to work out expandability. After
			// recreation the bundle has already restored it.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Audio123844_track_types,
						R.array.Audio123844_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio123844_PlaylistManager.isExpanding(this)) {
				showProgressSpinner();
			}
		}
		// Stream 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change music volume
		// on this screen.
		setVolumeControlStream(3);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentLayout);
		// The banner is placed in the contentLayout container.
		AdManager.showBanner(this, adLayout);
		ThemeHelper.apply(this);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added with info.position, not the playlist index, so onContextItemSelected
		// adds listOffset again.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				String title = audioItem.getTitle();
				menu.setHeaderTitle(title);
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, since hasPhoneService is false on devices
			// without a phone radio.
			if (enableRingtone && hasPhoneService()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (enableNotification) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (enableAlarm) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (enableShare) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String message;
		ProgressDialog pd;
		switch (id) {
		// Dialog 3 is the indeterminate spinner shown while track info loads. Its cancel listener
		// gets this activity so it can stop the fetch.
		case 3:
			pd = new ProgressDialog(this);
			dialog = pd;
			message = getString(R.string.getting_track_info);
			pd.setMessage(message);
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new LoadCancelListener3(this));
			break;
		case 2:
			// The inflated view is kept in trackInfoView because onPrepareDialog and
			// onSaveInstanceState look up its child views.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener7(this))
					.setOnCancelListener(new DialogCancelListener6(this));
			dialog = builder.create();
			break;
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built from the state at menu creation time, and its
		// share history goes to "share_history.xml".
		if (enableShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu,
				menu);
		// Keeping the refresh item lets showProgressSpinner swap in the progress view. A spinner
		// requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the metadata task, stops the blink timer and drops the background drawables so the
	 * destroyed activity holds no running work or images.
	 */
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		if (progressTimer != null) {
			progressTimer.stop();
		}
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Negative indexes are ignored; any other row starts playback of that track.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.repeat_mode_all:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.share:
			handled = true;
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so the item is then passed to ActionBarHelper
			// and the superclass as well.
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			handled = true;
			// The scroll position is saved first, because the expanded playlist comes back later
			// and refreshList restores the saved position.
			savePosition();
			expandPlaylist();
			break;
		case R.id.goto_current_track:
			handled = true;
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * The scroll position and the playlist state are written on every pause, so refreshList can
	 * restore them after a reload.
	 */
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePosition();
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled from the trackInfo* fields. For artist, album, year, stream data and
		// description, the heading, divider and text are shown together when the value is
		// non-empty and hidden together otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView videoTitleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (videoTitleView != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						videoTitleView.setText(trackInfoTitle);
					} else {
						videoTitleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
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
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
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
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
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
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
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
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading
								.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText
								.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							// The saved scroll offset is applied in a posted runnable so it runs
							// after the description text has been laid out.
							sv.post(new ScrollToPositionRunnable7(this, sv));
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
		} else if (id == 3) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// For a live stream, metadata is fetched only when its URI differs from lastHtml.
				// A repeat request shows the dialog with LoadedTrack.empty(), so fillTrackInfo
				// leaves the stream section empty.
				if (item.getType().isLiveStream()) {
					String html = item.getUri();
					boolean isNew = isNewHtml(html);
					if (isNew) {
						pendingItem = item;
						TrackPlaybackListener trackLoadListener = new TrackPlaybackListener(
								this, item);
						MetadataTask metadataTask = new MetadataTask(
								trackLoadListener);
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[] { item.getUri() });
					} else {
						LoadedTrack val = LoadedTrack.empty();
						showTrackInfo(item, val);
					}
				} else {
					pendingItem = item;
					TrackInfoCallback11 trackInfoCallback = new TrackInfoCallback11(
							this, item);
					// An asset is opened from the app's assets. The playlist folder is put in
					// front when it is set, so "a.mp3" in folder "x" opens "x/a.mp3".
					if (item.isAsset()) {
						AssetInfoTask trackInfoTask = new AssetInfoTask(
								trackInfoCallback);
						this.trackInfoTask = trackInfoTask;
						try {
							String assetName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetName = folder + "/" + assetName;
							}
							AssetFileDescriptor assetFD = getAssets()
									.openFd(assetName);
							trackInfoTask.execute(new AssetFileDescriptor[] { assetFD });
						} catch (IOException ioe) {
							// When the asset cannot be opened, the fetch state is cleared and the
							// fallback runnable is posted with the item instead of running a task.
							ioe.printStackTrace();
							this.trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackLoadRunnable3(this,
										item));
							}
						}
					} else {
						// Any other non-live item is read by StreamInfoTask from its URI.
						StreamInfoTask trackInfoTask = new StreamInfoTask(
								trackInfoCallback);
						this.trackInfoTask = trackInfoTask;
						trackInfoTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (handler != null) {
					// Dialog 3 opened without a pending item, for example after the item was
					// cleared, posts the error runnable.
					handler.post(new TrackInfoErrorRunnable12(this));
				}
			}
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleMenu = shuffleModeItem.getSubMenu();
			if (shuffleMenu != null) {
				// The sub-menus check the entries that match the stored modes; a repeat mode not
				// listed falls back to "off".
				PlaylistMode shuffleMode = getShuffleMode();
				int id = shuffleMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem modeItem = shuffleMenu.findItem(id);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatMenu = repeatModeItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem modeItem = repeatMenu.findItem(id);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	protected void onRestart() {
		super.onRestart();
		// On return to the activity, an expanded result is refreshed by expanding again, and a
		// saved result is reloaded if under 24 hours old. Other statuses leave the list as it is.
		if (playlistExpandable) {
			PlaylistStatus status = Audio123844_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000L;
				loadPlaylist(maxAge);
			}
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, and onResume clears it after applying it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The track-info scroll offset is recorded only while that dialog is showing; otherwise
		// the last value read from the bundle is written again.
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putString("TrackInfoDescription",
				trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
		// Flag 1 is Context.BIND_AUTO_CREATE. The START action and player type go in the bind
		// intent, and bindRequested blocks a second bind until onStop.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent(
					"com.fennora.faridlatrach.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(startIntent, serviceConnection, 1);
		}
		if (!cacheBindRequested) {
			// bindService's result is stored, so onStop unbinds only when binding was accepted.
			cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and sets the field back to null, so the two calls stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio123844$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio123844$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio123844$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Updated on every start because onStop drops the cached seekBar and title views.
		updateSeekBar();
	}

	protected void onStop() {
		super.onStop();
		// The playlist is saved only when the manager is not already saving or expanding, so no
		// second save request is queued behind one in progress.
		if (playlistExpandable) {
			if (!Audio123844_PlaylistManager.isSavingOrExpanding(this)){
				savePlaylist();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds when a bind is either done or still pending, and then clears both flags so
		// onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBindRequested) {
			unbindService(cacheServiceConnection);
			cacheBindRequested = false;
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
		// The cached views are dropped so the next lookups find fresh views after a restart.
		trackTitleView = null;
		seekBar = null;
		hideProgressSpinner();
		AdManager.onActivityStopped(this);
	}

	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. A missing manager counts as having a
		// phone.
		return (telephonyManager == null)
				|| (telephonyManager.getPhoneType() != 0);
	}

	private void savePosition() {
		// Records the first visible row and its pixel offset, for example row 12 at top -30, so
		// setSelectionFromTop can bring back the same partial scroll.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state is stored by enum name next to the current track index.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when this activity's playlist matches the one the bound service holds.
		// Controls use this to decide between service actions and local cursor moves.
		return (audioService != null) && (playlist != null)
				&& (playlist.matches(audioService.getPlaylist()));
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying;
		// The pause button shows only while the service is playing this playlist; playback of
		// another list still shows Play here.
		if (showPause && !isPlayingPlaylist()) {
			showPause = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setShuffleMode(PlaylistMode shuffleMode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			// Our playlist is reshuffled when shuffle is turned on. The service's copy is
			// reshuffled only when its order differs from ours afterwards, so a copy that already
			// has our order stays in step.
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		AudioService audioService = this.audioService;
		if (audioService != null) {
			Playlist tmpPlaylist = audioService
					.getPlaylist();
			if (tmpPlaylist != null) {
				tmpPlaylist.setPlaylistMode(shuffleMode);
				if (shuffleMode == PlaylistMode.SHUFFLE) {
					boolean sameAsOurs = playlist != null ? tmpPlaylist
							.hasSameOrder(playlist) : false;
					if (!sameAsOurs) {
						tmpPlaylist.shuffle();
					}
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		// The mode is stored in preferences, which getShuffleMode reads first, so the choice
		// outlives both playlist objects.
		SharedPreferences refs = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (refs != null) {
			SharedPreferences.Editor editor = refs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						shuffleMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		AudioService audioService = this.audioService;
		if (audioService != null) {
			// Repeat mode is set on the service itself, not on its playlist as shuffle is, and is
			// then stored for getRepeatMode.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences refs = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (refs != null) {
			SharedPreferences.Editor editor = refs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asks the manager to read the saved JSON file. Its reply comes as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED to the receiver.
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123844.PlaylistManager.action.LOAD",
				null, this, Audio123844_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123844_playlist.json");
		intent.putExtra(
				"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls pass the new playlist to the
			// existing one.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio123844));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Restores the position saved by savePosition, or the top when nothing is stored.
				getListView().setSelectionFromTop(listIndex, top);
			}
			if (needsSelectionSync && playlist != null && audioService != null) {
				boolean sameAsService = playlist.matches(audioService.getPlaylist());
				// Precedence is isIdle() || (isPaused() && !sameAsService): autoplay starts only
				// when the service is idle or paused on another playlist. The flag is consumed
				// either way.
				if (audioService.isIdle() || audioService.isPaused() && !sameAsService) {
					playTrack(0);
				}
				needsSelectionSync = false;
			}
		}
	}

	void playTrack(int index) {
		if (playlist != null) {
			// The playlist cursor moves even without a service, so the list shows the choice.
			// Playback starts only when the adapter item exists and the service is bound.
			playlist.setCurrentIndex(index);
		}
		// getListAdapter must already be set, since it is used here without a null check.
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the title view makes updateSeekBar fetch the new now-playing text.
			trackTitleView = null;
			// If the service is not bound yet, the play intent is also used to bind; otherwise the
			// seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, 1);
			} else {
				updateSeekBar();
			}
		}
	}

	private Intent createShareIntent() {
		String text = "";
		// Text comes first from the service's now-playing text, skipping the "no track"
		// placeholder, with a remote item's URI added after a space. Without a service track it
		// comes from our current item; with neither it names the app.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0 ? getString(R.string.listening_to,
				ActionBarHelper.getAppName(this, themeStyle)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123844.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio123844_PlaylistManager.class);
		// An empty playlist carrying only the name, modes and owner is published through the
		// manager's static slot. The manager fills it from the resource arrays and saves it to the
		// JSON file after expanding.
		Playlist tPlaylist = new PlaylistBuilder(this)
				.setName("Audio123844/playlist_576087_608504_123844")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();
		if (tPlaylist != null) {
			Audio123844_PlaylistManager.setCurrentPlaylist(tPlaylist);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123844_track_files);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123844_track_titles);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123844_track_descriptions);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123844_track_types);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
					"Audio123844_playlist.json");
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
			// receiver.
			showProgressSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123844.PlaylistManager.action.SAVE",
				null, this, Audio123844_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123844_playlist.json");
		// The playlist goes through the manager's static slot, which must be set before the
		// service starts so the SAVE action finds it.
		Audio123844_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void showProgressSpinner() {
		// With no refresh item yet, the request is only recorded in progressPending for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideProgressSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the "off" icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// Any repeat mode not listed shows the "off" icon.
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is reused so quick toggles replace its text instead of stacking
			// messages.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void setRingtone(int index, int ringtoneType) {
		String status = Environment.getExternalStorageState();
		// "mounted" is Environment.MEDIA_MOUNTED; the ringtone request needs shared storage to be
		// available.
		if ("mounted".equals(status)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					// Live streams cannot become ringtones, and the ringtone type is refused on a
					// device without telephony; notification and alarm sounds are still allowed
					// there.
					if (audioItem.getType().isLiveStream()) {
						String message = getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						if (!hasPhoneService()
								&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							String message = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message, Toast.LENGTH_LONG)
									.show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra(
									"com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int type) {
		String name = null;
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
			// Only the three RingtoneManager types are accepted; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	final void setTrackTitle(String trackTitle) {
		// statusText is kept so onSaveInstanceState can carry the title across recreation.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences refs = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (refs != null) {
			// With OFF as the default, the value is never null when preferences exist, so the
			// playlist and service fallbacks run only without them. A stored name that is not a
			// constant makes valueOf throw.
			String repeatModeStr = refs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeStr);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				AudioService audioService = this.audioService;
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		SharedPreferences refs = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (refs != null) {
			String playlistModeStr = refs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name());
			// Reads the shuffle mode the same way as getRepeatMode, with SEQUENTIAL as the
			// default.
			shuffleMode = PlaylistMode.valueOf(playlistModeStr);
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else {
				AudioService audioService = this.audioService;
				if (audioService != null) {
					shuffleMode = audioService.getPlaylistMode();
				} else {
					shuffleMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}

	final void setCurrentTime(String timeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}

	private void setTotalTime(String timeStr) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeStr);
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			// Sets the bar and the elapsed time back to zero at the same moment.
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	void stopTimeBlink() {
		// Stops the blink only after currentTimeView has been found, then makes the time visible
		// again in case the blink left it hidden.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	final void updateSeekBar() {
		// The bar is looked up again each time because onStop drops the cached reference.
		seekBar = ((SeekBar) findViewById(R.id.seekbar));
		if (seekBar != null) {
			if ((audioService != null) && (isPlayingPlaylist())) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The track duration becomes the bar's maximum. A position of -1 is shown as
					// 0:00, and so is a duration of -1 in the total.
					int time = audioService.getDuration();
					seekBar.setMax(time);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					time = audioService.getPosition();
					if (time != -1) {
						seekBar.setProgress(time);
						setCurrentTime(TimeFormatter.format(time));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					time = audioService.getDuration();
					if (time != -1) {
						setTotalTime(TimeFormatter.format(time));
					} else {
						setTotalTime("0:00");
					}
					// While playing, progressUpdater is posted after 1000 ms to keep the bar
					// moving.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this.progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new change listener is set on each update, and the play and pause buttons
				// follow the service state.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerAlt2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final boolean isNewHtml(String html) {
		// A null URI never counts as new, so it never starts a metadata fetch.
		boolean isNew = (html != null) && (!html.equals(lastHtml));
		return isNew;
	}

	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and the cache file
		// exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	// Hands the loaded playlist to the service, keeping the service's current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Called before the comparisons below.
				Playlist.prepareComparison();
				// This compares with the playlist field, not the argument. When the service
				// already holds that object, the index repair is skipped.
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept only when it still points at the service's
					// current item. Otherwise that item is looked up in the new playlist by
					// equality, then by URI. For example, if the current item moved from index 5
					// to 3, the new playlist's cursor becomes 3.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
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
				// The new playlist takes the service's player state before the service receives
				// it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void fillTrackInfo(AudioItem audioItem, LoadedTrack loadedTrack) {
		// The empty sentinel is compared by identity and gets the same handling as null: the plain
		// title and no stream section.
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title goes below the item title after a blank line.
			if (loadedTrack.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator
						+ loadedTrack.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(loadedTrack.getCurrentListeners()),
							Integer.valueOf(loadedTrack.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(loadedTrack.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(loadedTrack.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(loadedTrack.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Metadata results leave artist, album and year empty, so onPrepareDialog hides those
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	void showTrackInfo(AudioItem audioItem, LoadedTrack loadedTrack) {
		// The task and pending item are cleared before the posted runnable shows the result, so a
		// saved state no longer asks to fetch again.
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackStartRunnableAlt(this, audioItem, loadedTrack));
		}
	}
}
