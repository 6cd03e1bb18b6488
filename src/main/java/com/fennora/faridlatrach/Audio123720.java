/*
 * Shows one fixed playlist as a list screen with play, pause, previous, next, shuffle and repeat
 * controls, and drives a bound playback service and a bound cache service mostly by sending them
 * intents. The playlist either comes straight from resource arrays or, when expandable, from a
 * playlist manager service that loads, expands and saves it and answers with broadcasts that
 * install it in the `playlist` field. Three receivers are registered in onStart and removed in
 * onStop. They mirror the service's state into the seek bar, time labels, title and play/pause
 * buttons, but only while the service plays this activity's playlist. Shuffle and repeat modes
 * live in shared preferences and are pushed both to the local playlist and to the service's
 * playlist.
 */
package com.fennora.faridlatrach;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio123720 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Preference key under which savePlaylistState stores the playlist's current index next to the
     * list scroll position.
     */
    static final String CURRENT_TRACK_NUMBER = "currentTrack";
    // The amount of time between updates of the progress bar and the time indicators, in milliseconds.
    static final int PROGRESS_UPDATE_DELAY = 1000;
    /**
     * Preference key for the name of the playlist's player state, written by savePlaylistState
     * whenever a playlist exists.
     */
    static final String PLAYLIST_STATE = "playerState";

    /**
     * File name passed to the playlist manager on every load, expand and save request, so all
     * three act on the same stored playlist.
     */
    static final String PLAYLIST_FILENAME = "Audio123720_playlist.json";
    /**
     * Name given to every playlist this activity builds, both the one made directly from resources
     * and the skeleton handed to the manager for expansion.
     */
    static final String PLAYLIST_ID = "Audio123720/playlist_576087_608504_123720";

    // Context menu groups.
    private static final int CONTEXT_MENU_GROUP_RINGTONES = 1;
    /**
     * Group ids only pick the action in onContextItemSelected; within a group the menu item id
     * carries the list row position, which is turned back into a playlist index by adding
     * listOffset.
     */
    private static final int CONTEXT_MENU_GROUP_NOTIFICATIONS = 2;
    private static final int CONTEXT_MENU_GROUP_ALARMS = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_CACHE_NOW = 11;
    private static final int CONTEXT_MENU_GROUP_CACHE_LATER = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_CACHE = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY_NOW = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY_LATER = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE_NOW = 16;
    private static final int CONTEXT_MENU_GROUP_STOP_NOW = 17;
    private static final int CONTEXT_MENU_GROUP_RESET_POSITION = 18;
    private static final int CONTEXT_MENU_GROUP_DELETE = 19;

    // Dialog ids.
    private static final int ABOUT_DIALOG = 0;
    /**
     * Dialog ids for showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
     * refills it each time it is shown. The loading dialog is what starts the background task that
     * reads track details.
     */
    private static final int CONTEXT_MENU_ITEM_TRACK_INFO = 2;
    private static final int LOADING_ITEM_DETAILS_DIALOG = 3;

    /**
     * -1 means the theme has not been read yet; onCreate replaces it from ActionBarHelper, and
     * onStart and the share text reuse the value.
     */
    int themeIndex = -1;
    // Scroll state of the list view, saved in onSaveInstanceState and restored in onResume.
    private Parcelable listState;
    /**
     * Added to every list position before it is used as a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected alike, so all three agree on which track a row
     * means.
     */
    private int listOffset;
    /**
     * Preference keys for the first visible row and its pixel offset; written by savePlaylistState
     * and read back by refreshList.
     */
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    private Toast toast = null;

    // Indicates whether the service was successfully bound to.
    boolean isServiceBound = false;
    // Indicates whether we have called bindService.
    private boolean bindPending = false;
    // Stores the cache service if the service is bound.
    AudioCacheService cacheService;

    /**
     * Each flag controls both whether its context or options menu entry is added and whether a
     * selection of that entry is acted on.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareContextEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Receivers are created and registered in onStart only when null, then unregistered and
     * cleared in onStop, so each is registered at most once per start.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private CacheUpdateTask loadTask;
    /**
     * Whether the options menu keeps the refresh item; true whenever the playlist is expandable,
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Request for refreshList to start playback at track 0; refreshList clears it after checking
     * the service state. onCreate sets it false.
     */
    boolean needsPlaylistUpdate;
    /**
     * Whether the track resource arrays describe a playlist that the manager must expand; decides
     * between manager loading and building the playlist directly, and whether onStop and onRestart
     * talk to the manager.
     */
    private boolean playlistExpandable;
    /**
     * Refresh menu item kept so the progress spinner can be attached to it; null before the
     * options menu exists and whenever the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    private int lastRotationIndex = -1;

    private ImageView backgroundImage;

    /**
     * The playlist shown in the list; replaced wholesale when the manager broadcasts a loaded or
     * expanded playlist, and may be null until then.
     */
    Playlist playlist;
    PlaylistLoader playlistLoader;

    /**
     * Bound playback service, null until connected and again after onDestroy; most controls
     * silently do nothing while it is null.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheConnected;
    private ServiceConnection serviceConnection = new MainPlaybackConnection(this);
    static boolean sEnabled = true;
    private static HomeAsUpHelper sHelper = new HomeAsUpHelper();
    /**
     * Background task reading details for the track info dialog; cancelled in onDestroy and
     * cleared by postTrackInfo once results are handed to the UI thread.
     */
    TrackInfoTask2 infoTask;

    private View trackInfoView;
    /**
     * Track info fields hold what the track info dialog shows; they survive recreation through the
     * saved state bundle and onPrepareDialog hides any section whose field is null or empty.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; set before showing the loading dialog, saved across
     * recreation and cleared once results are posted or loading fails.
     */
    AudioItem pendingItem;
    /**
     * Set when a refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu then applies it.
     */
    private boolean progressPending;
    // Keep track of the last HTML.
    volatile String lastHtml;
    // Keep track of whether the activity is showing the "Track Info" dialog.
    boolean showingTrackInfo;
    boolean hasPendingInfo = false;
    // Handler for short-duration updates.
    private final Handler handler = new Handler();
    // Displays the duration of the current track.
    private TextView totalTimeView;
    // Displays the position of the current track.
    TextView currentTimeView;
    // The seek bar used to change the position of the track.
    SeekBar seekBar;
    // Progress update task that updates the seek bar and time indicators.
    ProgressTicker2 progressUpdater = new ProgressTicker2(new MainBlinkRunnable(this));
    // Displays the title of the current track.
    private TextView trackTitleView;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so it can be
     * saved and restored; the receivers compare it with the no_track string.
     */
    String statusText;
    /**
     * Both buttons are looked up lazily and cached; onCreate attaches this activity as their click
     * listener.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Posted on the seek bar with PROGRESS_UPDATE_DELAY by updateSeekBar while the service is
     * playing.
     */
    Runnable progressRunnable = new MainProgressUpdater(this);
    /**
     * Connection for the cache service; bindService's result is stored in cacheServiceBound so
     * onStop unbinds only after a successful bind.
     */
    private ServiceConnection playlistConnection = new MainCacheConnection(this);
    // Indicates whether bindService succeeded for the cache service.
    private boolean cacheServiceBound;
    private boolean retainingInstance;

    /**
     * Applies the mode to the local playlist, shuffling it when the mode is SHUFFLE, then to the
     * service's playlist, and finally updates the icon and preferences so getPlaylistMode reads
     * the new value.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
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
            if (mode == PlaylistMode.SHUFFLE) {
                // The service's list is shuffled on its own only when there is no local playlist
                // or its order differs from the freshly shuffled local one; a list already in the
                // same order is left as it is.
                if (playlist == null ? true : !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null, so switching from the overflow menu shows no toast, while the
        // indicator tap passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode other than SHUFFLE, including modes added later, shows the shuffle-off icon.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Unlike the shuffle mode, the repeat mode is set on the service itself, not on its playlist,
     * and then on the local playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // playing indicates whether the player is playing, NOT whether the Pause or Play button should be shown.
        // So if the state is Paused, playing will be false even though the user can resume playback by pressing
        // the Play button.
        boolean showPauseButton = playing && isPlayingPlaylist();
        // Looked up lazily because the controls come from a view stub inflated in onCreate.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            // Example: the service is playing but a different playlist, so playing is true while
            // isPlayingPlaylist is false; the Play button stays visible here.
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether a cached copy of the given URI exists on disk.
    boolean isCached(String uri) {
        // False while the cache service is unbound or the URI is null or empty; otherwise the
        // service maps the URI to a file path and only that file's presence is checked.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    boolean hasNewHtml(String html) {
        // True only for a non-null value that differs from lastHtml; for example lastHtml null and
        // a non-null URI gives true, the same URI gives false. onPrepareDialog uses this to choose
        // between fetching stream metadata and posting an empty result.
        return html == null ? false : html.equals(lastHtml) ? false : true;
    }

    /**
     * Moves the local cursor to the track, hands the whole playlist to the service and starts it
     * with the play action and the track index. Nothing is sent while the service is null or the
     * adapter has no item at that position.
     */
    void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(track);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", track);
                startService(intent);
                // Discard the state we knew of the previous track.
                trackTitleView = null;
                // When the service is not bound yet the same play intent is used to bind;
                // bindPending stops onStart from binding a second time before the connection
                // reports back.
                if (!isServiceBound) {
                    bindPending = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * A single Toast is reused, so a quick series of messages replaces the text on screen instead
     * of queuing one toast per message.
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

    /**
     * Checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and telephony available for ringtones only. The first failing check shows its own
     * toast; if all pass, SetRingtoneService receives the item, the playlist folder and the
     * ringtone type.
     */
    private void setAsRingtone(int index, int type) {
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (externalStorageAvailable) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Throws IllegalArgumentException for any type other than ringtone, alarm or notification; the
     * callers here pass only those three RingtoneManager constants.
     */
    private String getRingtoneTypeName(int type) {
        String result = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum age in
     * milliseconds; the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long expiration) {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123720.PlaylistManager.action.LOAD",
                null, this, Audio123720_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", expiration);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise gives the existing adapter the current
     * playlist, then restores the scroll position that savePlaylistState stored. Nothing happens
     * for a null list view.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123720));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore saved scroll position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending update restarts playback at track 0 when the service is idle, or when
            // it is paused on a different playlist. The flag is cleared either way, so this
            // happens at most once per request.
            if (needsPlaylistUpdate && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
                needsPlaylistUpdate = false;
            }
        }
    }

    // Modifies playlist based on the currently playing service.
    private static void applyPlaylist(Audio123720 context, Playlist playlist) {
        // Service and new playlist must both be present; otherwise neither the index nor the
        // service's playlist changes.
        if (context.audioService != null && playlist != null) {
            Playlist servicePlaylist = context.audioService.getPlaylist();
            // If null, no need to apply anything to the UI.
            if (servicePlaylist != null) {
                // Comparison state is prepared before the isSameAs and matches calls below.
                Playlist.prepareComparison();
                // Only when the service plays something other than the activity's current playlist
                // is the service's current track looked up in the new playlist. Example: the
                // service's index 3 still holds its current item, so index 3 is kept; if not, the
                // item is searched by equality and then by URI, say found at 5, and 5 becomes the
                // new playlist's current index.
                if (!servicePlaylist.isSameAs((Object) context.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        // An unrelated service playlist leaves the service untouched, so playback
                        // of another list is not replaced by this one.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 ||
                            !AudioItem.isSame(servicePlaylist.getItem(index),
                                    context.audioService.getCurrentItem())) {
                        AudioItem item = context.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A lookup that failed (-1) or an index outside the new playlist leaves its
                    // current index unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Always sync up to play state.
                playlist.setPlayerState(context.audioService.getState());
            }
            // Reached also when the service had no playlist at all, in which case the new one is
            // simply installed.
            context.audioService.setPlaylist(playlist);
            context.audioService.refresh();
        }
    }

    // Fills the track info fields for a live stream from its metadata.
    void setStreamTrackInfo(AudioItem item, LoadedTrack track) {
        // LoadedTrack.empty() is compared by identity, so only that shared instance counts as
        // having no metadata; any other track fills the stream details.
        if (track != null && track != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (track.getSongTitle().length() > 0) {
                // The song title goes below the item title after an empty line, e.g. title and
                // song title separated by two line separators.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and anything else as online; listener counts and
            // bitrate follow on separate lines in the shoutcast section of the dialog.
            trackInfoShoutcast = (track.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)) + lineSeparator
                    + getString(R.string.metadata_current_listeners,
                            Integer.valueOf(track.getCurrentListeners()),
                            Integer.valueOf(track.getUniqueListeners())) + lineSeparator
                    + getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(track.getPeakListeners())) + lineSeparator
                    + getString(R.string.metadata_max_listeners,
                            Integer.valueOf(track.getMaxListeners())) + lineSeparator
                    + getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate()));
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Streams have no artist, album or year, so these are emptied and onPrepareDialog hides
        // their sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the running task and pending item first, then hands the result to the UI thread
     * through the handler, so tasks can call this from a background thread.
     */
    void postTrackInfo(AudioItem item, LoadedTrack track) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new AltPlaybackTrackLoadedRunnable(this, item, track));
        }
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE disables
        // the ringtone entries.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only when both exist and the service's playlist is this activity's playlist; every
     * service broadcast and the previous/next buttons depend on this check.
     */
    final boolean isPlayingPlaylist() {
        boolean result = audioService != null &&
                playlist != null && playlist.isSameAs(audioService.getPlaylist());
        return result;
    }

    /**
     * Prefers the service's now-playing text (unless it is the no_track string) plus the URI of a
     * remote item; without a service track it uses the local current item; if both give nothing it
     * shares the app name. The ShareActionProvider receives the result when the menu is created.
     */
    private Intent buildShareIntent() {
        String listeningText = "";
        if (audioService != null && audioService.hasTrack()) {
            String displayTitle = audioService.getNowPlayingText();
            if (displayTitle != null &&
                    displayTitle.length() > 0 &&
                    !displayTitle.equals(getString(R.string.no_track))) {
                listeningText = getString(R.string.listening_to, displayTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isRemote()) {
                    if (listeningText.length() > 0) {
                        listeningText = listeningText + " ";
                    }
                    listeningText = listeningText + item.getUri();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                listeningText = buildListeningText(playlist.getCurrentItem());
            }
        }
        if (listeningText.length() == 0) {
            listeningText = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeIndex));
        }
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, listeningText);
        return result;
    }

    /**
     * Builds "title (artist, album, year)", leaving out empty parts, then appends the URI when
     * shouldShowUri allows it. Example: title "Song", artist "A", album "B" gives "Song (A, B)".
     * With only album "B" it gives "Song (B)". A missing title falls back to the bare URI. The
     * result is wrapped in listening_to unless it is empty.
     */
    private String buildListeningText(AudioItem item) {
        // Example: title "Song", no artist or album, year "1999" gives "Song (1999)"; for a remote
        // item a space and the URI follow, e.g. "Song (1999) " plus its URI, before the
        // listening_to wrapping.
        String listeningText = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                listeningText = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0) ? true : false;
                boolean hasAlbum = (album != null && album.length() > 0) ? true : false;
                boolean hasYear = (year != null && year.length() > 0) ? true : false;
                if (hasArtist || hasAlbum || hasYear) {
                    listeningText += " (";
                    if (hasArtist) {
                        listeningText += artist;
                        if (hasAlbum) {
                            listeningText += ", " + album;
                        }
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        listeningText += album;
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else { // hasYear is true
                        listeningText += year;
                    }
                    listeningText += ")";
                }
                if (item.isRemote()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    listeningText = item.getUri();
                }
            }
        }
        listeningText = (listeningText.length() > 0) ? getString(R.string.listening_to, listeningText) : "";
        return listeningText;
    }

    /**
     * If the menu is not built yet the request is remembered in progressPending and replayed by
     * onCreateOptionsMenu; otherwise the refresh item shows an indeterminate spinner as its action
     * view.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears the pending flag, so a spinner requested before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Changes the position of the SeekBar to the current track position, if a track is playing or paused.
     */
    final void updateSeekBar() {
        // Looked up each time because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // When another playlist or no service is active the bar is disabled and times, title
            // and buttons are left alone.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Null after playTrack or onStop, so the title is reloaded from the service
                    // only in those cases.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    // A position of -1 resets the bar and shows 0:00; a duration of -1 likewise
                    // shows 0:00 as the total.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    boolean isProgressing = audioService.isPlaying();
                    if (isProgressing) {
                        // Only a playing service gets the timed progress update; a paused one
                        // keeps the bar where it is.
                        seekBar.postDelayed(progressRunnable, PROGRESS_UPDATE_DELAY);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new AltVolumeSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    private void setTotalTimeText(String total) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(total);
        }
    }

    final void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Builds an empty playlist carrying only name, load mode, stored modes and owner, publishes it
     * as the manager's current playlist, then asks the manager to fill it from the four track
     * resource arrays and save it. The spinner shown here is hidden by the EXPANDED or
     * ERROR_EXPANDING broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123720.PlaylistManager.action.EXPAND",
                            null, getApplicationContext(), Audio123720_PlaylistManager.class);
        Playlist result = (new PlaylistBuilder(this))
                .setName(PLAYLIST_ID)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (result != null) {
            Audio123720_PlaylistManager.setCurrentPlaylist(result);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio123720_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio123720_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123720_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio123720_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * statusText is set even if the view is missing, so onSaveInstanceState can keep the text and
     * onCreate can put it back.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // The stored name defaults to OFF and is written by setRepeatMode; valueOf throws
            // IllegalArgumentException for a name RepeatMode does not have.
            result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // Same pattern as getRepeatMode, defaulting to SEQUENTIAL and written by
            // setPlaylistMode.
            result = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
     * Example: the first visible row is 12 and its top is scrolled 40 pixels above the list, so 12
     * and -40 are stored and setSelectionFromTop(12, -40) in refreshList puts the list back there.
     */
    private void savePlaylistState() {
        // Preserve list position and playlist state.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);
                if (playlist != null) {
                    editor.putString(PLAYLIST_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_NUMBER, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The static current playlist must be set before the service starts, because the save intent
     * carries only the file name and not the playlist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123720.PlaylistManager.action.SAVE",
                null, this, Audio123720_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio123720_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad check runs before the default back handling finishes the activity.
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * Play hands the local playlist to the service and starts its current index; previous and next
     * go through the service only when it plays this playlist, otherwise they just move the local
     * cursor and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
                    // Player type 0 is also what onStart sends when binding.
                    playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap switches back to
                // sequential.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves one step round the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF, showing
                // a toast for the new mode.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the row position set in onCreateContextMenu; -1 marks an item that is
        // not tied to a row and goes to the superclass. Every group handled here returns true,
        // even when its menu flag is off.
        boolean result = false;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_GROUP_RINGTONES:
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case CONTEXT_MENU_GROUP_NOTIFICATIONS:
                    if (notificationMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case CONTEXT_MENU_GROUP_ALARMS:
                    if (alarmMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;

                // Only records the item and shows the loading dialog; onPrepareDialog for that
                // dialog starts the task that reads the details.
                case CONTEXT_MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            pendingItem = selectedItem;
                            showDialog(LOADING_ITEM_DETAILS_DIALOG);
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_MENU_GROUP_SHARE:
                    if (shareContextEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem clickedItem = playlist.getItem(index);
                            if (clickedItem != null) {
                                String listeningText = buildListeningText(clickedItem);
                                if (listeningText.length() == 0) {
                                    listeningText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_MENU_GROUP_PLAY_NOW:
                    playTrack(index);
                    result = true;
                    break;

                case CONTEXT_MENU_GROUP_PLAY_LATER:
                    playTrack(index);
                    result = true;
                    break;

                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track; other rows are ignored.
                case CONTEXT_MENU_GROUP_PAUSE_NOW:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isPlayingThis = playlist.isSameAs(audioService.getPlaylist());
                            if (isPlayingThis) {
                                boolean isCurrentIndex = playlist.isCurrentIndex(index);
                                if (isCurrentIndex) {
                                    audioService.refresh();
                                    audioService.setAutoPlay(false);
                                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                            null, this, audioService.getClass());
                                    startService(pauseIntent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_MENU_GROUP_STOP_NOW:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isPlayingThis = playlist.isSameAs(audioService.getPlaylist());
                            if (isPlayingThis) {
                                boolean isCurrentIndex = playlist.isCurrentIndex(index);
                                if (isCurrentIndex) {
                                    audioService.refresh();
                                    audioService.setAutoPlay(false);
                                    Intent stopIntent = new Intent(audioService.getStopAction(),
                                            null, this, audioService.getClass());
                                    startService(stopIntent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;

                // For the current playing track the service seeks to 0 and the cache service's
                // stored progress is zeroed; for any other track only the stored progress is
                // zeroed. The list is redrawn so rows reflect the reset.
                case CONTEXT_MENU_GROUP_RESET_POSITION:
                    boolean needRefresh = false;
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean playingCurrent = false;
                            if (playlist.isSameAs(audioService.getPlaylist())) {
                                if (playlist.isCurrentIndex(index)) {
                                    playingCurrent = true;
                                    audioService.refresh();
                                    audioService.setAutoPlay(false);
                                    audioService.seekTo(0);
                                    if (cacheService != null) {
                                        cacheService.setProgress(playlist.getItemUri(index), 0);
                                    }
                                    needRefresh = true;
                                }
                            }
                            if (!playingCurrent && cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                                needRefresh = true;
                            }
                            if (needRefresh) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_MENU_GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem pendingDeleteItem = playlist.getItem(index);
                        if (pendingDeleteItem != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // is sent as an intent with the item URI, which also starts the
                            // service.
                            if (cacheService != null) {
                                cacheService.deleteItem(pendingDeleteItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
                                        pendingDeleteItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    result = true;
                    break;

                // Items that are missing, not cacheable or live streams are skipped. The only
                // difference from the later-download case is the final flag in the direct call and
                // the AUTOPLAY extra, true here and false there.
                case CONTEXT_MENU_GROUP_CACHE_NOW:
                    if (playlist != null) {
                        AudioItem pendingDownloadItem = playlist.getItem(index);
                        boolean invalidUri = pendingDownloadItem == null ||
                                !pendingDownloadItem.isCacheable() ||
                                pendingDownloadItem.getType().isLiveStream();
                        if (!invalidUri) {
                            if (cacheService != null) {
                                cacheService.download(pendingDownloadItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
                                        pendingDownloadItem.getUri());
                                downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_MENU_GROUP_CACHE_LATER:
                    if (playlist != null) {
                        AudioItem pendingDownloadItem = playlist.getItem(index);
                        boolean invalidUri = pendingDownloadItem == null ||
                                !pendingDownloadItem.isCacheable() ||
                                pendingDownloadItem.getType().isLiveStream();
                        if (!invalidUri) {
                            if (cacheService != null) {
                                cacheService.download(pendingDownloadItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
                                        pendingDownloadItem.getUri());
                                downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_MENU_GROUP_CANCEL_CACHE:
                    // Cancelling needs the bound service; no intent fallback exists for it.
                    if (playlist != null && cacheService != null) {
                        AudioItem pendingCancelItem = playlist.getItem(index);
                        if (pendingCancelItem != null) {
                            cacheService.cancelDownload(pendingCancelItem.getUri());
                        }
                    }
                    result = true;
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            // Item is not identifiable.
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The playback controls come from a stub; if inflation yields nothing the stub is hidden
        // and all control lookups below return null.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // INVALID_POSITION is -1, the same value as View.NO_ID, so the inflated controls get
            // no id of their own.
            stub.setInflatedId(AdapterView.INVALID_POSITION);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) stubView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // An unparseable colour leaves the title at its default colour.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Use the default.
                    }
                }
            }
        }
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIcon = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIcon != null) {
            shuffleIcon.setOnClickListener(this);
        }
        View repeatIcon = findViewById(R.id.indicator_repeat_box);
        if (repeatIcon != null) {
            repeatIcon.setOnClickListener(this);
        }
        // Restore themeIndex saved to disk.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar is themed with the themeIndex read above, so it must follow that
            // step.
            boolean supportsHomeAsUp = sHelper.shouldUseHomeAsUp(this, "list");
            ActionBarHelper.setupActionBar(actionBar, false, supportsHomeAsUp);
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                    getResources(),
                    R.drawable.audio123720_background_image);
        }
        View container = findViewById(R.id.background_frosting);
        if (container != null) {
            // ARGB colour with alpha 0x7F, about half opaque, laid over the background image.
            container.setBackgroundColor(0x7F333333);
        }
        boolean restoredPendingInfo = false;
        // Restores the track info dialog state, the title and the menu flags written in
        // onSaveInstanceState; a restored pending item marks that details were being loaded.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String html = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoredPendingInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every create, so recreating the activity never triggers the automatic start
        // at track 0 in refreshList.
        needsPlaylistUpdate = false;
        // While the manager is still busy no new load is started; the flags are defaulted only on
        // a fresh start, and an expansion in progress gets its spinner back.
        if (Audio123720_PlaylistManager.isLoadingOrExpanding(this)) {
            // Set default.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio123720_track_types,
                        R.array.Audio123720_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio123720_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio123720_track_types,
                    R.array.Audio123720_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, unless the
                // track info dialog was showing or pending, in which case 0 is passed.
                long expiration = 0;
                if (showingTrackInfo || restoredPendingInfo) {
                    expiration = 0;
                } else {
                    expiration = 24 * 60 * 60 * 1000; // one day
                }
                loadPlaylist(expiration);
            } else {
                // A non-expandable playlist is built right here from the four resource arrays with
                // the stored modes and shown at once, without the manager.
                playlist = (new PlaylistBuilder(this))
                        .setName(PLAYLIST_ID)
                        .addTracks(this,
                                R.array.Audio123720_track_files,
                                R.array.Audio123720_track_titles,
                                R.array.Audio123720_track_descriptions,
                                R.array.Audio123720_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                refreshList(listView);
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotationIndex = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes a list view context menu, which is the only view registered in
        // onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        // The header and items are added only for a valid index; the item ids store the raw row
        // position and onContextItemSelected adds listOffset back.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled) {
                // The ringtone entry also needs telephony, matching the check in setAsRingtone.
                if (hasTelephony()) {
                    menu.add(CONTEXT_MENU_GROUP_RINGTONES, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationMenuEnabled) {
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATIONS, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(CONTEXT_MENU_GROUP_ALARMS, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareContextEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case CONTEXT_MENU_ITEM_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                // The view is kept in trackInfoView so onPrepareDialog can fill it each time; both
                // OK and cancel run flag-resetting listeners.
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetFlagOnClick2(this))
                    .setOnCancelListener(new ResetFlagOnCancel2(this))
                    .create();
                break;

            // "Getting Track Info" dialog.
            case LOADING_ITEM_DETAILS_DIALOG:
                // Cancelling the progress dialog runs a listener that is given this activity.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancel2(this));
                break;

            case ABOUT_DIALOG:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets its intent only at menu creation, so its text reflects the track
        // at that moment; with sharing disabled the item is removed.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // A spinner requested while the menu did not exist is applied now that the refresh item is
        // available.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService serviceInstance = audioService;
        // Cancelling the info task and clearing pendingItem stop late results from touching this
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        if (progressUpdater != null) {
            progressUpdater.stop();
        }
        audioService = null;
        // Both the image and background drawables are dropped so the background picture is not
        // held by the destroyed views.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // A negative index is ignored; any other row starts playback of that track.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            // The scroll position is saved before expanding, so refreshList can restore it when
            // the expanded playlist arrives.
            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            // The repeat entries are marked handled only when a playlist exists; without one they
            // fall through to ActionBarHelper and the superclass.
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
        // Items not handled above go to ActionBarHelper, then to the superclass; true is returned
        // if any of them handled it.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (handled || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Scroll position and playlist state are saved on every pause, so they are current even if
        // the process is later killed.
        savePlaylistState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The track info dialog is refilled from the trackInfo fields only while showingTrackInfo
        // is set; each section's heading, line and text are shown together or hidden together.
        if (id == CONTEXT_MENU_ITEM_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    // Update dialog's contents.
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or null title shows the track_has_no_title string instead of a
                        // blank.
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
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the dialog has laid out
                                // the description text.
                                scrollView.post(new ScrollToRunnable5(this, scrollView));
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
        } else if (id == LOADING_ITEM_DETAILS_DIALOG) {
            // Picks how to read details: stream metadata for live streams, an asset file
            // descriptor for assets, and a stream info task for other URIs. With no pending item
            // an error runnable is posted instead.
            AudioItem item = pendingItem;
            if (item != null) {
                boolean live = item.getType().isLiveStream();
                if (live) {
                    String html = item.getUri();
                    // For a live stream the URI is what hasNewHtml compares; an unchanged one
                    // posts the empty track so the dialog shows only item title and description.
                    if (hasNewHtml(html)) {
                        pendingItem = item;
                        MainItemPlayCallback trackLoadCallback = new MainItemPlayCallback(this, item);
                        MetadataTask task = new MetadataTask(trackLoadCallback);
                        infoTask = task;
                        task.execute(html);
                    } else {
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = item;
                    ItemInfoCallback trackLoadCallback = new ItemInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(trackLoadCallback);
                        infoTask = task;
                        try {
                            String itemUri = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String relativeUri = itemUri;
                            // Assets live under the playlist folder when one is set: folder
                            // "audio" and URI "a.mp3" open "audio/a.mp3", while a null or empty
                            // folder opens the URI as it is.
                            if (folder != null && !"".equals(folder)) {
                                relativeUri = folder + "/" + itemUri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(relativeUri);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ItemLoadRunnable2(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(trackLoadCallback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable28(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Marks the submenu entry that matches the stored mode, so the menu reflects changes made
        // through the on-screen indicators.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int modeId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subItem = subMenu.findItem(modeId);
                if (subItem != null) {
                  subItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int modeId = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        modeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    default:
                        modeId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subItem = subMenu.findItem(modeId);
                if (subItem != null) {
                  subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded: an EXPANDED status expands again and a SAVED
        // status reloads the file with a one day maximum age; other statuses do nothing.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123720_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list once and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore saved scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags that the instance is being kept for a configuration change; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state stored here is also what onResume restores after recreation.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the track info dialog shows; otherwise the last
        // stored trackInfoScrollY is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        streamMode = PodcastPreferences.getPlayerType(this);
        // bindPending guards against binding twice when onStart runs again before the connection
        // callback arrives; the same flag is set by playTrack.
        if (!isServiceBound && !bindPending) {
            bindPending = true;
            Intent playIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // bindService's result is kept so onStop unbinds only a successful binding.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and sets it back to null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Brings the seek bar, times and buttons up to date with a service that may have changed
        // while the activity was stopped.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio123720_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // A bind still pending is unbound too, so the connection is not left registered when the
        // callback never arrived.
        if (isServiceBound || bindPending) {
            unbindService(serviceConnection);
            isServiceBound = false;
            bindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(playlistConnection);
            cacheServiceBound = false;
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Views are cleared so the next updateSeekBar and setTrackTitle look them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService serviceInstance = audioService;
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio123720 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Audio123720 localActivity = activity;
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Held for the receiver's lifetime; onStop unregisters the receiver before the activity
         * goes away.
         */
        final Audio123720 activity;

        public AudioServiceReceiver(Audio123720 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service plays this activity's playlist.
            boolean isPlaylistService = activity.isPlayingPlaylist();
            if (isPlaylistService) {
                if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                    intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    // The state name must be a PlayerState constant; valueOf throws for a null or
                    // unknown name.
                    PlayerState state = PlayerState.valueOf(stateName);
                    switch (state) {
                        case Stopped:
                        {
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressUpdater != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressUpdater.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            // After a stop the title is blanked unless it already shows the
                            // no_track text.
                            if ((activity.statusText != null) &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                            break;
                        case Playing:
                            // Playing refreshes the bar, which also schedules the progress
                            // updates, and stops the ticker with the time left visible.
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressUpdater != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressUpdater.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        // Paused starts the ticker, so the time display blinks at the paused
                        // position.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressUpdater != null) {
                                activity.progressUpdater.start();
                            }
                            break;
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressUpdater != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressUpdater.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            break;
                        default:
                            break;
                    }
                    // Every state change redraws the list, whatever the state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        int pos = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(pos);
                        activity.setCurrentTimeText(TimeFormatter.format(pos));
                    }
                } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String message = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                    // An empty text shows no_track; a non-empty one is blanked when the service is
                    // stopped and the current title is not no_track, matching the Stopped handling
                    // above.
                    if (message == null ||
                            message.length() == 0) {
                        message = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null) {
                            PlayerState state = activity.audioService.getState();
                            if ((state == PlayerState.Stopped) &&
                                    (activity.statusText != null) &&
                                    (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                                message = "";
                            }
                        }
                    }
                    activity.setTrackTitle(message);
                } else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
                        && "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio123720 activity;

        public PlaylistManagerReceiver(Audio123720 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // LOADED and EXPANDED install the manager's current playlist with the stored modes,
            // NOT_LOADED starts an expansion, and ERROR hides the spinner only for an expansion
            // failure.
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlaying = false;
                if (activity.audioService != null) {
                    // Decided against the old playlist before it is replaced: the service counts
                    // as playing it when it has no playlist or the same one.
                    if (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                        isPlaying = true;
                    }
                }
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist currentPlaylist = Audio123720_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    activity.playlist = currentPlaylist;
                    // The stored modes override whatever modes the loaded file carried.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    applyPlaylist(activity, activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // A loaded playlist is saved straight back after being adjusted.
                    activity.savePlaylist();
                    if (isPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    activity.updateSeekBar();
                    if (activity.audioService != null) {
                        if (activity.isPlayingPlaylist()) {
                            PlayerState state = activity.audioService.getState();
                            // A paused service gets the ticker started, as the Paused broadcast
                            // would.
                            if (state == PlayerState.Paused) {
                                if (activity.progressUpdater != null) {
                                    activity.progressUpdater.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                activity.expandPlaylist();
            } else if ("com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean isPlaying = false;
                if (activity.audioService != null) {
                    if (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                        isPlaying = true;
                    }
                }
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist currentPlaylist = Audio123720_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    activity.playlist = currentPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    applyPlaylist(activity, activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (isPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                // The spinner is hidden even when no current playlist was available.
                activity.hideRefreshProgress();
            } else if (!"com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.fennora.faridlatrach.Audio123720.PlaylistManager.broadcast.ERROR".equals(action)) {
                String code = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
                if (code != null) {
                    // The status must name a PlaylistStatus constant; valueOf throws otherwise.
                    PlaylistStatus status = PlaylistStatus.valueOf(code);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio123720 activity;

        public SetRingtoneReceiver(Audio123720 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

}
