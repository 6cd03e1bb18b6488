/*
 * Shows a playlist of audio tracks in a list screen, drives a bound AudioService for playback and
 * uses an AudioCacheService for cached downloads. An expandable playlist comes from
 * Audio123819_PlaylistManager through LOAD, EXPAND and SAVE requests, whose broadcasts
 * PlaylistManagerReceiver turns into calls to bindListAdapter, updateServicePlaylist and
 * savePlaylist; otherwise onCreate builds the playlist at once. onStart binds both services and
 * registers three receivers, and onStop undoes each step. Player broadcasts reach the screen
 * through AudioServiceReceiver, which uses updateProgress, setTrackTitle and
 * updatePlayPauseButtons. Shuffle and repeat modes live in shared preferences and are copied into
 * the local and service playlists.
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

public class Audio123819 extends SherlockListActivity implements View.OnClickListener {

    /* GUI widgets */
    SeekBar seekBar;
    /**
     * Package-visible so AudioServiceReceiver can make it visible again after stopping
     * progressTicker; setTimeCurrent looks it up on first use.
     */
    TextView timeCurrentView;
    /**
     * Looked up lazily by setTimeTotal, its only writer.
     */
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Both buttons are looked up again by updatePlayPauseButtons while still null; that method
     * then makes exactly one of them visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /* Ticker for loading progress */
    ProgressTicker2 progressTicker = new ProgressTicker2(new Audio123819BlinkTask(this));
    /**
     * Static, so one helper serves every Audio123819 instance; onCreate asks it whether to show
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /* Theme */
    int themeIndex = -1;
    /* Player service */
    AudioService audioService;
    /* Flag indicating player service is connected */
    boolean connected = false;
    /* Flag indicating player service connection is requested */
    private boolean bindRequested = false;
    /* Flag indicating cache service is connected */
    boolean cacheConnected;
    /* Used to query track info */
    TrackInfoTask2 metadataTask;
    /* Flag indicating visibility of track info dialog */
    boolean showingTrackInfo;
    /* Playlist containing track items */
    Playlist playlist;
    /* Pending playlist loader */
    PlaylistLoader pendingPlaylistLoad;
    /* Title used to display player state */
    String statusText;
    /* Item used to query track info */
    AudioItem pendingTrackItem;
    /* Player type (stream or device audio) */
    private PlayerType streamMode = PlayerType.STREAM;
    /* Connection to player service */
    private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);
    /* Connection to cache service */
    private ServiceConnection cacheConnection = new Audio123819CacheConnection(this);
    /**
     * Holds the result of bindService, so onStop unbinds the cache connection only when a bind
     * succeeded, and onStart retries after a failed one.
     */
    private boolean cacheBound = false;
    /* Toast used for showing messages to the user */
    private Toast toast = null;
    static boolean enabledFlag = true;
    /* Flag indicating whether playlist is expandable */
    private boolean playlistExpandable;
    /* Flag indicating whether current configuration is changing */
    private boolean configChanging;
    /* Track info title */
    String trackInfoTitle;
    /* Track info album */
    String trackInfoAlbum;
    /* Track info artist */
    String trackInfoArtist;
    /* Track info year */
    String trackInfoYear;
    /* Track info shoutcast */
    String trackInfoShoutcast;
    /* Track info text */
    String trackInfoDescription;
    /* Scroll position of track info text */
    int trackInfoScrollY;
    /* Last failed metadata request (HTML) */
    volatile String lastBadHtml;
    /* Flag indicating whether the initial selection should be made when
     * binding data adapter.
     */
    boolean pendingInitialSelection;
    boolean allowMetadata = false;
    /* Handler for posting UI updates */
    private final Handler handler = new Handler();
    /* Receiver used to process broadcast messages from player service */
    private Audio123819$AudioServiceReceiver audioServiceReceiver;
    /* Cache service */
    AudioCacheService audioCacheService;
    /* Receiver for ringtone, notification sound, and alarm sound status */
    private Audio123819$SetRingtoneReceiver setRingtoneReceiver;
    /* Receiver for playlist manager messages */
    private Audio123819$PlaylistManagerReceiver playlistManagerReceiver;
    /* View containing track info */
    private View trackInfoView;
    /* Flag indicating whether ringtone can be set */
    private boolean ringtoneEnabled = true;
    /* Flag indicating whether notification sound can be set */
    private boolean notificationSoundEnabled = true;
    /* Flag indicating whether alarm sound can be set */
    private boolean alarmSoundEnabled = true;
    /* Flag indicating whether sharing is enabled */
    private boolean shareEnabled = true;
    /* Flag indicating whether share menu item should be added */
    private boolean shareMenuEnabled = true;
    /* Item to refresh playlist */
    private MenuItem refreshMenuItem;
    /* Flag indicating whether playlist needs to be refreshed */
    private boolean needRefreshAction;
    /* Flag indicating whether setting progress should be started when
     * progress action item is ready.
     */
    private boolean progressPending;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private Audio123819SyncTask syncTask;
    /* Adapter position */
    private int listOffset;
    /* Parcelable used to restore list state during rotation */
    private Parcelable listState;
    /* Last detected device rotation */
    private int lastRotation = -1;
    /* Updates the playback position */
    Runnable progressUpdater = new Audio123819ProgressUpdater(this);


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // AdManager is told first, before the default back handling, which finishes the activity.
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {

        // Clicks are dispatched on the view's id; a null view does nothing.
        if (view != null) {

            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The current playlist is handed to the service on every press, so Play starts
                    // from this screen's list; TRACK_INDEX is the playlist's current index, or 0
                    // when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop go only to the service; with no bound service these buttons do
                // nothing.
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
                // While the service plays this playlist, the service moves to the previous track.
                // Otherwise only the local current index moves and the list redraws without
                // starting playback, and with no playlist a toast is shown.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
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
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    // Same split as for previous; a local advance is tagged AdvanceReason.MANUAL.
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
                // SEQUENTIAL turns into SHUFFLE and any other mode back into SEQUENTIAL, each with
                // a toast naming the new state.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                String msg;
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; for example, a press
                // in ONE_TRACK switches to ALL_TRACKS and shows repeating_all_songs.
                switch (repeatMode) {
                    case OFF:
                        msg = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, msg);
                        break;
                    case ONE_TRACK:
                        msg = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, msg);
                        break;
                    case ALL_TRACKS:
                        msg = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, msg);
                        break;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {

        boolean success;
        // The item id is the list row position set by onCreateContextMenu, and listOffset is added
        // to get the playlist index; for example, row 3 with listOffset 2 acts on track 5. An id
        // of -1 carries no row and is left to super.
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            menuItemIndex += listOffset;
            int groupId = item.getGroupId();
            // Groups 1 to 4 check the same enable flags that decide whether onCreateContextMenu
            // adds those entries, so a disabled action does nothing even if chosen.
            if (groupId == 1) {
                if (ringtoneEnabled) {
                    setRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
            } else if (groupId == 2) {
                if (notificationSoundEnabled) {
                    setRingtone(menuItemIndex,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
            } else if (groupId == 3) {
                if (alarmSoundEnabled) {
                    setRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
                }
            } else if (groupId == 4) {
                if (shareEnabled) {
                    // Share
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            // When buildNowPlayingText yields an empty string, the message falls
                            // back to listening_to with the app name. The chooser starts only when
                            // an intent was built, so a missing playlist or item only shows a
                            // toast.
                            String msg = buildNowPlayingText(audioItem);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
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
            } else if (groupId == 6) {
                // Get track info
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(menuItemIndex);
                    if (item2 != null) {
                        // pendingTrackItem must be set before showDialog(3), because
                        // onPrepareDialog for dialog 3 reads it to start the metadata request.
                        pendingTrackItem = item2;
                        showDialog(3);
                    }
                }
            } else if (groupId == 11) {
                // Cache
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(menuItemIndex);
                    if ((item2 != null) && item2.isCacheable()) {
                        // Live streams are not cached or downloaded. With the cache service bound
                        // the call is direct; otherwise a DOWNLOAD intent starts it. The third
                        // argument of download matches the AUTOPLAY extra: true for caching here,
                        // false for a plain download in group 12.
                        if (!item2.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.fennora.faridlatrach.extra.FROM_URI",
                                        item2.getUri());
                                intent.putExtra(
                                        "com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
            } else if (groupId == 12) {
                // Download
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(menuItemIndex);
                    if ((item2 != null) && item2.isCacheable()) {
                        if (!item2.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.getUri(), false,
                                        false);
                            } else {
                                Intent intent = new Intent(
                                        "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.fennora.faridlatrach.extra.FROM_URI",
                                        item2.getUri());
                                intent.putExtra(
                                        "com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
            } else if (groupId == 13) {
                // Cancel
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem item2 = playlist.getItem(menuItemIndex);
                    if (item2 != null) {
                        // Cancel the download
                        audioCacheService.cancelDownload(item2.getUri());
                    }
                }
            } else if (groupId == 14) {
                // Play
                playTrack(menuItemIndex);
            } else if (groupId == 15) {
                // Play
                playTrack(menuItemIndex);
            } else if (groupId == 16) {
                // Pause
                if ((audioService != null) && (playlist != null)) {
                    // Pause acts only when the row is the current track of the playlist the
                    // service holds; refresh and setAutoPlay(false) are applied before the pause
                    // intent is sent. Stop in group 17 uses the same check.
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(menuItemIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                }
            } else if (groupId == 17) {
                // Stop
                if ((audioService != null) && (playlist != null)) {
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(menuItemIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                }
            } else if (groupId == 18) {
                // Reset
                if ((audioService != null) && (playlist != null)) {
                    // Reset on the service's current track seeks to 0 and clears the cached
                    // progress; on any other row only the cached progress is cleared, which needs
                    // a bound cache service. The list redraws only when one of these happened.
                    boolean updateListAdapter = false;
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(menuItemIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItemUri(menuItemIndex),
                                    0);
                        }
                        updateListAdapter = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItemUri(menuItemIndex),
                                    0);
                            updateListAdapter = true;
                        }
                    }
                    if (updateListAdapter) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (groupId == 19) {
                // Delete
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(menuItemIndex);
                    if (item2 != null) {
                        // Delete from the cache
                        if (audioCacheService != null) {
                            // Delete goes to the bound cache service directly, or starts it with a
                            // DELETE intent carrying the item's URI.
                            audioCacheService.deleteItem(item2.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.fennora.faridlatrach.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.fennora.faridlatrach.extra.FROM_URI",
                                    item2.getUri());
                            startService(intent);
                        }
                    }
                }
            } else {
                // Handle other groups...
                return super.onContextItemSelected(item);
            }
            success = true;
        } else {
            success = super.onContextItemSelected(item);
        }

        return success;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        /* Controls for audio player */
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // With View.NO_ID as inflated id, the inflated root keeps the id from its own layout,
            // so its children are found by id below and later.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // An IllegalArgumentException from ColorParser leaves the layout's own
                        // colour in place.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Leave default color
                    }
                }
            }
        }

        /* Controllers for audio player */
        if (playButton == null) {
            // Each transport button and both mode boxes route clicks to onClick, which tells them
            // apart by view id.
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
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        /* Title bar options */
        if (themeIndex == -1) {
            // -1 marks an unset theme index, so a value already set is kept.
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar,
                    false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        /* Background image */
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio123819_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            /* Semi-transparent dark grey */
            frostingView.setBackgroundColor(0x7f333333);
        }


        /* Restore previous player state */
        boolean trackInfoStale = false;
        // Restores the keys written by onSaveInstanceState. A restored pendingTrackItem means a
        // track info request was in progress, which is treated as stale track info below.
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString(
                    "LastBad7Html");

            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            if (pendingTrackItem != null) {
                trackInfoStale = true;
            }

            trackInfoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");

            trackInfoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");

            trackInfoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");

            trackInfoYear = savedInstanceState.getString(
                    "TrackInfoYear");

            trackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");

            trackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString(
                    "StatusText");
            if (statusText != null) {
                // Re-applies the saved title, which also puts it back into statusText.
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");

        }

        /* Expand playlist (will notify and then call bindListAdapter when
         * finished expanding).
         */
        pendingInitialSelection = false;
        // When the manager is already loading or expanding, for example after a rotation, its
        // broadcasts will deliver the playlist and nothing is started here. Otherwise an
        // expandable playlist is requested from the manager, and a fixed one is built from the
        // resource arrays and bound at once.
        if (!Audio123819_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio123819_track_types, R.array.Audio123819_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 0 when track info is showing or was being fetched, else
                // 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
                loadPlaylist((showingTrackInfo || trackInfoStale)
                        ? 0L
                        : 86400000L);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Audio123819/playlist_576087_608504_123819")
                        .addTracks(this, R.array.Audio123819_track_files,
                         R.array.Audio123819_track_titles,
                         R.array.Audio123819_track_descriptions,
                         R.array.Audio123819_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        } else {
            /* Receiver will update player state */
            if (savedInstanceState == null) {
                // Recomputed only on a fresh start, since restored state already carries both
                // flags.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio123819_track_types, R.array.Audio123819_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio123819_PlaylistManager.isExpanding(this)) {
                // Before the options menu exists, showRefreshProgress only records
                // progressPending; onCreateOptionsMenu shows the spinner later.
                showRefreshProgress();
            }
        }

        /* Allow user to control volume via the volume keys */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        /* Banner */
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        /* Keep track of device rotation */
        WindowManager wm
                = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info
                = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Row position plus listOffset gives the playlist index; with no playlist or an invalid
        // index the menu stays empty, without even a header.
        int adapterPosition = info.position + listOffset;

        /* Verify adapter position is valid */
        if ((playlist == null) || !playlist.isValidIndex(adapterPosition)) {
            return;
        }

        /* Build context menu */
        AudioItem item = playlist.getItem(adapterPosition);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Items carry the raw row position as their id, not adapterPosition, because
            // onContextItemSelected adds listOffset again. Track info is offered only when the row
            // has an item.
            menu.add(6, info.position, 0,
                    R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled) {
            // isTelephonyAvailable also returns true when no TelephonyManager is found, so only
            // devices reporting PHONE_TYPE_NONE lose this entry.
            if (isTelephonyAvailable()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
        }
        if (notificationSoundEnabled) {
            menu.add(2, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundEnabled) {
            menu.add(3, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, info.position, 0,
                    R.string.audio_context_menu_share);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Ids 0, 2 and 3 are built here; any other id goes to super.
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                /* Track info */
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView, which onPrepareDialog fills and
                // onSaveInstanceState reads for the scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Audio123819ClickListener(this))
                        .setOnCancelListener(new Audio123819CancelListener(this))
                        .create();
                break;
            case 3:
                /* Getting track info */
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                // Dialog 3 is only an indeterminate wait dialog; the fetch itself is started by
                // onPrepareDialog, and cancelling goes through Audio123819CancelTaskListener.
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio123819CancelTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        /* Playback options menu */
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        /* Share */
        if (shareMenuEnabled) {
            // The share intent is built once here from the state at menu creation, so it reflects
            // what was playing at that moment.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(
                            "share_history.xml");
                    shareActionProvider.setShareIntent(
                            buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        /* Default options menu */
        menuInflater.inflate(R.menu.default_options_menu, menu);

        /* Refresh playlist item */
        if (needRefreshAction) {
            // The refresh item is kept only while needRefreshAction holds; a spinner requested
            // before the menu existed, recorded in progressPending, is shown now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        /* Pass through so parent can add its own menu items */
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {

        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        // The ticker is stopped, a running metadata task is cancelled with interruption, and the
        // pending item and service reference are dropped.
        if (progressTicker != null) {
            progressTicker.stop();
        }

        AudioService audioService2 = audioService;
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingTrackItem = null;

        audioService = null;

        /* Free resources */
        if (backgroundImage != null) {
            // Both drawables are cleared and the view reference dropped to release the background
            // image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onListItemClick(ListView l, View v,
                                   int position, long id) {
        // The row position is shifted by listOffset; a negative result starts nothing, but super
        // is still called.
        int adapterPosition = position + listOffset;
        if (adapterPosition >= 0) {
            playTrack(adapterPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding so bindListAdapter can restore it
                // from preferences when the expanded playlist arrives.
                saveListPosition();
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
                // Repeat choices count as handled only when a playlist exists; otherwise the item
                // falls through to ActionBarHelper and super.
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
                    AudioService audioService2 = audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        /* Allow helper to handle ActionBar events */
        if (!handled) {
            // Items not handled above go to ActionBarHelper first and then to super.
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        /* Allow super to handle remaining events */
        if (!handled) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // The list position is stored on every pause so bindListAdapter can restore it later;
        // configChanging is cleared, to be set again by onRetainNonConfigurationInstance.
        saveListPosition();
        configChanging = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == 2) {

            // Dialog 2 is filled only while showingTrackInfo is set and the view exists. The title
            // falls back to track_has_no_title; every other section shows or hides its heading,
            // divider and text together, hiding them when its string is null or empty.
            if (showingTrackInfo && (trackInfoView != null)) {

                /* Title */
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                /* Artist */
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                /* Album */
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                /* Year */
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                /* Shoutcast */
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                /* Description */
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null)
                        && (trackInfoDescription.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        /* Restore previous scroll position */
                        final ScrollView scrollView
                                = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until the ScrollView has laid out the new
                            // text.
                            scrollView.post(new Audio123819ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

            }
        } else if (id == 3) {
            /* Keep a reference to the playlist item we're getting track info
             * for.
             */
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                // For live streams the server status is queried only when the URI differs from
                // lastBadHtml; a URI equal to it shows empty metadata at once without a request.
                if (item.getType().isLiveStream()) {
                    /* Live stream: query the server status */
                    if (hasNewHtml(item.getUri())) {
                        pendingTrackItem = item;
                        final Audio123819PlaybackCallback callback
                                = new Audio123819PlaybackCallback(this, item);
                        final MetadataTask task = new MetadataTask(callback);
                        metadataTask = task;
                        task.execute(item.getUri());
                    } else {
                        showTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    final Audio123819TrackInfoCallback callback = new Audio123819TrackInfoCallback(this, item);
                    // Asset files are opened inside the APK by folder and file name; for example,
                    // folder "a" and file "b.mp3" give "a/b.mp3", while a null or empty folder
                    // uses the file name alone.
                    if (item.isAsset()) {
                        /* File is stored in the APK's assets */
                        final AssetInfoTask task = new AssetInfoTask(callback);
                        metadataTask = task;
                        try {
                            String fileName = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String path = ((folder == null) || "".equals(folder))
                                    ? fileName : folder + "/" + fileName;
                            final AssetFileDescriptor afd2
                                    = getAssets().openFd(path);
                            task.execute(afd2);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the request state is cleared before
                            // Audio123819TrackUpdater is posted for the item.
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Audio123819TrackUpdater(this, item));
                            }
                        }
                    } else {
                        /* Other files */
                        final StreamInfoTask task
                                = new StreamInfoTask(callback);
                        metadataTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, an error toast is posted instead of starting a request.
                if (handler != null) {
                    handler.post(new Audio123819TrackInfoErrorToast(this));
                }
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Each time the menu is shown, the sub-menu entries matching the stored shuffle and repeat
        // modes are checked; an unknown repeat mode checks repeat_mode_off.
        MenuItem parentMenuItem = menu.findItem(R.id.shuffle_mode);
        if (parentMenuItem != null) {
            SubMenu subMenu = parentMenuItem.getSubMenu();
            if (subMenu != null) {
                int childItemId;
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    childItemId = R.id.shuffle_mode_off;
                } else {
                    childItemId = R.id.shuffle_mode_on;
                }
                MenuItem childMenuItem = subMenu.findItem(childItemId);
                if (childMenuItem != null) {
                    childMenuItem.setChecked(true);
                }
            }
        }

        parentMenuItem = menu.findItem(R.id.repeat_mode);
        if (parentMenuItem != null) {
            SubMenu subMenu = parentMenuItem.getSubMenu();
            if (subMenu != null) {
                int childItemId;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        childItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        childItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        childItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        childItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem childMenuItem = subMenu.findItem(childItemId);
                if (childMenuItem != null) {
                    childMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        // For an expandable playlist the manager's status decides the step: EXPANDED starts a new
        // expansion, SAVED reloads with a one-day maximum age, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123819_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which applies it to the list view and then clears
        // it, so it is used once.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        /* Restore list position */
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The list state is kept in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // The item is saved only while a request is pending, so onCreate treats its presence as
        // stale track info and loads the playlist with age 0.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        // The key must match the one read back in onCreate.
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog only while it is showing; otherwise no
        // offset is written and onCreate falls back to 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);

        outState.putString("TrackInfoAlbum", trackInfoAlbum);

        outState.putString("TrackInfoArtist", trackInfoArtist);

        outState.putString("TrackInfoYear", trackInfoYear);

        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);

        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady",
                progressPending);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {

        super.onStart();

        AdManager.onActivityStarted(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeIndex);

        /* Update player type */
        streamMode = PodcastPreferences.getPlayerType(this);

        /* Connect to player */
        if (!connected && !bindRequested) {
            // bindRequested is set before binding so a later onStart does not bind again while the
            // first bind is pending; onStop clears both flags.
            bindRequested = true;
            Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // cacheBound holds bindService's result, so a failed bind is retried on the next
            // onStart.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        /* Player state */
        if (audioServiceReceiver == null) {

            // Each receiver is created and registered once per start; onStop unregisters it and
            // nulls the field so the next onStart registers it again.
            IntentFilter playerState
                    = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            playerState.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerState.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            playerState.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            playerState.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            playerState.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio123819$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, playerState);
            }
        }

        /* Ringtone state */
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneState
                    = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            setRingtoneState.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            setRingtoneState.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio123819$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneState);
            }
        }

        /* PlaylistManager messages */
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerState
                    = new IntentFilter("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerState.addAction("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerState.addAction("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerState.addAction("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerState.addAction("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.ERROR");
            playlistManagerState.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio123819$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerState);
            }
        }

        /* Progress */
        updateProgress();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {

        super.onStop();

        /* Save current playlist so we can resume playing later */
        if (playlistExpandable && !Audio123819_PlaylistManager.isSavingOrExpanding(this)) {
            // The playlist is saved only when it is expandable and the manager is not already
            // saving or expanding.
            savePlaylist();
        }

        /* Cancel sync task */
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        /* Disconnect from player */
        if (connected || bindRequested) {
            // Unbinding when connected or a binding is pending. Both flags are reset so the next onStart binds again.
            unbindService(playerConnection);
            connected = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // The cache service reference is dropped with the binding, so download and delete
            // requests fall back to intents until it is bound again.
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

        // Cached views are dropped and looked up again later; updateProgress sets the title from
        // the service only while trackTitleView is null.
        trackTitleView = null;
        seekBar = null;

        /* Remove progress while in background */
        hideRefreshProgress();

        AdManager.onActivityStopped(this);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService audioService2 = audioService;
    }

    /**************************************************************************
     * Private
     *************************************************************************/

    /**
     * Builds the "listening to" text for the given item.
     */
    private String buildNowPlayingText(AudioItem item) {
        // The text is the title with any artist, album and year in parentheses, then the URI for
        // linked items. For example, title "Song", artist "A" and album "B" give "Song (A, B)".
        // With no title, the URI alone is used; with no item, an empty string. A non-empty
        // result is wrapped in listening_to; an empty one is returned as is.
        String text;
        if (item != null) {
            text = item.getTitle();
            if ((text != null) && (text.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // With only a year present, title "Song" and year "1999" give "Song (1999)"; with
                // no details, the title stands alone.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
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
                    text = details + ")";
                }
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return (text.length() == 0) ? "" : getString(R.string.listening_to, text);
    }

    /**
     * Sets the item at the given index as ringtone, notification sound or
     * alarm sound.
     */
    private void setRingtone(int index, int type) {
        // Checks run in order: mounted external storage, a playlist, a valid index with an item,
        // not a live stream, and a phone for TYPE_RINGTONE; each failure shows its own toast. On
        // success SetRingtoneService receives the item, playlist folder and type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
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

    /**
     * Asks the playlist manager to load the saved playlist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The maximum age is passed through unchanged together with the playlist file name; the
        // manager's answers are handled by PlaylistManagerReceiver.
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123819.PlaylistManager.action.LOAD",
                null, this, Audio123819_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                "Audio123819_playlist.json");
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds the playlist to the list view and restores the list position.
     */
    void bindListAdapter(ListView listView) {
        // A null list view skips everything. The first call creates the PlaylistAdapter; later
        // calls put the new playlist into the existing adapter, which must therefore be a
        // PlaylistAdapter.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio123819));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // The position saved by saveListPosition is restored on every bind; with nothing
                // saved, both values default to 0, the top of the list.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // When an initial selection is pending, track 0 starts if the service is idle, or
            // paused on a different playlist. The flag is cleared either way, so this happens at
            // most once.
            if (pendingInitialSelection && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                pendingInitialSelection = false;
            }
        }
    }

    /**
     * Fills in the track info fields for the given item and server metadata.
     */
    void setTrackInfo(AudioItem item, LoadedTrack metadata) {
        // Full metadata adds the server's song title after a blank line and builds a five-line
        // status text; for example, status 0 gives metadata_status_offline and any other value
        // online. Null or empty metadata keeps the item title and clears the status text. Artist,
        // album and year are always emptied, so dialog 2 hides those sections.
        if ((metadata != null) && (metadata != LoadedTrack.empty())) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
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
     * Shows the track info for the given item on the UI thread.
     */
    void showTrackInfo(AudioItem item, LoadedTrack metadata) {
        // The request state is cleared before posting, so onSaveInstanceState no longer saves the
        // item and ItemReadyTaskAlt runs later on the handler's thread.
        metadataTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new ItemReadyTaskAlt(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon; nothing happens when the indicator
     * view is absent.
     */
    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            // Switching to SHUFFLE reshuffles the local playlist. The service's playlist is
            // reshuffled only when there is no local playlist or their orders differ, so a list
            // already in the local order is not shuffled a second time.
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if ((playlistMode == PlaylistMode.SHUFFLE)
                    && ((playlist == null) || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playlistMode);
        // The mode goes into shared preferences, which getPlaylistMode reads first; commit writes
        // synchronously.
        SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        // Menu choices pass null and show no toast; clicks on the indicator box pass a message.
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            // Unlike the shuffle mode, the repeat mode is set on the service itself rather than on
            // its playlist.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Shows either the play or the pause button.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing and the service holds this playlist; for example,
        // playing=true while the service plays another playlist still shows Play.
        boolean showPause = playing && isPlayingPlaylist();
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

    /**
     * Checks whether the given path is already in the offline cache.
     */
    boolean isCached(String path) {
        // False without a bound cache service or with a null or empty path; otherwise the cache
        // file for the path must exist on disk.
        return (audioCacheService != null) && (path != null) && (path.length() > 0)
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Checks whether the given URL differs from the last failed metadata
     * request.
     */
    boolean hasNewHtml(String url) {
        // A null URL is never new; while lastBadHtml is null, any other URL counts as new.
        return (url != null) && !url.equals(lastBadHtml);
    }

    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The adapter must already be bound, since the item at the index is read from it before
        // anything is sent. The service then gets the playlist, a refresh, auto-play off, and a
        // play intent carrying TRACK_INDEX.
        if (((AudioItem) getListAdapter().getItem(index) != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing trackTitleView lets updateProgress set the title from the service's
            // now-playing text.
            trackTitleView = null;
            // When not yet connected, the same play intent is used to bind; otherwise the progress
            // views are refreshed at once.
            if (!connected) {
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    /**
     * Updates the service's playlist with a newly loaded one, keeping the
     * current track where possible.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing happens. When the service holds a list that
        // is neither the activity's playlist nor a match for the new one, it is left alone and the
        // method returns early.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // The comparison is with the activity's playlist field, which
                // PlaylistManagerReceiver has already set to newPlaylist before calling.
                if (!servicePlaylist.isSameAs((Object) playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The current index is kept when its item is still the service's current item;
                    // otherwise the now-playing item is looked up in the new playlist, first as an
                    // item and then by URI, and -1 means no match. Only a valid index is applied.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        // Current track is not same URI
                        AudioItem nowPlayingItem = audioService.getCurrentItem();
                        if (nowPlayingItem != null) {
                            // 1st try to stay on same track
                            index = newPlaylist.indexOf(nowPlayingItem);
                            if (index == -1) {
                                // 2nd try to find the same URI
                                index = newPlaylist.indexOfUri(nowPlayingItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied into the new playlist before it is handed
                // over and refreshed.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one already shown instead of
     * queueing behind it; empty messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
        String name;
        // Only the three RingtoneManager types used by the context menu map to names; any other
        // value throws IllegalArgumentException.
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void setTimeTotal(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    final void setTimeCurrent(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to expand and save the playlist.
     */
    final void expandPlaylist() {
        // The manager gets a playlist with a name and modes but no tracks, set as its current
        // playlist; the track resource arrays and file name travel in the intent, and saving is
        // requested after expansion.
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123819.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio123819_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Audio123819/playlist_576087_608504_123819")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio123819_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio123819_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio123819_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123819_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio123819_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                    "Audio123819_playlist.json");
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideRefreshProgress runs, which PlaylistManagerReceiver does
            // after EXPANDED or an ERROR_EXPANDING error.
            showRefreshProgress();
        } else {
            // If the builder gives no playlist, a toast is shown and the existing playlist is
            // bound again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    final void setTrackTitle(String text) {
        // statusText mirrors the shown title; it is saved across recreation and compared with
        // no_track by AudioServiceReceiver.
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
        SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
        if (preferences != null) {
            // The stored name wins, defaulting to OFF, and valueOf throws on a stored name that is
            // not a RepeatMode. The playlist, service and OFF fallbacks apply only if
            // getSharedPreferences returned null.
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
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

    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
        if (preferences != null) {
            // Same order as getRepeatMode, with SEQUENTIAL as the default.
            playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));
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

    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // top is the first visible row's pixel offset, 0 when the list has no children, so
        // setSelectionFromTop can restore the exact scroll. Player state and current track are
        // added only when a playlist exists.
        int top = (firstChild == null) ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // Most UI updates depend on this: the service and playlist must both exist and the
        // playlist must match the service's.
        return (audioService != null) && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
    }

    private boolean isTelephonyAvailable() {
        TelephonyManager telephonyManager
                = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null)
                || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private Intent buildShareIntent() {
        String text = "";
        // The service's now-playing text is used unless it is empty or the no_track string, with a
        // remote item's URI appended. Without a service track, the playlist's current item is
        // described by buildNowPlayingText, and an empty result becomes listening_to with the app
        // name.
        if ((audioService != null) && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isRemote()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        String message = (text.length() == 0)
                ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex))
                : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    private void showRefreshProgress() {
        // Without the refresh menu item the request is kept in progressPending, and
        // onCreateOptionsMenu replays it once the item exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            /* Show progress once the action item exists */
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clears any deferred request too, so a later menu creation does not show a spinner that
        // is no longer wanted.
        progressPending = false;
    }

    /**
     * Updates the seek bar and time views from the player service.
     */
    final void updateProgress() {
        // The seek bar is looked up on every call because onStop nulls it. It is enabled only
        // while the service holds this playlist; its maximum comes from the duration, and a
        // position or duration of -1 shows 0:00.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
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
                    if (audioService.isPlaying()) {
                        // While playing, progressUpdater is posted on the seek bar to run after
                        // 1000 ms.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is installed on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListenerAlt(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Stores the current playlist to a file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123819.PlaylistManager.action.SAVE",
                null, this, Audio123819_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                "Audio123819_playlist.json");
        // The static current playlist is set before the SAVE intent is sent, since the intent
        // itself carries only the file name.
        Audio123819_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

}
