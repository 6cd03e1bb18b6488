/*
 * Shows a playlist built from resource arrays as a list, with play, pause, previous, next, shuffle
 * and repeat controls that drive a bound AudioService, plus an AudioCacheService for downloads.
 * onStart binds both services and registers three broadcast receivers; onStop unbinds them,
 * unregisters the receivers and drops cached views, so these links exist only while the activity
 * is started. A fixed playlist is built straight from the arrays. An expandable one comes from
 * Audio123722_PlaylistManager, which loads or expands it in a service and reports back through
 * broadcasts that the receiver classes turn into calls on this activity's package-private methods.
 * Shuffle and repeat modes persist in a shared preferences file, and the list position is kept in
 * the activity's own preferences.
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

public class Audio123722 extends SherlockListActivity implements View.OnClickListener {

    static boolean sShowInfoEnabled = true;
    /**
     * Static, so every instance shares it; onCreate asks it whether the action bar's home button
     * should act as up for the "list" screen.
     */
    private static HomeAsUpHelper sAnalytics = new HomeAsUpHelper();
    private boolean paused;
    /**
     * Added to adapter positions to get playlist indices in onListItemClick, onCreateContextMenu
     * and onContextItemSelected; context menu entries store the raw adapter position as their item
     * id.
     */
    private int listOffset;
    /**
     * Parcelable scroll state of the list. onSaveInstanceState captures it, onRestoreInstanceState
     * reads it back, and onResume applies it once and then clears it.
     */
    private Parcelable listState;
    private TextView trackTitleView;
    /**
     * The list this activity shows. It is null until onCreate builds it or a PlaylistManager
     * broadcast delivers it. Many methods call matches to compare it with the service's playlist
     * and so decide whether the current playback belongs to this list.
     */
    Playlist playlist = null;
    /**
     * Found lazily and cached; updatePlayPauseButtons shows one of the two and hides the other.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not yet set. onCreate fills it from ActionBarHelper.getThemeId, and it then selects
     * the action bar theme and the app name used in share text.
     */
    int sectionIndex = -1;
    /**
     * The refresh action item from the options menu; it is null before onCreateOptionsMenu runs
     * and whenever the menu has no refresh item.
     */
    private MenuItem refreshItem;
    /**
     * Set when a spinner is requested before refreshItem exists, so onCreateOptionsMenu can start
     * it later. It is carried across recreation as "StartProgressWhenActionReady".
     */
    private boolean refreshSpinning;
    /**
     * Tells onCreateOptionsMenu whether to keep the refresh item; onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * When true, the next refreshListAdapter call that has both a playlist and a service may start
     * track 0, and that call clears the flag; onCreate resets it to false.
     */
    boolean playlistNeedsSync;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTaskSecondary expandTask;
    PlaylistLoader loadingMetadata;
    /**
     * Whether the track arrays describe a playlist that the manager must expand. It chooses the
     * load path in onCreate and gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private PlayerType playerType = PlayerType.STREAM;
    private View trackInfoView;
    private Toast toast = null;
    /**
     * Text for the track info dialog (id 2). setTrackInfo fills these fields, onPrepareDialog
     * shows each part or hides its section when empty, and all of them survive recreation through
     * the saved-state bundle. infoScrollY holds the dialog's scroll offset.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;

    /**
     * True while the track info dialog should be showing; onPrepareDialog fills the dialog's views
     * only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Background task fetching info for pendingItem; onDestroy cancels it and showTrackInfo clears
     * it when results arrive.
     */
    TrackInfoTask2 infoTask;
    /**
     * hasNewHtml compares a stream URI with this value; when they are equal, the info dialog shows
     * empty details instead of fetching again. Saved and restored under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Item whose track info is being fetched. Context menu case 6 sets it before showing dialog 3,
     * and it is saved as "GettingTrackInfo" so a recreated activity knows a fetch was under way.
     */
    AudioItem pendingItem;
    private ImageView backgroundImage;

    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;

	private Audio123722$AudioServiceReceiver audioServiceReceiver;

	private Audio123722$SetRingtoneReceiver ringtoneReceiver;

	private Audio123722$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Connection callbacks for the player and cache services; onStart binds with them and onStop
	 * unbinds them.
	 */
	private ServiceConnection playerConnection = new PlayerConnectionPrimary(this);
	private ServiceConnection playlistConnection = new CacheConnection4(this);
	/**
	 * Holds bindService's return value for the cache service, so onStop unbinds only when that
	 * bind succeeded.
	 */
	private boolean cacheBound = false;

    /**
     * Created along with the activity, so its posted runnables run on the thread that constructed
     * it; track info results and error toasts are delivered through it.
     */
    private final Handler handler = new Handler();

	private int displayRotationValue = -1;

	private boolean notificationEnabled = true;

	private boolean ringtoneEnabled = true;

	/**
	 * Looked up lazily. The receivers write to seekBar and, through setCurrentTimeText, to this
	 * view; they check seekBar for null first.
	 */
	TextView currentTimeView;
	SeekBar seekBar;
	boolean seekBarTracking = false;
	private TextView totalTimeView;

	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing; the
	 * receivers compare it with the no_track string to decide whether to blank the title.
	 */
	String statusText;

	/**
	 * progressTicker makes the current time blink while paused: blinkCurrentTime starts it and
	 * showCurrentTime stops it. timeUpdater is posted on the seek bar to run one second later
	 * while playing.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable33(this));
	Runnable timeUpdater = new ProgressRunnable4(this);
	/**
	 * Null until the player connection supplies it, and null again after onDestroy, so nearly
	 * every use checks it first.
	 */
	AudioService audioService;
	boolean cacheConnected;
	/**
	 * serviceBound marks a live player binding, and bindRequested marks a bindService call that
	 * has not been answered yet. Together they stop onStart and playTrack from binding twice, and
	 * onStop unbinds when either one is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * onStop sets this to null after unbinding; while it is null, the cache actions fall back to
	 * sending intents to AudioCacheService.
	 */
	AudioCacheService cacheService;

    /**
     * Builds the share text for one item as "Title (composer, arranger, lyricist)" using only the
     * names present, then a space and the URI if shareable. Example: title "Song", composer "A",
     * lyricist "L", no arranger gives "Song (A, L)". A non-empty result is passed through
     * R.string.listening_to; a null item or one with no title and no URI gives "".
     */
    private String buildTrackLabel(AudioItem ai) {
        String desc = "";
        if (ai != null) {
            String title = ai.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String composer = ai.getArtist();
                String arranger = ai.getAlbum();
                String lyricist = ai.getYear();
                boolean hasC = ((composer != null) && (composer.length() > 0));
                boolean hasA = ((arranger != null) && (arranger.length() > 0));
                boolean hasL = ((lyricist != null) && (lyricist.length() > 0));
                if (hasC || hasA || hasL) {
                    desc = title + " (";
                    if (hasC) {
                        desc += composer;
                        if (hasA) {
                            desc += ", " + arranger;
                        }
                        if (hasL) {
                            desc += ", " + lyricist;
                        }
                    }
                    else if (hasA) {
                        desc += arranger;
                        if (hasL) {
                            desc += ", " + lyricist;
                        }
                    }
                    else if (hasL) {
                        desc += lyricist;
                    }
                    desc += ")";
                }
                else {
                    desc = title;
                }
                // Only remote items get their URI appended after a space; a local item's label
                // stays as it is.
                if (ai.isRemote()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += ai.getUri();
                }
            }
            else {
                // With no title, the URI alone becomes the label, and this path skips the remote
                // check above, so the URI is not added twice.
                title = ai.getUri();
                if ((title != null) && (title.length() > 0)) {
                    desc = ai.getUri();
                }
            }
        }
        // listening_to is applied last and only to a non-empty label, so callers can test for
        // length 0 to mean there is nothing to describe.
        desc = (desc.length() > 0) ? getString(R.string.listening_to, new Object[] { desc }) : "";
        return desc;
    }

    /**
     * Runs its checks in this order: storage mounted, playlist present, index valid, item not a
     * live stream, and a phone radio for ringtones only. The first failing check shows its own
     * long toast. On success, SetRingtoneService receives the item, the playlist folder and the
     * type, and it reports back through broadcasts to Audio123722$SetRingtoneReceiver. Example: a
     * notification sound on a device with no phone radio passes, while a ringtone there shows
     * unable_to_set_ringtone_on_wifi.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        AudioItem ai;
        // The failure toasts call getSoundTypeLabel, which throws for anything other than the
        // three RingtoneManager types, so ringtoneType must be one of those three.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    ai = playlist.getItem(trackIndex);
                }
                else {
                    ai = null;
                }
                if (ai != null) {
                    if (ai.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (hasPhone() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", ai);
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
                    getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager service's LOAD action for the saved playlist file and passes maxAgeMillis
     * as the MAX_AGE_MILLISECS extra. onCreate passes 0 when track info is pending and one day
     * otherwise; onRestart passes one day. The answer arrives in
     * Audio123722$PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * second one leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123722.PlaylistManager.action.LOAD", null,
                Audio123722.this, Audio123722_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123722_playlist.json");
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Does nothing for a null list view. It creates the PlaylistAdapter on first use and
     * afterwards only hands it the current playlist, so the list keeps a single adapter across
     * reloads. The scroll position restored here is the listIndex and listTop pair that
     * savePosition writes, both 0 on a first run.
     */
    @SuppressWarnings("deprecation")
    void refreshListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio123722.this, playlist, R.layout.audio_list_row_audio123722));
            }
            else {
                PlaylistAdapter sla = (PlaylistAdapter)getListAdapter();
                if (sla != null) {
                    sla.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // One-time start after a load: plays track 0 when the service is idle, or when it is
            // paused and holds a different list. The flag is cleared whether or not
            // playback started.
            if (playlistNeedsSync && (playlist != null) && (audioService != null)) {
                boolean match = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !match)) {
                    playTrack(0);
                }
                playlistNeedsSync = false;
            }
        }
    }

    // Fills the track info fields, adding the Shoutcast status when it is known.
    void setTrackInfo(AudioItem item, LoadedTrack track) {
        // The != against LoadedTrack.empty() compares references, so only that shared instance
        // counts as having no metadata.
        if ((track != null) && (track != LoadedTrack.empty())) {
            String newline = System.getProperty("line.separator");
            if (track.getSongTitle().length() > 0) {
                // With a song title, the dialog title becomes the item title, two line separators,
                // then the song: "Radio", an empty line, then "Song".
                infoTitle = item.getTitle() + newline + newline + track.getSongTitle();
            }
            else {
                infoTitle = item.getTitle();
            }
            // A non-zero status reads as online and zero as offline; the listener counts and the
            // bitrate each become a formatted string resource on a line of its own.
            infoShoutcast = new StringBuilder()
                    .append((track.getStatus() != 0) ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            track.getCurrentListeners(), track.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, track.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, track.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, track.getBitrate()))
                    .toString();
        }
        else {
            infoTitle = item.getTitle();
            infoShoutcast = "";
        }
        // Artist, album and year are cleared on both paths, so onPrepareDialog hides those
        // sections after every fetch.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.getDescription();
    }

    /**
     * Clears infoTask and pendingItem so that a later onSaveInstanceState no longer records a
     * fetch in progress. It then hands the item and the result to TrackPlayRunnablePrimary through
     * the handler instead of running it inside the caller.
     */
    @SuppressWarnings("deprecation")
    void showTrackInfo(AudioItem audioItem, LoadedTrack track) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackPlayRunnablePrimary(this, audioItem, track));
        }
    }

    /**
     * Every mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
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
     * Shuffles the local playlist, then the service's playlist only when its order differs from
     * the local one. If both share one order, whether the same object or not, there is just one
     * shuffle. The mode is stored under PLAYLIST_MODE in "com.fennora.faridlatrach.AudioActivity", where
     * getPlaylistMode reads it. A null or empty announcement skips the toast, as the menu path
     * does.
     */
    private void setPlaylistMode(PlaylistMode mode, String announcement) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // Starts as true so that the service's list is still shuffled when there is no
                // local playlist.
                boolean different = true;
                if (playlist != null) {
                    different = !p.hasSameOrder(playlist);
                }
                if (different) {
                    p.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // getPlaylistMode reads this same file and key, so the new mode is what later lookups
        // return.
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((announcement != null) && (announcement.length() > 0)) {
            showToast(announcement);
        }
    }

    /**
     * Maps each repeat mode to its icon; any other value falls back to the off icon.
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
     * Tells the service directly, sets the local playlist, then updates the indicator and the
     * REPEAT_MODE preference that getRepeatMode reads. Menu calls pass a null announcement and
     * show no toast; the indicator box passes a string and shows it.
     */
    private void setRepeatMode(RepeatMode mode, String announcement) {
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
        if ((announcement != null) && (announcement.length() > 0)) {
            showToast(announcement);
        }
    }

    /**
     * Pause is shown only when playing is true and this activity's playlist matches the service's;
     * otherwise play is shown. So a service playing another list still leaves play visible here.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean forThisPlaylist = false;
        if (playing) {
            if (isPlayingPlaylist()) {
                forThisPlaylist = true;
            }
        }
        final boolean forList2 = forThisPlaylist;
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (forList2) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (forList2) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a connected cache service, a non-empty URI, and an existing file at the cache
     * path the service gives for that URI.
     */
    boolean isCached(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Null gives false. Any other value counts as new unless it equals lastBadHtml, so while
     * lastBadHtml is null every non-null value is new.
     */
    boolean hasNewHtml(String html) {
        return (html != null)
                && ((lastBadHtml == null) || !lastBadHtml.equals(html));
    }

    /**
     * Sets the local index first, then pushes the whole playlist to the service, turns autoplay
     * off and starts the service's play action with the index. The item is read through the list
     * adapter, so the adapter must already be set and selectedPosition must be an adapter
     * position. Clearing trackTitleView makes the next updateSeekBar take the title from the
     * service. Before the service is bound, the same intent is used to bind; once bound, the seek
     * bar refreshes at once.
     */
    @SuppressWarnings("deprecation")
    void playTrack(int selectedPosition) {
        if (playlist != null) {
            playlist.setCurrentIndex(selectedPosition);
        }
        AudioItem ai = (AudioItem)getListAdapter().getItem(selectedPosition);
        if (ai != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Audio123722.this, audioService.getClass());
                intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", selectedPosition);
                startService(intent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands the loaded playlist to the service, keeping its current track when the lists match.
    void syncServicePlaylist(Playlist loaded) {
        // Nothing happens without a service or a loaded list. Apart from the early return below,
        // the service's playlist ends up replaced by loaded.
        if ((audioService != null) && (loaded != null)) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                // If the service holds the very playlist this activity had, the index is left
                // alone and only the player state is copied.
                if (!current.isSameAs(playlist)) {
                    // A service list that is neither this activity's nor a match for the loaded
                    // one makes the method return without touching the service.
                    if (!current.matches(loaded)) {
                        return;
                    }
                    int position = current.getCurrentIndex();
                    // The service's own index is trusted only when its item is the one playing.
                    // Otherwise the playing item is looked up in loaded, first as an item and then
                    // by URI; with nothing playing, the position is -1.
                    if ((position == -1)
                            || !AudioItem.isSame(current.getItem(position), audioService.getCurrentItem())) {
                        AudioItem playing = audioService.getCurrentItem();
                        if (playing != null) {
                            position = loaded.indexOf(playing);
                            if (position == -1) {
                                position = loaded.indexOfUri(playing.getUri());
                            }
                        }
                        else {
                            position = -1;
                        }
                    }
                    // An invalid position, such as -1 when the playing item is not in loaded,
                    // leaves loaded's index unchanged.
                    if (loaded.isValidIndex(position)) {
                        loaded.setCurrentIndex(position);
                    }
                }
                loaded.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(loaded);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast so that quick successive mode changes replace its text instead of queueing
     * new toasts; null or empty text shows nothing.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

	/**
	 * Only RINGTONE, NOTIFICATION and ALARM map to labels; any other type throws
	 * IllegalArgumentException, which setAsSound does not catch.
	 */
	private String getSoundTypeLabel(int ringtoneType) {
        String label = null;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Unlike trackTitleView and seekBar, onStop does not clear currentTimeView, so this method
     * keeps writing to the view it found first.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Builds an empty playlist with the stored modes, publishes it as the manager's current
     * playlist, and starts the EXPAND action with the four track resource arrays and a request to
     * save afterwards. The result arrives as PLAYLIST_EXPANDED or as an ERROR broadcast with
     * ERROR_EXPANDING status, and either one hides the spinner shown here. If the builder returns
     * null, a toast appears and the existing list is redrawn instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123722.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio123722_PlaylistManager.class);
        Playlist p2 = 
            new PlaylistBuilder(this)
                .setName("Audio123722/playlist_576087_608504_123722")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (p2 != null) {
            Audio123722_PlaylistManager.setCurrentPlaylist(p2);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio123722_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio123722_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio123722_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio123722_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123722_playlist.json");
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * statusText changes even when the view is missing, so the receivers and onSaveInstanceState
     * see the latest title; the view is looked up again after onStop clears it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * When preferences exist, the stored name is used, or OFF when none is stored, so the playlist
     * and service fallbacks apply only if getSharedPreferences returns null. A stored name that is
     * not a RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default; an unknown
     * stored name throws as well.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
     * Writes to this activity's own preferences from getPreferences, separate from the shared
     * "com.fennora.faridlatrach.AudioActivity" file. It also records player state and current track
     * whenever a playlist exists.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View first = getListView().getChildAt(0);
        // getTop of the first visible child is its pixel offset, negative when it is partly
        // scrolled off; with no children the offset is 0. refreshListAdapter feeds it back to
        // setSelectionFromTop.
        int listTop = (first == null) ? 0 : first.getTop();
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
     * True only when the service exists, this activity has a playlist and the two match; the
     * receivers rely on it to skip broadcasts meant for another list.
     */
    final boolean isPlayingPlaylist() {
        boolean match = (audioService != null)
                && (playlist != null)
                && (playlist.matches(audioService.getPlaylist()));
        return match;
    }

    /**
     * Stops the blinking and leaves the time visible; currentTimeView must already have been
     * found, because this method does not look it up.
     */
    void showCurrentTime() {
        if ((progressTicker != null) && (currentTimeView != null)) {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes a phone radio when no TelephonyManager is returned, which keeps the ringtone option
     * available.
     */
    private boolean hasPhone() {
        boolean hasPhone = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            hasPhone = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasPhone;
    }

    /**
     * Prefers what the service is playing: its now-playing text wrapped in listening_to unless it
     * is the no_track placeholder, followed by the URI for remote items. Without a service track,
     * it labels the playlist's current item through buildTrackLabel. If everything is still empty,
     * it shares listening_to with the app name. Example: a remote stream with now-playing text
     * "Song" shares the listening_to text for "Song", a space and the stream URI.
     */
    private Intent createShareIntent() {
        String desc = "";
        if ((audioService != null) && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, new Object[] { title });
            }
            AudioItem ai2 = audioService.getCurrentItem();
            if ((ai2 != null) && ai2.isRemote()) {
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += ai2.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            desc = buildTrackLabel(playlist.getCurrentItem());
        }
        if (desc.length() == 0) {
            desc = getString(R.string.listening_to,
                    new Object[] {
                            ActionBarHelper.getAppName(this, sectionIndex)
                    });
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, desc);

        return intent;
    }

    /**
     * With the menu item present, the spinner shows now and the pending flag clears; otherwise
     * refreshSpinning records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        }
        else {
            refreshSpinning = true;
        }
    }

    /**
     * Rewinds to zero and writes "0:00", looking the bar up again if onStop cleared it.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Also clears refreshSpinning, so a later menu rebuild does not restart the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Looks the bar up on every call because onStop clears the field, and enables it only while
     * the service plays this activity's list. A position or duration of -1 shows as 0 and "0:00".
     * While playing, timeUpdater is posted one second (1000 ms) later. The change listener is
     * installed again on each call, and the play and pause buttons follow isPlaying.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title comes from the service only when the view reference was dropped,
                    // as playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentTime = audioService.getPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTimeText(TimeFormatter.format(currentTime));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(timeUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekListenerPrimary(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The intent carries only the file name; the playlist reaches the manager through
     * setCurrentPlaylist, which must run before startService. The PLAYLIST_SAVED broadcast that
     * may follow gets no handling in the receiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123722.PlaylistManager.action.SAVE", null,
                Audio123722.this, Audio123722_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123722_playlist.json");
        Audio123722_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void blinkCurrentTime() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Both icons come from the stored preferences, not from the playlist objects.
     */
    void updateModeIndicators() {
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

    /**
     * Routes the control buttons by view id. Play pushes the playlist to the service and plays
     * from the playlist's current index, or from 0 without a playlist. Previous and next go to the
     * service only while it plays this list; otherwise they just move the local index and redraw,
     * without starting playback.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Audio123722.this, audioService.getClass());
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Audio123722.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audio123722.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Audio123722.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter ad = (BaseAdapter)getListAdapter();
                    if (ad != null) {
                        ad.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Audio123722.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter ad = (BaseAdapter)getListAdapter();
                    if (ad != null) {
                        ad.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as on, so a click then turns shuffle off.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Each click moves from OFF to ONE_TRACK, then to ALL_TRACKS, then back to OFF,
                // and announces the new mode.
                switch (mode) {
                    case OFF:
                    	setRepeatMode(RepeatMode.ONE_TRACK,
    							getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Item ids carry the adapter position and group ids choose the action. onCreateContextMenu
     * adds groups 1 to 4 and 6, and the remaining groups are playback and cache commands. Every
     * known group reports the item as handled even when its own checks skip the work; unknown
     * groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int selectedPosition = item.getItemId();
        if (selectedPosition != -1) {
            selectedPosition += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(selectedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem ai = playlist.getItem(selectedPosition);
                            if (ai != null) {
                                String desc = buildTrackLabel(ai);
                                if (desc.length() == 0) {
                                    desc = getString(R.string.listening_to,
                                    		ActionBarHelper.getAppName(this, sectionIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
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
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Opens progress dialog 3, whose onPrepareDialog starts the info fetch for
                // pendingItem.
                case 6:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(selectedPosition);
                        if (ai != null) {
                            ai.getType().isLiveStream();
                            pendingItem = ai;
                            showDialog(3);
                        }
                    }
                    break;
				// 11 and 12 download a cacheable, non-live item, passing true and false
				// respectively both as download's last argument and as the AUTOPLAY extra. Without
				// a connected cache service, the request goes to AudioCacheService as a DOWNLOAD
				// intent.
				case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedPosition);
                        if ((audioItem != null) && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedPosition);
                        if ((audioItem != null) && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs a connected cache service and has no intent fallback.
                case 13:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            String uri = audioItem.getUri();
                            cacheService.cancelDownload(uri);
                        }
                    }
                    break;
                case 14:
                    playTrack(selectedPosition);
                    break;
                case 15:
                    playTrack(selectedPosition);
                    break;
                // Pause and stop act only when the row is the current track of the list the
                // service is playing.
                case 16:
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedPosition)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, Audio123722.this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedPosition)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, Audio123722.this, audioService.getClass()));
                    }
                    break;
                // Rewinds the row. If it is the current track of the service's list, playback
                // seeks to 0 and its cached progress resets; for any other row, only the cached
                // progress resets, which needs a cache service. The list is redrawn only when one
                // of these happened.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(selectedPosition), 0);
                            }
                            changed = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(selectedPosition), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter ad = (BaseAdapter)getListAdapter();
                            if (ad != null) {
                                ad.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy through the service, or with a DELETE intent when the
                // service is not connected.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the layout and controls, wires the click listeners, themes the action bar, restores
     * saved state, and then decides how the playlist arrives; service binding and receivers are
     * left to onStart.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView title = (TextView)inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // If ColorParser rejects the value, the title keeps the color its layout
                        // gives it.
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Use default color.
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
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View boxView = findViewById(R.id.indicator_shuffle_box);
        if (boxView != null) {
            boxView.setOnClickListener(this);
        }
        boxView = findViewById(R.id.indicator_repeat_box);
        if (boxView != null) {
            boxView.setOnClickListener(this);
        }

        if (sectionIndex == -1) {
            sectionIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, 
            		sAnalytics.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, sectionIndex);
        }

        ListView lv = this.getListView();
        this.registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123722_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean haveInfo = false;
        // Restores the dialog, title and refresh state written by onSaveInstanceState; a saved
        // pendingItem means an info fetch was under way.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String temp = "got mLastBad7Html: " + lastBadHtml;
            AudioItem item = savedInstanceState.getParcelable("GettingTrackInfo");
            if (item != null) {
                pendingItem = item;
                haveInfo = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        playlistNeedsSync = false;
        // If the manager is already loading or expanding, its broadcast will deliver the playlist,
        // so nothing new starts here. Otherwise an expandable list is loaded from its saved file,
        // with a max age of 0 when track info is pending or showing and one day (24*60*60*1000 =
        // 86,400,000 ms) otherwise. A fixed list is built straight from the arrays.
        if (!Audio123722_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this, 
                        R.array.Audio123722_track_types,
                        R.array.Audio123722_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = (showingTrackInfo || haveInfo) ? 0 : (24 * 60 * 60 * 1000);
                loadPlaylist(maxAge);
            }
            else {
                playlist =
                    new PlaylistBuilder(this)
                        .setName("Audio123722/playlist_576087_608504_123722")
                        .addTracks(this,
                                R.array.Audio123722_track_files,
                                R.array.Audio123722_track_titles,
                                R.array.Audio123722_track_descriptions,
                                R.array.Audio123722_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                refreshListAdapter(lv);
            }
        }
        else {
            // A restored instance already carries these flags; only a fresh start computes them.
            if (savedInstanceState == null) {
                playlistExpandable =
                    needRefreshAction =
                        Playlist.isExpandable(this, 
                                R.array.Audio123722_track_types,
                                R.array.Audio123722_track_files);
            }
            // Shows the spinner again for an expansion that is still running.
            if (Audio123722_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotationValue = display.getRotation();
        }
    }

    /**
     * Each entry stores adapterInfo.position, not the playlist index, as its item id, and
     * onContextItemSelected adds listOffset back. The groups are 6 track info, 1 ringtone, 2
     * notification, 3 alarm and 4 share. Rows outside the playlist get no entries, the info entry
     * needs a non-null item, and the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int longClickIndex = adapterInfo.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(longClickIndex)) {
            AudioItem ai = playlist.getItem(longClickIndex);
            if (ai != null) {
                menu.setHeaderTitle(ai.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialog 0 (about), 2 (the track info box) and 3 (the indeterminate progress shown
     * while info loads). showDialog builds each id once and reuses it, so the content for each
     * showing is filled in onPrepareDialog; trackInfoView is kept for that purpose.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
            case 0:
                dlg = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dlg =
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok,
                                new ClickDismissSecondary(this))
                        .setOnCancelListener(new CancelDismissSecondary(this))
                        .create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                dlg = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelStopSecondary(this));
                break;
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    /**
     * The share provider gets its intent once, here, from the state at the time the menu is
     * created. refreshItem is captured only when the refresh action is wanted, and a spinner
     * requested earlier through refreshSpinning starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareAction =
                        (ShareActionProvider)item.getActionProvider();
                if (shareAction != null) {
                    shareAction.setShareHistoryFileName("share_history.xml");
                    shareAction.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch, stops the blinking ticker and drops the service and background
     * image; unbinding and receiver removal are handled in onStop.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService temp = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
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
     * A plain tap plays the row at once through playTrack.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int selectedPosition = listOffset + position;
        if (selectedPosition >= 0) {
            playTrack(selectedPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Ids this switch leaves unhandled, the shuffle items among them since their result stays
     * false, are passed on to ActionBarHelper.handleOptionsItem and then to the superclass. Repeat
     * items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audio123722.this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // Saves the scroll position first, so refreshListAdapter can restore it once the
                // expanded list arrives.
                savePosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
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
            // Shows the no_current_track toast whether or not a playlist exists.
            case R.id.goto_current_track:
                if (playlist != null) {
                	AudioService playingService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        if (result || ActionBarHelper.handleOptionsItem(this, item)) {
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Stores the scroll position, player state and current track each time the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        savePosition();
        paused = false;
    }

    /**
     * Dialog 2 shows artist, album, year, Shoutcast and description, each with its heading and
     * divider, only when that text is non-empty; an empty title shows track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText =
                        (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((infoTitle != null) && (infoTitle.length() > 0)) {
                        titleText.setText(infoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView infoText =
                        (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((infoArtist != null) && (infoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoArtist);
                        infoText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                infoText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((infoAlbum != null) && (infoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoAlbum);
                        infoText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                infoText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((infoYear != null) && (infoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoYear);
                        infoText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                infoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((infoShoutcast != null) && (infoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoShoutcast);
                        infoText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                infoText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((infoDescription != null) && (infoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoDescription);
                        infoText.setVisibility(View.VISIBLE);
                        ScrollView sv =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted on the scroll view's queue, so ScrollRunnableSecondary runs
                            // after this pass over the views has finished.
                            sv.post(new ScrollRunnableSecondary(this, sv));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                final boolean isStream = audioItem.getType().isLiveStream();
                if (isStream) {
                    if (hasNewHtml(audioItem.getUri())) {
                        pendingItem = audioItem;
                        PlayerListener loadAudioInfoCallback =
                            new PlayerListener(this, audioItem);
                        MetadataTask t = new MetadataTask(loadAudioInfoCallback);
                        infoTask = t;
                        t.execute(audioItem.getUri());
                    }
                    else {
                        showTrackInfo(audioItem, LoadedTrack.empty());
                    }
                }
                else {
                    pendingItem = audioItem;
                    TrackInfoHandlerSecondary loadStreamInfoCallback =
                        new TrackInfoHandlerSecondary(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(loadStreamInfoCallback);
                        infoTask = assetTask;
                        try {
                            String fromUri = audioItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder: folder "audio" with
                            // URI "a.mp3" opens "audio/a.mp3". A null or empty folder leaves the
                            // URI as it is.
                            if ((folder != null) && !"".equals(folder)) {
                                fromUri = folder + '/' + fromUri;
                            }
                            assetTask.execute(getAssets().openFd(fromUri));
                        }
                        catch (IOException ioe) {
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                        new PlayTrackSecondary(this, audioItem));
                            }
                        }
                    }
                    else {
                        StreamInfoTask streamTask = new StreamInfoTask(loadStreamInfoCallback);
                        infoTask = streamTask;
                        streamTask.execute(audioItem.getUri());
                    }
                }
            }
            else {
                // Without a pending item, an error toast is posted instead.
                if (handler != null) {
                    handler.post(new TrackErrorToastSecondary(this));
                }
            }
        }
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int submenuId =
                        (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = submenu.findItem(submenuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                int submenuId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        submenuId = R.id.repeat_mode_off; break;
                    case ONE_TRACK:
                        submenuId = R.id.repeat_mode_single;  break;
                    case ALL_TRACKS:
                        submenuId = R.id.repeat_mode_all; break;
                    default:
                        submenuId = R.id.repeat_mode_off; break;
                }
                item = submenu.findItem(submenuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable lists, asks the manager for its status: EXPANDED runs expansion again, SAVED
     * reloads the file with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123722_PlaylistManager.getStatus(this);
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
        // Used in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @SuppressWarnings("deprecation")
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
		 paused = true;
	        return super.onRetainNonConfigurationInstance();
	}

    /**
     * These keys must match the reads in onCreate, "LastBad7Html" included. The info scroll offset
     * is written only while the dialog is showing, so otherwise onCreate reads its default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", infoTitle);
        savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
        savedInstanceState.putString("TrackInfoArtist", infoArtist);
        savedInstanceState.putString("TrackInfoYear", infoYear);
        savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", infoDescription);
        savedInstanceState
                .putBoolean("StartProgressWhenActionReady", refreshSpinning);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service with the START action unless a bind is live or pending, binds the
     * cache service, and registers the three receivers whose fields are null. onStop reverses all
     * of this and sets the fields to null, pairing each register with one unregister.
     * updateSeekBar runs last, and while the service is still unconnected it disables the bar.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(),
				sectionIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent i = new Intent("com.fennora.faridlatrach.audio.action.START", null, Audio123722.this, AudioService.class);
            i.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(i, playerConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio123722$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio123722$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio123722$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable list unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Audio123722_PlaylistManager.isSavingOrExpanding(this)) {
	            savePlaylist();
            }
        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // Unbinds once a bind has been requested, even before the connection arrives.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(playlistConnection);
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

        // Dropped so the next start looks these views up again.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner together with its pending flag.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService as = audioService;
    }
}
