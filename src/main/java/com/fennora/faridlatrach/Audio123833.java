/*
 * A list activity that shows a playlist of tracks defined in resource arrays, plays them through a
 * bound AudioService and offers caching, ringtone, share and track-info actions per row. onStart
 * binds the audio and cache services and registers three broadcast receivers that keep the
 * buttons, seek bar, time and title in step with the service; onStop saves an expandable playlist,
 * unbinds and unregisters them. An expandable playlist is loaded or expanded by
 * Audio123833_PlaylistManager as a started service, handed over through that class's static
 * current playlist and announced back by broadcast. Repeat and shuffle modes live in shared
 * preferences and are applied to both the local playlist and the service's copy.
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

public class Audio123833 extends SherlockListActivity implements View.OnClickListener {

    /**
     * File name of the stored playlist, passed to the playlist manager for load, expand and save
     * alike, so all three work on one file.
     */
    private static final String PLAYLIST_FILENAME = "Audio123833_playlist.json";
    /**
     * Ids for showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for each id.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;
    static boolean initialFlag = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up once, and it is then used
     * for action bar theming and for the app name in share texts.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private ImageView backgroundImage;
    /**
     * Refresh action item; null before the menu is built or when the refresh entry was removed,
     * which is why showing progress may have to wait.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when refresh progress was requested while no menu item existed; onCreateOptionsMenu
     * shows it then. It is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh entry; onCreate sets it from playlist
     * expandability.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist comes through the playlist manager rather than being built in place; it
     * decides saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * These views are looked up lazily on first use, and some are reset in onStop so they are
     * found again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * One reused toast, so quick successive messages replace each other instead of queuing.
     */
    private Toast toast = null;
    private boolean retainingConfig;
    /**
     * True while the track info dialog is up; saved so a recreated activity asks for a fresh
     * playlist load and restores the dialog's scroll.
     */
    boolean showingTrackInfo;
    /**
     * Feature switches, each starting true, that gate the matching context menu entry or share
     * action.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean cacheConnected;
    /**
     * Added to a list position to get a playlist index; it starts at 0.
     */
    private int listOffset;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then or when no display is
     * returned.
     */
    private int lastRotation = -1;
    private static final String STATE_LIST_VIEW = "listState";
    /**
     * List scroll state from the saved bundle, applied and cleared in onResume.
     */
    private Parcelable listState;
    /**
     * Track info fields: written by setTrackInfo, shown by onPrepareDialog, and saved and restored
     * through the instance-state bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set from the context menu, read when the progress dialog
     * is prepared, and saved so a recreated activity still knows it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Compared with a live stream's URI by isDifferentFromLast; a match skips the metadata fetch
     * and shows empty metadata. It is saved across recreation.
     */
    volatile String lastBadHtml;
    /**
     * Last text given to setTrackTitle, kept even without a title view; the receivers compare it
     * with the no-track text and it is saved across recreation.
     */
    String statusText;
    /**
     * Bound player service; null when not bound and after onDestroy, so uses either check it or go
     * through isPlayingPlaylist, which requires it.
     */
    AudioService audioService;
    /**
     * Bound cache service; onStop sets it to null, and the cache actions fall back to starting
     * AudioCacheService with an intent while it is null.
     */
    AudioCacheService cacheService;
    /**
     * The activity's own playlist; the service may hold this one, a matching one or another, which
     * matches tells apart.
     */
    Playlist playlist;
    PlaylistLoader pendingLoader;
    /**
     * One-shot request for updateListAdapter to start track 0; onCreate sets it to false.
     */
    boolean needsListRefresh;
    /**
     * serviceConnected and bindRequested together keep onStart from binding twice; onStop clears
     * both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    private CacheSyncTask5 metadataTask;
    /**
     * Running track info task; cancelled in onDestroy and cleared when its results are shown.
     */
    TrackInfoTask2 infoTask;
    /**
     * Track info dialog content, kept so onPrepareDialog can fill it and onSaveInstanceState can
     * read its scroll offset.
     */
    private View trackInfoView;
    boolean hideStatus = false;
    private Audio123833$SetRingtoneReceiver ringtoneReceiver;
    private Audio123833$AudioServiceReceiver audioReceiver;
    private Audio123833$PlaylistManagerReceiver playlistReceiver;
    /**
     * Handler of the thread that created the activity; track info results and errors are posted to
     * it.
     */
    private final Handler handler = new Handler();
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

    /**
     * Named preferences file shared for repeat and shuffle modes, while the list position goes to
     * the activity's own getPreferences file.
     */
    private static final String AUDIO_PREFERENCES = "com.fennora.faridlatrach.AudioActivity";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    /**
     * A context menu entry's group id picks the action, and its item id carries the list position
     * the menu was opened on.
     */
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1, CONTEXT_MENU_GROUP_NOTIFICATION = 2, CONTEXT_MENU_GROUP_ALARM = 3, CONTEXT_MENU_GROUP_SHARE = 4, CONTEXT_MENU_GROUP_TRACK_INFO = 6,
            CONTEXT_MENU_GROUP_SAVE_FOR_LATER_PLAYBACK = 11, CONTEXT_MENU_GROUP_CACHE_SUBMENU = 12, CONTEXT_MENU_GROUP_CLEAR_CACHE = 13,
            CONTEXT_MENU_GROUP_PLAY = 14, CONTEXT_MENU_GROUP_PLAY2 = 15, CONTEXT_MENU_GROUP_PAUSE = 16, CONTEXT_MENU_GROUP_STOP = 17, CONTEXT_MENU_GROUP_RESET = 18, CONTEXT_MENU_GROUP_DELETE = 19;
    /**
     * Connections handed to bindService and unbindService; the same object must be used for both
     * calls of each pair.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection22(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection22(this);
    private boolean cacheBound = false;
    /**
     * Ticker running a button-blink runnable; startTimeBlink and stopTimeBlink drive it for the
     * paused state.
     */
    ProgressTicker2 refreshTimer = new ProgressTicker2(new ButtonBlinkRunnable2(this));
    /**
     * Posted on the seek bar by updateSeekBar to run one second later while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable22(this);

    /**
     * Builds the "listening to" line for an item. With a title, any non-empty artist, album and
     * year are added in brackets, joined by commas. A remote item's URI then follows after a
     * space: title "Song" with artist "Band" and no album or year gives "Song (Band)", a space and
     * the URI. Without a title the URI alone is used, with no brackets. A null item still yields
     * an empty text.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description == null || description.length() <= 0) {
                description = item.getUri();
                if (description == null || description.length() <= 0) description = "";
                else description = item.getUri();
            } else {
                String author = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasAuthor = (author != null && author.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAuthor || hasAlbum || hasYear) {
                    description += " (";
                    if (hasAuthor) {
                        description += author;
                        if (hasAlbum) description += ", " + album;
                        if (hasYear) description += ", " + year;
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) description += ", " + year;
                    } else if (hasYear) description += year;
                    description += ")";
                }
                if (item.isRemote()) {
                    if (description.length() > 0) description += " ";
                    description += item.getUri();
                }
            }
        }
        // An empty description returns an empty string rather than the wrapped text, and callers
        // use that empty result to fall back to the app name.
        return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream, and that a phone is present for the ringtone type; each failure shows a
     * long toast naming the problem. On success SetRingtoneService is started with the item, the
     * playlist folder and the type.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) item = playlist.getItem(position);
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // getRingtoneTypeName throws for any type other than ringtone,
                        // notification or alarm, so only those three may reach this method.
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the stored playlist file, passing maxAge in
     * milliseconds as MAX_AGE_MILLISECS. The outcome arrives at the playlist receiver as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123833.PlaylistManager.action.LOAD", null, this,
                Audio123833_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Installs a PlaylistAdapter on the first call and afterwards only swaps its playlist, then
     * scrolls back to the position saved by saveListPosition. The listView argument is only
     * checked for null; the scrolling itself uses getListView.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                Playlist thePlaylist = playlist;
                int rowResourceId = R.layout.audio_list_row_audio123833;
                PlaylistAdapter adapter = new PlaylistAdapter(this, thePlaylist, rowResourceId);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) adapter.setPlaylist(playlist);
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put a first run at the top of the list.
                int topIndex = prefs.getInt("listIndex", 0);
                int topOffset = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(topIndex, topOffset);
            }
            // The flag is cleared whatever the outcome, so only the first call that finds both a
            // playlist and a bound service can start playback.
            if (needsListRefresh && playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                boolean serviceHasPlaylist = playlist.matches(audioServicePlaylist);
                // Starts track 0 when the service is idle, or when it is paused and not already
                // holding this playlist. An ongoing session of this playlist is therefore not
                // restarted.
                if (audioService.isIdle() || (audioService.isPaused() && !serviceHasPlaylist))
                    playTrack(0);
                needsListRefresh = false;
            }
        }
    }

    /** Copies the item's data and any stream metadata into the track info fields. */
    void setTrackInfo(AudioItem item, LoadedTrack metadata) {
        // The != is a reference test against LoadedTrack.empty(); any other instance takes the
        // metadata branch.
        if (metadata != null && metadata != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Radio" with song title "News" gives "Radio", two line
            // separators, then "News".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on every call, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the running task and pending item first, so a state save after this point no longer
     * records a fetch in progress, then posts the display work to the handler.
     */
    void showTrackInfo(AudioItem item, LoadedTrack metadata) {
        infoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new PlaybackStartRunnable22(this, item, metadata));
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for that URI.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * A null URI never counts as different, so it also takes the empty-metadata path.
     */
    boolean isDifferentFromLast(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Picks the shuffle icon; any mode other than SHUFFLE shows the off icon, and a missing
     * indicator view is skipped.
     */
    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies the mode to the local playlist, shuffling it when shuffle is turned on, then to the
     * service's copy, then updates the icon and stores the mode name. Only a non-empty message is
     * toasted, so menu calls passing null stay silent.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) playlist.shuffle();
        }
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(playlistMode);
            // The service copy is shuffled only when hasSameOrder reports that its order differs
            // from the local playlist; when they already agree it is left as is.
            if (playlistMode == PlaylistMode.SHUFFLE) {
                boolean serviceHasPlaylist = (playlist != null ? audioServicePlaylist.hasSameOrder(playlist) : false);
                if (!serviceHasPlaylist) audioServicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playlistMode);
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
                // commit writes synchronously, so a getPlaylistMode right after reads the new
                // value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Same pattern for repeat: OFF, ONE_TRACK and ALL_TRACKS each have an icon, and anything else
     * shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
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
            }
        }
    }

    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Sets the mode on the service and on the local playlist, updates the icon and stores the mode
     * under REPEAT_MODE; only a non-empty message is toasted.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when isPlaying is true and the service
     * holds this playlist, play otherwise. Both buttons are looked up on first use.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean currentlyPlayingList = (isPlaying ? this.isPlayingPlaylist() : false);
        if (playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentlyPlayingList) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) pauseButton = (ImageButton) this.findViewById(R.id.pause);
        if (pauseButton != null) {
            if (currentlyPlayingList) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The list adapter must be installed before this runs, as the item is read from it. Sets the
     * current index, gives the service the playlist with autoplay off, then starts it with the
     * play action and TRACK_INDEX.
     */
    void playTrack(int trackIndex) {
        if (this.playlist != null) playlist.setCurrentIndex(trackIndex);
        AudioItem item = (AudioItem) this.getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            String action = audioService.getPlayAction();
            Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
            serviceIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
            this.startService(serviceIntent);
            // Cleared so the next updateSeekBar finds the view again and fills it with the
            // service's now-playing text.
            trackTitleView = null;
            if (!serviceConnected) {
                // Without a connection the same intent is used to bind the service; with one, the
                // seek bar is refreshed at once.
                bindRequested = true;
                this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else this.updateSeekBar();
        }
    }

    /** Hands the given playlist to the service, keeping its current track where the playlists match. */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Runs before the isSameAs and matches comparisons below.
                Playlist.prepareComparison();
                // Compared with the activity's field, not the argument: if the service already
                // holds the activity's playlist, the index search is skipped and the argument only
                // receives the player state.
                if (!servicePlaylist.isSameAs((Object) playlist)) {
                    // A playlist that does not match returns here, before setPlaylist, so the
                    // service keeps what it holds.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the service's current
                    // item; otherwise that item is looked up in the new playlist, first as an item
                    // and then by URI. Example: an index of -1 with the current item at position 4
                    // of the new playlist gives 4.
                    int index = servicePlaylist.getCurrentIndex();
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
                    // An index of -1 or out of range leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Reached when the service had no playlist, when it held the activity's playlist, or
            // when the new one matches.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the shown text instead of
     * queuing another toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String retVal;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                retVal = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                retVal = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                retVal = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return retVal;
    }

    /**
     * The view is looked up on first use; without it the text is dropped.
     */
    private void setTotalTimeText(String theText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(theText);
        }
    }

    final void setCurrentTimeText(String theText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(theText);
        }
    }

    /**
     * Builds a playlist with name, load mode and current modes but no tracks added, makes it the
     * manager's current playlist, then starts EXPAND with the resource ids of track files, titles,
     * descriptions and types, asking it to save afterwards. The result comes back as
     * PLAYLIST_EXPANDED, and the spinner stays up until then.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123833.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio123833_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setName("Audio123833/playlist_576087_608504_123833")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwnerClass(this.getClass().getName()).build();
        if (newPlaylist != null) {
            // Set before startService, so it is in place by the time the request is handled.
            Audio123833_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123833_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123833_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123833_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123833_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // A null build leaves the old playlist in place and only refreshes the adapter.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(this.getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text survives recreation and the
     * receivers can compare against it.
     */
    final void setTrackTitle(String theText) {
        this.statusText = theText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(theText);
        }
    }

    /**
     * The stored name wins, defaulting to OFF when nothing is stored; valueOf throws for a stored
     * name with no matching constant. The playlist, service and OFF fallbacks apply only when no
     * preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode retVal = null;
        SharedPreferences prefs = this.getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            String specifiedMode = prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name());
            retVal = RepeatMode.valueOf(specifiedMode);
        }
        if (retVal == null) {
            if (playlist != null) {
                retVal = playlist.getRepeatMode();
            } else if (audioService != null) {
                retVal = audioService.getRepeatMode();
            } else {
                retVal = RepeatMode.OFF;
            }
        }
        return retVal;
    }

    /**
     * Same lookup for shuffle: the stored name, or SEQUENTIAL when nothing is stored.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode retVal = null;
        SharedPreferences prefs = this.getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            String specifiedMode = prefs.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name());
            retVal = PlaylistMode.valueOf(specifiedMode);
        }
        if (retVal == null) {
            if (playlist != null) {
                retVal = playlist.getPlaylistMode();
            } else if (audioService != null) {
                retVal = audioService.getPlaylistMode();
            } else {
                retVal = PlaylistMode.SEQUENTIAL;
            }
        }
        return retVal;
    }

    /**
     * Saves the first visible row and its pixel offset so the list can return to the same spot.
     * Example: row 5 scrolled 12 pixels up stores listIndex 5 and listTop -12. The player state
     * name and current index go into the same file.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // An empty list has no first child, so 0 is stored as its offset.
        int top = (firstChild == null) ? 0 : firstChild.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * True only when both the service and the playlist exist and the service's playlist matches
     * this one; receivers and controls rely on it to ignore other playlists.
     */
    final boolean isPlayingPlaylist() {
        boolean playingList = false;
        playingList = (audioService != null && playlist != null) ? playlist.matches(audioService.getPlaylist()) : false;
        return playingList;
    }

    /**
     * Stops the ticker and forces the time visible so a blink cannot leave it hidden; nothing
     * happens until the time view has been looked up.
     */
    void stopTimeBlink() {
        if (refreshTimer != null && currentTimeView != null) {
            refreshTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text priority: the service's now-playing text unless it is the no-track text, plus a remote
     * item's URI; else the local current item through describeItem; else the app name. Example: a
     * remote current item whose text is the no-track text gives its URI alone.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            String theText = audioService.getNowPlayingText();
            if (theText != null && theText.length() > 0 && !theText.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, theText);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = describeItem(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            String theText = ActionBarHelper.getAppName(this, themeId);
            nowPlaying = getString(R.string.listening_to, theText);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * With no menu item yet, the request is kept in progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else progressPending = true;
    }

    /**
     * Zeroes the bar and the current time without touching the total time.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Looks the bar up on every call. It is enabled only while the service holds this playlist,
     * and a position or duration of -1 is shown as 0:00. Progress is scheduled again a second
     * later only while playing, and a new change listener is attached each time.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means it was cleared, by playTrack or onStop, so the title
                    // is filled from the service.
                    if (this.trackTitleView == null)
                        this.setTrackTitle(audioService.getNowPlayingText());
                    int curPos = audioService.getPosition();
                    if (curPos != -1) {
                        seekBar.setProgress(curPos);
                        String displayTime = TimeFormatter.format(curPos);
                        setCurrentTimeText(displayTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        String theDuration = TimeFormatter.format(totalTime);
                        setTotalTimeText(theDuration);
                    } else setTotalTimeText("0:00");
                    if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
                } else seekBar.setProgress(0);
                seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener2(this));
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            } else seekBar.setEnabled(false);
        }
    }

    /**
     * The playlist is made the manager's current one before the SAVE request starts, the same
     * hand-over expandPlaylist uses.
     */
    final void savePlaylist() {
        String theAction = "com.fennora.faridlatrach.Audio123833.PlaylistManager.action.SAVE";
        Intent intent = new Intent(theAction, null, this, Audio123833_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio123833_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the ticker that blinks the time while paused.
     */
    void startTimeBlink() {
        if (refreshTimer != null) {
            refreshTimer.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent eventIntent) {
        super.onActivityResult(requestCode, resultCode, eventIntent);
    }

    @Override
    public void onBackPressed() {
        // AdManager sees the back press before the default handling finishes the activity.
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * Control bar clicks: play, pause and stop reach the service as started intents; prev and next
     * move the service's track when it holds this playlist and otherwise only the local current
     * index; the two boxes toggle shuffle and cycle repeat.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    String action = audioService.getPlayAction();
                    Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                    // Without a playlist, track 0 is requested.
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    String action = audioService.getPauseAction();
                    Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                    this.startService(serviceIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                    this.startService(serviceIntent);
                }
            } else if (viewId == R.id.prev) {
                boolean isPlayingList = isPlayingPlaylist();
                if (isPlayingList) {
                    String action = audioService.getPreviousAction();
                    Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.next) {
                boolean isPlayingList = isPlayingPlaylist();
                if (isPlayingList) {
                    String action = audioService.getNextAction();
                    Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlaylistMode playlistMode = this.getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its
                // toast.
                RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the list position set in onCreateContextMenu, and adding listOffset gives
     * the playlist index. The group id selects the action; unknown groups and an id of -1 go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retVal = true;
        int menuItemId = item.getItemId();
        if (menuItemId != -1) {
            int trackIndex = listOffset + menuItemId;
            int groupId = item.getGroupId();
            switch (groupId) {
                case CONTEXT_MENU_GROUP_RINGTONE:
                    if (ringtoneEnabled)
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_MENU_GROUP_NOTIFICATION:
                    if (notificationEnabled)
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_GROUP_ALARM:
                    if (alarmEnabled)
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                case CONTEXT_MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(trackIndex);
                            if (selectedItem != null) {
                                String nowPlaying = describeItem(selectedItem);
                                if (nowPlaying.length() == 0) {
                                    String theText = ActionBarHelper.getAppName(this, themeId);
                                    nowPlaying = getString(R.string.listening_to, theText);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (shareIntent != null) this.startActivity(shareIntent);
                    }
                    break;
                // Only stores the item and opens the progress dialog; onPrepareDialog starts the
                // actual fetch.
                case CONTEXT_MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(trackIndex);
                        if (theItem != null) {
                            theItem.getType().isLiveStream();
                            pendingTrackInfoItem = theItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_SAVE_FOR_LATER_PLAYBACK:
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(trackIndex);
                        if (theItem != null) {
                            // Live streams and non-cacheable items are skipped silently. A bound
                            // cache service downloads directly; otherwise a DOWNLOAD intent with
                            // AUTOPLAY true starts the service.
                            if (theItem.isCacheable() && !theItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(theItem.getUri(), false, true);
                                } else {
                                    String action = "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD";
                                    Context appContext = getApplicationContext();
                                    Intent intent = new Intent(action, null, appContext, AudioCacheService.class);
                                    intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", theItem.getUri());
                                    intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_CACHE_SUBMENU:
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(trackIndex);
                        if (theItem != null) {
                            // Same as the entry above, but with AUTOPLAY false in the intent and a
                            // different last flag in the direct call.
                            if (theItem.isCacheable() && !theItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(theItem.getUri(), false, false);
                                } else {
                                    String action = "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD";
                                    Context appContext = getApplicationContext();
                                    Intent intent = new Intent(action, null, appContext, AudioCacheService.class);
                                    intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", theItem.getUri());
                                    intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_CLEAR_CACHE:
                    // Cancelling needs a bound cache service; when it is unbound nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem theItem = playlist.getItem(trackIndex);
                        if (theItem != null) {
                            cacheService.cancelDownload(theItem.getUri());
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_PLAY:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_MENU_GROUP_PLAY2:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_MENU_GROUP_PAUSE:
                    // Pause and stop act only when the service holds this playlist and the
                    // selected row is its current track.
                    if (audioService != null && playlist != null) {
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        boolean playingSelected = playlist.matches(audioServicePlaylist) && this.playlist.isCurrentIndex(trackIndex);
                        if (playingSelected) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            String action = audioService.getPauseAction();
                            Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        boolean playingSelected = playlist.matches(audioServicePlaylist) && this.playlist.isCurrentIndex(trackIndex);
                        if (playingSelected) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            String action = audioService.getStopAction();
                            Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_RESET:
                    // Resets saved progress to 0: the playing selected track is also sought to 0,
                    // while another track only has its cached progress reset, which needs the
                    // cache service. Rows are redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean update = false;
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        boolean playingSelected = playlist.matches(audioServicePlaylist) && this.playlist.isCurrentIndex(trackIndex);
                        if (playingSelected) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            update = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            update = true;
                        }
                        if (update) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_DELETE:
                    // A bound cache service deletes directly; otherwise a DELETE intent is
                    // started.
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(trackIndex);
                        if (theItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(theItem.getUri());
                            } else {
                                String action = "com.fennora.faridlatrach.AudioCache.action.DELETE";
                                Intent serviceIntent = new Intent(action, null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", theItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        } else {
            retVal = super.onContextItemSelected(item);
        }
        return retVal;
    }

    /**
     * Builds the screen, wires the controls, restores saved state and then obtains a playlist,
     * through the manager when it is expandable or built at once from resource arrays otherwise.
     * Service binding and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) stub.setVisibility(View.GONE);
            else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // The control bar's title text gets a fixed grey; a parse failure leaves
                        // the default colour.
                        int controlTextColor = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(controlTextColor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) pauseButton = (ImageButton) this.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) shuffleBox.setOnClickListener(this);
        View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) repeatBox.setOnClickListener(this);
        if (themeId == -1) themeId = ActionBarHelper.getThemeId((Context) this);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            boolean showHome = homeAsUpHelper.shouldUseHomeAsUp(this, "list");
            ActionBarHelper.setupActionBar(actionBar, false, showHome);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = this.getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.audio123833_background_image);
        }
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour with alpha 0x7F, so this dark grey layer is about half transparent over
            // the background image.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean gettingTrackInfo = false;
        // Restores the track info data, the pending fetch, the status text and the refresh flags;
        // a restored status text is shown at once.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            this.lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
            String message = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            gettingTrackInfo = (pendingTrackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            this.statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (this.statusText != null) setTrackTitle(statusText);
            this.progressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            this.needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
            this.playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }
        // Set false here, so no track starts by itself on creation.
        needsListRefresh = false;
        // If the manager is already loading or expanding, its broadcast will deliver the playlist
        // and no new request is made.
        boolean expansionCompleteOrInProgress = Audio123833_PlaylistManager.isLoadingOrExpanding(this);
        if (!expansionCompleteOrInProgress) {
            int trackTypesResId = R.array.Audio123833_track_types;
            int trackFilesResId = R.array.Audio123833_track_files;
            this.playlistExpandable = Playlist.isExpandable(this, trackTypesResId, trackFilesResId);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 1000*60*60*24 = 86,400,000 ms, a one-day limit; 0 is passed when the track info
                // dialog was showing or being fetched.
                long maxAge = (showingTrackInfo || gettingTrackInfo) ? 0 : 1000 * 60 * 60 * 24;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays, so
                // the list fills at once without waiting for a broadcast.
                this.playlist = new PlaylistBuilder(this).setName("Audio123833/playlist_576087_608504_123833")
                        .addTracks(this, R.array.Audio123833_track_files
                        , R.array.Audio123833_track_titles
                        , R.array.Audio123833_track_descriptions
                        , R.array.Audio123833_track_types
                ).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwnerClass(this.getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation the restored flags
            // stand.
            if (savedInstanceState == null) {
                int trackTypesResId = R.array.Audio123833_track_types;
                int trackFilesResId = R.array.Audio123833_track_files;
                this.playlistExpandable = Playlist.isExpandable(this, trackTypesResId, trackFilesResId);
                this.needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner again, deferred until the menu exists.
            if (Audio123833_PlaylistManager.isExpanding(this)) this.showRefreshProgress();
        }
        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();
    }

    /**
     * Adds entries only for a valid playlist index; each entry's item id is the list position,
     * read back in onContextItemSelected, and the ringtone entry also needs telephony. Without an
     * item the header falls back to a generic title and track info is left out.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;
        boolean trackExists = (playlist != null ? playlist.isValidIndex(trackIndex) : false);
        if (trackExists) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                int itemGroup = CONTEXT_MENU_GROUP_TRACK_INFO;
                int itemId = info.position;
                int itemOrder = 0;
                int menuItemResId = R.string.audio_context_menu_track_info;
                menu.add(itemGroup, itemId, itemOrder, menuItemResId);
            } else menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (ringtoneEnabled && hasTelephony()) {
                int itemGroup = CONTEXT_MENU_GROUP_RINGTONE;
                int itemId = info.position;
                int itemOrder = 0;
                int menuItemResId = R.string.audio_context_menu_ringtone;
                menu.add(itemGroup, itemId, itemOrder, menuItemResId);
            }
            if (notificationEnabled) {
                int itemGroup = CONTEXT_MENU_GROUP_NOTIFICATION;
                int itemId = info.position;
                int itemOrder = 0;
                int menuItemResId = R.string.audio_context_menu_notification_sound;
                menu.add(itemGroup, itemId, itemOrder, menuItemResId);
            }
            if (alarmEnabled) {
                int itemGroup = CONTEXT_MENU_GROUP_ALARM;
                int itemId = info.position;
                int itemOrder = 0;
                int menuItemResId = R.string.audio_context_menu_alarm_sound;
                menu.add(itemGroup, itemId, itemOrder, menuItemResId);
            }
            if (shareEnabled) {
                int itemGroup = CONTEXT_MENU_GROUP_SHARE;
                int itemId = info.position;
                int itemOrder = 0;
                int menuItemResId = R.string.audio_context_menu_share;
                menu.add(itemGroup, itemId, itemOrder, menuItemResId);
            }
        }
    }

    /**
     * The framework builds each managed dialog once per id; onPrepareDialog refills it every time
     * it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retVal;
        switch (id) {
            case DIALOG_ABOUT:
                retVal = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater trackInfoInflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = trackInfoInflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder trackInfoDialog = new AlertDialog.Builder(this);
                trackInfoDialog.setTitle(R.string.track_info_dialog_title);
                trackInfoDialog.setView(trackInfoView);
                trackInfoDialog.setPositiveButton(android.R.string.ok, new LoadDismissListener(this));
                trackInfoDialog.setOnCancelListener(new LoadCancelListener(this));
                retVal = trackInfoDialog.create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog dialog = new ProgressDialog(this);
                String progressMsg = getString(R.string.getting_track_info);
                dialog.setMessage(progressMsg);
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new CancelTaskListener8(this));
                retVal = dialog;
                break;
            default:
                retVal = super.onCreateDialog(id);
        }
        return retVal;
    }

    /**
     * The share intent is built when the menu is created, so it describes the track at that
     * moment. The refresh entry stays only when needRefreshAction is set, and a deferred spinner
     * is shown once it exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    String shareHistoryFilename = "share_history.xml";
                    shareActionProvider.setShareHistoryFileName(shareHistoryFilename);
                    Intent intent = createShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        } else menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task with interruption, stops the ticker, drops the service reference
     * and detaches the background drawables.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackInfoItem = null;
        if (refreshTimer != null) refreshTimer.stop();
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) playTrack(trackIndex);
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Returns true for handled items; the shuffle cases leave it false, so they also reach
     * ActionBarHelper and the superclass. Repeat entries count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        int menuItemId = item.getItemId();
        switch (menuItemId) {
            case R.id.stop:
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                    this.startService(serviceIntent);
                }
                retVal = true;
                break;
            // Refresh saves the scroll position first, so it can be restored once the expanded
            // playlist refills the list.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                retVal = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                retVal = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    retVal = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    retVal = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    retVal = true;
                }
                break;
            // This entry always ends with the no-current-track toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                retVal = true;
                break;
            default:
                break;
        }
        if (!retVal)
            retVal = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        return retVal;
    }

    /**
     * Saves scroll position and player state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For track info, fills each field and hides the heading, divider and text of any empty one; a
     * missing title shows a placeholder. For progress, starts the fetch for the pending item:
     * stream metadata for live streams, asset info for packaged files and stream info otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleView.setText(trackInfoTitle);
                    else {
                        String unknownTitle = getString(R.string.track_has_no_title);
                        titleView.setText(unknownTitle);
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistView != null) artistView.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumView != null) albumView.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearView != null) yearView.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The saved scroll offset is applied from a posted runnable, after the
                        // dialog has been laid out.
                        if (scrollView != null) scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            final AudioItem theItem = pendingTrackInfoItem;
            if (theItem != null) {
                if (theItem.getType().isLiveStream()) {
                    // A live stream whose URI equals lastBadHtml skips the network task and shows
                    // empty metadata straight away.
                    if (isDifferentFromLast(theItem.getUri())) {
                        pendingTrackInfoItem = theItem;
                        TrackLoadCallback6 radioCallback = new TrackLoadCallback6(this, theItem);
                        MetadataTask radioTask = new MetadataTask(radioCallback);
                        infoTask = radioTask;
                        radioTask.execute(new String[]{theItem.getUri()});
                    } else {
                        LoadedTrack foundTrack = LoadedTrack.empty();
                        showTrackInfo(theItem, foundTrack);
                    }
                } else {
                    pendingTrackInfoItem = theItem;
                    TrackInfoCallback8 trackInfoCallback = new TrackInfoCallback8(this, theItem);
                    boolean isOnDevice = theItem.isAsset();
                    if (isOnDevice) {
                        AssetInfoTask assetTask = new AssetInfoTask(trackInfoCallback);
                        infoTask = assetTask;
                        try {
                            String filename = theItem.getUri();
                            // Example: folder "audio" and file "a.mp3" open "audio/a.mp3"; a null
                            // or empty folder opens "a.mp3".
                            String assetsFolder = (playlist != null) ? playlist.getFolder() : null;
                            String fileUri = filename;
                            if (assetsFolder != null && !"".equals(assetsFolder)) {
                                fileUri = assetsFolder + "/" + filename;
                            }
                            AssetFileDescriptor assetFile = getAssets().openFd(fileUri);
                            assetTask.execute(new AssetFileDescriptor[]{assetFile});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) handler.post(new TrackReadyRunnable(this, theItem));
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(trackInfoCallback);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{theItem.getUri()});
                    }
                }
            } else {
                // With no pending item, an error runnable is posted instead of starting a task.
                if (handler != null) handler.post(new TrackInfoErrorRunnable9(this));
            }
        }
    }

    /**
     * Checks the shuffle and repeat submenu entries that match the stored modes; an unknown repeat
     * mode leaves repeat_mode_off checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                PlaylistMode playlistMode = getPlaylistMode();
                int menuItemId = (playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem checkItem = shuffleSubMenu.findItem(menuItemId);
                if (checkItem != null) checkItem.setChecked(true);
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem checkItem = repeatSubMenu.findItem(menuItemId);
                if (checkItem != null) checkItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed: EXPANDED starts a new expansion, SAVED a load
        // with a one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123833_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                this.expandPlaylist();
            else if (status == PlaylistStatus.SAVED) {
                long maxAge = 1000 * 60 * 60 * 24;
                loadPlaylist(maxAge);
            }
        }
    }

    /**
     * Kept until onResume, which applies it to the list and clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable(STATE_LIST_VIEW);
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
        // Set here and cleared again in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores the list scroll state and all track info and status fields; the dialog's scroll
     * offset is written only while it is showing, so otherwise onCreate reads back 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_LIST_VIEW, listState);
        if (pendingTrackInfoItem != null)
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackInfoItem);
        outState.putString(LAST_BAD7_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_KEY, progressPending);
        outState.putBoolean(NEED_REFRESH_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Refreshes the player type, binds the audio service with START unless a bind is connected or
     * pending, binds the cache service, registers the three receivers and refreshes the seek bar.
     * onStop undoes each step, and these null checks pair with its clearing of the fields.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            String action = "com.fennora.faridlatrach.audio.action.START";
            Intent intent = new Intent(action, null, this, AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // The result of bindService is kept, so onStop only unbinds a bind that succeeded.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio123833$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                this.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter localIntentFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            localIntentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio123833$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) this.registerReceiver(ringtoneReceiver, localIntentFilter);
        }
        if (playlistReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter(
                    "com.fennora.faridlatrach.Audio123833.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.fennora.faridlatrach.Audio123833.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.fennora.faridlatrach.Audio123833.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.fennora.faridlatrach.Audio123833.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.fennora.faridlatrach.Audio123833.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio123833$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                this.registerReceiver(playlistReceiver, playlistIntentFilter);
        }
        updateSeekBar();
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding, cancels the metadata
     * task, unbinds both services and unregisters all three receivers so no broadcast reaches a
     * stopped activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio123833_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // A completed or still pending connection is unbound; both flags are then cleared so
        // onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(serviceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            this.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are cleared so later updates look them up again.
        trackTitleView = null;
        seekBar = null;
        // Removes any refresh spinner and clears progressPending.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
