/*
 * Drives a list screen that plays a fixed, resource-defined set of audio tracks through a bound
 * AudioService. onCreate either builds the playlist directly from string arrays or, when it is
 * expandable, asks Audio123710_PlaylistManager to load a saved JSON copy, whose answer comes back
 * through the playlist receiver. onStart binds the audio and cache services and registers three
 * receivers, and onStop undoes all of it. Shuffle and repeat modes live in shared preferences and
 * are copied onto both the activity's playlist and the service's. Track info dialogs are filled by
 * background tasks that report back through postTrackInfo.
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
import android.os.AsyncTask;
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

public class Audio123710 extends SherlockListActivity implements View.OnClickListener {
  static boolean showNotification = true;
  private static HomeAsUpHelper iconLookup = new HomeAsUpHelper();
  private Audio123710$PlaylistManagerReceiver playlistReceiver;
  private PlaylistCacheTask2 trackInfoTask;
  private View trackInfoView;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose track info is being fetched; set before showDialog(3), cleared by postTrackInfo or
   * an asset error, and carried across configuration changes.
   */
  AudioItem pendingItem;
  /**
   * Background task fetching track info; cancelled in onDestroy.
   */
  TrackInfoTask2 pendingTask;
  /**
   * Last stream location whose metadata was judged bad, compared by hasNewHtml so the same
   * location isn't fetched again; volatile so a write made on another thread is seen by the UI
   * thread.
   */
  volatile String lastBadHtml;
  /**
   * True when the playlist comes through the playlist manager instead of being built in onCreate;
   * gates reloading in onRestart and saving in onStop.
   */
  private boolean playlistExpandable;
  /**
   * When set, restoreListState starts track 0 if the service is idle or paused on another
   * playlist, then clears it.
   */
  boolean needsRefresh;
  private boolean retainingConfig;
  /**
   * List scroll state taken from onRestoreInstanceState and applied once in onResume.
   */
  private Parcelable listState;
  private MenuItem refreshMenuItem;
  /**
   * Remembers a progress request made before the refresh menu item existed; onCreateOptionsMenu
   * replays it.
   */
  private boolean startProgressWhenReady;
  /**
   * Whether the options menu keeps its refresh item.
   */
  private boolean needRefreshAction;
  /**
   * True while the track info dialog is meant to be shown; it is saved with the instance state.
   */
  boolean showingTrackInfo;
  /**
   * Offset between list-view positions and playlist indexes; it is private and never assigned, so
   * it stays 0.
   */
  private int listOffset;
  Playlist playlist;
  AsyncTask playlistTask;
  /**
   * Looked up lazily and set to null in onStop, so a recreated layout is found again.
   */
  SeekBar seekBar;
  TextView timeCurrentView;
  private TextView timeTotalView;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton play;
  private ImageButton pause;
  /**
   * Last text given to setTrackTitle; saved with the instance state and compared with the no-track
   * string by the receivers.
   */
  String statusText;
  AudioService audioService;
  private Audio123710$AudioServiceReceiver audioServiceReceiver;
  boolean cacheServiceBound;
  AudioCacheService audioCacheService;
  private Audio123710$SetRingtoneReceiver ringtoneReceiver;
  /**
   * -1 until onCreate fills it with the theme id from ActionBarHelper.
   */
  int defaultPlayerType = -1;
  private PlayerType streamType = PlayerType.STREAM;
  /**
   * One Toast reused by showToast, so a new message replaces the old text instead of queueing
   * behind it.
   */
  private Toast toast = null;
  /**
   * onStop unbinds when either this flag or bindRequested is set, then clears both.
   */
  boolean serviceBound = false;
  /**
   * Set as soon as bindService is called, so onStart doesn't bind a second time.
   */
  private boolean bindRequested = false;
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean diagnosticIsActive = false;
  /**
   * Created during construction on the main thread, so runnables posted to it run on the UI
   * thread.
   */
  private final Handler handler = new Handler();
  private int rotation = -1;
  private ServiceConnection audioConnection = new Audio123710AudioServiceConnection(this);
  private ServiceConnection cacheConnection = new Audio123710CacheServiceConnection(this);
  private boolean cacheBound = false;
  /**
   * Drives the blinking time display while paused; started by startBlinking and stopped by
   * stopBlinking and onDestroy.
   */
  ProgressTicker2 progressTicker = new ProgressTicker2(new TimeBlinkCallback(this));
  /**
   * Posted on the SeekBar one second after each updateSeekBar call while audio is playing.
   */
  Runnable seekUpdater = new SeekUpdater(this);

  // Builds the "listening to" text describing an item.
  
  private String describeItem(final AudioItem item) {
    // Example: title "Song", artist "Ann", no album, year "1999" gives "Song (Ann, 1999)", and a
    // remote item then gets a space and its URI appended. With no title only the URI is used; if
    // that is empty too the method returns "" instead of a formatted string.
    String listening_to = "";
    
    if (item != null) {
      final String item_title = item.getTitle();
      
      if (item_title != null && item_title.length() > 0) {
        final String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        final boolean need_artist;
        final boolean need_album;
        final boolean need_year;
        
        need_artist = artist != null && artist.length() > 0;
        need_album = album != null && album.length() > 0;
        need_year = year != null && year.length() > 0;
        
        listening_to = item_title;
        if (need_artist || need_album || need_year) {
          String info = "";
          // sep stays empty until the first part is added, so the info never starts with a comma.
          String sep = "";
          
          if (need_artist) {
            info += artist;
            sep = ", ";
          }
          if (need_album) {
            info += sep + album;
            sep = ", ";
          }
          if (need_year) {
            info += sep + year;
          }
          
          listening_to = item_title + " (" + info + ")";
        }
        if (item.isRemote()) {
          if (listening_to.length() > 0) {
            listening_to += " ";
          }
          listening_to += item.getUri();
        }
      } else {
        final String location = item.getUri();
        
        if (location != null && location.length() > 0) {
          listening_to = item.getUri(); 
        }
      }
    }
    
    return (listening_to.length() > 0) ? getString(R.string.listening_to, listening_to) : "";
  }

  // Utility method to set a track as a sound.

  private void setAsSound(final int position, final int type) {
    final String state;
    
    state = Environment.getExternalStorageState();

    // Setting a sound needs mounted external storage; otherwise a toast names the sound type that
    // couldn't be set.
    if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        final AudioItem item;
        
        // An out-of-range position becomes null and produces the could-not-get-item toast.
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        } else {
          item = null;
        }
        
        if (item != null) {
          // Live streams have no fixed file, so they are refused for every sound type.
          if (item.getType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
          } else {
            // Ringtones are refused on devices without a phone radio; notification and alarm
            // sounds are still allowed there.
            if (!hasCellRadio() && type == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              Intent intent;
              
              // The work runs in SetRingtoneService with the item, the playlist folder and the
              // sound type; its result broadcast goes to the ringtone receiver.
              intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
    }
  }
  
  // Utility method to load the saved playlist based on its age.
  
  private void loadPlaylist(final long max_age_ms) {
    Intent intent;
    
    // The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver answers the
    // latter with expandPlaylist.
    intent = new Intent("com.fennora.faridlatrach.Audio123710.PlaylistManager.action.LOAD", null, this, Audio123710_PlaylistManager.class);
    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123710_playlist.json");
    // onCreate passes 0 while track info is showing or pending and one day otherwise; onRestart
    // passes one day.
    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", max_age_ms);
    startService(intent);
  }

  // Utility method to set up the list adapter and restore the list position from the
  // activity's private storage.
  
  void restoreListState(final ListView list_view) {
    
    if (list_view != null) {
      SharedPreferences prefs;
      
      // The adapter is created once; later calls only swap in the current playlist so the list
      // view keeps the same adapter.
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(
                                                    this, 
                                                    playlist, 
                                                    R.layout.audio_list_row_audio123710));
      } else {
        PlaylistAdapter adapter;
        
        adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      
      prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int restored_index;
        int restored_top;
        
        // Defaults of 0 scroll to the top when saveListPosition has stored nothing.
        restored_index = prefs.getInt("listIndex", 0);
        restored_top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(restored_index, restored_top);
      }
      
      // Start at the first track if a refresh was requested and the service
      // is idle, or paused on another playlist.
      
      if (needsRefresh && playlist != null && audioService != null) {
        final boolean listener_playing;
        
        listener_playing = playlist.matches(audioService.getPlaylist());
        // listener_playing is true when the service already holds this playlist, so a paused track
        // of this playlist is left alone.
        if (audioService.isIdle() || (audioService.isPaused() && !listener_playing)) {
          playTrack(0);
        }
        // Cleared even if nothing was started, so each request can start playback at most once.
        needsRefresh = false;
      }
    }
  }
  
  // Fills in the track info fields for a stream from its stats.
  
  void setTrackInfo(final AudioItem item, final LoadedTrack stats) {
    // LoadedTrack.empty() is compared by identity as the no-data marker; item must be non-null in
    // both branches.
    if (stats != null && stats != LoadedTrack.empty()) {
      final String separator = System.getProperty("line.separator");
      
      // Example: item title "Radio" and song title "News" give "Radio", a blank line and then
      // "News".
      if (stats.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + separator + separator + stats.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      // A status of 0 reads as offline, any other value as online; the listener counts and bitrate
      // follow on separate lines.
      trackInfoShoutcast = new StringBuilder()
          .append(stats.getStatus() != 0 ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline)).append(separator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(stats.getCurrentListeners()), Integer.valueOf(stats.getUniqueListeners()))).append(separator)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(stats.getPeakListeners()))).append(separator)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(stats.getMaxListeners()))).append(separator)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(stats.getBitrate())))
          .toString();
    } else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Streams carry no artist, album or year, so those fields are blanked and onPrepareDialog
    // hides their rows.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }
  
  // Clears the pending track info request and posts the result to the UI thread.
  
  void postTrackInfo(final AudioItem expected_item, final LoadedTrack info) {
    // Cleared first so onSaveInstanceState stops storing the finished request; posting through the
    // main-thread handler lets this be called from any thread.
    pendingTask = null;
    pendingItem = null;
    
    if (handler != null) {
      handler.post(new Audio123710ShowTrackInfoRunnable(this, expected_item, info));
    }
  }
  
  // Utility method to get the current shuffle mode.
  
  final PlaylistMode getShuffleMode() {
    PlaylistMode mode;
    SharedPreferences prefs;
    
    mode = null;
    // A stored name that isn't a PlaylistMode makes valueOf throw IllegalArgumentException.
    prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      String value = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
      
      mode = PlaylistMode.valueOf(value);
    }
    // With a non-null prefs object the SEQUENTIAL default makes mode non-null, so these fallbacks
    // run only if getSharedPreferences returns null.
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
  
  // Utility method to update the shuffle indicator image displayed in the custom title bar.
  
  private void updateShuffleIndicator(final PlaylistMode shuffle) {
    ImageView shuffle_view;
    
    shuffle_view = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffle_view != null) {
      switch (shuffle) {
      // default is listed with SEQUENTIAL, so any mode other than SHUFFLE shows shuffle-off; a
      // null mode throws NullPointerException.
      default:
      case SEQUENTIAL:
        shuffle_view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
        
      case SHUFFLE:
        shuffle_view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      }
    }
  }
  
  // Utility method to set and save the playlist's shuffle preference.
  
  private void setShuffleMode(final PlaylistMode mode, final String toast_text) {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
      // Turning shuffle on reorders the activity's playlist right away.
      if (mode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    
    if (audioService != null) {
      Playlist service_playlist;
      
      service_playlist = audioService.getPlaylist();
      if (service_playlist != null) {
        service_playlist.setPlaylistMode(mode);
        // The service playlist is reshuffled only when its order differs from the activity's, so
        // when it already shares the freshly shuffled order the two stay in step.
        if (mode == PlaylistMode.SHUFFLE && (playlist == null || !service_playlist.hasSameOrder(playlist))) {
          service_playlist.shuffle();
        }
      }
    }
    updateShuffleIndicator(mode);
    
    {
      SharedPreferences prefs;
      
      // The mode is stored last, so getShuffleMode returns it from now on, even after a restart.
      prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor;
        
        editor = prefs.edit();
        if (editor != null) {
          editor.putString("PLAYLIST_MODE", mode.name());
          editor.commit();
        }
      }
    }
    
    // Menu callers pass null and get no toast; the indicator taps pass a message.
    if (toast_text != null && toast_text.length() > 0) {
      showToast(toast_text);
    }
  }
  
  // Utility method to get the current repeat mode from preferences.
  
  final RepeatMode getRepeatMode() {
    RepeatMode mode;
    SharedPreferences prefs;
    
    mode = null;
    // As in getShuffleMode, the OFF default makes mode non-null whenever prefs exists, and a
    // stored name that isn't a RepeatMode makes valueOf throw.
    prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      String value = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
      
      mode = RepeatMode.valueOf(value);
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
  
  // Utility method to update the repeat indicator image displayed in the custom title bar.
  
  private void updateRepeatIndicator(final RepeatMode repeat) {
    ImageView repeat_view;
    
    repeat_view = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeat_view != null) {
      // A null mode throws NullPointerException; any unlisted value falls back to the repeat-off
      // image.
      switch (repeat) {
      case OFF:
        repeat_view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
        
      case ONE_TRACK:
        repeat_view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      
      case ALL_TRACKS:
        repeat_view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
        
      default:
        repeat_view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }
  
  // Utility method to set and save the playlist's repeat preference.
  
  private void setRepeatMode(final RepeatMode mode, final String toast_text) {
    // Updates the service, the activity playlist and the preferences in turn; the service and the
    // playlist may each be absent.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    
    {
      SharedPreferences prefs;
      
      prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor;
        
        editor = prefs.edit();
        if (editor != null) {
          editor.putString("REPEAT_MODE", mode.name());
          editor.commit();
        }
      }
    }
    
    if (toast_text != null && toast_text.length() > 0) {
      showToast(toast_text);
    }
  }
  
  // Utility method to show or hide the play and pause buttons if necessary.
  
  void updatePlayPauseButtons(final boolean buttons_reflect_current_state) {
    boolean show_pause;
    
    // Pause is shown only when the caller reports playing and the service holds this playlist;
    // otherwise play is shown, so exactly one of the found buttons is visible.
    show_pause = buttons_reflect_current_state && isPlaylistPlaying();
    
    if (play == null) {
      play = (ImageButton) findViewById(R.id.play);
    }
    if (play != null) {
      if (show_pause) {
        play.setVisibility(View.GONE);
      } else {
        play.setVisibility(View.VISIBLE);
      }
    }
    
    if (pause == null) {
      pause = (ImageButton) findViewById(R.id.pause);
    }
    if (pause != null) {
      if (show_pause) {
        pause.setVisibility(View.VISIBLE);
      } else {
        pause.setVisibility(View.GONE);
      }
    }
  }

  // Utility method to check whether a location differs from the last one that failed.
  
  boolean hasNewHtml(final String html) {
    // A null location never counts as new; while lastBadHtml is null every non-null location does.
    return html != null && !html.equals(lastBadHtml);
  }
  
  // Utility method to check whether a location has already been downloaded to the cache.
  
  boolean isCached(final String location) {
    // False when the cache service isn't bound or the location is empty; otherwise the file at the
    // path the cache service maps the location to must exist.
    return audioCacheService != null && location != null && location.length() > 0
        && new File(audioCacheService.getCacheFilePath(location)).exists();
  }
  
  // Utility method to (re)start playing a track.  This can be called from a listener 
  // for a click on an item in the list view or from the context menu.

  void playTrack(final int position) {
    if (playlist != null) {
      // The index is set before the service receives the playlist, so the service sees the chosen
      // track as current.
      playlist.setCurrentIndex(position);
    }

    // Requires the list adapter to be set, since a null adapter throws NullPointerException here.
    if ((AudioItem)getListAdapter().getItem(position) != null) {
      if (audioService != null) {
        Intent intent;
        
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoPlay(false);
        intent = new Intent(audioService.getPlayAction(), null, Audio123710.this, audioService.getClass());
        // The index extra tells the service which track to play.
        intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
        startService(intent);
        
        // Causes the title view to be looked up again.
        trackTitleView = null;
        // Without a binding yet, the same play intent is used to bind; once bound, the seek bar is
        // refreshed at once.
        if (!serviceBound) {
          bindRequested = true;
          bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateSeekBar();
        }
      }
    }
  }
  
  // Hands a loaded playlist to the service, keeping the service's current track if possible.
  
  void updateServicePlaylist(final Playlist new_playlist) {
    // Does nothing when either the service or the new playlist is null.
    if (audioService != null && new_playlist != null) {
      final Playlist service_playlist;
      
      service_playlist = audioService.getPlaylist();
      if (service_playlist != null) {
        Playlist.prepareComparison();
        // When the service's playlist differs from the activity's, the new one is accepted only if
        // it matches the service's; otherwise the method returns and the service keeps its
        // playlist.
        if (!service_playlist.isSameAs(playlist)) {
          if (!service_playlist.matches(new_playlist)) {
            return;
          }
          int position_to_insert;
          
          // The service playlist's index is kept if it points at the item the service is actually
          // playing; otherwise the new playlist is searched by item and then by URI. Example:
          // index 3 but the playing item now sits at 5 in the new list gives 5.
          position_to_insert = service_playlist.getCurrentIndex();
          if (position_to_insert == -1 ||
              !AudioItem.isSame(
                service_playlist.getItem(position_to_insert),
                audioService.getCurrentItem())) {
            // If the index doesn't match, look for the current item in the new playlist.
            
            final AudioItem temp_item = audioService.getCurrentItem();
            if (temp_item != null) {
              position_to_insert = new_playlist.indexOf(temp_item);
              if (position_to_insert == -1) {
                position_to_insert = new_playlist.indexOfUri(temp_item.getUri());
              }
            } else {
              position_to_insert = -1;
            }
          }
          // A -1 or out-of-range index leaves the new playlist's own current index unchanged.
          if (new_playlist.isValidIndex(position_to_insert)) {
            new_playlist.setCurrentIndex(position_to_insert);
          }
        }
        // The new playlist takes over the service's player state.
        new_playlist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(new_playlist);
      audioService.refresh();
    }
  }

  // Utility method to reuse or create and show a Toast.
  
  private void showToast(final String text) {
    if (text != null && text.length() > 0) {
      // The Toast is created once with empty text and reused for every later message.
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }
  
  // Utility method to display the total time in the SeekBar area.
  
  private void setTotalTime(final String time) {
    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(time);
    }
  }
  
  // Utility method to get a string reflecting a ringtone type.
  
  private String getTypeLabel(final int type) {
    String label;
    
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
      // Only the three RingtoneManager types are accepted; any other value throws.
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    
    return label;
  }

  // Utility method to display the currently played time on the SeekBar.
  
  final void setCurrentTime(final String time) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(time);
    }
  }
  
  // Utility method to (re)build the playlist from the canonical list of items.
  
  final void expandPlaylist() {
    final Intent intent = new Intent("com.fennora.faridlatrach.Audio123710.PlaylistManager.action.EXPAND",
                              null,
                              this.getApplicationContext(),
                              Audio123710_PlaylistManager.class);
    // An empty playlist carrying the name, modes and owner class is made the manager's current
    // playlist; the service gets the resource ids of the four track arrays and is asked to save
    // once expansion is done.
    final PlaylistBuilder builder = new PlaylistBuilder(this);
    
    final Playlist new_playlist = builder.setName("Audio123710/playlist_576087_608504_123710")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwnerClass(getClass().getName()).build();
    
    if (new_playlist != null) {
      Audio123710_PlaylistManager.setCurrentPlaylist(new_playlist);
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", com.fennora.faridlatrach.R.array.Audio123710_track_files);
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", com.fennora.faridlatrach.R.array.Audio123710_track_titles);
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.fennora.faridlatrach.R.array.Audio123710_track_descriptions);
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.fennora.faridlatrach.R.array.Audio123710_track_types);
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123710_playlist.json");
      intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      
      // The spinner stays until the receiver calls hideProgress on PLAYLIST_EXPANDED or on an
      // expansion error.
      showProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      // If the builder produces nothing, the list is rebound to the existing playlist.
      restoreListState(getListView());
    }
  }
  
  // Utility method to display the currently playing track in the SeekBar UI.
  
  final void setTrackTitle(final String track_title) {
    // statusText is updated even when the view isn't found, so the title survives instance-state
    // saving.
    statusText = track_title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(track_title);
    }
  }
  
  // Utility method to save the list position and the playlist's state.
  
  private void saveListPosition() {
    SharedPreferences prefs;

    final int saved_index;
    final int saved_top;
    // The first visible row and its pixel offset let restoreListState scroll back to the same
    // spot; with no rows on screen the offset is 0.
    final View list_view_child = getListView().getChildAt(0);
    saved_index = getListView().getFirstVisiblePosition();
    saved_top = (list_view_child == null) ? 0 : list_view_child.getTop();
    
    prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor;
      
      editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", saved_index);
        editor.putInt("listTop", saved_top);
        if (playlist != null) {
          // The player state and current index are stored too, under keys separate from the list
          // position.
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }
  
  // Utility method to check whether the audio service is playing this activity's playlist.
  
  final boolean isPlaylistPlaying() {
    final boolean is_playing;
    
    // True whenever the service's playlist matches this one, whether it is playing, paused or
    // stopped.
    is_playing = audioService != null && 
                  playlist != null && 
                  playlist.matches(audioService.getPlaylist());
    return is_playing;
  }
  
  // Shows the time display again and stops it blinking.
  
  void stopBlinking() {
    if (progressTicker != null && timeCurrentView != null) {
      // The time view is forced visible after the ticker stops, in case the last tick left it
      // hidden.
      progressTicker.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }
  
  // Makes the time display blink while playback is paused.
  
  void startBlinking() {
    if (progressTicker != null) {
      progressTicker.start();
    }
  }
  
  // Resets the SeekBar and the current time to zero.
  
  void resetSeekBar() {
    // The SeekBar may have been cleared by onStop, so it is looked up again before use.
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }
  
  // Refreshes the shuffle and repeat indicators from the saved preferences.
  
  void updateIndicators() {
    // Both indicators are read back from preferences, not from the playlist.
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  // Utility method to check if this device has a phone service or is wi-fi only.  When in 
  // doubt, assume it's a phone.
    
  private boolean hasCellRadio() {
    TelephonyManager telephony;
    
    telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

    // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a wi-fi-only
    // device.
    return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }
  
  // Utility method to create a share intent.
  
  private Intent createShareIntent() {
    String listening_text;
    
    listening_text = "";
    // Order of choice: the service's now-playing text, then a description of the playlist's
    // current item, then a generic line naming the app.
    if (audioService != null && audioService.hasTrack()) {
      final String item_title;
      
      item_title = audioService.getNowPlayingText();
      // The no-track string is never shared; with it and a remote item the text is the URI alone.
      if (item_title != null && item_title.length() > 0 && !item_title.equals(getString(R.string.no_track))) {
        listening_text = getString(R.string.listening_to, item_title);
      }
      
      final AudioItem item = audioService.getCurrentItem();
      
      if (item != null && item.isRemote()) {
        if (listening_text.length() > 0) {
          listening_text += " ";
        }
        listening_text += item.getUri();
      }
    } else  if (playlist != null && playlist.getCurrentIndex() != -1) {
      listening_text = describeItem(playlist.getCurrentItem());
    }
    
    if (listening_text.length() == 0) {
      listening_text = getString(R.string.listening_to, 
        ActionBarHelper.getAppName(Audio123710.this, defaultPlayerType));
    }
    
    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, listening_text);

    return intent;
  }

  private void showProgress() {
    // If the options menu hasn't made the refresh item yet, the request is remembered and replayed
    // in onCreateOptionsMenu.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    } else {
      startProgressWhenReady = true;
    }
  }
  
  final void hideProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    // Also drops any deferred request so a later menu creation doesn't restart the spinner.
    startProgressWhenReady = false;
  }
  
  // Utility method to update the SeekBar from the audio service.

  final void updateSeekBar() {
    int time;
    
    // Looked up fresh on every call, replacing the cached field, since onStop clears it and the
    // layout may have been recreated.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // The SeekBar is disabled unless the service holds this playlist.
      if (audioService != null && isPlaylistPlaying()) {
        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {
          // The maximum is the track duration, so progress values from the service map directly
          // onto the bar.
          seekBar.setMax(audioService.getDuration());
          // The title is filled only when no title view is cached, as after playTrack or onStop
          // cleared it.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          // Refresh the time
          
          time = audioService.getPosition();
          // A position or duration of -1 means unknown and shows 0:00.
          if (time != -1) {
            seekBar.setProgress(time);
            setCurrentTime(TimeFormatter.format(time));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          
          time = audioService.getDuration();
          if (time != -1) {
            setTotalTime(TimeFormatter.format(time));
          } else {
            setTotalTime("0:00");
          }
          
          // Schedule a refresh of the time display while playing.
          
          if (audioService.isPlaying()) {
            // Repeats only while playing, so a paused or stopped track stops the once-a-second
            // refresh.
            seekBar.postDelayed(seekUpdater, 1000L); // every second
          }
        } else {
          seekBar.setProgress(0);
        }
        
        // A new listener is installed on every refresh.
        seekBar.setOnSeekBarChangeListener(new Audio123710SeekListener(this));
        // Passing isPlaying shows the pause button only while audio is actually playing.
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }
  
  // Asks the playlist manager to save the current playlist.
  
  final void savePlaylist() {
    Intent intent;
    
    intent = new Intent("com.fennora.faridlatrach.Audio123710.PlaylistManager.action.SAVE", null, this, Audio123710_PlaylistManager.class);
    intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123710_playlist.json");
    // The manager saves its static current playlist, so it must be set before the service is
    // started.
    Audio123710_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
  
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onBackPressed() {
    AdManager.onActivityCheck(this);
    super.onBackPressed();
  }

  // Click handler for the Previous, Play, Pause, and Next buttons.
  
  @Override public void onClick(final View view) {

    if (view != null) {
      int id;
      
      id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          Intent play_intent;
          
          audioService.setPlaylist(playlist);
          audioService.refresh();
          play_intent = new Intent(audioService.getPlayAction(), null, Audio123710.this, audioService.getClass());
          // With no playlist the index defaults to 0; otherwise the playlist's current index is
          // played.
          play_intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", (playlist == null) ? 0 : playlist.getCurrentIndex());
          play_intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
          startService(play_intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, Audio123710.this, audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, Audio123710.this, audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // While the service plays this playlist, previous and next go through the service;
        // otherwise only the playlist's current index moves and the rows are redrawn.
        if (isPlaylistPlaying()) {
          startService(new Intent(audioService.getPreviousAction(), null, Audio123710.this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();

          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlaylistPlaying()) {
          startService(new Intent(audioService.getNextAction(), null, Audio123710.this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();

          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Toggles between SEQUENTIAL and SHUFFLE.
        if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
          setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        RepeatMode mode;
        
        mode = getRepeatMode();
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
        switch (mode) {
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
  
  // Respond to a click on a menu item in the Context menu triggered from list item 
  // long-presses.
  
  @Override public boolean onContextItemSelected(final android.view.MenuItem item) {
    boolean handled;
    final int id;
    
    id = item.getItemId();
    // Items carry the list position as their item id and the action as their group id; an id of -1
    // goes straight to the superclass.
    handled = id != -1;
    if (handled) {
      AudioItem audio_item;
      final int position;
      
      position = listOffset + id;
      switch (item.getGroupId()) {
      // Groups 1 to 4 are the sound and share items from onCreateContextMenu, 6 opens the track
      // info progress dialog, and 11 to 19 act on playback or the cache.
      case 1:
        if (ringtoneEnabled) {
          setAsSound(position, RingtoneManager.TYPE_RINGTONE);
        }
        break;
        
      case 2:
        if (notificationEnabled) {
          setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
        
      case 3:
        if (alarmEnabled) {
          setAsSound(position, RingtoneManager.TYPE_ALARM);
        }
        break;
        
      case 4:
        if (shareEnabled) {
          String listening_text;
          
          if (playlist != null) {
            audio_item = playlist.getItem(position);
            
            if (audio_item != null) {
              listening_text = describeItem(audio_item);
              
              if (listening_text.length() == 0) {
                listening_text = getString(R.string.listening_to, 
                  ActionBarHelper.getAppName(Audio123710.this, defaultPlayerType));
              }
              
              Intent share_intent = new Intent(android.content.Intent.ACTION_SEND);

              share_intent.setType("text/plain");
              share_intent.putExtra(Intent.EXTRA_TEXT, listening_text);
              
              startActivity(share_intent);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        break;
        
      case 6:
        if (playlist != null) {
          audio_item = playlist.getItem(position);
          if (audio_item != null) {
            audio_item.getType().isLiveStream();
            pendingItem = audio_item;
            // onPrepareDialog for dialog 3 starts the fetch for pendingItem.
            showDialog(3);
          }
        }
        break;
        
      case 11:
        if (playlist != null) {
          audio_item = playlist.getItem(position);
          // Cacheable, non-live items are downloaded through the bound cache service when present,
          // otherwise through a DOWNLOAD intent; groups 11 and 12 differ only in the last download
          // argument and the AUTOPLAY extra.
          if (audio_item != null && audio_item.isCacheable()) {
            if (!audio_item.getType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audio_item.getUri(), false, true);
              } else {
                Intent download_intent;
                
                download_intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                download_intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audio_item.getUri());
                download_intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                startService(download_intent);
              }
            }
          }
        }
        break;
        
      case 12:
        if (playlist != null) {
          audio_item = playlist.getItem(position);
          if (audio_item != null && audio_item.isCacheable()) {
            if (!audio_item.getType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audio_item.getUri(), false, false);
              } else {
                Intent download_intent;
                
                download_intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                download_intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audio_item.getUri());
                download_intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                startService(download_intent);
              }
            }
          }
        }
        break;
        
      case 13:
        // Cancelling needs the bound cache service; there is no intent fallback.
        if (playlist != null && audioCacheService != null) {
          audio_item = playlist.getItem(position);
          if (audio_item != null) {
            audioCacheService.cancelDownload(audio_item.getUri());
          }
        }
        break;
      
      case 14:
        // Groups 14 and 15 both play the chosen row.
        playTrack(position);
        break;
        
      case 15:
        playTrack(position);
        break;
        
      case 16:
        if (audioService != null && playlist != null) {
          // Pause applies only when the chosen row is the service's current track on this
          // playlist.
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            Intent intent;
            
            audioService.refresh();
            audioService.setAutoPlay(false);
            intent = new Intent(audioService.getPauseAction(), null, Audio123710.this, audioService.getClass());
            startService(intent);
          }
        }
        break;
        
      case 17:
        if (audioService != null && playlist != null) {
          // Stop has the same rule as pause: only the current track of this playlist.
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            Intent intent;
            
            audioService.refresh();
            audioService.setAutoPlay(false);
            intent = new Intent(audioService.getStopAction(), null, Audio123710.this, audioService.getClass());
            startService(intent);
          }
        }
        break;
      
      case 18:
        if (audioService != null && playlist != null) {
          boolean update_list;
          
          update_list = false;
          // Restarting seeks the service to 0 when the row is the current track, and resets the
          // cache service's stored progress for the row either way if that service is bound.
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemUri(position), 0);
            }
            update_list = true;
          } else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getItemUri(position), 0);
            update_list = true;
          }
          if (update_list) {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();

            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
        
      case 19:
        if (playlist != null) {
          audio_item = playlist.getItem(position);
          if (audio_item != null) {
            if (audioCacheService != null) {
              // Deleting falls back to a DELETE intent when the cache service isn't bound.
              audioCacheService.deleteItem(audio_item.getUri());
            } else {
              Intent download_intent;
              
              download_intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              download_intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audio_item.getUri());
              startService(download_intent);
            }
          }
        }
        break;
        
      default:
        // Unknown groups are left to the superclass.
        handled = super.onContextItemSelected(item);
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    
    return handled;
  }
  
  // Set up the views, the action bar and the playlist.
  
  @Override public void onCreate(final Bundle bundle) {
    boolean pending_info;
    
    super.onCreate(bundle);
    
    setContentView(R.layout.audio_list);
    
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    
    if (stub != null) {
      boolean hide_header;
      
      hide_header = false;
      // With NO_ID the inflated header keeps the id given in its own layout.
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(View.NO_ID);
      View header_view = stub.inflate();
      if (header_view == null) {
        hide_header = true;
      } else {
        TextView title_view;
        
        title_view = (TextView) header_view.findViewById(R.id.track_title);
        if (title_view != null) {
          // A parse failure is ignored and leaves the title's default color.
          try {
            title_view.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException ex) {
          }
        }
      }
      if (hide_header) {
        stub.setVisibility(View.GONE);
      }
    }
    
    if (play == null) {
      play = (ImageButton) findViewById(R.id.play);
    }
    if (play != null) {
      play.setOnClickListener(this);
    }
    
    if (pause == null) {
      pause= (ImageButton) findViewById(R.id.pause);
    }
    if (pause != null) {
      pause.setOnClickListener(this);
    }
    ImageButton prev = (ImageButton) findViewById(R.id.prev);
    if (prev != null) {
      prev.setOnClickListener(this);
    }
    
    ImageButton next = (ImageButton) findViewById(R.id.next);
    if (next != null) {
      next.setOnClickListener(this);
    }
    
    final View shuffle_box;
    
    shuffle_box = findViewById(R.id.indicator_shuffle_box);
    if (shuffle_box != null) {
      shuffle_box.setOnClickListener(this);
    }
    
    final View repeat_box;
    
    repeat_box = findViewById(R.id.indicator_repeat_box);
    if (repeat_box != null) {
      repeat_box.setOnClickListener(this);
    }
    
    // The theme id is taken only once per activity instance.
    if (defaultPlayerType == -1) {
      defaultPlayerType = ActionBarHelper.getThemeId(this);
    }
    
    final ActionBar action_bar;
    
    action_bar = getSupportActionBar();
    if (action_bar != null) {
      ActionBarHelper.setupActionBar(action_bar, false, iconLookup.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, action_bar, defaultPlayerType);
    }

    // Register a context menu that appears on long-presses.
    
    ListView list_view = getListView();
    registerForContextMenu(list_view);
    
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123710_background_image);
    }
    
    View background_frosting;

    background_frosting = findViewById(R.id.background_frosting);
    if (background_frosting != null) {
      background_frosting.setBackgroundColor(0x7F333333);
    }
    
    // Restores track info and progress state from onSaveInstanceState; a saved pending item means
    // a fetch was interrupted, so the playlist load below uses a max age of 0.
    if (bundle != null) {
      showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      pending_info = showingTrackInfo;
      lastBadHtml = bundle.getString("LastBad7Html");
      pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
      if (pendingItem != null) {
        pending_info = true;
      }
      trackInfoTitle = bundle.getString("TrackInfoTitle");
      trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      trackInfoArtist = bundle.getString("TrackInfoArtist");
      trackInfoYear = bundle.getString("TrackInfoYear");
      trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      trackInfoDescription = bundle.getString("TrackInfoDescription");
      trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      statusText = bundle.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    } else {
      pending_info = false;
    }
    
    // A fresh activity never auto-starts a track from restoreListState unless something sets this
    // later.
    needsRefresh = false;

    // While the manager is already loading or expanding, no new request is sent; its broadcast
    // will deliver the playlist.
    if (!Audio123710_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio123710_track_types, R.array.Audio123710_track_files);
      if (playlistExpandable) {
        long max_age;
        
        needRefreshAction = true;
        // 0 while track info is showing or pending, otherwise one day: 1000 * 60 * 60 * 24 =
        // 86,400,000 ms.
        max_age = ((showingTrackInfo || pending_info) ? (0L) : (1000L * 60L * 60L * 24L));
        loadPlaylist(max_age);
      } else {
        // A non-expandable playlist is built synchronously from the four resource arrays.
        playlist = new PlaylistBuilder(this)
                    .setName("Audio123710/playlist_576087_608504_123710")
                    .addTracks(this, 
                        R.array.Audio123710_track_files, 
                        R.array.Audio123710_track_titles, 
                        R.array.Audio123710_track_descriptions, 
                        R.array.Audio123710_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(getClass().getName()).build();
        
        // Now that we've reconstituted the playlist, we can bring back the list
        // state from preferences if necessary.
        
        restoreListState(list_view);
      }
    } else {
      // Without a bundle the flags are computed here; with one they were restored above.
      if (bundle == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio123710_track_types, R.array.Audio123710_track_files);
        needRefreshAction = playlistExpandable;
      }
      // Resumes the spinner for an expansion that is already running.
      if (Audio123710_PlaylistManager.isExpanding(this)) {
        showProgress();
      }
    }
    
    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout)); // should be After the call to setContentView()
    
    ThemeHelper.apply(this);
    
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    
    if (display != null) {
      rotation = display.getRotation();
    }
  }

  // Respond to a long-press on an item in the list by creating an appropriate context menu.
  
  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menu_info) {
    super.onCreateContextMenu(menu, view, menu_info);
    
    final AdapterView.AdapterContextMenuInfo info;

    info = (AdapterView.AdapterContextMenuInfo) menu_info;
    // The playlist index is the list position plus listOffset; positions out of range get no menu
    // items.
    final int position = info.position + listOffset;
    AudioItem item;
    
    if (playlist != null && playlist.isValidIndex(position)) {
      item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        // The item id is the raw list position, and onContextItemSelected adds listOffset back.
        menu.add(
                  6, 
                  info.position, 
                  0, 
                  R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Wi-fi only devices get no ringtone item.
      if (ringtoneEnabled && hasCellRadio()) {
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

  // Create the About, track info and track info progress dialogs.
  
  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog;
    
    switch (id) {
    default:
      // Ids other than 0, 2 and 3 go to the superclass.
      dialog = super.onCreateDialog(id);
      break;
      
    case 0: // About
      dialog = AboutDialogFactory.createAboutDialog(this);
      break;
      
    case 2: // Track info
      LayoutInflater factory = LayoutInflater.from(this);
      
      // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its views.
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);

      dialog = new AlertDialog.Builder(this).
        setTitle(R.string.track_info_dialog_title).
        setView(trackInfoView).
        setPositiveButton(android.R.string.ok, new Audio123710OkListener(this)).
        setOnCancelListener(new Audio123710CancelListener(this)).
        create();
      break;
      
    case 3: // Track info progress
      ProgressDialog progress_dialog;
      
      progress_dialog = new ProgressDialog(this);
      dialog = progress_dialog;
      progress_dialog.setMessage(getString(R.string.getting_track_info));
      progress_dialog.setIndeterminate(true);
      progress_dialog.setOnCancelListener(new TaskCancelListener4(this));
      break;
    }
    
    return dialog;
  }
  
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater;
    
    inflater = getSupportMenuInflater();
    
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      final MenuItem share_menu_item;
  
      share_menu_item = menu.findItem(R.id.share);
      if (share_menu_item != null) {
        final ShareActionProvider share_provider;
          
        share_provider = (ShareActionProvider) share_menu_item.getActionProvider();
        if (share_provider != null) {
          share_provider.setShareHistoryFileName("share_history.xml");
          // The share intent is built when the menu is created, so it reflects the track playing
          // at that moment.
          share_provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only when the refresh action is wanted, and a deferred progress
    // request is applied now that the item exists.
    if (needRefreshAction) {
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
  
  // Cancel a pending track info request and release the background image.
  
  @Override protected void onDestroy() {
    final AudioService my_service;
    
    AdManager.onActivityDestroyed(this);
    
    super.onDestroy();
    my_service = audioService;
    // A running track info task is cancelled with interruption and the pending item dropped.
    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    pendingItem = null;
    if (progressTicker != null) {
      progressTicker.stop();
    }
    // The service reference is dropped; unbinding itself happens in onStop.
    audioService = null;
    
    if (backgroundImage != null) {
      // The background drawables are released along with the view reference.
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }
  
  @Override
  protected void onListItemClick(final ListView list_view, final View tapped_view, final int position, final long id) {
    int true_position;
        
    true_position = listOffset + position;
    // Negative positions, such as header rows, are not played.
    if (true_position >= 0) {
      playTrack(true_position);
    }
    super.onListItemClick(list_view, tapped_view, position, id);
  }
  
  // Handle item taps from the standard options menu.
  
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled;
    int id;
    
    id = item.getItemId();
    handled = true;
    switch (id) {
    case R.id.stop:
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, Audio123710.this, audioService.getClass()));
      }
      break;
      
    case R.id.refresh:
      // The scroll position is saved before the list is rebuilt.
      saveListPosition();
      expandPlaylist();
      break;
      
    case R.id.share:
      startActivity(createShareIntent());
      break;
      
    case R.id.shuffle_mode_on:
      setShuffleMode(PlaylistMode.SHUFFLE, null);
      // Shuffle items report unhandled so ActionBarHelper and the superclass also see them.
      handled = false;
      break;
      
    case R.id.shuffle_mode_off:
      setShuffleMode(PlaylistMode.SEQUENTIAL, null);
      handled = false;
      break;
      
    case R.id.repeat_mode_off:
      // Repeat changes need a playlist; without one the item is passed on.
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
      } else {
        handled = false;
      }
      break;
      
    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
      } else {
        handled = false;
      }
      break;

    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
      } else {
        handled = false;
      }
      break;
      
    case R.id.goto_current_track:
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      break;
      
    default:
      handled = false;
    }
    
    if (!handled) {
      handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    return handled;
  }

  // Save the list position when the activity goes to the background.

  @Override protected void onPause() {
    AdManager.onActivityPaused(this);
    
    super.onPause();
    
    // The list position is saved on every pause so restoreListState can return to it.
    saveListPosition();
    retainingConfig = false;
  }
  
  // Update the dialog before it is opened.
  
  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    
    // Dialog 2 copies the trackInfo fields into its views; each optional section (artist, album,
    // year, stream stats, description) shows its heading, line and text only when its field is
    // non-empty.
    if (id == 2) {
      // Re-initialize display fields with values set in one of the background
      // threads.
      
      if (showingTrackInfo && trackInfoView != null) {
        // Title
        
        TextView title_text;
        
        title_text = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (title_text != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            title_text.setText(trackInfoTitle);
          } else {
            // An empty title falls back to the no-title string instead of hiding the row.
            title_text.setText(getString(R.string.track_has_no_title));
          }
        }
        
        // Artist
        
        View view_artist_stub;
        View view_artist_stub_line;
        TextView text_artist;
        
        view_artist_stub = trackInfoView.findViewById(R.id.artist_heading);
        view_artist_stub_line = trackInfoView.findViewById(R.id.artist_line);
        text_artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (view_artist_stub != null) {
            view_artist_stub.setVisibility(View.VISIBLE);
          }
          if (view_artist_stub_line != null) {
            view_artist_stub_line.setVisibility(View.VISIBLE);
          }
          if (text_artist != null) {
            text_artist.setText(trackInfoArtist);
            text_artist.setVisibility(View.VISIBLE);
          }
        } else {
          if (view_artist_stub != null) {
            view_artist_stub.setVisibility(View.GONE);
          }
          if (view_artist_stub_line != null) {
            view_artist_stub_line.setVisibility(View.GONE);
          }
          if (text_artist != null) {
            text_artist.setVisibility(View.GONE);
          }
        }
        
        // Album
        
        View view_album_stub;
        View view_album_stub_line;
        TextView text_album;
        
        view_album_stub = trackInfoView.findViewById(R.id.album_heading);
        view_album_stub_line = trackInfoView.findViewById(R.id.album_line);
        text_album = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (view_album_stub != null) {
            view_album_stub.setVisibility(View.VISIBLE);
          }
          if (view_album_stub_line != null) {
            view_album_stub_line.setVisibility(View.VISIBLE);
          }
          if (text_album != null) {
            text_album.setText(trackInfoAlbum);
            text_album.setVisibility(View.VISIBLE);
          }
        } else {
          if (view_album_stub != null) {
            view_album_stub.setVisibility(View.GONE);
          }
          if (view_album_stub_line != null) {
            view_album_stub_line.setVisibility(View.GONE);
          }
          if (text_album != null) {
            text_album.setVisibility(View.GONE);
          }
        }
        
        // Year
        
        View view_year_stub;
        View view_year_stub_line;
        TextView text_year;
        
        view_year_stub = trackInfoView.findViewById(R.id.year_heading);
        view_year_stub_line = trackInfoView.findViewById(R.id.year_line);
        text_year = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (view_year_stub != null) {
            view_year_stub.setVisibility(View.VISIBLE);
          }
          if (view_year_stub_line != null) {
            view_year_stub_line.setVisibility(View.VISIBLE);
          }
          if (text_year != null) {
            text_year.setText(trackInfoYear);
            text_year.setVisibility(View.VISIBLE);
          }
        } else {
          if (view_year_stub != null) {
            view_year_stub.setVisibility(View.GONE);
          }
          if (view_year_stub_line != null) {
            view_year_stub_line.setVisibility(View.GONE);
          }
          if (text_year != null) {
            text_year.setVisibility(View.GONE);
          }
        }
        
        // Shoutcast meta
        
        View view_shoutcast_stub;
        View view_shoutcast_stub_line;
        TextView text_shoutcast;
        
        view_shoutcast_stub = trackInfoView.findViewById(R.id.shoutcast_heading);
        view_shoutcast_stub_line = trackInfoView.findViewById(R.id.shoutcast_line);
        text_shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (view_shoutcast_stub != null) {
            view_shoutcast_stub.setVisibility(View.VISIBLE);
          }
          if (view_shoutcast_stub_line != null) {
            view_shoutcast_stub_line.setVisibility(View.VISIBLE);
          }
          if (text_shoutcast != null) {
            text_shoutcast.setText(trackInfoShoutcast);
            text_shoutcast.setVisibility(View.VISIBLE);
          }
        } else {
          if (view_shoutcast_stub != null) {
            view_shoutcast_stub.setVisibility(View.GONE);
          }
          if (view_shoutcast_stub_line != null) {
            view_shoutcast_stub_line.setVisibility(View.GONE);
          }
          if (text_shoutcast != null) {
            text_shoutcast.setVisibility(View.GONE);
          }
        }
        
        // Description
        
        View view_description_stub;
        View view_description_stub_line;
        TextView text_description;
        
        view_description_stub = trackInfoView.findViewById(R.id.description_heading);
        view_description_stub_line = trackInfoView.findViewById(R.id.description_line);
        text_description = (TextView) trackInfoView.findViewById(R.id.description_text);
        
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (view_description_stub != null) {
            view_description_stub.setVisibility(View.VISIBLE);
          }
          if (view_description_stub_line != null) {
            view_description_stub_line.setVisibility(View.VISIBLE);
          }
          if (text_description != null) {
            text_description.setText(trackInfoDescription);
            text_description.setVisibility(View.VISIBLE);
            final ScrollView scrollview;
            
            scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
              // Restore the scroll position once the layout is done.
              
              scrollview.post(new ScrollToPositionRunnable14(this, scrollview));
            }
          }
        } else {
          if (view_description_stub != null) {
            view_description_stub.setVisibility(View.GONE);
          }
          if (view_description_stub_line != null) {
            view_description_stub_line.setVisibility(View.GONE);
          }
          if (text_description != null) {
            text_description.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      // Start fetching the track info when the progress dialog is about to open.
      
      if (pendingItem != null) {
        final AudioItem expected_item;
        
        expected_item = pendingItem;
        // Live streams fetch metadata unless their location is the last one judged bad, in which
        // case empty info is posted at once.
        if (expected_item.getType().isLiveStream()) {
          if (hasNewHtml(expected_item.getUri())) {
            Audio123710MetadataCallback metadata_callback;
            MetadataTask metadata_task;
            
            pendingItem = expected_item;
            metadata_callback = new Audio123710MetadataCallback(this, expected_item);
            metadata_task = new MetadataTask(metadata_callback);
            pendingTask = metadata_task;
            metadata_task.execute(new String[] { expected_item.getUri() });
          } else {
            postTrackInfo(expected_item, LoadedTrack.empty());
          }
        } else {
          AssetCallback asset_callback;
          
          pendingItem = expected_item;
          asset_callback = new AssetCallback(this, expected_item);
          // Bundled assets are opened under the playlist folder; for example folder "audio" and
          // URI "a.mp3" open "audio/a.mp3".
          if (expected_item.isAsset()) {
            AssetInfoTask asset_task;
            
            asset_task = new AssetInfoTask(asset_callback);
            pendingTask = asset_task;
            try {
              AssetFileDescriptor descriptor;
              String asset_path;
              String folder_path;
              
              asset_path = expected_item.getUri();
              folder_path = (playlist != null) ? playlist.getFolder() : null;
              if (folder_path != null && !"".equals(folder_path)) {
                asset_path = folder_path + "/" + asset_path;
              }
              descriptor = getAssets().openFd(asset_path);
              asset_task.execute(new AssetFileDescriptor[] { descriptor });
            } catch (IOException ex) {
              ex.printStackTrace();
              
              pendingTask = null;
              pendingItem = null;
              if (handler != null) {
                handler.post(new Audio123710AssetErrorRunnable(this, expected_item));
              }
            }
          } else {
            StreamInfoTask stream_task;
            
            // Items that are neither live nor assets are probed by their URI.
            stream_task = new StreamInfoTask(asset_callback);
            pendingTask = stream_task;
            stream_task.execute(new String[] { expected_item.getUri() });
          }
        }
      } else {
        // The dialog was opened with nothing pending, so a no-item runnable is posted.
        if (handler != null) {
          handler.post(new Audio123710NoItemRunnable(this));
        }
      }
    }
  }
  
  // Update the options menu before it is opened.
  
  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    MenuItem item;
    
    item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu submenu;
      
      submenu = item.getSubMenu();
      if (submenu != null) {
        // Checks the shuffle radio item that matches the stored mode.
        item = submenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu submenu;
      
      submenu = item.getSubMenu();
      if (submenu != null) {
        RepeatMode mode;
        int mode_id;
        
        mode = getRepeatMode();
        // Any unlisted mode checks the repeat-off item.
        switch (mode) {
        default:
        case OFF:
          mode_id = R.id.repeat_mode_off;
          break;
          
        case ONE_TRACK:
          mode_id = R.id.repeat_mode_single;
          break;
          
        case ALL_TRACKS:
          mode_id = R.id.repeat_mode_all;
          break;
        }
        item = submenu.findItem(mode_id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  // Reload or re-expand an expandable playlist when this activity returns to the foreground.
  
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      final PlaylistStatus status;
      
      AdManager.isAdsEnabled();
      status = Audio123710_PlaylistManager.getStatus(this);
      // EXPANDED rebuilds the playlist from resources; SAVED reloads the file with a one-day
      // maximum age (86,400,000 ms); other statuses do nothing.
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }
  
  // Remember the saved list state.
  
  @Override protected void onRestoreInstanceState(final Bundle saved_state) {
    super.onRestoreInstanceState(saved_state);
    
    listState = saved_state.getParcelable("listState");
  }
  
  // Restore the list state when this activity returns to the foreground.
  
  @Override protected void onResume() {
    super.onResume();
    
    if (listState != null) {
      // Applied once and then cleared so later resumes don't jump back.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    
    AdManager.onActivityResumed(this);
  }
  
  // Update the background state before this activity is killed by an orientation change.

  @Override public Object onRetainNonConfigurationInstance() {
    // Marks a configuration change in progress; onPause clears the flag.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  // Update the background state before this activity is killed by a configuration change.
  
  @Override public void onSaveInstanceState(final Bundle saved_state) {
    super.onSaveInstanceState(saved_state);
    
    // The list state is also kept in the field as well as in the bundle.
    listState = getListView().onSaveInstanceState();
    saved_state.putParcelable("listState", listState);
    
    // Only a fetch still in progress is saved, so onCreate knows to reload with a max age of 0.
    if (pendingItem != null) {
      saved_state.putParcelable("GettingTrackInfo", pendingItem);
    }
    saved_state.putString("LastBad7Html", lastBadHtml);
    
    saved_state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      final View scrollView;
      
      scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        // The track info dialog's scroll offset is restored after recreation by the runnable that
        // onPrepareDialog posts.
        trackInfoScrollY = scrollView.getScrollY();
        saved_state.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    saved_state.putString("TrackInfoTitle", trackInfoTitle);
    saved_state.putString("TrackInfoAlbum", trackInfoAlbum);
    saved_state.putString("TrackInfoArtist", trackInfoArtist);
    saved_state.putString("TrackInfoYear", trackInfoYear);
    saved_state.putString("TrackInfoShoutcast", trackInfoShoutcast);
    saved_state.putString("TrackInfoDescription", trackInfoDescription);
    saved_state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    saved_state.putBoolean("NeedRefreshAction", needRefreshAction);
    saved_state.putBoolean("PlaylistIsExpandable", playlistExpandable);
    saved_state.putString("StatusText", statusText);
  }
  
  // Bind to the audio service and register the broadcast receivers.
  
  @Override protected void onStart() {
    super.onStart();
    
    AdManager.onActivityStarted(this);
    
    ActionBarHelper.updateTheme(getSupportActionBar(), defaultPlayerType);
    streamType = PodcastPreferences.getPlayerType(this);
    
    // Binds only once; bindRequested stops a second bind before serviceBound is set.
    if (!serviceBound && !bindRequested) {
      final Intent intent;
      
      bindRequested = true;
      intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, Audio123710.this, AudioService.class);
      intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    if (!cacheBound) {
      // cacheBound holds bindService's return value, so a failed bind is tried again on the next
      // start.
      cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    
    // Each receiver is registered only while its field is null, and onStop unregisters and clears
    // it, keeping the calls paired.
    if (audioServiceReceiver == null) {
      IntentFilter intent_filter;
      
      intent_filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
      intent_filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intent_filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
      intent_filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
      intent_filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
      intent_filter.addCategory(Intent.CATEGORY_DEFAULT);
      
      audioServiceReceiver = new Audio123710$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, intent_filter);
      }
    }
    
    if (ringtoneReceiver == null) {
      IntentFilter intent_filter;
      
      intent_filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
      intent_filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
      intent_filter.addCategory(Intent.CATEGORY_DEFAULT);
      
      ringtoneReceiver = new Audio123710$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, intent_filter);
      }
    }
    
    if (playlistReceiver == null) {
      IntentFilter intent_filter;
      
      intent_filter = new IntentFilter("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intent_filter.addAction("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intent_filter.addAction("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent_filter.addAction("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intent_filter.addAction("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.ERROR");
      intent_filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Audio123710$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, intent_filter);
      }
    }
    
    // Runs last so the seek bar reflects a service that is already bound.
    updateSeekBar();
  }
  
  // Save the playlist, unbind and unregister the receivers when the activity is stopped.
  
  @Override protected void onStop() {
    super.onStop();
    
    // An expandable playlist is saved unless the manager is already saving or expanding.
    if (playlistExpandable && !Audio123710_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    
    // Also unbinds when only a bind request is outstanding.
    if (serviceBound || bindRequested) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }

    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
      // The cache reference is dropped so isCached and the context actions use their fallbacks.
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
    
    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    
    // Cached views are forgotten so they are looked up again on the next start.
    trackTitleView = null;
    seekBar = null;
    hideProgress();
    
    AdManager.onActivityStopped(this);
  }
  
  @Override protected void onUserLeaveHint() {
    final AudioService my_service;
    
    my_service = audioService;
  }
}
