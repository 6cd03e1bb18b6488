/*
 * Shows one audio playlist as a list with play, pause, previous, next, shuffle, repeat and seek
 * controls, and drives a bound AudioService by starting it with action strings the service
 * supplies. The playlist is either built directly from four resource arrays or, when those arrays
 * describe an expandable list, loaded or expanded by Audio123849_PlaylistManager, whose results
 * come back to the PlaylistManagerReceiver and replace the playlist field. onStart binds the audio
 * and cache services and registers three receivers, and onStop undoes each of these, so every
 * broadcast handler runs only between the two. Shuffle and repeat modes live in a named
 * preferences file that the getters read first, while the list's scroll position lives in the
 * activity's own preferences. Track details are fetched by showing a wait dialog whose
 * onPrepareDialog starts a background task, and loadTrackInfo posts the result back to the
 * handler.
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
import android.content.res.AssetManager;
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

public class Audio123849 extends SherlockListActivity implements
		View.OnClickListener {
	static boolean sFirstLaunch = true;

	/**
	 * Bundle keys written by onSaveInstanceState and read back by onCreate; LIST_STATE_KEY is read
	 * by onRestoreInstanceState instead.
	 */
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";

	private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";

	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";

	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";

	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";

	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";

	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";

	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";

	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

	private static final String STATUS_TEXT_KEY = "StatusText";

	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

	private static final String START_PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady";

	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";

	/**
	 * Named preferences file holding the shuffle and repeat mode names; getPlaylistMode,
	 * getRepeatMode and the two setters use it.
	 */
	private static final String SHARED_PREFS_NAME = "com.fennora.faridlatrach.AudioActivity";

	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";

	private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";

	private static final String LIST_STATE_KEY = "listState";

	/**
	 * The player state, current track, list index and list top keys go to the activity's own
	 * preferences in savePlaylistState, not to the bundle; only the list index and list top are
	 * read back, in updateListAdapter.
	 */
	private static final String PLAYER_STATE_KEY = "playerState";

	private static final String CURRENT_TRACK_KEY = "currentTrack";

	private static final String LIST_INDEX_KEY = "listIndex";

	private static final String LIST_TOP_KEY = "listTop";

	/**
	 * Extras for intents sent to the audio and cache services.
	 */
	private static final String TRACK_INDEX_EXTRA = "com.fennora.faridlatrach.extra.TRACK_INDEX";

	private static final String PLAYER_TYPE_EXTRA = "com.fennora.faridlatrach.extra.PLAYER_TYPE";

	private static final String FROM_URI_EXTRA = "com.fennora.faridlatrach.extra.FROM_URI";

	private static final String AUTOPLAY_EXTRA = "com.fennora.faridlatrach.extra.AUTOPLAY";

	/**
	 * Managed dialog ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;

	/**
	 * Context menu group ids. onContextItemSelected switches on the group id, while the item id
	 * carries the list position.
	 */
	private static final int MENU_ITEM_TYPE_RINGTONE = 1;

	private static final int MENU_ITEM_TYPE_NOTIFICATION = 2;

	private static final int MENU_ITEM_TYPE_ALARM = 3;

	private static final int MENU_ITEM_TYPE_SHARE = 4;

	private static final int MENU_ITEM_TYPE_TRACK_INFO = 6;

	private static final int MENU_ITEM_TYPE_DOWNLOAD = 11;

	private static final int MENU_ITEM_TYPE_DOWNLOAD_ONLY = 12;

	private static final int MENU_ITEM_TYPE_CANCEL_DOWNLOAD = 13;

	private static final int MENU_ITEM_TYPE_PLAY = 14;

	private static final int MENU_ITEM_TYPE_GOTO = 15;

	private static final int MENU_ITEM_TYPE_PAUSE = 16;

	private static final int MENU_ITEM_TYPE_STOP = 17;

	private static final int MENU_ITEM_TYPE_RESET = 18;

	private static final int MENU_ITEM_TYPE_DELETE = 19;

	private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();

	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;

	/**
	 * When set, updateListAdapter may start track 0 on the service and then clears the flag;
	 * onCreate resets it to false.
	 */
	boolean needsPlaylistSync;

	/**
	 * The activity's playlist. PlaylistManagerReceiver replaces it after a load or expansion, and
	 * most methods allow it to be null.
	 */
	Playlist playlist;

	PlaylistLoader loadingPlaylist;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;

	private Audio123849$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio123849$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask11 playlistTask;

	/**
	 * One reused Toast, created lazily by showToast.
	 */
	private Toast toast = null;

	/**
	 * bindRequested is set whenever bindService is called, so onStart does not bind again while a
	 * request is outstanding. onStop unbinds when either flag is set and then clears both.
	 */
	boolean isBoundToService = false;
	
	private boolean bindRequested = false;

	boolean trackInfoEnabled = false;

	/**
	 * Created on the thread that constructs the activity, so runnables posted by loadTrackInfo and
	 * onPrepareDialog run on that thread's looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfiguration;

	private Audio123849$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Null until the service connection supplies it, and null again after onDestroy; callers check
	 * it before each use.
	 */
	AudioService audioService;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection8(this);

	boolean isBoundToCacheService;

	/**
	 * Cleared when the cache service is unbound in onStop; download and delete fall back to
	 * startService intents while it is null.
	 */
	AudioCacheService audioCacheService;

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection23(this);
	private boolean cacheBound = false;

	/**
	 * Remembers a progress-indicator request made while the refresh menu item does not exist yet.
	 * onCreateOptionsMenu replays it, and the bundle carries it across recreation.
	 */
	private boolean startProgressWhenReady;

	private MenuItem refreshMenuItem;

	private boolean playlistIsExpandable;

	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; onCreate sets it
	 * whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Item whose details are being fetched. It is saved in the bundle so a recreated activity
	 * knows a fetch was under way.
	 */
	AudioItem pendingTrack;

	private View trackInfoView;

	/**
	 * Track-info dialog text, set by setStreamTrackInfo and restored from the bundle in onCreate.
	 */
	boolean showingTrackInfo;

	/**
	 * Scroll offset of the track-info dialog, saved only while the dialog is showing.
	 */
	int trackInfoScrollY;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Added to every list position to get a playlist index, in onListItemClick and in both
	 * context-menu methods.
	 */
	private int playlistOffset;

	private int lastRotation = -1;

	/**
	 * Cached title view. playTrack and onStop set it to null so it is looked up again, and
	 * updateSeekBar treats null as a cue to reload the title from the service.
	 */
	private TextView trackTitleView;

	/**
	 * Seek bar shared with AudioServiceReceiver; updateSeekBar looks it up again on each call and
	 * onStop clears it.
	 */
	SeekBar seekBar;

	TextView timeCurrentView;

	TrackInfoTask2 metadataTask;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Ticker started when playback pauses, and stopped on prepare, play, stop and in onDestroy.
	 */
	ProgressTicker2 progressTimer = new ProgressTicker2(new BlinkRunnable18(this));

	private ImageView backgroundImage;

	/**
	 * List scroll state passed from onRestoreInstanceState to onResume, which applies it once and
	 * then drops it.
	 */
	private Parcelable listState;

	/**
	 * Volatile, so a value written on another thread is seen by hasNewHtml; it is saved in the
	 * bundle and restored from it.
	 */
	volatile String lastMetadataHtml;

	/**
	 * Builds the listening_to text for an item. For title "Song", artist "A" and year "1999" the
	 * text is "Song (A, 1999)", and a remote item also gets " " plus its URI. With no title the
	 * URI alone is used. A null item gives "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String description = "";
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				// The parenthesised part lists only the parts present: artist A, album B and no
				// year give "Song (A, B)", and a year alone gives "Song (1999)".
				if (haveArtist || haveAlbum || haveYear) {
					String trackInfo = title + " (";
					if (haveArtist) {
						trackInfo += artist;
						if (haveAlbum) {
							trackInfo += ", " + album;
						}
						if (haveYear) {
							trackInfo += ", " + year;
						}
					} else if (haveAlbum) {
						trackInfo += album;
						if (haveYear) {
							trackInfo += ", " + year;
						}
					} else if (haveYear) {
						trackInfo += year;
					}
					trackInfo += ")";
					title = trackInfo;
				}
				// A remote item always has its URI appended after a space; the title is non-empty
				// at this point, so the space is always added.
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
				description = title;
			} else {
				// An untitled item with no URI leaves the description empty, so the method returns
				// an empty string.
				String fileName = item.getUri();
				if ((fileName != null) && (fileName.length() > 0)) {
					description = item.getUri();
				}
			}
		}

		String nowPlaying = (description.length() > 0) ? getString(R.string.listening_to, description) : "";
		return nowPlaying;
	}

	/**
	 * The checks run in a fixed order: mounted external storage, a playlist, a valid index, not a
	 * live stream, and telephony when a ringtone is asked for. SetRingtoneService is started only
	 * if all of them pass, and each refusal is shown as a long toast.
	 */
	private void setRingtoneFromItem(int trackIndex, int type) {
		boolean isReady = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (isReady) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					boolean isLiveStream = item.getType().isLiveStream();
					if (isLiveStream) {
						// getRingtoneTypeName throws for any type other than ringtone,
						// notification and alarm, so callers must pass one of those three
						// constants.
						String text = getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type));
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else if (!(hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the type travel as extras;
						// SetRingtoneReceiver listens for that service's RINGTONE_SET and ERROR
						// actions.
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM",
								item);
						i.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						i.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String text = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge is in milliseconds. onCreate passes 86400000 (one day), or 0 when it is restoring
	 * track info, and onRestart passes one day. PlaylistManagerReceiver answers a LOADED broadcast
	 * by adopting the manager's playlist and a NOT_LOADED broadcast by expanding it.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent i = new Intent(
				"com.fennora.faridlatrach.Audio123849.PlaylistManager.action.LOAD",
				null, this, Audio123849_PlaylistManager.class);
		i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123849_playlist.json");
		i.putExtra(
				"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(i);
	}

	/**
	 * Feature switches consulted both when building the context and options menus and when acting
	 * on their items.
	 */
	private boolean enableRingtone = true;

	private boolean enableNotificationSound = true;

	private boolean enableAlarmSound = true;

	private boolean enableShare = true;

	private boolean enableShareAction = true;

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the list is
	 * redrawn in place. Nothing happens when listView is null.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio123849));
			} else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position that savePlaylistState stored: the first visible row
			// and that row's top offset in pixels.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
				int listTop = prefs.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsPlaylistSync && (playlist != null) && (audioService != null)) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isEqual = playlist.matches(servicePlaylist);
				// Because && binds tighter than ||, this plays track 0 when the service is idle,
				// or when it is paused on a playlist that doesn't match this one.
				if (audioService.isIdle() || audioService.isPaused()
						&& !isEqual) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	// Fills the track info fields for a stream, adding the server metadata when there is any.
	void setStreamTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		// Compared by reference, so only the exact object that LoadedTrack.empty() returns counts
		// as having no metadata.
		if ((loadedTrack != null) && (loadedTrack != LoadedTrack.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, the text becomes the station title, a blank line, then the song:
			// "Radio X" and "Tune" give "Radio X", two line breaks, then "Tune".
			if (loadedTrack.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ loadedTrack.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online. The lines that follow show current and unique
			// listeners, the peak, the maximum and the bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online)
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
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year here, so these fields are blanked to keep a
		// previous track's values out of the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and pending track before posting, so the in-flight state is already reset
	 * when ShowTrackRunnable4 runs on the handler's thread.
	 */
	void loadTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		metadataTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new ShowTrackRunnable4(this, item, loadedTrack));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon; nothing happens if the indicator is not in
	 * the layout.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, shuffling each
	 * one when switching to SHUFFLE. It then updates the indicator and stores the mode name with
	 * commit, which writes synchronously. The toast is skipped for null or empty text, which is
	 * what the options menu passes.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// The service list is shuffled only when its order differs from the activity list
				// shuffled above, so a list already sharing that order is not shuffled a second
				// time; with no activity playlist it is always shuffled.
				boolean different = true;
				if (playlist != null) {
					different = !(servicePlaylist.hasSameOrder(playlist));
				}
				if (different) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences pref = getSharedPreferences(SHARED_PREFS_NAME,
				MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor prefEditor = pref.edit();
			if (prefEditor != null) {
				prefEditor.putString(PLAYLIST_MODE_PREF, playlistMode.name());
				prefEditor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (repeatMode) {
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and to the playlist, redraws the indicator and stores the
	 * name in the preferences file that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences pref = getSharedPreferences(SHARED_PREFS_NAME,
				MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor prefEditor = pref.edit();
			if (prefEditor != null) {
				prefEditor.putString(REPEAT_MODE_PREF, repeatMode.name());
				prefEditor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * The pause button shows only when playing is true and the service is on this playlist;
	 * otherwise the play button shows, so with both buttons present exactly one is visible. Both
	 * buttons are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path the service gives for it.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Null never counts as new; any other value is new when it is not equal to lastMetadataHtml.
	 * onPrepareDialog passes an item URI here and fetches metadata only on a true result.
	 */
	boolean hasNewHtml(String html) {
		boolean rc = !(html == null) && !(html.equals(lastMetadataHtml));
		return rc;
	}

	/**
	 * Marks the track as current, then hands the whole playlist to the service and starts it with
	 * the play action and the track index. getListAdapter must already be set, because its item is
	 * read without a null check. When the service is not connected, only the index changes.
	 */
	void playTrack(int selectedTrack) {
		if (playlist != null) {
			playlist.setCurrentIndex(selectedTrack);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(selectedTrack);
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				String serviceName = audioService.getPlayAction();
				Intent intent = new Intent(serviceName, null, this,
						audioService.getClass());
				intent.putExtra(TRACK_INDEX_EXTRA, selectedTrack);
				startService(intent);
				// Dropping the cached title view makes the next updateSeekBar reload the title
				// from the service.
				trackTitleView = null;
				// The same play intent is used to bind when no binding exists; otherwise the seek
				// bar is refreshed at once.
				if (!isBoundToService) {
					bindRequested = true;
					bindService(intent, audioServiceConnection,
							BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Brings the service onto the given playlist, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepareComparison();
				// When the service already holds the activity's playlist object, only the player
				// state is copied below.
				if (!serviceList.isSameAs((Object) playlist)) {
					// A service list for a different playlist is left alone: the method returns
					// without handing the new list over.
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the service's current
					// item. Otherwise that item is looked up in the new list, first as an item and
					// then by URI, and -1 means it was not found.
					int trackIndex = serviceList.getCurrentIndex();
					if ((trackIndex == -1)
							|| !AudioItem.isSame(serviceList.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null) {
							trackIndex = newPlaylist.indexOf(trackItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(trackItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1, or one out of range, leaves the new list's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, in which case the new list is simply
			// handed over.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * A single Toast is reused, so rapid toggles replace its text instead of queuing one toast per
	 * click.
	 */
	private void showToast(String toastMessage) {
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	private TextView timeTotalView;

	private void setTimeTotal(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name = "";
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
	 * Last text passed to setTrackTitle. It is saved in the bundle, and AudioServiceReceiver
	 * compares it with the no-track string.
	 */
	String statusText;

	/**
	 * Looks the view up lazily; in a layout without it, this call does nothing.
	 */
	final void setTimeCurrent(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Builds an empty playlist shell carrying the name, the stored modes and this class as owner,
	 * and publishes it as the manager's current playlist. It then asks the manager to fill the
	 * shell from the four resource arrays and save the result. The shell is published before
	 * startService so it is already in place when the manager runs.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123849.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio123849_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		
		String folder = "Audio123849/playlist_576087_608504_123849";
		Playlist tempList = builder.setName(folder).setLoadMode(
				PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
				getRepeatMode()).setOwnerClass(getClass().getName()).build();
		if (tempList != null) {
			Audio123849_PlaylistManager.setCurrentPlaylist(tempList);
			intent
					.putExtra(
							"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
							R.array.Audio123849_track_files);
			intent
					.putExtra(
							"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio123849_track_titles);
			intent
					.putExtra(
							"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio123849_track_descriptions);
			intent
					.putExtra(
							"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio123849_track_types);
			intent
					.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
							"Audio123849_playlist.json");
			intent
					.putExtra(
							"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			// The spinner shown here is hidden by the receiver on PLAYLIST_EXPANDED or
			// ERROR_EXPANDING, or in onStop.
			startService(intent);
			showProgressIndicator();
		} else {
			// If the builder returns nothing, the current playlist, which may be null, is shown
			// again.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The stored name wins and defaults to OFF when none is stored; valueOf throws
	 * IllegalArgumentException for an unrecognised name. The playlist, service and OFF fallbacks
	 * are reached only when no preferences object comes back.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences pref = getSharedPreferences(SHARED_PREFS_NAME,
				MODE_PRIVATE);
		if (pref != null) {
			String m = pref.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(m);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences pref = getSharedPreferences(SHARED_PREFS_NAME,
				MODE_PRIVATE);
		if (pref != null) {
			String m = pref.getString(PLAYLIST_MODE_PREF,
					PlaylistMode.SEQUENTIAL.name());
			playlistMode = PlaylistMode.valueOf(m);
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
	 * Stores the first visible row and its top edge, plus the playlist's player state and current
	 * index. For example, row 5 scrolled 12 pixels out of view gives index 5 and top -12, and a
	 * list with no child views stores top 0.
	 */
	private void savePlaylistState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt(LIST_INDEX_KEY, listIndex);
				ed.putInt(LIST_TOP_KEY, listTop);
				if (playlist != null) {
					PlayerState playerState = playlist.getPlayerState();
					ed.putString(PLAYER_STATE_KEY, playerState.name());
					int currentSelection = playlist.getCurrentIndex();
					ed.putInt(CURRENT_TRACK_KEY, currentSelection);
				}
				ed.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and the service's playlist matches
	 * this one; most UI updates are gated on it.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean rc = false;
		if (audioService != null) {
			if (playlist != null) {
				rc = playlist.matches(audioService.getPlaylist());
			}
		}
		return rc;
	}

	/**
	 * Assumes telephony when no TelephonyManager is available; only PHONE_TYPE_NONE counts as
	 * having none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasTelephony = true;
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}
		return hasTelephony;
	}

	/**
	 * Prefers the service's now-playing text, unless it is the no-track string, plus the URI of a
	 * remote current item. Next it tries the playlist's current item, and finally the listening-to
	 * text with the app name.
	 */
	private Intent buildShareIntent() {
		String description = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0)
					&& !trackTitle.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isRemote()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			description = buildNowPlayingText(item);
		}
		if (description.length() == 0) {
			String appName = ActionBarHelper.getAppName(this, themeId);
			description = getString(R.string.listening_to, appName);
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, description);
		return i;
	}

	/**
	 * With no refresh item yet, the request is remembered in startProgressWhenReady for
	 * onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears a pending request, so a later menu creation does not start the spinner.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up on every call. When the service is on this playlist, it sets the range
	 * to the track duration, shows position and total time, and schedules progressUpdater one
	 * second later while playing; otherwise the bar is disabled. A new listener is installed on
	 * each enabled call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int max = audioService.getDuration();
					seekBar.setMax(max);
					if (trackTitleView == null) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					int currentPosition = audioService.getPosition();
					// -1 from the service means there is no position yet, shown as 0:00 with the
					// bar at zero.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						String timeText = TimeFormatter
								.format(currentPosition);
						setTimeCurrent(timeText);
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						String timeText = TimeFormatter
								.format(duration);
						setTimeTotal(timeText);
					} else {
						setTimeTotal("0:00");
					}
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying) {
						// Posted to the seek bar, so it runs on the UI thread after one second.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener13(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	Runnable progressUpdater = new ProgressUpdateRunnable12(this);

	/**
	 * Publishes this playlist as the manager's current one before sending SAVE with the same
	 * filename that loading uses.
	 */
	final void savePlaylist() {
		Intent i = new Intent(
				"com.fennora.faridlatrach.Audio123849.PlaylistManager.action.SAVE",
				null, this, Audio123849_PlaylistManager.class);
		i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123849_playlist.json");
		Audio123849_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Lets AdManager act before the default back handling runs.
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	/**
	 * Each control maps to a service intent built from an action name the service supplies;
	 * shuffle and repeat are toggled locally and stored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play first hands the activity's playlist to the service, then starts the
					// current index, or 0 without a playlist, with player type 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					String serviceName = audioService.getPlayAction();
					Intent i = new Intent(serviceName, null, this,
							audioService.getClass());
					int selectedTrack = 0;
					if (playlist != null) {
						selectedTrack = playlist.getCurrentIndex();
					}
					i.putExtra(TRACK_INDEX_EXTRA, selectedTrack);
					i.putExtra(PLAYER_TYPE_EXTRA, 0);
					startService(i);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					String serviceName = audioService.getPauseAction();
					Intent i = new Intent(serviceName, null, this,
							audioService.getClass());
					startService(i);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					String serviceName = audioService.getStopAction();
					Intent i = new Intent(serviceName, null, this,
							audioService.getClass());
					startService(i);
				}
			} else if (viewId == R.id.prev) {
				// When the service is on another playlist, previous and next only move this list's
				// selection and redraw it, without touching playback.
				boolean audioServiceActivity = isPlayingCurrentPlaylist();
				if (audioServiceActivity) {
					String serviceName = audioService.getPreviousAction();
					Intent i = new Intent(serviceName, null, this,
							audioService.getClass());
					startService(i);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter playlistAdapter = (BaseAdapter) (getListAdapter());
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				boolean audioServiceActivity = isPlayingCurrentPlaylist();
				if (audioServiceActivity) {
					String serviceName = audioService.getNextAction();
					Intent i = new Intent(serviceName, null, this,
							audioService.getClass());
					startService(i);
				} else if (playlist != null) {
					playlist
							.next(AdvanceReason.MANUAL);
					BaseAdapter playlistAdapter = (BaseAdapter) (getListAdapter());
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast for
				// each new mode.
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id holds the list position from onCreateContextMenu, turned back into a playlist
	 * index by adding playlistOffset. The group id picks the action, and an id of -1 or an unknown
	 * group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			index += playlistOffset;
			switch (item.getGroupId()) {
			case MENU_ITEM_TYPE_TRACK_INFO:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						// The fetch itself starts in onPrepareDialog for the wait dialog, which
						// reads pendingTrack.
						pendingTrack = selectedItem;
						showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
					}
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_RINGTONE:
				if (enableRingtone) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_NOTIFICATION:
				if (enableNotificationSound) {
					setRingtoneFromItem(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_ALARM:
				if (enableAlarmSound) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_SHARE:
				if (enableShare) {
					Intent i = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String description = buildNowPlayingText(selectedItem);
							if (description.length() == 0) {
								String appName = ActionBarHelper.getAppName(
										this, themeId);
								description = getString(
										R.string.listening_to, appName);
							}
							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_DOWNLOAD:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Only cacheable, non-live items are downloaded. When the cache service is
						// not bound, the request goes out as a DOWNLOAD intent whose AUTOPLAY
						// extra matches the last argument of the direct call: true here, false for
						// download-only.
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getType().isLiveStream()) {
								String audioUri = selectedItem.getUri();
								if (audioCacheService != null) {
									audioCacheService.download(audioUri,
											false, true);
								} else {
									String serviceName = "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD";
									Intent i = new Intent(serviceName, null,
											getApplicationContext(),
											AudioCacheService.class);
									i.putExtra(FROM_URI_EXTRA, audioUri);
									i.putExtra(AUTOPLAY_EXTRA, true);
									startService(i);
								}
							}
						}
					}
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_DOWNLOAD_ONLY:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getType().isLiveStream()) {
								String audioUri = selectedItem.getUri();
								if (audioCacheService != null) {
									audioCacheService.download(audioUri,
											false, false);
								} else {
									String serviceName = "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD";
									Intent i = new Intent(serviceName, null,
											getApplicationContext(),
											AudioCacheService.class);
									i.putExtra(FROM_URI_EXTRA, audioUri);
									i.putExtra(AUTOPLAY_EXTRA, false);
									startService(i);
								}
							}
						}
					}
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_CANCEL_DOWNLOAD:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem
								.getUri());
					}
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_PLAY:
				playTrack(index);
				handled = true;
				break;

			case MENU_ITEM_TYPE_GOTO:
				playTrack(index);
				handled = true;
				break;

			case MENU_ITEM_TYPE_PAUSE:
				if ((audioService != null) && (playlist != null)) {
					// Pause, stop and reset act on playback only when the service is on this
					// playlist and the chosen row is its current track.
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						String serviceName = audioService.getPauseAction();
						Intent i = new Intent(serviceName, null, this,
								audioService.getClass());
						startService(i);
					}
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_STOP:
				if ((audioService != null) && (playlist != null)) {
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						String serviceName = audioService.getStopAction();
						Intent i = new Intent(serviceName, null, this,
								audioService.getClass());
						startService(i);
					}
				}
				handled = true;
				break;

			case MENU_ITEM_TYPE_RESET:
				if ((audioService != null) && (playlist != null)) {
					boolean changed;
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						// Reset rewinds the current track and zeroes its cached progress; for any
						// other row only the cached progress is zeroed. The list is redrawn when
						// something changed.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter playlistAdapter = (BaseAdapter) (getListAdapter());
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;

			// Asks the cache service to delete the item's entry, either directly or through a
			// DELETE intent when the service is not bound.
			case MENU_ITEM_TYPE_DELETE:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem
									.getUri());
						} else {
							String serviceName = "com.fennora.faridlatrach.AudioCache.action.DELETE";
							Intent i = new Intent(serviceName, null,
									getApplicationContext(),
									AudioCacheService.class);
							i.putExtra(FROM_URI_EXTRA, selectedItem.getUri());
							startService(i);
						}
					}
				}
				handled = true;
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the controls, wires the click listeners, applies the theme and background, restores
	 * saved fields, and then either builds the playlist directly or asks the manager for it.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) (controlsView
						.findViewById(R.id.track_title));
				if (trackTitleView != null) {
					try {
						int textColor = ColorParser.parseColor("#bebebe");
						trackTitleView.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean addTabs = false;
			boolean useHomeAsUp = sActionBarHelper.shouldUseHomeAsUp(this,
					"list");
			ActionBarHelper.setupActionBar(actionBar, addTabs, useHomeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) (findViewById(R.id.background_image));
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio123849_background_image);
		}
		View imageFrosting = findViewById(R.id.background_frosting);
		if (imageFrosting != null) {
			// The value is ARGB: alpha 0x7f makes the dark grey frosting about half transparent
			// over the background image.
			imageFrosting.setBackgroundColor(0x7f333333);
		}

		boolean refreshPlaylistOnStart = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastMetadataHtml = icicle
					.getString(LAST_BAD7_HTML_KEY);
			String bad7Html = "got mLastBad7Html: " + lastMetadataHtml;
			pendingTrack = (AudioItem) icicle.getParcelable(GETTING_TRACK_INFO_KEY);
			// A fetch in progress or a visible info dialog makes the load below use a maximum age
			// of 0.
			refreshPlaylistOnStart = (pendingTrack != null) ? true : showingTrackInfo;
			trackInfoTitle = icicle.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = icicle.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = icicle.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = icicle.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = icicle
					.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = icicle.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = icicle.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = icicle
					.getBoolean(START_PROGRESS_WHEN_READY_KEY);
			needRefreshAction = icicle.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistIsExpandable = icicle
					.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		needsPlaylistSync = false;
		// When the manager is not busy, expandability is decided from the resource arrays.
		// Expandable lists are requested from the manager; other lists are built here and shown at
		// once.
		if (!Audio123849_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio123849_track_types,
					R.array.Audio123849_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// 86400000 ms is one day; 0 is used when restoring track info.
				long maxAge = !(showingTrackInfo)
						&& !(refreshPlaylistOnStart) ? 86400000L
						: 0L;
				requestPlaylistLoad(maxAge);
			} else {
				String folder = "Audio123849/playlist_576087_608504_123849";
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setName(folder)
						.addTracks(
								this,
								R.array.Audio123849_track_files,
								R.array.Audio123849_track_titles,
								R.array.Audio123849_track_descriptions,
								R.array.Audio123849_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy, no request is sent. A fresh start still derives both
			// flags, and an expansion under way shows the spinner.
			if (icicle == null) {
				needRefreshAction = playlistIsExpandable = Playlist
						.isExpandable(this, R.array.Audio123849_track_types,
								R.array.Audio123849_track_files);
			}
			if (Audio123849_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(this, layout);

		ThemeHelper.apply(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Items get the raw list position as their id, and onContextItemSelected adds playlistOffset
	 * back. Nothing is added for an invalid index, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int offset = info.position + playlistOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(offset)) {
				AudioItem item = playlist.getItem(offset);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(MENU_ITEM_TYPE_TRACK_INFO, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (enableRingtone && hasTelephony()) {
					menu.add(MENU_ITEM_TYPE_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (enableNotificationSound) {
					menu.add(MENU_ITEM_TYPE_NOTIFICATION, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (enableAlarmSound) {
					menu.add(MENU_ITEM_TYPE_ALARM, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (enableShare) {
					menu.add(MENU_ITEM_TYPE_SHARE, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Managed dialogs are created once per id here and filled again each time in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DismissClickListener3(this))
					.setOnCancelListener(new DismissCancelListener5(this))
					.create();
			break;

		case DIALOG_WAIT_FOR_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelLoadListener2(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so it reflects the track playing at that
	 * moment. The refresh item is kept only when needRefreshAction is set, and a remembered
	 * spinner request is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean rc;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (enableShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					String shareHistoryFileName = "share_history.xml";
					provider.setShareHistoryFileName(shareHistoryFileName);
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		rc = super.onCreateOptionsMenu(menu);
		return rc;
	}

	/**
	 * Cancels any metadata fetch, stops the ticker, drops the service reference and clears the
	 * background image's drawables; AdManager is notified first.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrack = null;
		if (progressTimer != null) {
			progressTimer.stop();
		}
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative playlist index produced by the offset is ignored.
		int selectedTrack = position + playlistOffset;
		if (selectedTrack >= 0) {
			playTrack(selectedTrack);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		// Items left unhandled go to ActionBarHelper and then to the superclass.
		switch (itemId) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				String serviceName = audioService.getStopAction();
				Intent i = new Intent(serviceName, null, this,
						audioService.getClass());
				startService(i);
			}
			break;

		case R.id.refresh:
			handled = true;
			// Refresh saves the scroll position before rebuilding the playlist from the resource
			// arrays.
			savePlaylistState();
			expandPlaylist();
			break;

		case R.id.share:
			handled = true;
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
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

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The scroll position is written on every pause so updateListAdapter can restore it later.
		savePlaylistState();
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section (artist, album, year, stream status, description) shows its heading, rule
		// and text only when its field is non-empty, and hides all three otherwise; a missing
		// title shows a placeholder.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleText = (TextView) (trackInfoView
						.findViewById(R.id.title_text));
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View fieldHeader = trackInfoView.findViewById(R.id.artist_heading);
				View fieldLine = trackInfoView.findViewById(R.id.artist_line);
				TextView fieldText = (TextView) (trackInfoView
						.findViewById(R.id.artist_text));

				boolean hasArtistInfo = (trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0);
				if (hasArtistInfo) {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.VISIBLE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoArtist);
						fieldText.setVisibility(View.VISIBLE);
					}
				} else {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.GONE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
				
				
				fieldHeader = trackInfoView.findViewById(R.id.album_heading);
				fieldLine = trackInfoView.findViewById(R.id.album_line);
				fieldText = (TextView) (trackInfoView.findViewById(R.id.album_text));

				hasArtistInfo = (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0);
				if (hasArtistInfo) {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.VISIBLE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoAlbum);
						fieldText.setVisibility(View.VISIBLE);
					}
				} else {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.GONE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
				
				
				fieldHeader = trackInfoView.findViewById(R.id.year_heading);
				fieldLine = trackInfoView.findViewById(R.id.year_line);
				fieldText = (TextView) (trackInfoView
						.findViewById(R.id.year_text));

				boolean hasYearInfo = (trackInfoYear != null)
						&& (trackInfoYear.length() > 0);
				if (hasYearInfo) {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.VISIBLE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoYear);
						fieldText.setVisibility(View.VISIBLE);
					}
				} else {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.GONE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
				fieldHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				fieldLine = trackInfoView.findViewById(R.id.shoutcast_line);
				fieldText = (TextView) (trackInfoView.findViewById(R.id.shoutcast_text));

				hasArtistInfo = (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0);
				if (hasArtistInfo) {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.VISIBLE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoShoutcast);
						fieldText.setVisibility(View.VISIBLE);
					}
				} else {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.GONE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
				
				
				fieldHeader = trackInfoView.findViewById(R.id.description_heading);
				fieldLine = trackInfoView.findViewById(R.id.description_line);
				fieldText = (TextView) (trackInfoView
						.findViewById(R.id.description_text));

				boolean hasDescInfo = (trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0);
				if (hasDescInfo) {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.VISIBLE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoDescription);
						fieldText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so it runs on the UI thread after this method returns.
							scrollView.post(new ScrollToRunnable2(this,
									scrollView));
						}
					}
				} else {
					if (fieldHeader != null) {
						fieldHeader.setVisibility(View.GONE);
					}
					if (fieldLine != null) {
						fieldLine.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_WAIT_FOR_TRACK_INFO) {
			AudioItem item = pendingTrack;
			if (item != null) {
				// Live streams fetch server metadata only when hasNewHtml accepts the URI;
				// otherwise the empty result is delivered straight away.
				if (item.getType().isLiveStream()) {
					if (hasNewHtml(item.getUri())) {
						pendingTrack = item;
						TrackLoadListener2 listener = new TrackLoadListener2(
								this, item);
						MetadataTask task = new MetadataTask(listener);
						metadataTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						loadTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					pendingTrack = item;
					TrackInfoListener listener = new TrackInfoListener(this,
							item);
					boolean isAssetItem = item.isAsset();
					// Assets are opened relative to the playlist folder: folder "music" and file
					// "a.mp3" give "music/a.mp3", and with no folder the file name is used alone.
					if (isAssetItem) {
						AssetInfoTask task = new AssetInfoTask(listener);
						metadataTask = task;
						try {
							String filename = item.getUri();
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							String assetName;
							if ((playlistFolder != null) && !"".equals(playlistFolder)) {
								assetName = playlistFolder + "/" + filename;
							} else {
								assetName = filename;
							}
							AssetManager assets = getAssets();
							AssetFileDescriptor fd = assets.openFd(assetName);
							task.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException ioEx) {
							// On failure the in-flight state is cleared before ResetTrackRunnable2
							// is posted, matching loadTrackInfo.
							ioEx.printStackTrace();
							metadataTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new ResetTrackRunnable2(
										this, item));
							}
						}
					} else {
						// Other items are read through StreamInfoTask using their URI.
						StreamInfoTask task = new StreamInfoTask(listener);
						metadataTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending track, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable14(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored modes before the menu is shown.
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu subMenu = modeItem.getSubMenu();
			if (subMenu != null) {
				int matchingModeId = R.id.shuffle_mode_off;
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					matchingModeId = R.id.shuffle_mode_off;
				} else {
					matchingModeId = R.id.shuffle_mode_on;
				}
				MenuItem menuItem = subMenu.findItem(matchingModeId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		modeItem = menu.findItem(R.id.repeat_mode);
		if (modeItem != null) {
			SubMenu subMenu = modeItem.getSubMenu();
			if (subMenu != null) {
				int matchingModeId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					matchingModeId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					matchingModeId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					matchingModeId = R.id.repeat_mode_all;
					break;

				default:
					matchingModeId = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuItem = subMenu.findItem(matchingModeId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, the manager's status decides what to redo: EXPANDED expands
		// again, SAVED reloads with a one-day maximum age, and any other status does nothing.
		if (playlistIsExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus playlistStatus = Audio123849_PlaylistManager
					.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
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
		// Marks that a configuration change is retaining state; onPause resets the flag.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);
		// pendingTrack is stored only when non-null, and the scroll offset only while the info
		// dialog is showing.
		if (pendingTrack != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrack);
		}
		outState.putString(LAST_BAD7_HTML_KEY, lastMetadataHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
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

		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		outState.putBoolean(START_PROGRESS_WHEN_READY_KEY,
				startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistIsExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);

		streamMode = PodcastPreferences.getPlayerType(this);

		// Binds with the START action and player type 0 unless the activity is already bound or a
		// bind is pending.
		if (!isBoundToService && !bindRequested) {
			bindRequested = true;
			String serviceName = "com.fennora.faridlatrach.audio.action.START";
			Intent i = new Intent(serviceName, null, this, AudioService.class);
			i.putExtra(PLAYER_TYPE_EXTRA, 0);
			bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered once, guarded by its null field, and onStop unregisters it
		// and sets it to null, so start and stop stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter iMask = new IntentFilter(
					"com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			iMask
					.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iMask
					.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			iMask.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			iMask.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			iMask.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123849$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iMask);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter iMask = new IntentFilter(
					"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			iMask.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			iMask.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio123849$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, iMask);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter iMask = new IntentFilter(
					"com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iMask
					.addAction("com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iMask
					.addAction("com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iMask
					.addAction("com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iMask
					.addAction("com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.ERROR");
			iMask.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio123849$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iMask);
			}
		}

		// Run last, so the seek bar reflects whatever state the service is already in.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		// An expandable playlist is saved unless the manager is already saving or expanding.
		super.onStop();
		if (playlistIsExpandable
				&& !(Audio123849_PlaylistManager
						.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		// Unbinds when bound, or when a bind was only requested, so a pending bind is not left
		// open.
		if (isBoundToService || bindRequested) {
			unbindService(audioServiceConnection);
			isBoundToService = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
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
		// Cached views are dropped so the next updateSeekBar or setTrackTitle looks them up again,
		// and the spinner is hidden.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
