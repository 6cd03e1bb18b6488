/*
 * Runs the list screen for one fixed audio playlist and drives a bound AudioService through
 * start-service intents. Broadcasts reach three registered receivers, which keep the seek bar,
 * time labels, title and play/pause buttons in step. The playlist comes from resource arrays: it
 * is built directly, or loaded and expanded by Audio123716_PlaylistManager, which returns results
 * through a static current playlist plus broadcasts. onStart binds the services and registers
 * receivers and onStop undoes this, so those fields are only usable between the two. Shuffle and
 * repeat modes persist in shared preferences and are pushed into both playlists.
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
import android.view.ViewGroup;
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

public class Audio123716 extends SherlockListActivity implements View.OnClickListener {
	
	static boolean hasStarted = true;
	
	/**
	 * Shared by all instances; decides whether the action bar on the list screen shows the
	 * home-as-up affordance.
	 */
	private static HomeAsUpHelper actionBarStyler = new HomeAsUpHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it also picks the app
	 * name used in fallback share text.
	 */
	int themeIndex = -1;

	/**
	 * Re-read from preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * One Toast is reused, so quick shuffle or repeat changes replace the shown message instead of
	 * queuing several.
	 */
	private Toast toast = null;
	
	/**
	 * The activity's own track list, possibly null until a build, load or expansion finishes.
	 * matches against the service's playlist decides whether this screen controls playback.
	 */
	Playlist playlist;
	
	/**
	 * When set, refreshListAdapter starts track 0 if the service is idle, or paused on another
	 * list, and then clears the flag; onCreate resets it to false.
	 */
	boolean needsPlaylistSync;
	
	/**
	 * True when the track resources must be expanded through the playlist manager. In that case
	 * the refresh action is shown, the list is saved on stop and it is reloaded or re-expanded on
	 * restart.
	 */
	private boolean playlistExpandable;
	
	private boolean retainingInstance;
	
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	private View trackInfoView;
	
	/**
	 * Non-null only while the menu holds a refresh item, which is only for expandable playlists.
	 */
	private MenuItem refreshMenuItem;
	
	private boolean needRefreshAction;
	
	/**
	 * Records a spinner request made before the menu existed, so onCreateOptionsMenu can show it
	 * later; it is kept across recreation.
	 */
	private boolean progressPending;
	
	/**
	 * List scroll state taken in onSaveInstanceState, restored from the bundle in
	 * onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	/**
	 * Compared by isNewMetadata against a live stream's URI; saved and restored across recreation.
	 */
	volatile String lastMetadataText;
	
	/**
	 * The track info fields hold what the info dialog displays. setTrackInfo fills them and
	 * onPrepareDialog shows each non-empty one. All of them are kept across recreation.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * Whether the info dialog is up. After recreation it selects a zero max age for the playlist
	 * load and decides whether the dialog's scroll offset is saved.
	 */
	boolean showingTrackInfo;

	int trackInfoScrollY;
	
	boolean cacheConnected;
	
	/**
	 * The running info lookup; postTrackInfo clears it and onDestroy cancels it.
	 */
	TrackInfoTask2 trackInfoTask;
	
	/**
	 * Item whose info was requested. It is set before showDialog(3), read by onPrepareDialog and
	 * saved across recreation so the lookup can restart. It is cleared when a result is posted.
	 */
	AudioItem pendingItem;
	
	/**
	 * Null while unbound and after onDestroy, so every use checks it first.
	 */
	AudioService audioService;
	
	boolean serviceBound = false;
	
	/**
	 * Marks a bindService call already made. onStart and playTrack use it to avoid binding twice,
	 * and onStop unbinds when either this or serviceBound is set.
	 */
	private boolean serviceBindRequested = false;
	
	private Audio123716$AudioServiceReceiver audioServiceReceiver;
	
	private Audio123716$SetRingtoneReceiver ringtoneReceiver;
	
	PlaylistLoader playlistLoader;
	
	AudioCacheService cacheService;
	
	private Audio123716$PlaylistManagerReceiver playlistManagerReceiver;
	
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	
	private boolean shareMenuEnabled = true;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask18 metadataTask;
	
	boolean debugLogging = false;
	
	/**
	 * Offset from list positions to playlist indices; a private field with no assignment, so it
	 * holds 0.
	 */
	private int positionOffset;	
	
	private ImageView backgroundImage;
	
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no-track string to
	 * decide when to blank the title, and it is saved across recreation.
	 */
	String statusText;
	
	/**
	 * seekBar, currentTimeView and the views below are looked up on first use. onStop clears
	 * seekBar and trackTitleView, so they are found again after a restart.
	 */
	SeekBar seekBar;
	
	TextView currentTimeView;
	
	private TextView totalTimeView;
	
	private TextView trackTitleView;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted by the
	 * info lookups run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	
	private int lastRotation = -1;

	/**
	 * Each connection is handed this activity. bindService and unbindService must be given these
	 * same instances, which is why they are fields.
	 */
	private ServiceConnection audioServiceConnection = new AlternateAudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new AlternateCacheServiceConnection(this);
	/**
	 * Holds bindService's result, so onStop unbinds only a binding that was accepted.
	 */
	private boolean cacheBound = false;
	
	/**
	 * Runs the blink runnable; started while paused and stopped on the other states and in
	 * onDestroy.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new AlternateBlinkRunnable(this));
	
	/**
	 * Posted on the seek bar one second after an update, and only while the service is playing.
	 */
	Runnable seekBarUpdater = new AlternateProgressUpdateRunnable(this);

	/**
	 * Builds the now-playing text for an item: the title, then the non-empty album, artist and
	 * year in parentheses separated by commas, then the URI for remote items. With no title, the
	 * URI alone is used. For example, title "Song" with artist "Ann" and no album or year gives
	 * "Song (Ann)" inside the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String desc = "";
		if (audioItem != null) {
			desc = audioItem.getTitle();
			if (desc == null || desc.length() <= 0) {
				desc = audioItem.getUri();
				if (desc == null || desc.length() <= 0) {
					desc = "";
				} else {
					desc = audioItem.getUri();
				}
			} else {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					desc += " (";
					if (hasAlbum) {
						desc += album;
						if (hasArtist) {
							desc += ", " + artist;
						}
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasArtist) {
						desc += artist;
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasYear) {
						desc += year;
					}
					desc += ")";
				}
				if (audioItem.isRemote()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += audioItem.getUri();
				}
			}
		}
		// Only a non-empty text is wrapped; callers check for "" to substitute the app-name
		// fallback.
		return (desc.length() > 0) ? getString(R.string.listening_to, desc) : "";
	}

	/**
	 * Maps a RingtoneManager type to its display label. Any other value throws, so callers must
	 * pass one of the three constants.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Hands an item, its folder and the sound type to SetRingtoneService; the outcome returns as a
	 * broadcast to SetRingtoneReceiver. The checks run in order: external storage mounted,
	 * playlist present, valid index, not a live stream, and a phone radio for the ringtone type.
	 * Each failure shows its own toast instead.
	 */
	private void setItemAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(Audio123716.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (hasPhoneRadio() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(Audio123716.this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(Audio123716.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Audio123716.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio123716.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audio123716.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis through; the
	 * reply reaches PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123716.PlaylistManager.action.LOAD", null,
				Audio123716.this, Audio123716_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", Audio123716.PLAYLIST_FILENAME);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the current playlist into it. It
	 * then restores the scroll saved by savePositionState. A null list view skips everything.
	 */
	void refreshListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio123716.this, playlist, R.layout.audio_list_row_audio123716));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// Saved values default to 0, which scrolls to the top when nothing was stored.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsPlaylistSync && playlist != null && audioService != null) {
				/* determine whether the service is playing this playlist */
				boolean itemIsInPlaylist = playlist.matches(audioService.getPlaylist());
				// An idle service, or one paused on a different list, is switched to the first
				// track here; a service busy with another list is left alone.
				if (audioService.isIdle() || (audioService.isPaused() && !itemIsInPlaylist)) {
					/* Use new playlist, first item */
					playTrack(0);
				}
				// Cleared whether or not playback started, so the sync happens once per request.
				needsPlaylistSync = false;
			}
		}
	}

	/* Copies the item and its stream metadata into the track info fields. */
	void setTrackInfo(AudioItem audioItem, LoadedTrack metadata) {
		// LoadedTrack.empty() is compared by identity, so only a real lookup result adds the song
		// title and listener statistics.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The stream's current song goes under the item title after one blank line.
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// A status of 0 reads as offline and any other value as online.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared in every case, which hides those dialog sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * False when the cache service is unbound or the URI is null or empty; otherwise true only
	 * when the cache file path exists on disk.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * A null value never counts as new.
	 */
	boolean isNewMetadata(String metadata) {
		return metadata != null && !metadata.equals(lastMetadataText);
	}

	/**
	 * Clears the finished task and the pending item, then posts the result runnable to the
	 * main-thread handler so the dialog update runs on the UI thread.
	 */
	void postTrackInfo(final AudioItem audioItem, final LoadedTrack loadedTrack) {
		/* finished load track task, so set to null */
		trackInfoTask = null;
		pendingItem = null;
		if (mainHandler != null) {
			mainHandler.post(new AlternatePlayTrackRunnable(Audio123716.this, audioItem, loadedTrack));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIcon(PlaylistMode shuffleMode) {
		ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch(shuffleMode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's playlist and shuffles each
	 * one when the mode is SHUFFLE. It then updates the icon, saves the mode and shows the message
	 * if one was given.
	 */
	private void applyShuffleMode(PlaylistMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				boolean shuffle = true;
				if (playlist != null) {
					// The service's list is shuffled only when its order differs from the local
					// list's.
					if (audioPlaylist.hasSameOrder(playlist)) {
						shuffle = false;
					}
				}
				if (shuffle) {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(shuffleMode);
		SharedPreferences state = getSharedPreferences(Audio123716.PREFS_NAME, 0);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString(Audio123716.PREF_PLAYLIST_MODE, shuffleMode.name());
				// commit writes synchronously, so getShuffleMode reads the new value straight
				// away.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Returns the saved mode, or SEQUENTIAL when none is stored. valueOf throws if the stored name
	 * is not a PlaylistMode constant. The playlist and service fallbacks run only when no
	 * preferences object is returned.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences state = getSharedPreferences(Audio123716.PREFS_NAME, 0);
		if (state != null) {
			mode = PlaylistMode.valueOf(state.getString(Audio123716.PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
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

	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch(repeatMode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Repeat is set on the service itself rather than on its playlist, then on the local playlist.
	 * It is saved and announced like the shuffle mode.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences state = getSharedPreferences(Audio123716.PREFS_NAME, 0);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString(Audio123716.PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same lookup as getShuffleMode, with OFF as the default and the repeat preference key.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences state = getSharedPreferences(Audio123716.PREFS_NAME, 0);
		if (state != null) {
			mode = RepeatMode.valueOf(state.getString(Audio123716.PREF_REPEAT_MODE, RepeatMode.OFF.name()));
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
	 * Pause is shown and play hidden only when pending is true and this playlist is the one in the
	 * service; otherwise the reverse, so a screen for another list offers play.
	 */
	void updatePlayPauseVisibility(boolean pending) {
		boolean playing = (pending && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/* Hands the loaded playlist to the service, keeping the service's current track selected. */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.prepareComparison();
				// When the service holds a different playlist object with matching content, the
				// new list takes over the service's position. The stored index is kept if it still
				// points at the current item. Otherwise the current item is searched for by
				// identity, then by URI.
				if (!audioPlaylist.isSameAs(playlist)) {
					if (!audioPlaylist.matches(newPlaylist)) {
						// A service working on an unrelated list keeps that list and is not
						// touched.
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
						/* find the current item in the new playlist, first by item, then by URI */
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							/* no current audio item */
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, so the new list is installed in that
			// case too.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Selects the track locally, installs this playlist in the service and sends a play intent
	 * with the index. If the service is not bound yet, the same intent is also used to bind it; if
	 * it is bound, the seek bar is refreshed immediately.
	 */
	void playTrack(int trackIndex) {
		/* select the track in this playlist */
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// Requires the list adapter to be set, since its item at the index is read directly.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio123716.this, audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Cleared so the next updateSeekBar looks up the title view again and writes the new
			// track's title.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio123716.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	final void setTrackTitle(String title) {		
		// Records the text before the view lookup, so statusText is updated even when the view is
		// missing.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	private void setTotalTimeText(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	/**
	 * Seeds the manager's static slot with a playlist built without tracks but with the current
	 * modes. It then asks the manager to fill it from the four track resource arrays and save the
	 * result; completion arrives as PLAYLIST_EXPANDED or ERROR. If the builder returns null, a
	 * toast is shown and the existing list is rebound.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123716.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio123716_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistBuilder(this)
				.setName(Audio123716.PLAYLIST_URI)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			Audio123716_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123716_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123716_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123716_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123716_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", Audio123716.PLAYLIST_FILENAME);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// If the menu does not exist yet, the spinner request is held in progressPending.
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Saves the first visible row and its pixel offset for refreshListAdapter. When a playlist
	 * exists, it also saves the player state name and current index.
	 */
	private void savePositionState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		// With no child views the offset is 0.
		int listTop = (itemView == null) ? 0 : itemView.getTop();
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
	 * True only when the service is bound and its playlist matches this activity's.
	 */
	final boolean isPlayingThisPlaylist() {
		if (audioService != null) {
			if (playlist != null && playlist.matches(audioService.getPlaylist())) {
				return true;
			}
		}
		return false;
	}

	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		// When the telephony service is unavailable a radio is assumed, so the ringtone option
		// stays enabled.
		return true;
	}

	/**
	 * Prefers the service's now-playing text followed by the URI of a remote current item. Without
	 * a service track it uses the local current item. If the text is still empty, it shares a
	 * listening_to line with the app name.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String desc = audioService.getNowPlayingText();
			// The no-track placeholder is never shared as if it were a track name.
			if (desc != null && desc.length() > 0 && !desc.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, desc);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isRemote()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeIndex));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks the seek bar up again on each call. The bar is disabled unless the service is bound
	 * and on this playlist. Otherwise its range is the track duration, and its position and both
	 * time labels come from the service, with -1 shown as 0:00.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is set here only when the view was cleared, as playTrack and
					// onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTimeText(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// The next refresh is posted only while the service is playing, so a paused
					// bar stays still.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new AlternateProgressSeekListener(this));
				updatePlayPauseVisibility(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylistFile() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123716.PlaylistManager.action.SAVE", null,
				Audio123716.this, Audio123716_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", Audio123716.PLAYLIST_FILENAME);
		// The manager reads the playlist from its static slot, so it is stored there before the
		// save intent goes out.
		Audio123716_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	/**
	 * Play installs this playlist in the service and starts at its current index. Prev and next go
	 * to the service only when it is on this playlist; otherwise they move the local selection and
	 * redraw the rows. Shuffle toggles between the two modes, and repeat cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio123716.this, audioService.getClass());
					// Index 0 is used when there is no playlist.
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Audio123716.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Audio123716.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Audio123716.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Audio123716.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode currentMode = getShuffleMode();
				if (currentMode == PlaylistMode.SEQUENTIAL) {
					applyShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the raw list position set in onCreateContextMenu, and the group id selects
	 * the action; positionOffset maps the position to a playlist index. Known groups report
	 * handled even when their feature flag is off.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		final int noPos = 0xffffffff;
		int itemId = menuItem.getItemId();
		if (itemId != noPos) {
			int position = positionOffset + itemId;
			switch(menuItem.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2: // notification sound
				if (notificationEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // alarm sound
				if (alarmEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String subject = buildNowPlayingText(audioItem);
							if (subject.length() == 0) {
								subject = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeIndex));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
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
				handled = true;
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// showDialog(3) opens the waiting dialog, and its onPrepareDialog starts
						// the info lookup for pendingItem.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 11: // cache track and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					// Live streams and non-cacheable tracks are skipped. With the cache service
					// unbound, the download is requested by intent instead, carrying the same
					// autoplay choice.
					if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(track.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
									Audio123716.this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", track.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 12: // cache track without playing
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(track.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
									Audio123716.this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", track.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 13: // cancel caching
				if (playlist != null && cacheService != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						cacheService.cancelDownload(track.getUri());
					}
				}
				handled = true;
				break;
			case 14: // play
				playTrack(position);
				handled = true;
				break;
			case 15: // resume
				playTrack(position);
				handled = true;
				break;
			case 16: // pause
				// only when the selected position is the one currently playing
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, Audio123716.this, audioService.getClass()));
						}
					}
				}
				handled = true;
				break;
			case 17: // stop
				// only when the selected position is the one currently playing
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, Audio123716.this, audioService.getClass()));
						}
					}
				}
				handled = true;
				break;
			case 18: // play from the beginning
				if (audioService != null && playlist != null) {
					boolean playing = false;
					// If the item is current in this playlist, the service seeks to 0 and any
					// saved cache progress is reset. Otherwise only the cache progress is reset,
					// which needs the cache service. The rows are redrawn when either branch ran.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
						}
						playing = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(position), 0);
						playing = true;
					}
					if (playing) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19: // delete cached file
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (cacheService != null) {
							cacheService.deleteItem(track.getUri());
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null,
									Audio123716.this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(menuItem);
				break;
			}
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}
	
	/**
	 * Inflates the layout and controls, wires the buttons, applies theme and background, and
	 * restores saved state. It then obtains the playlist. If the manager is idle, an expandable
	 * playlist is loaded from its file and a plain one is built from resources right away. If the
	 * manager is busy, its broadcast delivers the list later.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the ids declared in the controls layout, so findViewById still reaches
			// the buttons inside it.
			musicControlsStub.setInflatedId(ViewGroup.NO_ID);
			View musicControls = musicControlsStub.inflate();
			if (musicControls != null) {
				TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A color that fails to parse is ignored, and the layout's color stays.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						/* ignore */
					}
				}
			} else {
				musicControlsStub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleToggle = findViewById(R.id.indicator_shuffle_box);
		if (shuffleToggle != null) {
			shuffleToggle.setOnClickListener(this);
		}
		View repeatToggle = findViewById(R.id.indicator_repeat_box);
		if (repeatToggle != null) {
			repeatToggle.setOnClickListener(this);
		}
		if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123716_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		boolean pendingGetInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataText = savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastMetadataText;
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// An info lookup in progress, or a visible info dialog, marks info as pending.
			pendingGetInfo = (pendingItem != null) ? true : showingTrackInfo;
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaylistSync = false;
		if (!Audio123716_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123716_track_types, R.array.Audio123716_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A shown or pending info dialog asks for a max age of 0 instead of one day.
				long maxAge = (showingTrackInfo || pendingGetInfo) ? 0 : 86400000;// 86400000 millisecs = 1 day
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName(Audio123716.PLAYLIST_URI)
						.addTracks(this, R.array.Audio123716_track_files, R.array.Audio123716_track_titles, 
								R.array.Audio123716_track_descriptions, R.array.Audio123716_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getShuffleMode())
								.setRepeatMode(getRepeatMode())
								.setOwnerClass(getClass().getName())
								.build();
				refreshListAdapter(lv);
			}
		} else {// playlist manager is running
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123716_track_types, R.array.Audio123716_track_files);
				// After recreation the saved flags are kept; on a fresh start they are recomputed
				// from the track resources.
				needRefreshAction = playlistExpandable;
			}
			if (Audio123716_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		// volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(Audio123716.this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		/* Remember the current display rotation. */
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Adds one item per enabled action, using the raw list position as the item id and the action
	 * number as the group, to match onContextItemSelected. Track info is offered only when the
	 * item exists, and the ringtone option also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = contextMenuInfo.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 shows the details held in the track info fields. Dialog 3 is the indeterminate wait
	 * shown while those details are fetched, and CancelTrackLoadListener handles its cancel.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0: // about
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2: // track info
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept so onPrepareDialog and onSaveInstanceState can reach its text fields and scroll
			// view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener14(Audio123716.this))
			.setOnCancelListener(new DialogCancelListener14(Audio123716.this))
			.create();
			break;
		case 3: // waiting for track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackLoadListener(Audio123716.this));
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
		// The share provider gets its intent when the menu is created, so it carries the track at
		// that moment.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists, and a spinner requested earlier
		// is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info lookup, stops the ticker and drops the service and background image
	 * references. Unbinding and receiver removal already happened in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(Audio123716.this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);// true=Interrupt if running
			trackInfoTask = null;
		}
		pendingItem = null;
		if (progressTicker != null) {
			progressTicker.stop();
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
		int index = positionOffset + position;
		// Negative indices are ignored; otherwise a tap plays that track.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// Items not handled here go to ActionBarHelper, then to the superclass. The shuffle items
		// leave handled false, and the repeat items count as handled only when a playlist exists.
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll is saved first so refreshListAdapter can restore it when the expanded
				// list is bound.
				savePositionState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				applyShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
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
			default:
				break;
		}
		return handled ? true : (ActionBarHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(Audio123716.this);
		super.onPause();
		// Runs each time the screen loses focus, so the scroll and playlist position stored by
		// savePositionState stay current.
		savePositionState();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 fills in the title and shows each artist, album, year, stream and description
	 * section only when its field is non-empty. Dialog 3 starts the lookup that fills those
	 * fields. Live streams use a metadata task, bundled assets an asset task and other items a
	 * stream info task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackInfoText != null) {
					// An empty or null title falls back to the no-title string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoText.setText(trackInfoTitle);
					} else {
						trackInfoText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToEndRunnable5(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem pendingAudioItem = pendingItem;
			if (pendingAudioItem != null) {
				if (pendingAudioItem.getType().isLiveStream()) {
					/* live stream: fetch its metadata unless it is unchanged */
					if (isNewMetadata(pendingAudioItem.getUri())) {
						pendingItem = pendingAudioItem;
						AudioLoadCallback callback = new AudioLoadCallback(Audio123716.this, pendingAudioItem);
						MetadataTask streamMetadataTask = new MetadataTask(callback);
						trackInfoTask = streamMetadataTask;
						streamMetadataTask.execute(new String[]{pendingAudioItem.getUri()});
					} else {
						// Unchanged metadata skips the task and reports an empty result at once.
						postTrackInfo(pendingAudioItem, LoadedTrack.empty());
					}
				} else {
					pendingItem = pendingAudioItem;
					AudioInfoCallback infoCallback = new AudioInfoCallback(Audio123716.this, pendingAudioItem);
					/* audio item resides in asset */
					if (pendingAudioItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(infoCallback);
						trackInfoTask = assetInfoTask;
						try {
							String assetName = pendingAudioItem.getUri();
							String folderName = (playlist != null) ? playlist.getFolder() : null;
							// Assets sit under the playlist's folder when one is set; folder
							// "audio" and URI "a.mp3" open "audio/a.mp3".
							if (folderName != null && !"".equals(folderName)) {
								assetName = folderName + "/" + assetName;
							}
							AssetFileDescriptor assetFileDescriptor =
								getAssets().openFd(assetName);
							assetInfoTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
						} catch (IOException ex) {
							// When the asset cannot be opened, the lookup is ended here and a
							// runnable for the item is posted to the main thread instead.
							ex.printStackTrace();
							/* load track task is finished, so set to null */
							trackInfoTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(new TrackLoadRunnable6(Audio123716.this, pendingAudioItem));
							}
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(infoCallback);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[]{pendingAudioItem.getUri()});
					}
				}
			} else if (mainHandler != null) {
				// Without a pending item, an error runnable is posted.
				mainHandler.post(new TrackInfoErrorRunnable26(Audio123716.this));
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu items that match the saved shuffle and repeat
	 * modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode shuffleMode = getShuffleMode();
				MenuItem modeItem = shuffleMenu.findItem((shuffleMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int modeId;
				switch(repeatMode) {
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
		/* Called after onStop if this activity is being restarted. */
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123716_PlaylistManager.getStatus(this);
			// If the manager last expanded, expansion runs again; if it last saved, the saved file
			// is loaded with a one-day max age.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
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
		// Applied once; clearing listState stops later resumes from jumping back to an old scroll
		// position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(Audio123716.this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, any pending info lookup and all track info fields, so onCreate can
	 * reopen the dialog or restart the lookup. The dialog's scroll offset is saved only while the
	 * dialog is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastMetadataText);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START action, unless it is already bound or a bind was
	 * requested, and binds the cache service. It then registers each of the three receivers if not
	 * already registered and refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(Audio123716.this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, Audio123716.this, AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// bindService's result is stored so that a bind that was refused is not unbound in
			// onStop.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123716$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio123716$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, setRingtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter loadFilter = new IntentFilter("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.PLAYLIST_LOADED");
			loadFilter.addAction("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			loadFilter.addAction("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.PLAYLIST_SAVED");
			loadFilter.addAction("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			loadFilter.addAction("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.ERROR");
			loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio123716$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, loadFilter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Mirrors onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the metadata task, unbinds both services and unregisters the receivers.
	 * It also drops cached views so they are looked up again after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio123716_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylistFile();
			}
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Also unbinds when only a request is pending, because bindService was already called with
		// this connection.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheServiceConnection);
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		AdManager.onActivityStopped(Audio123716.this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	public static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * File the playlist manager loads from and saves to for this screen.
	 */
	public static final String PLAYLIST_FILENAME = "Audio123716_playlist.json";

	private static final String PLAYLIST_URI = "Audio123716/playlist_576087_608504_" + "123716";
	
	/**
	 * Preference file holding the shuffle and repeat modes, separate from getPreferences, which
	 * stores the scroll and playback position.
	 */
	private static final String PREFS_NAME = "com.fennora.faridlatrach.AudioActivity";
}
