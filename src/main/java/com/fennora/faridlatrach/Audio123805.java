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

/**
 * List activity for one playlist, with music controls, a per-track context menu and a track info
 * dialog. It binds AudioService and registers three receivers in onStart, releasing them in
 * onStop. An expandable playlist arrives by broadcast from Audio123805_PlaylistManager; otherwise
 * it is built from resource arrays.
 */
public class Audio123805 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Name of the shared preferences that hold the shuffle and repeat modes.
	 */
	private static final String SHARED_PREFS_NAME = "com.fennora.faridlatrach.AudioActivity";

	/**
	 * Dialog ids for showDialog. onCreateDialog and onPrepareDialog switch on them, so they must
	 * stay distinct.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_WAIT = 3;

	/**
	 * Context menu group ids. The item id holds the row position, so the group alone selects the
	 * action.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;

	/**
	 * Static, so it is shared by every instance.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	static boolean sEnabled = true;

	/**
	 * Used with dialog to get track info.
	 */
	AudioItem pendingItem;

	/**
	 * Task that loads the info shown in the track info dialog.
	 */
	TrackInfoTask2 infoLoadTask;

	/**
	 * Stream address compared when loading track info. A stream whose address
	 * equals it gets no metadata lookup.
	 */
	volatile String lastHtml;

	/**
	 * Saves the current track info so it can be restored on orientation change.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	int trackInfoScrollY;
	String trackInfoShoutcast;
	String trackInfoTitle;
	String trackInfoYear;
	private View trackInfoView;

	/**
	 * True while the track info dialog is showing.
	 */
	boolean showingTrackInfo;

	/**
	 * Built with the activity on the main thread, so runnables posted here run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Get the audio list offset
	 */
	private int listOffset;

	/**
	 * Controls whether the ringtone menu item is shown.
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * Controls whether the notification sound menu item is shown.
	 */
	private boolean notificationEnabled = true;

	/**
	 * Controls whether the alarm sound menu item is shown.
	 */
	private boolean alarmEnabled = true;

	/**
	 * Controls whether the share context menu item is shown.
	 */
	private boolean shareEnabled = true;

	/**
	 * Controls whether the share action provider is shown.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Create a reference for pause button so don't have to keep finding the
	 * button via id.
	 */
	private ImageButton pauseButton;

	/**
	 * Create a reference for play button so don't have to keep finding the
	 * button via id.
	 */
	private ImageButton playButton;

	/**
	 * Caching service.
	 */
	AudioCacheService cacheService;

	/**
	 * The playlist shown in the list.
	 */
	Playlist playlist;

	PlaylistLoader pendingEntry;

	/**
	 * True if the playlist has entries that need expanding.
	 */
	private boolean playlistExpandable;

	/**
	 * Audio service.
	 */
	AudioService audioService;

	boolean cacheConnected;

	/**
	 * Flag so we know whether we're already bound to the audio service or not.
	 */
	boolean serviceBound = false;

	/**
	 * Set while a bind to the audio service has been requested.
	 */
	private boolean bindRequested = false;

	boolean playbackRequested = false;

	/**
	 * Refresh menu item; shows the progress action while the playlist expands.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * If true, show an indeterminate progress action.
	 */
	private boolean progressPending;

	/**
	 * If true, the playlist can be expanded, so we need a refresh button.
	 */
	private boolean needRefreshAction;

	/**
	 * Displays the current song title.
	 */
	private TextView trackTitleView;

	/**
	 * Saves the current song title.
	 */
	String statusText;

	/**
	 * Displays the total time of the current song.
	 */
	private TextView totalTimeView;

	/**
	 * Displays the current seek position of the current song.
	 */
	TextView currentTimeView;

	/**
	 * Seek bar which displays and allows the user to seek the current song
	 * position.
	 */
	SeekBar seekBar;

	/**
	 * Background image.
	 */
	private ImageView backgroundImage;

	/**
	 * Toast is here so I can change it without re-creating the whole thing.
	 */
	private Toast toast = null;

	/**
	 * Set when the activity is kept across a configuration change.
	 */
	private boolean retainingConfig;

	/**
	 * Player type read from the podcast preferences.
	 */
	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * Theme index of the action bar.
	 */
	int themeIndex = -1;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private Audio123805BackgroundTask pendingTask;

	/**
	 * Create a receiver to be called when the audio service broadcasts.
	 */
	private Audio123805$AudioServiceReceiver audioServiceReceiver;

	/**
	 * A receiver to get notified when the ringtone is set.
	 */
	private Audio123805$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Create a receiver to be called when the playlist manager broadcasts.
	 */
	private Audio123805$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Display rotation when the activity was created.
	 */
	private int lastRotation = -1;

	/**
	 * Set by onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * Builds the "listening to" text for an audio item.
	 * 
	 * @param item
	 *            Item to describe.
	 * @return Text to share.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label;
		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details are joined with ", " in artist, album, year order, skipping empty ones.
				// Example: title "T", no artist, album "B", year "Y" gives "T (B, Y)".
				if (hasArtist || hasAlbum || hasYear) {
					String details = label + " (";
					if (hasArtist) {
						details += artist;
						if (hasAlbum)
							details += ", " + album;
						if (hasYear)
							details += ", " + year;
					} else if (hasAlbum) {
						details += album;
						if (hasYear)
							details += ", " + year;
					} else if (hasYear) {
						details += year;
					}
					label = details + ")";
				}
				if (item.isRemote()) {
					if (label.length() > 0)
						label += " ";
					label += item.getUri();
				}
			} else {
				// Without a title the URI is used alone, and artist, album and year are ignored.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			}
		} else {
			label = "";
		}
		// A non-empty label is wrapped in the listening_to string; an empty one is returned as is.
		return (label.length() == 0) ? "" : getString(R.string.listening_to, label);
	}

	/**
	 * Sets the track at trackIndex as ringtone, notification sound or alarm
	 * sound.
	 * 
	 * @param trackIndex
	 *            Track position index.
	 * @param ringtoneType
	 *            <code>RingtoneManager.TYPE_*</code> constant from the list.
	 */
	private void setAsSound(int trackIndex, int ringtoneType) {
		// Checks run in order: storage mounted, playlist present, valid index, not a live stream,
		// and telephony for ringtones. Each failure shows its own toast. ringtoneType must be
		// TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, since getSoundTypeName throws for
		// others.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// Get current audio item.
				AudioItem audioItem = (playlist.isValidIndex(trackIndex) ? playlist
						.getItem(trackIndex) : null);
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						// A live stream can't be set.
						String text = getString(
								R.string.unable_to_set_live_stream,
								getSoundTypeName(ringtoneType));
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Can't set ringtone on wifi device.
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The service does the rest.
						Intent intent = new Intent(Audio123805.this,
								SetRingtoneService.class);
						// The outcome comes back as a RINGTONE_SET or ERROR broadcast to the
						// ringtone receiver.
						intent.putExtra(
								"com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra(
								"com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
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
			// No SD card, display message.
			String text = getString(
					R.string.unable_to_set_no_external_storage,
					getSoundTypeName(ringtoneType));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAgeMillis
	 *            Maximum age of the saved playlist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// onCreate passes one day here, or 0 while track info is being restored. The reply arrives
		// as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		Intent intent1 = new Intent(
				"com.fennora.faridlatrach.Audio123805.PlaylistManager.action.LOAD",
				null, this,
				Audio123805_PlaylistManager.class);
		intent1.putExtra(
				"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123805_playlist.json");
		intent1.putExtra(
				"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent1);
	}

	/**
	 * Binds the playlist to the list adapter and restores the list position.
	 * 
	 * @param list
	 *            The activity's list view.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls swap the playlist into it, so the
			// ListView keeps one adapter.
			if (getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio123805));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// The position comes from the activity's own preferences written by
			// savePlaybackPosition. Defaults of 0 and 0 show the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Track 0 auto-plays once, and only when the service is idle or paused on another
			// playlist. The flag stays set while the service or playlist is null, so a later bind
			// can still act on it.
			if (pendingListRefresh && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.matches(audioService
						.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				pendingListRefresh = false;
			}
		}
	}

	/**
	 * If true, playback starts from the top of the list once the list adapter
	 * is bound.
	 */
	boolean pendingListRefresh;

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack info) {
		// LoadedTrack.empty() is compared by identity, so only that shared instance counts as no
		// metadata. Status 0 reads offline, any other value online. item must not be null.
		if (info != null && info != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// A non-empty song title goes below the item title after a blank line.
				trackInfoTitle = item.getTitle() + newline + newline
						+ info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// rows for every track.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending lookup and posts the loaded info to the UI thread.
	 */
	void applyTrackInfo(AudioItem audioItem, LoadedTrack li) {
		// Clearing both fields first means a state save after this point no longer stores the
		// item.
		infoLoadTask = null;
		pendingItem = null;
		// Results are posted rather than applied inline, so the dialogs change on the handler's
		// thread.
		if (handler != null)
			handler.post(new Audio123805TrackInfoResultRunnable(this, audioItem, li));
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon. A null mode throws NullPointerException in
	 * the switch.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffle = (ImageView) this
				.findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the playlist mode either on or off.
	 * 
	 * @param mode
	 *            SEQUENTIAL or SHUFFLE.
	 * @param toastText
	 *            Text of toast message to display. If null, no toast gets
	 *            shown.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		// Change player mode.
		Playlist localPlaylist = (playlist != null ? playlist : null);
		// The mode goes to both the local playlist and the service's, which can be different
		// objects.
		if (localPlaylist != null) {
			localPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				localPlaylist.shuffle();
			}
		}
		Playlist servicePlaylist = (audioService != null ? audioService
				.getPlaylist() : null);
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service playlist is reshuffled unless isShuffledLike reports it already matches
			// the local one. With no local playlist it is always reshuffled.
			if (mode == PlaylistMode.SHUFFLE
					&& (localPlaylist != null ? !servicePlaylist.hasSameOrder(localPlaylist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		// Save this setting so that when the activity starts, shuffle can be
		// restored.
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name and read back with valueOf, so renaming a constant makes
				// an old stored value throw IllegalArgumentException.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Unlisted modes show the off icon. A null mode throws NullPointerException in the switch.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeat = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			switch (mode) {
			case OFF:
				repeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Nothing is reordered here. The mode is set on the service and the playlist, shown, and
	 * saved.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);

		updateRepeatIndicator(mode);

		// Save this setting so that when the activity starts, the repeat mode
		// can be restored.
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name and read with valueOf in getRepeatMode, so renamed
				// constants break stored values.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Shows a play button if not playing, or pause if playing.
	 * 
	 * @param playing
	 *            Pass true if playing, false if now paused.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and the service holds this playlist; otherwise play shows.
		// Exactly one of the two is visible.
		boolean playlistPlaying = false;
		if (playing)
			playlistPlaying = isPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playlistPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playlistPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks whether the audio file for an address has been cached.
	 * 
	 * @param uri
	 *            Address of the audio file.
	 * @return True if the cached file exists.
	 */
	boolean isCached(String uri) {
		// Returns false without a cache service or with a null or empty URI; otherwise it checks
		// for the file at the cache service's path.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * @param s
	 *            The stream address to compare.
	 * @return True if s isn't null and differs from the last address.
	 */
	boolean differsFromLastHtml(String s) {
		// A null address returns false, so a live stream without an address gets no lookup. A null
		// lastHtml makes any non-null address differ.
		if (s != null && !s.equals(lastHtml)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the current track then starts playing it.
	 * 
	 * @param trackIndex
	 *            Index of track to play
	 */
	void playTrack(int trackIndex) {
		// Requires a bound list adapter, since getListAdapter() is dereferenced without a check.
		// Autoplay is turned off before the play intent carries the index.
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();

			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Audio123805.this, audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// refreshSeekBar sets the title only while this view is null, so nulling it makes the
			// new track's title appear.
			trackTitleView = null;
			// Only bind once; prevent multiple binds.
			if (!serviceBound) {
				// The play intent doubles as the bind intent. bindRequested stops onStart from
				// binding a second time.
				bindRequested = true;
				this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				// Already bound, so the seek bar is refreshed here directly.
				refreshSeekBar();
			}
		}
	}

	/**
	 * Keeps the audio service's playlist in step with a newly loaded playlist.
	 * 
	 * @param newPlaylist
	 *            The playlist just loaded or expanded.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Acts only when the service is bound and the new playlist is non-null. If the service
		// holds a different object that matches calls the same list, its current track is
		// carried over. The service's own index is used if it still points at its current item;
		// otherwise the new list is searched for that item, then for its URI. Example: service
		// index 3 still on its current item gives the new list index 3.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						// A service holding some other playlist is left unchanged; neither its
						// playlist nor its state is touched.
						return;
					}
					// Find the current track from the currently playing
					// playlist.
					int newIndexOfCurrent = servicePlaylist.getCurrentIndex();
					if (newIndexOfCurrent == -1
							|| !AudioItem.isSame(
									servicePlaylist.getItem(newIndexOfCurrent),
									audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							newIndexOfCurrent = newPlaylist.indexOf(currentTrack);
							if (newIndexOfCurrent == -1) {
								newIndexOfCurrent = newPlaylist.indexOfUri(currentTrack
										.getUri());
							}
						} else {
							newIndexOfCurrent = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if (newPlaylist.isValidIndex(newIndexOfCurrent)) {
						newPlaylist.setCurrentIndex(newIndexOfCurrent);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// A service with no playlist gets the new one without any index or player state
			// carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Displays a toast. If an existing toast is already in place, the toast is
	 * reused and just the text is changed.
	 * 
	 * @param text
	 *            Text to display in toast.
	 */
	private void showToast(String text) {
		// Null or empty text shows nothing.
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Retrieves the name of a sound (e.g. ringtone type).
	 * 
	 * @param type
	 *            Type of sound.
	 * @return Name of sound as a string.
	 */
	private String getSoundTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			name = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = this.getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = this.getString(R.string.ringtone);
			break;
		default:
			// Any type other than the three RingtoneManager constants throws here, including when
			// called while building setAsSound's toasts.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * Displays the total time.
	 * 
	 * @param s
	 *            Total time of the current track as a string.
	 */
	private void setTotalTime(String s) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(s);
	}

	/**
	 * Displays the current seek time (progress time).
	 * 
	 * @param s
	 *            Current position as a string.
	 */
	final void setCurrentTime(String s) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(s);
	}

	/**
	 * Display progress action and launch intent service to get the playlist of
	 * audio items.
	 */
	final void expandPlaylist() {
		Intent intent1 = new Intent("com.fennora.faridlatrach.Audio123805.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio123805_PlaylistManager.class);
		// Same id as the resource playlist built in onCreate. The manager receives this playlist
		// through the static setter, plus the four resource array ids.
		Playlist p = new PlaylistBuilder(this)
				.setName("Audio123805/playlist_576087_608504_123805")
				.setLoadMode(
						PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (p != null) {
			// Set before startService so it is in place when EXPAND is handled.
			Audio123805_PlaylistManager.setCurrentPlaylist(p);
			intent1.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123805_track_files);
			intent1.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123805_track_titles);
			intent1.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123805_track_descriptions);
			intent1.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123805_track_types);
			intent1.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
					"Audio123805_playlist.json");
			intent1.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent1);
			// Hidden again by the PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status.
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// When no playlist can be built, the current one is rebound so the list still shows.
			bindListAdapter(this.getListView());
		}
	}

	/**
	 * Displays the current track name.
	 * 
	 * @param cs
	 *            Title of the current track as a string.
	 */
	final void setTrackTitle(String cs) {
		// statusText is saved in onSaveInstanceState and reapplied in onCreate.
		statusText = cs;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(cs);
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService
						.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null)
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService
						.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private void savePlaybackPosition() {
		// Saves the first visible row and its top pixel offset. Example: row 12 scrolled 30 px up
		// saves listIndex 12 and listTop -30, which setSelectionFromTop restores. With no rows,
		// listTop is 0.
		int listIndex = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		int listTop = (v == null ? 0 : v.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// playerState and currentTrack are written only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True whenever the service holds this activity's playlist, whatever the player state; it does
	 * not mean audio is playing.
	 */
	final boolean isPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist
				.matches(audioService.getPlaylist()));
	}

	/**
	 * Stops the paused-state timer and shows the current time.
	 */
	void stopBlinkingTime() {
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager counts as telephony. Only a reported PHONE_TYPE_NONE turns
		// ringtones off.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Gets the share text for the playing track, or else the selected track.
	 * 
	 * @return Share intent.
	 */
	private Intent createShareIntent() {
		// Text priority: the service's now-playing text (unless it is the no_track placeholder)
		// plus a shareable link; else the playlist's current item; else the app name.
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem currentTrack = audioService
					.getCurrentItem();
			if (currentTrack != null && currentTrack.isRemote()) {
				if (shareText.length() > 0)
					shareText += " ";
				shareText += currentTrack.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem selectedItem = playlist.getCurrentItem();
			shareText = buildTrackLabel(selectedItem);
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Display a progress action.
	 */
	private void showProgressAction() {
		// Before the options menu exists there is no item to change, so the request waits in
		// progressPending for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Resets the seek bar and current time to zero.
	 */
	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Hides the progress action.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Also clears progressPending, so a request still waiting for the menu is dropped.
		progressPending = false;
	}

	/**
	 * Updates the seek bar and the times from the audio service.
	 */
	final void refreshSeekBar() {
		// Looked up on every call because onStop nulls seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled unless the service holds this playlist.
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					// Retrieve current playback position.
					int pos = audioService.getPosition();
					// A value of -1 from getPosition or getDuration means unknown and shows
					// "0:00".
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					// Retrieve total time.
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// progressUpdater is posted one second ahead, and only while playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio123805SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent1 = new Intent("com.fennora.faridlatrach.Audio123805.PlaylistManager.action.SAVE",
				null, this,
				Audio123805_PlaylistManager.class);
		intent1.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123805_playlist.json");
		// Handed over through the static setter before startService, as in expandPlaylist.
		Audio123805_PlaylistManager
				.setCurrentPlaylist(playlist);
		startService(intent1);
	}

	/**
	 * Starts the paused-state timer.
	 */
	void startBlinkingTime() {
		if (progressTimer != null)
			progressTimer.start();
	}

	/**
	 * Shows the stored shuffle and repeat modes.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Connection to the audio service.
	 */
	private ServiceConnection serviceConnection = new Audio123805AudioServiceConnection(this);

	/**
	 * Connection to the playlist service.
	 */
	private ServiceConnection playlistServiceConnection = new Audio123805PlaylistServiceConnection(this);
	private boolean cacheBound = false;

	ProgressTicker2 progressTimer = new ProgressTicker2(new TimeBlinkCallback(this));

	/**
	 * Updates the seek bar while playing.
	 */
	Runnable progressUpdater = new Audio123805ProgressUpdateRunnable(this);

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
	 * Called from activity content view for this activity.
	 * 
	 * @param view
	 *            View that was clicked.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent1 = new Intent(audioService.getPlayAction(), null,
							Audio123805.this, audioService
									.getClass());
					// With no playlist, index 0 is sent.
					intent1.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					intent1.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE",
							0);
					startService(intent1);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent1 = new Intent(audioService.getPauseAction(), null,
							Audio123805.this, audioService
									.getClass());
					startService(intent1);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent1 = new Intent(audioService.getStopAction(), null,
							Audio123805.this, audioService
									.getClass());
					startService(intent1);
				}
			} else if (id == R.id.prev) {
				// isPlaylistPlaying implies audioService is non-null here. Otherwise only the
				// local selection moves and the list redraws; nothing starts playing.
				if (isPlaylistPlaying()) {
					Intent intent1 = new Intent(audioService.getPreviousAction(), null,
							Audio123805.this, audioService
									.getClass());
					startService(intent1);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent1 = new Intent(audioService.getNextAction(), null,
							Audio123805.this, audioService
									.getClass());
					startService(intent1);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so this toggles the mode.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					// Turn shuffle on.
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					// Turn shuffle off.
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				switch (repeatMode) {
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
				}
			}
		}
	}

	/**
	 * Handles the list's context menu: sounds, sharing, track info, caching
	 * and playback commands.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id holds the list row position, because onCreateContextMenu adds it without the
		// offset. listOffset is added back here to get the playlist index. An id of -1 goes
		// straight to super.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			// Groups 11 to 19 share this switch with the MENU_GROUP_* constants, so those
			// constants must stay outside that range.
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_ALARM_SOUND:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE: {
				Intent intent2 = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							String shareText = buildTrackLabel(item2);
							if (shareText.length() == 0) {
								shareText = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this, themeIndex));
							}

							intent2 = new Intent(
									android.content.Intent.ACTION_SEND);
							intent2.setType("text/plain");
							intent2.putExtra(android.content.Intent.EXTRA_TEXT,
									shareText);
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

					if (intent2 != null) {
						this.startActivity(intent2);
					}
				}
			}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						item2.getType().isLiveStream();
						pendingItem = item2;
						showDialog(DIALOG_TRACK_INFO_WAIT);
					}
				}
				break;
			case 11: {
				// Download and play when finished.
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						if (item2.isCacheable() && !item2.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item2.getUri(),
										false, true);
								// This break leaves the switch, so a bound cache service downloads
								// directly and no DOWNLOAD intent is sent.
								break;
							}
							Intent intent1 = new Intent(
									"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent1.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
									item2.getUri());
							intent1.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY",
									true);
							startService(intent1);
						}
					}
				}
				break;
			}
			case 12: {
				// Download without playing.
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						if (item2.isCacheable() && !item2.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item2.getUri(),
										false, false);
								// As above, a bound cache service downloads directly and the
								// intent is skipped.
								break;
							}
							Intent intent1 = new Intent(
									"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent1.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
									item2.getUri());
							intent1.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY",
									false);
							startService(intent1);
						}
					}
				}
				break;
			}
			case 13:
				// Cancel a download.
				if (playlist != null && cacheService != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null)
						cacheService.cancelDownload(item2.getUri());
				}
				break;
			case 14: {
				playTrack(position);
				break;
			}
			case 15: {
				playTrack(position);
				break;
			}
			// Pause and stop act only on the row that is the service's current track in this same
			// playlist; other rows do nothing.
			case 16: {
				// Pause the playing track.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent1 = new Intent(
							audioService.getPauseAction(), null,
							Audio123805.this, audioService
									.getClass());
					startService(intent1);
				}
				break;
			}
			case 17: {
				// Stop the playing track.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent1 = new Intent(audioService.getStopAction(),
							null, Audio123805.this,
							audioService.getClass());
					startService(intent1);
				}
				break;
			}
			case 18: {
				if (audioService != null
						&& playlist != null) {
					boolean updatePlaylist;
					// The playing row is rewound to 0. For any other row only the download state
					// is reset, and only when a cache service is bound.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
						}
						updatePlaylist = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(position), 0);
						updatePlaylist = true;
					} else {
						updatePlaylist = false;
					}

					if (updatePlaylist) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 19: {
				// Delete the downloaded file.
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						if (cacheService != null) {
							cacheService.deleteItem(item2.getUri());
							// A bound cache service deletes directly and the DELETE intent is
							// skipped.
							break;
						}
						Intent intent1 = new Intent(
								"com.fennora.faridlatrach.AudioCache.action.DELETE", null,
								getApplicationContext(),
								AudioCacheService.class);
						intent1.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
								item2.getUri());
						startService(intent1);
					}
				}
				break;
			}
			default:
				// Unknown groups return super's result directly, skipping handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Reveal music controls:
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// If value is malformed, color string can't be parsed
						// and IllegalArgumentException is thrown.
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
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		// Configure the action bar.
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Required for the list's context menu.
		ListView list = getListView();
		// onCreateContextMenu casts menuInfo to AdapterContextMenuInfo, which holds because only
		// this list is registered.
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(),
					R.drawable.audio123805_background_image);
		}

		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB with alpha 0x7f: a roughly half-opaque gray over the background image.
			view.setBackgroundColor(0x7f333333);
		}

		// Restore previous state if there was one.
		boolean showingTrackInfoAlready = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A saved pendingItem means a lookup was cut off. It counts as track info showing, so
			// the playlist load uses a max age of 0.
			if (pendingItem != null)
				showingTrackInfoAlready = true;
			else
				showingTrackInfoAlready = showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Cleared so no playback auto-starts on creation.
		pendingListRefresh = false;
		// While the manager is loading or expanding, no second request is sent; its broadcast
		// brings the playlist.
		if (!Audio123805_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Audio123805_track_types,
							R.array.Audio123805_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// 1000*60*60*24 = 86,400,000 ms, one day.
				long maxAgeMillis = 1000 * 60 * 60 * 24;
				if (showingTrackInfo || showingTrackInfoAlready)
					maxAgeMillis = 0;
				loadPlaylist(maxAgeMillis);
			} else {
				// Nothing to expand; build the playlist from the resources.
				playlist = new PlaylistBuilder(this)
						.setName("Audio123805/playlist_576087_608504_123805")
						.addTracks(
								this,
								R.array.Audio123805_track_files,
								R.array.Audio123805_track_titles,
								R.array.Audio123805_track_descriptions,
								R.array.Audio123805_track_types)
						.setLoadMode(
								PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();

				// The resource playlist is bound at once; no manager broadcast follows in this
				// branch.
				bindListAdapter(list);
			}
		} else {
			// The playlist manager is busy; its broadcast delivers the
			// playlist.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio123805_track_types,
						R.array.Audio123805_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio123805_PlaylistManager
					.isExpanding(this)) {
				// The progress action is shown for expansion only, not for a plain load.
				showProgressAction();
			}
		}

		// Volume buttons set correct audio stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row position plus listOffset indexes the playlist. Item ids carry the bare row
		// position; onContextItemSelected adds the offset again.
		int index = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_GROUP_TRACK_INFO,
						adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only on devices reporting telephony, matching the check
			// in setAsSound.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(MENU_GROUP_RINGTONE,
						adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND,
						adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUND,
						adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE,
						adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the about, track info and track info wait dialogs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// Kept in a field because onPrepareDialog and onSaveInstanceState reach the dialog's
			// views through it.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok,
							new Audio123805TrackInfoOkListener(this)).setOnCancelListener(new Audio123805TrackInfoCancelListener(this)).create();
			dialog = trackInfoDialog;
			break;
		case DIALOG_TRACK_INFO_WAIT: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoWaitCancelListener(this));
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Adds the list options, then the default options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Default menu.
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept only when a refresh action is needed. A progress request made
		// before the menu existed is applied here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showProgressAction();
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

		if (progressTimer != null) {
			progressTimer.stop();
		}

		AudioService service = audioService;

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// Both drawables are cleared so the view no longer holds the loaded background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Click on a track name and begin playing. The track number has to be
	 * adjusted by the list offset to make sure the index is correct.
	 */
	@Override
	protected void onListItemClick(ListView list, View view,
			int position, long id) {
		int trackIndex = position + listOffset;
		// Negative indexes are ignored.
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Click on a menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent intent1 = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent1);
			}
			handled = true;
		}
			break;
		case R.id.refresh: {
			// The position is saved first so bindListAdapter restores it when the expanded
			// playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
		}
			break;
		case R.id.share: {
			startActivity(createShareIntent());
			handled = true;
		}
			break;
		case R.id.shuffle_mode_on:
			// Shuffle options leave handled false, so the item is also passed to ActionBarHelper
			// and super.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off: {
			// Repeat options need a playlist; without one they fall through to the default
			// handling.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}
			break;
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		}
			break;
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		}
			break;
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService service = audioService;
			}
			// This option always ends in the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
		}
			break;
		}
		if (handled == false) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * Fills in the track info dialog, or starts loading the info for the wait
	 * dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Sections fill only while showingTrackInfo is set and the view exists. Each optional
			// section's heading, line and text show only for non-empty text.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View viewArtistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View viewArtistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView textViewArtist = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (viewArtistHeading != null)
						viewArtistHeading.setVisibility(View.VISIBLE);
					if (viewArtistLine != null)
						viewArtistLine.setVisibility(View.VISIBLE);
					if (textViewArtist != null) {
						textViewArtist.setText(trackInfoArtist);
						textViewArtist.setVisibility(View.VISIBLE);
					}
				} else {
					if (viewArtistHeading != null)
						viewArtistHeading.setVisibility(View.GONE);
					if (viewArtistLine != null)
						viewArtistLine.setVisibility(View.GONE);
					if (textViewArtist != null)
						textViewArtist.setVisibility(View.GONE);
				}
				View viewAlbumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View viewAlbumLine = trackInfoView.findViewById(R.id.album_line);
				TextView textViewAlbum = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (viewAlbumHeading != null)
						viewAlbumHeading.setVisibility(View.VISIBLE);
					if (viewAlbumLine != null)
						viewAlbumLine.setVisibility(View.VISIBLE);
					if (textViewAlbum != null) {
						textViewAlbum.setText(trackInfoAlbum);
						textViewAlbum.setVisibility(View.VISIBLE);
					}
				} else {
					if (viewAlbumHeading != null)
						viewAlbumHeading.setVisibility(View.GONE);
					if (viewAlbumLine != null)
						viewAlbumLine.setVisibility(View.GONE);
					if (textViewAlbum != null)
						textViewAlbum.setVisibility(View.GONE);
				}
				View viewYearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View viewYearLine = trackInfoView.findViewById(R.id.year_line);
				TextView textViewYear = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (viewYearHeading != null)
						viewYearHeading.setVisibility(View.VISIBLE);
					if (viewYearLine != null)
						viewYearLine.setVisibility(View.VISIBLE);
					if (textViewYear != null) {
						textViewYear.setText(trackInfoYear);
						textViewYear.setVisibility(View.VISIBLE);
					}
				} else {
					if (viewYearHeading != null)
						viewYearHeading.setVisibility(View.GONE);
					if (viewYearLine != null)
						viewYearLine.setVisibility(View.GONE);
					if (textViewYear != null)
						textViewYear.setVisibility(View.GONE);
				}

				View viewShoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View viewShoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView textViewShoutcast = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (viewShoutcastHeading != null)
						viewShoutcastHeading.setVisibility(View.VISIBLE);
					if (viewShoutcastLine != null)
						viewShoutcastLine.setVisibility(View.VISIBLE);
					if (textViewShoutcast != null) {
						textViewShoutcast.setText(trackInfoShoutcast);
						textViewShoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (viewShoutcastHeading != null)
						viewShoutcastHeading.setVisibility(View.GONE);
					if (viewShoutcastLine != null)
						viewShoutcastLine.setVisibility(View.GONE);
					if (textViewShoutcast != null)
						textViewShoutcast.setVisibility(View.GONE);
				}

				View viewDescriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View viewDescriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView textViewDescription = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (viewDescriptionHeading != null)
						viewDescriptionHeading.setVisibility(View.VISIBLE);
					if (viewDescriptionLine != null)
						viewDescriptionLine.setVisibility(View.VISIBLE);
					if (textViewDescription != null) {
						textViewDescription.setText(trackInfoDescription);
						textViewDescription.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll position is applied after the text is
							// laid out.
							scrollView.post(new Audio123805ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (viewDescriptionHeading != null)
						viewDescriptionHeading.setVisibility(View.GONE);
					if (viewDescriptionLine != null)
						viewDescriptionLine.setVisibility(View.GONE);
					if (textViewDescription != null)
						textViewDescription.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_TRACK_INFO_WAIT) {
			final AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				char stopCh = ':';
				if (audioItem.getType().isLiveStream()) {
					// Live stream: load its metadata from the stream address.
					final String html = audioItem.getUri();
					// An address equal to lastHtml gets LoadedTrack.empty(), so the dialog shows
					// only the title and description.
					if (differsFromLastHtml(html)) {
						// pendingItem stays set while the task runs, so onSaveInstanceState can
						// keep it and onCreate can treat track info as showing.
						pendingItem = audioItem;
						final Audio123805StreamInfoListener listener = new Audio123805StreamInfoListener(this, audioItem);
						MetadataTask infoTask = new MetadataTask(listener);
						infoLoadTask = infoTask;
						infoTask.execute(html);
					} else {
						applyTrackInfo(audioItem, LoadedTrack.empty());
					}
				} else {
					// Load info from file.
					pendingItem = audioItem;
					final Audio123805FileInfoListener listener = new Audio123805FileInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
						// Bundled asset file.
						AssetInfoTask infoTask = new AssetInfoTask(listener);
						infoLoadTask = infoTask;
						try {
							String path = audioItem.getUri();
							// Without a playlist the asset folder is unknown, so the lookup ends
							// with the error runnable below.
							if (playlist == null)
								throw new IOException("No playlist");
							String playlistPath = playlist.getFolder();
							// Asset paths are relative to the playlist folder: folder "audio" and
							// uri "a.mp3" open "audio/a.mp3". A null or empty folder opens the uri
							// as it is.
							if (playlistPath != null && !"".equals(playlistPath)) {
								stopCh = '/';
								path = playlistPath + stopCh + path;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(path);
							infoTask.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();
							infoLoadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio123805TrackInfoErrorRunnable(this, audioItem));
							}
						}
					} else {
						// Any other file.
						StreamInfoTask infoTask = new StreamInfoTask(listener);
						infoLoadTask = infoTask;
						infoTask.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Audio123805NoTrackInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * Right before the options menu gets shown, display a check mark next to
	 * the proper shuffle or repeat mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The checked items follow the stored modes, read through getPlaylistMode and
		// getRepeatMode.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int resId = (getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				MenuItem menuItem = subMenu.findItem(resId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int resId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				default:
					resId = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuItem = subMenu.findItem(resId);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed: EXPANDED status re-expands, SAVED reloads with
		// a one-day max age, and other statuses do nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123805_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 1000 * 60 * 60 * 24;
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState
				.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so later resumes don't reset the scroll.
		if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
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
	 * Saves the list position, the track info and the playlist flags.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Also kept in the field; onResume applies it if set.
		listState = this.getListView()
				.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Saved only while a lookup is pending; onCreate treats its presence as track info
		// showing.
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View mainScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (mainScrollView != null) {
				// Read only while the dialog shows. Otherwise the key is left out and onCreate
				// reads 0.
				trackInfoScrollY = mainScrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		// Reapply the action bar theme.
		ActionBarHelper.updateTheme(getSupportActionBar(),
				themeIndex);

		// Get current stream mode.
		streamMode = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service unless bound or already binding.
		if (!serviceBound && !bindRequested) {
			// bindRequested blocks a second bind from playTrack or a later onStart until onStop
			// unbinds.
			bindRequested = true;
			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Create or re-create the broadcast receiver for the audio service.
		if (audioServiceReceiver == null) {
			// Receivers are registered only while null. onStop unregisters and nulls them, so each
			// start registers them once.
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123805$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				this.registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio123805$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				this.registerReceiver(ringtoneReceiver, filter);
		}

		// Create or re-create the broadcast receiver for the playlist manager.
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio123805$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, filter);
			}
		}

		// With no service yet, the seek bar ends up disabled.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			boolean isSavingOrExpanding = Audio123805_PlaylistManager
					.isSavingOrExpanding(this);
			if (!isSavingOrExpanding) {
				savePlaylist();
			}
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound || bindRequested) {
			this.unbindService(serviceConnection);
			// Both flags are cleared so the next onStart binds again.
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(playlistServiceConnection);
			cacheBound = false;
			cacheService = null;
		}

		// Turn off any foreground broadcasts.
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views are nulled so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService2 = audioService;
	}
}
