/*
 * Shows one fixed playlist as a list with transport controls, and drives a bound AudioService and
 * AudioCacheService through start intents and direct calls. In onCreate the playlist is either
 * built straight from resource arrays or, when Playlist.isExpandable says so, requested from
 * Audio123852_PlaylistManager, whose broadcasts install it later. Between onStart and onStop the
 * activity binds both services and registers three receivers, which write back into its
 * package-visible fields to keep the screen in step with playback. Shuffle and repeat modes are
 * stored in shared preferences and copied onto both the activity's playlist and the service's
 * whenever they change. Per-row context-menu actions set sounds, share, show track info and manage
 * downloads.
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

public class Audio123852 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Name given to every playlist this activity builds, in onCreate and in expandPlaylist.
     */
    private static final String PLAYLIST_ID = "Audio123852/playlist_576087_608504_123852";
    /**
     * Preferences file holding the shuffle and repeat mode names; scroll position and player state
     * go to the activity's own getPreferences file instead.
     */
    private static final String RINGTONE_PREFS_NAME = "com.fennora.faridlatrach.AudioActivity";
    private static final String PLAYLIST_PREF_NAME = "PLAYLIST_MODE";
    private static final String REPEAT_PREF_NAME = "REPEAT_MODE";
    /**
     * This key and the next three are written by saveListPosition; bindListAdapter reads the two
     * scroll keys back.
     */
    private static final String LIST_POS_PREF_NAME = "listIndex";
    private static final String LIST_TOP_PREF_NAME = "listTop";
    private static final String PLAYER_STATE_PREF_NAME = "playerState";
    private static final String CURRENT_TRAck_PREF_NAME = "currentTrack";
    static boolean sFirstLaunch = true;
    private static HomeAsUpHelper sAdHelper = new HomeAsUpHelper();
    /**
     * Feature switches: each one gates both adding its context-menu entry and acting on it, and
     * shareProviderEnabled chooses between the share action provider and removing the share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean cacheConnected = false;
    /**
     * True when the playlist is expandable; decides whether onCreateOptionsMenu keeps the refresh
     * item. Saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set when a spinner is requested before the menu exists, so onCreateOptionsMenu can show it
     * once refreshMenuItem is found; cleared by either refresh helper.
     */
    private boolean showProgressWhenReady;
    /**
     * Held so the refresh helpers can swap its action view; null when the menu is not built or the
     * refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the track list comes from the playlist manager rather than directly from resources;
     * governs saving in onStop and refreshing in onRestart.
     */
    private boolean playlistExpandable;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeView;
    private TextView totalTimeView;
    private View trackInfoView;
    private ImageView backgroundImage;
    boolean dialogDismissed = false;
    private ServiceConnection playerConnection = new PlaybackServiceConnection4(this);
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, so onStart and playTrackAt do not bind again while a
     * bind is pending; onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    private ServiceConnection cacheConnection = new CacheServiceConnection25(this);
    /**
     * Holds bindService's result, so onStop unbinds only a connection that the system accepted.
     */
    private boolean cacheBound = false;
    private Audio123852$AudioServiceReceiver audioServiceReceiver;
    private Audio123852$SetRingtoneReceiver ringtoneReceiver;
    private Audio123852$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Ticker for the elapsed-time view: started while paused and stopped on the other player
     * states and in onDestroy.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable20(this));
    /**
     * List scroll state captured on save or restore and applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * Set when the system asks for retained state during a configuration change, and cleared in
     * the following onPause.
     */
    private boolean configRetained;
    /**
     * Added to list positions to get playlist indices; as a private field that is never assigned
     * it stays 0, so positions and indices coincide.
     */
    private int listOffset;
    /**
     * Scroll offset of the track-info dialog, saved across recreation and restored by the runnable
     * posted in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * These texts fill the track-info dialog; fillTrackInfo sets them and onSaveInstanceState
     * keeps them so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running info fetch; cancelled in onDestroy and cleared by applyTrackMetadata or when
     * opening an asset fails.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * The item whose info is being fetched. A non-null value in a saved state marks a fetch in
     * progress, which makes onCreate request the playlist with maxAge 0.
     */
    AudioItem pendingTrack;
    /**
     * Cleared on every create; bindListAdapter auto-plays the first track only while this is true.
     */
    boolean initialPlayPending;
    boolean showingTrackInfo;
    /**
     * Uri compared by hasNewHtml and saved across recreation; volatile makes a write from another
     * thread visible here.
     */
    volatile String lastErrorHtml;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;
    /**
     * Values compared with a menu item's group id in onContextItemSelected, alongside the
     * CONTEXT_GROUP_* constants; all of these values are distinct from one another.
     */
    private static final int CONTEXT_PLAY_CHOICE = 14;
    private static final int CONTEXT_RESUME_CHOICE = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_RESTART = 18;
    private static final int CONTEXT_DOWNLOAD = 11;
    private static final int CONTEXT_CONTINUE_DOWNLOAD = 12;
    private static final int CONTEXT_DELETE_DOWNLOAD = 19;
    private static final int CONTEXT_REMOVE_FROM_CACHE = 13;
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * -1 means the theme is not resolved yet; onCreate resolves it once per instance.
     */
    int themeId = -1;
    private final static String PLAYLIST_META_FILENAME = "Audio123852_playlist.json";
    /**
     * The list on screen; the playlist-manager receiver replaces it after a load or expand, and
     * for an expandable playlist it stays null until then.
     */
    Playlist playlist;
    PlaylistLoader metadataTask;
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Live playback service; null before the connection is made and again after onDestroy.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Looked up lazily and set to null in onStop, so users check for null or look it up again.
     */
    SeekBar seekBar;
    /**
     * Last text passed to setTrackTitle; kept even when the view is missing and saved across
     * recreation.
     */
    String statusText;
    /**
     * One toast reused by showToast for every mode change.
     */
    private Toast toast = null;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field, so onResume reapplies it when the activity resumes without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only while an info fetch is in progress; onCreate treats its presence as a live
        // task.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise no value
        // is written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks this instance as being recreated for a configuration change before the superclass
        // supplies the retained object.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        View musicControls;
        // The controls come from a stub; setInflatedId(View.NO_ID) lets the inflated layout keep
        // its own root id.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) musicControls.findViewById(R.id.track_title);
                
                if (trackTitle != null) {
                    // If the colour string does not parse, the title keeps its default colour.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }            
        }
        
        // Both buttons are cached in fields that updatePlayPauseButtons also fills lazily, so
        // whichever runs first does the lookup.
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);

        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);

        if (button != null) {
            button.setOnClickListener(this);
        }

        View indicator = findViewById(R.id.indicator_shuffle_box);

        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator = findViewById(R.id.indicator_repeat_box);

        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);                        
        }

        ActionBar mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            ActionBarHelper.setupActionBar(mActionBar, false, sAdHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, mActionBar, themeId);
        }
        
        ListView listView = getListView();
        // Long-pressing a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123852_background_image);
        }

        View frost = findViewById(R.id.background_frosting);

        if (frost != null) {
            frost.setBackgroundColor(0x7f333333);
        }

        // True when the saved state shows an info fetch in progress; used to force a fresh load
        // below.
        boolean taskLive = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");

            String msg = "got mLastBad7Html: " + lastErrorHtml;

            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingTrack != null) {
                taskLive = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // Restores the title text before any broadcast arrives; a null statusText leaves the
            // layout's default.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every create, so bindListAdapter does not auto-play unless something sets it
        // again.
        initialPlayPending = false;

        // A load or expansion already running will deliver the playlist by broadcast, so no new
        // request is made in that case.
        if (!Audio123852_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio123852_track_types, R.array.Audio123852_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Passed to the manager as the maximum age in milliseconds; it drops to 0 when
                // restoring an open info dialog or a pending fetch.
                long maxAge = 86400000; // one day

                if (showingTrackInfo || taskLive) {
                    maxAge = 0;
                }

                requestPlaylistLoad(maxAge);
            } else {
                // Non-expandable case: the playlist is built at once from the four parallel
                // resource arrays with the stored shuffle and repeat modes, then bound to the
                // list.
                playlist = new PlaylistBuilder(this).setName(PLAYLIST_ID).addTracks(this, R.array.Audio123852_track_files, R.array.Audio123852_track_titles, 
                                                                 R.array.Audio123852_track_descriptions, R.array.Audio123852_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
                bindListAdapter(listView);
            }
        } else {
            // Activity was recreated while playlist loading
            // or expansion was in progress.

            if (savedInstanceState == null) {
                // Only on a fresh start; a restored state already carries both flags.
                needRefreshAction = Playlist.isExpandable(this, R.array.Audio123852_track_types, R.array.Audio123852_track_files);
                playlistExpandable = needRefreshAction;
            }

            // Only an expansion shows the spinner; a plain load does not.
            if (Audio123852_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        // getDefaultDisplay may return null, in which case lastRotation stays -1.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService service = audioService;

        // Interrupts any pending info fetch and forgets it before the activity goes away.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrack = null;
        if (progressTicker != null) {
            progressTicker.stop();
        }
        // Only the reference is dropped here; onStop has already released the binding.
        audioService = null;

        // Clears both drawables so the background image is not held beyond the activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies the scroll state captured by onRestoreInstanceState or onSaveInstanceState
        // exactly once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Scroll position and player state are persisted on every pause, so bindListAdapter can
        // restore the scroll position later.
        saveListPosition();
        configRetained = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        // The stored player type is reread on each start.
        streamType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor pending; onStop clears both flags so the next start
        // binds again.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it before nulling the field, so it is never registered twice.
        if (audioServiceReceiver == null) {            
            IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio123852$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {                
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {            
            IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio123852$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {                
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {            
            IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio123852$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Runs even before the service connects; with no service the bar is just disabled.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audio123852_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds when a bind was only requested as well, then clears both flags so onStart can
        // bind again.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // The cache service reference is dropped together with the binding.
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // View references are dropped so they are looked up again after a restart; setTrackTitle
        // and refreshSeekBar find them afresh.
        trackTitleView = null;
        seekBar = null;
        // Also clears showProgressWhenReady, so a spinner request does not survive into the next
        // menu creation.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // With the provider enabled the item shares the current track text, and share history is
        // kept in the named file; otherwise the item is removed.
        if (shareProviderEnabled) {
            MenuItem m = menu.findItem(R.id.share);

            if (m != null) {
                ShareActionProvider p = (ShareActionProvider) m.getActionProvider();

                if (p != null) {
                    p.setShareHistoryFileName("share_history.xml");
                    p.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (showProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the submenu entries matching the stored shuffle and repeat
        // modes are checked.
        MenuItem subItem = menu.findItem(R.id.shuffle_mode);

        if (subItem != null) {
            SubMenu subMenu = subItem.getSubMenu();

            if (subMenu != null) {
                MenuItem option = subMenu.findItem(
                                      getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (option != null) {
                    option.setChecked(true);
                }
            }
        }

        subItem = menu.findItem(R.id.repeat_mode);

        if (subItem != null) {
            SubMenu subMenu = subItem.getSubMenu();

            if (subMenu != null) {
                int menuId = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();

                switch (mode) {
                case OFF:
                    menuId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    menuId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    menuId = R.id.repeat_mode_all;
                    break;
                }

                MenuItem option = subMenu.findItem(menuId);

                if (option != null) {
                    option.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids left at false fall through to ActionBarHelper and then the superclass; the shuffle
        // cases also leave it false.
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(
                new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }

            result = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before the list is replaced by the expanded playlist.
            saveListPosition();
            expandPlaylist();
            result = true;
            break;


        case R.id.share:
            startActivity(createShareIntent());
            result = true;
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
                result = true;
            }

            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }

            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }

            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService audio = audioService;
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        }

        if (!result) {
            if (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart: an EXPANDED status starts a new
        // expansion, a SAVED one asks for a reload, and other statuses do nothing.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123852_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload playlist if it is more than a day old.

                requestPlaylistLoad(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {                
        super.onRestoreInstanceState(state);
        // Stored for onResume instead of applied now, because the adapter may not be bound yet.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        // Position plus listOffset is the playlist index; a negative result is ignored.
        int itemPosition = position + listOffset;

        if (itemPosition >= 0) {
            playTrackAt(itemPosition);
        }

        super.onListItemClick(list, v, position, id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Entries carry the raw list position as item id and the action as group id;
        // onContextItemSelected adds listOffset back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listPosition = info.position + listOffset;

        // Positions outside the playlist get no entries at all.
        if (playlist != null && playlist.isValidIndex(listPosition)) {
            AudioItem item = playlist.getItem(listPosition);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The track-info entry is offered only when the row has an item.
                menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, android.view.Menu.NONE,
                         R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                // The ringtone entry needs a phone radio; hasTelephony also returns true when no
                // TelephonyManager is available.
                if (hasTelephony()) {
                    menu.add(CONTEXT_GROUP_RINGTONE, info.position, android.view.Menu.NONE, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationEnabled) {
                menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND, info.position, android.view.Menu.NONE,
                         R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(CONTEXT_GROUP_ALARM_SOUND, info.position, android.view.Menu.NONE,
                         R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(CONTEXT_GROUP_SHARE, info.position, android.view.Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    static final int CONTEXT_GROUP_RINGTONE = 1;
    static final int CONTEXT_GROUP_NOTIFICATION_SOUND = 2;
    static final int CONTEXT_GROUP_ALARM_SOUND = 3;
    static final int CONTEXT_GROUP_SHARE = 4;
    static final int CONTEXT_GROUP_TRACK_INFO = 6;

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int itemId = item.getItemId();

        // -1 is taken as no position and left to the superclass.
        if (itemId != -1) {
            int listPosition = itemId + listOffset;

            switch (item.getGroupId()) {
            case CONTEXT_GROUP_RINGTONE:

                if (ringtoneEnabled) {
                    setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case CONTEXT_GROUP_NOTIFICATION_SOUND:

                if (notificationEnabled) {
                    setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case CONTEXT_GROUP_ALARM_SOUND:

                if (alarmEnabled) {
                    setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
                }

                break;

            case CONTEXT_GROUP_SHARE:

                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);

                        if (audioItem != null) {
                            String text = formatTrackLabel(audioItem);

                            // A label that comes out empty, meaning an item with neither title nor
                            // uri, is replaced by the app name.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                                 ActionBarHelper.getAppName(this, themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                           Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                break;

            case CONTEXT_GROUP_TRACK_INFO:

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listPosition);

                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // onPrepareDialog reads pendingTrack to start the fetch when the progress
                        // dialog is prepared.
                        pendingTrack = audioItem;
                        showDialog(GET_TRACK_INFO_DIALOG);
                    }
                }

                break;

            case CONTEXT_DOWNLOAD:

                if (playlist != null) {
                    AudioItem contextItem = playlist.getItem(listPosition);

                    // live streams are never downloaded

                    if (contextItem != null && contextItem.isCacheable() && !contextItem.getType().isLiveStream()) {
                        // With the cache service bound the download is started by a direct call;
                        // otherwise a DOWNLOAD intent starts the service with the item's uri.
                        if (audioCacheService != null) {
                            audioCacheService.download(contextItem.getUri(), false, true);
                        } else {
                            Intent dlIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                                         null, getApplicationContext(), AudioCacheService.class);
                            dlIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", contextItem.getUri());
                            dlIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                            startService(dlIntent);
                        }
                    }
                }

                break;

            case CONTEXT_CONTINUE_DOWNLOAD:

                if (playlist != null) {
                    AudioItem contextItem = playlist.getItem(listPosition);

                    // Same checks as a new download; the last call flag and the AUTOPLAY extra are
                    // both false here.
                    if (contextItem != null && contextItem.isCacheable() && !contextItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(contextItem.getUri(), false, false);
                        } else {
                            Intent contIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                                           null, getApplicationContext(), AudioCacheService.class);
                            contIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", contextItem.getUri());
                            contIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                            startService(contIntent);
                        }
                    }
                }

                break;

            case CONTEXT_PLAY_CHOICE:
                playTrackAt(listPosition);
                break;

            case CONTEXT_RESUME_CHOICE:
                playTrackAt(listPosition);
                break;

            case CONTEXT_PAUSE:
                // Acts only when the service holds this playlist and the row is its current track;
                // refresh and setAutoPlay(false) run before the pause intent is sent.
                if (audioService != null && playlist != null) {
                    boolean mine = playlist.matches(audioService.getPlaylist());

                    if (mine && playlist.isCurrentIndex(listPosition)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }

                break;

            case CONTEXT_STOP:
                if (audioService != null && playlist != null) {
                    boolean mine = playlist.matches(audioService.getPlaylist());

                    if (mine && playlist.isCurrentIndex(listPosition)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }

                break;

            case CONTEXT_RESTART:
                // For the current track of this playlist the service seeks to 0 and the cached
                // progress is reset; for any other row only the cached progress is reset, which
                // needs a bound cache service.
                if (audioService != null && playlist != null) {
                    boolean stop = false;
                    boolean changeProgress = false;
                    boolean mine = playlist.matches(audioService.getPlaylist());

                    if (mine && playlist.isCurrentIndex(listPosition)) {
                        stop = true;
                        changeProgress = true;
                    } else if (audioCacheService != null) {
                        changeProgress = true;
                    }

                    if (stop) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                    }

                    if (changeProgress) {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(listPosition), 0);
                        }

                        // Rows are redrawn so the reset progress shows.
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case CONTEXT_DELETE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem contextItem = playlist.getItem(listPosition);

                    if (contextItem != null) {
                        if (audioCacheService != null) {
                            // Direct delete when the cache service is bound, otherwise a DELETE
                            // intent carrying the uri.
                            audioCacheService.deleteItem(contextItem.getUri());
                        } else {
                            Intent dlIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null,
                                                         getApplicationContext(), AudioCacheService.class);
                            dlIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", contextItem.getUri());
                            startService(dlIntent);
                        }
                    }
                }

                break;

            case CONTEXT_REMOVE_FROM_CACHE:
                // remove file from cache

                if (playlist != null && audioCacheService != null) {
                    AudioItem contextItem = playlist.getItem(listPosition);

                    if (contextItem != null) {
                        audioCacheService.cancelDownload(contextItem.getUri());
                    }
                }

                break;

            default:
                // Unknown groups return the superclass result directly, without setting result to
                // true.
                return super.onContextItemSelected(item);
            }

            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    protected Dialog onCreateDialog(int which) {
        Dialog dialog;

        switch (which) {
        case ABOUT_DIALOG:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case TRACK_INFO_DIALOG:
            // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
            // children.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                     .setView(trackInfoView)
                     .setPositiveButton(android.R.string.ok, new DialogClickListener9(this)).setOnCancelListener(
                         new CancelDialogListener2(this)).create();
            break;

        case GET_TRACK_INFO_DIALOG:
            // An indeterminate progress dialog; cancelling it is handled by CancelTaskListener12.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener12(this));
            break;

        default:
            dialog = super.onCreateDialog(which);
            break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int which, Dialog dialog) {
        super.onPrepareDialog(which, dialog);

        switch (which) {
        case TRACK_INFO_DIALOG:

            // Fields are filled only while showingTrackInfo is set; each optional field hides its
            // heading, divider and text together when its value is null or empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    // An empty title shows the no-title string instead of a blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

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

                        // Posted rather than run now, so the scroll happens after this pass has
                        // filled in the views.
                        final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollview != null) {
                            scrollview.post(new ScrollToRunnable3(this, scrollview));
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

            break;

        case GET_TRACK_INFO_DIALOG:
            // The fetch starts here, each time the progress dialog is prepared, for the item set
            // by the context menu or restored from saved state.
            final AudioItem trackItem = pendingTrack;

            if (trackItem != null) {
                // Live streams fetch metadata by uri unless hasNewHtml returns false, in which
                // case empty metadata is applied at once.
                if (trackItem.getType().isLiveStream()) {
                    if (hasNewHtml(trackItem.getUri())) {
                        pendingTrack = trackItem;
                        ItemLoadListener listener = new ItemLoadListener(this, trackItem);
                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;
                        task.execute(trackItem.getUri());
                    } else {
                        applyTrackMetadata(trackItem, LoadedTrack.empty());
                    }
                } else {
                    pendingTrack = trackItem;
                    InfoLoadListener listener = new InfoLoadListener(this, trackItem);

                    // Assets are opened through a file descriptor; every other non-live item is
                    // fetched by uri with StreamInfoTask.
                    if (trackItem.isAsset()) {
                        // Item is read from the APK's assets.

                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;

                        try {
                            String trackUri = trackItem.getUri();
                            // When the playlist has a folder, asset paths are relative to it:
                            // folder "music" and uri "a.mp3" open "music/a.mp3".
                            String audioFolder = playlist != null ? playlist.getFolder() : null;

                            if (audioFolder != null && !"".equals(audioFolder)) {
                                trackUri = audioFolder + "/" + trackUri;
                            }

                            // openFd throws IOException for a missing asset or one stored
                            // compressed in the package.
                            AssetFileDescriptor afd = getAssets().openFd(trackUri);
                            task.execute(afd);
                        } catch (IOException e1) {
                            // On failure the fetch state is cleared and InfoUpdateRunnable is
                            // posted with the item.
                            e1.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {  
                                handler.post(new InfoUpdateRunnable(this,
                                                                    trackItem));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(trackItem.getUri());
                    }
                }
            } else {
                // With no pending item the failure runnable is posted, so it runs after this
                // preparation finishes.
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable4(this));
                }
            }

            break;
        }
    }

    /**
     * True for any non-null uri other than lastErrorHtml; null gives false, and while
     * lastErrorHtml is null every non-null uri counts as new.
     */
    boolean hasNewHtml(String uri) {
        return uri != null && !uri.equals(lastErrorHtml);
    }

    /**
     * Requires the bound cache service and a non-empty uri, then checks the cache file on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Example: title "Song", artist "A", album "B" gives "Song (A, B)". If shouldShareUri, a space
     * and the uri are appended. Without a title the uri is used alone, and a null item gives "".
     * A non-empty result is wrapped in the listening_to string; an empty one is returned as "".
     */
    private String formatTrackLabel(AudioItem item) {
        String retVal = item != null ? item.getTitle() : "";

        if (retVal != null && retVal.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;

            // Parts are joined with ", " in artist, album, year order: album "B" and year "1999"
            // alone give " (B, 1999)".
            if (hasArtist || hasAlbum || hasYear) {
                String infoStr = " (";

                if (hasArtist) {
                    infoStr += artist;

                    if (hasAlbum) {
                        infoStr += ", " + album;
                    }

                    if (hasYear) {
                        infoStr += ", " + year;
                    }
                } else if (hasAlbum) {
                    infoStr += album;

                    if (hasYear) {
                        infoStr += ", " + year;
                    }
                } else if (hasYear) {
                    infoStr += year;
                }

                infoStr += ")";
                retVal += infoStr;
            }

            if (item.isRemote()) {
                if (retVal.length() > 0) {
                    retVal += " ";
                }

                retVal += item.getUri();
            }
        } else {
            // The title check passed only for a non-null item, so item is non-null here whenever
            // uriStr is non-empty.
            String uriStr = item != null ? item.getUri() : "";

            if (uriStr != null && uriStr.length() > 0) {
                retVal = item.getUri();
            } else {
                retVal = "";
            }
        }

        return (retVal.length() > 0) ? getString(R.string.listening_to, retVal) : "";
    }

    /**
     * Passes the chosen track to SetRingtoneService as ringtone, notification or alarm sound; each
     * failed check (storage mounted, playlist present, valid index, not a live stream, phone radio
     * for a ringtone) ends in a toast instead.
     */
    private void setAsSound(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;

                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }

                if (audioItem != null) {
                    if (!audioItem.getType().isLiveStream()) {
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", audioItem);
                            ringtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(ringtoneIntent);                            
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // getSoundTypeName throws for other types; the callers here pass only the
                        // three RingtoneManager types it handles.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                       getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // External storage is not available.

            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage,
                                     getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the track-info texts for live streams: with real metadata the title gains the current
     * song after a blank line, and trackInfoShoutcast lists status, listener counts and bitrate on
     * separate lines. Artist, album and year are always emptied and the description comes from the
     * item.
     */
    void fillTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
        // LoadedTrack.empty() is compared by reference, so only that exact object counts as having
        // no data.
        if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            if (loadedTrack.getSongTitle().length() > 0) {
                // Title "Radio" and song "Tune" give "Radio", an empty line, then "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // A status of 0 reads as offline and any other value as online.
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
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(loadedTrack.getBitrate())))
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
     * Ends the fetch, then posts TrackLoadedRunnable5 so the dialog update runs on the handler's
     * thread after this call returns.
     */
    void applyTrackMetadata(final AudioItem contextItem, final LoadedTrack trackInfo) {
        trackInfoTask = null;
        pendingTrack = null;

        if (handler != null) {
            handler.post(new TrackLoadedRunnable5(this, contextItem, trackInfo));
        }
    }

    // Hands the given playlist to the service, carrying over the current track and state.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepareComparison();

                // isSameAs compares with the playlist field, which the playlist-manager receiver
                // has already set to newPlaylist; when it matches, index mapping is skipped and
                // only the state is copied.
                if (!servicePlaylist.isSameAs((Object) playlist)) {
                    // A service playlist that does not match the new one is left alone: returning
                    // here skips setPlaylist, so the service keeps its own list.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service's index is trusted only if it points at the item that is
                    // actually playing; otherwise that item is looked up in the new list, first
                    // with indexOf and then by uri. Example: service at 3 playing X, new list has
                    // X at 5, so the index becomes 5.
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

                    // -1 or an out-of-range index leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * True only with a bound service and a playlist that matches the service's; the receivers and
     * the prev and next buttons rely on it.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }

        throw new IllegalArgumentException("Invalid type: " + type);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play hands the activity's playlist to the service and starts at its current index,
            // or at 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {                    
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                                               this, audioService.getClass());
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, prev and next go to the service; otherwise
                // only the playlist's own current index moves and the rows are redrawn, without
                // starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE, toasting the new state.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();

                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each step.
                switch (mode) {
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

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, updates the icon,
     * stores the mode name and toasts non-empty text.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        Playlist currentPlaylist = null;
        AudioService service = audioService;

        if (playlist != null) {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                // Set initial shuffle order
                playlist.shuffle();
            }
        }

        if (service != null) {
            currentPlaylist = service.getPlaylist();
        }

        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                // The service list is reshuffled only when there is no activity playlist or
                // hasSameOrder reports a different order from the one just shuffled.
                if (playlist == null || !currentPlaylist.hasSameOrder(playlist)) {
                    // Set initial shuffle order
                    currentPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(RINGTONE_PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_PREF_NAME, mode.name());
                // commit writes the preferences synchronously before the toast is shown.
                prefsEditor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Reusing one Toast lets a new mode message replace the text of the previous one.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A non-null preferences object always wins: valueOf never returns null, so the playlist and
     * service fallbacks apply only when getSharedPreferences returns null. valueOf throws if the
     * stored name is not a PlaylistMode constant.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(RINGTONE_PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            mode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_PREF_NAME, PlaylistMode.SEQUENTIAL.name()));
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

    /**
     * Any mode other than SHUFFLE shows the off icon; nothing happens if the indicator view is
     * absent.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indshuffleView = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indshuffleView != null) {
            switch (mode) {
            case SEQUENTIAL:
                indshuffleView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                indshuffleView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                indshuffleView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    private void setRepeatMode(RepeatMode mode, String toastText) {
        AudioService audio = audioService;

        if (audio != null) {
            audio.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(RINGTONE_PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(REPEAT_PREF_NAME, mode.name());
                prefsEditor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same rules as getShuffleMode, with OFF as the stored default and final fallback.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(RINGTONE_PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString(REPEAT_PREF_NAME, RepeatMode.OFF.name()));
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
     * Any mode not listed shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indRepeatView = (ImageView) findViewById(R.id.indicator_repeat);

        if (indRepeatView != null) {
            switch (mode) {
            case OFF:
                indRepeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                indRepeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                indRepeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                indRepeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Icons follow the stored modes, not the playlist's own fields.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Attaches the playlist to the list, creating the adapter once and swapping its playlist
     * afterwards, restores the saved scroll position, and may auto-start playback.
     */
    void bindListAdapter(ListView listView) {
        if (listView == null) {
            return;
        }

        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123852));
        } else {
            // The cast expects the adapter set above to be the only one ever installed.
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int position = prefs.getInt(LIST_POS_PREF_NAME, 0);
            int positionTop = prefs.getInt(LIST_TOP_PREF_NAME, 0);
            // Position and top offset come from saveListPosition; on first run both default to 0,
            // the top of the list.
            getListView().setSelectionFromTop(position, positionTop);
        }

        if (initialPlayPending && playlist != null && audioService != null) {
            boolean mine = playlist.matches(audioService.getPlaylist());

            // Auto-play of track 0 happens only if the service is idle, or paused on a different
            // playlist; the flag is cleared either way so it fires at most once.
            if (audioService.isIdle() || (audioService.isPaused() && !mine)) {
                playTrackAt(0);
            }

            initialPlayPending = false;
        }
    }

    /**
     * Makes listPosition the current index, then, with a bound service and an item in that row,
     * hands over the playlist and sends a play intent for that index.
     */
    void playTrackAt(int listPosition) {
        if (playlist != null) {
            playlist.setCurrentIndex(listPosition);
        }

        // Requires an adapter, so bindListAdapter must have run first.
        AudioItem item = (AudioItem) getListAdapter().getItem(listPosition);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                                       this, audioService.getClass());
            intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                            listPosition);
            startService(intent);

            // Clearing the view reference makes refreshSeekBar set the title from the service
            // again.
            trackTitleView = null;

            // If the service is not bound yet, the same play intent also binds it; otherwise the
            // seek bar is refreshed at once.
            if (!serviceBound) {              
                bindRequested = true;
                bindService(intent, playerConnection,
                            Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    private void saveListPosition() {
        int position = getListView().getFirstVisiblePosition();
        View position0View = getListView().getChildAt(0);
        // Offset of the first visible row, 0 or negative when it is partly scrolled off, and 0 for
        // an empty list.
        int topY = position0View == null ? 0 : position0View.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putInt(LIST_POS_PREF_NAME, position);
                prefsEditor.putInt(LIST_TOP_PREF_NAME, topY);

                // Player state and track index are written only when a playlist exists; otherwise
                // the keys keep their old values.
                if (playlist != null) {
                    prefsEditor.putString(PLAYER_STATE_PREF_NAME, playlist.getPlayerState().name());
                    prefsEditor.putInt(CURRENT_TRAck_PREF_NAME, playlist.getCurrentIndex());
                }

                prefsEditor.commit();
            }
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    void stopTimeBlink() {
        // The same steps the receiver's state cases use: stop the ticker and leave the time view
        // shown.
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    void resetProgress() {
        // Looks the bar up again if onStop cleared it, then zeroes the bar and the elapsed time.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeCurrent("0:00");
    }

    final void refreshSeekBar() {
        // Always looks the bar up again, so a reference cleared in onStop is restored.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            AudioService audio = audioService;

            // The bar is enabled only while the service plays this playlist; otherwise it is
            // disabled with its progress left as is.
            if (audio != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                boolean isActive = audio.hasTrack();
                if (isActive) {
                    // The max is the raw duration; POSITION_CHANGED positions use the same units.
                    seekBar.setMax(audio.getDuration());
                    // The title is taken from the service only after the view reference was
                    // cleared, as onStop and playTrackAt do.
                    if (trackTitleView == null) {
                        setTrackTitle(audio.getNowPlayingText());
                    }

                    int seekPos = audio.getPosition();
                    // -1 means no position yet and shows as 0:00; the duration below uses the same
                    // rule.
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        setTimeCurrent(TimeFormatter.format(seekPos));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    int duration = audio.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }

                    if (audio.isPlaying()) {
                        // Schedules a progress update one second later, and only while the service
                        // reports it is playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekProgressListener2(this));
                updatePlayPauseButtons(audio.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    Runnable progressUpdater = new ProgressUpdateRunnable14(this);

    /**
     * Shows pause only when playing is true and this playlist is the service's; every other case
     * shows play. Example: playing true while the service plays another list shows play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean mine = false;                

        if (playing) {            
            mine = isPlayingThisPlaylist();
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (mine) {
                playButton.setVisibility(View.GONE);
            } else {                
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (mine) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * statusText is updated even when the view is missing, so onSaveInstanceState and the Stopped
     * handling still see the latest text.
     */
    final void setTrackTitle(String title) {        
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTimeTotal(String text) {        
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    final void setTimeCurrent(String text) {        
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Removing the action view restores the plain refresh icon; clearing the flag cancels a
     * spinner requested before the menu existed.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        showProgressWhenReady = false;        
    }

    /**
     * Without a menu yet the request is only remembered, and onCreateOptionsMenu applies it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressWhenReady = false;
        } else {
            showProgressWhenReady = true;
        }
    }

    /**
     * The playlist reaches the manager through its static before the SAVE intent starts; the
     * intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.fennora.faridlatrach.Audio123852.PlaylistManager.action.SAVE", null, this,
                                       Audio123852_PlaylistManager.class);
        saveIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_META_FILENAME);
        Audio123852_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStateSyncTask2 loadTask;

    /**
     * The result comes back later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the
     * playlist-manager receiver.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent loadIntent = new Intent("com.fennora.faridlatrach.Audio123852.PlaylistManager.action.LOAD", null, this,
                                       Audio123852_PlaylistManager.class);
        loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_META_FILENAME);
        loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Builds a playlist without tracks that carries the name and current modes, hands it to the
     * manager, and asks for it to be filled from the four resource arrays and saved;
     * PLAYLIST_EXPANDED then installs the result.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.fennora.faridlatrach.Audio123852.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                                         Audio123852_PlaylistManager.class);
        Playlist legacyPlaylist = (new PlaylistBuilder(this))
                                  .setName(PLAYLIST_ID)
                                  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                  .setPlaylistMode(getShuffleMode())
                                  .setRepeatMode(getRepeatMode())
                                  .setOwnerClass(getClass().getName())
                                  .build();

        // If build returns null, a toast is shown and the existing playlist is bound again.
        if (legacyPlaylist != null) {
            Audio123852_PlaylistManager.setCurrentPlaylist(legacyPlaylist);
            expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123852_track_files);
            expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123852_track_titles);
            expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123852_track_descriptions);
            expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123852_track_types);
            expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_META_FILENAME);
            expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Prefers the service's now-playing text, followed by the uri for remote items; without an
     * active track it labels the playlist's current item, and an empty result falls back to the
     * app name.
     */
    private Intent createShareIntent() {
        String shareText = "";
        AudioService audio = audioService;

        if (audio != null && audio.hasTrack()) {
            String currentText = audio.getNowPlayingText();

            // The no-track placeholder is never shared as a track name.
            if (currentText != null && currentText.length() > 0 &&
                    !currentText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, currentText);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null && audioItem.isRemote()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }

                shareText += audioItem.getUri();
            }
        } else if (playlist != null) {
            int listPosition = playlist.getCurrentIndex();

            if (listPosition != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareText = formatTrackLabel(item);
            }
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return sendIntent;
    }
}
