/*
 * Presents one playlist of tracks in a list, with transport buttons, shuffle and repeat
 * indicators, a seek bar and per-track context actions. onStart binds AudioService and
 * AudioCacheService and registers three broadcast receivers, and onStop undoes all of it; the
 * receivers and service connections write back into this class's package-visible fields and
 * methods. The playlist is either built at once from resource arrays or, when expandable, loaded,
 * expanded and saved by Audio123846_PlaylistManager. That exchange runs through intents, a static
 * current-playlist slot and result broadcasts. Shuffle and repeat modes live in shared preferences
 * and are pushed to both the local and the service playlist.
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
 * A single onClick handles the transport buttons and both mode indicator boxes; onCreate registers
 * this activity as their listener.
 */
public class Audio123846 extends SherlockListActivity implements View.OnClickListener {
	static boolean debugEnabled = true;

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it
	 * every time it is shown.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	/**
	 * Preference file for the shuffle and repeat modes only; list scroll position, player state
	 * and current index go to the activity's own getPreferences file instead.
	 */
	private static final String PREFS_NAME = "com.fennora.faridlatrach.AudioActivity";
	private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
	private static final String PLAYER_STATE_PREF = "playerState";
	private static final String CURRENT_TRACK_PREF = "currentTrack";
	// Context menu group ids
	private static final int TRACK_ACTION_SET_RINGTONE = 1;
	private static final int TRACK_ACTION_SET_NOTIFICATION_SOUND = 2;
	private static final int TRACK_ACTION_SET_ALARM_SOUND = 3;
	private static final int TRACK_ACTION_SHARE = 4;
	private static final int TRACK_ACTION_GET_INFO = 6;
	private static final int TRACK_ACTION_CACHE_AND_PLAY = 11;
	private static final int TRACK_ACTION_DOWNLOAD = 12;
	private static final int TRACK_ACTION_CANCEL_DOWNLOAD = 13;
	private static final int TRACK_ACTION_PLAY_AUDIO = 14;
	private static final int TRACK_ACTION_PLAY_VIDEO = 15;
	private static final int TRACK_ACTION_PAUSE_AUDIO = 16;
	private static final int TRACK_ACTION_STOP_AUDIO = 17;
	private static final int TRACK_ACTION_RESET_POSITION = 18;
	private static final int TRACK_ACTION_DELETE_CACHED_FILE = 19;
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the activity;
	 * metadata results and errors are handed back through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	PlaylistLoader loadTask;
	/**
	 * The list's playlist, which can be a different object from the service's; isPlayingPlaylist
	 * compares the two with isSameAs.
	 */
	Playlist playlist;
	/**
	 * True when the track list must be expanded by the playlist manager rather than built
	 * directly; it decides loading in onCreate and onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection9(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection20(this);
	/**
	 * Holds the result of bindService, so onStop unbinds the cache connection only when the bind
	 * succeeded.
	 */
	private boolean cacheBound = false;
	private Audio123846$PlaylistManagerReceiver playlistReceiver;
	private Audio123846$AudioServiceReceiver audioServiceReceiver;
	private Audio123846$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Drives the blinking elapsed-time label while playback is paused; startTimeBlink starts it,
	 * and stopTimeBlink and onDestroy stop it.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable16(this));
	private boolean retainingInstance;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to form playlist indices in the click and context-menu handlers.
	 */
	private int listOffset;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	/**
	 * Display rotation read at the end of onCreate; -1 until then or when no display is returned.
	 */
	private int displayRotation = -1;
	private View trackInfoView;
	/**
	 * True while the track info dialog should show; saved and restored across recreation, and
	 * onPrepareDialog fills the dialog only when it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Each flag adds its entry in onCreateContextMenu and also gates the matching action in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Chooses between wiring a ShareActionProvider and removing the share item in
	 * onCreateOptionsMenu.
	 */
	private boolean shareActionEnabled = true;
	/**
	 * Set when the progress indicator is requested before the refresh menu item exists;
	 * onCreateOptionsMenu replays the request.
	 */
	private boolean refreshPending;
	/**
	 * The refresh menu item is kept only when this is true; it follows playlistExpandable and is
	 * saved with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item; the progress indicator methods swap
	 * its action view.
	 */
	private MenuItem refreshMenuItem;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Reference to the bound audio service; null before the connection delivers it and after
	 * onDestroy.
	 */
	AudioService audioService;
	/**
	 * Null until the cache connection delivers the service and again after onStop; cache actions
	 * fall back to intents while it is null.
	 */
	AudioCacheService audioCacheService;
	/**
	 * The running metadata fetch; onDestroy cancels it and onTrackInfoLoaded clears it.
	 */
	TrackInfoTask2 metadataTask;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistCacheSyncTask pendingTask;
	/**
	 * Last text given to setTrackTitle; saved across recreation and compared with the no_track
	 * string by the receivers.
	 */
	String statusText;
	/**
	 * Track info fields, filled by showTrackInfo or the metadata callbacks, displayed by
	 * onPrepareDialog and saved in onSaveInstanceState.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	SeekBar seekBar;
	/**
	 * Item whose info is being fetched; set before GETTING_TRACK_INFO_DIALOG is shown and cleared
	 * when the result arrives, and saved so onCreate can tell a fetch was in progress.
	 */
	AudioItem pendingItem;
	/**
	 * Volatile so a write from another thread is seen here; isDifferentFromLast compares live
	 * stream URIs against it.
	 */
	volatile String lastMetadataHtml;
	/**
	 * bindRequested is set whenever bindService is called on the audio connection, so onStart does
	 * not bind again and onStop unbinds even while boundToService is still false.
	 */
	boolean boundToService = false;
	private boolean bindRequested = false;
	/**
	 * When true, the next updateListView with a service and a playlist may start track 0 and then
	 * clears it; onCreate resets it.
	 */
	boolean initialSyncPending;
	boolean metadataEnabled = false;
	boolean cacheConnected;

	/**
	 * Builds the share text for one item. With a title, the non-empty artist, album and year
	 * follow in brackets, comma-separated, and then the URI if it may be shared. For example,
	 * title "Song", artist "A" and year "1999" give "Song (A, 1999)". Without a title, only the
	 * URI is used. A non-empty result is wrapped in R.string.listening_to; a null item yields
	 * "".
	 */
	private String describeItem(AudioItem audioItem) {
		String artistAlbumDescription = "";
		String artistAlbumTitleDescription = "";

		if (audioItem != null) {
			artistAlbumDescription = audioItem.getTitle();

			if (artistAlbumDescription != null && artistAlbumDescription.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// With no artist, album "B" and year "2000", the title "Song" becomes "Song (B,
				// 2000)"; the artist is placed first whenever it is present.
				if (hasArtist || hasAlbum || hasYear) {
					artistAlbumDescription += " (";

					if (hasArtist) {
						artistAlbumDescription += artist;

						if (hasAlbum) {
							artistAlbumDescription += ", " + album;
						}

						if (hasYear) {
							artistAlbumDescription += ", " + year;
						}
					} else if (hasAlbum) {
						artistAlbumDescription += album;
						if (hasYear) {
							artistAlbumDescription += ", " + year;
						}
					} else if (hasYear) {
						artistAlbumDescription += year;
					}

					artistAlbumDescription += ")";
				}

				// For a remote item the URI follows after one space, e.g. "Song (A) http-uri"; a
				// local item never contributes its URI here.
				if (audioItem.isRemote()) {
					if (artistAlbumDescription.length() > 0) {
						artistAlbumDescription += " ";
					}

					artistAlbumDescription += audioItem.getUri();
				}
			} else {
				artistAlbumTitleDescription = audioItem.getUri();
				if (artistAlbumTitleDescription != null && artistAlbumTitleDescription.length() > 0) {
					artistAlbumDescription = audioItem.getUri();
				} else {
					artistAlbumDescription = "";
				}
			}
		}

		// An empty description yields "", and callers substitute the app name.
		return (artistAlbumDescription.length() > 0) ? getString(R.string.listening_to, artistAlbumDescription) : "";
	}

	/**
	 * Looks the view up lazily and caches it; without a time_current view the call does nothing.
	 */
	final void setTimeCurrent(String string) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(string);
		}
	}

	/**
	 * Preferences win whenever they are available: nothing stored reads as "OFF", and a stored
	 * name that is not a RepeatMode constant makes valueOf throw rather than return null. The
	 * playlist and service fallbacks therefore run only if getSharedPreferences returned null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			repeatMode = RepeatMode.valueOf(sharedPreferences.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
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

	/**
	 * Same rule as getRepeatMode, with SEQUENTIAL as the value used when nothing is stored.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			playlistMode = PlaylistMode.valueOf(sharedPreferences.getString(PLAYLIST_MODE_PREF, PlaylistMode.SEQUENTIAL.name()));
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ad bookkeeping runs before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			// Play first hands the local playlist to the service, then starts it with the play
			// action and the current index, or 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// If the service is playing this playlist, the service moves to the previous
				// track; otherwise only the local cursor moves and the list is redrawn, without
				// starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL turns it on and any other mode turns it off, each
				// with a toast.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; each step shows a
				// toast naming the new mode.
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

	/**
	 * The item id is the adapter position set in onCreateContextMenu and the group id is the
	 * action; an id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;

		if (itemId != -1) {
			// For example, with listOffset 0 a long press on the third row gives itemId 2 and
			// playlist index 2.
			int position = listOffset + itemId;

			switch (item.getGroupId()) {
				case TRACK_ACTION_SET_RINGTONE:
					if (ringtoneEnabled) {
						startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case TRACK_ACTION_SET_NOTIFICATION_SOUND:
					if (notificationSoundEnabled) {
						startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case TRACK_ACTION_SET_ALARM_SOUND:
					if (alarmSoundEnabled) {
						startSetRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;

				case TRACK_ACTION_SHARE:
					if (shareEnabled) {
						Intent intent;

						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);

							if (audioItem != null) {
								// An item with no title, tags or URI still shares the app name
								// inside the listening_to text.
								String description = describeItem(audioItem);
								String shareText = description.length() == 0
										? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId)) : description;
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				case TRACK_ACTION_GET_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// Stored before showDialog because onPrepareDialog reads pendingItem
							// to start the fetch.
							pendingItem = audioItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;

				case TRACK_ACTION_CACHE_AND_PLAY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							// A bound cache service downloads directly and the break skips the
							// intent; otherwise a DOWNLOAD intent with AUTOPLAY true starts
							// AudioCacheService. Live streams and items that are not cacheable are
							// ignored.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
								break;
							}

							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;

				case TRACK_ACTION_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							// As above, but with autoplay off in both the direct call and the
							// intent.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
								break;
							}

							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;

				case TRACK_ACTION_CANCEL_DOWNLOAD:
					// Cancelling needs a bound cache service; there is no intent path.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;

				case TRACK_ACTION_PLAY_AUDIO:
					playTrack(position);
					break;

				case TRACK_ACTION_PLAY_VIDEO:
					playTrack(position);
					break;

				case TRACK_ACTION_PAUSE_AUDIO:
					// Pause and stop act only on the row that is the current track of the playlist
					// the service is playing; autoplay is turned off before the command is sent.
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;

				case TRACK_ACTION_STOP_AUDIO:
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;

				case TRACK_ACTION_RESET_POSITION:
					if (audioService != null && playlist != null) {
						boolean updated;

						// For the current track the service also seeks to 0; other tracks only
						// have their stored progress cleared, which needs the cache service. The
						// list is redrawn only when something was reset.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}

							updated = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							updated = true;
						} else {
							updated = false;
						}

						if (updated) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case TRACK_ACTION_DELETE_CACHED_FILE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
								break;
							}

							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
					break;

				default:
					// Unknown groups return the superclass's answer directly and skip handled =
					// true.
					return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Order matters: the layout is set before the controls stub is inflated and the buttons are
	 * looked up. The playlist is prepared only after the saved state has restored the dialog flags
	 * that choose the load age.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsPanelStub = (ViewStub) findViewById(R.id.music_controls);

		if (controlsPanelStub != null) {
			View controlsPanel;

			// setInflatedId(-1), the value of View.NO_ID, lets the inflated layout keep its own
			// root id.
			controlsPanelStub.setLayoutResource(R.layout.music_controls);
			controlsPanelStub.setInflatedId(-1);
			controlsPanel = controlsPanelStub.inflate();

			if (controlsPanel == null) {
				controlsPanelStub.setVisibility(View.GONE);
			} else {
				TextView textView;

				textView = (TextView) controlsPanel.findViewById(R.id.track_title);

				if (textView != null) {
					try {
						// A rejected color string is ignored and the layout's color stays.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Don't do anything
					}
				}
			}
		}

		// Button references are cached because updatePlayPauseButtons toggles their visibility
		// later.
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

		View innerView = findViewById(R.id.indicator_shuffle_box);

		if (innerView != null) {
			innerView.setOnClickListener(this);
		}

		innerView = findViewById(R.id.indicator_repeat_box);

		if (innerView != null) {
			innerView.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123846_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);

		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		boolean dialogState = false;

		// Restores the dialog state, track info fields, title and refresh flags written by
		// onSaveInstanceState under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastMetadataHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			if (pendingItem != null) {
				dialogState = true;
			}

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
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		initialSyncPending = false;

		// When the manager is idle, an expandable playlist is loaded from its JSON file with a
		// maximum age of 0 ms while track info is showing or being fetched, and 86,400,000 ms (24
		// hours) otherwise. A fixed playlist is built at once from the resource arrays with the
		// stored modes and shown.
		if (!Audio123846_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123846_track_types, R.array.Audio123846_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || dialogState ? 0L : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this).setName("Audio123846/playlist_576087_608504_123846")
						.addTracks(this, R.array.Audio123846_track_files, R.array.Audio123846_track_titles, R.array.Audio123846_track_descriptions, R.array.Audio123846_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
				updateListView(listView);
			}
		} else {
			// The manager is busy, so its broadcast will deliver the playlist. Only a first
			// creation recomputes expandability, since restored flags are kept, and an expansion
			// in progress shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123846_track_types, R.array.Audio123846_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio123846_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item ids are raw adapter positions, while the validity check uses position plus listOffset;
	 * onContextItemSelected adds listOffset back. The menu is filled only for a valid index, and
	 * the ringtone entry also needs a cell radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listItemIndex = adapterMenuInfo.position + listOffset;

		if (playlist != null && playlist.isValidIndex(listItemIndex)) {
			AudioItem audioItem = playlist.getItem(listItemIndex);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(TRACK_ACTION_GET_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasCellRadio()) {
				menu.add(TRACK_ACTION_SET_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(TRACK_ACTION_SET_NOTIFICATION_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(TRACK_ACTION_SET_ALARM_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(TRACK_ACTION_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}

		}
	}

	/**
	 * The track info view is kept in a field because onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case ABOUT_DIALOG: {
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			}

			case TRACK_INFO_DIALOG: {
				LayoutInflater inflater = LayoutInflater.from(Audio123846.this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListener4(this))
						.setOnCancelListener(new DialogCancelListener7(this)).create();
				break;
			}

			case GETTING_TRACK_INFO_DIALOG: {
				// The metadata fetch itself is started in onPrepareDialog; cancelling goes through
				// TaskCancelListener2.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener2(this));
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem item;

		// The share provider gets an intent built from the state at menu creation; with the share
		// action disabled the item is removed instead.
		if (shareActionEnabled) {
			item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider share = (ShareActionProvider) item.getActionProvider();

				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");
					share.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the list menu, so its items follow.
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			// Replays a spinner that was requested before this item existed.
			if (refreshPending) {
				showProgressIndicator();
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
		AudioService localAudioService = audioService;

		// The metadata fetch is cancelled and the time blink stopped, so neither keeps running for
		// a destroyed activity.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		pendingItem = null;
		if (progressTicker != null) {
			progressTicker.stop();
		}
		audioService = null;

		// Drawables are detached from the background view before the reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int listIndex = listOffset + position;

		// A negative index is skipped; any other index goes to playTrack.
		if (listIndex >= 0) {
			playTrack(listIndex);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();

		switch (id) {
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;
			}

			case R.id.refresh: {
				saveListState();
				expandPlaylist();
				handled = true;
				break;
			}

			case R.id.share: {
				startActivity(createShareIntent());
				handled = true;
				break;
			}

			// The shuffle entries apply the mode but leave handled false, so the item is also
			// passed to ActionBarHelper and then to the superclass.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;

			// Repeat entries act only when a playlist exists; otherwise they fall through to the
			// same delegation.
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

			// Shows the no_current_track toast and reports the item as handled.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService currentService = audioService;
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The list scroll position is written to preferences on every pause, so updateListView can
		// restore it later.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AudioItem metadataPendingItem;
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case ABOUT_DIALOG:
				break;

			case TRACK_INFO_DIALOG:
				// The dialog is filled only while track info is meant to be visible and its view
				// exists.
				if (showingTrackInfo && trackInfoView != null) {
					View innerView;
					TextView textView;

					textView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (textView != null) {
						// An empty or null title shows the track_has_no_title text.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					boolean foundInfo;
					innerView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each section (artist, album, year, shoutcast, description) shows its
					// heading, divider line and text when its value is non-empty and hides all
					// three otherwise; views that are missing are skipped.
					foundInfo = trackInfoArtist != null && trackInfoArtist.length() > 0;

					if (foundInfo) {
						if (innerView != null) {
							innerView.setVisibility(View.VISIBLE);
						}

						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (innerView != null) {
							innerView.setVisibility(View.GONE);
						}

						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					innerView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					foundInfo = trackInfoAlbum != null && trackInfoAlbum.length() > 0;

					if (foundInfo) {
						if (innerView != null) {
							innerView.setVisibility(View.VISIBLE);
						}

						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (innerView != null) {
							innerView.setVisibility(View.GONE);
						}

						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					innerView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					foundInfo = trackInfoYear != null && trackInfoYear.length() > 0;

					if (foundInfo) {
						if (innerView != null) {
							innerView.setVisibility(View.VISIBLE);
						}

						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (innerView != null) {
							innerView.setVisibility(View.GONE);
						}

						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					innerView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					foundInfo = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;

					if (foundInfo) {
						if (innerView != null) {
							innerView.setVisibility(View.VISIBLE);
						}

						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (innerView != null) {
							innerView.setVisibility(View.GONE);
						}

						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					innerView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					foundInfo = trackInfoDescription != null && trackInfoDescription.length() > 0;

					if (foundInfo) {
						if (innerView != null) {
							innerView.setVisibility(View.VISIBLE);
						}

						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null) {
								// The scroll is posted rather than run here, so it executes after
								// onPrepareDialog returns.
								scrollView.post(new ScrollRunnable5(this, scrollView));
							}
						}
					} else {
						if (innerView != null) {
							innerView.setVisibility(View.GONE);
						}

						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}

				break;

			case GETTING_TRACK_INFO_DIALOG:
				// A null pending item posts the error runnable instead of starting any task.
				metadataPendingItem = pendingItem;

				if (metadataPendingItem != null) {
					// For a live stream the fetch starts only when the URI differs from
					// lastMetadataHtml; the same URI reports an empty result at once.
					if (metadataPendingItem.getType().isLiveStream()) {
						if (isDifferentFromLast(metadataPendingItem.getUri())) {
							pendingItem = metadataPendingItem;
							TrackInfoCallback12 callback = new TrackInfoCallback12(this, metadataPendingItem);
							MetadataTask task = new MetadataTask(callback);
							// The task is kept in metadataTask so onDestroy can cancel it.
							metadataTask = task;
							String[] commands = new String[1];
							commands[0] = metadataPendingItem.getUri();
							task.execute(commands);
						} else {
							onTrackInfoLoaded(metadataPendingItem, LoadedTrack.empty());
						}
					} else {
						pendingItem = metadataPendingItem;
						MetadataCallback3 callback = new MetadataCallback3(this, metadataPendingItem);

						// An asset item is opened inside the playlist folder; for example, folder
						// "audio" and URI "a.mp3" give "audio/a.mp3", and a null or empty folder
						// leaves the URI unchanged.
						if (metadataPendingItem.isAsset()) {
							AssetInfoTask task;
							task = new AssetInfoTask(callback);
							metadataTask = task;
							String uri;
							uri = metadataPendingItem.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;

							if (audioFolder != null && !"".equals(audioFolder)) {
								uri = audioFolder + "/" + uri;
							}

							AssetFileDescriptor fd;

							try {
								fd = getAssets().openFd(uri);
							} catch (IOException e) {
								// An asset that cannot be opened clears the fetch state and posts
								// a no-metadata result instead of starting the task.
								e.printStackTrace();
								metadataTask = null;
								pendingItem = null;

								if (handler != null) {
									handler.post(new NoMetadataRunnable(this, metadataPendingItem));
								}

								return;
							}

							task.execute(fd);
						} else {
							// Items that are neither live streams nor assets are read by URI in
							// StreamInfoTask.
							StreamInfoTask task;
							task = new StreamInfoTask(callback);
							metadataTask = task;
							task.execute(metadataPendingItem.getUri());
						}
					}
				} else if (handler != null) {
					// Reached only when no item was pending.
					handler.post(new TrackInfoErrorRunnable13(this));
				}

				break;
		}
	}

	/**
	 * Runs each time the menu is shown and checks the shuffle and repeat entries that match the
	 * stored modes; an unknown repeat mode checks the Off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				MenuItem selectedMenuItem = subMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);

				if (selectedMenuItem != null) {
					selectedMenuItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				int repeateModeItem;
				RepeatMode repeatMode;
				repeatMode = getRepeatMode();

				switch (repeatMode) {
					case OFF:
						repeateModeItem = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						repeateModeItem = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						repeateModeItem = R.id.repeat_mode_all;
						break;

					default:
						repeateModeItem = R.id.repeat_mode_off;
						break;
				}

				MenuItem selectedMenuItem = subMenu.findItem(repeateModeItem);
				if (selectedMenuItem != null) {
					selectedMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Acts only for expandable playlists: an EXPANDED status expands again, a SAVED status reloads
	 * with a 24-hour maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus playlistStatus = Audio123846_PlaylistManager.getStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Runs after onStart and before onResume, so onResume applies the state taken here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes keep the user's scroll.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}

		savedInstanceState.putString("LastBad7Html", lastMetadataHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Keys must match those read in onCreate; the scroll offset is refreshed only while the
		// dialog is showing, and otherwise the last stored value is written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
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
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);
		playerType = PodcastPreferences.getPlayerType(this);

		// Both flags guard the bind, so a bind already requested by playTrack or an earlier start
		// is not repeated.
		if (!boundToService && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// Stores whether the bind succeeded, so onStop unbinds only in that case.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		IntentFilter filter;

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// nulls the field, so registrations pair with onStop.
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123846$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio123846$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			filter = new IntentFilter("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio123846$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// With audioService still null, as on a first start, this only disables the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is still saving or expanding.
		if (playlistExpandable && !Audio123846_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Unbinds even while only a bind request is outstanding, matching the flag set in onStart
		// and playTrack.
		if (boundToService || bindRequested) {
			unbindService(audioServiceConnection);
			boundToService = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped so they are looked up again; a null trackTitleView also makes
		// the next updateSeekBar take the title from the service.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	/**
	 * Requires mounted external storage, and refuses live streams and a ringtone on a device
	 * without a cell radio. Otherwise SetRingtoneService gets the item, the playlist folder and
	 * the type, and SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
	 */
	private void startSetRingtone(int position, int type) {
		String storageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem audioItem;

				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}

				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasCellRadio() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than the given age;
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED comes back to the playlist receiver, and the latter
	 * triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123846.PlaylistManager.action.LOAD", null, this, Audio123846_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123846_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	void updateListView(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls only swap its playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123846));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position written by saveListState; with nothing saved the list
			// starts at row 0, offset 0.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);

			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				ListView list = getListView();
				list.setSelectionFromTop(listIndex, listTop);
			}

			// Initial sync: playback starts from track 0 if the service is idle, or is paused with
			// another playlist. The flag is cleared either way, so this runs once.
			if (initialSyncPending && playlist != null && audioService != null) {
				boolean playlistsMatch = playlist.matches(audioService.getPlaylist());

				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isPaused()) {
					if (!playlistsMatch) {
						playTrack(0);
					}
				}

				initialSyncPending = false;
			}
		}
	}

	/**
	 * Fills the track info fields for a live stream. For a non-empty result, the song title is
	 * added below the item title after a blank line, so "Radio" and "Song" give "Radio", two line
	 * separators and "Song". The shoutcast text then lists online or offline (nonzero status means
	 * online), listeners, peak, maximum and bitrate. A null result, or the LoadedTrack.empty()
	 * instance, which is matched by reference, keeps only the item title. Artist, album and year
	 * are cleared so the dialog hides those sections.
	 */
	void showTrackInfo(AudioItem torrentUri, LoadedTrack torrentInfo) {
		if (torrentInfo != null && torrentInfo != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");

			if (torrentInfo.getSongTitle().length() > 0) {
				trackInfoTitle = torrentUri.getTitle() + newline + newline + torrentInfo.getSongTitle();
			} else {
				trackInfoTitle = torrentUri.getTitle();
			}

			String statusString = torrentInfo.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
			trackInfoShoutcast = statusString + newline
					+ getString(R.string.metadata_current_listeners, torrentInfo.getCurrentListeners(), torrentInfo.getUniqueListeners()) + newline
					+ getString(R.string.metadata_peak_listeners, torrentInfo.getPeakListeners()) + newline
					+ getString(R.string.metadata_max_listeners, torrentInfo.getMaxListeners()) + newline
					+ getString(R.string.metadata_bitrate, torrentInfo.getBitrate());
		} else {
			trackInfoTitle = torrentUri.getTitle();
			trackInfoShoutcast = "";
		}

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = torrentUri.getDescription();
	}

	/**
	 * Clears the fetch state first, so a later state save records no pending item, then posts the
	 * display step to the handler.
	 */
	void onTrackInfoLoaded(AudioItem torrentUri, LoadedTrack torrentInfo) {
		metadataTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new PlayTrackRunnable6(this, torrentUri, torrentInfo));
		}
	}

	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView modeImageView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (modeImageView != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
				case SEQUENTIAL:
					modeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					modeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					modeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, updates the indicator,
	 * persists the mode name and toasts a non-empty message; menu callers pass null to stay
	 * silent.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist localPlaylist = null;

		if (audioService != null) {
			localPlaylist = audioService.getPlaylist();
		}

		if (localPlaylist != null) {
			localPlaylist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				// The service's list is shuffled only if its order differs from the local one or
				// there is no local list, so a shared playlist that was just shuffled above is not
				// shuffled twice.
				boolean needsShuffle = playlist != null ? !localPlaylist.hasSameOrder(playlist) : true;

				if (needsShuffle) {
					localPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(PLAYLIST_MODE_PREF, mode.name());
				// commit updates the stored value before returning, so the next getShuffleMode
				// reads it.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView modeImageView = (ImageView) findViewById(R.id.indicator_repeat);

		if (modeImageView != null) {
			switch (mode) {
				case OFF:
					modeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK:
					modeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					modeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default:
					modeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Pushes the mode to the service, the local playlist and the indicator, then persists it under
	 * REPEAT_MODE_PREF.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(REPEAT_MODE_PREF, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The pause button shows only when playing and the service holds this activity's playlist;
	 * when both buttons exist, exactly one of them is visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (!showPause) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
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

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at that URI's
	 * cache path.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * A null text never counts as different.
	 */
	boolean isDifferentFromLast(String text) {
		return text != null && !text.equals(lastMetadataHtml);
	}

	void playTrack(int position) {
		if (playlist != null) {
			// The same position indexes both the playlist and the list adapter.
			playlist.setCurrentIndex(position);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);

		if (audioItem != null) {
			if (audioService != null) {
				// The service takes this playlist with autoplay off and is started with the play
				// action and index; trackTitleView is dropped so the next updateSeekBar reads the
				// title from the service.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
				startService(playIntent);
				trackTitleView = null;

				// Without a binding, the play intent itself is used to bind; otherwise the seek
				// bar is refreshed now.
				if (!boundToService) {
					bindRequested = true;
					bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Brings the service's playlist in line with a freshly loaded one, keeping the current track.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.prepareComparison();

				// Index mapping happens only when the service's playlist is a different object
				// from the activity's current playlist; a service list that does not match the new
				// one is left in place and the method returns.
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();

					// The service's index is kept if the item there is the service's current item;
					// otherwise the current item is searched in the new list by item and then by
					// URI, and a null item gives -1. The new index is set only when isValidIndex
					// accepts it.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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

				// The new list takes the service's player state before it replaces the service's
				// playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// A service without a playlist takes the new one directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so quick repeated messages replace its text instead of queuing
			// new toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private String getRingtoneTypeName(int type) {
		String retval;

		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				retval = getString(R.string.alarm_sound);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				retval = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_RINGTONE:
				retval = getString(R.string.ringtone);
				break;

			default:
				// Only the three RingtoneManager types are accepted, and startSetRingtone is
				// called only with those.
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return retval;
	}

	private void setTimeTotal(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Builds a playlist without tracks that carries the name and stored modes, and places it in
	 * the manager's static current-playlist slot. It then sends EXPAND with the resource array ids
	 * and file name and asks for a save afterwards. The spinner shown here is hidden on
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123846.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123846_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this).setName("Audio123846/playlist_576087_608504_123846").setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

		if (newList != null) {
			Audio123846_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123846_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123846_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123846_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123846_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123846_playlist.json");
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			// If no playlist could be built, a toast is shown and the current playlist is shown
			// again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateListView(listView);
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123846.PlaylistManager.action.SAVE", null, this, Audio123846_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123846_playlist.json");
		// The playlist is placed in the manager's static slot before the SAVE intent is sent.
		Audio123846_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void setTrackTitle(String text) {
		// statusText is updated even without a title view, so it is still saved and restored.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private void saveListState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// Stores the first visible row and its pixel offset; for example, row 5 with its top 12 px
		// above the list gives listIndex 5 and listTop -12, and an empty list stores 0. Player
		// state and current index are added when there is a playlist.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString(PLAYER_STATE_PREF, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only while the service holds a playlist that isSameAs this activity's playlist; a null
	 * service or playlist gives false.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	void stopTimeBlink() {
		// Acts only once the time view has been found, and leaves the label visible.
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			// Progress is zeroed and the label reset to 0:00 even when the seek bar is missing.
			seekBar.setProgress(0);
		}

		setTimeCurrent("0:00");
	}

	private boolean hasCellRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a radio, so the ringtone entries stay
		// available.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text prefers the service's now-playing text, unless it is no_track, followed by the
	 * URI of a remote current item. Next comes describeItem of the local current item, and last
	 * the app name. For example, now-playing "Song" with a remote item gives listening_to("Song"),
	 * a space and the URI.
	 */
	private Intent createShareIntent() {
		String nowPlayingString = "";

		if (audioService != null && audioService.hasTrack()) {
			String audioServiceItemName = audioService.getNowPlayingText();

			if (audioServiceItemName != null && audioServiceItemName.length() > 0 && !audioServiceItemName.equals(getString(R.string.no_track))) {
				nowPlayingString = getString(R.string.listening_to, audioServiceItemName);
			}

			AudioItem currentItem = audioService.getCurrentItem();

			if (currentItem != null && currentItem.isRemote()) {
				if (nowPlayingString.length() > 0) {
					nowPlayingString += " ";
				}

				nowPlayingString += currentItem.getUri();
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentIndex();

			// An index of -1 means there is no current item, so the description is skipped.
			if (index != -1) {
				nowPlayingString = describeItem(playlist.getCurrentItem());
			}
		}

		if (nowPlayingString.length() == 0) {
			String secondaryTitle = ActionBarHelper.getAppName(this, themeId);
			nowPlayingString = getString(R.string.listening_to, secondaryTitle);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingString);
		return intent;
	}

	private void showProgressIndicator() {
		// Without the menu item, the request is remembered in refreshPending for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshPending = false;
	}

	final void updateSeekBar() {
		// The seek bar is looked up again on every call because onStop drops the reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// Disabled unless the service is playing this activity's playlist.
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The maximum is the track duration; the title is refreshed from the service
					// only when trackTitleView has been dropped.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {

						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();

					// A position or duration of -1 shows progress 0 and the text 0:00.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int duration = audioService.getDuration();

					if (duration != -1) {
						String durationStr = TimeFormatter.format(duration);
						setTimeTotal(durationStr);
					} else {
						setTimeTotal("0:00");
					}

					// While the service is playing, progressUpdater is posted after 1000 ms.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new seek listener is attached on each call, and the buttons follow the
				// service's playing flag.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}

	}

	/**
	 * Posted by updateSeekBar with a 1000 ms delay while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater6(this);

}
