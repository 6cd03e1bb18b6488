/*
 * A list screen that plays a fixed set of tracks through a bound AudioService. It uses an
 * AudioCacheService for downloads and Audio123840_PlaylistManager to load, expand and save the
 * playlist as JSON. onCreate either builds the playlist straight from resource arrays or, when the
 * tracks are expandable, asks the manager to load or expand it; the three receivers registered in
 * onStart then write results and playback broadcasts back into this activity's package-private
 * fields. onStart binds both services and registers the receivers, and onStop undoes each step and
 * saves the playlist, so the two must stay paired. Shuffle and repeat modes live in shared
 * preferences and are mirrored into both the local playlist and the service.
 */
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

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Audio123840 extends SherlockListActivity implements View.OnClickListener {
	static final boolean sLogEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up.
	 */
	private static final HomeAsUpHelper sPlaylistHelper = new HomeAsUpHelper();

	/**
	 * Added to adapter positions in the click and context-menu handlers to turn them into playlist
	 * indexes.
	 */
	private int listOffset;
	/**
	 * Cached title view, looked up on demand in setTrackTitle. playTrack and onStop set it to null
	 * so the next lookup finds the current view, and updateSeekBar treats null as a sign that the
	 * title must be set again.
	 */
	private TextView trackTitleView;
	/**
	 * Single Toast reused by showToast.
	 */
	private Toast toast = null;
	/**
	 * These flags gate the ringtone, notification, alarm and share context-menu entries and the
	 * share action item; each starts true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Connections for the player and cache services. They are bound in onStart and unbound in
	 * onStop according to serviceBound/serviceBinding and cacheBound.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection6(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection16(this);
	private boolean cacheBound = false;
	/**
	 * Holds the id from ActionBarHelper.getThemeId, set in onCreate while still -1. It is passed
	 * to the theme helpers and to getAppName for share text.
	 */
	int activeRingtoneType = -1;
	/**
	 * Set by the service connections and null until bound; onDestroy clears audioService and
	 * onStop clears audioCacheService, so uses check for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceBound marks a live connection. serviceBinding marks a bind that has been requested
	 * but may not be connected yet, so onStart doesn't bind twice and onStop unbinds in either
	 * state.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * List scroll state taken from the saved bundle in onRestoreInstanceState, applied once in
	 * onResume and then cleared.
	 */
	private Parcelable listState;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * Contents of the track info dialog (id 2). They are saved and restored across recreation so
	 * onPrepareDialog can refill the dialog.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	int trackInfoScrollY;
	private CacheSyncTaskAlt trackInfoTask;
	/**
	 * The activity's playlist. PlaylistManagerReceiver replaces it, and isPlayingPlaylist compares
	 * it with the service's copy to decide whether broadcasts and controls concern this screen.
	 */
	Playlist playlist;
	PlaylistLoader playlistAdapterState;
	/**
	 * Item whose info is being fetched behind the progress dialog (id 3). onSaveInstanceState
	 * keeps it, so a recreated activity treats the info dialog as still wanted.
	 */
	AudioItem pendingItem;
	/**
	 * Running info task. showTrackInfo clears it and onDestroy cancels it.
	 */
	TrackInfoTask2 currentTask;
	/**
	 * A live-stream URI equal to this value skips the metadata fetch (see isNewHtml). Being
	 * volatile, a write made on another thread is visible to the UI thread.
	 */
	volatile String lastBadHtml;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu shows
	 * the spinner once refreshMenuItem is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True when the track resources need expanding by the playlist manager. It chooses between
	 * loading and building in onCreate, and decides whether onRestart and onStop involve the
	 * manager.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	/**
	 * When set, refreshListAdapter may start track 0 and then clears the flag.
	 */
	boolean needsPlaylistSync;
	private int lastRotation = -1;
	private boolean retainingConfig;
	String statusText;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * activity.
	 */
	private final Handler uiHandler = new Handler();
	boolean cacheConnected;
	boolean stateFlag = false;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Audio123840$SetRingtoneReceiver ringtoneReceiver;
	private Audio123840$AudioServiceReceiver audioServiceReceiver;
	private Audio123840$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Drives the blinking elapsed time while paused. startTimeBlink starts it; stopTimeBlink and
	 * onDestroy stop it.
	 */
	ProgressTicker2 playbackTimer = new ProgressTicker2(new BlinkRunnable12(this));
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	/**
	 * Scheduled by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater4(this);

	/**
	 * Builds the share text for one item. A titled item gets its non-empty album, artist and year
	 * in parentheses, e.g. "Song (Album, 2001)". An item with only title and year gives "Song
	 * (2001)". Web links get their URI appended after a space. An untitled item falls back to its
	 * URI alone, with no details. A non-empty result is wrapped in the listening_to string; an
	 * empty one, as for a null item, is returned as is.
	 */
	private String describeItem(AudioItem ai) {
		String description = "";
		if (ai != null) {
			description = ai.getTitle();
			if (description == null || description.length() <= 0) {					
				description = ai.getUri();
				if (description == null || description.length() <= 0)
					description = "";
				else
					description = ai.getUri();
			}	
			else {
				String album = ai.getAlbum();
				String artist = ai.getArtist();
				String year = ai.getYear();
				final boolean albumIsNonEmpty = (album != null && album.length() > 0);
				final boolean artistIsNonEmpty = (artist != null && artist.length() > 0);
				final boolean yearIsNonEmpty = (year != null && year.length() > 0);
				if (albumIsNonEmpty || artistIsNonEmpty || yearIsNonEmpty) {
					description += " (";
					if (albumIsNonEmpty) {
						description += album;
						if (artistIsNonEmpty)
							description += ", " + artist;
						if (yearIsNonEmpty)
							description += ", " + year;
					}
					else if (artistIsNonEmpty) {
						description += artist;
						if (yearIsNonEmpty)
							description += ", " + year;
					}
					else if (yearIsNonEmpty)
						description += year;
					description += ")";
				}
				if (ai.isRemote())
					description += (description.length() > 0) ? " " + ai.getUri() : ai.getUri();
			}
		}
		return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
	}

	/**
	 * Checks each precondition in order before starting SetRingtoneService: external storage
	 * mounted, a playlist present, a valid index, and an item that is not a live stream. A
	 * ringtone also needs isPhoneIdle. Each failed check shows a long toast instead. The service
	 * receives the item, the playlist folder and the RingtoneManager type.
	 */
	private void setAsSound(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem ai = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
				if (ai != null) {
					if (ai.getType().isLiveStream()) {
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager ones, so callers must pass only those.
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", ai);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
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
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager's LOAD action for the JSON file; maxAgeMillis is passed through
	 * unchanged. onCreate passes 0 after track info was showing and otherwise 1000*60*60*24 =
	 * 86,400,000 ms, one day. PlaylistManagerReceiver handles the LOADED and NOT_LOADED actions.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123840.PlaylistManager.action.LOAD", null, this, Audio123840_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123840_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Does nothing for a null list view. The first call creates the adapter and later calls swap
	 * in the current playlist. It then restores the row and pixel offset written by
	 * savePlaybackPosition, and only when needsPlaylistSync is set and both the playlist and the
	 * service exist may it start track 0.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123840));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}
			// use the old offset, or we'll lose our place in the list
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// With nothing saved, index 0 and top 0 put the first row at the top.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean itemsChanged = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so this reads as isIdle() || (isPaused() &&
				// !itemsChanged).
				if (audioService.isIdle() || audioService.isPaused() && !itemsChanged)
					playTrack(0);
				needsPlaylistSync = false;
			}
		}
	}

	// Fills the track info fields for a live stream from its metadata
	void setStreamTrackInfo(AudioItem ai, LoadedTrack metadata) {
		// Compared by identity with LoadedTrack.empty(), so only that shared instance counts as no
		// metadata.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, the dialog title becomes the station title, a blank line, then
			// the song, for example "Station", "", "Song" on three lines.
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = ai.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = ai.getTitle();
			// Five lines: online or offline depending on whether the status is non-zero, current
			// and unique listeners, peak, max and bitrate, separated by the line separator.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = ai.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year; empty values make onPrepareDialog hide those
		// rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = ai.getDescription();
	}

	/**
	 * Clears the task and pending item first, so onSaveInstanceState no longer records a fetch in
	 * progress, then posts the results to the UI handler in a TrackLoadRunnable2.
	 */
	void showTrackInfo(AudioItem ai, LoadedTrack metadata) {
		currentTask = null;
		pendingItem = null;
		if (uiHandler != null)
			uiHandler.post(new TrackLoadRunnable2(this, ai, metadata));
	}
	
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView si = (ImageView)findViewById(R.id.indicator_shuffle);
		if (si != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (playlistMode) {
			case SEQUENTIAL:
				si.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				si.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				si.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and then to the service's playlist, shuffling when
	 * shuffle is turned on. The service copy is reshuffled only when there is no local playlist or
	 * its order differs from the local one, so a matching order is kept. The mode name is
	 * committed to the same preferences that getPlaylistMode reads.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
					servicePlaylist.shuffle();
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences settings = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit() updates the preferences before returning, so a getPlaylistMode call
				// right after sees the new mode.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView ri = (ImageView)findViewById(R.id.indicator_repeat);
		if (ri != null) {
			switch (repeatMode) {
			case ALL_TRACKS:
				ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			case ONE_TRACK:
				ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case OFF:
				ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			default:
				ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service itself and on the local playlist, updates the icon, and
	 * commits REPEAT_MODE to the shared AudioActivity preferences that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Pause is shown and play hidden only when isPlaying is true and this screen's playlist
	 * matches the service's; in every other case play is shown. Both buttons are looked up on
	 * first need and cached.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean currentlyPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (currentlyPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (currentlyPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path the service gives for it; this checks the file system on each call.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * False for null and for the last value stored in lastBadHtml.
	 */
	boolean isNewHtml(String html) {
		return (html != null && !html.equals(lastBadHtml));
	}

	/**
	 * Sets the current index first. Requires a list adapter, and does nothing more when the
	 * adapter's item at track is null or there is no service. Otherwise the service gets the
	 * playlist with auto-play off and is started with the play action and TRACK_INDEX. It is then
	 * bound with the same intent if not yet bound, or the seek bar is refreshed at once.
	 */
	void playTrack(int track) {
		if (playlist != null)
			playlist.setCurrentIndex(track);
		if ((AudioItem)getListAdapter().getItem(track) != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", track);
				startService(playIntent);
				// Drops the cached title view so updateSeekBar and setTrackTitle look it up again.
				trackTitleView = null;
				if (!serviceBound) {
					serviceBinding = true;
					bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
				}
				else
					updateSeekBar();
			}
		}
	}

	// Carries the service's current track and state over to a newly loaded playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds this activity's playlist (isSameAs), the index
				// search is skipped. Otherwise the service's playlist must match the new one, or
				// the method returns without handing anything over.
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it points at the item the service
					// reports as current. Otherwise that item is searched in the new playlist,
					// first as an item and then by URI; for example, index 3 with a different
					// current item found at 5 by URI gives 5.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1)
								index = newPlaylist.indexOfUri(current.getUri());
						}
						else
							index = -1;
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// in place.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached when the service had no playlist or the comparisons above passed.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Ignores null or empty text. Otherwise it reuses one Toast, replacing its text, rather than
	 * creating a new one for each message.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void setTimeTotal(String time) {
		if (timeTotalView == null)
			timeTotalView = (TextView)findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(time);
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	final void setTimeCurrent(String time) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	void resetProgress() {
		// Looks the seek bar up again because onStop sets it to null.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeCurrent("0:00");
	}

	/**
	 * Builds a named, empty playlist with the stored modes and publishes it through the manager's
	 * static setCurrentPlaylist. It then starts the EXPAND action with the ids of the four track
	 * arrays, the JSON file name and SAVE_AFTER_EXPANDING, and shows the spinner.
	 * PlaylistManagerReceiver hides the spinner on PLAYLIST_EXPANDED or ERROR_EXPANDING. If the
	 * builder returns null, a toast is shown and the list is rebound to the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123840.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123840_PlaylistManager.class);
		Playlist pl = new PlaylistBuilder(this).setName("Audio123840/playlist_576087_608504_123840").setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
		if (pl != null) {
			Audio123840_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123840_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123840_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123840_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123840_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123840_playlist.json");
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * statusText is updated even when the view can't be found, so the text is still saved and
	 * compared by the receivers.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * The stored name wins, with OFF when none is stored. The playlist, service and OFF fallbacks
	 * apply only when the preferences object is null, because Enum.valueOf never returns null and
	 * throws for an unknown stored name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (settings != null)
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences settings = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (settings != null)
			playlistMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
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
	 * Stores the first visible row and its pixel offset from the top (0 when the list has no
	 * children) in this activity's own preferences, where refreshListAdapter reads them back. With
	 * a playlist it also stores the player state name and the current index.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * Play hands the local playlist to the service and starts its current index, or 0 without a
	 * playlist; pause and stop send the service's actions. Prev and next go through the service
	 * only while it plays this playlist; otherwise they move the local current index and redraw
	 * the list. The shuffle box toggles the shuffle mode, and the repeat box cycles OFF to
	 * ONE_TRACK to ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
				break;
			case R.id.pause:
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				break;
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				break;
			case R.id.prev:
				// isPlayingPlaylist is false when audioService is null, so the service is only
				// used here while bound.
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter bAdapter = (BaseAdapter)getListAdapter();
						if (bAdapter != null) {
							bAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter bAdapter = (BaseAdapter)getListAdapter();
						if (bAdapter != null) {
							bAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL counts as shuffle on, so a click then returns to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				break;
			case R.id.indicator_repeat_box:
				final RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				break;
			}
		}
	}

	/**
	 * The item id is the adapter position stored by onCreateContextMenu, and listOffset is added
	 * back to get the playlist index. The group id picks the action; groups 1 to 4 and 6 are added
	 * by onCreateContextMenu. Handled groups return true and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ret = false;
		// An id of -1 carries no position, so the superclass handles it.
		if (item.getItemId() != -1) {
			int index = listOffset + item.getItemId();
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					String subject = "";
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						if (ai != null) {
							// Share text comes from describeItem, falling back to listening_to
							// with the app name when the item yields nothing.
							subject = describeItem(ai);
							if (subject.length() == 0)
								subject = getString(R.string.listening_to, ActionBarHelper.getAppName(this, activeRingtoneType));
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null)
						startActivity(sendIntent);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null) {
						ai.getType().isLiveStream();
						// Track info stores the item and opens progress dialog 3, whose
						// onPrepareDialog starts the fetch.
						pendingItem = ai;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					// Groups 11 and 12 download through the bound cache service when present,
					// otherwise by starting a DOWNLOAD intent. The last argument and the AUTOPLAY
					// extra are true for 11 and false for 12. Live streams and items that are not
					// cacheable are skipped.
					if (ai != null && ai.isCacheable() && !ai.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(ai.getUri(), false, true);
						else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", ai.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null && ai.isCacheable() && !ai.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(ai.getUri(), false, false);
						else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", ai.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null)
						audioCacheService.cancelDownload(ai.getUri());
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null) {
					if (playlist != null) {
						boolean refresh = false;
						// Pause (16) and stop (17) act only when the service holds a matching
						// playlist and the chosen row is its current track; auto-play is turned
						// off first.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
							refresh = true;
						if (refresh) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						refresh = true;
					if (refresh) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				// Rewind: for the service's current track it seeks to 0. In both branches the
				// cache's stored progress for that URI is set to 0 when the cache service is
				// bound, and the list is redrawn whenever either of those happened.
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						refresh = true;
					if (refresh) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						refresh = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
						if (baseAdapter != null)
							baseAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null) {
						// Deletes through the bound cache service or, without it, by starting a
						// DELETE intent for the URI.
						if (audioCacheService != null)
							audioCacheService.deleteItem(ai.getUri());
						else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", ai.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			ret = true;
		}
		else {
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null)
				stub.setVisibility(View.GONE);
			else {
				TextView trackTitleView = (TextView)controls.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A parse failure is ignored, leaving the layout's text color.
						final int textColor = ColorParser.parseColor("#bebebe");
						trackTitleView.setTextColor(textColor);
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		View indicatorView = findViewById(R.id.indicator_shuffle_box);
		if (indicatorView != null)
			indicatorView.setOnClickListener(this);
		indicatorView = findViewById(R.id.indicator_repeat_box);
		if (indicatorView != null)
			indicatorView.setOnClickListener(this);
		// Only read while still -1; the value is then used for theming here and in onStart and for
		// the app name in share text.
		if (activeRingtoneType == -1)
			activeRingtoneType = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeAsUp = sPlaylistHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, useHomeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, activeRingtoneType);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123840_background_image);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(2134061875);

		// True when the dialog was open or a fetch was pending before recreation; it forces a
		// fresh load with max age 0 below.
		boolean wasShowingTrackInfo = false;

		if (savedInstanceState != null) {
			wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
				wasShowingTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restores the title shown before recreation.
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistSync = false;
		// While the manager is busy, a fresh start only sets the expandable flags, and the spinner
		// is shown during an expansion; the receiver applies the result. Otherwise an expandable
		// playlist is loaded, and a fixed one is built from the four resource arrays and bound at
		// once.
		if (Audio123840_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123840_track_types, R.array.Audio123840_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio123840_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123840_track_types, R.array.Audio123840_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 1000*60*60*24 = 86,400,000 ms, one day; 0 requests a fresh load.
				long maxAge = (wasShowingTrackInfo) ? 0 : 1000 * 60 * 60 * 24;
				requestPlaylistLoad(maxAge);
			}
			else {
				playlist = new PlaylistBuilder(this)
						.setName("Audio123840/playlist_576087_608504_123840")
						.addTracks(this, R.array.Audio123840_track_files, R.array.Audio123840_track_titles, 
								R.array.Audio123840_track_descriptions, R.array.Audio123840_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(getRepeatMode())
								.setOwnerClass(getClass().getName())
								.build();
				refreshListAdapter(listView);
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);

		ThemeHelper.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo ami = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = ami.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem ai = playlist.getItem(index);
			if (ai != null) {
				menu.setHeaderTitle(ai.getTitle());
				menu.add(6, ami.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && isPhoneIdle())
				menu.add(1, ami.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, ami.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, ami.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, ami.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			final DialogInterface.OnClickListener onClick = new ClickDismissListener2(this);
			final DialogInterface.OnCancelListener onCancel = new DismissFlagCancelListener(this);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, onClick)
			.setOnCancelListener(onCancel)
			.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			final DialogInterface.OnCancelListener onCancel2 = new CancelTaskListener10(this);
			progressDialog.setOnCancelListener(onCancel2);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					final String history = "share_history.xml";
					provider.setShareHistoryFileName(history);
					// The share intent is built now, so its text reflects the track at menu
					// creation.
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// When the refresh item is kept, a spinner requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshProgress();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService svc = audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		if (playbackTimer != null) {
			playbackTimer.stop();
		}
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = listOffset + position;
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch(item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			ret = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first so the rebuilt list reopens at the same row.
			savePlaybackPosition();
			expandPlaylist();
			ret = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			ret = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			ret = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			ret = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				ret = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				ret = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				ret = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			ret = true;
			break;
		default:
			break;
		}
		if (!ret)
			if (ActionBarHelper.handleOptionsItem(this, item))
				ret = true;
		if (!ret)
			ret = super.onOptionsItemSelected(item);
		return ret;
	}

	@Override
	protected void onPause() {
		// Saves the list position and player state each time the screen leaves the foreground, and
		// resets retainingConfig.
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						text.setText(trackInfoTitle);
					else
						text.setText(getString(R.string.track_has_no_title));
				}
				View headerView = null;
				View lineView = null;
				headerView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				headerView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				headerView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				headerView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
							scroller.post(new ScrollRunnable3(this, scroller));
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			AudioItem ai = pendingItem;
			if (ai != null) {
				String url = null;
				// Live streams fetch metadata from their URI unless it equals lastBadHtml, in
				// which case empty metadata is shown at once.
				if (ai.getType().isLiveStream()) {
					url = ai.getUri();
					if (isNewHtml(url)) {
						pendingItem = ai;
						final PlaybackListener3 parsedListener = new PlaybackListener3(this, ai);
						MetadataTask metadataTask = new MetadataTask(parsedListener);
						currentTask = metadataTask;
						metadataTask.execute(new String[] { url });
					}
					else
						showTrackInfo(ai, LoadedTrack.empty());
				}
				else {
					pendingItem = ai;
					final MetadataCallback2 parsedListener = new MetadataCallback2(this, ai);
					if (ai.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(parsedListener);
						currentTask = assetTask;
						try {
							String fileSpec = ai.getUri();
							// Asset URIs are opened under the playlist folder, for example folder
							// "tracks" and URI "a.mp3" give "tracks/a.mp3".
							final String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								fileSpec = folder + "/" + fileSpec;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileSpec) });
						}
						catch (IOException e) {
							// When opening fails, the task state is cleared and ShowDialogRunnable
							// is posted for the item.
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								final Runnable r = new ShowDialogRunnable(this, ai);
								uiHandler.post(r);
							}
						}
					}
					else {
						// Other items are read from their URI by StreamInfoTask.
						StreamInfoTask streamTask = new StreamInfoTask(parsedListener);
						currentTask = streamTask;
						streamTask.execute(new String[] { ai.getUri() });
					}
				}
			}
			else {
				// Without a pending item, ToastErrorRunnable is posted.
				if (uiHandler != null) {
					final Runnable r = new ToastErrorRunnable(this);
					uiHandler.post(r);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem selectedItem = shuffleMenu.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL)
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				MenuItem selectedItem = null;
				final RepeatMode repeatMode = getRepeatMode();
				int selectedItemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					selectedItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selectedItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selectedItemId = R.id.repeat_mode_all;
					break;
				}
				selectedItem = repeatMenu.findItem(selectedItemId);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123840_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED) {
				long maxAge = 1000 * 60 * 60 * 24;
				requestPlaylistLoad(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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
		// onPause sets this flag back to false.
		retainingConfig = true;
		Object state = super.onRetainNonConfigurationInstance();
		return state;
	}

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		listState = getListView().onSaveInstanceState();
		saveState.putParcelable("listState", listState);
		if (pendingItem != null)
			saveState.putParcelable("GettingTrackInfo", pendingItem);
		saveState.putString("LastBad7Html", lastBadHtml);
		saveState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is showing; otherwise onCreate restores
		// the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				saveState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		saveState.putString("TrackInfoTitle", trackInfoTitle);
		saveState.putString("TrackInfoAlbum", trackInfoAlbum);
		saveState.putString("TrackInfoArtist", trackInfoArtist);
		saveState.putString("TrackInfoYear", trackInfoYear);
		saveState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		saveState.putString("TrackInfoDescription", trackInfoDescription);
		saveState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		saveState.putBoolean("NeedRefreshAction", needRefreshAction);
		saveState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		saveState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), activeRingtoneType);
		streamType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent wakeIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			wakeIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(wakeIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// The bind result is kept, so onStop only unbinds a bind that was accepted.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123840$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio123840$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123840.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio123840$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio123840_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Also unbinds when a bind is still pending and never connected.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(playlistConnection);
			cacheBound = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	/**
	 * Prefers the service's now-playing text when it has a track, skipping the no_track
	 * placeholder, and appends the URI for remote items. Without a service track it describes the
	 * playlist's current item, and as a last resort uses listening_to with the app name. For
	 * example, text "Song" on a remote item with URI U gives listening_to("Song") followed by a
	 * space and U.
	 */
	private Intent createShareIntent() {
		String subject = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
				subject = getString(R.string.listening_to, nowPlayingText);
			AudioItem ai = audioService.getCurrentItem();
			if (ai != null && ai.isRemote())
				subject += (subject.length() > 0) ? " " + ai.getUri() : ai.getUri();
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			subject = describeItem(playlist.getCurrentItem());
		}
		if (subject.length() == 0)
			subject = getString(R.string.listening_to, ActionBarHelper.getAppName(this, activeRingtoneType));
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
		return sendIntent;
	}

	/**
	 * Before the menu is built, this only records the request so onCreateOptionsMenu can show the
	 * spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Also cancels a request still waiting for the menu.
		startProgressWhenReady = false;
	}

	void stopTimeBlink() {
		// Requires the elapsed-time view to have been looked up; it is forced visible again after
		// the timer stops.
		if (playbackTimer != null && timeCurrentView != null) {
			playbackTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (playbackTimer != null)
			playbackTimer.start();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/**
	 * Looks the bar up on every call. It is enabled only while the service plays this playlist;
	 * then it sets the maximum to the duration, sets progress and both time labels (-1 reads as
	 * 0:00) and sets the title if its view was dropped. While playing, seekUpdater is scheduled
	 * one second ahead. Each call installs a new change listener and syncs the play buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setTimeCurrent(TimeFormatter.format(progress));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int length = audioService.getDuration();
					if (length != -1)
						setTimeTotal(TimeFormatter.format(length));
					else
						setTimeTotal("0:00");
					final boolean active = audioService.isPlaying();
					// Scheduled only while playing, so a paused track's bar stays where it is.
					if (active)
						seekBar.postDelayed(seekUpdater, 1000);
				}
				else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));
				updatePlayButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}

	/**
	 * True only with a bound service and a local playlist that matches the service's playlist.
	 */
	final boolean isPlayingPlaylist() {
		boolean yes = false;
		if (audioService != null && playlist != null)
			yes = (playlist.matches(audioService.getPlaylist()));
		return yes;
	}

	/**
	 * True when there is no TelephonyManager or it reports a phone type other than
	 * PHONE_TYPE_NONE; the ringtone entry and action depend on it.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Publishes the playlist through the manager's static setCurrentPlaylist before starting the
	 * SAVE action, so it is in place when the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123840.PlaylistManager.action.SAVE", null, this, Audio123840_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123840_playlist.json");
		Audio123840_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

}
