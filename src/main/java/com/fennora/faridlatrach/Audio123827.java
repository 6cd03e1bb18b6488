/*
 * Runs a track-list screen that shows a playlist, lets the user play, pause, skip, shuffle and
 * repeat its tracks, and shows details about a chosen track. The list is either built at once from
 * resource arrays or loaded and expanded by Audio123827_PlaylistManager, which answers with
 * broadcasts that PlaylistManagerReceiver turns into a new playlist field. Playback runs in
 * AudioService: the activity binds to it for direct calls and starts it with action intents, and
 * AudioServiceReceiver mirrors its state changes onto the seek bar, time labels and play/pause
 * buttons. Downloads, stored progress and deletes go to AudioCacheService, and ringtone setting
 * goes to SetRingtoneService. Shuffle and repeat modes are stored in shared preferences, and these
 * preferences are read back as the source of truth on each menu, click and reload.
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
import android.text.format.DateUtils;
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
 * Lifecycle pairing matters here. onStart binds both services and registers the three receivers,
 * each guarded by a field so that a second onStart does not register twice. onStop undoes every
 * one of these steps and resets the same fields, so the next onStart binds again. The playlist
 * field can be replaced at any time by PlaylistManagerReceiver, so methods re-read it rather than
 * keep local copies across calls.
 */
public class Audio123827 extends SherlockListActivity implements View.OnClickListener {
        /**
         * Named preferences file shared by setPlaylistMode, setRepeatMode, getShuffleMode and
         * getRepeatMode. It is separate from getPreferences, which holds the list scroll position
         * written by saveListPosition.
         */
        private static final String PLAYLIST_MODE_PREF_NAME = "com.fennora.faridlatrach.AudioActivity";
        private static final String PLAYLIST_MODE_PREF_KEY = "PLAYLIST_MODE";
        private static final String REPEAT_MODE_PREF_KEY = "REPEAT_MODE";
        /**
         * Keys for the instance-state bundle. onSaveInstanceState writes each one and onCreate
         * reads the same key back, so a renamed key loses that value across recreation.
         */
        private static final String TRACK_SCROLLY_KEY = "TrackInfoScrollY";
        private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
        private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
        private static final String GETTING_TRACK_KEY = "GettingTrackInfo";
        private static final String SAVED_LIST_STATE_KEY = "listState";
        private static final String NEED_REFRESHACTION_KEY = "NeedRefreshAction";
        private static final String REFRESH_PROGRESS_KEY = "StartProgressWhenActionReady";
        private static final String IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
        private static final String TITLE_TEXT_KEY = "StatusText";

        /**
         * Keys for the track info fields shown in dialog 2. They are saved so the dialog can be
         * rebuilt with the same text after recreation.
         */
        private static final String TRACK_DESCRIPTION_KEY = "TrackInfoDescription";
        private static final String TRACK_TITLE_KEY = "TrackInfoTitle";
        private static final String TRACK_ALBUM_KEY = "TrackInfoAlbum";
        private static final String TRACK_ARTIST_KEY = "TrackInfoArtist";
        private static final String TRACK_YEAR_KEY = "TrackInfoYear";
        private static final String TRACK_SHOUTCAST_KEY = "TrackInfoShoutcast";
        /**
         * Playlist name given to PlaylistBuilder both in onCreate and in expandPlaylist, so a list
         * built directly and a list expanded by the manager carry the same name.
         */
        private static final String PLAYLIST_ID = "Audio123827/playlist_576087_608504_123827";

        static boolean sessionFlag = true;
        /**
         * Static, so every instance shares one helper. onCreate asks it whether the action bar's
         * home button should act as up for the "list" screen.
         */
        private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

        private PlaylistManagerReceiver playlistManagerReceiver;
        private PlaylistCacheTask loadTask;
        private View trackInfoView;
        /**
         * Scroll offset of the track info ScrollView. It is captured in onSaveInstanceState only
         * while the dialog shows, and it is the value ScrollToPositionTask22 gets to work with
         * after recreation.
         */
        int trackInfoScrollY;
        /**
         * Text of the track info dialog. setShoutcastInfo and the fetch callbacks fill these
         * fields, and onPrepareDialog hides each section whose field is null or empty.
         */
        String trackTitle;
        String trackAlbum;
        String trackArtist;
        String trackYear;
        String trackShoutcast;
        String trackDescription;
        /**
         * Item whose details are being fetched. Context menu group 6 sets it before showing dialog
         * 3, onPrepareDialog reads it to start the fetch, and showTrackInfo clears it once the
         * result is in. It is saved so a fetch in progress is restarted after recreation.
         */
        AudioItem pendingItem;
        /**
         * Running fetch for the track info dialog. onDestroy cancels it, and showTrackInfo drops
         * the reference when a result arrives.
         */
        TrackInfoTask2 infoTask;
        /**
         * Compared by hasNewHtml against a live stream URI before a metadata fetch. Declared
         * volatile, so a write from any thread is seen by the UI thread's next read. It is kept
         * across recreation through LAST_BAD_HTML_KEY.
         */
        volatile String lastErrorHtml;
        /**
         * True when the track resource arrays describe a list that must be loaded or expanded by
         * the playlist manager rather than built directly. onRestart and onStop act only when it
         * is set.
         */
        private boolean playlistExpandable;
        /**
         * When true, the next refreshListAdapter call may start track 0 and then clears the flag,
         * so the start happens at most once per setting.
         */
        boolean needsInitialSeek;
        private boolean retainingConfig;
        private Parcelable listState;
        private MenuItem refreshItem;
        /**
         * Set when a spinner was asked for before the refresh menu item existed.
         * onCreateOptionsMenu replays showRefreshSpinner when it finds this set.
         */
        private boolean progressPending;
        /**
         * Decides whether onCreateOptionsMenu keeps the refresh item. With it false the item is
         * removed and refreshItem stays null, so spinner requests only set progressPending.
         */
        private boolean needRefreshAction;
        boolean showingTrackInfo;
        /**
         * Added to adapter positions to turn them into playlist indexes. Context menu items store
         * the raw adapter position as their item id, so onContextItemSelected adds this offset
         * again before looking the item up.
         */
        private int positionOffset;
        Playlist playlist;
        PlaylistLoader metadataTask;
        SeekBar progressBar;
        TextView currentTimeView;
        private TextView totalTimeView;
        private TextView titleView;
        private ImageView backgroundImage;
        private ImageButton playButton;
        private ImageButton pauseButton;
        String statusText;
        /**
         * Null until the playlist service connection supplies the service, and set to null again
         * in onDestroy. Every path that calls into it checks for null first or goes through
         * isPlayingPlaylist, which also checks for null.
         */
        AudioService audioService;
        private AudioServiceReceiver audioReceiver;
        boolean cacheServiceBound;
        AudioCacheService cacheService;
        private SetRingtoneReceiver ringtoneReceiver;
        /**
         * -1 means the theme has not been looked up yet. onCreate resolves it once through
         * ActionBarHelper, and later calls reuse the stored id.
         */
        int themeId = -1;
        /**
         * Player type read from PodcastPreferences on each onStart, so a change in settings takes
         * effect on the next start.
         */
        private PlayerType audioPreference = PlayerType.STREAM;
        /**
         * One Toast is reused by showToast, so quick successive messages replace the text shown
         * instead of queuing up one after another.
         */
        private Toast toast = null;
        /**
         * serviceConnected records a finished bind and bindPending records one that has been
         * requested. onStart binds only when both are false, which stops a second bind while the
         * first callback is still outstanding.
         */
        boolean serviceConnected = false;
        private boolean bindPending = false;
        /**
         * Feature switches checked both when the context menu is built and when an item is chosen.
         * shareMenuEnabled decides whether the options menu keeps its share action.
         */
        private boolean ringtoneEnabled = true;
        private boolean notificationEnabled = true;
        private boolean alarmEnabled = true;
        private boolean shareEnabled = true;
        private boolean shareMenuEnabled = true;
        boolean pendingSeek = false;

        /**
         * The handler on which to run UI methods from the main thread.
         */
        private final Handler handler = new Handler();

        /**
         * Display rotation recorded at the end of onCreate.
         */
        private int lastRotation = -1;

        /**
         * Two separate connections: the first delivers AudioService and the second delivers
         * AudioCacheService. Each is unbound in onStop with the same object it was bound with.
         */
        private ServiceConnection serviceConnection = new PlaylistServiceConnection(this);
        private ServiceConnection secondaryConnection = new CacheServiceConnection7(this);
        /**
         * Holds the result of bindService for the cache service, so onStop unbinds only after a
         * bind that was accepted.
         */
        private boolean cacheBound = false;

        /**
         * Ticker that drives BlinkTask2. startBlinking runs it while the player is paused and
         * stopBlinking ends it.
         */
        ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkTask2(this));
        /**
         * Posted on the seek bar one second ahead by updateSeekBar, but only while the service
         * reports it is playing.
         */
        Runnable progressUpdater = new ProgressUpdater(this);

        /**
         * Applies a repeat mode everywhere it lives: the service, the activity's list, the
         * indicator icon and the stored preference. Because getRepeatMode reads the preference
         * first, the mode chosen here is the one reported afterwards, even when the service or
         * playlist is missing.
         */
        private void setRepeatMode(RepeatMode repeatMode, String msg) {
                if (audioService != null) {
                        audioService.setRepeatMode(repeatMode);
                }

                if (playlist != null) {
                        playlist.setRepeatMode(repeatMode);
                }

                updateRepeatIndicator(repeatMode);

                // Mode 0 is MODE_PRIVATE. This is the same file that getRepeatMode reads.
                SharedPreferences settings = getSharedPreferences(PLAYLIST_MODE_PREF_NAME, 0);
                if (settings != null) {
                        SharedPreferences.Editor editor = settings.edit();
                        if (editor != null) {
                                editor.putString(REPEAT_MODE_PREF_KEY, repeatMode.name());
                                // commit writes synchronously, so an immediate getRepeatMode call,
                                // such as one from onPrepareOptionsMenu, already sees the new
                                // value.
                                editor.commit();
                        }
                }

                // Callers from the options menu pass null, which applies the mode silently; clicks
                // on the indicator box pass a message, which is shown as a toast.
                if (msg != null && msg.length() > 0) {
                        showToast(msg);
                }
        }

        /**
         * Builds the "listening to" text for an item: its title with the available
         * artist, album and year details, or its URI when it has no title.
         */
        private String describeItem(AudioItem item) {
                String description;
                if (item != null) {
                        description = item.getTitle();
                        if (description != null && description.length() > 0) {
                                String artist = item.getArtist();
                                String album = item.getAlbum();
                                String year = item.getYear();
                                boolean hasArtist = artist != null && artist.length() > 0;
                                boolean hasAlbum = album != null && album.length() > 0;
                                boolean hasYear = year != null && year.length() > 0;

                                // Example: title "Song", artist "A", no album, year "1999" gives
                                // "Song (A, 1999)". With only the album "B", the result is "Song
                                // (B)". With none of the three, the title stands alone.
                                if (hasArtist || hasAlbum || hasYear) {
                                        String details = description + " (";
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
                                        description = details + ")";
                                }

                                // A remote item also gets its URI after a space, for example "Song
                                // (A) http-uri". For local items the URI is left out.
                                if (item.isRemote()) {
                                        if (description.length() > 0) {
                                                description = description + " ";
                                        }
                                        description = description + item.getUri();
                                }
                        } else {
                                // With no title the URI alone is used, and with no URI either, the
                                // result stays empty.
                                String uri = item.getUri();
                                if (uri != null && uri.length() > 0) {
                                        description = item.getUri();
                                } else {
                                        description = "";
                                }
                        }
                } else {
                        description = "";
                }
                // An empty description stays empty, so callers can fall back to their own text.
                return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
        }

        /**
         * Checks run in a fixed order and the first failing one shows its toast and stops:
         * external storage mounted, a playlist present, a valid item at the position, not a live
         * stream, and telephony present when a ringtone is asked for. Only then is the work handed
         * to SetRingtoneService, whose broadcasts arrive at SetRingtoneReceiver. ringtoneType must
         * be one of the three RingtoneManager types, because getTypeLabel throws for any other
         * value.
         */
        private void setItemAsSound(int position, final int ringtoneType) {
                String str = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(str)) {
                        int stringId = R.string.unable_to_set_no_external_storage;
                        String msg = getString(stringId, getTypeLabel(ringtoneType));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                } else {
                        if (playlist == null) {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        } else {
                                // isValidIndex is checked before getItem, so an out-of-range
                                // position ends up in the could-not-get-item toast.
                                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                                if (item == null) {
                                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                                } else if (item.getType().isLiveStream()) {
                                        String label = getTypeLabel(ringtoneType);
                                        String msg = getString(R.string.unable_to_set_live_stream, label);
                                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                                } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                        Intent svc = new Intent(this, SetRingtoneService.class);
                                        svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                                        // The playlist's folder is sent with the item so the
                                        // service can resolve the item's URI in the same way as
                                        // other paths that prefix it with the folder.
                                        svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                                        svc.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                                        startService(svc);
                                }
                        }
                }
        }

        /**
         * Asks the playlist manager service to load the saved JSON list, passing maxAge as its age
         * limit in milliseconds. The result comes back as a broadcast: PLAYLIST_LOADED installs
         * the list, and PLAYLIST_NOT_LOADED makes PlaylistManagerReceiver call expandPlaylist.
         */
        private void loadPlaylist(long maxAge) {
                Intent svc = new Intent("com.fennora.faridlatrach.Audio123827.PlaylistManager.action.LOAD", null, this,
                        Audio123827_PlaylistManager.class);
                // Same file name as savePlaylist and expandPlaylist use, so a list saved by either
                // of them is the one loaded here.
                svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123827" + "_playlist.json");
                svc.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(svc);
        }

        /**
         * The first call creates the adapter; later calls hand the new playlist to the same
         * adapter object, so the ListView keeps its adapter across reloads. After that, the scroll
         * position stored by saveListPosition is applied, and if asked for, playback of the first
         * track starts.
         */
        private void refreshListAdapter(ListView list) {
                if (list != null) {
                        if (getListAdapter() == null) {
                                setListAdapter(new PlaylistAdapter(this, playlist,
                                          R.layout.audio_list_row_audio123827));
                        } else {
                                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                                if (adapter != null) {
                                        adapter.setPlaylist(playlist);
                                }
                        }

                        SharedPreferences settings = getPreferences(MODE_PRIVATE);
                        if (settings != null) {
                                // The defaults 0 and 0 put the list at its top when no position
                                // has been stored yet.
                                int idx = settings.getInt("listIndex", 0);
                                int offset = settings.getInt("listTop", 0);
                                // Example: listIndex 12 and listTop -30 show row 12 with its top
                                // 30 pixels above the list's top edge, as it was when saved.
                                getListView().setSelectionFromTop(idx, offset);
                        }

                        if (needsInitialSeek && playlist != null && audioService != null) {
                                boolean sameList = playlist.matches(audioService.getPlaylist());

                                // Track 0 is started when the service is idle, or when
                                // it is paused on a different list.
                                if (audioService.isIdle() || (audioService.isPaused() && !sameList)) {
                                        playTrack(0);
                                }

                                // Cleared whether or not playback started, so a later reload does
                                // not start track 0 again.
                                needsInitialSeek = false;
                        }
                }
        }

        /**
         * Fills the track info fields from the stream metadata of a live item.
         */
        void setShoutcastInfo(AudioItem item, LoadedTrack info) {
                // LoadedTrack.empty() is compared by identity, so only that shared instance counts
                // as no data. Example with a line separator of "\n": item title "Radio" and song
                // title "Tune" give "Radio\n\nTune". Any non-zero status is shown as online.
                if (info != null && info != LoadedTrack.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                                trackTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
                        } else {
                                trackTitle = item.getTitle();
                        }
                        // Builds five lines: status, then current and unique listeners, peak
                        // listeners, maximum listeners, and bitrate, each from a formatted string
                        // resource.
                        trackShoutcast = new StringBuilder()
                                .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                                        : getString(R.string.metadata_status_offline)).append(lineSeparator)
                                .append(getString(R.string.metadata_current_listeners,
                                        Integer.valueOf(info.getCurrentListeners()),
                                        Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
                                .append(getString(R.string.metadata_peak_listeners,
                                        Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                                .append(getString(R.string.metadata_max_listeners,
                                        Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                                .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                                .toString();
                } else {
                        trackTitle = item.getTitle();
                        trackShoutcast = "";
                }
                // Artist, album and year are blanked for streams, so onPrepareDialog hides those
                // three sections.
                trackArtist = "";
                trackAlbum = "";
                trackYear = "";
                trackDescription = item.getDescription();
        }

        /**
         * Clears the running-task and pending-item fields first, so the saved state no longer asks
         * for a fetch. The display work runs in StreamStartTask on the handler's queue instead of
         * inside this call.
         */
        void showTrackInfo(AudioItem item, LoadedTrack info) {
                infoTask = null;
                pendingItem = null;
                if (handler != null) {
                        handler.post(new StreamStartTask(this, item, info));
                }
        }

        /**
         * In onPrepareDialog the argument is a live stream's URI. A URI equal to lastErrorHtml
         * skips the network fetch and shows empty stream info, and a null URI also counts as not
         * new.
         */
        boolean hasNewHtml(String html) {
                return html != null && !html.equals(lastErrorHtml);
        }

        /**
         * Returns true when the cache service has a stored file for the given URI.
         */
        boolean isCached(String uri) {
                // A null cache service or an empty URI gives false without touching the file
                // system.
                return cacheService != null && uri != null && uri.length() > 0
                        && new File(cacheService.getCacheFilePath(uri)).exists();
        }

        /**
         * playlistMode must not be null, because a switch on a null enum throws
         * NullPointerException. Any mode other than SHUFFLE shows the off icon.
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
                        }
                }
        }

        /**
         * Sets the mode on the activity's list and on the service's list, which may be a different
         * object. Turning shuffle on reorders the list at once, and the mode is then stored so
         * getShuffleMode reports it.
         */
        private void setPlaylistMode(PlaylistMode mode, String msg) {
                if (playlist != null) {
                        playlist.setPlaylistMode(mode);
                        if (mode == PlaylistMode.SHUFFLE) {
                                playlist.shuffle();
                        }
                }

                // The service may be holding the list it received from an earlier
                // syncServicePlaylist or playTrack call, so its copy is updated as well.
                Playlist svcList = audioService != null ? audioService.getPlaylist() : null;

                if (svcList != null) {
                        svcList.setPlaylistMode(mode);

                        // The service's list is shuffled here only when there is no activity list
                        // or the service's list does not share its play order.
                        if (mode == PlaylistMode.SHUFFLE &&
                                (playlist == null || !svcList.hasSameOrder(playlist))) {
                                svcList.shuffle();
                        }
                }

                updateShuffleIndicator(mode);

                // Same preferences file and commit as setRepeatMode, so getShuffleMode and
                // onPrepareOptionsMenu see the new mode right away.
                SharedPreferences settings = getSharedPreferences(PLAYLIST_MODE_PREF_NAME, 0);

                if (settings != null) {
                        SharedPreferences.Editor editor = settings.edit();
                        if (editor != null) {
                                editor.putString(PLAYLIST_MODE_PREF_KEY, mode.name());
                                editor.commit();
                        }
                }

                if (msg != null && msg.length() > 0) {
                        showToast(msg);
                }
        }

        /**
         * The pause button shows only when the caller reports playing and the service is playing
         * this activity's list; otherwise the play button shows. The two visibilities are set
         * together, so exactly one of the buttons is visible whenever both views exist.
         */
        private void updatePlayPauseButtons(boolean isPlaying) {
                final boolean isPlaying2 = (isPlaying && isPlayingPlaylist());

                // Button views are looked up lazily and cached, because this can run from a
                // broadcast before onCreate's own lookup has been stored.
                if (playButton == null) {
                        playButton = (ImageButton) findViewById(R.id.play);
                }

                if (playButton != null) {
                        if (isPlaying2) {
                                playButton.setVisibility(View.GONE);
                        } else {
                                playButton.setVisibility(View.VISIBLE);
                        }
                }

                if (pauseButton == null) {
                        pauseButton = (ImageButton) findViewById(R.id.pause);
                }

                if (pauseButton != null) {
                        if (isPlaying2) {
                                pauseButton.setVisibility(View.VISIBLE);
                        } else {
                                pauseButton.setVisibility(View.GONE);
                        }
                }
        }

        /**
         * Maps each repeat mode to its icon. As with the shuffle indicator, a null mode would
         * throw in the switch.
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
                        }
                }
        }

        /**
         * Reuses one Toast and replaces its text. Empty or null messages are ignored.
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

        /**
         * Hands the given playlist to the audio service, keeping the service's
         * current track and player state where the lists are compatible.
         */
        private void syncServicePlaylist(Playlist newPlaylist) {
                // Nothing happens without a service or a list. When the service has no list of its
                // own, the new list is handed over without any index matching.
                if (audioService != null && newPlaylist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (servicePlaylist != null) {
                                Playlist.prepareComparison();
                                // Index matching runs only when the service's list is not the
                                // activity's current list. If the service's list does not match
                                // the new one, the method returns without handing anything to the
                                // service.
                                if (!servicePlaylist.isSameAs(playlist)) {
                                        if (!servicePlaylist.matches(newPlaylist)) {
                                                return;
                                        }
                                        // Example: the service list's current index is 4, and its
                                        // item 4 is the service's current item, so 4 is used. If
                                        // item 4 differs, the current item is searched in the new
                                        // list, first by identity and then by URI, which can give
                                        // 2.
                                        int index = servicePlaylist.getCurrentIndex();
                                        if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                                                audioService.getCurrentItem())) {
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
                                        // An index of -1, or one outside the new list, leaves the
                                        // new list's own current index unchanged.
                                        if (newPlaylist.isValidIndex(index)) {
                                                newPlaylist.setCurrentIndex(index);
                                        }
                                }
                                // The service's player state is copied onto the new list so its
                                // rows show the same playing or paused state as the service.
                                newPlaylist.setPlayerState(audioService.getState());
                        }
                        audioService.setPlaylist(newPlaylist);
                        audioService.refresh();
                }
        }

        /**
         * Sets the list's current index, then, when the adapter has an item there and the service
         * exists, hands the list to the service with autoplay off and sends a play intent carrying
         * the index. getListAdapter must already be set, and index must be within the adapter's
         * range.
         */
        void playTrack(int index) {
                if (playlist != null) {
                        playlist.setCurrentIndex(index);
                }

                if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent playRequest = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());

                        playRequest.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
                        startService(playRequest);

                        // Dropping the cached title view makes the next updateSeekBar write the
                        // service's now-playing text, because it sets the title only when this
                        // field is null.
                        titleView = null;

                        // If the connection has not completed, the same intent is used to bind.
                        // bindPending then stops onStart from binding a second time.
                        if (!serviceConnected) {
                                bindPending = true;
                                bindService(playRequest, serviceConnection, BIND_AUTO_CREATE);
                        } else {
                                updateSeekBar();
                        }
                }
        }

        /**
         * Looks the label up on first use and caches it; onStop does not clear this cache.
         */
        private void setTotalTime(String time) {
                if (totalTimeView == null) {
                        totalTimeView = (TextView) findViewById(R.id.time_total);
                }
                if (totalTimeView != null) totalTimeView.setText(time);
        }

        /**
         * Maps a RingtoneManager type to its display label. Any other value throws
         * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
         * TYPE_ALARM.
         */
        private String getTypeLabel(int type) {
                String label = null;
                switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                        label = getString(R.string.ringtone);
                        break;

                case RingtoneManager.TYPE_NOTIFICATION:
                        label = getString(R.string.notification_sound);
                        break;

                case RingtoneManager.TYPE_ALARM:
                        label = getString(R.string.alarm_sound);
                        break;

                default:
                        throw new IllegalArgumentException("Invalid type: " + type);
                }
                return label;
        }

        /**
         * Caches the current-time label on first use. stopBlinking also relies on this field to
         * restore the label's visibility.
         */
        final void setCurrentTime(String time) {
                if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                }
                if (currentTimeView != null) currentTimeView.setText(time);
        }

        /**
         * Builds a list with the stored modes and owner class but no tracks, places it in the
         * manager's static holder, and asks the manager to expand it from the four resource arrays
         * and save the result. The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING
         * broadcast hides it.
         */
        final void expandPlaylist() {
            Intent start = new Intent(
                "com.fennora.faridlatrach.Audio123827.PlaylistManager.action.EXPAND",
                    null,
                    getApplicationContext(),
                Audio123827_PlaylistManager.class);

            Playlist r = (new PlaylistBuilder(this))
                .setName(PLAYLIST_ID)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();

            if (r != null) {
                // The list is placed in the holder before startService, so it is already there for
                // the manager's expansion.
                Audio123827_PlaylistManager.setCurrentPlaylist(r);
                start.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123827_track_files);
                start.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123827_track_titles);
                start.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123827_track_descriptions);
                start.putExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio123827_track_types);
                start.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123827" + "_playlist.json");
                // Asks the manager to save after expanding, which is why the PLAYLIST_EXPANDED
                // handler does not call savePlaylist itself.
                start.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
                startService(start);
                showRefreshSpinner();

            } else {
                // When the builder returns no list, the current playlist, if any, is redrawn so
                // the screen still shows it.
                Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

                refreshListAdapter(this.getListView());
            }
        }

        /**
         * Keeps the text in statusText as well as on screen, so it is saved in the bundle and can
         * be compared later by the receivers against the no_track text. The view lookup is cached
         * until onStop or playTrack drops it.
         */
        final void setTrackTitle(String title) {
            this.statusText = title;
            if (titleView == null) {
                titleView = (TextView) findViewById(R.id.track_title);
            }
            if (titleView != null)
                titleView.setText(title);
        }

        /**
         * Reads the stored mode first, with OFF as the default. RepeatMode.valueOf throws
         * IllegalArgumentException for a stored name that is not a constant. The list and service
         * fallbacks are used only when no preferences object is returned.
         */
        final RepeatMode getRepeatMode() {
            RepeatMode playlistMode = null;
            SharedPreferences settings = getSharedPreferences(PLAYLIST_MODE_PREF_NAME, 0);

            if (settings != null) {
                    playlistMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE_PREF_KEY, RepeatMode.OFF.name()));
            }

            if (playlistMode == null) {
                    if (playlist != null) {
                            playlistMode = playlist.getRepeatMode();
                    } else if (audioService != null) {
                            playlistMode = audioService.getRepeatMode();
                    } else {
                            playlistMode = RepeatMode.OFF;
                    }
            }
            return playlistMode;
        }

        /**
         * Same pattern as getRepeatMode, with SEQUENTIAL as the default when nothing is stored.
         */
        final PlaylistMode getShuffleMode() {
                PlaylistMode playlistMode = null;
                SharedPreferences settings = getSharedPreferences(PLAYLIST_MODE_PREF_NAME, 0);

                if (settings != null) {
                        playlistMode = PlaylistMode.valueOf(settings.getString(PLAYLIST_MODE_PREF_KEY, PlaylistMode.SEQUENTIAL.name()));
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

        /**
         * Stores the first visible row and that row's pixel offset, which refreshListAdapter feeds
         * to setSelectionFromTop. An empty list has no child at index 0, so the offset falls back
         * to 0.
         */
        private void saveListPosition() {
            int index = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            int top = (v == null ? 0 : v.getTop());
            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (settings != null) {
                    SharedPreferences.Editor editor = settings.edit();

                    if (editor != null) {
                            editor.putInt("listIndex", index);
                            editor.putInt("listTop", top);

                            // The player state and current track index are written only when a
                            // playlist exists.
                            if (playlist != null) {
                                    editor.putString("playerState", playlist.getPlayerState().name());
                                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                            }

                            editor.commit();
                    }
            }
        }

        /**
         * True only when the service is bound, the activity has a list, and that list matches the
         * one the service is playing. Most controls and all of AudioServiceReceiver branch on
         * this.
         */
        final boolean isPlayingPlaylist() {
                return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
        }

        /**
         * Stops the ticker and sets the current-time label back to VISIBLE, so the time shows
         * whatever visibility the ticker left it in. Nothing happens until the label view has been
         * looked up.
         */
        private void stopBlinking() {
                if (progressTicker != null && currentTimeView != null) {
                        progressTicker.stop();
                        currentTimeView.setVisibility(View.VISIBLE);
                }
        }

        /**
         * A missing TelephonyManager is treated as having telephony. Only PHONE_TYPE_NONE counts
         * as no phone, which hides and refuses the ringtone option.
         */
        private boolean hasTelephony() {
            TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
            return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        /**
         * Picks the share text in order: the service's now-playing text when it holds a track, the
         * playlist's current item through describeItem, and finally the app name. Example:
         * now-playing "Song" for a remote item gives the listening_to text for "Song", a space,
         * then the item's URI.
         */
        private Intent createShareIntent() {
                String description = "";

                if (audioService != null && audioService.hasTrack()) {
                        String title = audioService.getNowPlayingText();

                        if (title != null && title.length() > 0) {
                                // The no_track placeholder is not shared as a title; a remote URI
                                // can still be added on its own.
                                if (!title.equals(getString(R.string.no_track))) {
                                    description = getString(R.string.listening_to,
                                        title);
                                }
                        }

                        AudioItem item = audioService.getCurrentItem();
                        if (item != null && item.isRemote()) {
                                if (description.length() > 0) {
                                        description += " ";
                                }
                                description += item.getUri();
                        }
                } else if (playlist != null) {
                        // An index of -1 means no current item, so nothing is described and the
                        // fallback is used.
                        if (playlist.getCurrentIndex() != -1) {
                                AudioItem item = playlist.getCurrentItem();
                                description = describeItem(item);
                        }
                }

                if (description.length() == 0) {
                        description = getString(R.string.listening_to,
                            ActionBarHelper.getAppName(this, themeId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                return shareIntent;
        }

        /**
         * Before the options menu exists there is no item to hold the spinner, so the request is
         * remembered in progressPending and replayed by onCreateOptionsMenu.
         */
        private void showRefreshSpinner() {
                if (refreshItem != null) {
                        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                        progressPending = false;
                } else {
                        progressPending = true;
                }
        }

        /**
         * Moves the seek bar and time label back to zero after the player stops.
         */
        private void resetProgress() {
                if (progressBar == null) {
                        progressBar = (SeekBar) findViewById(R.id.seekbar);
                }
                if (progressBar != null) {
                        progressBar.setProgress(0);
                }
                setCurrentTime("0:00");
        }

        /**
         * Clears the pending flag even without a menu item, so a spinner request made before the
         * menu existed is not replayed later.
         */
        final void hideRefreshSpinner() {
                if (refreshItem != null) {
                        refreshItem.setActionView(null);
                }
                progressPending = false;
        }

        /**
         * Looks the seek bar up again on every call, because onStop drops it. It is enabled only
         * when the service is playing this list, with its maximum set to the duration and its
         * progress to the position, where -1 means unknown and shows 0:00.
         */
        final void updateSeekBar() {
                progressBar = (SeekBar) findViewById(R.id.seekbar);
                if (progressBar != null) {
                        if (audioService != null && isPlayingPlaylist()) {
                                progressBar.setEnabled(true);
                                if (audioService.hasTrack()) {
                                        progressBar.setMax(audioService.getDuration());
                                        if (titleView == null) {
                                                setTrackTitle(audioService.getNowPlayingText());
                                        }
                                        int position = audioService.getPosition();
                                        if (position != -1) {
                                                progressBar.setProgress(position);
                                                setCurrentTime(TimeFormatter.format(position));
                                        } else {
                                                progressBar.setProgress(0);
                                                setCurrentTime("0:00");
                                        }
                                        int duration = audioService.getDuration();
                                        if (duration != -1) {
                                                setTotalTime(TimeFormatter.format(duration));
                                        } else {
                                                setTotalTime("0:00");
                                        }
                                        // The updater is scheduled only while playing. Paused and
                                        // stopped players need no ticking, and a Playing broadcast
                                        // calls this method again.
                                        if (audioService.isPlaying()) {
                                                progressBar.postDelayed(progressUpdater, 1000L);
                                        }
                                } else {
                                        progressBar.setProgress(0);
                                }
                                // A new listener is installed on every call, replacing the
                                // previous one.
                                progressBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
                                updatePlayPauseButtons(audioService.isPlaying());
                        } else {
                                progressBar.setEnabled(false);
                        }
                }
        }

        /**
         * The list goes into the manager's static holder before the SAVE intent is sent, because
         * the manager takes it from there rather than from the intent.
         */
        final void savePlaylist() {
                Intent intent = new Intent("com.fennora.faridlatrach.Audio123827.PlaylistManager.action.SAVE", null, this,
                        Audio123827_PlaylistManager.class);
                intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123827" + "_playlist.json");
                Audio123827_PlaylistManager.setCurrentPlaylist(playlist);
                startService(intent);
        }

        void startBlinking() {
                if (progressTicker != null) {
                        progressTicker.start();
                }
        }

        /**
         * Re-reads both modes from preferences, so the icons match the stored modes after a reload
         * replaces the playlist.
         */
        void updateIndicators() {
                updateShuffleIndicator(getShuffleMode());
                updateRepeatIndicator(getRepeatMode());
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * The AdManager check runs before super, because the default back handling finishes the
         * activity.
         */
        @Override
        public void onBackPressed() {
                AdManager.onActivityCheck(this);
                super.onBackPressed();
        }

        /**
         * Dispatches on the clicked view's id. Play, pause and stop go to the service as action
         * intents. Previous and next go to the service only when it is playing this list;
         * otherwise they move this list's own current index and redraw the rows without starting
         * playback.
         */
        @Override
        public void onClick(View v) {
                if (v != null) {
                        int id = v.getId();
                        switch (id) {
                        case R.id.play:
                                if (audioService != null) {
                                        audioService.setPlaylist(playlist);
                                        audioService.refresh();

                                        Intent play = new Intent(
                                            audioService.getPlayAction(),
                                            null, this,
                                            audioService.getClass());

                                        // Without a playlist the index defaults to 0. PLAYER_TYPE
                                        // 0 is the same value that onStart sends when binding.
                                        play.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                                            playlist != null ? playlist.getCurrentIndex() : 0);
                                        play.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                                        startService(play);
                                }
                                break;
                        case R.id.pause:
                                if (audioService != null) {
                                        Intent pause = new Intent(
                                            audioService.getPauseAction(),
                                            null, this,
                                            audioService.getClass());

                                        startService(pause);
                                }
                                break;

                        case R.id.stop:
                                if (audioService != null) {
                                        Intent terminate = new Intent(
                                            audioService.getStopAction(),
                                            null, this,
                                            audioService.getClass());

                                        startService(terminate);
                                }
                                break;

                        case R.id.prev:
                                if (isPlayingPlaylist()) {
                                        Intent prev = new Intent(
                                            audioService.getPreviousAction(),
                                            null, this,
                                            audioService.getClass());

                                        startService(prev);
                                } else {
                                        // Redrawing the rows updates which one is marked as
                                        // current, since nothing is sent to the service.
                                        if (playlist != null) {
                                                playlist.previous();
                                                BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                                                if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                }
                                        } else {
                                                Toast.makeText(this, R.string.error_no_playlist,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                }
                                break;

                        case R.id.next:
                                if (isPlayingPlaylist()) {
                                        Intent next = new Intent(
                                            audioService.getNextAction(),
                                            null, this,
                                            audioService.getClass());

                                        startService(next);
                                } else {
                                        if (playlist != null) {
                                                playlist.next(AdvanceReason.MANUAL);
                                                BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                                                if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                }
                                        } else {
                                                Toast.makeText(this, R.string.error_no_playlist,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                }
                                break;

                        // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, not on
                        // the list's own mode.
                        case R.id.indicator_shuffle_box:
                                PlaylistMode playlistMode = getShuffleMode();

                                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                                } else {
                                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                                }
                                break;

                        // Cycles the stored mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                        // with a toast for each step.
                        case R.id.indicator_repeat_box:
                                RepeatMode repeatMode = getRepeatMode();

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
                                break;
                        }
                }
        }

        /**
         * The item id holds the raw adapter position set in onCreateContextMenu, and the group id
         * names the action. An id of -1 and unknown groups go to super. The position plus
         * positionOffset is the playlist index each action uses.
         */
        @Override
        public boolean onContextItemSelected(android.view.MenuItem item) {
                boolean recognized = true;
                int selectedPosition = item.getItemId();

                if (selectedPosition == -1) {
                        recognized = super.onContextItemSelected(item);
                } else {
                        selectedPosition += positionOffset;
                        int groupId = item.getGroupId();

                        switch (groupId) {
                                // set as ringtone
                                case 1:
                                        if (ringtoneEnabled) {
                                                setItemAsSound(selectedPosition,
                                                    RingtoneManager.TYPE_RINGTONE);
                                        }
                                        break;

                                // set as notification sound
                                case 2:
                                        if (notificationEnabled) {
                                                setItemAsSound(selectedPosition,
                                                    RingtoneManager.TYPE_NOTIFICATION);
                                        }
                                        break;

                                // set as alarm sound
                                case 3:
                                        if (alarmEnabled) {
                                                setItemAsSound(selectedPosition,
                                                    RingtoneManager.TYPE_ALARM);
                                        }
                                        break;

                                // share
                                case 4:
                                        if (shareEnabled) {
                                                Intent shareIntent = null;
                                                if (playlist != null) {
                                                        AudioItem trackItem = playlist.getItem(selectedPosition);

                                                        if (trackItem != null) {
                                                                String description = describeItem(trackItem);

                                                                if (description.length() == 0) {
                                                                        description = getString(R.string.listening_to,
                                                                            ActionBarHelper.getAppName(this, themeId));
                                                                }

                                                                shareIntent = new Intent(
                                                                        Intent.ACTION_SEND);
                                                                shareIntent.setType("text/plain");
                                                                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                                                        } else {
                                                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                                        }
                                                } else {
                                                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                                }

                                                if (shareIntent != null) {
                                                        startActivity(shareIntent);
                                                }
                                        }
                                        break;

                                // track info
                                case 6:
                                        if (playlist != null) {
                                                AudioItem selectedItem = playlist.getItem(selectedPosition);

                                                if (selectedItem != null) {
                                                        // Shows dialog 3, the progress dialog; its
                                                        // onPrepareDialog reads pendingItem to start the
                                                        // matching fetch.
                                                        selectedItem.getType().isLiveStream();

                                                        pendingItem = selectedItem;

                                                        showDialog(3);
                                                }
                                        }
                                        break;

                                // download and play
                                case 11:
                                        if (playlist != null) {
                                                // Groups 11 and 12 differ only in autoplay. With the
                                                // cache service bound the call is direct; otherwise
                                                // an intent starts the service with the URI and the
                                                // same autoplay choice.
                                                AudioItem selectedItem = playlist.getItem(selectedPosition);

                                                // live streams can't be stored in the cache
                                                if (selectedItem != null
                                                        && selectedItem.isCacheable()
                                                        && !selectedItem.getType().isLiveStream()) {
                                                        if (cacheService != null) {
                                                                cacheService.download(selectedItem.getUri(), false, true);
                                                        } else {
                                                                Intent svc = new Intent(
                                                                    "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                                                    null,
                                                                    getApplicationContext(),
                                                                    AudioCacheService.class);
                                                                svc.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
                                                                svc.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                                                startService(svc);
                                                        }
                                                }
                                        }
                                        break;

                                // download
                                case 12:
                                        if (playlist != null) {
                                                AudioItem selectedItem = playlist.getItem(selectedPosition);

                                                // live streams can't be stored in the cache
                                                if (selectedItem != null
                                                        && selectedItem.isCacheable()
                                                        && !selectedItem.getType().isLiveStream()) {
                                                        if (cacheService != null) {
                                                                cacheService.download(selectedItem.getUri(), false, false);
                                                        } else {
                                                                Intent svc = new Intent(
                                                                    "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                                                    null,
                                                                    getApplicationContext(),
                                                                    AudioCacheService.class);
                                                                svc.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
                                                                svc.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                                                startService(svc);
                                                        }
                                                }
                                        }
                                        break;

                                case 13:
                                        // Cancelling needs the bound cache service; there is no
                                        // intent fallback for it.
                                        if (playlist != null && cacheService != null) {
                                                AudioItem selectedItem = playlist.getItem(selectedPosition);
                                                if (selectedItem != null) {
                                                        cacheService.cancelDownload(selectedItem.getUri());
                                                }
                                        }
                                        break;

                                // play
                                case 14:
                                        // Groups 14 and 15 both start playback at the chosen
                                        // index.
                                        playTrack(selectedPosition);
                                        break;

                                case 15:
                                        playTrack(selectedPosition);
                                        break;

                                // pause
                                case 16:
                                        // Pause and stop act only on the row that is the current
                                        // item of the list the service is playing. Other rows are
                                        // ignored.
                                        if (audioService != null && playlist != null
                                                && playlist.matches(audioService.getPlaylist())
                                                && playlist.isCurrentIndex(selectedPosition)) {
                                                audioService.refresh();
                                                audioService.setAutoPlay(false);

                                                Intent pause = new Intent(
                                                    audioService.getPauseAction(),
                                                    null,
                                                    this,
                                                    audioService.getClass());

                                                startService(pause);
                                        }
                                        break;

                                // stop
                                case 17:
                                        if (audioService != null && playlist != null
                                                && playlist.matches(audioService.getPlaylist())
                                                && playlist.isCurrentIndex(selectedPosition)) {
                                                audioService.refresh();
                                                audioService.setAutoPlay(false);

                                                Intent stop = new Intent(
                                                    audioService.getStopAction(),
                                                    null,
                                                    this,
                                                    audioService.getClass());

                                                startService(stop);
                                        }
                                        break;

                                // clear progress
                                case 18:
                                        // Clearing progress rewinds the player only when the
                                        // chosen row is the one playing. The stored progress is
                                        // reset through the cache service in either case, and the
                                        // rows are redrawn only when something changed.
                                        if (audioService != null && playlist != null) {
                                                boolean refreshNeeded;
                                                if (playlist.matches(audioService.getPlaylist())
                                                        && playlist.isCurrentIndex(selectedPosition)) {
                                                        audioService.refresh();
                                                        audioService.setAutoPlay(false);
                                                        audioService.seekTo(0);
                                                        if (cacheService != null) {
                                                                cacheService.setProgress(playlist.getItemUri(selectedPosition), 0);
                                                        }
                                                        refreshNeeded = true;
                                                } else if (cacheService != null) {
                                                        cacheService.setProgress(playlist.getItemUri(selectedPosition), 0);
                                                        refreshNeeded = true;
                                                } else {
                                                        refreshNeeded = false;
                                                }

                                                if (refreshNeeded) {
                                                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                                        if (adapter != null) {
                                                                adapter.notifyDataSetChanged();
                                                        }
                                                }
                                        }
                                        break;

                                // delete
                                case 19:
                                        // Deletes the item's file from the cache, either directly
                                        // or by intent when the cache service is not bound.
                                        if (playlist != null) {
                                                AudioItem selectedItem = playlist.getItem(selectedPosition);
                                                if (selectedItem != null) {
                                                        if (cacheService != null) {
                                                                cacheService.deleteItem(selectedItem.getUri());
                                                        } else {
                                                                Intent svc = new Intent(
                                                                    "com.fennora.faridlatrach.AudioCache.action.DELETE",
                                                                    null, getApplicationContext(), AudioCacheService.class);
                                                                svc.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
                                                                startService(svc);
                                                        }
                                                }
                                        }
                                        break;

                                default:
                                        recognized = super.onContextItemSelected(item);
                        }
                }

                return recognized;
        }

        /**
         * Sets up the screen in order: layout and controls, click listeners, theme and action bar,
         * context menu, background, then restored state, and finally builds the playlist directly
         * or starts a load through the manager.
         */
        @Override
        public void onCreate(Bundle bundle) {
                super.onCreate(bundle);
                setContentView(R.layout.audio_list);

                ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
                if (stub != null) {
                        stub.setLayoutResource(R.layout.music_controls);
                        // NO_ID keeps the id declared in the inflated layout, so findViewById
                        // calls for the controls work after inflation.
                        stub.setInflatedId(View.NO_ID);
                        View inflated = stub.inflate();
                        if (inflated == null) {
                                stub.setVisibility(View.GONE);
                        } else {
                                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                                if (titleView != null) {
                                        try {
                                                // If the colour cannot be parsed, the exception is
                                                // caught and the layout's own text colour stays.
                                                int color = ColorParser.parseColor("#bebebe");
                                                titleView.setTextColor(color);
                                        } catch (IllegalArgumentException ex) {
                                                // keep the default text colour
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

                ImageButton previousButton = (ImageButton) findViewById(R.id.prev);

                if (previousButton != null) {
                        previousButton.setOnClickListener(this);
                }

                ImageButton nextButton = (ImageButton) findViewById(R.id.next);

                if (nextButton != null) {
                        nextButton.setOnClickListener(this);
                }

                View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);

                if (shuffleIndicatorBox != null) {
                        shuffleIndicatorBox.setOnClickListener(this);
                }

                View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);

                if (repeatIndicatorBox != null) {
                        repeatIndicatorBox.setOnClickListener(this);
                }

                if (themeId == -1) {
                        themeId = ActionBarHelper.getThemeId(this);
                }

                ActionBar actionBar = getSupportActionBar();

                if (actionBar != null) {
                        ActionBarHelper.setupActionBar(
                            actionBar,
                            false,
                            homeAsUpHelper.shouldUseHomeAsUp(this, "list"));

                        ActionBarHelper.applyTheme(this, actionBar, themeId);
                }

                ListView lv = getListView();
                // Long presses on rows now call onCreateContextMenu.
                registerForContextMenu(lv);

                backgroundImage = (ImageView) findViewById(R.id.background_image);

                if (backgroundImage != null) {
                        ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123827_background_image);
                }

                View background = findViewById(R.id.background_frosting);
                if (background != null) {
                        // ARGB colour passed to the frosting view behind the list.
                        background.setBackgroundColor(0x7F333333);
                }

                boolean refreshPending = false;
                if (bundle != null) {
                        this.showingTrackInfo = bundle.getBoolean(SHOWING_TRACK_INFO_KEY);
                        this.lastErrorHtml = bundle.getString(LAST_BAD_HTML_KEY);
                        String str = "got mLastBad7Html: " + lastErrorHtml;
                        this.pendingItem = (AudioItem) bundle.getParcelable(GETTING_TRACK_KEY);
                        // A fetch in progress or a showing info dialog both count as pending. The
                        // load below then passes a max age of 0 instead of one day.
                        refreshPending = pendingItem != null ? true : showingTrackInfo;

                        this.trackTitle = bundle.getString(TRACK_TITLE_KEY);
                        this.trackAlbum = bundle.getString(TRACK_ALBUM_KEY);
                        this.trackArtist = bundle.getString(TRACK_ARTIST_KEY);
                        this.trackYear = bundle.getString(TRACK_YEAR_KEY);
                        this.trackShoutcast = bundle.getString(TRACK_SHOUTCAST_KEY);
                        this.trackDescription = bundle.getString(TRACK_DESCRIPTION_KEY);
                        this.trackInfoScrollY = bundle.getInt(TRACK_SCROLLY_KEY, 0);
                        this.statusText = bundle.getString(TITLE_TEXT_KEY);

                        // Puts the saved title back on screen before any service broadcast
                        // arrives.
                        if (statusText != null) {
                                setTrackTitle(statusText);
                        }

                        this.progressPending = bundle.getBoolean(REFRESH_PROGRESS_KEY);
                        this.needRefreshAction = bundle.getBoolean(NEED_REFRESHACTION_KEY);
                        this.playlistExpandable = bundle.getBoolean(IS_EXPANDABLE_KEY);
                }

                this.needsInitialSeek = false;

                // When the manager is idle, the track arrays decide the path. A plain list is
                // built and shown at once. An expandable one shows the refresh action and asks for
                // the saved file with a max age of 0, or DateUtils.DAY_IN_MILLIS (86,400,000 ms).
                if (!Audio123827_PlaylistManager.isLoadingOrExpanding(this)) {
                        playlistExpandable = Playlist.isExpandable(this,
                                R.array.Audio123827_track_types,
                                R.array.Audio123827_track_files);
                        if (!playlistExpandable) {
                                playlist = (new PlaylistBuilder(this))
                                    .setName(PLAYLIST_ID)
                                    .addTracks(
                                        this,
                                        R.array.Audio123827_track_files,
                                        R.array.Audio123827_track_titles,
                                        R.array.Audio123827_track_descriptions,
                                        R.array.Audio123827_track_types)
                                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                    .setPlaylistMode(getShuffleMode())
                                    .setRepeatMode(getRepeatMode())
                                    .setOwnerClass(getClass().getName())
                                    .build();

                                refreshListAdapter(lv);
                        } else {
                                needRefreshAction = true;
                                loadPlaylist((showingTrackInfo || refreshPending) ? 0 : DateUtils.DAY_IN_MILLIS);
                        }
                } else {
                        // While the manager is busy, a fresh start computes expandability and sets
                        // needRefreshAction to the same value through a chained assignment. With a
                        // bundle, the restored values are kept instead.
                        if (bundle == null) {
                                needRefreshAction =
                                    playlistExpandable = Playlist.isExpandable(this,
                                            R.array.Audio123827_track_types,
                                            R.array.Audio123827_track_files);
                        }

                        // Puts the spinner back after recreation while an expansion is still
                        // running; its completion broadcast hides it.
                        if (Audio123827_PlaylistManager.isExpanding(this)) {
                                showRefreshSpinner();
                        }
                }

                // Hardware volume keys change the music stream on this screen.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);

                AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

                ThemeHelper.apply(this);

                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                if (display != null) {
                        lastRotation = display.getRotation();
                }
        }

        /**
         * Builds the menu for the long-pressed row. Each item's id is the raw adapter position and
         * its group is the action that onContextItemSelected switches on. An invalid position adds
         * nothing.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                super.onCreateContextMenu(menu, v, menuInfo);
                AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

                int position = adapterMenuInfo.position + positionOffset;
                if (playlist != null && playlist.isValidIndex(position)) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                                menu.setHeaderTitle(selectedItem.getTitle());
                                menu.add(6,
                                    adapterMenuInfo.position,
                                    0,
                                    R.string.audio_context_menu_track_info);
                        } else {
                                menu.setHeaderTitle(R.string.audio_context_menu_title);
                        }

                        // The ringtone entry also needs telephony, matching the check in
                        // setItemAsSound.
                        if (ringtoneEnabled && hasTelephony()) {
                                menu.add(1,
                                        adapterMenuInfo.position,
                                        0,
                                        R.string.audio_context_menu_ringtone);
                        }

                        if (notificationEnabled) {
                                menu.add(2,
                                        adapterMenuInfo.position,
                                        0,
                                        R.string.audio_context_menu_notification_sound);
                        }

                        if (alarmEnabled) {
                                menu.add(3,
                                        adapterMenuInfo.position,
                                        0,
                                        R.string.audio_context_menu_alarm_sound);
                        }

                        if (shareEnabled) {
                                menu.add(4,
                                        adapterMenuInfo.position,
                                        0,
                                        R.string.audio_context_menu_share);
                        }
                }
        }

        /**
         * Dialog ids: 0 is the about dialog, 3 is the progress dialog shown while track info is
         * fetched, and 2 is the track info dialog. Any other id goes to super.
         */
        @Override
        protected Dialog onCreateDialog(int id) {
                boolean handled = false;
                Dialog result = null;

                switch (id) {
                // about dialog
                case 0:
                        result = AboutDialogFactory.createAboutDialog(this);
                        handled = true;
                        break;

                // progress while the track info is fetched
                case 3:
                        ProgressDialog dlg = new ProgressDialog(this);

                        dlg.setMessage(getString(R.string.getting_track_info));
                        dlg.setIndeterminate(true);
                        // Cancelling the progress dialog hands control to CancelTaskListener22.
                        dlg.setOnCancelListener(new CancelTaskListener22(this));

                        result = dlg;
                        handled = true;
                        break;

                // track info
                case 2:
                        LayoutInflater inflater = LayoutInflater.from(this);
                        // The inflated view is kept so onPrepareDialog can fill it and
                        // onSaveInstanceState can read its scroll position.
                        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                        result = new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DialogClickListener22(this))
                                .setOnCancelListener(new DialogCancelListener22(this))
                                .create();
                        handled = true;
                        break;
                }

                if (!handled) {
                        result = super.onCreateDialog(id);
                }
                return result;
        }

        /**
         * Inflates the list menu, then the default menu. The share provider gets an intent built
         * now from the current track. The refresh item is kept or removed according to
         * needRefreshAction, and a spinner requested earlier is shown on it.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                MenuInflater menuInflater = getSupportMenuInflater();
                menuInflater.inflate(R.menu.audio_list_options_menu, menu);

                if (shareMenuEnabled) {
                        MenuItem shareMenuItem = menu.findItem(R.id.share);

                        if (shareMenuItem != null) {
                                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();

                                if (shareActionProvider != null) {
                                        shareActionProvider.setShareHistoryFileName("share_history.xml");
                                        shareActionProvider.setShareIntent(createShareIntent());
                                }
                        }
                } else {
                        menu.removeItem(R.id.share);
                }

                menuInflater.inflate(R.menu.default_options_menu, menu);

                if (needRefreshAction) {
                        refreshItem = menu.findItem(R.id.refresh);

                        if (progressPending) {
                                showRefreshSpinner();
                        }
                } else {
                        refreshItem = null;
                        menu.removeItem(R.id.refresh);
                }

                return super.onCreateOptionsMenu(menu);
        }

        /**
         * Cancels any info fetch, stops the ticker, drops the service reference, and detaches the
         * background drawables so the loaded image is no longer held by the view.
         */
        @Override
        protected void onDestroy() {
            AdManager.onActivityDestroyed(this);
            super.onDestroy();
            AudioService service = audioService;

            if (infoTask != null) {
                    infoTask.cancel(true);
                    infoTask = null;
            }

            this.pendingItem = null;

            if (progressTicker != null) {
                    progressTicker.stop();
            }
            audioService = null;

            if (backgroundImage != null) {
                    backgroundImage.setImageDrawable(null);
                    backgroundImage.setBackgroundDrawable(null);
                    backgroundImage = null;
            }
        }

        /**
         * Adds positionOffset to map the row to a playlist index; a negative result is ignored.
         */
        @Override
        protected void onListItemClick(ListView l, View v, int position, long id) {
                int trackIndex = position + positionOffset;

                if (trackIndex >= 0) {
                        playTrack(trackIndex);
                }

                super.onListItemClick(l, v, position, id);
        }

        /**
         * Items handled here set result to true. The shuffle items apply their mode but return
         * false, so they still go on to ActionBarHelper and then super. The repeat items are
         * handled only when a playlist exists.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                boolean result;

                switch (item.getItemId()) {
                case R.id.stop:
                        result = true;
                        if (this.audioService != null) {
                                Intent stop = new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());

                                startService(stop);
                        }
                        break;

                case R.id.refresh:
                        result = true;
                        // The scroll position is saved first, so the refreshListAdapter call that
                        // follows expansion restores it.
                        saveListPosition();
                        expandPlaylist();
                        break;

                case R.id.share:
                        result = true;
                        Intent shareIntent = createShareIntent();
                        startActivity(shareIntent);
                        break;

                case R.id.shuffle_mode_on:
                        result = false;
                        setPlaylistMode(PlaylistMode.SHUFFLE, null);
                        break;

                case R.id.shuffle_mode_off:
                        result = false;
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                        break;

                case R.id.repeat_mode_off:
                        result = playlist != null;
                        if (result) {
                                setRepeatMode(RepeatMode.OFF, null);
                        }
                        break;

                case R.id.repeat_mode_single:
                        result = playlist != null;
                        if (result) {
                                setRepeatMode(RepeatMode.ONE_TRACK, null);
                        }
                        break;

                case R.id.repeat_mode_all:
                        result = playlist != null;
                        if (result) {
                                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                        }
                        break;

                case R.id.goto_current_track:
                        if (playlist != null) {
                                AudioService service = audioService;
                        }
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                        result = true;
                        break;

                default:
                        result = false;
                        break;
                }

                if (result || ActionBarHelper.handleOptionsItem(this, item)) {
                        result = true;
                } else {
                        result = super.onOptionsItemSelected(item);
                }

                return result;
        }

        /**
         * Saves the list position on every pause, so refreshListAdapter can restore it after a
         * reload or restart.
         */
        @Override
        protected void onPause() {
                AdManager.onActivityPaused(this);
                super.onPause();

                saveListPosition();

                retainingConfig = false;
        }

        /**
         * For dialog 2, each section is filled or hidden: the title falls back to a placeholder
         * text, and the artist, album, year, stream and description sections are hidden with their
         * headings and lines when empty. For dialog 3, the fetch for pendingItem starts.
         */
        @Override
        protected void onPrepareDialog(int id, Dialog dialog) {
            super.onPrepareDialog(id, dialog);

            if (id == 2 && this.showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleText != null) {
                            if (trackTitle != null && trackTitle.length() > 0) {
                                    titleText.setText(trackTitle);
                            } else {
                                    titleText.setText(getString(R.string.track_has_no_title));
                            }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackArtist == null || trackArtist.length() <= 0) {
                            if (artistHeading != null) {
                                    artistHeading.setVisibility(View.GONE);
                            }

                            if (artistLine != null) {
                                    artistLine.setVisibility(View.GONE);
                            }

                            if (artistText != null) {
                                    artistText.setVisibility(View.GONE);
                            }
                    } else {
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
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackAlbum == null || trackAlbum.length() <= 0) {
                            if (albumHeading != null) {
                                    albumHeading.setVisibility(View.GONE);
                            }

                            if (albumLine != null) {
                                    albumLine.setVisibility(View.GONE);
                            }

                            if (albumText != null) {
                                    albumText.setVisibility(View.GONE);
                            }
                    } else {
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
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackYear == null || trackYear.length() <= 0) {
                            if (yearHeading != null) {
                                    yearHeading.setVisibility(View.GONE);
                            }

                            if (yearLine != null) {
                                    yearLine.setVisibility(View.GONE);
                            }

                            if (yearText != null) {
                                    yearText.setVisibility(View.GONE);
                            }
                    } else {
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
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackShoutcast == null || trackShoutcast.length() <= 0) {
                            if (shoutcastHeading != null) {
                                    shoutcastHeading.setVisibility(View.GONE);
                            }

                            if (shoutcastLine != null) {
                                    shoutcastLine.setVisibility(View.GONE);
                            }

                            if (shoutcastText != null) {
                                    shoutcastText.setVisibility(View.GONE);
                            }
                    } else {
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
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackDescription == null || trackDescription.length() <= 0) {
                            if (descriptionHeading != null) {
                                    descriptionHeading.setVisibility(View.GONE);
                            }

                            if (descriptionLine != null) {
                                    descriptionLine.setVisibility(View.GONE);
                            }

                            if (descriptionText != null) {
                                    descriptionText.setVisibility(View.GONE);
                            }
                    } else {
                            if (descriptionHeading != null) {
                                    descriptionHeading.setVisibility(View.VISIBLE);
                            }

                            if (descriptionLine != null) {
                                    descriptionLine.setVisibility(View.VISIBLE);
                            }

                            if (descriptionText != null) {
                                    descriptionText.setText(trackDescription);
                                    descriptionText.setVisibility(View.VISIBLE);

                                    ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                                    if (sv != null) {
                                            // Posted to the ScrollView rather than run now, so the
                                            // scroll restore happens after the new description
                                            // text is in place.
                                            sv.post(new ScrollToPositionTask22(this, sv));
                                    }
                            }
                    }
            } else if (id == 3) {
                    AudioItem selItem = pendingItem;
                    if (selItem != null) {
                            // Live stream: metadata is fetched only for a URI that hasHtml reports
                            // as new; otherwise empty stream info is shown at once.
                            if (selItem.getType().isLiveStream()) {
                                    String externalUrl = selItem.getUri();

                                    if (hasNewHtml(externalUrl)) {
                                            this.pendingItem = selItem;

                                            PlaybackErrorListener2 l = new PlaybackErrorListener2(this, selItem);
                                            MetadataTask task = new MetadataTask(l);
                                            infoTask = task;
                                            task.execute(new String[]{externalUrl});
                                    } else {
                                            showTrackInfo(selItem, LoadedTrack.empty());
                                    }
                            } else {
                                    // Non-stream items get either an asset fetch or a stream
                                    // fetch, and both report to the same callback.
                                    this.pendingItem = selItem;

                                    TrackInfoCallback22 callback = new TrackInfoCallback22(this, selItem);

                                    if (selItem.isAsset()) {
                                            AssetInfoTask aiTask = new AssetInfoTask(callback);
                                            infoTask = aiTask;

                                            try {
                                                    String uri = selItem.getUri();
                                                    String folder = this.playlist != null ? this.playlist.getFolder() : null;

                                                    // Asset paths are relative to the playlist folder
                                                    // when one is set; example: folder "audio" and URI
                                                    // "a.mp3" open "audio/a.mp3".
                                                    if (folder != null && !"".equals(folder)) {
                                                            uri = folder + "/" + uri;
                                                    }

                                                    AssetFileDescriptor afd = getAssets().openFd(uri);
                                                    aiTask.execute(new AssetFileDescriptor[]{afd});
                                            } catch (IOException ioe) {
                                                    // If the asset cannot be opened, the fetch state is
                                                    // cleared and TrackInfoUpdater2 is posted, so the
                                                    // dialog still gets an update without a running
                                                    // task.
                                                    ioe.printStackTrace();
                                                    infoTask = null;
                                                    pendingItem = null;
                                                    if (handler != null) {
                                                            handler.post(new TrackInfoUpdater2(this, selItem));
                                                    }
                                            }
                                    } else {
                                            StreamInfoTask task = new StreamInfoTask(callback);
                                            infoTask = task;

                                            task.execute(new String[]{selItem.getUri()});
                                    }
                            }
                    } else {
                            // With no pending item there is nothing to fetch, so an error toast
                            // task is posted instead.
                            if (handler != null) {
                                    handler.post(new TrackInfoErrorToast2(this));
                            }
                    }
            }
        }

        /**
         * Checks the sub-menu entries that match the stored shuffle and repeat modes, so the menu
         * reflects changes made from the indicator boxes too.
         */
        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
                boolean result;
                SubMenu subMenu;

                MenuItem item;

                item = menu.findItem(R.id.shuffle_mode);

                if (item != null && (subMenu = item.getSubMenu()) != null) {
                        PlaylistMode playlistMode = getShuffleMode();
                        MenuItem shuffleItem = subMenu.findItem(playlistMode == PlaylistMode.SEQUENTIAL ?
                                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                        if (shuffleItem != null) {
                                shuffleItem.setChecked(true);
                        }
                }

                item = menu.findItem(R.id.repeat_mode);

                if (item != null && (subMenu = item.getSubMenu()) != null) {
                        RepeatMode repeatMode = getRepeatMode();
                        int resId;

                        switch (repeatMode) {
                                case OFF:
                                default:
                                        resId = R.id.repeat_mode_off;
                                        break;

                                case ONE_TRACK:
                                        resId = R.id.repeat_mode_single;
                                        break;

                                case ALL_TRACKS:
                                        resId = R.id.repeat_mode_all;
                                        break;
                        }

                        item = subMenu.findItem(resId);

                        if (item != null) {
                                item.setChecked(true);
                        }
                }

                result = super.onPrepareOptionsMenu(menu);
                return result;
        }

        /**
         * Only expandable lists are reloaded here: an EXPANDED status repeats the expansion, a
         * SAVED status loads the file with a one-day max age, and any other status does nothing.
         */
        @Override
        protected void onRestart() {
                super.onRestart();

                if (playlistExpandable) {
                        AdManager.isAdsEnabled();
                        PlaylistStatus status = Audio123827_PlaylistManager.getStatus(this);

                        if (status == PlaylistStatus.EXPANDED) {
                                expandPlaylist();
                        } else if (status == PlaylistStatus.SAVED) {
                                loadPlaylist(DateUtils.DAY_IN_MILLIS);
                        }
                }
        }

        /**
         * The list state is kept in a field instead of applied now; onResume applies it once and
         * then clears it.
         */
        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
                super.onRestoreInstanceState(savedInstanceState);
                listState = savedInstanceState.getParcelable(SAVED_LIST_STATE_KEY);
        }

        @Override
        protected void onResume() {
                super.onResume();

                if (this.listState != null) {
                        this.getListView().onRestoreInstanceState(listState);
                        this.listState = null;
                }

                AdManager.onActivityResumed(this);
        }

        /**
         * Sets retainingConfig before handing off to the default behaviour; onPause sets it false
         * again.
         */
        @Override
        public Object onRetainNonConfigurationInstance() {
                retainingConfig = true;
                return super.onRetainNonConfigurationInstance();
        }

        /**
         * Writes every key that onCreate reads. pendingItem is written only when it is set, so
         * onCreate reads null otherwise. The dialog's scroll offset is captured only while the
         * dialog is showing.
         */
        @Override
        public void onSaveInstanceState(Bundle bundle) {
                super.onSaveInstanceState(bundle);

                this.listState = getListView().onSaveInstanceState();

                bundle.putParcelable(SAVED_LIST_STATE_KEY, listState);

                if (pendingItem != null) {
                        bundle.putParcelable(GETTING_TRACK_KEY, pendingItem);
                }

                bundle.putString(LAST_BAD_HTML_KEY, lastErrorHtml);

                bundle.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

                if (this.showingTrackInfo && trackInfoView != null) {
                        View sv = trackInfoView.findViewById(R.id.scrollview);

                        if (sv != null) {
                                this.trackInfoScrollY = sv.getScrollY();
                                bundle.putInt(TRACK_SCROLLY_KEY, trackInfoScrollY);
                        }
                }

                bundle.putString(TRACK_TITLE_KEY, trackTitle);
                bundle.putString(TRACK_ALBUM_KEY, trackAlbum);
                bundle.putString(TRACK_ARTIST_KEY, trackArtist);
                bundle.putString(TRACK_YEAR_KEY, trackYear);
                bundle.putString(TRACK_SHOUTCAST_KEY, trackShoutcast);
                bundle.putString(TRACK_DESCRIPTION_KEY, trackDescription);
                bundle.putBoolean(REFRESH_PROGRESS_KEY, progressPending);
                bundle.putBoolean(NEED_REFRESHACTION_KEY, needRefreshAction);
                bundle.putBoolean(IS_EXPANDABLE_KEY, playlistExpandable);
                bundle.putString(TITLE_TEXT_KEY, statusText);
        }

        /**
         * Binds to AudioService unless a bind is done or requested, binds to the cache service
         * once, and registers the three receivers. Finally updateSeekBar brings the controls in
         * line with any service that is already bound.
         */
        @Override
        protected void onStart() {
                super.onStart();

                AdManager.onActivityStarted(this);

                ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

                audioPreference = PodcastPreferences.getPlayerType(this);

                if (!serviceConnected && !bindPending) {
                        bindPending = true;
                        Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
                        intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                }
                if (!cacheBound) {
                        // The bind result is stored, so a refused bind is not unbound in onStop.
                        cacheBound = bindService(new Intent(this, AudioCacheService.class), secondaryConnection, BIND_AUTO_CREATE);
                }

                if (audioReceiver == null) {
                        IntentFilter intentFilter = new IntentFilter(
                            "com.fennora.faridlatrach.broadcast.STATE_CHANGED");
                        intentFilter.addAction(
                            "com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
                        intentFilter.addAction(
                            "com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
                        intentFilter.addAction(
                            "com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
                        intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
                        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                        audioReceiver = new AudioServiceReceiver(this);

                        if (audioReceiver != null) {
                                registerReceiver(audioReceiver, intentFilter);
                        }
                }

                if (ringtoneReceiver == null) {
                        IntentFilter intentFilter = new IntentFilter(
                                "com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
                        intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
                        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                        ringtoneReceiver = new SetRingtoneReceiver(this);

                        if (ringtoneReceiver != null) {
                                registerReceiver(ringtoneReceiver, intentFilter);
                        }
                }

                if (this.playlistManagerReceiver == null) {
                        IntentFilter intentFilter = new IntentFilter(
                            "com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.PLAYLIST_LOADED");

                        intentFilter.addAction(
                            "com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intentFilter.addAction(
                            "com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        intentFilter.addAction(
                            "com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intentFilter.addAction("com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.ERROR");
                        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistManagerReceiver = new PlaylistManagerReceiver(
                            this);

                        if (playlistManagerReceiver != null) {
                                registerReceiver(playlistManagerReceiver, intentFilter);
                        }
                }

                updateSeekBar();
        }

        /**
         * Saves an expandable list unless the manager is already saving or expanding, cancels the
         * load task, unbinds both services, unregisters the receivers, and drops the cached views
         * so the next updateSeekBar and setTrackTitle look them up again.
         */
        @Override
        protected void onStop() {
                super.onStop();

                if ((playlistExpandable) && !Audio123827_PlaylistManager.isSavingOrExpanding(this)) {
                        savePlaylist();
                }

                if (loadTask != null) {
                        loadTask.cancel(true);
                        loadTask = null;
                }
                // A completed or still pending connection is unbound here. Both flags are reset so
                // onStart binds again.
                if (this.serviceConnected || bindPending) {
                        // Unbinding with the same connection object that bindService was given is
                        // what releases the binding.
                        unbindService(serviceConnection);
                        serviceConnected = false;
                        bindPending = false;
                }
                if (cacheBound) {
                        unbindService(secondaryConnection);
                        cacheBound = false;
                        cacheService = null;
                }
                if (audioReceiver != null) {
                        unregisterReceiver(audioReceiver);
                        audioReceiver = null;
                }

                if (ringtoneReceiver != null) {
                        unregisterReceiver(ringtoneReceiver);
                        ringtoneReceiver = null;
                }

                if (playlistManagerReceiver != null) {
                        unregisterReceiver(playlistManagerReceiver);
                        playlistManagerReceiver = null;
                }

                titleView = null;
                progressBar = null;
                // No spinner is left on a menu item while the activity is stopped.
                hideRefreshSpinner();

                AdManager.onActivityStopped(this);
        }

        @Override
        protected void onUserLeaveHint() {
                AudioService service = audioService;
        }

        /**
         * Its onReceive ignores every intent.
         */
        public static class AudioCacheServiceReceiver extends BroadcastReceiver {
                Audio123827 activity;

                @Override
                public void onReceive(Context context, Intent intent) {
                }
        }

        /**
         * Reflects AudioService broadcasts on the screen, but only while the service is playing
         * this activity's list; broadcasts about other lists are dropped.
         */
        public static class AudioServiceReceiver extends BroadcastReceiver {

                final Audio123827 activity;

                public AudioServiceReceiver(Audio123827 activity) {
                        this.activity = activity;
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();

                        if (activity.isPlayingPlaylist()) {
                                if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                                        String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");

                                        intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                                        // The state extra must name a PlayerState constant:
                                        // PlayerState.valueOf throws NullPointerException for a
                                        // missing extra and IllegalArgumentException for an
                                        // unknown name.
                                        switch (PlayerState.valueOf(stateName)) {
                                                // Preparing: shows the service's now-playing text
                                                // and the pause button, and resets the time to zero
                                                // until playback starts.
                                                case Preparing:
                                                        if (activity.audioService != null) {
                                                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                                                        }

                                                        activity.updatePlayPauseButtons(true);
                                                        activity.stopBlinking();

                                                        if (activity.progressBar != null) {
                                                                activity.progressBar.setProgress(0);
                                                        }
                                                        activity.setCurrentTime("0:00");
                                                        break;

                                                case Stopped:
                                                        activity.resetProgress();
                                                        activity.updatePlayPauseButtons(false);
                                                        activity.stopBlinking();

                                                        // A stop blanks the title unless it already shows
                                                        // the no_track text.
                                                        if (activity.statusText != null && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
                                                                activity.setTrackTitle("");
                                                        }
                                                        break;

                                                case Playing:
                                                        // updateSeekBar reads duration and position and
                                                        // schedules the once-a-second updater while playing.
                                                        activity.updateSeekBar();
                                                        activity.updatePlayPauseButtons(true);
                                                        activity.stopBlinking();
                                                        break;

                                                case Paused:
                                                        activity.updatePlayPauseButtons(false);
                                                        // Paused: shows the play button and starts the
                                                        // blinking ticker; Preparing, Stopped and Playing
                                                        // each stop it.
                                                        activity.startBlinking();
                                                        break;

                                                default:
                                                        break;
                                        }

                                        // Every state change redraws the rows, so each row's play
                                        // state follows the service.
                                        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                                        if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                        }
                                } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                                        if (activity.progressBar != null) {
                                                int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                                                activity.progressBar.setProgress(position);
                                                activity.setCurrentTime(TimeFormatter.format(position));
                                        }
                                } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                                        String title = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");

                                        // An empty text shows the no_track placeholder. A
                                        // non-empty text received while stopped is blanked, unless
                                        // the title already shows the placeholder.
                                        if (title != null && title.length() != 0) {
                                                AudioService svc = activity.audioService;

                                                if (svc != null && svc.getState() == PlayerState.Stopped
                                                        && activity.statusText != null
                                                        && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
                                                        title = "";
                                                }
                                        } else {
                                                title = activity.getString(R.string.no_track);
                                        }

                                        activity.setTrackTitle(title);
                                } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
                                        // nothing to update
                                } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                                        String message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");

                                        if (message != null) {
                                                activity.setTrackTitle(message);
                                        }
                                }
                        }
                }
        }

        /**
         * Applies the playlist manager's results. Loaded and expanded lists replace the activity's
         * list, take the stored modes, are synced to the service and redrawn. A list that could
         * not be loaded triggers an expansion from resources.
         */
        public static class PlaylistManagerReceiver extends BroadcastReceiver {
                final Audio123827 activity;

                public PlaylistManagerReceiver(Audio123827 activity) {
                        this.activity = activity;
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();

                        if ("com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                                // only hand the new list to the service when it is playing a compatible list
                                boolean samePlaylist = true;
                                // Computed before the list is replaced, so it compares the
                                // service's list against the old one. A null service gives false,
                                // which keeps the later setPlaylist call from running on a null
                                // service; a service with no list gives true.
                                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                                        && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                                        samePlaylist = false;
                                }

                                final RepeatMode repeatMode = activity.getRepeatMode();
                                final PlaylistMode playlistMode = activity.getShuffleMode();

                                final Playlist r = Audio123827_PlaylistManager.getCurrentPlaylist();

                                if (r != null) {
                                        activity.playlist = r;
                                        activity.playlist.setRepeatMode(repeatMode);
                                        activity.playlist.setPlaylistMode(playlistMode);

                                        // syncServicePlaylist can return early when the lists
                                        // differ, and the samePlaylist branch below then hands the
                                        // list to the service only when the old list matched.
                                        activity.syncServicePlaylist(activity.playlist);

                                        activity.refreshListAdapter(activity.getListView());

                                        activity.updateIndicators();

                                        // A loaded list is saved again here.
                                        activity.savePlaylist();

                                        if (samePlaylist) {
                                                activity.audioService.setPlaylist(activity.playlist);
                                                activity.audioService.refresh();
                                        }

                                        activity.updateSeekBar();

                                        // Resumes the blinking when the reloaded list is the one
                                        // the paused service is playing.
                                        if (activity.audioService != null && activity.isPlayingPlaylist()
                                                && activity.audioService.getState() == PlayerState.Paused) {
                                                activity.startBlinking();
                                        }
                                }
                        } else if ("com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                                // No saved list was usable, so expandPlaylist rebuilds it from the
                                // resource arrays.
                                activity.expandPlaylist();
                        } else if ("com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                                boolean sameList = true;
                                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                                        && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                                        sameList = false;
                                }

                                final RepeatMode repeatMode = activity.getRepeatMode();
                                final PlaylistMode playlistMode = activity.getShuffleMode();
                                final Playlist r = Audio123827_PlaylistManager.getCurrentPlaylist();

                                if (r != null) {
                                        activity.playlist = r;
                                        activity.playlist.setRepeatMode(repeatMode);
                                        activity.playlist.setPlaylistMode(playlistMode);

                                        activity.syncServicePlaylist(activity.playlist);

                                        activity.refreshListAdapter(activity.getListView());

                                        activity.updateIndicators();

                                        if (sameList) {
                                                activity.audioService.setPlaylist(activity.playlist);
                                                activity.audioService.refresh();
                                        }
                                }

                                // The spinner is hidden even when the holder has no list, so a
                                // finished expansion never leaves the spinner running.
                                activity.hideRefreshSpinner();
                        } else if ("com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                                // nothing to update
                        } else if ("com.fennora.faridlatrach.Audio123827.PlaylistManager.broadcast.ERROR".equals(action)) {
                                String statusString = intent.getStringExtra(
                                    "com.fennora.faridlatrach.PlaylistManager.extra.STATUS");

                                if (statusString != null) {
                                        // PlaylistStatus.valueOf throws for a name that is not a
                                        // constant. Only ERROR_EXPANDING needs action, because it
                                        // ends the spinner started by expandPlaylist.
                                        PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                                        switch (status) {
                                                case ERROR_EXPANDING:
                                                        activity.hideRefreshSpinner();
                                                        break;

                                                default:
                                                        break;
                                        }
                                }
                        }
                }
        }

        /**
         * Registered in onStart for the set and error broadcasts of SetRingtoneService; onReceive
         * takes no action for either one.
         */
        public static class SetRingtoneReceiver extends BroadcastReceiver {
                final Audio123827 activity;

                public SetRingtoneReceiver(Audio123827 activity) {
                        this.activity = activity;
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();

                        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
                                // nothing to report
                        } else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
                                // nothing to report
                        }
                }
        }
}
