/*
 * Activity that shows one audio playlist as a list, with playback controls, a seek bar and a
 * track-info dialog. In onCreate a fixed playlist is built straight from resource arrays. An
 * expandable one is requested from Audio122033_PlaylistManager, and PlaylistManagerReceiver
 * installs it later. onStart binds AudioService and AudioCacheService and registers three
 * receivers, and onStop undoes all of it. User actions become intents started on the service, and
 * the service's broadcasts come back through AudioServiceReceiver, which writes shared fields such
 * as seekBar, statusText and progressTicker. Shuffle and repeat modes live in a shared preferences
 * file. List scroll and player state go to the activity's own preferences.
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

public class Audio122033 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Dialog ids for showDialog and onCreateDialog. They only need to differ from each other, so
     * sharing values with the context menu ids below does not matter.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context menu group ids. onCreateContextMenu uses them as the item group and
     * onContextItemSelected switches on getGroupId().
     */
    private static final int CONTEXT_MENU_SET_AS_RINGTONE_ID      = 1;
    private static final int CONTEXT_MENU_SET_AS_MESSAGE_SOUND_ID = 2;
    private static final int CONTEXT_MENU_SET_AS_ALARM_SOUND_ID   = 3;
    private static final int CONTEXT_MENU_SHARE_ID                = 4;
    private static final int CONTEXT_MENU_TRACK_INFO_ID           = 6;
    private static final int CONTEXT_MENU_CACHE_AND_PLAY_ID       = 11;
    private static final int CONTEXT_MENU_CACHE_ID                = 12;
    private static final int CONTEXT_MENU_DELETE_CACHED_FILE_ID   = 13;
    private static final int CONTEXT_MENU_PLAY_ID                 = 14;
    private static final int CONTEXT_MENU_REPLAY_ID               = 15;
    private static final int CONTEXT_MENU_PAUSE_ID                = 16;
    private static final int CONTEXT_MENU_STOP_ID                 = 17;
    private static final int CONTEXT_MENU_RESET_ID                = 18;
    private static final int CONTEXT_MENU_CLEAR_CACHED_STATE_ID   = 19;
    /**
     * Name of the saved playlist file, sent to the manager for every load, expand and save
     * request.
     */
    private static final String PLAYLIST_FILENAME              = "Audio122033_playlist.json";
    /**
     * History file that the ShareActionProvider uses to rank share targets.
     */
    private static final String SHARE_HISTORY_FILENAME         = "share_history.xml";

    /**
     * Passed through PlaylistBuilder.setName both when the playlist is built from resource arrays and
     * when it is expanded, so both playlists use the same folder.
     */
    private static final String CACHE_FOLDER = "Audio122033/playlist_576087_608504_122033";

    private static final int DIALOG_TRACK_INFO = 2;

    static boolean enabledFlag = true;
    
    /**
     * Consulted in onCreate to decide whether the action bar shows home-as-up for the "list"
     * screen.
     */
    private static HomeAsUpHelper adHelper = new HomeAsUpHelper();

    // Handler-related.
    private final Handler uiHandler = new Handler();

    // Service-related.
    AudioService audioService;
    /**
     * Bound cache service. It is null before the cache connection sets it and again after onStop,
     * and then isCached returns false and the cache menu entries send intents instead.
     */
    AudioCacheService audioCacheService; 
    /**
     * Both connections go to bindService in onStart (the player one also in playTrack) and to
     * unbindService in onStop.
     */
    private ServiceConnection playerConnection = new PlayerConnection(this);
    private ServiceConnection cacheConnection = new Audio122033CacheConnection(this);
    /**
     * Holds bindService's return value, so onStop unbinds only after a bind that succeeded, and a
     * failed bind is retried on the next onStart.
     */
    private boolean cacheBound = false;
    boolean serviceReady;
    /**
     * onStart binds the player only when both this and serviceBindRequested are false. onStop
     * unbinds when either is set, then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    boolean restartPending;
    /**
     * Each receiver field is created and registered in onStart and unregistered and nulled in
     * onStop, so null means not registered.
     */
    private Audio122033$AudioServiceReceiver audioServiceReceiver;
    private Audio122033$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio122033$SetRingtoneReceiver setRingtoneReceiver;
    
    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper.getThemeId
     * and later calls pass it on.
     */
    int themeId = -1;
    
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;

    // Playlist-related.
    Playlist playlist;
    PlaylistLoader playlistLoader;

    // Playback-related.
    private boolean ringtoneEnabled = true;
    /**
     * These flags, with ringtoneEnabled above, each gate both a context menu entry in
     * onCreateContextMenu and its handler. shareProviderEnabled decides whether the options menu
     * keeps the share provider or removes the share item.
     */
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    /**
     * Overwritten from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;    

    // State-related.
    private boolean playlistExpandable;
    /**
     * needRefreshAction keeps the refresh item in the options menu; onCreate sets it when
     * playlistExpandable holds. refreshPending records a spinner request made before that item
     * existed.
     */
    private boolean needRefreshAction;
    private boolean refreshPending;

    // UI-related. 
    SeekBar seekBar;
    /**
     * These views are cached by the setters and also read by AudioServiceReceiver, so each use
     * checks for null.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * Last text passed to setTrackTitle. It is saved across recreation, and the service receiver
     * compares it with the no_track string.
     */
    String statusText;
    /**
     * When true, the next refreshTrackList may start track 0 and then clears it; onCreate sets it
     * false.
     */
    boolean pendingScrollToTrack;

    // Task-related.
    private CacheSyncTask13 metadataTask;
    
    // Track Info-related.
    private View trackInfoView;
    /**
     * Track-info dialog state, filled by setStreamTrackInfo or the info callbacks and saved and
     * restored with the instance. An empty field hides its section in onPrepareDialog.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum ;
    String trackInfoArtist ;
    String trackInfoYear ;
    String trackInfoShoutcast;
    String trackInfoDescription ;
    /**
     * isNewHtml compares a live stream's URI with this value, and an equal value skips the
     * metadata fetch. It is saved as "LastBad7Html".
     */
    volatile String lastMetadataHtml;
    int trackInfoScrollY;
    /**
     * The running track-info fetch. showTrackInfo clears it when a result arrives, and onDestroy
     * cancels it.
     */
    TrackInfoTask2 metadataFetchTask;
    /**
     * Track whose info is being fetched. onPrepareDialog reads it to start the fetch, and it is
     * saved with the instance so onCreate can tell a fetch was pending.
     */
    AudioItem pendingTrackInfoItem;

    // UI-related.
    private ImageButton playButton;
    /**
     * Looked up lazily by updatePlayPauseButtons and onCreate.
     */
    private ImageButton pauseButton;
    /**
     * Created once and reused, so each showToast replaces the text of the same toast instead of
     * queueing a new one.
     */
    private Toast toast = null;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null when that item is removed;
     * the spinner methods test it.
     */
    private MenuItem refreshMenuItem;

    // List-related.
    private Parcelable listState;
    /**
     * Added to every list row to get a playlist index. It is private and never assigned, so it
     * stays 0 and rows equal indexes.
     */
    private int positionOffset;
    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    // Progress updater-related.
    ProgressTicker2 progressTicker =
            new ProgressTicker2(new TimeBlinkCallback(this));
    /**
     * updateSeekBar posts this on the seek bar one second ahead while audioService.isPlaying() holds.
     */
    Runnable progressUpdater = new PlaybackProgressUpdater(this);

    /**
     * Builds the "listening to" text. With a non-empty getTitle() the label is getTitle(), then any non-empty
     * getArtist(), getAlbum() and getYear() joined by ", " in parentheses, then getUri() after a space when isRemote() holds.
     * Example: getTitle()="Song", getArtist() empty, getAlbum()="x", getYear()="y" gives "Song (x, y)". Without getTitle() the label
     * is getUri() alone. A null track or an empty label gives "", never null.
     */
    private String buildTrackLabel(AudioItem track)
    {
        String trackLabel = "";
        if ((track != null) && (track.getTitle() != null) && (track.getTitle().length() > 0))
        {
            trackLabel = track.getTitle();
            String memeTag1 = track.getArtist();
            boolean memeTag1Present = ((memeTag1 != null) && (memeTag1.length()> 0)) ? true : false;
            String memeTag2 = track.getAlbum();
            boolean memeTag2Present = ((memeTag2 != null) && (memeTag2.length()> 0)) ? true : false;
            String memeTag3 = track.getYear();
            boolean memeTag3Present = ((memeTag3 != null) && (memeTag3.length()> 0)) ? true : false;
            if (memeTag1Present || memeTag2Present || memeTag3Present)
            {
                trackLabel += " (";
                if (memeTag1Present)
                {
                    trackLabel += memeTag1;
                    if (memeTag2Present)
                    {
                        trackLabel += ", " + memeTag2;
                    }
                    if (memeTag3Present)
                    {
                        trackLabel += ", " + memeTag3;
                    }                    
                }
                else if (memeTag2Present)
                {
                    trackLabel += memeTag2;
                    if (memeTag3Present)
                    {
                        trackLabel += ", " + memeTag3;
                    }                                        
                }
                else if (memeTag3Present)
                {
                    trackLabel += memeTag3;
                }
                trackLabel += ")";                
            }
            if (track.isRemote())
            {
                if (trackLabel.length() > 0)
                {
                    trackLabel += " ";
                }
                trackLabel += track.getUri();
            }
        }
        else if ((track != null)  && (track.getUri() != null) && (track.getUri().length() > 0))
        {
            trackLabel = track.getUri();
        }
        // An empty label returns "" without the listening_to wrapper, so callers can test length()
        // and fall back to the app name.
        return (trackLabel.length() > 0) ? getString(R.string.listening_to, trackLabel) : "";
    }
    
    /**
     * Hands a track to SetRingtoneService for a RingtoneManager type. The checks run in order:
     * external storage mounted, playlist present, position accepted by playlist.isValidIndex, track.getType().isLiveStream()
     * false, and for TYPE_RINGTONE a phone radio. Each failure shows its own toast. type must be
     * TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, because getRingtoneTypeName throws for
     * anything else.
     */
    private void setAsRingtone(int position, int type)
    {
        // External storage is checked first, so a missing card is reported even when there is no
        // playlist.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            AudioItem track = null;
            if (playlist != null)
            {
                // An index that isValidIndex rejects leaves track null, which is reported below
                // with error_could_not_get_selected_item.
                if (playlist.isValidIndex(position))
                {
                    track = playlist.getItem(position);
                }
                if (track != null)
                {
                    // Items for which getType().isLiveStream() holds are refused with a toast naming the type, and
                    // nothing is sent to the service.
                    if (track.getType().isLiveStream())
                    {
                        String message = getString(
                            R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // A missing phone radio blocks only TYPE_RINGTONE; notification and alarm
                        // sounds are still sent.
                        if (!isTelephonyAvailable() && (type == RingtoneManager.TYPE_RINGTONE))
                        {
                            Toast.makeText(
                                this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", track);
                            // The playlist's getFolder() is sent along with the item.
                            intent.putExtra(
                                "com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                            // The service gets the item, the folder and the type in one intent.
                            // Nothing here waits for a result.
                            startService(intent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();                    
                }
            }
            else
            {
                Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }            
        }
        else
        {
            String message = getString(
                R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));            
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the manager to load PLAYLIST_FILENAME, with maxAge in the MAX_AGE_MILLISECS extra.
     * onCreate passes 86400000 (24 × 60 × 60 × 1000 ms, one day), or 0 when track info is pending,
     * and onRestart passes one day. PlaylistManagerReceiver handles PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAge)
    {
        Intent intent = new Intent(
            "com.fennora.faridlatrach.Audio122033.PlaylistManager.action.LOAD", null, this,
            Audio122033_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
    /**
     * Creates the PlaylistAdapter on the first call and afterwards only gives it the current
     * playlist. It then restores the scroll position written by savePlayerState and may start
     * track 0 when pendingScrollToTrack is set. A null listView does nothing.
     */
    void refreshTrackList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter listAdapter = new PlaylistAdapter(
                    this, playlist, R.layout.audio_list_row_audio122033);
                setListAdapter(listAdapter);
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop come from savePlayerState. On a first run both default to 0,
            // which shows the top of the list.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null)
            {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Starting track 0 needs the service. The flag is cleared either way, so this runs at
            // most once per request.
            if ((pendingScrollToTrack) && (playlist != null) && (audioService != null))
            {
                boolean needScroll =
                        playlist.matches(audioService.getPlaylist());
                // Starts track 0 when the service is idle, or when it is paused and
                // holds another playlist.
                if ((audioService.isIdle()) || ((audioService.isPaused()) && (!needScroll)))
                {
                    playTrack(0);
                }
                pendingScrollToTrack = false;
            }
        }
    }

    /**
     * Fill the track info fields from a track and its stream metadata.
     */
    void setStreamTrackInfo(AudioItem track, LoadedTrack metadata)
    {
        // LoadedTrack.empty() is compared by reference as the no-metadata value. For it, or for null,
        // only the track's getTitle() and getDescription() are used, and trackInfoShoutcast stays empty, which hides
        // that section in onPrepareDialog.
        if ((metadata != null) && (metadata != LoadedTrack.empty()))
        {
            // track must be non-null, because every path reads its getTitle() and
            // getDescription().
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                // A non-empty metadata.getSongTitle() goes below the track's getTitle(), separated by one blank
                // line.
                trackInfoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = track.getTitle();
            }
            // Five lines using the metadata_ strings: online or offline from getStatus() != 0, then
            // metadata_current_listeners with getCurrentListeners() and getUniqueListeners(), metadata_peak_listeners with getPeakListeners(),
            // metadata_max_listeners with getMaxListeners(), and metadata_bitrate with getBitrate().
            trackInfoShoutcast = new StringBuilder()
                .append((metadata.getStatus() != 0)
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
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
        }
        else
        {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // Stream tracks carry no tag data here, so artist, album and year are blanked and their
        // dialog sections hide.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    /**
     * Marks the fetch finished by clearing the task and the pending item, so onSaveInstanceState
     * no longer saves it. The dialog work is then posted to uiHandler instead of running inside
     * the caller.
     */
    void showTrackInfo(AudioItem track, LoadedTrack loadedTrack)
    {
        metadataFetchTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null)
        {
            uiHandler.post(new Audio122033ShowTrackInfoRunnable(this, track, loadedTrack));
        }        
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIcon(PlaylistMode mode)
    {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            switch(mode)
            {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }            
        }
    }

    /**
     * Set the playlist mode, and notify the user of the new
     * playlist mode.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage)
    {
        // Update playlists.
        if (playlist != null)
        {
            // The activity's playlist gets the mode first; for SHUFFLE it is also reshuffled with
            // shuffle().
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        // The service's playlist is updated on its own, since it can be a different object from
        // the activity's.
        Playlist copy = null;
        if (audioService != null)
        {
            copy = audioService.getPlaylist();
        }
        if (copy != null)
        {
            copy.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
            {
                if (playlist != null)
                {
                    // The service's playlist is reshuffled with its own shuffle() only when
                    // copy.hasSameOrder(playlist) is false or the activity has no playlist.
                    if (!copy.hasSameOrder(playlist))
                    {
                        copy.shuffle();
                    }
                }
                else
                {
                    copy.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);

        // Stored as PLAYLIST_MODE in the shared "AudioActivity" preferences. getPlaylistMode reads
        // it first, so the choice outlives the playlist object.
        SharedPreferences state = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (state != null)
        {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }  
        }
        if ((toastMessage != null) && (toastMessage.length() > 0))
        {
            showToast(toastMessage);
        }
    }

    /**
     * Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
     */
    void updateRepeatIcon(RepeatMode mode)
    {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            switch(mode)
            {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }            
        }
    }

    /**
     * Set the repeat mode, and notify the user of the new
     * repeat mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage)
    {
        // The service gets the mode directly through setRepeatMode, while setPlaylistMode reaches
        // the service only through its playlist.
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);            
        }
        updateRepeatIcon(mode);
        // Stored as REPEAT_MODE in the same preferences that getRepeatMode reads first.
        SharedPreferences state = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (state != null)
        {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }  
        }
        if ((toastMessage != null) && (toastMessage.length() > 0))
        {
            showToast(toastMessage);
        }
    }

    /**
     * Pause shows only when complete is true and the service plays this playlist, and play shows
     * otherwise. Callers pass false from the Paused and Stopped broadcasts, true from Playing and
     * Preparing, and audioService.isPlaying() from updateSeekBar. Buttons missing from the layout
     * are skipped.
     */
    void updatePlayPauseButtons(boolean complete)
    {
        boolean playingPlaylist = (complete && isPlayingPlaylist());
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playingPlaylist)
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
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playingPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the cache service has a local file for the given URI.
     */
    boolean isCached(String uri)
    {
        // False while the cache service is unbound or the URI is null or empty; otherwise the file
        // at getCacheFilePath(uri) must exist on disk.
        return ((audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
                (new File(audioCacheService.getCacheFilePath(uri)).exists()));
    }

    /**
     * Null counts as not new. Anything that differs from lastMetadataHtml, including any value
     * while it is still null, counts as new.
     */
    private boolean isNewHtml(String html)
    {
        return ((html != null) && (!html.equals(lastMetadataHtml)));
    }

    /**
     * Sets the playlist's current index, gives the playlist to the service and starts its play
     * action with TRACK_INDEX. The track is read through getListAdapter(), so refreshTrackList
     * must have set the adapter and position must be a row within it; a null item does nothing.
     */
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = null;
        track = (AudioItem) getListAdapter().getItem(position);
        if (track != null)
        {
            if (audioService!= null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
                intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
                startService(intent);

                // Cleared so that the next updateSeekBar looks the title view up again and writes
                // the service's getNowPlayingText() into it.
                trackTitleView = null;
                // When the player is not bound, the same play intent also binds it; otherwise the
                // seek bar is synced at once.
                if (!serviceBound)
                {
                    serviceBindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Align the service's playlist with a newly loaded playlist, keeping
     * the current track and player state, then hand it to the service.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist serviceCopy = audioService.getPlaylist();
            if (serviceCopy != null)
            {
                Playlist.prepareComparison();
                // Continues only if serviceCopy.isSameAs(playlist) holds, or if
                // serviceCopy.matches(newPlaylist) holds. Otherwise the service keeps its playlist.
                if (!serviceCopy.isSameAs(playlist))
                {
                    if (!serviceCopy.matches(newPlaylist))
                    {
                        return;
                    }
                    // Example: a service at index 4 whose item is the current item gives index 4.
                    // If its index is -1 and indexOf finds the current item at 7 in the new
                    // playlist, 7 is used.
                    int currentItemIndex = serviceCopy.getCurrentIndex();
                    // The service's own index is kept only when its item matches audioService.getCurrentItem()
                    // per AudioItem.isSame. Otherwise getCurrentItem() is searched in the new playlist, first as an
                    // item and then by its getUri(); -1 means it was not found.
                    if ((currentItemIndex == -1) ||
                            (!AudioItem.isSame(serviceCopy.getItem(currentItemIndex), audioService.getCurrentItem())))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            currentItemIndex = newPlaylist.indexOf(currentItem);
                            if (currentItemIndex == -1)
                            {
                                currentItemIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            currentItemIndex = -1;
                        }
                    }
                    // isValidIndex() rejects -1 and out-of-range indexes, which leaves the new playlist's
                    // selection as it was.
                    if (newPlaylist.isValidIndex(currentItemIndex))
                    {
                        newPlaylist.setCurrentIndex(currentItemIndex);
                    }
                }
                // Carries the service's PlayerState from getState() into the new playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist, which then simply gets the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Null or empty text shows nothing. Otherwise one lazily created short toast gets the new text
     * and is shown again.
     */
    private void showToast(String string)
    {
        if ((string != null) && (string.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(string);
                toast.show();
            }
        }
    }

    /**
     * Caches the view on the first lookup; without a time_total view in the layout nothing
     * happens.
     */
    private void setTotalTime(String time)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to the display strings used in the ringtone toasts; any
     * other type throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type)
    {
        String name = "";
        switch (type)
        {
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

    /**
     * The service receiver and updateSeekBar call this with TimeFormatter output or "0:00"; the
     * view is cached after the first lookup.
     */
    final void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * Builds a playlist with the saved modes and the class name, stores it through the static
     * Audio122033_PlaylistManager.setCurrentPlaylist before startService, and asks for the expanded result to be
     * saved. The intent carries only resource ids and the file name. PlaylistManagerReceiver hides
     * the spinner on PLAYLIST_EXPANDED, and on ERROR with status ERROR_EXPANDING.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent(
            "com.fennora.faridlatrach.Audio122033.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Audio122033_PlaylistManager.class);
        Playlist originalPlaylist = new PlaylistBuilder(this)
            .setName(CACHE_FOLDER)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
        if (originalPlaylist != null)
        {
            Audio122033_PlaylistManager.setCurrentPlaylist(originalPlaylist);
            intent.putExtra(
                "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122033_track_files);
            intent.putExtra(
                "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122033_track_titles);
            intent.putExtra(
                "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio122033_track_descriptions);
            intent.putExtra(
                "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122033_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();    
        }
        else
        {
            // When no playlist could be built, a toast is shown and the list is redrawn with
            // whatever playlist the activity holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshTrackList(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the receiver's no_track checks and
     * the saved state still see the latest title.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF. valueOf throws for a stored name that is not a
     * RepeatMode constant, and never returns null. So the fallbacks to the playlist, the service
     * and OFF apply only if getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences state =
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (state != null)
        {
            mode = RepeatMode.valueOf(
                state.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same pattern as getRepeatMode with PLAYLIST_MODE and a SEQUENTIAL default; the later
     * fallbacks apply only when there are no preferences.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        SharedPreferences state =
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (state != null)
        {
            mode = PlaylistMode.valueOf(
                state.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }        
        return mode;
    }

    /**
     * Stores the first visible row and its top offset; the offset is 0 when no row is visible.
     * Example: row 12 scrolled 30 px up stores listIndex 12 and listTop -30. With a playlist, it
     * also stores getPlayerState().name() as "playerState" and getCurrentIndex() as "currentTrack".
     */
    private void savePlayerState()
    {
        int listIndex =
            getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int listTop;
        if (child == null)
        {
            listTop = 0;
        }
        else
        {
            listTop = child.getTop();
        }            
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null)
        {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }  
        }
    }

    /**
     * True only when the service's playlist matches this activity's per playlist.matches. The service
     * receiver ignores every broadcast while this is false.
     */
    final boolean isPlayingPlaylist()
    {
        return ((audioService != null) && (playlist != null) &&
                (playlist.matches(audioService.getPlaylist())));
    }

    /**
     * A missing TelephonyManager counts as available. Only a device that reports PHONE_TYPE_NONE
     * counts as having no phone radio.
     */
    private boolean isTelephonyAvailable()
    {
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * While audioService.hasTrack() holds, the text comes from the service's getNowPlayingText(), skipping the no_track
     * placeholder, with getCurrentItem().getUri() appended when getCurrentItem().isRemote() holds. Otherwise it comes from
     * buildTrackLabel for the playlist's current item. The app name is the last fallback, so the
     * shared text is never empty.
     */
    private Intent createShareIntent()
    {
        String currentTrack = "";
        if ((audioService !=  null) && (audioService.hasTrack()))
        {
            String trackLabel = audioService.getNowPlayingText();
            if ((trackLabel != null) && (trackLabel.length() > 0) &&
                (!trackLabel.equals(getString(R.string.no_track))))
            {
                currentTrack = getString(R.string.listening_to, trackLabel);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && (item.isRemote()))
            {
                if (currentTrack.length() > 0)
                {
                    currentTrack += " ";
                }
                currentTrack += item.getUri();
            }                    
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            currentTrack = buildTrackLabel(playlist.getCurrentItem());                    
        }

        if (currentTrack.length() == 0)
        {
            String appName = ActionBarHelper.getAppName(this, themeId);
            currentTrack = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrack);
        return shareIntent;
    }

    /**
     * Without the menu item, the request is kept in refreshPending, and onCreateOptionsMenu
     * replays it once the item exists.
     */
    private void showRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
        {
            refreshPending = true;
        }
    }

    /**
     * Also clears refreshPending, so a request waiting for the menu is dropped.
     */
    final void hideRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * The seek bar is looked up on every call because onStop sets it to null. It is enabled only
     * while the service plays this playlist. getPosition() or getDuration() returning -1 shows 0:00.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if ((audioService != null) && (isPlayingPlaylist()))
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    // setMax comes before setProgress so the new position is not clamped to an
                    // older, smaller maximum.
                    seekBar.setMax(audioService.getDuration());
                    // The title is written only after trackTitleView was cleared, as playTrack and
                    // onStop do, which keeps a broadcast title from being overwritten on every
                    // call.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int progress = audioService.getPosition();
                    if (progress != -1)
                    {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    } 
                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    } 
                    if (audioService.isPlaying())
                    {
                        // 1000 ms gives one progress update per second while audioService.isPlaying()
                        // holds.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }                    
                // A new listener is attached on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio122033SeekBarListener(this));
                // Here button visibility follows isPlaying(), so a paused or preparing player
                // shows play.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // Disabled while the service is unbound or plays another playlist, so dragging
                // cannot seek a track from another playlist.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist reaches the manager through the static setCurrentPlaylist(), not through the intent, and it is
     * set before startService.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent(
            "com.fennora.faridlatrach.Audio122033.PlaylistManager.action.SAVE",
            null,
            this,
            Audio122033_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio122033_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(
        int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * play hands the playlist to the service and starts at the playlist's getCurrentIndex() index, or 0 without
     * a playlist, with PLAYER_TYPE 0. prev and next control playback only while the service plays
     * this playlist. Otherwise they move this playlist's selection and redraw the list.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(intent);                    
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(
                        audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {                                        
                        // Outside this playlist's playback, prev only moves the playlist's current
                        // index, and notifyDataSetChanged redraws the rows for the new index.
                        playlist.previous();
                        BaseAdapter listAdapter =
                                (BaseAdapter) getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(
                        audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {                                        
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter =
                                (BaseAdapter) getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // The shuffle box toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL, each with a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
                // with its own toast.
                RepeatMode mode = getRepeatMode();
                switch (mode)
                {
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
     * The item id carries the row and the group id the action. An id of -1 goes to the superclass.
     * Each known group runs its action and returns true, and unknown groups return the superclass
     * result. Example: Play on row 3 with offset 0 calls playTrack(3).
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean completed = false;
        int position = item.getItemId();
        if (position != -1)
        {
            position += positionOffset;
            switch (item.getGroupId())
            {
                // Play and replay both call playTrack on the same position.
                case CONTEXT_MENU_PLAY_ID:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_REPLAY_ID:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_STOP_ID:
                    // Stop, pause and reset act on the player only when the service holds this
                    // playlist and playlist.isCurrentIndex(position) holds.
                    if ((audioService != null) && (playlist != null))
                    {
                        if ((playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass()));
                        }
                    }
                    break;
                case CONTEXT_MENU_PAUSE_ID:
                    if ((audioService != null) && (playlist != null))
                    {
                        if ((playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass()));
                        }
                    }
                    break;
                case CONTEXT_MENU_RESET_ID:
                    if ((audioService != null) && (playlist != null))
                    {
                        boolean updated;
                        if ((playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            // Reset passes 0 to audioService.seekTo and to audioCacheService.setProgress for this
                            // track's getItemUri(position).
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            updated = true;
                        }
                        else if (audioCacheService != null)
                        {
                            // When the service is not playing this track, only the cached progress
                            // is reset. With no cache service either, nothing changes and the list
                            // is not redrawn.
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            updated = true;
                        }
                        else
                        {
                            updated = false;
                        }
                        if (updated)
                        {
                            BaseAdapter listAdapter =
                                    (BaseAdapter) getListAdapter();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_INFO_ID:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(position);
                        if (track != null)
                        {
                            track.getType().isLiveStream();
                            // Showing the progress dialog makes onPrepareDialog pick up
                            // pendingTrackInfoItem and start the fetch.
                            pendingTrackInfoItem = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);    
                        }
                    }
                    break;
                case CONTEXT_MENU_CACHE_AND_PLAY_ID:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(position);
                        if (track != null)
                        {
                            // Caching runs only when track.isCacheable() holds and track.getType().isLiveStream() does not.
                            // Without a bound cache service, the same request goes to
                            // AudioCacheService as a DOWNLOAD intent, with AUTOPLAY true for
                            // cache-and-play.
                            if ((track.isCacheable()) &&
                                    (!track.getType().isLiveStream()))
                            {
                                if (audioCacheService != null)
                                {
                                    // The third argument is true for cache-and-play and false for
                                    // cache-only, matching the AUTOPLAY extra in the intent sent
                                    // when the cache service is unbound.
                                    audioCacheService.download(track.getUri(), false, true);
                                }
                                else
                                {
                                    Intent intent = new Intent(
                                        "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", track.getUri());
                                    intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_CACHE_ID:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(position);
                        if (track != null)
                        {
                            if ((track.isCacheable()) &&
                                (!track.getType().isLiveStream()))
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(track.getUri(), false, false);
                                } 
                                else
                                {
                                    Intent intent = new Intent(
                                        "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", track.getUri());
                                    intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DELETE_CACHED_FILE_ID:
                    // Needs both a playlist and a bound cache service. Unlike the cache entries,
                    // no intent is sent when the service is unbound.
                    if ((playlist != null) && (audioCacheService != null))
                    {
                        AudioItem track = playlist.getItem(position);
                        if (track != null)
                        {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case CONTEXT_MENU_CLEAR_CACHED_STATE_ID:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(position);
                        if (track != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(track.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent(
                                    "com.fennora.faridlatrach.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_SET_AS_RINGTONE_ID:                        
                    // Each set-as entry checks its feature flag again, and setAsRingtone runs the
                    // storage, playlist, live-stream and radio checks.
                    if (ringtoneEnabled)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_SET_AS_ALARM_SOUND_ID:
                    if (alarmSoundEnabled)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_MENU_SET_AS_MESSAGE_SOUND_ID:
                    if (notificationSoundEnabled)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_SHARE_ID:
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem track = playlist.getItem(position);
                            if (track != null)
                            {
                                // Shares the chosen row's label, not the playing track's, and
                                // falls back to the app name as createShareIntent does.
                                String currentTrack = buildTrackLabel(track);
                                if (currentTrack.length() == 0)
                                {
                                    String appName = ActionBarHelper.getAppName(this, themeId);
                                    currentTrack = getString(R.string.listening_to, appName);
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, currentTrack);
                            }
                            else
                            {
                                Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();                    
                            }
                        }
                        else
                        {
                            Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);                            
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            completed = true;
        }
        else
        {
            completed = super.onContextItemSelected(item);
        }
        return completed;
    }

    /**
     * Wires the controls and action bar, restores the track-info and activity state from the
     * bundle, then gets the playlist. A manager already loading or expanding is left to finish. An
     * expandable playlist is loaded from file, and a fixed one is built and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Set the playback controls location.
        ViewStub placeholder =
            (ViewStub) findViewById(R.id.music_controls);
        if (placeholder != null)
        {
            placeholder.setLayoutResource(R.layout.music_controls);
            // View.NO_ID (-1) as the inflated id makes the inflated controls keep the id from
            // music_controls.
            placeholder.setInflatedId(-1);
            View controls = placeholder.inflate();
            if (controls == null)
            {
                placeholder.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle =
                    (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    // If ColorParser.parseColor throws IllegalArgumentException, the title keeps the color
                    // from the layout.
                    try
                    {
                        trackTitle.setTextColor(
                            ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Text color not changed.
                    }
                }
            }
        }
        
        // Set up playback controls.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);   
        }
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null)
        {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null)
        {
            next.setOnClickListener(this);
        }
        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null)
        {
            shuffle.setOnClickListener(this);
        }
        View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null)
        {
            repeat.setOnClickListener(this);
        }

        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(
                actionBar, false, adHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);                        
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        // Note: The setListAdapter() occurs in refreshTrackList().

        backgroundImage =
            (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122033_background_image);
        }
        View backgroundFrosting =
                findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        // Check whether we're recreating a previously destroyed instance.
        boolean startTrackInfo = false;
        // State is restored before the playlist request, so a pending or open track-info dialog
        // can force a fresh load with maxAge 0.
        if (savedInstanceState != null)
        {
            // restore track info state
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml =
                savedInstanceState.getString("LastBad7Html");
            String message = ("got mLastBad7Html: " + lastMetadataHtml);
            pendingTrackInfoItem = (AudioItem)
                savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
            {
                startTrackInfo = true;
            }
            trackInfoTitle =
                savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString(
                    "TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);
            // end: restore track info state
            statusText =
                savedInstanceState.getString("StatusText");
            // A saved title is written to the view right away; a null one leaves the layout text.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            //restore activity state
            refreshPending =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
            // end: restore activity state
        }        

        // Initialize activity variables.
        pendingScrollToTrack = false;        
        
        // Get the playlist.
        if (!Audio122033_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Example: with an expandable playlist, the saved file is accepted if at most 86400000
            // ms (one day) old. An open or pending track-info dialog drops that to 0.
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Audio122033_track_types,
                R.array.Audio122033_track_files);
            if (playlistExpandable)
            {
                // The default playlist can be replaced.
                needRefreshAction = true;
                long cacheTime = 86400000L;
                if ((showingTrackInfo) || (startTrackInfo))
                {
                    cacheTime = 0;
                }
                requestPlaylistLoad(cacheTime);
            }
            else
            {
                playlist = new PlaylistBuilder(this)
                    .setName(CACHE_FOLDER)
                    .addTracks(
                        this,
                        R.array.Audio122033_track_files,
                        R.array.Audio122033_track_titles,
                        R.array.Audio122033_track_descriptions,
                        R.array.Audio122033_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(getClass().getName())
                    .build();
                refreshTrackList(listView);                        
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                // A playlist can only be replaced on first invocation.
                playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio122033_track_types,
                    R.array.Audio122033_track_files);
                needRefreshAction = playlistExpandable;
            }
            // When Audio122033_PlaylistManager.isExpanding(this) holds, the spinner is requested again. The
            // menu may not exist yet, in which case only refreshPending is set.
            if (Audio122033_PlaylistManager.isExpanding(this))
            {
                showRefreshSpinner();
            }
        }

        // The hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ThemeHelper.apply(this);

        WindowManager wm =
            (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Items carry the raw row (info.position) as their item id and the action as their group id;
     * onContextItemSelected adds positionOffset again. Nothing is added without a playlist or for
     * a position that playlist.isValidIndex rejects. The ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(
        ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu coming from the list registered in onCreate, whose menuInfo
        // is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + positionOffset;
        if (playlist != null)
        {
            if (playlist.isValidIndex(position))
            {
                AudioItem track = playlist.getItem(position);
                if (track != null)
                {
                    menu.setHeaderTitle(track.getTitle());
                    menu.add(
                        CONTEXT_MENU_TRACK_INFO_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);
                }
                else
                {
                    // A null item still gets the set-as and share entries, but no track-info
                    // entry.
                    menu.setHeaderTitle(R.string.audio_context_menu_title);                    
                }
                if ((ringtoneEnabled) && (isTelephonyAvailable()))
                {
                    menu.add(
                        CONTEXT_MENU_SET_AS_RINGTONE_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled)
                {
                    menu.add(
                        CONTEXT_MENU_SET_AS_MESSAGE_SOUND_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled)
                {
                    menu.add(
                        CONTEXT_MENU_SET_AS_ALARM_SOUND_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled)
                {
                    menu.add(
                        CONTEXT_MENU_SHARE_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Each dialog is created once by the framework's showDialog path, and onPrepareDialog
     * refreshes it before every show. The track-info view is inflated here and kept in
     * trackInfoView for onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener13(this));
                dialog = progressDialog;
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new NegativeClickListener(this));
                builder.setOnCancelListener(new DismissListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater supportInflater = getSupportMenuInflater();
        supportInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built once here, so it shows the track as it was when the menu was
        // created.
        if (shareProviderEnabled)
        {
            MenuItem shareItem =
                    menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider =
                    (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName(SHARE_HISTORY_FILENAME);
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        supportInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction holds; a spinner requested before the
        // menu existed is shown now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending)
            {
                showRefreshSpinner();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the ticker, cancels any running track-info fetch, drops the service reference and
     * clears the background image drawables.
     */
    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (progressTicker != null)
        {
            progressTicker.stop();
        }

        AudioService service = audioService;

        if (metadataFetchTask != null)
        {
            metadataFetchTask.cancel(true);
            metadataFetchTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative playlist positions are ignored; any other click plays that row.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        if ((position + positionOffset) >= 0)
        {
            playTrack(position + positionOffset);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items not handled here go to ActionBarHelper, then to the superclass. The shuffle items
     * leave handled false, so they reach those handlers too after switching mode. The repeat items
     * count as handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.stop)
        {
            if (audioService!= null)
            {
                startService(new Intent(
                    audioService.getStopAction(),
                    null,
                    this,
                    audioService.getClass()));
            }
            handled = true;
        }
        else if (id == R.id.refresh)
        {
            // The scroll position is saved before expanding, so the refreshTrackList that follows
            // the expansion restores it.
            savePlayerState();
            expandPlaylist();
            handled = true;
        }
        else if (id == R.id.share)
        {
            startActivity(createShareIntent());
            handled = true;
        }
        else if (id == R.id.shuffle_mode_on)
        {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        }
        else if (id == R.id.shuffle_mode_off)
        {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        }
        else if (id == R.id.repeat_mode_off)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_single)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_all)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (id == R.id.goto_current_track)
        {
            if (playlist != null)
            {
                AudioService service = audioService;
            }
            Toast.makeText(this,
                R.string.no_current_track,
                Toast.LENGTH_LONG).show();
            handled = true;
        }
        if ((!handled) && (ActionBarHelper.handleOptionsItem(this, item)))
        {
            handled = true;
        }
        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    /**
     * Saves scroll and player state to the activity's preferences each time the activity leaves
     * the foreground; refreshTrackList reads them back.
     */
    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        super.onPause();
        savePlayerState();
        retainingConfig = false;
    }

    /**
     * For track info, each section's heading, line and text views are shown only when the matching
     * field is non-empty, and a missing title shows track_has_no_title. For the progress dialog,
     * the fetch for pendingTrackInfoItem starts here, and its callback later brings the result.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO)
        {
            if ((showingTrackInfo) && (trackInfoView != null))
            {
                TextView title =
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        title.setText(trackInfoTitle);
                    }
                    else
                    {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                    trackInfoView.findViewById(R.id.artist_line);                
                TextView artist =
                        (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null)
                    {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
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
                    if (artist != null)
                    {
                        artist.setVisibility(View.GONE);
                    }
                }
                View albumHeading =
                        trackInfoView.findViewById(R.id.album_heading);
                View albumLine =
                    trackInfoView.findViewById(R.id.album_line);                
                TextView album =
                        (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null)
                    {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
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
                    if (album != null)
                    {
                        album.setVisibility(View.GONE);
                    }
                }
                View yearHeading =
                        trackInfoView.findViewById(R.id.year_heading);
                View yearLine =
                    trackInfoView.findViewById(R.id.year_line);                
                TextView year =
                        (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null)
                    {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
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
                    if (year != null)
                    {
                        year.setVisibility(View.GONE);
                    }
                }
                View shoutCastHeading =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutCastLine =
                    trackInfoView.findViewById(R.id.shoutcast_line);                
                TextView shoutCast =
                    (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutCastHeading != null)
                    {
                        shoutCastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastLine != null)
                    {
                        shoutCastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutCast != null)
                    {
                        shoutCast.setText(trackInfoShoutcast);
                        shoutCast.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutCastHeading != null)
                    {
                        shoutCastHeading.setVisibility(View.GONE);
                    }
                    if (shoutCastLine != null)
                    {
                        shoutCastLine.setVisibility(View.GONE);
                    }
                    if (shoutCast != null)
                    {
                        shoutCast.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                    trackInfoView.findViewById(R.id.description_line);
                TextView description =
                    (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {                            
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null)
                    {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        ScrollView scroller =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null)
                        {
                            // Posted so it runs after the ScrollView has taken in the new
                            // description text.
                            scroller.post(new ScrollRunnable6(this, scroller));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null)
                    {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            // Fetch choice: MetadataTask when getType().isLiveStream() holds and isNewHtml(getUri()) is true,
            // AssetInfoTask when isAsset() holds, and StreamInfoTask otherwise.
            AudioItem track = pendingTrackInfoItem;
            if (track != null)
            {
                if (track.getType().isLiveStream())
                {
                    if (isNewHtml(track.getUri()))
                    {
                        pendingTrackInfoItem = track;
                        TrackListener callback = new TrackListener(this, track);
                        MetadataTask task = new MetadataTask(callback);
                        metadataFetchTask = task;
                        task.execute(track.getUri());                                        
                    }
                    else
                    {
                        // An unchanged getUri() shows the dialog with LoadedTrack.empty() instead of
                        // fetching again.
                        showTrackInfo(track, LoadedTrack.empty());
                    }
                }
                else
                {
                    pendingTrackInfoItem = track;
                    TrackInfoCallback15 callback = new TrackInfoCallback15(this, track);
                    if (track.isAsset())
                    {                                            
                        AssetInfoTask task = new AssetInfoTask(callback);
                        metadataFetchTask = task;
                        try
                        {
                            String assetLocation = track.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is prefixed with playlist.getFolder() unless that is null or
                            // empty. Example: getFolder()="a" with getUri()="b.mp3" opens "a/b.mp3".
                            if ((folder != null) && (!"".equals(folder)))
                            {
                                assetLocation = folder + "/" + assetLocation;
                            }
                            // AssetManager.openFd throws IOException for a missing asset and for
                            // an asset stored compressed.
                            AssetFileDescriptor assetFd = getAssets().openFd(assetLocation);
                            task.execute(assetFd);
                        }
                        catch (IOException e)
                        {
                            // On failure the fetch state is cleared before TrackPrepareTask is
                            // posted with the track, so nothing treats the fetch as still running.
                            e.printStackTrace();
                            metadataFetchTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null)
                            {
                                uiHandler.post(new TrackPrepareTask(this, track));
                            }
                        }
                    }
                    else
                    {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        metadataFetchTask = task;
                        task.execute(track.getUri());                                                                    
                    }
                }
            }
            else
            {
                // With no pending track, for example after showTrackInfo cleared it,
                // ShowTrackInfoErrorTask is posted.
                if (uiHandler != null)
                {
                    uiHandler.post(new ShowTrackInfoErrorTask(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entry that matches the saved modes. Any mode other than SEQUENTIAL checks
     * shuffle on, and an unlisted repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleModeItem =
                menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null)
        {
            SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeMenu != null)
            {
                int id;
                PlaylistMode shuffleMode = getPlaylistMode();
                if (shuffleMode == PlaylistMode.SEQUENTIAL)
                {
                    id = R.id.shuffle_mode_off;
                }
                else
                {
                    id = R.id.shuffle_mode_on;
                }
                MenuItem selectedShuffleModeItem = shuffleModeMenu.findItem(id);
                if (selectedShuffleModeItem != null)
                {
                    selectedShuffleModeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null)
        {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null)
            {
                int id;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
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
                }
                MenuItem selectedRepeatModeItem = repeatModeMenu.findItem(id);
                if (selectedRepeatModeItem != null)
                {
                    selectedRepeatModeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);                
    }

    /**
     * For an expandable playlist, returning from stopped reacts to the manager's status: EXPANDED
     * expands again, SAVED reloads the file if at most a day old, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio122033_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * The list state is applied in onResume, which runs after this, and is then dropped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState =
                savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }        
        AdManager.onActivityResumed(this);
    }

    /**
     * retainingConfig stays true until the next onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key onCreate reads back. The list state is also kept in the listState field.
     * The track-info scroll offset is refreshed only while the dialog is showing and its view
     * exists, and the last value is saved otherwise.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Saved only while a fetch is pending; on recreation onCreate sees it and requests a fresh
        // playlist load.
        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable(
                    "GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString(
                "LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) &&
                (trackInfoView != null)) // if currently visible
        {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) 
            {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString(
            "TrackInfoTitle", trackInfoTitle);
        outState.putString(
            "TrackInfoAlbum", trackInfoAlbum);
        outState.putString(
            "TrackInfoArtist", trackInfoArtist);
        outState.putString(
                "TrackInfoYear", trackInfoYear);
        outState.putString(
            "TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString(
                "TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player with a START intent and PLAYER_TYPE 0 only when no bind is outstanding,
     * binds the cache service, and registers the three receivers. Each receiver is registered only
     * while its field is null, so repeated starts never register one twice. updateSeekBar runs
     * last to sync the controls with the service.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getPlayerType(this);
        if ((!serviceBound) && (!serviceBindRequested))
        {
            serviceBindRequested = true;
            Intent intent = new Intent(
                "com.fennora.faridlatrach.audio.action.START",
                null,
                this,
                AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound)
        {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio122033$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }            
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio122033$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter =
                new IntentFilter("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio122033$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless Audio122033_PlaylistManager.isSavingOrExpanding(this) holds. It unbinds
     * when bound or binding and resets both bind flags so the next onStart binds again. Cached views are
     * set to null so the next start looks them up again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable)
        {
            if (!Audio122033_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }
        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (serviceBound || serviceBindRequested)
        {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            // audioCacheService is nulled with the unbind, so isCached returns false and the cache
            // menu entries send intents until the next bind.
            audioCacheService = null;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;            
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService localService = audioService;
        
    }
}
