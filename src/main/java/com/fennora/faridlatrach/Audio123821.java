package com.fennora.faridlatrach;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one fixed playlist built from the Audio123821 resource arrays. Playback runs in
 * AudioService, reached by binding and by start intents. Loading, expanding and saving the
 * playlist run in Audio123821_PlaylistManager, which reports back through broadcasts. All three
 * receivers live from onStart to onStop.
 */
public class Audio123821 extends SherlockListActivity implements View.OnClickListener {

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * -1 means not resolved yet; onCreate fills it once from ActionBarHelper.
	 */
	int themeId = -1;

	AudioService audioService;

	boolean audioCacheBound;
	AudioCacheService audioCacheService;

	Playlist playlist;
	PlaylistLoader pendingAction;

	private Audio123821$AudioServiceReceiver audioServiceReceiver;
	private Audio123821$SetRingtoneReceiver setRingtoneReceiver;
	private Audio123821$PlaylistManagerReceiver playlistManagerReceiver;

	boolean showingTrackInfo;

	AudioItem pendingTrackInfoItem;
	TrackInfoTask2 loadTask;

	/**
	 * hasNewHtml compares a live-stream URI against this value. It is kept across recreation under
	 * the key "LastBad7Html".
	 */
	volatile String lastBadHtml;

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Written from the saved bundle, when state is saved while the track info dialog is showing,
	 * and reset to 0 when new track info is shown.
	 */
	int trackInfoScrollY;

	private CacheRefreshTaskAlt2 trackInfoTask;

	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	String statusText;

	boolean hasPendingLoad = false;
	private final Handler handler = new Handler();

	private boolean retainingInstance;

	private Parcelable listState;
	private int listOffset;

	private MenuItem refreshMenuItem;

	private boolean playlistExpandable;

	static boolean sFirstLaunch = true;
	private boolean needRefreshAction;

	boolean pendingScrollToTrack;

	private int lastRotation = -1;

	/**
	 * onStart binds only when neither flag is set, and onStop clears both after unbinding.
	 * playTrack also sets the request flag when it binds.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection3(this);
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection4(this);
	private boolean cacheBound = false;

	private ImageView backgroundImage;

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView timeTotalView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private View trackInfoView;

	/**
	 * Started when playback pauses, and stopped on Playing, Preparing or Stopped broadcasts.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable3(this));
	/**
	 * Set when showProgress runs before the refresh menu item exists. onCreateOptionsMenu replays
	 * it, and it survives recreation.
	 */
	private boolean progressPending;
	Runnable progressUpdater = new ProgressUpdateRunnable3(this);

	/**
	 * Returns the listening_to string wrapped around "Title (band, composer, conductor)". Empty
	 * credits are left out, and the parentheses too when all are empty. Example: title "A", no
	 * band, composer "B", conductor "C" gives "A (B, C)". The URI follows after a space when the
	 * item asks for it. With no title the URI stands alone. A null item or an empty URI gives an
	 * empty text, which is returned unwrapped.
	 */
	private String getNowPlayingText(AudioItem item) {

		String text = "";
		if (null != item) {
			text = item.getTitle();
			if ((null != text) && (text.length() > 0)) {
				String band = item.getArtist();
				String composer = item.getAlbum();
				String conductor = item.getYear();
				boolean hasBand = (null != band) && (band.length() > 0);
				boolean hasComposer = (null != composer) && (composer.length() > 0);
				boolean hasConductor = (null != conductor) && (conductor.length() > 0);

				if (hasBand || hasComposer || hasConductor) {
					text += " (";
					if (hasBand) {
						text += band;
						if (hasComposer) {
							text += ", " + composer;
						}
						if (hasConductor) {
							text += ", " + conductor;
						}
					} else if (hasComposer) {
						text += composer;
						if (hasConductor) {
							text += ", " + conductor;
						}
					} else if (hasConductor) {
						text += conductor;
					}
					text += ")";
				}

				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else {
				// No title; fall back to the URI.
				String path = item.getUri();
				if ((null != path) && (path.length() > 0)) {
					text = item.getUri();
				} else {
					text = "";
				}
			}

		}
		return (text.length() == 0) ? "" : getString(R.string.listening_to, text);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item
	 * present, not a live stream, and telephony for the ringtone type. Each failure shows its own
	 * toast. On success the item, folder and type go to SetRingtoneService, and the outcome comes
	 * back as a broadcast to SetRingtoneReceiver.
	 */
	private void setRingtone(int listPosition, int ringtoneType) {
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (null != playlist) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(listPosition)) {
					audioItem = playlist.getItem(listPosition);
				}
				if (null != audioItem) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON file, with maxAgeMs sent as
	 * MAX_AGE_MILLISECS. The answer arrives as PLAYLIST_LOADED or as PLAYLIST_NOT_LOADED; on the
	 * second, the receiver expands the playlist from resources instead.
	 */
	private void loadPlaylist(long maxAgeMs) {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123821.PlaylistManager.action.LOAD", null, this,
				Audio123821_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123821_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time, and afterwards swaps the playlist into the same adapter.
	 * The cast below relies on every adapter set here being a PlaylistAdapter. Then restores the
	 * scroll position written by savePositionState; with nothing saved, both values are 0, the top
	 * of the list.
	 */
	void bindListAdapter(ListView list) {
		if (null != list) {
			if (null == getListAdapter()) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio123821));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (null != adapter) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (null != prefs) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// One-shot. Starts track 0 only when the service is idle, or paused on a different
			// playlist, so this playlist, playing or paused, is never restarted.
			if (pendingScrollToTrack && (null != playlist)
					&& (null != audioService)) {
				boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isPaused() && !isPlaylistPlaying)) {
					playTrack(0);
				}
				pendingScrollToTrack = false;
			}
		}
	}

	/**
	 * metadata is compared to LoadedTrack.empty() by reference, so only that shared instance
	 * counts as no metadata. A song title goes under the station title after a blank line, e.g.
	 * "Station" + 2 separators + "Song". The stream text has five lines: online or offline (a
	 * non-zero status means online), current and unique listeners, peak, max, and bitrate. Artist,
	 * album and year are always cleared, so the dialog hides those sections. item must not be
	 * null.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack metadata) {
		if ((null != metadata) && (metadata != LoadedTrack.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the load state before posting, so the request no longer counts as in progress. The
	 * result is applied later on the handler's thread.
	 */
	void showTrackInfo(AudioItem item, LoadedTrack metadata) {
		loadTask = null;
		pendingTrackInfoItem = null;
		if (null != handler) {
			handler.post(new TrackLoadedRunnable(this, item, metadata));
		}
	}

	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * The mode goes to both the activity playlist and the service playlist. When shuffling, the
	 * service playlist is shuffled only if it does not share its order with the activity playlist,
	 * so a shared order is not shuffled twice. The mode is stored under PLAYLIST_MODE, which
	 * getPlaylistMode reads first. A null or empty msg shows no toast, as when called from the
	 * options menu.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (null != playlist) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (null != audioService) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (null != servicePlaylist) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				boolean samePlaylist = false;
				if (null != playlist) {
					samePlaylist = servicePlaylist.hasSameOrder(playlist);
				}
				if (!samePlaylist) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// commit writes synchronously, so getPlaylistMode sees the new value at once.
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((null != msg) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same rules as setPlaylistMode, stored under the key REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((null != msg) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	/**
	 * Shows exactly one of play and pause. Pause shows only when hasPlayer is true and the service
	 * holds this playlist. Both views are looked up once and cached.
	 */
	void updatePlayPauseButtons(boolean hasPlayer) {
		boolean isPlayingPlaylist = false;
		if (hasPlayer) {
			isPlayingPlaylist = isPlayingPlaylist();
		}

		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False whenever the cache service is not bound or the URI is null or empty.
	 */
	boolean isCached(String uri) {
		return (null != audioCacheService) && (null != uri) && (uri.length() > 0)
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * False for null and for the value stored in lastBadHtml; onPrepareDialog then shows empty
	 * metadata instead of fetching.
	 */
	boolean hasNewHtml(String loaded) {
		boolean rc = false;
		if (null != loaded) {
			if (!loaded.equals(lastBadHtml)) {
				rc = true;
			}
		}
		return rc;
	}

	/**
	 * index is a playlist index and is also used as an adapter position, so the adapter must be
	 * set and in step with the playlist. Without a service, only the current index moves. The
	 * playlist and its state go to the service before the play intent, with autoplay turned off
	 * first.
	 */
	void playTrack(int index) {
		if (null != playlist) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (null != item) {
			if (null != audioService) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
				startService(intent);

				// Cleared so updateSeekBar looks the view up again and rewrites the title.
				trackTitleView = null;

				// Binds with the same play intent when not yet connected; otherwise the seek bar
				// is refreshed now.
				if (!serviceConnected) {
					serviceBindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Installs newPlaylist in the service. If the service holds no playlist, it is installed as
	 * is. If the service's playlist is not identical to the activity's and is not the same
	 * playlist as newPlaylist, nothing changes and the service keeps its own. For the same
	 * playlist, the current index is carried over. In every installing case the player state is
	 * copied.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		if ((null != audioService) && (null != newPlaylist)) {
			Playlist existingPlaylist = audioService.getPlaylist();
			if (null != existingPlaylist) {
				Playlist.prepareComparison();
				if (!existingPlaylist.isSameAs(playlist)) {
					// A different instance: carry over the current index, but only if
					// both hold the same playlist.
					if (existingPlaylist.matches(newPlaylist)) {
						int index = existingPlaylist.getCurrentIndex();
						// The stored index is -1 or points at another item, so the current item is
						// looked up first as an item, then by URI. If neither finds it, the index
						// stays -1 and the new playlist's current index is left unchanged.
						if ((-1 == index) || !AudioItem
								.isSame(existingPlaylist.getItem(index), audioService.getCurrentItem())) {
							// The current item is not at the current index, so
							// search for it in the new playlist.
							int i = -1;
							AudioItem item = audioService.getCurrentItem();
							if (null != item) {
								i = newPlaylist.indexOf(item);
								if (-1 == i) {
									// Not found as an item, so search by its URI.
									i = newPlaylist.indexOfUri(item.getUri());
								}
							}
							index = i;
						}
						if (newPlaylist.isValidIndex(index)) {
							newPlaylist.setCurrentIndex(index);
						}
					} else {
						return;
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the one showing instead of queuing behind it.
	 */
	private void showToast(String msg) {
		if ((null != msg) && (msg.length() > 0)) {
			if (null == toast) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (null != toast) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for any type except ringtone, notification and alarm;
	 * setRingtone's callers pass only those three.
	 */
	private String getTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTimeTotal(String timeTotal) {
		if (null == timeTotalView) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (null != timeTotalView) {
			timeTotalView.setText(timeTotal);
		}
	}

	final void setTimeCurrent(String timeCurrent) {
		if (null == timeCurrentView) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (null != timeCurrentView) {
			timeCurrentView.setText(timeCurrent);
		}
	}

	/**
	 * Builds a playlist with no tracks yet and parks it in the manager's shared slot. The manager
	 * is then asked to fill it from the four resource arrays and save it afterwards. The progress
	 * spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it. If the build
	 * fails, the list is rebound to the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123821.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio123821_PlaylistManager.class);

		final String playlistUrl = "Audio123821/playlist_576087_608504_123821";

		PlaylistBuilder builder = new PlaylistBuilder(this).setName(playlistUrl);
		Playlist builtPlaylist =
				builder.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (null != builtPlaylist) {
			// Must be set before startService, because the manager works on this shared instance.
			Audio123821_PlaylistManager.setCurrentPlaylist(builtPlaylist);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123821_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123821_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123821_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123821_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123821_playlist.json");
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * statusText keeps the text for onSaveInstanceState and for the Stopped checks in the
	 * receiver.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (null == trackTitleView) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (null != trackTitleView) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The stored preference wins, with OFF when the key is missing. valueOf throws
	 * IllegalArgumentException if the stored name is not a RepeatMode constant. The playlist and
	 * service are consulted only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (null != prefs) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (null == mode) {
			if (null != playlist) {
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
	 * Same rules as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (null != prefs) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (null == mode) {
			if (null != playlist) {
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
	 * Stores the first visible row and its top edge in pixels: row 12 scrolled 30 px off the top
	 * gives listIndex 12 and listTop -30. bindListAdapter reads them back with
	 * setSelectionFromTop. An empty list stores 0 and 0.
	 */
	private void savePositionState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				// Save the playlist state only when there is a playlist.
				if (null != playlist) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True while the service holds this playlist, whether it is playing, paused or stopped.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying = (audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist());
		return isPlaying;
	}

	/**
	 * Only PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager counts as telephony.
	 */
	private boolean hasTelephony() {
		boolean rc = false;
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if ((null == telephonyManager)
				|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
			rc = true;
		}
		return rc;
	}

	/**
	 * The text comes from the service's current track first, skipped when it equals no_track. Next
	 * comes the playlist's current item, then the screen title, each wrapped in listening_to.
	 */
	private Intent buildShareIntent() {
		String title = "";
		if ((null != audioService) && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((null != nowPlaying) && (nowPlaying.length() > 0)
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, nowPlaying);
			}

			// Append the URI when the current item asks for it.
			AudioItem audioItem = audioService.getCurrentItem();
			if ((null != audioItem) && audioItem.isRemote()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += audioItem.getUri();
			}
		} else if ((null != playlist) && (playlist.getCurrentIndex() != -1)) {
			title = getNowPlayingText(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActionBarHelper.getAppName(this,
					themeId));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
		return intent;
	}

	/**
	 * Without the refresh item, the request is remembered and replayed by onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (null != refreshMenuItem) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideProgress() {
		if (null != refreshMenuItem) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks the seek bar up every time because onStop drops it. A position or duration of -1 shows
	 * "0:00". While playing, progressUpdater is posted on the seek bar to run after 1000 ms. Each
	 * call attaches a fresh listener. The bar is disabled when the service is missing or holds
	 * another playlist.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (null != seekBar) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (null == trackTitleView) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int current = audioService.getPosition();
					if (current != -1) {
						seekBar.setProgress(current);
						setTimeCurrent(TimeFormatter.format(current));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is parked in the manager's shared slot before the SAVE intent is sent; the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123821.PlaylistManager.action.SAVE", null, this,
				Audio123821_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123821_playlist.json");
		Audio123821_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	/**
	 * Prev and next go to the service only when it holds this playlist; otherwise they move the
	 * local current index and redraw the list. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back
	 * to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (null != view) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else {
					if (null != playlist) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (null != playlist) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode current = getRepeatMode();
				switch (current) {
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

	/**
	 * The item id is the adapter position set in onCreateContextMenu, and adding listOffset gives
	 * the playlist index. Groups: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info, 11
	 * and 12 download with and without autoplay, 13 cancel download, 14 and 15 play, 16 pause, 17
	 * stop, 18 rewind to 0, 19 delete the cached file. An id of -1 or an unknown group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean rc = true;
		int id = item.getItemId();
		if (id != -1) {
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(listOffset + id, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(listOffset + id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(listOffset + id, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (null != playlist) {
						AudioItem audioItem = playlist.getItem(listOffset + id);
						if (null != audioItem) {
							String title = getNowPlayingText(audioItem);
							if (title.length() == 0) {
								title = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (null != shareIntent) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
			{
				if (null != playlist) {
					AudioItem activeItem = playlist.getItem(listOffset + id);
					if (null != activeItem) {
						activeItem.getType().isLiveStream();
						pendingTrackInfoItem = activeItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the metadata
						// load for pendingTrackInfoItem.
						showDialog(3);
					}
				}
			}
				break;
			case 11:
			{
				if (null != playlist) {
					AudioItem activeItem = playlist.getItem(listOffset + id);
					if (null != activeItem) {
						if (activeItem.isCacheable()) {
							if (!activeItem.getType().isLiveStream()) {
								// Download and autoplay.
								if (null != audioCacheService) {
									// The bound cache service is called directly; without it, the
									// same request goes out as a DOWNLOAD intent.
									audioCacheService.download(
											activeItem.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", activeItem.getUri());
									intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
			}
				break;
			case 12:
			{
				if (null != playlist) {
					AudioItem activeItem =
							playlist.getItem(listOffset + id);
					if (null != activeItem) {
						if (activeItem.isCacheable()) {
							if (!activeItem.getType().isLiveStream()) {
								// Download without autoplay.
								if (null != audioCacheService) {
									audioCacheService.download(activeItem.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", activeItem.getUri());
									intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
			}
				break;
			case 13:
			{
				if ((null != playlist) && (null != audioCacheService)) {
					AudioItem activeItem =
							playlist.getItem(listOffset + id);
					if (null != activeItem) {
						audioCacheService.cancelDownload(activeItem.getUri());
					}
				}
			}
				break;
			case 14:
				playTrack(listOffset + id);
				break;
			case 15:
				playTrack(listOffset + id);
				break;
			case 16:
			{
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service holds.
				if ((null != audioService) && (null != playlist)) {
					if (playlist.matches(audioService.getPlaylist())) {
						int index = listOffset + id;
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(
									audioService.getPauseAction(),
									null, this, audioService.getClass()));
						}
					}
				}
			}
				break;
			case 17:
			{
				if ((null != audioService) && (null != playlist)) {
					if (playlist.matches(audioService.getPlaylist())) {
						int index = listOffset + id;
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(
									audioService.getStopAction(),
									null, this, audioService.getClass()));
						}
					}
				}
			}
				break;
			case 18:
			{
				boolean didAnyStop = false;
				if ((null != audioService) && (null != playlist)) {
					if (playlist.matches(audioService.getPlaylist())) {
						int index = listOffset + id;
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							// For the current track, both the live position and the cached saved
							// position go to 0. For any other row only the saved position is
							// reset, and that needs the cache service.
							audioService.seekTo(0);
							if (null != audioCacheService) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							didAnyStop = true;
						}
					}
					if (!didAnyStop) {
						if (null != audioCacheService) {
							audioCacheService.setProgress(playlist.getItemUri(listOffset + id), 0);
							didAnyStop = true;
						}
					}
					if (didAnyStop) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
				break;
			case 19:
			{
				if (null != playlist) {
					AudioItem activeItem =
							playlist.getItem(listOffset + id);
					if (null != activeItem) {
						if (null != audioCacheService) {
							audioCacheService.deleteItem(activeItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.fennora.faridlatrach.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", activeItem.getUri());
							startService(intent);
						}
					}
				}
			}
				break;
			default:
				rc = super.onContextItemSelected(item);
				break;
			}
		} else {
			rc = super.onContextItemSelected(item);
		}
		return rc;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (null != stub) {
			stub.setLayoutResource(R.layout.music_controls);
			// With -1 as the inflated id, the inflated controls keep the layout's own id.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (null == inflated) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if (null != textView) {
					try {
						// A rejected color leaves the layout's text color in place.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {

					}
				}
			}
		}

		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			playButton.setOnClickListener(this);
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (null != prevButton) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (null != nextButton) {
			nextButton.setOnClickListener(this);
		}

		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (null != indicator) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (null != indicator) {
			indicator.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();

		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (null != backgroundImage) {
			ImageLoader.loadImage(backgroundImage,
					getResources(), R.drawable.audio123821_background_image);
		}

		View frost = findViewById(R.id.background_frosting);
		if (null != frost) {
			frost.setBackgroundColor(0x7f333333);
		}

		boolean isGettingTrackInfo = false;
		// These keys match those written in onSaveInstanceState.
		if (null != savedInstanceState) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;

			// An item here means a track info load was running when the state was saved.
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (null != pendingTrackInfoItem) {
				isGettingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (null != statusText) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingScrollToTrack = false;

		// When the manager is idle, an expandable playlist is loaded from its saved file and bound
		// when the PLAYLIST_LOADED broadcast arrives. Otherwise the playlist is built from the
		// resource arrays right away and bound.
		if (!Audio123821_PlaylistManager.isLoadingOrExpanding(this)) {
			// Does this playlist have anything to expand?
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio123821_track_types, R.array.Audio123821_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMs;
				// 0 when track info was showing or being fetched; otherwise one day:
				// 1*24*60*60*1000 = 86,400,000 ms.
				if (showingTrackInfo || isGettingTrackInfo) {
					maxAgeMs = 0;
				} else {
					maxAgeMs = 1L*24L*60L*60L*1000L;
				}
				loadPlaylist(maxAgeMs);
			} else {
				// Create the playlist from the track resources.
				PlaylistBuilder builder = new PlaylistBuilder(this)
						.setName("Audio123821/playlist_576087_608504_123821");

				playlist = builder
					.addTracks(this, R.array.Audio123821_track_files,
							R.array.Audio123821_track_titles,
							R.array.Audio123821_track_descriptions,
							R.array.Audio123821_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();

				bindListAdapter(list);
			}
		} else {
			// A load or expansion is already pending; work out whether the
			// refresh action is needed.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio123821_track_types, R.array.Audio123821_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio123821_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (null != display) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Menu items carry the adapter position as their id, and onContextItemSelected adds listOffset
	 * back. Nothing is added for an invalid index, and the ringtone option needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int listPosition = adapterInfo.position + listOffset;

		// Add the context menu options.
		if (null != playlist) {
			if (playlist.isValidIndex(listPosition)) {
				AudioItem item = playlist.getItem(listPosition);
				if (null != item) {
					menu.setHeaderTitle(item.getTitle());

					menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, adapterInfo.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog 0 is About, 2 shows track info, and 3 is the progress dialog shown while metadata
	 * loads. trackInfoView is kept for onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;

		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			DialogInterface.OnClickListener onClickListener = new DialogClickListener(this);
			DialogInterface.OnCancelListener onCancelListener = new DialogCancelListener(this);

			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, onClickListener)
					.setOnCancelListener(onCancelListener);
			dialog = builder.create();
			break;
		case 3:
			ProgressDialog pDialog = new ProgressDialog(this);
			dialog = pDialog;
			pDialog.setMessage(getString(R.string.getting_track_info));
			pDialog.setIndeterminate(true);
			pDialog.setOnCancelListener(new CancelTaskListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so it reflects the track at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (null != shareItem) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider) shareItem.getActionProvider();
				if (null != shareActionProvider) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item must be captured before a pending progress request can be replayed on
		// it.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		if (progressTicker != null) {
			progressTicker.stop();
		}
		AudioService localAudioService = audioService;
		// Cancels any metadata load still running and forgets the pending item.
		if (null != loadTask) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (null != backgroundImage) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adds listOffset to map the row to a playlist index; negative results are ignored.
		int listPosition = listOffset + position;
		if (listPosition >= 0) {
			playTrack(listPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			rc = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first, so the rebind after expansion can restore it.
			savePositionState();
			expandPlaylist();
			rc = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			rc = true;
			break;
		// Shuffle items leave rc false, so ActionBarHelper and the superclass also see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				rc = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				rc = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				rc = true;
			}
			break;
		case R.id.goto_current_track:
		{
			if (playlist != null) {
				AudioService localAudioService = audioService;
			}
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			rc = true;
		}
			break;
		}
		return rc || (ActionBarHelper.handleOptionsItem(this, item))
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The scroll position is saved on every pause for bindListAdapter to restore.
		savePositionState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// Each section's heading, rule and text are shown together when its text is non-empty,
			// and hidden together otherwise.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (null != textView) {
					if ((null != trackInfoTitle) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((null != trackInfoArtist) && (trackInfoArtist.length() > 0)) {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (null != textView) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.GONE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.GONE);
					}
					if (null != textView) {
						textView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((null != trackInfoAlbum) && (trackInfoAlbum.length() > 0)) {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (null != textView) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.GONE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.GONE);
					}
					if (null != textView) {
						textView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((null != trackInfoYear) && (trackInfoYear.length() > 0)) {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (null != textView) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.GONE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.GONE);
					}
					if (null != textView) {
						textView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((null != trackInfoShoutcast) && (trackInfoShoutcast.length() > 0)) {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (null != textView) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (null != textView) {
						textView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((null != trackInfoDescription) && (trackInfoDescription.length() > 0)) {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (null != textView) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (null != scrollView) {
							// Posted so the scroll is applied after the dialog lays out its text.
							scrollView.post(new ScrollToRunnable(this, scrollView));
						}
					}
				} else {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (null != textView) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			// Live streams are fetched with MetadataTask unless hasNewHtml rejects the URI. Assets
			// are opened from the APK, and other items go through StreamInfoTask. loadTask holds
			// the running task so onDestroy can cancel it.
			if (null != pendingTrackInfoItem) {
				final AudioItem item = pendingTrackInfoItem;
				if (item.getType().isLiveStream()) {
					if (hasNewHtml(item.getUri())) {
						pendingTrackInfoItem = item;
						TrackLoadCallback callback = new TrackLoadCallback(this, item);
						MetadataTask task = new MetadataTask(callback);
						loadTask = task;
						String uriStr = item.getUri();
						task.execute(uriStr);
					} else {
						showTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					pendingTrackInfoItem = item;
					MetadataLoadCallback callback = new MetadataLoadCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						loadTask = task;
						try {
							String uriStr = item.getUri();

							// Asset paths are relative to the playlist folder when it has one:
							// folder "music" and URI "t1.mp3" open "music/t1.mp3".
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if ((null != folder) && !"".equals(folder)) {
								uriStr = folder + "/" + uriStr;
							}

							AssetFileDescriptor afd = getAssets().openFd(uriStr);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingTrackInfoItem = null;
							if (null != handler) {
								handler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						loadTask = task;
						String uriStr = item.getUri();
						task.execute(uriStr);
					}
				}
			} else {
				if (null != handler) {
					// With no item to load, an error runnable is posted instead.
					handler.post(new TrackInfoErrorRunnable4(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries matching the stored modes every time the menu is shown.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (null != item) {
			SubMenu subMenu = item.getSubMenu();
			if (null != subMenu) {
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					item = subMenu.findItem(R.id.shuffle_mode_off);
				} else {
					item = subMenu.findItem(R.id.shuffle_mode_on);
				}
				if (null != item) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (null != item) {
			SubMenu subMenu = item.getSubMenu();
			if (null != subMenu) {
				int shouldCheckItem = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					shouldCheckItem = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					shouldCheckItem = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					shouldCheckItem = R.id.repeat_mode_all;
					break;
				default:
					shouldCheckItem = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(shouldCheckItem);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status is expanded again, and a
		// SAVED one is reloaded with a limit of 86,400,000 ms (one day).
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123821_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Reload the saved playlist, allowing it to be up to a day old.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list and clears it.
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
		// onPause sets this back to false.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		listState = getListView().onSaveInstanceState();
		// Keys written here are read back in onCreate and onRestoreInstanceState.
		outState.putParcelable("listState", listState);

		if (null != pendingTrackInfoItem) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the track info dialog is showing; onCreate
		// defaults it to 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (null != scrollView) {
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

	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with a START intent and PLAYER_TYPE 0. The receivers are registered only when
		// null, so a second onStart does not register them twice; onStop unregisters and clears
		// them.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (null == audioServiceReceiver) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio123821$AudioServiceReceiver(this);
			if (null != audioServiceReceiver) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (null == setRingtoneReceiver) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio123821$SetRingtoneReceiver(this);
			if (null != setRingtoneReceiver) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (null == playlistManagerReceiver) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.Audio123821.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123821.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123821.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123821.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123821.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio123821$PlaylistManagerReceiver(this);
			if (null != playlistManagerReceiver) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio123821_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (null != trackInfoTask) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (serviceConnected || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}

		if (cacheBound) {
			unbindService(audioCacheServiceConnection);
			cacheBound = false;
			audioCacheService = null;
		}

		if (null != audioServiceReceiver) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (null != setRingtoneReceiver) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (null != playlistManagerReceiver) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropped views are looked up again when next needed; hideProgress also clears
		// progressPending.
		trackTitleView = null;
		seekBar = null;

		hideProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService localAudioService = audioService;
	}
}
