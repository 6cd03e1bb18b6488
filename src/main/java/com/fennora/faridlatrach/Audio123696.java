/*
 * Runs a list screen that plays a playlist of audio tracks defined by resource arrays through a
 * bound audio service, with caching, ringtone setting, sharing and track-info dialogs. If the
 * arrays mark the playlist as expandable, the playlist manager service loads or expands it. Its
 * broadcasts reach the playlist manager receiver, which replaces the shared playlist field;
 * otherwise the playlist is built directly from the arrays. Buttons, list taps and menus become
 * intents or calls to the audio, cache and ringtone services. The audio receiver feeds service
 * state back into the seek bar, buttons and title. onStart binds the services and registers the
 * three receivers, onStop saves, unbinds and unregisters, and instance state carries the
 * track-info dialog and status text across recreation.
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
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * Shows a playlist of audio items defined in arrays.xml.
 */
public class Audio123696 extends SherlockListActivity implements View.OnClickListener {
    static boolean sFirstRun = true;

    private static HomeAsUpHelper sHelper = new HomeAsUpHelper();

    private CacheRefreshTask9 infoTask;
    private View infoView;
    private Audio123696$AudioServiceReceiver audioServiceReceiver;
    private Audio123696$SetRingtoneReceiver ringtoneReceiver;
    private Audio123696$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The last live-stream link whose metadata was requested. hasNewHtml compares against it so
     * the same link is not fetched twice, and it is saved and restored under the "LastBad7Html"
     * key.
     */
    volatile String lastLoadedHtml;
    /**
     * The running track-info lookup (asset, stream or metadata task). applyTrackInfo clears it
     * once a result arrives, and onDestroy cancels it.
     */
    TrackInfoTask2 pendingTask;
    PlaylistLoader pendingRequest;
    int trackInfoScrollY;
    /**
     * The item whose track info is being fetched. The context menu sets it before showing dialog
     * 3, and onPrepareDialog reads it to pick a lookup. It is saved in instance state, and
     * onCreate treats a restored value as a lookup in progress.
     */
    AudioItem pendingItem;
    /**
     * Text for the track-info dialog (id 2). fillTrackInfo fills these fields, onPrepareDialog
     * shows them, and onSaveInstanceState and onCreate carry them across recreation.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Saved across recreation; onPrepareDialog fills dialog 2 only while it is true, and onCreate
     * uses it to request a fresh playlist load (maxAge 0).
     */
    boolean showingTrackInfo;
    /**
     * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu then
     * shows the spinner once it finds the item.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; it is set for expandable playlists, and
     * onCreateOptionsMenu removes the item otherwise.
     */
    private boolean needRefreshAction;
    /**
     * Whether the resource arrays describe a playlist that must be expanded by the manager; it
     * decides loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * -1 means the theme has not been read yet; onCreate then asks ActionBarHelper for it.
     */
    int themeIndex = -1;
    /**
     * When true, the next updateListAdapter call with a bound service may start track 0. onCreate
     * and that check both reset it to false.
     */
    boolean needsSync;
    /**
     * The last text passed to setTrackTitle. The receivers compare it with the "no track" string,
     * and it is saved across recreation.
     */
    String statusText;
    private PlayerType streamType = PlayerType.STREAM;
    Playlist playlist;
    private boolean retainingConfig;
    /**
     * Created lazily by showToast and reused, so each message replaces the text of the same toast.
     */
    private Toast toast = null;
    /**
     * True while the audio service connection is established; playTrack binds only when it is
     * false, and onStop unbinds when it or bindRequested is set.
     */
    boolean bindingActive = false;
    /**
     * Set whenever bindService is called for the audio service, so onStart does not bind a second
     * time before the connection arrives.
     */
    private boolean bindRequested = false;
    /**
     * Feature switches, each initialized true. The first three gate the ringtone, notification and
     * alarm context entries, shareEnabled gates the share entry, and shareMenuEnabled gates the
     * action-bar share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Re-found in every updateSeekBar call and nulled in onStop; the receivers check it for null
     * before use.
     */
    SeekBar seekBar;
    private TextView titleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The list's scroll state. onSaveInstanceState and onRestoreInstanceState store it, and
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Offset between list rows and playlist indices; it is added to every clicked or menu position
     * before the playlist is indexed.
     */
    private int positionOffset;
    private MenuItem refreshItem;
    boolean fetchingInfo = false;
    /**
     * Created with no looper argument while the activity is built on the main thread, so runnables
     * posted to it run on the UI thread.
     */
    private final Handler handler = new Handler();

    private int rotation = -1;

    private ServiceConnection audioConnection = new PlayerServiceConnection696(
            this);
    private ServiceConnection cacheConnection = new CacheServiceConnection696(
            this);
    private boolean cacheBound = false;
    /**
     * Set through the service connection; it is null until the connection delivers it and again
     * after onDestroy.
     */
    AudioService audioService;
    boolean cacheConnected;
    AudioCacheService cacheService;
    /**
     * Drives the blinking of the current-time label while paused; startProgressBlink and
     * stopProgressBlink start and stop it.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(
            new CursorBlinkRunnable696(this));
    /**
     * updateSeekBar posts this on the seek bar one second ahead while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable696(this);

    /**
     * Static entry for the audio receiver; the argument is a position in the seek bar's units.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Provides a human readable description for an audio item (e.g. used
     * with the "share" feature).
     *
     * @param item the item to describe.
     * @return a description of the item.
     */
    private String describeItem(AudioItem item) {
        String desc = "";
        if (item != null) {
            String title = item.getTitle();
            // An untitled item is described by its URI alone, or by nothing when the URI is also
            // empty.
            if (title == null || title.length() <= 0) {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    desc = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Appends whichever of artist, album and year are non-empty in parentheses. For
                // example, title "Song", no artist, album "A" and year "1999" give "Song (A,
                // 1999)"; with none of the three the title stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // Remote items get their URI appended after a space so the shared text includes
                // the link.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
                desc = title;
            }
        }
        // A null item, or one with an empty description, gives "".
        return (desc.length() > 0) ? getString(R.string.listening_to, desc) : "";
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and the device has telephony when a ringtone is asked for. The
     * first failure shows a toast. Otherwise it passes the item, the playlist folder and the type
     * to SetRingtoneService. ringtoneTypeName throws for any type but ringtone, notification or
     * alarm, so only those three may be passed.
     */
    private void setRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() == false
                            && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // A device without telephony can take notification and alarm sounds but
                        // not a ringtone.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent svc = new Intent(this, SetRingtoneService.class);
                        svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                        svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(svc);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to load "Audio123696_playlist.json". maxAge is in milliseconds.
     * The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent load = new Intent(
                "com.fennora.faridlatrach.Audio123696.PlaylistManager.action.LOAD", null, this,
                Audio123696_PlaylistManager.class);
        load.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123696_playlist.json");
        // onCreate passes 0 when a track-info dialog was open or loading, otherwise one day
        // (86,400,000 ms).
        load.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(load);
    }

    /**
     * On the first call it creates the PlaylistAdapter; later calls swap the current playlist into
     * the existing adapter. It then restores the saved scroll position, and when needsSync is set
     * and a service is bound, it may start track 0. A null listView skips all of this.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            // Set the List Adapter for the ListView
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio123696));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the current position in the list
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // saveListPosition writes these in onPause and before a refresh; both default to
                // 0, the top of the list.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Start the first track when the service is idle, or paused
            // while holding another playlist.
            if (needsSync && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.matches(servicePlaylist);
                // Starts track 0 when the service is idle, or when it is paused while holding
                // another playlist. A playing service is left alone.
                if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                // Cleared after one check so that later adapter refreshes never restart playback.
                needsSync = false;
            }
        }
    }

    /**
     * Static entry for the playlist manager receiver.
     */
    static void refreshList(Audio123696 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /**
     * Fills the dialog fields from an item and the stream metadata fetched for it; item must not
     * be null. A null metadata object, or the LoadedTrack.empty() instance itself (compared by
     * reference), means no metadata, so only the item title and an empty stream section are used.
     * With metadata, the song title is added after a blank line, and the status reads online when
     * getStatus is non-zero. Artist, album and year are always cleared, so the dialog hides those
     * sections.
     */
    static void fillTrackInfo(Audio123696 activity, AudioItem item,
            LoadedTrack loadedTrack) {
        if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            if (loadedTrack.getSongTitle().length() > 0) {
                activity.infoTitle = item.getTitle() + newline + newline
                        + loadedTrack.getSongTitle();
            } else {
                activity.infoTitle = item.getTitle();
            }
            activity.infoShoutcast = new StringBuilder()
                    .append(loadedTrack.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(loadedTrack.getCurrentListeners()),
                            Integer.valueOf(loadedTrack.getUniqueListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(loadedTrack.getPeakListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(loadedTrack.getMaxListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(loadedTrack.getBitrate())))
                    .toString();
        } else {
            activity.infoTitle = item.getTitle();
            activity.infoShoutcast = "";
        }
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoDescription = item.getDescription();
    }

    /**
     * Clears the pending lookup and shows the result on the UI thread.
     */
    private void applyTrackInfo(final AudioItem item,
            final LoadedTrack loadedTrack) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            // The handler belongs to the main thread, so PlayTrackRunnable8 applies the result on
            // the UI thread.
            handler.post(new PlayTrackRunnable8(this, item, loadedTrack));
        }

    }

    private void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            // Only SHUFFLE shows the "on" drawable; SEQUENTIAL and any other mode show "off".
            switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a shuffle mode to both the activity's and the service's playlist and updates the
     * indicator. It stores the mode under PLAYLIST_MODE in the "AudioActivity" preferences, where
     * getPlaylistMode reads it back, and toasts the message when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode shuffleMode, String message) {
        // sync the activity playlist
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // sync the service playlist
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                boolean samePlaylist = false;
                if (playlist != null) {
                    samePlaylist = servicePlaylist.hasSameOrder(playlist);
                }
                // The service playlist is shuffled separately only when hasSameOrder is false
                // against the activity playlist that was just shuffled.
                if (!samePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", shuffleMode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            // OFF, ONE_TRACK and ALL_TRACKS each have a drawable; any other value shows the "off"
            // one.
            switch (repeatMode) {
            case OFF:
                repeatView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service itself and on the activity playlist, then updates the
     * indicator and stores it under REPEAT_MODE for getRepeatMode. Unlike shuffle, the service
     * receives the mode directly rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is visible when both exist. Pause shows only when asked and
     * isPlayingPlaylist is true; otherwise play shows. The buttons are found lazily and cached.
     */
    private void updatePlayPauseButtons(boolean visible) {
        // For example, visible=true while the service plays another playlist becomes false, so the
        // play button is shown.
        visible = visible && isPlayingPlaylist();

        // Show/hide the play button
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Show/hide the pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file for it
     * exists on disk.
     */
    static boolean isCached(Audio123696 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * A null link never counts as new; any other link is new unless it equals lastLoadedHtml.
     */
    private boolean hasNewHtml(String html) {
        return (html != null && !html.equals(lastLoadedHtml));
    }

    /**
     * Marks position as current, hands the whole playlist to the service and starts the service's
     * play action with the track index. The getItem call assumes the list adapter is set and
     * position is inside it. Without an active binding it binds with the same intent; otherwise it
     * refreshes the seek bar at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent audioIntent = new Intent(audioService.getPlayAction(), null, this,
                audioService.getClass());
            audioIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
            startService(audioIntent);
            // Dropping the cached title view makes the next updateSeekBar set the title from the
            // service's now-playing text.
            titleView = null;

            if (bindingActive == false) {
                bindRequested = true;
                bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void postTrackInfo(Audio123696 activity, AudioItem item,
            LoadedTrack loadedTrack) {
        activity.applyTrackInfo(item, loadedTrack);
    }

    /**
     * Reconciles a newly loaded playlist with the one the service holds, then gives it to the
     * service. If the service holds a playlist that is neither the same as activity.playlist nor
     * matching the new one, it returns without touching the service. Otherwise it may move the new
     * playlist's current index to the service's playing track and copies the player state. A null
     * service or a null playlist does nothing.
     */
    static void syncServicePlaylist(Audio123696 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.isSameAs(activity.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        // A service busy with an unrelated playlist is left alone: no index, state
                        // or service playlist changes.
                        return;
                    }

                    // Find the track the service is playing in the new playlist
                    int playlistIndex = servicePlaylist.getCurrentIndex();
                    // Keeps the service playlist's index when it still points at the playing item.
                    // Otherwise it looks the item up by equality, then by URI. For example, index
                    // 3 still holding the playing item keeps 3, and an item that moved to 5 is
                    // found at 5. If the item is not found, the result is -1, which leaves the
                    // current index unchanged.
                    if (playlistIndex == -1 || !AudioItem.isSame(
                            servicePlaylist.getItem(playlistIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem nowPlayingItem = activity.audioService.getCurrentItem();
                        if (nowPlayingItem != null) {
                            playlistIndex = playlist.indexOf(nowPlayingItem);
                            if (playlistIndex == -1) {
                                playlistIndex = playlist.indexOfUri(nowPlayingItem.getUri());
                            }
                        } else {
                            playlistIndex = -1;
                        }
                    }

                    if (playlist.isValidIndex(playlistIndex)) {
                        playlist.setCurrentIndex(playlistIndex);
                    }
                }
                // The player state is copied whenever the service holds a playlist, even when no
                // index was moved.
                playlist.setPlayerState(activity.audioService.getState());
            }
            // Also reached when the service holds no playlist, which then simply receives the new
            // one.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    static void showPlayPause(Audio123696 activity, boolean visible) {
        activity.updatePlayPauseButtons(visible);
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    static boolean isNewHtml(Audio123696 activity, String html) {
        return activity.hasNewHtml(html);
    }

    /**
     * Names the three RingtoneManager types for messages; any other type throws
     * IllegalArgumentException, including while setRingtone builds its toasts.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Caches the total-time label lookup and does nothing when the layout has no such view.
     */
    private void setTotalTime(String timeLabel) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(timeLabel);
        }
    }

    static int resetInfoScroll(Audio123696 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    final void setCurrentTime(String timeLabel) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeLabel);
        }
    }

    static AudioItem clearPendingItem(Audio123696 activity) {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Builds a playlist shell without tracks that carries the stored modes and publishes it as the
     * manager's current playlist. It then starts the manager's EXPAND action with the four track
     * resource arrays and the JSON file to save into, and shows the spinner until the EXPANDED or
     * ERROR broadcast hides it. If the builder returns null, a toast appears and the list is
     * refreshed with the old playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio123696.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio123696_PlaylistManager.class);

        // This local hides the playlist field; the field is replaced only when the manager's
        // result broadcast arrives.
        Playlist playlist = new PlaylistBuilder(this).setName("Audio123696/playlist_576087_608504_123696")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        if (playlist != null) {
            Audio123696_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio123696_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio123696_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123696_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio123696_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123696_playlist.json");
            // Asks the manager to save once expanded, which is why the EXPANDED handler does not
            // save again.
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * statusText is recorded even when the title view is missing, so instance state and the
     * receivers' "no track" checks still see it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    static TrackInfoTask2 clearInfoLoader(Audio123696 activity) {
        activity.pendingTask = null;
        return null;
    }

    /**
     * Reads the mode stored by setRepeatMode, defaulting to OFF when the key is absent;
     * Enum.valueOf throws for an unknown stored name. Because that default is non-null, the
     * playlist, service and OFF fallbacks apply only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            String prefRepeatMode = prefs.getString("REPEAT_MODE",
                RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(prefRepeatMode);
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

    /**
     * Reads the mode stored by setPlaylistMode, defaulting to SEQUENTIAL when the key is absent;
     * as in getRepeatMode, the later fallbacks apply only when the preferences object is null.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            String prefShuffle = prefs.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name());
            shuffleMode = PlaylistMode.valueOf(prefShuffle);
        }

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Stores the first visible row and its pixel offset from the top so that updateListAdapter can
     * scroll back with setSelectionFromTop. It also records the player state and current index
     * when a playlist exists.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no first child, so the offset is taken as 0.
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * The test for whether service events concern this screen: a bound service whose playlist
     * matches this activity's playlist.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops the ticker and makes the time label visible again. Nothing happens, not even the stop,
     * before currentTimeView has been looked up.
     */
    static void stopProgressBlink(Audio123696 activity) {
        if (activity.progressTicker != null && activity.currentTimeView != null) {
            activity.progressTicker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasTelephony() {
        TelephonyManager telService = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        return telService == null
                || (telService.getPhoneType() != TelephonyManager
                        .PHONE_TYPE_NONE);
    }

    /**
     * Builds plain-text share content in order of preference. First comes the service's
     * now-playing text, unless it is the "no track" string, followed by the URI for a remote item.
     * Without a service track, it uses the description of the playlist's current item, and failing
     * both, the app name inside the listening-to phrase.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0) {
                String noTrack = getString(R.string.no_track);
                if (!trackTitle.equals(noTrack)) {
                    shareText = getString(R.string.listening_to, trackTitle);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareText = describeItem(item);
            }
        }

        if (shareText.length() == 0) {
            String theme = ActionBarHelper.getAppName(this, themeIndex);
            shareText = getString(R.string.listening_to, theme);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Replaces the refresh action with an indeterminate spinner; when the menu does not exist yet,
     * progressPending defers this to onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Finds the seek bar when it is not cached, then shows position zero and 0:00.
     */
    static void resetProgress(Audio123696 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Restores the plain refresh item and cancels any deferred spinner request.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Finds the seek bar again on every call and disables it unless this screen's playlist is the
     * service's. With a track, it sets the max to the duration and fills progress and both time
     * labels, where -1 from the service shows as 0:00. It posts the progress updater one second
     * ahead while playing and installs a new seek listener before syncing the play/pause buttons.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPos = audioService.getPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTime(TimeFormatter.format(currentPos));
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
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                SeekBar.OnSeekBarChangeListener listener = new ProgressSeekBarListener(
                        this);
                seekBar.setOnSeekBarChangeListener(listener);

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Publishes the current playlist through the manager's static slot and starts its SAVE action
     * for the same JSON file that loadPlaylist reads. The playlist manager receiver takes no
     * action on a PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.fennora.faridlatrach.Audio123696.PlaylistManager.action.SAVE", null, this,
                Audio123696_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123696_playlist.json");
        Audio123696_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startProgressBlink(Audio123696 activity) {
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }
    }

    /**
     * Sets both indicators from the stored modes rather than from any playlist.
     */
    static void updateIndicators(Audio123696 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio123696 activity) {
        activity.playTrack(0);
    }

    static boolean clearNeedsSync(Audio123696 activity) {
        activity.needsSync = false;
        return false;
    }

    static PlaylistLoader clearPendingRequest(Audio123696 activity) {
        activity.pendingRequest = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * Handles the playback buttons and the two mode indicators by view id; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always hands the activity's playlist to the service first, so pressing
                    // play here takes over from another playlist. The index is the playlist's
                    // current one, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int playIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    audioIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", playIndex);
                    audioIntent.putExtra(
                        "com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(audioIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service only when it plays this playlist. Otherwise they
                // just move the activity playlist's current index and redraw the list, without
                // starting playback.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes; any mode other than SEQUENTIAL turns shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with a toast.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
                }
            }
        }
    }

    /**
     * Menu items carry the list row as item id and the action as group id; the row plus
     * positionOffset gives the playlist index. The groups are 1 ringtone, 2 notification, 3 alarm,
     * 4 share, 6 track info, 11 and 12 download with and without autoplay, 13 cancel download, 14
     * and 15 play, 16 pause, 17 stop, 18 reset saved progress and 19 delete the cached file.
     * onCreateContextMenu adds only groups 1, 2, 3, 4 and 6.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean didHandle = false;
        int ringtoneType = RingtoneManager.TYPE_RINGTONE;
        int position = item.getItemId();
        // An item id of -1 is not a row, so it goes straight to the superclass.
        if (position != -1) {
            didHandle = true;
            position += positionOffset;
            switch (item.getGroupId()) {
            case 3:
                if (alarmEnabled) {
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setRingtone(position, ringtoneType);
                }
                break;
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem cacheItem = playlist.getItem(position);
                    if (cacheItem != null) {
                        cacheService.cancelDownload(cacheItem.getUri());
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(position);
                    // Only cacheable, non-live items are downloaded. With the cache service bound
                    // the call is direct; otherwise an intent starts the service with the same URI
                    // and autoplay flag.
                    if (downloadItem != null && downloadItem.isCacheable()
                            && !downloadItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(downloadItem.getUri(), false, true);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
                                    downloadItem.getUri());
                            downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY",
                                    true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(position);
                    if (downloadItem != null && downloadItem.isCacheable()
                            && !downloadItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(downloadItem.getUri(), false, false);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
                                    downloadItem.getUri());
                            downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY",
                                    false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        selectedItem.getType().isLiveStream();

                        // Remembered for onPrepareDialog, which starts the lookup when progress
                        // dialog 3 is shown.
                        pendingItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setRingtone(position, ringtoneType);
                }
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean samePlaylist = playlist.matches(servicePlaylist);
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service is playing; other rows do nothing.
                    if (samePlaylist && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(
                                audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case 14:
                playTrack(position);
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String shareText = describeItem(selectedItem);
                            // Falls back to the app name when describeItem gives an empty string.
                            if (shareText.length() == 0) {
                                String theme = ActionBarHelper.getAppName(this, themeIndex);
                                shareText = getString(R.string.listening_to,
                                        theme);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean samePlaylist = playlist.matches(servicePlaylist);
                    if (samePlaylist && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case 1:
                if (ringtoneEnabled) {
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setRingtone(position, ringtoneType);
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean didRemove = false;
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // On the playing row, the service seeks to 0 and the cached progress is also
                    // reset if the cache service is bound. On any other row only the cached
                    // progress is reset, which needs the cache service; without it nothing
                    // changes.
                    if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemUri(position), 0);
                        }
                        didRemove = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(
                                playlist.getItemUri(position), 0);
                        didRemove = true;
                    }
                    if (didRemove) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(position);
                    if (cacheItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(cacheItem.getUri());
                        } else {
                            Intent removeIntent = new Intent(
                                    "com.fennora.faridlatrach.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            removeIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
                                    cacheItem.getUri());
                            startService(removeIntent);
                        }
                    }
                }
                break;
            case 15:
                playTrack(position);
                break;
            default:
                didHandle = super.onContextItemSelected(item);
                break;
            }
        } else {
            didHandle = super.onContextItemSelected(item);
        }
        return didHandle;
    }

    /**
     * Inflates the controls, wires the buttons to onClick, applies the theme and action bar, and
     * restores the track-info and status state. It then obtains the playlist: an expandable
     * playlist is loaded from the manager's saved file, and any other is built directly from the
     * resource arrays. If the manager is already loading or expanding, it only restores the
     * refresh flags and spinner and waits for the broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub playbackControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (playbackControlsStub != null) {
            playbackControlsStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
            playbackControlsStub.setInflatedId(-1);
            View playBackControlsInflated = playbackControlsStub.inflate();
            if (playBackControlsInflated == null) {
                playbackControlsStub.setVisibility(View.GONE);
            } else {
                TextView statusText = (TextView)playBackControlsInflated.findViewById(R.id.track_title);
                if (statusText != null) {
                    try {
                        // An unparsable colour leaves the default text colour.
                        statusText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                    }
                }
            }
        }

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

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(
                actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123696_background_image);
        }

        View wallpaperFrosting = findViewById(R.id.background_frosting);
        if (wallpaperFrosting != null) {
            // ARGB value: alpha 0x7F, about half opaque, over dark grey.
            wallpaperFrosting.setBackgroundColor(0x7F333333);
        }

        boolean configChanged = false; // a track info dialog was showing or loading
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastLoadedHtml = savedInstanceState.getString("LastBad7Html");
            String result = "got mLastBad7Html: " + lastLoadedHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                configChanged = true;
            }

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                "TrackInfoScrollY", 0
            );
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        }

        needsSync = false;
        final boolean loadingOrExpanding =
            Audio123696_PlaylistManager.isLoadingOrExpanding(this);
        if (loadingOrExpanding == false) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio123696_track_types, R.array.Audio123696_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge 0 when a dialog was showing or a lookup was pending, otherwise 24 * 60 *
                // 60 * 1000 = 86,400,000 ms, one day.
                loadPlaylist(
                    (showingTrackInfo || configChanged)
                        ? 0 : 24 * 60 * 60 * 1000
                );
            } else {
                playlist = new PlaylistBuilder(this).setName("Audio123696/playlist_576087_608504_123696")
                        .addTracks(this,
                            R.array.Audio123696_track_files,
                            R.array.Audio123696_track_titles,
                            R.array.Audio123696_track_descriptions,
                            R.array.Audio123696_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // A fresh launch during a running load computes the flags again; a recreation keeps
            // the restored ones.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audio123696_track_types,
                        R.array.Audio123696_track_files);
                needRefreshAction = playlistExpandable;
            }
            // showProgress defers the spinner through progressPending when the options menu is not
            // built yet.
            if (Audio123696_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this,
            (LinearLayout)findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);
        WindowManager manager = (WindowManager)
            getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for valid rows only. It adds track info when the item exists,
     * ringtone on telephony devices, then notification, alarm and share as enabled. The cast
     * assumes an adapter context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Each added item keeps the raw info.position as its id, and onContextItemSelected adds
        // positionOffset again.
        int position = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position,
                        0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids are 0 for about, 2 for track info and 3 for the indeterminate progress shown
     * while track info loads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2:
            // Kept in infoView so that onPrepareDialog and onSaveInstanceState can reach its text
            // fields and scroll view.
            infoView = LayoutInflater.from(this)
                .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(infoView)
                .setPositiveButton(android.R.string.ok,
                    new DialogOkFlagListener(this))
                .setOnCancelListener(new DialogCancelListener696(this))
                .create();
            break;
        case 3:
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(
                getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener15(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent here, from the state at menu creation. The refresh item
     * is kept only when needRefreshAction is set and shows a spinner that was requested before the
     * menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater =
            getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            com.actionbarsherlock.view.MenuItem shareItem =
                menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem stays null when the item is removed, so showProgress then only records
        // progressPending.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the blink, cancels any running info lookup and drops the service and background image
     * references; the services are unbound in onStop.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (progressTicker != null) {
            progressTicker.stop();
        }
        AudioService takesServiceCopy = audioService;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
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
     * A tap plays the row's playlist track at once; indices below zero are skipped.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position,
            long id) {
        int trackIndex = position + positionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Stop, refresh, share, repeat and goto items are handled here; anything not marked handled
     * goes to ActionBarHelper, then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
        // The scroll position is saved before expansion so the rebuilt list can return to it.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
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
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Saves the scroll position and player state on every pause so that updateListAdapter can
     * restore them.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, each section (artist, album, year, stream status, description) shows its
     * heading, underline and text only when its field is non-empty. For dialog 3, it starts a
     * lookup for pendingItem: asset files through an asset descriptor and other non-live tracks as
     * streams. Live streams use a metadata task unless the link equals the last one fetched, in
     * which case empty metadata is applied at once.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && infoView != null) {
                TextView textView = (TextView)
                        infoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or null title shows the "no title" string instead of a blank line.
                    if (infoTitle != null && infoTitle.length() > 0) {
                        textView.setText(infoTitle);
                    } else {
                        textView.setText(
                                getString(R.string.track_has_no_title));
                    }
                }

                View infoSection =
                        infoView.findViewById(R.id.artist_heading);
                View infoUnderline =
                        infoView.findViewById(R.id.artist_line);
                textView = (TextView)
                        infoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.VISIBLE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.GONE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoSection =
                        infoView.findViewById(R.id.album_heading);
                infoUnderline = infoView.findViewById(R.id.album_line);
                textView = (TextView)
                        infoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.VISIBLE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.GONE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoSection = infoView.findViewById(R.id.year_heading);
                infoUnderline = infoView.findViewById(R.id.year_line);
                textView = (TextView)
                        infoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.VISIBLE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.GONE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoSection =
                        infoView.findViewById(R.id.shoutcast_heading);
                infoUnderline =
                        infoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)
                        infoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.VISIBLE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.GONE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoSection =
                        infoView.findViewById(R.id.description_heading);
                infoUnderline =
                        infoView.findViewById(R.id.description_line);
                textView = (TextView)
                        infoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.VISIBLE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)
                                infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that the saved scroll offset is applied after this layout
                            // pass has sized the description.
                            scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (infoSection != null) {
                        infoSection.setVisibility(View.GONE);
                    }
                    if (infoUnderline != null) {
                        infoUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            if (pendingItem != null) {
                final AudioItem trackToLoad = pendingItem;
                String trackLink = trackToLoad.getUri();
                if (!trackToLoad.getType().isLiveStream()) {
                    pendingItem = trackToLoad;
                    final TrackInfoCallback696 callback =
                            new TrackInfoCallback696(this, trackToLoad);

                    if (trackToLoad.isAsset()) {
                        pendingTask = new AssetInfoTask(callback);
                        try {

                            // Asset paths are relative to the playlist's folder
                            String fromUri = trackToLoad.getUri();
                            // For example, folder "audio" and URI "a.mp3" open "audio/a.mp3"; a
                            // null or empty folder leaves the URI as it is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fromUri = (folder + "/" + fromUri);
                            }

                            ((AssetInfoTask)pendingTask).execute(getAssets()
                                    .openFd(fromUri));
                        } catch (IOException ioe) {
                            // A failed open drops the lookup and posts ShowTrackInfoRunnable696
                            // for the item instead of waiting for a result.
                            ioe.printStackTrace();
                            pendingTask = null; // clear reference
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                        new ShowTrackInfoRunnable696(this, trackToLoad));
                            }
                        }
                    } else {
                        pendingTask = new StreamInfoTask(callback);
                        ((StreamInfoTask)pendingTask).execute(
                                trackToLoad.getUri());
                    }
                } else {
                    // A live stream is fetched only when its link differs from lastLoadedHtml.
                    if (hasNewHtml(trackLink)) {
                        pendingItem = trackToLoad;
                        final TrackLoadListener696 cb =
                            new TrackLoadListener696(this, trackToLoad);
                        pendingTask = new MetadataTask(cb);
                        ((MetadataTask)pendingTask).execute(trackToLoad.getUri());
                    } else {
                        applyTrackInfo(trackToLoad, LoadedTrack.empty());
                    }
                }
            } else {
                // Without a pending item, no lookup starts and an error runnable is posted.
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorRunnable696(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entry matching the stored shuffle and repeat modes each time the menu is
     * prepared; any shuffle mode but SEQUENTIAL checks "on".
     */
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuItem shuffleItem =
            menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            com.actionbarsherlock.view.SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                PlaylistMode shuffleMode = getPlaylistMode();
                int shuffleId;
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    shuffleId = R.id.shuffle_mode_off;
                } else {
                    shuffleId = R.id.shuffle_mode_on;
                }

                com.actionbarsherlock.view.MenuItem shuffleModeItem =
                    shuffleMenu.findItem(shuffleId);
                if (shuffleModeItem != null) {
                    shuffleModeItem.setChecked(true);
                }
            }
        }

        com.actionbarsherlock.view.MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            com.actionbarsherlock.view.SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                int repeatItemId;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    repeatItemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatItemId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatItemId = R.id.repeat_mode_off;
                    break;
                }

                com.actionbarsherlock.view.MenuItem repeatModeItem =
                    repeatMenu.findItem(repeatItemId);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the screen returns from stopped, an expandable playlist follows the manager's last
     * status: EXPANDED runs the expansion again, and SAVED reloads the saved file with a one-day
     * maxAge.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            final PlaylistStatus status =
                Audio123696_PlaylistManager.getStatus(this);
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
        // Applied in onResume, which runs after this, and then cleared.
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
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate and onRestoreInstanceState read back: the list scroll state, the pending
     * info item, the last fetched link, the dialog flag, offset and texts, the progress and menu
     * flags, and the status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", this.lastLoadedHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The offset is taken only while the dialog shows; otherwise no value is written
                // and onCreate reads 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services, registers the three receivers (each only if not already
     * registered) and then syncs the seek bar with any service already known.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        streamType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind before the connection arrives; BIND_AUTO_CREATE starts
        // the service if it is not running.
        if (bindingActive == false && bindRequested == false) {
            bindRequested = true;
            Intent audioIntent = new Intent("com.fennora.faridlatrach.audio.action.START",
                    null, this, AudioService.class);
            audioIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // bindService's result is kept, so a failed bind is tried again on the next start and is
        // not unbound in onStop.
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
            audioServiceReceiver = new Audio123696$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio123696$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio123696$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the info task, unbinds both services and unregisters the receivers.
     * Broadcasts sent while stopped are therefore not received, and the updateSeekBar call in
     * onStart catches up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio123696_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // Unbinds when a bind was requested even if the connection never completed, then resets
        // both flags so onStart binds again.
        if (bindingActive || bindRequested) {
            unbindService(audioConnection);
            bindingActive = false;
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so that the next start finds them again and the Preparing
        // title refresh is not skipped.
        titleView = null;
        seekBar = null;
        hideProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService takesServiceCopy = audioService;
    }
}
