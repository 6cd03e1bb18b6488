/*
 * Shows one playlist of audio tracks in a list and controls its playback through a bound
 * AudioService, with downloads and deletes going to a bound AudioCacheService. The playlist is
 * either built straight from four resource arrays or, when expandable, loaded or expanded by the
 * Audio123698_PlaylistManager service, whose answers arrive as broadcasts. onStart binds both
 * services and registers three receivers that call back into the package-private fields and
 * methods here; onStop undoes all of it and saves the playlist. Shuffle and repeat modes live in
 * shared preferences and are pushed to both the activity's and the service's playlist.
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
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.ListAdapter;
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
 * Handles clicks for the play, pause, previous, next, shuffle and repeat controls itself, all in
 * onClick.
 */
public class Audio123698 extends SherlockListActivity implements View.OnClickListener
{
    static boolean debugLogging = true;
    /**
     * Static, so one helper is shared by every instance; onCreate asks it whether the action bar
     * shows home-as-up for the list screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    // Broadcast receivers
    private Audio123698$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver is non-null exactly between its registration in onStart and its unregistration
     * in onStop; the null checks keep a receiver from being registered twice.
     */
    private Audio123698$SetRingtoneReceiver ringtoneReceiver;
    private Audio123698$PlaylistManagerReceiver playlistReceiver;
    // Views
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    // Playlist
    private CacheSyncTask16 loadTask;
    PlaylistLoader playlistLoader;
    /**
     * The playlist on screen. Receivers replace it with the manager's result, and isSameAs against
     * the service's playlist decides whether service broadcasts and transport controls apply to
     * it.
     */
    Playlist playlist;
    // Player service binding
    boolean serviceBound = false;
    /**
     * Set before bindService so onStart and playTrack don't request a second binding; onStop
     * unbinds when either flag is set and then clears both.
     */
    private boolean bindRequested = false;
    private PlayerType playerType = PlayerType.STREAM;
    // Context menu and share options
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    // Cache
    AudioCacheService audioCacheService;
    /**
     * Holds the boolean bindService returned, so onStop unbinds only a connection that was
     * accepted and onStart retries one that wasn't.
     */
    boolean cacheBound = false;
    // Track info
    AudioItem trackInfoItem;
    /**
     * Content view of the track info dialog, kept for onPrepareDialog to fill and for
     * onSaveInstanceState to read the scroll offset from.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * Texts shown in the track info dialog; setTrackInfo fills them and each survives recreation
     * through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Running metadata fetch; onDestroy cancels it and postTrackInfo clears it.
     */
    TrackInfoTask2 metadataTask = null;
    /**
     * URL of the live stream metadata last fetched. hasNewHtml compares against it, so a repeated
     * request for the same URL skips the download and posts empty metadata instead.
     */
    volatile String lastHtml = null;
    // Status values
    private boolean playlistExpandable;
    /**
     * When set, refreshList may start track 0 once both playlist and service are present; onCreate
     * clears it.
     */
    boolean pendingPlayTrack;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * honours it once the item is there.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh menu item in the options menu; it follows playlistExpandable.
     */
    private boolean needRefreshAction;
    private boolean retainingInstance;
    /**
     * List scroll state from onRestoreInstanceState, applied and cleared in onResume.
     */
    private Parcelable listState;
    private MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper only in that case.
     */
    int themeId = -1;
    boolean showingTrackInfo;
    /**
     * Last text passed to setTrackTitle, even when no title view was found; receivers compare it
     * with the no_track string and it is saved in the bundle.
     */
    String statusText;
    /**
     * Added to a list row position to get the playlist index; with an offset of 0, row 3 is track
     * 3.
     */
    private int listOffset;
    // Player controls
    AudioService audioService;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private TextView totalTimeView;
    // Constants
    private static final String LIST_STATE = "listState";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    private static final String STATUS_TEXT = "StatusText";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String NEEDS_REFRESH_ACTION = "NeedRefreshAction";
    /**
     * Name of the shared preferences file holding PLAYLIST_MODE and REPEAT_MODE; setPlaylistMode
     * and setRepeatMode write to the same name given as a literal.
     */
    private static final String SPEED_PREF_NAME = "com.fennora.faridlatrach.AudioActivity";
    /**
     * IDs passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Used as context menu group IDs. onCreateContextMenu adds entries with the same numbers
     * written as literals and uses the row position as the item ID, which onContextItemSelected
     * turns back into a track index.
     */
    private static final int CONTEXTMENU_SET_AS_RINGTONE = 1;
    private static final int CONTEXTMENU_SET_AS_NOTIFICATION = 2;
    private static final int CONTEXTMENU_SET_AS_ALARM = 3;
    private static final int CONTEXTMENU_SHARE = 4;
    private static final int CONTEXTMENU_PLAY = 14;
    private static final int CONTEXTMENU_RESUME = 15;
    private static final int CONTEXTMENU_PAUSE = 16;
    private static final int CONTEXTMENU_STOP = 17;
    private static final int CONTEXTMENU_RESET = 18;
    private static final int CONTEXTMENU_TRACK_INFO = 6;
    private static final int CONTEXTMENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXTMENU_DOWNLOAD = 12;
    private static final int CONTEXTMENU_STOP_DOWNLOAD = 13;
    private static final int CONTEXTMENU_DELETE = 19;
    boolean dirty = false;
    /**
     * Created along with the activity on the main thread, so track info result runnables posted to
     * it run there.
     */
    private final Handler handler = new Handler();
    /**
     * One Toast reused by showToast, so quick successive mode changes replace its text instead of
     * queueing new toasts.
     */
    private Toast toast = null;

    // Will hold the last display rotation seen
    private int lastRotation = -1;

    // ServiceConnections
    private ServiceConnection audioConnection = new PlaybackServiceConnectionAlt(this);
    /**
     * The same connection objects must be passed to unbindService in onStop as were passed to
     * bindService in onStart and playTrack.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt6(this);
    
    // Runnables
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnableAlt6(this));
    
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the track plays.
     */
    Runnable progressUpdater = new ProgressUpdater7(this);

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Audio123698 context = this;

        boolean startTrackInfo = false;

        // The player controls come from a ViewStub; setInflatedId(-1), which is View.NO_ID, lets
        // the inflated root keep the ID it has in the music_controls layout.
        ViewStub stub = (ViewStub) super.findViewById(R.id.music_controls);

        if (stub != null) 
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();

            if (inflated == null) 
            {
                // If inflation yields nothing the stub is hidden; every control lookup below
                // tolerates a missing view.
                stub.setVisibility(View.GONE);
            } 
            else
            {
                TextView titleTextView = (TextView) inflated.findViewById(R.id.track_title);

                if (titleTextView != null) 
                {
                    // A parse failure leaves the title at its default color.
                    try 
                    {
                        int textColor = ColorParser.parseColor("#bebebe");
                        titleTextView.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException ignored) 
                    {
                    }
                }
            }
        }

        // Buttons are looked up once and cached in fields; updatePlayPauseButtons repeats the
        // lookup while they are still null.
        if (playButton == null) 
        {
            playButton = (ImageButton) super.findViewById(R.id.play);
        }

        if (playButton != null) 
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) 
        {
            pauseButton = (ImageButton) super.findViewById(R.id.pause);
        }

        if (pauseButton != null) 
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) super.findViewById(R.id.prev);

        if (prevButton != null) 
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) super.findViewById(R.id.next);

        if (nextButton != null) 
        {
            nextButton.setOnClickListener(this);
        }

        // Tapping the shuffle or repeat box cycles its mode in onClick.
        View indicator = super.findViewById(R.id.indicator_shuffle_box);

        if (indicator != null) 
        {
            indicator.setOnClickListener(this);
        }

        indicator = super.findViewById(R.id.indicator_repeat_box);

        if (indicator != null) 
        {
            indicator.setOnClickListener(this);
        }

        // themeId is resolved only while still at its initial -1.
        if (themeId == -1) 
        {
            themeId = ActionBarHelper.getThemeId(context);
        }

        ActionBar actionBar = super.getSupportActionBar();

        if (actionBar != null) 
        {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(context, "list"));

            ActionBarHelper.applyTheme(context, actionBar, themeId);
        }

        ListView listView = super.getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        super.registerForContextMenu(listView);

        backgroundImage = (ImageView) super.findViewById(R.id.background_image);

        if (backgroundImage != null) 
        {
            Resources resources = super.getResources();
            ImageLoader.loadImage(backgroundImage, resources, R.drawable.audio123698_background_image);
        }

        View backgroundFrosting = super.findViewById(R.id.background_frosting);

        if (backgroundFrosting != null) 
        {
            // ARGB color with alpha 0x7f, about half transparent, laid over the background image.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // State from a recreated activity: track info texts, pending fetch, title and progress
        // flags are restored before the playlist is requested.
        if (savedInstanceState != null) 
        {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);

            lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            String debugMessage = "got mLastBad7Html: " + lastHtml;

            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);

            if (trackInfoItem != null) 
            {
                // A pending track info fetch makes the playlist load below use a zero maximum age.
                startTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);

            if (statusText != null) 
            {
                // setTrackTitle writes statusText again and shows it if the title view exists.
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEEDS_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE);
        }

        pendingPlayTrack = false;

        // A load or build starts only when the manager isn't already loading or expanding;
        // otherwise its pending broadcast delivers the playlist.
        if (!Audio123698_PlaylistManager.isLoadingOrExpanding(context)) 
        {
            playlistExpandable = Playlist.isExpandable(context, R.array.Audio123698_track_types, R.array.Audio123698_track_files);

            if (playlistExpandable) 
            {
                needRefreshAction = true;

                // A cached playlist may be up to a day old unless track info is being shown
                long maxAge;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day; zero is passed when track info is
                // showing or pending.
                if (!showingTrackInfo && !startTrackInfo) 
                {
                    maxAge = 86400000L;
                } 
                else 
                {
                    maxAge = 0L;
                }

                // The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter leading
                // to an expansion.
                this.requestPlaylistLoad(maxAge);
            } 
            else 
            {
                // Non-expandable playlists are built here from the file, title, description and
                // type arrays, with modes from preferences, and shown right away.
                playlist = (new PlaylistBuilder(context))
                        .setName("Audio123698/playlist_576087_608504_123698")
                        .addTracks(context, R.array.Audio123698_track_files, R.array.Audio123698_track_titles, R.array.Audio123698_track_descriptions, R.array.Audio123698_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode())
                        .setOwnerClass(this.getClass().getName())
                        .build();

                refreshList(listView);
            }
        }
        else
        {
            // With the manager busy, expandability is only recomputed on a fresh start; after
            // recreation the bundle value stands.
            if (savedInstanceState == null) 
            {
                playlistExpandable = Playlist.isExpandable(context, R.array.Audio123698_track_types, R.array.Audio123698_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio123698_PlaylistManager.isExpanding(context)) 
            {
                // Shows the spinner for an expansion already in progress; before the menu exists
                // this only sets startProgressWhenReady.
                showProgress();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change media volume on this
        // screen.
        super.setVolumeControlStream(3);

        LinearLayout bannerFrame = (LinearLayout) super.findViewById(R.id.contentLayout);
        AdManager.showBanner(context, bannerFrame);
        ThemeHelper.apply(this);
        // "window" is Context.WINDOW_SERVICE.
        WindowManager windowManager = (WindowManager) super.getSystemService("window");
        Display display = windowManager.getDefaultDisplay();

        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onBackPressed() 
    {
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = super.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share intent describes the track current when the menu is created; share history is
        // kept in share_history.xml.
        if (shareMenuEnabled) 
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) 
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

                if (shareActionProvider != null) 
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    Intent intent = this.createShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        } 
        else 
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. Once it exists, a spinner
        // requested earlier through startProgressWhenReady is shown on it.
        if (needRefreshAction) 
        {
            MenuItem menuItem = menu.findItem(R.id.refresh);
            refreshItem = menuItem;

            if (startProgressWhenReady) 
            {
                showProgress();
            }
        }
        else
        {
            // A null refreshItem makes showProgress and hideProgress only track the flag.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        // Checks the submenu entry matching the stored mode each time the menu opens; any mode
        // other than SEQUENTIAL checks the shuffle-on entry.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);

        if (menuItem != null) 
        {
            SubMenu subMenu = menuItem.getSubMenu();

            if (subMenu != null) 
            {
                PlaylistMode playlistMode = this.getPlaylistMode();
                int menuItemId;

                if (playlistMode == PlaylistMode.SEQUENTIAL) 
                {
                    menuItemId = R.id.shuffle_mode_off;
                } 
                else 
                {
                    menuItemId = R.id.shuffle_mode_on;
                }

                MenuItem menuItem2 = subMenu.findItem(menuItemId);

                if (menuItem2 != null) 
                {
                    menuItem2.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatMenuItem != null) 
        {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();

            if (repeatSubMenu != null)
            {
                RepeatMode repeatMode = this.getRepeatMode();
                int submenuEntryId;

                // Any repeat mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
                switch (repeatMode) 
                {
                    case ONE_TRACK:
                    {
                        submenuEntryId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        submenuEntryId = R.id.repeat_mode_all;
                        break;
                    }
                    default:
                    {
                        submenuEntryId = R.id.repeat_mode_off;
                        break;
                    }
                }
                
                MenuItem repeatMenuItem2 = repeatSubMenu.findItem(submenuEntryId);

                if (repeatMenuItem2 != null) 
                {
                    repeatMenuItem2.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = false;
        int itemId = item.getItemId();

        switch (itemId) 
        {
            case R.id.stop:
            {
                // Without a bound service the stop request is dropped but still counts as handled.
                if (this.audioService != null) 
                {
                    String stopAction = this.audioService.getStopAction();
                    Intent stopIntent = new Intent(stopAction, null, this, audioService.getClass());
                    startService(stopIntent);
                }

                handled = true;
                break;
            }
            case R.id.refresh:
            {
                // Saves the list's scroll position before re-expanding, so refreshList can restore
                // it when the new playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share:
            {
                Intent shareIntent = createShareIntent();
                super.startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
            {
                // handled stays false for both shuffle entries, so the item is also passed to
                // ActionBarHelper and super below.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off:
            {
                // Repeat changes need a playlist; without one the item goes on to the fallback
                // handlers.
                if (this.playlist != null) 
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (this.playlist != null) 
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (this.playlist != null) 
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track:
            {
                if (this.playlist != null) 
                {
                    AudioService svc = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            }
            default:
            {
                handled = false;
                break;
            }
        }

        if (!handled) 
        {
            // ActionBarHelper gets the item first; super is asked only when it returns false.
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // The list scroll state goes into the bundle under LIST_STATE for onRestoreInstanceState
        // to pick up.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);

        // A fetch item is saved only when one exists, so its absence on restore means nothing was
        // pending.
        if (trackInfoItem != null) 
        {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putString(LAST_BAD7_HTML, lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll offset is refreshed only while the dialog shows; otherwise no
        // TRACK_INFO_SCROLL_Y is written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) 
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) 
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(NEEDS_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onDestroy() 
    {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // Stops the ticker and cancels a running metadata fetch before the activity's references
        // are dropped.
        if (progressTicker != null)
        {
            progressTicker.stop();
        }

        AudioService svc = audioService;

        if (metadataTask != null) 
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        // Drops the background drawables so the image view holds no reference to them after
        // destruction.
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
        // Row position plus listOffset gives the playlist index; negative results are ignored.
        int trackIndex = listOffset + position;

        if (trackIndex >= 0) 
        {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPause() 
    {
        AdManager.onActivityPaused(this);
        super.onPause();
        // List scroll position, player state and current index are written to the activity
        // preferences on every pause.
        this.savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    protected void onRestart() 
    {
        super.onRestart();

        // Back from the background, an expandable playlist is refreshed by the manager's status:
        // EXPANDED triggers a new expansion, SAVED a load accepting a copy up to one day old, and
        // any other status does nothing.
        if (playlistExpandable) 
        {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123698_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) 
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) 
            {
               this.requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() 
    {
        AudioService svc = audioService;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which runs after this and applies it to the list.
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() 
    {
        super.onResume();

        if (listState != null) 
        {
            // Applied once, then cleared so later resumes keep the user's current scroll.
            super.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        AdManager.onActivityResumed(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // Managed dialogs are created once per ID and reused; the content for each showing is
        // filled in onPrepareDialog.
        Dialog dialog = null;

        switch (id) 
        {
            case DIALOG_ABOUT:
            {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO:
            {
                Context ctx = this;
                LayoutInflater inflater = LayoutInflater.from(ctx);
                int viewId = R.layout.audio_track_info;
                View trackView = inflater.inflate(viewId, null);
                // Kept so onPrepareDialog can fill this view and onSaveInstanceState can read its
                // scroll offset.
                trackInfoView = trackView;

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackView);
                // The OK button and cancelling have separate listeners, both given the activity.
                LoadDismissListener2 listListener = new LoadDismissListener2(this);
                builder.setPositiveButton(android.R.string.ok, listListener);
                LoadCancelListener4 loadCancelListener = new LoadCancelListener4(this);
                builder.setOnCancelListener(loadCancelListener);
                dialog = builder.create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                Audio123698 context = this;
                // Indeterminate spinner shown while the fetch started in onPrepareDialog runs; its
                // cancel listener is given the activity.
                ProgressDialog progressDialog = new ProgressDialog(context);
                dialog = progressDialog;
                String gettingMessage = this.getString(R.string.getting_track_info);
                progressDialog.setMessage(gettingMessage);
                progressDialog.setIndeterminate(true);
                LoadTaskCancelListener loadTaskCancelListener = new LoadTaskCancelListener(this);
                progressDialog.setOnCancelListener(loadTaskCancelListener);
                break;
            }
            default:
            {
                // IDs not handled here go to the superclass.
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        super.onPrepareDialog(id, dialog);

        // Track info sections are filled only when showingTrackInfo is set and the dialog view
        // exists.
        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null) 
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) 
                {
                    // A null or empty title shows the track_has_no_title string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    } 
                    else 
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Each optional section (artist, album, year, shoutcast, description) follows one
                // rule: a null or empty value hides its heading, divider and text together, and a
                // non-empty one shows all three with the text set.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null) 
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) 
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) 
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } 
                else 
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) 
                {
                    if (albumHeading != null) 
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) 
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) 
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } 
                else 
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                
                String yearInfo = trackInfoYear;
                if (yearInfo != null && yearInfo.length() > 0) 
                {
                    if (yearHeading != null) 
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) 
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) 
                    {
                        yearText.setText(yearInfo);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } 
                else 
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
              
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                String shoutcastInfo = trackInfoShoutcast;

                // For live streams this holds the status and listener block from setTrackInfo;
                // without metadata setTrackInfo leaves it empty, which hides the section.
                if (shoutcastInfo != null && shoutcastInfo.length() > 0) 
                {
                    if (shoutcastHeading != null) 
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) 
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) 
                    {
                        shoutcastText.setText(shoutcastInfo);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } 
                else 
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) 
                {
                    if (descriptionHeading != null) 
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) 
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) 
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll view is reached only when a description is shown; a runnable
                        // built with it is posted to the view's queue and runs after this method
                        // returns.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        
                        if (scrollView != null)
                        {
                            ScrollToPositionRunnable12 scrollToPositionRunnable = new ScrollToPositionRunnable12(this, scrollView);
                            scrollView.post(scrollToPositionRunnable);
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            // Showing this progress dialog is what starts the fetch for trackInfoItem, which the
            // context menu set just before calling showDialog.
            AudioItem item = this.trackInfoItem;
            if (item != null) 
            {
                if (item.getType().isLiveStream()) 
                {
                    String dialogHtml = item.getUri();
                    // For a live stream whose URI equals lastHtml no request is made and empty
                    // metadata is posted at once; a different URI starts a MetadataTask.
                    boolean needDownload = hasNewHtml(dialogHtml);

                    if (!needDownload) 
                    {
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                    else 
                    {
                        this.trackInfoItem = item;
                        PlayerEventHandler playerEventHandler = new PlayerEventHandler(this, item);
                        MetadataTask metadataTask = new MetadataTask(playerEventHandler);
                        this.metadataTask = metadataTask;
                        String[] params = new String[]{item.getUri()};
                        metadataTask.execute(params);
                    }
                } 
                else 
                {
                    this.trackInfoItem = item;
                    TrackInfoHandler trackInfoHandler = new TrackInfoHandler(this, item);
                    
                    // Asset tracks are read through an asset file descriptor; every other item
                    // goes to StreamInfoTask with its URI.
                    if (item.isAsset()) 
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoHandler);
                        metadataTask = assetInfoTask;

                        try 
                        {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String path;
                            // Asset path: folder "audio" and file "a.mp3" give "audio/a.mp3"; a
                            // null or empty folder leaves "a.mp3".
                            if (folder != null && !"".equals(folder)) 
                            {
                                path = folder + "/" + fileName;
                            } 
                            else 
                            {
                                path = fileName;
                            }

                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
                            assetInfoTask.execute(assetFileDescriptor);
                        }
                        catch (IOException e) 
                        {
                            // When the asset can't be opened, the fetch state is cleared as
                            // postTrackInfo does and TrackLoadedRunnable7 is posted for the item.
                            e.printStackTrace();
                            metadataTask = null;
                            this.trackInfoItem = null;
                            if (handler != null) 
                            {
                                Runnable notifyLoaded = new TrackLoadedRunnable7(this, item);
                                handler.post(notifyLoaded);
                            }
                        }
                    }
                    else
                    {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoHandler);
                        metadataTask = streamInfoTask;
                        String[] params = new String[]{item.getUri()};
                        streamInfoTask.execute(params);
                    }

                }
            } 
            else
            {
                // No item to fetch, so an error runnable is posted instead.
                if (handler != null)
                {
                    Runnable errorRunnable = new TrackInfoErrorRunnable20(this);
                    handler.post(errorRunnable);
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because the menu is registered only for the ListView in onCreate.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries carry the raw row position as item ID; groups 6, 1, 2, 3 and 4 equal
        // CONTEXTMENU_TRACK_INFO, _SET_AS_RINGTONE, _SET_AS_NOTIFICATION, _SET_AS_ALARM and
        // _SHARE.
        int trackIndex = adapterInfo.position + listOffset;
        String menuTitle;

        // No entries are added for an index the playlist rejects, leaving the menu empty.
        if (playlist != null && playlist.isValidIndex(trackIndex)) 
        {
            AudioItem item = playlist.getItem(trackIndex);

            if (item != null)
            {
                menuTitle = item.getTitle();
                menu.setHeaderTitle(menuTitle);
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } 
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is offered only when isCallPossible reports a phone radio.
            if (ringtoneEnabled && this.isCallPossible())
            {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) 
            {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) 
            {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) 
            {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) 
    {
        int selectedItemId = menuItem.getItemId();
        boolean handled = false;

        // An item ID of -1 goes straight to the superclass; any other ID is a row position and
        // becomes a track index by adding listOffset.
        if (selectedItemId == -1) 
        {
            handled = super.onContextItemSelected(menuItem);
        } 
        else
        {
            int trackIndex = listOffset + selectedItemId;
            int groupId = menuItem.getGroupId();

            switch (groupId)
            {
                // The enabled flags are checked again before acting; 1, 2 and 4 are the sound
                // types ringtoneTypeName accepts.
                case CONTEXTMENU_SET_AS_RINGTONE:
                {
                    if (ringtoneEnabled) 
                    {
                        this.setAsSound(trackIndex, 1);
                    }
                    handled = true;
                    break;
                }
                case CONTEXTMENU_SET_AS_NOTIFICATION:
                {
                    if (notificationEnabled)
                    {
                        this.setAsSound(trackIndex, 2);
                    }
                    
                    handled = true;
                    break;
                }
                case CONTEXTMENU_SET_AS_ALARM:
                {
                    if (alarmEnabled)
                    {
                        this.setAsSound(trackIndex, 4);
                    }
                    
                    handled = true;
                    break;
                }
                case CONTEXTMENU_SHARE: 
                {
                    if (shareEnabled) 
                    {
                      Intent sendIntent = null;
                      AudioItem audioItem;
                      
                      if (playlist != null) 
                      {
                          audioItem = playlist.getItem(trackIndex);

                          if (audioItem != null) 
                          {
                              // Share text is describeItem's result, or listening_to with the app
                              // name when the item yields nothing.
                              String itemDescription = describeItem(audioItem);
                              String shareText;
                              
                              if (itemDescription.length() != 0) 
                              {
                                  shareText = itemDescription;
                              }
                              else
                              {
                                  shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                              }

                              Intent intent = new Intent("android.intent.action.SEND");
                              sendIntent = intent;
                              intent.setType("text/plain");
                              intent.putExtra("android.intent.extra.TEXT", shareText);
                          }
                          else
                          {
                              Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                              sendIntent = null;
                          }
                      } 
                      else
                      {
                          Toast.makeText(this, R.string.error_no_playlist, 1).show();
                      }

                      if (sendIntent != null)
                      {
                          startActivity(sendIntent);
                      }
                    }

                    handled = true;
                    break;
                }
                case CONTEXTMENU_TRACK_INFO: 
                {
                    if (playlist != null) 
                    {
                        AudioItem item = playlist.getItem(trackIndex);

                        if (item != null) 
                        {
                            item.getType().isLiveStream();
                            // Showing DIALOG_GETTING_TRACK_INFO makes onPrepareDialog start the
                            // fetch for this item.
                            trackInfoItem = item;
                            this.showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }

                    handled = true;
                    break;
                }
                case CONTEXTMENU_PLAY: 
                {
                    this.playTrack(trackIndex);
                    handled = true;
                    break;
                }
                case CONTEXTMENU_RESUME: 
                {
                    this.playTrack(trackIndex);
                    handled = true;
                    break;
                }
                case CONTEXTMENU_PAUSE: 
                {
                    // Pause and stop act only when the service plays this playlist and the row is
                    // its current track.
                    if (audioService != null && playlist != null 
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) 
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        String pauseAction = audioService.getPauseAction();
                        Intent pauseIntent = new Intent(pauseAction, null, this, audioService.getClass());
                        startService(pauseIntent);
                    }

                    handled = true;
                    break;
                }
                case CONTEXTMENU_STOP: 
                {
                    if (audioService != null && playlist != null 
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) 
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        String stopAction = audioService.getStopAction();
                        Intent stopIntent = new Intent(stopAction, null, this, audioService.getClass());
                        startService(stopIntent);
                    }

                    handled = true;
                    break;
                }
                case CONTEXTMENU_RESET: 
                {
                    // Reset on the current track seeks the service to 0 and clears cached
                    // progress; on another track only the cached progress is cleared, and only
                    // with a bound cache service. Rows are redrawn when either happened.
                    boolean refreshList = false;
                    
                    if (audioService != null && playlist != null) 
                    {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) 
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            
                            if (audioCacheService != null) 
                            {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }

                            refreshList = true;
                        } 
                        else if (audioCacheService != null) 
                        {
                            audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            refreshList = true;
                        }
                    }

                    if (refreshList) 
                    {
                        BaseAdapter listAdapter = (BaseAdapter) super.getListAdapter();
                        if (listAdapter != null) 
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    handled = true;
                    break;
                }
                case CONTEXTMENU_DOWNLOAD_AND_PLAY: 
                {
                    if (playlist != null) 
                    {
                        AudioItem item = playlist.getItem(trackIndex);

                        // Only cacheable, non-live items are downloaded. The bound cache service
                        // is called directly; without it an intent starts the service with the URI
                        // and an AUTOPLAY flag, true here and false for CONTEXTMENU_DOWNLOAD, as
                        // is the third download argument.
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) 
                        {
                            if (audioCacheService != null) 
                            {
                                String url = item.getUri();
                                audioCacheService.download(url, false, true);
                            }
                            else 
                            {
                                String downloadAction = "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD";
                                Context appContext = getApplicationContext();
                                Intent downloadIntent = new Intent(downloadAction, null, appContext, AudioCacheService.class);
                                String fromUri = item.getUri();
                                downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", fromUri);
                                downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }

                    handled = true;
                    break;
                }
                    
                case CONTEXTMENU_DOWNLOAD: 
                {
                    if (playlist != null) 
                    {
                        AudioItem item = playlist.getItem(trackIndex);

                        // Same checks and fallback as download-and-play, with autoplay off.
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) 
                        {
                            if (audioCacheService != null) 
                            {
                                String url = item.getUri();
                                audioCacheService.download(url, false, false);
                            }
                            else 
                            {
                                String downloadAction = "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD";
                                Context appContext = getApplicationContext();
                                Intent downloadIntent = new Intent(downloadAction, null, appContext, AudioCacheService.class);
                                String fromUri = item.getUri();
                                downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", fromUri);
                                downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }

                    handled = true;
                    break;
                }
                case CONTEXTMENU_STOP_DOWNLOAD: 
                {
                    // Cancelling needs the bound cache service; there is no intent fallback here.
                    if (playlist != null && audioCacheService != null) 
                    {
                        AudioItem item = playlist.getItem(trackIndex);
                        
                        if (item != null) 
                        {
                            String url = item.getUri();
                            audioCacheService.cancelDownload(url);
                        }
                    }

                    handled = true;
                    break;
                }
                case CONTEXTMENU_DELETE: 
                {
                    if (playlist != null) 
                    {
                        AudioItem item = playlist.getItem(trackIndex);
                        
                        if (item != null) 
                        {
                            // Deletion uses the bound cache service when present, otherwise a
                            // DELETE intent carrying the item's URI.
                            if (audioCacheService != null) 
                            {
                                String itemUrl = item.getUri();
                                audioCacheService.deleteItem(itemUrl);
                            } 
                            else 
                            {
                                String deleteAction = "com.fennora.faridlatrach.AudioCache.action.DELETE";
                                Context appContext = getApplicationContext();
                                Intent deleteIntent = new Intent(deleteAction, null, appContext, AudioCacheService.class);
                                String deleteItemUrl = item.getUri();
                                deleteIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", deleteItemUrl);
                                startService(deleteIntent);
                            }
                        }
                    }

                    handled = true;
                    break;
                }
                default:
                {
                    // Unknown groups return the superclass's answer directly.
                    return super.onContextItemSelected(menuItem);
                }
            }
        }

        return handled;
    }

    /**
     * Asks SetRingtoneService to install a track as ringtone (1), notification (2) or alarm (4)
     * sound after checks in this order: external storage mounted, playlist present, index valid
     * and item found, not a live stream, and for a ringtone a phone radio. Each failed check shows
     * a toast; success starts the service, whose result broadcast reaches SetRingtoneReceiver.
     */
    private void setAsSound(int position, int soundType) 
    {
        String mediaState = Environment.getExternalStorageState();
        // "mounted" is Environment.MEDIA_MOUNTED.
        boolean mounted = "mounted".equals(mediaState);
        Context context;

        if (mounted) 
        {
            AudioItem item = null;
            if (playlist != null) 
            {
                if (playlist.isValidIndex(position)) 
                {
                    item = playlist.getItem(position);
                }

                if (item != null) 
                {
                    if (item.getType().isLiveStream()) 
                    {
                        String ringtoneTypeName = ringtoneTypeName(soundType);
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
                        Toast.makeText(this, message, 1).show();
                    }
                    else
                    {
                        if (!this.isCallPossible() && soundType == 1) 
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        } 
                        else 
                        {
                            Context service = this;
                            // The item is put into the intent as an extra, together with the
                            // playlist folder and the sound type.
                            Intent intent = new Intent(service, SetRingtoneService.class);
                            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", soundType);
                            service.startService(intent);
                        }
                    }
                } 
                else 
                {
                    context = this;
                    Toast.makeText(context, R.string.error_could_not_get_selected_item, 1).show();
                }
            } 
            else 
            {
                context = this;
                Toast.makeText(context, R.string.error_no_playlist, 1).show();
            }
        } 
        else 
        {
            String ringtoneTypeName = ringtoneTypeName(soundType);
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
            Toast.makeText(this, message, 1).show();
        }
    }

    /**
     * Makes position the playlist's current track, hands the playlist to the service and sends its
     * play action with TRACK_INDEX. Nothing is sent when the adapter has no item at position or
     * the service isn't connected.
     */
    void playTrack(int position) 
    {
        if (playlist != null) 
        {
            playlist.setCurrentIndex(position);
        }
        
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
            
        if (audioItem != null && audioService != null) 
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            String playAction = audioService.getPlayAction();
            Intent playIntent = new Intent(playAction, null, this, audioService.getClass());
            playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Clearing the cached title view makes the next updateSeekBar refresh the title from
            // the service's now-playing text.
            trackTitleView = null;

            // If not yet bound, the play intent also serves as the binding intent; once bound, the
            // seek bar is refreshed at once.
            if (!serviceBound) 
            {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBar actionBar = super.getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeId);
        // Player type is re-read from preferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds to AudioService with its START action unless a binding exists or is already
        // pending.
        if (!serviceBound && !bindRequested) 
        {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound)
        {
            // bindService's result is kept, so a refused bind is tried again on the next start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each filter lists exactly the actions its receiver's onReceive tests; the ringtone and
        // playlist receivers below follow the same pattern.
        if (audioServiceReceiver == null) 
        {
            IntentFilter stateChangedFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            stateChangedFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateChangedFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            stateChangedFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            stateChangedFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            stateChangedFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio123698$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) 
            {
                super.registerReceiver(audioServiceReceiver, stateChangedFilter);
            }
        }

        if (ringtoneReceiver == null) 
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio123698$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) 
            {
                super.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) 
        {
            IntentFilter playlistFilter = new IntentFilter("com.fennora.faridlatrach.Audio123698.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.fennora.faridlatrach.Audio123698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.fennora.faridlatrach.Audio123698.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.fennora.faridlatrach.Audio123698.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.fennora.faridlatrach.Audio123698.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio123698$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) 
            {
                super.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Brings the bar, times and buttons in line with the service as the screen returns; with
        // no service connected the bar is disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() 
    {
        super.onStop();

        // Saves the playlist unless the manager is saving or expanding, so a save doesn't start on
        // top of that work.
        if (playlistExpandable) 
        {
            boolean savingOrExpanding = Audio123698_PlaylistManager.isSavingOrExpanding(this);

            if (!savingOrExpanding) 
            {
                savePlaylist();
            }
        }

        if (loadTask != null) 
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds when bound or when a bind is still pending, then resets both flags so the next
        // onStart binds again.
        if (serviceBound || bindRequested) 
        {
            super.unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound)
        {
            super.unbindService(cacheConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) 
        {
            super.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) 
        {
            super.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) 
        {
            super.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping cached views makes the next setTrackTitle and updateSeekBar look them up again.
        trackTitleView = null;
        seekBar = null;
        // hideProgress also clears startProgressWhenReady.
        hideProgress();
        AdManager.onActivityStopped(this);
    }

    /**
     * Re-reads the seek bar and, only when the service plays this playlist, sets its maximum to
     * the track duration, its progress and both time labels; a position or duration of -1 shows
     * 0:00. While playing it posts progressUpdater one second later. Otherwise the bar is
     * disabled.
     */
    final void updateSeekBar() 
    {
        seekBar = (SeekBar) super.findViewById(R.id.seekbar);

        if (seekBar != null) 
        {
            if (audioService != null && isPlayingPlaylist()) 
            {
                seekBar.setEnabled(true);
                boolean trackInitialized = audioService.hasTrack();

                if (trackInitialized) 
                {
                    seekBar.setMax(audioService.getDuration());

                    // The title is refreshed from the service only when the cached title view was
                    // dropped, as playTrack and onStop do.
                    if (trackTitleView == null) 
                    {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }

                    int position = audioService.getPosition();

                    if (position != -1) 
                    {
                        seekBar.setProgress(position);
                        String timeText = TimeFormatter.format(position);
                        setCurrentTime(timeText);
                    } 
                    else 
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int trackDuration = audioService.getDuration();

                    if (trackDuration != -1) 
                    {
                        setTotalTime(TimeFormatter.format(trackDuration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }

                    boolean playing = audioService.isPlaying();

                    if (playing) 
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else 
                {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt3(this));
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                seekBar.setEnabled(false);
            }

        }
    }

    /**
     * The playlist reaches the manager through the static setCurrentPlaylist, set before
     * startService; the intent carries only the action and the file name.
     */
    final void savePlaylist() 
    {
        String saveAction = "com.fennora.faridlatrach.Audio123698.PlaylistManager.action.SAVE";
        Intent saveIntent = new Intent(saveAction, null, this, Audio123698_PlaylistManager.class);
        saveIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123698_playlist.json");
        Audio123698_PlaylistManager.setCurrentPlaylist(playlist);
        Audio123698 context = this;
        context.startService(saveIntent);
    }

    /**
     * Records the list's scroll as first visible row and that row's top offset; e.g. row 5
     * scrolled 12 pixels up stores 5 and -12, and refreshList later calls setSelectionFromTop(5,
     * -12). Player state name and current index are added when a playlist exists.
     */
    private void savePlaybackPosition() 
    {
        int listIndex = super.getListView().getFirstVisiblePosition();
        View itemView = super.getListView().getChildAt(0);
        int listTop = 0;

        if (itemView != null)
        {
            listTop = itemView.getTop();
        }

        // Mode 0 is MODE_PRIVATE; getPreferences is the activity's own preferences file.
        SharedPreferences preferences = super.getPreferences(0);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) 
            {
                editor.putInt(LIST_INDEX, listIndex);
                editor.putInt(LIST_TOP, listTop);

                if (this.playlist != null) 
                {
                    // The player state is stored by enum constant name.
                    String playerState = playlist.getPlayerState().name();
                    editor.putString(PLAYER_STATE, playerState);

                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt(CURRENT_TRACK, trackIndex);
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when both service and playlist exist and the service's playlist isSameAs this one;
     * it gates the receivers, the transport controls and the seek bar.
     */
    final boolean isPlayingPlaylist() 
    {
        boolean playlistPlaying = false;

        if (audioService != null && playlist != null) 
        {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            playlistPlaying = this.playlist.isSameAs(servicePlaylist);
        }

        return playlistPlaying;
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, so devices without a phone radio return
     * false; with no TelephonyManager at all the answer is true.
     */
    private boolean isCallPossible() 
    {
        String svc = "phone";
        TelephonyManager telephonyManager = (TelephonyManager) super.getSystemService(svc);

        if (telephonyManager != null) 
        {
            int phoneType = telephonyManager.getPhoneType();
            
            return phoneType != 0;
        } 

        return true;
    }

    /**
     * Text priority: with a service track, listening_to with the now-playing title (skipped if
     * empty or the no_track string), then a space and the URI for remote items; otherwise
     * describeItem of the playlist's current track; if still empty, listening_to with the app
     * name.
     */
    private Intent createShareIntent() 
    {
        String shareText = "";

        if (audioService != null && audioService.hasTrack()) 
        {
            String trackTitle = audioService.getNowPlayingText();

            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) 
            {
                shareText = getString(R.string.listening_to, trackTitle);
            }

            AudioItem item = this.audioService.getCurrentItem();

            if (item != null && item.isRemote()) 
            {
                if (shareText.length() > 0) 
                {
                    shareText = shareText + " ";
                }

                shareText = shareText + item.getUri();
            }
        } 
        else if (playlist != null && playlist.getCurrentIndex() != -1) 
        {
            shareText = describeItem(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) 
        {
            String applicationName = ActionBarHelper.getAppName(this, themeId);
            shareText = getString(R.string.listening_to, applicationName);
        }

        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", shareText);
        return sendIntent;
    }

    /**
     * Builds "title (artist, album, year)", listing only the non-empty parts. For example, title
     * "T", artist "A", year "Y" gives "T (A, Y)"; title "T" with only album "B" gives "T (B)". A
     * shareable URI is appended after a space. With no title, the URI alone is used. A non-empty
     * result is wrapped in listening_to.
     */
    private String describeItem(AudioItem item) 
    {
        String description = "";

        if (item != null) 
        {
            String trackTitle = item.getTitle();

            if (trackTitle != null && trackTitle.length() > 0)
            {
                description = trackTitle;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean isArtistValued = artist != null && artist.length() > 0;
                boolean isAlbumValued = album != null && album.length() > 0;
                boolean isYearValued = year != null && year.length() > 0;

                // With all three parts, title "T" becomes "T (A, B, Y)"; the comma is written only
                // before a part that follows another, so no leading comma appears whichever part
                // is missing.
                if (isArtistValued || isAlbumValued || isYearValued)
                {
                    description = description + " (";

                    if (isArtistValued) 
                    {
                        description = description + artist;

                        if (isAlbumValued) 
                        {
                            description = description + ", " + album;
                        }

                        if (isYearValued) 
                        {
                            description = description + ", " + year;
                        }
                    } 
                    else if (isAlbumValued) 
                    {
                        description = description + album;

                        if (isYearValued) 
                        {
                            description = description + ", " + year;
                        }
                    }
                    else
                    {
                        if (isYearValued) 
                        {
                            description = description + year;
                        }
                    }
                    description = description + ")";
                }

                if (item.isRemote())
                {
                    if (description.length() > 0)
                    {
                        description = description + " ";
                    }

                    String link = item.getUri();
                    description = description + link;
                }
            } 
            else 
            {
                String trackLink = item.getUri();

                if (trackLink != null && trackLink.length() > 0) 
                {
                    description = item.getUri();
                }
            }
        }

        return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
    }

    /**
     * Maps sound types 1, 2 and 4 to display names; any other value throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String ringtoneTypeName(int ringtoneType) 
    {
        String ringtoneName;

        switch (ringtoneType)
        {
            case 1 : 
                ringtoneName = getString(R.string.ringtone);
                break;
            case 2 : 
                ringtoneName = getString(R.string.notification_sound);
                break;
            case 4 : 
                ringtoneName = getString(R.string.alarm_sound);
                break;
            default: 
                String message = "Invalid type: " + ringtoneType;
                throw new IllegalArgumentException(message);
        }

        return ringtoneName;
    }

    @Override
    public Object onRetainNonConfigurationInstance() 
    {
        // Marks a restart for a configuration change; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Asks the manager to load the saved playlist file subject to maxAgeMillis; the answer arrives
     * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMillis) 
    {
        String loadAction = "com.fennora.faridlatrach.Audio123698.PlaylistManager.action.LOAD";
        Intent loadIntent = new Intent(loadAction, null, this, Audio123698_PlaylistManager.class);
        loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123698_playlist.json");
        loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Builds an empty playlist carrying name, modes and owner class, publishes it as the manager's
     * current playlist and sends the four resource array IDs for the manager to fill it, saving
     * afterwards. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist() 
    {
        String expandAction = "com.fennora.faridlatrach.Audio123698.PlaylistManager.action.EXPAND";
        Context applicationContext = getApplicationContext();
        Intent expandIntent = new Intent(expandAction, null, applicationContext, Audio123698_PlaylistManager.class);

        Playlist replacement = (new PlaylistBuilder(this))
                .setName("Audio123698/playlist_576087_608504_123698")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();

        // If the builder returns null the user is told and the list is redrawn with its current
        // playlist.
        if (replacement != null) 
        {
            Audio123698_PlaylistManager.setCurrentPlaylist(replacement);
            expandIntent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio123698_track_files);
            expandIntent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio123698_track_titles);
            expandIntent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123698_track_descriptions);
            expandIntent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio123698_track_types);
            expandIntent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123698_playlist.json");
            expandIntent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            Audio123698 context = this;
            context.startService(expandIntent);
            showProgress();
        }
        else 
        {
            Audio123698 context = this;
            Toast.makeText(context, R.string.unable_to_expand_playlist, 1).show();
            ListView listView = getListView();
            refreshList(listView);
        }
    }

    private void showProgress() 
    {
        // Without a refresh item yet, the progress is shown once the menu is created
        if (refreshItem != null) 
        {
            // The refresh item's action view becomes the indeterminate progress layout; clearing
            // the flag keeps onCreateOptionsMenu from applying it again.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } 
        else 
        {
            startProgressWhenReady = true;
        }
    }

    final void hideProgress() 
    {
        if (refreshItem != null) 
        {
            refreshItem.setActionView(null);
        } 

        // Cleared in every case, so a request made before the menu existed is dropped too.
        startProgressWhenReady = false;
    }

    /**
     * Caches the view lookup; a view that isn't found is looked up again on the next call.
     */
    final void setCurrentTime(String time) 
    {
        if (currentTimeView == null) 
        {
            currentTimeView = (TextView) super.findViewById(R.id.time_current);
        }

        if (currentTimeView != null) 
        {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) 
    {
        if (totalTimeView == null) 
        {
            totalTimeView = (TextView) super.findViewById(R.id.time_total);
        }

        if (totalTimeView != null) 
        {
            totalTimeView.setText(time);
        }
    }

    final void setTrackTitle(String title) 
    {
        // statusText is updated even when no title view exists, so the text is still saved in the
        // bundle and seen by the receivers.
        statusText = title;

        if (trackTitleView == null) 
        {
            trackTitleView = (TextView) super.findViewById(R.id.track_title);
        }

        if (trackTitleView != null) 
        {
            trackTitleView.setText(title);
        }

    }

    /**
     * Applies the mode to the activity's playlist, shuffling it for SHUFFLE, then to the service's
     * playlist, updates the indicator, stores the mode name under PLAYLIST_MODE and shows the
     * optional toast text.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String onPlaylistModeSetText)
    {
        if (playlist != null) 
        {
            playlist.setPlaylistMode(playlistMode);
            
            if (playlistMode == PlaylistMode.SHUFFLE) 
            {
                playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist;

        if (audioService != null) 
        {
            audioServicePlaylist = audioService.getPlaylist();
        }
        else
        {
            audioServicePlaylist = null;
        }

        if (audioServicePlaylist != null) 
        {
            audioServicePlaylist.setPlaylistMode(playlistMode);

            // The service copy is shuffled only when the activity has no playlist or hasSameOrder
            // reports the two orders differ.
            if (playlistMode == PlaylistMode.SHUFFLE
                    && (playlist == null || !audioServicePlaylist.hasSameOrder(playlist)))
            {
                audioServicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(playlistMode);

        String sharedPrefsName = "com.fennora.faridlatrach.AudioActivity";
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPrefsName, 0);

        if (sharedPreferences != null) 
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) 
            {
                String playlistModeName = playlistMode.name();
                editor.putString("PLAYLIST_MODE", playlistModeName);
                editor.commit();
            }
        }

        // Menu-driven changes pass null and get no toast; the indicator taps in onClick pass a
        // message.
        if (onPlaylistModeSetText != null && onPlaylistModeSetText.length() > 0) 
        {
            showToast(onPlaylistModeSetText);
        }
    }

    /**
     * Reads PLAYLIST_MODE with SEQUENTIAL as default. valueOf returns a constant or throws, so the
     * playlist, service and SEQUENTIAL fallbacks run only when getSharedPreferences returns null.
     */
    final PlaylistMode getPlaylistMode() 
    {
        String name = "PLAYLIST_MODE";
        PlaylistMode playlistMode = null;
        SharedPreferences settings = getSharedPreferences(SPEED_PREF_NAME, 0);

        if (settings != null) 
        {
            String value = settings.getString(name, PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(value);
        }

        if (playlistMode == null) 
        {
            if (playlist != null) 
            {
                playlistMode = playlist.getPlaylistMode();
            } 
            else if (audioService != null) 
            {
                playlistMode = audioService.getPlaylistMode();
            } 
            else 
            {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Unlike the playlist mode, the repeat mode is set on the service itself as well as on the
     * activity's playlist; it is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String repeatModeSetText) 
    {
        if (audioService != null) 
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) 
        {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);
        String name = "com.fennora.faridlatrach.AudioActivity";
        SharedPreferences sharedPreferences = getSharedPreferences(name, 0);
        
        if (sharedPreferences != null) 
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) 
            {
                String repeatModeString = repeatMode.name();
                editor.putString("REPEAT_MODE", repeatModeString);
                editor.commit();
            }
        }

        if (repeatModeSetText != null && repeatModeSetText.length() > 0) 
        {
            showToast(repeatModeSetText);
        }
    }

    /**
     * Same scheme as getPlaylistMode, with OFF as the default.
     */
    final RepeatMode getRepeatMode() 
    {
        String name = "REPEAT_MODE";
     
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(SPEED_PREF_NAME, 0);

        if (settings != null) 
        {
            String repeatModeName = settings.getString(name, RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeName);
        }

        if (repeatMode == null) 
        {
            if (playlist != null) 
            {
                repeatMode = playlist.getRepeatMode();
            } 
            else if (audioService != null) 
            {
                repeatMode = audioService.getRepeatMode();
            } 
            else 
            {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private void updateShuffleIndicator(PlaylistMode playlistMode) 
    {
        ImageView shuffleIndicator = (ImageView) super.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) 
        {
            // Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
            switch (playlistMode) 
            {
                case SEQUENTIAL: 
                {
                    Resources resources = super.getResources();
                    int offResource = R.drawable.ic_indicator_shuffle_off;
                    Drawable drawable = resources.getDrawable(offResource);
                    shuffleIndicator.setImageDrawable(drawable);
                    break;
                }
                case SHUFFLE: 
                {
                    Resources resources = super.getResources();
                    int shuffleResource = R.drawable.ic_indicator_shuffle_on;
                    Drawable drawable = resources.getDrawable(shuffleResource);
                    shuffleIndicator.setImageDrawable(drawable);
                    break;
                }
                default: 
                {
                    Resources resources = super.getResources();
                    int defaultResource = R.drawable.ic_indicator_shuffle_off;
                    Drawable drawable = resources.getDrawable(defaultResource);
                    shuffleIndicator.setImageDrawable(drawable);
                    break;
                }
            }
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) 
    {
        ImageView repeatIndicator = (ImageView) super.findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) 
        {
            // Each repeat mode has its own icon; an unlisted mode shows the off icon.
            switch (repeatMode) 
            {
                case OFF: 
                {
                    Resources resources = super.getResources();
                    int offResource = R.drawable.ic_indicator_repeat_off;
                    Drawable drawable = resources.getDrawable(offResource);
                    repeatIndicator.setImageDrawable(drawable);
                    break;
                }
                case ONE_TRACK: 
                {
                    Resources resources = super.getResources();
                    int oneResource = R.drawable.ic_indicator_repeat_one;
                    Drawable drawable = resources.getDrawable(oneResource);
                    repeatIndicator.setImageDrawable(drawable);
                    break;
                }
                case ALL_TRACKS: 
                {
                    Resources resources = super.getResources();
                    int allResource = R.drawable.ic_indicator_repeat_all;
                    Drawable drawable = resources.getDrawable(allResource);
                    repeatIndicator.setImageDrawable(drawable);
                    break;
                }
                default: 
                {
                    Resources resources = super.getResources();
                    int defaultResource = R.drawable.ic_indicator_repeat_off;
                    Drawable drawable = resources.getDrawable(defaultResource);
                    repeatIndicator.setImageDrawable(drawable);
                    break;
                }
            }
        }
    }

    final void updateModeIndicators() 
    {
        // Reads both modes from preferences, so the icons follow stored settings rather than the
        // playlist object.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    void updatePlayPauseButtons(boolean playing) 
    {
        // Pause shows only when playing is true and the service plays this playlist, and exactly
        // one of the two buttons is visible when both exist; playing=true for another playlist
        // still shows play.
        boolean showPause = (playing && isPlayingPlaylist());

        if (playButton == null) 
        {
            playButton = (ImageButton) super.findViewById(R.id.play);
        }

        if (playButton != null) 
        {
            if (showPause)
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
            pauseButton = (ImageButton) super.findViewById(R.id.pause);
        }

        if (pauseButton != null) 
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    final void stopTimeBlinking() 
    {
        // Does nothing until the current-time view has been found; when it acts it stops the
        // ticker and makes the time view visible.
        if (progressTicker != null && currentTimeView != null) 
        {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    final void startTimeBlinking() 
    {
        if (progressTicker != null) 
        {
            progressTicker.start();
        }
    }

    final void resetSeekBar() 
    {
        // Looks the seek bar up only if not cached, then zeroes the bar and the current time.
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

    @Override
    public void onClick(View v) 
    {
        if (v != null) 
        {
            int viewId = v.getId();

            if (viewId == R.id.play) 
            {
                // Play hands the playlist to the service and plays the playlist's current index,
                // or 0 without a playlist.
                if (audioService != null) 
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    String playAction = this.audioService.getPlayAction();
                    Audio123698 context = this;
                    Class serviceClass = audioService.getClass();
                    Intent playIntent = new Intent(playAction, null, context, serviceClass);

                    int trackNumber;
                    if (playlist != null) 
                    {
                        trackNumber = playlist.getCurrentIndex();
                    }
                    else 
                    {
                        trackNumber = 0;
                    }

                    playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackNumber);
                    playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    context.startService(playIntent);
                }
            }
            else if (viewId == R.id.pause) 
            {
                if (audioService != null) 
                {
                    String pauseAction = audioService.getPauseAction();
                    Audio123698 context = this;
                    Class serviceClass = audioService.getClass();
                    Intent pauseIntent = new Intent(pauseAction, null, context, serviceClass);
                    context.startService(pauseIntent);
                }
            } 
            else if (viewId == R.id.stop) 
            {
                if (audioService != null) 
                {
                    String stopAction = audioService.getStopAction();
                    Audio123698 context = this;
                    Class serviceClass = audioService.getClass();
                    Intent stopIntent = new Intent(stopAction, null, context, serviceClass);
                    context.startService(stopIntent);
                }
            } 
            else if (viewId == R.id.prev) 
            {
                // Previous and next go to the service when it plays this playlist; otherwise only
                // the playlist's current index moves and the rows are redrawn, with no playback.
                boolean playingPlaylist = this.isPlayingPlaylist();
                
                if (playingPlaylist) 
                {
                    String prevAction = this.audioService.getPreviousAction();
                    Audio123698 context = this;
                    Class serviceClass = audioService.getClass();
                    Intent prevIntent = new Intent(prevAction, null, context, serviceClass);
                    context.startService(prevIntent);
                }
                else if (playlist != null) 
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) super.getListAdapter();
                    
                    if (adapter != null) 
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else 
                {
                    Audio123698 context = this;
                    Toast.makeText(context, R.string.error_no_playlist, 1).show();
                }
            } 
            else if (viewId == R.id.next) 
            {
                boolean playingPlaylist = this.isPlayingPlaylist();
                
                if (playingPlaylist) 
                {
                    String nextAction = this.audioService.getNextAction();
                    Audio123698 context = this;
                    Class serviceClass = audioService.getClass();
                    Intent nextIntent = new Intent(nextAction, null, context, serviceClass);
                    context.startService(nextIntent);
                }
                else if (playlist != null) 
                {
                    AdvanceReason advanceReason = AdvanceReason.MANUAL;
                    playlist.next(advanceReason);
                    BaseAdapter baseAdapter = (BaseAdapter) super.getListAdapter();
                    if (baseAdapter != null) 
                    {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Audio123698 context = this;
                    Toast.makeText(context, R.string.error_no_playlist, 1).show();
                }
            } 
            else if (viewId == R.id.indicator_shuffle_box) 
            {
                // Toggles between SEQUENTIAL and SHUFFLE; any non-SEQUENTIAL stored mode switches
                // to SEQUENTIAL.
                PlaylistMode playlistMode = this.getPlaylistMode();
                
                if (playlistMode == PlaylistMode.SEQUENTIAL) 
                {
                    String shuffleOnText = super.getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(PlaylistMode.SHUFFLE, shuffleOnText);
                } 
                else  
                {
                    String shuffleOffText = super.getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, shuffleOffText);
                }
                
            } 
            else if (viewId == R.id.indicator_repeat_box) 
            {
                RepeatMode repeatMode = this.getRepeatMode();

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
                // toast.
                switch (repeatMode) 
                {
                    case OFF: 
                    {
                        String repeatOneText = super.getString(R.string.repeating_current_song);

                        setRepeatMode(RepeatMode.ONE_TRACK, repeatOneText);
                        break;
                    }
                    case ONE_TRACK: 
                    {
                        String repeatAllText = super.getString(R.string.repeating_all_songs);

                        setRepeatMode(RepeatMode.ALL_TRACKS, repeatAllText);
                        break;
                    }
                    case ALL_TRACKS: 
                    {
                        String repeatOffText = super.getString(R.string.repeat_is_off);

                        setRepeatMode(RepeatMode.OFF, repeatOffText);
                        break;
                    }
                    
                }
            }
        }
    }

    private void showToast(String text) 
    {
        if (text != null && text.length() > 0) 
        {
            if (toast == null) 
            {
                // Duration 0 is Toast.LENGTH_SHORT; the literal 1 passed to makeText elsewhere is
                // LENGTH_LONG.
                int duration = 0;
                Audio123698 context = this;
                // The toast is created empty once; later calls only replace its text and show it.
                toast = Toast.makeText(context, "", duration);
            }

            if (toast != null) 
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Creates the PlaylistAdapter on first use or points the existing one at the current playlist,
     * restores the scroll saved by savePlaybackPosition, then starts any pending playback.
     */
    void refreshList(ListView listView) 
    {
        if (listView != null) 
        {
            ListAdapter listAdapter = super.getListAdapter();
            
            if (listAdapter == null) 
            {
                int layoutResId = R.layout.audio_list_row_audio123698;
                super.setListAdapter(new PlaylistAdapter(this, playlist, layoutResId));
            } 
            else
            {
                // An existing adapter is cast to PlaylistAdapter, the type set in the branch
                // above.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
                
                if (playlistAdapter != null) 
                {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = super.getPreferences(0);
            
            if (preferences != null) 
            {
                // Defaults of 0 and 0 scroll to the top when nothing was saved.
                int listIndex = preferences.getInt(LIST_INDEX, 0);
                int listTop = preferences.getInt(LIST_TOP, 0);
                ListView resultListView = super.getListView();
                resultListView.setSelectionFromTop(listIndex, listTop);
            }

            if (pendingPlayTrack && playlist != null && audioService != null) 
            {
                boolean isContained = playlist.isSameAs(this.audioService.getPlaylist());

                // Grouping is isIdle OR (isPaused AND not this playlist): an idle service starts
                // track 0, and a paused one only if it holds another playlist. The flag is cleared
                // after the check either way.
                if (audioService.isIdle() || audioService.isPaused() && !isContained) 
                {
                    playTrack(0);
                }

                pendingPlayTrack = false;
            }
        }
    }

    /**
     * True for a non-null URL different from lastHtml; with lastHtml "u1", "u2" gives true and
     * "u1" false. A null URL gives false, so onPrepareDialog posts empty metadata without
     * fetching.
     */
    boolean hasNewHtml(String url) 
    {
        String previousLastHTML = lastHtml;
        return url != null && !url.equals(previousLastHTML);
    }

    /**
     * True when a cache service is bound, the URL is non-empty and the file at the service's cache
     * path exists on disk.
     */
    boolean isCached(String url) 
    {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getCacheFilePath(url)).exists();
    }

    /**
     * Clearing the task and pending item first marks the fetch finished, so a later save no longer
     * records it; the result is then shown through a runnable posted to the main-thread handler.
     */
    void postTrackInfo(AudioItem item, LoadedTrack metadata) 
    {
        metadataTask = null;
        this.trackInfoItem = null;

        if (handler != null) 
        {
            Runnable trackLoadedRunnable = new ShowTrackRunnableAlt2(this, item, metadata);
            handler.post(trackLoadedRunnable);
        }
    }

    /**
     * With metadata, the title gets the stream's song title after two line separators; the
     * shoutcast block has five lines: online or offline by a non-zero status, current and unique
     * listeners, peak, maximum and bitrate. Null metadata, or the object LoadedTrack.empty()
     * returns, compared by reference, gives the plain title and an empty block. Artist, album and
     * year are emptied in both cases, which hides those dialog sections.
     */
    void setTrackInfo(AudioItem item, LoadedTrack metadata) 
    {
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
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } 
        else 
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Hands newPlaylist to the service, first carrying over the service's current track and player
     * state when the service already holds a playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) 
    {
        if (audioService != null && newPlaylist != null) 
        {
            Playlist audioServicePlaylist = audioService.getPlaylist();

            if (audioServicePlaylist != null) 
            {
                Playlist.prepareComparison();

                // If the service's playlist isSameAs the activity's playlist, the index search is
                // skipped; if it matches neither that nor newPlaylist, the method returns and the
                // service keeps its own playlist untouched.
                if (!audioServicePlaylist.isSameAs(playlist)) 
                {
                    if (!audioServicePlaylist.isSameAs(newPlaylist)) 
                    {
                        return;
                    }

                    // The service playlist's index is kept only when its item there is the
                    // service's current item; otherwise the item is searched in newPlaylist, first
                    // as an object, then by URI. Found at 5 makes 5 the new current index; not
                    // found leaves -1, which isValidIndex screens.
                    int trackIndex = audioServicePlaylist.getCurrentIndex();

                    // Find the service's current track in the new playlist
                    if (trackIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) 
                    {
                        AudioItem audioServiceTrack = audioService.getCurrentItem();

                        if (audioServiceTrack != null) 
                        {
                            trackIndex = newPlaylist.indexOf(audioServiceTrack);

                            if (trackIndex == -1) 
                            {
                                trackIndex = newPlaylist.indexOfUri(audioServiceTrack.getUri());
                            }
                        } 
                        else 
                        {
                            trackIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(trackIndex)) 
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // The player state is copied whether or not the index search ran.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // Also reached when the service had no playlist, which then simply receives the new
            // one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
}
