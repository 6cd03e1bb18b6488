/*
 * Runs the track list screen for one fixed playlist and drives playback through AudioService and
 * cached downloads through AudioCacheService. Both services are bound in onStart and unbound in
 * onStop, and three broadcast receivers are registered and unregistered in the same two steps.
 * Commands reach the services as startService intents built from the service's own action strings.
 * The playlist is either built directly from resource arrays or, when those arrays mark it
 * expandable, loaded or expanded by Audio123730_PlaylistManager, which hands the result back
 * through its static current-playlist slot and a broadcast. Track info follows a fixed sequence: a
 * context menu choice stores pendingTrackItem and opens the progress dialog, onPrepareDialog
 * starts a fetch task, and showTrackInfo posts the result to the handler.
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
 * One onClick handles every control button by branching on the view id, so each button registered
 * in onCreate must have a branch there.
 */
public class Audio123730 extends SherlockListActivity implements View.OnClickListener {
	private final static String ASSETS_PREFIX = "Audio123730";

	/**
	 * Used as the playlist name by both builders, the one in onCreate and the one in
	 * expandPlaylist, so a list from either path carries the same name.
	 */
	private final static String PLAYLIST_SOURCE = ASSETS_PREFIX + "/playlist_576087_608504_123730";
	/**
	 * The same file name goes into the load, expand and save requests, so all three act on one
	 * stored playlist.
	 */
	private final static String PLAYLIST_FILENAME = "Audio123730_playlist.json";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms. It is sent as the maximum age when loading, except that
	 * onCreate sends 0 when track info was open before recreation.
	 */
	private final static long PLAYLIST_EXPIRES = 1000L * 60L * 60L * 24L; // Playlist expires in 24 hours

	/**
	 * Keys for onSaveInstanceState. onCreate and onRestoreInstanceState read them back, so a key
	 * and its value type must match on both sides.
	 */
	private final static String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private final static String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
	/**
	 * Holds lastHtml across recreation, so isNewHtml keeps comparing against the same value after
	 * a rotation.
	 */
	private final static String BUNDLE_LAST_BAD7_HTML = "LastBad7Html";
	private final static String BUNDLE_LIST_STATE = "listState";
	private final static String BUNDLE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private final static String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private final static String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private final static String BUNDLE_STATUS_TEXT = "StatusText";
	private final static String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private final static String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	/**
	 * The group id picks the action in onContextItemSelected. The item id of each entry carries
	 * the list row position, not the group.
	 */
	private static final int MENU_CONTEXT_GROUP_RINGTONE = 1;
	private static final int MENU_CONTEXT_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_CONTEXT_GROUP_ALARM_SOUND = 3;
	private static final int MENU_CONTEXT_GROUP_SHARE = 4;
	private static final int MENU_CONTEXT_GROUP_TRACK_INFO = 6;
	private static final int MENU_CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_CONTEXT_GROUP_DOWNLOAD = 12;
	private static final int MENU_CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_CONTEXT_GROUP_PLAY_IMMEDIATE = 14;
	private static final int MENU_CONTEXT_GROUP_PLAY_NEXT = 15;
	private static final int MENU_CONTEXT_GROUP_PAUSE = 16;
	private static final int MENU_CONTEXT_GROUP_STOP = 17;
	private static final int MENU_CONTEXT_GROUP_RESET = 18;
	private static final int MENU_CONTEXT_GROUP_DELETE = 19;

	/**
	 * TRACK_INFO_DIALOG is an alias of DIALOG_TRACK_INFO, so both names select the same case in
	 * onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static final int TRACK_INFO_DIALOG = DIALOG_TRACK_INFO;
	
	/**
	 * Created and registered in onStart, then unregistered and set to null in onStop. The null
	 * checks in onStart stop a second registration.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheSyncTask20 trackInfoTask;
	
	/**
	 * Inflated once in onCreateDialog and kept so that onPrepareDialog and onSaveInstanceState can
	 * reach the dialog's child views.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info text. It is captured in onSaveInstanceState and restored
	 * from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by setTrackInfo, saved and restored through the bundle, and
	 * shown by onPrepareDialog. A null or empty value hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. The context menu sets it before showDialog, and
	 * onPrepareDialog reads it. It is saved so a fetch restarts after recreation, and
	 * showTrackInfo clears it.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info fetch. onDestroy cancels it; it is replaced on each new fetch and cleared
	 * when results are shown.
	 */
	TrackInfoTask2 pendingTask;
	/**
	 * Volatile so that a write from another thread is seen by the UI thread. isNewHtml compares
	 * against it.
	 */
	volatile String lastHtml;
	/**
	 * True when the resource arrays mark the playlist as expandable. It decides between loading
	 * through the manager service and building the list in place, and it gates saving in onStop
	 * and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * onCreate clears it, and refreshListView acts on it and clears it again, so a reload request
	 * is honoured at most once.
	 */
	boolean needsPlaylistReload;
	private boolean retainingInstance;
	/**
	 * List scroll state restored by the framework in onRestoreInstanceState. onResume applies it
	 * once and then drops it.
	 */
	private Parcelable savedListState;                
	static boolean sAutoResumeEnabled = true;
	/**
	 * Set only while the refresh action exists in the options menu. While it is null the spinner
	 * cannot be shown, so the request is parked in progressWanted.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the options menu existed. onCreateOptionsMenu
	 * replays it once refreshMenuItem is found.
	 */
	private boolean progressWanted;
	/**
	 * Keeps the refresh action in the menu. onCreate sets it for expandable playlists and the
	 * bundle preserves it.
	 */
	private boolean needRefreshAction;
	private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * The activity's own playlist. It can differ from audioService.getPlaylist(); matches()
	 * decides whether the service is playing this list.
	 */
	Playlist playlist;
	PlaylistLoader pendingTrackInfo;
	/**
	 * Found again on each updateSeekBar and set to null in onStop, so a reference from an old
	 * layout is not reused.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text passed to setTrackTitle. It survives recreation through the bundle and is
	 * compared with the no_track string when the player stops.
	 */
	String statusText;
	/**
	 * Null until the playback connection supplies the service and again after onDestroy, so every
	 * use is guarded by a null check or by isPlayingThisPlaylist().
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean cacheConnected;
	AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means not resolved yet. onCreate fills it from ActionBarHelper once.
	 */
	int themeIndex = -1;

	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * One reused Toast, so quick repeated messages replace each other instead of queueing up.
	 */
	private Toast toast = null;

	/**
	 * bindRequested is set as soon as bindService is called, before the connection arrives.
	 * onStart therefore does not bind twice, and onStop unbinds if either flag is set.
	 */
	boolean isServiceBound = false;
	private boolean bindRequested = false;
	
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	boolean autoPlayOnStart = false;
	
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Both connections get this activity, so the service callbacks can update its fields.
	 */
	private ServiceConnection playbackConnection = new PlayerServiceConnection15(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection43(this);
	/**
	 * Holds the return value of bindService, so a bind that fails leaves it false and onStop skips
	 * unbindService.
	 */
	private boolean cacheBound = false;

	/**
	 * Started when the player pauses and stopped on Preparing, Stopped, Playing and in onDestroy.
	 */
	ProgressTicker2 updateTimer = new ProgressTicker2(new BlinkRunnable36(this));
	/**
	 * Posted on the seek bar 1000 ms after updateSeekBar while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable30(this);

	/**
	 * Builds the share text for an item. With all fields it reads "Title (Album, Artist, 1999)".
	 * With only an artist it reads "Title (Artist)". With no title it falls back to the URI, and
	 * with a null item to "". A non-empty result is wrapped in the listening_to string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String message = null;
		
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Parentheses are added only when album, artist or year is non-empty. With only a
				// year, the text is "Title (1999)".
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasYear) {
						title += year;
					}

					title += ")";
				}
				message = title;

				// Remote items also get their URI after a space, so a remote track reads as the
				// title with its details, then a space, then the URI.
				if (item.isRemote()) {
					if (message.length() > 0) {
						message += " ";
					}
					message += item.getUri();
				}
			} else {
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) {
					message = item.getUri();
				} else {
					message = "";
				}
			}
		}
		else {
			message = "";
		}
		
		return (message.length() > 0) ? getString(R.string.listening_to, message) : "";
	}

	/**
	 * Tries to assign a playlist track as ringtone, notification or alarm sound. Checks run in
	 * this order: external storage mounted, playlist present, valid index, not a live stream, and
	 * phone support for the ringtone type. Each failed check shows a long toast. On success the
	 * item, the playlist folder and the type go to SetRingtoneService. Its RINGTONE_SET or ERROR
	 * broadcast reaches the receiver registered in onStart.
	 */
	private void setAsRingtone(int trackIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				boolean validIndex = playlist.isValidIndex(trackIndex);

				if (validIndex) {
					item = playlist.getItem(trackIndex);
				}

				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if ((type != RingtoneManager.TYPE_RINGTONE) || hasPhoneService()) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);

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
			// getRingtoneTypeName throws for anything but the three RingtoneManager types, so
			// callers must pass one of those.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to read the stored playlist file, accepting it if it is no older
	 * than maxAgeMillis. The answer arrives as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR
	 * broadcast to PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123730.PlaylistManager.action.LOAD", null, this, Audio123730_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", Audio123730.PLAYLIST_FILENAME);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter once and later only swaps its playlist. It then restores the scroll
	 * position that savePlaybackPosition() stored. If needsPlaylistReload is set, it restarts at
	 * track 0 when the service is idle, or paused on another playlist. The flag is then cleared
	 * so this happens once.
	 */
	private void refreshListView(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter with this activity's row layout. Later calls keep
			// that adapter so the list is not rebuilt.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123730));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// getPreferences is private to this activity. With no saved values, index and offset
			// default to 0 and the list starts at the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}
			
			if (needsPlaylistReload && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				// The local holds isIdle(). For example, with the service paused on another
				// playlist the list restarts at track 0. Paused on this same playlist, it keeps
				// its position.
				boolean playing = audioService.isIdle();
				if ( playing || (audioService.isPaused() && !isCurrentPlaylist) ) {
					playTrack(0);
				}

				needsPlaylistReload = false;
			}
		}
	}

	// Fills the track info dialog fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, LoadedTrack info) {
		// LoadedTrack.empty() is compared by identity, so only that shared instance, or null,
		// counts as no metadata.
		if (info != null && info != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// With a song title, the result is the item title, an empty line, then the song
				// title, because the line separator is used twice.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}

			// Builds five lines: online if status is non-zero and offline if it is 0, then current
			// and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					info.getCurrentListeners(), info.getUniqueListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, info.getBitrate()))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always blank here, so onPrepareDialog hides those three
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Ends the fetch by clearing pendingTask and pendingTrackItem, then hands item and info to
	 * PlayTrackRunnable11 through the handler. The work therefore runs later on the UI thread,
	 * even when a fetch callback calls this. onPrepareDialog also calls it directly with
	 * LoadedTrack.empty().
	 */
	void showTrackInfo(AudioItem item, LoadedTrack info) {
		pendingTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable11(this, item, info));
		}
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at its
	 * cache path. While unbound it returns false.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCacheFilePath(uri)).exists();
	}
	
	/**
	 * Null is never new. Any other value counts as new unless it equals lastHtml.
	 */
	boolean isNewHtml(String html) {
		return (html != null && !html.equals(lastHtml));
	}

	/**
	 * Marks the index as current, gives the service this playlist and sends its play action with
	 * TRACK_INDEX. If the service is not bound yet, it also binds with the same intent.
	 */
	void playTrack(int guideNumber) {
		if (playlist != null) {
			playlist.setCurrentIndex(guideNumber);
		}

		// getListAdapter() must already be set, and adapter positions are taken as playlist
		// indices.
		AudioItem item = (AudioItem) getListAdapter().getItem(guideNumber);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", guideNumber);
			startService(intent);

			// Dropping the cached view makes the next updateSeekBar write the service's
			// now-playing text, because that step runs only while trackTitleView is null.
			trackTitleView = null;

			// bindRequested is set before binding so that onStart does not bind a second time
			// while this connection is pending.
			if (!isServiceBound) {
				bindRequested = true;
				this.bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	// Carries the service's current track over into the newly fetched playlist
	private void syncServicePlaylist(Playlist fetchedPlaylist) {
		if (audioService != null && fetchedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Runs before the isSameAs and matches comparisons below.
				Playlist.prepareComparison();
				// In the receiver's callers the field playlist has already been replaced by
				// fetchedPlaylist. If the service holds another list that does not match the
				// fetched one, the method returns and leaves the service's list in place.
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(fetchedPlaylist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at its current item.
					// Otherwise the item is looked up in the new list, first as an item and then
					// by URI. For example, current item X at index 5 in the new list gives index
					// 5.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null) {
							index = fetchedPlaylist.indexOf(serviceTrack);
							if (index == -1) {
								index = fetchedPlaylist.indexOfUri(serviceTrack.getUri());
							}
						}
						else {
							index = -1;
						}
					}

					// An index of -1 or one out of range leaves the fetched list's own current
					// index unchanged.
					if (fetchedPlaylist.isValidIndex(index)) {
						fetchedPlaylist.setCurrentIndex(index);
					}
				}

				// The fetched list takes the service's player state, so rows show the right
				// playing or paused status.
				fetchedPlaylist.setPlayerState(audioService.getState());
			}

			// Reached unless the early return fired, including when the service had no playlist.
			// The service then works from the fetched list.
			audioService.setPlaylist(fetchedPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Finds the view once and caches it. If the layout has no time_total view, nothing is shown.
	 */
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Gives the localized name for the messages in setAsRingtone. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * Finds the view once and then caches it. The receiver checks the same field before stopping
	 * updateTimer.
	 */
	final void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	final void setTrackTitle(String message) {
		// Stored before the view lookup, so the text survives recreation through the bundle even
		// if the view is missing.
		statusText = message;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	/**
	 * Builds an empty playlist with this screen's name, modes and owner class and publishes it
	 * through the manager's static slot. It then asks the manager to fill it from the four
	 * resource arrays and save it to the playlist file. The spinner stays until an EXPANDED or
	 * ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123730.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123730_PlaylistManager.class);

		Playlist current = new PlaylistBuilder(this)
			.setName(Audio123730.PLAYLIST_SOURCE)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(Audio123730.this.getClass().getName())
			.build();

		// If build() returns null, a toast is shown and the list is redrawn with the existing
		// playlist.
		if (current != null) {
			Audio123730_PlaylistManager.setCurrentPlaylist(current);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123730_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123730_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123730_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123730_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", Audio123730.PLAYLIST_FILENAME);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from the same preferences file that setRepeatMode writes, defaulting to
	 * OFF. valueOf never returns null and throws on an unknown stored name, so the fallbacks below
	 * run only when getSharedPreferences returns null.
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
	 * Works like getRepeatMode, but for PLAYLIST_MODE with SEQUENTIAL as the default. The
	 * fallbacks run only when the preferences object is null.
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

	final void savePlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123730.PlaylistManager.action.SAVE", null, this, Audio123730_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", Audio123730.PLAYLIST_FILENAME);
		// The playlist is published to the static slot before the intent is sent, so the manager
		// has it ready when it handles SAVE.
		Audio123730_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case TRACK_INFO_DIALOG: {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills this view each time the dialog is
			// shown, while onCreateDialog runs only once per id.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClickResetListenerAlt(this))
				.setOnCancelListener(new CancelResetListenerAlt(this))
				.create();
			break;
		}

		case DIALOG_GETTING_TRACK_INFO:
			// An indeterminate spinner shown while onPrepareDialog's fetch runs. Its cancel
			// listener gets this activity.
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.getting_track_info));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setOnCancelListener(new CancelTaskListenerAlt2(this));
			dialog = loadingDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Becomes true when restoring with a fetch pending or the info dialog open. It then forces
		// a playlist load with maximum age 0.
		boolean trackInfoShown = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, such
			// as play, pause and seekbar.
			controls.setInflatedId(-1);
			View inflated = controls.inflate();
			if (inflated == null) {
				controls.setVisibility(View.GONE);
			}
			else {
				TextView title = (TextView) inflated.findViewById(R.id.track_title);
				if (title != null) {
					// ColorParser can throw IllegalArgumentException. It is caught so the layout's
					// own text color stays in place.
					try {
						title.setTextColor(ColorParser.parseColor("#" + "bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		// Play and pause are cached in fields and reused by updatePlayPauseButtons, which swaps
		// their visibility.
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

		View button = findViewById(R.id.indicator_shuffle_box);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = findViewById(R.id.indicator_repeat_box);
		if (button != null) {
			button.setOnClickListener(this);
		}

		// Set theme
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();

		// Long presses on rows now go to onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123730_background_image);
		}

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB: alpha 0x7F is 127 of 255, about half opacity, over the background image.
			frosting.setBackgroundColor(0x7F333333);	// Translucent
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
			
			lastHtml = savedInstanceState.getString(BUNDLE_LAST_BAD7_HTML);

			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
			// A saved pending item means a fetch was running when the activity was destroyed.
			trackInfoShown = pendingTrackItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
			
			statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
			// Writes the restored text back into the new title view.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWanted = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
		}
		
		needsPlaylistReload = false;
		// If the manager is idle, an expandable list is requested from it. Otherwise the list is
		// built directly from the four resource arrays and shown at once.
		if (!Audio123730_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = 
				Playlist.isExpandable(this, R.array.Audio123730_track_types,
					R.array.Audio123730_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: rotating while track info is open passes 0. A normal start passes 24
				// hours.
				loadPlaylist(showingTrackInfo || trackInfoShown ? 0 : PLAYLIST_EXPIRES);
			}
			else {
				playlist = new PlaylistBuilder(this)
					.setName(Audio123730.PLAYLIST_SOURCE)
					.addTracks(this, 
						R.array.Audio123730_track_files, 
						R.array.Audio123730_track_titles, 
						R.array.Audio123730_track_descriptions, 
						R.array.Audio123730_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(Audio123730.this.getClass().getName())
					.build();

				refreshListView(listView);
			}
		}
		else {
			// The manager is already working. A fresh start works out expandability again, while a
			// restore keeps the bundle values. Either way the spinner is requested, to show once
			// the menu exists.
			if (savedInstanceState == null) {
				// Not restoring from last configuration. Determine if playlist is expandable.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123730_track_types,
					R.array.Audio123730_track_files);
				
				// And set flag for showing not-busy refresh button
				needRefreshAction = playlistExpandable;
			}

			// A load/expand task is already in progress. Set progress
			//	indicators on the refresh action button
			if (Audio123730_PlaylistManager.isLoadingOrExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys now adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper.apply(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIcon(PlaylistMode value) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (value) {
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
	 * Applies the mode to the activity's list and to the service's list, which may be a separate
	 * object. Choosing SHUFFLE shuffles the activity's list. The service list is shuffled only if
	 * its order differs from the activity's list afterwards, so a list already in that order is
	 * not shuffled again.
	 */
	private void setPlaylistMode(PlaylistMode value, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(value);

			if (value == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(value);

			if (value == PlaylistMode.SHUFFLE) {
				boolean mustShuffle;

				if (playlist != null) {
					mustShuffle = !servicePlaylist.hasSameOrder(playlist);
				}
				else {
					mustShuffle = true;
				}

				if (mustShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(value);

		// Persisted under PLAYLIST_MODE so that getPlaylistMode and the next onCreate read the
		// choice back. commit() writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", value.name());
				editor.commit();
			}
		}

		// Menu callers pass null and get no toast. The shuffle and repeat buttons pass a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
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
	 * Pushes the mode to the service and the activity's playlist, updates the icon, then persists
	 * REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode value, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(value);
		}

		if (playlist != null) {
			playlist.setRepeatMode(value);
		}

		updateRepeatIcon(value);

		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", value.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reacts to the playlist manager's results. The shared fields it reads and writes, such as
	 * playlist and audioService, belong to the enclosing activity instance that onStart passes in.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio123730 activity;
		
		public PlaylistManagerReceiver(Audio123730 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before playlist is replaced, so it compares against the old list. It
				// is also true when the service has no playlist yet.
				boolean isPlayingThisPlaylist = (audioService != null) 
					? (		(audioService.getPlaylist() == null)
							|| audioService.getPlaylist().matches(playlist)
							)
					: false;

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist fetchPlaylist = Audio123730_PlaylistManager.getCurrentPlaylist();
				if (fetchPlaylist != null) {
					playlist = fetchPlaylist;
					// Modes saved by the user override whatever the loaded file carried.
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);

					syncServicePlaylist(playlist);

					refreshListView(getListView());

					updateShuffleIcon(getPlaylistMode());
					updateRepeatIcon(getRepeatMode());
		
					// After each successful load the list goes back to the manager for saving,
					// through the static slot.
					savePlaylist();

					if (isPlayingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}

					updateSeekBar();

					// This check uses the new list, unlike the local flag. If the player is
					// paused, updateTimer starts as it does for a Paused broadcast.
					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == PlayerState.Paused) {
						if (updateTimer != null) {
							updateTimer.start();
						}
					}
				}
			}
			else if ("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to rebuilding the list from the resource arrays.
				expandPlaylist();
			}
			else if ("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlayingThisPlaylist = (audioService != null) 
					? (		(audioService.getPlaylist() == null)
							|| audioService.getPlaylist().matches(playlist)
							)
					: false;

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist fetchPlaylist = Audio123730_PlaylistManager.getCurrentPlaylist();
				if (fetchPlaylist != null) {
					playlist = fetchPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);

					syncServicePlaylist(playlist);

					refreshListView(getListView());

					updateShuffleIcon(getPlaylistMode());
					updateRepeatIcon(getRepeatMode());

					if (isPlayingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}

				// The spinner is hidden even when no expanded playlist was available.
				hideRefreshProgress();
			}
			else if ("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do once the playlist is saved
			}
			else if ("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.ERROR".equals(action)) {
				String errorString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
				if (errorString != null) {
					// valueOf throws on an unknown status name. Only ERROR_EXPANDING changes
					// anything, by hiding the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(errorString);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Finds the seek bar again each time. It is enabled only while the service plays this
	 * activity's playlist. The bar's maximum is the duration; a position or duration of -1 shows
	 * 0:00. While playing, progressRunnable is posted after 1000 ms. The listener is attached
	 * again and the play and pause buttons are synced.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null
				&& isPlayingThisPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					// The service's text is written only when trackTitleView is null, which
					// playTrack and onStop arrange. Otherwise the current title is kept.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener28(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * False if either the service or the playlist is null, and false when the service holds a list
	 * that does not match.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing and the service's
	 * list matches this one. For example, with the service playing another list, play stays
	 * visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		int action;
		if (playing && isPlayingThisPlaylist()) {
			action = View.GONE;
		}
		else {
			action = View.VISIBLE;
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (action == View.GONE) {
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
			if (action == View.GONE) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			// Filled only when showingTrackInfo is set and the view was inflated. Each section
			// below shows its heading, divider and text when the value is non-empty, and hides all
			// three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new text has been laid out, when
							// a scroll offset can take effect.
							scrollView.post(new ScrollToPositionRunnableAlt4(this, scrollView));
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
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Chooses how to fetch. A live stream runs MetadataTask on its URI, unless the URI
			// equals lastHtml, in which case empty info is shown at once. An asset runs
			// AssetInfoTask on a file descriptor. Anything else runs StreamInfoTask on the URI.
			// Each task is stored in pendingTask so it can be cancelled.
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingTrackItem = item;

						ServicePlaybackCallback playbackCallback = new ServicePlaybackCallback(this, item);
						MetadataTask task = new MetadataTask(playbackCallback);
						pendingTask = task;
						task.execute(item.getUri());
					}
					else {
						showTrackInfo(item, LoadedTrack.empty());
					}
				}
				else {
					pendingTrackItem = item;

					ServiceTrackInfoCallback2 callback2 = new ServiceTrackInfoCallback2(this, item);

					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback2);
						pendingTask = task;
						try {
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// Asset paths are relative to the playlist folder. For example,
								// folder "a" and URI "t.mp3" open "a/t.mp3".
								path = folder + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							
							pendingTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoShowRunnableAlt(this, item));
							}
						}					
					}
					else {
						StreamInfoTask task = new StreamInfoTask(callback2);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// With no pending item there is nothing to fetch, so an error runnable is posted
				// instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnableAlt2(this));
				}
			}
		}
	}

	/**
	 * Runs each time the menu opens and checks the radio items that match the saved shuffle and
	 * repeat modes. Anything other than SEQUENTIAL checks shuffle-on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
					? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;

				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}

				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio123730 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here
		}
	}

	/**
	 * Follows the player's broadcasts. Every action is ignored unless the service is playing this
	 * activity's playlist, so another playlist's playback never changes this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio123730 activity;
		
		public AudioServiceReceiver(Audio123730 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (isPlayingThisPlaylist()) {
				if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
					intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					PlayerState state = PlayerState.valueOf(stateName);
					
					switch (state) {
					// The title, buttons and time are reset to 0:00 before the new track starts,
					// and updateTimer is stopped.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}

						updatePlayPauseButtons(true);

						// updateTimer is stopped only when timeCurrentView has been found, because
						// that view is made visible again at the same time.
						if (updateTimer != null && timeCurrentView != null) {
							updateTimer.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						
						break;

					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");

						updatePlayPauseButtons(false);

						if (updateTimer != null && timeCurrentView != null) {
							updateTimer.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}

						// The title is cleared on stop unless it already shows the no_track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					
					case Playing:
						updateSeekBar();

						updatePlayPauseButtons(true);

						if (updateTimer != null && timeCurrentView != null) {
							updateTimer.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					
					// Only a pause starts updateTimer. Preparing, Stopped and Playing all stop it.
					case Paused:
						updatePlayPauseButtons(false);

						if (updateTimer != null) {
							updateTimer.start();
						}
						break;

					default:
						break;
					}
					
					// Rows are redrawn after every state change so the playing row's look follows
					// the player.
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// The position defaults to 0 when the extra is missing, and it drives both
						// the bar and the current time text.
						final int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
				}
				else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String message;
					
					message = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. While the player is stopped, any other text is
					// replaced by "" unless the title currently reads no_track. For example, a
					// stopped player with title "Song" ends up with a blank title.
					if (message != null && message.length() != 0) {
						if (audioService != null
							&& audioService.getState() == PlayerState.Stopped)
						{
							// No track yet.
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								// Ignore the intent
								message = "";
							}
						}
					}
					else {
						message = getString(R.string.no_track);
					}
					
					setTrackTitle(message);
				}
				else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to do on track changes
				}
				else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
					if (message != null) {
						setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Empty or null messages are dropped. The single Toast is created on first use and updated
	 * with setText.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getPlayerType(this);
		
		// The playback service is bound with the START action and PLAYER_TYPE 0, and only when no
		// binding exists or is pending.
		if (!isServiceBound && !bindRequested) {
			bindRequested = true;

			Intent startIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, 
				this, AudioService.class);
			startIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null. onStop unregisters it and sets
		// the field back to null.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123730.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		// The service may not be connected yet. In that case the bar stays disabled until a later
		// update.
		updateSeekBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, which applies it to the list.
		savedListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so a later resume does not jump back to the old position.
		if (savedListState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and reset to false in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Resumes at the playlist's current index, or 0 when no playlist is loaded.
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// While the service plays this list, prev and next go to the service. Otherwise
				// only the activity's own current index moves and the rows are redrawn; nothing
				// starts playing.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = getRepeatMode();
				// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
				// toast for each step.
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

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio123730 activity;
		
		public SetRingtoneReceiver(Audio123730 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For expandable playlists, the manager's last status decides what happens: EXPANDED
		// triggers another expansion, SAVED triggers a load with the 24-hour age, and any other
		// status does nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			
			PlaylistStatus status = Audio123730_PlaylistManager.getStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_EXPIRES);
			}
		}
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
		// The list state is stored in the field as well as in the bundle.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_LIST_STATE, savedListState);

		// The pending item is written only when present, so on restore getParcelable returns null
		// and no fetch restarts.
		if (pendingTrackItem != null) {
			outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingTrackItem);
		}
		
		outState.putString(BUNDLE_LAST_BAD7_HTML, lastHtml);
		outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
		
		// The scroll offset is captured only while the info dialog is showing and its view exists.
		// Otherwise the bundle has no value and restore uses 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		
		outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY, progressWanted);
		outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		outState.putString(BUNDLE_STATUS_TEXT, statusText);
    }

    /**
     * Stores the first visible row and its top offset so that refreshListView can restore the
     * exact scroll. For example, row 12 scrolled 30 px above the top saves 12 and -30, and
     * setSelectionFromTop(12, -30) restores it. An empty list saves an offset of 0. The player
     * state and current track are stored too when a playlist exists.
     */
    private void savePlaybackPosition() {
		int startIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int index = view == null ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", startIndex);
				editor.putInt("listTop", index);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
    }

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();

		// Runs after super.onPause on every pause, so the scroll position is stored before the
		// activity may be stopped.
		savePlaybackPosition();

		retainingInstance = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Expandable lists are saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio123730_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// Unbinds when a binding exists or was requested, then clears both flags so the next
		// onStart binds again.
		if (isServiceBound || bindRequested) {
			unbindService(playbackConnection);
			isServiceBound = false;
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

		// Cached views are dropped so that the next updateSeekBar and setTrackTitle find them
		// again and the title is refreshed.
		trackTitleView = null;
		seekBar = null;

		// The spinner is removed and any pending spinner request is cleared.
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		AudioService service = audioService;

		// Cancels a running info fetch so its result does not reach a destroyed activity.
		if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

		pendingTrackItem = null;
		if (updateTimer != null) {
			updateTimer.stop();
		}
		audioService = null;

		// Both drawables are cleared so the background image is no longer held by this view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWanted = false;
	}
	
	/**
	 * Shows the spinner if the refresh item exists. Otherwise it records the request for
	 * onCreateOptionsMenu to replay.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		}
		else {
			progressWanted = true;
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The share intent is built when the menu is created, so its text reflects the
				// track at that moment.
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. A spinner requested earlier
        // is shown as soon as the item is found.
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh); 
            if (progressWanted) {
            	showRefreshProgress();
            }
        }
        else {
        	refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
        }
		
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Prefers the service's now-playing text while it has a track, unless that text is no_track.
	 * Otherwise it uses the playlist's current item through getNowPlayingText. If both are empty,
	 * the app name is shared instead.
	 */
	private Intent createShareIntent() {
		String message = "";
		
		if (audioService != null && audioService.hasTrack()) {
			// See if the current track has a catalog track name or subtitle...
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				// The local holds isRemote(). Remote items get their URI added after a space.
				boolean privacy = item.isRemote();
				if (privacy) {
					if (message.length() > 0) {
						message += " ";
					}
					message += item.getUri();
				}
			}
		}
		else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					AudioItem track = playlist.getCurrentItem();
					message = getNowPlayingText(track);
				}
			}
		}
		
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		return sendIntent;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// The scroll position is saved before the list is rebuilt by expansion.
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;

		// The shuffle entries leave handled false, so the item also goes on to ActionBarHelper and
		// super below.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		// Each repeat entry counts as handled only when a playlist exists.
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

		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled) {
			// Unhandled items go to ActionBarHelper first, and reach super only if it declines.
			if (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
				handled = true;
			}
		}

        return handled;
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position plus listOffset gives the playlist index. A negative result is ignored.
		final int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the row position that onCreateContextMenu stored. An id of -1 falls back
		// to super, and an unknown group returns super's result from the switch.
		int guideNumber = item.getItemId();
		if (guideNumber != -1) {
			guideNumber += listOffset;

			boolean refresh = false;

			switch (item.getGroupId()) {
			case MENU_CONTEXT_GROUP_RINGTONE:
				if (ringtoneMenuEnabled) {
					setAsRingtone(guideNumber, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case MENU_CONTEXT_GROUP_NOTIFICATION_SOUND:
				if (notificationMenuEnabled) {
					setAsRingtone(guideNumber, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case MENU_CONTEXT_GROUP_ALARM_SOUND:
				if (alarmMenuEnabled) {
					setAsRingtone(guideNumber, RingtoneManager.TYPE_ALARM);
				}
				break;

			case MENU_CONTEXT_GROUP_SHARE:
				if (shareMenuEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						// The share text comes from the track's own details, with the app name as
						// fallback when that text is empty.
						AudioItem track = playlist.getItem(guideNumber);
						if (track != null) {
							String message = getNowPlayingText(track);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case MENU_CONTEXT_GROUP_TRACK_INFO: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(guideNumber);
					if (trackItem != null) {
						trackItem.getType().isLiveStream();
						// Stored before showDialog so that onPrepareDialog for
						// DIALOG_GETTING_TRACK_INFO finds the item and starts the fetch.
						pendingTrackItem = trackItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}

			case MENU_CONTEXT_GROUP_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(guideNumber);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly; otherwise an intent carries the URI and AUTOPLAY
					// true.
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.getUri(), false, true);
						}
						else {
							Intent service = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							service.putExtra("com.fennora.faridlatrach.extra.FROM_URI", trackItem.getUri());
							service.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
							startService(service);
						}
					}
				}
				break;
			}

			case MENU_CONTEXT_GROUP_DOWNLOAD: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(guideNumber);
					// Same as download-and-play, but AUTOPLAY is false.
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.getUri(), false, false);
						}
						else {
							Intent service = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							service.putExtra("com.fennora.faridlatrach.extra.FROM_URI", trackItem.getUri());
							service.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
							startService(service);
						}
					}
				}
				break;
			}

			case MENU_CONTEXT_GROUP_CANCEL_DOWNLOAD: {
				// Cancelling needs the bound cache service. Without it nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem trackItem = playlist.getItem(guideNumber);
					if (trackItem != null) {
						cacheService.cancelDownload(trackItem.getUri());
					}
				}
				break;
			}

			case MENU_CONTEXT_GROUP_PLAY_IMMEDIATE:
				playTrack(guideNumber);
				break;

			case MENU_CONTEXT_GROUP_PLAY_NEXT:
				playTrack(guideNumber);
				break;

			case MENU_CONTEXT_GROUP_PAUSE: {
				// Pause and stop act only on the row that is the current track of the list the
				// service is playing.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(guideNumber)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(service);
				}
				break;
			}

			case MENU_CONTEXT_GROUP_STOP: {
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(guideNumber)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(service);
				}
				break;
			}

			case MENU_CONTEXT_GROUP_RESET: {
				if (audioService != null && playlist != null) {
					boolean stateChanged;
					// For the service's current track: seek to 0 and set cached progress to 0. For
					// any other row only the cached progress is reset, which needs the cache
					// service. Either way the rows are redrawn.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(guideNumber)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(guideNumber), 0);
						}
						stateChanged = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(guideNumber), 0);
						stateChanged = true;
					}
					else {
						stateChanged = false;
					}

					if (stateChanged) {
						refresh = true;
					}
				}
				break;
			}

			case MENU_CONTEXT_GROUP_DELETE: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(guideNumber);
					if (trackItem != null) {
						// Deletes the cached copy, directly when the cache service is bound or
						// through a DELETE intent otherwise.
						if (cacheService != null) {
							cacheService.deleteItem(trackItem.getUri());
						}
						else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", trackItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			}

			default:
				return super.onContextItemSelected(item);
			}

			// Only the reset branch sets refresh, so only a reset redraws the rows here.
			if (refresh) {
				final BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			return true;
		}

        return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// An invalid index adds no entries. Each entry's item id is the row position, and
		// onContextItemSelected adds listOffset back.
		final int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem trackItem = playlist.getItem(trackIndex);
			
			if (trackItem != null) {
				menu.setHeaderTitle(trackItem.getTitle());

				menu.add(MENU_CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled) {
				// Disable set-ringtone on wifi-only devices
				boolean hasTelephony = hasPhoneService();
				if (hasTelephony) {
					menu.add(MENU_CONTEXT_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}

			if (notificationMenuEnabled) {
				menu.add(MENU_CONTEXT_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmMenuEnabled) {
				menu.add(MENU_CONTEXT_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled) {
				menu.add(MENU_CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * PHONE_TYPE_NONE gives false. If no TelephonyManager is returned, the device is assumed to
	 * have phone support.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasTelephony;
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			hasTelephony = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
		else {
			hasTelephony = true;
		}
		return hasTelephony;
	}
}
