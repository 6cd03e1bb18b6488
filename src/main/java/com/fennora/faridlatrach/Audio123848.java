/*
 * Shows a fixed audio playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, a seek bar, a per-track context menu and a track-info dialog; playback runs in
 * AudioService and caching in AudioCacheService. onStart binds both services and registers the
 * AudioServiceReceiver, SetRingtoneReceiver and PlaylistManagerReceiver, and onStop unbinds and
 * unregisters them, so the playlist, audioService and view fields shared with the receivers are
 * kept current only between those calls. Commands reach the services as start intents carrying a
 * track index. Playlist loading, expansion and saving are requests to Audio123848_PlaylistManager,
 * whose results return as broadcasts. Shuffle and repeat modes persist in the PREFS_NAME
 * preferences, and the list scroll position in the activity's own preferences.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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

public class Audio123848 extends SherlockListActivity implements View.OnClickListener {
    /**
     * 86,400,000 ms, the maximum playlist age sent with load requests from onRestart, and from
     * onCreate unless track info is showing or being restored.
     */
    private static final long DAY_MILLISECS = (24 * 60 * 60 * 1000);
    /**
     * The same file name is sent with every load, save and expand request, so all three act on one
     * saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio123848_playlist.json";
    /**
     * Name given to the playlist both by onCreate's direct build and by expandPlaylist.
     */
    private static final String PLAYLIST_NAME = "Audio123848/playlist_576087_608504_123848";
    /**
     * Preferences file holding the shuffle and repeat modes. Each is stored as an enum constant
     * name and read back with valueOf by getPlaylistMode and getRepeatMode.
     */
    private static final String PREFS_NAME = "com.fennora.faridlatrach.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Dialog ids for showDialog. onContextItemSelected opens the getting-info dialog with the
     * literal 3, which equals DIALOG_GETTING_TRACK_INFO.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context menu group ids. onCreateContextMenu adds entries under these, and
     * onContextItemSelected switches on the same values written as literals 1, 2, 3, 4 and 6.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper.getThemeId, and it is
     * passed on when the app name is looked up and in onStart.
     */
    int themeStyle = -1;
    /**
     * Created on first use by showToast and reused, so each new message replaces the text of the
     * same Toast.
     */
    private Toast toast = null;
    /**
     * Set when the player connection is live. onStart binds only when this and bindRequested are
     * both false.
     */
    boolean serviceBound = false;
    /**
     * True once bindService has been called. onStop unbinds when either flag is true, so a bind
     * still waiting for its connection is released too.
     */
    private boolean bindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * These flags are private and never reassigned here. They gate both the context menu entries
     * offered and the actions run when one is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean infoRequested = false;
    /**
     * Created with the activity on the main thread, so posted runnables run there; it delivers
     * track-info results to the UI.
     */
    private final Handler handler = new Handler();
    /**
     * Bound player service. It is null before the connection arrives and after onDestroy, so every
     * use checks it.
     */
    AudioService audioService;
    private static final String PLAYLIST_MANAGER_ACTION_LOAD = "com.fennora.faridlatrach.Audio123848.PlaylistManager.action.LOAD";
    private static final String PLAYLIST_MANAGER_ACTION_SAVE = "com.fennora.faridlatrach.Audio123848.PlaylistManager.action.SAVE";
    private static final String PLAYLIST_MANAGER_ACTION_EXPAND = "com.fennora.faridlatrach.Audio123848.PlaylistManager.action.EXPAND";
    /**
     * Each receiver is created and registered in onStart only when its field is null, then
     * unregistered and nulled in onStop, so each is registered once at a time.
     */
    private Audio123848$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio123848$AudioServiceReceiver audioServiceReceiver;
    private Audio123848$SetRingtoneReceiver ringtoneReceiver;
    private ServiceConnection playerConnection = new PlaybackServiceConnection3(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection21(this);
    /**
     * Holds bindService's result, so onStop unbinds the cache connection only if the bind was
     * accepted.
     */
    private boolean cacheBound = false;

    /**
     * Set by cacheConnection and cleared in onStop. While it is null, cache actions fall back to
     * start intents or are skipped.
     */
    AudioCacheService audioCacheService;
    /**
     * Ticker started on pause through startTimeBlinking and stopped by stopTimeBlinking and
     * onDestroy.
     */
    ProgressTicker2
            progressTicker = new ProgressTicker2(new BlinkRunnable17(this));
    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable11(this);
    /**
     * List scroll state saved in onSaveInstanceState, read in onRestoreInstanceState, then applied
     * and cleared in onResume, so it is restored once.
     */
    private Parcelable listState;
    /**
     * The menu's refresh action. It is null before onCreateOptionsMenu and whenever no refresh
     * item is needed.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner requested before refreshItem existed, so onCreateOptionsMenu can show it
     * later.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the options menu keeps a refresh item at all.
     */
    private boolean needRefreshAction;
    /**
     * True when the playlist comes from the manager's load and expand requests rather than a
     * direct build.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next setupListAdapter call with a bound service may start track 0. onCreate
     * clears it.
     */
    boolean pendingAutoScroll;
    /**
     * Added to list positions to get track indexes. It is private and never assigned here, so it
     * stays 0 and positions equal indexes.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoader playlistLoader;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Last text passed to setTrackTitle, kept even without a title view. The receivers compare it
     * with the no_track string, and onSaveInstanceState stores it.
     */
    String statusText;
    private CacheStateTask backgroundTask;

    /**
     * Shared by all instances. onCreate asks it whether the action bar shows home-as-up for the
     * list screen.
     */
    private static HomeAsUpHelper sAdHelper = new HomeAsUpHelper();
    boolean cacheConnected;

    static boolean sAutoPlayEnabled = true;

    /**
     * Static wrapper so the receivers can format a position for the current-time text.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the "listening to" sentence for an item. With title "Song", album "A", no artist and
     * year "2001", the inner text is "Song (A, 2001)". A null item, or an empty inner text, yields
     * "".
     */
    private String describeItem(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            // An untitled item falls back to its URI, or to "" when that is empty too. It then
            // skips both the details and the remote-URI suffix below.
            if (text == null || text.length() <= 0) {
                String untitled = item.getUri();
                if (untitled != null && untitled.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            } else {

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Details appear only when album, artist or year is non-empty, joined by ", " in
                // that order. With only artist "B" and year "1999", the text becomes "Song (B,
                // 1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            text += artist;
                            if (hasYear) {
                                text += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                text += year;
                            }
                        }
                    }
                    text += ")";
                }

                // Remote items also get their URI after a space, so a titled remote item reads
                // title, details, then URI.
                if (item.isRemote()) {
                    if (text.length() > 0)
                        text += " ";
                    text += item.getUri();
                }
            }
        } else {
            text = "";
        }
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index names an
     * item, the item is not a live stream and, for ringtones, that the device has a phone radio.
     * Each failed check shows its own long toast. On success, SetRingtoneService receives the
     * item, the playlist folder and the type, and reports back through the actions
     * ringtoneReceiver listens for.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

        } else if (playlist != null) {
            AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
            if (item != null) {
                if (item.getType().isLiveStream()) {

                    Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream,
                                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else {
                    // Only the ringtone type needs a phone radio, so notification and alarm sounds
                    // can be set without one.
                    if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(serviceIntent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to read the saved file. The outcome arrives in PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylist. onCreate passes
     * DAY_MILLISECS or 0, and onRestart passes DAY_MILLISECS.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_LOAD, null, this,
                Audio123848_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only points it at the current
     * playlist, so the list keeps one adapter. It then restores the scroll position written by
     * saveListState. Callers are the receiver after a load or expansion, onCreate after a direct
     * build, and expandPlaylist when building fails.
     */
    private void setupListAdapter(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio123848);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Both keys default to 0, so a first run starts at the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Track 0 starts if the service is idle, or if it is paused on a different
            // playlist. The flag is cleared either way, so this happens at most once per set.
            if (pendingAutoScroll && playlist != null && audioService != null) {
                boolean isSameList = playlist.matches(audioService.getPlaylist()),
                        playerActive = audioService.isIdle();
                if (playerActive || (audioService.isPaused() && !isSameList)) {
                    playTrack(0);
                }
                pendingAutoScroll = false;
            }
        }
    }

    /**
     * Static bridge that lets the receivers rebuild the list through the private setupListAdapter.
     */
    static void showPlaylist(Audio123848 audio, ListView listView) {
        audio.setupListAdapter(listView);
    }

    // Fills the track info fields from the item and, when present, its stream metadata.
    static void applyTrackMetadata(Audio123848 audio, AudioItem item, LoadedTrack track) {
        // Only null or the shared LoadedTrack.empty() instance, compared by identity, counts as
        // having no stream metadata.
        if (track != null && track != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title goes under the item title after one blank line: "Radio",
            // separator, separator, "Tune".
            if (track.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + track.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline depending on whether status is nonzero, then current
            // and unique listeners, peak listeners, max listeners and bitrate, each formatted from
            // a string resource.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(track.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(track.getCurrentListeners()),
                            Integer.valueOf(track.getUniqueListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(track.getPeakListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(track.getMaxListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate())))
                    .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on both paths, so onPrepareDialog hides those
        // sections. The description comes from the item itself.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState and restored
     * in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Section texts for the track-info dialog. onPrepareDialog shows only the non-empty ones, and
     * all of them survive recreation through the saved bundle.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
            trackInfoShoutcast, trackInfoDescription;
    /**
     * onPrepareDialog fills the track-info dialog only while this is true. It is saved as
     * ShowingTrackInfo.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched. The context menu sets it before showing the getting-info
     * dialog, it is saved as GettingTrackInfo only when non-null, and it is cleared once a result
     * is posted.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running fetch task, cancelled with interruption in onDestroy.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * Compared with a live stream's URI by hasNewInfoHtml and saved as LastBad7Html. Being
     * volatile, every read sees the latest write from any thread.
     */
    volatile String lastBad7Html;
    /**
     * View inflated by onCreateDialog for the track-info dialog, read by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Clears the fetch state first, so onSaveInstanceState no longer records a pending item. It
     * then posts ShowTrackRunnable3 to show the result on the main thread.
     */
    private void postTrackInfo(AudioItem item, LoadedTrack track) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new ShowTrackRunnable3(this, item,
                    track));
        }
    }

    /**
     * SHUFFLE shows the on image, while SEQUENTIAL and any other mode show the off image.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {

                case SEQUENTIAL: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                }

                case SHUFFLE: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                }

                default: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist, then to the service's playlist, then updates
     * the indicator and stores the mode name. Choosing SHUFFLE reshuffles the activity's playlist
     * on every call.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;

        if (serviceList != null) {
            serviceList.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // A service playlist in the same order as this playlist is not shuffled a
                // second time here.
                boolean isSameList = playlist != null && serviceList.hasSameOrder(playlist);
                if (!isSameList) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // commit writes before returning, so a getPlaylistMode call right after reads the new
        // value.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        // The options menu passes null and shows no toast, while the indicator click passes a
        // message.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each map to their own image, and any other value shows the off
     * image.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                }

                case ONE_TRACK: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                }

                case ALL_TRACKS: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                }

                default: {
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Pushes the mode to the service and to the activity's playlist, then updates the indicator
     * and persists the name the same way setPlaylistMode does.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Pause is shown and play hidden only when playing is true and the service holds this
     * playlist. Otherwise play is shown, so while the service plays another playlist this screen
     * still offers play. Buttons are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isSameList = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isSameList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);

            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isSameList) {
                pauseButton.setVisibility(View.VISIBLE);

            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for it. An unbound cache always gives false.
     */
    static boolean isCached(Audio123848 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Null never counts as new; any other value counts as new when it differs from lastBad7Html.
     */
    private boolean hasNewInfoHtml(String newInfoHtml) {
        return newInfoHtml != null && !newInfoHtml.equals(lastBad7Html);
    }

    /**
     * Selects the track in the playlist, hands the playlist to the service with auto-play off, and
     * starts it with a play intent carrying TRACK_INDEX. The item is read through the list
     * adapter, so setupListAdapter must already have set one.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
            startService(i);
            // Dropping the cached title view makes the next updateSeekBar call refresh the title
            // from the service's now-playing text.
            trackTitleView = null;
            // Before the connection exists, the same play intent is used to bind. Once bound, the
            // seek bar is updated at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Static bridge that lets the fetch callbacks reach postTrackInfo.
     */
    static void deliverTrackInfo(Audio123848 audio, AudioItem item, LoadedTrack track) {
        audio.postTrackInfo(item, track);
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    static void syncServicePlaylist(Audio123848 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepareComparison();
                // When the service already holds the activity's own playlist, no index search is
                // needed. Otherwise a list that does not match stops here, and the service keeps
                // what it has.
                if (!serviceList.isSameAs((Object) audio.playlist)) {
                    if (!serviceList.matches(playlist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the service's current
                    // item. Otherwise the item is searched in the new playlist first by item, then
                    // by URI, giving -1 when it is absent or when the service has no current item.
                    int trackIndex = serviceList.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSame(serviceList.getItem(trackIndex),
                                    audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = playlist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes over the service's player state.
                playlist.setPlayerState(audio.audioService.getState());
            }
            // Also reached when the service had no playlist, in which case this one is simply
            // handed over.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    /**
     * Static bridge that lets the receivers set the play and pause buttons.
     */
    static void showPlayingState(Audio123848 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * Null or empty messages are ignored.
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

    static boolean isNewInfoHtml(Audio123848 audio, String newInfoHtml) {
        return audio.hasNewInfoHtml(newInfoHtml);
    }

    /**
     * Only the ringtone, notification and alarm constants are accepted, and any other type throws
     * IllegalArgumentException. setRingtone passes only those three.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }

    /**
     * Looks up the total-time view once and caches it, and does nothing if the layout has no such
     * view.
     */
    private void setTimeTotal(String timeTotal) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeTotal);
        }
    }

    /**
     * Zeroes the dialog scroll offset and returns the value written.
     */
    static int resetTrackInfoScroll(Audio123848 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Lazy lookup like setTimeTotal, used by the receivers and by updateSeekBar.
     */
    final void setCurrentTime(String timeCurrent) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeCurrent);
        }
    }

    /**
     * Static setter for other classes, returning the value written.
     */
    static AudioItem clearPendingTrackInfoItem(Audio123848 audio) {
        audio.pendingTrackInfoItem = null;
        return null;
    }

    /**
     * Builds an empty playlist carrying the name and current modes, publishes it as the manager's
     * current playlist, then asks the manager to fill it from the four track resource arrays and
     * save it. The result returns as PLAYLIST_EXPANDED, or as an ERROR whose ERROR_EXPANDING
     * status hides the spinner started here. If the builder yields null, a toast is shown and the
     * existing playlist is shown again.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_EXPAND, null, getApplicationContext(),
                Audio123848_PlaylistManager.class);
        // This local shadows the field. The field changes only when the receiver takes the
        // expanded result.
        Playlist playlist = new PlaylistBuilder(this).setName(PLAYLIST_NAME)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName()).build();
        if (playlist != null) {
            Audio123848_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio123848_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio123848_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123848_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio123848_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }

    /**
     * statusText is updated even when the title view is missing, so it still reaches the saved
     * bundle and the receivers' no_track checks.
     */
    final void setTrackTitle(String msg) {
        statusText = msg;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(msg);
        }
    }

    /**
     * Static setter for other classes, returning the value written.
     */
    static TrackInfoTask2 clearTrackInfoTask(Audio123848 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * The stored preference wins, defaulting to OFF when the key is missing. The playlist, then
     * the service, then OFF are used only when the preferences object is null. A stored value must
     * be a RepeatMode constant name for valueOf to accept it.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE,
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

    /**
     * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            mode = PlaylistMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE,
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
     * Saves the first visible row and its top offset in pixels, so setupListAdapter can restore
     * the exact position. A row 12 scrolled 30 px above the top is stored as listIndex 12 and
     * listTop -30. When there is a playlist, its player state name and current index are stored
     * too.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstItem = getListView().getChildAt(0);
        int listTop = (firstItem == null) ? 0 : firstItem.getTop();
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
     * Compares with matches, not identity, and is true whenever the service holds this playlist,
     * including while paused or stopped.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops the ticker and forces the time text visible. It does nothing until currentTimeView has
     * been looked up.
     */
    static void stopTimeBlinking(Audio123848 audio) {
        if (audio.progressTicker != null && audio.currentTimeView != null) {
            audio.progressTicker.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Takes the share text from the service's now-playing text when it has a track, skipping the
     * no_track placeholder and adding the URI for remote items. Failing that, it uses the
     * playlist's current item through describeItem, and when both give nothing, the app name.
     */
    private Intent createShareIntent() {
        String listeningToText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                listeningToText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isRemote()) {
                    if (listeningToText.length() > 0)
                        listeningToText += " ";
                    listeningToText += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningToText = describeItem(playlist.getCurrentItem());
        }
        if (listeningToText.length() == 0) {
            String appName = ActionBarHelper.getAppName(this, themeStyle);
            listeningToText = getString(R.string.listening_to, appName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
        return intent;
    }

    /**
     * With the menu item present, the spinner appears now. Otherwise refreshInProgress stays set,
     * so onCreateOptionsMenu shows the spinner once the item exists; the flag is saved as
     * StartProgressWhenActionReady.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Looks up the seek bar again if onStop cleared it, then sets progress and time to zero.
     */
    static void resetSeekBar(Audio123848 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Clears both the visible spinner and any spinner still waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Looks up the seek bar on every call, because onStop nulls the field. It is enabled only
     * while the service holds this playlist. The maximum is then the duration and the progress the
     * position, and -1 from either shows as 0:00. A progress update is posted a second later only
     * while playing, and the play and pause buttons follow the service state.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                boolean played = audioService.hasTrack();
                if (played) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view, as left by playTrack or onStop, means the title has not
                    // been refreshed yet.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener12(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the current playlist to the manager before the save request, because the intent
     * carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_SAVE, null, this,
                Audio123848_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio123848_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the ticker that the receivers start on pause and stop on other states.
     */
    static void startTimeBlinking(Audio123848 audio) {
        if (audio.progressTicker != null) {
            audio.progressTicker.start();
        }
    }

    /**
     * Reads both modes from preferences, so the indicators match what is stored rather than the
     * playlist's own fields.
     */
    static void updateModeIndicators(Audio123848 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    /**
     * Static bridge that starts track 0 through playTrack.
     */
    static void playFirstTrack(Audio123848 audio) {
        audio.playTrack(0);
    }

    /**
     * Static setter for other classes, returning the value written.
     */
    static boolean clearPendingListScroll(Audio123848 audio) {
        audio.pendingAutoScroll = false;
        return false;
    }

    /**
     * Static setter for other classes, returning the value written.
     */
    static PlaylistLoader clearPlaylistLoader(Audio123848 audio) {
        audio.playlistLoader = null;
        return null;
    }

    /**
     * Lets AdManager act before the default back handling.
     */
    @Override
    public void onBackPressed() {
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * Routes each control by view id. Play, pause and stop go to the service as start intents,
     * while previous and next go to the service only while it holds this playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
                    serviceIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(i);
                } else {
                    // With the service on another playlist, only the selection moves and the list
                    // redraws; nothing plays.
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each click advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // for the new mode.
                RepeatMode repeat = getRepeatMode();
                switch (repeat) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }

                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id holds the list position given in onCreateContextMenu, and the group picks the
     * action; the position plus listOffset gives the track index. An id of -1, or an unknown
     * group, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // selected stays true for every handled group; only the superclass paths can change it.
        boolean redrawList = false, selected = true;
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            int trackIndex = listOffset + listIndex;
            int menuGroupId = item.getGroupId();
            switch (menuGroupId) {
                // Groups 1 to 3 set the track as ringtone, notification or alarm sound, each only
                // while its flag allows.
                case 1: {
                    if (ringtoneEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    if (shareEnabled) {
                        // Shares the describeItem text for the chosen track, falling back to the
                        // app name. A missing playlist or item shows an error toast, and nothing
                        // is sent.
                        Intent sendIntent = null;
                        String listeningToText = "";
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                listeningToText = describeItem(audioItem);
                                if (listeningToText.length() == 0) {
                                    String appName = ActionBarHelper.getAppName(this, themeStyle);
                                    listeningToText = getString(R.string.listening_to, appName);
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");

                                sendIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                }
                // Stores the item and opens DIALOG_GETTING_TRACK_INFO, whose onPrepareDialog
                // starts the fetch.
                case 6: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            pendingTrackInfoItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 download a cacheable, non-live item, with auto-play on and off
                // respectively. A bound cache service is called directly; otherwise the cache
                // service is started with a DOWNLOAD intent.
                case 11: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(trackIndex);
                        if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.getUri(), false, true);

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
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(trackIndex);
                        if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.getUri(), false, false);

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
                }
                // Cancelling needs the bound cache service; without it, nothing happens.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the track.
                case 14: {
                    playTrack(trackIndex);
                    break;
                }
                case 15: {
                    playTrack(trackIndex);
                    break;
                }
                // Groups 16 and 17 pause or stop only when this row is the current track of the
                // playlist the service holds, first turning auto-play off.
                case 16: {
                    boolean playingThisItem = audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    if (playingThisItem) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    boolean playingThisItem = audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    if (playingThisItem) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                }
                // Resets the track's saved progress to 0. When it is the playing track, the
                // service also seeks to the start. The list redraws whenever something changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean playingThisItem = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(trackIndex);
                        if (playingThisItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                            redrawList = true;

                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                                redrawList = true;
                            }
                        }
                        if (redrawList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy, either directly through the bound service or with a
                // DELETE start intent.
                case 19: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item2.getUri());

                            } else {
                                Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item2.getUri());
                                startService(intent);

                            }
                        }
                    }
                    break;
                }
                default: {
                    selected = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            selected = super.onContextItemSelected(item);
        }
        return selected;
    }

    /**
     * Builds the screen and restores saved state, then chooses the playlist source. When the
     * manager is idle, an expandable playlist is loaded through it and a plain one is built from
     * the resource arrays at once. When the manager is busy, its pending result arrives later
     * through the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    // A color the parser rejects leaves the layout's text color in place.
                    try {
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        View indicatorBox = findViewById(R.id.indicator_shuffle_box);

        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);

        }
        indicatorBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);

        }
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sAdHelper.shouldUseHomeAsUp(this, "list"));

            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio123848_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB value: alpha 0x7F, about half opacity, over a dark grey.
            backgroundFrosting.setBackgroundColor(0x7F333333);

        }
        boolean restoredTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track-info fetch was pending or the dialog was showing before
            // recreation.
            restoredTrackInfo = (pendingTrackInfoItem != null) || showingTrackInfo;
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
            // The pending spinner, the need for a refresh item and expandability carry over, so
            // the menu and onRestart act as before.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingAutoScroll = false;
        if (!Audio123848_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Audio123848_track_types,
                    R.array.Audio123848_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // With track info showing or being restored the load passes 0; otherwise it passes
                // one day.
                final long PLAYLIST_MAX_AGE = (!showingTrackInfo && !restoredTrackInfo) ?
                        DAY_MILLISECS : 0;
                loadPlaylist(PLAYLIST_MAX_AGE);
            } else {
                playlist = new PlaylistBuilder(this).setName(PLAYLIST_NAME)
                        .addTracks(this, R.array.Audio123848_track_files,
                                R.array.Audio123848_track_titles,
                                R.array.Audio123848_track_descriptions,
                                R.array.Audio123848_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName()).build();
                setupListAdapter(listView);
            }
        } else {
            // Only a fresh start recomputes these, since a recreated activity already has them
            // from the bundle. An expansion in progress shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio123848_track_types,
                        R.array.Audio123848_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio123848_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
    }

    /**
     * Offers entries only for a valid track index, each using the list position as item id and its
     * action as group. A missing item gets a generic header and no track-info entry, and the
     * ringtone entry also requires a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_GROUP_TRACK_INFO, info.position,
                        0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneRadio())
                menu.add(MENU_GROUP_RINGTONE, info.position,
                        0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(MENU_GROUP_NOTIFICATION, info.position,
                        0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(MENU_GROUP_ALARM, info.position,
                        0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(MENU_GROUP_SHARE, info.position,
                        0, R.string.audio_context_menu_share);
        }
    }

    /**
     * DIALOG_TRACK_INFO inflates the view kept in trackInfoView, and DIALOG_GETTING_TRACK_INFO is
     * an indeterminate progress dialog with its own cancel listener. Other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }

            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OnClickClearFlagAlt(this))
                        .setOnCancelListener(new OnCancelClearFlagAlt(this)).create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog loadingDialog = new ProgressDialog(this);

                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new OnCancelTaskListenerAlt(this));
                dialog = loadingDialog;
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share provider receives the intent built at this moment, so its text reflects the track
     * at menu creation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // Keeps the refresh item only when needed, and shows a spinner that was requested before
        // the item existed.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any fetch, stops the ticker, drops the service reference and detaches the background
     * image drawables from the view.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        if (progressTicker != null) {
            progressTicker.stop();
        }
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);

            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int listIndex, long id) {
        // A negative index is ignored.
        int trackIndex = listOffset + listIndex;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, listIndex, id);
    }

    /**
     * Items this method handles leave selected true. Anything with selected false is offered to
     * ActionBarHelper, then to the superclass, and the return is true if any of them handled it.
     * Shuffle items set selected false after applying the mode, so they are passed on too; repeat
     * items need a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false, selected = true;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass()));
            }
        } else if (id == R.id.refresh) {
            saveListState();
            expandPlaylist();
        } else if (id == R.id.share) {
            startActivity(createShareIntent());
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            selected = false;
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            selected = false;
        } else {
            if (id == R.id.repeat_mode_off) {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    selected = false;
                }
            } else if (id == R.id.repeat_mode_single) {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    selected = false;
                }
            } else if (id == R.id.repeat_mode_all) {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    selected = false;
                }
            } else if (id == R.id.goto_current_track) {
                // Always answers with the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            } else {
                selected = false;
            }
        }
        if (!selected && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected
                (item)) {
        } else {
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Saves the scroll position each time the activity leaves the front.
        saveListState();
    }

    /**
     * For the track-info dialog, fills the sections from the trackInfo fields each time it is
     * shown. For the getting-info dialog, starts the fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // A null or empty title shows the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View divider = trackInfoView.findViewById(R.id.artist_line);

                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Each section's heading, divider and text are shown or hidden together, depending
                // only on whether its text is non-empty.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);

                tv = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);

                tv = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);

                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);

                tv = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Posted to the scroll view, so it runs after the current message,
                            // once the new text is in place.
                            scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Non-live items are read as assets through a file descriptor or as streams through
            // their URI. Live streams are queried only when the URI differs from lastBad7Html;
            // otherwise the empty track is posted at once.
            if (pendingTrackInfoItem != null) {
                AudioItem item = pendingTrackInfoItem;
                boolean isLiveStream = item.getType().isLiveStream();
                if (!isLiveStream) {
                    pendingTrackInfoItem = item;
                    InfoFetchCallbackAlt callback =
                                new InfoFetchCallbackAlt(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask =
                                new AssetInfoTask(callback);
                        trackInfoTask = assetInfoTask;
                        try {
                            String assetPath = item.getUri();
                            // Asset URIs are relative to the playlist folder when one is set:
                            // folder "audio" and URI "a.mp3" open "audio/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }
                            assetInfoTask.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnableAlt(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask =
                                new StreamInfoTask(callback);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(item.getUri());
                    }
                } else {
                    if (hasNewInfoHtml(item.getUri())) {
                        pendingTrackInfoItem = item;
                        ItemLoadCallbackAlt callback =
                                new ItemLoadCallbackAlt(this, item);
                        MetadataTask metadataTask =
                                new MetadataTask(callback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    } else {
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                }
            } else {
                // Without a pending item, the failure runnable is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoFailedRunnableAlt(this));
                }
            }
        }
    }

    /**
     * Checks the shuffle and repeat submenu entries that match the stored modes; an unknown repeat
     * mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleSubMenu = shuffleMode.getSubMenu();
            if (shuffleSubMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int shuffleId =
                        (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on;

                MenuItem shuffleOn = shuffleSubMenu.findItem(shuffleId);
                if (shuffleOn != null) {
                    shuffleOn.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatSubMenu = repeatMode.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode mode = getRepeatMode();
                int repeatId;
                switch (mode) {
                    case OFF: {
                        repeatId = R.id.repeat_mode_off;
                        break;
                    }

                    case ONE_TRACK: {
                        repeatId = R.id.repeat_mode_single;
                        break;
                    }

                    case ALL_TRACKS: {
                        repeatId = R.id.repeat_mode_all;
                        break;
                    }

                    default: {
                        repeatId = R.id.repeat_mode_off;
                        break;
                    }
                }
                MenuItem repeatOff = repeatSubMenu.findItem(repeatId);
                if (repeatOff != null) {
                    repeatOff.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, an EXPANDED manager status runs the expansion again and a SAVED
     * status reloads the file with a one-day limit. Other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123848_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long PLAYLIST_MAX_AGE = DAY_MILLISECS;
                loadPlaylist(PLAYLIST_MAX_AGE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is read here; everything else is restored in onCreate.
        listState = savedInstanceState.getParcelable("listState");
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
    public void onSaveInstanceState(Bundle outState) {
        // Writes every key that onCreate and onRestoreInstanceState read back. While the dialog is
        // showing, its scroll offset is read live from the dialog's scroll view.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player with a START intent and binds the cache service, registers the three
     * receivers and refreshes the seek bar. The field checks keep repeated starts from binding or
     * registering twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeStyle);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent i = new Intent("com.fennora.faridlatrach.audio.action.START", null, this,
                                    AudioService.class);
            i.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

            bindService(i, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver =
                    new Audio123848$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver =
                    new Audio123848$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123848.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                    new Audio123848$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then
     * releases both bindings and all three receivers. It nulls the cached title view and seek bar
     * so they are looked up again after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio123848_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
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

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }
}
