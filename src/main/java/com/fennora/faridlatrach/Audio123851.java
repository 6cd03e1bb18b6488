/*
 * Runs the list screen for one bundled playlist, together with its playback controls and context
 * menu. Playback goes through the bound AudioService. Taps and menu items send it play, pause,
 * stop, next and previous intents, and its broadcasts come back through receivers that onStart
 * registers and onStop removes. The playlist is either built directly from four resource arrays
 * or, when expandable, loaded, expanded and saved by Audio123851_PlaylistManager, whose broadcasts
 * return the result through PlaylistManagerReceiver. Shuffle and repeat modes are read from and
 * written to shared preferences. Row commands set sounds, share, show track info and drive the
 * cache service.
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
 * Playlist screen for one bundled playlist. Playback is driven by intents to AudioService and
 * loading and saving by intents to Audio123851_PlaylistManager. Shuffle and repeat modes live in
 * the "com.fennora.faridlatrach.AudioActivity" preferences, so they survive restarts.
 */
public class Audio123851 extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Dialog ids for showDialog. onCreateDialog builds a dialog per id, and onPrepareDialog fills
     * the two track-info dialogs each time they appear.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Context-menu group ids. onCreateContextMenu adds each entry with one of these as its group
     * and the row position as its item id, and onContextItemSelected switches on the group.
     */
    private static final int CTX_MENU_RINGTONE = 1;
    private static final int CTX_MENU_NOTIFICATION_SOUND = 2;
    private static final int CTX_MENU_ALARM_SOUND = 3;
    private static final int CTX_MENU_SHARE = 4;
    private static final int CTX_MENU_TRACK_INFO = 6;
    private static final int CTX_MENU_DOWNLOAD_TRACK = 11;
    private static final int CTX_MENU_STREAM_TRACK = 12;
    private static final int CTX_MENU_ERASE_DOWNLOADED_TRACK = 13;
    private static final int CTX_MENU_PLAY_STREAM = 14;
    private static final int CTX_MENU_PLAY_DOWNLOADED = 15;
    private static final int CTX_MENU_PAUSE_DOWNLOAD = 16;
    private static final int CTX_MENU_STOP_DOWNLOAD = 17;
    private static final int CTX_MENU_DELETE_CACHED_FILE = 18;
    private static final int CTX_MENU_DELETE_DOWNLOADED_FILE = 19;

    static boolean sessionFlagDefault = true;

    /**
     * Static, so every instance shares it. onCreate asks it whether the action bar should use
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

    /**
     * The playlist shown in the list. It stays null until onCreate builds it or
     * PlaylistManagerReceiver delivers it, which is why most methods test it first.
     */
    Playlist playlist;

    /**
     * Blinks the current-time text while playback is paused. startTimeBlinking starts it;
     * stopTimeBlinking and onDestroy stop it.
     */
    ProgressTicker2 progressTicker;
    /**
     * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
     */
    Runnable progressUpdater;

    private ServiceConnection audioConnection;
    /**
     * Set by the service connection and set to null in onDestroy. Callers check it before use, and
     * isPlayingOurPlaylist is false while it is null.
     */
    AudioService audioService;
    private CacheStateUpdateTask metadataTask;
    boolean serviceBound = false;
    /**
     * True between a bindService call and the connection. It keeps onStart and playTrack from
     * binding twice, and onStop unbinds when either this or serviceBound is set.
     */
    private boolean serviceBinding = false;
    /**
     * Cleared in onStop. While it is null, the download and delete commands fall back to intents
     * sent to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection;
    private boolean cacheBound = false;
    boolean cacheConnected;
    PlaylistLoader pendingLoader;

    /**
     * The item whose info the track-info dialogs are loading. It is saved under "GettingTrackInfo"
     * so a recreated screen knows a load was pending.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task, if any. onDestroy cancels it, and showTrackInfo clears it when the
     * result is shown.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * URI of the last live stream whose metadata was rejected. isNewHtml compares against it to
     * skip a new fetch for that stream. Being volatile, a write from any thread is seen by the UI
     * thread.
     */
    volatile String lastBadHtml;

    /**
     * When true, populateList starts track 0 if the service is idle, or paused on a different
     * playlist, and then clears the flag. onCreate resets it on every creation.
     */
    boolean pendingSelectionSync;
    /**
     * List scroll state captured in onSaveInstanceState and onRestoreInstanceState. onResume
     * applies it once and then clears it.
     */
    private Parcelable listState;

    /**
     * Added to row positions to get playlist indexes. It is private and never assigned, so it
     * stays 0 and row positions equal playlist indexes.
     */
    private int listOffset;

    /**
     * Theme resource resolved in onCreate and passed to the action bar helpers. A value of -1
     * means it has not been resolved yet.
     */
    int themeId = -1;
    /**
     * True while the track-info dialog should be filled with content. It is saved and restored
     * with the instance state.
     */
    boolean showingTrackInfo;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    /**
     * The action bar refresh item. It is null before the options menu exists or when the menu has
     * no refresh entry; in that case showProgressAction records the request in progressPending
     * instead.
     */
    private MenuItem refreshMenuItem;

    /**
     * True when the track resources must be expanded through the playlist manager. It decides
     * whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    /**
     * Keeps the refresh item in the options menu; otherwise onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * Set when the spinner was requested before the refresh item existed. onCreateOptionsMenu
     * replays that request, and it is saved as "StartProgressWhenActionReady".
     */
    private boolean progressPending;

    /**
     * Switches for the context-menu sound and share entries. All are private and never reassigned,
     * so the entries they guard are always offered; the ringtone entry also needs telephony.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Cleared in onDestroy, together with its drawables.
     */
    private ImageView backgroundImage;

    /**
     * Copy of the last title passed to setTrackTitle. The receiver compares it with the "no track"
     * string, and it is saved under "StatusText".
     */
    String statusText;
    private Audio123851$PlaylistManagerReceiver playlistManagerReceiver;
    SeekBar seekBar;
    private Audio123851$SetRingtoneReceiver setRingtoneReceiver;
    private Audio123851$AudioServiceReceiver audioServiceReceiver;

    // Content view of the track information dialog.
    private View trackInfoView;

    /**
     * Text fields of the track-info dialog. fillTrackInfo fills them and they are saved across
     * recreation. onPrepareDialog hides each section whose field is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog. onSaveInstanceState records it and onCreate
     * restores it, defaulting to 0.
     */
    int trackInfoScrollY;

    boolean ignoredFlag = false;

    // Stream type
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * A single toast that showToast reuses. A new message replaces the text of this one instead of
     * creating another toast.
     */
    private Toast toast = null;

    /**
     * Bound to the looper of the thread that constructs the activity. Runnables posted by
     * showTrackInfo and onPrepareDialog run on that thread.
     */
    final private Handler handler = new Handler();

    // Display rotation at creation time.
    private int lastRotation = -1;


    /**
     * Creates the two service connections, the blink ticker and the progress runnable, each given
     * this activity. They therefore exist before onStart or playTrack binds to the services.
     */
    public Audio123851() {
        audioConnection = new AudioServiceConnection9(this);
        cacheConnection = new CacheServiceConnection24(this);

        progressTicker = new ProgressTicker2(new BlinkRunnable19(this));

        progressUpdater = new ProgressUpdateRunnable13(this);
    }

    // Builds the "listening to" text for the given track.
    private String describeTrack(AudioItem item) {
        // Example: title "T", artist "A", album "B" gives "T (A, B)". With only album "B" it gives
        // "T (B)". With no title the URI is used, and with neither the text is empty. The URI is
        // appended after the title only when shouldShareUri is true. A non-empty result is passed
        // through R.string.listening_to; an empty one is returned as "".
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
                // Artist, album and year are joined with ", " in that order, and any missing one
                // is skipped. For example, title T with artist A and year Y but no album gives "T
                // (A, Y)".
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
                    }
                    else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The URI is appended only for items that report isRemote, with a space before it
                // when text precedes it.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
            else {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    text = item.getUri();
                }
                else {
                    text = "";
                }
            }
        }
        else {
            text = "";
        }
        // An empty result is returned without the "listening to" wrapper. Both share paths test
        // for length 0 and fall back to the app name.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Sends the chosen item to SetRingtoneService as a ringtone, notification or alarm sound. Each
     * failed check ends in a toast instead: external storage not mounted, no playlist, an invalid
     * index, a live stream, or a ringtone requested on a device without telephony. The index is a
     * playlist index.
     */
    private void setAsSound(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis through
     * unchanged. onCreate passes one day (24 * 60 * 60 * 1000 = 86,400,000 ms) or 0. The outcome
     * returns as a broadcast that PlaylistManagerReceiver handles.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123851.PlaylistManager.action.LOAD",
            null, this, Audio123851_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
            "Audio123851_playlist.json");
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(intent);
    }

    // Use this method to safely show a toast
    private void showToast(String text) {

        // Null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (toast == null) {

                // Create a new one if required
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {

                // Set text & show
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other type throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE :
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION :
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM :
                name = getString(R.string.alarm_sound);
                break;

            default :
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }



    private void setTotalTime(String time) {
        // The view is looked up on first use and then cached. If the layout lacks the view, this
        // does nothing.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so onSaveInstanceState still
     * saves the latest title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        // playTrack and onStop reset trackTitleView to null, which forces this lookup again.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present. Only a reported PHONE_TYPE_NONE
     * turns off the ringtone checks.
     */
    private boolean hasTelephony() {
        TelephonyManager ts = (TelephonyManager)
            getSystemService(Context.TELEPHONY_SERVICE);

        // "If the device doesn't have telephony hardware,
        // the phone type will be PHONE_TYPE_NONE."
        return (ts == null) ||
               (ts.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Replaces the refresh icon with an indeterminate progress view. If the menu has not been
     * created yet, the request is stored in progressPending, and onCreateOptionsMenu applies it.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Restores the refresh icon and drops any stored request. It runs when expansion finishes or
     * fails, and in onStop.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Builds a playlist without tracks that carries the saved shuffle and repeat modes and
     * installs it as the manager's current playlist. It then asks the manager to fill that
     * playlist from the four track resource arrays and save it to the same JSON file. The spinner
     * stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123851.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio123851_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setName("Audio123851/playlist_576087_608504_123851").
            setLoadMode(PlaylistLoadMode.AUTOMATIC).
            setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).
            setOwnerClass(getClass().getName()).build();
        // If the builder returns null, no request is sent. The current playlist is shown again,
        // with a toast.
        if (newPlaylist != null) {
            Audio123851_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio123851_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio123851_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio123851_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio123851_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                "Audio123851_playlist.json");
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressAction();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * The manager saves its own current playlist, so this activity's playlist is installed there
     * first; the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123851.PlaylistManager.action.SAVE",
            null, this, Audio123851_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
            "Audio123851_playlist.json");
        Audio123851_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards swaps the current playlist into it. It then
     * scrolls to the row and pixel offset that saveListPosition stored.
     */
    void populateList(ListView list) {
        if (list != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio123851));
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }

            // Restore saved list position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {

                // With nothing saved, both defaults are 0, which puts the first row at the top.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Track 0 starts only when the service is idle, or when it is paused and
            // holding another playlist.
            if (pendingSelectionSync && (playlist != null) && (audioService != null)) {
                boolean isOurPlaylist =
                    playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isPaused() && !isOurPlaylist)) {
                    playTrack(0);
                }
                pendingSelectionSync = false;
            }
        }
    }

    // Fills the track information fields from the item and its stream metadata.
    void fillTrackInfo(AudioItem item, LoadedTrack info) {
        // LoadedTrack.empty() is compared by identity. For that value or null, only the item's
        // title is used and the stream section is left blank.
        if ((info != null) && (info != LoadedTrack.empty())) {
            String separator = System.getProperty("line.separator");
            // With a song title from the stream, the dialog title becomes the item title, a blank
            // line, then the song title.
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online or offline (any non-zero
            // status counts as online), current and unique listeners, peak listeners, maximum
            // listeners, and bitrate.
            trackInfoShoutcast = new StringBuilder()
                .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(separator)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()),
                    Integer.valueOf(info.getUniqueListeners()))).append(separator)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(separator)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(separator)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on every call, so onPrepareDialog hides those
        // sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending task and item first, then posts the display work to the handler, so it
     * runs after the caller returns.
     */
    void showTrackInfo(AudioItem item, LoadedTrack info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackLoadRunnable4(this, item, info));
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
            new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    // True if the URI is set and differs from the last one whose HTML was bad.
    boolean isNewHtml(String html) {
        // A null URI counts as not new, so onPrepareDialog shows empty info instead of fetching.
        return ((html != null) && !html.equals(lastBadHtml));
    }

    /**
     * Selects the track, gives this playlist to the service with auto-play off, and sends the play
     * intent with the index. If the service is not bound yet, the same intent is used to bind to
     * it; otherwise the seek bar is refreshed at once.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is read through the adapter, so position must be a valid row and the adapter
        // must already exist.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
            intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null; // force lookup at next title change

            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    // Brings the service's playlist in line with the given one and hands it over.
    void syncServicePlaylist(Playlist newPlaylist) {
        // When the service already holds a playlist that differs from this activity's but matches
        // newPlaylist, the current index of newPlaylist is set to the service's current item. A
        // service playlist that matches neither returns early and is left untouched. Otherwise the
        // player state is copied and newPlaylist is handed to the service. For example, if the
        // service is playing the item at index 3 of its old list and the reloaded list has it at
        // 5, indexOf finds 5.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // Must run before isSameAs.
                Playlist.prepareComparison();
                if (!serviceList.isSameAs((Object) playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    int index = serviceList.getCurrentIndex();
                    // An index of -1, or one whose item is not what the service is playing, is
                    // dropped. The item is then looked up by identity and, failing that, by URI.
                    if ((index == -1) ||
                            !AudioItem.isSame(serviceList.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // When no valid index is found, newPlaylist keeps the current index it already
                    // had.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // This is also reached when the service has no playlist, in which case it simply takes
            // the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Stops the ticker and makes the current-time view visible. It does nothing until
     * currentTimeView has been looked up.
     */
    void stopTimeBlinking() {
        if ((progressTicker != null) && (currentTimeView != null)) {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlinking() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Rewinds the seek bar and time text to the start without sending anything to the service.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    // Refreshes the shuffle and repeat indicators from the saved modes.
    void updateModeIndicators() {
        // Both indicators show the modes stored in preferences, not the modes of the playlist
        // object.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * SEQUENTIAL, and any mode other than SHUFFLE, shows the "off" image.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {

        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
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
     * Applies a shuffle mode to this playlist and to the service's playlist, stores it under
     * PLAYLIST_MODE, and shows the toast text if there is any. Turning shuffle on reshuffles this
     * playlist. The service's copy is reshuffled only when its order differs from this playlist's,
     * so a shared or identically ordered list is not shuffled a second time.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String shortToastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);

            if (playlistMode == PlaylistMode.SHUFFLE) {

                // Start a new shuffle.
                playlist.shuffle();
            }
        }

        Playlist serviceList;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        else {
            serviceList = null;
        }

        if (serviceList != null) {
            serviceList.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                if ((playlist == null) || !serviceList.hasSameOrder(playlist)) {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIndicator(playlistMode);

        // Save the state in the preferences
        SharedPreferences settings = getSharedPreferences(
            "com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String value = playlistMode.name();
                editor.putString("PLAYLIST_MODE", value);
                // commit() writes synchronously, so a following getPlaylistMode sees the new
                // value.
                editor.commit();
            }
        }

        if ((shortToastText != null) && (shortToastText.length() > 0)) {
            showToast(shortToastText);
        }
    }

    /**
     * Any mode other than ONE_TRACK and ALL_TRACKS shows the "off" image.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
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
     * Applies the mode to the service and to this playlist, updates the indicator, and stores it
     * under REPEAT_MODE. Unlike the menu items, it runs even without a playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String shortToastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // Save the state in the preferences
        SharedPreferences settings = getSharedPreferences(
            "com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String value = repeatMode.name();
                editor.putString("REPEAT_MODE", value);
                editor.commit();
            }
        }

        if ((shortToastText != null) && (shortToastText.length() > 0)) {
            showToast(shortToastText);
        }

    }

    /**
     * Play and pause are always shown opposite each other. Pause appears only when playing is true
     * and the service holds this screen's playlist.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = (playing && isPlayingOurPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the seek bar again on every call and enables it only while the service plays this
     * playlist. With a track loaded, it sets the maximum to the duration, sets progress and both
     * time texts, and uses "0:00" when a value is -1. It then installs a new listener and syncs
     * the buttons.
     */
    final void updateSeekBar() {

        // Init the seekbar
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {

            // Only enable it while our playlist is the service's playlist
            if ((audioService != null) && isPlayingOurPlaylist()) {

                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {

                    // Now init the seekbar properties
                    seekBar.setMax(audioService.getDuration());

                    // Check if we need to init the text fields
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // The first progress refresh is scheduled 1000 ms from now, and only while
                        // the service reports it is playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // Set the seekbar listener
                seekBar.setOnSeekBarChangeListener(new SeekBarListener14(this));

                // Now update Play & Pause button status
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Reads the stored mode, defaulting to OFF when none is stored. Enum.valueOf never returns
     * null, so the fallbacks below run only when the preferences object is null. A stored name
     * that is not a constant throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences settings =
                getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            String value = settings.getString("REPEAT_MODE",
                RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(value);
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, defaulting to SEQUENTIAL. A stored name that is not a
     * PlaylistMode constant throws IllegalArgumentException.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        SharedPreferences settings = getSharedPreferences(
                "com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            String value = settings.getString("PLAYLIST_MODE",
                PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(value);
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset, which populateList restores with
     * setSelectionFromTop, along with the player state and current index. These go in this
     * activity's own preferences, not in the shared mode file.
     */
    private void saveListPosition() {
        int firstVisible = getListView().getFirstVisiblePosition();
        View row = getListView().getChildAt(0);
        // With no rows on screen, the offset is 0.
        int top = (row == null) ? 0 : row.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState",
                        playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound and its playlist matches this one. It does not check whether
     * anything is actually playing.
     */
    final boolean isPlayingOurPlaylist() {
        return (audioService != null) && (playlist != null) &&
               playlist.matches(audioService.getPlaylist());
    }

    /**
     * Prefers the service's now-playing text, ignoring the "no track" placeholder, plus the URI
     * for remote items. Without a service track, it describes this playlist's current item. If
     * both are empty, it shares "listening to" with the app name.
     */
    private Intent buildShareIntent() {

        String bodyText = "";
        if ((audioService != null) && audioService.hasTrack()) {

            // Get the title
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) &&
                 !title.equals(getString(R.string.no_track))) {
                bodyText = getString(R.string.listening_to, title);
            }

            // Get the info
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isRemote()) {
                if (bodyText.length() > 0) {
                    bodyText += " ";
                }
                bodyText += item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            bodyText = describeTrack(playlist.getCurrentItem());
        }
        if (bodyText.length() == 0) {
            bodyText = getString(R.string.listening_to,
                ActionBarHelper.getAppName(this, themeId));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // A N D R O I D   M E T H O D S

    @Override
    public void onBackPressed() {
        AdManager.onActivityCheck(this);

        super.onBackPressed();
    }

    // Handle actions from the viewstub
    @Override
    public void onClick(View view) {
        // Handles the control buttons. Play gives this playlist to the service and plays its
        // current index. Previous and next go through the service only when it plays this
        // playlist; otherwise they move this playlist's cursor and redraw the list without
        // starting playback.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                    // Without a playlist, the play intent asks for index 0.
                    int position = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingOurPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingOurPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {

                // Toggle the shuffle flag.
                PlaylistMode playlistMode = getPlaylistMode();
                // Shuffle toggles between two modes: SEQUENTIAL turns it on, and any other mode
                // turns it off.
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {

                // Update the repeat flag.
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles from OFF to ONE_TRACK, then to ALL_TRACKS, then back to OFF, with
                // a toast at each step.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Only items whose id is not -1 are treated as row commands; the rest go straight to the
        // superclass.
        if (id != -1) {

            // The item id is the row position set in onCreateContextMenu. Adding listOffset turns
            // it into a playlist index.
            int index = listOffset + id;
            switch (item.getGroupId()) {

                case CTX_MENU_RINGTONE :
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CTX_MENU_NOTIFICATION_SOUND :
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CTX_MENU_ALARM_SOUND :
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // Shares a description of the chosen row, not of what is playing. It falls back to
                // the app name in the same way buildShareIntent does.
                case CTX_MENU_SHARE :
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if (item2 != null) {
                                String bodyText = describeTrack(item2);
                                if (bodyText.length() == 0) {
                                    bodyText = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    bodyText);
                            }
                            else {
                                Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case CTX_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);

                        if (item2 != null) {
                            item2.getType().isLiveStream();
                            trackInfoItem = item2;
                            // onPrepareDialog for this progress dialog starts loading info for
                            // trackInfoItem.
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;


                    // Download and stream differ only in the last download flag and the AUTOPLAY
                    // extra, which are true here and false below. Live streams and items that are
                    // not cacheable are ignored.
                    case CTX_MENU_DOWNLOAD_TRACK: {
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if ((item2 != null) && item2.isCacheable() &&
                                !item2.getType().isLiveStream()) {
                                // With the cache service bound, the call is made directly;
                                // otherwise an intent starts the service with the same request.
                                if (audioCacheService != null) {
                                    // Instruct the cache service to download
                                    // the audio asset.
                                    audioCacheService.download(item2.getUri(), false, true);
                                }
                                else {
                                    Intent intent = new Intent(
                                        "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    intent.putExtra(
                                        "com.fennora.faridlatrach.extra.FROM_URI",
                                        item2.getUri());
                                    intent.putExtra(
                                        "com.fennora.faridlatrach.extra.AUTOPLAY",
                                        true);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    }

                    case CTX_MENU_STREAM_TRACK: {
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if ((item2 != null) && item2.isCacheable() &&
                                !item2.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    // Instruct the cache service to download
                                    // the audio asset.
                                    audioCacheService.download(item2.getUri(), false, false);
                                }
                                else {
                                    Intent intent = new Intent(
                                        "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    intent.putExtra(
                                        "com.fennora.faridlatrach.extra.FROM_URI",
                                        item2.getUri());
                                    intent.putExtra(
                                        "com.fennora.faridlatrach.extra.AUTOPLAY",
                                        false);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    }

                // Cancels the download of the row's URI; this needs both a playlist and a bound
                // cache service.
                case CTX_MENU_ERASE_DOWNLOADED_TRACK:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;

                case CTX_MENU_PLAY_STREAM:
                    playTrack(index);
                    break;

                case CTX_MENU_PLAY_DOWNLOADED:
                    playTrack(index);
                    break;

                // Pause and stop act only when the row is the current track of this playlist in
                // the service.
                case CTX_MENU_PAUSE_DOWNLOAD:
                    if ((audioService != null) && (playlist != null) &&
                        (isPlayingOurPlaylist() && playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                    }
                    break;

                case CTX_MENU_STOP_DOWNLOAD:
                    if ((audioService != null) && (playlist != null) &&
                        (isPlayingOurPlaylist() && playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                    }
                    break;

                // Resets the cache progress of the row's URI to 0. For the current track, the
                // service is first rewound to 0 and the list is redrawn even without a bound cache
                // service. For any other row, the list is redrawn only when the cache service was
                // bound.
                case CTX_MENU_DELETE_CACHED_FILE: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed = false;
                        if (isPlayingOurPlaylist() && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            // Delete the file.
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                    playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        }
                        else {
                            // Delete the file.
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                    playlist.getItemUri(index), 0);
                                changed = true;
                            }
                        }

                        if (changed) {
                            BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case CTX_MENU_DELETE_DOWNLOADED_FILE: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        // Delete the file.
                        if (item2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item2.getUri());
                            }
                            else {
                                Intent intent = new Intent(
                                    "com.fennora.faridlatrach.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra(
                                    "com.fennora.faridlatrach.extra.FROM_URI",
                                    item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                // Unknown groups return the superclass result directly and skip result = true.
                default :
                    return super.onContextItemSelected(item);
            }
            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls and wires the buttons, sets up the action bar and background, and
        // restores the dialog and title state. It then either waits for a load already running,
        // starts a load of the saved playlist, or builds the playlist from resources. When the
        // manager is involved, the playlist reaches the list later through
        // PlaylistManagerReceiver.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // Use the music controls layout.
            stub.setLayoutResource(R.layout.music_controls);

            // Keep the inflated layout's own ID.
            stub.setInflatedId(-1);

            // Inflate the layout assigned to the view stub.
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                // Set the title color.
                TextView titleView = (TextView)
                    inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // If ColorParser rejects the colour string, the title keeps its existing
                        // colour.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Do nothing.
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

        View shuffleIndicator =
            findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false,
                actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        // Set up for a context menu on each item in the list.
        ListView lv = getListView();
        registerForContextMenu(lv);

        // Look for a view named "background_image".
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                   R.drawable.audio123851_background_image);
        }

        // Look for a view named "background_frosting".
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean playingOurPlaylist = false;
        if (savedInstanceState != null) {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Despite its name, this flag here means track info was loading or showing before
            // recreation; the code below uses it to pick the load age.
            playingOurPlaylist = (trackInfoItem != null) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(
                "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
                "NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                "PlaylistIsExpandable");
        }
        // Reset on every creation, so a recreated screen does not start track 0 on its own.
        pendingSelectionSync = false;

        // While the manager is already loading or expanding, no new request is sent, because its
        // broadcast will deliver the playlist. Expandability is worked out only on a fresh start,
        // since restored state already carries it.
        if (Audio123851_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio123851_track_types, R.array.Audio123851_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio123851_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        else {
            // An expandable playlist goes through the manager. Otherwise it is built straight from
            // the four resource arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio123851_track_types, R.array.Audio123851_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // This is the inverse of the restored flag. With no track info pending or shown,
                // the load accepts a saved playlist up to 86,400,000 ms old; otherwise it passes
                // 0.
                playingOurPlaylist = !showingTrackInfo && !playingOurPlaylist;

                loadPlaylist(playingOurPlaylist ? 24 * 60 * 60 * 1000 : 0);
            }
            else {
                playlist = new PlaylistBuilder(this).setName("Audio123851/playlist_576087_608504_123851").
                    addTracks(this, R.array.Audio123851_track_files,
                        R.array.Audio123851_track_titles, R.array.Audio123851_track_descriptions,
                        R.array.Audio123851_track_types).
                    setLoadMode(PlaylistLoadMode.AUTOMATIC).
                    setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).
                    setOwnerClass(getClass().getName()).build();

                populateList(lv);
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        // Remember the current rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            lastRotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo)
    {
        // Each entry is added with its group and the row position as its id, which
        // onContextItemSelected turns back into a playlist index. Rows outside the playlist get no
        // header and no entries. The cast assumes the menu was opened from the list view, which is
        // the one registered in onCreate.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = itemInfo.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // "Get Track Info" item.
                menu.add(CTX_MENU_TRACK_INFO, itemInfo.position, 0,
                    R.string.audio_context_menu_track_info);
            }
            else {
                // Track info needs an item, so a null item gets a generic header and no info
                // entry.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is also hidden on devices without telephony, matching the check
            // in setAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CTX_MENU_RINGTONE, itemInfo.position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CTX_MENU_NOTIFICATION_SOUND, itemInfo.position, 0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CTX_MENU_ALARM_SOUND, itemInfo.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CTX_MENU_SHARE, itemInfo.position, 0,
                    R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id by the framework and then refilled in
        // onPrepareDialog each time they are shown.
        Dialog result = null;
        switch (id) {

            case ABOUT_DIALOG: {
                // Do the "about" dialog.
                result = AboutDialogFactory.createAboutDialog(this);
                break;
            }

            case TRACK_INFO_DIALOG: {

                // Create the dialog view.
                trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info,
                    null);

                AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogClickListener24(this))
                    .setOnCancelListener(
                        new DialogCancelListener24(this));
                result = builder.create();
                break;
            }

            case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog progressDialog =
                    new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(
                    R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                    new CancelTaskListener24(this));
                break;
            }

            default : {
                result = super.onCreateDialog(id);
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the list menu and gives the share provider the intent built at this moment, so
        // it describes the track playing when the menu was created. It then adds the default items
        // and keeps or removes the refresh item.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            // Get the ShareActionProvider so we can set up the menu that
            // should be used.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)
                    shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // Set the name used for the persistent "share" history
                    // file.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    // Set the "share" intent.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Only expandable playlists keep the refresh item. Its reference lets showProgressAction
        // swap in the spinner, and a spinner requested earlier is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending info task, stops the ticker, drops the service reference and releases
        // the background image. Unbinding and the receivers are handled in onStop.
        AdManager.onActivityDestroyed(this);


        super.onDestroy();
        AudioService s = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        if (progressTicker != null) {
            progressTicker.stop();
        }
        audioService = null;

        if (backgroundImage != null) {
            // Release the background drawables.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored; a tap plays the row immediately.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get the menu item id to decide what to do.
        boolean result = false;
        // Handled items set result to true. The shuffle items leave it false, so the action bar
        // helper and the superclass still see them, and the repeat items do the same when there is
        // no playlist.
        int id = item.getItemId();
        switch (id) {

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass()));
                }
                result = true;
                break;

            // Saves the scroll position first, so populateList returns to it when the expanded
            // playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;

            case R.id.shuffle_mode_on:
                // Turn shuffle on; the event is still passed on below.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                // Turn shuffle off; the event is still passed on below.
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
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

            // Shows the "no current track" toast in every case and reports the item as handled.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this,
                    R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }

            default :
                // Do nothing.
        }

        // Now, check to see if we handled it.
        if (!result) {

            // We didn't handle the event, so check the action bar
            // event helper to see if it did.
            result = ActionBarHelper.handleOptionsItem(this, item);
            if (!result) {

                // The action bar event helper didn't handle it so call the
                // base class implementation.
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);

        super.onPause();
        // Saves the list position on every pause, for populateList to restore.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the info dialog, refills every section from the trackInfo fields each time it is
        // shown. For the progress dialog, starts loading the info that will later fill those
        // fields.
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // The title is always shown, with a placeholder when it is empty. Artist, album, year,
            // stream and description each show their heading, rule and text only when non-empty.
            if (showingTrackInfo && (trackInfoView != null)) {

                TextView view = (TextView)
                    trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if ((trackInfoTitle != null) &&
                         (trackInfoTitle.length() > 0)) {
                        view.setText(trackInfoTitle);
                    }
                    else {
                        view.setText(
                        getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = 
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                    trackInfoView.findViewById(R.id.artist_line);
                view = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) &&
                        (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View albumHeading = 
                    trackInfoView.findViewById(R.id.album_heading);
                View albumLine =
                    trackInfoView.findViewById(R.id.album_line);
                view = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) &&
                        (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                view = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) &&
                        (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = 
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) &&
                        (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = 
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                    trackInfoView.findViewById(R.id.description_line);
                view = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) &&
                        (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Deferred with post, so the scroll runs after the current pass
                            // instead of during it.
                            scrollView.post(new ScrollToPositionRunnable22(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // A live stream fetches metadata by URI unless that URI is the one last recorded
                // as bad; in that case empty info is shown at once.
                if (item.getType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {

                        // We need to try to grab the stream metadata.
                        trackInfoItem = item;
                        MetadataTask task = new MetadataTask(
                            new PlaybackErrorListener4(this, item));
                        trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                    else {
                        showTrackInfo(item, LoadedTrack.empty());
                    }
                }
                else {
                    // Read the tags of the track itself.
                    trackInfoItem = item;
                    // Other items read their own tags. Assets go through an AssetInfoTask on a
                    // file descriptor, and everything else goes through a StreamInfoTask on the
                    // URI.
                    TrackInfoLoadCallback listener = new TrackInfoLoadCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is the playlist folder, a "/", and the URI, or the
                            // bare URI when there is no folder. For example, folder "audio" and
                            // URI "a.mp3" give "audio/a.mp3".
                            String path = ((folder != null) && !"".equals(folder)) ?
                                folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the task is dropped and the item is
                            // handed to TrackInfoApplyRunnable on the handler.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoApplyRunnable(this, item));
                            }
                        }
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            }
            else if (handler != null) {
                // With no item to load, an error-toast runnable is posted instead.
                handler.post(new TrackInfoErrorToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, checks the shuffle and repeat submenu items that match the
        // stored modes; an unknown repeat mode checks "off".
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                PlaylistMode playlistMode = getPlaylistMode();
                int menuItemId =
                    (playlistMode == PlaylistMode.SEQUENTIAL) ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = shuffleMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId;
                switch (repeatMode) {
                    case OFF:
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = repeatMenu.findItem(menuItemId);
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
        // For an expandable playlist, an EXPANDED status runs expansion again and a SAVED status
        // reloads with a one-day limit of 86,400,000 ms. Any other status does nothing.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123851_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list view and clears it.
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list scroll state, the track-info fields and the flags that onCreate reads
        // back. The keys here must match the ones read there, including "LastBad7Html".
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            // Remember the scroll position of the track info.
            final View scrollView =
                trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The live scroll offset is read only while the info dialog is showing. Otherwise
                // the key is not written and onCreate reads 0.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio and cache services when they are not already bound, registers the three
        // receivers and refreshes the seek bar. onStop undoes each of these steps.
        super.onStart();

        AdManager.onActivityStarted(this);

        // Sync the action bar with the current theme.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Set up the streaming method
        streamType = PodcastPreferences.getPlayerType(this);
        // serviceBinding prevents a second bind while one is still pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // bindService returns false when the service cannot be bound, which leaves cacheBound
            // false so the next onStart tries again.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Start listening for notifications.
        if (audioServiceReceiver == null) {
            // Receivers are created only when absent. onStop sets them to null after
            // unregistering, which keeps each register paired with one unregister.
            IntentFilter intentFilter = new IntentFilter(
                "com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio123851$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                "com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio123851$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                "com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio123851$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Before the service connects, audioService is null, so this only disables the seek bar.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding. It then
        // cancels the metadata task, unbinds both services, unregisters the three receivers and
        // drops the cached views.
        super.onStop();

        if (playlistExpandable && !Audio123851_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // A bound or still pending connection is unbound; unbinding one that was never bound
        // throws IllegalArgumentException.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        // Stop listening for notifications.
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

        // Cached views are forgotten so the next lookups find current ones; updateSeekBar looks
        // the seek bar up again anyway.
        trackTitleView = null;
        seekBar = null;
        // Clears any spinner. A later request is stored in progressPending until the menu has a
        // refresh item.
        hideProgressAction();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }


}
