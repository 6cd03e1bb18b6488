/*
 * A list activity that shows a playlist of audio tracks and drives playback through a bound
 * AudioService, with downloads handled by a bound AudioCacheService. onCreate either builds the
 * playlist from array resources or, when it is expandable, asks Audio123810_PlaylistManager to
 * load a saved JSON copy, with the result arriving later through the playlist receiver. onStart
 * binds both services and registers three receivers, and onStop saves the playlist, unbinds and
 * unregisters them, so service broadcasts reach the UI only between those calls. Commands go to
 * the service as intents built from its action names. Shuffle and repeat modes live in shared
 * preferences and are applied to both the local and the service's playlist.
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

public class Audio123810
extends SherlockListActivity
implements View.OnClickListener {
    
    static boolean sDefaultFlag            = true;
    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.getThemeId, and it is
     * later passed to theme and app-name lookups.
     */
    int themeIndex                         = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamMode          = PlayerType.STREAM;
    private View trackInfoView;
    private Toast toast                    = null;
    /**
     * Cleared in onStop; together with bindRequested it decides whether onStart binds again,
     * whether onStop unbinds and whether playTrack binds with its play intent.
     */
    boolean serviceConnected               = false;
    /**
     * Set when bindService is called so a second onStart before the connection arrives does not
     * bind twice; reset in onStop.
     */
    private boolean bindRequested          = false;
    
    // List interaction
    private boolean ringtoneEnabled        = true;
    /**
     * Like ringtoneEnabled, these gate both adding the matching context menu entries and acting on
     * them when chosen.
     */
    private boolean notificationEnabled    = true;
    private boolean alarmEnabled           = true;
    private boolean shareEnabled           = true;
    private boolean shareProviderEnabled   = true;
    
    boolean suppressUpdates                = false;
    
    private static HomeAsUpHelper helper   = new HomeAsUpHelper();
    
    // For showing track info
    String infoTitle;
    /**
     * Each of these info strings, when null or empty, hides its heading, line and text in the
     * track info dialog; all of them are saved in onSaveInstanceState and read back in onCreate.
     */
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState only while
     * the dialog is showing; a missing value restores as 0, and resetScrollY also sets it to 0.
     */
    int infoScrollY;
    
    // Saved state from configuration change for displaying track info
    AudioItem pendingItem;
    /**
     * The background task fetching track info; cancelled in onDestroy and cleared by
     * applyTrackInfo and on asset open failure.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * Stream URL for which onPrepareDialog skips the metadata fetch and applies empty info at
     * once. It is volatile so a write from another thread is seen here; it is saved under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    
    // Saved state to enable removing loading indicator from action bar
    private MenuItem refreshItem;
    /**
     * True when spinner progress was requested before refreshItem existed; onCreateOptionsMenu
     * then shows it once the menu is built.
     */
    private boolean startProgressPending;
    /**
     * Whether the refresh item stays in the options menu; onCreateOptionsMenu removes it when
     * false.
     */
    private boolean needRefreshAction;
    
    /**
     * Whether the playlist is built by the manager rather than directly from resources; it gates
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    
    /**
     * When true, bindPlaylistAdapter may start track 0 and then clears it; onCreate sets it false.
     */
    boolean pendingRestore;
    
    // Saved state to keep list selection on pause
    private int listOffset                 = 0;
    /**
     * List view state restored once in onResume and then dropped. onSaveInstanceState also stores
     * into this field, so a later onResume of the same instance reapplies that state once.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;      
    
    // Play progress meter, title, etc.
    private ImageView backgroundView;
    /**
     * The last title passed to setTrackTitle, kept even when the title view is missing so it can
     * be saved and reshown after recreation.
     */
    String statusText;
    boolean showingTrackInfo;
    
    // The playlist
    Playlist playlist;
    PlaylistLoader loadingPlaylist;
    /**
     * Null until the player service connects and nulled in onDestroy; playback paths check it
     * before use.
     */
    AudioService audioService;
    private Audio123810$AudioServiceReceiver audioServiceReceiver;
    private Audio123810$SetRingtoneReceiver ringtoneReceiver;
    private Audio123810$PlaylistManagerReceiver playlistReceiver;
    boolean cacheConnected;
    /**
     * Nulled in onStop after unbinding. While it is null, download and delete fall back to
     * starting AudioCacheService with an intent, and cancel and resume-reset do nothing.
     */
    AudioCacheService cacheService;
    
    // Informative displays
    TextView timeCurrentView;
    /**
     * Looked up again by every refreshPlaybackUi and nulled in onStop.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private TextView timeTotalView;
    /**
     * Cancelled with interruption in onStop.
     */
    private InfoLoadTask loadTask;
    
    /**
     * Started by startTimeBlink when playback pauses and stopped by stopTimeBlink and onDestroy.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new TimeBlinkCallback(this));
    /**
     * Posted on the seek bar one second after refreshPlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new Audio123810ProgressRunnable(this);

    /**
     * Created on the thread that constructs the activity, so posted track-info results and errors
     * run on that thread's looper.
     */
    private final Handler handler          = new Handler();
    
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation               = -1;
    
    private ServiceConnection playerConnection = new Audio123810PlayerServiceConnection(this);
    private ServiceConnection cacheConnection  = new Audio123810CacheServiceConnection(this);
    /**
     * Holds the result of bindService, so onStop unbinds only a binding that succeeded.
     */
    private boolean cacheBound             = false;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // Lets AdManager check the activity before the default back handling runs.
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }
    
    /**
     * Dispatches the transport buttons and the shuffle and repeat indicator boxes by view id; a
     * null view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // BUTTON - play
                if (audioService != null) {
                    // The service first takes this playlist and refreshes, so the play intent
                    // starts this playlist at its current index, or index 0 when there is no
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", playlist != null ?
                            playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // BUTTON - pause
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                // BUTTON - stop
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // BUTTON - go to previous track
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // BUTTON - go to next track
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL turns
                // into SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
     * The menu item id carries the list position set in onCreateContextMenu and the group id
     * selects the action. Handled groups return true, unknown groups and an id of -1 go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int position = item.getItemId();
        if (position != -1) {
            // The offset turns the displayed position into a playlist index; with the offset at 0
            // a row at position 3 is index 3.
            position += listOffset;
            AudioItem item2;
            switch (item.getGroupId()) {
            // Groups 1 to 3 map to the ringtone, notification and alarm types, each only while its
            // enabled flag is set.
            case 1:
                if (ringtoneEnabled) {
                    setSoundAs(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setSoundAs(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setSoundAs(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Shares the text from describeItem, or listening_to with the app name when that text
            // is empty; a missing item or playlist shows a toast and starts nothing.
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        item2 = playlist.getItem(position);
                        if (item2 != null) {
                            String str;
                            str = describeItem(item2);
                            if (str.length() == 0) {
                                str = getString(R.string.listening_to, 
                                        ActionBarHelper.getAppName(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, str);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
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
            // Stores the item and shows dialog 3, the progress dialog, whose onPrepareDialog
            // starts fetching the info.
            case 6:
                // track info
                if (playlist != null) {
                    item2 = playlist.getItem(position);
                    if (item2 != null) {
                        item2.getType().isLiveStream();
                        pendingItem = item2;
                        showDialog(3);
                    }
                }
                break;
            // Groups 11 and 12 download the same way, autoplay true for 11 and false for 12; only
            // cacheable items that are not live streams are downloaded, through the bound service
            // or a DOWNLOAD intent.
            case 11:
                if (playlist != null) {
                    item2 = playlist.getItem(position);
                    if (item2 != null && item2.isCacheable() &&
                            !item2.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item2.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item2.getUri());
                            intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    item2 = playlist.getItem(position);
                    if (item2 != null && item2.isCacheable() &&
                            !item2.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item2.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item2.getUri());
                            intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; there is no intent fallback.
            case 13:
                if (playlist != null) {
                    if (cacheService != null) {
                        item2 = playlist.getItem(position);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUri());
                        }
                    }
                }
                break;
            // Groups 14 and 15 both play the selected track.
            case 14:
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            // Acts only when the service holds this playlist and the position is its current
            // track; autoplay is switched off before the pause is sent.
            case 16:
                // pause this track
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                // stop this track
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Resets the stored resume position to 0. For the service's current track it also
            // seeks to 0; for any other track it needs the cache service, and the list is redrawn
            // only when something changed.
            case 18:
                // reset resume time
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            changed = true;
                        }
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy through the bound service, or with a DELETE intent when the
            // service is not bound.
            case 19:
                // delete cached copy
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(selectedItem.getUri());
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // Returns the superclass result directly, skipping the result = true below.
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        // The stub inflates the transport controls; an inflated id of -1 (View.NO_ID) lets the
        // inflated layout keep its own id.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls); 
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a bad string, which
                        // leaves the title's default color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // keep the default color
                    }
                }
            }
        }
        
        // progress controls
        
        if (playButton == null) {
            // Buttons may already be cached; each lookup is null-checked so a layout without a
            // control still works.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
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
        
        // The theme is resolved only once, before the action bar is set up with it.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView listView = getListView();
        
        // Register the ListView for Context menu
        registerForContextMenu(listView);
        
        backgroundView = (ImageView)findViewById(R.id.background_image);
        if (backgroundView != null) {
            ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio123810_background_image);
        }
        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            // Semi-transparent dark gray ARGB value, alpha 0x7f, laid over the background image.
            v.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo;
        // Restores the track info fields, status text and refresh flags saved by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String contents = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track info request was pending or the info dialog was showing.
            restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Reapplies the saved title; this also keeps statusText set for the receivers'
                // no_track comparisons.
                setTrackTitle(statusText);
            }
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        
        pendingRestore = false;
        // Only decides how to get the playlist when the manager is neither loading nor expanding;
        // otherwise its broadcast will deliver it.
        if (!Audio123810_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio123810_track_types,
                    R.array.Audio123810_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 hours, unless track info is being restored
                long maxAgeMillis = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by the
                // playlist receiver; the list stays unbound until then. 24 hours is 24 × 60 × 60 ×
                // 1000 = 86,400,000 ms.
                requestPlaylistLoad(maxAgeMillis);
            } else {
                // The playlist isn't expandable, so build it from the resources.
                playlist = new PlaylistBuilder(this)
                    .setName("Audio123810/playlist_576087_608504_123810")
                    .addTracks(this, R.array.Audio123810_track_files,
                            R.array.Audio123810_track_titles, R.array.Audio123810_track_descriptions,
                            R.array.Audio123810_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(getClass().getName())
                    .build();
                // The list is bound at once because the playlist is already complete.
                bindPlaylistAdapter(listView);
            }
        } else {
            // We are loading the playlist
            if (savedInstanceState == null) {
                // On a fresh start the flags are recomputed; after recreation the saved values are
                // kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio123810_track_types,
                        R.array.Audio123810_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner, or marks it pending until the options menu exists.
            if (Audio123810_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        AdManager.showBanner(this, contentLayout);
        
        ThemeHelper.apply(this);
        
        // Records the current rotation in lastRotation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    
    /**
     * Builds the per-row menu using the raw list position as each item id, so
     * onContextItemSelected adds listOffset again. Nothing is added without a playlist or for an
     * invalid index, the track info entry needs a non-null item, and the ringtone entry needs
     * telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6,  info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled) {
                if (isTelephonyActive()) {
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
    
    /**
     * Creates dialogs by id: 0 is the about dialog, 2 the track info view and 3 the progress
     * dialog that starts a fetch. The info view is kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Context context;
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2:
            context = this;
            LayoutInflater factory = LayoutInflater.from(context);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            
            dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new OkListener2(this))
                .setOnCancelListener(new Audio123810CancelListener2(this))
                .create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener2(this));
            dialog = progressDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
        
    /**
     * The share provider gets an intent built now, so it reflects the track at menu creation. The
     * refresh item is captured only when needRefreshAction is set, and progress requested earlier
     * is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // AdManager is told before the superclass runs its teardown.
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        // Stops the ticker started by startTimeBlink.
        if (progressTicker != null) {
            progressTicker.stop();
        }
        AudioService service = audioService;
        // Cancels an info fetch still running so it does not report to this activity.
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundView != null) {
            // Drops the background drawables so the image is not kept by this view.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list offset maps the displayed position to the playlist index.
        int index = position + listOffset;
        // Negative indices are ignored; the default click handling runs either way.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Items handled here set result true. Everything else, including the shuffle items and repeat
     * items without a playlist, is passed on to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.refresh) {
            // Saves the list position first so bindPlaylistAdapter can restore it when the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
        } else if (id == R.id.share) {
            Intent intent = buildShareIntent();
            startActivity(intent);
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            result = false;
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                result = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                result = false;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                result = false;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        else {
            result = false;
        }
        // A true result short-circuits the chain; otherwise true is returned only if
        // ActionBarHelper or the superclass handles the item.
        if (!result && !ActionBarHelper.handleOptionsItem(this, item)
                && !super.onOptionsItemSelected(item)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
    
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Stores the list position and player state in the activity's preferences for the next
        // bindPlaylistAdapter.
        saveListPosition();
        retainingInstance = false;
    }

    
    /**
     * For dialog 2 it fills the info view from the info fields, showing each heading, line and
     * text only when its value is non-empty. For dialog 3 it starts the fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled while the info is not marked as showing or the view was never
            // inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (infoTitle != null && infoTitle.length() > 0) {
                        titleView.setText(infoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // artist
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(infoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                // album
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(infoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }

                // year
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(infoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }

                // shoutcast
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(infoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                // description
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(infoDescription);
                        description.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so it runs on the UI thread after this preparation finishes.
                            scrollView.post(new Audio123810ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
        	AudioItem item = pendingItem;
        	if (item != null) {
        		// Stream metadata is fetched only for a URL other than lastBadHtml. Otherwise
        		// LoadedTrack.empty() is applied at once, which still clears the pending state.
        		if (item.getType().isLiveStream()) {
        			// for streams, skip the url that last gave no metadata
        			String url = item.getUri();
        			// hasNewHtml is false for a null URL or the one stored in lastBadHtml.
        			if (hasNewHtml(url)) {
        				pendingItem = item;
        				
        				// UrlInfoCallback receives the stream metadata; the task is kept in
        				// trackInfoTask so onDestroy can cancel it.
        				UrlInfoCallback callback = new UrlInfoCallback(this, item);
        				MetadataTask metadataTask = new MetadataTask(callback);
        				trackInfoTask = metadataTask;
        				
        				metadataTask.execute(item.getUri());
        			} else {
        				LoadedTrack data = LoadedTrack.empty();
        				applyTrackInfo(item, data);
        			}
        		} else {
        			pendingItem = item;
        			Audio123810TrackInfoCallback callback = new Audio123810TrackInfoCallback(this, item);
        			// Asset paths are prefixed with the playlist folder when it is non-empty, so
        			// folder "audio" and uri "a.mp3" open "audio/a.mp3".
        			if (item.isAsset()) {
            			AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
        				trackInfoTask = assetInfoTask;
        				try {
        					String path = item.getUri();
        					String root = (playlist != null) ? playlist.getFolder() : null;
        					if (root != null && !"".equals(root)) {
        						path = root + "/" + path;
        					}
            	            AssetFileDescriptor descriptor = getAssets().openFd(path);
            	            assetInfoTask.execute(descriptor);
        				} catch (IOException e) {
        					e.printStackTrace();
        		            trackInfoTask = null;
        		            pendingItem = null;
        					if (handler != null) {
            					handler.post(new Audio123810TrackInfoErrorPoster(this, item));
            				}
        				}
        			} else {
	    				// Files and URLs that are not assets or live streams are read by a
	    				// StreamInfoTask from the item's URI.
	    				StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
	    				trackInfoTask = streamInfoTask;
        				streamInfoTask.execute(item.getUri());
        			}
        		}
        	} else {
        		// Without a pending item a NullItemPoster is posted.
        		if (handler != null) {
        			handler.post(new NullItemPoster(this));
        		}
        	}
        }
    }
    
    /**
     * Checks the submenu entry that matches the current stored modes; an unknown repeat mode
     * checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // shuffle
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id;
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        // repeat
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // An expandable playlist is refreshed on return. EXPANDED status expands again, SAVED
        // reloads with a 24 hour maximum age, and any other status leaves things as they are.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123810_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L;  // 24 hours
                requestPlaylistLoad(maxAge);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        // Restore the saved list selection and position so we go right back to where we were.
        super.onResume();
        // Applied once, then dropped so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change; onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the list state, the pending info request, the info dialog fields and the refresh flags
     * under the keys that onCreate reads back. The scroll offset is written only while the info
     * dialog shows, otherwise it restores as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Save the select list and position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // The superclass runs first, then ads, theme and player type are refreshed on every start.
        super.onStart();

        AdManager.onActivityStarted(this);
            
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        
        streamMode = PodcastPreferences.getPlayerType(this);
        
        // Bind to the local audio playing service.
        if (!serviceConnected) {
            if (!bindRequested) {
                // The flag is set before bindService so a second onStart cannot issue a duplicate
                // bind.
                bindRequested = true;
                Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null,
                        this, AudioService.class);
                intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        
        // Bind to the cache service.
        if (!cacheBound) {
            // Stores whether binding succeeded; onStop unbinds only in that case.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and clears the field.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio123810$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio123810$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio123810$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // Binding finishes later, so on a first start audioService is still null and
        // refreshPlaybackUi only disables the seek bar.
        refreshPlaybackUi();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Saves unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio123810_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // Unbinds even if only a bind was requested and the connection never arrived, then resets
        // both flags so the next onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(playerConnection);
            serviceConnected = false;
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
        
        // A null trackTitleView makes the next refreshPlaybackUi reload the title from the
        // service; seekBar is found again there too.
        trackTitleView = null;
        seekBar = null;
        
        // Removes the spinner and the pending flag, since the menu may not survive until the next
        // start.
        hideRefreshProgress();
        
        AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    /**
     * Builds the share text "Title (artist, album, year)", leaving out missing parts and appending
     * the URI for link items. For example, title "Song" with only album "Live" gives "Song
     * (Live)". Without a title the URI alone is used. A non-empty result is wrapped in
     * listening_to; an empty one is returned as is.
     */
    private String describeItem(AudioItem item) {
        String itemsName;
        if (item != null) {
            itemsName = item.getTitle();
            if (itemsName != null && itemsName.length() > 0) {
                // append artist, album and year after the title
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Details are joined with ", " inside parentheses, so artist "Ann" and year "1999"
                // without an album give "Song (Ann, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = itemsName + " (";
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
                    itemsName = details + ")";
                }
                // Remote items get their URI appended after a space, as in "Song (Live)" followed
                // by a space and the URI.
                if (item.isRemote()) {
                    if (itemsName.length() > 0) {
                        itemsName = itemsName + " ";
                    }
                    itemsName = itemsName + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    itemsName = item.getUri();
                } else {
                    itemsName = "";
                }
            }
        } else {
            itemsName = "";
        }
        return (itemsName.length() == 0) ? "" : getString(R.string.listening_to, itemsName);
    }
    
    /**
     * Hands the chosen track to SetRingtoneService for the given RingtoneManager type, after
     * checking that external storage is mounted, the item exists and is not a live stream, and
     * that a ringtone is set only with telephony. Each failed check shows a toast and stops.
     * getSoundTypeName throws for any other type.
     */
    private void setSoundAs(int position, int type) {
    	String state = Environment.getExternalStorageState();
    	if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
    	}
    	
        if (playlist != null) {
        	AudioItem item = null;
        	if (playlist.isValidIndex(position)) {
        	    item = playlist.getItem(position);
        	}
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, 
                                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    return; 
                }
                
                // without telephony only notification and alarm sounds can be set
                if (!isTelephonyActive() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return; 
                }
                
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load Audio123810_playlist.json if it is no older than maxAgeMillis; the
     * answer comes back as a broadcast to the playlist receiver.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123810.PlaylistManager.action.LOAD", null, this,
                Audio123810_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123810_playlist.json");
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * False for a null URL, so a stream item without a URI never starts a metadata fetch.
     */
    private boolean hasNewHtml(String url) {
    	return url != null && !url.equals(lastBadHtml);
    }
    
    /**
     * Creates the playlist adapter on first use and otherwise only swaps its playlist. It then
     * restores the list position saved by saveListPosition, defaulting to row 0 at offset 0. While
     * pendingRestore is set it may start track 0 and then clears the flag.
     */
    private void bindPlaylistAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter customFileListAdapter =
                        new PlaylistAdapter(this,
                                playlist,
                                R.layout.audio_list_row_audio123810);
                setListAdapter(customFileListAdapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the saved selected item position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int last = prefs.getInt("listIndex", 0);
                int lastTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(last, lastTop);
            }
            if (pendingRestore && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                // Reads as isIdle() || (isPaused() && !isSamePlaylist): play from index 0
                // when the service is idle, or when it is paused on another playlist.
                if (audioService.isIdle() || audioService.isPaused() && !isSamePlaylist) {
                    playTrack(0);
                }
                pendingRestore = false;
            }
        }
    }

    /**
     * Clears the pending state at once and posts a TrackInfoPoster to show the result on the
     * handler's thread.
     */
    private void applyTrackInfo(AudioItem item, LoadedTrack data) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
        	handler.post(new TrackInfoPoster(this, item, data));
        }
    }
    
    /**
     * SEQUENTIAL and any unknown mode show the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
    	ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
    	if (indicator != null) {
    		switch (mode) {
    		case SEQUENTIAL:
    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    		case SHUFFLE:
    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
    			break;
    		default:
    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    		}
    	}
    }
    
    /**
     * Applies the mode to the local playlist, reshuffling it for SHUFFLE, then to the service's
     * playlist, which is reshuffled only when there is no local playlist or its order differs from
     * the local one. The mode is stored as PLAYLIST_MODE for getPlaylistMode, and a null or empty
     * message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	Playlist servicePlaylist = null;
    	if (audioService != null) {
    		servicePlaylist = audioService.getPlaylist();
    	}
    	if (servicePlaylist != null) {
    		servicePlaylist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
    			servicePlaylist.shuffle();
    		}
    	}
    	updateShuffleIndicator(mode);
    	SharedPreferences appPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
    	if (appPrefs != null) {
        	SharedPreferences.Editor edit = appPrefs.edit();
        	if (edit != null) {
               edit.putString("PLAYLIST_MODE", mode.name());
               edit.commit();
           }
    	}
    	if (msg != null && msg.length() > 0) {
            showToast(msg);
    	}
    }
    
    /**
     * OFF and any unknown mode show the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
    	ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    	if (indicator != null) {
    		switch (mode) {
    		case OFF:
    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		case ONE_TRACK:
    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
    			break;
    		case ALL_TRACKS:
    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
    			break;
    		default:
    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		}
    	}
    }
    
    /**
     * Sets the mode on the service and the local playlist, stores it as REPEAT_MODE for
     * getRepeatMode and toasts a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	updateRepeatIndicator(mode);
    	SharedPreferences appPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
    	if (appPrefs != null) {
        	SharedPreferences.Editor edit = appPrefs.edit();
        	if (edit != null) {
        	   edit.putString("REPEAT_MODE", mode.name());
               edit.commit();
        	}
    	}
    	if (msg != null && msg.length() > 0) {
            showToast(msg);
    	}
    }
    
    /**
     * Exactly one button is visible: pause only when playing and the service holds this playlist,
     * play in every other case.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playbackThisPlaylist = false;
        if (playing && isPlayingThisPlaylist()) {
            playbackThisPlaylist = true;
        }
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (playbackThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playbackThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Makes index current, then sends the play intent with TRACK_INDEX after the service takes
     * this playlist with autoplay off. getListAdapter() must already be set, or the lookup throws
     * NullPointerException. Nothing happens when the adapter returns no item or the service is
     * absent.
     */
    private void playTrack(int index) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
                startService(intent);
                // A null title view makes refreshPlaybackUi take the new track's title from the
                // service.
                trackTitleView = null;
                // Without a connection the play intent is also used to bind; otherwise the
                // controls are refreshed at once.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the current one.
     */
    private void showToast(String msg) {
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
    
    /**
     * Stores the first visible row and its pixel top, 0 for an empty list, under listIndex and
     * listTop, which bindPlaylistAdapter reads back. The player state name and current track are
     * added when there is a playlist.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop;
        View firstChild = getListView().getChildAt(0);
        if (firstChild == null) {
            listTop = 0;
        } else {
            listTop = firstChild.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * statusText is updated even when the title view cannot be found, so saving and the receivers
     * still see the latest title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Looks the view up once and keeps it; a layout without the view ignores the text.
     */
    final void setTimeCurrent(String timeCurrent) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeCurrent);
        }
        
    }
    
    private void setTimeTotal(String timeTotal) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeTotal);
        }
    }
    
    /**
     * Only the three RingtoneManager types have names; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String s = null;
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            s = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            s = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            s = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return s;
    }
    
    /**
     * Asks the playlist manager to expand the playlist from the track resources.
     */
    final void expandPlaylist() {
        
        // Builds an empty named playlist with the current modes, stashes it in the manager and
        // passes the track resource ids and file name. The manager answers with PLAYLIST_EXPANDED
        // or ERROR and saves after expanding.
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123810.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio123810_PlaylistManager.class);
    
        Playlist p = new PlaylistBuilder(this)
            .setName("Audio123810/playlist_576087_608504_123810")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
        if (p != null) {
            // Stash it where the expand service can get to it.
            Audio123810_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123810_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123810_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123810_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123810_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123810_playlist.json");
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If no playlist could be built, a toast shows and the existing playlist is rebound.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylistAdapter(getListView());
        }
    }
    
    /**
     * The stored preference wins, defaulting to OFF when the key is missing; valueOf throws for a
     * stored name that is not a RepeatMode. The playlist, then the service, then OFF are consulted
     * only when the preferences are null.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode result = null;
    	SharedPreferences appPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
    	if (appPrefs != null) {
        	String state = appPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
        	result = RepeatMode.valueOf(state);
    	}
    	if (result == null) {
    		if (playlist != null) {
    			result = playlist.getRepeatMode();
    		} else if (audioService != null) {
    			result = audioService.getRepeatMode();
    		} else {
        		result = RepeatMode.OFF;
    		}
    	}
    	return result;
    }
    
    /**
     * Same order as getRepeatMode: the stored PLAYLIST_MODE, defaulting to SEQUENTIAL, then the
     * playlist, the service and SEQUENTIAL when there are no preferences.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode result = null;
    	SharedPreferences appPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
    	if (appPrefs != null) {
        	String state = appPrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
        	result = PlaylistMode.valueOf(state);
    	}
    	if (result == null) {
    		if (playlist != null) {
    			result = playlist.getPlaylistMode();
    		} else if (audioService != null) {
    			result = audioService.getPlaylistMode();
    		} else {
        		result = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	return result;
    }
    
    /**
     * Tells only which playlist the service holds, not whether it is playing; a paused or stopped
     * service on a matching playlist still gives true.
     */
    final boolean isPlayingThisPlaylist() {
        // Check whether we're playing this playlist.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Only a phone type of NONE counts as no telephony; a missing TelephonyManager counts as
     * active.
     */
    private boolean isTelephonyActive() {
        boolean result = true;
        TelephonyManager tman = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tman != null) {
            if (tman.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return false;
            }
        }
        return result;
    }
    
    /**
     * With a track in the service the text is listening_to with the now playing text, left out
     * when empty or no_track, and a remote item's URI is appended. Otherwise the playlist's
     * current item is described when the index is not -1. Empty text falls back to listening_to
     * with the app name.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String itemText = audioService.getNowPlayingText();
            if (itemText != null && itemText.length() > 0 &&
                    !itemText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, itemText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else {
            if (playlist != null) {
                int track = playlist.getCurrentIndex();
                if (track != -1) {
                    text = describeItem(playlist.getCurrentItem());
                }
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Without the refresh item yet, the request is remembered and onCreateOptionsMenu shows it.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }
    
    /**
     * Also clears a pending request so a later menu build does not show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressPending = false;
    }
    
    /**
     * Sets up the seek bar, times, title and play/pause buttons from the state of the audio service.
     */
    final void refreshPlaybackUi() {
        // The seek bar is looked up again on every call because onStop clears it.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is disabled unless the service is connected and holds this playlist.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's maximum is the duration, so progress values are positions in the
                    // same unit.
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title view is cached, as
                    // after onStop or playTrack.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    
                    int position = audioService.getPosition();
                    // A position or duration of -1 shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }

                    // Progress updates are scheduled one second ahead only while the service is
                    // playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(new Audio123810SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
            
        }
    }
    
    /**
     * Stashes the playlist in the manager's static slot before starting SAVE, so the manager saves
     * this object to the same file that loading reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123810.PlaylistManager.action.SAVE", null, this,
                Audio123810_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123810_playlist.json");
        Audio123810_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Static helpers like these let the receivers and callbacks reach this activity's private
     * members.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    static void bindAdapter(Audio123810 audio, ListView view) {
        audio.bindPlaylistAdapter(view);
    }

    /**
     * Fills the info fields for a stream. An info object other than the LoadedTrack.empty()
     * instance gives a title of the item title, two line separators and the song title, plus lines
     * for online or offline, listeners, peak, maximum and bitrate. A nonzero status shows online.
     * Artist, album and year are always cleared.
     */
    static void fillStreamInfo(Audio123810 audio, AudioItem item, LoadedTrack info) {
        if (info != null && info != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                audio.infoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                audio.infoTitle = item.getTitle();
            }
            audio.infoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            audio.infoTitle = item.getTitle();
            audio.infoShoutcast = "";
        }
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoDescription = item.getDescription();
    }

    static boolean isLogEnabled() {
        return true;
    }

    /**
     * False when the cache service is unbound or the URI is null or empty; otherwise true only if
     * the cache file exists on disk.
     */
    static boolean isCached(Audio123810 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0
                && new File(audio.cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Gives the info callbacks access to the private applyTrackInfo.
     */
    static void postTrackInfo(Audio123810 audio, AudioItem item, LoadedTrack info) {
        audio.applyTrackInfo(item, info);
    }

    /**
     * Takes over the service's current track and state into the given playlist
     * and hands the playlist to the service.
     */
    static void syncWithService(Audio123810 audio, Playlist playlist) {
        // With no service or no playlist nothing happens; a service without a playlist simply
        // receives this one.
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // A service playlist that is neither this activity's playlist nor a match for the
                // given one is left alone and keeps its own playlist.
                if (!servicePlaylist.isSameAs(audio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // When the service's index is -1 or points at a different item than the
                    // service's current item, the item is searched in the new playlist by value
                    // first and then by URI.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied whenever the service has a playlist, even
                // when no index search ran.
                playlist.setPlayerState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    /**
     * Lets the receivers switch the play and pause buttons.
     */
    static void showPlaying(Audio123810 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    static boolean isPositionLogEnabled() {
        return false;
    }

    static boolean checkNewHtml(Audio123810 audio, String url) {
        return audio.hasNewHtml(url);
    }

    static boolean isNowPlayingLogEnabled() {
        return true;
    }

    /**
     * Clears the info scroll offset and returns 0 for use in an expression.
     */
    static int resetScrollY(Audio123810 audio) {
        audio.infoScrollY = 0;
        return 0;
    }

    static boolean isCacheLogEnabled() {
        return false;
    }

    /**
     * These clear helpers reset one field and return its cleared value so callers can use them in
     * an assignment.
     */
    static AudioItem clearPendingItem(Audio123810 audio) {
        audio.pendingItem = null;
        return null;
    }

    static TrackInfoTask2 clearTrackInfoTask(Audio123810 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    static void stopTimeBlink(Audio123810 audio) {
        // Called whenever playback is not paused: the time stops blinking and shows. Nothing
        // happens until setTimeCurrent has looked up timeCurrentView.
        if (audio.progressTicker != null && audio.timeCurrentView != null) {
            audio.progressTicker.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up if needed, puts it at 0 and shows 0:00 as the current time.
     */
    static void resetSeekBar(Audio123810 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setTimeCurrent("0:00");
    }

    static void startTimeBlink(Audio123810 audio) {
        // Called when playback pauses: the time blinks.
        if (audio.progressTicker != null) {
            audio.progressTicker.start();
        }
    }

    /**
     * Both indicators reflect the modes stored in preferences, not the playlist's own.
     */
    static void updateIndicators(Audio123810 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    /**
     * Starts the first track through playTrack, so the adapter must be set.
     */
    static void playFirstTrack(Audio123810 audio) {
        audio.playTrack(0);
    }

    static boolean clearPendingRestore(Audio123810 audio) {
        audio.pendingRestore = false;
        return false;
    }

    static PlaylistLoader clearLoadingPlaylist(Audio123810 audio) {
        audio.loadingPlaylist = null;
        return null;
    }

}
