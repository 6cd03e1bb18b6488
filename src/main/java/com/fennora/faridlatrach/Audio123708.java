/*
 * Shows a list of audio tracks with play controls and drives playback through a bound AudioService
 * and downloads through a bound AudioCacheService. A playlist that cannot be expanded is built
 * straight from resource arrays. An expandable one is fetched from Audio123708_PlaylistManager
 * with LOAD, EXPAND and SAVE intents, whose results come back as broadcasts to the receivers that
 * onStart registers and onStop unregisters. Service broadcasts update the seek bar, time, title
 * and play/pause buttons through package-level fields and static helpers. Shuffle and repeat
 * choices are kept in shared preferences and pushed to both the activity's playlist and the
 * service's copy. Track info is fetched by a background task behind a progress dialog and is
 * returned to the UI thread through postTrackInfo.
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

public class Audio123708 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Compile-time switches that only set the per-instance flags below; the context menu and the
	 * options menu test those flags.
	 */
	private final static boolean CONTEXT_RINGTONE_ENABLED = true;
	private final static boolean CONTEXT_NOTIFICATION_ENABLED = true;
	private final static boolean CONTEXT_ALARM_ENABLED = true;
	private final static boolean CONTEXT_SHARE_ENABLED = true;
	private final static boolean OPTIONS_MENU_SHARE_ENABLED = true;

	// context menu group ids
	private final static int CONTEXT_RINGTONE_MENU_ID = 1;
	private final static int CONTEXT_NOTIFICATION_MENU_ID = 2;
	private final static int CONTEXT_ALARM_MENU_ID = 3;
	private final static int CONTEXT_SHARE_MENU_ID = 4;
	private final static int CONTEXT_INFO_MENU_ID = 6;
	private final static int CONTEXT_CACHE_FILE_AUTOPLAY_MENU_ID = 11;
	private final static int CONTEXT_CACHE_FILE_MENU_ID = 12;
	private final static int CONTEXT_CANCEL_DOWNLOAD_MENU_ID = 13;
	private final static int CONTEXT_PLAY_MENU_ID = 14;
	private final static int CONTEXT_PLAY_NOW_MENU_ID = 15;
	private final static int CONTEXT_PAUSE_MENU_ID = 16;
	private final static int CONTEXT_STOP_MENU_ID = 17;
	private final static int CONTEXT_DELETE_CACHED_FILE_MENU_ID = 18;
	private final static int CONTEXT_DELETE_LOCAL_COPY_MENU_ID = 19;

	/**
	 * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private final static int ABOUT_DIALOG_ID = 0;
	private final static int INFO_DIALOG_ID = 2;
	private final static int PROGRESS_DIALOG_ID = 3;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; renaming one loses
	 * that value across a restart.
	 */
	private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private final static String LAST_BAD7_HTML_KEY = "LastBad7Html";
	private final static String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESC_KEY = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private final static String STATUS_TEXT_KEY = "StatusText";
	private final static String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private final static String HAS_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

	static boolean enabledByDefault = true;
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static HomeAsUpHelper listHelper = new HomeAsUpHelper();

	/**
	 * Built when the activity is constructed, so posted runnables run on that thread's looper;
	 * track-info results are posted through it from background tasks.
	 */
	private final Handler handler = new Handler();

	/**
	 * -1 means not looked up yet; onCreate resolves it once.
	 */
	int themeId = -1;

	/**
	 * Null until a service connection supplies it, and reset to null in onDestroy, so callers test
	 * it before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * Null while an expandable list is still loading; most methods test it before use.
	 */
	Playlist playlist;
	private Audio123708$PlaylistManagerReceiver playlistManagerReceiver;

	private TextView trackTitleView;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private Audio123708$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Together with serviceBinding, this stops onStart and playTrack from binding twice; onStop
	 * unbinds when either is set.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;

	private boolean retainingConfig;
	private Parcelable listState;

	private Toast toast = null;

	private boolean ringtoneEnabled = CONTEXT_RINGTONE_ENABLED;
	private boolean notificationEnabled = CONTEXT_NOTIFICATION_ENABLED;
	private boolean alarmEnabled = CONTEXT_ALARM_ENABLED;
	private boolean shareEnabled = CONTEXT_SHARE_ENABLED;
	private boolean shareMenuEnabled = OPTIONS_MENU_SHARE_ENABLED;
	private MenuItem refreshMenuItem;

	PlaylistLoader playlistLoadTask;
	private Audio123708$SetRingtoneReceiver setRingtoneReceiver;

	private int lastRotation = -1;
	/**
	 * Added to adapter positions to turn them into playlist indices.
	 */
	private int listOffset;
	/**
	 * When true, refreshList may start track 0 once and then clears it.
	 */
	boolean needsInitialSync;

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	TrackInfoTask2 infoTask;
	/**
	 * Volatile because it is compared from track-info paths and also saved in instance state;
	 * differsFromLastHtml compares a stream URL against it.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;

	private View trackInfoView;
	/**
	 * Set when the spinner was requested before the options menu existed; onCreateOptionsMenu
	 * shows it then.
	 */
	private boolean refreshPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private CacheSyncTask17 trackInfoTask;
	/**
	 * Item whose track info is being fetched. It is kept in instance state so a restart can resume
	 * the fetch.
	 */
	AudioItem pendingItem;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no_track string.
	 */
	String statusText;
	boolean pendingTrackInfo = false;
	boolean showingTrackInfo;

	/**
	 * Ticker that drives BlinkRunnable27; startBlinking and stopBlinking start and stop it.
	 */
	ProgressTicker2 progressController = new ProgressTicker2(new BlinkRunnable27(this));

	boolean cacheBound;
	/**
	 * Posted on the seek bar one second after each updateSeekBar call while playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable20(this);

	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection9(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection35(this);
	/**
	 * Holds the result of bindService, so onStop unbinds only after a successful bind.
	 */
	private boolean cacheServiceBound = false;

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Builds the share text for one item. A title with metadata becomes title plus a bracketed
	 * list of the non-empty artist, album and year; for example "Song", "A" and "1999" with no
	 * album give "Song (A, 1999)". Remote items add a space and their URI. An item with no title
	 * falls back to its URI alone.
	 */
	private String describeItem(AudioItem item) {
		String titleText;
		if (item != null) {
			titleText = item.getTitle();
			if (titleText != null && titleText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean showArtist = (artist != null && artist.length() > 0);
				boolean showAlbum = (album != null && album.length() > 0);
				boolean showYear = (year != null && year.length() > 0);
				if (showArtist || showAlbum || showYear) {
					StringBuilder sb = new StringBuilder(titleText).append(
							" (");
					if (showArtist) {
						sb.append(artist);
						if (showAlbum) {
							sb.append(", ").append(album);
						}
						if (showYear) {
							sb.append(", ").append(year);
						}
					} else if (showAlbum) {
						sb.append(album);
						if (showYear) {
							sb.append(", ").append(year);
						}
					} else if (showYear) {
						sb.append(year);
					}
					sb.append(")");
					titleText = sb.toString();
				}
				if (item.isRemote()) {
					if (titleText.length() > 0) {
						titleText += " ";
					}
					titleText += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					titleText = item.getUri();
				} else {
					titleText = "";
				}
			}
		} else {
			titleText = "";
		}
		// Wraps the text in the listening_to string, but an empty text stays empty so callers can
		// substitute their own default.
		return (titleText.length() > 0) ? getString(R.string.listening_to, titleText) : "";
	}

	/**
	 * Checks, in this order, for mounted storage, a playlist, a valid index, a non-live item and,
	 * for ringtones only, telephony. Then it hands the item, its folder and the type to
	 * SetRingtoneService. type must be one of the three RingtoneManager types, or
	 * getRingtoneTypeName throws in the error paths.
	 */
	private void setRingtoneFor(int position, int type) {
		// Check to make sure we have the storage
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast toast = Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			return;
		}

		AudioItem data = null;
		// An out-of-range position leaves data null and ends in the could-not-get-item toast.
		if (playlist.isValidIndex(position)) {
			data = playlist.getItem(position);
		}
		if (data != null) {
			if (data.getType().isLiveStream()) {
				Toast
						.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
			} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
				// Devices without telephony can't set a ringtone.
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", data);
				intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			}
		} else {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist, giving maxAge as the age limit. The answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123708.PlaylistManager.action.LOAD", null, this,
				Audio123708_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123708_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and later only swaps its playlist, so scroll and row
	 * views survive reloads. Afterwards it restores the scroll point that savePlaylistState
	 * stored.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123708));
			} else {
				// An adapter that already exists must be a PlaylistAdapter or this cast throws.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// index and top are the first visible row and its pixel offset; with nothing saved
				// both are 0, the top of the list.
				getListView().setSelectionFromTop(index, top);
			}
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean playingList = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||. An idle service therefore starts track 0 even when it
				// holds this list, while a paused one does so only when it holds another list.
				if (audioService.isIdle() || audioService.isPaused() && !playingList) {
					playTrack(0);
				}
				// Cleared whether or not a track started, so the initial sync runs only on the
				// first refresh that has both a playlist and a service.
				needsInitialSync = false;
			}
		}
	}

	static void showList(Audio123708 activity, ListView listView) {
		activity.refreshList(listView);
	}

	// Fills the track info fields from a live stream's server status.
	static void applyStreamInfo(Audio123708 activity, AudioItem item, LoadedTrack track) {
		// LoadedTrack.empty() is compared by identity, so only that shared instance counts as no
		// result. When the song title is non-empty it goes below the station title after a blank
		// line.
		if (track != null && track != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (track.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(track.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(track.getPeakListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(track.getMaxListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// A stream supplies none of these, so any values from an earlier track are cleared.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Runs on a background task's behalf. It drops the task and pending item first, so a restart
	 * after this point does not refetch, and then posts the result to the UI thread.
	 */
	private void postTrackInfo(AudioItem itemToLoad, LoadedTrack track) {
		infoTask = null;
		// no need to keep the reference to the item now
		pendingItem = null;
		// run on the UI thread
		if (handler != null) {
			handler.post(new TrackLoadedRunnable8(this, itemToLoad, track));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon. A null mode would throw in the switch.
	 */
	private void updateShuffleIcon(PlaylistMode shuffleMode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			switch (shuffleMode) {

			case SEQUENTIAL:
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to this activity's list and to the service's list. The service's list is
	 * shuffled only when its order differs from the freshly shuffled local list, so a shared or
	 * identically ordered list is not shuffled a second time. The mode is then saved under
	 * PLAYLIST_MODE, which getPlaylistMode reads.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist list = (audioService != null) ? audioService.getPlaylist() : null;
		if (list != null) {
			list.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if (playlist == null || !list.hasSameOrder(playlist)) {
					list.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getPlaylistMode sees the new value at once.
				editor.commit();
			}
		}
		// Options-menu callers pass null and get no toast; the shuffle button passes a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (mode) {
			case OFF:
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Service first, then the local list, then the icon, then the REPEAT_MODE preference that
	 * getRepeatMode reads, so all four agree afterwards.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The pause button shows only when playing is true and the service holds this activity's list;
	 * otherwise the play button shows. Both buttons are looked up lazily because the controls come
	 * from a view stub.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean playingAudioList = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingAudioList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingAudioList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean traceEnabled() {
		return true;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI.
	 */
	static boolean isCached(Audio123708 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * A null URL gives false, so onPrepareDialog posts an empty result instead of starting a
	 * fetch.
	 */
	private boolean differsFromLastHtml(String lastUrl) {
		return lastUrl != null && !lastUrl.equals(lastBadHtml);
	}

	/**
	 * Selects the track in the playlist, hands the list to the service with autoplay off and sends
	 * the play action with the index. startService keeps the service alive after unbinding. A
	 * valid adapter position is required, since getListAdapter() is used without a null check.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem data = (AudioItem) getListAdapter().getItem(position);
		if (data != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(
					audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
			startService(intent); // keeps service running after unbinding
			// Dropping the cached view makes the next updateSeekBar call re-resolve it and set the
			// title from the service's now-playing text.
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBinding = true;
				// The connection callback finishes setup once bound; an already bound service just
				// refreshes the seek bar here.
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	static void publishTrackInfo(Audio123708 activity, AudioItem item, LoadedTrack track) {
		activity.postTrackInfo(item, track);
	}

	// Hands the given playlist to the audio service, keeping the current
	// track and player state when the service was playing the same list.
	static void syncServicePlaylist(Audio123708 activity, Playlist playlist) {
		// Without a service or playlist nothing happens. When the service has no list yet, the new
		// one is handed over directly.
		if (activity.audioService != null && playlist != null) {
			Playlist old = activity.audioService.getPlaylist();
			if (old != null) {
				// Must run before isSameAs and matches are used below.
				Playlist.prepareComparison();
				// When the service already holds the activity's own list object, the recovery of
				// the current track is skipped.
				if (!old.isSameAs(activity.playlist)) {
					// A service playing a different playlist is left alone and this list is not
					// handed over.
					if (!old.matches(playlist)) {
						return;
					}
					int currentTrackNumber = old.getCurrentIndex();
					// When the old index is -1 or points at an item other than the one playing,
					// the playing item is looked up in the new list, first by item and then by
					// URI. If the old list's current item is the playing one, its index carries
					// over unchanged.
					if (currentTrackNumber == -1
							|| !AudioItem.isSame(old.getItem(currentTrackNumber), activity.audioService.getCurrentItem())) {
						// search for the current item in the new list
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackNumber = playlist.indexOf(currentItem);
							if (currentTrackNumber == -1) {
								currentTrackNumber = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrackNumber = -1;
						}
					}
					// A -1 or out-of-range index is ignored, so the new list keeps its own current
					// index.
					if (playlist.isValidIndex(currentTrackNumber)) {
						playlist.setCurrentIndex(currentTrackNumber);
					}
				}
				// The service's player state is copied so the list rows show the right playing or
				// paused state.
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void updatePlayPause(Audio123708 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	/**
	 * Reuses one Toast, so quick successive messages replace the text shown instead of queueing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	static boolean debugEnabled() {
		return false;
	}

	static boolean isNewUrl(Audio123708 activity, String url) {
		return activity.differsFromLastHtml(url);
	}

	/**
	 * Any value other than the three RingtoneManager types throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	static boolean logNowPlaying() {
		return true;
	}

	/**
	 * Always returns 0 after clearing the saved scroll position of the track info view.
	 */
	static int resetTrackInfoScroll(Audio123708 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Looks the view up lazily; before the layout has the view, the call does nothing.
	 */
	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	static boolean cacheDebugEnabled() {
		return false;
	}

	static AudioItem clearPendingItem(Audio123708 activity) {
		activity.pendingItem = null;
		return null;
	}

	/**
	 * Registers an empty playlist shell, with this activity's name, modes and owner class, as the
	 * manager's current playlist. Then it sends EXPAND with the resource ids of the track arrays;
	 * the manager fills in the tracks and, because SAVE_AFTER_EXPANDING is set, saves them. The
	 * spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123708.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio123708_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
		.setName("Audio123708/playlist_576087_608504_123708")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClass(getClass().getName())
		.build();
		// When build returns null, the existing list is redrawn and no expand is sent.
		if (playlist != null) {
			Audio123708_PlaylistManager.setCurrentPlaylist(playlist);
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
			return;
		}
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123708_track_files);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123708_track_titles);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio123708_track_descriptions);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123708_track_types);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123708_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshSpinner();
	}

	/**
	 * statusText is stored even when the view is missing, so onSaveInstanceState keeps the title
	 * across a restart.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static TrackInfoTask2 clearInfoTask(Audio123708 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * The preference defaults to OFF, so mode is null only when getSharedPreferences returns null;
	 * then the playlist, then the service, then OFF supply it. A stored name that is not a
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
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

	/**
	 * Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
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

	/**
	 * Stores the first visible row and its top offset for refreshList. For example, row 5 scrolled
	 * 20 px above the top saves 5 and -20, and setSelectionFromTop(5, -20) puts the list back
	 * there. The player state and current track are also stored when a playlist exists.
	 */
	private void savePlaylistState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * True only when the service is bound and holds a playlist that matches this one. The
	 * receivers and the play/pause logic depend on this check.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist
				.matches(audioService.getPlaylist()));
	}

	/**
	 * Does nothing until currentTimeView has been looked up. Otherwise it stops the ticker and
	 * makes the time visible again.
	 */
	static void stopBlinking(Audio123708 activity) {
		if (activity.progressController != null && activity.currentTimeView != null) {
			activity.progressController.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so the ringtone entry is kept in that
	 * case.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Share text comes from the first available source: the service's now-playing text unless it
	 * is the no_track string, plus the URI for a remote item; else the playlist's current item
	 * through describeItem; else the app name.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackText = audioService.getNowPlayingText();
			if (trackText != null
					&& trackText.length() > 0
					&& !trackText.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);
		return share;
	}

	/**
	 * With no menu yet, only the flag is set; onCreateOptionsMenu starts the spinner later.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshPending = false;
		} else {
			// start the spinner once the menu has been created
			this.refreshPending = true;
		}
	}

	/**
	 * Looks the seek bar up when it is missing, so it also works after onStop has cleared the
	 * field.
	 */
	static void resetSeekBar(Audio123708 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTimeText("0:00");
	}

	/**
	 * Also clears refreshPending, so a spinner that was only requested is not shown later.
	 */
	final void hideRefreshSpinner() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Always looks the seek bar up again, since onStop clears it. The bar is enabled only while
	 * the service plays this list. Then it takes its max from the duration and its progress from
	 * the position, with -1 shown as 0 and "0:00".
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		if (audioService != null && isPlayingPlaylist()) {
			seekBar.setEnabled(true);
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					seekBar.setProgress(currentPosition);
					setCurrentTimeText(TimeFormatter.format(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int totalTime = audioService.getDuration();
				if (totalTime != -1) {
					setTotalTimeText(TimeFormatter.format(totalTime));
				} else {
					setTotalTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// Each call while playing posts another tick, and progressUpdater takes over
					// updating from there.
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
				seekBar.setProgress(0);
			}
			// The listener is set again on each call, so seeking always reaches the current
			// service.
			seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
			updatePlayPauseButtons(audioService.isPlaying());
		} else {
			seekBar.setEnabled(false);
		}
	}

	/**
	 * The manager saves its static current playlist, so this list must be set there before SAVE is
	 * sent. The file name matches the one loadPlaylist and expandPlaylist use.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123708.PlaylistManager.action.SAVE", null, this,
				Audio123708_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123708_playlist.json");
		Audio123708_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts the ticker that blinks the elapsed time while paused.
	 */
	static void startBlinking(Audio123708 activity) {
		if (activity.progressController != null) {
			activity.progressController.start();
		}
	}

	/**
	 * Both icons come from the saved preferences, not from the playlist objects.
	 */
	static void updateModeIcons(Audio123708 activity) {
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio123708 activity) {
		activity.playTrack(0);
	}

	static boolean clearInitialSync(Audio123708 activity) {
		activity.needsInitialSync = false;
		return false;
	}

	static PlaylistLoader clearPlaylistLoadTask(Audio123708 activity) {
		activity.playlistLoadTask = null;
		return null;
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
	 * Play sends the playlist's current index, or 0 when there is no playlist. Prev and next drive
	 * the service only when it plays this list; otherwise they just move the local cursor and
	 * redraw the rows. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
	 * ONE_TRACK, ALL_TRACKS, then back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null, this, audioService.getClass());
					int trackNumber = 0;
					if (playlist != null) {
						trackNumber = playlist.getCurrentIndex();
					}
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackNumber);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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

	/**
	 * onCreateContextMenu puts the adapter position in the item id, so listOffset plus that id
	 * gives the playlist index. An item id of -1 goes straight to the superclass, as does any
	 * group not listed here.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == -1) {
			return super.onContextItemSelected(item);
		}
		int id = listOffset + item.getItemId();
		switch (item.getGroupId()) {
		case CONTEXT_RINGTONE_MENU_ID:
			if (ringtoneEnabled) {
				setRingtoneFor(
						id,
						RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case CONTEXT_NOTIFICATION_MENU_ID:
			if (notificationEnabled) {
				setRingtoneFor(
						id,
						RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case CONTEXT_ALARM_MENU_ID:
			if (alarmEnabled) {
				setRingtoneFor(
						id,
						RingtoneManager.TYPE_ALARM);
			}
			break;
		case CONTEXT_SHARE_MENU_ID:
			if (shareEnabled) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem data = playlist.getItem(id);
					if (data != null) {
						String text = describeItem(data);
						if (text.length() == 0) {
							text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
					} else {
						Toast.makeText(
								this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		case CONTEXT_INFO_MENU_ID:
			if (playlist != null) {
				AudioItem itemToLoad = playlist.getItem(id);
				if (itemToLoad != null) {
					itemToLoad.getType().isLiveStream();
					// Stores the item and opens the progress dialog; onPrepareDialog then starts
					// the matching fetch task.
					pendingItem = itemToLoad;
					showDialog(PROGRESS_DIALOG_ID);
				}
			}
			break;
		case CONTEXT_CACHE_FILE_AUTOPLAY_MENU_ID:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(id);
				if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
					// A bound cache service downloads at once and break skips the intent. Without
					// one, the DOWNLOAD intent starts the service instead.
					if (audioCacheService != null) {
						audioCacheService.download(audioItem.getUri(), false, true);
						break;
					}
					Intent cacheIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
					cacheIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
					startService(cacheIntent);
				}
			}
			break;
		case CONTEXT_CACHE_FILE_MENU_ID:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(id);
				if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(audioItem.getUri(), false, false);
						break;
					}
					Intent cacheIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
					cacheIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
					startService(cacheIntent);
				}
			}
			break;
		case CONTEXT_CANCEL_DOWNLOAD_MENU_ID:
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(id);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;
		case CONTEXT_PLAY_MENU_ID:
			playTrack(id);
			break;
		case CONTEXT_PLAY_NOW_MENU_ID:
			playTrack(id);
			break;
		case CONTEXT_PAUSE_MENU_ID:
			if (audioService != null && playlist != null
					&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent pauseIntent = new Intent(
						audioService.getPauseAction(),
						null, this, audioService.getClass());
				startService(pauseIntent);
			}
			break;
		case CONTEXT_STOP_MENU_ID:
			if (audioService != null && playlist != null
					&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent stopIntent = new Intent(
						audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		case CONTEXT_DELETE_CACHED_FILE_MENU_ID:
			if (audioService != null && playlist != null) {
				boolean changed;
				// The current track is rewound to 0 before its stored resume position is reset.
				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						// Sets the stored progress for the item's URI to 0 in the cache service.
						audioCacheService.setProgress(playlist.getItemUri(id), 0);
					}
					changed = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getItemUri(id), 0);
					changed = true;
				} else {
					changed = false;
				}
				// The rows are redrawn only when something was reset.
				if (changed) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case CONTEXT_DELETE_LOCAL_COPY_MENU_ID:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(id);
				if (audioItem != null) {
					if (audioCacheService != null) {
						// Deletes through the bound service when there is one; otherwise sends a
						// DELETE intent.
						audioCacheService.deleteItem(audioItem.getUri());
						break;
					}
					Intent cacheIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
					startService(cacheIntent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Inflates the controls, wires the buttons, applies the theme and restores saved track-info
	 * state. Then it picks a playlist source: while the manager is still loading or expanding, it
	 * waits for its broadcast; an expandable list is loaded from file; any other list is built
	 * from the resource arrays and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// if we don't do this, the id will be "music_controls"
			stub.setInflatedId(-1);

			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Could not parse color - don't set it
					}
				}
			}
		}

		// The controls live in the stub inflated above, so these lookups must come after it.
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
		View shuffleIcon = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIcon != null) {
			shuffleIcon.setOnClickListener(this);
		}
		View repeatIcon = findViewById(R.id.indicator_repeat_box);
		if (repeatIcon != null) {
			repeatIcon.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, listHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123708_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean restoredTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
			String message = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			// A fetch that was in progress, or a dialog that was showing, counts as track info to
			// restore; either one makes the load below use maxAge 0.
			if (pendingItem != null) {
				restoredTrackInfo = true;
			} else {
				restoredTrackInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESC_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
			needRefreshAction = savedInstanceState.getBoolean(HAS_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		needsInitialSync = false;
		if (Audio123708_PlaylistManager.isLoadingOrExpanding(this)) {
			// After a restart the flags were restored from the bundle; on a fresh start they are
			// worked out here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123708_track_types,
						R.array.Audio123708_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expand shows the spinner; a plain load does not.
			if (Audio123708_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123708_track_types,
					R.array.Audio123708_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// reload if the saved playlist is older than a day
				long maxAge = 86400000L;
				if (showingTrackInfo || restoredTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
				.setName("Audio123708/playlist_576087_608504_123708")
				.addTracks(this, R.array.Audio123708_track_files, R.array.Audio123708_track_titles,
						R.array.Audio123708_track_descriptions, R.array.Audio123708_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
				refreshList(lv);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Entries appear only for a valid index, and each takes info.position as its item id. The
	 * ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int id = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(id)) {
			AudioItem data = playlist.getItem(id);
			if (data != null) {
				menu.setHeaderTitle(data.getTitle());
				menu.add(
						CONTEXT_INFO_MENU_ID,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(
						CONTEXT_RINGTONE_MENU_ID,
						info.position,
						0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(
						CONTEXT_NOTIFICATION_MENU_ID,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(
						CONTEXT_ALARM_MENU_ID,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(
						CONTEXT_SHARE_MENU_ID,
						info.position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Each dialog is built once and then kept; its content is filled in each time by
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG_ID:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case INFO_DIALOG_ID:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.audio_track_info, null);
			// Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's fields and
			// scroll view.
			trackInfoView = textEntryView;
			dialog = new AlertDialog.Builder(Audio123708.this)
					.setTitle(R.string.track_info_dialog_title).setView(
							textEntryView).setPositiveButton(
							android.R.string.ok, new DialogOkListener2(this))
					.setOnCancelListener(new DialogCancelListener11(this))
					.create();
			break;
		case PROGRESS_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(
					Audio123708.this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new CancelTaskDialogListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share intent is built once, when the menu is created, from the state at that moment. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner that was asked for
	 * earlier is started here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			// the refresh item is only needed for expandable playlists
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info task, stops the ticker, drops the service reference and releases the
	 * background drawable.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService localAudioService = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		if (progressController != null) {
			progressController.stop();
		}
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// listOffset plus the adapter position gives the playlist index; a negative result is
		// ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * The shuffle and repeat entries apply the mode but leave handled false, so ActionBarHelper
	 * and the superclass still see the item. The whole expression short-circuits on the first
	 * handler that returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = true;
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(
						audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
		} else if (id == R.id.refresh) {
			savePlaylistState();
			expandPlaylist();
		} else if (id == R.id.share) {
			Intent share = createShareIntent();
			startActivity(share);
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			// This toast appears whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		} else {
			handled = false;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll point and player state each time the activity goes to the background.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaylistState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, each section (artist, album, year, stream status, description) is shown
	 * only when its text is non-empty; otherwise its heading, divider and text all become GONE.
	 * For the progress dialog it starts the fetch that suits the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == INFO_DIALOG_ID) {
			if (showingTrackInfo && this.trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeader = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeader = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeader = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeader = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descHeader = trackInfoView
						.findViewById(R.id.description_heading);
				View descLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descHeader != null) {
						descHeader.setVisibility(View.VISIBLE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if (descView != null) {
						descView.setText(trackInfoDescription);
						descView.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the scroll runs after layout; the runnable restores the
							// saved trackInfoScrollY.
							scroller.post(new ScrollToPositionRunnable13(this, scroller));
						}
					}
				} else {
					if (descHeader != null) {
						descHeader.setVisibility(View.GONE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if (descView != null) {
						descView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == PROGRESS_DIALOG_ID) {
			AudioItem itemToLoad = pendingItem;
			if (itemToLoad != null) {
				if (itemToLoad.getType().isLiveStream()) {
					// A live stream is fetched only when its URL differs from lastBadHtml;
					// otherwise an empty result is posted straight away.
					if (differsFromLastHtml(itemToLoad.getUri())) {
						pendingItem = itemToLoad;
						TrackLoadListener4 currentTaskLoader = new TrackLoadListener4(this, itemToLoad);
						MetadataTask currentInfoTask = new MetadataTask(currentTaskLoader);
						infoTask = currentInfoTask;
						currentInfoTask.execute(new String[] { itemToLoad.getUri() });
					} else {
						postTrackInfo(itemToLoad, LoadedTrack.empty());
					}
				} else {
					pendingItem = itemToLoad;
					MetadataLoadListener currentTaskLoader = new MetadataLoadListener(this, itemToLoad);
					if (itemToLoad.isAsset()) {
						AssetInfoTask currentInfoTask = new AssetInfoTask(currentTaskLoader);
						infoTask = currentInfoTask;
						try {
							String name = itemToLoad.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// The playlist folder is prefixed when it is set: folder "audio" and
							// name "a.mp3" give "audio/a.mp3", and a null or empty folder gives
							// "a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + name : name;
							currentInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoEmptyRunnable(this, itemToLoad));
							}
						}
					} else {
						StreamInfoTask currentInfoTask = new StreamInfoTask(currentTaskLoader);
						infoTask = currentInfoTask;
						currentInfoTask.execute(new String[] { itemToLoad.getUri() });
					}
				}
			} else if (handler != null) {
				// With no pending item, an error runnable is posted instead.
				handler.post(new TrackInfoErrorRunnable21(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the saved shuffle and repeat modes; any shuffle mode
	 * other than SEQUENTIAL checks the on entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				int id = R.id.shuffle_mode_on;
				if (mode == PlaylistMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				}
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode) {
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
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Back from stopped with an expandable list: an EXPANDED status triggers a fresh expand, and a
	 * SAVED status reloads the file if it is more than a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123708_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// reload if it's older than a day
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once and then clears it.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The scroll offset of the info dialog is written only while the dialog shows; otherwise the
	 * key is missing and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}
		outState.putString(LAST_BAD7_HTML_KEY, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESC_KEY, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_KEY, refreshPending);
		outState.putBoolean(HAS_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the audio service unless it is already bound or being bound, binds the cache service,
	 * registers the three receivers and refreshes the seek bar. The null checks keep a receiver
	 * from being registered twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
					"com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123708$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio123708$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123708.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio123708$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Saves the playlist file unless the manager is already saving or expanding. Then it unbinds
	 * both services and unregisters the receivers, clearing each field so onStart sets them up
	 * again. The cached title and seek bar views are dropped so they are looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio123708_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceConnected || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			audioCacheService = null;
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
