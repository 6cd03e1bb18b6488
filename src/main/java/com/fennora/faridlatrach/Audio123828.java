/*
 * Drives a playlist screen. It loads or builds a fixed track list, shows it in a list view, and
 * forwards play, pause, stop, skip, seek and cache requests to bound services, mostly through
 * service intents. onStart binds the audio and cache services and registers three broadcast
 * receivers, and onStop unbinds and unregisters them, so service references and receivers are live
 * only between those calls. Those receivers call back into package-visible methods such as
 * setTrackTitle, refreshSeekBar, bindListAdapter and hideProgressAction. Shuffle and repeat modes
 * live in shared preferences and are pushed to both the local playlist and the one the service is
 * playing.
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
 * Acts as the click listener for the transport buttons and the shuffle and repeat boxes, so
 * onClick dispatches on the view id.
 */
public class Audio123828 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
	static boolean defaultFlag = true;

    /**
     * Context menu group ids. onContextItemSelected switches on the group and reads the list row
     * from the item id.
     */
    private static final int RINGTONE_MENU = 1;
    private static final int NOTIFICATION_MENU = 2;
    private static final int ALARM_MENU = 3;
    private static final int SHARE_MENU = 4;
    private static final int TRACK_INFO_MENU = 6;
    private static final int DOWNLOAD_AND_PLAY_MENU = 11;
    private static final int DOWNLOAD_MENU = 12;
    private static final int CANCEL_DOWNLOAD_MENU = 13;
    private static final int PLAY_AUDIO_MENU = 14;
    private static final int PLAY_STREAM_MENU = 15;
    private static final int PAUSE_MENU = 16;
    private static final int STOP_MENU = 17;
    private static final int RESET_POSITION_MENU = 18;
    private static final int DELETE_CACHED_MENU = 19;

    /**
     * File name given to the playlist manager for every load, save and expand request.
     */
    private static final String DEFAULT_PLAYLIST_NAME = "Audio123828_playlist.json";
    // One day
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

    private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

    /**
     * Display rotation captured at the end of onCreate; stays -1 when there is no default display.
     */
    private int lastRotation = -1;

	boolean debugEnabled = false;

    private Audio123828$AudioServiceReceiver audioServiceReceiver;
	private Audio123828$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Text shown in the track info dialog. setTrackInfo fills these fields, and they are saved to
	 * and restored from the instance state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    int themeIndex = -1;

	/**
	 * Last text given to setTrackTitle. It is kept in the instance state, and the service receiver
	 * compares it with the no-track string.
	 */
	String statusText;

    private ImageView backgroundImage;

	/**
	 * Bound playback service. It is null before connection and after onDestroy, so most uses check
	 * it first.
	 */
	AudioService audioService;
	boolean cacheConnected;
	Playlist playlist;
	PlaylistLoader pendingPlaylistLoad;
	/**
	 * When true, bindListAdapter starts track 0 once both a playlist and a service exist. onCreate
	 * resets it to false.
	 */
	boolean pendingTrackSync;
	/**
	 * Bound cache service, cleared in onStop. While it is null, download and delete requests go
	 * out as service intents instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Uri checked by isNewBadHtml; a live stream with this uri gets empty metadata instead of a
	 * fetch. It survives recreation through the instance state.
	 */
	volatile String lastBadHtml;
    /**
     * Reused by showToast so each message updates the same toast.
     */
    private Toast toast = null;

    /**
     * serviceBound marks a live connection. bindRequested marks a bindService call not yet undone,
     * so onStart does not bind twice. onStop unbinds when either is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List view scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState
	 * and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Feature switches that gate both the context menu entries and their handlers.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
    /**
     * Refresh item of the options menu; null until the menu is built with that item, or when
     * needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a progress request made before refreshMenuItem existed; onCreateOptionsMenu applies
     * it later.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * True when the playlist goes through the playlist manager (load, expand, save) instead of
     * being built in place in onCreate.
     */
    private boolean playlistExpandable;
    private Audio123828$PlaylistManagerReceiver playlistManagerReceiver;
    private PlaylistRefreshTask pendingLoadTask;
    /**
     * Added to list rows to get playlist indexes in clicks, context menus and item selection.
     */
    private int listOffset;

	/**
	 * Created on the thread that builds the activity; used to post track info results and errors
	 * as runnables.
	 */
	private final Handler handler = new Handler();
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
    private boolean cacheBound = false;
	/**
	 * Ticker running a blink runnable. startTimeBlink starts it on pause, and stopTimeBlink and
	 * onDestroy stop it.
	 */
	ProgressTicker2 progressController = new ProgressTicker2(new BlinkRunnable6(this));
	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView timeTotalView;
    private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Inflated in onCreateDialog for TRACK_INFO_DIALOG and filled by onPrepareDialog each time
	 * that dialog is shown.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; non-null means a fetch is pending. It is saved in the
	 * instance state so onCreate can treat track info as pending.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Running info task; cancelled in onDestroy, and cleared by postTrackInfo or on an asset open
	 * failure.
	 */
	TrackInfoTask2 trackInfoTask;
	/**
	 * Posted by refreshSeekBar with a 1000 ms delay while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater2(this);

    /**
     * Builds the share text for one item. Examples: "Song (Album, Artist, 1999)"; with no album,
     * "Song (Artist, 1999)"; with only a year, "Song (1999)". When shouldShareUri is true, " "
     * plus the URI is appended. An item with no title falls back to its URI alone, and a null item
     * gives an empty desc. A non-empty desc goes through R.string.listening_to; an empty one is
     * returned as is.
     */
    private String describeItem(AudioItem item) {
        String desc = "";
        String trackName = null;
        String album = null;
        String artist = null;
        String year = null;

        if (item != null) {
            trackName = item.getTitle();
            // Album, artist, year and the remote uri are only considered when the item has a
            // non-empty title.
            if (trackName != null && trackName.length() > 0) {
                    album = item.getAlbum();
                    artist = item.getArtist();
                    year = item.getYear();
                    boolean hasAlbum = album != null && album.length() > 0;
                    boolean hasArtist = artist != null && artist.length() > 0;
                    boolean hasYear = year != null && year.length() > 0;
                    desc = trackName;
                    // The parenthesis is added only if at least one of album, artist or year is
                    // non-empty, so a bare title stays bare.
                    if (hasAlbum || hasArtist || hasYear) {
                        desc += " (";
                        if (hasAlbum) {
                            desc += album;
                            if (hasArtist) {
                                desc += ", " + artist;
                            }
                            if (hasYear) {
                                desc += ", " + year;
                            }
                        } else if (hasArtist) {
                            desc += artist;
                            if (hasYear) {
                                desc += ", " + year;
                            }
                        } else if (hasYear) {
                            desc += year;
                        }
                        desc += ")";
                    }
                    if (item.isRemote()) {
                        if (desc.length() > 0) {
                            desc += " ";
                        }
                        desc += item.getUri();
                    }
            } else {
                // Without a title the uri stands in alone, and the remote check is not made.
                trackName = item.getUri();
                if (trackName != null && trackName.length() > 0) {
                    desc = item.getUri();
                }
            }
        } else {
            desc = "";
        }
        return (desc.length() > 0) ? getString(R.string.listening_to, desc) : "";
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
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
                // Prev and next go to the service when it is playing this playlist. Otherwise only
                // the local current index moves and the list redraws; with no playlist a toast is
                // shown.
                if (isPlayingThisPlaylist()) {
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
                if (isPlayingThisPlaylist()) {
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
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each tap advances the repeat mode one step: OFF to ONE_TRACK, ONE_TRACK to
                // ALL_TRACKS, ALL_TRACKS to OFF.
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
	 * The item id carries the list row and the group id the action, as set by onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		int position = menuItem.getItemId();
		// An item id of -1 carries no row and is left to the superclass.
		if (position != -1) {
			// Turns the row into a playlist index; with listOffset 2, row 3 selects track 5.
			position += this.listOffset;
			int ringtoneType;
			switch (menuItem.getGroupId()) {
			case RINGTONE_MENU:
				if (ringtoneEnabled) {
					ringtoneType = RingtoneManager.TYPE_RINGTONE;
					setAsRingtone(position, ringtoneType);
				}
				break;
			case NOTIFICATION_MENU:
				if (notificationSoundEnabled) {
					ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
					setAsRingtone(position, ringtoneType);
				}
				break;
			case ALARM_MENU:
				if (alarmSoundEnabled) {
					ringtoneType = RingtoneManager.TYPE_ALARM;
					setAsRingtone(position, ringtoneType);
				}
				break;
			case SHARE_MENU:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
						    String desc = describeItem(item);
						    // An item with nothing to describe is shared as the listening-to text
						    // with the app name.
						    if (desc.length() == 0) {
						        String whatsPlaying = ActionBarHelper.getAppName(this, themeIndex);
						        desc = getString(R.string.listening_to, whatsPlaying);
						    }
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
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
			case TRACK_INFO_MENU:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						item.getType().isLiveStream();
						// Showing the progress dialog makes onPrepareDialog start the fetch for
						// this item.
						gettingTrackInfoItem = item;
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				}
				break;
            case DOWNLOAD_AND_PLAY_MENU:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    // Only cacheable, non-live items are downloaded. Without a bound cache service
                    // the request goes out as a DOWNLOAD intent carrying the uri and the autoplay
                    // flag, true here and false for the plain download.
                    if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case DOWNLOAD_MENU:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case CANCEL_DOWNLOAD_MENU:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;
            // Both play entries go through playTrack with the same index.
            case PLAY_AUDIO_MENU:
                playTrack(position);
                break;
            case PLAY_STREAM_MENU:
                playTrack(position);
                break;
            case PAUSE_MENU:
                // Pause and stop act only when this playlist is the one playing and the row is its
                // current track. Autoplay is turned off before the intent.
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case STOP_MENU:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case RESET_POSITION_MENU:
                if (audioService != null && playlist != null) {
                    boolean didSomething;
                    // For the current playing track the player also seeks to 0. For any other row
                    // only the cached progress is cleared, which needs the cache service. The list
                    // redraws only when something was reset.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        didSomething = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        didSomething = true;
                    } else {
                        didSomething = false;
                    }
                    if (didSomething) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case DELETE_CACHED_MENU:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(item.getUri());
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            // An unknown group returns the superclass result directly, without setting handled.
            default:
                return super.onContextItemSelected(menuItem);
			}
			// Any matched group counts as handled, even when its guard skipped the action.
			handled = true;
		}
		if (!handled) {
			return super.onContextItemSelected(menuItem);
		} else {
			return true;
		}
	}

	/**
	 * Inflates the controls, wires listeners and theme, restores saved state, then sets up the
	 * playlist. An expandable playlist is loaded through the manager unless the manager is already
	 * loading or expanding; otherwise the playlist is built from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

        ViewStub stub;
        View musicControlsGroup;
        stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root id instead of replacing it.
            stub.setInflatedId(ViewStub.NO_ID);
            musicControlsGroup = stub.inflate();
            if (musicControlsGroup == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) musicControlsGroup.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor throws IllegalArgumentException on a bad string; the title then
                    // keeps the layout color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Leave the default track title color
                    }
                }
            }
        }
        // Buttons are looked up lazily here and again in updatePlayPauseButtons when still null.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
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

        // -1 means no theme chosen yet; the id is read from ActionBarHelper once.
        if (themeIndex == -1) {
        	themeIndex = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
		registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123828_background_image);
        }
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
			background.setBackgroundColor(0x7F333333);
        }

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String infoMsg = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when a fetch was in progress or the dialog was showing;
			// either case forces a fresh load below.
			trackInfoPending = gettingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is shown at once, before any service connection.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		pendingTrackSync = false;
		// With no load or expand in progress, this call decides: expandable playlists are loaded
		// from the saved file, others are built from the resource arrays and bound at once.
		if (!Audio123828_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio123828_track_types, R.array.Audio123828_track_files);
			if (playlistExpandable) {
		    	needRefreshAction = true;
				long maxAgeMillis = PLAYLIST_MAX_AGE_MILLISECS;
		    	// Pending track info passes a max age of 0 in place of the one-day limit.
		    	if (showingTrackInfo || trackInfoPending) {
		    		maxAgeMillis = 0L;
		    	}
		    	loadPlaylist(maxAgeMillis);
			} else {
				playlist = new PlaylistBuilder(this)
					.setName("Audio123828/playlist_576087_608504_123828")
					.addTracks(this, R.array.Audio123828_track_files, R.array.Audio123828_track_titles, R.array.Audio123828_track_descriptions,
							R.array.Audio123828_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();
				bindListAdapter(listView);
			}
		} else {
			// A load already running will report through the playlist manager receiver. Only a
			// fresh start recomputes expandability here, and the spinner is requested while the
			// playlist is expanding.
			if (savedInstanceState == null) {
		    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio123828_track_types, R.array.Audio123828_track_files);
		    	needRefreshAction = playlistExpandable;
			}
	    	if (Audio123828_PlaylistManager.isExpanding(this)) {
	    		showProgressAction();
	    	}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) this.findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        // The rotation is stored in lastRotation.
        Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
        	lastRotation = disp.getRotation();
        }
	}

	/**
	 * Entries are added only for a valid playlist index. Each entry's item id is the adapter row,
	 * which onContextItemSelected offsets again. Track info appears only when the item exists, and
	 * the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AudioItem item = null;
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = listOffset + adapterContextMenuInfo.position;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(TRACK_INFO_MENU, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				int groupId;
				if (ringtoneEnabled && hasCellularPhone()) {
					groupId = RINGTONE_MENU;
					menu.add(groupId, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundEnabled) {
					groupId = NOTIFICATION_MENU;
					menu.add(groupId, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					groupId = ALARM_MENU;
					menu.add(groupId, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					groupId = SHARE_MENU;
					menu.add(groupId, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Builds the about, track info and track info progress dialogs; other ids go to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
					.setOnCancelListener(new DialogCancelListener3(this))
					.create();
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener5(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share menu is inflated first, then the default menu. The refresh item is kept only when
	 * needRefreshAction is set, and a progress request made before the menu existed is applied
	 * now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem optionsMenuItem = menu.findItem(R.id.share);
            ShareActionProvider shareMenuActionProvider;
            if (optionsMenuItem != null) {
                // The provider gets the share intent built now; it is not rebuilt until the menu
                // is created again.
                shareMenuActionProvider = (ShareActionProvider) optionsMenuItem.getActionProvider();
            } else {
                shareMenuActionProvider = null;
            }
            if (shareMenuActionProvider != null) {
                shareMenuActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shareMenuActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Cancels a running info task, stops the blink ticker, drops the service reference and
     * releases the background image drawables.
     */
    @Override
    protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        if (progressController != null) {
            progressController.stop();
        }
        audioService = null;
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Asks the playlist manager to load DEFAULT_PLAYLIST_NAME with the given max age. Its
     * broadcasts are handled by the playlist manager receiver registered in onStart.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123828.PlaylistManager.action.LOAD", null, this, Audio123828_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_NAME);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The adapter is created once; later calls only swap in the new playlist. Scroll position is
     * restored from what savePlaylistState stored. A pending track sync plays track 0 when the
     * service is idle, or paused on another playlist. The flag is cleared only once both playlist
     * and service exist, so a later call retries it.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123828));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop are the values savePlaylistState wrote; with none stored, the
            // list goes to row 0, offset 0.
            SharedPreferences appPreferences = getPreferences(Context.MODE_PRIVATE);
            if (appPreferences != null) {
                int index = appPreferences.getInt("listIndex", 0);
                int top = appPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingTrackSync) {
                if (playlist != null && audioService != null) {
                    boolean isOurTrack = playlist.matches(audioService.getPlaylist());
                    if (audioService.isIdle() || (audioService.isPaused() && !isOurTrack)) {
                        playTrack(0);
                    }
                    pendingTrackSync = false;
                }
            }
        }
    }

    /**
     * Fills the dialog fields. With non-empty metadata the title gains two line breaks and the
     * metadata song title, and the shoutcast block lists status, listeners, peak, maximum and
     * bitrate on separate lines; otherwise that block is empty. Artist, album and year are always
     * set to empty, so onPrepareDialog hides those rows.
     */
    void setTrackInfo(AudioItem item, LoadedTrack metadata) {
        // The != test compares references, so only the exact object returned by empty() counts as
        // empty.
        if (metadata != null && metadata != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and the pending item before posting, so the fetch counts as finished before
     * the runnable runs.
     */
    void postTrackInfo(AudioItem trackInfoItem, LoadedTrack lt) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayAudioRunnable(this, trackInfoItem, lt));
		}
	}

    /**
     * True only with a bound cache service and a non-empty uri whose cache file exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the service and refreshes it. If the service's playlist is not the same
     * as this activity's but matches newPlaylist, newPlaylist's index is moved to the service's
     * current track. That index is the service playlist's own when it points at the current item;
     * otherwise newPlaylist is searched by item, then by uri. A service playlist that matches
     * neither returns early and the service is left untouched.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepareComparison();
                if (!currentPlaylist.isSameAs(playlist)) {
                    if (!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int newTrackIndex = currentPlaylist.getCurrentIndex();
                    // Example: the service playlist's index 4 holds a different item than the one
                    // playing, and the playing item sits at index 2 in newPlaylist, so index 2 is
                    // used. -1 from both searches leaves the index unchanged.
                    if (newTrackIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(newTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            newTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (newTrackIndex == -1) {
                                newTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            newTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(newTrackIndex)) {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }
                // The player state is copied whenever the service already had a playlist, whether
                // or not the index moved.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

	/**
	 * Shuffle entries leave handled false, so after the mode changes the item still reaches
	 * ActionBarHelper and the superclass. Repeat entries count as handled only with a playlist,
	 * and the go-to-current-track entry always shows the no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
		    handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding so bindListAdapter can restore it when
			// the new list arrives.
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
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
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
		}
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else if (super.onOptionsItemSelected(item)) {
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Saves the scroll position, player state and current track to preferences on every pause, and
	 * ends the retainingConfig window.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaylistState();
		retainingConfig = false;
	 }

	/**
	 * For TRACK_INFO_DIALOG, each optional section shows its heading, divider and text only when
	 * its field is non-empty, and all three are hidden otherwise. For TRACK_INFO_PROGRESS_DIALOG
	 * it starts the fetch that fits the item: a metadata task for a live stream with a new uri, an
	 * asset task for bundled files, and a stream task for the rest.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		View artistHeading;
		View artistLine;
		TextView artistText;
		View albumHeading;
		View albumLine;
		TextView albumText;
		View yearHeading;
		View yearLine;
		TextView yearText;
		View shoutcastHeading;
		View shoutcastLine;
		TextView shoutcastText;
		View descriptionHeading;
		View descriptionLine;
		TextView descriptionText;

        switch (id) {
        case TRACK_INFO_DIALOG:
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							// An empty or null title shows the no-title string instead.
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					artistLine = trackInfoView.findViewById(R.id.artist_line);
					artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
					albumHeading = trackInfoView.findViewById(R.id.album_heading);
					albumLine = trackInfoView.findViewById(R.id.album_line);
					albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
					yearHeading = trackInfoView.findViewById(R.id.year_heading);
					yearLine = trackInfoView.findViewById(R.id.year_line);
					yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

					shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
					descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					descriptionLine = trackInfoView.findViewById(R.id.description_line);
					descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
				            // The scroll restore is posted so it runs after layout. It only
				            // happens when a description is present.
				            final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				            if (sv != null) {
					            sv.post(new Runnable() {
				                    public void run() {
				                        sv.scrollTo(0, trackInfoScrollY);
				                    }
				                });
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
			}
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				LoadedTrack lt;
				if (item.getType().isLiveStream()) {
					// A live stream whose uri equals lastBadHtml gets empty metadata posted at
					// once instead of a new fetch.
					if (isNewBadHtml(item.getUri())) {
						gettingTrackInfoItem = item;
						AudioErrorListener metadataListener = new AudioErrorListener(this, item);
						trackInfoTask = new MetadataTask(metadataListener);
						MetadataTask metadataTask = (MetadataTask) trackInfoTask;
						metadataTask.execute(new String[] {item.getUri()});
					} else {
						lt = LoadedTrack.empty();
						postTrackInfo(item, lt);
					}
				} else {
					gettingTrackInfoItem = item;
					TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
					if (item.isAsset()) {
						trackInfoTask = new AssetInfoTask(callback);
						AssetInfoTask assetTask = (AssetInfoTask) trackInfoTask;
						AssetFileDescriptor afd = null;
						try {
							String filename = item.getUri();
							// The asset path gets the playlist folder prefixed when one is set;
							// folder "a" with uri "b.mp3" opens "a/b.mp3".
							String folderName = (playlist != null) ? playlist.getFolder() : null;
							if (folderName != null && !"".equals(folderName)) {
								filename = folderName + "/" + filename;
							}
							afd = getAssets().openFd(filename);
							assetTask.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetTrackRunnable(this, item));
							}
						}
					} else {
						trackInfoTask = new StreamInfoTask(callback);
						StreamInfoTask streamTask = (StreamInfoTask) trackInfoTask;
						streamTask.execute(new String[] {item.getUri()});
					}
				}
			} else {
				// With no pending item, a runnable reporting that info could not be fetched is
				// posted.
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable2(this));
				}
			}
			break;
		default:
			break;
		}
	}

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; an unexpected
     * repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
    	if (shuffleMenuItem != null) {
    		SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
    		if (shuffleSubMenu != null) {
    			int menuItemId;
    			if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
    				menuItemId = R.id.shuffle_mode_off;
    			} else {
    				menuItemId = R.id.shuffle_mode_on;
    			}
    			shuffleMenuItem = shuffleSubMenu.findItem(menuItemId);
    			if (shuffleMenuItem != null) {
    				shuffleMenuItem.setChecked(true);
    			}
    		}
    	}
    	MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
    	if (repeatMenuItem != null) {
    		SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
    		if (repeatSubMenu != null) {
    			RepeatMode repeatMode = getRepeatMode();
    			int menuItemId;
    			switch (repeatMode) {
    			case OFF:
    				menuItemId = R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
    				menuItemId = R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
    				menuItemId = R.id.repeat_mode_all;
    				break;
    			default:
    				menuItemId = R.id.repeat_mode_off;
    				break;
    			}
    			repeatMenuItem = repeatSubMenu.findItem(menuItemId);
    			if (repeatMenuItem != null) {
    				repeatMenuItem.setChecked(true);
    			}
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, an EXPANDED status starts a new expand and SAVED reloads with the
     * one-day limit; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123828_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    /**
     * Needs mounted external storage, a playlist and a valid item. Live streams are refused, and
     * the ringtone type also needs a phone, while notification and alarm sounds do not. When every
     * check passes, the item, folder and type go to SetRingtoneService.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	if (playlist != null) {
        		AudioItem item = null;
        		if (playlist.isValidIndex(position)) {
        			item = playlist.getItem(position);
        		}
        		if (item != null) {
        			if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        			} else if (hasCellularPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
        			} else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        			}
        		} else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
        	} else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; a null uri gives false. The
     * do/while(false) only provides the early break.
     */
    boolean isNewBadHtml(String fromUri) {
        boolean yes = false;
        do {
            if (fromUri == null) break;
            if (!fromUri.equals(this.lastBadHtml)) {
                yes = true;
            }
        } while (false);
        return yes;
    }

    /**
     * Moves the local current index first, then reads the item through the list adapter at the
     * same position, so the adapter must already be set. With a service, it hands over the
     * playlist, turns off autoplay and starts the play intent with the index.
     */
    void playTrack(int position) {
        // Processes both click and context menu play options
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the view makes refreshSeekBar look it up again and set the now-playing
                // text.
                trackTitleView = null;
                // Without a live connection, the same play intent is used to bind; otherwise only
                // the seek bar is refreshed.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
    	String msg;
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		msg = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		msg = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		msg = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return msg;
    }

    /**
     * Ignores null or empty messages. The toast is created once with empty text and then reused.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the list state from onRestoreInstanceState once, then drops it so later resumes keep
     * the current scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
    	AdManager.onActivityResumed(this);
    }

    /**
     * Only marks retainingConfig; the superclass result is returned unchanged.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys must match the ones onCreate and onRestoreInstanceState read, including "LastBad7Html".
     * The dialog scroll offset is captured only while track info is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollview = trackInfoView.findViewById(R.id.scrollview);
                if (scrollview != null) {
                    trackInfoScrollY = scrollview.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start, with bindRequested blocking a second bind before the
     * connection arrives. It then binds the cache service and registers the three receivers if
     * they are not already registered, and finally refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
    	AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheBound) {
            // cacheBound keeps the bindService result, so onStop only unbinds a bind that
            // succeeded.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio123828$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio123828$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio123828$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshSeekBar();
    }

    /**
     * Looks up the seek bar again on each call. It is enabled only when this playlist is the
     * service's. With a track loaded, the max becomes the duration and the progress and time
     * labels are set, with -1 for position or duration shown as 0:00; while playing,
     * progressUpdater is scheduled after 1000 ms. Otherwise the bar is disabled.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
            	seekBar.setEnabled(true);
            	if (audioService.hasTrack()) {
            		seekBar.setMax(audioService.getDuration());
            		if (trackTitleView == null) {
            			setTrackTitle(audioService.getNowPlayingText());
            		}
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                    	setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
            	} else {
            		seekBar.setProgress(0);
            	}
            	// A new seek listener is attached on each enabled refresh, replacing the previous
            	// one.
            	seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Resets progress and the current-time label to 0:00, looking up the bar only if it is not yet
     * known.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Does nothing when the current-time view has not been found. Otherwise it stops the ticker
     * and leaves the label visible.
     */
    void stopTimeBlink() {
        if (progressController != null && timeCurrentView != null) {
            progressController.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressController != null) {
            progressController.start();
        }
    }

    /**
     * The pause button shows only when isPlaying is true and this playlist is the service's; in
     * every other case the play button shows. Exactly one of the two is made visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying;
        if (showPause && isPlayingThisPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * statusText is recorded even when the view is missing, so the text still reaches the instance
     * state.
     */
    final void setTrackTitle(String title) {
    	this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTotalTime(String text) {
        if (timeTotalView == null) {
        	timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
        	timeTotalView.setText(text);
        }
    }

    final void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Publishes a named playlist built without tracks through setCurrentPlaylist, then asks the
     * manager to fill it from the resource arrays and save it. The spinner shows until the
     * receiver handles PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123828.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123828_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this)
        	.setName("Audio123828/playlist_576087_608504_123828")
        	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
        	.setPlaylistMode(getShuffleMode())
        	.setRepeatMode(getRepeatMode())
        	.setOwnerClass(getClass().getName())
        	.build();
        if (playlist != null) {
        	Audio123828_PlaylistManager.setCurrentPlaylist(playlist);
        	intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123828_track_files);
        	intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123828_track_titles);
        	intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123828_track_descriptions);
        	intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123828_track_types);
        	intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_NAME);
        	intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
        	showProgressAction();
        } else {
        	// If no playlist could be built, a toast is shown and the existing playlist is
        	// rebound.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Saves an expandable playlist unless the manager is saving or expanding, cancels a pending
     * load, unbinds both services, unregisters the receivers and drops cached views so the next
     * start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio123828_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        // Unbinds when a bind was only requested as well, so a connection still in progress is
        // also released.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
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
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        AdManager.onActivityStopped(this);
    }

    /**
     * Stores the first visible row and its top offset, plus the player state and current track
     * when there is a playlist, in the activity's private preferences. Example: row 7 scrolled 12
     * pixels up gives listIndex 7 and listTop -12.
     */
    private void savePlaylistState() {
    	int index;
    	int top;
    	index = getListView().getFirstVisiblePosition();
        View c = getListView().getChildAt(0);
        top = (c == null) ? 0 : c.getTop();
        SharedPreferences appPreferences = getPreferences(Context.MODE_PRIVATE);
        if (appPreferences != null) {
            SharedPreferences.Editor editor = appPreferences.edit();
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
     * Read from the "com.fennora.faridlatrach.AudioActivity" preferences, defaulting to SEQUENTIAL.
     * valueOf throws on a stored name that is not a PlaylistMode.
     */
    final PlaylistMode getShuffleMode() {
    	PlaylistMode mode = null;
        SharedPreferences appPreferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (appPreferences != null) {
        	mode = PlaylistMode.valueOf(appPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        // The fallbacks run only when no preferences object was returned.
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

    /**
     * Applies the mode to the local playlist, shuffling it on SHUFFLE, and to the service's
     * playlist. The service's copy is shuffled only when its order differs from the local one or
     * there is no local playlist. The indicator is then updated, the mode stored, and the toast
     * shown if one was given.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	Playlist playingPlaylist = null;
    	if (audioService != null) {
    		playingPlaylist = audioService.getPlaylist();
    	}
    	if (playingPlaylist != null) {
    		playingPlaylist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) {
    			boolean mustShuffle;
    			if (playlist != null) {
    				mustShuffle = !playingPlaylist.hasSameOrder(playlist);
    			} else {
    				mustShuffle = true;
    			}
    			if (mustShuffle) {
    				playingPlaylist.shuffle();
    			}
    		}
    	}
    	updateShuffleIndicator(mode);
        SharedPreferences appPreferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (appPreferences != null) {
        	SharedPreferences.Editor prefsEditor = appPreferences.edit();
        	if (prefsEditor != null) {
        		prefsEditor.putString("PLAYLIST_MODE", mode.name());
        		prefsEditor.commit();
        	}
        }
        if (toastMsg != null && toastMsg.length() > 0) {
        	showToast(toastMsg);
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Read from the same preferences as the shuffle mode, defaulting to OFF; valueOf throws on a
	 * stored name that is not a RepeatMode.
	 */
	final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
        SharedPreferences appPreferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (appPreferences != null) {
        	mode = RepeatMode.valueOf(appPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * Updates the service and the local playlist, then the indicator and the stored preference,
     * and shows the toast only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	updateRepeatIndicator(mode);
    	SharedPreferences appPreferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
    	if (appPreferences != null) {
    		SharedPreferences.Editor prefsEditor = appPreferences.edit();
    		if (prefsEditor != null) {
    			prefsEditor.putString("REPEAT_MODE", mode.name());
    			prefsEditor.commit();
    		}
    	}
        if (toastMsg != null && toastMsg.length() > 0) {
        	showToast(toastMsg);
        }
    }

	/**
	 * Unexpected modes show the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Redraws both indicators from the stored modes, not from the playlist's own.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * A missing telephony manager counts as having a phone; only an explicit PHONE_TYPE_NONE gives
	 * false.
	 */
	private boolean hasCellularPhone() {
		boolean hasCellularPhone = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			hasCellularPhone = true;
		}
		return hasCellularPhone;
	}

	/**
	 * Requires both a service and a playlist, and the local playlist must match the service's.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Prefers the service's now-playing text unless it is the no-track string, adding the uri for
	 * remote items. Without a service track it describes the local current item, and with nothing
	 * else it falls back to the app name.
	 */
	private Intent buildShareIntent() {
        String desc = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            desc = describeItem(playlist.getCurrentItem());
        }
        if (desc.length() == 0) {
            String whatsPlaying = ActionBarHelper.getAppName(this, themeIndex);
            desc = getString(R.string.listening_to, whatsPlaying);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, desc);
		return intent;
	}

    /**
     * Without the refresh item yet, the request is remembered in startProgressWhenReady for
     * onCreateOptionsMenu.
     */
    private void showProgressAction() {
    	if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	startProgressWhenReady = false;
    	} else {
    		startProgressWhenReady = true;
    	}
    }

    /**
     * Clears any pending progress request even when the menu does not exist yet.
     */
    final void hideProgressAction() {
    	if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
    	}
    	startProgressWhenReady = false;
    }

	/**
	 * Sets the manager's current playlist, then starts its SAVE action for the default file name.
	 */
	final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123828.PlaylistManager.action.SAVE", null, this, Audio123828_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_NAME);
        Audio123828_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
