/*
 * Shows a fixed playlist of audio tracks in a list, with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService. onStart binds the
 * AudioService and the AudioCacheService and registers three receivers; these feed service and
 * playlist-manager broadcasts back into this activity's package-visible fields, and onStop undoes
 * all of it. The UI playlist is either built from resource arrays in onCreate or loaded, expanded
 * and saved by the playlist manager service, and syncPlaylist hands it to the AudioService.
 * Shuffle and repeat modes live in shared preferences. Track info is fetched by background tasks
 * behind a progress dialog.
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
import android.os.AsyncTask;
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
 * The activity is its own OnClickListener, so every transport button and both indicator boxes
 * share the single onClick dispatcher, which branches on the view id.
 */
public class Audio122342 extends SherlockListActivity implements View.OnClickListener {
   
   static boolean defaultEnabled = true;
   
   // Decides whether the action bar shows the HomeAsUp icon.
   private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
   
   // Index of the theme used by this activity.
   int themeId = -1;

   // Type of player that the service will use to play audio.
   private PlayerType playerType = PlayerType.STREAM;
   
   // Used to display messages to user in an unobtrusive manner using Toast
   private Toast toast = null;
   
   // Binder reference to the AudioService
   AudioService audioService;
   
   // Broadcast receiver to receive notifications from the
   // AudioService that relate to playback state, UI updates,
   // and errors.
   private Audio122342$AudioServiceReceiver audioServiceReceiver;
   
   // Broadcast receiver to receive notifications concerning
   // the creation of a ringtone, notification sound, or alarm sound.
   private Audio122342$SetRingtoneReceiver ringtoneReceiver;
   
   // Broadcast receiver to receive notifications regarding the
   // playlist and its current status.
   private Audio122342$PlaylistManagerReceiver playlistManagerReceiver;
   
   // Stores whether the service is connected via the audio connection below
   boolean serviceBound = false;
   
   // Stores whether a bind request has been posted, so that we don't
   // bind to the AudioService twice.
   private boolean bindRequested = false;
   
   // Whether the AudioCacheService is connected.
   boolean cacheBound;
   
   PlaylistLoader trackInfoLoader;
   
   /**
    * If this task is set, onStop cancels it with interruption allowed and clears the field.
    */
   private AsyncTask saveTask;
   
   // The view used in the dialog box that shows track info.
   private View trackInfoView;
   
   // Whether the dialog box is being displayed.
   boolean showingTrackInfo;
   
   // Last scrolled Y position of the dialog box contents.
   int trackInfoScrollY;
   
   // Metadata fields
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   
   // Playlist used by the UI. It may or may not have the same contents as
   // the playlist used by AudioService.
   Playlist playlist;
   
   // Saved state object for list view
   private Parcelable listState;
   
   // Offset added to list positions to get playlist positions.
   private int listOffset;
   
   // Whether the playlist can be expanded via Refresh.
   private boolean playlistExpandable;
   
   // Whether the activity should start playing from the first track
   // once the list adapter is bound.
   boolean pendingStart;
   
   // Set while the activity is being recreated for a configuration change.
   private boolean retainingConfig;
   
   // Whether to show context menu items for ringtone, notification, alarm, share,
   // and whether to show the Share action in the options menu.
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   
   // Menu item object, hide and show progress
   private MenuItem refreshMenuItem;
   
   // Whether the progress spinner should be started on the Refresh
   // button once the menu item is available.
   private boolean progressShowing;
   /**
    * Decides whether the options menu keeps its Refresh item. It is set when the playlist is
    * expandable, and it is saved and restored across recreation under NeedRefreshAction.
    */
   private boolean refreshNeeded;
   
   // Last stream status page that could not be parsed.
   volatile String lastBadHtml;
   
   // Item whose track info is being loaded.
   AudioItem pendingItem;
   
   // Task which loads the track info.
   TrackInfoTask2 infoTask;
   
   boolean loadingInfo = false;
  
   /**
    * This Handler belongs to the thread that constructs the activity. Track-info results, errors
    * and the no-track case are posted through it so that they run later on that thread instead of
    * inside the caller.
    */
   private final Handler uiHandler = new Handler();

   // This seek bar is updated to reflect the current playback position.
   SeekBar seekBar;
   
   // Displays the current playback position.
   TextView currentTimeView;
   
   // Display the total length of the current episode or track.
   private TextView totalTimeView;
   
   // Display the title of the current episode
   private TextView trackTitleView;
   
   // Background image behind the list
   private ImageView backgroundImage;
   
   // Reference to the Play button in the transport controls
   private ImageButton playButton;
   
   // Reference to the pause button in the transport controls
   private ImageButton pauseButton;
   
   // String which is displayed in the track title box. Stored here
   // so that it can be restored on reconfiguration changes.
   String statusText;
   
   // Current rotation of the display.
   private int displayRotation = -1;
   
   // Callback class which handles binding to the AudioService.
   private ServiceConnection audioConnection = new Audio122342AudioConnection(this);

   /**
    * The connection for the AudioCacheService. It is bound in onStart and unbound in onStop, and
    * cacheBound records whether bindService accepted it.
    */
   private ServiceConnection cacheConnection = new Audio122342CacheConnection(this);
   
   // AudioCacheService object used to obtain the state of the audio item cache.
   AudioCacheService audioCacheService;
   
   // Updates the current time position display.
   ProgressTicker2 progressTimer = new ProgressTicker2(new TimeBlinkCallback(this));

   /**
    * refreshSeekBar posts this on the seek bar to run one second later whenever the service
    * reports that it is playing.
    */
   Runnable progressRunnable = new Audio122342ProgressRunnable(this);
   
   /**
    * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. The
    * context menu's Track Info entry shows IDD_GETTING_TRACK_INFO first.
    */
   private static final int IDD_ABOUT = 0;
   private static final int IDD_TRACK_INFO = 2;
   private static final int IDD_GETTING_TRACK_INFO = 3;
   
   // Formats a string using the current track data for sharing.
   private String buildTrackLabel(AudioItem selectedItem) {
      String trackFileName = "";
      
      if (selectedItem != null) {
         trackFileName = selectedItem.getTitle();
         
         if ((trackFileName != null) && (trackFileName.length() > 0)) {            
            String artist = selectedItem.getArtist();
            String album = selectedItem.getAlbum();
            String year = selectedItem.getYear();
            
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);
            
            // The metadata goes in parentheses and holds only the parts that are present,
            // separated by commas. Example: title Song, artist A, no album and year 1999 give
            // "Song (A, 1999)". Album B alone gives "Song (B)".
            if (hasArtist || hasAlbum || hasYear) {
               trackFileName += " (";
               
               if (hasArtist) {
                  trackFileName += artist;
                  
                  if (hasAlbum) {
                     trackFileName += ", " + album;
                  }
                  if (hasYear) {
                     trackFileName += ", " + year;
                  }
               }
               // If no Artist, put album first
               else if (hasAlbum) {
                  trackFileName += album;
                  
                  if (hasYear) {
                     trackFileName += ", " + year;
                  }
               }
               // If we only have year, put only year
               else if (hasYear) {
                  trackFileName += year;
               }
               
               trackFileName += ")";
            }
            
            // Remote items also get a space and their URI after the title and any metadata, so the
            // shared text points at the stream.
            if (selectedItem.isRemote()) {
               if (trackFileName.length() > 0) {
                  trackFileName += " ";
               }
               trackFileName += selectedItem.getUri();
            }
         }
         // Without a title, fall back to the item's URI.
         else {
            // Without a title, a null or empty URI becomes "", so the result is "".
            trackFileName = selectedItem.getUri();
            if ((trackFileName == null) || (trackFileName.length() <= 0)) {
               trackFileName = "";
            }
            else {
               trackFileName = selectedItem.getUri();
            }
         }
      }
      
      // A null item also ends here with an empty label, which gives "".
      return (trackFileName.length() > 0) ? getString(R.string.listening_to, trackFileName) : "";
   }
   
   // Asks SetRingtoneService to set one of the tracks as ringtone,
   // notification sound or alarm sound.
   private void setAsSound(int offset, int ringtoneType) {
      // Checks are made in a fixed order: external storage is mounted, a playlist exists, the
      // position is valid, the item is not a live stream and, for ringtones only, the device has
      // telephony. Each failed check shows its own Toast. Only when every check passes is
      // SetRingtoneService started with the item, the playlist folder and the type.
      String status = Environment.getExternalStorageState();
      
      if (Environment.MEDIA_MOUNTED.equals(status)) {
         if (playlist != null) {
            int position = offset;
            AudioItem audioItem = null;
            
            if (playlist.isValidIndex(position)) {
               audioItem = playlist.getItem(position);
            }
            
            if (audioItem != null) {
               // Live streams are refused before the telephony check, so a live stream gets the
               // live-stream message even on a device without telephony.
               if (audioItem.getType().isLiveStream()) {
                  String message = getString(R.string.unable_to_set_live_stream,
                                             this.ringtoneTypeName(ringtoneType));
                  Toast.makeText(this, message, 1).show();
               }
               else if (!this.hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                  String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                  Toast.makeText(this, message, Toast.LENGTH_LONG).show();
               }
               else {
                  Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                  setRingtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", audioItem);
                  setRingtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  setRingtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  startService(setRingtoneIntent);
               }
            }
            else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
         }
      }
      else {
         String message = getString(R.string.unable_to_set_no_external_storage,
                                    this.ringtoneTypeName(ringtoneType));
         Toast.makeText(this, message, 1).show();
      }
   }
   
   private void loadPlaylistFile(long maxAge) {
      // Starts the playlist manager's LOAD action for the playlist JSON file. onCreate passes one
      // day as the maximum age, or 0 when track info is being restored; onRestart passes one day.
      // PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts
      // under the same action prefix.
      Intent loadIntent = new Intent("com.fennora.faridlatrach.Audio122342.PlaylistManager.action.LOAD",
                                     // URI is optional
                                     null, 
                                     this,
                                     Audio122342_PlaylistManager.class);
                  
      loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio122342_playlist.json");

      // Maximum age of the saved playlist file before it must be reloaded.
      loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                  
      startService(loadIntent);
   }      
   
   void bindListAdapter(ListView list) {
      // Does nothing when there is no list view. The first call creates a PlaylistAdapter over the
      // UI playlist. Later calls only swap in the current playlist, so any adapter set before must
      // be a PlaylistAdapter or the cast fails.
      if (list != null) {         
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this,
                            playlist,
                            R.layout.audio_list_row_audio122342));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         
         // Return to last view position
         SharedPreferences prefs = getPreferences(0);
         
         if (prefs != null) {
            // listIndex and listTop are written by savePlaybackPosition. Both default to 0, which
            // is the top of the list with no pixel offset.
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            ListView view = getListView();
            // The position is restored on the activity's own list view, not on the list argument.
            view.setSelectionFromTop(index, top);
         }
         
         // Start playing from the first track if requested.
         if (pendingStart && (playlist != null) && (audioService != null)) {
            // Playback from track 0 starts only when the service is idle, or when it is paused on
            // a different playlist. A service that is playing, or paused on this same playlist, is
            // left alone.
            boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
            
            if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
               this.playTrackAt(0);
            }
            
            // The request is used up whether or not playback started, so a later rebind does not
            // start playback again.
            pendingStart = false;
         }
      }
   }
   
   // Fills the track info fields from the item and the stream metadata loaded for it.
   void setTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
      // LoadedTrack.empty() is compared by identity, so only null or that shared empty instance
      // takes the plain fallback branch.
      if ((loadedTrack != null) && (loadedTrack != LoadedTrack.empty())) {
         String lineSeparator = System.getProperty("line.separator");
         
         // A non-empty song title is appended after a blank line. Example: item title Station and
         // song title Tune give Station, two line separators, then Tune.
         if (loadedTrack.getSongTitle().length() > 0) {
            this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
         }
         else {
            this.trackInfoTitle = item.getTitle();
         }
         
         // This builds five lines from string resources: online or offline (a status of 0 means
         // offline), current and unique listeners, peak listeners, maximum listeners and bitrate.
         this.trackInfoShoutcast = new StringBuilder()
               .append(loadedTrack.getStatus() != 0
                     ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline))
               .append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(loadedTrack.getCurrentListeners()),
                     Integer.valueOf(loadedTrack.getUniqueListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(loadedTrack.getPeakListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners,
                     Integer.valueOf(loadedTrack.getMaxListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_bitrate,
                     Integer.valueOf(loadedTrack.getBitrate())))
               .toString();
      }
      else {
         this.trackInfoTitle = item.getTitle();
         this.trackInfoShoutcast = "";
      }
      
      // Artist, album and year are always cleared, so onPrepareDialog hides those sections. The
      // description always comes from the item, which must not be null.
      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.getDescription();
   }
   
   void postTrackInfo(AudioItem audioItem, LoadedTrack loadedTrack) {
      // Clearing infoTask and pendingItem first marks the lookup as finished. onSaveInstanceState
      // then no longer saves a pending item, and onDestroy has no task to cancel. The result
      // itself is posted through uiHandler to run later.
      infoTask = null;
      this.pendingItem = null;
      
      if (this.uiHandler != null) {
         this.uiHandler.post(new PlayTrackFromCacheRunnable(this, audioItem, loadedTrack));
      }
   }
   
   void updateShuffleIcon(PlaylistMode mode) {
      // The indicator is looked up on every call. Any mode other than SHUFFLE shows the off icon.
      ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
   
      if (shuffleView != null) {
         switch (mode) {
            case SEQUENTIAL:
               shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }
   
   // Applies the playlist mode to both playlists and stores it in the settings
   // so that it is restored across app restarts.
   private void setShuffleMode(PlaylistMode mode, String message) {      
      // The UI playlist is shuffled again each time SHUFFLE is applied, even if it was already in
      // shuffle mode.
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
         
         if (mode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      
      Playlist audioServicePlaylist = null;
      
      if (audioService != null) {
         audioServicePlaylist = audioService.getPlaylist();
      }
         
      if (audioServicePlaylist != null) {
         audioServicePlaylist.setPlaylistMode(mode);
         
         if (mode == PlaylistMode.SHUFFLE) {
            // The service playlist is shuffled only when there is no UI playlist or its order
            // differs from the UI playlist's order after that shuffle.
            if ((playlist == null) || !audioServicePlaylist.hasSameOrder(playlist)) {   
               audioServicePlaylist.shuffle();
            }
         }
      }
      
      updateShuffleIcon(mode);
      
      SharedPreferences prefs = 
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
      
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         
         if (edit != null) {
            // The mode is stored under PLAYLIST_MODE as its enum name. getPlaylistMode reads it
            // back with valueOf, and commit writes it synchronously before the method goes on.
            edit.putString("PLAYLIST_MODE", mode.name());
            edit.commit();
         }
      }
      
      // A null or empty message, as the options menu passes, changes the mode without showing
      // anything.
      if ((message != null) && (message.length() > 0)) {
         showMessage(message);
      }
   }
   
   void updateRepeatIcon(RepeatMode mode) {
      ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
   
      if (repeatView != null) {
         switch (mode) {
            case OFF:
               repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            default:
               repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }
   
   private void setRepeatMode(RepeatMode mode, String message) {
      // The mode is applied to the service and to the UI playlist separately, so either one may be
      // absent. The service receives it directly rather than through its playlist.
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
      
      updateRepeatIcon(mode);
      
      SharedPreferences prefs = 
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
      
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         
         if (edit != null) {
            // The mode is stored under REPEAT_MODE as its enum name, which getRepeatMode reads
            // back with valueOf.
            edit.putString("REPEAT_MODE", mode.name());
            edit.commit();
         }
      }
      
      if ((message != null) && (message.length() > 0)) {
         showMessage(message);
      }
   }
   
   void updatePlayPauseButtons(boolean notify) {
      // Pause is shown and Play hidden only when notify is true and the service holds this
      // playlist; every other case shows Play. When both buttons exist, exactly one of them is
      // visible.
      boolean isPlaying = false;
      
      if (notify && isPlaylistPlaying()) {
         isPlaying = true;
      }
      
      // The buttons are looked up lazily because the transport controls are inflated from a
      // ViewStub in onCreate.
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      
      if (playButton != null) {
         if (isPlaying) {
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
         if (isPlaying) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }
   
   // Whether a cached copy of the given item exists.
   boolean isCached(String uri) {
      // A bound AudioCacheService and a non-empty URI are required. The result is whether a file
      // exists at the cache path that the service reports for the URI.
      return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getCacheFilePath(uri)).exists();
   }
   
   boolean isNewHtml(String html) {
      // A null input counts as not new. Any other string is new unless it equals lastBadHtml,
      // which onSaveInstanceState saves and onCreate restores.
      boolean result = false;
      
      if (html != null) {
         result = !(html.equals(this.lastBadHtml));
      }
      
      return result;
   }
   
   void playTrackAt(int position) {
      // The UI playlist's current index is set before the item is read. The item is read from the
      // list adapter, so the adapter must already be bound.
      if (this.playlist != null) {
         this.playlist.setCurrentIndex(position);
      }
      
      AudioItem item = (AudioItem) getListAdapter().getItem(position);
      
      // The service gets the UI playlist and has autoplay turned off. Only then does the play
      // action carry the chosen TRACK_INDEX.
      if ((item != null) && (audioService != null)) {
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoPlay(false);
                     
         Intent playIntent = new Intent(audioService.getPlayAction(),
                                        // URI is optional
                                        null,
                                        this, // Context
                                        audioService.getClass());
                     
         playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
         startService(playIntent);            
         // Dropping the cached title view makes the next refreshSeekBar look it up again and fill
         // it with the service's now-playing text.
         this.trackTitleView = null;
         
         // If the service is not bound yet, the same intent is used to bind it, and bindRequested
         // stops onStart from binding a second time. Otherwise the seek bar is refreshed at once.
         if (!serviceBound) {
            bindRequested = true;
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            refreshSeekBar();
         }
      }
   }
   
   // Hands the UI playlist to the AudioService, keeping the current
   // track position when both show the same playlist.
   void syncPlaylist(Playlist organizedPlaylist) {
      // Nothing happens without a service or a playlist argument. When the service has no
      // playlist, it simply receives the new one.
      if ((audioService != null) && (organizedPlaylist != null)) {
         Playlist servicePlaylist = audioService.getPlaylist();
         
         if (servicePlaylist != null) {
            Playlist.prepareComparison();
            
            // The comparison uses the activity's playlist field. Callers such as
            // PlaylistManagerReceiver have already set that field to the argument.
            if (!servicePlaylist.isSameAs((Object)playlist)) {
               // Leave the service alone if it plays another playlist.
               if (!servicePlaylist.matches(organizedPlaylist)) {
                  return;
               }
               
               // If the service's index still points at its current item, that same index is
               // carried over to the new playlist. Otherwise the current item is searched for,
               // first as an item and then by URI, and -1 means no match. Example: service index 2
               // that still holds the current item keeps index 2.
               int positionThing = servicePlaylist.getCurrentIndex();
               
               // Locate the current track on the new playlist.
               if ((positionThing == -1) ||
                   !AudioItem.isSame(servicePlaylist.getItem(positionThing),
                                     audioService.getCurrentItem()))
               {
                  AudioItem currentItem = audioService.getCurrentItem();
                  
                  if (currentItem != null) {
                     positionThing = organizedPlaylist.indexOf(currentItem);
                     
                     if (positionThing == -1) {
                        // Try to find it by its URI
                        positionThing = organizedPlaylist.indexOfUri(currentItem.getUri());
                     }
                  }
                  else {
                     positionThing = -1;
                  }
               }
                                 
               // We found a match, so jump to it
               if (organizedPlaylist.isValidIndex(positionThing)) {                   
                  // An index of -1, or one outside the new playlist, leaves the new playlist's
                  // current index unchanged.
                  organizedPlaylist.setCurrentIndex(positionThing);
               }
            }
            
            // The new playlist takes the service's player state whenever the service had a
            // playlist, including when it is the same playlist.
            organizedPlaylist.setPlayerState(audioService.getState());
         }
         
         // This is reached unless the early return above found the service playing an unrelated
         // playlist.
         audioService.setPlaylist(organizedPlaylist);
         audioService.refresh();
      }
   }
   
   // Shows a message in a reused Toast.
   private void showMessage(String message) {
      // One Toast is reused, so a new message replaces the text on screen instead of waiting
      // behind the previous toast.
      if ((message != null) && (message.length() > 0)) {
         if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         
         if (this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
         }
      }
   }
   
   // Returns a string describing the type of ringtone or notification.
   private String ringtoneTypeName(int ringtoneType) {
      // Only the three RingtoneManager types used by the context menu are accepted; any other
      // value throws.
      String typeName;
      
      switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
         typeName = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         typeName = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         typeName = getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      
      return typeName;
   }
   
   // Cache the view of the total time and then update
   // it to the new total track time length.
   private void setTotalTimeText(String label) {
      if (totalTimeView == null) {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      
      if (totalTimeView != null) {
         totalTimeView.setText(label);
      }
   }
   
   // Cache the view of the current time and then update
   // it to the new current playback time position.
   final void setCurrentTimeText(String label) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      
      if (currentTimeView != null) {
         currentTimeView.setText(label);
      }
   }
   
   // Asks the playlist manager to expand the playlist from the track resources
   // and save the result.
   final void expandPlaylist() {
      // The EXPAND action is addressed to the playlist manager service, and the intent is built
      // with the application context.
      Intent expandIntent = new Intent("com.fennora.faridlatrach.Audio122342.PlaylistManager.action.EXPAND",
                                       // URI is optional
                                       null, 
                                       getApplicationContext(),
                                       Audio122342_PlaylistManager.class);
      
      // The new playlist starts without tracks and carries the stored shuffle and repeat modes. It
      // is registered as the manager's current playlist before the service starts. The four
      // resource array ids in the extras name the track files, titles, descriptions and types.
      Playlist newPlaylist = new PlaylistBuilder(this)
            .setName("Audio122342/playlist_576087_608504_122342")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(this.getPlaylistMode())
            .setRepeatMode(this.getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
      
      if (newPlaylist != null) {
         Audio122342_PlaylistManager.setCurrentPlaylist(newPlaylist);
         
         expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                               R.array.Audio122342_track_files);
                      
         expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                               R.array.Audio122342_track_titles);
         
         expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                               R.array.Audio122342_track_descriptions);
         
         expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                               R.array.Audio122342_track_types);
         
         expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio122342_playlist.json");
         expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);        
         startService(expandIntent);
         
         // The spinner runs until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
         // ERROR_EXPANDING status.
         showRefreshProgress();
      }
      else {
         // When the builder returns null, the list is rebound to whatever playlist the activity
         // already has.
         Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
         
         bindListAdapter(getListView());
      }
   }
   
   // Cache the view of the track title and show the given text in it.
   final void setTrackTitle(String trackName) {
      // statusText is stored even when the view is missing, so the text is saved in
      // onSaveInstanceState and put back in onCreate.
      this.statusText = trackName;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      
      if (trackTitleView != null) {
         trackTitleView.setText(trackName);
      }
   }
   
   // Retrieves the repeat mode saved by an earlier change of the mode.
   final RepeatMode getRepeatMode() {
      // The stored name wins, with OFF as its default. The fallbacks to the playlist, the service
      // and OFF are reached only when no preferences object comes back. A stored name that matches
      // no RepeatMode constant makes valueOf throw.
      RepeatMode mode = null;
      SharedPreferences prefs = 
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
      
      if (prefs != null) {
         mode = RepeatMode.valueOf(
            prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));         
      }
      
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getRepeatMode();
         }
         else if (audioService != null) {
            mode = audioService.getRepeatMode();
         }
         else {
            mode = RepeatMode.OFF;
         }
      }
      
      return mode;
   }
   
   // Retrieves the playlist mode saved by an earlier change of the mode.
   final PlaylistMode getPlaylistMode() {
      // The stored name wins, with SEQUENTIAL as its default. The fallbacks to the playlist, the
      // service and SEQUENTIAL are reached only when no preferences object comes back. A stored
      // name that matches no PlaylistMode constant makes valueOf throw.
      PlaylistMode mode = null;
      SharedPreferences prefs = 
            getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
      
      if (prefs != null) {
         mode = PlaylistMode.valueOf(
            prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));         
      }
      
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getPlaylistMode();
         }
         else if (audioService != null) {
            mode = audioService.getPlaylistMode();
         }
         else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }
      
      return mode;
   }

   private void savePlaybackPosition() {
      // Records the first visible row and its top pixel offset; an empty list gives a top of 0.
      // bindListAdapter reads listIndex and listTop back to restore the scroll position.
      int index = getListView().getFirstVisiblePosition();
      View view = getListView().getChildAt(0);
      int top = (view == null) ? 0 : view.getTop();
      
      SharedPreferences prefs = getPreferences(0);
      
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         
         if (edit != null) {
            edit.putInt("listIndex", index);
            edit.putInt("listTop", top);
      
            // The player state and the current index are written only when a playlist exists.
            // getPlayerState must not return null, because its name is taken.
            if (playlist != null) {
               edit.putString("playerState", playlist.getPlayerState().name());
               edit.putInt("currentTrack", playlist.getCurrentIndex());
            }
            
            edit.commit();
         }
      }
   }
   
   // Whether the AudioService plays the playlist shown by the UI. Used to update buttons.
   final boolean isPlaylistPlaying() {
      // This gates most of the service receiver and the previous and next buttons. It is false
      // whenever the service is not bound or there is no UI playlist.
      boolean result = false;
      
      if ((this.audioService != null) && (this.playlist != null)) {
         result = this.playlist.isSameAs(this.audioService.getPlaylist());
      }
      
      return result;
   }
   
   // Cell phones have telephony features, whereas Wifi-only tablet products
   // do not.
   private boolean hasTelephony() {
      // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports a
      // device without it.
      TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      
      return ((telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
   }
   
   // Returns a new intent to share the currently playing item.
   private Intent createShareIntent() {
      // The text comes from the first source that gives one. First is the service's now-playing
      // text, unless it is the no-track text, followed by the URI of a remote current item. Next
      // is the UI playlist's current item through buildTrackLabel. Last is the app name. Example:
      // now-playing text Tune on a remote item gives the listening-to text for Tune, a space and
      // the URI.
      String trackName = "";
      
      if ((audioService != null) && (audioService.hasTrack())) {
         String nowPlaying = audioService.getNowPlayingText();
         
         if ((nowPlaying != null) && 
             (nowPlaying.length() > 0) && 
             !nowPlaying.equals(getString(R.string.no_track)))
         {
            trackName = getString(R.string.listening_to, nowPlaying);
         }
         
         AudioItem currentItem = audioService.getCurrentItem();
         if ((currentItem != null) && currentItem.isRemote()) {
            if (trackName.length() > 0) {
               trackName += " ";
            }
            trackName += currentItem.getUri();
         }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
         trackName = buildTrackLabel(playlist.getCurrentItem());
      }
      
      // No track to describe, share the app name instead
      if (trackName.length() == 0) {
         trackName = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
      }
      
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, trackName);
      
      return sendIntent;
   }
   
   // Starts the progress spinner on the Refresh button, or remembers to
   // start it once the menu item exists.
   private void showRefreshProgress() {
      // When the menu item exists the spinner starts now and the pending flag is cleared.
      // Otherwise onCreateOptionsMenu calls this method again.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressShowing = false;
      }
      else {
         progressShowing = true;
      }
   }
   
   /**
    * Clearing progressShowing also cancels a spinner that is still waiting for
    * onCreateOptionsMenu.
    */
   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      
      progressShowing = false;
   }
   
   // Update the UI to reflect timings tracked by the Audio player.
   final void refreshSeekBar() {
      // Unlike the other cached views, the seek bar is looked up again on every call, because
      // onStop drops it.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      
      if (seekBar != null) {   
         // Seeking is enabled only while the service holds this playlist. Otherwise the bar is
         // disabled and keeps its last progress.
         if ((audioService != null) && isPlaylistPlaying()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               int seekPosition;
               
               // The maximum is the service's duration, so positions from getPosition and from
               // POSITION_CHANGED map straight onto the bar.
               seekBar.setMax(audioService.getDuration());
               
               // The title is filled only when the cached title view was dropped, as after
               // playTrackAt or onStop.
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               
               seekPosition = audioService.getPosition();
               
               // A position of -1 from the service is shown as 0 and 0:00. A duration of -1 below
               // is handled the same way.
               if (seekPosition != -1) {
                  seekBar.setProgress(seekPosition);
                  setCurrentTimeText(TimeFormatter.format(seekPosition));            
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
               
               // While the service plays, progressRunnable is posted to run after one second;
               // nothing is posted when paused or stopped.
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(progressRunnable, 1000L);
               }
            }
            else {
               this.seekBar.setProgress(0);
            }
            // A new seek bar listener is attached on every refresh, replacing the previous one.
            this.seekBar.setOnSeekBarChangeListener(new Audio122342SeekBarListener(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());           
         }
         else {
            this.seekBar.setEnabled(false);       
         }
      }
   }

   // Asks the playlist manager to save the current playlist to a file.
   final void savePlaylist() {
       // The playlist itself goes through setCurrentPlaylist, not through the intent, which
       // carries only the file name. For that reason it is set before the service is started.
       Intent saveIntent = new Intent("com.fennora.faridlatrach.Audio122342.PlaylistManager.action.SAVE",
                                      // URI is optional
                                      null,
                                      this, // Context
                                      Audio122342_PlaylistManager.class);
                  
       saveIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                           "Audio122342_playlist.json");
                        
       Audio122342_PlaylistManager.setCurrentPlaylist(playlist);       
       startService(saveIntent);
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // AdManager is called before the default back handling runs.
      AdManager.onActivityCheck(this);
      
      super.onBackPressed();
   }
   
   @Override
   public void onClick(View view) {
      // Dispatches on the clicked view's id; a null view is ignored.
      if (view != null) {
         int elementId = view.getId();
         Intent playIntent;
         
         if (elementId == R.id.play) {
            // Play hands the UI playlist to the service again and starts at the playlist's current
            // track, or at track 0 when there is no playlist.
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refresh();
               
               playIntent = new Intent(audioService.getPlayAction(),
                                       // URI is optional
                                       null,
                                       // Context
                                       this,
                                       audioService.getClass());
                                 
               // Start at the playlist's current track
               if (playlist != null) {
                  playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", playlist.getCurrentIndex());
               }
               else {
                  playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", 0);
               }
               
               playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
               startService(playIntent);
            }
         }
         else if (elementId == R.id.pause) {
            // Pause and stop go to the service whenever it is bound, whichever playlist it is
            // playing.
            if (audioService != null) {
               playIntent = new Intent(audioService.getPauseAction(),
                                       // URI is optional
                                       null,
                                       // Context
                                       this,
                                       audioService.getClass());
               
               startService(playIntent);
            }
         }
         else if (elementId == R.id.stop) {
            if (audioService != null) {
               playIntent = new Intent(audioService.getStopAction(),
                                       // URI is optional
                                       null,
                                       // Context
                                       this, 
                                       audioService.getClass());
               startService(playIntent);
            }
         }
         else if (elementId == R.id.prev) {
            // Previous and next go to the service only when it plays this playlist. Otherwise only
            // the UI playlist's selection moves, and the list is redrawn to show it.
            if (isPlaylistPlaying()) {
               playIntent = new Intent(audioService.getPreviousAction(),
                                       // URI is optional
                                       null,
                                       // Context
                                       this,
                                       audioService.getClass());
               startService(playIntent);
            }
            // Not playing this playlist, only move the selection
            else if (playlist != null) { 
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               
               if (adapter != null) {
                  adapter.notifyDataSetChanged();                  
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
         }
         else if (elementId == R.id.next) {
            if (isPlaylistPlaying()) {
               playIntent = new Intent(audioService.getNextAction(),
                                       // URI is optional
                                       null,
                                       // Context
                                       this,
                                       audioService.getClass());
               startService(playIntent);
            }
            // Not playing this playlist, only move the selection
            else if (playlist != null) { 
               playlist.next(AdvanceReason.MANUAL);
               
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               
               if (adapter != null) {
                  adapter.notifyDataSetChanged();                  
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
         }
         else if (elementId == R.id.indicator_shuffle_box) {
            // Toggle the playlist mode
            
            PlaylistMode mode = this.getPlaylistMode();
                        
            // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, and shows the
            // matching message.
            if (mode == PlaylistMode.SEQUENTIAL) {
               mode = PlaylistMode.SHUFFLE;
               this.setShuffleMode(mode,
                             getString(R.string.audio_shuffle_is_on));
            }
            else {
               mode = PlaylistMode.SEQUENTIAL;
               this.setShuffleMode(mode,
                             getString(R.string.audio_shuffle_is_off));               
            }
         }
         else if (elementId == R.id.indicator_repeat_box) {
            // Cycle the repeat value through three modes
            
            RepeatMode mode = this.getRepeatMode();
            
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Example: a stored ONE_TRACK
            // becomes ALL_TRACKS with the repeating-all message.
            switch (mode) {
            case OFF:
               mode = RepeatMode.ONE_TRACK;
               setRepeatMode(mode,
                             getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               mode = RepeatMode.ALL_TRACKS;
               setRepeatMode(mode,
                             getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               mode = RepeatMode.OFF;
               setRepeatMode(mode,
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
      // Stays true for every group handled below; only the default paths ask the superclass.
      boolean itemHandled = true;
      
      // The item id holds the list position; add the offset
      // to get the position in the playlist.
      int contextItemId = item.getItemId();
      
      // An item id of -1 is not treated as a row, so the default handling runs.
      if (contextItemId == -1) {
         itemHandled = super.onContextItemSelected(item);
      }
      else {
         // The item id holds the raw list position. Example: a long press on list row 3 with an
         // offset of 0 acts on playlist position 3.
         int position = this.listOffset + contextItemId;
         
         // The group id chosen in onCreateContextMenu picks the action. The enabled flags are
         // checked again here before acting.
         switch (item.getGroupId()) {
         // Ringtone
         case 1:
            if (this.ringtoneEnabled) {
               this.setAsSound(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         // Notification
         case 2: 
            if (this.notificationEnabled) {
               this.setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         // Alarm
         case 3:
            if (this.alarmEnabled) {
               this.setAsSound(position, RingtoneManager.TYPE_ALARM);
            }
            break;
         // Share option
         case 4:
            if (this.shareEnabled) {
               // Shares the pressed row's label from buildTrackLabel, or the app name when the
               // label is empty, through a plain-text send intent.
               Intent intent = null;
               
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);
                  
                  if (audioItem != null) {
                     String trackName = this.buildTrackLabel(audioItem);
                     
                     if (trackName.length() == 0) {
                        trackName = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
                     }
                     
                     intent = new Intent(Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(Intent.EXTRA_TEXT, trackName);
                  }
                  else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, 1).show();
               }
               
               if (intent != null) {
                  startActivity(intent);
               }
            }
            break;
         // Track Info
         case 6:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               
               if (audioItem != null) {                  
                  audioItem.getType().isLiveStream();
                  
                  // onPrepareDialog reads the pending item for IDD_GETTING_TRACK_INFO and starts
                  // the lookup from there.
                  pendingItem = audioItem;
                  showDialog(IDD_GETTING_TRACK_INFO);
               }
            }
            break;
            
         // Download to the cache and play
         case 11:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               
               // Only cacheable items that are not live streams are downloaded.
               if ((audioItem != null) && 
                   audioItem.isCacheable() && 
                   !audioItem.getType().isLiveStream())
               {
                  // With the cache service bound, the binder is called directly. Its third
                  // argument matches the AUTOPLAY extra that the intent path below sends when the
                  // service is not bound.
                  if (audioCacheService != null) {
                     audioCacheService.download(audioItem.getUri(),
                                        false,
                                        true);
                  }
                  else {
                     Intent downloadService = 
                           new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                      // URI
                                      null,
                                      getApplicationContext(),
                                      AudioCacheService.class);
                              
                     downloadService.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                     downloadService.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                     startService(downloadService);
                  }
               }
            }
            break;
        
         // Download to the cache
         case 12:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               
               // This is the same as group 11, except that the download does not autoplay.
               if ((audioItem != null) && 
                   audioItem.isCacheable() && 
                   !audioItem.getType().isLiveStream())
               {
                  if (audioCacheService != null) {
                     audioCacheService.download(audioItem.getUri(),
                                        false,
                                        false);
                  }
                  else {
                     Intent downloadService = 
                           new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                      // URI
                                      null,
                                      getApplicationContext(),
                                      AudioCacheService.class);
                              
                     downloadService.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                     downloadService.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                     startService(downloadService);
                  }
               }
            }
            break;
         case 13:
            // Cancelling needs the bound cache service; this case has no intent fallback.
            if ((playlist != null) && (audioCacheService != null)) {
               AudioItem audioItem = playlist.getItem(position);
               
               if (audioItem != null) {
                  audioCacheService.cancelDownload(audioItem.getUri());
               }
            }
            break;
         case 14: // Play this track now
            this.playTrackAt(position);
            break;
         case 15: // Play playlist from this point
            this.playTrackAt(position);
            break;
         case 16: // Pause
            // Pause and stop act only on the row that is the current track of the playlist the
            // service is playing.
            if ((this.audioService != null) && (playlist != null) &&
                this.isPlaylistPlaying() && playlist.isCurrentIndex(position)) 
            {
               this.audioService.refresh();
               this.audioService.setAutoPlay(false);
               Intent pauseIntent = new Intent(this.audioService.getPauseAction(),
                                              // URI is optional
                                              null,
                                              // Context
                                              this,
                                              this.audioService.getClass());
               
               startService(pauseIntent);
            }
            break;
         case 17: // Stop
            if ((this.audioService != null) && (playlist != null) &&
                this.isPlaylistPlaying() && playlist.isCurrentIndex(position)) 
            {
               this.audioService.refresh();
               this.audioService.setAutoPlay(false);
               Intent stopIntent = new Intent(this.audioService.getStopAction(),
                                              // URI is optional
                                              null,
                                              // Context
                                              this,
                                              this.audioService.getClass());
               
               startService(stopIntent);
            }
            break;
         case 18: // Restart from the beginning
            if ((this.audioService != null) && (playlist != null)) {
               // Restart seeks to 0 only on the current row of the playing playlist. For any row,
               // the cached progress is reset when the cache service is bound. The list is redrawn
               // only when one of these happened.
               boolean refresh = false;
               
               if (this.isPlaylistPlaying() && playlist.isCurrentIndex(position)) {
                  this.audioService.refresh();
                  this.audioService.setAutoPlay(false);
                  this.audioService.seekTo(0);
                  
                  if (audioCacheService != null) {
                     audioCacheService.setProgress(playlist.getItemUri(position), 0);
                  }
                  
                  refresh = true;
               }
               else if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getItemUri(position), 0);
                  refresh = true;
               }
               
               if (refresh) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         // Deletes the cached copy, through the binder when the cache service is bound and through
         // a DELETE intent otherwise.
         case 19:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               
               if (audioItem != null) {
                  if (audioCacheService != null) {
                     audioCacheService.deleteItem(audioItem.getUri());
                  }
                  else {
                     Intent purgeIntent = new Intent(
                                                 "com.fennora.faridlatrach.AudioCache.action.DELETE",
                                                 // URI
                                                 null,
                                                 getApplicationContext(),
                                                 AudioCacheService.class);
                                             
                     purgeIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                     startService(purgeIntent);
                  }
               }
            }
            break;
         default:
            // Unknown groups fall back to the default handling.
            itemHandled = super.onContextItemSelected(item);
         }
      }
      
      return itemHandled;
   }
	
   @Override
   public void onCreate(Bundle bundle) {		
      super.onCreate(bundle);

      // The layout must be set before any of the findViewById calls below.
      setContentView(R.layout.audio_list);
      
      ViewStub transportStub = (ViewStub) findViewById(R.id.music_controls);
      
      // Inflate the transport controls
      if (transportStub != null) {
         // The transport controls are inflated from the stub; when inflation returns no view, the
         // stub is hidden.
         transportStub.setLayoutResource(R.layout.music_controls);
         transportStub.setInflatedId(-1);
         
         View inflatedView = transportStub.inflate();
         
         if (inflatedView == null) {
            transportStub.setVisibility(View.GONE);
         }
         else {
            // Change the color of the track title label.
            TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
            
            // An unparsable colour throws IllegalArgumentException, and the title keeps its
            // default colour.
            try {
               if (titleView != null) {
                  titleView.setTextColor(ColorParser.parseColor("#bebebe"));
               }
            }
            catch (IllegalArgumentException e) {
               
            }
         }
      }
      
      // Every transport button and both indicator boxes send their clicks to onClick.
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
      
      View shuffleBoxView = findViewById(R.id.indicator_shuffle_box);
      
      if (shuffleBoxView != null) {
         shuffleBoxView.setOnClickListener(this);
      }
      
      View repeatBoxView = findViewById(R.id.indicator_repeat_box);
      
      if (repeatBoxView != null) {
         repeatBoxView.setOnClickListener(this);
      }
      
      // The theme id is resolved once and then reused by the action bar, onStart and the share
      // text.
      if (this.themeId == -1) {
         this.themeId = ActionBarHelper.getThemeId((Context) this);
      }
      
      ActionBar actionBar = getSupportActionBar();
      
      if (actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }
      
      ListView lv = getListView();
      // Long presses on rows open the context menu built in onCreateContextMenu.
      registerForContextMenu(lv);
      
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      
      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122342_background_image);
      }
      
      View frosting = findViewById(R.id.background_frosting);
      
      if (frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }
      
      // Whether track info was shown or being loaded before the restart
      boolean restoringTrackInfo;
      
      // Restores the fields that onSaveInstanceState wrote, under the same keys.
      if (bundle != null) {
         boolean wasShowingTrackInfo = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
         this.lastBadHtml = bundle.getString("LastBad7Html");
         String debugMessage = "got mLastBad7Html: " + this.lastBadHtml;
         this.pendingItem = bundle.getParcelable("GettingTrackInfo");
         
         // Track info counts as being restored when a lookup was pending or the dialog was
         // showing. In that case the saved playlist file is reloaded regardless of its age.
         restoringTrackInfo = (this.pendingItem != null) || wasShowingTrackInfo;
         
         this.trackInfoTitle = bundle.getString("TrackInfoTitle");
         this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
         this.trackInfoArtist = bundle.getString("TrackInfoArtist");
         this.trackInfoYear = bundle.getString("TrackInfoYear");
         this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
         this.trackInfoDescription = bundle.getString("TrackInfoDescription");
         
         this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
         
         this.statusText = bundle.getString("StatusText");
         
         if (this.statusText != null) {
            setTrackTitle(this.statusText);
         }
         
         this.progressShowing = bundle.getBoolean("StartProgressWhenActionReady");
         this.refreshNeeded = bundle.getBoolean("NeedRefreshAction");
         this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
      }
      else {
         restoringTrackInfo = false;
      }
      
      pendingStart = false;
      
      // When the playlist manager is idle, an expandable playlist is loaded from its saved file.
      // Otherwise the playlist is built here from the resource arrays and bound at once.
      if (!Audio122342_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable =
               Playlist.isExpandable(this, 
                                     R.array.Audio122342_track_types,
                                     R.array.Audio122342_track_files);
         
         if (this.playlistExpandable) {
            // An expandable playlist offers the Refresh item in the options menu.
            this.refreshNeeded = true;
            
            loadPlaylistFile((!showingTrackInfo && !restoringTrackInfo) ? 
               DateUtils.DAY_IN_MILLIS :
               // Force reload when restoring track info
               0L);
         }
         else {
            playlist = new PlaylistBuilder(this)
               .setName("Audio122342/playlist_576087_608504_122342")
               .addTracks(this,
                  R.array.Audio122342_track_files,
                  R.array.Audio122342_track_titles,
                  R.array.Audio122342_track_descriptions,
                  R.array.Audio122342_track_types)
               .setLoadMode(PlaylistLoadMode.AUTOMATIC)
               .setPlaylistMode(this.getPlaylistMode())
               .setRepeatMode(this.getRepeatMode())
               .setOwnerClass(getClass().getName())
               .build();
                        
            bindListAdapter(lv);
         }
      }
      else {
         // While the manager is busy, a fresh start only works out expandability again, and a
         // restored start keeps the saved flags. A running expansion restarts the spinner, which
         // waits for the menu if needed.
         if (bundle == null) {
            this.refreshNeeded = this.playlistExpandable =
                  Playlist.isExpandable(this, 
                                        R.array.Audio122342_track_types,
                                        R.array.Audio122342_track_files);
         }
         
         if (Audio122342_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }
      
      // Tell the system to use the music volume control instead of the ringtone
      // or notification volume control.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      AdManager.showBanner(this, 
                           (LinearLayout) findViewById(R.id.contentLayout));
      
      ThemeHelper.apply(this);
      
      // The current display rotation is recorded when the activity is created.
      Display display =
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

      if (display != null) {
         this.displayRotation = display.getRotation();
      }
   }
   
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view,
                                   ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, view, menuInfo);
      
      // The cast assumes the menu comes from the list view registered in onCreate.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // The playlist index adds listOffset, but each menu item id stores the raw list position, so
      // onContextItemSelected adds the offset again.
      int index = info.position + this.listOffset;
      boolean haveItem;
      
      if (playlist != null) {
         haveItem = playlist.isValidIndex(index);
      }
      else {
         haveItem = false;
      }
      
      // A row outside the playlist gets no header and no items.
      if (haveItem) {
         AudioItem audioItem = playlist.getItem(index);
         
         if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(6 /* id of group */, info.position,
                  0 /* ordinary order */, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         
         // The ringtone entry appears only on devices with telephony, which matches the check in
         // setAsSound.
         if (this.ringtoneEnabled && this.hasTelephony()) {
            menu.add(1 /* id of group */, info.position,
                  0 /* ordinary order */, R.string.audio_context_menu_ringtone);
         }
         
         if (this.notificationEnabled) {
            menu.add(2 /* id of group */, info.position,
                  0 /* ordinary order */,
                  R.string.audio_context_menu_notification_sound);
         }
         
         if (this.alarmEnabled) {
            menu.add(3 /* id of group */, info.position,
                  0 /* ordinary order */,
                  R.string.audio_context_menu_alarm_sound);
         }
         
         if (this.shareEnabled) {
            menu.add(4 /* id of group */, info.position,
                  0 /* ordinary order */,
                  R.string.audio_context_menu_share);
         }
      }            
   }
	
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
       
      switch (id) {
      case IDD_ABOUT:
         dialog = AboutDialogFactory.createAboutDialog(this);
         break;
      case IDD_TRACK_INFO:
         // The inflated view is kept so that onPrepareDialog can fill it and onSaveInstanceState
         // can read its scroll position.
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         
         dialog = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(this.trackInfoView)
               .setPositiveButton(android.R.string.ok, new InfoDialogOkListener(this))
               .setOnCancelListener(new InfoDialogCancelListener(this))
               .create();
         break;
      case IDD_GETTING_TRACK_INFO:
         // An indeterminate progress dialog is shown while track info is fetched; its cancel
         // listener is given the activity.
         ProgressDialog progressDialog = new ProgressDialog(this);
         
         dialog = progressDialog;
         
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new ProgressDialogCancelListener(this));
         break;
      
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
      
      // The share provider gets its intent only when the menu is created, so it describes the
      // track that was current at that moment.
      if (shareMenuEnabled) {
         MenuItem shareMenuItem = menu.findItem(R.id.share);
         
         if (shareMenuItem != null) {
            ShareActionProvider shareProvider = 
                  (ShareActionProvider) shareMenuItem.getActionProvider();
            
            if (shareProvider != null) {
               shareProvider.setShareHistoryFileName("share_history.xml");
               shareProvider.setShareIntent(createShareIntent());
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      
      inflater.inflate(R.menu.default_options_menu, menu);
      
      // Without an expandable playlist the Refresh item is removed and its reference cleared, so
      // later progress calls only set the pending flag.
      if (!refreshNeeded) {
         refreshMenuItem = null;
         
         menu.removeItem(R.id.refresh);
      }
      else {
         refreshMenuItem = menu.findItem(R.id.refresh);
                  
         // Start the progress spinner that was requested before
         // the menu item existed.
         if (this.progressShowing) {
            showRefreshProgress();
         }
      }
      
      return super.onCreateOptionsMenu(menu);      
   }
   
   @Override
   protected void onDestroy() {
      AdManager.onActivityDestroyed(this);
      
      super.onDestroy();
      // The ticker is stopped and a running info task is cancelled with interruption allowed. The
      // service reference and the pending item are dropped.
      if (progressTimer != null) {
         progressTimer.stop();
      }
      
      AudioService localService = this.audioService;
      
      if (this.infoTask != null) {
         this.infoTask.cancel(true);    
         this.infoTask = null;
      }
      
      pendingItem = null;
      audioService = null;
      
      // Removes both background drawables before the view reference is dropped.
      if (this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }
   }
   
   @Override
   protected void onListItemClick(ListView l, View v,
                                  int position, long id)
   {
      // A click plays the row's playlist position; a negative result is skipped.
      int computedPos = this.listOffset + position;
      
      if (computedPos >= 0) {
         playTrackAt(computedPos);
      }      
      
      super.onListItemClick(l, v, position, id);
   }
		
   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      int id = menuItem.getItemId();
      boolean result = false;
      
      switch (id) {
      case R.id.stop:
         if (this.audioService != null) {
            Intent playIntent = new Intent(this.audioService.getStopAction(),
                                           // URI is optional
                                           null,
                                           // Context
                                           this,
                                           this.audioService.getClass());
            startService(playIntent);
         }
         result = true;
         break;
      case R.id.refresh:
         // The list position is saved first so that bindListAdapter can restore it after the
         // expanded playlist arrives.
         this.savePlaybackPosition();
         this.expandPlaylist();
         result = true;
         break;         
      case R.id.share:
         startActivity(createShareIntent());
         result = true;
         break;
      case R.id.shuffle_mode_on:
         // The shuffle items leave result false, so after the mode changes the item still goes
         // through ActionBarHelper and the default handler.
         setShuffleMode(PlaylistMode.SHUFFLE, null);
         break;
      case R.id.shuffle_mode_off:
         setShuffleMode(PlaylistMode.SEQUENTIAL, null);
         break;
      case R.id.repeat_mode_off:
         // The repeat items need a UI playlist; without one they fall through to the default
         // handling.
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
      case R.id.goto_current_track:
         // This always shows the no-current-track message and marks the item as handled, whether
         // or not a playlist exists.
         if (playlist != null) {
            AudioService service = this.audioService;
         }
         Toast.makeText(this, R.string.no_current_track, 1).show();
         result = true;
         break;     
      default:
         break;
      }
      
      if (!result) {
         result = ActionBarHelper.handleOptionsItem(this, menuItem) || 
               super.onOptionsItemSelected(menuItem);
      }
      
      return result;
   }
   
   @Override
   protected void onPause() {
      AdManager.onActivityPaused(this);
		   
      super.onPause();
      
      // Saving here stores the list position and the playlist state whenever the activity leaves
      // the foreground.
      this.savePlaybackPosition();
      
      // The flag is cleared on every pause; onRetainNonConfigurationInstance sets it again.
      retainingConfig = false;
   }
   
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      
      // The track info dialog is filled again from the trackInfo fields each time it is shown.
      // Each of the artist, album, year, stream status and description sections is hidden when its
      // field is null or empty, and the title falls back to the no-title text.
      if (id == IDD_TRACK_INFO) {
         if (showingTrackInfo && (this.trackInfoView != null)) {
            TextView titleTextView = 
                  (TextView) trackInfoView.findViewById(R.id.title_text);
            
            if (titleTextView != null) {
               if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                  titleTextView.setText(trackInfoTitle);
               }
               else {
                  titleTextView.setText(getString(R.string.track_has_no_title));
               }
            }
            
            View headingTextView = 
                  trackInfoView.findViewById(R.id.artist_heading);
            View descriptionBox = 
                  trackInfoView.findViewById(R.id.artist_line);
            TextView dataTextView = 
                  (TextView) trackInfoView.findViewById(R.id.artist_text);
            
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
               if (headingTextView != null) {
                  headingTextView.setVisibility(View.VISIBLE);
               }
               if (descriptionBox != null) {
                  descriptionBox.setVisibility(View.VISIBLE);
               }
               if (dataTextView != null) {
                  dataTextView.setText(trackInfoArtist);
                  dataTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (headingTextView != null) {
                  headingTextView.setVisibility(View.GONE);
               }
               if (descriptionBox != null) {
                  descriptionBox.setVisibility(View.GONE);
               }
               if (dataTextView != null) {
                  dataTextView.setVisibility(View.GONE);
               }
            }
            
            View albumHeading = 
                  trackInfoView.findViewById(R.id.album_heading);
            View albumBox = 
                  trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = 
                  (TextView) trackInfoView.findViewById(R.id.album_text);
            
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumBox != null) {
                  albumBox.setVisibility(View.VISIBLE);
               }
               if (albumTextView != null) {
                  albumTextView.setText(trackInfoAlbum);
                  albumTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumBox != null) {
                  albumBox.setVisibility(View.GONE);
               }
               if (albumTextView != null) {
                  albumTextView.setVisibility(View.GONE);
               }
            }
            
            View yearHeading = 
                  trackInfoView.findViewById(R.id.year_heading);
            View yearBox = 
                  trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = 
                  (TextView) trackInfoView.findViewById(R.id.year_text);
            
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearBox != null) {
                  yearBox.setVisibility(View.VISIBLE);
               }
               if (yearTextView != null) {
                  yearTextView.setText(trackInfoYear);
                  yearTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearBox != null) {
                  yearBox.setVisibility(View.GONE);
               }
               if (yearTextView != null) {
                  yearTextView.setVisibility(View.GONE);
               }
            }
            
            // Stream status of a Shoutcast stream
            View shoutcastHeading = 
                  trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastBox = 
                  trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = 
                  (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastBox != null) {
                  shoutcastBox.setVisibility(View.VISIBLE);
               }
               if (shoutcastTextView != null) {
                  shoutcastTextView.setText(trackInfoShoutcast);
                  shoutcastTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastBox != null) {
                  shoutcastBox.setVisibility(View.GONE);
               }
               if (shoutcastTextView != null) {
                  shoutcastTextView.setVisibility(View.GONE);
               }
            }
            
            View debugTextView = 
                  trackInfoView.findViewById(R.id.description_heading);
            View debugDescView = 
                  trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = 
                  (TextView) trackInfoView.findViewById(R.id.description_text);
      
            if ((trackInfoDescription != null) && 
                (trackInfoDescription.length() > 0)) 
            {
               if (debugTextView != null) {
                  debugTextView.setVisibility(View.VISIBLE);
               }
               if (debugDescView != null) {
                  debugDescView.setVisibility(View.VISIBLE);
               }
               if (descriptionTextView != null) {
                  descriptionTextView.setText(trackInfoDescription);
                  descriptionTextView.setVisibility(View.VISIBLE);
                  
                  ScrollView scrollView = (ScrollView) 
                        trackInfoView.findViewById(R.id.scrollview);
                  
                  if (scrollView != null) {
                     // The scroll runnable is posted on the scroll view so it runs after this
                     // method has set the description text.
                     scrollView.post(new Audio122342ScrollToBottomRunnable(this, scrollView));
                  }
               }
            }
            else {
               if (debugTextView != null) {
                  debugTextView.setVisibility(View.GONE);
               }
               if (debugDescView != null) {
                  debugDescView.setVisibility(View.GONE);
               }
               if (descriptionTextView != null) {
                  descriptionTextView.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == IDD_GETTING_TRACK_INFO) {
         // The getting-info dialog starts the lookup for pendingItem. Each path stores its task in
         // infoTask so that onDestroy can cancel it.
         AudioItem audioItem = pendingItem;
         
         if (audioItem != null) {
            // Live streams: load the stream's status page unless it
            // was already found to be unusable.
            if (audioItem.getType().isLiveStream()) {
               if (isNewHtml(audioItem.getUri())) {
                  this.pendingItem = audioItem;
                  Audio122342MetadataCallback metadataCallback = new Audio122342MetadataCallback(this, audioItem);
                  
                  MetadataTask metadataTask = new MetadataTask(metadataCallback);
                  infoTask = metadataTask;
                  metadataTask.execute(audioItem.getUri());
               }
               else {
                  // A value already recorded as bad skips the network lookup and posts empty
                  // metadata, which gives the plain fallback fields.
                  postTrackInfo(audioItem, LoadedTrack.empty());
               }
            }
            else {
               this.pendingItem = audioItem;
               Audio122342TrackInfoCallback trackInfoCallback = 
                     new Audio122342TrackInfoCallback(this, audioItem);
               
               if (audioItem.isAsset()) {                  
                  AssetInfoTask assetTask = 
                        new AssetInfoTask(trackInfoCallback);
                  infoTask = assetTask;
                  
                  try {
                     String fileName = audioItem.getUri();
                     String folder = playlist != null ? playlist.getFolder() : null;
                                          
                     // Asset items are opened relative to the playlist folder. Example: folder
                     // audio and file a.mp3 give audio/a.mp3. A missing or empty folder leaves the
                     // name as it is.
                     if ((folder != null) &&
                         !"".equals(folder))
                     {
                        fileName = folder + "/" + fileName;
                     }
                     
                     assetTask.execute(getAssets().openFd(fileName));
                  } 
                  catch (IOException e) {
                     // An asset that cannot be opened clears the pending lookup and posts an error
                     // runnable instead of a result.
                     e.printStackTrace();
                     this.infoTask = null;
                     this.pendingItem = null;
                     
                     if (this.uiHandler != null) {
                        this.uiHandler.post(new Audio122342TrackInfoErrorPoster(this, audioItem));                           
                     }
                  }
               }
               else {
                  // Items that are neither live streams nor assets are read from their URI by a
                  // stream task.
                  StreamInfoTask streamTask = 
                        new StreamInfoTask(trackInfoCallback);
                  infoTask = streamTask;
                  
                  streamTask.execute(audioItem.getUri());
               }
            }
         }
         else {
            // When there is no pending item, a no-track runnable is posted instead.
            if (this.uiHandler != null) {
               this.uiHandler.post(new NoTrackPoster(this));                           
            }
         }
      }
   }
	
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Each time the menu is shown, this checks the submenu entries that match the stored shuffle
      // and repeat modes. Any mode other than those listed checks repeat off.
      MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
      
      if (menuItem != null) {
         SubMenu subMenu = menuItem.getSubMenu();
         MenuItem subMenuItem;
         
         if (subMenu != null) {
            subMenuItem = subMenu.findItem(
                              getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
                              R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            
            if (subMenuItem != null) {
               subMenuItem.setChecked(true);
            }
         }         
      }
      
      menuItem = menu.findItem(R.id.repeat_mode);
      
      if (menuItem != null) {
         SubMenu subMenu = menuItem.getSubMenu();
                  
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
               break;
            }
            
            MenuItem subMenuItem = subMenu.findItem(id);
            
            if (subMenuItem != null) {
               subMenuItem.setChecked(true);
            }
         }         
      }
      
      return super.onPrepareOptionsMenu(menu);
   }
	
   @Override
   protected void onRestart() {
      super.onRestart();
      
      // Let the playlist manager refresh the playlist.
      if (playlistExpandable) {
         AdManager.isAdsEnabled();
         // An EXPANDED playlist is expanded again. A SAVED one is reloaded if its file is older
         // than one day. Other statuses do nothing.
         PlaylistStatus status = Audio122342_PlaylistManager.getStatus(this);
         
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylistFile(DateUtils.DAY_IN_MILLIS);
         }
      }
   }
	
   @Override
   protected void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      
      // The state is only kept here; onResume applies it to the list and then clears it, so it is
      // restored once.
      listState = bundle.getParcelable("listState");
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
      // Marks a recreation caused by a configuration change; onPause clears the flag.
      this.retainingConfig = true;
      
      return super.onRetainNonConfigurationInstance();
   }
   
   @Override
   public void onSaveInstanceState(Bundle bundle) {
      // Always call the superclass so it can save the view hierarchy state
      super.onSaveInstanceState(bundle);
      
      // onCreate and onRestoreInstanceState read back the keys written here.
      listState = getListView().onSaveInstanceState();
      bundle.putParcelable("listState", listState);
      
      if (pendingItem != null) {
         bundle.putParcelable("GettingTrackInfo", pendingItem);
      }
      
      bundle.putString("LastBad7Html", lastBadHtml);
      bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
      
      // The scroll offset is read from the live dialog only while track info is showing. Otherwise
      // the last stored value is not written, and onCreate falls back to 0.
      if (showingTrackInfo && (this.trackInfoView != null)) {
         View scrollLayout = trackInfoView.findViewById(R.id.scrollview);
         
         if (scrollLayout != null) {
            this.trackInfoScrollY = scrollLayout.getScrollY();
            
            bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }
            
      bundle.putString("TrackInfoTitle", this.trackInfoTitle);
      bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
      bundle.putString("TrackInfoArtist", this.trackInfoArtist);
      bundle.putString("TrackInfoYear", this.trackInfoYear);
      bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      bundle.putString("TrackInfoDescription", this.trackInfoDescription);
      
      bundle.putBoolean("StartProgressWhenActionReady", this.progressShowing);
      bundle.putBoolean("NeedRefreshAction", this.refreshNeeded);
      bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      
      bundle.putString("StatusText", this.statusText);
   }
   
   @Override
   protected void onStart() {
      super.onStart();

      AdManager.onActivityStarted(this);

      ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
      this.playerType = PodcastPreferences.getPlayerType(this);
      
      // Binds the AudioService only once. bindRequested also covers a bind that playTrackAt
      // started and that has not connected yet.
      if (!serviceBound && !bindRequested) {
         bindRequested = true;

         Intent audioIntent = new Intent("com.fennora.faridlatrach.audio.action.START",
                                         // No URI
                                         null,
                                         // Context
                                         this,
                                         AudioService.class);

         audioIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

         bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      if (!cacheBound) {
         // cacheBound keeps the result of bindService, so a bind that failed is tried again on the
         // next start.
         cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is created and registered only when it is absent; onStop unregisters each
      // one and sets it to null.
      if (this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
         filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
         filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
         filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio122342$AudioServiceReceiver(this);
         
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (this.ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio122342$SetRingtoneReceiver(this);
         
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Audio122342$PlaylistManagerReceiver(this);
         
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      
      // Update our current time widget
      this.refreshSeekBar(); 
   }
	
   @Override
   protected void onStop() {
      super.onStop();
      
      // Save an expandable playlist unless the playlist manager is busy with it.
      if (this.playlistExpandable && !Audio122342_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }
	         
      if (this.saveTask != null) {
         this.saveTask.cancel(true);
         this.saveTask = null;
      }

      // Unbinds whenever a bind was requested, even if the connection never completed, and resets
      // both flags.
      if (serviceBound || bindRequested) {
         unbindService(audioConnection);
         serviceBound = false;
         bindRequested = false;
      }

      // With the reference cleared, isCached returns false, and the download and delete actions
      // use intents until the next bind.
      if (cacheBound) {
         unbindService(cacheConnection);
         cacheBound = false;
         audioCacheService = null;
      }
      
      if (this.audioServiceReceiver != null) {
         unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }
      
      if (this.ringtoneReceiver != null) {
         unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }
      
      if (this.playlistManagerReceiver != null) {
         unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }
      
      // Drop the cached views.
      this.trackTitleView = null;
      this.seekBar = null;
      
      // Stops the Refresh spinner and clears its pending flag before the activity is hidden.
      this.hideRefreshProgress();
      
      AdManager.onActivityStopped(this);
   }
   
   @Override
   protected void onUserLeaveHint() {
      AudioService localService = this.audioService;
   }
}
