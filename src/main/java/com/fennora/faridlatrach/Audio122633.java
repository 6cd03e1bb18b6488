/*
 * Runs a list screen for one fixed set of audio tracks: it lists them, drives playback through a
 * bound AudioService, and offers caching, sound-setting, sharing and track-info actions for each
 * row. The UI keeps its own Playlist in the playlist field. When the track resources are
 * expandable, Audio122633_PlaylistManager loads or expands that list, handing it over through its
 * static current-playlist slot and replying with broadcasts to the playlist receiver; otherwise
 * onCreate builds the list directly. Controls act on the service only while hasActivePlaylist
 * finds that the service holds a matching list, and playTrack, onClick and syncPlaylist upload the
 * UI list before playing. onStart binds the services and registers the receivers, and onStop
 * undoes each of these, so the receivers that call the static helpers are live only between those
 * two callbacks.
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
 * The class Audio122633 provides a playlist activity.
 * Once a playlist has been set, it provides basic media playback control,
 * playlist navigation, and the ability to set items as ringtones, 
 * notifications, and alarms.
 */
public class Audio122633 extends SherlockListActivity implements View.OnClickListener {

    /** User interface copy of the playlist */
    Playlist playlist;
    /**
     * Holds the screen rotation, read from the default display at the end of onCreate; it is -1
     * until then.
     */
    private int displayRotation = -1;
    
    static boolean enabled = true;
    
    /**
     * One helper is shared by every instance; onCreate asks it whether the action bar should show
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    
    /** Theme index, -1 until it has been read */
    int themeIndex = -1;
    
    /**
     * Created and registered in onStart only when null, then unregistered and set back to null in
     * onStop, so at most one instance is registered at a time.
     */
    private Audio122633$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private Audio122633RefreshTask expandTask;
    /**
     * Holds the last stream URI whose metadata counts as already read; hasNewHtml compares against
     * it, and onSaveInstanceState and onCreate carry it across recreation under SAVED_HTML_PARAM.
     * It is volatile, so a write from another thread is visible to the UI thread.
     */
    volatile String lastHtml;
    /**
     * Requests that track 0 start once both the list and the service exist. onCreate clears it and
     * updateListAdapter consumes it.
     */
    boolean pendingAutoPlay;
    
    /**
     * Parsed in onCreate for the track title's text colour; if parsing fails, the layout's own
     * colour is kept.
     */
    private static final String DEFAULT_THEME_COLOR = "#bebebe";
    private static final String SAVED_HTML_PARAM = "LastBad7Html";
    /**
     * Names the shared preferences file that holds the PLAYLIST_MODE and REPEAT_MODE choices. It
     * is separate from the activity-private preferences that saveListPosition writes.
     */
    private static final String STREAM_PREFS = "com.fennora.faridlatrach.AudioActivity";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * This same file name goes with the load, save and expand requests, so all three act on one
     * stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio122633_playlist.json";
    /**
     * Given to every playlist this class builds, in onCreate and in expandPlaylist.
     */
    private static final String PLAYLIST_NAME = "Audio122633/playlist_576087_608504_122633";
    /**
     * Overwritten in each onStart from PodcastPreferences.
     */
    private PlayerType streamType = PlayerType.STREAM;
    
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Holds the list scroll state: written in onSaveInstanceState, read back in
     * onRestoreInstanceState, then applied once and cleared in onResume.
     */
    private Parcelable listState;
    
    PlaylistLoader trackIconFetcher;
    TrackInfoTask2 infoTask;
    /**
     * Holds the item whose track info is being fetched. It is saved in the instance bundle, and a
     * non-null value after recreation makes onCreate load the playlist with a zero maximum age.
     */
    AudioItem pendingItem;
    
    /**
     * One Toast is reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    
    /**
     * Built when the activity is constructed, so runnables posted to it run on the thread that
     * constructs the activity, which is the UI thread.
     */
    private final Handler handler = new Handler();
    
    boolean serviceConnected = false;
    
    boolean cacheServiceBound = false;
    
    /**
     * Set whenever bindService is called and cleared in onStop, so onStart does not bind a second
     * time while a bind is still waiting for its connection callback.
     */
    private boolean bindRequested = false;
    
    /**
     * These feature switches decide which entries onCreateContextMenu adds and whether the
     * matching selection does any work.
     */
    private boolean ringtoneEnabled = true;
    
    private boolean notificationEnabled = true;
    
    private boolean alarmEnabled = true;
    
    private boolean shareEnabled = true;
    
    private boolean shareMenuEnabled = true;
    
    /** Show the Refresh action if the playlist is expandable */
    private boolean playlistExpandable;
    
    /** Offset added to list positions to get playlist indexes */
    private int listOffset;
    
    /* Dialog operation and state properties */
    private static final int CFD_ABOUT_KEY = 0;
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * fills it before every showing.
     */
    private static final int CFD_TRACK_INFO_KEY = 2;
    private static final int CFD_GET_TRACK_INFO_KEY = 3;
    
    /* Saved instance key for dialog state */
    private static final String GETTING_TRACK_INFO_PARAM = "GettingTrackInfo";
    /**
     * Bundle keys for the track info dialog and the refresh-action state; onSaveInstanceState
     * writes them and onCreate reads them back.
     */
    private static final String SHOWING_TRACK_INFO_PARAM = "ShowingTrackInfo";
    private static final String TRACK_INFO_ALBUM_PARAM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_PARAM = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_PARAM = "TrackInfoYear";
    private static final String TRACK_INFO_TITLE_PARAM = "TrackInfoTitle";
    private static final String TRACK_INFO_SHOUTCAST_PARAM = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_PARAM = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY_PARAM = "TrackInfoScrollY";
    private static final String STATUS_TEXT_PARAM = "StatusText";
    private static final String PROGRESS_WHEN_ACTION_READY_PARAM = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_PARAM = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_PARAM = "PlaylistIsExpandable";
    
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved across rotation and set to zero through
     * resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and null again when that menu removes
     * it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a progress request made before the refresh item existed; onCreateOptionsMenu replays
     * it.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
     */
    private boolean needRefreshAction;
    
    boolean streamIsLive;
    /**
     * Set while the track info dialog should be showing; onPrepareDialog fills the dialog only
     * when it is set, and it makes onCreate reload with a zero maximum age.
     */
    boolean showingTrackInfo;
	
	/** Label showing the current audio time */
	TextView currentTimeView;
	
	/** Label showing the total audio time */
	private TextView totalTimeView;
	
	/** Label showing the track title name */
	private TextView titleView;
	
	/** Button for starting, resuming, or restarting playback. */
	private ImageButton playButton;
	
	/** Button for pausing playback. */
    private ImageButton pauseButton;
    
    /** Track title label */
    String statusText;

	/** Reference to the audio service used for playback */
	AudioService audioService;
	
	/** Reference to the cache service used for downloading */
	AudioCacheService cacheService;
	
	/** The seekbar for the current audio time */
	SeekBar seekBar;
	
	/** Listens for and responds to audio playback broadcasts */
	private Audio122633$AudioServiceReceiver audioReceiver;
	
    /** Listens for ringtone service broadcasts */
    private Audio122633$SetRingtoneReceiver startRingtoneReceiver;
	
	/** ImageView for the background image */
	private ImageView backgroundImage;

    /** Things to do when the service connects or disconnects */
    private ServiceConnection audioConnection = new Audio122633AudioServiceConnection(this);
    
    /**
     * A second connection, for AudioCacheService, bound in onStart while cacheBound is false.
     */
    private ServiceConnection cacheConnection = new Audio122633CacheServiceConnection(this);
    /**
     * Holds the result of bindService, so a failed bind is tried again on the next onStart and
     * only a successful bind is undone in onStop.
     */
    private boolean cacheBound = false;
    
    /**
     * Ticks are delivered to TimeBlinkCallback. It is started and stopped by the static helpers
     * below as the player state changes.
     */
    ProgressTicker2 progressTimer = new ProgressTicker2(new TimeBlinkCallback(this));

    /**
     * Used by the service receiver to format the seek position for the time label.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }
    
    /**
     * Builds the "listening to" text for an item. With title "Song", album "A" and artist "B" the
     * label is "Song (A, B)"; with only a year "Y" it is "Song (Y)". A shareable URI is appended
     * after a space. With no title, the label is the URI, or an empty label if there is none. A
     * null item also gives an empty label. A non-empty label is wrapped in R.string.listening_to,
     * an empty one gives "".
     */
    private String buildTrackLabel(AudioItem item) {
        String label;
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                String annotation = " (";
                // Worked case: with no album, artist "B" and year "1999", the title "Song" becomes
                // "Song (B, 1999)". With none of the three fields set, nothing is appended and the
                // label stays "Song".
                if (hasAlbum || hasArtist || hasYear) {
                    if (hasAlbum) {
                        annotation += album;
                        if (hasArtist) {
                            annotation += ", " + artist;
                        }
                        if (hasYear) {
                            annotation += ", " + year;
                        }
                    } else if (hasArtist) {
                        annotation += artist;
                        if (hasYear) {
                            annotation += ", " + year;
                        }
                    } else if (hasYear) {
                        annotation += year;
                    }
                    annotation += ")";
                    label += annotation;
                }
                // The URI is appended only in this titled branch; an item with no title already
                // uses its URI as the whole label.
                if (item.isRemote()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
            
        } else {
            label = "";
        }
        // The listening_to wrapping is applied last, after any URI has been appended.
        return (label.length() > 0) ? getString(R.string.listening_to, label) : "";
    }

    /**
     * Checks run in order: external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream, and, for ringtones, the device has telephony. Each
     * failure shows its own long Toast and stops. type must be one of the three RingtoneManager
     * types, because getSoundTypeName throws for any other value.
     */
    private void setAsSound(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // A live stream item is refused with a message that names the sound type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                                Audio122633.this, 
                                getString(
                                    R.string.unable_to_set_live_stream, 
                                    getSoundTypeName(type)), 
                                    Toast.LENGTH_LONG)
                            .show();
                    } else {
                        // A device without telephony can still set notification and alarm sounds;
                        // only the ringtone type needs a phone.
                        if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(
                                    Audio122633.this, SetRingtoneService.class);
                            intent.putExtra(
                                    "com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra(
                                    "com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                            // Sends the item, the playlist folder and the type to
                            // SetRingtoneService; its RINGTONE_SET and ERROR broadcasts reach the
                            // ringtone receiver registered in onStart.
                            startService(intent);
                        } else {
                            Toast.makeText(
                                    Audio122633.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG)
                                .show();
                        }
                     }
                } else {
                    Toast.makeText(
                            Audio122633.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                        .show();
                }
            } else {
                Toast.makeText(
                        Audio122633.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Audio122633.this, 
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load PLAYLIST_FILENAME. The reply comes back to the playlist
     * receiver as PLAYLIST_LOADED, which installs the list, or PLAYLIST_NOT_LOADED, which falls
     * back to expandPlaylist. Callers pass 0 when track info is being restored and 86,400,000 ms,
     * one day, otherwise.
     */
    private void loadPlaylist(long maxAgeMillissecs) {
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio122633.PlaylistManager.action.LOAD",
                null, Audio122633.this, Audio122633_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillissecs);
        startService(intent);
    }

    /** Sets or updates the list adapter for the playlist and restores the
     *  saved list position
     * @param lv the ListView to display 
     */
    private void updateListAdapter(ListView lv) {
        if (lv != null) {
            // The adapter is created only once; later calls keep it and swap in the current
            // playlist object, which can be a new instance after a load or an expand.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        Audio122633.this, playlist, R.layout.audio_list_row_audio122633));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Reads the position that saveListPosition wrote; both values default to 0, so a first
            // run starts at the top.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Autoplay starts track 0 only when the service is idle, or paused on a different
            // list; a paused matching list is left to be resumed. The flag is cleared either way,
            // but only once both the playlist and the service exist, so an earlier call keeps the
            // request pending.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    static void refreshListAdapter(Audio122633 activity, ListView lv) {
        activity.updateListAdapter(lv);
    }

    /** Fills in the track info fields from the item and its stream metadata */
    static void setTrackInfo(Audio122633 activity, AudioItem item, LoadedTrack track) {
        // The empty check is by identity against LoadedTrack.empty(), so only null or that shared
        // instance takes the plain branch. item must not be null on either path.
        if (track != null && track != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Worked case: with song title "Live Set", the dialog title is the item's title, two
            // line separators, and then "Live Set".
            if (track.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + track.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline from a non-zero status, current and unique
            // listeners, peak listeners, maximum listeners and bitrate, each formatted through a
            // string resource.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(track.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(track.getCurrentListeners()),
                            Integer.valueOf(track.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(track.getPeakListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(track.getMaxListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(track.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied for every item, so onPrepareDialog hides those three
        // sections.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Finishes a fetch. infoTask and pendingItem are cleared first, so a later onSaveInstanceState
     * no longer records a fetch in progress; the dialog update is then posted to the UI-thread
     * handler.
     */
    private void applyTrackInfo(AudioItem item, LoadedTrack track) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Audio122633TrackInfoRunnable(this, item, track));
        }
    }

    static void postTrackInfo(Audio122633 activity, AudioItem item, LoadedTrack track) {
        activity.applyTrackInfo(item, track);
    }

    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (icon != null) {
            // Only SHUFFLE selects the "on" icon; every other mode shows "off".
            switch (playlistMode) {
            case SEQUENTIAL:
                icon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                icon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                icon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    
    /** Sets the playlist to use the next track selection algorithm.
     * 
     * @param message if present, display this message to the user in a Toast
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // Set the playlist mode on the local playlist and reshuffle if the
        // new mode is SHUFFLE
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service playlist may be another instance than the local one
        Playlist actual = (audioService != null) ? 
                audioService.getPlaylist() : null;
        if (actual != null) {
            // Update the actual playlist mode
            actual.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // The service list is reshuffled only when there is no UI list or hasSameOrder
                // reports a different order; otherwise it keeps the order it already shares with
                // the UI list.
                if (playlist == null || !actual.hasSameOrder(playlist)) {
                    actual.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Stored by constant name, so getPlaylistMode reads this choice back ahead of any playlist
        // state; commit writes it synchronously.
        SharedPreferences settings = getSharedPreferences(STREAM_PREFS, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String name = mode.name();
                editor.putString(PLAYLIST_MODE, name);
                editor.commit();
            }
        }
        // Menu selections pass null here, so only the indicator taps in onClick show a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
        if (icon != null) {
            switch (repeatMode) {
            case OFF:
                icon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                icon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                icon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_all));
                break;
            default:
                icon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }
    
    /** Sets the repeat mode of the service and the playlist.
     * 
     * @param message if present, display this message to the user in a Toast
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The service and the UI list each receive the mode, since they can be different
        // instances.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Same sequence as setPlaylistMode: update the indicator, persist the name under
        // REPEAT_MODE, then show an optional toast.
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(STREAM_PREFS, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String name = mode.name();
                editor.putString(REPEAT_MODE, name);
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Exactly one of the two buttons is visible at a time. Both views are looked up on first use
     * and kept, since onStop does not clear them.
     */
    private void updatePlayPauseButtons(boolean canPause) {
        // Show the pause button only while the active playlist is playing
        boolean activePlaylist = canPause && hasActivePlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (activePlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (activePlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A constant flag that callers invoke as a bare statement.
     */
    static boolean isStateTrackingEnabled() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty URI, and an existing file at the cache
     * path the service gives for that URI.
     */
    static boolean isCached(Audio122633 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getCacheFilePath(uri)).exists();
    }
    
    /**
     * A null string never counts as new. Any other string that differs from lastHtml does,
     * including the first one while lastHtml is still null.
     */
    private boolean hasNewHtml(String html) {
        boolean hasNewHtml = (html != null && !html.equals(lastHtml));
        return hasNewHtml;
    }
    
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // Created once with empty text, then reused with new text for each message.
            if (toast == null) {
                toast = Toast.makeText(Audio122633.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }
    
    /** Given a position in the loaded playlist, start playing the track
     *  at that position and start the playlist 
     * @param position track position index
     */
    private void playTrack(int position) {
        // position is used both as the playlist's current index and as the adapter position for
        // fetching the item, so the list adapter must already be set.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // Upload the playlist from the UI
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Uploads the UI list, then sends the service's own play action with TRACK_INDEX, so
            // playback starts on the chosen track of this list.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, Audio122633.this, audioService.getClass());
            // Force the service to start on the selected track 
            intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
            // After this, titleView is cleared, so the next updateSeekBar finds it null and
            // rewrites the title from the service's now-playing text. If the service is not bound
            // yet, the same intent is used to bind it; otherwise the seek bar is refreshed at
            // once.
            startService(intent);
            // Force a redraw
            titleView = null;
            // Connect to the service if it's not connected
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            // Or show status for the new track
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Static entry point that the receivers use to switch the buttons.
     */
    static void updatePlayPause(Audio122633 activity, boolean canPause) {
        activity.updatePlayPauseButtons(canPause);
    }

    /** Replaces the service playlist, carrying over the active track and
     *  player state from the old service playlist where they match.
     * @param activity the activity holding the UI playlist
     * @param newList the updated playlist
     */
    static void syncPlaylist(Audio122633 activity, Playlist newList) {
        AudioService audioService = activity.audioService;
        if (audioService != null && newList != null) {
            Playlist oldList = audioService.getPlaylist();
            if (oldList != null) {
                // prepareComparison runs before every isSameAs check.
                Playlist.prepareComparison();
                // When the service already holds the UI list object itself, the index carry-over
                // is skipped. When it holds some other list that does not match newList, the
                // method returns and the service keeps its own list.
                if (!oldList.isSameAs((Object)activity.playlist)) {
                    if (!oldList.matches(newList)) {
                        return;
                    }
                    // Keep the old active track index if it still holds
                    // the service's current item
                    int trackIndex = oldList.getCurrentIndex();
                    // Worked case: the old list's index is 3 and the service's current item is
                    // item 3, so newList also gets index 3. If that item has moved to 5, indexOf
                    // finds 5, with a lookup by URI as the fallback; -1 is not a valid index, so
                    // newList keeps its own index.
                    if (trackIndex == -1 || !AudioItem.isSame(
                            oldList.getItem(trackIndex), audioService.getCurrentItem())) {
                        // Otherwise look the current item up in the new list
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = newList.indexOf(audioItem);
                            if (trackIndex == -1) {
                                trackIndex = newList.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newList.isValidIndex(trackIndex)) {
                        newList.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied whenever the service had a list, including when that
                // list was the UI list itself.
                newList.setPlayerState(audioService.getState());
            }
            // Upload the new list to the audio service
            audioService.setPlaylist(newList);
            audioService.refresh();
        }
    }

    static boolean isPositionDebugEnabled() {
        return false;
    }

    static boolean checkNewHtml(Audio122633 activity, String html) {
        return activity.hasNewHtml(html);
    }
    
    private String getSoundTypeName(int type) {
        String name;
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
            // Any type other than the three RingtoneManager constants throws here.
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Looked up on first use and kept, since onStop does not clear this view.
     */
    private void setTotalTime(String value) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }

    static boolean isNowPlayingEnabled() {
        return true;
    }

    /**
     * Sets the saved scroll to zero and returns 0.
     */
    static int resetTrackInfoScroll(Audio122633 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }
    
    /**
     * Looked up on first use; stopTimeBlink does nothing until this lookup has happened.
     */
    final void setCurrentTime(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    static boolean isCacheUiEnabled() {
        return false;
    }

    /**
     * Clears pendingItem and returns null; clearInfoTask, clearPendingAutoPlay and
     * clearIconFetcher follow the same pattern.
     */
    static AudioItem clearPendingItem(Audio122633 activity) {
        activity.pendingItem = null;
        return null;
    }
    
    /** Asks the playlist manager to expand the playlist
     */
    final void expandPlaylist() {
        // Builds an empty playlist carrying the name, the stored modes and the owner class, then
        // asks the manager to fill it from the four track resource arrays. The reply reaches the
        // playlist receiver as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and both of
        // these hide the progress that this method starts.
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio122633.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio122633_PlaylistManager.class);
        Playlist newList = new PlaylistBuilder(this)
            .setName(PLAYLIST_NAME)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
        if (newList != null) {
            // The list travels through the manager's static slot; the intent carries only the
            // resource ids and the file name.
            Audio122633_PlaylistManager.setCurrentPlaylist(newList);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 
                R.array.Audio122633_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 
                R.array.Audio122633_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                R.array.Audio122633_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                R.array.Audio122633_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // Saving is requested here because the PLAYLIST_EXPANDED handler does not save the
            // list itself.
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, a Toast is shown and the current list is shown again.
            Toast.makeText(
                    Audio122633.this, 
                    R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            // Refresh the list so titles are available
            updateListAdapter(getListView());
        }
    }
    
    final void setTrackTitle(String title) {
        // statusText is stored even when the title view is not found, since the receivers compare
        // it with the placeholder and onSaveInstanceState saves it.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
                titleView.setText(title);
        }
    }

    static TrackInfoTask2 clearInfoTask(Audio122633 activity) {
        activity.infoTask = null;
        return null;
    }
    
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(STREAM_PREFS, 0);
        if (settings != null) {
            // The stored preference wins over playlist and service state, with OFF when no key has
            // been written. valueOf throws for a stored name that matches no RepeatMode constant.
            // The fallback below runs only if getSharedPreferences returns null.
            String savedRepeat = settings.getString(
                    REPEAT_MODE, RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(savedRepeat);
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
        SharedPreferences settings = getSharedPreferences(STREAM_PREFS, 0);
        if (settings != null) {
            // Same rule as getRepeatMode: the stored preference wins, SEQUENTIAL is the default,
            // and the fallback chain runs only without a preferences object.
            String savedMode = settings.getString(
                    PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(savedMode);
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

    /** Get the index and top pixel position of the screen for the currently
     *  visible first list item and save it to the user's preferences        
     */
    private void saveListPosition() {
        // Worked case: first visible row 5, scrolled 12 pixels above the top, gives listIndex 5
        // and listTop -12, which updateListAdapter passes to setSelectionFromTop. With no rows,
        // the child is null and top is 0.
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        // Uses the activity-private preferences, not STREAM_PREFS.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Also records the player state name and the current track index, but only
                    // when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    int track = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", track);
                }
                editor.commit();
            }
        }
    }
    
    /**
     * Uses matches, not identity, so a separate instance of the same list still counts. The
     * receivers, the buttons and updateSeekBar all depend on this check.
     */
    final boolean hasActivePlaylist() {
        return (audioService != null && playlist != null && 
            playlist.matches(audioService.getPlaylist()));
    }

    /**
     * The timer is stopped only once currentTimeView has been looked up; after stopping it, the
     * label is set visible.
     */
    static void stopTimeBlink(Audio122633 activity) {
        if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Assumes a phone when no TelephonyManager is returned; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasPhoneService = false;
            }
        }
        return hasPhoneService;
    }
    
    private Intent buildShareIntent() {
        // Share the now playing text of the service, or the current track
        // of the playlist, or failing those, the title
        String bodyText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            // The placeholder title is skipped, so a "no track" text never gets the listening_to
            // wrapping; a remote item then adds its URI.
            if (title != null && title.length() > 0 && 
                    !title.equals(getString(R.string.no_track))) {
                bodyText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (bodyText.length() > 0) {
                    bodyText += " ";
                }
                bodyText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {            
            // Without a track in the service, the playlist's current item is labelled by
            // buildTrackLabel.
            AudioItem item = playlist.getCurrentItem();
            bodyText = buildTrackLabel(item);
        }
        // The last fallback uses the app name for the current theme index.
        if (bodyText.length() == 0) {
            String title = ActionBarHelper.getAppName(this, themeIndex);
            bodyText = getString(R.string.listening_to, title);
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
        return shareIntent;
    }

    /** Set the Refresh action button to display an indeterminate progress.
     */
    private void showRefreshProgress() {
        // With the item present, the spinner layout replaces it at once; otherwise the request is
        // remembered for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem
                .setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    static void resetSeekBar(Audio122633 activity) {
        if (activity.seekBar == null) {
            // Looked up again here because onStop sets seekBar to null.
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }
    
    /** Clear the Refresh action button when done displaying the progress.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The flag is cleared even when there is no item, which cancels a deferred request.
        startProgressWhenReady = false;
    }

    /** Update the seekbar maximum after getting the
     *  duration from the media player.
     */
    final void updateSeekBar() {
        // Looked up on every call because onStop sets seekBar to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && hasActivePlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is set to the duration before the progress. A position or
                    // duration of -1 shows as progress 0 and "0:00".
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null) {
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
                    // positionUpdater is scheduled 1000 ms later, and only while the service is
                    // playing; it runs on the seek bar's message queue.
                    if (audioService.isPlaying()) {
                        // Keep the current time display moving while playing
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio122633SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Without an active playlist, the bar is disabled and its progress and listener
                // are left unchanged.
                seekBar.setEnabled(false);
            }
        }
    }
    
    /** Update the UI onscreen position indicator based on the timer progress */
    Runnable positionUpdater = new Audio122633PositionUpdater(this);

    final void savePlaylist() {
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio122633.PlaylistManager.action.SAVE",
                null, Audio122633.this, Audio122633_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Publishes the UI list in the manager's static slot before the SAVE intent, since the
        // intent carries only the file name.
        Audio122633_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlink(Audio122633 activity) {
        if (activity.progressTimer != null) {
            // Starts the ticks only; stopTimeBlink is the matching stop.
            activity.progressTimer.start();
        }
    }

    /**
     * Both indicators are taken from the persisted preferences, not from the list.
     */
    static void updateModeIndicators(Audio122633 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio122633 activity) {
        activity.playTrack(0);
    }

    static boolean clearPendingAutoPlay(Audio122633 activity) {
        activity.pendingAutoPlay = false;
        return false;
    }

    static PlaylistLoader clearIconFetcher(Audio122633 activity) {
        activity.trackIconFetcher = null;
        return null;
    }
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The ad manager is notified before the default back handling runs.
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Upload the playlist from the UI
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, Audio122633.this, audioService.getClass());
                    // Play uploads the UI list, then starts at the list's current index, or 0
                    // without a list; PLAYER_TYPE is 0, as in the bind intent from onStart.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, Audio122633.this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, Audio122633.this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // With an active playlist, the service moves to the previous track. Otherwise only
                // the local index moves and the list is redrawn; nothing starts playing.
                if (hasActivePlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, Audio122633.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                     } else {
                        Toast.makeText(
                                Audio122633.this, 
                                R.string.error_no_playlist, 
                                Toast.LENGTH_LONG)
                            .show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (hasActivePlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, Audio122633.this, audioService.getClass());
                    startService(intent);
                } else { 
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                Audio122633.this, 
                                R.string.error_no_playlist, 
                                Toast.LENGTH_LONG)
                            .show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // A toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                            PlaylistMode.SHUFFLE, 
                                getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(
                            RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(
                            RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(
                            RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected (android.view.MenuItem item) {
        boolean handled = false;
        // The item id is the list row that onCreateContextMenu stored, and -1 goes to super.
        // Adding listOffset turns the row into a playlist index.
        int index = item.getItemId();
        if (index != -1) {
            // Add the list offset to the list position
            index += listOffset;
            switch (item.getGroupId()) {
            case 1: // Set ringtone
                // With a feature switch off, the selection is still reported as handled, so it
                // does not reach super.
                if (ringtoneEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case 2: // Set notification sound
                if (notificationEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case 3: // Set alarm sound
                if (alarmEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case 4: // Share
                if (shareEnabled) {
                    Intent shareIntent = null;
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String title = buildTrackLabel(audioItem);
                            // An item without a label is shared as "listening to" with the app
                            // name.
                            if (title.length() == 0) {
                                title = ActionBarHelper.getAppName(
                                        this, themeIndex);
                                title = getString(
                                        R.string.listening_to, title);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(
                                    Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(
                                    Audio122633.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                .show();
                        }
                    } else {
                        Toast.makeText(
                                Audio122633.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                            .show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;
            case 6: // Show title info dialog
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // Stores the item for the dialog; onPrepareDialog for
                        // CFD_GET_TRACK_INFO_KEY reads pendingItem and starts the fetch.
                        pendingItem = audioItem;
                        showDialog(CFD_GET_TRACK_INFO_KEY);
                    }
                }
                handled = true;
                break;
            case 11: // Download
                // Downloads only cacheable items that are not live streams. A bound cache service
                // is called directly; otherwise a DOWNLOAD intent carries FROM_URI and AUTOPLAY,
                // which is true here and false in group 12.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(),
                                             false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                            null, 
                                            getApplicationContext(), 
                                            AudioCacheService.class);
                                    intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                handled = true;
                break;
            case 12: // Download without playing
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(),
                                             false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                            null, 
                                            getApplicationContext(), 
                                            AudioCacheService.class);
                                    intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                handled = true;
                break;
            case 13: // Abort
                // Abort needs a bound cache service and has no intent fallback.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;
            // Play and set-active both go through playTrack.
            case 14: // Play
                playTrack(index);
                handled = true;
                break;
            case 15: // Set active
                playTrack(index);
                handled = true;
                break;
            case 16: // Pause
                // Pause and stop act only when the row is the current track of a list that matches
                // the service's list.
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.matches(
                            audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);
                    if (samePlaylist) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, Audio122633.this, audioService.getClass());
                        startService(intent);
                    }
                }
                handled = true;
                break;
            case 17: // Stop
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.matches(
                            audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);
                    if (samePlaylist) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, Audio122633.this, audioService.getClass());
                        startService(intent);
                    }
                }
                handled = true;
                break;
            case 18: // Delete
                // For the current item, the service is rewound to 0 and, with a bound cache
                // service, the item's progress is reset. For any other item, only the progress is
                // reset, and only when the cache service is bound. The list is redrawn when either
                // happened.
                if (audioService != null && playlist != null) {
                    boolean deletedActive = false;
                    boolean samePlaylist = playlist.matches(
                            audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);
                    if (samePlaylist) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            String uri = playlist.getItemUri(index);
                            cacheService.setProgress(uri, 0);
                        }
                        deletedActive = true;
                    } else if (cacheService != null) {
                        String uri = playlist.getItemUri(index);
                        cacheService.setProgress(uri, 0);
                        deletedActive = true;
                    }
                    if (deletedActive) {
                        BaseAdapter adapter = 
                                (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            case 19: // Erase
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Erase calls the bound cache service, or sends a DELETE intent when the
                    // service is not bound.
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.fennora.faridlatrach.AudioCache.action.DELETE",
                                    null, 
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                            intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.audio_list);
        
        // Set up the media controls view
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated view keep its own id, so R.id lookups inside the controls
            // still work.
            musicControls.setInflatedId(ViewStub.NO_ID);
            View view = musicControls.inflate();
            if (view == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView)view.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        String hex = DEFAULT_THEME_COLOR;
                        int themeColor = ColorParser.parseColor(hex);
                        textView.setTextColor(themeColor);
                    } catch (IllegalArgumentException e) {
                        // Keep the default color if it can't be parsed
                    }
                }
            }
        }
        
        // Set up the playback control buttons
        if (playButton == null) {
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
        // Previous song button
        ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        // Next song button
        ImageButton next = (ImageButton)findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        
        // Shuffle/sequential indicator
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        // Repeat indicator
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        
        // The theme is read only once per instance.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView lv = getListView();
        // Registering the list makes long presses call onCreateContextMenu.
        registerForContextMenu(lv);

        // Configure the background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122633_background_image);
        }
        
        final View paddingView = findViewById(R.id.background_frosting);
        if (paddingView != null) {
            int fadedColor = 0x7f333333;
            paddingView.setBackgroundColor(fadedColor);
        }
        
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_PARAM);
            lastHtml = savedInstanceState.getString(SAVED_HTML_PARAM);
            String message = "got mLastBad7Html: " + lastHtml;
            // A non-null saved item means a track-info fetch was in progress, which forces the
            // zero maximum age below.
            pendingItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_PARAM);
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_PARAM);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_PARAM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_PARAM);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_PARAM);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_PARAM);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_PARAM);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_PARAM, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_PARAM);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // The refresh flags come back from the bundle; they decide whether the menu shows
            // refresh and a spinner.
            startProgressWhenReady = savedInstanceState.getBoolean(PROGRESS_WHEN_ACTION_READY_PARAM);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_PARAM);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_PARAM);
        }
        
        // pendingAutoPlay is cleared before the playlist is loaded or built.
        pendingAutoPlay = false;
        // Load the playlist
        if (!Audio122633_PlaylistManager.isLoadingOrExpanding(this)) {
            // When the manager is not busy, an expandable list is loaded from file; any other list
            // is built directly from the resource arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(
                this, 
                R.array.Audio122633_track_types,
                R.array.Audio122633_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                long maxAge = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                    .setName(PLAYLIST_NAME)
                    .addTracks(
                        this,
                        R.array.Audio122633_track_files,
                        R.array.Audio122633_track_titles,
                        R.array.Audio122633_track_descriptions,
                        R.array.Audio122633_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(getClass().getName())
                    .build();
                updateListAdapter(lv);
            }
        } else {
            // If the manager is busy, a recreated instance keeps the flags restored from the
            // bundle, and only a fresh start works them out from the resources.
            if (savedInstanceState == null) {
                // Set playlistExpandable if the playlist contains any
                // expandable types (Used to control the Refresh action
                // button display.)
                playlistExpandable = Playlist.isExpandable(
                    this, 
                    R.array.Audio122633_track_types,
                    R.array.Audio122633_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Resume showing progress if expansion is in progress
            if (Audio122633_PlaylistManager.isExpanding(this)) {
                // Restarts the spinner, or defers it until the menu exists, if an expansion is
                // still running.
                showRefreshProgress();
            }
        }
        
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        
        // Remember the display rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Reads the default display's rotation into displayRotation.
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu ids keep the raw list row, and onContextItemSelected adds listOffset again.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                
                menu.add(
                        6, 
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only on devices with telephony.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(
                        1, 
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(
                        2, 
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(
                        3, 
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(
                        4, 
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case CFD_ABOUT_KEY:
            dialog = AboutDialogFactory.createAboutDialog(this); 
            break;
        case CFD_TRACK_INFO_KEY:
            LayoutInflater inflater = LayoutInflater.from(Audio122633.this);
            // Kept in a field, since onPrepareDialog and onSaveInstanceState read it later.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(Audio122633.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Audio122633ClickListener(this))
                .setOnCancelListener(new Audio122633CancelListener(this))
                .create();
            break;
        case CFD_GET_TRACK_INFO_KEY:
            // Cancelling the progress dialog runs Audio122633CancelTaskListener.
            ProgressDialog progressDialog = new ProgressDialog(Audio122633.this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Audio122633CancelTaskListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, so it reflects the track
                    // at that moment.
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // Show the refresh button if the playlist is expandable
        if (needRefreshAction) {
            // Keeps the refresh item and applies a progress request made before the menu existed.
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Display progress if it was requested before the menu existed
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The default options menu is inflated after the audio one, so its items come after it.
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // Stops the timer, cancels any info task with interruption and drops references to the
        // service and the background image.
        if (progressTimer != null) {
            progressTimer.stop();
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

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Add the list offset to the list position
        int index = position + listOffset;
        // Start playing the track at the selected position if possible
        if (index >= 0) {
            // Negative indexes are ignored; the base click handling runs either way.
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        // Stop playback without unloading the service
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, Audio122633.this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        // Refresh the playlist
        case R.id.refresh:
            // The list position is saved before expanding, so the new adapter can restore it.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        // Share the current track
        case R.id.share:
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        // The shuffle items leave handled false, so they are also passed to ActionBarHelper and
        // super.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        // The repeat items do nothing, and stay unhandled, without a playlist.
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
            // This item shows the no-current-track toast whether or not a playlist exists.
            Toast.makeText(
                    Audio122633.this, 
                    R.string.no_current_track, 
                    Toast.LENGTH_LONG)
            .show();
            handled = true;
            break;
        default:
            break;
        }
        return (handled || 
            ActionBarHelper.handleOptionsItem(this, item) || 
            super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        
        // Saves the list position and player state on every pause.
        saveListPosition();
    
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Fill in dialog content that may have changed since initial layout
        super.onPrepareDialog(id, dialog);
        switch(id) {
        case CFD_TRACK_INFO_KEY:
            // Show track info if any exists
            if (showingTrackInfo && trackInfoView != null) {
                // Each section is shown with its heading and divider only when its text is
                // non-empty; otherwise all three views are hidden. A title that is missing or
                // empty shows the track_has_no_title text.
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View headingView = null;
                View lineView = null;
                TextView textView = null;
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scroller = 
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll is posted so that it runs after layout, when the restored
                            // offset can take effect.
                            scroller.post(new Audio122633ScrollRunnable(this, scroller));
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
            break;
        case CFD_GET_TRACK_INFO_KEY:
            // Read the track info from the stream or file
            AudioItem item = pendingItem;
            if (item != null) {
                // For a live stream, metadata is fetched only for a URI that hasNewHtml counts as
                // new; otherwise empty info is applied at once.
                if (item.getType().isLiveStream()) {
                    // Live streams: read the stream metadata if it is new
                    if (hasNewHtml(item.getUri())) {
                        pendingItem = item;
                        Audio122633MetadataCallback listener = new Audio122633MetadataCallback(this, item);
                        MetadataTask metadataTask = new MetadataTask(listener);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[] { item.getUri() });
                    } else {
                        applyTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = item;
                    FileInfoCallback streamListener = new FileInfoCallback(this, item);
                    // An asset path is prefixed with the playlist folder when there is one, so
                    // folder "audio" and URI "a.mp3" open "audio/a.mp3".
                    if (item.isAsset()) {
                        // Use an asset descriptor if it's a bundled file
                        AssetInfoTask assetTask = new AssetInfoTask(streamListener);
                        infoTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            String assetPath = playlist != null ? playlist.getFolder() : null;
                            if (assetPath != null && !"".equals(assetPath)) {
                                fileName = assetPath + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and the
                            // error runnable is posted.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audio122633TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // Use the URI otherwise
                        StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                        // Any other item is read from its URI by a stream task.
                        infoTask = streamTask;
                        String uri = item.getUri();
                        streamTask.execute(new String[] { uri });
                    }
                }
            } else {
                // With no pending item, the no-info runnable is posted.
                if (handler != null) {
                    handler.post(new Audio122633NoTrackInfoRunnable(this));
                }
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem playlistModeItem = menu.findItem(R.id.shuffle_mode);
        if (playlistModeItem != null) {
            SubMenu playlistModeMenu = playlistModeItem.getSubMenu();
            if (playlistModeMenu != null) {
                // Checks the submenu items that match the persisted modes.
                PlaylistMode playlistMode = getPlaylistMode();
                MenuItem modeItem = null;
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    modeItem = playlistModeMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    modeItem = playlistModeMenu.findItem(R.id.shuffle_mode_on);
                }
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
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
                MenuItem modeItem = repeatModeMenu.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reload or re-expand the playlist depending on the manager status
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            // EXPANDED re-expands the list and SAVED reloads it with a one-day maximum age; any
            // other status does nothing.
            PlaylistStatus status = Audio122633_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Only read here; onResume applies it after the list exists.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The state is applied once and then dropped.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        AdManager.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining this instance; onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Also kept in the field, although the bundle copy is what onRestoreInstanceState reads.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_PARAM, pendingItem);
        }
        outState.putString(SAVED_HTML_PARAM, lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_PARAM, showingTrackInfo);
        // Get dialog state for screen rotation
        if (showingTrackInfo && trackInfoView != null) {
            // The dialog's scroll is recorded only while the dialog is showing.
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY_PARAM, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_PARAM, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_PARAM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_PARAM, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_PARAM, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_PARAM, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_PARAM, trackInfoDescription);
        outState.putBoolean(PROGRESS_WHEN_ACTION_READY_PARAM, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_PARAM, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_PARAM, playlistExpandable);
        outState.putString(STATUS_TEXT_PARAM, statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        AdManager.onActivityStarted(this);
        
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeIndex);
        streamType = PodcastPreferences.getPlayerType(this);
        
        // Connect to the audio service if not yet connected
        if (!serviceConnected && !bindRequested) {
            // Binding uses the service's START action with PLAYER_TYPE 0.
            bindRequested = true;
            Intent intent = new Intent(
                "com.fennora.faridlatrach.audio.action.START", 
                null, Audio122633.this, AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // The result is kept, so a failed bind is tried again on the next onStart.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Register audio status receiver
        if (audioReceiver == null) {
            // The filter lists TRACK_CHANGED, but the receiver makes no update for it.
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio122633$AudioServiceReceiver(Audio122633.this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        
        if (startRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startRingtoneReceiver = new Audio122633$SetRingtoneReceiver(Audio122633.this);
            if (startRingtoneReceiver != null) {
                registerReceiver(startRingtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio122633$PlaylistManagerReceiver(Audio122633.this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the seek bar with whatever service reference exists at this point; without an
        // active playlist the bar stays disabled.
        updateSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Save an expandable playlist unless the manager is already
        // saving or expanding it
        if (playlistExpandable && 
                !Audio122633_PlaylistManager.isSavingOrExpanding(this)) {
            // An expandable list is saved unless the manager is already saving or expanding it.
            savePlaylist();
        }
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        // Unbinds if bound or binding; both flags reset so onStart binds again.
        if (serviceConnected || bindRequested) {
            // Both bind flags are reset, so the next onStart binds again.
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (cacheBound) {
            // cacheService is cleared along with the flag, so isCached and the menu actions see no
            // service.
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (startRingtoneReceiver != null) {
            unregisterReceiver(startRingtoneReceiver);
            startRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clearing these views makes the next updateSeekBar and setTrackTitle look them up again.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
    
}
