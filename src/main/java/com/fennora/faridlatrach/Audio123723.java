/*
 * Shows a list of audio tracks, built from resource arrays, and controls their playback through a
 * bound AudioService: play, pause, previous, next, shuffle, repeat and seeking. Each track has
 * context actions for ringtone, notification, alarm, sharing, track info and caching. onCreate
 * either builds the playlist directly or asks Audio123723_PlaylistManager to load or expand it.
 * The results arrive through PlaylistManagerReceiver, which writes the playlist field and hands it
 * to the service. onStart binds the player and cache services and registers three receivers;
 * onStop unbinds and unregisters them, so service references and broadcasts are live only between
 * those calls. Shuffle and repeat modes are kept in shared preferences and copied onto the
 * playlist and the service; the list scroll position is kept in the activity's own preferences.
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

public class Audio123723 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Name given to every playlist built here, both directly and as the shell handed to the
     * manager for expansion.
     */
    static final String PLAYLIST_RESOURCE_ID = "Audio123723/playlist_576087_608504_123723";
    /**
     * File name the manager loads from and saves to; it is passed in every load, expand and save
     * intent.
     */
    static final String PLAYLIST_FILENAME = "Audio123723_playlist.json";

    /**
     * Shared preferences file holding the names of the repeat and shuffle modes, written by
     * setRepeatMode and setPlaylistMode and read by getRepeatMode and getPlaylistMode.
     */
    private static final String PREFS_NAME = "com.fennora.faridlatrach.AudioActivity";
    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
    private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so track info, the
     * title and the refresh state survive recreation.
     */
    private static final String KEY_STATUS_TEXT = "StatusText";
    static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String KEY_LAST_BAD_HTML = "LastBad7Html";
    static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;

    static boolean trackInfoColorCacheValid = true;

    private static HomeAsUpHelper actionBarHelper2 = new HomeAsUpHelper();

    /**
     * Non-null only while registered; onStart registers only when it is null, and onStop clears
     * it.
     */
    private Audio123723$PlaylistManagerReceiver playlistReceiver;
    private CacheSyncTask19 metadataTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, saved when the dialog is showing and applied when it
     * is prepared again.
     */
    int trackInfoScrollY;
    /**
     * Texts of the track info dialog. applyTrackInfo fills them, onPrepareDialog shows them, and
     * the bundle carries them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. The share-menu group 6 sets it, PROGRESS_DIALOG
     * preparation reads it, and postTrackInfo and onDestroy clear it.
     */
    AudioItem pendingItem;
    /**
     * Running info task, cancelled in onDestroy and cleared when its result is posted.
     */
    TrackInfoTask2 pendingTask;
    /**
     * URI compared by differsFromLastBadHtml. When it equals a live stream's URI, no metadata
     * fetch starts for that stream and empty info is shown instead. It is volatile, so a write
     * from another thread is seen here.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource track list can be expanded by the manager; it decides whether
     * playlists are loaded, saved and refreshed.
     */
    private boolean playlistExpandable;
    /**
     * Request to start playback once both a playlist and a service exist; updateListAdapter
     * consumes it.
     */
    boolean needsRefresh;
    private boolean isRetaining;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;
    /**
     * Refresh action from the options menu, or null when the menu is not built or has no refresh
     * item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when expansion progress was requested before refreshMenuItem existed;
     * onCreateOptionsMenu shows the progress once the item is there.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh action; true only for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list row positions to form playlist indexes. No code here assigns it, so it stays 0
     * and a row position equals its playlist index.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoader metadataLoader;
    /**
     * Found again on every updateSeekBar and cleared in onStop; receivers check it for null before
     * use.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last title passed to setTrackTitle, kept even while the title view is missing so it can be
     * saved and compared.
     */
    String statusText;
    /**
     * Bound player service. onDestroy clears it; playback paths check it for null or through
     * isPlayingCurrentPlaylist.
     */
    AudioService audioService;
    private Audio123723$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * Bound cache service, or null. Cache actions fall back to sending intents to
     * AudioCacheService while it is null.
     */
    AudioCacheService audioCacheService;
    private Audio123723$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been looked up yet; onCreate looks it up only then.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * isBound and bindPending together stop onStart from binding twice. onStop unbinds when either
     * is set and clears both.
     */
    boolean isBound = false;
    private boolean bindPending = false;

    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;

    boolean trackInfoLoading = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;

    /**
     * Callbacks for the player and cache bindings, passed to bindService in onStart and to
     * unbindService in onStop.
     */
    private ServiceConnection audioConnection = new PlayerConnectionSecondary(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection41(this);
    /**
     * Result of bindService for the cache. It is true only if the bind succeeded, so onStop
     * unbinds only a real binding.
     */
    private boolean cacheBound = false;

    /**
     * Drives the blinking current-time label while playback is paused; startTimeBlinking and
     * stopTimeBlinking start and stop it.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable34(this));
    /**
     * Posted by updateSeekBar one second after each update while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable28(this);

    /**
     * Set up all the widgets for the user interface.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every view lookup returns null.
        setContentView(com.fennora.faridlatrach.R.layout.audio_list);

        // The music controls are inflated into a stub. An inflated id of -1 (View.NO_ID) leaves
        // the inflated root with the id from its own layout.
        ViewStub stub = (ViewStub)(findViewById(com.fennora.faridlatrach.R.id.music_controls));
        if (stub != null) {
            stub.setLayoutResource(com.fennora.faridlatrach.R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView statusView = (TextView)inflated.findViewById(com.fennora.faridlatrach.R.id.track_title);
                if (statusView != null) {
                    try {
                        // The title gets a fixed grey colour; if the colour string fails to parse,
                        // the layout's colour stays.
                        statusView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // keep the default color
                    }
                }
            }
        }

        // Buttons are found only if not already cached, and each listener is attached only if the
        // view exists, so layouts without a control still work.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(com.fennora.faridlatrach.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(com.fennora.faridlatrach.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(com.fennora.faridlatrach.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(com.fennora.faridlatrach.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIndicatorBox = findViewById(com.fennora.faridlatrach.R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = findViewById(com.fennora.faridlatrach.R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }

        // The theme is looked up once; later calls keep the cached id.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, actionBarHelper2.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView lv = getListView();
        // Long presses on list rows now open onCreateContextMenu.
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(com.fennora.faridlatrach.R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    com.fennora.faridlatrach.R.drawable.audio123723_background_image);
        }

        View frosting = findViewById(com.fennora.faridlatrach.R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour with alpha 0x7f, a semi-transparent dark grey laid over the background
            // image.
            frosting.setBackgroundColor(0x7f333333);
        }

        // True when the saved state had the track info dialog open or an info fetch in progress.
        // It forces the playlist load below to use a maximum age of 0.
        boolean trackInfoVisible = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            trackInfoVisible = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
            pendingItem = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingItem != null) {
                trackInfoVisible = true;
            }
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            // The restored title is shown again at once, before any broadcast arrives.
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        // A recreated activity never starts playback on its own until something sets this flag
        // again.
        needsRefresh = false;
        // While the manager is idle, the activity decides how to build the playlist. While it is
        // busy loading or expanding, its broadcast will deliver the playlist later.
        if (!(Audio123723_PlaylistManager.isLoadingOrExpanding(this))) {
            playlistExpandable = Playlist.isExpandable(this, com.fennora.faridlatrach.R.array.Audio123723_track_types,
                                                 com.fennora.faridlatrach.R.array.Audio123723_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // A saved playlist up to a day old is reused unless track info is being shown.
                long maxAgeMillis = 0;
                if (!showingTrackInfo && !trackInfoVisible)
                    maxAgeMillis = 24 * 60 * 60 * 1000;

                // The maximum age is 0 or 24 * 60 * 60 * 1000 = 86,400,000 ms. The manager answers
                // with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which PlaylistManagerReceiver
                // handles.
                loadPlaylistWithMaxAge(maxAgeMillis);
            } else {
                // No expandable tracks - create the playlist directly from the resources.
                playlist = new PlaylistBuilder(this)
                             .setName(PLAYLIST_RESOURCE_ID)
                             .addTracks(this, com.fennora.faridlatrach.R.array.Audio123723_track_files,
                                   com.fennora.faridlatrach.R.array.Audio123723_track_titles,
                                   com.fennora.faridlatrach.R.array.Audio123723_track_descriptions,
                                   com.fennora.faridlatrach.R.array.Audio123723_track_types)
                             .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                             .setPlaylistMode(getPlaylistMode())
                             .setRepeatMode(getRepeatMode())
                             .setOwnerClass(getClass().getName())
                             .build();
                // The adapter is created now because no manager result will come for a playlist
                // built directly.
                updateListAdapter(lv);
            }
        } else {
            // The expandable flag is recomputed only on a fresh start; after recreation it comes
            // from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, com.fennora.faridlatrach.R.array.Audio123723_track_types,
                                                      com.fennora.faridlatrach.R.array.Audio123723_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio123723_PlaylistManager.isExpanding(this)) {
                // Before the menu exists this only sets progressPending; onCreateOptionsMenu then
                // shows the spinner.
                showExpandingProgress();
            }
        }

        // The hardware volume keys adjust music volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(
                this, (LinearLayout)findViewById(com.fennora.faridlatrach.R.id.contentLayout));

        ThemeHelper.apply(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Current display rotation, or -1 if no display was found.
            rotation = display.getRotation();
        }
    }

    /**
     * Save the list position and the playlist state in the activity preferences.
     */
    private void savePlaybackState() {
        // The first visible row and its pixel top are saved, so updateListAdapter can restore the
        // scroll with setSelectionFromTop. An empty list saves top 0.
        ListView lv = getListView();
        int index = lv.getFirstVisiblePosition();
        View itemView = lv.getChildAt(0);
        int top = (itemView == null) ? 0 : itemView.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    // The player state is stored as its enum name, and the current track index is
                    // stored beside it.
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before onPause returns.
                ed.commit();
            }
        }
    }

    /**
     * Handles clicks from the views registered in onCreate. Play hands the activity's playlist to
     * the service and asks it to play the current index. Previous and next are sent to the service
     * when it is playing this playlist; otherwise they move only the local selection. The shuffle
     * box toggles the mode, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View target)
    {
        if (target != null) {
            int targetId = target.getId();
            if (targetId == com.fennora.faridlatrach.R.id.play)
            {
                if (audioService != null)
                {
                    // The service must hold this playlist before the play intent arrives, or it
                    // would play whatever list it had.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent i = new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // With no playlist, the index sent is 0.
                    i.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                               playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(i);
                }
            } else if (targetId == com.fennora.faridlatrach.R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(
                              audioService.getPauseAction(),
                              null, this, audioService.getClass()));
                }
            } else if (targetId == com.fennora.faridlatrach.R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (targetId == com.fennora.faridlatrach.R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else {
                    // With no matching playback, only the list highlight changes; nothing plays
                    // until play is pressed.
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, com.fennora.faridlatrach.R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            } else if (targetId == com.fennora.faridlatrach.R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, com.fennora.faridlatrach.R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            } else if (targetId == com.fennora.faridlatrach.R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the toggle always
                // has two states.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                      (getString(com.fennora.faridlatrach.R.string.audio_shuffle_is_on)));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                      (getString(com.fennora.faridlatrach.R.string.audio_shuffle_is_off)));
                }
            } else if (targetId == com.fennora.faridlatrach.R.id.indicator_repeat_box) {
                // Advance to the next repeat mode
                RepeatMode repeatMode = getRepeatMode();
                // A RepeatMode outside the three cases leaves the mode unchanged.
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                          (getString(com.fennora.faridlatrach.R.string.repeating_current_song)));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                         (getString(com.fennora.faridlatrach.R.string.repeating_all_songs)));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                          (getString(com.fennora.faridlatrach.R.string.repeat_is_off)));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * The group id chooses the action. The item id is the row position given to menu.add in
     * onCreateContextMenu; adding listOffset turns it into a playlist index. Groups not listed go
     * to the superclass unhandled, and a handled group returns true even when its action did
     * nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int itemId = item.getItemId();
        boolean handled;
        // Items without an id (-1) are left to the superclass.
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent intent;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            String msg = describeItem(selected);
                            // When describeItem gives "", the shared text falls back to
                            // listening_to with the app name.
                            String text = msg.length() == 0
                                    ? getString(com.fennora.faridlatrach.R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeId))
                                    : msg;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, com.fennora.faridlatrach.R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, com.fennora.faridlatrach.R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null) {
                        selected.getType().isLiveStream();
                        // pendingItem must be set before showDialog, because PROGRESS_DIALOG
                        // preparation reads it to start the fetch.
                        pendingItem = selected;
                        showDialog(PROGRESS_DIALOG);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    // Only cacheable items that are not live streams are downloaded. With the
                    // cache service bound, it is called directly; otherwise a DOWNLOAD intent
                    // starts it. Group 11 asks for autoplay and group 12 does not.
                    if (selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selected.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selected.getUri());
                            intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selected.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selected.getUri());
                            intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs a bound cache service; without one, nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null) {
                        audioCacheService.cancelDownload(selected.getUri());
                    }
                }
                break;

            case 14:
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            case 16:
                // Acts only when the row is the current track of the playlist the service is
                // playing. Autoplay is turned off before the pause (and, in group 17, the stop)
                // request.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Rewinds a track. The current track of the service's playlist is sought to 0 and its
            // cached progress reset. Any other track has only its cached progress reset, which
            // needs the cache service. The list is redrawn only when something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null) {
                        // Deletion goes to the bound cache service or, if none is bound, is sent
                        // as a DELETE intent.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(selected.getUri());
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selected.getUri());
                            startService(intent);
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

    /**
     * Runs before each show of a managed dialog. TRACK_INFO_DIALOG fills the sections of the view
     * kept by onCreateDialog. PROGRESS_DIALOG starts the background task that fetches info for
     * pendingItem.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        super.onPrepareDialog(dialogId, dialog);

        switch (dialogId)
        {
        case TRACK_INFO_DIALOG:
            // Each section (artist, album, year, stream stats, description) follows the same rule:
            // a non-empty text shows heading, divider and text, and an empty or null text hides
            // all three. A missing title shows track_has_no_title instead.
            if (showingTrackInfo) {

                if (trackInfoView != null) {
                    TextView titleView =
                              (TextView)trackInfoView.findViewById(com.fennora.faridlatrach.R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else
                            titleView.setText(getString(com.fennora.faridlatrach.R.string.track_has_no_title));
                    }

                    View titleHeader = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.artist_heading);
                    View titleLine = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.artist_line);
                    TextView trackInfoLabel =
                            (TextView) trackInfoView.findViewById(com.fennora.faridlatrach.R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.VISIBLE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.VISIBLE);
                        if (trackInfoLabel != null) {
                            trackInfoLabel.setText(trackInfoArtist);
                            trackInfoLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.GONE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.GONE);
                        if (trackInfoLabel != null)
                            trackInfoLabel.setVisibility(View.GONE);
                    }

                    titleHeader = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.album_heading);
                    titleLine = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.album_line);
                    trackInfoLabel =
                            (TextView) trackInfoView.findViewById(com.fennora.faridlatrach.R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.VISIBLE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.VISIBLE);
                        if (trackInfoLabel != null) {
                            trackInfoLabel.setText(trackInfoAlbum);
                            trackInfoLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.GONE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.GONE);
                        if (trackInfoLabel != null)
                            trackInfoLabel.setVisibility(View.GONE);
                    }

                    titleHeader = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.year_heading);
                    titleLine = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.year_line);
                    trackInfoLabel =
                            (TextView) trackInfoView.findViewById(com.fennora.faridlatrach.R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.VISIBLE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.VISIBLE);
                        if (trackInfoLabel != null) {
                            trackInfoLabel.setText(trackInfoYear);
                            trackInfoLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.GONE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.GONE);
                        if (trackInfoLabel != null)
                            trackInfoLabel.setVisibility(View.GONE);
                    }

                    titleHeader = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.shoutcast_heading);
                    titleLine = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.shoutcast_line);
                    trackInfoLabel =
                            (TextView) trackInfoView.findViewById(com.fennora.faridlatrach.R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.VISIBLE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.VISIBLE);
                        if (trackInfoLabel != null) {
                            trackInfoLabel.setText(trackInfoShoutcast);
                            trackInfoLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.GONE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.GONE);
                        if (trackInfoLabel != null)
                            trackInfoLabel.setVisibility(View.GONE);
                    }

                    titleHeader = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.description_heading);
                    titleLine = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.description_line);
                    trackInfoLabel =
                            (TextView)trackInfoView.findViewById(com.fennora.faridlatrach.R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.VISIBLE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.VISIBLE);
                        if (trackInfoLabel != null) {
                            trackInfoLabel.setText(trackInfoDescription);
                            trackInfoLabel.setVisibility(View.VISIBLE);

                            ScrollView sv = ((ScrollView)trackInfoView.findViewById(com.fennora.faridlatrach.R.id.scrollview));
                            if (sv != null) {
                                // The scroll is posted so it runs after the description text is
                                // set and laid out, not before.
                                sv.post(new ScrollToPositionRunnable17(this, sv));
                            }
                        }
                    } else {
                        if (titleHeader != null)
                            titleHeader.setVisibility(View.GONE);
                        if (titleLine != null)
                            titleLine.setVisibility(View.GONE);
                        if (trackInfoLabel != null)
                            trackInfoLabel.setVisibility(View.GONE);
                    }
                }
            }
            break;

        case PROGRESS_DIALOG:
            {
                // Start fetching the information for the requested track.
                AudioItem item = pendingItem;
                // Three fetch paths. Live streams use MetadataTask, unless their URI equals
                // lastBadHtml, in which case empty info is posted at once. Assets are opened as
                // file descriptors. Any other item uses StreamInfoTask on its URI.
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        if (differsFromLastBadHtml(item.getUri())) {
                            pendingItem = item;
                            TrackLoadListener7 listener = new TrackLoadListener7(this, item);
                            MetadataTask task = new MetadataTask(listener);
                            pendingTask = task;
                            task.execute(new String[]{item.getUri()});
                        } else {
                            postTrackInfo(item, LoadedTrack.empty());
                        }
                    } else {
                        pendingItem = item;
                        TrackInfoCallback27 listener = new TrackInfoCallback27(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            pendingTask = task;
                            try {
                                String uri = item.getUri();
                                String folder = (playlist != null) ? playlist.getFolder() : null;
                                // The playlist folder prefixes asset paths: folder "audio" with
                                // uri "a.mp3" opens "audio/a.mp3", and a null or empty folder
                                // opens "a.mp3".
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new ShowTrackInfoRunnable8(this, item));
                                }
                            }
                        } else {
                            StreamInfoTask task = new StreamInfoTask(listener);
                            pendingTask = task;
                            task.execute(new String[]{item.getUri()});
                        }
                    }
                } else if (handler != null) {
                    // With no pending item, nothing is fetched and an error runnable is posted.
                    handler.post(new TrackInfoErrorToast5(this));
                }
            }
            break;
        }
    }

    /**
     * Managed dialogs are created once per id and reused, with onPrepareDialog run before each
     * show. trackInfoView is kept so that preparation and onSaveInstanceState can reach its views.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case ABOUT_DIALOG:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case TRACK_INFO_DIALOG:
            trackInfoView = LayoutInflater.from(this).inflate(com.fennora.faridlatrach.R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                         .setTitle(com.fennora.faridlatrach.R.string.track_info_dialog_title)
                         .setView(trackInfoView)
                         .setPositiveButton(android.R.string.ok, new DismissClickListener5(this))
                         .setOnCancelListener(new CancelDismissListener2(this))
                         .create();
            break;

        case PROGRESS_DIALOG:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(com.fennora.faridlatrach.R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTaskListener19(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent when the menu is built, so the shared text reflects the
     * state at that moment. The refresh item stays only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(com.fennora.faridlatrach.R.menu.audio_list_options_menu, menu);
        if (shareVisible) {
            com.actionbarsherlock.view.MenuItem share = menu.findItem(com.fennora.faridlatrach.R.id.share);
            if (share != null) {
                ShareActionProvider shareProvider =
                    (ShareActionProvider)(share.getActionProvider());
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // With sharing hidden, the share item is removed rather than left disabled.
            menu.removeItem(com.fennora.faridlatrach.R.id.share);
        }

        mi.inflate(com.fennora.faridlatrach.R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.fennora.faridlatrach.R.id.refresh);
            // Progress asked for before the menu existed is shown now that refreshMenuItem is set.
            if (progressPending) {
                showExpandingProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.fennora.faridlatrach.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Assumes the menu is for a list row, as registered in onCreate. The item id added below
        // is the raw row position; onContextItemSelected adds listOffset back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int offsetPosition = info.position + listOffset;

        // Rows outside the playlist get no menu entries at all.
        if (playlist != null && playlist.isValidIndex(offsetPosition)) {
            AudioItem item = playlist.getItem(offsetPosition);
            if (item != null) {
                // Set the header title first. It will be in front of all groups.
                menu.setHeaderTitle(item.getTitle());

                final int trackGroup = 6;

                // Group 6 opens track info for this row through onContextItemSelected.
                menu.add(trackGroup, info.position, 0, com.fennora.faridlatrach.R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(com.fennora.faridlatrach.R.string.audio_context_menu_title);
            }

            // No ringtone option on devices without telephony.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, com.fennora.faridlatrach.R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0, com.fennora.faridlatrach.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, com.fennora.faridlatrach.R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, com.fennora.faridlatrach.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // The ad manager is told first, before super.onDestroy runs.
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        AudioService saveService = audioService;

        // The running info task is cancelled and the pending item cleared, so no result is applied
        // to a destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        if (progressTicker != null) {
            progressTicker.stop();
        }
        // The service reference is dropped and the background image's drawables are cleared, so
        // the destroyed activity keeps no service or image references.
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Check the menu items that match the current shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        com.actionbarsherlock.view.MenuItem item = menu.findItem(com.fennora.faridlatrach.R.id.shuffle_mode);
        if (item != null) {
            com.actionbarsherlock.view.SubMenu sub = item.getSubMenu();
            if (sub != null) {
                // Any mode other than SEQUENTIAL checks the "shuffle on" item.
                com.actionbarsherlock.view.MenuItem checkItem = sub.findItem(
                        getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
                        com.fennora.faridlatrach.R.id.shuffle_mode_off : com.fennora.faridlatrach.R.id.shuffle_mode_on);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(com.fennora.faridlatrach.R.id.repeat_mode);
        if (item != null) {
            com.actionbarsherlock.view.SubMenu sub = item.getSubMenu();
            if (sub != null) {
                RepeatMode mode = getRepeatMode();
                int id;
                // An unknown repeat mode checks the "off" item.
                switch (mode) {
                    case OFF:
                        id = com.fennora.faridlatrach.R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = com.fennora.faridlatrach.R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = com.fennora.faridlatrach.R.id.repeat_mode_all;
                        break;
                    default:
                        id = com.fennora.faridlatrach.R.id.repeat_mode_off;
                        break;
                }
                com.actionbarsherlock.view.MenuItem checkItem = sub.findItem(id);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        super.onPause();

        // The list position is saved on every pause, so updateListAdapter can restore it later.
        savePlaybackState();

        isRetaining = false;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // For expandable playlists, a restarted activity syncs with the manager. An EXPANDED
        // status triggers a new expansion. A SAVED status reloads the file when it is at most
        // 86,400,000 ms (24 h) old.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123723_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService saveService = audioService;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The saved list state is applied once and then cleared, so a later resume does not jump
        // back.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state under "listState" is held until onResume, when the list has its data.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState)
    {
        super.onSaveInstanceState(saveInstanceState);
        // The list state goes both into the bundle and into savedListState.
        savedListState = getListView().onSaveInstanceState();
        saveInstanceState.putParcelable("listState", savedListState);

        if (pendingItem != null)
            saveInstanceState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        saveInstanceState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
        saveInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll offset is captured only while the dialog is showing and its scroll view
        // exists; otherwise the last stored value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(com.fennora.faridlatrach.R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                saveInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        saveInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        saveInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        saveInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        saveInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        saveInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        saveInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        saveInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressPending);
        saveInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        saveInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        saveInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        AdManager.onActivityStarted(this);
        // The action bar is themed again on each start, with the id cached in onCreate.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the player service.
        if (!isBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START",
                                       null, this, AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // The cache binding records whether bindService succeeded.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Then register for broadcasts from the service
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio123723$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio123723$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio123723$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // The seek bar is brought up to date at once, in case the service is already bound and
        // playing this playlist.
        updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding, so the
        // two writes do not compete.
        if (playlistExpandable && !Audio123723_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // A completed or still pending binding is unbound, and bindPending is cleared with it.
        if (isBound || bindPending) {
            // unbindService runs only for a binding made in onStart or playTrack.
            unbindService(audioConnection);
            isBound = false;
            bindPending = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // The cache reference is cleared with the binding, so cache actions use intents until
            // the next bind.
            audioCacheService = null;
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

        // The cached title and seek bar views are cleared, so the next calls look them up again.
        trackTitleView = null;
        seekBar = null;

        // Any refresh spinner is removed, and a pending spinner request is dropped.
        hideExpandingProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The chosen action sets result. A false result passes the item on to ActionBarHelper and then
     * to the superclass. The shuffle items always return false, and the repeat items return false
     * when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
        case com.fennora.faridlatrach.R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            result = true;
            break;

        case com.fennora.faridlatrach.R.id.refresh:
            // The scroll position is stored before expanding, so the rebuilt list reopens at the
            // same row.
            savePlaybackState();
            expandPlaylist();
            result = true;
            break;

        case com.fennora.faridlatrach.R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;

        case com.fennora.faridlatrach.R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            result = false;
            break;

        case com.fennora.faridlatrach.R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
            break;

        case com.fennora.faridlatrach.R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            } else {
                result = false;
            }
            break;

        case com.fennora.faridlatrach.R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            } else {
                result = false;
            }
            break;

        case com.fennora.faridlatrach.R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            } else {
                result = false;
            }
            break;

        case com.fennora.faridlatrach.R.id.goto_current_track:
            if (playlist != null) {
                AudioService saveService = audioService;
            }
            // This action always shows the no_current_track toast.
            Toast.makeText(this, com.fennora.faridlatrach.R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            result = true;
            break;

        default:
            result = false;
            break;
        }
        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // The row position plus listOffset gives the playlist index; a negative index is ignored.
        int itemIndex = position + listOffset;
        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change is retaining this instance; onPause resets the flag.
        isRetaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Whether the player service is playing from this activity's playlist.
     */
    final boolean isPlayingCurrentPlaylist()
    {
        return (audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Looks up the seek bar again and enables it only while the service plays this playlist. With
     * a track loaded, it sets the maximum to the duration and the progress to the position; a
     * position or duration of -1 shows 0:00. While playing, it posts progressUpdater after 1000
     * ms. It then reattaches the seek listener and the play or pause button.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(com.fennora.faridlatrach.R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null ||
                  !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title view is cached, such
                    // as after onStop or playTrack cleared it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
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
                        // Check periodically for an updated position.
                        int progressUpdateFrequencyMsec = 1000;
                        // A single delayed post; each later update depends on progressUpdater
                        // posting again.
                        seekBar.postDelayed(progressUpdater, progressUpdateFrequencyMsec);
                    }

                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekListenerSecondary(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * A missing TelephonyManager counts as phone support; only PHONE_TYPE_NONE answers false.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(com.fennora.faridlatrach.R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(com.fennora.faridlatrach.R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            name = getString(com.fennora.faridlatrach.R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Builds "Title (year, album, artist) uri" inside the listening_to text, dropping missing
     * parts with their commas. For example, title "Song" with album "A" and no year or artist
     * gives "Song (A)". Without a title, only the URI is used; with neither, "" is returned.
     */
    private String describeItem(AudioItem item)
    {
        String itemDescription;
        if (item != null) {
            itemDescription = item.getTitle();
            if (itemDescription != null && itemDescription.length() > 0) {
                // Add the additional information: (year, album, artist)
                String year = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasYear   = year   != null && year.length()   > 0;
                boolean hasAlbum  = album  != null && album.length()  > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasYear || hasAlbum || hasArtist) {
                    itemDescription += " (";
                    if (hasYear) {
                        itemDescription += year;
                        if (hasAlbum)
                            itemDescription += ", " + album;
                        if (hasArtist)
                            itemDescription += ", " + artist;
                    } else if (hasAlbum) {
                        itemDescription += album;
                        if (hasArtist)
                            itemDescription += ", " + artist;
                    } else if (hasArtist) {
                        itemDescription += artist;
                    }

                    itemDescription += ")";
                }

                // Remote items add their URI after a space. For example, "Song (1999, A, B)" for a
                // remote item becomes "Song (1999, A, B) " followed by the URI.
                if (item.isRemote()) {
                    if (itemDescription.length() > 0) {
                        itemDescription += " ";
                    }
                    itemDescription += item.getUri();
                }
            } else {
                itemDescription = item.getUri() != null &&
                                   item.getUri().length() > 0 ? item.getUri() : "";
            }
        } else {
            itemDescription = "";
        }

        // The description is wrapped in the listening_to string; an empty description returns ""
        // so callers can use their own fallback.
        return (itemDescription.length() > 0)
                ? getString(com.fennora.faridlatrach.R.string.listening_to, itemDescription) : "";
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid item, not a live
     * stream, and phone support for the ringtone type. Each failure shows its own toast. Only when
     * all pass is SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item == null) {
                    Toast.makeText(this, com.fennora.faridlatrach.R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                } else if (item.getType().isLiveStream()) {
                    Toast.makeText(this,
                            getString(com.fennora.faridlatrach.R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && ringtoneType ==
                                             RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(
                            this, com.fennora.faridlatrach.R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, com.fennora.faridlatrach.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this, getString(com.fennora.faridlatrach.R.string.unable_to_set_no_external_storage,
                                           ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The text comes first from the service's now-playing title (no_track excluded), with the URI
     * appended for remote items. Without a service track, the playlist's current item is
     * described. An empty result falls back to listening_to with the app name.
     */
    private Intent createShareIntent() {
        String msg = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                  !trackTitle.equals(getString(com.fennora.faridlatrach.R.string.no_track))) {
                msg = getString(com.fennora.faridlatrach.R.string.listening_to, trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (msg.length() > 0)
                    msg += " ";
                msg += item.getUri();
            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            msg = describeItem(playlist.getCurrentItem());
        }
        if (msg.length() == 0) {
            msg = getString(com.fennora.faridlatrach.R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        return intent;
    }

    /**
     * Ask the playlist manager to load the saved playlist if it is not older than the given age.
     */
    private void loadPlaylistWithMaxAge(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123723.PlaylistManager.action.LOAD",
                                   null, this, Audio123723_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The age is sent as a long extra; 0 and 86,400,000 are the values used in this class.
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Builds a playlist shell with the name and current modes but no tracks, and stores it in the
     * manager's static slot. It then sends the resource array ids for files, titles, descriptions
     * and types so the manager fills the shell. The result arrives as PLAYLIST_EXPANDED and is
     * saved afterwards because SAVE_AFTER_EXPANDING is true. The spinner shows until
     * PlaylistManagerReceiver hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123723.PlaylistManager.action.EXPAND",
                                   null, getApplicationContext(), Audio123723_PlaylistManager.class);
        Playlist plist = new PlaylistBuilder(this)
                .setName(PLAYLIST_RESOURCE_ID)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (plist != null) {
            Audio123723_PlaylistManager.setCurrentPlaylist(plist);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                    com.fennora.faridlatrach.R.array.Audio123723_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                    com.fennora.faridlatrach.R.array.Audio123723_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    com.fennora.faridlatrach.R.array.Audio123723_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    com.fennora.faridlatrach.R.array.Audio123723_track_types);

            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showExpandingProgress();
        } else {
            // If no shell could be built, nothing is sent; the list is rebound to the current
            // playlist.
            Toast.makeText(this, com.fennora.faridlatrach.R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123723.PlaylistManager.action.SAVE",
                                   null, this, Audio123723_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager saves the playlist placed in its static slot, so the slot must be set before
        // the service starts.
        Audio123723_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The view is found lazily and cached; a layout without the label ignores the call.
     */
    private void setTotalTime(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = ((TextView)findViewById(com.fennora.faridlatrach.R.id.time_total));
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    /**
     * Unlike the title view, the cached time view is not cleared in onStop.
     */
    final void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = ((TextView)findViewById(com.fennora.faridlatrach.R.id.time_current));
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * Show a progress indicator in the refresh action, or remember to do so once the
     * action exists.
     */
    private void showExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * The pending flag is cleared even when there is no refresh item, so a later menu build does
     * not show a stale spinner.
     */
    final void hideExpandingProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    final void setTrackTitle(String trackTitle) {
        // statusText changes even when no title view exists, so the value is still saved and
        // compared by AudioServiceReceiver.
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = ((TextView)findViewById(com.fennora.faridlatrach.R.id.track_title));
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Exactly one of the two buttons is visible. Pause shows only when playing is true and the
     * service plays this playlist; for example, playing=true on another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(com.fennora.faridlatrach.R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(com.fennora.faridlatrach.R.id.pause);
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
     * The stored repeat mode, with the playlist, the player or OFF as fallbacks.
     */
    final RepeatMode getRepeatMode()
    {
        // The stored name wins whenever the preferences exist, with OFF when the key is absent.
        // valueOf throws on a stored name that is not a RepeatMode constant.
        RepeatMode mode = null;
        SharedPreferences app = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (app != null) {
            mode = RepeatMode.valueOf(
                    app.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
        }

        if (mode == null) {
            mode = playlist != null ? playlist.getRepeatMode() :
                     audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * The stored shuffle mode, with the playlist, the player or SEQUENTIAL as fallbacks.
     */
    final PlaylistMode getPlaylistMode()
    {
        // The stored name wins whenever the preferences exist, with SEQUENTIAL when the key is
        // absent. valueOf throws on a name that is not a PlaylistMode constant.
        PlaylistMode mode = null;
        SharedPreferences app = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (app != null) {
            mode = PlaylistMode.valueOf(
                    app.getString(KEY_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }

        if (mode == null) {
            mode = playlist != null ? playlist.getPlaylistMode() :
                     audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Any mode other than SHUFFLE shows the "shuffle off" icon.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView indicator = (ImageView)findViewById(com.fennora.faridlatrach.R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playlistMode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources()
                        .getDrawable(com.fennora.faridlatrach.R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                indicator.setImageDrawable(getResources()
                        .getDrawable(com.fennora.faridlatrach.R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                indicator.setImageDrawable(getResources()
                        .getDrawable(com.fennora.faridlatrach.R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * An unknown repeat mode shows the "repeat off" icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(com.fennora.faridlatrach.R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
            case OFF:
                indicator.setImageDrawable(getResources()
                        .getDrawable(com.fennora.faridlatrach.R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources()
                        .getDrawable(com.fennora.faridlatrach.R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources()
                        .getDrawable(com.fennora.faridlatrach.R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources()
                        .getDrawable(com.fennora.faridlatrach.R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * The mode goes to the service, the playlist, the indicator and the preferences, in that
     * order. A null or empty message shows no toast, which is the case for the options-menu calls.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // Indicate this immediately.
        updateRepeatIndicator(repeatMode);

        SharedPreferences app = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (app != null) {
            SharedPreferences.Editor ed = app.edit();
            if (ed != null) {
                ed.putString(KEY_REPEAT_MODE, repeatMode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Switching to SHUFFLE reshuffles the activity playlist. The service's playlist is shuffled
     * only when it does not already have the same order as the activity playlist, so one shared
     * order is not shuffled a second time.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist =
                audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE &&
                  !(playlist != null && servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        // Indicate this immediately.
        updateShuffleIndicator(playlistMode);

        SharedPreferences app = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (app != null) {
            SharedPreferences.Editor ed = app.edit();
            if (ed != null) {
                ed.putString(KEY_PLAYLIST_MODE, playlistMode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * The PlaylistAdapter is created on the first call; later calls only swap its playlist. The
     * scroll position saved by savePlaybackState is then restored, defaulting to row 0 at offset
     * 0.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, com.fennora.faridlatrach.R.layout.audio_list_row_audio123723));
            } else {
                PlaylistAdapter ad = (PlaylistAdapter)getListAdapter();
                if (ad != null) {
                    ad.setPlaylist(playlist);
                }
            }

            // Set or re-set the selection.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // The flag stays set until both a playlist and a bound service exist, then it is
            // cleared whether or not playback starts. Playback starts when the service is idle, or
            // when it is paused on another playlist.
            if (needsRefresh && playlist != null && audioService != null) {
                boolean sameFile = playlist.matches(audioService.getPlaylist());
                // Example: a service paused on a different playlist starts track 0 here, but a
                // service paused on this playlist is left paused.
                if (audioService.isIdle() || audioService.isPaused() && !sameFile) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused, so a rapid second message replaces the first instead of
            // queueing behind it.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Select the given track and ask the player service to play it.
     */
    void playTrack(int position)
    {
        // The playlist's current index is set before the service gets the playlist, so the service
        // sees the chosen track. The row comes from the adapter at the same position.
        if (playlist != null)
            playlist.setCurrentIndex(position);
        AudioItem targetItem = (AudioItem)getListAdapter().getItem(position);
        if (targetItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Autoplay is turned off before the explicit play intent with TRACK_INDEX is sent.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
            startService(intent);
            // The cached title view is cleared, so the following updateSeekBar takes the new title
            // from the service.
            trackTitleView = null;
            // When not yet bound, the play intent also serves to bind. Once bound, the seek bar is
            // updated at once.
            if (!isBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Clear the pending request and show the fetched track information on the UI thread.
     */
    void postTrackInfo(AudioItem item, LoadedTrack info) {
        // Pending state is cleared first, so a later save or dialog preparation does not see a
        // finished request.
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackPlayRunnableSecondary(this, item, info));
        }
    }

    /**
     * A null URI counts as not different, so it gets empty info rather than a fetch.
     */
    boolean differsFromLastBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Fills the track info fields from a fetched result. A real result puts the stream's song
     * title under the item title, for example "Radio", a blank line, then "Song". It also builds
     * the stream statistics block: online when status is non-zero, then listeners, peak, maximum
     * and bitrate. Empty or null info keeps only the item title. Artist, album and year are always
     * cleared, so those sections stay hidden in the dialog.
     */
    static void applyTrackInfo(Audio123723 activity, AudioItem item, LoadedTrack info) {
        if (info != null && info != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? activity.getString(com.fennora.faridlatrach.R.string.metadata_status_online)
                            : activity.getString(com.fennora.faridlatrach.R.string.metadata_status_offline))
                    .append(newline)
                    .append(activity.getString(com.fennora.faridlatrach.R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(activity.getString(com.fennora.faridlatrach.R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(activity.getString(com.fennora.faridlatrach.R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(activity.getString(com.fennora.faridlatrach.R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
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

    static boolean isCached(Audio123723 activity, String uri) {
        // True only with a bound cache service, a non-empty URI and an existing cache file for it.
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Hand a newly loaded playlist to the player service, keeping its current track where possible.
     */
    static void updateServicePlaylist(Audio123723 activity, Playlist newPlaylist) {
        // If the service's old playlist differs from the activity's and does not match the new
        // one, the service keeps its list and nothing is handed over. Otherwise the new playlist
        // takes the service's current track, found by item and then by URI, plus its player state,
        // and replaces the service's playlist. A service with no playlist simply receives the new
        // one.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist oldServicePlaylist = activity.audioService.getPlaylist();
            if (oldServicePlaylist != null) {
                Playlist.prepareComparison();
                if (!oldServicePlaylist.isSameAs((Object) activity.playlist)) {
                    if (!oldServicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keep the same current item if it is similar enough.
                    int currentIndex = oldServicePlaylist.getCurrentIndex();
                    // The old index is reused only when it still points at the service's current
                    // item; otherwise that item is searched for in the new playlist, and -1 means
                    // it was not found.
                    if (currentIndex == -1 ||
                            !AudioItem.isSame(
                                    oldServicePlaylist.getItem(currentIndex),
                                    activity.audioService.getCurrentItem())) {
                        AudioItem oldCurrent = activity.audioService.getCurrentItem();
                        if (oldCurrent != null) {
                            currentIndex = newPlaylist.indexOf(oldCurrent);
                            if (currentIndex == -1)
                                currentIndex = newPlaylist.indexOfUri(oldCurrent.getUri());
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // An index that is not found or out of range leaves the new playlist's own
                    // current index.
                    if (newPlaylist.isValidIndex(currentIndex))
                        newPlaylist.setCurrentIndex(currentIndex);
                }
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    static void stopTimeBlinking(Audio123723 activity) {
        // Acts only when the time view is known; it stops the ticker and forces the label visible.
        if (activity.progressTicker != null && activity.timeCurrentView != null) {
            activity.progressTicker.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void resetSeekBar(Audio123723 activity) {
        // The seek bar is looked up if onStop cleared it, so a reset still reaches the view.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(com.fennora.faridlatrach.R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    static void startTimeBlinking(Audio123723 activity) {
        // Starting the ticker makes the current-time label blink; stopTimeBlinking ends it.
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }
    }

    static void updateIndicators(Audio123723 activity) {
        // Both indicators are drawn from the stored modes, not from the playlist's own fields.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static boolean isStateLoggingEnabled() {
        return true;
    }

    static boolean isPositionLoggingEnabled() {
        return false;
    }

    static boolean isTextLoggingEnabled() {
        return true;
    }

    static boolean isPlaylistLoggingEnabled() {
        return false;
    }
}
