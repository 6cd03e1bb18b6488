/*
 * Drives a playlist screen: it shows the tracks in a list and relays play, pause, stop, skip,
 * shuffle and repeat choices to a bound AudioService. It mirrors the service's broadcasts in the
 * seek bar, the time labels, the title text and the play/pause buttons. The playlist is built
 * straight from resource arrays, or, when it is expandable, loaded, expanded and saved by
 * Audio123729_PlaylistManager, whose broadcasts replace the playlist field and push it to the
 * service. Both services are bound and all receivers registered in onStart and released in onStop,
 * so service-dependent code checks audioService for null. Shuffle and repeat modes live in a
 * shared preferences file and are read back on each use.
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
 * A list activity for one playlist. It binds to AudioService and listens to service and
 * playlist-manager broadcasts between onStart and onStop. Its playlist is either built from
 * resource arrays or loaded and expanded through Audio123729_PlaylistManager.
 */
public class Audio123729 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Keys in the activity-private preferences written by savePreferences; the list index and top
	 * pixel offset are read back by updateListAdapter to restore the scroll position.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";

	/**
	 * Keys for the instance-state Bundle written in onSaveInstanceState; onCreate reads all of
	 * them except the list state, which onRestoreInstanceState takes.
	 */
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_STATUS_TEXT = "StatusText";
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Shared preferences file holding the repeat and playlist modes as enum names; setRepeatMode
	 * and setPlaylistMode write them, getRepeatMode and getPlaylistMode parse them with valueOf.
	 */
	private static final String PREFERENCES_FILE = "com.fennora.faridlatrach.AudioActivity";
	private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Every PlaylistBuilder here gets PLAYLIST_NAME, and every load, expand and save request to
	 * the playlist manager carries PLAYLIST_FILENAME, so they all refer to the same stored
	 * playlist.
	 */
	private static final String PLAYLIST_NAME = "Audio123729/playlist_576087_608504_123729";
	private static final String PLAYLIST_FILENAME = "Audio123729_playlist.json";

	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_SHOW_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Holds a strong reference to the activity; it is created and registered in onStart and
	 * unregistered in onStop, so it only acts while the activity is started.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio123729 activity;

		public PlaylistManagerReceiver(final Audio123729 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// shouldSync is computed before activity.playlist is replaced, so it asks whether
				// the service has no playlist or is on the old one; only then is the service
				// switched to the loaded one.
				boolean shouldSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
				// The modes come from preferences and are stamped onto the loaded playlist, so it
				// takes the user's current shuffle and repeat choice rather than whatever it
				// carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				final Playlist playlist = Audio123729_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncPlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					// The loaded playlist is written back through the manager right away.
					activity.savePlaylist();

					if (shouldSync) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}

					activity.updateSeekBar();

					// When the service is paused on this playlist the ticker is restarted,
					// matching what the Paused state broadcast does.
					if (activity.audioService != null && activity.isPlayingPlaylist()) {
						PlayerState state = activity.audioService.getState();
						if (state == PlayerState.Paused) {
							if (activity.progressTicker != null) {
								activity.progressTicker.start();
							}
						}
					}
				}
			} else if ("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A playlist that could not be loaded is rebuilt from the resource arrays by
				// expanding it.
				activity.expandPlaylist();
			} else if ("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do when the playlist was saved
			} else if ("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as PLAYLIST_LOADED minus the save, since expandPlaylist asks the
				// manager to save after expanding.
				boolean shouldSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				final Playlist playlist = Audio123729_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncPlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());

					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					if (shouldSync) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}

				// The refresh spinner stops even when no playlist came back, so it cannot keep
				// spinning after the expand finishes.
				activity.stopProgress();
			} else if ("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra must be a PlaylistStatus name, as valueOf throws
				// IllegalArgumentException on any other string; only ERROR_EXPANDING stops the
				// spinner, other errors leave it as is.
				String status = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus status2 = PlaylistStatus.valueOf(status);
					switch (status2) {
						case ERROR_EXPANDING:
							activity.stopProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Receives both ringtone outcomes from SetRingtoneService; neither outcome changes the
	 * activity.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio123729 activity;

		public SetRingtoneReceiver(final Audio123729 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do when the ringtone has been set
			} else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do on error
			}
		}
	}

	/**
	 * Broadcast receiver for AudioService
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio123729 activity;

		public AudioServiceReceiver(final Audio123729 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Every broadcast is dropped unless isPlayingPlaylist holds, so playback of some other
			// playlist leaves this screen's controls alone.
			if (activity.isPlayingPlaylist()) {
				if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
					final String stateStr = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
					@SuppressWarnings("unused")
					final int playerType = intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

					// The state extra must name a PlayerState, since valueOf throws on any other
					// value.
					final PlayerState state = PlayerState.valueOf(stateStr);
					switch (state) {
						// A new track is being prepared: the title is refreshed, the pause button
						// shown, and the seek bar and elapsed time reset to 0:00 before the
						// track's own position arrives.
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);

							if (activity.progressTicker != null && activity.timeCurrentView != null) {
								// Stopping the ticker is followed by forcing timeCurrentView
								// visible, so the time label ends up shown whatever the ticker
								// last did to it.
								activity.progressTicker.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}

							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;
						case Playing:
							// updateSeekBar reads the new duration and position and, while
							// playing, schedules progressRunnable.
							activity.updateSeekBar();
							activity.updatePlayPauseButtons(true);

							if (activity.progressTicker != null && activity.timeCurrentView != null) {
								activity.progressTicker.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
							break;
						case Paused:
							activity.updatePlayPauseButtons(false);
							// Only the paused state starts the ticker; each other state stops it.
							if (activity.progressTicker != null) {
								activity.progressTicker.start();
							}
							break;
						case Stopped:
							// seekBar is nulled in onStop and only set again by updateSeekBar, so
							// it is looked up here before being reset.
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");

							activity.updatePlayPauseButtons(false);

							if (activity.progressTicker != null && activity.timeCurrentView != null) {
								activity.progressTicker.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}

							// Clear status text if set
							if (activity.statusText != null) {
								// The title is cleared unless it currently shows the no_track
								// string; for example an error text or a track name is wiped,
								// while "no track" stays.
								if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
									activity.setTrackTitle("");
								}
							}
							break;
						default:
							break;
					}

					// Rows are redrawn after each state change so the list reflects the service's
					// new state.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The position is in the same units as the seek bar maximum, which
						// updateSeekBar takes from audioService.getDuration.
						final int pos = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(pos);
						activity.setCurrentTime(TimeFormatter.format(pos));
					}
				} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
					// Empty or missing text shows the no_track string. Non-empty text is blanked
					// while the service is stopped unless the title currently shows no_track; for
					// example title "Song A", state Stopped, text "Song B" gives "".
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					} else {
						// Clear the now playing text if player is stopped
						if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
							if (activity.statusText != null) {
								if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
									text = "";
								}
							}
						}
					}
					activity.setTrackTitle(text);
				} else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to do when the track changes
				} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
					final String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						// A missing error message leaves the current title in place.
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/** Broadcast receiver for AudioCacheService. */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio123729 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing to do here
		}
	}

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once from ActionBarHelper.
	 */
	int themeId = -1;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private boolean configChanging;
	/**
	 * Chooses the playlist-manager path in onCreate, onRestart and onStop; kept across recreation
	 * in the instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * The action-bar refresh item, or null before the menu is built or when the refresh action was
	 * removed; startProgress and stopProgress swap its action view.
	 */
	private MenuItem refreshItem;
	private boolean progressPending; // True if a start progress call is delayed because the action item is missing
	/**
	 * Tells onCreateOptionsMenu whether to keep the refresh item; set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Item whose track info is being fetched: set before showDialog(DIALOG_GETTING_TRACK_INFO),
	 * read by onPrepareDialog, and cleared in showTrackInfo. It is saved in the Bundle, so a
	 * recreated activity loads the playlist with a max age of 0.
	 */
	AudioItem gettingItem;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Compared against a stream URI in isNewTrackTitle; volatile, so each read sees the latest
	 * write from any thread.
	 */
	volatile String lastHtml;
	/**
	 * Whether the track info dialog is up; onPrepareDialog fills the dialog only when it is set,
	 * and onSaveInstanceState saves the scroll offset only then.
	 */
	boolean showingTrackInfo;
	/**
	 * Task currently fetching track info; onDestroy cancels it, and showTrackInfo clears it when a
	 * result arrives.
	 */
	TrackInfoTask2 pendingTask;
	/**
	 * Text for the track info dialog, filled by applyLoadedTrack, shown by onPrepareDialog and
	 * carried across recreation in the Bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last value given to setTrackTitle; the receivers compare it with the no_track string, and
	 * onCreate reapplies it after recreation.
	 */
	String statusText;
	/**
	 * List scroll state taken in onSaveInstanceState and onRestoreInstanceState, applied once in
	 * onResume and then cleared.
	 */
	private Parcelable listState;
	static boolean defaultFlag = true;
	/**
	 * Max age passed with the load request in onCreate and onRestart; 86,400,000 ms is 24 hours.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * Bound player service, null before binding and after onDestroy; uses here check it for null
	 * first, directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so quick toggles replace its text instead of queuing new
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * bindRequested is set when bindService is called and, with serviceBound, decides in onStop
	 * whether to unbind; both are reset there.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Current playlist; null until loading finishes when expandable, and replaced by the playlist
	 * manager broadcasts.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;
	/**
	 * Added to a list row position to get the playlist index.
	 */
	private int listOffset;
	private TextView totalTimeView;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Feature switches checked before adding or acting on the matching context and options menu
	 * entries.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkOn = false;
	/**
	 * Each receiver is non-null only between onStart and onStop, which is how those methods know
	 * whether it is registered.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask14 refreshTask;
	/**
	 * Created with the activity, so posted runnables run on the thread that built it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	boolean needsSync; // True if a sync is pending when the list is next updated

	// Callback for service binding, passed to bindService()
	private ServiceConnection playerConnection = new PlayerServiceConnectionAlt4(this);

	/** Audio service caching service connection */
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt9(this);
	/**
	 * Holds what bindService returned, so onStop unbinds the cache service only when binding was
	 * accepted.
	 */
	private boolean cacheBound = false;

	/**
	 * progressRunnable is posted from the seek bar one second after updateSeekBar runs while the
	 * service is playing.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnableAlt8(this));
	Runnable progressRunnable = new ProgressUpdateRunnableAlt3(this);

	/**
	 * Builds the share text for one item. Example: title "Song", artist "Band", empty album, year
	 * "1999" gives "Song (Band, 1999)", plus " " and the URI for a remote item. An item without a
	 * title falls back to its URI, and a null item gives "".
	 */
	private String buildListeningText(AudioItem selectedItem) {
		String artistText = "";

		if (selectedItem != null) {
			artistText = selectedItem.getTitle();

			if (artistText != null && artistText.length() > 0) {
				// Despite their names, album holds the artist and albumArtist holds the album; the
				// bracket lists artist, album and year in that order, skipping empty ones.
				String album = selectedItem.getArtist();
				String albumArtist = selectedItem.getAlbum();
				String year = selectedItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasAlbumArtist = albumArtist != null && albumArtist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasAlbumArtist || hasYear) {
					artistText = artistText + " (";
					if (hasAlbum) {
						artistText = artistText + album;
						if (hasAlbumArtist) {
							artistText = artistText + ", " + albumArtist;
						}

						if (hasYear) {
							artistText = artistText + ", " + year;
						}
					} else if (hasAlbumArtist) {
						artistText = artistText + albumArtist;
						if (hasYear) {
							artistText = artistText + ", " + year;
						}
					} else if (hasYear) {
						artistText = artistText + year;
					}
					artistText = artistText + ")";
				}

				if (selectedItem.isRemote()) {
					if (artistText.length() > 0) {
						artistText = artistText + " ";
					}
					artistText = artistText + selectedItem.getUri();
				}
			} else {
				// With no title, the URI alone is used; a null or empty URI leaves the text empty,
				// which makes the method return "".
				artistText = selectedItem.getUri();
				if (artistText == null || artistText.length() <= 0) {
					artistText = "";
				} else {
					artistText = selectedItem.getUri();
				}
			}
		}

		// A non-empty result is wrapped in the listening_to string; an empty one stays empty.
		return (artistText.length() > 0) ? getString(R.string.listening_to, artistText) : "";
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		// AdManager is told before super finishes the activity.
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				// Start playing service item and tell it to use streaming mode
				if (audioService != null) {
					// This playlist is pushed to the service before the play intent, so the
					// service plays this list from its current index, or index 0 when there is no
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int playIndex = 0;
					if (playlist != null) {
						playIndex = playlist.getCurrentIndex();
					}
					playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", playIndex);
					// Use streaming player
					playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause the service
					final Intent playPauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(playPauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Stop the audioService (even if not playing playlist)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist it moves tracks itself; otherwise only the
				// local playlist's current index moves and the rows redraw, with nothing played.
				if (isPlayingPlaylist()) {
					// Skip to previous track by sending to service
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
				if (isPlayingPlaylist()) {
					// Skip to next track by sending to service
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
				// Toggles shuffle: SEQUENTIAL becomes SHUFFLE, any other mode becomes SEQUENTIAL.
				PlaylistMode mode =
					getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
						PlaylistMode.SHUFFLE : PlaylistMode.SEQUENTIAL;
				String message =
					mode == PlaylistMode.SHUFFLE ?
						getString(R.string.audio_shuffle_is_on):
						getString(R.string.audio_shuffle_is_off);
				setPlaylistMode(mode, message);
		    } else if (id == R.id.indicator_repeat_box) {
		    	// Cycles repeat OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
		    	// each step.
		    	RepeatMode repeatMode = getRepeatMode();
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int selectedOffset = item.getItemId();
		if (selectedOffset != -1) {
			final int position = listOffset + selectedOffset;
			switch (item.getGroupId()) {
				case 14:
					// Play
					playTrack(position);
					break;
				case 15:
					// Stream
					playTrack(position);
					break;
				case 16:
					// Pause, only if the service is playing this playlist at this position
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					// Stop, only if the service is playing this playlist at this position
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					// Resets saved progress: for the current track the service seeks to 0 and the
					// cached progress is cleared; for any other track only the cache entry is
					// cleared, which needs a bound cacheService.
					if (audioService != null && playlist != null) {
						// Reset the playback position of the track
						boolean playlistUpdated = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(position), 0);
							}

							playlistUpdated = true;
						} else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(position), 0);
								playlistUpdated = true;
							}
						}

						// Rows redraw only when something was reset.
						if (playlistUpdated) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// When the cache service is bound it is called directly; otherwise it
							// is started with a DELETE intent carrying the URI.
							if (cacheService != null) {
								// Simply call the service to delete it
								cacheService.deleteItem(selectedItem.getUri());
							} else {
								// Start the service and delete
								Intent deleteIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						// Live streams and non-cacheable items are skipped; the third download
						// argument mirrors the AUTOPLAY extra sent on the unbound path, true here
						// and false in the next case.
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedItem.getUri(), false, true);
							} else {
								// Start the service and start download
								Intent downloadIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
								downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedItem.getUri(), false, false);
							} else {
								// Start the service and start download
								Intent downloadIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
								downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; there is no intent fallback.
					if (playlist != null) {
						if (cacheService != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								cacheService.cancelDownload(selectedItem.getUri());
							}
						}
					}
					break;
				case 1:
					// Each ringtone entry checks its feature flag again before setRingtone.
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 6:
					if (playlist != null) {
						// Show track info, but asynchronously.
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							selectedItem.getType().isLiveStream();
							// Storing the item before showDialog matters: onPrepareDialog reads
							// gettingItem to start the fetch.
							gettingItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								// An item with no usable text falls back to "listening to" the app
								// name.
								String artistText = buildListeningText(selectedItem);

								if (artistText.length() == 0) {
									artistText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
								}

								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, artistText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Inflates the layout and controls, wires the click listeners, restores saved dialog
		// state, then either asks the playlist manager to load the playlist or builds it from
		// resource arrays.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own root id rather than taking
			// the stub's.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A colour that fails to parse is ignored and the default text colour
						// stays.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}

		// For hiding and showing the controls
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

		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		View tempView = findViewById(R.id.indicator_shuffle_box);
		if (tempView != null) {
			tempView.setOnClickListener(this);
		}
		tempView = findViewById(R.id.indicator_repeat_box);
		if (tempView != null) {
			tempView.setOnClickListener(this);
		}

		// Set up the action bar
		if (themeId == -1) {
			// The theme id is resolved once and reused by onStart's updateTheme and the share
			// fallback text.
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Long-pressing a row calls onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123729_background_image);
		}

		View backgroundFrost = findViewById(R.id.background_frosting);
		if (backgroundFrost != null) {
			int backgroundFrostColor = 2134061875;
			backgroundFrost.setBackgroundColor(backgroundFrostColor);
		}

		boolean startProgressImmediately = false;
		// A restored gettingItem means a track info fetch was under way; startProgressImmediately
		// then forces the load request's max age to 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);

			gettingItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			if (gettingItem != null) {
				startProgressImmediately = true;
			}

			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			// The saved title is reapplied so the text survives rotation.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}

		needsSync = false;

		// Only when the manager is neither loading nor expanding does onCreate start work. For
		// example, a fresh start with no dialog pending loads with PLAYLIST_MAX_AGE_MILLISECS,
		// while a pending or shown track info dialog loads with 0.
		if (!Audio123729_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123729_track_types, R.array.Audio123729_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Start loading the playlist through the playlist manager
				long maxAge = !showingTrackInfo && !startProgressImmediately ? PLAYLIST_MAX_AGE_MILLISECS : 0L;
				taskLoadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built synchronously from the four resource arrays
				// with the current preference modes, and the adapter is attached at once.
				playlist = new PlaylistBuilder(this)
					.setName(PLAYLIST_NAME)
					.addTracks(this, R.array.Audio123729_track_files, R.array.Audio123729_track_titles, R.array.Audio123729_track_descriptions, R.array.Audio123729_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// Load playlist or resume expanding it
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123729_track_types, R.array.Audio123729_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Keep loading or resume
			if (Audio123729_PlaylistManager.isExpanding(this)) {
				// refreshItem does not exist yet, so startProgress only sets progressPending and
				// onCreateOptionsMenu starts the spinner.
				startProgress();
			}
		}

		// Volume control when not playing music through service player
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// Remember the rotation of the display
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is read only when a default display is returned.
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneEnabled) {
					// Show ringtone option only on telephony devices
					if (hasPhoneService()) {
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}

				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}

				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		if (id == DIALOG_ABOUT) {
			dialog = AboutDialogFactory.createAboutDialog(this);
		} else if (id == DIALOG_SHOW_TRACK_INFO) {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok,
			        new ClickResetListener(this)).setOnCancelListener(new CancelResetListener(this)).create();
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Use progress spinner while getting the track info
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTaskListener21(this));
		} else {
			// No custom dialog
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent sendIntent = buildShareIntent();
					shareActionProvider.setShareIntent(sendIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			// Only keep the option menu item if playlist is expandable
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				startProgress();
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

		final AudioService audioService = this.audioService;

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		gettingItem = null;
		if (progressTicker != null) {
			progressTicker.stop();
		}

		// Clear audio service reference
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The list position plus listOffset gives the playlist index; a negative index plays
		// nothing.
		final int index = listOffset + position;

		// If at a valid location, then play the track
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				// Stop the service by sending an intent
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				isHandled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before re-expanding so updateListAdapter can
				// restore it once the new playlist arrives.
				savePreferences();
				expandPlaylist();
				isHandled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				isHandled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				isHandled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				isHandled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat menu choices apply only once a playlist exists; they pass no message, so
				// no toast appears.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					isHandled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					isHandled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					isHandled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					final AudioService audioService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				isHandled = true;
				break;
		}

		if (!isHandled && ActionBarHelper.handleOptionsItem(this, item)) {
			isHandled = true;
		}

		if (!isHandled) {
			isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		savePreferences();

		configChanging = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_SHOW_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View hiddenView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				hiddenView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				hiddenView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				hiddenView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				hiddenView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// The scroll restore is posted to the scroll view, so it runs on a later
						// turn of the UI thread rather than during preparation.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable18(this, scrollView));
						}
					}
				} else {
					if (hiddenView != null) {
						hiddenView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Get the track info and show it
			final AudioItem item = gettingItem;
			if (item != null) {
				// Live streams get their metadata from the stream URI; a URI judged not new is
				// shown at once with the empty LoadedTrack, giving title and description only.
				if (item.getType().isLiveStream()) {
					// This is false for a null URI or one equal to lastHtml.
					if (isNewTrackTitle(item.getUri())) {
						gettingItem = item;
						PlaybackCallback5 onTrackInfoListener = new PlaybackCallback5(this, item);
						MetadataTask metadataTask = new MetadataTask(onTrackInfoListener);
						pendingTask = metadataTask;
						metadataTask.execute(new String[] {item.getUri()});
					} else {
						showTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					gettingItem = item;
					TrackInfoCallback29 callback = new TrackInfoCallback29(this, item);

					// Assets are opened as file descriptors relative to the playlist folder; other
					// items are read from their URI by StreamInfoTask.
					if (item.isAsset()) {
						// Load from a local asset
						AssetInfoTask infoTask = null;
						pendingTask = infoTask = new AssetInfoTask(callback);
						try {
							String filePath = item.getUri();
							// Example: folder "audio" and URI "t.mp3" open "audio/t.mp3"; a null
							// or empty folder opens the URI alone, as does a playlist not loaded yet.
							String assetFolder = (playlist != null) ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								filePath = assetFolder + "/" + filePath;
							}
							AssetFileDescriptor afd = getAssets().openFd(filePath);
							infoTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							gettingItem = null;

							if (handler != null) {
								handler.post(new TrackInfoShowRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask infoTask = new StreamInfoTask(callback);
						pendingTask = infoTask;

						infoTask.execute(new String[] {item.getUri()});
					}
				}
			} else {
				// With no item to fetch, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable29(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode shuffleMode = getPlaylistMode();
				MenuItem item = subMenu.findItem(shuffleMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();

				int menuId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;
					default:
						menuId = R.id.repeat_mode_off;
						break;
				}

				MenuItem item = subMenu.findItem(menuId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		// Returning to an expandable playlist: EXPANDED status expands again, SAVED reloads with
		// the one-day max age, and any other status does nothing.
		super.onRestart();

		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			final PlaylistStatus status = Audio123729_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				taskLoadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore state members from saved instance
		listState = savedInstanceState.getParcelable(STATE_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the state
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

		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST_STATE, listState);

		if (gettingItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, gettingItem);
		}
		outState.putString(STATE_LAST_BAD_HTML, lastHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressPending);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		// Bind to audioService
		if (serviceBound == false && bindRequested == false) {
			bindRequested = true;
			Intent i = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// cacheBound takes bindService's result, so a refused binding is retried on the next
			// start.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register interest in service broadcasts
		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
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
			final IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.fennora.faridlatrach.Audio123729.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio123729_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancel any submitted task to update cache info
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// UnBind from audioService
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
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

		// The cached title and seek bar views are dropped, so the next use looks them up again
		// with findViewById.
		trackTitleView = null;
		seekBar = null;

		stopProgress();

		AdManager.onActivityStopped(Audio123729.this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}

	/**
	 * Needs mounted external storage, a playlist and a valid index; live streams are refused, and
	 * a ringtone on a device without phone service too. The item, folder and type then go to
	 * SetRingtoneService, whose result arrives through SetRingtoneReceiver.
	 */
	private void setRingtone(int trackIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}

				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file; the result arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void taskLoadPlaylist(final long maxAgeMilliseconds) {
		final Intent intent = new Intent("com.fennora.faridlatrach.Audio123729.PlaylistManager.action.LOAD", null, this, Audio123729_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	private void updateListAdapter(final ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls hand the existing adapter the new
			// playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123729));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position saved by savePreferences, 0 and 0 when nothing was
			// saved.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
				final int top = prefs.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, top);
			}

			// The pending sync plays track 0 only when the service is idle, or paused on another
			// playlist, and is then cleared so it happens once.
			if (needsSync && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !playingPlaylist)) {
					int defaultTrack = 0;
					playTrack(defaultTrack);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * Brings the service's playlist in line with a newly loaded playlist.
	 * @param newPlaylist the loaded playlist
	 */
	void syncPlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// prepareComparison runs before the isSameAs and matches checks.
				Playlist.prepareComparison();
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							// Without a current item the index is -1, which fails isValidIndex, so
							// the new playlist keeps its own current index.
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state so its rows show the live
				// state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// With no service playlist, the new one is pushed directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Checks if the given track has been downloaded to the cache.
	 * @param uri the track's URI
	 * @return true if a cached file exists
	 */
	boolean isFileCached(final String uri) {
		// Needs a bound cache service and a non-empty URI; a cached file counts only when it
		// exists at the cache path.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * An unknown mode shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView v = (ImageView)findViewById(R.id.indicator_shuffle);
		if (v != null) {
			switch (mode) {
				case SEQUENTIAL:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * An unknown mode shows the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView v = (ImageView)findViewById(R.id.indicator_repeat);
		if (v != null) {
			switch (mode) {
				case OFF:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	private void updatePlayPauseButtons(final boolean isPlaying) {
		// The pause button shows only when isPlaying is true and the service is on this playlist;
		// otherwise the play button shows. For example, playing another playlist shows play.
		boolean isPaused = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPaused) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPaused) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the icon, and commits the
	 * name synchronously so getRepeatMode reads it at once; a null or empty message shows no
	 * toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);
		SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(PREFERENCE_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio123729.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * SHUFFLE shuffles the local playlist, then the service playlist unless hasSameOrder says it
	 * matches the local one; SEQUENTIAL only sets the mode, with no reordering here. The name is
	 * committed for getPlaylistMode.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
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
				// Shuffle the service playlist too unless it has the same tracks as this one
				boolean shouldShuffle = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;

				if (shouldShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);
		SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(PREFERENCE_PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item comes from the adapter by the same position, so the adapter must already be
		// set.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// The playlist is pushed before the play intent so the service plays this list at the
			// given index.
			audioService.setAutoPlay(false);

			// Start playing the selected track
			final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);

			startService(playIntent);

			// Nulling the title view makes updateSeekBar reload the title from the service.
			trackTitleView = null;
			// With no binding, the play intent is also used to bind, and the seek bar is updated
			// once the service connects.
			if (!serviceBound) {
				// Rebind to service
	 			bindRequested = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	final void updateSeekBar() {
		// Get the seek bar
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Update if we are the ones playing right now
			if (audioService != null && isPlayingPlaylist()) {
				// Enable the seek bar at this position
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on each update, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerAlt4(Audio123729.this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(String string) {
		// Get the text view
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(string);
		}
	}

	final void setCurrentTime(String textToSet) {
		// Get the text view
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(textToSet);
		}
	}

	/**
	 * Hands the manager an empty playlist with the current modes, then sends the resource array
	 * ids and asks it to save afterwards. The spinner started here stops on PLAYLIST_EXPANDED or
	 * on an ERROR_EXPANDING error.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.fennora.faridlatrach.Audio123729.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123729_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setName(PLAYLIST_NAME)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		if (playlist != null) {
			Audio123729_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123729_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123729_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123729_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123729_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			startProgress();
		} else {
			// If no playlist was built, a toast shows and the adapter is refreshed with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void setTrackTitle(String value) {
		// statusText is updated even when the view is missing, so saved state and the no_track
		// comparisons still see the value.
		this.statusText = value;
		// Get the text view
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if (sharedPrefs != null) {
			// The stored name defaults to OFF and an unknown name makes valueOf throw; since
			// valueOf never returns null, the fallback chain runs only when no preferences object
			// comes back.
			repeatMode = RepeatMode.valueOf(sharedPrefs.getString(PREFERENCE_REPEAT_MODE, RepeatMode.OFF.name()));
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

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if (sharedPrefs != null) {
			// Same scheme as getRepeatMode, defaulting to SEQUENTIAL.
			playlistMode = PlaylistMode.valueOf(sharedPrefs.getString(PREFERENCE_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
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

	private void savePreferences() {
		// Saves the first visible row and its top pixel offset; for example row 12 scrolled 30 px
		// up gives 12 and -30, which setSelectionFromTop restores.
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, index);
				editor.putInt(PREF_LIST_TOP, top);
				// Also save the player state and track index
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	boolean isNewTrackTitle(final String newTrackTitle) {
		// A null URI, or one equal to lastHtml, is not new.
		return newTrackTitle != null && !newTrackTitle.equals(lastHtml);
	}

	/**
	 * Checks if the audio service is using this activity's playlist.
	 * @return Returns true, if the service is playing this playlist, and false otherwise.
	 */
	final boolean isPlayingPlaylist() {
		// True only when the service is bound and holds a playlist that matches this one.
		if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the track metadata by posting to the handler.
	 * @param item
	 * @param loadedTrack
	 */
	void showTrackInfo(final AudioItem item, final LoadedTrack loadedTrack) {
		// This item is done loading
		pendingTask = null;
		// The pending task and item are cleared at once; the dialog update itself is posted to the
		// handler.
		gettingItem = null;

		if (handler != null) {
			handler.post(new LoadTrackRunnableAlt(Audio123729.this, item, loadedTrack));
		}
	}

	/**
	 * Loads track information for the track info dialog
	 * @param item
	 * @param loadedTrack
	 */
	void applyLoadedTrack(final AudioItem item, final LoadedTrack loadedTrack) {
		// LoadedTrack.empty() is compared by reference and treated like a null result: only the
		// item title is used and the trackInfoShoutcast text is empty.
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			final String lineSep = System.getProperty("line.separator");
			// Now update the information
			String title = loadedTrack.getSongTitle();
			if (title.length() > 0) {
				// A non-empty song title goes under the item title after two line separators, e.g.
				// "Radio" then a blank line then "Song".
				trackInfoTitle = item.getTitle() + lineSep + lineSep + loadedTrack.getSongTitle();
			} else {
				title = item.getTitle();
				trackInfoTitle = title;
			}

			// A status of 0 means offline; the five status lines are joined with the platform line
			// separator.
			boolean online = loadedTrack.getStatus() != 0;
			int currentListeners = loadedTrack.getCurrentListeners();
			int peakListeners = loadedTrack.getPeakListeners();
			int maxListeners = loadedTrack.getMaxListeners();
			int bitrate = loadedTrack.getBitrate();

			String onlineStatus = online ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
			String currentListenersString = getString(R.string.metadata_current_listeners, currentListeners, loadedTrack.getUniqueListeners());
			String peakListenersString = getString(R.string.metadata_peak_listeners, peakListeners);
			String maxListenersString = getString(R.string.metadata_max_listeners, maxListeners);
			String bitrateString = getString(R.string.metadata_bitrate, bitrate);

			trackInfoShoutcast =
					onlineStatus + lineSep +
					currentListenersString + lineSep +
					peakListenersString + lineSep +
					maxListenersString + lineSep +
					bitrateString;
		} else {
			String title = item.getTitle();
			trackInfoTitle = title;
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always blanked, so onPrepareDialog hides those sections; the
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";

		trackInfoDescription = item.getDescription();
	}

	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts
		// as none.
		boolean hasPhoneService = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhoneService;
	}

	/**
	 * Only the three RingtoneManager types have names, and any other value throws; setRingtone is
	 * only called with those three.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = "";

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
	 * With a track loaded in the service, shares its now-playing text, unless it is the no_track
	 * string, plus the URI of a remote current item. Otherwise it describes the playlist's current
	 * item, and with nothing at all it falls back to the app name.
	 */
	private Intent buildShareIntent() {
		String artistText = "";

		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				artistText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.isRemote()) {
				if (artistText.length() > 0) {
					artistText = artistText + " ";
				}
				artistText = artistText + currentTrack.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				artistText = buildListeningText(playlist.getCurrentItem());
			}
		}

		if (artistText.length() == 0) {
			artistText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, artistText);

		return sendIntent;
	}

	/**
	 * When the refresh item does not exist yet, progressPending defers the spinner until
	 * onCreateOptionsMenu calls this again.
	 */
	private void startProgress() {
		// Show it while getting the playlist
		if (refreshItem != null) {
			// Use a graphical progress animation when expanding the playlist
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Clearing progressPending keeps onCreateOptionsMenu from restarting a spinner that was meant
	 * to stop.
	 */
	final void stopProgress() {
		if (refreshItem != null) {
			// Switch the progress back to a clickable menu item
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * The save intent carries only the file name; the playlist itself goes to the manager through
	 * setCurrentPlaylist, which is set before the service starts.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.fennora.faridlatrach.Audio123729.PlaylistManager.action.SAVE", null, this, Audio123729_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio123729_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}
