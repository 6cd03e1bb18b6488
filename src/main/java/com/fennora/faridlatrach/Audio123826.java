/*
 * Runs a list screen for one fixed audio playlist, with play, pause, previous, next, shuffle and
 * repeat controls, a seek bar and per-track context actions. The playlist is either built straight
 * from resource arrays or, when expandable, loaded, expanded and saved as JSON by
 * Audio123826_PlaylistManager, whose results come back as broadcasts to PlaylistManagerReceiver2.
 * onStart() binds the playback and cache services and registers three receivers, and onStop()
 * undoes all of it, so everything that talks to audioService must tolerate it being null.
 * Receivers in this package read and write the package-visible fields (playlist, audioService,
 * seekBar, statusText, progressTicker) directly, and those calls all run on the main thread.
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

public class Audio123826 extends SherlockListActivity implements View.OnClickListener {
	static boolean enabled = true;

	/**
	 * Shared by all instances; onCreate() asks it whether the action bar's home button should act
	 * as "up" for the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	// themeId of current theme
	int themeId = -1;

	/**
	 * Playback service reached through audioConnection; it is null before a connection and is set
	 * back to null in onDestroy(), so callers check it before use.
	 */
	AudioService audioService;
	/**
	 * Bound in onStart() or playTrack() and unbound in onStop() whenever serviceConnected or
	 * bindRequested is set.
	 */
	private ServiceConnection audioConnection = new AltAudioServiceConnection(this);

	/**
	 * Cache service used for downloads, deletes and progress resets; onStop() sets it to null, and
	 * the context actions then fall back to sending intents.
	 */
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
	/**
	 * Holds the result of bindService(), so onStop() unbinds only when a bind actually succeeded.
	 */
	private boolean cacheBound = false;
	/**
	 * onStop() cancels and drops this task.
	 */
	private CacheSyncTask cacheSyncTask;

	// player type, read from the preferences in onStart()
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Playlist shown in the list; PlaylistManagerReceiver2 replaces it after a load or an
	 * expansion, and it is null until one of them or onCreate() sets it.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;

	/**
	 * Found lazily by setCurrentTime(); AudioServiceReceiver2 makes it visible again after
	 * stopping the progress ticker.
	 */
	TextView timeCurrent;
	private TextView timeTotal;
	/**
	 * updateControls() looks this up again on every call, and onStop() clears it, so a stale view
	 * is never reused after a restart.
	 */
	SeekBar seekBar;
	
	private ImageView backgroundImage;

	/**
	 * Cached title view; setting it to null (as playTrack() and onStop() do) makes the next
	 * updateControls() fetch the now-playing text again.
	 */
	private TextView trackTitle;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private MenuItem refreshItem;
	/**
	 * One Toast is reused, so a quick series of messages replaces the text instead of queueing
	 * several toasts.
	 */
	private Toast toast = null;

	/**
	 * Each receiver is registered in onStart() only while its field is null and unregistered and
	 * cleared in onStop(), which keeps it from being registered twice.
	 */
	private PlaylistManagerReceiver2 playlistManagerReceiver;
	private AudioServiceReceiver2 audioServiceReceiver;
	private SetRingtoneReceiver2 setRingtoneReceiver;

	/**
	 * Set true in onRetainNonConfigurationInstance() and reset to false in onPause().
	 */
	private boolean retainingInstance;
	/**
	 * serviceConnected and bindRequested together keep onStart() and playTrack() from binding
	 * twice; onStop() clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	/**
	 * Display rotation recorded at the end of onCreate(); -1 until then.
	 */
	private int rotation = -1;

	/**
	 * When true, the options menu keeps the refresh item; it is set for expandable playlists and
	 * survives restarts through the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a showProgress() request made before the refresh menu item existed, so
	 * onCreateOptionsMenu() can start the spinner once the item is created.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True when the track resources describe a playlist that must be expanded by the playlist
	 * manager; this drives loading in onCreate(), onRestart() and saving in onStop().
	 */
	private boolean playlistExpandable;

	/**
	 * Added to adapter positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * List scroll state taken in onSaveInstanceState(), read back in onRestoreInstanceState() and
	 * applied once in onResume().
	 */
	private Parcelable listState;

	/**
	 * Dialog IDs passed to showDialog() and switched on in onCreateDialog() and onPrepareDialog().
	 */
	protected static final int DIALOG_ABOUT = 0;
	protected static final int DIALOG_TRACK_INFO = 2;
	protected static final int DIALOG_GETTING_TRACK_INFO = 3;

	// track info shown in the track info dialog
	private View trackInfoView;
	/**
	 * Read in onPrepareDialog() to decide whether the track info views are filled; it is saved and
	 * restored with the instance state.
	 */
	boolean showingTrackInfo;
	/**
	 * Text shown in the track info dialog; setTrackInfo() fills these fields and
	 * onSaveInstanceState() keeps them across restarts.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState() and restored as the
	 * dialog is prepared.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; when non-null it is saved as "GettingTrackInfo", and a
	 * restored value makes onCreate() load the playlist with a zero age limit.
	 */
	AudioItem trackInfoItem;
	/**
	 * Background task fetching track info; postTrackInfo() forgets it on completion and
	 * onDestroy() cancels it.
	 */
	TrackInfoTask2 trackInfoTask;
	/**
	 * URI of the last stream whose metadata read failed; isNewHtml() checks it so that stream is
	 * not asked again. volatile makes a write from another thread visible here.
	 */
	volatile String lastBadHtml;

	/**
	 * Last text passed to setTrackTitle(), kept even when the title view is missing so it can be
	 * saved and shown again after a restart.
	 */
	String statusText;
	/**
	 * When set, updateList() starts track 0 if the service is idle or paused on another playlist.
	 * It is cleared only after that check has run with both a playlist and a service.
	 */
	boolean pendingSync;
	boolean cacheConnected = false;

	/**
	 * Feature switches, all true here, that decide which context menu entries exist and whether
	 * their actions run.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	// Handler used to keep calls on correct thread
	private final Handler handler = new Handler();

	/**
	 * Describe an audio item for sharing: title with its details in parentheses,
	 * or the item's URI when it has no title.
	 * 
	 * @param item
	 *            audio item to describe
	 * @return String containing description
	 */
	private String describeItem(AudioItem item) {
		// The result is built up from the title and its details. For example, title "Song", artist
		// "A" and year "1999" give "Song (A, 1999)".
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if ((description != null) && (description.length() > 0)) {
				String property = item.getArtist();
				String type = item.getAlbum();
				String audience = item.getYear();

				boolean hasProperty = (property != null) && (property.length() > 0);
				boolean hasType = (type != null) && (type.length() > 0);
				boolean hasAudience = (audience != null) && (audience.length() > 0);

				// Details are joined with ", " in artist, album, year order, and empty ones are
				// skipped; album "B" with year "1999" and no artist gives "Song (B, 1999)".
				if (hasProperty || hasType || hasAudience) {
					description += " (";

					if (hasProperty) {
						description += property;

						if (hasType) {
							description += ", " + type;
						}
						if (hasAudience) {
							description += ", " + audience;
						}
					} else if (hasType) {
						description += type;

						if (hasAudience) {
							description += ", " + audience;
						}
					} else if (hasAudience) {
						description += audience;
					}

					description += ")";
				}

				// For a remote item the URI is appended after a space, so the shared text points
				// at the stream.
				if (item.isRemote()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				// An item without a title is described by its URI alone, or by an empty string if
				// it has no URI either.
				String filename = item.getUri();
				if ((filename != null) && (filename.length() > 0)) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		}

		// A non-empty description is wrapped in the listening_to format; an empty one, a null item
		// included, stays empty.
		description = (description.length() == 0) ? "" : getString(R.string.listening_to, description);

		return description;
	}

	/**
	 * Set ringtone, notification sound, or alarm sound.
	 * 
	 * @param position
	 *            Position of audio item in playlist
	 * @param ringtoneType
	 *            Type of sound (RingtoneManager.TYPE_RINGTONE,
	 *            RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM)
	 */
	private void setRingtone(int position, int ringtoneType) {
		// Checks are made in order (external storage mounted, playlist present, valid item, not a
		// live stream, phone present for ringtones), and each failure shows its own toast.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			// An out-of-range position gives null and the "could not get selected item" toast
			// instead of an exception.
			AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

			if (item != null) {
				if (item.getType().isLiveStream()) {
					// live streams can't be used as sounds
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
				} else if (!hasPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
					// no ringtones on devices without a phone
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					// The actual work runs in SetRingtoneService. Its success and error broadcasts
					// reach SetRingtoneReceiver2, which is registered in onStart().
					Intent intent = new Intent(this, SetRingtoneService.class);
					// The item, the playlist folder and the sound type travel as extras so the
					// service can find the file and apply it.
					intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Load playlist from JSON file in background thread.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// load playlist in background thread
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123826.PlaylistManager.action.LOAD", null, this,
				Audio123826_PlaylistManager.class);
		// The manager reads the playlist from this JSON file unless it is older than maxAgeMillis;
		// onCreate() passes one day (86,400,000 ms), or 0 while track info is shown or being
		// fetched.
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123826_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The first call creates the adapter and later calls only swap its playlist. Afterwards the
	 * scroll position saved by savePosition() is restored, and a pending sync is resolved. A null
	 * list view skips all of this.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio123826));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// restore saved list position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Keys written by savePosition(); for example, index 5 with top -20 puts row 5
				// twenty pixels above the list's top edge.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingSync && (playlist != null) && (audioService != null)) {
				boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());

				// Track 0 starts only when the service is idle or paused on a different playlist,
				// so playback already running on this list is not restarted.
				if (audioService.isIdle() ||
						(audioService.isPaused() && !isPlaying)) {
					playTrack(0);
				}

				pendingSync = false;
			}
		}
	}

	/**
	 * Fill the track info fields from the item and the stream metadata.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		// LoadedTrack.empty() is compared by identity. With that value or null only the item title
		// is used and the stream section stays empty.
		if ((loadedTrack != null) && (loadedTrack != LoadedTrack.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (loadedTrack.getSongTitle().length() > 0) {
				// A known song title goes under the item title after a blank line; for example,
				// "Radio" and "Tune" give "Radio", an empty line, then "Tune".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline (any non-zero status counts as online), current
			// and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							loadedTrack.getCurrentListeners(), loadedTrack.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							loadedTrack.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							loadedTrack.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, loadedTrack.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog() hides those rows for
		// items filled in here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Called when a background fetch finishes; the UI work is posted through handler so it runs on
	 * the thread that created the activity.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack loaded) {

		// forget the active task
		trackInfoTask = null;
		trackInfoItem = null;

		if (handler != null) {
			handler.post(new AltPlaylistTrackLoader(this, item, loaded));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" icon; a missing view is skipped.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * The mode is applied to both the activity's playlist and the service's playlist, then shown,
	 * stored and announced.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);

			if (playlistMode == PlaylistMode.SHUFFLE) {
				// The service playlist is reshuffled only when the local list is missing or its
				// order differs, so a list the service shares is not shuffled twice.
				if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);

		// Stored under PLAYLIST_MODE so getPlaylistMode() and later launches read it back;
		// commit() writes synchronously.
		SharedPreferences sprefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (sprefs != null) {
			SharedPreferences.Editor editor = sprefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Each RepeatMode has its own icon, and unexpected values show the "off" icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern as setPlaylistMode(): update the service, then the playlist, then the icon, the
	 * stored preference and the optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences sprefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				MODE_PRIVATE);
		if (sprefs != null) {
			SharedPreferences.Editor editor = sprefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The pause button appears only while audio plays from this activity's playlist; if the
	 * service plays another playlist, this screen shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isThisList = isPlaying && isPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isThisList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isThisList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Check whether the given URI has already been downloaded to the cache.
	 */
	boolean isFileCached(String uri) {
		// Returns false with no bound cache service or an empty URI; otherwise it checks whether
		// the file at the service's cache path exists.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Returns false for null and for the URI that last failed, and true for anything else.
	 */
	boolean isNewHtml(String html) {
		boolean isNew = ((html != null) && !html.equals(lastBadHtml));
		return isNew;
	}

	/**
	 * Play the selected track.
	 * 
	 * @param position
	 *            Position of track in playlist
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if ((item != null) && (audioService != null)) {
			// The service gets this playlist before the play intent, so TRACK_INDEX refers to the
			// right list.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
			startService(intent);

			// Clearing the title view makes updateControls() fetch the new now-playing text.
			trackTitle = null;

			// Before the first connection the same play intent is used to bind; otherwise the
			// controls refresh at once.
			if (!serviceConnected) {
				// bind to the service
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}

	/**
	 * Bring the audio service's playlist in line with a newly loaded playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Moves the service onto newPlaylist while keeping its current track and player state. If
		// the service plays a playlist that matches neither the old nor the new one, nothing
		// changes.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Prepares Playlist for the isSameAs() comparisons that follow.
				Playlist.prepareComparison();
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}

					// see if we're playing a track from the new playlist.
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only if its item matches what is playing;
					// otherwise the current item is looked up in the new list, first as an item
					// and then by URI.
					if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index that was not found (-1) leaves the new playlist's current index as
					// it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The service's state (for example playing or paused) is copied so the new list
				// shows the right row status.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Empty or null messages are ignored; the shared Toast's text is replaced and shown again.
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

	/**
	 * Only the three RingtoneManager sound types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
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
	 * The view is looked up once and then reused; if it is missing, the call does nothing.
	 */
	private void setTotalTime(String totalTime) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}

	final void setCurrentTime(String currentTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTime);
		}
	}

	/**
	 * Expand the playlist in a background service.
	 */
	final void expandPlaylist() {
		// The built playlist is an empty shell handed to the manager as the current playlist; the
		// manager fills it from the resource arrays named in the extras and saves it to JSON
		// afterwards. A spinner runs until PLAYLIST_EXPANDED or an error broadcast hides it.
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123826.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio123826_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist aPlaylist = builder.setName("Audio123826/playlist_576087_608504_123826")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(this.getClass().getName())
				.build();
		if (aPlaylist != null) {
			Audio123826_PlaylistManager.setCurrentPlaylist(aPlaylist);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123826_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123826_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123826_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123826_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123826_playlist.json");
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	final void setTrackTitle(String name) {
		// statusText is updated even if the view cannot be found, so the text survives into the
		// saved state.
		statusText = name;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(name);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences sprefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				MODE_PRIVATE);
		if (sprefs != null) {
			// The stored name defaults to OFF; a name that does not match a RepeatMode makes
			// valueOf() throw IllegalArgumentException.
			repeatMode = RepeatMode.valueOf(sprefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// The playlist, then the service, then OFF are consulted only when no preferences object
		// was returned.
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

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		SharedPreferences sprefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				MODE_PRIVATE);
		if (sprefs != null) {
			// Same lookup as getRepeatMode(): stored PLAYLIST_MODE, defaulting to SEQUENTIAL, with
			// the same fallbacks.
			playlistMode = PlaylistMode.valueOf(sprefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its pixel offset under activity-private preferences, along
	 * with the playlist's player state and current track; updateList() reads the first two back.
	 */
	private void savePosition() {
		// save list position
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no child views (an empty list) the offset is 0.
		int top = (view == null ? 0 : view.getTop());

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * True whenever the service holds a playlist equivalent to this one, whether it is playing,
	 * paused or stopped.
	 */
	final boolean isPlaylistPlaying() {
		return ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())));
	}

	/**
	 * Assumes a phone unless the telephony manager reports PHONE_TYPE_NONE; a missing manager also
	 * counts as a phone.
	 */
	private boolean hasPhone() {
		boolean hasPhone = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if ((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			hasPhone = false;
		}
		return hasPhone;
	}

	/* Creates the intent for the share button */
	private Intent createShareIntent() {
		// Prefers the service's now-playing text (ignoring the no_track placeholder) plus the URI
		// of a remote item, then falls back to the playlist's current item, then to the app name.
		String description = "";

		if (audioService != null && audioService.hasTrack()) {
			String track = audioService.getNowPlayingText();
			if ((track != null) && (track.length() > 0) && !track.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, track);
			}

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isRemote()) {
				if ((description != null) && (description.length() > 0)) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();

			description = describeItem(item);
		}

		if (description.length() == 0) {
			String appName = ActionBarHelper.getAppName(Audio123826.this, themeId);
			description = getString(R.string.listening_to, appName);
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu()
	 * applies it.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears the deferred request too, so a later menu creation does not start a spinner.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	final void updateControls() {
		// Looked up again each time because onStop() clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// Seeking is enabled only while the service plays from this playlist; otherwise the
			// bar is disabled.
			if ((audioService != null) && isPlaylistPlaying()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();

					seekBar.setMax(duration);
					if (trackTitle == null) {
						String track = audioService.getNowPlayingText();
						setTrackTitle(track);
					}

					int currentTime = audioService.getPosition();
					// The service reports -1 when the position is unknown, and the UI then shows 0
					// and "0:00"; the total time is handled the same way.
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}

					// The progress updater is scheduled one second ahead only while audio is
					// actually playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Save playlist to JSON file in background thread.
	 */
	final void savePlaylist() {
		// save playlist in background thread
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123826.PlaylistManager.action.SAVE", null, this,
				Audio123826_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123826_playlist.json");
		Audio123826_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager is told about the back press before the activity finishes.
		AdManager.onActivityCheck(Audio123826.this);
		super.onBackPressed();
	}

	/**
	 * Handle clicks from buttons
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			switch (id) {
			// Play re-sends the playlist's current index, or 0 when there is no playlist, after
			// the service has been given this playlist.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.prev:
				// If the service plays this playlist, it moves the track; otherwise only the local
				// cursor moves and the rows are redrawn.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.next:
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.indicator_shuffle_box:
				// Toggles between sequential and shuffle using the stored mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box:
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing each new mode.
				switch (getRepeatMode()) {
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
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		// onCreateContextMenu() uses the adapter position as the item ID and an operation code as
		// the group ID; an ID of -1 goes to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			// The item ID is the list position; the group ID identifies the operation.
			index += listOffset;
			handled = true;

			switch (item.getGroupId()) {
			// Groups 1 to 4 and 6 come from onCreateContextMenu(); the remaining codes act on the
			// same index in the same way.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null) {
							String description = describeItem(audioItem);
							if (description.length() == 0) {
								String appName = ActionBarHelper.getAppName(Audio123826.this, themeId);
								description = getString(R.string.listening_to, appName);
							}

							// Shares this row's description, or the app name when the item gives
							// no text, as plain text.
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();

						// the info is fetched in onPrepareDialog() while the progress dialog shows
						trackInfoItem = audioItem;

						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			case 11:
				// download the item to the cache, then play it
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							// The third argument matches the AUTOPLAY extra used when the service
							// is not bound: true here, false for group 12.
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							// Without a bound cache service the same request is sent as an intent,
							// which starts the service.
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				// download the item to the cache without playing it
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				// cancel download in progress
				if ((playlist != null) && (cacheService != null)) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14:
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			case 16:
				// pause playback
				if ((audioService != null) && (playlist != null)) {
					// Pause and stop act only when the chosen row is the service's current track
					// on this playlist.
					boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
					boolean isThisTrack = isPlaylist && playlist.isCurrentIndex(index);

					if (isThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 17:
				// stop playback
				if ((audioService != null) && (playlist != null)) {
					boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
					boolean isThisTrack = isPlaylist && playlist.isCurrentIndex(index);

					if (isThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 18:
				// reset to the beginning
				if ((audioService != null) && (playlist != null)) {
					boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
					boolean isThisTrack = isPlaylist && playlist.isCurrentIndex(index);

					boolean playlistChanged = false;
					// Resetting the playing track seeks to 0 and clears its saved cache progress;
					// for any other row only the cache progress is cleared, and only when the
					// cache service is bound.
					if (isThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}

						playlistChanged = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);

						playlistChanged = true;
					}

					if (playlistChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// delete the cached item
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							// service isn't bound, so send it the request
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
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
	 * Set up the views and action bar, restore the saved state and load the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the views, restores the saved state, then either starts a playlist load or builds
		// the playlist directly.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		{
			// The music controls are inflated into the stub; if inflation returns no view, the
			// stub is hidden.
			ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
			if (viewStub != null) {
				viewStub.setLayoutResource(R.layout.music_controls);
				viewStub.setInflatedId(-1);
				View view = viewStub.inflate();
				if (view != null) {
					TextView shoutcastTitle = (TextView) view.findViewById(R.id.track_title);
					if (shoutcastTitle != null) {
						try {
							// A color that cannot be parsed throws IllegalArgumentException, which
							// is ignored and leaves the layout's own color.
							shoutcastTitle.setTextColor(ColorParser.parseColor("#bebebe"));
						} catch (IllegalArgumentException e) {
						}
					}
				} else {
					viewStub.setVisibility(View.GONE);
				}
			}
		}

		// add listeners so buttons work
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

		{
			View shuffleBox = findViewById(R.id.indicator_shuffle_box);
			if (shuffleBox != null) {
				shuffleBox.setOnClickListener(this);
			}
		}

		{
			View repeatBox = findViewById(R.id.indicator_repeat_box);
			if (repeatBox != null) {
				repeatBox.setOnClickListener(this);
			}
		}

		// The theme ID is resolved once and reused by onStart() and the share fallback.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		// Set up the action bar
		{
			ActionBar actionBar = this.getSupportActionBar();
			if (actionBar != null) {
				ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
				ActionBarHelper.applyTheme(this, actionBar, themeId);
			}
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123826_background_image);
		}
		
		{
			View backgroundFrosting = findViewById(R.id.background_frosting);
			if (backgroundFrosting != null) {
				// color 0x333333 with alpha 0x7F
				backgroundFrosting.setBackgroundColor(0x7F333333);
			}
		}
		
		// restore state
		boolean restoredTrackInfoState = false;
		// Restores the track info dialog fields, the title text and the progress and refresh flags
		// saved in onSaveInstanceState().
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String lastBadHtmlMessage = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restoredTrackInfoState = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSync = false;

		// load the playlist unless the playlist manager is already working on it
		if (!Audio123826_PlaylistManager.isLoadingOrExpanding(this)) {
			// An expandable playlist comes from the manager; a restored track info request passes
			// a zero age limit instead of one day.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123826_track_types, R.array.Audio123826_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(((showingTrackInfo == false) && (restoredTrackInfoState == false)) ? (24 * 60 * 60 * 1000) : 0);
			} else {
				// A playlist that is not expandable is built directly from the resource arrays,
				// using the stored modes.
				playlist = new PlaylistBuilder(this)
						.setName("Audio123826/playlist_576087_608504_123826")
						.addTracks(this, R.array.Audio123826_track_files,
								R.array.Audio123826_track_titles,
								R.array.Audio123826_track_descriptions,
								R.array.Audio123826_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(this.getClass().getName())
						.build();

				updateList(listView);
			}
		} else {
			// While the manager is busy, a fresh start computes the expandable flags here, whereas
			// a restart takes them from the saved state.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio123826_track_types,
						R.array.Audio123826_track_files);
			}
			// The spinner is shown only for an expansion in progress, not for a plain load.
			if (Audio123826_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// volume keys control the media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// remember the current rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Stores the current display rotation in the rotation field.
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Create context menu for list
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast relies on the list view being the only view registered for a context menu.
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = adapterInfo.position;
		index += listOffset;

		// Menu items carry the adapter position as their ID, and onContextItemSelected() adds
		// listOffset to it again.
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				String title = audioItem.getTitle();
				menu.setHeaderTitle(title);

				// Track info is offered only when the row has an item; the sound and share entries
				// follow their feature flags.
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone; the other sound types do not.
			if (ringtoneEnabled && hasPhone()) {
				menu.add(1, adapterInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {
		case DIALOG_ABOUT: {
			return AboutDialogFactory.createAboutDialog(this);
		}

		case DIALOG_TRACK_INFO: {
			LayoutInflater factory = LayoutInflater.from(this);
			int layoutId = R.layout.audio_track_info;
			// The view is kept so onPrepareDialog() and onSaveInstanceState() can reach its fields
			// and scroll view.
			trackInfoView = factory.inflate(layoutId, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView);
			AlertDialog.Builder button = builder.setPositiveButton(android.R.string.ok, new DialogClickListener3(this));
			button.setOnCancelListener(new DialogCancelListener2(this));
			return button.create();
		}

		case DIALOG_GETTING_TRACK_INFO: {
			// Indeterminate progress shown while onPrepareDialog() fetches track info; cancelling
			// it goes to CancelTaskListener4.
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new CancelTaskListener4(this));
			return dialog;
		}
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Create the menu items for the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built from the current state when the menu is created.
		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {

				// Fetch and store ShareActionProvider
				ShareActionProvider share = (ShareActionProvider) menuItem.getActionProvider();
				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");

					Intent intent = createShareIntent();
					share.setShareIntent(intent);
				}
			}
		} else {
			// remove the share menu
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshItem is kept only when the refresh action is wanted, and a spinner requested
		// earlier is started now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady == true) {
				showProgress();
			}
		} else {
			refreshItem = null;

			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handle destroying the activity
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		// Stops the ticker and cancels any track info fetch so neither outlives the activity.
		if (progressTicker != null) {
			progressTicker.stop();
		}

		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		audioService = null;

		// Clearing the drawables lets the background bitmap be released with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Handle clicks from list items
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// The row position plus listOffset gives the playlist index; negative results are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Handle clicks from the options menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first so updateList() can put the list back after the
			// expansion.
			savePosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent intent = createShareIntent();
			handled = true;
			startActivity(intent);
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat mode changes from the menu apply only when a playlist exists.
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Items not handled here go to ActionBarHelper and then to the superclass.
		return handled ? true : ActionBarHelper.handleOptionsItem(this, item) ? true : super
				.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();
		// Saves the list position and playlist state each time the activity leaves the foreground.
		savePosition();

		retainingInstance = false;
	}

	/**
	 * Called just before a dialog is displayed
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fills the track info views from the trackInfo fields; each optional section (artist,
		// album, year, stream data, description) is hidden when its text is empty.
		if (id == DIALOG_TRACK_INFO) {
			// fill all the views with the appropriate data.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				// Show artist only if present
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}

				// Show album only if present
				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}

				// Show year only if present
				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}

				// Show Shoutcast data only if present
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}

				// Show description if present
				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);

				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting the scroll lets the restore happen after layout, when the
							// scroll view has its content height.
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
						}
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Each time the progress dialog is prepared, a background fetch for trackInfoItem
			// starts; the result arrives through postTrackInfo() or the callback.
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;

				if (trackInfoItem.getType().isLiveStream()) {
					// read the stream metadata in the background,
					// unless the last attempt for this stream failed
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						MetadataTask task = new MetadataTask(new PlaybackErrorListener(this, item));
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						// already checked last HTML and it errored out - process as an error
						LoadedTrack loadedTrack = LoadedTrack.empty();
						postTrackInfo(item, loadedTrack);
					}
				} else {
					trackInfoItem = item;

					TrackInfoCallback3 cb = new TrackInfoCallback3(this, item);

					if (item.isAsset()) {
						// Asset file - open the file descriptor and get the info
						// on background thread.
						AssetInfoTask task = new AssetInfoTask(cb);
						trackInfoTask = task;

						try {
							String path = item.getUri();
							if (playlist == null) {
								throw new IOException("No playlist");
							}
							String playlistFolder = playlist.getFolder();

							String fullPath;
							// Assets are opened relative to the playlist folder; for example
							// folder "a" and URI "b.mp3" open "a/b.mp3".
							if ((playlistFolder == null) || "".equals(playlistFolder)) {
								fullPath = path;
							} else {
								fullPath = playlistFolder + "/" + path;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(fullPath);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							Runnable r = new TrackInfoUpdater(this, item);
							if (handler != null) {
								handler.post(r);
							}
						}
					} else {
						// get the info in a background thread
						StreamInfoTask task = new StreamInfoTask(cb);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to fetch, an error toast is posted.
				Runnable r = new TrackInfoErrorToast(this);
				if (handler != null) {
					handler.post(r);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (modeMenuItem != null) {
			SubMenu shuffleSubmenu = modeMenuItem.getSubMenu();
			if (shuffleSubmenu != null) {
				// Checks the submenu entry that matches the stored mode before the menu is shown.
				int id = (getPlaylistMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem item = shuffleSubmenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		modeMenuItem = menu.findItem(R.id.repeat_mode);
		if (modeMenuItem != null) {
			SubMenu repeatSubmenu = modeMenuItem.getSubMenu();
			if (repeatSubmenu != null) {
				MenuItem item = null;
				int id;
				switch (getRepeatMode()) {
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

				item = repeatSubmenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handle restarting the activity
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// For expandable playlists, an EXPANDED status leads to a new expansion, and a SAVED
		// status reloads the JSON with a one-day age limit.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123826_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	/**
	 * Restore saved state of the activity
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		// Kept until onResume(), where it is applied to the list view.
		listState = inState.getParcelable("listState");
	}

	/**
	 * Handle resuming the activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The state is applied once and then dropped, so later resumes keep the user's scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Save state of the activity
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list position
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// save state
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is saved only while it is showing.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Handle starting the activity
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The player type preference is read on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		// connect to service and bind
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Registers receivers for playback state, position, title, track and error broadcasts,
		// ringtone results and playlist manager results; all are removed in onStop().
		if (audioServiceReceiver == null) {
			// add broadcast receiver to detect changes in the Audio Service's playback state.
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver2(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver2(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// add broadcast receiver to detect when the playlist is loaded
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123826.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver2(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the controls up to date with any service already bound.
		updateControls();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// save the playlist, which has already been updated by now
		if (playlistExpandable && !Audio123826_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// The audio service is unbound even if only a bind was requested, and both flags are
		// reset.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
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
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping these cached views makes the next start look them up again.
		trackTitle = null;
		seekBar = null;

		hideProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	boolean showingBuffersMessage;

	/**
	 * Posted one second ahead by updateControls() while audio plays.
	 */
	Runnable progressUpdater = new AltProgressUpdateRunnable(this);

	/**
	 * Started when playback pauses and stopped on other states and in onDestroy().
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new AltBlinkRunnable(this));

}
