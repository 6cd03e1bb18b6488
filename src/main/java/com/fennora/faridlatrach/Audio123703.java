/*
 * Activity that lists one playlist of audio tracks and controls playback through a bound
 * AudioService. It also starts downloads and deletions through AudioCacheService and ringtone
 * assignment through SetRingtoneService. The playlist is either built directly from four resource
 * arrays or, when Playlist.isExpandable says so, loaded, expanded and saved as JSON by
 * Audio123703_PlaylistManager, whose answers come back as broadcasts. onStart binds both services
 * and registers three receivers, and onStop undoes each of these steps; the receivers call back
 * into the package-private fields and methods here. Shuffle and repeat modes live in the
 * "com.fennora.faridlatrach.AudioActivity" preferences, and every read goes through getShuffleMode
 * and getRepeatMode. Track details use dialog 3, a progress dialog that starts a background fetch,
 * and dialog 2, which shows the fields that applyTrackMetadata and applyStreamMetadata fill in.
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
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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

public class Audio123703 extends SherlockListActivity implements View.OnClickListener
{
    static boolean enabled = true;

    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    private Audio123703$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private AsyncTask metadataTask = null;

    private View trackInfoView = null;

    /**
     * Vertical scroll offset of the track info dialog's scroll view; it is written to the saved
     * state and read back in onCreate.
     */
    int trackInfoScrollY = 0;

    /**
     * These track info fields feed onPrepareDialog(2); an empty or null field hides that section.
     * They are saved and restored with the instance state, so an open dialog survives recreation.
     */
    String trackInfoTitle = null;

    String trackInfoAlbum = null;

    String trackInfoArtist = null;

    String trackInfoYear = null;

    String trackInfoShoutcast = null;

    String trackInfoDescription = null;

    /**
     * Item whose details are being fetched. It is set before showDialog(3), cleared once a result
     * or error is handled, and saved as "GettingTrackInfo" so a fetch in progress is restarted
     * after recreation.
     */
    AudioItem pendingItem = null;

    /**
     * Background task fetching details for pendingItem; onDestroy cancels it.
     */
    TrackInfoTask2 pendingTask = null;

    /**
     * Compared with a live stream's URI by hasNewHtml; when the two are equal, the metadata fetch
     * is skipped. It is volatile because background callbacks may touch it.
     */
    volatile String lastHtml = null;

    /**
     * True when the playlist comes through the manager rather than straight from resources; onStop
     * saves and onRestart reloads only in that case.
     */
    private boolean playlistExpandable = false;

    /**
     * When set, the next refreshList with a connected service may start track 0 and then clears
     * the flag.
     */
    boolean pendingSync = false;

    private boolean configChanging = false;

    /**
     * List scroll state restored in onRestoreInstanceState, applied once in onResume and then
     * dropped.
     */
    private Parcelable listState = null;

    /**
     * Null until onCreateOptionsMenu keeps the refresh item, so refresh progress can't be shown
     * before the menu exists.
     */
    private MenuItem refreshMenuItem = null;

    /**
     * Records a spinner request made while refreshMenuItem was null; onCreateOptionsMenu shows the
     * spinner once the item exists.
     */
    private boolean progressStarted = false;

    /**
     * Decides whether onCreateOptionsMenu keeps or removes the refresh item.
     */
    private boolean needRefreshAction = false;

    boolean showingTrackInfo = false;

    /**
     * Added to list positions to turn them into playlist indexes.
     */
    private int listOffset = 0;

    Playlist playlist = null;

    PlaylistLoader loadingPlaylist = null;

    SeekBar seekBar = null;

    TextView timeCurrentView = null;

    private TextView timeTotalView = null;

    private TextView trackTitleView = null;

    private ImageView backgroundImage = null;

    private ImageButton playButton = null;

    private ImageButton pauseButton = null;

    /**
     * -1 means the theme is not resolved yet; onCreate asks ActionBarHelper for it.
     */
    int themeId = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast reused by showToast, so quick mode changes replace its text instead of queueing
     * new toasts.
     */
    private Toast toast = null;

    /**
     * Cleared in onStop after unbinding. Together with bindRequested, it stops onStart from
     * binding a second time.
     */
    boolean serviceConnected = false;

    /**
     * True from the moment bindService is called until onStop unbinds, so a bind still in progress
     * is still unbound.
     */
    private boolean bindRequested = false;

    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    private boolean shareMenuEnabled = true;

    boolean cacheConnected = false;

    private final Handler uiHandler = new Handler();

    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Last text passed to setTrackTitle. It is saved so the title survives recreation, and the
     * receivers compare it with the no-track string.
     */
    String statusText = null;

    /**
     * Null until the service connection fills it in, and nulled again in onDestroy; every use
     * checks for null first.
     */
    AudioService audioService = null;

    private ServiceConnection playerConnection = new Audio123703AudioServiceConnection(this);

    /**
     * When null, cache actions fall back to starting AudioCacheService with an intent, and some
     * actions are skipped.
     */
    AudioCacheService audioCacheService = null;

    private ServiceConnection cacheConnection = new Audio123703CacheServiceConnection2(this);
    /**
     * Holds the return value of bindService, so onStop unbinds only a binding that actually
     * started.
     */
    private boolean cacheBound = false;

    private Audio123703$AudioServiceReceiver audioServiceReceiver;

    private Audio123703$SetRingtoneReceiver ringtoneReceiver;

    boolean playerBound = false;

    /**
     * Makes the current-time label blink while playback is paused; started and stopped through
     * startTimeBlink and stopTimeBlink.
     */
    ProgressTicker2 progressAnimator = new ProgressTicker2(new TimeBlinkCallback(this));

    /**
     * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
     */
    Runnable progressUpdater = new ProgressTick(this);

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed()
    {
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * Handles the player control buttons and the shuffle and repeat indicators, dispatching on the
     * view id.
     */
    public void onClick(View view)
    {
        if (view != null) {
            int id = view.getId();

            // Play first hands the activity's playlist to the service, so playback always starts
            // on this playlist even if the service held another. It asks for the current index, or
            // 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    serviceIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // With the service on this playlist, the service moves to the previous track.
                // Otherwise only the local selection moves and the rows are redrawn, without
                // starting playback.
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE, treating any other mode like SHUFFLE.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
                // step.
                RepeatMode repeatMode = getRepeatMode();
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
     * Context menu items carry the list position as their item id and the action as their group
     * id. For example, position 3 with a listOffset of 0 becomes playlist index 3. Unknown groups
     * and item id -1 go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = false;

        int itemId = item.getItemId();

        if (itemId != -1) {
            itemId = listOffset + itemId;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled)
                    setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (notificationEnabled)
                    setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (alarmEnabled)
                    setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                break;

            case 4:
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);

                        if (audioItem != null) {
                            String msg = buildNowPlayingText(audioItem);

                            // buildNowPlayingText returns an empty string when the item has
                            // neither title nor URI; the app name is shared then.
                            if (msg.length() == 0)
                                msg = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                        } else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (intent != null) startActivity(intent);

                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(itemId);

                    if (item2 != null) {
                        item2.getType().isLiveStream();
                        pendingItem = item2;
                        // Dialog 3 is the progress dialog; its onPrepareDialog starts the fetch
                        // for pendingItem.
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(itemId);

                    // Only cacheable, non-live items are downloaded. A bound cache service is
                    // called directly; otherwise a DOWNLOAD intent starts it. Group 11 asks for
                    // autoplay and group 12 does not.
                    if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
                        if (audioCacheService != null)
                            audioCacheService.download(item2.getUri(), false, true);
                        else {

                            Intent serviceIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            serviceIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item2.getUri());
                            serviceIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);

                            startService(serviceIntent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(itemId);

                    if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
                        if (audioCacheService != null)
                            audioCacheService.download(item2.getUri(), false, false);
                        else {

                            Intent serviceIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            serviceIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item2.getUri());
                            serviceIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);

                            startService(serviceIntent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item2 = playlist.getItem(itemId);

                    if (item2 != null) audioCacheService.cancelDownload(item2.getUri());
                }
                break;

            case 14:
                playTrack(itemId);
                break;

            case 15:
                playTrack(itemId);
                break;

            case 16:
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the chosen row is the service's current track
                    // on this same playlist; autoplay is switched off first.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                        startService(serviceIntent);
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                        startService(serviceIntent);
                    }
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;

                    // If the row is the current track, playback seeks to 0 and the saved cache
                    // progress is reset. For any other row only the saved progress is reset, which
                    // needs the cache service. The rows are redrawn only if one of these ran.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        changed = true;
                    } else
                        changed = false;

                    if (changed)
                    {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(itemId);

                    if (item2 != null) {
                        // Deletion uses the bound cache service when present and otherwise starts
                        // it with a DELETE intent.
                        if (audioCacheService != null)
                            audioCacheService.deleteItem(item2.getUri());
                        else {

                            Intent serviceIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                            serviceIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item2.getUri());

                            startService(serviceIntent);
                        }
                    }
                }
                break;

            default:
                // This returns directly, skipping result = true.
                return super.onContextItemSelected(item);
            }
            result = true;

        } else
            result = super.onContextItemSelected(item);

        return result;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflates the music controls into the stub. NO_ID lets the inflated layout keep its own
        // id, and the control lookups below find their views inside it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(android.view.View.NO_ID);

            View inflatedView = stub.inflate();

            if (inflatedView == null)
                stub.setVisibility(View.GONE);
            else {
                TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);

                if (trackTitle != null) {
                    try {
                        // If parsing fails, the title keeps its layout color.
                        int color = ColorParser.parseColor("#bebebe");

                        trackTitle.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }

            }
        }
        // The buttons are looked up only after the stub is inflated, because they live in the
        // controls layout.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

        if (prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);

        if (nextButton != null) nextButton.setOnClickListener(this);
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);

        if (shuffleIndicator != null) shuffleIndicator.setOnClickListener(this);
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);

        if (repeatIndicator != null) repeatIndicator.setOnClickListener(this);

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            int resid = R.drawable.audio123703_background_image;

            ImageLoader.loadImage(backgroundImage, getResources(), resid);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null) backgroundFrosting.setBackgroundColor(0x7f333333);

        boolean restoringTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            String msg = "got mLastBad7Html: " + lastHtml;

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            // A fetch in progress or an open dialog counts as restoring track info, which changes
            // the load age below.
            restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // While the manager is loading or expanding, starting another request is skipped; its
        // reply broadcast will install the playlist.
        boolean loadingOrExpanding = Audio123703_PlaylistManager.isLoadingOrExpanding(this);

        if (!loadingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio123703_track_types, R.array.Audio123703_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day. Restoring track info passes 0
                // instead.
                long minAge = 86400000L;

                if (showingTrackInfo || restoringTrackInfo) minAge = 0L;
                startPlaylistLoad(minAge);
            } else {
                // A playlist that is not expandable is built right away from the four resource
                // arrays, using the stored modes.
                playlist = new PlaylistBuilder(this).setName("Audio123703/playlist_576087_608504_123703").addTracks(this, R.array.Audio123703_track_files, R.array.Audio123703_track_titles,
                        R.array.Audio123703_track_descriptions, R.array.Audio123703_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName()).build();

                refreshList(listView);
            }
        } else {
            // The expandable flag is recomputed only on a fresh start, because a restored state
            // already carries it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio123703_track_types, R.array.Audio123703_track_files);

                needRefreshAction = playlistExpandable;
            }
            if (Audio123703_PlaylistManager.isExpanding(this)) {
                // If the menu item does not exist yet, this only sets progressStarted, and
                // onCreateOptionsMenu shows the spinner later.
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
            lastRotation = display.getRotation();

    }

    /**
     * Builds the row menu only for a valid playlist index. Item ids hold the raw list position,
     * and onContextItemSelected adds listOffset back.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = info.position + listOffset;

        boolean hasContents = playlist != null && playlist.isValidIndex(pos);

        if (hasContents) {

            AudioItem audioItem = playlist.getItem(pos);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the row resolves to an item.
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs a phone-capable device, as reported by isNetworkAllowed.
            if (ringtoneEnabled && isNetworkAllowed()) menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);

            if (notificationEnabled) menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);

            if (alarmEnabled) menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled) menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);

        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track info, and 3 is the progress dialog while details
     * load.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id) {
        default:
            dialog = super.onCreateDialog(id);
            break;

        case 3:
            ProgressDialog progress = new ProgressDialog(this);

            dialog = progress;

            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new Audio123703ProgressCancelListener(this));
            break;

        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);

            // The track info view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its children.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new OkClickListener(this)).setOnCancelListener(new CancelClickListener(this)).create();

            break;

        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        }
        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets an intent built now, so its text reflects the track playing when
        // the menu was created.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();

                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else
            menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists, and a spinner request that
        // arrived earlier is carried out here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressStarted) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info fetch and stops the blink animation. It also drops the service
     * reference and releases the background image's drawables.
     */
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService svc = audioService;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        if (progressAnimator != null) {
            progressAnimator.stop();
        }
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // The list position plus listOffset gives the playlist index; only non-negative indexes
        // are played.
        int index = position + listOffset;

        if (index >= 0) playTrack(index);

        super.onListItemClick(l, v, position, id);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService svc = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            result = true;
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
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

        case R.id.refresh:
            // The scroll position is saved first so refreshList can restore it after the expand.
            saveListPosition();

            expandPlaylist();

            result = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;

        case R.id.stop:
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                startService(serviceIntent);
            }
            result = true;
            break;
        }

        // Short-circuits: ActionBarHelper and then the superclass are asked only if no case above
        // set result.
        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Saves the list scroll position and the playlist's player state and current track on
        // every pause.
        saveListPosition();
        configChanging = false;
    }

    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // The title always gets text, falling back to a no-title string. The artist, album, year,
        // stream and description sections are each shown only when their field is non-empty.
        if (id == 2) {
            if (showingTrackInfo) {
                View view = trackInfoView;

                if (view != null) {
                    TextView titleView = (TextView) view.findViewById(R.id.title_text);

                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            titleView.setText(trackInfoTitle);
                        else
                            titleView.setText(getString(R.string.track_has_no_title));

                    }
                    View heading = view.findViewById(R.id.artist_heading);
                    View line = view.findViewById(R.id.artist_line);
                    TextView info = (TextView) view.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (info != null) {
                            info.setText(trackInfoArtist);
                            info.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (info != null) info.setVisibility(View.GONE);
                    }
                    heading = view.findViewById(R.id.album_heading);
                    line = view.findViewById(R.id.album_line);
                    info = (TextView) view.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (info != null) {
                            info.setText(trackInfoAlbum);
                            info.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (info != null) info.setVisibility(View.GONE);
                    }
                    heading = view.findViewById(R.id.year_heading);
                    line = view.findViewById(R.id.year_line);
                    info = (TextView) view.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (info != null) {
                            info.setText(trackInfoYear);
                            info.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (info != null) info.setVisibility(View.GONE);
                    }
                    heading = view.findViewById(R.id.shoutcast_heading);
                    line = view.findViewById(R.id.shoutcast_line);
                    info = (TextView) view.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (info != null) {
                            info.setText(trackInfoShoutcast);
                            info.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (info != null) info.setVisibility(View.GONE);
                    }
                    heading = view.findViewById(R.id.description_heading);
                    line = view.findViewById(R.id.description_line);
                    info = (TextView) view.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (info != null) {
                            info.setText(trackInfoDescription);
                            info.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);

                            // The saved scroll offset is applied through a posted runnable, after
                            // the dialog has laid out its text.
                            if (scrollView != null) scrollView.post(new Audio123703ScrollRunnable(this, scrollView));

                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (info != null) info.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item2 = pendingItem;

            if (item2 != null) {
                // For a live stream the stream metadata is fetched only when hasNewHtml is true.
                // Otherwise applyTrackMetadata is called at once with the empty result.
                if (item2.getType().isLiveStream()) {
                    if (hasNewHtml(item2.getUri())) {
                        pendingItem = item2;
                        Audio123703MetadataCallback callback = new Audio123703MetadataCallback(this, item2);
                        MetadataTask task = new MetadataTask(callback);

                        pendingTask = task;

                        task.execute(new String[] { item2.getUri() });
                    } else {
                        applyTrackMetadata(item2, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = item2;

                    StreamCallback callback = new StreamCallback(this, item2);

                    // An asset is opened from the playlist's folder when there is one; for
                    // example, folder "audio" and file "a.mp3" give "audio/a.mp3".
                    if (item2.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);

                        pendingTask = task;
                        try {
                            String filename = item2.getUri();
                            String assetFolder = (playlist != null) ? playlist.getFolder() : null;
                            String path = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + filename : filename;
                            AssetManager am = getAssets();
                            AssetFileDescriptor fd = am.openFd(path);

                            task.execute(new AssetFileDescriptor[] { fd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) uiHandler.post(new ItemErrorRunnable(this, item2));

                        }
                    } else {
                        // Items that are not assets are examined from their URI in a background
                        // task.
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);

                        pendingTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { item2.getUri() });
                    }
                }
            } else if (uiHandler != null) uiHandler.post(new Audio123703NoItemRunnable(this));

        }
    }

    /**
     * Ticks the submenu entries that match the stored modes; an unknown repeat mode ticks "off".
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleMenuItem != null) {
            SubMenu shuffleSubmenu = shuffleMenuItem.getSubMenu();

            if (shuffleSubmenu != null) {
                PlaylistMode shuffleMode = getShuffleMode();
                int shuffleOptionId = shuffleMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleOptionItem = shuffleSubmenu.findItem(shuffleOptionId);

                if (shuffleOptionItem != null) shuffleOptionItem.setChecked(true);

            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatMenuItem != null) {
            SubMenu repeatSubmenu = repeatMenuItem.getSubMenu();

            if (repeatSubmenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int repeatOptionId = 0;

                switch (repeatMode) {
                case OFF:
                    repeatOptionId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    repeatOptionId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    repeatOptionId = R.id.repeat_mode_all;
                    break;

                default:
                    repeatOptionId = R.id.repeat_mode_off;
                    break;
                }

                MenuItem repeatOptionItem = repeatSubmenu.findItem(repeatOptionId);

                if (repeatOptionItem != null) repeatOptionItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed when the activity comes back. An EXPANDED status
        // triggers a new expand and SAVED triggers a load no older than one day.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus playlistStatus = Audio123703_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) expandPlaylist();
            else if (playlistStatus == PlaylistStatus.SAVED) startPlaylistLoad(86400000L);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume()
    {
        super.onResume();

        if (listState != null) {
            ListView listView = getListView();

            // The list state is applied once, after the adapter has had a chance to be set.
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    public Object onRetainNonConfigurationInstance ()
    {
        configChanging = true;

        return super.onRetainNonConfigurationInstance ();
    }

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read back, so
     * renaming one breaks restoring it.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        ListView listView = getListView();
        Parcelable state = listView.onSaveInstanceState();

        listState = state;
        outState.putParcelable("listState", state);

        if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // no offset is saved and onCreate reads 0.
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
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressStarted);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player and cache services and registers the three receivers. Each step is guarded
     * by its flag or a null check, so a repeated onStart does not bind or register twice.
     */
    protected void onStart()
    {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;

            // The START intent is also the bind intent, with player type 0 as used by the play
            // button.
            Intent startPlayerServiceIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);

            startPlayerServiceIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(startPlayerServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");

            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio123703$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio123703$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio123703$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs at the end so the seek bar reflects any service that is already connected.
        updateSeekBar();
    }

    /**
     * Tears down what onStart set up, clearing each flag and reference so the next onStart redoes
     * the work.
     */
    protected void onStop()
    {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio123703_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinding also happens when the bind is still pending, because bindRequested counts too.
        if (serviceConnected || bindRequested) {
            unbindService(playerConnection);
            serviceConnected = false;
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

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached title and seek bar are dropped so setTrackTitle and updateSeekBar look them
        // up again next time.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    protected void onUserLeaveHint()
    {
        AudioService svc = audioService;
    }

    /**
     * Builds the share text as the title with its artist, album and year in brackets, followed by
     * the URI for remote items. For example, title "Song", artist "A" and year "2001" give "Song
     * (A, 2001)". Without a title, the URI is used alone.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text;

        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String genre = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasGenre = genre != null && genre.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasGenre || hasAlbum || hasYear) {
                    StringBuilder sb = new StringBuilder(text);

                    sb.append(" (");
                    if (hasGenre) {
                        sb.append(genre);
                        if (hasAlbum) {
                            sb.append(", ");
                            sb.append(album);
                        }
                        if (hasYear) {
                            sb.append(", ");
                            sb.append(year);
                        }
                    } else if (hasAlbum) {
                        sb.append(album);
                        if (hasYear) {
                            sb.append(", ");
                            sb.append(year);
                        }
                    } else if (hasYear) sb.append(year);
                    sb.append(")");
                    text = sb.toString();
                }

                if (item.isRemote()) {
                    if (text.length() > 0) text = text + " ";
                    text = text + item.getUri();
                }
            } else {
                String name = item.getUri();

                if (name != null && name.length() > 0)
                    text = item.getUri();
                else
                    text = "";
            }
        } else
            text = "";

        // Empty text stays empty, so callers can fall back to the app name.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Creates the adapter the first time and afterwards swaps the playlist into the existing one.
     * It then restores the scroll position that saveListPosition stored.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123703));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) adapter.setPlaylist(playlist);
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                // listIndex and listTop default to 0, so the first run scrolls to the top.
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingSync && playlist != null && audioService != null) {
                boolean alreadyPlaying = playlist.matches(audioService.getPlaylist());

                // Starts track 0 when the service is idle, or when it is paused and not on this
                // playlist.
                if (audioService.isIdle() || (audioService.isPaused() && !alreadyPlaying)) playTrack(0);

                // pendingSync is cleared even when no track was started.
                pendingSync = false;
            }
        }
    }

    /**
     * Copies the stream statistics of a live stream into the track info fields.
     */
    void applyStreamMetadata(AudioItem item, LoadedTrack metadata) {
        // The comparison is by identity, so only the shared empty instance counts as no data.
        if (metadata != null && metadata != LoadedTrack.empty()) {
            String separator = System.getProperty("line.separator");

            // A song title appears under the item title after a blank line; for example, "Radio X"
            // and "Tune" give "Radio X", a blank line, then "Tune".
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            else
                trackInfoTitle = item.getTitle();

            // A non-zero status counts as online; listener counts and the bitrate follow, one per
            // line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Streams have no artist, album or year, so those sections stay hidden; the description
        // comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Called with a fetch result, or with the empty result when no fetch is needed. It clears the
     * pending fetch and posts the display step to uiHandler, so the dialog work runs on that
     * handler's thread.
     */
    void applyTrackMetadata(AudioItem item, LoadedTrack metadata) {
        pendingTask = null;
        pendingItem = null;
        if (uiHandler != null) uiHandler.post(new Audio123703ShowTrackInfoRunnable(this, item, metadata));
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the cache path
     * for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Hands a playlist to the service, keeping the service's current track selected in it.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();

            if (svcPlaylist != null) {
                // Called before comparing the playlists below.
                Playlist.prepareComparison();
                if (!svcPlaylist.isSameAs((Object) playlist)) {
                    // A service playlist that does not match returns before setPlaylist, leaving
                    // the service's playlist as it was.
                    if (!svcPlaylist.matches(newPlaylist)) return;

                    int foundIndex = svcPlaylist.getCurrentIndex();

                    // The service's own index is kept only if it still points at the service's
                    // current item. Otherwise that item is looked up in the new playlist, first as
                    // an item and then by URI.
                    if (foundIndex == -1 || !AudioItem.isSame(svcPlaylist.getItem(foundIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            foundIndex = newPlaylist.indexOf(currentItem);
                            if (foundIndex == -1) foundIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        } else
                            foundIndex = -1;
                    }

                    // An index of -1 or any other invalid index leaves the new playlist's
                    // selection unchanged.
                    if (newPlaylist.isValidIndex(foundIndex)) newPlaylist.setCurrentIndex(foundIndex);
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Nothing happens until timeCurrentView has been looked up. The label is forced visible so a
     * blink does not leave it hidden.
     */
    void stopTimeBlink() {
        if (progressAnimator != null && timeCurrentView != null) {
            progressAnimator.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressAnimator != null) progressAnimator.start();
    }

    /**
     * Looks up the seek bar if needed, zeroes it and shows "0:00".
     */
    void resetSeekBar() {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) seekBar.setProgress(0);

        setCurrentTime("0:00");
    }

    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, then stores it in
     * preferences. The service's playlist is reshuffled only when there is no local playlist or
     * hasSameOrder reports a different order.
     */
    private void setShuffleMode(PlaylistMode shuffleMode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) playlist.shuffle();
        }

        Playlist svcPlaylist = null;

        if (audioService != null) svcPlaylist = audioService.getPlaylist();

        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                boolean shuffle = playlist != null ? !svcPlaylist.hasSameOrder(playlist) : true;

                if (shuffle) svcPlaylist.shuffle();

            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences appPreferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);

        if (appPreferences != null) {
            SharedPreferences.Editor prefsEditor = appPreferences.edit();

            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getShuffleMode sees the new value right after.
                prefsEditor.commit();
            }
        }
        // The menu path passes null, so only the indicator clicks show a toast.
        if (msg != null && msg.length() > 0) showToast(msg);

    }

    void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffleView != null) switch (shuffleMode) {
        case SEQUENTIAL:
            shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;

        case SHUFFLE:
            shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;

        default:
            shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
        }
    }

    /**
     * Sets the mode on the service and the local playlist, stores it, and shows a toast for
     * non-empty messages only.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);

        if (playlist != null) playlist.setRepeatMode(repeatMode);

        updateRepeatIndicator(repeatMode);
        SharedPreferences appPreferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);

        if (appPreferences != null) {
            SharedPreferences.Editor prefsEditor = appPreferences.edit();

            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (msg != null && msg.length() > 0) showToast(msg);

    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatView != null) switch (repeatMode) {
        case OFF:
            repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;

        case ONE_TRACK:
            repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;

        case ALL_TRACKS:
            repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;

        default:
            repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
        }
    }

    /**
     * True for any non-null URI that differs from lastHtml; for example, a null lastHtml makes
     * every non-null URI new.
     */
    boolean hasNewHtml(String forUri) {
        boolean result = forUri != null && !forUri.equals(lastHtml);

        return result;
    }

    /**
     * Publishes an empty playlist with the stored modes as the manager's current one. It then asks
     * the manager to fill it from the resource arrays and save it to the JSON file. The reply
     * arrives as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.fennora.faridlatrach.Audio123703.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123703_PlaylistManager.class);
        Playlist currentPlaylist = new PlaylistBuilder(this).setName("Audio123703/playlist_576087_608504_123703").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwnerClass(this.getClass().getName()).build();

        if (currentPlaylist != null) {
            Audio123703_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            serviceIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123703_track_files);
            serviceIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123703_track_titles);
            serviceIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123703_track_descriptions);
            serviceIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123703_track_types);
            serviceIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123703_playlist.json");
            serviceIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(serviceIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Before the menu exists, the request is only recorded in progressStarted for
     * onCreateOptionsMenu to carry out.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressStarted = false;
        } else
            progressStarted = true;

    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressStarted = false;
    }

    /**
     * Stores the first visible row and its top pixel offset, which is 0 when the list has no
     * children. The playlist's player state and current index are stored with them.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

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
     * Asks the manager to load the JSON file if it is no older than ageMillisecs. The reply is
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long ageMillisecs) {
        String filename = "Audio123703_playlist.json";
        Intent serviceIntent = new Intent("com.fennora.faridlatrach.Audio123703.PlaylistManager.action.LOAD", null, this, Audio123703_PlaylistManager.class);

        serviceIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        serviceIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillisecs);
        startService(serviceIntent);
    }

    void playTrack(int index)
    {
        if (playlist != null) playlist.setCurrentIndex(index);

        // Needs the list adapter to be set; the item is read from the adapter at the playlist
        // index.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            serviceIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
            startService(serviceIntent);

            // Clearing the cached title view makes updateSeekBar refresh the title text.
            trackTitleView = null;

            // If the service isn't connected yet, the same play intent is used to bind it;
            // otherwise the seek bar is refreshed at once.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Needs both a service and a playlist, and the service's playlist must match the local one.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private boolean isNetworkAllowed() {
        TelephonyManager phoneService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // False only when a TelephonyManager exists and reports no phone radio.
        return phoneService == null || phoneService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, ignoring the no-track placeholder, and appends the
     * URI of a remote item. Without a track it falls back to the local current item, and then to
     * the app name.
     */
    private Intent createShareIntent() {
        String msg = "";

        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null && audioItem.isRemote()) {
                if (msg.length() > 0) msg = msg + " ";
                msg = msg + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            msg = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (msg.length() == 0) msg = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

        return intent;
    }

    private void setAsRingtone(int index, int ringtoneType) {
        // Needs external storage mounted. Live streams are refused, and the ringtone type is
        // refused on devices without a phone. Otherwise SetRingtoneService receives the item, the
        // playlist folder and the type.
        boolean mountedState = "mounted".equals(Environment.getExternalStorageState());

        if (mountedState) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

                if (item != null) {
                    if (item.getType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    else if (!isNetworkAllowed() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);

                        serviceIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(serviceIntent);
                    }
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

    }

    final PlaylistMode getShuffleMode() {
        PlaylistMode result = null;
        SharedPreferences appPreferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);

        if (appPreferences != null) {
            String valueString = appPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());

            // valueOf throws if the stored string is not a PlaylistMode name; a missing key gives
            // SEQUENTIAL.
            result = PlaylistMode.valueOf(valueString);
        }
        // The playlist and service fallbacks apply only when no preferences object was returned.
        if (result == null) {
            if (playlist != null)
                result = playlist.getPlaylistMode();
            else if (audioService != null)
                result = audioService.getPlaylistMode();
            else
                result = PlaylistMode.SEQUENTIAL;
        }

        return result;
    }

    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences appPreferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);

        if (appPreferences != null) {
            String valueString = appPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name());

            // valueOf throws if the stored string is not a RepeatMode name; a missing key gives
            // OFF.
            result = RepeatMode.valueOf(valueString);
        }
        if (result == null) {
            if (playlist != null)
                result = playlist.getRepeatMode();
            else if (audioService != null)
                result = audioService.getRepeatMode();
            else
                result = RepeatMode.OFF;
        }

        return result;
    }

    private String getRingtoneTypeName(int type) {
        String result = null;

        // 1, 2 and 4 are the RingtoneManager ringtone, notification and alarm types; any other
        // value throws.
        switch (type) {
        case 2:
            result = getString(R.string.notification_sound);
            break;

        case 1:
            result = getString(R.string.ringtone);
            break;

        case 4:
            result = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Looks up the seek bar again on each call and enables it only while the service plays this
     * playlist. It sets the maximum from the duration and shows "0:00" when the position or
     * duration is -1. It also posts one progress update a second later while playing and installs
     * a new seek listener.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());

                    int pos = audioService.getPosition();

                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int secs = audioService.getDuration();
                    if (secs != -1)
                        setTotalTime(TimeFormatter.format(secs));
                    else
                        setTotalTime("0:00");

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else
                    seekBar.setProgress(0);

                seekBar.setOnSeekBarChangeListener(new Audio123703SeekChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else seekBar.setEnabled(false);
        }
    }

    /**
     * statusText is recorded even when the title view can't be found, so it is still saved with
     * the instance state.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null) trackTitleView.setText(text);
    }

    final void setCurrentTime(String text) {
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);

        if (timeCurrentView != null) timeCurrentView.setText(text);
    }

    private void setTotalTime(String text) {
        if (timeTotalView == null) timeTotalView = (TextView) findViewById(R.id.time_total);

        if (timeTotalView != null) timeTotalView.setText(text);
    }

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.fennora.faridlatrach.Audio123703.PlaylistManager.action.SAVE", null, this, Audio123703_PlaylistManager.class);
        String filename = "Audio123703_playlist.json";

        serviceIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
        // The manager reads the playlist from its static current slot, so it is set before the
        // SAVE intent goes out.
        Audio123703_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Exactly one of the two buttons ends up visible. Pause shows only when the argument is true
     * and the service is playing this playlist.
     */
    void updatePlayPauseButtons(boolean activitiesVisible) {
        boolean playing = activitiesVisible && isPlayingPlaylist();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }
}
