/*
 * onCreate either builds the playlist straight from the track resource arrays or, for an
 * expandable one, asks the playlist manager for a saved copy that arrives later through
 * Audio122635$PlaylistManagerReceiver. onStart binds AudioService and AudioCacheService and
 * registers three receivers, and onStop releases all of them. Playback hands the playlist to the
 * bound service and then sends it play, pause, stop, next or previous intents; the service's
 * broadcasts move the seek bar and title. Shuffle and repeat modes live in shared preferences and
 * are copied to both playlists. Track info is fetched while dialog 3 shows and displayed by dialog
 * 2 from the trackInfo fields.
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
 * List screen for one playlist. It shows the tracks, drives AudioService through intents and a
 * binding, and loads, expands and saves the playlist through Audio122635_PlaylistManager.
 */
public class Audio122635 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it; it decides whether the action bar offers home-as-up for
     * the "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    
    static boolean firstRun = true;

    /**
     * The controls stub is inflated first so that views from music_controls can be found by the
     * lookups that follow; the saved state is read before the playlist decision because
     * restoringTrackInfo changes the load request.
     */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // Inflate ViewStub for controls
        final ViewStub controlsViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsViewStub != null) {
            // The stub is filled with music_controls at run time, so the title, seek bar and
            // buttons of that layout exist only once this inflation has run.
            controlsViewStub.setLayoutResource(R.layout.music_controls);
            controlsViewStub.setInflatedId(View.NO_ID);
            View inflated = controlsViewStub.inflate();
            
            if(inflated == null) {
                // Inflation failed, so hide ViewStub
                controlsViewStub.setVisibility(View.GONE);
            } else {    
                TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // A color string that ColorParser rejects leaves the title at its default
                        // color.
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) { 
                        // Ignore illegal colors
                    }
                }
            }
        }
        
        // The buttons are kept in fields so updatePlayButtons can toggle them without searching
        // the view tree again.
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
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        // -1 marks the theme as not yet known, so it is resolved once per instance and reused by
        // onStart and the share text.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        
        final ActionBar actionBar = getSupportActionBar(); 
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        
        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122635_background_image);
        }
        view = findViewById(R.id.background_frosting);
        if (view != null) {
            // The ARGB value has alpha 0x7F, about half opaque, so the background image stays
            // visible under a dark gray layer.
            view.setBackgroundColor(0x7F333333);
        }
        
        // Restore state changes
        boolean restoringTrackInfo;
        // Everything read here was written by onSaveInstanceState; with no saved state all these
        // fields keep their defaults.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(KEY_LAST_BAD_7_HTML);
            String foo = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState
                .getParcelable(KEY_GETTING_TRACK_INFO);
            // A pending fetch counts as restoring track info even when the dialog itself was not
            // yet showing, which keeps the load request below at a maximum age of 0.
            restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            // The restored title goes through setTrackTitle so it is on screen before the service
            // reports again.
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }
        // Each new instance starts with pendingScroll false, so updateList only auto-plays once
        // something sets it.
        pendingScroll = false;
        // The manager is neither loading nor expanding, so the playlist is loaded or built here.
        if (!Audio122635_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandable playlists come from the manager and arrive later; the others are built
            // right here from the resource arrays.
            playlistExpandable = Playlist.isExpandable(this, 
                    R.array.Audio122635_track_types,
                    R.array.Audio122635_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to one day old unless track info is being restored
                requestPlaylistLoad(
                        (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L);
            } else {
                // The modes come from preferences, so a rebuilt playlist keeps the user's shuffle
                // and repeat choices.
                playlist = new PlaylistBuilder(this) 
                .setName("Audio122635/playlist_576087_608504_122635") 
                .addTracks(this, 
                        R.array.Audio122635_track_files,
                        R.array.Audio122635_track_titles,
                        R.array.Audio122635_track_descriptions,
                        R.array.Audio122635_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
                updateList(listView);
            }
        } else {
            // Only a fresh start recomputes expandability here; after a configuration change the
            // saved flags are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio122635_track_types,
                        R.array.Audio122635_track_files);
            }
            // An expansion started earlier is still running, so the refresh progress is
            // shown. It is deferred if the menu does not exist yet.
            if (Audio122635_PlaylistManager.isExpanding(this)) {
                // Playlist manager is still working, so show progress indicator
                showRefreshProgress();
            }
        }
        // The hardware volume keys act on the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    /**
     * Builds the share/now-playing line. Example: title "Song", artist "A", year "2001" gives
     * "Song (A, 2001)"; a shareable URI "u" makes it "Song (A, 2001) u". An empty title falls back
     * to the URI with no metadata. A null item or an empty label gives "". Otherwise the result is
     * wrapped in the listening_to format string.
     */
    private String nowPlayingText(AudioItem audioItem) {
        
        // Construct now playing text based on track title and metadata
        String trackName;
        if (audioItem != null) {
            trackName = audioItem.getTitle();
            if (trackName == null || trackName.length() == 0) {
                String trackUri = audioItem.getUri();
                if (trackUri != null && trackUri.length() > 0) {
                    trackName = audioItem.getUri();
                } else {
                    trackName = "";
                }
            } else {
                String artistName = audioItem.getArtist();
                String albumName = audioItem.getAlbum();
                String albumYear = audioItem.getYear();
                boolean haveArtist = (artistName != null && artistName.length() > 0);
                boolean haveAlbum = (albumName != null && albumName.length() > 0);
                boolean haveYear = (albumYear != null && albumYear.length() > 0);
                // Parts are joined with ", " in artist, album, year order. Example: no artist,
                // album "B" and year "1999" add " (B, 1999)" after the title.
                if (haveArtist || haveAlbum || haveYear) {
                    trackName += " (";
                    if (haveArtist) {
                        trackName += artistName;
                        if (haveAlbum) {
                            trackName += ", " + albumName;
                        }
                        if (haveYear) {
                            trackName += ", " + albumYear;
                        }
                    } else if (haveAlbum) {
                        trackName += albumName;
                        if (haveYear) {
                            trackName += ", " + albumYear;
                        }
                    } else if (haveYear) {
                        trackName += albumYear;
                    }
                    trackName += ")";
                }
                if (audioItem.isRemote()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += audioItem.getUri();
                }
            }
        } else {
            trackName = "";
        }
        return (trackName.length() > 0) ? getString(R.string.listening_to, trackName) : "";
    }
    
    /**
     * Checks in order that external storage is mounted, that a playlist and a valid item exist,
     * that the item is not a live stream and that a ringtone is only set on a device with
     * telephony; each failed check shows its own toast. On success SetRingtoneService does the
     * work in the background and reports through broadcasts caught by
     * Audio122635$SetRingtoneReceiver. type must be one of the three RingtoneManager types,
     * because getSoundTypeName throws IllegalArgumentException for any other value in the
     * live-stream and no-storage toasts.
     */
    private void setAsSound(int clickArrayIndex, int type) {
        
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(clickArrayIndex)) {
                    audioItem = playlist.getItem(clickArrayIndex);
                }
                if (audioItem != null) {
                    // Bail for live streams
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Start service to set ringtone in the background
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the manager service to load Audio122635_playlist.json, accepting a saved copy no older
     * than maxAge milliseconds; 86400000 is one day. The answer comes back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED to Audio122635$PlaylistManagerReceiver, which in the second case expands
     * the playlist instead.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio122635.PlaylistManager.action.LOAD",
                null,
                this,
                Audio122635_PlaylistManager.class);
        // Try to load the playlist file and check if it's expired
        intent.putExtra(
                "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                "Audio122635_playlist.json");
        intent.putExtra(
                "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }
    
    /**
     * Attaches the playlist to the list, creating the PlaylistAdapter on first use and otherwise
     * swapping its playlist, then returns the list to the row and pixel offset that
     * saveListPosition stored (row 0, offset 0 when nothing was saved). A null listView makes the
     * whole method do nothing.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_audio122635));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter(); 
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(KEY_LIST_INDEX, 0);
                int top = prefs.getInt(KEY_LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            // pendingScroll waits here until both a playlist and a bound service exist; it is
            // cleared only then, so a later call retries.
            if (pendingScroll) {
                if (playlist != null && audioService != null) {
                    boolean isPlaylistActive = playlist.matches(audioService.getPlaylist());
                    // && binds tighter than ||: this reads idle || (paused && this playlist not
                    // already active).
                    if (audioService.isIdle() || audioService.isPaused() && !isPlaylistActive) {
                        // Example: an idle service starts track 0; a service paused on another
                        // playlist starts track 0; a service paused on this playlist, or playing,
                        // starts nothing.
                        playTrack(0); 
                    }
                    pendingScroll = false;
                }
            }
        }
    }
    
    /**
     * Shows pause and hides play only when refreshImages is true and the service holds this
     * playlist; every other case shows play and hides pause, so callers pass false to force the
     * play button.
     */
    void updatePlayButtons(boolean refreshImages) {
        boolean isPlaying = refreshImages && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Ends a track info fetch: the task and pending item are cleared first, so onSaveInstanceState
     * no longer stores a pending fetch, then Audio122635PlayRunnable is posted on the activity's
     * handler with the result. onPrepareDialog also calls this with LoadedTrack.empty() to skip a
     * fetch.
     */
    void showTrackInfo(AudioItem itemWithInfo, LoadedTrack loadedTrack) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Audio122635PlayRunnable(this, itemWithInfo, loadedTrack));
        }
    }
    
    /** Fills the track info fields from an item and its stream metadata. */
    void setTrackInfo(AudioItem audioItem, LoadedTrack loadedTrack) {
        // LoadedTrack.empty() is compared by reference, so that shared instance counts as no
        // metadata just like null.
        if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (loadedTrack.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song title "Tune" give "Radio", a blank line,
                // then "Tune".
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // Five lines: online or offline depending on whether the status is non-zero, current
            // and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(loadedTrack.getCurrentListeners()),
                            Integer.valueOf(loadedTrack.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(loadedTrack.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(loadedTrack.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(loadedTrack.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Stream metadata carries no artist, album or year, so onPrepareDialog hides those three
        // rows after this method runs.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }
    
    /**
     * True only for a non-null value different from lastHtml. Null is never new.
     * onPrepareDialog uses this to decide whether to fetch stream info or show empty info at once.
     */
    boolean isNewHtml(String newHtml) {
        return (newHtml != null) && (!newHtml.equals(lastHtml));
    }
    
    /** Whether a cached copy of the given URI exists. */
    boolean isCached(String uri) {
        // The path comes from the bound cache service, so without a binding every URI reads as not
        // cached; a null or empty URI does too.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }
    
    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorView != null) {
            switch (mode) {
            case SEQUENTIAL:
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    
    /**
     * Applies the mode to the activity's playlist and to the service's copy, shuffling each when
     * SHUFFLE is chosen, then updates the icon, stores the mode under PLAYLIST_MODE and shows the
     * toast if one is given. Either playlist may be missing; the icon and preference change
     * regardless.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceCopy = null;
        if (audioService != null) {
            serviceCopy = audioService.getPlaylist();
        }
        if (serviceCopy != null) {
            serviceCopy.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist == null || !serviceCopy.hasSameOrder(playlist)) {
                    serviceCopy.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(
                "com.fennora.faridlatrach.AudioActivity", 
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getPlaylistMode called right after this returns
                // the new value.
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorView != null) {
            switch (mode) {
            case OFF:
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Unlike setPlaylistMode, the repeat mode goes to the service itself rather than to its
     * playlist copy; the activity's playlist and the REPEAT_MODE preference are updated as well.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(
                "com.fennora.faridlatrach.AudioActivity", 
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    
    /**
     * Starts the track at clickArrayIndex: the index is set on the activity's playlist, the
     * playlist is handed to the service and a play intent carrying TRACK_INDEX is sent. If the
     * service is not connected yet, the same intent is used to bind it; otherwise the controls
     * refresh at once. While audioService is null nothing plays, though the playlist's current
     * index still changes.
     */
    void playTrack(int clickArrayIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(clickArrayIndex);
        }
        // The item is read through the list adapter, so an adapter must already exist, which
        // updateList creates.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(clickArrayIndex);
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra(
                    "com.fennora.faridlatrach.extra.TRACK_INDEX",
                    clickArrayIndex);
            startService(intent);
            
            // Clearing the cached view makes the next updateControls rewrite the title with the new
            // now-playing text.
            trackTitleView = null;
            
            if( !serviceConnected ) {
                bindRequested = true;
                bindService(
                        intent, 
                        playbackConnection, 
                        Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }
    
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Example: with positionOffset 0, tapping row 3 plays playlist index 3; a negative index
        // is not played.
        final int clickArrayIndex = positionOffset + position;
        if (clickArrayIndex >= 0) {
            playTrack(clickArrayIndex);
        }
        super.onListItemClick(list, view, position, id);
    }
    
    /**
     * Hands a newly loaded or expanded playlist to the bound service. When the service holds a
     * different playlist that still matches the new one, the service's current track is found in
     * the new playlist, by item first and then by URI, and made its current index so playback
     * stays on the same track. A service playlist that does not match makes the method return
     * without touching the service. The service's player state is copied onto the playlist before
     * it is handed over.
     */
    void applyPlaylist(Playlist playlist) {
        if ((audioService != null) && (playlist != null)) {
            Playlist serviceCopy = audioService.getPlaylist();
            if (serviceCopy != null) {
                Playlist.prepareComparison();
                // This compares with the field this.playlist, not the parameter; the receivers
                // pass the field itself, so there both are the same object.
                if (!serviceCopy.isSameAs((Object) this.playlist)) {
                    // Don't switch audioService to an unrelated playlist
                    if (!serviceCopy.matches(playlist)) {
                        return;
                    }
                    int currentTrack = serviceCopy.getCurrentIndex();
                    // Index -1, or a service index whose item is not the service's current item,
                    // cannot be trusted, so the current item is searched for instead.
                    if (currentTrack == -1
                            || !AudioItem.isSame(serviceCopy.getItem(currentTrack), audioService.getCurrentItem())) {
                        // Find the service's current item in the new playlist
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = playlist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // When the track is not found (-1) the new playlist keeps its own current
                    // index.
                    if (playlist.isValidIndex(currentTrack)) {
                        playlist.setCurrentIndex(currentTrack);
                    }
                }
                // Carry over the service's player state
                playlist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
    }
    
    void applyPlaybackModes() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * Builds the share text. A service with a track gives listening_to around its now-playing text
     * (unless that text is no_track) plus the URI of a remote item; without a track, the
     * playlist's current item goes through nowPlayingText; when both give nothing, the app name is
     * shared. onCreateOptionsMenu gives the result to the share provider, and the share menu item
     * builds a fresh one when chosen.
     */
    private Intent createShareIntent() {
        
        // This local shadows the statusText field, which stays unchanged here.
        String statusText = "";
        if (audioService != null && audioService.hasTrack()) {
        
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 
                    && !trackTitle.equals(getString(R.string.no_track))) { 
                statusText += getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isRemote()) {
                if (statusText.length() > 0) {
                    statusText += " ";
                }
                statusText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            statusText = nowPlayingText(audioItem);
        }
        if (statusText.length() == 0) {
            statusText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
        }
        
        // Build the share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
        return shareIntent;
    }
    
    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String soundTypeName;
        
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            soundTypeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            soundTypeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            soundTypeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return soundTypeName;
    }
    
    /**
     * One Toast is reused, so a quick series of mode changes replaces the text on screen instead
     * of queuing several toasts.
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
    
    private void setTotalTime(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }
    
    /**
     * The view is looked up on first use; stopProgressTicker only acts once this lookup has
     * happened.
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /** Offset added to list positions to get playlist indices. */
    private int positionOffset;

    /**
     * Replaced by the manager's copy when a load or expansion finishes, and may be null until
     * then.
     */
    Playlist playlist;
    
    /**
     * Saved in onSaveInstanceState, read back in onRestoreInstanceState and applied once in
     * onResume, which then clears it.
     */
    private Parcelable listState;
    
    /** The string currently visible in the trackTitleView. */
    String statusText;
    
    /** The currently bound service, or null if there is no current connection. */
    AudioService audioService;
    
    /** The receiver for the broadcast to which the service posts status 
     * updates. */
    private Audio122635$AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceConnected and bindRequested together keep onStart and playTrack from binding twice;
     * onStop unbinds when either is set and clears both.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    
    private PlayerType streamType = PlayerType.STREAM;
    
    /** View shown in the track info dialog. */
    private View trackInfoView;

    /** Task that gets track information. */
    TrackInfoTask2 infoTask;
    
    /** AudioItem for which metadata have been requested. */
    AudioItem pendingItem;
    /**
     * Created with the activity, so runnables posted to it run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Each flag gates both the context menu entry and its action in onContextItemSelected.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareMenuEnabled = true;
    
    /** Toast for status updates. */
    private Toast toast = null;
    
    boolean dirty = false;
    
    boolean cacheConnected;
    
    /** Theme style from resources. */
    int themeStyle = -1;
    
    private ServiceConnection playbackConnection = new Audio122635PlaybackConnection(this);
    
    private ServiceConnection cacheConnection = new Audio122635CacheConnection(this);
    /**
     * Holds the result of bindService, so a bind that failed is tried again at the next onStart.
     */
    private boolean cacheBound = false;
    
    /** Broadcast receiver that listens to ringtone/notification/alarm setting
     * results. */
    private Audio122635$SetRingtoneReceiver setRingtoneReceiver;
    
    /** Receives broadcasts from the playlist manager. */
    private Audio122635$PlaylistManagerReceiver playlistManagerReceiver;
    
    private TextView timeTotalView;
    TextView currentTimeView;
    /**
     * Cancelled and cleared in onStop.
     */
    private TrackCacheSyncTask refreshTask;
    private boolean retainingConfig;
    /**
     * Preference keys for the first visible row and its pixel offset; saveListPosition writes them
     * and updateList reads them.
     */
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_LIST_TOP = "listTop";

    /**
     * progressUpdater is reposted every 1000 ms by updateControls while the service is playing.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new Audio122635BlinkRunnable(this));
    Runnable progressUpdater = new AudioProgressUpdater(this);
    
    /**
     * Set in onCreateOptionsMenu; null before the menu exists and when there is no refresh action,
     * in which case showRefreshProgress only records the request.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * A spinner request that came before the menu existed; onCreateOptionsMenu applies it. It is
     * saved across rotation.
     */
    private boolean progressWhenReady;
    
    /**
     * Only expandable playlists keep the refresh action in the menu.
     */
    private boolean needRefreshAction;
    private TextView trackTitleView;

    /**
     * URI of the last live stream whose status page failed; a stream with this URI gets empty info
     * instead of a new fetch. volatile so a write from another thread is seen on the main thread,
     * and it is saved under KEY_LAST_BAD_7_HTML.
     */
    volatile String lastHtml; 
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo"; 
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    
    /** Whether the track info dialog is showing. */
    boolean showingTrackInfo;
    
    /**
     * Looked up again by every updateControls call and cleared in onStop.
     */
    SeekBar seekBar;
    
    /**
     * Vertical scroll of the track info dialog, captured on save and restored through
     * TrackInfoScrollRestorer.
     */
    int trackInfoScrollY;
    /**
     * Text for the rows of the track info dialog; a null or empty field hides its whole row in
     * onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Decides whether onCreate loads or builds the playlist, whether onRestart reloads it and
     * whether onStop saves it.
     */
    private boolean playlistExpandable;
    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean pendingScroll;
    PlaylistLoader playlistLoader;
    private ImageView backgroundImage;
    private int displayRotation = -1;

    private boolean hasTelephony() {
        
        // Without a TelephonyManager, assume the device can be used as a phone
        TelephonyManager telephonyManager = 
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null 
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }
    
    /** Cache service, or null if not bound. */
    AudioCacheService cacheService;

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Only the playlists are compared, so this is also true while the service is paused or stopped
     * on this playlist.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist() ));
    }
    
    /**
     * Puts a spinner in the refresh item's place or, before the menu exists, sets
     * progressWhenReady so onCreateOptionsMenu calls back here.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }
    /**
     * Also drops a deferred request, so a menu created later shows the plain refresh button.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }
    
    /** Updates the seek bar from the current AudioService position. */
    final void updateControls() {
        // Looked up on every call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's maximum is the duration and its progress the position, so both use
                    // the service's unit.
                    seekBar.setMax(audioService.getDuration());
                    // Only the first call after trackTitleView is cleared, by playTrack or onStop,
                    // rewrites the title.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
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
                        // Posted on the seek bar's queue one second later, and only while the
                        // service is playing.
                        seekBar.postDelayed(
                                progressUpdater,
                                1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener each call replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio122635SeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * statusText is kept in step with the view so the title survives rotation under
     * KEY_STATUS_TEXT; the field is set even when the view is not inflated.
     */
    final void setTrackTitle(String trackTitle) {
        
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /** The saved playlist mode, falling back to the playlist, the service
     * or SEQUENTIAL. */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.fennora.faridlatrach.AudioActivity", 
                MODE_PRIVATE);
        if (prefs != null) {
            // With a preferences object the mode is never null here, since a missing key gives
            // SEQUENTIAL; the fallbacks below only run when getSharedPreferences returns null.
            mode = PlaylistMode.valueOf(
                    prefs.getString(
                            "PLAYLIST_MODE", 
                            PlaylistMode.SEQUENTIAL.name()));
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
     * Same lookup as getPlaylistMode, under REPEAT_MODE with OFF as the default.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.fennora.faridlatrach.AudioActivity", 
                MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(
                    prefs.getString(
                            "REPEAT_MODE", 
                            RepeatMode.OFF.name()));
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

    /** Saves the list view scroll index and current playlist info. */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int px;
        if (view == null) {
            px = 0;
        } else {
            // Offset of the first visible row from the top of the list, negative when it is partly
            // scrolled off; updateList passes it to setSelectionFromTop.
            px = view.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putInt(KEY_LIST_INDEX, index);
                e.putInt(KEY_LIST_TOP, px);
                if (playlist != null) {
                    e.putString("playerState", playlist.getPlayerState().name());
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }
                e.commit();
            }
        }
    }

    void stopProgressTicker() {
        // Needs currentTimeView already looked up (setCurrentTime does that). Otherwise nothing
        // stops.
        if (progressTicker != null
                && currentTimeView != null) {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also rewinds the time label, even when no seek bar exists.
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
     * Starts an expansion: an empty playlist with the same name, modes and owner becomes the
     * manager's current playlist, and the EXPAND intent passes the four track array resource ids
     * and the file name and asks for a save afterwards. The result arrives as PLAYLIST_EXPANDED or
     * ERROR; the spinner shown here is hidden by PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio122635.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio122635_PlaylistManager.class);
        Playlist tempPlaylist = new PlaylistBuilder(this)
                .setName("Audio122635/playlist_576087_608504_122635") 
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        // If the builder gives null, no expansion starts and the current list is redrawn as it is.
        if (tempPlaylist != null) {
            Audio122635_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            // Pass the resource IDs of the track arrays
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio122635_track_files);
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 
                    R.array.Audio122635_track_titles);
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio122635_track_descriptions);
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                    R.array.Audio122635_track_types);
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", 
                    "Audio122635_playlist.json");
            intent.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                    true);
            startService(intent);
            // Show refresh progress on ActionBar
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
    
    /**
     * The intent carries only the file name; the playlist itself goes through the manager's static
     * current playlist, set just before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio122635.PlaylistManager.action.SAVE",
                null,
                this,
                Audio122635_PlaylistManager.class);
        intent.putExtra(
                "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                "Audio122635_playlist.json");
        Audio122635_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * Play sends TRACK_INDEX as the playlist's current index, or 0 without a playlist; pause and
     * stop go to the service only when it is bound. Prev and next go through the service when it
     * holds this playlist, otherwise they move the activity's own current index and redraw the
     * list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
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
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                RepeatMode mode = getRepeatMode();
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
                default:
                    break;
                }
            }
        }
    }

    /**
     * Item ids are list positions as added by onCreateContextMenu, and the group id picks the
     * action; id -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            int index = positionOffset + itemId;
            // The group ID identifies the chosen action
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneAllowed) {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationAllowed) {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareAllowed) {
                    Intent shareIntent;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            String text = nowPlayingText(selectedItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Opens the progress dialog; onPrepareDialog then starts the fetch for pendingItem.
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        selectedItem.getType().isLiveStream();
                        pendingItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;
            // Groups 11 and 12 download a cacheable, non-live item and differ only in the autoplay
            // flag; without a bound cache service the download is requested by intent.
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isCacheable()
                            && !selectedItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(selectedItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isCacheable()
                            && !selectedItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(selectedItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without one nothing happens.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        cacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both play the chosen track.
            case 14:
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            // Groups 16 and 17 pause or stop only when the chosen row is the current track of the
            // playlist the service holds.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Restarts the item from zero: the service seeks when it is the current track, and the
            // cache service's stored progress is reset; the list redraws only if one of these
            // happened.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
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
                return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Each entry's group id names its action and its item id is the row position, which
     * onContextItemSelected turns back into a playlist index. Rows outside the playlist get no
     * entries. The ringtone entry also needs telephony, matching the check in setAsSound.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterMenuInfo.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track info and 3 is an indeterminate progress dialog
     * whose cancel goes to TrackInfoTaskCancelListener; the content of 2 and the fetch behind 3
     * come from onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2:
            // Kept in a field because onPrepareDialog and onSaveInstanceState read its child
            // views.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoCloseListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this)).create();
            break;
        case 3: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TrackInfoTaskCancelListener(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share text given to the provider here is fixed at the moment the menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // Without a refresh action the item is removed and refreshMenuItem nulled, so the spinner
        // methods leave the menu alone.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the ticker, cancels a running info fetch with interruption and drops the background
     * image's drawables; bindings and receivers were already released in onStop.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (progressTicker != null) {
            progressTicker.stop();
        }
        AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * The shuffle items take effect but report unhandled, so ActionBarHelper and the superclass
     * still see them; repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so updateList can reopen the expanded list at the
            // same row.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        // Whatever the playlist, this shows the no_current_track toast and counts as handled.
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Runs each time dialog 2 or 3 is shown. For 2 it copies the trackInfo fields into the view,
     * hiding the heading, line and text of every empty row and restoring the description's scroll.
     * For 3 it starts the fetch that fits pendingItem: a metadata task for a live stream with a
     * new URI, an asset task for a bundled file and a stream info task for the rest; with no
     * pending item it posts TrackErrorToast.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows track_has_no_title instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Example: after setTrackInfo the artist, album and year are all "", so those
                // three rows are hidden and only the title, stream status and description can
                // show.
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
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted rather than run now, so the scroll happens after the dialog
                        // content has been laid out.
                        if (scrollView != null) {
                            // Restore the saved scroll position
                            scrollView.post(new TrackInfoScrollRestorer(this, scrollView));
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
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    // A live stream whose URI equals lastHtml gets empty info at once instead
                    // of a new fetch.
                    if (isNewHtml(audioItem.getUri())) {
                        pendingItem = audioItem;
                        TrackLoadHandler streamListener = new TrackLoadHandler(this, audioItem);
                        MetadataTask streamTask = new MetadataTask(streamListener);
                        infoTask = streamTask;
                        // The fetch runs in the background and its result goes to
                        // TrackLoadHandler; infoTask keeps it so onDestroy can cancel it.
                        streamTask.execute(new String[]{audioItem.getUri()});
                    } else {
                        showTrackInfo(audioItem, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = audioItem;
                    TrackInfoCallback30 infoListener = new TrackInfoCallback30(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                        infoTask = assetTask;
                        try {
                            String fileName = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and URI "a.mp3" open asset "music/a.mp3"; a
                            // null or empty folder opens "a.mp3".
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            // On failure the task and pending item are cleared before
                            // TrackInfoApplier is posted.
                            if (handler != null) {
                                handler.post(new TrackInfoApplier(this, audioItem));
                            }
                        }
                    } else {
                        StreamInfoTask fileTask = new StreamInfoTask(infoListener);
                        infoTask = fileTask;
                        fileTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackErrorToast(this));
            }
        }
    }

    /**
     * Checks the submenu item that matches the saved modes each time the menu opens; any shuffle
     * mode other than SEQUENTIAL checks shuffle on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int checkedId;
                switch (mode) {
                case OFF:
                    checkedId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    checkedId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    checkedId = R.id.repeat_mode_all;
                    break;
                default:
                    checkedId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return from stopped, an expandable playlist is refreshed: after an expansion it is
     * expanded again, after a save the saved file is loaded if no older than one day, and any
     * other status leaves it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio122635_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Only the list scroll state is read here; the rest of the saved state was read in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * listState is applied once and then cleared, so later resumes keep the user's own scroll.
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
     * Saves what onCreate reads back. pendingItem is stored only while a fetch is pending, and the
     * dialog scroll only while track info is showing with its view built; otherwise onCreate reads
     * trackInfoScrollY as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(KEY_LAST_BAD_7_HTML, lastHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Binds AudioService with a START intent unless it is bound or a bind is pending, binds the
     * cache service, and registers the three receivers only if not registered yet. It ends with
     * updateControls, which disables the seek bar while the service does not hold this playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
        // Read on every start so a changed preference takes effect.
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // Only a successful bind sets cacheBound, so onStop unbinds only what was bound.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio122635$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio122635$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio122635.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio122635$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateControls();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * refresh task, unbinds both services, unregisters the receivers and clears cached views,
     * releasing everything onStart set up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio122635_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (serviceConnected || bindRequested) {
            // A bind that is still in progress is unbound as well, since bindRequested alone is
            // enough.
            unbindService(playbackConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // With cacheService null, isCached reads false and the download and delete actions
            // fall back to intents until the next bind.
            cacheService = null;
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
        // Cleared so the next updateControls looks the views up again and rewrites the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
