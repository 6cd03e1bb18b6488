/*
 * Shows one fixed playlist as a list with transport buttons, a seek bar and repeat and shuffle
 * indicators, and drives playback through AudioService. Commands go to the service as startService
 * intents built from its action names. Broadcasts from the service, Audio123803_PlaylistManager
 * and SetRingtoneService come back to receivers that onStart registers and onStop removes. The
 * playlist is either built directly from resource arrays or, when expandable, loaded, expanded and
 * saved by the playlist manager, which is handed the playlist through its static current playlist.
 * Repeat and shuffle modes live in shared preferences and are read back on each query.
 */
package com.fennora.faridlatrach;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * The receivers in this package read and replace the playlist, audioService, statusText and
 * seekBar fields directly, so these fields are shared state between the activity and its broadcast
 * handlers.
 */
public class Audio123803
extends SherlockListActivity
implements View.OnClickListener
{
  // DESCRIBE ITEM
  private String describeItem(AudioItem item)
  {
    // Builds the title followed by the non-empty artist, album and year, in parentheses and
    // separated by commas. For title "T", an empty artist, album "B" and year "C", it yields "T
    // (B, C)". When all three are empty it stays "T". Remote items then get a space and their uri
    // appended.
    String s = "";
    if ((item != null))
    {
      s = item.getTitle();
      if ((s != null) && (s.length() > 0))
      {
        String quality, bitrate, extra;
        boolean hasQuality, hasBitrate, hasExtra;

        quality = item.getArtist();
        hasQuality = (quality != null) && (quality.length() > 0);

        bitrate = item.getAlbum();
        hasBitrate = (bitrate != null) && (bitrate.length() > 0);

        extra = item.getYear();
        hasExtra = (extra != null) && (extra.length() > 0);

        if (hasQuality || hasBitrate || hasExtra)
        {
          s = s + " (";

          if (hasQuality)
          {
            s = s + quality;
            if (hasBitrate)
            {
              s = s + ", " + bitrate;
            }

            if (hasExtra)
            {
              s = s + ", " + extra;
            }
          }
          else if (hasBitrate)
          {
            s = s + bitrate;
            if (hasExtra)
            {
              s = s + ", " + extra;
            }
          }
          else if (hasExtra)
          {
            s = s + extra;
          }
          s = s + ")";
        }

        if (item.isRemote())
        {
          if (s.length() > 0)
          {
            s = s + " ";
          }
          s = s + item.getUri();
        }
      }
      else
      {
        // Without a title the uri alone is described. A null or empty uri leaves the result empty,
        // so no listening_to wrapper is added.
        s = item.getUri();
        if ((s != null) && (s.length() > 0))
        {
          s = item.getUri();
        }
        else
        {
          s = "";
        }
      }
    }
    else
    {
      s = "";
    }

    // An empty description stays empty, so callers can fall back to their own text.
    return (s.length() > 0) ? getString(R.string.listening_to, s) : "";
  } // describeItem()

  /**
   * Dialog ids for showDialog. Opening TRACK_INFO_PROGRESS_DIALOG makes onPrepareDialog start the
   * info fetch. TRACK_INFO_DIALOG then shows the trackInfo fields filled by that fetch.
   */
  protected static final int
    ABOUT_DIALOG = 0,
    TRACK_INFO_DIALOG = 2,
    TRACK_INFO_PROGRESS_DIALOG = 3;

  // Context menu groups.
  private static final int
    MENU_CONTEXT_RINGTONE_ID = 1,
    MENU_CONTEXT_NOTIFICATION_ID = 2,
    MENU_CONTEXT_ALARM_ID = 3,
    MENU_CONTEXT_SHARE_ID = 4,
    MENU_CONTEXT_TRACK_INFO_ID = 6,
    MENU_CONTEXT_SAVE_PLAY_ID = 11,
    MENU_CONTEXT_SAVE_PLAY_WHEN_PLAYED_ID = 12,
    MENU_CONTEXT_CANCEL_DOWNLOAD = 13,
    MENU_CONTEXT_PLAY_ID = 14,
    MENU_CONTEXT_PLAY_NOW_ID = 15,
    MENU_CONTEXT_PAUSE_ID = 16,
    MENU_CONTEXT_STOP_ID = 17,
    MENU_CONTEXT_CLEAR_PROGRESS_ID = 18,
    MENU_CONTEXT_DELETE_ID = 19;

  /**
   * Kept across recreation. While it is set, onCreate asks for the playlist with a zero max age,
   * and onPrepareDialog fills the track info dialog.
   */
  boolean
    showingTrackInfo;
  /**
   * The uri that isNewHtml compares against. A live stream whose uri equals it skips the metadata
   * fetch and reports an empty result. Saved in instance state under LastBad7Html.
   */
  volatile String
    lastBadHtml;
  /**
   * The item whose info is being fetched. The track info menu entry sets it, and postTrackInfo or
   * a failed asset open clears it. It is saved in instance state, so onCreate can tell that a
   * fetch was under way and request the playlist with a zero max age.
   */
  AudioItem
    pendingItem;
  /**
   * The running info task. onDestroy cancels it, and postTrackInfo drops it once a result is
   * delivered.
   */
  TrackInfoTask2
    infoTask;
  private View
    trackInfoView;
  int
    trackInfoScrollY;
  /**
   * Text for the track info dialog. onPrepareDialog hides the heading, divider and text of each
   * section whose value is null or empty, and onSaveInstanceState keeps all six strings.
   */
  String
    trackInfoTitle,
    trackInfoAlbum,
    trackInfoArtist,
    trackInfoYear,
    trackInfoShoutcast,
    trackInfoDescription;

  static boolean
    enabledFlag = true;

  /**
   * -1 until onCreate resolves it through ActionBarHelper. The value also picks the app name used
   * as the share text fallback.
   */
  int
    themeId = -1;

  private static HomeAsUpHelper
    homeAsUpHelper = new HomeAsUpHelper();

  /**
   * Reloaded from PodcastPreferences on every onStart.
   */
  private PlayerType
    playerType = PlayerType.STREAM;
  private Toast
    toast = null;
  /**
   * The three receiver fields are non-null only while registered. onStart creates and registers
   * each one only if its field is null, and onStop unregisters and clears it, so none is
   * registered twice.
   */
  private Audio123803$PlaylistManagerReceiver
    playlistManagerReceiver;
  private Audio123803$AudioServiceReceiver
    audioServiceReceiver;
  private Audio123803$SetRingtoneReceiver
    ringtoneReceiver;
  /**
   * bound and bindRequested together stop onStart from binding a second time. onStop unbinds when
   * either one is set and then clears both.
   */
  boolean
    bound = false;
  /**
   * The ringtone, notification, alarm and share flags gate both the context menu entries and their
   * handlers. needRefreshAction decides whether the refresh menu item is kept. playlistExpandable
   * selects the manager-based load, expand and save path.
   */
  private boolean
    bindRequested = false,
    ringtoneEnabled = true,
    notificationEnabled = true,
    alarmEnabled = true,
    shareEnabled = true,
    shareMenuEnabled = true,
    needRefreshAction,
    playlistExpandable;
  /**
   * The list view's scroll state from onSaveInstanceState. onResume applies it once and then
   * clears it.
   */
  private Parcelable
    listState;
  /**
   * Null when the menu has no refresh item or has not been created yet. The progress indicator is
   * shown as this item's action view.
   */
  private MenuItem
    refreshMenuItem;
  boolean
    pendingFlag = false;
  /**
   * progressPending records a progress request made while refreshMenuItem was null, so that
   * onCreateOptionsMenu can show the spinner later. It is also kept in instance state.
   */
  private boolean
    progressPending,
    retainingConfig;
  AudioService
    audioService;
  AudioCacheService
    cacheService;

  /**
   * The handler is created along with the activity, so runnables posted to it, such as track info
   * results, run on the thread that created the activity.
   */
  private final Handler
    handler = new Handler();

  /**
   * listOffset is added to list positions to turn them into playlist indexes in clicks and context
   * menus. lastRotation is read from the display in onCreate.
   */
  private int
    lastRotation = -1,
    listOffset;

  TextView
    timeCurrentView;
  private TextView
    timeTotalView;
  SeekBar
    seekBar;
  private ImageView
    backgroundImage;
  Playlist
    playlist;
  PlaylistLoader
    pendingExpand;
  boolean
    cacheConnected;
  private TextView
    trackTitleView;
  /**
   * The last text passed to setTrackTitle, kept even when no title view was found. The receiver
   * compares it with no_track before blanking the title.
   */
  String
    statusText;
  /**
   * onStop cancels and clears this task.
   */
  private CacheStateRefreshTask
    metadataTask;
  /**
   * Looked up lazily. When both buttons are found, updatePlayPauseButtons shows one and hides the
   * other.
   */
  private ImageButton
    playButton,
    pauseButton;

  /**
   * The same connection object binds in onStart and playTrack and unbinds in onStop.
   */
  private ServiceConnection
    audioConnection = new Audio123803AudioServiceConnection(this);

  private ServiceConnection
    cacheConnection = new Audio123803CacheServiceConnection(this);
  private boolean
    cacheBound = false;

  /**
   * The ticker runs while the service is paused. showCurrentTime and onDestroy stop it.
   */
  ProgressTicker2
    progressUpdater = new ProgressTicker2(new TimeBlinkCallback(this));

  /**
   * updateSeekBar posts this on the seek bar one second ahead, and only while the service reports
   * isPlaying().
   */
  Runnable
    seekUpdater = new SeekUpdateRunnable(this);

  /**
   * When set, the next refreshList starts track 0 if the service is idle or paused on another
   * playlist, and then clears the flag. onCreate resets it to false.
   */
  boolean
    needsRefresh;

  /**
   * Asks SetRingtoneService to install a playlist track as a ringtone, notification or alarm
   * sound. Mounted external storage is required. Live streams (getType().isLiveStream()) get the
   * live-stream message. A ringtone is refused on devices without telephony. type must be one of
   * the three RingtoneManager types, or getSoundTypeName throws while building the messages.
   */
  private void setAsSound(int itemPosition, int type)
  {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem item = null;
        // The item is fetched only when isValidIndex(itemPosition) holds. Otherwise it stays null
        // and the
        // error toast is shown.
        if (playlist.isValidIndex(itemPosition))
        {
          item = playlist.getItem(itemPosition);
        }
        if (item != null)
        {
          // Live streams are refused before the telephony check, and the message names the
          // requested sound type.
          if (item.getType().isLiveStream())
          {
            Toast.makeText
            (this,
             getString
             (R.string.unable_to_set_live_stream,
              getSoundTypeName(type)),
             Toast.LENGTH_LONG)
             .show();
          }
          else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText
            (this,
             R.string.unable_to_set_ringtone_on_wifi,
             Toast.LENGTH_LONG)
             .show();
          }
          else
          {
            // The service gets the item, the playlist's folder and the sound type. Results come
            // back as the two actions that ringtoneReceiver listens for.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
            intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText
          (this,
           R.string.error_could_not_get_selected_item,
           Toast.LENGTH_LONG)
           .show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
        .show();
      }
    }
    else
    {
      // Without mounted external storage, nothing else is checked. This message also names the
      // sound type, so an invalid type throws here as well.
      Toast.makeText
      (this,
       getString
       (R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
       Toast.LENGTH_LONG)
       .show();
    }
  }

  private void requestPlaylistLoad(long maxAge)
  {
    // Asks the playlist manager to load the saved playlist file, passing maxAge under
    // MAX_AGE_MILLISECS. Callers use 86400000, which is one day in milliseconds, or 0. The
    // manager's replies reach playlistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    Intent intent = new Intent("com.fennora.faridlatrach.Audio123803.PlaylistManager.action.LOAD",
        null,
        this,
        Audio123803_PlaylistManager.class);
    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                    "Audio123803_playlist.json");
    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  void refreshList(ListView listView)
  {
    if (listView != null)
    {
      // The adapter is created once. Later calls only swap in the current playlist, which may be a
      // different object after a load or expand.
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this,
                                                            playlist,
                                                            R.layout.audio_list_row_audio123803));
      }
      else
      {
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null)
        {
          listAdapter.setPlaylist(playlist);
        }
      }

      // Restores the scroll position that saveListState wrote. With nothing saved, both defaults
      // are 0, so the list goes to its top row with no offset.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
        int position = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(position, top);
      }

      // Only an idle service, or one paused on a different playlist, is started at track 0.
      // Playback on this playlist, and a pause on it, are left alone.
      if ((needsRefresh) && (playlist != null) && (audioService != null))
      {
        boolean isPlaylist = playlist.matches(audioService.getPlaylist());

        if (audioService.isIdle() ||
            (audioService.isPaused() && (!isPlaylist)))
        {
          playTrack(0);
        }

        needsRefresh = false;
      }
    }
  }

  /**
   * Hands a newly loaded playlist to the audio service, keeping the
   * service's current track selected where it can be found again.
   */
  void updateServicePlaylist(Playlist newPlaylist)
  {
    // Without a service or a new playlist nothing happens. If the service has no playlist, the new
    // one is handed over with no index or state carried across.
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist current = audioService.getPlaylist();
      if (current != null)
      {
        Playlist.prepareComparison();
        // When current is not isSameAs the activity's playlist, the service is switched only if
        // current.matches(newPlaylist). Otherwise the method returns without touching the service.
        if (!current.isSameAs((Object) playlist))
        {
          if (!current.matches(newPlaylist))
          {
            return;
          }
          int position = current.getCurrentIndex();
          // A getCurrentIndex() of -1, or an item there that does not match the service's
          // getCurrentItem(), starts a search
          // for the track in the new list.
          if ((position == -1) ||
              (AudioItem.isSame(current.getItem(position), audioService.getCurrentItem()) == false))
          {
            // If the old current track position wasn't right anyway,
            // search for the track.
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null)
            {
              // If indexOf(currentItem) yields -1, the search falls back to matching on
              // currentItem.getUri().
              position = newPlaylist.indexOf(currentItem);
              if (position == -1)
              {
                position = newPlaylist.indexOfUri(currentItem.getUri());
              }
            }
            else
            {
              position = -1;
            }
          }
          // setCurrentIndex(position) is applied only when isValidIndex(position) accepts it, so a
          // -1 from the search
          // leaves newPlaylist's index alone.
          if (newPlaylist.isValidIndex(position))
          {
            newPlaylist.setCurrentIndex(position);
          }
        }
        // Both branches above pass getState() on to the new playlist.
        newPlaylist.setPlayerState(audioService.getState());
      }
      // The hand-over and refresh() also run when the service had no playlist at all.
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  // POST TRACK INFO
  void postTrackInfo(AudioItem item, LoadedTrack result)
  {
    // Both fields are cleared before the post, so onSaveInstanceState no longer stores the item as
    // a pending fetch once a result exists.
    infoTask = null;
    pendingItem = null;
    if (handler != null)
    {
      handler.post(new Audio123803ShowTrackInfoRunnable(this, item, result));
    }
  }

  /**
   * Fills the track info fields for a live stream from its metadata.
   */
  void applyStreamMetadata(AudioItem item, LoadedTrack metadata)
  {
    // LoadedTrack.empty() is compared by identity and treated like null: only the title and an empty
    // stream block are set.
    if ((metadata != null) && (metadata != LoadedTrack.empty()))
    {
      // The station title and the current song title are separated by two line separators, giving
      // a blank line between them. The stream block has five lines: status, current and unique
      // listeners, peak, maximum and bitrate.
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0)
      {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      }
      else
      {
        trackInfoTitle = item.getTitle();
      }
      // A non-zero getStatus() selects the online label.
      trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0
                  ? getString(R.string.metadata_status_online)
                  : getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
          .toString();
    }
    else
    {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are emptied for streams in both branches, so the dialog hides those
    // three sections.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  private void updateShuffleIndicator(PlaylistMode mode)
  {
    // Any mode other than SEQUENTIAL or SHUFFLE shows the off icon.
    ImageView view =
        (ImageView) findViewById(R.id.indicator_shuffle);
    if (view != null)
    {
      switch (mode)
      {
      case SEQUENTIAL:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  } // updateShuffleIndicator()

  private void setPlaylistMode(PlaylistMode mode, String message)
  {
    // The activity's own playlist is reshuffled on every switch to SHUFFLE, even when it was
    // already shuffled.
    if (playlist != null)
    {
      playlist.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE)
      {
        playlist.shuffle();
      }
    }
    // The service's playlist may be a separate object, so it gets the mode as well. It is
    // reshuffled only when its order differs from the activity's playlist.
    Playlist playlist;
    if (audioService != null)
    {
      playlist = audioService.getPlaylist();
    }
    else
    {
      playlist = null;
    }
    if (playlist != null)
    {
      playlist.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE)
      {
        // The second shuffle() is skipped when the service's playlist passes
        // hasSameOrder(this.playlist).
        if ((this.playlist == null) || (playlist.hasSameOrder(this.playlist) == false))
        {
          playlist.shuffle();
        }
      }
    }
    updateShuffleIndicator(mode);
    // The mode name is stored, and getPlaylistMode reads it back. This means preferences, not the
    // playlist objects, decide what the indicator, the menu check marks and the next toggle see.
    SharedPreferences prefs =
        getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    // Menu selections pass null and stay silent. Indicator taps pass a message and get a toast.
    if ((message != null) && (message.length() > 0))
    {
      showToast(message);
    }
  } // setPlaylistMode()

  private void updateRepeatIndicator(RepeatMode mode)
  {
    ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
    if (view != null)
    {
      switch (mode)
      {
      case OFF:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default:
        view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  } // updateRepeatIndicator()

  private void setRepeatMode(RepeatMode mode, String message)
  {
    // Unlike shuffle, the repeat mode is set on the service itself rather than on the service's
    // playlist.
    if (audioService != null)
    {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null)
    {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    SharedPreferences prefs =
        getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if ((message != null) && (message.length() > 0))
    {
      showToast(message);
    }
  } // setRepeatMode()

  void updateModeIndicators()
  {
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }

  void updatePlayPauseButtons(boolean playing)
  {
    // The pause button appears only when playing is true and the service is on this playlist.
    // Every other case shows the play button.
    boolean showPause = false;
    if ((playing) && (isPlayingPlaylist()))
    {
      showPause = true;
    }

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (showPause)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (showPause)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  } // updatePlayPauseButtons()

  /**
   * False for a missing service or a null or empty uri. Otherwise checks for a file at the path
   * cacheService.getCacheFilePath(uri) returns.
   */
  boolean isCached(String uri)
  {
    return ((cacheService != null) && (uri != null) && (uri.length() > 0) &&
            new File(cacheService.getCacheFilePath(uri)).exists());
  }

  boolean isNewHtml(String html)
  {
    // Null is never new. Any other string is new unless it equals lastBadHtml. For example, an
    // unseen uri gives true, and a repeat of lastBadHtml gives false.
    boolean result = false;
    if ((html != null) && (html.equals(lastBadHtml) == false))
    {
      result = true;
    }
    return result;
  }

  private void showToast(String s)
  {
    // One Toast is created on first use and reused after that, with its text replaced for each
    // message. Null or empty messages show nothing.
    if ((s != null) && (s.length() > 0))
    {
      if (toast == null)
      {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(s);
        toast.show();
      }
    }
  }

  void playTrack(int pos)
  {
    if (playlist != null)
    {
      // The index is set before the playlist is handed over, so the service receives the playlist
      // with pos as its current track.
      playlist.setCurrentIndex(pos);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(pos);
    if ((item != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      // Autoplay is switched off, and the explicit play action with TRACK_INDEX pos starts the
      // track.
      audioService.setAutoPlay(false);

      Intent intent =
          new Intent(audioService.getPlayAction(),
                     null,
                     this,
                     audioService.getClass());

      intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", pos);
      startService(intent);

      // Clearing the cached title view makes the next updateSeekBar look it up again and reload
      // the title from getNowPlayingText().
      trackTitleView = null;
      // When the activity is not bound yet, the play intent itself is used to bind. bindRequested
      // then stops onStart from binding again.
      if (!bound)
      {
        bindRequested = true;
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBar();
      }
    }
  }

  final void setCurrentTime(String text)
  {
    if (timeCurrentView == null)
    {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null)
    {
      timeCurrentView.setText(text);
    }
  }

  private void setTotalTime(String text)
  {
    if (timeTotalView == null)
    {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null)
    {
      timeTotalView.setText(text);
    }
  } // setTotalTime()

  private String getSoundTypeName(int soundType)
  {
    String result = null;
    // Maps the three RingtoneManager types to their display names. Any other value throws
    // IllegalArgumentException.
    switch (soundType)
    {
    case RingtoneManager.TYPE_RINGTONE:
      result = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      result = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      result = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + soundType);
    }
    return result;
  }

  final void expandPlaylist()
  {
    Intent intent = new Intent("com.fennora.faridlatrach.Audio123803.PlaylistManager.action.EXPAND",
                               null,
                               getApplicationContext(),
                               Audio123803_PlaylistManager.class);

    // An empty playlist shell carrying the current modes and owner class is given to the manager
    // through setCurrentPlaylist. The intent names the resource arrays of files, titles,
    // descriptions and types, and asks for a save after expanding.
    Playlist playlist = (new PlaylistBuilder(this)
    .setName("Audio123803/playlist_576087_608504_123803")
    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
    .setPlaylistMode(getPlaylistMode())
    .setRepeatMode(getRepeatMode())
    .setOwnerClass(getClass().getName())
    .build());
    if (playlist != null)
    {
      Audio123803_PlaylistManager.setCurrentPlaylist(playlist);

      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                      R.array.Audio123803_track_files);
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                      R.array.Audio123803_track_titles);
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                      R.array.Audio123803_track_descriptions);
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                      R.array.Audio123803_track_types);
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                      "Audio123803_playlist.json");
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                      true);
      startService(intent);

      // The spinner stays up until the receiver gets PLAYLIST_EXPANDED, or an ERROR with
      // ERROR_EXPANDING.
      showProgressIndicator();
    }
    else
    {
      // If the builder returns no playlist, the list is redrawn with whatever playlist the
      // activity already holds.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  final void setTrackTitle(String text)
  {
    // statusText is updated first, so the text is kept in instance state even before the view is
    // found.
    statusText = text;
    if (trackTitleView == null)
    {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null)
    {
      trackTitleView.setText(text);
    }
  }

  final RepeatMode getRepeatMode()
  {
    RepeatMode result = null;
    SharedPreferences prefs =
        getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
            android.content.Context.MODE_PRIVATE);
    // valueOf never returns null, so the fallbacks below run only when no preferences object is
    // returned. An unknown stored name throws instead. With nothing stored, the OFF default is
    // used.
    if (prefs != null)
    {
      result =
          RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
              RepeatMode.OFF.name()));
    }
    if (result == null)
    {
      if (playlist != null)
      {
        result = playlist.getRepeatMode();
      }
      else if (audioService != null)
      {
        result = audioService.getRepeatMode();
      }
      else
      {
        result = RepeatMode.OFF;
      }
    }
    return result;
  } // getRepeatMode()

  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode result = null;
    SharedPreferences prefs =
        getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
            android.content.Context.MODE_PRIVATE);
    // Follows the same scheme as getRepeatMode, defaulting to SEQUENTIAL.
    if (prefs != null)
    {
      result =
          PlaylistMode.valueOf(prefs.getString
              ("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }
    if (result == null)
    {
      if (playlist != null)
      {
        result = playlist.getPlaylistMode();
      }
      else if (audioService != null)
      {
        result = audioService.getPlaylistMode();
      }
      else
      {
        result = PlaylistMode.SEQUENTIAL;
      }
    }
    return result;
  } // getPlaylistMode()

  private void saveListState()
  {
    // Records the first visible row and the pixel offset of its top edge. For example, row 7
    // scrolled 40 pixels above the list's top saves listIndex 7 and listTop -40, which refreshList
    // later passes to setSelectionFromTop.
    int position = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = (view == null ? 0 : view.getTop());
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", position);
        editor.putInt("listTop", top);
        // The player state name and the current index are stored too, but only when a playlist
        // exists.
        if (playlist != null)
        {
          editor.putString("playerState",
                           playlist.getPlayerState().name());
          editor.putInt("currentTrack",
                        playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  } // saveListState()

  final boolean isPlayingPlaylist()
  {
    // The common gate for the receivers, transport buttons and menus. It is true only when both
    // the service and the playlist are present and the service's playlist matches this one.
    return ((audioService != null) && (playlist != null) &&
           (playlist.matches(audioService.getPlaylist())));
  }

  private boolean hasTelephony()
  {
    TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as telephony. Only a reported PHONE_TYPE_NONE blocks
    // ringtones.
    return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
  }

  /**
   * While the service reports hasTrack(), shares its getNowPlayingText() title (unless it is the
   * no_track text), plus its item's getUri() when isRemote() holds. Otherwise it describes the
   * playlist's getCurrentItem(), provided getCurrentIndex() is not -1. An empty message falls back
   * to listening_to with ActionBarHelper.getAppName(this, themeId).
   */
  private Intent createShareIntent()
  {
    String message = "";
    if ((audioService != null) && (audioService.hasTrack()))
    {
      String title = audioService.getNowPlayingText();
      if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
      {
        message = getString(R.string.listening_to, title);
      }
      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && (item.isRemote()))
      {
        if (message.length() > 0)
        {
          message = message + " ";
        }
        message = message + item.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      message = describeItem(playlist.getCurrentItem());
    }

    if (message.length() == 0)
    {
      message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
    }

    // A plain-text ACTION_SEND carrying the message as EXTRA_TEXT. onOptionsItemSelected starts it
    // directly, and onCreateOptionsMenu gives it to the share provider.
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, message);
    return intent;
  }

  private void showProgressIndicator()
  {
    // Before the options menu exists, the request is only recorded. onCreateOptionsMenu shows the
    // spinner once refreshMenuItem is set.
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else
    {
      progressPending = true;
    }
  }

  final void hideProgressIndicator()
  {
    if (refreshMenuItem != null)
    {
      // progressPending is cleared as well, so a later menu creation shows no spinner.
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * Looks the seek bar up again on every call. It is enabled only while the service is on this
   * activity's playlist. A value of -1 from getPosition() or getDuration() is shown as 0:00.
   */
  final void updateSeekBar()
  {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      if ((audioService != null) && (isPlayingPlaylist()))
      {
        seekBar.setEnabled(true);
        if (audioService.hasTrack())
        {
          // The bar's maximum is the duration, so progress values from getPosition() and from
          // POSITION_CHANGED broadcasts share its scale.
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null)
          {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int seconds = audioService.getPosition();
          if (seconds != -1)
          {
            seekBar.setProgress(seconds);
            setCurrentTime(TimeFormatter.format(seconds));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }

          seconds = audioService.getDuration();
          if (seconds != -1)
          {
            setTotalTime(TimeFormatter.format(seconds));
          }
          else
          {
            setTotalTime("0:00");
          }

          if (audioService.isPlaying())
          {
            // While isPlaying() holds, seekUpdater is scheduled one second later.
            seekBar.postDelayed(seekUpdater, 1000);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        // A new listener is attached on each call and replaces the previous one.
        seekBar.setOnSeekBarChangeListener(new Audio123803SeekListener(this));

        // The buttons follow isPlaying(). updatePlayPauseButtons also requires the service to be
        // on this playlist.
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
      }
    }
  }

  void showCurrentTime()
  {
    // Does nothing until setCurrentTime has looked up timeCurrentView.
    if ((progressUpdater != null) && (timeCurrentView != null))
    {
      progressUpdater.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  void pauseProgressTicker()
  {
    if (progressUpdater != null)
    {
      progressUpdater.start();
    }
  }

  void resetSeekBar()
  {
    // Unlike updateSeekBar, this reuses the bar that was already found instead of looking it up
    // every time.
    if (seekBar == null)
    {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null)
    {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  final void savePlaylist()
  {
    Intent intent = new Intent("com.fennora.faridlatrach.Audio123803.PlaylistManager.action.SAVE",
        null,
        this,
        Audio123803_PlaylistManager.class);
    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
        "Audio123803_playlist.json");
    // The playlist is handed to the manager statically before the SAVE request, because the intent
    // carries only the file name.
    Audio123803_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult
  (int        requestCode,
   int        resultCode,
   Intent     data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  } // onActivityResult()
  
  @Override
  public void onBackPressed()
  {
    // AdManager is told of the back press before the default handling runs.
    AdManager.onActivityCheck(this);
    
    super.onBackPressed();
  }

  /**
   * Play hands the playlist to the service and starts at its getCurrentIndex() index, or at 0 without a
   * playlist. Prev and next go to the service only while it is on this playlist. Otherwise they
   * move the local selection and redraw the list.
   */
  @Override
  public void onClick(View v)
  {
    if (v != null)
    {
      int id = v.getId();
      if (id == R.id.play)
      {
        // Play always hands this activity's playlist to the service before sending the play
        // action. Pressing play therefore moves the service away from any other playlist.
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.refresh();

          Intent intent = new Intent(audioService.getPlayAction(),
              null,
              this,
              audioService.getClass());
          // Without a playlist, the service is told to start at index 0.
          intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE",
              0);

          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        // Pause and stop go to the service whatever playlist it is playing.
        if (audioService != null)
        {
          startService
          (new Intent(audioService.getPauseAction(),
              null,
              this,
              audioService.getClass()));
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          startService
          (new Intent(audioService.getStopAction(),
              null,
              this,
              audioService.getClass()));
        }
      }
      else if (id == R.id.prev)
      {
        if (isPlayingPlaylist())
        {
          startService(new Intent(audioService.getPreviousAction(),
              null,
              this,
              audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.previous();

          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
              .show();
        }
      }
      else if (id == R.id.next)
      {
        if (isPlayingPlaylist())
        {
          startService(new Intent(audioService.getNextAction(),
              null,
              this,
              audioService.getClass()));
        }
        else if (playlist != null)
        {
          // A local step forward is recorded as a MANUAL advance.
          playlist.next(AdvanceReason.MANUAL);

          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
              .show();
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        {
          setPlaylistMode(PlaylistMode.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          setPlaylistMode(PlaylistMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box)
      {
        // Each tap steps OFF to ONE_TRACK, then to ALL_TRACKS, then back to OFF, with a toast
        // naming the new mode.
        RepeatMode oldMode = getRepeatMode();
        switch (oldMode)
        {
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
        default:
          break;
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean result = false;
    int id = item.getItemId();
    // An item id of -1 goes straight to the superclass. Any other id is a list position, which
    // listOffset turns into a playlist index.
    if (id != -1)
    {
      result = true;
      id += listOffset;
      // The group id picks the action. It mirrors the groups that onCreateContextMenu adds.
      switch (item.getGroupId())
      {
      case MENU_CONTEXT_RINGTONE_ID:
        if (ringtoneEnabled)
        {
          setAsSound(id, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case MENU_CONTEXT_NOTIFICATION_ID:
        if (notificationEnabled)
        {
          setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case MENU_CONTEXT_ALARM_ID:
        if (alarmEnabled)
        {
          setAsSound(id, RingtoneManager.TYPE_ALARM);
        }
        break;
      case MENU_CONTEXT_SHARE_ID:
        if (shareEnabled)
        {
          Intent intent = null;
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(id);
            if (audioItem != null)
            {
              String message = describeItem(audioItem);
              // An empty description falls back to the listening_to text with the app name, as
              // createShareIntent does.
              if (message.length() == 0)
              {
                message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
              }

              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, message);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }

          if (intent != null)
            {
              startActivity(intent);
            }
        }
        break;
      case MENU_CONTEXT_TRACK_INFO_ID:
        if (playlist != null)
        {
          AudioItem audioItem = playlist.getItem(id);
          if (audioItem != null)
          {
            audioItem.getType().isLiveStream();
            // The item is stored in pendingItem. Opening the progress dialog makes onPrepareDialog
            // start the fetch for it.
            pendingItem = audioItem;
            showDialog(TRACK_INFO_PROGRESS_DIALOG);
          }
        }
        break;
      case MENU_CONTEXT_SAVE_PLAY_ID:
        if (playlist != null)
        {
          AudioItem audioItem = playlist.getItem(id);
          // A download is started only when isCacheable() holds and getType().isLiveStream() is
          // false. With the cache service
          // bound the call is direct; otherwise a DOWNLOAD intent starts the service. The two save
          // entries differ only in the autoplay flag.
          if ((audioItem != null) && (audioItem.isCacheable()) &&
              (audioItem.getType().isLiveStream() == false))
          {
            if (cacheService != null)
            {
              cacheService.download(audioItem.getUri(), false, true);
            }
            else
            {
              Intent intent =
                  new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                      null,
                      getApplicationContext(),
                      AudioCacheService.class);
              intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
                  audioItem.getUri());
              intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        break;
      case MENU_CONTEXT_SAVE_PLAY_WHEN_PLAYED_ID:
        if (playlist != null)
        {
          AudioItem audioItem = playlist.getItem(id);
          if ((audioItem != null) && (audioItem.isCacheable()) &&
              (audioItem.getType().isLiveStream() == false))
          {
            if (cacheService != null)
            {
              cacheService.download(audioItem.getUri(), false, false);
            }
            else
            {
              Intent intent =
                  new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                      null,
                      getApplicationContext(),
                      AudioCacheService.class);
              intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
                  audioItem.getUri());
              intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;
      case MENU_CONTEXT_CANCEL_DOWNLOAD:
        // Cancelling a download needs the bound cache service. Unlike the download and delete
        // entries, it has no intent fallback.
        if ((playlist != null) && (cacheService != null))
        {
          AudioItem audioItem = playlist.getItem(id);
          if (audioItem != null)
          {
            cacheService.cancelDownload(audioItem.getUri());
          }
        }
        break;
      case MENU_CONTEXT_PLAY_ID:
        // Play and play now both go through playTrack.
        playTrack(id);
        break;
      case MENU_CONTEXT_PLAY_NOW_ID:
        playTrack(id);
        break;
      case MENU_CONTEXT_PAUSE_ID:
        // Pause and stop act only when the service is on this playlist and isCurrentIndex(id) holds.
        if ((audioService != null) && (playlist != null) &&
            playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
        {
          // refresh() and setAutoPlay(false) run before the pause or stop intent is sent.
          audioService.refresh();
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(),
              null,
              this,
              audioService.getClass()));
        }
        break;
      case MENU_CONTEXT_STOP_ID:
        if ((audioService != null) && (playlist != null) &&
            playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
        {
          audioService.refresh();
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(),
              null,
              this,
              audioService.getClass()));
        }
        break;
      case MENU_CONTEXT_CLEAR_PROGRESS_ID:
        if ((audioService != null) && (playlist != null))
        {
          boolean refreshList = false;

          // For the track the service is on, playback is also moved back to 0. Otherwise only the
          // stored progress is reset, which needs the cache service.
          if (playlist.matches(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(id))
          {
            audioService.refresh();
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            if (cacheService != null)
            {
              cacheService.setProgress(playlist.getItemUri(id), 0);
            }
            refreshList = true;
          }
          else if (cacheService != null)
          {
            cacheService.setProgress(playlist.getItemUri(id), 0);
            refreshList = true;
          }
          if (refreshList)
          {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case MENU_CONTEXT_DELETE_ID:
        if (playlist != null)
        {
          AudioItem audioItem = playlist.getItem(id);
          if (audioItem != null)
          {
            // With the cache service bound, the deletion is a direct call. Otherwise a DELETE
            // intent starts the service with the uri.
            if (cacheService != null)
            {
              cacheService.deleteItem(audioItem.getUri());
            }
            else
            {
              Intent intent =
                  new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE",
                      null,
                      getApplicationContext(),
                      AudioCacheService.class);
              intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
                  audioItem.getUri());
              startService(intent);
            }
          }
        }
        break;
      default:
        result = super.onContextItemSelected(item);
        break;
      }
    }
    else
    {
      result = super.onContextItemSelected(item);
    }

    return result;
  } // onContextItemSelected()

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // The music controls are inflated from a stub. If inflation returns null, the stub is hidden
    // instead.
    ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
    if (viewStub != null)
    {
      viewStub.setLayoutResource(R.layout.music_controls);
      viewStub.setInflatedId(View.NO_ID);

      View inflatedView = viewStub.inflate();
      if (inflatedView == null)
      {
        viewStub.setVisibility(View.GONE);
      }
      else
      {
        TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
        if (trackTitle != null)
        {
          try
          {
            int color = ColorParser.parseColor("#bebebe");
            trackTitle.setTextColor(color);
          }
          catch (IllegalArgumentException e)
          {
            // Keep the default color if the value can't be parsed.
          }
        }
      }
    }

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }

    ImageButton button = (ImageButton) findViewById(R.id.prev);
    if (button != null)
    {
      button.setOnClickListener(this);
    }
    button = (ImageButton) findViewById(R.id.next);
    if (button != null)
    {
      button.setOnClickListener(this);
    }

    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null)
    {
      shuffleBox.setOnClickListener(this);
    }

    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null)
    {
      repeatBox.setOnClickListener(this);
    }

    if (themeId == -1)
    {
      themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar
      (actionBar,
       false,
       homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }

    ListView listView = getListView();

    registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null)
    {
      ImageLoader.loadImage
      (backgroundImage,
       getResources(),
       R.drawable.audio123803_background_image);
    }

    View background = findViewById(R.id.background_frosting);
    if (background != null)
    {
      background.setBackgroundColor(0x7F333333);
    }

    boolean retrievalNeeded = false;
    if (savedInstanceState != null)
    {
      // Restores the fields that onSaveInstanceState stores. A restored pendingItem marks a fetch
      // that was still in progress.
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      String message = "got mLastBad7Html: " + lastBadHtml;
      pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingItem != null)
      {
        retrievalNeeded = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear= savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
      {
        // The title is reapplied from the saved text right away, before any service broadcast
        // arrives.
        setTrackTitle(statusText);
      }

      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    needsRefresh = false;

    // While the manager is still loading or expanding, no new request is sent. The receivers pick
    // up its result when it finishes.
    boolean isLoading = Audio123803_PlaylistManager.isLoadingOrExpanding(this);
    if (!isLoading)
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio123803_track_types,
                                     R.array.Audio123803_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // maxAge is 86400000 ms, which is one day. It drops to 0 while track info is showing or
        // still being fetched.
        long maxAge = 86400000;
        if ((showingTrackInfo) || (retrievalNeeded))
        {
          maxAge = 0;
        }
        requestPlaylistLoad(maxAge);
      }
      else
      {
        // A playlist that cannot be expanded is built here from the four resource arrays and shown
        // at once, without the manager.
        playlist = (new PlaylistBuilder(this)
        .setName("Audio123803/playlist_576087_608504_123803")
        .addTracks(this,
           R.array.Audio123803_track_files,
           R.array.Audio123803_track_titles,
           R.array.Audio123803_track_descriptions,
           R.array.Audio123803_track_types)
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwnerClass(getClass().getName())
        .build());
        refreshList(listView);
      }
    }
    else
    {
      if (savedInstanceState == null)
      {
        // On a fresh start, both flags are computed here. After recreation, the restored values
        // are kept.
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio123803_track_types,
                                       R.array.Audio123803_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Audio123803_PlaylistManager.isExpanding(this))
      {
        // The spinner is requested again for an expansion still running. It appears once the
        // options menu exists.
        showProgressIndicator();
      }
    }

    // Volume control should control music (and stream) rather than ringtone.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
    // The ad banner goes into contentLayout before ThemeHelper applies the theme.
    AdManager.showBanner(this, layout);

    ThemeHelper.apply(this);

    Display display =
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
    {
      lastRotation = display.getRotation();
    }
  } // onCreate()

  @Override
  public void onCreateContextMenu
  (ContextMenu                   menu,
   View                          v,
   ContextMenu.ContextMenuInfo   menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Menu items carry the raw adapter position as their id. onContextItemSelected adds listOffset
    // to it again.
    int position = info.position + listOffset;
    if ((playlist != null) && (playlist.isValidIndex(position)))
    {
      AudioItem item = playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        menu.add(MENU_CONTEXT_TRACK_INFO_ID,
                 info.position,
                 0,
              R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry needs telephony as well as the flag.
      if (ringtoneEnabled &&
          hasTelephony())
      {
        menu.add(MENU_CONTEXT_RINGTONE_ID,
                 info.position,
                 0,
                 R.string.audio_context_menu_ringtone);
      }

      if (notificationEnabled)
      {
        menu.add(MENU_CONTEXT_NOTIFICATION_ID,
                 info.position,
                 0,
                 R.string.audio_context_menu_notification_sound);
      }

      if (alarmEnabled)
      {
        menu.add(MENU_CONTEXT_ALARM_ID,
                 info.position,
                 0,
                 R.string.audio_context_menu_alarm_sound);
      }

      if (shareEnabled)
      {
        menu.add(MENU_CONTEXT_SHARE_ID,
                 info.position,
                 0,
           R.string.audio_context_menu_share);
      }
    }
  } // onCreateContextMenu()

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case ABOUT_DIALOG:
      dialog = AboutDialogFactory.createAboutDialog(this);
      break;
    case TRACK_INFO_PROGRESS_DIALOG:
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      // Cancelling the progress dialog is passed to CancelTaskListener.
      progressDialog.setOnCancelListener(new CancelTaskListener(this));
      dialog = progressDialog;
      break;
    case TRACK_INFO_DIALOG:
      LayoutInflater inflater = LayoutInflater.from(this);
      // The inflated view is kept in trackInfoView. onPrepareDialog fills it, and
      // onSaveInstanceState reads its scroll offset.
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
      .setTitle(R.string.track_info_dialog_title)
      .setView(trackInfoView)
      .setPositiveButton(android.R.string.ok,
                         new DismissClickListener(this))
                         .setOnCancelListener(new DismissCancelListener(this))
                         .create();
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  } // onCreateDialog()

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    boolean result = false;

    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        // The share intent is built once, when the menu is created, from whatever is playing at
        // that moment.
        ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        if (shareActionProvider != null)
        {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = createShareIntent();
          shareActionProvider.setShareIntent(shareIntent);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    // Only expandable playlists keep the refresh item. A progress request saved earlier is shown
    // as soon as the item exists.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending)
      {
        showProgressIndicator();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    result = super.onCreateOptionsMenu(menu);

    return result;
  }

  @Override
  protected void onDestroy()
  {
    // Cancels the info fetch, stops the ticker, drops the service reference and releases the
    // background image's drawables.
    AdManager.onActivityDestroyed(this);

    super.onDestroy();

    AudioService service = audioService;
    if (infoTask != null)
    {
      infoTask.cancel(true);
      infoTask = null;
    }

    pendingItem = null;
    if (progressUpdater != null)
    {
      progressUpdater.stop();
    }
    audioService = null;

    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  } // onDestroy()

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // A negative playlist index after the offset is ignored.
    int track = position + listOffset;
    if (track >= 0)
    {
      playTrack(track);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Shuffle items leave result false, so they still reach ActionBarHelper.handleOptionsItem and
    // the superclass.
    boolean result = false;
    switch (item.getItemId())
    {
    case R.id.refresh:
      // Refresh saves the scroll position first, then rebuilds the playlist through the manager.
      saveListState();
      expandPlaylist();
      result = true;
      break;
    case R.id.share:
    {
      Intent intent = createShareIntent();
      startActivity(intent);
      result = true;
    }
    break;
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;
    // Repeat items count as handled only when a playlist exists.
    case R.id.repeat_mode_off:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        result = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        result = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        result = true;
      }
      break;
    case R.id.goto_current_track:
      if (playlist != null) {
        AudioService service = audioService;
      }
      // goto_current_track shows the no_current_track toast and reports the item as handled.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
      .show();
      result = true;
      break;
    case R.id.stop:
      if (audioService != null)
      {
        startService(new Intent(audioService.getStopAction(),
            null,
            this,
            audioService.getClass()));
          }
          result = true;
      break;
    }
    if (!result)
    {
      if (ActionBarHelper.handleOptionsItem(this, item))
      {
        result = true;
      }
    }
    if ((!result) && (super.onOptionsItemSelected(item)))
    {
      result = true;
    }

    return result;
  } // onOptionsItemSelected()

  @Override
  protected void onPause()
  {
    AdManager.onActivityPaused(this);
    super.onPause();

    // The scroll position is saved on every pause so that refreshList can return to it.
    saveListState();

    retainingConfig = false;
  } // onPause()

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // The dialog is filled only while showingTrackInfo is set and the view exists. Artist, album,
    // year, stream and description each show or hide their heading, divider line and text
    // together.
    if (id == TRACK_INFO_DIALOG)
    {
      if ((showingTrackInfo) &&
          (trackInfoView != null))
      {
        TextView textView =
            (TextView) trackInfoView.findViewById(R.id.title_text);
        if (textView != null)
        {
          if ((trackInfoTitle != null) &&
              (trackInfoTitle.length() > 0))
          {
            textView.setText(trackInfoTitle);
          }
          else
          {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }

        final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        final View artistLine = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) &&
            (trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine!= null)
          {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine!= null)
          {
            artistLine.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }

        final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        final View albumLine = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) &&
            (trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine!= null)
          {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine!= null)
          {
            albumLine.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }

        final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        final View yearLine = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) &&
            (trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine!= null)
          {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine!= null)
          {
            yearLine.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }

        final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) &&
            (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine!= null)
          {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine!= null)
          {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }

        final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) &&
            (trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            ScrollView scrollView =
                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // The runnable is posted to the scroll view, so it runs after the new description
              // text has been laid out.
              scrollView.post(new ScrollToBottomRunnable(this, scrollView));
            }
          }
        }
        else
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine!= null)
          {
            descriptionLine.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == TRACK_INFO_PROGRESS_DIALOG)
    {
      // Opening the progress dialog starts the fetch: metadata when getType().isLiveStream() holds,
      // otherwise asset
      // or stream info. The result reaches the activity through a callback or a runnable posted on
      // the handler.
      AudioItem audioItem = pendingItem;
      if (audioItem != null)
      {
        if (audioItem.getType().isLiveStream())
        {
          // An item whose getUri() equals lastBadHtml skips the fetch and reports LoadedTrack.empty()
          // directly.
          if (isNewHtml(audioItem.getUri()))
          {
            pendingItem = audioItem;
            Audio123803MetadataCallback callback = new Audio123803MetadataCallback(this, audioItem);
            MetadataTask task = new MetadataTask(callback);
            infoTask = task;
            task.execute(audioItem.getUri());
          }
          else
          {
            postTrackInfo(audioItem, LoadedTrack.empty());
          }
        }
        else
        {
          pendingItem = audioItem;

          TrackInfoCallback callback =
              new TrackInfoCallback(this, audioItem);

          // Assets are opened relative to the playlist's folder when one is set. For example,
          // folder "music" and uri "a.mp3" give "music/a.mp3".
          if (audioItem.isAsset())
          {
            AssetInfoTask task = new AssetInfoTask(callback);
            infoTask = task;
            try
            {
              String path = audioItem.getUri();
              String folder = (playlist != null) ? playlist.getFolder() : null;
              if ((folder != null) && (!("".equals(folder))))
              {
                path = folder + "/" + path;
              }
              AssetFileDescriptor descriptor = getAssets().openFd(path);
              task.execute(descriptor);
            }
            catch (IOException e)
            {
              // If the asset cannot be opened, the fetch is abandoned and ApplyTrackRunnable is
              // posted with the item alone.
              e.printStackTrace();
              infoTask = null;
              pendingItem = null;
              if (handler != null)
              {
                handler.post(new ApplyTrackRunnable(this, audioItem));
              }
            }
          }
          else
          {
            StreamInfoTask task = new StreamInfoTask(callback);
            infoTask = task;
            task.execute(audioItem.getUri());
          }
        }
      }
      else
      {
        // With no pending item, TrackInfoErrorRunnable is posted instead.
        if (handler != null)
        {
          handler.post(new TrackInfoErrorRunnable(this));
        }
      }
    }
  } // onPrepareDialog()

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // The checked submenu entries follow the stored modes, not the playlist objects.
    MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
    if (shuffleMenu != null)
    {
      SubMenu submenu = shuffleMenu.getSubMenu();
      if (submenu != null)
      {
        MenuItem item;
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        {
          item = submenu.findItem(R.id.shuffle_mode_off);
        }
        else
        {
          item = submenu.findItem(R.id.shuffle_mode_on);
        }
        if (item != null)
        {
          item.setChecked(true);
        }
      }
    }

    MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
    if (repeatMenu != null)
    {
      SubMenu submenu = repeatMenu.getSubMenu();
      if (submenu != null)
      {
        MenuItem item;
        RepeatMode mode = getRepeatMode();
        switch (mode)
        {
        case OFF:
          item = submenu.findItem(R.id.repeat_mode_off);
          break;
        case ONE_TRACK:
          item = submenu.findItem(R.id.repeat_mode_single);
          break;
        case ALL_TRACKS:
          item = submenu.findItem(R.id.repeat_mode_all);
          break;
        default:
          item = submenu.findItem(R.id.repeat_mode_off);
          break;
        }
        if (item != null)
        {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  } // onPrepareOptionsMenu()

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // On restart only expandable playlists are refreshed. An EXPANDED status rebuilds the
    // playlist, and a SAVED status reloads the file with the one-day age.
    if (playlistExpandable)
    {
      AdManager.isAdsEnabled();
      PlaylistStatus status = Audio123803_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        requestPlaylistLoad(86400000);
      }
    }
  } // onRestart()

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);

    // The list state is held here until onResume applies it to the list view.
    listState = savedInstanceState.getParcelable("listState");
  } // onRestoreInstanceState()

  @Override
  protected void onResume()
  {
    super.onResume();

    // The list state is applied once and then cleared, so later resumes keep the user's scroll
    // position.
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    AdManager.onActivityResumed(this);
  } // onResume()

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  } // onRetainNonConfigurationInstance()

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    // The keys written here are the ones that onCreate and onRestoreInstanceState read back.
    if (pendingItem != null)
    {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is captured only while the dialog is showing.
    if ((showingTrackInfo) &&
        (trackInfoView != null))
    {
      View scrollView =
          trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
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
  } // onSaveInstanceState()

  @Override
  protected void onStart()
  {
    super.onStart();

    AdManager.onActivityStarted(this);

    ActionBar actionBar = getSupportActionBar();
    ActionBarHelper.updateTheme(actionBar, themeId);

    playerType = PodcastPreferences.getPlayerType(this);

    // Binds with the START action. bindRequested stops later onStart calls from binding again
    // until onStop clears it.
    if ((bound == false) &&
        (bindRequested == false))
    {
      bindRequested = true;
      Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START",
          null,
          this,
          AudioService.class);
      intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE",
          0);
      bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }
    if (!cacheBound)
    {
      // cacheBound holds bindService's result, so a failed bind is tried again on the next
      // onStart.
      cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null)
    {
      // Registers for the five audio service actions that AudioServiceReceiver tells apart.
      IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
      filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
      filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
      filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new Audio123803$AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
      {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      ringtoneReceiver = new Audio123803$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null)
      {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null)
    {
      // Registers for the five playlist manager actions, including PLAYLIST_SAVED, which the
      // receiver accepts without acting on it.
      IntentFilter filter = new IntentFilter
      ("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver =
          new Audio123803$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    // If the service connection has not completed yet, updateSeekBar finds isPlayingPlaylist false
    // and disables the bar.
    updateSeekBar();
  } // onStart()

  @Override
  protected void onStop()
  {
    super.onStop();

    // An expandable playlist is saved on stop unless the manager is still saving or expanding.
    if (playlistExpandable)
    {
      if
      (Audio123803_PlaylistManager.isSavingOrExpanding(this) == false)
      {
        savePlaylist();
      }
    }

    if (metadataTask != null)
    {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    // Unbinds even when the connection was only requested, then clears both flags so the next
    // onStart binds again.
    if (bound || bindRequested)
    {
      unbindService(audioConnection);
      bound = false;
      bindRequested = false;
    }
    if (cacheBound)
    {
      unbindService(cacheConnection);
      cacheBound = false;
      // While cacheService is null, downloads and deletions from the context menu go through
      // service intents.
      cacheService = null;
    }
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // The cached views are cleared so they are looked up again after the next start.
    trackTitleView = null;
    seekBar = null;

    // The spinner and any pending request for it are cleared on stop.
    hideProgressIndicator();

    AdManager.onActivityStopped(this);
  } // onStop()

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  } // onUserLeaveHint()

}
