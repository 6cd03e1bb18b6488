package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A background service that loads, expands and saves a playlist and
 * reports the result through broadcasts.
 */
public class Audio123724_PlaylistManager extends IntentService {
  /// Actions

  /**
   * Action that starts expanding a playlist that has been loaded.
   */
  private static final String
      ACTION_EXPAND = "com.fennora.faridlatrach.Audio123724.PlaylistManager.action.EXPAND";
  /**
   * Action that starts loading a playlist.
   */
  private static final String
      ACTION_LOAD = "com.fennora.faridlatrach.Audio123724.PlaylistManager.action.LOAD";
  /**
   * Action that starts saving a playlist.
   */
  private static final String
      ACTION_SAVE = "com.fennora.faridlatrach.Audio123724.PlaylistManager.action.SAVE";
  /**
   * Action that cancels the loading or expanding of a playlist.
   */
  private static final String
      ACTION_CANCEL = "com.fennora.faridlatrach.Audio123724.PlaylistManager.action.CANCEL";

  /// Intent extras to LOAD

  /**
   * Long (milliseconds)- Maximum stored age of playlist file.
   * If the stored age is greater than this, then no playlist is loaded.
   */
  public static final String
      EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";

  /// Intent extras to EXPAND

  /**
   * String- A string indicating where the playlist
   * should be saved or restored (if a filename) and that it should be
   * saved (if not an empty string).
   */
  public static final String
      EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
  /**
   * String- ID of the playlist a broadcast refers to.
   */
  public static final String
      EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";
  /**
   * String- Name of the current status of the service.
   */
  public static final String
      EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";
  /**
   * Resource ID of a file list containing the media files in a playlist.
   */
  public static final String
      EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
  /**
   * Resource ID of a track title list of a playlist.
   */
  public static final String
      EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
  /**
   * Resource ID of a description list of a playlist.
   */
  public static final String
      EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  /**
   * Resource ID of a string list of track types.
   */
  public static final String
      EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * Boolean- Whether to save a playlist to a file after expanding it (default: false)
   */
  public static final String
      EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /// Intent broadcasts
  private static final String
      BROADCAST_PREFIX = "com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.";
  /**
   * Broadcast for an error, with the status and an optional filename or playlist ID.
   */
  public static final String
      BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  /**
   * Broadcast for playlist saved to local file.
   */
  public static final String
      BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  /**
   * Broadcast for playlist loaded from local file.
   */
  public static final String
      BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  /**
   * Broadcast for playlist not loaded from local file.
   */
  public static final String
      BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  /**
   * Broadcast for playlist expanded.
   */
  public static final String
      BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

  /**
   * Status is stored in these preferences, not only in the field, so the static queries below can
   * read it from any ContextWrapper without a reference to the running service.
   */
  private static final String
      PREFERENCE_FILE = "com.fennora.faridlatrach.Audio123724.PlaylistManager";
  private static final String
      PREFERENCE_STATUS = "STATUS";
  // Currently loaded or expanded playlist.
  private static Playlist playlist;

  /**
   * Current status.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * These fields are volatile because onStartCommand runs on the main thread while onHandleIntent
   * runs on the IntentService worker thread. The main thread cancels work through these handles.
   */
  private volatile PlaylistStore loader;
  private volatile PlaylistBuilder expander;
  private volatile boolean cancelled;

  public Audio123724_PlaylistManager() {
    super("Audio123724_PlaylistManager");
  }

  /**
   * Retrieve the current playlist.
   *
   * @return Playlist object.
   */
  static Playlist getCurrentPlaylist() {
    // The playlist is static, so it outlives any one service instance while the process lives.
    // onHandleIntent replaces it only after a successful, uncancelled load or expand.
    return playlist;
  }

  /**
   * Load a playlist from a file, but first check the file time against an indicator time.
   * The playlist isn't loaded if the file is stale, not found or can't be read.
   *
   * @param filename     Name of file to load
   * @param indicatorAge Maximum stored age of file. If the file's age is less than
   *                     or equal to this, then it is considered a fresh file and to be loaded.
   * @return A Playlist.
   */
  private Playlist loadPlaylist(String filename, long indicatorAge) {
    Playlist result = null;
    // The store is put in the field before opening, so onStartCommand or onDestroy can cancel this
    // load while it runs.
    loader = new PlaylistStore();
    if (loader != null) {
      try {
        // The time is taken before open, so time spent opening does not count toward the file's
        // age.
        long currentTime = System.currentTimeMillis();
        loader.load(this, filename);
        // A cancelled open sets no status here. Null is returned and the status stays LOADING, as
        // the caller set it. A failed open sets ERROR_LOADING.
        if (!loader.isCancelled() &&
            !loader.isFailed()) {
          long age = currentTime - loader.timestamp;
          // An indicator age of zero or less skips the check. A timestamp in the future gives a
          // negative age and counts as stale. Example: with 86,400,000 ms allowed, a file
          // 90,000,000 ms old is STALE and null is returned.
          if (indicatorAge <= 0 || /* No indicator age */
              (age >= 0 && age <= indicatorAge)) {
            result = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else setStatus(PlaylistStatus.STALE);
        } else if (loader.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fnf) {
        // This is caught before IOException, its superclass, so a missing file reports NOT_FOUND
        // rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException io) {
        io.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }

  /**
   * Get the status of the playlist manager stored in the shared preferences.
   *
   * @return Status
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPrefs =
        context.getSharedPreferences
            (PREFERENCE_FILE, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      // A missing key gives UNKNOWN. A stored string that is not a PlaylistStatus constant name
      // makes valueOf throw IllegalArgumentException.
      if (sharedPrefs.contains(PREFERENCE_STATUS) != false) {
        status = PlaylistStatus.valueOf(sharedPrefs.getString(PREFERENCE_STATUS,
            PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  /**
   * Set the playlist.
   *
   * @param list Playlist.
   */
  static void setCurrentPlaylist(Playlist list) {
    playlist = list;
  }

  /**
   * Save a playlist locally.
   *
   * @param list     Playlist to save.
   * @param filename Filename where to save the playlist.
   */
  private void savePlaylist(Playlist list, String filename) {
    // No list, or a null or empty filename, ends as ERROR_SAVING without touching storage. The
    // error broadcast omits the filename when it is null.
    if (list == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // This replaces the loader field, and onDestroy leaves it running while status is SAVING.
      loader = new PlaylistStore(list);
      if (loader == null) return;
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
      } catch (IOException io) {
        io.printStackTrace();
        /// Playlist cannot be saved. Send a broadcast that it hasn't been saved.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }

  /**
   * Set the status of the service.
   */
  private void setStatus(PlaylistStatus status) {
    // commit() writes synchronously, so the stored status is already updated when a following
    // broadcast goes out. Broadcasts carry the status field, so callers set the status first.
    this.status = status;
    SharedPreferences sharedPrefsPut =
        this.getSharedPreferences
            (PREFERENCE_FILE, Context.MODE_PRIVATE);
    if (sharedPrefsPut != null) {
      SharedPreferences.Editor edit = sharedPrefsPut.edit();
      if (edit != null) {
        edit.putString(PREFERENCE_STATUS, status.name());
        edit.commit();
      }
    }
  }

  /**
   * Issue a broadcast error.
   *
   * @param filename   Optional filename.
   * @param playlistID Optional playlist ID.
   */
  private void broadcastError(String filename, String playlistID) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
    if (playlistID != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    sendBroadcast(intent);
  }

  static boolean isExpanding(ContextWrapper context) {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.LOADING ||
        status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING ||
        status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // Cancel a running load, but let a save finish.
    if (this.status != PlaylistStatus.SAVING &&
        loader != null &&
        (loader.isPending() || loader.isRunning()))
      loader.state = CancelState.CANCELLED;

    if (expander != null &&
        (expander.isPending() || expander.isRunning()))
      expander.cancel();

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      /* Broadcast the loading activity then load the playlist from a file.
      * */
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        /// Default is 24 hours stale
        long maxAge = 1000 * 60 * 60 * 24;
        // The default is 1000*60*60*24 = 86,400,000 ms, which fits in an int before widening to
        // long. A supplied 0 or negative value disables the age check.
        maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
        if (filename != null && !"".equals(filename)) {
          Playlist loadedList = loadPlaylist
              (filename, maxAge);
          // This is checked after loading, so a cancel that lands during the read discards the
          // result and keeps the previous playlist.
          if ((cancelled) ||
              ((loader != null) && loader.isCancelled()) ||
              ((expander != null) && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            if (loadedList != null) {
              if (loadedList != null) {
                // Send a broadcast to the activity for a loaded playlist.
                Intent btIntent = new Intent();
                btIntent.setAction
                    (BROADCAST_PLAYLIST_LOADED);
                btIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The playlist is assigned before the broadcast so receivers calling getCurrentPlaylist
                // see the new list. The status stays FRESH.
                playlist = loadedList;
                btIntent.putExtra
                    (EXTRA_FILENAME, filename);
                sendBroadcast(btIntent);
              }
            } else {
              // Send a broadcast to the activity for a playlist not loaded.
              Intent bIntent = new Intent();
              bIntent.setAction
                  (BROADCAST_PLAYLIST_NOT_LOADED);
              bIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
              bIntent.putExtra(EXTRA_STATUS, status.name());
              bIntent.putExtra
                  (EXTRA_FILENAME, filename);
              sendBroadcast(bIntent);
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      /* Broadcast the expansion activity then expand the current playlist.
      * */
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist list = playlist;
        if (list != null) {
          int filesResID, titlesResID, descriptionsResID, trackTypesResID;
          boolean saveAfterUpdating;
          String filename;
          // An absent ID extra gives 0, which is never a valid resource ID, so getStringArray
          // below would throw Resources.NotFoundException. All four IDs must be supplied.
          filesResID =
              intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          titlesResID =
              intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          descriptionsResID =
              intent.getIntExtra
                  (EXTRA_DESCRIPTIONS_RES_ID, 0);
          trackTypesResID =
              intent.getIntExtra
                  (EXTRA_TRACK_TYPES_RES_ID, 0);
          filename =
              intent.getStringExtra(EXTRA_FILENAME);
          // "".equals(null) is false, so a missing filename with the flag set still attempts a
          // save, which savePlaylist reports as ERROR_SAVING.
          saveAfterUpdating = !"".equals(filename) && intent.getBooleanExtra
              (EXTRA_SAVE_AFTER_EXPANDING, false);
          String editListID =
              list.getId();
          Playlist editList = null;
          ///Send a broadcast that playlist expanding was cancelled.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, list.getId());
            return;
          } else if (list != null) {
            Resources resources;
            if ((resources = getResources()) != null) {
              /// Retrieve track data and add to the expanded playlist.
              if ((expander = new PlaylistBuilder
                  (list.getId(), list.getName()))
                  != null) {
                String[] files = resources.getStringArray(filesResID);
                String[] titles = resources.getStringArray(titlesResID);
                String[] descriptions = resources.getStringArray(descriptionsResID);
                String[] trackTypes = resources.getStringArray(trackTypesResID);
                // The new list copies the description from the current one, then takes
                // track data from the four arrays.
                editList =
                    expander.
                        setDescription(list.getDescription()).
                        addTracks(files, titles, descriptions, trackTypes).
                        build();
              }
            }
          }
          // A cancel during the build overrides its result: the built list is dropped and the
          // current playlist stays.
          if (cancelled || ((expander != null) && expander.isCancelled())) {
            /// Send a broadcast that playlist expanding was cancelled.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, editListID);
          } else if (editList != null) {
            /// Done expanding. Send a broadcast that it was expanded.
            setStatus(PlaylistStatus.EXPANDED);
            if (editList != null) {
              Intent intent1 = new Intent();
              intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
              intent1.addCategory(Intent.CATEGORY_DEFAULT);
              playlist = editList;
              intent1.putExtra(EXTRA_PLAYLIST_ID, editList.getId());
              sendBroadcast(intent1);
            }
            // The save runs after the expanded broadcast, so status moves EXPANDED, SAVING, then
            // SAVED or ERROR_SAVING.
            if (saveAfterUpdating) {
              /// Save this playlist to a file locally.
              savePlaylist(editList, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, editListID);
          }
        } else {
          ///Send a broadcast that there is no playlist to expand.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      /* Broadcast the saving activity then save the currently loaded playlist.
      * */
      else if (ACTION_SAVE.equals(action)) {
        // SAVING is set before validation. savePlaylist drops it to ERROR_SAVING at once if there
        // is no playlist or filename.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);

      } else if (ACTION_CANCEL.equals(action)) {
        // Cancel is handled in onStartCommand.
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      // Cancel must be flagged here on the main thread, because onHandleIntent would only see this
      // intent after the work it is meant to stop had finished.
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null && this.status != PlaylistStatus.SAVING) loader.state = CancelState.CANCELLED;
        if (expander != null) expander.cancel();
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
