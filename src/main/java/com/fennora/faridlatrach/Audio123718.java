/*
 * A list screen for one fixed playlist: it plays tracks through a bound AudioService and offers
 * per-track ringtone, share, cache and track-info actions. onStart binds the audio and cache
 * services and registers three receivers, and onStop undoes all of this, so broadcast-driven UI
 * updates only happen between those calls. The playlist is built directly from resource arrays,
 * or, when expandable, loaded or expanded by the playlist manager service, which hands it back by
 * broadcast through a static current-playlist slot. Shuffle and repeat modes live in shared
 * preferences and are mirrored onto both the activity's and the service's playlist. Track details
 * are fetched by a background task started while the progress dialog is prepared.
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

public class Audio123718 extends SherlockListActivity implements View.OnClickListener {
	static boolean sFlagEnabled = true;

	private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();

	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * The same file name is passed to the playlist manager for load, expand and save, so all three
	 * operate on one stored playlist.
	 */
	private static final String PLAYLIST_FILE = "Audio123718_playlist.json";

	/**
	 * -1 means not resolved yet; onCreate resolves it once, and it is then reused for theming and
	 * for the app name in share text.
	 */
	int themeId = -1;

	// TrackInfo variables
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The trackInfo fields are filled by setTrackInfo and shown by onPrepareDialog.
	 * onSaveInstanceState saves them and onCreate restores them, so an open info dialog survives
	 * recreation.
	 */
	int trackInfoScrollY;
	/**
	 * The item whose details are being fetched: set by context group 6 and cleared by
	 * showTrackInfo. It is saved in the bundle so that onCreate knows a fetch was in progress and
	 * forces a fresh playlist load.
	 */
	AudioItem pendingItem;
	private View trackInfoView;
	private PlaylistCacheSyncWorker trackInfoTask;
	/**
	 * onDestroy cancels it.
	 */
	TrackInfoTask2 currentTask;
	/**
	 * Compared with a live stream's URI; a match makes the info dialog skip fetching and show
	 * empty details.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	/**
	 * A one-shot request that bindListAdapter consumes to auto-play track 0; onCreate always
	 * clears it.
	 */
	boolean needsListRefresh;

	// UI variables
	private Audio123718$PlaylistManagerReceiver playlistReceiver;

	private boolean configChanging;
	private Parcelable listState;

	/**
	 * refreshItem stays null until the options menu exists. refreshInProgress remembers a spinner
	 * request made before that, and needRefreshAction decides whether the refresh item is kept at
	 * all.
	 */
	private MenuItem refreshItem;
	private boolean refreshInProgress;
	private boolean needRefreshAction;

	boolean showingTrackInfo;
	/**
	 * Added to every adapter position before the playlist is indexed.
	 */
	private int listOffset;

	/**
	 * Replaced by the playlist receiver whenever the manager reports a loaded or expanded
	 * playlist, and null while the manager is still busy at startup.
	 */
	Playlist playlist;

	PlaylistLoader pendingLoader;

	/**
	 * These two fields are package-private so the service receiver can update them; onStop sets
	 * seekBar to null, and later lookups find it again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Holds the last text passed to setTrackTitle, even when no title view exists. The receivers
	 * compare it with the no-track string.
	 */
	String statusText;

	// Service variables
	AudioService audioService;
	private Audio123718$AudioServiceReceiver audioReceiver;

	/**
	 * Only non-null while bound; onStop clears it, and the context actions fall back to sending
	 * intents to AudioCacheService.
	 */
	AudioCacheService cacheService;
	private Audio123718$SetRingtoneReceiver ringtoneReceiver;

	boolean cacheConnected;

	/**
	 * Refreshed from preferences in each onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;

	// Audio variables
	private Toast toast = null;
	/**
	 * Together these two stop onStart and playTrack from binding twice; onStop unbinds if either
	 * one is set.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;

	/**
	 * Each flag gates both the context-menu entry and its handler.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	// Set to false to remove the Share menu item entirely
	private boolean showShareMenuItem = true;

	boolean pendingRestore = false;

	/**
	 * These are bundle keys written in onSaveInstanceState and read back in onCreate. Changing a
	 * string loses any state saved under the old key.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD_HTML = "LastBad7Html";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";

	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";

	/**
	 * This key stores refreshInProgress, so a spinner requested before the menu existed is shown
	 * again after recreation.
	 */
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	private static final String LIST_STATE = "listState";

	/**
	 * Created with the activity, so the track-info runnables posted to it run on the main thread.
	 */
	private final Handler handler = new Handler();

	private int lastRotation = -1;

	private ServiceConnection audioConnection = new PlaybackServiceConnection10(
			this);

	private ServiceConnection cacheConnection = new CacheServiceConnection40(
			this);
	/**
	 * Holds bindService's result; onStop unbinds only when binding succeeded.
	 */
	private boolean cacheBound = false;

	/**
	 * The receivers start this timer when playback pauses and stop it on other states, making the
	 * current-time view visible again.
	 */
	ProgressTicker2 progressTimer = new ProgressTicker2(
			new ToggleVisibilityRunnable(this));

	/**
	 * updateSeekBar posts it on the seek bar one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable27(this);

	/**
	 * Builds the share text for a playlist item. With title "Intro", artist "Band" and album
	 * "Live" the name becomes "Intro (Band, Live)". A web link then gets " " plus its URI
	 * appended. With no title the URI is used on its own, and nothing in brackets is added. A null
	 * item gives an empty string; a non-empty name is wrapped in R.string.listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String trackName;

		if (item != null) {
			trackName = item.getTitle();
			// A blank title falls back to the URI; when that is blank too, the name is empty and
			// the method returns an empty string.
			if (trackName == null || !(trackName.length() > 0)) {
				trackName = item.getUri();
				if (trackName != null && trackName.length() > 0) {
					trackName = item.getUri();
				} else {
					trackName = "";
				}
			} else {

				// We have a name
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Only the parts that are present are joined. For example, album "Live" and year
				// "1999" with no artist give "Intro (Live, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					trackName += " (";

					if (hasArtist) {
						trackName += artist;
						if (hasAlbum) {
							trackName += ", ";
							trackName += album;
						}
						if (hasYear) {
							trackName += ", ";
							trackName += year;
						}
					} else if (hasAlbum) {
						trackName += album;
						if (hasYear) {
							trackName += ", ";
							trackName += year;
						}
					} else if (hasYear) {
						trackName += year;
					}
					trackName += ")";
				}
				if (item.isRemote()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.getUri();
				}
			}
		} else {
			trackName = "";
		}
		return (trackName.length() > 0) ? getString(R.string.listening_to, trackName) : "";
	}

	// Ringtone methods

	private void setRingtone(int position, int type) {
		// The checks run in order: external storage mounted, a playlist, a valid index, not a live
		// stream, and a ringtone only on a phone. The first check that fails shows a long toast. A
		// passing item goes to SetRingtoneService together with the playlist folder and the type.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getType().isLiveStream()) {
						// getRingtoneTypeName throws for a type other than ringtone, notification
						// or alarm, so callers must pass a RingtoneManager constant.
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();

					} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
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
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * onCreate passes 0 while track info is shown or fetched, and a day otherwise; onRestart
	 * passes a day. The manager replies with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which
	 * triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent loadIntent = new Intent(
				"com.fennora.faridlatrach.Audio123718.PlaylistManager.action.LOAD", null, this,
				Audio123718_PlaylistManager.class);
		loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		loadIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * The adapter is created on the first call and re-pointed at the current playlist on later
	 * calls, so list views are reused. A null list view does nothing.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio123718));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences(0) is this activity's private store, separate from the shared
			// preferences that hold the modes. savePlayerState writes listIndex and listTop there.
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				final int listIndex = settings.getInt("listIndex", 0);
				final int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-play of track 0 happens at most once per request, because the flag is cleared
			// here. It plays when the service is idle, or when it is paused on a different
			// playlist. It never interrupts playback that is already running.
			if (needsListRefresh && playlist != null && audioService != null) {
				final boolean samePlaylist = playlist
						.matches(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isPaused()
						&& !samePlaylist) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	void setTrackInfo(AudioItem item, LoadedTrack trackInfo) {
		// Compared by identity with LoadedTrack.empty(), so only that exact instance counts as
		// having no stream details.
		if (trackInfo != null && trackInfo != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			// With title "Radio" and song "Tune" the title becomes "Radio", two line separators,
			// then "Tune".
			if (trackInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + trackInfo.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status shows as online. Four listener and bitrate lines follow, one per
			// line separator.
			trackInfoShoutcast = new StringBuilder()
					.append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(trackInfo.getCurrentListeners()),
							Integer.valueOf(trackInfo.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(trackInfo.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(trackInfo.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(trackInfo.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so the dialog hides those sections for
		// freshly fetched info.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(AudioItem item, LoadedTrack trackInfo) {
		// Clearing these first stops onSaveInstanceState from saving the item as still being
		// fetched.
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			// The result is posted rather than applied inline, so it runs on the handler's thread
			// after the current message.
			handler.post(new PlaybackTrackLoadedRunnable(this, item, trackInfo));
		}
	}

	// UI methods

	void updateShuffleIcon(PlaylistMode mode) {
		// Any mode other than SHUFFLE shows the off icon; a null mode throws in the switch.
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Both the local and the service playlist get the mode. The service's list is shuffled only
	 * when its order differs from the freshly shuffled local one, so a shared instance is not
	 * shuffled twice.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIcon(mode);
		// This store and key are the ones getPlaylistMode reads, so the choice persists. commit
		// writes synchronously.
		SharedPreferences settings = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Any unknown mode shows the off icon; a null mode throws in the switch.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
				case OFF:
					repeatIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * The service receives the mode directly, and the local playlist and the preferences are
	 * updated too, so all three agree.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences settings = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playback is active and the service is playing this
		// activity's playlist; otherwise play shows. Exactly one of the two is visible.
		if (playing && isPlayingPlaylist()) {
			playing = true;
		} else {
			playing = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the given track has already been downloaded to the cache
	boolean isCached(String uri) {
		// Needs a bound cache service and a non-blank URI. It then checks whether a file exists at
		// the path the service gives for that URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * @param html
	 *            The HTML we wish to compare with the last bad HTML
	 * @return true if this HTML is different to the last result we couldn't
	 *         parse
	 */
	boolean isDifferentFromLastHtml(String html) {
		// A null value always returns false, so a live stream with no URI skips fetching and shows
		// empty info.
		boolean different = (html != null && !html.equals(lastBadHtml));
		return different;
	}

	void playTrack(int position) {
		if (playlist != null) {
			// The index is set even when the service is not connected yet, so a later Play press
			// starts from this track.
			playlist.setCurrentIndex(position);
		}

		// getListAdapter must be non-null here; a null item or no service skips playback.
		if (((AudioItem) getListAdapter().getItem(position)) != null
				&& audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			final Intent message = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			message.putExtra(
					"com.fennora.faridlatrach.extra.TRACK_INDEX", position);
			startService(message);

			// Clearing the cached title view makes the next updateSeekBar reload the title from
			// the service.
			titleView = null;
			// If not connected, the play intent doubles as the bind intent. serviceBinding stops
			// onStart from binding again.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(message, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands the loaded playlist to the service, keeping its current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no service or a null playlist nothing happens. A service without a playlist skips
		// the index checks and simply receives the new one.
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// In the shown receivers, playlist already equals newPlaylist, so this checks
				// whether the service already holds it. A service playlist that does not match
				// newPlaylist makes the method return without touching the service.
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int previousPosition = servicePlaylist.getCurrentIndex();
					// If the service's index is unset or no longer points at its current item, the
					// item is searched in the new list, first as an object and then by URI. For
					// example, X at old index 3 and new index 5 gives 5.
					if (previousPosition == -1 || !AudioItem.isSame(servicePlaylist.getItem(previousPosition), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							previousPosition = newPlaylist.indexOf(currentItem);
							if (previousPosition == -1) {
								previousPosition = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							previousPosition = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index.
					if (newPlaylist.isValidIndex(previousPosition)) {
						newPlaylist.setCurrentIndex(previousPosition);
					}
				}
				// The service's state is copied so rows and saved state reflect what is actually
				// playing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Blank text is ignored.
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

	/**
	 * Throws IllegalArgumentException for any other type value.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * These lazy lookups let time labels be set before or after the views exist; a missing view is
	 * skipped.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Starts the manager's EXPAND action on an empty named playlist. The resource-array IDs
	 * describe the tracks, and the playlist is saved afterwards. The reply arrives as
	 * PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.fennora.faridlatrach.Audio123718.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio123718_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Audio123718/playlist_576087_608504_123718")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (newPlaylist != null) {
			// The new playlist is passed through the manager's static slot, and the receiver reads
			// the same slot back with getCurrentPlaylist.
			Audio123718_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123718_track_files);
			expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123718_track_titles);
			expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123718_track_descriptions);
			expandIntent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123718_track_types);
			expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			expandIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshSpinner();
		} else {
			// If building fails, the list is bound to whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * statusText is updated even without a title view, so the value is saved and compared
	 * correctly.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences settings = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (settings != null) {
			// valueOf never returns null and throws for a stored name that is not a RepeatMode.
			// The fallbacks below only run when no preferences object is returned.
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * This follows the same rules as getRepeatMode, with SEQUENTIAL as the stored default and the
	 * last fallback.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		SharedPreferences settings = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (settings != null) {
			mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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

	private void savePlayerState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// listTop is the pixel offset of the first visible row, or 0 for an empty list.
		// bindListAdapter later passes both values to setSelectionFromTop.
		int listTop = (view == null) ? 0 : view.getTop();

		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * Gates the receivers and the prev and next buttons: the service must hold a playlist matching
	 * this one.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	private boolean isPhone() {
		boolean phone = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephony != null) {
			int phoneType = telephony.getPhoneType();
			// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE counts as no
			// phone.
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				phone = false;
			}
		}
		return phone;
	}

	/**
	 * Prefers the service's now-playing text, skipping it when it equals the no-track string. A
	 * remote item's URI is appended after a space.
	 */
	private Intent buildShareIntent() {
		String trackName = "";
		if (audioService != null
				&& audioService.hasTrack()) {
			String audioName = audioService.getNowPlayingText();
			if (audioName != null && audioName.length() > 0
					&& !audioName.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, audioName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// With no track in the service, the playlist's current item is used, described the
			// same way as a shared row.
			AudioItem item = playlist.getCurrentItem();
			trackName = buildNowPlayingText(item);
		}
		// An empty name falls back to the listening-to text built from the app name, so the share
		// text is never blank.
		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, trackName);
		return share;
	}

	/**
	 * Before the menu exists, the request is only recorded; onCreateOptionsMenu shows the spinner
	 * once refreshItem is found.
	 */
	private void showRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		this.refreshInProgress = false;
	}

	final void updateSeekBar() {
		// The seek bar is looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// When the service is not playing this playlist, the seek bar is disabled and the
			// labels and buttons are left as they are.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// The service reports -1 for an unknown position or duration, and those cases
					// show 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// One tick is posted here; the position updater handles any later ticks.
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new VolumeSeekListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent("com.fennora.faridlatrach.Audio123718.PlaylistManager.action.SAVE", null, this,
				Audio123718_PlaylistManager.class);
		saveIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// The playlist is published through the manager's static slot before the SAVE intent, so
		// the manager saves this instance.
		Audio123718_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	// Overridden methods

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	// Click handlers

	@Override
	public void onClick(View v) {
		// Play rebinds the service to this playlist and starts from its current index, or index 0
		// with no playlist. Pause and stop go to the service whichever playlist it holds.
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent message = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					message.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					message.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(message);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent message = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(message);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent message = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(message);
				}
			} else if (id == R.id.prev) {
				// prev and next go through the service only when it plays this list; otherwise
				// they move the local index and redraw.
				if (isPlayingPlaylist()) {
					Intent message = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(message);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent message = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(message);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles the mode read from preferences and shows a toast for the
				// new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id holds the adapter row position, since onCreateContextMenu passes
		// info.position as the id. An id of -1 goes to the superclass.
		int pos = item.getItemId();
		if (pos != -1) {

			int groupId = item.getGroupId();
			// The group id selects the action. Every handled group returns true, even when its
			// guard does nothing.
			switch (groupId) {
				case 1:
					// The ringtone group does not recheck isPhone here; setRingtone shows a toast
					// on devices without a phone.
					if (ringtoneEnabled) {
						setRingtone(pos + listOffset, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if (notificationEnabled) {
						setRingtone(pos + listOffset,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (alarmEnabled) {
						setRingtone(pos + listOffset, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						String text;
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(pos + listOffset);
							if (item2 != null) {
								text = buildNowPlayingText(item2);
								if (text.length() == 0) {
									text = getString(R.string.listening_to,
											ActionBarHelper.getAppName(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(pos + listOffset);
						if (item2 != null) {
							pendingItem = item2;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				// Group 11 downloads with auto-play and group 12 without it. Both skip live
				// streams and non-cacheable items, and both go through the bound service or else
				// an intent.
				case 11:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(pos + listOffset);
						if (item2 != null && item2.isCacheable()
								&& !item2.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item2.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra(
										"com.fennora.faridlatrach.extra.FROM_URI",
										item2.getUri());
								intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(pos + listOffset);
						if (item2 != null && item2.isCacheable()
								&& !item2.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item2.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra(
										"com.fennora.faridlatrach.extra.FROM_URI",
										item2.getUri());
								intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Cancelling needs a bound cache service; without one, nothing happens.
				case 13:
					if (playlist != null) {
						if (cacheService != null) {
							AudioItem item2 = playlist.getItem(pos + listOffset);
							if (item2 != null) {
								cacheService.cancelDownload(item2.getUri());
							}
						}
					}
					break;
				case 14:
					playTrack(pos + listOffset);
					break;
				case 15:
					playTrack(pos + listOffset);
					break;
				case 16:
					// Pause the track
					if (audioService != null
							&& playlist != null) {
						// Pause, stop and restart only act on the row that is the service's
						// current track in this same playlist.
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(pos + listOffset)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent message = new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass());
							startService(message);
						}
					}
					break;
				case 17:
					if (audioService != null
							&& playlist != null) {
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(pos + listOffset)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent message = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(message);
						}
					}
					break;
				case 18:
					if (audioService != null
							&& playlist != null) {
						boolean updated = false;
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(pos + listOffset)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(pos + listOffset), 0);
							}
							updated = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(pos + listOffset), 0);
							updated = true;
						}
						if (updated) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(pos + listOffset);
						if (item2 != null) {
							if (cacheService != null) {
								cacheService.deleteItem(item2.getUri());
							} else {
								Intent intent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
										item2.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			// A negative item id skips all group handling and goes to the superclass.
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// UI Code
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The music controls are inflated into the stub. If inflation yields no root, the stub is
		// hidden instead.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1); // Ignore the inflate id

			View root = stub.inflate();
			if (root == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) root
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						int themeColor = ColorParser
								.parseColor("#bebebe");
						titleView.setTextColor(themeColor);
					} catch (IllegalArgumentException e) {
						// Keep the default title color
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
		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}
		// Resolved only once per instance and reused by onStart and the share-text fallback.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(
					actionBar,
					false,
					sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(Audio123718.this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(
					backgroundImage,
					this.getResources(),
					R.drawable.audio123718_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// This is true when a restored instance was fetching or showing track info; it makes the
		// playlist load pass 0.
		boolean restoredTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);

			String message = "got mLastBad7Html: " + lastBadHtml;

			pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingItem != null) {
				restoredTrackInfo = true;
			} else {
				restoredTrackInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);

			// The saved title is shown at once, before the service reconnects.
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState
					.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		// Creation never auto-plays; only code that sets this flag later triggers track 0.
		needsListRefresh = false;

		// When the manager is idle, an expandable playlist is loaded from its file, and any other
		// playlist is built straight from the resource arrays and bound.
		if (!Audio123718_PlaylistManager
				.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio123718_track_types, R.array.Audio123718_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((showingTrackInfo || restoredTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Audio123718/playlist_576087_608504_123718")
						.addTracks(this, R.array.Audio123718_track_files,
								R.array.Audio123718_track_titles,
								R.array.Audio123718_track_descriptions,
								R.array.Audio123718_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				bindListAdapter(listView);
			}
		} else {
			// While the manager is busy, the playlist arrives later by broadcast and stays null
			// until then. On a fresh start, the flags are worked out from the resource arrays.
			if (savedInstanceState == null) {
				// We're doing our initial load
				needRefreshAction = Playlist.isExpandable(this, R.array.Audio123718_track_types,
						R.array.Audio123718_track_files);

				playlistExpandable = needRefreshAction;
			}

			if (Audio123718_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Volume controls
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// The current display rotation is stored in lastRotation.
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu shows only for a valid index. Each entry uses the adapter position as its id,
		// and onContextItemSelected adds listOffset again.
		int position = info.position + listOffset;
		AudioItem item;
		if (playlist != null && playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is only offered on devices with a phone.
			if (ringtoneEnabled && isPhone()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		final LayoutInflater inflater;

		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				inflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView, so onPrepareDialog and
				// onSaveInstanceState can reach its fields and scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new ResetLoadingOnClickListener(this))
						.setOnCancelListener(new ResetLoadingOnCancelListener(this))
						.create();
				break;
			// Cancelling this progress dialog goes to CancelLoadingOnCancelListener; the fetch
			// itself starts in onPrepareDialog.
			case DIALOG_GETTING_TRACK_INFO:
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadingOnCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// List menu
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built once, when the menu is created, from whatever is playing at
		// that moment.
		if (showShareMenuItem) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists; a spinner requested earlier is
		// shown once the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshSpinner();
			}

		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		// This cancels a running track-info task, so its result is no longer delivered.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		if (progressTimer != null) {
			progressTimer.stop();
		}
		audioService = null;
		// The background drawables are released, so the image no longer holds them after destroy.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int offsetValue, long id) {
		// The row position plus listOffset gives the playlist index, and a negative result is
		// ignored.
		int position = listOffset + offsetValue;
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(l, v, offsetValue, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent message = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(message);
				}
				handled = true;
				break;
			// The list position is saved first, so bindListAdapter can restore the scroll after
			// the expanded playlist arrives.
			case R.id.refresh:
				// Save first
				savePlayerState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				final Intent share = buildShareIntent();
				startActivity(share);
				handled = true;
				break;
			// The shuffle items leave handled false, so ActionBarHelper and the superclass still
			// see them.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// The repeat items act only when a playlist exists.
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
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();
		// The list position and playback state are written on every pause, so the next bind
		// restores the scroll.
		savePlayerState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Each of the five sections shows its heading, divider and text only when its value is
			// non-blank, and hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView
								.setText(getString(R.string.track_has_no_title));
					}
				}

				{
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}
				}
				{
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}
				}
				{
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}
				}
				{
					View genreHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View genreLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView genreView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (genreHeadingView != null) {
							genreHeadingView.setVisibility(View.VISIBLE);
						}
						if (genreLine != null) {
							genreLine.setVisibility(View.VISIBLE);
						}
						if (genreView != null) {
							genreView.setText(trackInfoShoutcast);
							genreView.setVisibility(View.VISIBLE);
						}
					} else {
						if (genreHeadingView != null) {
							genreHeadingView.setVisibility(View.GONE);
						}
						if (genreLine != null) {
							genreLine.setVisibility(View.GONE);
						}
						if (genreView != null) {
							genreView.setVisibility(View.GONE);
						}
					}
				}
				{
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView
									.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);

							// The scroll is posted, so it runs after the ScrollView has handled
							// its queued layout work.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToPositionRunnable16(this, scrollView));
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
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
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// This runs each time the progress dialog is shown, including after recreation, so a
			// restored pending item starts a new fetch. A null item posts LoadFailedRunnable.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A live stream whose URI matches lastBadHtml skips the network fetch and
					// shows empty details at once.
					if (isDifferentFromLastHtml(item.getUri())) {
						pendingItem = item;
						TrackLoadListener6 listener = new TrackLoadListener6(this, item);
						MetadataTask stream = new MetadataTask(listener);
						currentTask = stream;
						stream.execute(item.getUri());
					} else {
						// This stream's metadata is already known to be unparseable
						showTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback26 callback = new TrackInfoCallback26(this, item);
					if (item.isAsset()) {
						AssetInfoTask info = new AssetInfoTask(callback);
						currentTask = info;
						try {
							String uri = item.getUri();
							// Asset paths are relative to the playlist folder; for example, folder
							// "audio" and URI "a.mp3" open "audio/a.mp3".
							String baseFolder = (playlist != null) ? playlist.getFolder() : null;
							if (baseFolder != null && !"".equals(baseFolder)) {
								uri = baseFolder + "/" + uri;
							}
							info.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and
							// TrackInfoRunnable6 is posted for the item.
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable6(this, item));
							}
						}
					} else {
						// Other non-live items are read from their URI by StreamInfoTask.
						StreamInfoTask streamInfo = new StreamInfoTask(callback);
						currentTask = streamInfo;
						streamInfo.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new LoadFailedRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu
				.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleMenu = shuffleModeItem.getSubMenu();
			if (shuffleMenu != null) {
				// Each sub-menu marks the item that matches the stored mode, with off as the
				// fallback for repeat.
				MenuItem modeItem = shuffleMenu.findItem(
						getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu
				.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatMenu = repeatModeItem.getSubMenu();
			if (repeatMenu != null) {
				int modeId;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						modeId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						modeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeId = R.id.repeat_mode_all;
						break;
					default:
						modeId = R.id.repeat_mode_off;
						break;
				}
				MenuItem modeItem = repeatMenu.findItem(modeId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For expandable playlists, an EXPANDED status re-expands the playlist and a SAVED status
		// reloads it with a one-day maximum age.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123718_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied in onResume, after onCreate has had the chance to bind the
		// adapter.
		listState = savedInstanceState.getParcelable(LIST_STATE);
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is stored in the field as well as the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		// A fetch still in progress is saved, so onCreate can treat the instance as showing track
		// info.
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(LAST_BAD_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is only read while the dialog is up; otherwise the last stored value
		// is kept.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);

		streamType = PodcastPreferences.getPlayerType(this);

		// This binds with the START action and player type 0. serviceBinding stays set until
		// onStop, so repeated starts do not bind twice.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent message = new Intent(
					"com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			message.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(message, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null, and onStop clears
		// the fields, so there is one registration per start.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio123718$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio123718$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio123718$PlaylistManagerReceiver(
					this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// The seek bar is refreshed here, but it stays disabled until the service connects and
		// holds this playlist.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio123718_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Both flags are reset, so the next onStart binds again.
		if (serviceConnected || serviceBinding) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The view fields are cleared so the next start looks them up again, and the title reloads
		// from the service.
		titleView = null;
		seekBar = null;
		// The spinner is hidden and refreshInProgress is cleared, so a stopped screen does not
		// come back spinning.
		hideRefreshSpinner();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
