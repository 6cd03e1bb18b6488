/*
 * Drives a list screen of audio tracks. It builds or loads a Playlist, shows it through a
 * PlaylistAdapter, and sends play, pause, stop, next and previous commands to a bound AudioService
 * as service intents. Playlist loading and expansion run in Audio123697_PlaylistManager, and its
 * broadcasts come back through the playlist receiver. Playback state and position come back
 * through the audio service receiver, which updates the seek bar, buttons and title. onStart binds
 * the services and registers the receivers and onStop saves, unbinds and unregisters them, so
 * these updates arrive only between the two; repeat and shuffle modes live in shared preferences
 * and are read back on each use.
 */
package com.fennora.faridlatrach;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * Implementing View.OnClickListener lets onCreate register the activity itself on the play, pause,
 * prev, next, shuffle and repeat views; onClick then dispatches on the clicked view's id.
 */
public class Audio123697 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
     * each, and the context menu's track info entry opens PROGRESS_DIALOG.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;
    static boolean defaultFlag = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * -1 means no theme is chosen yet; onCreate replaces it with ActionBarHelper.getThemeId, and
     * the value is then used for the action bar and for the app name in share text.
     */
    int theme = -1;
    private MenuItem refreshMenuItem;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable and survives recreation under "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    private PlayerType playerType = PlayerType.STREAM;
    private Audio123697$PlaylistManagerReceiver playlistReceiver;
    private Audio123697$AudioServiceReceiver audioServiceReceiver;
    private Audio123697$SetRingtoneReceiver ringtoneReceiver;
    /**
     * The playlist this screen shows. isPlayingPlaylist compares it with the service's playlist
     * through matches, and that result gates the receiver updates and the prev and next buttons.
     */
    Playlist playlist;
    private boolean playlistExpandable;
    private View trackInfoView;
    AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheConnected;
    PlaylistLoader pendingInfo;
    private CacheRefreshTaskAlt3 metadataTask;
    private Parcelable listState;
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Live stream URI compared by isNewHtml: a stream whose URI equals it gets empty info in
     * onPrepareDialog instead of a new MetadataTask. Being volatile, a write from any thread is
     * seen by the UI thread's next read; it survives recreation under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState captures it only while that
     * dialog is showing, and onCreate reads it back with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * The item whose details are being fetched and the task fetching them. onSaveInstanceState
     * keeps the item under "GettingTrackInfo", onCreate treats a restored item as a request to
     * show track info, and onDestroy cancels the task.
     */
    AudioItem pendingItem;
    TrackInfoTask2 pendingTask;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingInstance;
    /**
     * Records that showRefreshProgress ran before a refresh menu item existed, so
     * onCreateOptionsMenu can show the spinner later; it survives recreation as
     * "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    private ImageView backgroundImage;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last text given to setTrackTitle, kept even when no title view exists; the audio service
     * receiver compares it with the no_track string to decide whether to blank the title.
     */
    String statusText;
    /**
     * When true, updateListAdapter may start track 0 and then clears it; onCreate sets it to
     * false.
     */
    boolean needsSelectionSync;
    /**
     * Added to a list row position to get the playlist index, both for row clicks and for context
     * menu entries, whose item ids carry the raw row position.
     */
    private int listPositionOffset;
    private Toast toast = null;
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * These flags decide which context menu entries are added and, for shareVisible, whether the
     * share action stays in the options menu; onContextItemSelected checks the same flags again
     * before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;
    boolean hasPendingTrack = false;
    /**
     * Built with the no-argument constructor, so its runnables run on the looper of the thread
     * that created the activity; showTrackInfo and onPrepareDialog post their UI work through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Connections used with bindService. serviceConnected, serviceBinding and cacheBound track
     * them so that onStop unbinds each only after a bind was started; cacheBound holds
     * bindService's own result.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection7(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection32(this);
    private boolean cacheBound = false;

    /**
     * Static entry point so the receivers can format a position, such as the POSITION_CHANGED seek
     * position, with the same TimeFormatter.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Fills the track info fields from a metadata result. With real info, the title is the item
     * title, two line breaks and then the song title, or just the item title when the song title
     * is empty. The shoutcast text then lists status, current and unique listeners, peak, maximum
     * and bitrate, one per line; a status of 0 gives the offline line and any other value the
     * online line. A null or empty result keeps only the item title and blanks the shoutcast text.
     * Album, artist and year are always cleared, and the description always comes from the item.
     */
    static void applyTrackInfo(Audio123697 activity, AudioItem item, LoadedTrack info) {
        if (info != null && info != LoadedTrack.empty()) {
            String nl = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + nl + nl + info.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            activity.trackInfoShoutcast = (info.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + nl + activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())}) + nl + activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}) + nl + activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}) + nl + activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * The pending task and item are cleared first, so onSaveInstanceState stops recording a fetch
     * in progress. The result is then posted to the handler in ShowTrackRunnable5, and with no
     * handler nothing is shown.
     */
    private void showTrackInfo(AudioItem item, LoadedTrack info) {
        this.pendingTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new ShowTrackRunnable5(this, item, info));
        }

    }

    /**
     * Static wrapper that lets code outside this class reach the private showTrackInfo.
     */
    static void postTrackInfo(Audio123697 activity, AudioItem item, LoadedTrack info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * Only SHUFFLE shows the shuffle-on icon; SEQUENTIAL and any other mode show the off icon.
     * Nothing happens when the layout has no indicator_shuffle view.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView imageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            int iconId;
            switch (mode) {
                case SEQUENTIAL:
                    iconId = R.drawable.ic_indicator_shuffle_off;
                    imageView.setImageDrawable(this.getResources().getDrawable(iconId));
                    break;
                case SHUFFLE:
                    iconId = R.drawable.ic_indicator_shuffle_on;
                    imageView.setImageDrawable(this.getResources().getDrawable(iconId));
                    break;
                default:
                    iconId = R.drawable.ic_indicator_shuffle_off;
                    imageView.setImageDrawable(this.getResources().getDrawable(iconId));
            }
        }

    }

    /**
     * Applies a shuffle mode to both playlists, redraws the indicator, persists the mode and shows
     * an optional toast. Switching to SHUFFLE reorders the activity's playlist at once. The
     * service's playlist is shuffled as well only when the activity has no playlist or the two do
     * not match. A null or empty message shows no toast.
     */
    private void setShuffleMode(PlaylistMode mode, String toastMessage) {
        Playlist playlist = null;
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE && (this.playlist == null || !playlist.matches(this.playlist))) {
                playlist.shuffle();
            }
        }

        this.updateShuffleIndicator(mode);
        // Same preferences file and key that getPlaylistMode reads. commit writes synchronously,
        // so the next getPlaylistMode call already sees the new mode.
        SharedPreferences rawPrefs = this.getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
        if (rawPrefs != null) {
            Editor editor = rawPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }

    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int drawableId;
            switch (mode) {
                case OFF:
                    drawableId = R.drawable.ic_indicator_repeat_off;
                    imageView.setImageDrawable(this.getResources().getDrawable(drawableId));
                    break;
                case ONE_TRACK:
                    drawableId = R.drawable.ic_indicator_repeat_one;
                    imageView.setImageDrawable(this.getResources().getDrawable(drawableId));
                    break;
                case ALL_TRACKS:
                    drawableId = R.drawable.ic_indicator_repeat_all;
                    imageView.setImageDrawable(this.getResources().getDrawable(drawableId));
                    break;
                default:
                    drawableId = R.drawable.ic_indicator_repeat_off;
                    imageView.setImageDrawable(this.getResources().getDrawable(drawableId));
            }
        }

    }

    /**
     * The mode is set on the service and on the activity's playlist independently, so either may
     * be missing. The indicator always changes, and the mode is stored under REPEAT_MODE for
     * getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences rawPrefs = this.getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
        if (rawPrefs != null) {
            Editor editor = rawPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }

    }

    /**
     * Shows exactly one of play and pause when both buttons exist. Pause appears only when the
     * argument is true and the service plays this activity's playlist, so a service playing
     * another playlist still leaves the play button here. Both buttons are looked up lazily and
     * cached; visibility 8 is View.GONE and 0 is View.VISIBLE.
     */
    private void updatePlayPauseButtons(boolean visible) {
        boolean showPause = visible && this.isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }

    }

    /**
     * Static wrapper used by the audio service receiver. The flag asks for the pause button, and
     * updatePlayPauseButtons still requires that this activity's playlist is the one playing.
     */
    static void showPauseButton(Audio123697 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * True only with a bound cache service, a non-empty URL, and an existing file at the path the
     * cache service gives for that URL.
     */
    static boolean isCached(Audio123697 activity, String url) {
        return activity.cacheService != null && url != null && url.length() > 0 && new File(activity.cacheService.getCacheFilePath(url)).exists();
    }

    /**
     * A null URI never counts as new; any other value is new unless it equals lastBadHtml.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    static boolean differsFromLastBadHtml(Audio123697 activity, String html) {
        return activity.isNewHtml(html);
    }

    /**
     * Starts playback of one playlist index. The activity playlist's current index is set first.
     * The whole playlist is then handed to the service, refreshed and set to no autoplay, and a
     * play intent carrying TRACK_INDEX goes out through startService, which starts the service
     * even with no binding yet. With no adapter item or no service nothing is sent.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        // The item is read from the list adapter at the same index, so the index must be valid for
        // the adapter as well as for the playlist.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(trackIndex);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), (Uri) null, this, this.audioService.getClass());
            intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Dropping the cached title view makes the next updateSeekBar look it up again and
            // reset the title from the service's now-playing text.
            this.trackTitleView = null;
            // Without a connection the same intent is used to bind, and serviceBinding stops
            // onStart from binding a second time; when already connected, the seek bar is
            // refreshed at once.
            if (!this.serviceConnected) {
                this.serviceBinding = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updateSeekBar();
            }
        }

    }

    static void playFirstTrack(Audio123697 activity) {
        activity.playTrack(0);
    }

    /**
     * Hands a playlist to the service while keeping the service's current track. If the service
     * holds a different playlist that also fails to match the new one, the method returns and
     * nothing changes. Otherwise the old index is kept if it still points at the service's current
     * item. If not, that item is looked up in the new playlist, first by item and then by URI.
     * Example: old index 3 no longer holds the service's item, and the item is found at 5 in the
     * new playlist, so index 5 is set. With no old playlist, the new one is passed on directly.
     */
    static void applyPlaylist(Audio123697 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist oldPlaylist = activity.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareComparison();
                if (!oldPlaylist.isSameAs(activity.playlist)) {
                    if (!oldPlaylist.matches(playlist)) {
                        return;
                    }

                    int currentIndex = oldPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = playlist.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // An index the playlist rejects, such as -1 when the item was not found,
                    // leaves the new playlist's own current index unchanged.
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }

                // The service's player state is copied whenever the service already had a
                // playlist, including when it is the activity's own.
                playlist.setPlayerState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }

    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the toast on
     * screen rather than queuing another; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Maps the RingtoneManager constants passed by onContextItemSelected (TYPE_RINGTONE 1,
     * TYPE_NOTIFICATION 2, TYPE_ALARM 4) to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case 1:
                typeName = this.getString(R.string.ringtone);
                break;
            case 2:
                typeName = this.getString(R.string.notification_sound);
                break;
            case 4:
                typeName = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * Looks the total time view up only when it is not cached; a layout without it ignores the
     * text.
     */
    private void setTotalTime(String text) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.timeTotalView != null) {
            this.timeTotalView.setText(text);
        }

    }

    /**
     * Each of these static helpers clears one field and returns the cleared value, so a caller can
     * reset and use the result in one expression.
     */
    static int resetTrackInfoScrollY(Audio123697 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearPendingItem(Audio123697 activity) {
        activity.pendingItem = null;
        return null;
    }

    static TrackInfoTask2 clearPendingTask(Audio123697 activity) {
        activity.pendingTask = null;
        return null;
    }

    /**
     * Runs only when both the ticker and the current-time view exist; the view is made visible as
     * the ticker stops.
     */
    static void stopTicker(Audio123697 activity) {
        if (activity.progressTicker != null && activity.timeCurrentView != null) {
            activity.progressTicker.stop();
            activity.timeCurrentView.setVisibility(0);
        }

    }

    /**
     * Starting needs no view, so only a null ticker skips it. The audio service receiver starts
     * the ticker on Paused and stops it on Playing, Stopped and Preparing.
     */
    static void startTicker(Audio123697 activity) {
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }

    }

    /**
     * Redraws both indicators from the stored modes, as read by getPlaylistMode and getRepeatMode.
     */
    static void refreshIndicators(Audio123697 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void refreshListAdapter(Audio123697 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    static boolean clearSelectionSync(Audio123697 activity) {
        activity.needsSelectionSync = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(Audio123697 activity) {
        activity.pendingInfo = null;
        return null;
    }

    /**
     * A phone type of 0, TelephonyManager.PHONE_TYPE_NONE, means no telephony. When the system
     * returns no manager, telephony is assumed present. The ringtone context entry and setRingtone
     * depend on this answer.
     */
    private boolean hasTelephony() {
        boolean hasTelephony;
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            hasTelephony = phoneType != 0;
        } else {
            hasTelephony = true;
        }

        return hasTelephony;
    }

    /**
     * Builds the share text for one item, wrapped in the listening_to string. Example: title
     * "Intro", artist "Band", album "Live" gives "Intro (Band, Live)". With no title the URL is
     * used. A null item, or one with neither title nor URL, gives "".
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean addArtist = artist != null && artist.length() > 0;
                boolean addAlbum = album != null && album.length() > 0;
                boolean addYear = year != null && year.length() > 0;
                if (addArtist || addAlbum || addYear) {
                    nowPlayingText = nowPlayingText + " (";
                    if (addArtist) {
                        nowPlayingText = nowPlayingText + artist;
                        if (addAlbum) {
                            nowPlayingText = nowPlayingText + ", " + album;
                        }

                        if (addYear) {
                            nowPlayingText = nowPlayingText + ", " + year;
                        }
                    } else if (addAlbum) {
                        nowPlayingText = nowPlayingText + album;
                        if (addYear) {
                            nowPlayingText = nowPlayingText + ", " + year;
                        }
                    } else if (addYear) {
                        nowPlayingText = nowPlayingText + year;
                    }

                    nowPlayingText = nowPlayingText + ")";
                }

                // Remote items add their URI after a space, so a remote item titled "Intro" by
                // "Band" gives "Intro (Band)", a space, and then the URI.
                if (item.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText = nowPlayingText + " ";
                    }

                    nowPlayingText = nowPlayingText + item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }

        // listening_to wraps the text only when something was built; otherwise the empty string
        // goes back and callers supply their own fallback.
        String text = nowPlayingText.length() > 0 ? this.getString(R.string.listening_to, new Object[]{nowPlayingText}) : "";
        return text;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. When the service holds a track, its now-playing text
     * is used unless it equals the no_track string, and a remote current item adds its URI. When
     * the service is missing or holds no track, the activity playlist's current item goes through
     * buildNowPlayingText. If both give nothing, the text names the app through listening_to.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        String shareText;
        if (this.audioService != null && this.audioService.hasTrack()) {
            shareText = this.audioService.getNowPlayingText();
            if (shareText != null && shareText.length() > 0 && !shareText.equals(this.getString(R.string.no_track))) {
                nowPlayingText = this.getString(R.string.listening_to, new Object[]{shareText});
            }

            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText = nowPlayingText + " ";
                }

                nowPlayingText = nowPlayingText + currentItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            nowPlayingText = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0) {
            nowPlayingText = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppName(this, this.theme)});
        }

        shareText = nowPlayingText;
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        return shareIntent;
    }

    /**
     * With the refresh item present, the spinner replaces its action view right away. Without it,
     * the request is remembered in progressPending, and onCreateOptionsMenu shows the spinner once
     * the item exists.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }

    }

    /**
     * Clears the spinner and the pending request together, so a refresh that ended before the menu
     * was built shows no spinner later.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View) null);
        }

        this.progressPending = false;
    }

    /**
     * Sets progress 0 and the time "0:00"; the seek bar is looked up when it is not cached.
     */
    static void resetSeekBar(Audio123697 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setCurrentTime("0:00");
    }

    /**
     * Lazily caches the current-time view; a layout without it ignores the text.
     */
    final void setCurrentTime(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }

    }

    /**
     * statusText is updated before the view lookup, so saved state and the receivers' checks see
     * the latest text even when no title view exists.
     */
    final void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }

    }

    /**
     * Re-reads the seek bar on every call, so it works after onStop has cleared the field. The bar
     * is enabled only while the service plays this activity's playlist. With a track loaded, the
     * max is set to the duration and the position and both times are shown, with -1 from the
     * service shown as 0 and "0:00". Without a track the progress is just reset.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getPosition();
                    String total;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        total = TimeFormatter.format(position);
                        this.setCurrentTime(total);
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        total = TimeFormatter.format(duration);
                        this.setTotalTime(total);
                    } else {
                        this.setTotalTime("0:00");
                    }

                    // While playing, seekUpdater is posted to run one second later; a paused or
                    // stopped track posts nothing.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.seekUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A new seek listener is attached on each enabled call, and the buttons follow the
                // service's isPlaying.
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener7(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * True only when a service reference is held, the activity has a playlist, and that playlist
     * matches the service's. The audio service receiver ignores all broadcasts while this is
     * false.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * The stored preference decides the mode, and OFF is the default name when nothing was saved.
     * The playlist, service and OFF fallbacks apply only when getSharedPreferences returns null.
     * The stored text must name a RepeatMode constant, since valueOf throws on anything else.
     */
    final RepeatMode getRepeatMode() {
        Object rawPrefs = null;
        SharedPreferences prefs = this.getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
        if (prefs != null) {
            rawPrefs = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (rawPrefs == null) {
            if (this.playlist != null) {
                rawPrefs = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                rawPrefs = this.audioService.getRepeatMode();
            } else {
                rawPrefs = RepeatMode.OFF;
            }
        }

        return (RepeatMode) rawPrefs;
    }

    /**
     * Same lookup as getRepeatMode, using the PLAYLIST_MODE key and defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        Object rawPrefs = null;
        SharedPreferences prefs = this.getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
        if (prefs != null) {
            rawPrefs = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (rawPrefs == null) {
            if (this.playlist != null) {
                rawPrefs = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                rawPrefs = this.audioService.getPlaylistMode();
            } else {
                rawPrefs = PlaylistMode.SEQUENTIAL;
            }
        }

        return (PlaylistMode) rawPrefs;
    }

    /**
     * Stores the first visible row and its top offset in the activity's private preferences, and
     * updateListAdapter reads them back to restore scrolling. The player state and current index
     * are added only when a playlist exists. A list with no rows stores offset 0.
     */
    private void saveListPosition() {
        int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View topView = this.getListView().getChildAt(0);
        int topViewTop = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", firstVisiblePosition);
                ed.putInt("listTop", topViewTop);
                if (this.playlist != null) {
                    ed.putString("playerState", this.playlist.getPlayerState().name());
                    ed.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }

    }

    /**
     * The playlist reaches the manager through setCurrentPlaylist before the service starts; the
     * intent itself carries only the file name, the same one that loadPlaylist and expandPlaylist
     * use.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123697.PlaylistManager.action.SAVE", (Uri) null, this, Audio123697_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123697_playlist.json");
        Audio123697_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * maxAge goes out as MAX_AGE_MILLISECS; callers pass 86400000, one day, or 0. The playlist
     * receiver takes over on PLAYLIST_LOADED by adopting the loaded playlist, and on
     * PLAYLIST_NOT_LOADED by calling expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123697.PlaylistManager.action.LOAD", (Uri) null, this, Audio123697_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123697_playlist.json");
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Builds a named playlist with no tracks added and the stored modes, and publishes it through
     * setCurrentPlaylist. It then asks the manager to expand it from the four track resource
     * arrays and save it afterwards. The spinner stays until the receiver handles
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns null, a toast appears
     * and the adapter is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123697.PlaylistManager.action.EXPAND", (Uri) null, this.getApplicationContext(), Audio123697_PlaylistManager.class);
        Playlist playlist = (new PlaylistBuilder(this)).setName("Audio123697/playlist_576087_608504_123697").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
        if (playlist != null) {
            Audio123697_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123697_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123697_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123697_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123697_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123697_playlist.json");
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }

    }

    /**
     * Checks run in this order: external storage mounted, a playlist, a valid index with an item,
     * not a live stream, and, for a ringtone only, telephony present. Each failure shows a long
     * toast. Only when all of them pass is SetRingtoneService started with the item, the playlist
     * folder and the type. For example, a notification sound on a device without telephony still
     * goes ahead.
     */
    private void setRingtone(int trackIndex, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getRingtoneTypeName(type)}), 1).show();
                    } else if (!this.hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getRingtoneTypeName(type)}), 1).show();
        }

    }

    /**
     * Runnable that updateSeekBar posts one second ahead while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable19(this);
    /**
     * Ticker that the audio service receiver starts when playback pauses and stops on play, stop
     * and prepare; onDestroy stops it too.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable25(this));

    /**
     * Row positions are shifted by listPositionOffset to get a playlist index; a negative result
     * plays nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + this.listPositionOffset;
        if (trackIndex >= 0) {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The AdManager check runs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * Transport commands reach the service as intents built from the service's own action names,
     * so the activity never hardcodes them. Play hands the activity playlist over first. Pause and
     * stop do nothing without a service.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            Intent intent;
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    intent = new Intent(this.audioService.getPlayAction(), (Uri) null, this, this.audioService.getClass());
                    // Playback starts at the playlist's current index, or at 0 when there is no
                    // playlist.
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getPauseAction(), (Uri) null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else {
                BaseAdapter pa;
                // Prev and next go to the service only while it plays this playlist. Otherwise
                // they just move the activity playlist's position and redraw the list, and with no
                // playlist a toast appears.
                if (id == R.id.prev) {
                    if (this.isPlayingPlaylist()) {
                        intent = new Intent(this.audioService.getPreviousAction(), (Uri) null, this, this.audioService.getClass());
                        this.startService(intent);
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        pa = (BaseAdapter) this.getListAdapter();
                        if (pa != null) {
                            pa.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else if (id == R.id.next) {
                    if (this.isPlayingPlaylist()) {
                        intent = new Intent(this.audioService.getNextAction(), (Uri) null, this, this.audioService.getClass());
                        this.startService(intent);
                    } else if (this.playlist != null) {
                        this.playlist.next(AdvanceReason.MANUAL);
                        pa = (BaseAdapter) this.getListAdapter();
                        if (pa != null) {
                            pa.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else if (id == R.id.indicator_shuffle_box) {
                    // Toggles by the stored mode: SEQUENTIAL switches to SHUFFLE, and any other
                    // stored mode switches to SEQUENTIAL.
                    if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    } else {
                        this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    }
                } else if (id == R.id.indicator_repeat_box) {
                    // Each tap steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                    // naming the new mode.
                    RepeatMode repeatMode = this.getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    }
                }
            }
        }

    }

    /**
     * Inflates the control bar into its stub, wires the click targets, sets up the action bar,
     * background and list, and restores saved state before obtaining a playlist. When the playlist
     * manager is idle, an expandable playlist is requested from the manager, and the list fills
     * when its broadcast arrives. A plain playlist is built from the track resource arrays and
     * shown at once. While the manager is already loading or expanding, no new request is made,
     * and the spinner shows if it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated control bar keeps the id from its own layout.
            viewStub.setInflatedId(-1);
            View controlView = viewStub.inflate();
            if (controlView == null) {
                viewStub.setVisibility(8);
            } else {
                TextView view = (TextView) controlView.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        // A color the parser rejects leaves the default text color in place.
                        view.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // keep the default text color
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) this.findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) this.findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View view = this.findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = this.findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        if (this.theme == -1) {
            this.theme = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.theme);
        }

        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio123697_background_image);
        }

        view = this.findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(2134061875);
        }

        boolean showingTrackInfo = false;
        // Restores what onSaveInstanceState wrote. A restored pendingItem means a track info fetch
        // was under way, so showingTrackInfo counts as true for the playlist load below.
        if (savedInstanceState != null) {
            showingTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String text = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                showingTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.needsSelectionSync = false;
        // A manager that is already loading or expanding would answer with its own broadcast, so a
        // new request is made only when it is idle.
        if (!Audio123697_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio123697_track_types, R.array.Audio123697_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is one day; while track info is shown, 0 is passed as the age limit
                // instead.
                long maxAge = showingTrackInfo ? 0L : 86400000L;
                this.loadPlaylist(maxAge);
            } else {
                this.playlist = (new PlaylistBuilder(this)).setName("Audio123697/playlist_576087_608504_123697").addTracks(this, R.array.Audio123697_track_files, R.array.Audio123697_track_titles, R.array.Audio123697_track_descriptions, R.array.Audio123697_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
                this.updateListAdapter(listView);
            }
        } else {
            // On a fresh start while the manager is busy, expandability is computed here because
            // there is no saved value; after recreation the saved value is kept.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio123697_track_types, R.array.Audio123697_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Audio123697_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume while this screen
        // is in front.
        this.setVolumeControlStream(3);
        LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
        AdManager.showBanner(this, contentLayout);
        ThemeHelper.apply(this);
        WindowManager windowManager = (WindowManager) this.getSystemService("window");
        Display defaultDisplay = windowManager.getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Stops the ticker and cancels any running info task with interruption allowed, then drops the
     * service reference and the background image's drawables. Unbinding and receiver removal
     * happen in onStop, not here.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (progressTicker != null) {
            progressTicker.stop();
        }
        AudioService audioService = this.audioService;
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable((Drawable) null);
            this.backgroundImage.setBackgroundDrawable((Drawable) null);
            this.backgroundImage = null;
        }

    }

    /**
     * Returns true for items handled here. Items that give false, such as the shuffle entries and
     * the repeat entries without a playlist, pass on to ActionBarHelper.handleOptionsItem and then
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so updateListAdapter can restore
                // it when the expanded playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle entries report false after setting the mode, so the call still
                // reaches ActionBarHelper and the superclass.
                this.setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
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
     * Saves the list position on every pause so the stored scroll matches the last visible state,
     * and resets retainingInstance.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Only an expandable playlist is requested again after a stop. An EXPANDED status triggers a
     * fresh expansion, and SAVED triggers a load with the one-day age limit; any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123697_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Holds the list's saved state in listState until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable("listState");
    }

    /**
     * The held list state is applied once and then dropped, so later resumes keep the current
     * scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    /**
     * Only flags retainingInstance; the returned object is whatever the superclass gives.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every value onCreate reads back, and the keys must match on both sides, including
     * "LastBad7Html". The track info scroll offset is written only while that dialog is showing
     * with a scroll view; otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with a START intent unless a bind is done or under way. It binds the
     * cache service once and registers each receiver not already registered; onStop undoes all of
     * these, so each start pairs with one stop. updateSeekBar runs last with whatever service
     * reference is already held.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.theme);
        this.playerType = PodcastPreferences.getPlayerType(this);
        Intent intent;
        if (!this.serviceConnected && !this.serviceBinding) {
            this.serviceBinding = true;
            intent = new Intent("com.fennora.faridlatrach.audio.action.START", (Uri) null, this, AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            cacheBound = this.bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio123697$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio123697$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            filter = new IntentFilter("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio123697$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        this.updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the metadata task. It then undoes the binds and registrations that onStart made. The cached
     * title view and seek bar are dropped so later lookups find the current views, and the spinner
     * is cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio123697_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        // A completed or still pending connection is unbound; both flags are reset so the next
        // onStart binds again.
        if (this.serviceConnected || this.serviceBinding) {
            this.unbindService(this.audioConnection);
            this.serviceConnected = false;
            this.serviceBinding = false;
        }

        if (cacheBound) {
            this.unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * The share provider gets an intent built now, so it names the track playing when the menu is
     * created. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested before the menu existed is shown once the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider am = (ShareActionProvider) shareItem.getActionProvider();
                if (am != null) {
                    am.setShareHistoryFileName("share_history.xml");
                    am.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each time the menu opens, it checks the shuffle and repeat submenu entries that match the
     * stored modes; a mode outside the three repeat values checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        Object subMenu;
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem;
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    subItem = ((Menu) subMenu).findItem(R.id.shuffle_mode_off);
                } else {
                    subItem = ((Menu) subMenu).findItem(R.id.shuffle_mode_on);
                }

                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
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
                }

                MenuItem subItem = ((Menu) subMenu).findItem(id);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the scroll saved by saveListPosition. When needsSelectionSync is set and both a playlist and
     * a service exist, track 0 starts if the service is idle or paused on another playlist, and
     * the flag is then cleared.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio123697));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int top = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                // Uses the activity's own list view rather than the argument, and falls back to
                // row 0 at offset 0 when nothing was saved.
                this.getListView().setSelectionFromTop(top, offset);
            }

            if (this.needsSelectionSync && this.playlist != null && this.audioService != null) {
                boolean isPlayingPlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || this.audioService.isPaused() && !isPlayingPlaylist) {
                    this.playTrack(0);
                }

                this.needsSelectionSync = false;
            }
        }

    }

    /**
     * Adds entries only for a valid playlist row: track info (group 6) when the item exists, then
     * ringtone (1) on telephony devices, notification sound (2), alarm (3) and share (4) as their
     * flags allow. Each entry's item id is the raw row position, which onContextItemSelected turns
     * back into an index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        int position = info.position + this.listPositionOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dispatches on the entry's group id, with the item id holding the row position, shifted here
     * by listPositionOffset. Groups 1 to 3 set sounds and 4 shares. Group 6 opens the progress
     * dialog that fetches track info. Groups 11 and 12 download a cacheable non-stream item with
     * or without autoplay, and 13 cancels a download. Groups 14 and 15 play. Groups 16 and 17
     * pause or stop only the current track of the playing playlist, 18 rewinds to 0, and 19
     * deletes the cached copy. Unknown groups and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            index += this.listPositionOffset;
            int id = item.getGroupId();
            switch (id) {
                case 1:
                    if (this.ringtoneEnabled) {
                        this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        this.setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                // Share text falls back to the app name through listening_to when
                                // the item yields nothing.
                                String statusText = this.buildNowPlayingText(audioItem);
                                if (statusText.length() == 0) {
                                    statusText = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppName(this, this.theme)});
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", statusText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem item1 = this.playlist.getItem(index);
                        if (item1 != null) {
                            boolean isStream = item1.getType().isLiveStream();
                            // onPrepareDialog reads pendingItem to choose which info task to start
                            // for the progress dialog.
                            this.pendingItem = item1;
                            this.showDialog(PROGRESS_DIALOG);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            // Downloads go through the bound cache service when there is one;
                            // otherwise an intent with the same URI and autoplay choice starts the
                            // cache service directly.
                            if (this.cacheService != null) {
                                this.cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent serviceIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                serviceIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                this.startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            boolean isStream = audioItem.getType().isLiveStream();
                            if (!isStream) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent serviceIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                    serviceIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                    this.startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (this.playlist != null) {
                        AudioCacheService service = this.cacheService;
                        if (service != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                service.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                case 14:
                    this.playTrack(index);
                    break;
                case 15:
                    this.playTrack(index);
                    break;
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        Intent intent = new Intent(this.audioService.getPauseAction(), (Uri) null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        Intent intent = new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean madeProgress = false;
                        // For the track currently playing, the service seeks to 0 and the cached
                        // progress is reset; for any other track, only the cached progress is
                        // reset. The list redraws only when one of these happened.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
                            }

                            madeProgress = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
                            madeProgress = true;
                        }

                        if (madeProgress) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (this.cacheService != null) {
                                this.cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent serviceIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                this.startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * The track info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
     * reach it; the progress dialog is indeterminate, and its cancel goes to
     * CancelTaskDialogListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Object dialog;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, (ViewGroup) null);
                OkFlagListener listener1 = new OkFlagListener(this);
                CancelFlagListener2 listener2 = new CancelFlagListener2(this);
                dialog = (new Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(17039370, listener1).setOnCancelListener(listener2).create();
                break;
            case PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                CancelTaskDialogListener progressListener = new CancelTaskDialogListener(this);
                progressDialog.setOnCancelListener(progressListener);
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return (Dialog) dialog;
    }

    /**
     * For TRACK_INFO_DIALOG, each section (artist, album, year, shoutcast, description) shows its
     * heading, line and text only when its field is non-empty and is hidden otherwise, and a
     * missing title shows track_has_no_title. For PROGRESS_DIALOG, it starts fetching info for
     * pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleTextView.setText(this.trackInfoTitle);
                    } else {
                        titleTextView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View view = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(0);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is applied later through a runnable posted
                            // to the scroll view.
                            scrollView.post(new ScrollToOffsetRunnableAlt(this, scrollView));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }
            }
        } else if (id == PROGRESS_DIALOG) {
            // Live streams get a MetadataTask on their URI, unless the URI equals lastBadHtml, in
            // which case empty info is shown at once. Other items use AssetInfoTask on an asset
            // file descriptor or StreamInfoTask on the URI. When no item is pending,
            // TrackInfoErrorRunnable19 is posted.
            AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    if (this.isNewHtml(item.getUri())) {
                        this.pendingItem = item;
                        PlaybackErrorListener5 listener = new PlaybackErrorListener5(this, item);
                        MetadataTask task = new MetadataTask(listener);
                        this.pendingTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        this.showTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    this.pendingItem = item;
                    TrackInfoLoadCallback2 listener = new TrackInfoLoadCallback2(this, item);
                    // Asset names get the playlist folder prefixed, so folder "music" and file
                    // "a.mp3" open "music/a.mp3"; a null or empty folder leaves the name alone.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        this.pendingTask = assetTask;

                        try {
                            String filename = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }

                            AssetFileDescriptor descriptor = this.getAssets().openFd(filename);
                            assetTask.execute(new AssetFileDescriptor[]{descriptor});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            this.pendingTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ShowTrackInfoRunnable6(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        this.pendingTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new TrackInfoErrorRunnable19(this));
            }
        }

    }

}
