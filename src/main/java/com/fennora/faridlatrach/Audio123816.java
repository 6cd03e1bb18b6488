/*
 * A list screen for one fixed playlist, either built from resource arrays or loaded and expanded
 * through a playlist manager service, that drives a bound audio service for playback. onStart
 * binds the audio and cache services and registers three receivers; onStop undoes this and saves
 * an expandable playlist. The receivers call back into package-private fields and methods here to
 * refresh buttons, seek bar, title and list. Shuffle and repeat modes live in shared preferences
 * and are copied onto both the local and the service playlists. Context menu selections, keyed by
 * group id, set sounds, share, fetch track info or manage cached downloads.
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Audio123816 extends SherlockListActivity implements View.OnClickListener {
    /** The action bar style */
    private int actionBarTheme = -1;
    /** The track info dialog scroll position */
    int scrollY;
    private Audio123816$PlaylistManagerReceiver playlistManagerReceiver;
    String trackAlbum, trackArtist, trackYear, trackShoutcast, trackDescription;
    /**
     * Recorded from the default display at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
    /**
     * Holds bindService's return value, so it is true only when the bind request was accepted;
     * onStop unbinds only then.
     */
    private boolean cacheBound = false;
    boolean cacheServiceBound;
    /**
     * When true, the next updateListAdapter call that has both a playlist and a service may start
     * track 0, and then clears the flag; onCreate sets it to false.
     */
    boolean playlistLoadPending;
    private ImageView backgroundImage;
    /** True if the track info dialog is showing */
    boolean showingTrackInfo;
    /** The current playlist */
    Playlist playlist;
    /** The pause button */
    private ImageButton pauseButton;
    /** Blinks the current time text while playback is paused */
    ProgressTicker2 timeBlinker = new ProgressTicker2(new TimeBlinkCallback(this));
    /** Text view to show the total playback time */
    private TextView timeTotalView;
    private boolean shareEnabled = true;
    /**
     * Together with serviceBinding, keeps onStart from binding the audio service twice and tells
     * onStop whether to unbind.
     */
    boolean serviceBound = false;
    /** True if we are binding to the MediaPlayer service */
    private boolean serviceBinding = false;
    /** True if retaining config */
    private boolean retainingConfig;
    /** The progress seek bar */
    SeekBar seekBar;
    private ServiceConnection audioConnection = new Audio123816AudioConnection(this);
    private boolean notificationEnabled = true;
    private TextView trackTitleView;
    /**
     * volatile so that a value written on another thread is seen here. shouldFetchMetadata skips
     * exactly this URL, and the value is carried across recreation as LastBad7Html.
     */
    volatile String lastBad7Html;
    /** True if alarm option is enabled */
    private boolean alarmEnabled = true;

    /** True if we should show the refresh option on the options menu */
    private boolean needRefreshAction;
    PlaylistLoader cacheCallback;
    /** True if we should show the share option on the options menu */
    private boolean shareMenuEnabled = true;
    private ImageButton playButton;
    private Audio123816TrackInfoTask trackInfoTask;
    boolean autoPlayPending = false;
    private boolean ringtoneEnabled = true;
    /**
     * One Toast reused by showToast, so a new message replaces the text on screen instead of
     * queueing a second toast.
     */
    private Toast toast = null;
    /**
     * Track whose info is being fetched; non-null means a request is pending. It is saved as
     * GettingTrackInfo and cleared by postTrackInfo, onDestroy or a failed asset open.
     */
    AudioItem trackInfoItem;
    /** Handle for the set ringtone receiver */
    private Audio123816$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Read and called directly by the receivers; onDestroy sets it back to null, so callers check
     * it before use.
     */
    AudioService audioService;
    /**
     * Title text for the track info dialog, which can include a stream's song title; statusText,
     * by contrast, holds the title line of the player controls.
     */
    String trackTitleText;
    /** Current player type */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Added to list positions to form playlist indices in the list click and context menu paths.
     */
    private int positionOffset = 0;
    /**
     * True when the resource arrays call for expansion through the playlist manager. It decides
     * how onCreate loads, whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Bound cache service, cleared in onStop. Download and delete fall back to intents started on
     * AudioCacheService when it is null; cancelling and resetting progress need it bound.
     */
    AudioCacheService cacheService;
    /** Handle for the service receiver */
    private Audio123816$AudioServiceReceiver audioServiceReceiver;
    static boolean firstRun = true;
    /**
     * Static, so shared by all instances; it decides whether the action bar shows home-as-up for
     * the "list" screen.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * Info task started in onPrepareDialog for dialog 3. postTrackInfo and a failed asset open
     * clear it, and onDestroy cancels it.
     */
    TrackInfoTask2 metadataTask;
    /** Updates the playback progress */
    Runnable progressUpdater = new Audio123816ProgressUpdater(this);

    /** Handle for the part where they are actually showing the track info dialog */
    private View trackInfoView;

    /**
     * Returns the "listening to" text for the specified track.
     *
     * @param item the track
     */
    private String getNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only non-empty parts are joined, with ", " between them. Example: title Song,
                // artist A, no album, year 1999 gives "Song (A, 1999)"; album B alone gives "Song
                // (B)".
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
                // A remote item gets its URI appended after a space, so "Song (A)" becomes "Song
                // (A) " followed by the URI.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // Without a title the URI alone is used, for local items too, and no artist, album
                // or year details are added.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // A non-empty result is wrapped in R.string.listening_to; an empty text (null item, or no
        // title and no URI) is returned as is.
        return (text.length() == 0) ? "" : getString(R.string.listening_to, text);
    }

    /**
     * Sets the specified track as the ringtone, notification sound, or alarm.
     *
     * @param index the track index
     * @param type the type of sound, either {@link android.media.RingtoneManager#TYPE_ALARM},
     *        {@link android.media.RingtoneManager#TYPE_NOTIFICATION},
     *        or {@link android.media.RingtoneManager#TYPE_RINGTONE}
     */
    private void setAsRingtone(int index, int type) {
        // External storage must be mounted before anything else is checked; otherwise a toast
        // names the sound type.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist != null) {
            // An index out of range leaves item null, which falls through to the
            // could-not-get-item toast.
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }

            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                } else {
                    // isNonGsmPhone returns true when the device has a phone radio, so only the
                    // ringtone type is refused on devices without one; notification and alarm
                    // sounds still go ahead.
                    if (!isNonGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The service receives the item, the playlist folder and the sound type. Its
                    // RINGTONE_SET and ERROR broadcasts are the actions registered for
                    // setRingtoneReceiver in onStart.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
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
    }

    /**
     * Loads the playlist.
     *
     * @param maxAge the maximum age in milliseconds before a new version of the
     *                playlist will be loaded
     */
    private void loadPlaylist(long maxAge) {
        // The manager reads the named file and answers with a PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast, which playlistManagerReceiver handles. maxAge travels as
        // MAX_AGE_MILLISECS.
        Intent svc = new Intent("com.fennora.faridlatrach.Audio123816.PlaylistManager.action.LOAD",
                null, this, Audio123816_PlaylistManager.class);
        svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123816_playlist.json");
        svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(svc);
    }

    /**
     * Updates the list view adapter.
     *
     * @param list The list view.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            // See if we've already created the adapter
            if (getListAdapter() == null) {
                // The adapter is created once; later calls swap the playlist into the existing
                // adapter instead of replacing it.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123816));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the list position
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            // The position comes from the activity-private preferences written by
            // saveListPosition. Example: listIndex 12 and listTop -30 put row 12 at 30 pixels
            // above the list top, where it was left; with no saved values both default to 0.
            if (preferences != null) {
                int top = preferences.getInt("listTop", 0);
                int index = preferences.getInt("listIndex", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Autoplay is considered only for a pending load with both a playlist and a service.
            // The flag is cleared either way, so it fires at most once. The service is never
            // interrupted while playing: track 0 starts only when the service is idle, or paused
            // on a different playlist.
            if (playlistLoadPending && playlist != null && audioService != null) {
                boolean isPlayingCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                // Never interrupts the service while it is playing. It starts only when
                // the service is idle, or paused on a different playlist.
                if (audioService.isIdle() || (audioService.isPaused() && !isPlayingCurrentPlaylist)) {
                    // Start playing from the first track
                    playTrack(0);
                }

                // Clear the playlist load pending flag
                playlistLoadPending = false;
            }
        }
    }

    /**
     * Stores the track info shown by the track info dialog.
     *
     * @param item the track
     * @param metadata the stream metadata, if any
     */
    void setTrackInfo(AudioItem item, LoadedTrack metadata) {
        // item must be non-null; it is dereferenced in both branches. Non-empty metadata adds its
        // song title two line breaks below the item title and builds five stream lines: online or
        // offline, current and unique listeners, peak listeners, maximum listeners and bitrate.
        // Any status other than 0 reads as online.
        if (metadata != null && metadata != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackTitleText = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackTitleText = item.getTitle();
            }
            trackShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackTitleText = item.getTitle();
            trackShoutcast = "";
        }
        // Artist, album and year are always set to empty here, so onPrepareDialog hides those
        // three sections; only the description comes from the item.
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    /**
     * Clears the pending track info request and posts the result to the UI thread.
     *
     * @param item the track
     * @param metadata the stream metadata
     */
    void postTrackInfo(AudioItem item, LoadedTrack metadata) {
        // Clearing metadataTask and trackInfoItem first marks the request as finished, so
        // onSaveInstanceState no longer stores it as pending. The result is handed on through
        // handler; with no handler it is dropped.
        metadataTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new PlayAfterLoadRunnableB(this, item, metadata));
        }
    }

    /**
     * Sets the playlist mode.
     *
     * @param mode the playlist mode
     * @param toast the message to display as a toast (if not null or an empty string)
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            // Choosing SHUFFLE reshuffles every time; choosing SEQUENTIAL does not restore an
            // earlier order in this method.
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist(): null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            // The service copy is shuffled only when there is no local playlist or its order
            // differs from the freshly shuffled local one, so playlists already in the same order
            // are not shuffled a second time.
            if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        // The mode is stored under PLAYLIST_MODE in the shared AudioActivity preferences, which
        // getPlaylistMode reads first. commit writes synchronously before the toast.
        SharedPreferences preferences =
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Updates the shuffle indicator ImageView to match the specified playlist mode.
     *
     * @param mode the playlist mode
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
     * Updates the repeat indicator ImageView to match the specified repeat mode.
     *
     * @param mode the repeat mode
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
     * Sets the repeat mode and updates the indicator ImageView.
     *
     * @param mode the repeat mode
     * @param toast the message to display as a toast (if not null or an empty string)
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        // The service, the local playlist and the preferences each receive the mode, so it takes
        // effect whether or not the service is playing this playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences preferences =
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Shows or hides the play/pause buttons. If enabled and the MediaPlayer service is
     * playing the current playlist then the play button is hidden and the pause button
     * is shown; otherwise the pause button is hidden and the play button shown.
     *
     * @param enable if false, the play button is shown and the pause button hidden
     */
    void updatePlayPauseButtons(boolean enable) {
        // Exactly one of the two buttons ends up visible: pause only when enable is true and the
        // service plays this playlist, play in every other case, including a null service or
        // playlist.
        boolean isPlayingCurrentPlaylist = enable && isPlayingCurrentPlaylist();

        // Both buttons are looked up lazily and cached in their fields; a missing view is skipped.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the cached copy of the specified URI exists.
     *
     * @param uri the track URI
     */
    boolean isCachedLocally(String uri) {
        // Needs the bound cache service to build the path. Without it the result is false even if
        // the file exists. Null or empty URIs never reach getCacheFilePath.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Returns false if the specified URL is null or is the last URL that produced bad HTML.
     *
     * @param url the URL
     *
     * @return true if metadata should be fetched for the URL
     */
    boolean shouldFetchMetadata(String url) {
        // A null lastBad7Html never equals a URL, so every non-null URL is fetched until one is
        // recorded.
        return url != null && !url.equals(lastBad7Html);
    }

    /**
     * Starts playing the track at the specified position.
     *
     * @param position the playlist position of the item to play
     */
    void playTrack(int position) {
        // The local cursor moves even when no service is available.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // Play from the selected item
        AudioItem selectedItem = (AudioItem)getListAdapter().getItem(position);
        // The list adapter must already be set, since getItem is called on it directly. With a
        // service, the local playlist replaces the service's, is refreshed, and autoplay is
        // switched off before the play intent starts the track at TRACK_INDEX.
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            // Start the media player service
            Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            svc.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
            startService(svc);

            // Dropping the cached title view makes the next updatePlaybackUi set the title from
            // the service, because it does so only when this field is null.
            trackTitleView = null;

            // When not yet bound, the play intent is also used to bind; serviceBinding then keeps
            // onStart from binding a second time.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Makes the service play the specified playlist, keeping its current track where possible.
     *
     * @param newPlaylist the playlist
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or a null newPlaylist nothing happens. When the service has no playlist,
        // newPlaylist is simply handed over and refreshed.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // A service on neither the current nor the new playlist is left untouched. A
                // service on the new but not the current playlist keeps its track: its own index
                // if that still points at the playing item, otherwise the playing item's index in
                // newPlaylist, found by item and then by URI. Example: service index 4 points
                // elsewhere, the playing item is found at 2 by URI, so 2 becomes current.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            position = newPlaylist.indexOf(audioItem);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // A position of -1 or out of range leaves newPlaylist's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The service's player state is copied onto newPlaylist before the service adopts
                // it and refreshes.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Shows a toast or updates the toast text if a toast is already shown.
     *
     * @param message the toast message
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and reused; setText followed by show
            // updates a toast that is already on screen.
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
     * Returns the name of the ringtone type.
     *
     * @param type {@link android.media.RingtoneManager#TYPE_ALARM},
     *        {@link android.media.RingtoneManager#TYPE_NOTIFICATION},
     *        or {@link android.media.RingtoneManager#TYPE_RINGTONE}
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                // Any type other than the three RingtoneManager constants throws; the callers here
                // pass only those constants.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Sets the total time text to show in the {@link #timeTotalView}.
     *
     * @param time the time to show
     */
    private void setTotalTimeText(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Sets the current time text to show in the {@link #timeCurrentView}.
     *
     * @param time the time to show
     */
    final void setCurrentTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /** Text view to show the current playback time in minutes/seconds */
    TextView timeCurrentView;

    /**
     * Invokes the playlist manager service to expand the playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123816.PlaylistManager.action.EXPAND", null,
                                   getApplicationContext(), Audio123816_PlaylistManager.class);

        // The manager's current playlist is set to one built with name, modes and owner but with
        // no tracks added. The EXPAND intent supplies the resource arrays for files, titles,
        // descriptions and types, and asks for a save to the same file that loadPlaylist reads.
        Playlist newPlaylist =
            new PlaylistBuilder(this)
                .setName("Audio123816/playlist_576087_608504_123816")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();

        if (newPlaylist != null) {
            Audio123816_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123816_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123816_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123816_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123816_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123816_playlist.json");
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The spinner stays until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status.
            showProgress();
        } else {
            // If the builder returns null, nothing is sent and the list is reattached to the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /** The status text shown in the track title view */
    String statusText;
    /**
     * Sets the track title showing in the track title text view.
     *
     * @param title the track title to show
     */
    final void setTrackTitle(String title) {
        // statusText follows the title even when the view is missing. The receivers compare it
        // with the no_track text, and it is saved as StatusText.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Returns the repeat mode stored in the preferences. If none could be read, the
     * repeat mode of the current playlist or of the service is returned.
     *
     * @return the repeat mode
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences preferences =
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            // A missing key yields OFF. valueOf throws if the stored name matches no constant and
            // never returns null, so the playlist, service and OFF fallbacks below run only when
            // preferences is null.
            repeatMode =
                RepeatMode.valueOf(
                    preferences.getString(
                        "REPEAT_MODE",
                        RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }

        return repeatMode;
    }

    /**
     * Returns the playlist mode stored in the preferences. If none could be read, the
     * playlist mode of the current playlist or of the service is returned.
     *
     * @return the playlist mode
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        SharedPreferences preferences =
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            // Same rules as getRepeatMode: a missing key yields SEQUENTIAL, an unknown stored name
            // throws, and the playlist, service and default fallbacks run only when preferences is
            // null.
            mode =
                PlaylistMode.valueOf(
                    preferences.getString(
                        "PLAYLIST_MODE",
                        PlaylistMode.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    /**
     * Saves the list position.
     */
    private void saveListPosition() {
        // Example: first visible row 12 whose view top is -30 saves listIndex 12 and listTop -30.
        // With no child views, top is 0.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        // These keys go to the activity-private preferences, not the shared
        // "com.fennora.musicapp.AudioActivity" file that holds the modes.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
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
     * Returns true if the MediaPlayer service is playing the current playlist.
     *
     * @return true if the MediaPlayer service is playing the current playlist, false
     *              if not or the service is null, or there is no current playlist
     */
    final boolean isPlayingCurrentPlaylist() {
        // Both receivers call this before acting on playback state, so it decides whether the
        // controls follow the service at all.
        return audioService != null && playlist != null
                   && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops blinking the current time text and shows it.
     */
    void stopTimeBlink() {
        // Both the blinker and the current time view must exist; if timeCurrentView has not been
        // looked up yet, the blinker is not stopped either.
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true if the device has a phone radio, or if the telephony service is unavailable.
     *
     * @return true if the phone type is not {@link TelephonyManager#PHONE_TYPE_NONE}
     */
    private boolean isNonGsmPhone() {
        // A null TelephonyManager is treated as a device with a phone radio, which keeps the
        // ringtone option available.
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns an Intent.ACTION_SEND intent that is configured to send the name of the
     * track currently playing by the MediaPlayer service.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";

        // The service's track takes priority: its now-playing text unless it is empty or equals
        // no_track, then the URI of a remote item after a space. The local current item is used
        // only when the service has no track.
        if (audioService != null && audioService.hasTrack()) {
            String msg = audioService.getNowPlayingText();
            if (msg != null && msg.length() > 0 && !msg.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, msg);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
        }

        // If every source gave empty text, the share text names the app through listening_to,
        // using the app name for the resolved theme.
        if (nowPlayingText.length() == 0) {
            nowPlayingText =
                getString(
                    R.string.listening_to,
                    ActionBarHelper.getAppName(this, actionBarTheme));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
    }

    /**
     * Shows the refresh menu item using the progress spinner widget as the action view.
     */
    private void showProgress() {
        // Before the options menu exists, the request is kept in startProgressWhenReady, and
        // onCreateOptionsMenu shows the spinner once the item is found.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Resets the seek bar and the current time text.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Hides the refresh menu item progress spinner and resets the refresh menu item if
     * it has already been initialized.
     */
    final void hideProgress() {
        // Clearing the flag also cancels a deferred request, so a spinner asked for before the
        // menu existed will not appear later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Updates the UI elements enabled/disabled state and texts based on the
     * current and known playback state.
     */
    final void updatePlaybackUi() {
        // Unlike the other cached views, the seek bar is looked up on every call, which restores
        // the field after onStop sets it to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Only with the service on this playlist is the bar enabled and filled; otherwise it
            // is only disabled and keeps its last values.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // A position or duration of -1 is shown as 0:00, and a position of -1 also
                    // sets the bar to 0.
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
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

                    // The progress updater is posted one second ahead only while playing; a paused
                    // track leaves the bar still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListenerB(this));

                // The buttons follow the service's isPlaying at this moment, not the state that
                // triggered the call.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Invokes the playlist manager service to save the playlist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123816.PlaylistManager.action.SAVE", null, this,
                Audio123816_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123816_playlist.json");
        // The playlist reaches the manager through its static current-playlist slot, not through
        // the intent, so it must be set before startService.
        Audio123816_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts blinking the current time text.
     */
    void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Updates the shuffle and repeat indicators from the stored modes.
     */
    void updateModeIndicators() {
        // Both values are read through getPlaylistMode and getRepeatMode, so the indicators match
        // the stored preferences, not necessarily the playlist object.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            // Play hands the local playlist to the service and starts it at the current index, or
            // at 0 without a playlist. Without a service the click does nothing.
            if (id == R.id.play) {
                // Start the media player service
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent svc =
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    svc.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex(): 0);
                    svc.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(svc);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.prev) {
                // When the service is on this playlist, prev and next are sent to it. Otherwise
                // only the local cursor moves and the rows are redrawn, without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent svc = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent svc = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Flip the shuffle mode
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                    setPlaylistMode(
                        PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                        PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Flip the repeat mode
                RepeatMode mode = getRepeatMode();
                // Each click advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
                switch (mode) {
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
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // Items carry the list row as their item id and the action as their group id, as added in
        // onCreateContextMenu. An id of -1 goes straight to the superclass.
        int position = item.getItemId();

        if (position != -1) {
            // positionOffset turns the list row into a playlist index, the same conversion
            // onListItemClick uses.
            position += positionOffset;

            switch (item.getGroupId()) {
                case 1:
                    // Set as ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Set as notification sound
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Set as alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share track title
                    if (shareEnabled) {
                        // The share text is getNowPlayingText for the chosen item, falling back to
                        // listening_to with the app name when that text is empty. A missing item
                        // or playlist shows a toast instead of sharing.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = getNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text =
                                        getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getAppName(this, actionBarTheme));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Show the track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();

                            // trackInfoItem must be set before showDialog(3), because
                            // onPrepareDialog reads it to choose which info task to start.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download the selected track
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only cacheable, non-live items are downloaded. With the cache service
                        // bound the call goes straight to it; otherwise a DOWNLOAD intent starts
                        // the service. Group 11 asks for autoplay and group 12 does not.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent svc =
                                    new Intent(
                                        "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                svc.putExtra(
                                    "com.fennora.faridlatrach.extra.FROM_URI",
                                    audioItem.getUri());
                                svc.putExtra(
                                    "com.fennora.faridlatrach.extra.AUTOPLAY",
                                    true);
                                startService(svc);
                            }
                        }
                    }
                    break;
                case 12:
                    // Download the selected track without playing it
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent svc =
                                    new Intent(
                                        "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                svc.putExtra(
                                    "com.fennora.faridlatrach.extra.FROM_URI",
                                    audioItem.getUri());
                                svc.putExtra(
                                    "com.fennora.faridlatrach.extra.AUTOPLAY",
                                    false);
                                startService(svc);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; this case sends no intent.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start the chosen track through playTrack.
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track; the service is refreshed and autoplay switched off before
                // the action is sent.
                case 16:
                    // Pause the selected track if it is the current one
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(svc);
                    }
                    break;
                case 17:
                    // Stop the selected track if it is the current one
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(svc);
                    }
                    break;
                case 18:
                    // Rewind the selected track to the start
                    if (audioService != null && playlist != null) {
                        boolean updateList;
                        // For the current track of the playing playlist the service also seeks to
                        // 0. Whenever a cache service is bound, the stored progress for that URI
                        // is reset, and the rows are redrawn only if something was reset.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }

                            updateList = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            updateList = true;
                        } else {
                            updateList = false;
                        }

                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete the selected track from the cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletion goes straight to a bound cache service, or through a DELETE
                            // intent otherwise.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent svc =
                                    new Intent(
                                        "com.fennora.faridlatrach.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                svc.putExtra(
                                    "com.fennora.faridlatrach.extra.FROM_URI",
                                    audioItem.getUri());
                                startService(svc);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly, skipping the handled
                    // flag.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after the content view is set.
        setContentView(R.layout.audio_list);

        // See if we need to inflate the music controller
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the root id from their own layout.
            viewStub.setInflatedId(-1);
            View container = viewStub.inflate();
            if (container == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)container.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // A parse failure is swallowed, leaving the layout's own text color.
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }

        // Find the play button
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Find the pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton)findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        View indicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }

        indicatorBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }

        // The theme id is resolved once and reused by onStart's theme update and by the share
        // fallback text.
        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

        ListView list = getListView();
        // Registering the list makes a long press open onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123816_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean showingDialog;
        // Restores what onSaveInstanceState wrote, so the key names here must match the ones used
        // there.
        if (savedInstanceState != null) {
            // Restore the last bad 7 HTML URL we tried to get
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBad7Html;

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track info request also counts as a showing dialog
            showingDialog = trackInfoItem != null ? true : showingTrackInfo;

            // Restore track info
            trackTitleText = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");

            // Restore the track info dialog scroll position
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restoring these flags lets a spinner requested before recreation appear once the new
            // options menu exists.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showingDialog = false;
        }

        // Cleared before any load, so updateListAdapter does not autoplay during creation.
        playlistLoadPending = false;

        // With the manager idle, an expandable playlist is loaded asynchronously and the list
        // fills in when the receiver gets PLAYLIST_LOADED. A non-expandable one is built
        // synchronously from the four resource arrays and attached at once.
        if (!Audio123816_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(
                    this,
                    R.array.Audio123816_track_types,
                    R.array.Audio123816_track_files);

            if (playlistExpandable) {
                // Make sure we can do a manual refresh of the playlist
                needRefreshAction = true;

                // 86400000 ms is 24 hours. While a track info dialog is showing or a request is
                // pending, 0 is passed instead.
                long maxAge = (!showingTrackInfo && !showingDialog) ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                playlist =
                    new PlaylistBuilder(this)
                        .setName("Audio123816/playlist_576087_608504_123816")
                        .addTracks(
                            this,
                            R.array.Audio123816_track_files,
                            R.array.Audio123816_track_titles,
                            R.array.Audio123816_track_descriptions,
                            R.array.Audio123816_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();

                updateListAdapter(list);
            }
        } else {
            // While the manager is busy, a fresh start recomputes expandability and the refresh
            // flag, while a restored instance keeps its saved flags. No load is started here.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Audio123816_track_types,
                        R.array.Audio123816_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion in progress shows the spinner again, or defers it until the menu
            // exists.
            if (Audio123816_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Change the volume control stream to the music playback stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Display a banner ad
        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        Display display =
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // info.position is the list row; adding positionOffset gives the playlist index used for
        // the check. The items keep the raw row as their id, and onContextItemSelected adds the
        // offset itself.
        int position = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(
                    audioItem.getTitle());

                // Track info is offered only when the item exists.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs a phone radio as reported by isNonGsmPhone; the other
            // entries depend only on their flags.
            if (ringtoneEnabled && isNonGsmPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // Dialog ids: 0 is the about dialog, 2 the track info view, and 3 an indeterminate
            // progress dialog that onPrepareDialog turns into a background info request.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                // trackInfoView is kept in a field so onPrepareDialog and onSaveInstanceState can
                // reach its child views.
                trackInfoView =
                    LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog =
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                            new Audio123816TrackInfoOkListener(this))
                        .setOnCancelListener(
                            new Audio123816TrackInfoCancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio123816ProgressCancelListener(this));
                break;
            }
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

        // The share provider gets an intent computed now; setShareIntent is called only here, so
        // it reflects the track at the time the menu was created.
        if (shareMenuEnabled) {
            MenuItem overflowMenuItem = menu.findItem(R.id.share);
            if (overflowMenuItem != null) {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider)overflowMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // If there is a refresh action then find it, otherwise remove it
        if (needRefreshAction) {
            // refreshMenuItem is kept only when a refresh action is needed, and a spinner deferred
            // by showProgress is applied once the item exists.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgress();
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

        if (timeBlinker != null) {
            timeBlinker.stop();
        }

        AudioService service = audioService;

        // Cancel the track info task if it hasn't already completed
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        // Both drawables are detached and the field cleared, so the view no longer holds the image
        // loaded in onCreate.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Rows map to playlist indices through positionOffset; a negative result does not start
        // playback, but the superclass is still called.
        int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }
    /** The refresh menu item */
    private MenuItem refreshMenuItem;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(svc);
                }
                handled = true;
                break;
            // Refresh saves the scroll position first, because the receiver rebuilds the list
            // through updateListAdapter, which restores it from those preferences.
            case R.id.refresh:
                // Reload the list of media items
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so ActionBarHelper and the superclass also
            // see them after the mode is set.
            case R.id.shuffle_mode_on:
                setPlaylistMode(
                    PlaylistMode.SHUFFLE,
                    null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(
                    PlaylistMode.SEQUENTIAL,
                    null);
                break;
            // The repeat items apply only when a playlist exists; otherwise they fall through to
            // ActionBarHelper and the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(
                        RepeatMode.OFF,
                        null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(
                        RepeatMode.ONE_TRACK,
                        null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(
                        RepeatMode.ALL_TRACKS,
                        null);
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
            default:
                break;
        }

        // Items not handled above go to ActionBarHelper first, then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // The scroll position is saved on every pause, so updateListAdapter can restore it later.
        saveListPosition();
        // Set true only by onRetainNonConfigurationInstance and reset here on every pause.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 fills five sections after the title, which falls back to track_has_no_title:
        // artist, album, year, stream info and description. Each section's heading, line and text
        // are shown only when its text is non-empty. Nothing is filled unless showingTrackInfo is
        // set and the view exists.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackTitleText != null && trackTitleText.length() > 0) {
                        textView.setText(trackTitleText);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackArtist);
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
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackAlbum);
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
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackYear);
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
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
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
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            scrollView.post(new Audio123816ScrollToEndRunnable(this, scrollView));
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
            // Dialog 3 starts the info fetch for trackInfoItem. Live streams use MetadataTask
            // unless the URL is the last bad one, in which case an empty result is posted at once.
            // Other items read stream info from an asset file descriptor or from their URI.
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    if (shouldFetchMetadata(audioItem.getUri())) {
                        trackInfoItem = audioItem;
                        // Get the metadata for the selected stream in the background
                        Audio123816MetadataCallback callback = new Audio123816MetadataCallback(this, audioItem);
                        MetadataTask task = new MetadataTask(callback);
                        metadataTask = task;
                        task.execute(audioItem.getUri());
                    } else {
                        postTrackInfo(audioItem, LoadedTrack.empty());
                    }
                } else {
                    trackInfoItem = audioItem;
                    // Get the MP3 stream info for the selected track
                    StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        metadataTask = assetTask;
                        try {
                            String assetFileName = audioItem.getUri();
                            String assetFolder = (playlist != null) ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed to the asset name; for
                            // example folder audio and file a.mp3 open audio/a.mp3.
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetFileName = assetFolder + "/" + assetFileName;
                            }
                            assetTask.execute(getAssets().openFd(assetFileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio123816ShowErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        metadataTask = streamTask;
                        streamTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item, a runnable is posted for that case instead of starting a
                // task.
                if (handler != null) {
                    handler.post(new Audio123816NoItemRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the current shuffle and repeat modes in the options menu before
     * the menu is displayed.
     *
     * @param menu the menu
     *
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
            if (subMenu != null) {
                // The checked sub-items follow the stored modes, so the menu matches the
                // indicators; any repeat mode other than the three known ones checks OFF.
                MenuItem item =
                    subMenu.findItem(
                        getPlaylistMode() == PlaylistMode.SEQUENTIAL
                            ? R.id.shuffle_mode_off
                            : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu subMenu = repeatModeMenuItem.getSubMenu();
            if (subMenu != null) {
                int itemId = 0;
                RepeatMode mode = getRepeatMode();

                switch (mode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem item = subMenu.findItem(itemId);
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

        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            // This applies only to an expandable playlist: an EXPANDED status expands again, a
            // SAVED status reloads with the 24-hour limit, and any other status does nothing.
            PlaylistStatus status = Audio123816_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load and then refresh the playlist data
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is held until onResume, which applies it once and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }
    /** Contains the current ListView position */
    private Parcelable listState;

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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept in the field as well as in the bundle; onRestoreInstanceState
        // replaces it from the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // The key is written only while a request is pending, so its absence restores
        // trackInfoItem as null.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // Remember the last bad 7 url and show track info flag
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Remember the dialog scroll position
        if (showingTrackInfo && trackInfoView != null) {
            // The scroll position is read only while the dialog shows; otherwise the key is not
            // written, and onCreate falls back to 0.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        // Save the track info
        outState.putString("TrackInfoTitle", trackTitleText);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }
    /** Flag indicating if we should start the refresh anim after options menu is created */
    private boolean startProgressWhenReady;
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);
        playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding blocks a second bind while one is in progress; the START intent binds
        // with auto-create.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent svc =
                new Intent("com.fennora.faridlatrach.audio.action.START",
                           null, this, AudioService.class);
            svc.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // cacheBound takes bindService's result, so a refused bind is tried again on the next
            // start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters it and sets the field to null, so registrations stay paired across start and
        // stop.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio123816$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio123816$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio123816$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Update the playback progress
        updatePlaybackUi();
    }
    /** Handler used to post results to the UI thread */
    private final Handler handler = new Handler();

    @Override
    protected void onStop() {
        super.onStop();

        // Persist the playlist
        if (playlistExpandable && !Audio123816_PlaylistManager.isSavingOrExpanding(this)) {
            // Only expandable playlists are saved, and not while the manager is already saving or
            // expanding.
            savePlaylist();
        }

        // trackInfoTask is cancelled here; metadataTask is cancelled only in onDestroy.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbind when bound or a bind is pending; both flags are reset so onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // cacheService is cleared together with the unbind, so download and delete fall back to
        // intents until the next start.
        if (cacheBound) {
            unbindService(audioCacheConnection);
            cacheBound = false;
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

        // The cached title and seek bar views are dropped, so onStart's updatePlaybackUi looks
        // them up again and sets the title from the service.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
