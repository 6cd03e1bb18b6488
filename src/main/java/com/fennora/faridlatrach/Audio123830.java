/*
 * Lists the tracks of a playlist and drives a bound audio service from them. onStart binds the
 * audio and cache services and registers the three receivers that carry service and
 * playlist-manager broadcasts back here; onStop saves, unbinds and unregisters. The playlist comes
 * either straight from resource arrays or, when expandable, from the Audio123830_PlaylistManager
 * service through LOAD, EXPAND and SAVE intents plus its static current-playlist slot. Controls,
 * list taps and context-menu items send play, pause, stop, cache and ringtone intents, while
 * shuffle and repeat modes live in shared preferences. Receivers and helper classes share state
 * through the package-visible fields.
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
import android.text.format.DateUtils;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Play, pause, previous, next and the two indicator boxes all report to onClick, which tells them
 * apart by view id.
 */
public class Audio123830 extends SherlockListActivity implements View.OnClickListener {
    
    static boolean enabled = true;
    
    /**
     * Static, so one helper serves every instance; onCreate passes its answer for the "list" key
     * to ActionBarHelper.setupActionBar.
     */
    private static HomeAsUpHelper tracker = new HomeAsUpHelper();
    
    /**
     * Ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog refills it
     * every time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Shared preferences file holding PLAYLIST_MODE and REPEAT_MODE; the list position uses
     * getPreferences instead, a separate per-activity file.
     */
    private static final String PREFERENCES_FILE = "com.fennora.faridlatrach.AudioActivity";
    
    /**
     * Track-info dialog contents, written by fillTrackInfo, kept across recreation in the instance
     * state and shown by onPrepareDialog, where a null or empty value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. It is set from context-menu group 6 and consumed by
     * onPrepareDialog. postTrackInfo, an asset open failure and onDestroy clear it. It is saved in
     * the instance state, and a non-null value makes onCreate load the playlist with a zero age.
     */
    AudioItem pendingItem;

    /**
     * Package-visible so AudioServiceReceiver can move it; onStop nulls it and updateSeekBar looks
     * it up again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Null means the next updateSeekBar copies the service's now-playing text into the title;
     * playTrack and onStop null it for that reason.
     */
    private TextView trackTitleView;
    private View trackInfoView;
    /**
     * One toast reused by showToast, so quick mode toggles replace the shown text instead of
     * queuing toasts.
     */
    private Toast toast = null;
    /**
     * Non-null while registered: onStart creates and registers each receiver, onStop unregisters
     * and nulls it, so a second onStart cannot register twice.
     */
    private Audio123830$AudioServiceReceiver audioServiceReceiver;
    private Audio123830$SetRingtoneReceiver ringtoneReceiver;
    private Audio123830$PlaylistManagerReceiver playlistReceiver;
    private CacheSyncTask3 loadTask;
    
    /**
     * -1 means not resolved yet; onCreate asks ActionBarHelper only then, and onStart reapplies
     * the value.
     */
    int themeId = -1;
	
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, after which
	 * it is cleared.
	 */
	private Parcelable listState;
    
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * True while the track-info dialog is up. It is saved in the instance state, gates
     * onPrepareDialog and makes onCreate load with a zero age.
     */
    boolean showingTrackInfo;
    /**
     * When true, the next refreshList with a service available may start track 0; onCreate sets it
     * false.
     */
    boolean listNeedsRestore;
    PlaylistLoader loader;
    /**
     * The activity's playlist, replaced wholesale by PlaylistManagerReceiver when the manager
     * finishes loading or expanding.
     */
    Playlist playlist;
    /**
     * Null whenever the player service is not connected, and set to null in onDestroy; nearly
     * every control checks it before use.
     */
    AudioService audioService;
    /**
     * Null while the cache service is unbound; cache actions then fall back to startService
     * intents where a fallback exists.
     */
    AudioCacheService cacheService;
    /**
     * serviceBound records a live connection; bindRequested is set before bindService so onStart
     * does not bind again while the connection is pending. onStop resets both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches read when the context and options menus are built and again when an item is
     * chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean metadataEnabled = false;
    /**
     * True when the track resource arrays describe an expandable playlist. It decides whether the
     * playlist goes through the playlist manager and is kept in the instance state.
     */
    private boolean playlistExpandable;
    
    boolean cacheConnected;
    /**
     * Last text given to setTrackTitle, even if no view showed it; saved in the instance state and
     * compared with the no-track string by AudioServiceReceiver.
     */
    String statusText;
    
    /**
     * Created on the main thread, so runnables it posts from track-info callbacks run there and
     * may touch views.
     */
    private final Handler handler = new Handler();
    
    /*
     * Last display rotation read when the activity was created.
     */
    private int displayRotation = -1;
    
    private ServiceConnection playerConnection = new AudioServiceConnection5(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
    /**
     * Holds bindService's return value, so a failed bind is not unbound in onStop.
     */
    private boolean cacheBound = false;
    
    /*
     * Controls the current time display.
     */
    ProgressTicker2 progressTimer = new ProgressTicker2(new BlinkRunnable7(this));
    
    /**
     * Posted on the seek bar one second after updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater3(this);
    
    /*
     * URI for which the stream metadata is not fetched again.
     */
    volatile String lastBadHtml;
    
    /*
     * progress spinner status
     */
    private MenuItem refreshItem;
    /**
     * Set when showProgress runs before the options menu exists; onCreateOptionsMenu replays it
     * once refreshItem is found. It is kept in the instance state.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it from playlistExpandable.
     */
    private boolean needRefreshAction;
    
    /*
     * Task that gets the track info asynchronously.
     */
    TrackInfoTask2 infoTask;

    /*
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;
    
    /*
     * Set while the activity retains its non-configuration instance.
     */
    private boolean retainingConfig;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Lets AdManager see the back press before the default handling finishes the activity.
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /*
     * We implement onClick as defined in interface OnClickListener.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the activity playlist to the service and then asks it to start at the
            // playlist's current index, or at 0 without a playlist. The action string and target
            // class come from the service itself.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When this playlist is the one the service plays, the service moves back.
                // Otherwise only the playlist cursor moves and the list redraws, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                	Toast.makeText(
                    		Audio123830.this,
                    		R.string.error_no_playlist,
                    		Toast.LENGTH_LONG
                    ).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    // Same split as previous; the cursor advance is tagged MANUAL.
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                	Toast.makeText(
                    		Audio123830.this,
                    		R.string.error_no_playlist,
                    		Toast.LENGTH_LONG
                    ).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on)
                    );
                }
                else {
                    setPlaylistMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off)
                    );
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // the new mode.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                // Switch from OFF to ONE_TRACK.
                case OFF:
                    setRepeatMode(
                            RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song)
                    );
                    break;
                // Switch from ONE_TRACK to ALL_TRACKS.
                case ONE_TRACK:
                    setRepeatMode(
                            RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs)
                    );
                    break;
                // Switch from ALL_TRACKS to OFF.
                case ALL_TRACKS:
                    setRepeatMode(
                            RepeatMode.OFF,
                            getString(R.string.repeat_is_off)
                    );
                    break;
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = true;
        
        // Context items carry the list row as their item id, as set in onCreateContextMenu. Adding
        // listOffset turns it into a playlist index, so row 3 with offset 0 is index 3. The group
        // id picks the action, and an id of -1 goes straight to the superclass.
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            itemId += listOffset;
            switch (menuItem.getGroupId()) {
            case 1:
                // The feature switches are checked again here, not only when the menu was built.
                if (ringtoneEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                
            case 2:
                if (notificationEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                
            case 3:
                if (alarmEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                }
                break;
                
            case 4:
                if (shareEnabled) {
                    // Builds a plain-text ACTION_SEND from describeItem, falling back to
                    // "listening to" plus the app name. A missing playlist or item shows a toast
                    // and starts nothing.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemId);
                        if (item != null) {
                            String str = describeItem(item);

                            if (str.length() == 0) {
                                str = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeId)
                                );
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, str);
                        }
                        else {
                        	Toast.makeText(
                            		Audio123830.this,
                            		R.string.error_could_not_get_selected_item,
                            		Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                    else {
                    	Toast.makeText(
                        		Audio123830.this,
                        		R.string.error_no_playlist,
                        		Toast.LENGTH_LONG
                        ).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
                
            case 6:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null) {
                        item.getType().isLiveStream();
                        // Only records the item and shows the progress dialog; onPrepareDialog for
                        // that dialog starts the actual fetch.
                        pendingItem = item;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
                
            // Live streams and items that are not cacheable are skipped without feedback.
            case 11: // Audio Cache - Download & Play
                if (playlist != null) {
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null) {
                        if (item.isCacheable()) {
                            if (!item.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    // Uses the bound cache service directly; its third argument is
                                    // true here and false in group 12, matching the AUTOPLAY extra
                                    // of the intent fallback.
                                    cacheService.download(item.getUri(), false, true);
                                }
                                else {
                                    // Without a bound cache service the request goes to
                                    // AudioCacheService as a DOWNLOAD intent, using the
                                    // application context.
                                    Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
                                    intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;

            case 12: // Audio Cache - Download
                if (playlist != null) {
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null) {
                        if (item.isCacheable()) {
                            if (!item.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item.getUri(), false, false);
                                }
                                else {
                                    Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
                                    intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null) {
                        cacheService.cancelDownload(item.getUri());
                    }
                }
                break;

            case 14: // Audio player - Play
                playTrack(itemId);
                break;

            case 15:
                playTrack(itemId);
                break;
                
            case 16: // Pause the current item.
                if (audioService != null) {
                    if (playlist != null) {
                        // Acts only when the long-pressed row is the current track of the playlist
                        // the service is playing; autoplay is turned off before the pause is sent.
                        if (isPlayingPlaylist() && playlist.isCurrentIndex(itemId)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
                
            case 17: // Stop the current item.
                if (audioService != null) {
                    if (playlist != null) {
                        if (isPlayingPlaylist() && playlist.isCurrentIndex(itemId)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case 18: // Clear bookmark
                if (audioService != null) {
                    if (playlist != null) {
                        // refresh records whether anything changed, so the list is redrawn only
                        // then. For the current playing track the service seeks to 0 and the cache
                        // service's saved progress is reset. For other tracks only the cache
                        // progress is reset, which needs a bound cache service. Nothing happens
                        // without the audio service.
                        boolean refresh = false;
                        if (isPlayingPlaylist() && playlist.isCurrentIndex(itemId)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            refresh = true;
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            }
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            refresh = true;
                        }

                        if (refresh) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                
            case 19: // Audio Cache - Delete
                if (playlist != null) {
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null) {
                        // Deletes through the bound cache service, or sends a DELETE intent when
                        // it is unbound.
                        if (cacheService != null) {
                            cacheService.deleteItem(item.getUri());
                        }
                        else {
                            Intent intent = new Intent(
                                    "com.fennora.faridlatrach.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                            );
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
                
            default:
                result = super.onContextItemSelected(menuItem);
                break;
            }
        }
        else {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }
    
    /*
     * Called when the activity is first created.
     * 
     * @param savedInstanceState If the activity is being re-initialized
     * after previously being shut down then this Bundle contains the data
     * it most recently supplied in onSaveInstanceState(Bundle).
     * <b>Note: Otherwise it is null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String debugMessage;
        
        // Order matters here. The controls must be inflated before their buttons are looked up,
        // and the action bar set up before its theme is applied. Saved state must be restored
        // before the playlist source is chosen, because restored flags decide the load age.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        /*
         * The player controls are inflated from a ViewStub at runtime.
         */
        ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerStub != null) {
            playerStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id the music_controls layout gives its root instead of replacing it.
            playerStub.setInflatedId(View.NO_ID);
            View playerView = playerStub.inflate();
            if (playerView == null) {
            	playerStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) playerView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A color the parser rejects is ignored and the layout's color stays.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        ;
                    }
                }
            }
        }
        
        // Play and pause are kept in fields because updatePlayPauseButtons toggles their
        // visibility; previous and next are only wired up.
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
        
        View indicatorView = findViewById(R.id.indicator_shuffle_box);
        if (indicatorView != null) {
            indicatorView.setOnClickListener(this);
        }

        indicatorView = findViewById(R.id.indicator_repeat_box);
        if (indicatorView != null) {
            indicatorView.setOnClickListener(this);
        }
        
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(
                    actionBar,
                    false,
                    tracker.shouldUseHomeAsUp(this, "list")
            );
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Needed for long presses on rows to reach onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(
        		backgroundImage,
                getResources(),
                R.drawable.audio123830_background_image
            );
        }
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // The 0x7f alpha byte leaves the gray frosting about half transparent over the
            // background image.
            frostingView.setBackgroundColor(0x7f333333);
        }

        /*
         * Have we saved any previous state?  If so, restore the
         * objects we are interested in.
         */
        if (savedInstanceState != null) {
            // Keys must match the ones written in onSaveInstanceState, spelling included.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            debugMessage = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore the previous status text, if there was one.
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle also puts the text back into statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        listNeedsRestore = false;
        
        // When the manager is idle, an expandable playlist is requested from it, normally
        // accepting a saved copy up to a day old. The age is zero instead when track info was
        // showing or pending. A plain playlist is built right here from the resource arrays with
        // the stored modes and shown at once.
        if (!Audio123830_PlaylistManager.isLoadingOrExpanding(Audio123830.this)) {
            playlistExpandable = Playlist.isExpandable(
                    Audio123830.this,
                    R.array.Audio123830_track_types,
                    R.array.Audio123830_track_files
            );
            if (playlistExpandable) {
            	needRefreshAction = true;
                loadPlaylist(((showingTrackInfo || (pendingItem != null)) ? 0 : DateUtils.DAY_IN_MILLIS));
            }
            else {
                playlist = new PlaylistBuilder(Audio123830.this)
                        .setName("Audio123830/playlist_576087_608504_123830")
                        .addTracks(
                                Audio123830.this,
                                R.array.Audio123830_track_files,
                                R.array.Audio123830_track_titles,
                                R.array.Audio123830_track_descriptions,
                                R.array.Audio123830_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                refreshList(listView);
            }
        }
        else {
            // While the manager is busy, a fresh start works out expandability itself, whereas a
            // recreated activity keeps the restored flags; the chained assignment sets both
            // fields.
            if (savedInstanceState == null) {
            	needRefreshAction = playlistExpandable
                        = Playlist.isExpandable(
                                Audio123830.this,
                                R.array.Audio123830_track_types,
                                R.array.Audio123830_track_files
                        );
            }
            // The spinner stops when PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            if (Audio123830_PlaylistManager.isExpanding(Audio123830.this)) {
                showProgress();
            }
        }
        
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ThemeHelper.apply(this);
        
        // Rotation is read once here; a null display leaves -1.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /*
     * Creates the context menu for a list item.
     * <p>
     * The context menu shows the track info and allows the user to set
     * the track as the default ringtone, alarm sound, or notification
     * sound, or to share it.
     * 
     * @param menu A ContextMenu object to display, if appropriate.
     * @param view The View whose context menu is being displayed.
     * @param menuInfo Extra information about the item for which the
     * context menu is being displayed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        // The cast relies on the menu coming from the list view, the only view registered for
        // context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu items store info.position, the list row, as their item id, and
        // onContextItemSelected adds listOffset back. Nothing is added for rows outside the
        // playlist.
        int index = info.position + listOffset;
        
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(
                        6,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info
                );
            }
            else {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony; setAsRingtone checks the same condition
            // again.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(
                        1,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone
                );
            }
            if (notificationEnabled) {
                menu.add(
                        2,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound
                );
            }
            if (alarmEnabled) {
                menu.add(                        
                        3,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound
                );
            }
            if (shareEnabled) {
                menu.add(                        
                        4,
                        info.position,
                        0,
                        R.string.audio_context_menu_share
                );
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        // The inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
        // can reach its fields.
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                    		 android.R.string.ok,
                             new ClickDismissListener(this)
                     )
                     .setOnCancelListener(
                             new CancelDismissListener(this)
                     )
                    .create();
            break;
            
        // Cancelling this dialog runs CancelTaskListener7; the fetch itself starts in
        // onPrepareDialog.
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog d = new ProgressDialog(this);
            dialog = d;
            d.setMessage(getString(R.string.getting_track_info));
            d.setIndeterminate(true);
            d.setOnCancelListener(
                    new CancelTaskListener7(this)
            );
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built from the current track when the menu is created;
        // when sharing as an action is off, the item is removed.
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)
                        shareMenuItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The default items are inflated into the same menu after the audio items.
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is kept only when the refresh action is wanted, and a spinner requested
        // earlier is shown now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Cancels any running track info task and releases the
     * background image.
     */
    @Override
    protected void onDestroy() {
        // AdManager is told before the superclass runs its own teardown.
        AdManager.onActivityDestroyed(this);

        super.onDestroy();
        
        AudioService service = audioService;
        
        // cancel(true) lets a running fetch be interrupted; the field is cleared so no later step
        // sees a stale task.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        
        audioService = null;

        /*
         * Clean up the background image.
         */
        if (backgroundImage != null) {
            // Drops the background drawables so the image can be freed with the activity.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /*
     * Given an AudioItem, returns a "listening to" text with its title,
     * artist, composer and album.
     * 
     * @param item The selected item.
     */
    private String describeItem(AudioItem item) {
        // Builds "title (artist, year, album)" from only the non-empty parts; for example, title
        // "Song", artist "A", empty year and album "B" give "Song (A, B)". A remote item gets a
        // space and its URI appended. With no title the URI alone is used, and a null item or URI
        // leaves an empty label.
        String label = "";
        if (item != null) {
            label = item.getTitle();
            if ((label != null) && (label.length() > 0)) {
                String artist = item.getArtist();
                String composer = item.getYear();
                String album = item.getAlbum();
                
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasComposer = (composer != null) && (composer.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                if (hasArtist || hasComposer || hasAlbum) {
                    label = label + " (";
                    if (hasArtist) {
                        label += artist;
                        if (hasComposer) {
                            label += (", " + composer);
                        }
                        if (hasAlbum) {
                            label += (", " + album);
                        }
                    }
                    else if (hasComposer) {
                        label += composer;
                        if (hasAlbum) {
                            label += (", " + album);
                        }
                    }
                    else if (hasAlbum) {
                        label += album;
                    }
                    label += ")";
                }
                
                if (item.isRemote()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + item.getUri();
                }
            }
            else {
                label = item.getUri();
                if ((label != null) && (label.length() > 0)) {
                    label = item.getUri();
                }
                else {
                    label = "";
                }
            }
        }
        // Only a non-empty label is formatted; an empty one, as for a null item, stays "".
        label = (label.length() > 0) ? getString(R.string.listening_to, label) : "";
        return label;
    }
    
    /*
     * Starts SetRingtoneService for the selected track.  Called from
     * the context menu.
     * 
     * @param itemId The selected list item.
     * @param type Ringtone, notification sound, or alarm sound.
     */
    private void setAsRingtone(int itemId, int type) {
        // Setting a ringtone needs mounted external storage; otherwise a toast names the requested
        // type.
        String cardStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(cardStatus)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(itemId)) {
                    item = playlist.getItem(itemId);
                }
                if (item != null) {
                    // Live streams cannot be set, and a ringtone, unlike notification or alarm
                    // sounds, also needs telephony.
                    if (item.getType().isLiveStream()) {
                    	Toast.makeText(
                        		Audio123830.this,
                        		getString(
                        		        R.string.unable_to_set_live_stream,
                        		        getTypeName(type)
                        	    ),
                        		Toast.LENGTH_LONG
                        ).show();
                    }
                    else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                    	Toast.makeText(
                        		Audio123830.this,
                        		R.string.unable_to_set_ringtone_on_wifi,
                        		Toast.LENGTH_LONG
                        ).show();
                    }
                    else {
                        // SetRingtoneService gets the item, the playlist folder and the
                        // RingtoneManager type; its results come back to SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                	Toast.makeText(
                    		Audio123830.this,
                    		R.string.error_could_not_get_selected_item,
                    		Toast.LENGTH_LONG
                    ).show();
                }
            }
            else {
            	Toast.makeText(
                		Audio123830.this,
                		R.string.error_no_playlist,
                		Toast.LENGTH_LONG
                ).show();
            }
            
        }
        else {
        	Toast.makeText(
            		Audio123830.this,
            		getString(
            		        R.string.unable_to_set_no_external_storage,
            		        getTypeName(type)
            	    ),
            		Toast.LENGTH_LONG
            ).show();
        }
    }
    
    /*
     * Plays the tapped track.
     * 
     * @param listView The list view associated with this activity.
     * @param view The view in the list that was clicked.
     * @param position The position in the list of the view that was clicked.
     * @param id The row id of the item that was clicked.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // List rows map to playlist indexes through listOffset; a negative result is not played.
        int index = position + listOffset;
        
        if (index >= 0) {
            playTrack(index);
        }
        
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
    
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            result = true;
            break;
            
        case R.id.refresh:
            // The list position is saved first so refreshList can restore it after the expanded
            // playlist arrives.
            savePosition();
            expandPlaylist();
            result = true;
            break;
            
            
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            result = true;
            break;
            
        // The shuffle items leave result false, so after the mode changes the item is still
        // offered to ActionBarHelper and the superclass.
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
        
        // Reports that there is no current track and counts the item as handled.
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
        	Toast.makeText(
            		Audio123830.this,
            		R.string.no_current_track,
            		Toast.LENGTH_LONG
            ).show();
            result = true;
            break;
        }
        
        return result || ActionBarHelper.handleOptionsItem(this, item)
        		|| super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        
        super.onPause();

        // Persists the list position and player state each time the activity leaves the
        // foreground.
        savePosition();
        
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // The dialog view is reused, so every field is rewritten each time. A section with text is
        // made visible, and one without is hidden along with its heading and line views.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                }
                else {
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
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                }
                else {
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
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
                }
                else {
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
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                }
                else {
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
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        
                        // The scroll is posted so it runs after the new text has been laid out.
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToEndRunnable(this, scroller));
                        }
                    }
                }
                else {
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
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the fetch for pendingItem each time the progress dialog is prepared, storing
            // the task in infoTask so it can be cancelled.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // Stream metadata is not requested again for the URI stored in lastBadHtml. An
                    // empty result is posted instead, which fillTrackInfo treats as having no
                    // metadata.
                    if (isDifferentFromLast(item.getUri())) {
                        pendingItem = item;
                        PlaybackCallback3 metadataCallback = new PlaybackCallback3(this, item);
                        MetadataTask metadataTask = new MetadataTask(metadataCallback);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[] { item.getUri() });
                    }
                    else {
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                }
                else {
                    pendingItem = item;
                    TrackInfoCallback6 callback = new TrackInfoCallback6(this, item);
                    // Asset items are read from an asset file descriptor; other items go through
                    // StreamInfoTask with their URI.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            String audioJsonName = item.getUri();
                            // The asset path is the URI under the playlist folder when one is set,
                            // so folder "tracks" and URI "a.mp3" give "tracks/a.mp3".
                            String folderName = (playlist != null) ? playlist.getFolder() : null;
                            if ((folderName != null) && !"".equals(folderName)) {
                                audioJsonName = folderName + "/" + audioJsonName;
                            }
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(audioJsonName) });
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the request state is cleared and
                            // PlaybackStartRunnable is posted for the item instead of showing
                            // info.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new PlaybackStartRunnable(this, item));
                            }
                        }
                    }
                    else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        infoTask = streamTask;
                        streamTask.execute(new String[] { item.getUri() });
                    }
                }
            }
            else if (handler != null) {
                // Without a pending item there is nothing to fetch, so TrackInfoErrorRunnable7 is
                // posted.
                handler.post(new TrackInfoErrorRunnable7(this));
            }
        }
    }

    /*
     * Checks the current shuffle and repeat modes in their submenus.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the radio item matching the stored shuffle mode; any mode other than SEQUENTIAL
        // checks the on item.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem;
                PlaylistMode shuffleMode = getPlaylistMode();
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    subItem = subMenu.findItem(R.id.shuffle_mode_off);
                }
                else {
                    subItem = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem;
                RepeatMode repeatMode = getRepeatMode();
                // An unexpected repeat mode falls back to checking the off item.
                switch (repeatMode) {
                case OFF:
                default:
                    subItem = subMenu.findItem(R.id.repeat_mode_off);
                    break;
                    
                case ONE_TRACK:
                    subItem = subMenu.findItem(R.id.repeat_mode_single);
                    break;
                    
                case ALL_TRACKS:
                    subItem = subMenu.findItem(R.id.repeat_mode_all);
                    break;
                }
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * Re-expands or reloads an expandable playlist, depending on the
     * status of the playlist manager.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed on restart. It is re-expanded if the manager
        // reports EXPANDED and reloaded with a one-day age if it reports SAVED; other statuses
        // leave it alone.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123830_PlaylistManager.getStatus(Audio123830.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        
        // Kept until onResume, which applies it to the list view.
        listState = state.getParcelable("listState");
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
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Kept in the field too, so the next onResume applies it again.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only when a fetch is pending, so the restored value is null otherwise.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        
        outState.putString("LastBad7Html", lastBadHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the track info is showing.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);
        
        ActionBarHelper.updateTheme(
        		getSupportActionBar(),
        		themeId
        );
        
        // The player type preference is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds the player at most once until onStop resets bindRequested, even if the connection
        // has not arrived yet.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                    "com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // The cache bind is retried on each start until bindService reports success.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Registered only when no receiver from an earlier start remains; AudioServiceReceiver
        // takes the five playback broadcasts.
        if (audioServiceReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter();
        	intentFilter.addAction("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	
            audioServiceReceiver = new Audio123830$AudioServiceReceiver(Audio123830.this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        
        if (ringtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter();
        	intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	ringtoneReceiver = new Audio123830$SetRingtoneReceiver(Audio123830.this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        
        if (playlistReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter();
        	intentFilter.addAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123830.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	playlistReceiver = new Audio123830$PlaylistManagerReceiver(Audio123830.this);
            if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, intentFilter);
            }
        }
        
        // Syncs the seek bar, times and buttons with whatever the service already holds.
        updateSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        /*
         * Save an expandable playlist unless the playlist manager
         * is already saving or expanding it.
         */
        if (playlistExpandable && !Audio123830_PlaylistManager.isSavingOrExpanding(Audio123830.this)) {
            savePlaylist();
        }

        // A running load task is cancelled so it cannot finish after the activity stops.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds when bound or a bind is pending; resetting bindRequested lets the next onStart bind again.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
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
        
        // Views are dropped so updateSeekBar and setTrackTitle look them up again; a null title
        // view also makes updateSeekBar reload the now-playing text.
        trackTitleView = null;
        seekBar = null;
        
        // Clears the spinner and any pending spinner request.
        hideProgress();
        
        AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    /*
     * Loads the playlist.
     * 
     * @param expire The maximum age in milliseconds the saved playlist
     * may have.
     */
    private void loadPlaylist(long expire) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
        // PlaylistManagerReceiver handles.
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio123830.PlaylistManager.action.LOAD", null, this,
                Audio123830_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123830_playlist.json");
        // expire is the maximum age in milliseconds the saved file may have; callers pass one day
        // (86,400,000) or 0.
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", expire);
        startService(intent);
    }
    
    /*
     * Sets or updates the list adapter and restores the saved list
     * position.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls give the existing adapter the new
            // playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        Audio123830.this, playlist, R.layout.audio_list_row_audio123830));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Restores the row and pixel offset written by savePosition, defaulting to the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int position = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, position);
            }
            // Autoplays track 0 only when requested, when both a playlist and a service exist, and
            // when the service is idle or paused on another playlist. The flag is cleared after one
            // check.
            if (listNeedsRestore && (playlist != null) && (audioService != null)) {
                boolean playingSamePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !playingSamePlaylist)) {
                    playTrack(0);
                }
                listNeedsRestore = false;
            }
        }
    }

    /*
     * Fills the track info fields from the item and, for a stream,
     * its metadata.
     */
    void fillTrackInfo(AudioItem item, LoadedTrack track) {
        // Stream metadata is used only for a real result, not the shared empty instance.
        if ((track != null) && (track != LoadedTrack.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            // A known song title follows a blank line, so item title "Station" and song "Tune"
            // give "Station", an empty line, then "Tune".
            if (track.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // The metadata block lists online or offline (a status of 0 means offline), current
            // and unique listeners, peak and maximum listeners, and the bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(track.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(track.getCurrentListeners()),
                            Integer.valueOf(track.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(track.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(track.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(track.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank here, so the dialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    /*
     * Clears the pending track info request and posts the result
     * to the UI.
     */
    void postTrackInfo(AudioItem item, LoadedTrack track) {
        // Clearing the task and item before posting lets a new request start at once; the result
        // is shown through ShowPlaybackRunnable on the main thread.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(
                    new ShowPlaybackRunnable(Audio123830.this, item, track)
            );
        }
    }
    
    /*
     * Updates the shuffle mode indicator with the current shuffle mode.
     */
    void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)
                );
                break;
                
            case SHUFFLE:
                shuffleIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)
                );
                break;
                
            default:
                shuffleIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)
                );
                break;
            }
        }
    }
    
    /*
     * Sets the shuffle mode and updates any audio UI that shows it.
     * 
     * @param playlistMode The new shuffle mode.
     * @param feedback Feedback text.  If the length is greater than 0,
     * feedback is shown.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String feedback) {
        // The activity's playlist is shuffled first. The service's playlist is reshuffled only
        // when its order differs from the activity's, so it is not reshuffled when it already has
        // that order.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(playlistMode);
        
        // commit writes before returning; getPlaylistMode reads this key back.
        SharedPreferences prefs = getSharedPreferences(
                PREFERENCES_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        // Menu choices pass null, so only indicator taps show a toast.
        if ((feedback != null) && (feedback.length() > 0)) {
            showToast(feedback);
        }
    }
    
    /*
     * Updates the repeat indicator with the current repeat mode.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (repeatMode) {
            case OFF:
                repeatIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_off)
                );
                break;
                
            case ONE_TRACK:
                repeatIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_one)
                );
                break;
                
            case ALL_TRACKS:
                repeatIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_all)
                );
                break;
                
            default:
                repeatIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_off)
                );
                break;
            }
        }
    }
    
    /*
     * Sets the repeat mode and updates any audio UI that shows it.
     * 
     * @param repeatMode The new repeat mode.
     * @param feedback Feedback text.  If the length is greater than 0,
     * feedback is shown.
     */
    private void setRepeatMode(RepeatMode repeatMode, String feedback) {
        // The service is told the repeat mode directly, unlike the shuffle mode, which is set on
        // the service's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        updateRepeatIndicator(repeatMode);
        
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        if ((feedback != null) && (feedback.length() > 0)) {
            showToast(feedback);
        }
    }
    
    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause is shown only while playing this playlist, and exactly one of the two buttons is
        // visible when both exist.
        boolean showPause = isPlaying && isPlayingPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /*
     * @return true if a cached file exists for the given URI.
     */
    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and the file at the
        // cache path exists.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }
    
    /*
     * @param url
     * @return true if the url is not null and differs from the
     * last bad one.
     */
    boolean isDifferentFromLast(String url) {
        // A null URL counts as not different.
        return (url != null) && !url.equals(lastBadHtml);
    }

    /*
     * Starts playing the track at the given index.
     */
    void playTrack(int index) {
        if (playlist != null) {
            // The same index goes to the list adapter's getItem, so list rows and playlist indexes
            // are expected to line up.
            playlist.setCurrentIndex(index);
        }
        
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Autoplay is turned off and the index is sent with the play action.
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, Audio123830.this, audioService.getClass());
            	intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
            	startService(intent);
            	
            	/*
            	 * Lets updateSeekBar() refresh the track title from the service.
            	 */
            	trackTitleView = null;
                // If the player isn't bound yet, the same intent is used to bind; otherwise the
                // seek bar is refreshed right away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }
    
    /*
     * Passes the service's current track index and state over to the
     * new playlist, then hands the playlist to the service.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Acts only with both a service and a new playlist. If the service holds a playlist other
        // than the activity's current one and that playlist does not match the new one, the method
        // returns early and the service keeps its playlist. Otherwise the index and state are
        // carried over and the new playlist is handed over.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                if (!current.isSameAs(playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the service's current
                    // item. Otherwise that item is looked up in the new playlist by identity, then
                    // by URI; for example, index -1 with the item at position 5 of the new
                    // playlist gives 5. No match leaves the new playlist's index unchanged.
                    int index = current.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist, even when the
                // index step was skipped.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            // The toast is created once with empty text and then reused.
            if (toast == null) {
                toast = Toast.makeText(
                		Audio123830.this,
                		"",
                		Toast.LENGTH_SHORT
                );
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }
    
    private String getTypeName(int type) {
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
            // Only the three RingtoneManager types used by the context menu are valid.
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }
    
    private void setTotalTimeText(String totalTime) {
        // Looked up on first use and cached in the field.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    final void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }
    
    /*
     * Asks the playlist manager to expand the playlist from the
     * track resources.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio123830.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio123830_PlaylistManager.class
        );

        // Only an empty shell is built, named and given the stored modes. The manager fills it
        // from the resource arrays whose ids are sent below and, because of SAVE_AFTER_EXPANDING,
        // saves it.
        Playlist expanded = new PlaylistBuilder(Audio123830.this)
                .setName("Audio123830/playlist_576087_608504_123830")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();

        if (expanded != null) {
            // The manager works on this shared static slot, which PlaylistManagerReceiver reads
            // back on PLAYLIST_EXPANDED.
            Audio123830_PlaylistManager.setCurrentPlaylist(expanded);

            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio123830_track_files
            );
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio123830_track_titles
            );
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123830_track_descriptions
            );
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio123830_track_types
            );
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                    "Audio123830_playlist.json"
            );
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true
            );
            startService(intent);
            // The spinner runs until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
            showProgress();
        }
        else {
        	// If no playlist could be built, a toast explains and the list is refreshed with the
        	// current playlist.
        	Toast.makeText(
            		Audio123830.this,
            		R.string.unable_to_expand_playlist,
            		Toast.LENGTH_LONG
            ).show();
            refreshList(getListView());
        }
    }
       
    final void setTrackTitle(String text) {
        // statusText is updated even when no title view exists, so the saved state keeps the last
        // title.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        // The stored name wins, and without a stored value the default is OFF. The playlist or
        // service fallback applies only if no preferences object is returned. A stored name that
        // isn't a RepeatMode constant makes valueOf throw.
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    final PlaylistMode getPlaylistMode() {
        PlaylistMode shuffleMode = null;
        // Same lookup as getRepeatMode, with SEQUENTIAL as the default.
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = PlaylistMode.valueOf(prefs.getString(
                    "PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            }
            else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void savePosition() {
        // Saves the first visible row and its top pixel offset, for example row 4 with its top at
        // -20 px, so refreshList can scroll back to the same spot.
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = (topView == null) ? 0 : topView.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                
                // The playlist's player state name and current index are saved as well when a
                // playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    final boolean isPlayingPlaylist() {
        // True only with a service and a playlist that matches the service's playlist.
        boolean value = (audioService != null) && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
        return value;
    }
    
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // none.
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    private Intent createShareIntent() {
        String str = "";
        // Prefers the service's now-playing text, skipped when empty or equal to the no-track
        // string, plus the URI of a remote item. Without a service track it describes the
        // playlist's current item.
        if ((audioService != null) && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0)
                    && !title.equals(getString(R.string.no_track))) {
                str = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isRemote()) {
                if (str.length() > 0) {
                    str += " ";
                }
                str += item.getUri();
            }
        }
        else if ((playlist != null)
                && (playlist.getCurrentIndex() != -1)) {
            str = describeItem(playlist.getCurrentItem());
        }

        // Falls back to "listening to" the app name, so the share text is never empty.
        if (str.length() == 0) {
            str = getString(
                    R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId)
            );
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, str);
        
        return shareIntent;
    }
    
    private void showProgress() {
        // Before the options menu exists, the request is parked in progressPending and replayed by
        // onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /*
     * Updates the seek bar, the time texts and the play/pause buttons
     * from the audio service.
     */
    final void updateSeekBar() {
        // Looked up on every call, which also restores the field after onStop cleared it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        
        if (seekBar != null) {
            // The bar is enabled only while the service plays this playlist; otherwise it is
            // disabled and nothing else changes.
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's range is the track duration, so positions from the service map
                    // straight onto it. A position of -1 shows 0:00.
                    seekBar.setMax(audioService.getDuration());
                    
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    
                    boolean isPlaying = audioService.isPlaying();
                    if (isPlaying) {
                        // Schedules progressUpdater one second later while playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                
                // A new listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio123830.PlaylistManager.action.SAVE",
                null,
                this,
                Audio123830_PlaylistManager.class
        );
        intent.putExtra(
                "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                "Audio123830_playlist.json"
        );
        // The playlist is handed over through the manager's static slot, not the intent; the
        // manager answers with PLAYLIST_SAVED.
        Audio123830_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }    
}
