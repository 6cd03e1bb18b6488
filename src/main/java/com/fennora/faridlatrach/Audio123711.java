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
 * Activity that shows the audio playlist in a list, together with the controls
 * to play it.
 */
public class Audio123711 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * File the playlist manager loads from and saves to. Load, expand and save requests all pass
	 * this same name, so they all work on one file.
	 */
	private static final String PLAYLIST_FILE = "Audio123711_playlist.json";

	/**
	 * Playlist to display in the list.
	 */
	Playlist playlist;

	PlaylistLoader loadingPlaylist;

	/**
	 * Current time display of the playing track.
	 */
	TextView timeCurrent;

	/**
	 * Total time display of the playing track.
	 */
	private TextView timeTotal;

	/**
	 * Seek bar, which shows the progress of the current track.
	 */
	SeekBar seekBar;

	/**
	 * Animates the current time display while the track is paused.
	 */
	ProgressTicker2 progressAnimator = new ProgressTicker2(new BlinkRunnable28(this));

	/**
	 * Text view for the title of the current track.
	 */
	private TextView trackTitleView;

	/**
	 * Background image of the list.
	 */
	private ImageView backgroundImage;

	/**
	 * Play button, which is displayed when there isn't a track playing.
	 */
	private ImageButton playButton;

	/**
	 * Pause button, which is displayed when there is a track playing.
	 */
	private ImageButton pauseButton;

	/**
	 * Cancelled and cleared in onStop(), so no metadata lookup outlives the visible activity.
	 */
	private PlaylistCacheTask22 metadataTask;

	/**
	 * Content of the track info dialog, inflated each time dialog 2 is created. onPrepareDialog()
	 * and onSaveInstanceState() read its fields and scroll position through it, and skip that work
	 * while it is null.
	 */
	private View trackInfoView;

	/**
	 * Title shown in the track info dialog.
	 */
	String trackInfoTitle;

	/**
	 * Scroll-y position of the track info view
	 */
	int trackInfoScrollY;

	/**
	 * Album information shown in the track info dialog.
	 */
	String trackInfoAlbum;

	/**
	 * Artist information shown in the track info dialog.
	 */
	String trackInfoArtist;

	/**
	 * Year information shown in the track info dialog.
	 */
	String trackInfoYear;

	/**
	 * Stream status information shown in the track info dialog.
	 */
	String trackInfoShoutcast;

	/**
	 * Description shown in the track info dialog.
	 */
	String trackInfoDescription;

	/**
	 * Item whose track info is being fetched.
	 */
	AudioItem trackInfoItem;

	/**
	 * Text currently shown as the track title.
	 */
	String statusText;

	/**
	 * Set to true when the track info dialog is shown.
	 */
	boolean showingTrackInfo;

	boolean cacheConnected;

	/**
	 * Current theme of the ActionBar for the activity.
	 */
	int themeIndex = -1;

	/**
	 * Replaced in onStart() by the player type from the podcast preferences. STREAM only holds
	 * until the first start.
	 */
	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * One toast is reused by showToast(), so a new message replaces the text on screen instead of
	 * queueing another toast behind it.
	 */
	private Toast toast = null;

	/**
	 * True while bound to AudioService. onStop() unbinds only when this is set, then clears it
	 * together with bindRequested.
	 */
	boolean serviceConnected = false;

	/**
	 * Set before bindService() in both onStart() and playTrack(), so a second start before the
	 * connection arrives doesn't bind twice. Cleared only when onStop() unbinds.
	 */
	private boolean bindRequested = false;

	/**
	 * Flags that indicate whether the ringtone, notification, alarm and share
	 * options should be enabled.
	 */
	private boolean ringtoneMenuEnabled = true, notificationMenuEnabled = true,
			alarmMenuEnabled = true, shareMenuEnabled = true,
			shareActionEnabled = true;

	/**
	 * Support object that decides on the use of the Up button.
	 */
	private static HomeAsUpHelper helper = new HomeAsUpHelper();

	static boolean initialized = true;

	boolean dialogShown = false;

	/**
	 * Set while the activity is being recreated for a configuration change.
	 */
	private boolean retainingInstance;

	/**
	 * Created on the thread that constructs the activity, the main thread, so runnables posted
	 * from task callbacks touch the views there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Receiver listening to broadcasts from AudioService
	 */
	private Audio123711$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Used in onRestoreInstanceState() and later in onResume() to restore the
	 * scrolled position of the list.
	 */
	private Parcelable listState;

	/**
	 * Offset to the first playlist item in the list.
	 */
	private int listOffset;

	/**
	 * Set when a freshly loaded playlist may need to be played.
	 */
	boolean playlistLoadPending;

	/**
	 * Refresh button in the ActionBar, which can change to an indeterminate
	 * progress after it's clicked.
	 */
	private MenuItem refreshItem;

	/**
	 * Task that fetches the track info.
	 */
	TrackInfoTask2 trackInfoTask;

	/**
	 * Connection to the AudioService service.
	 */
	AudioService audioService;

	/**
	 * Connection to the AudioCacheService service.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Utility flag telling us whether we should start an indeterminate progress
	 * animation when the refresh item is ready.
	 */
	private boolean progressShowing;

	/**
	 * Utility flag telling us whether we need to keep a refresh item. It is
	 * saved and restored with the instance state.
	 */
	private boolean needRefreshAction;

	/**
	 * True when the playlist comes from the playlist manager rather than being built from
	 * resources. It decides whether the refresh item exists, whether onStop() saves and whether
	 * onRestart() reloads. It is kept across recreation.
	 */
	private boolean playlistExpandable;

	/**
	 * Broadcast receiver for loading, saving and expanding the playlist.
	 */
	private Audio123711$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Broadcast receiver for the results of setting a ringtone.
	 */
	private Audio123711$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Compared with a stream's URI by hasNewHtml() and kept across recreation. Being volatile, a
	 * write from another thread is seen by the next read.
	 */
	volatile String lastHtml;

	/**
	 * Display rotation when we started.
	 */
	private int displayRotation = -1;

	/**
	 * Builds the "listening to" text. Without a title, the URI stands in, or empty text if there
	 * is none. With a title, the non-empty artist, album and year follow in parentheses, joined by
	 * ", ". For example, title "T", artist "A", no album and year "Y" give "T (A, Y)". A null item
	 * gives empty text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;

		if (item != null) {
			text = item.getTitle();
			if (text == null || text.length() <= 0) {
				String uri = item.getUri();

				// An untitled item shows its URI whatever isUriShown() says, so the URI is never
				// appended a second time below.
				text = (uri != null && uri.length() > 0) ? item.getUri() : "";
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}

				// Append the URI of the item if it should be shown
				if (item.isRemote()) {
					// A space goes in only when something precedes the URI.
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
		} else {
			text = "";
		}

		// Non-empty text goes through the listening_to format; empty text, as for a null item, is
		// returned as is.
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Set the item at a list position as ringtone, notification or alarm
	 * sound.
	 *
	 * @param position
	 *            int Position in the list
	 */
	private void setAsRingtone(final int position, int type) {
		// Checks run in this order: storage mounted, playlist present, index valid, item not a
		// stream, and, for TYPE_RINGTONE only, a phone radio. Each failure shows its own long
		// toast.
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist
						.getItem(position) : null;

				if (item != null) {
					if (!item.getType().isLiveStream()) {
						// Only the ringtone type needs a phone radio. Notification and alarm
						// sounds pass on any device.
						if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
							// Delegate ringtone set-up to SetRingtoneService
							Intent setRingtoneIntent = new Intent(this,
									SetRingtoneService.class);

							// The service gets the item, its folder and the type.
							// SetRingtoneReceiver listens for its RINGTONE_SET and ERROR
							// broadcasts.
							setRingtoneIntent.putExtra(
									"com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra(
									"com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							setRingtoneIntent.putExtra(
									"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(setRingtoneIntent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					} else {
						// Stream items are refused for every ringtone type.
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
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
			// ringtoneTypeName() throws for anything but the three RingtoneManager types, and only
			// those reach here from the context menu.
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ask the playlist manager to load the playlist.
	 *
	 * @param maxAgeMillisecs
	 *            Maximum age of the saved playlist, in milliseconds.
	 */
	private void requestPlaylistLoad(long maxAgeMillisecs) {
		// PlaylistManagerReceiver takes the new playlist on PLAYLIST_LOADED and expands from
		// resources on PLAYLIST_NOT_LOADED.
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123711.PlaylistManager.action.LOAD",
				null,
				this,
				Audio123711_PlaylistManager.class);

		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// onCreate() passes 0 while track info is shown or pending. Otherwise it and onRestart()
		// pass 86400000 ms (24 × 60 × 60 × 1000, one day).
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * The adapter is created once; later calls only swap its playlist, so the list keeps one
	 * adapter across loads. After that, the saved scroll position is restored and a pending load
	 * may start track 0. A null list view does nothing.
	 */
	void bindPlaylistToList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_audio123711);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restore list position in case it was set already
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// These values are written by savePlaylistState(). Both default to 0, the top of
				// the list.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// If a load was pending, start playing the new playlist when the
			// service is idle or paused on another one.
			if (playlistLoadPending && playlist != null && audioService != null) {
				boolean matches = playlist.matches(audioService.getPlaylist());

				if (audioService.isIdle() || audioService.isPaused()
						&& !matches) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so the next bind doesn't start the list
				// again.
				playlistLoadPending = false;
			}
		}
	}

	/**
	 * Fill in the track info fields from the item and its stream metadata.
	 *
	 * @param item
	 *            Item to describe.
	 * @param taskResult
	 *            Stream metadata, possibly empty.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack taskResult) {
		String lineSeparator = System.getProperty("line.separator");

		// empty() is compared by identity, so only that shared instance means "no metadata". Any
		// other result fills the stream status, even with zero listeners.
		if (taskResult != null && taskResult != LoadedTrack.empty()) {
			// A non-empty metadata description goes under the title, after one blank line.
			if (taskResult.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + taskResult.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Five lines: online or offline (any non-zero server status counts as online), current
			// and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = (taskResult.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ lineSeparator
					+ getString(R.string.metadata_current_listeners,
							taskResult.getCurrentListeners(),
							taskResult.getUniqueListeners())
					+ lineSeparator
					+ getString(R.string.metadata_peak_listeners,
							taskResult.getPeakListeners())
					+ lineSeparator
					+ getString(R.string.metadata_max_listeners,
							taskResult.getMaxListeners())
					+ lineSeparator
					+ getString(R.string.metadata_bitrate,
							taskResult.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always blanked, so onPrepareDialog() hides those rows. The
		// description always comes from the item, never from the metadata.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clear the pending track info request and show the track info on the
	 * handler's thread.
	 */
	void showTrackInfo(AudioItem item, LoadedTrack taskResult) {
		// Cleared first, so onSaveInstanceState() stops storing the item and a recreated activity
		// no longer treats the fetch as pending.
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			// Posted rather than run directly, so the dialog work happens on the handler's thread
			// even when the task callback runs elsewhere.
			handler.post(new PreparePlayRunnable(this, item, taskResult));
		}
	}

	/**
	 * Update the state of the shuffled indicator.
	 *
	 * @param shuffleMode
	 *            Shuffle mode to reflect with an icon.
	 */
	private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		// Any mode but SHUFFLE shows the off icon. A missing indicator view is ignored.
		ImageView shuffledIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffledIndicator != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffledIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffledIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffledIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Set a new shuffle mode on the playlist and on the playlist of the audio
	 * service, and store it as a preference.
	 *
	 * @param mode
	 *            New shuffle mode.
	 * @param message
	 *            Message to display on a toast, null if no message should be
	 *            shown.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		// The activity's playlist is reshuffled every time SHUFFLE is chosen, and SEQUENTIAL only
		// changes the mode.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioServicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's playlist is reshuffled only when its order differs from the
				// activity's. When both are the same object, it was shuffled above and isn't
				// shuffled twice.
				boolean needsShuffle = playlist != null ? !audioServicePlaylist
						.hasSameOrder(playlist) : true;

				if (needsShuffle) {
					audioServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// The same preferences file that getShuffleMode() reads, so the mode outlives the
		// activity.
		SharedPreferences settings = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit() writes synchronously on the calling thread.
				editor.commit();
			}
		}

		// A null or empty message shows no toast. The options menu passes null.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Update the repeat mode UI indicator. Typically called with a change in
	 * the repeat state.
	 *
	 * @param repeatMode
	 *            Current repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Set a new repeat mode on the audio service and the playlist, and store
	 * it as a preference.
	 *
	 * @param mode
	 *            New mode.
	 * @param message
	 *            Message to display on a toast, null if no message should be
	 *            shown.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The mode is set on both, since the service may hold a different playlist object than the
		// activity.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences settings = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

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
	 * Update the play/pause buttons based on state.
	 *
	 * @param isPlaying
	 *            true if the resource is playing, false otherwise.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only while this activity's playlist is playing; playing another playlist
		// still shows play. Exactly one of the two buttons is visible.
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

		// Looked up lazily because the buttons live in the inflated music controls and may be
		// missing.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tell whether the cached copy of an item exists.
	 *
	 * @param uri
	 *            URI of the item.
	 *
	 * @return true if the cache service has a file for the URI.
	 */
	boolean isCached(String uri) {
		// Returns false before touching the file system when the cache service isn't bound or the
		// URI is null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Test whether a string differs from the last stored one.
	 *
	 * @param html
	 *            String to test.
	 *
	 * @return true if the string is non-null and differs from the last
	 *         stored one, false otherwise.
	 */
	boolean hasNewHtml(String html) {
		// equals() against a null lastHtml is false, so any non-null string counts as new until
		// one is stored.
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Points the playlist at the index, hands it to the service and asks the service to play that
	 * track. Nothing is sent when the adapter has no item there or the service isn't bound.
	 */
	void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// The service is reset with autostart off before the play intent, so the explicit
			// TRACK_INDEX decides what plays.
			audioService.setAutoPlay(false);
			final Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());

			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
			startService(intent);

			// Dropped so that updateSeekBar() reads the new track's title from the service.
			trackTitleView = null;

			// Not yet connected: bind with the play intent, and set bindRequested so onStart()
			// doesn't bind again. When connected, refresh the seek bar now.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Sync a newly loaded playlist with the playlist of the audio service and
	 * hand it to the service.
	 *
	 * @param newPlaylist
	 *            Playlist that was just loaded.
	 */
	void syncPlaylistToBoundService(Playlist newPlaylist) {
		// Hands a freshly loaded playlist to the service and carries over the playing track and
		// the player state. The current index is kept if it still names the service's current
		// item. Otherwise the item is searched in the new playlist, first as an item and then by
		// URI.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						// The service is playing an unrelated playlist, so it keeps that one and
						// nothing is replaced.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();

					// Find the track the service is playing in the new
					// playlist
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							// -1 fails isValidIndex() below, so the new playlist keeps its own
							// index.
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The state is copied even when the service's playlist is the activity's own
				// object.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist at all.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Show a toast with the indicated message.
	 *
	 * @param message
	 *            Message to show.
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
	 * Get the total time widget and set its text.
	 *
	 * @param string
	 *            Formatted duration
	 */
	private void setTotalTime(String string) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(string);
		}
	}

	/**
	 * Get the friendly name of a ringtone type.
	 *
	 * @param ringtoneType
	 *            Ringtone type of the object.
	 *
	 * @return Name of the associated name.
	 *
	 * @throws IllegalArgumentException
	 *             Passed an invalid type.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types have names. Anything else throws
		// IllegalArgumentException.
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

	/**
	 * Stop the time animation and make the current time visible.
	 */
	void showCurrentTime() {
		// Stops the paused-state blink and leaves the time visible, whatever state the blink left
		// it in.
		if (progressAnimator != null && timeCurrent != null) {
			progressAnimator.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Update the current time text view. This is just here to avoid looking
	 * up the widget every time.
	 */
	final void setCurrentTime(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Expand the playlist. This is done by sending an intent to the playlist
	 * manager, which expands and saves the playlist.
	 */
	final void expandPlaylist() {
		// The intent names the resource arrays for files, titles, descriptions and types, the
		// playlist file and SAVE_AFTER_EXPANDING. The progress indicator stays up until
		// PlaylistManagerReceiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING.
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123711.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio123711_PlaylistManager.class);
		// Same name, load mode, modes and owner as the static playlist in onCreate(), but with no
		// tracks.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Audio123711/playlist_576087_608504_123711")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

		if (newPlaylist != null) {
			// The playlist reaches the manager through its static setter, not through the intent,
			// so it is set before the service is started.
			Audio123711_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123711_track_files);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123711_track_titles);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123711_track_descriptions);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123711_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILE);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressIndicator();
		} else {
			// Without a playlist, the list keeps showing the current one.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindPlaylistToList(getListView());
		}
	}

	/**
	 * Update the title of the track shown in the music controls.
	 *
	 * @param title
	 *            New title to show.
	 */
	final void setTrackTitle(String title) {
		// statusText is kept even if the view is missing, so the title survives recreation through
		// the instance state.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Get the repeat mode option.
	 *
	 * @return Repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences settings = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// The stored name wins, defaulting to OFF. valueOf() never returns null (it throws on
			// an unknown name), so the fallbacks below apply only if there are no preferences.
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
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
	 * Get the shuffle mode option.
	 *
	 * @return Playlist shuffle mode.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;

		// If there is a saved preference, use it first. Otherwise,
		// use the playlist's internal default, followed by the service's
		// internal default.
		SharedPreferences settings = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// Same rule as getRepeatMode(). valueOf() throws on a stored name that isn't a
			// PlaylistMode.
			mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE",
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
	 * Save the playlist state: the index and top position of the list, plus
	 * the status and current track of the playlist.
	 */
	private void savePlaylistState() {
		int firstVisibleItem = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		// The top offset of the first visible row lets bindPlaylistToList() restore the exact
		// pixel position with setSelectionFromTop(). An empty list stores 0.
		int top = (child == null) ? 0 : child.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleItem);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The playlist status and index are stored next to the list position, only
					// when a playlist exists.
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Utility method that tells us if we are playing this activity's current
	 * playlist or a new one.
	 *
	 * @return true if the playlist is playing (or paused), false otherwise.
	 */
	final boolean isPlayingPlaylist() {
		// No playing state is checked, so a paused or stopped service holding a matching playlist
		// also counts. False while unbound or without a playlist.
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Start the time animation.
	 */
	void startBlinking() {
		if (progressAnimator != null) {
			progressAnimator.start();
		}
	}

	/**
	 * Determine if a phone service exists, or it is just a tablet.
	 *
	 * @return true if the phone radio exists, false otherwise.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Without a TelephonyManager the device counts as having a phone, so the ringtone option
		// stays available.
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Build an intent to share the current track.
	 *
	 * @return Intent that can share the current playlist.
	 */
	private Intent buildShareIntent() {
		// Prefers the service's title, unless it is empty or the no_track text, plus the URI when
		// shown. Without a service track, it uses the playlist's current item, and failing both
		// the app title.
		String trackText = "";

		if (audioService != null && audioService.hasTrack()) {
			String statusText = audioService.getNowPlayingText();
			if (statusText != null && statusText.length() > 0
					&& !statusText.equals(getString(R.string.no_track))) {
				trackText = getString(R.string.listening_to, statusText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (trackText.length() > 0) {
					trackText += " ";
				}
				trackText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();

			trackText = buildNowPlayingText(item);
		}
		if (trackText.length() == 0) {
			String appName = ActionBarHelper.getAppName(this, themeIndex);

			trackText = getString(R.string.listening_to, appName);
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackText);

		return intent;
	}

	/**
	 * Enable indeterminate progress in the actionbar. If the refresh item
	 * doesn't exist yet, just set the progressShowing flag that tells
	 * onCreateOptionsMenu() to start the progress.
	 */
	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Cleared because the request is met. Otherwise onCreateOptionsMenu() would start it
			// again.
			progressShowing = false;
		} else {

			// The menu item hasn't been created, so set the flag to show
			// progress.
			progressShowing = true;
		}
	}

	/**
	 * Reset the seek bar and the current time display.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Sets the time text even when there is no seek bar.
		setCurrentTime("0:00");
	}

	/**
	 * Disable indeterminate progress in the actionbar.
	 */
	final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * Update the seeker bar and the elapsed time text view on the bottom of the
	 * screen.
	 */
	final void updateSeekBar() {
		// Show the seek bar with the current position
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Only this activity's playlist drives the bar. While the service plays another one,
			// the bar is disabled.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// Show total time and current time
					if (trackTitleView == null) {
						// Reads the service's title only after trackTitleView was dropped by
						// playTrack() or onStop().
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();

					// -1 means no known position and is shown as 0:00. Likewise for the duration
					// below.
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

					// One update is scheduled 1000 ms ahead, only while the service reports
					// progress updating.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener21(
						this));

				// Set play/pause button state base on whether or not we're
				// playing
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Save the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123711.PlaylistManager.action.SAVE", null, this,
				Audio123711_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// Set before the service starts, because the playlist travels through the manager's static
		// setter rather than the intent.
		Audio123711_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Update the shuffle and repeat indicators from the stored modes.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					// Play hands the activity's playlist to the service and plays its current
					// index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;

			case R.id.prev:
				// When the service isn't playing this playlist, prev and next only move the
				// playlist's index and redraw the list. Nothing starts playing.
				if (isPlayingPlaylist()) {
					// Goes to the previous track
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();

					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.next:
				if (isPlayingPlaylist()) {
					// Skip to the next track
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();

					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.indicator_shuffle_box:
				// Toggles between SEQUENTIAL and SHUFFLE with a toast.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box:
				RepeatMode repeatMode = getRepeatMode();

				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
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
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handle a context menu selection. The item ID is the position of the
	 * clicked row, and the group ID tells which action was chosen.
	 *
	 * @param item
	 *            Menu item that was selected.
	 *
	 * @return true if the item was handled, false otherwise.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;

		// The item ID is a list position; adding listOffset gives the playlist index. The group ID
		// picks the action, and an ID of -1 goes to the superclass.
		int id = item.getItemId();
		if (id != -1) {
				// Position of the item in the playlist
				int rowId = listOffset + id;

				// onCreateContextMenu() here adds only groups 1, 2, 3, 4 and 6.
				switch (item.getGroupId()) {
				case 14: // Play item
					playTrack(rowId);
					break;

				case 15: // Play all
					playTrack(rowId);
					break;

				case 6: // Track info
					if (playlist != null) {
						// getItem() is called without isValidIndex(). onCreateContextMenu() adds
						// items only for rows that passed that check.
						AudioItem trackInfoItem = playlist.getItem(rowId);

						if (trackInfoItem != null) {
							trackInfoItem.getType().isLiveStream();
							this.trackInfoItem = trackInfoItem;
							// Opens the progress dialog. onPrepareDialog() starts fetching info
							// for trackInfoItem.
							showDialog(3);
						}
					}
					break;

				case 1: // Ringtone
					// The enabled flags are checked again here, not only when the menu is built.
					if (this.ringtoneMenuEnabled) {
						setAsRingtone(rowId, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2: // Notification sound
					if (this.notificationMenuEnabled) {
						setAsRingtone(rowId, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3: // Alarm sound
					if (this.alarmMenuEnabled) {
						setAsRingtone(rowId, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4: // Share
					Intent shareIntent = null;

					if (this.shareMenuEnabled) {
						if (playlist != null) {
							AudioItem playlistItem = playlist.getItem(rowId);

							if (playlistItem != null) {
								String trackText = buildNowPlayingText(playlistItem);

								if (trackText.length() == 0) {
									String appName = ActionBarHelper
											.getAppName(this, themeIndex);

									trackText = getString(
											R.string.listening_to, appName);
								}
								shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												trackText);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
					break;

				case 13: { // Cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem playlistItem = playlist.getItem(rowId);

						if (playlistItem != null) {
							audioCacheService.cancelDownload(playlistItem
									.getUri());
						}
					}
					break;
				}

				case 11: // Download and play
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(rowId);

						// Streams can't be cached, so don't allow them for
						// downloads.
						if (playlistItem != null
								&& playlistItem.isCacheable()
								&& !playlistItem.getType().isLiveStream()) {
							// When the cache service isn't bound, the same request goes as an
							// intent to AudioCacheService. The third download() argument matches
							// AUTOPLAY there.
							if (audioCacheService != null) {
								audioCacheService.download(
										playlistItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
										playlistItem.getUri());
								intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
					break;

				case 12: // Download
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(rowId);

						// Streams can't be cached, so don't allow them for
						// downloads.
						if (playlistItem != null
								&& playlistItem.isCacheable()
								&& !playlistItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										playlistItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
										playlistItem.getUri());
								intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
					break;

				// Only the row now playing this playlist is rewound in the service. Any other row
				// only has its cached progress zeroed, which needs the cache service. The list
				// redraws only when something was reset.
				case 18: // Replay
					// Set the position and the cached progress to the start.
					if (audioService != null && playlist != null) {
						boolean reset = false;

						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(rowId)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getItemUri(rowId), 0);
							}
							reset = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(rowId), 0);
							reset = true;
						}
						if (reset) {
							BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();

							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19: // Delete cached item
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(rowId);

						if (playlistItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(playlistItem
										.getUri());
							} else {
								Intent intent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DELETE", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
										playlistItem.getUri());
								startService(intent);
							}
						}
					}
					break;

				case 17: // Stop
					if (audioService != null && playlist != null) {
						// Acts only on the row that is playing this activity's playlist. Pause
						// below follows the same rule.
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(rowId)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this,
									audioService.getClass()));
						}
					}
					break;

				case 16: // Pause
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(rowId)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass()));
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
				}
				result = true;
			} else {
				result = super.onContextItemSelected(item);
			}

		return result;
	}

	/**
	 * Set up the controls, the action bar and the playlist.
	 *
	 * @param savedInstanceState
	 *            Previously serialized state, if any.
	 *
	 * @see android.app.Activity#onCreate
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the music controls, wires the click listeners, sets up the action bar and
		// restores the saved fields. Then the playlist is obtained: through the manager when
		// expandable, otherwise built from resources.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		View musicControls = null;
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own ID instead of overriding it.
			stub.setInflatedId(View.NO_ID);
			musicControls = stub.inflate();
			if (musicControls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) musicControls
						.findViewById(R.id.track_title);

				if (trackTitle != null) {
					try {
						trackTitle
								.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore exceptions from parseColor(), and just use
						// Android's default
						// color.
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
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// -1 means no theme was chosen yet.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					helper.shouldUseHomeAsUp(this, "list"));

			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Register a context menu for the items of the list.
		ListView audioList = getListView();

		registerForContextMenu(audioList);

		// Set up the background image, only if it is defined in the XML layout
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio123711_background_image);
		}

		// Translucent layer over the background image.
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// Alpha 0x7F is 127 of 255, about half opacity.
			frosting.setBackgroundColor(0x7F333333);
		}

		// Restore these field variables.
		boolean saveInfoShown = false;

		if (savedInstanceState != null) {
			// saveInfoShown is also true when a track info fetch was pending, so the playlist
			// loads at once in that case too.
			saveInfoShown = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				saveInfoShown = true;
			}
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
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressShowing = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		playlistLoadPending = false;

		// If the manager isn't already at work, decide here between loading or expanding and a
		// static build. If it is, keep the restored flags and show progress only while it's busy.
		if (!Audio123711_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio123711_track_types,
					R.array.Audio123711_track_files);

			if (this.playlistExpandable) {
				this.needRefreshAction = true;

				// Load the playlist if it's at least 1 day old, or at once if
				// the track info is being shown.
				requestPlaylistLoad(!showingTrackInfo && !saveInfoShown
						? 86400000L
						: 0L);
			} else {
				// Use PlaylistBuilder to build the static playlist
				playlist = new PlaylistBuilder(this)
						.setName("Audio123711/playlist_576087_608504_123711")
						.addTracks(this,
								R.array.Audio123711_track_files,
								R.array.Audio123711_track_titles,
								R.array.Audio123711_track_descriptions,
								R.array.Audio123711_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName()).build();
				bindPlaylistToList(audioList);
			}
		} else {
			if (savedInstanceState == null) {
				// A fresh start with the manager already active still needs this flag, which a
				// restore would otherwise supply.
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio123711_track_types,
						R.array.Audio123711_track_files);
			}
			if (Audio123711_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Item IDs hold the list position, not the playlist index. onContextItemSelected() adds
		// listOffset back. No items are added unless the index is valid.
		int offset = listOffset + info.position;

		if (playlist != null && playlist.isValidIndex(offset)) {
			AudioItem item = playlist.getItem(offset);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtones only make sense on a device with a phone.
			if (this.ringtoneMenuEnabled && hasPhoneService()) {
				// The phone check is repeated in setAsRingtone(), which also handles selections
				// from elsewhere.
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationMenuEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmMenuEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareMenuEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the dialogs: help, track information and the progress dialog
	 * shown while the track information is fetched.
	 *
	 * @param id
	 *            Dialog ID to work on.
	 * @return Dialog that is built if it hasn't been built already.
	 *
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// IDs: 0 help, 2 track info, 3 progress while the info is fetched. trackInfoView is
		// replaced every time dialog 2 is built.
		switch (id) {
		case 0: // Help
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2: // Track info
			LayoutInflater inflater = LayoutInflater.from(this);

			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener12(this))
					.setOnCancelListener(
							new DialogCancelListener12(this))
					.create();
			break;

		case 3: // Getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener22(
					this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Create the option menu, with the share item and the refresh item when
	 * they are enabled.
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();

		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (this.shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item
						.getActionProvider();

				if (sap != null) {
					sap.setShareHistoryFileName(
							"share_history.xml");
					// The share intent is built when the menu is created, from the track known at
					// that moment.
					sap.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only for an expandable playlist. A progress request made before
		// the menu existed starts now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			// Start the progress animation if it was requested before the
			// menu existed.
			if (progressShowing) {
				showProgressIndicator();
			}
		} else {
			// Cleared so that showProgressIndicator() and hideProgressIndicator() don't touch a
			// removed item.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Override onDestroy() so that we can do clean-up.
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		AudioService service = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		if (progressAnimator != null) {
			progressAnimator.stop();
		}

		this.audioService = null;

		if (backgroundImage != null) {
			// Both drawables are dropped so the destroyed view no longer references them.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The user clicked on the track item in the list. We play the selected
	 * track.
	 *
	 * @param listView
	 *            List view into which the click occurred.
	 * @param view
	 *            View of the button in the list.
	 * @param position
	 *            Position of the button in the list.
	 * @param id
	 *            ID associated with the item (same as position).
	 *
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
	 *      android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Position of the clicked item in the playlist.
		int offset = listOffset + position;

		// Rows before the first playlist item (a negative offset) don't play.
		if (offset >= 0) {
			playTrack(offset);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Respond to a click in the options menu.
	 *
	 * @param item
	 *            Menu item describing the selected option.
	 *
	 * @return true if the option handled the menu item, false otherwise.
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// When handled is false, ActionBarHelper and then the superclass still see the item. The
		// shuffle items always pass on after changing the mode; the repeat items pass on only
		// without a playlist.
		boolean handled = true;

		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			break;

		case R.id.refresh:
			// The list position is saved first, so the expanded list can return to it.
			savePlaylistState();
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			break;

		// Music item
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;

		default:
			handled = false;
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Save the list state when the activity is paused.
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();

		// Written here so bindPlaylistToList() can restore the position after the next load.
		savePlaylistState();

		retainingInstance = false;
	}

	/**
	 * Fill in the track info dialog, or start fetching the track info for the
	 * progress dialog.
	 *
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 fills the view from the trackInfo fields and hides every section whose text is
		// null or empty. Dialog 3 starts the fetch for trackInfoItem.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						// A missing title shows the track_has_no_title text rather than a blank.
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							titleText.setText(getString(R.string.track_has_no_title));
						} else {
							titleText.setText(trackInfoTitle);
						}
					}

					// Artist
					View artistHeader = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeader != null) {
							artistHeader.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeader != null) {
							artistHeader.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}

					// Album
					View albumHeader = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView
							.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeader != null) {
							albumHeader.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeader != null) {
							albumHeader.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}

					// Year
					View yearHeader = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView
							.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeader != null) {
							yearHeader.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeader != null) {
							yearHeader.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}

					// Shoutcast
					View shoutCastHeader = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutCastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutCastTextView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (shoutCastHeader != null) {
							shoutCastHeader.setVisibility(View.VISIBLE);
						}
						if (shoutCastLine != null) {
							shoutCastLine.setVisibility(View.VISIBLE);
						}
						if (shoutCastTextView != null) {
							shoutCastTextView.setText(trackInfoShoutcast);
							shoutCastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutCastHeader != null) {
							shoutCastHeader.setVisibility(View.GONE);
						}
						if (shoutCastLine != null) {
							shoutCastLine.setVisibility(View.GONE);
						}
						if (shoutCastTextView != null) {
							shoutCastTextView.setVisibility(View.GONE);
						}
					}

					// Description
					View descriptionHeader = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView
							.findViewById(R.id.description_text);

					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (descriptionHeader != null) {
							descriptionHeader.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView
									.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							// Scroll the view to the saved position once it
							// has been laid out.
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView
										.post(new ScrollToPositionRunnable23(
												this, scrollView));
							}
						}
					} else {
						if (descriptionHeader != null) {
							descriptionHeader.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;

			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A stream whose URI equals lastHtml is not fetched; it is shown with empty
					// metadata.
					if (hasNewHtml(item.getUri())) {
						this.trackInfoItem = item;

						PlaybackListener5 callback = new PlaybackListener5(
								this, item);
						MetadataTask task = new MetadataTask(callback);

						this.trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					this.trackInfoItem = item;

					TrackInfoCallback23 callback = new TrackInfoCallback23(
							this, item);

					// Assets are read through a file descriptor. Other non-stream items go to
					// StreamInfoTask by URI.
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);

						this.trackInfoTask = task;

						try {
							String fileName = item.getUri();
							String folderName = (playlist != null) ? playlist.getFolder() : null;
							// Folder plus file name when the folder is non-empty, else the bare
							// name. For example, folder "a" and file "b.mp3" open "a/b.mp3".
							String relativeFileName = (folderName != null && !""
									.equals(folderName))
									? (folderName + "/" + fileName)
									: fileName;

							task.execute(getAssets().openFd(relativeFileName));
						} catch (IOException e) {
							// On failure the pending request is cleared and the item is shown
							// without fetched info.
							e.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackRunnable6(this,
										item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);

						this.trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// No item to describe: the failure is reported through the handler.
				handler.post(new UnableToGetInfoRunnable5(this));
			}
		}
	}

	/**
	 * Prepare the options menu for display by checking the current shuffle
	 * and repeat modes.
	 *
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu = item != null ? item.getSubMenu() : null;

		if (subMenu != null) {
			// The checked radio items follow the stored modes each time the menu opens. An unknown
			// repeat mode checks OFF.
			item = subMenu
					.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on);
			if (item != null) {
				item.setChecked(true);
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		subMenu = item != null ? item.getSubMenu() : null;
		if (subMenu != null) {
			RepeatMode repeatMode = getRepeatMode();
			int repeatId;

			switch (repeatMode) {
			case OFF:
				repeatId = R.id.repeat_mode_off;
				break;
			case ONE_TRACK:
				repeatId = R.id.repeat_mode_single;
				break;
			case ALL_TRACKS:
				repeatId = R.id.repeat_mode_all;
				break;
			default:
				repeatId = R.id.repeat_mode_off;
				break;
			}
			item = subMenu.findItem(repeatId);
			if (item != null) {
				item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Restart the activity, expanding or reloading the playlist depending on
	 * the state of the playlist manager.
	 *
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// EXPANDED runs expandPlaylist() again, and SAVED requests a load with a one-day maximum
		// age. Any other status does nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus playlistStatus = Audio123711_PlaylistManager.getStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// 1 day maximum age
				requestPlaylistLoad(86400000);
			}
		}
	}

	/**
	 * Restore state that was saved when the last the activity went away.
	 *
	 * @param savedInstanceState
	 *            Saved state to restore.
	 *
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Applied and cleared in onResume().
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Restore the scroll position of the list.
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Applied once, then cleared so a later resume doesn't jump back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	/**
	 * Called when the activity is being recreated for a configuration change.
	 *
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Store the list position, the track info and the utility flags.
	 *
	 * @param outState
	 *            Bundle object in which to store state.
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the state of the ListView.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Stored only while a fetch is pending. onCreate() uses it to load the playlist at once.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Scroll y position for track info
		if (showingTrackInfo && trackInfoView != null) {
			// Read from the live view only while the dialog shows. Otherwise the key is absent and
			// onCreate() falls back to 0.
			View trackInfoScrollView = trackInfoView
					.findViewById(R.id.scrollview);

			if (trackInfoScrollView != null) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Utility flags
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Bind to the audio service and register the broadcast receivers.
	 *
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Binds to the service unless bound or already requested, and registers each receiver
		// once; a null field means unregistered. Then the seek bar is refreshed.
		super.onStart();

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		streamMode = PodcastPreferences.getPlayerType(this);

		Intent intent = null;

		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter statusIntentFilter = new IntentFilter(
					"com.fennora.faridlatrach.broadcast.STATE_CHANGED");

			statusIntentFilter
					.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			statusIntentFilter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			statusIntentFilter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			statusIntentFilter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123711$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, statusIntentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter(
					"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");

			ringtoneIntentFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio123711$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter(
					"com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.PLAYLIST_LOADED");

			playlistIntentFilter
					.addAction("com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter
					.addAction("com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter
					.addAction("com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter
					.addAction("com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio123711$PlaylistManagerReceiver(
					this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistIntentFilter);
			}
		}

		// With no service bound yet, this only disables the bar.
		updateSeekBar();
	}

	/**
	 * Save the playlist if needed, unbind from the audio service and
	 * unregister the broadcast receivers.
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// An expandable playlist the manager hasn't saved yet is saved before leaving.
			boolean needSave = !Audio123711_PlaylistManager.isSavingOrExpanding(this);

			if (needSave) {
				savePlaylist();
			}
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		if (serviceConnected || bindRequested) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			audioCacheService = null;
		}

		// Each receiver is unregistered and its field nulled, so the next onStart() registers it
		// again.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views are looked up afresh later. Dropping trackTitleView also makes updateSeekBar()
		// read the title from the service.
		trackTitleView = null;
		seekBar = null;

		// Turn off the progress indicator. Else, it shows up on next entry.
		hideProgressIndicator();

		AdManager.onActivityStopped(this);
	}

	/**
	 * The user pressed the home button.
	 *
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Connection to the AudioService service.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection12(
			this);

	/**
	 * Connection to the AudioCacheService service.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection36(
			this);
	private boolean cacheBound = false;

	/**
	 * Updates the seek bar while the track is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable21(this);

}
