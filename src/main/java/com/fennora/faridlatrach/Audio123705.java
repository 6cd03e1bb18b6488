/*
 * Shows a fixed audio playlist as a list with player controls and drives playback through a bound
 * AudioService, plus downloads through an AudioCacheService. onCreate builds the playlist directly
 * from resource arrays or, when it is expandable, asks the playlist manager service to load or
 * expand it; onStart binds both services and registers three broadcast receivers, and onStop
 * undoes all of that. The receivers call back into the package-private helpers here
 * (setTrackTitle, updateSeekBar, updatePlayPauseButtons, bindListAdapter, hideRefreshIndicator) to
 * keep the screen in step with the services. Buttons, list clicks and the context and options
 * menus turn into intents for the services. Shuffle and repeat modes are stored in shared
 * preferences and pushed to both the local playlist and the service. The track info dialog is a
 * two-step flow: a progress dialog starts a background fetch, and postTrackInfo hands the result
 * back to the main thread.
 */
package com.fennora.faridlatrach;

import android.app.Activity;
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
 * The activity is its own click listener, so every control button and indicator box wired up in
 * onCreate is dispatched by view id in onClick.
 */
public class Audio123705
		extends
			SherlockListActivity
		implements
			View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
	 * fills it in each time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	static boolean showHints = true;
	/**
	 * Shared by every instance of the activity; onCreate asks it whether the "list" screen should
	 * show home-as-up in the action bar.
	 */
	private static HomeAsUpHelper actionBarHelper
		= new HomeAsUpHelper();

	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it only in that case, and later
	 * theme calls reuse the stored id.
	 */
	int themeId = -1;
	/**
	 * The activity's own playlist. It is compared with the service's playlist through matches, and
	 * the playlist manager receiver replaces it when a load or expansion finishes.
	 */
	Playlist playlist;
	/**
	 * Reread from the podcast preferences on every onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Single reusable toast, created lazily by showToast so that a new message replaces the old
	 * one instead of queuing behind it.
	 */
	private Toast toast = null;

	/**
	 * Null until the service connection supplies it and again after onDestroy, so nearly every use
	 * checks it first.
	 */
	AudioService audioService;
	/**
	 * Null when the cache service is not connected (it is cleared in onStop); callers then fall
	 * back to sending intents to the cache service.
	 */
	AudioCacheService audioCacheService;
	/**
	 * serviceBound and bindRequested together stop onStart and playTrack from issuing a second
	 * bind while the first is still pending; onStop unbinds if either is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean cacheConnected;
	private ServiceConnection serviceConnection
		= new Audio123705AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection
		= new Audio705CacheServiceConnection(this);
	/**
	 * Holds the result of bindService for the cache service, so onStop unbinds only after a bind
	 * call that succeeded.
	 */
	private boolean cacheBound = false;
	/**
	 * Each receiver is created and registered in onStart and unregistered and nulled in onStop, so
	 * a null field means it is not registered.
	 */
	private Audio123705$AudioServiceReceiver audioServiceReceiver;
	private Audio123705$SetRingtoneReceiver setRingtoneReceiver;
	private Audio123705$PlaylistManagerReceiver playlistManagerReceiver;
	private ImageView backgroundImage;

	// Context menu items:
	private boolean ringtoneEnabled = true;
	/**
	 * These flags gate both the entries that onCreateContextMenu adds and the actions that
	 * onContextItemSelected performs for them.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	// Whether to show the "Share" action in the options menu:
	private boolean shareActionEnabled = true;

	boolean debugFlag = false;

	/**
	 * Created with the activity, which Android constructs on the main thread, so runnables posted
	 * here run on the UI thread even when posted from background tasks.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Only one of the two buttons is visible at a time; updatePlayPauseButtons looks them up again
	 * if they are null.
	 */
	private ImageButton playButton, pauseButton;
	/**
	 * Package-private so the service receiver can make it visible again after the blink ticker
	 * stops.
	 */
	TextView currentTimeView;
	private TextView totalTimeView, trackTitleView;
	SeekBar seekBar;
	/**
	 * Stays -1 when the default display cannot be obtained in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Creates a display title from a given AudioItem.
	 * 
	 * @param i The item to describe.
	 * @return The "listening to" text for the item, suitable for usage in
	 * displays and dialogs.
	 */
	private String formatItemTitle(AudioItem i) {
		// Example: title "Song", album "Alb", year "1999", artist "X" gives "Song (Alb, 1999, X)";
		// with no album it gives "Song (1999, X)"; with only an artist it gives "Song (X)". The
		// result is then wrapped in the listening_to string.
		StringBuilder sb;
		String title, album, year, shoutcast;
		// A null item yields an empty string, never null.
		if (i == null) return "";
		title = i.getTitle();
		// Without a title the URI becomes the whole label, and the remote-URI suffix below is not
		// added, so the URI cannot appear twice.
		if (title == null || title.length() <= 0) {
			title = i.getUri();
			if (title == null || title.length() <= 0)
				title = "";
			else
				title = i.getUri();
		} else {
			album = i.getAlbum();
			if (album != null && album.length() > 0) {
				sb = new StringBuilder();
				sb.append(title).append(" (").append(album);
				year = i.getYear();
				shoutcast = i.getArtist();
				if (year != null && year.length() > 0) {
					sb.append(", ");
					sb.append(year);
				}
				if (shoutcast != null && shoutcast.length() > 0) {
					sb.append(", ");
					sb.append(shoutcast);
				}
				sb.append(')');
				title = sb.toString();
			} else {
				year = i.getYear();
				if (year != null && year.length() > 0) {
					sb = new StringBuilder();
					sb.append(title).append(" (").append(year);
					shoutcast = i.getArtist();
					if (shoutcast != null && shoutcast.length() > 0) {
						sb.append(", ");
						sb.append(shoutcast);
					}
					sb.append(')');
					title = sb.toString();
				} else {
					shoutcast = i.getArtist();
					if (shoutcast != null && shoutcast.length() > 0) {
						sb = new StringBuilder();
						sb.append(title).append(" (").append(shoutcast);
						sb.append(')');
						title = sb.toString();
					}
				}
			}
			// A remote item gets its URI appended after a space, e.g. "Song (1999) <uri>", so a
			// shared text carries the stream address.
			if (i.isRemote()) {
				if (title.length() > 0)
					title += " ";
				title += i.getUri();
			}
		}
		// An empty label yields an empty string rather than a listening_to sentence with nothing
		// in it.
		return (title.length() > 0) ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Sets the AudioItem at the given playlist position as the user's
	 * ringtone, notification, or alarm sound.
	 * 
	 * @param position The position of the item in the playlist.
	 * @param type One of the RingtoneManager.TYPE_* constants.
	 */
	private void setAsRingtone(int position, int type) {
		// Setting a sound needs mounted external storage. type must be one of the three
		// RingtoneManager types handled by getTypeLabel, which throws for any other value.
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			AudioItem i = null;
			if (playlist != null) {
				// An out-of-range position leaves the item null and ends in the "could not get
				// selected item" toast.
				if (playlist.isValidIndex(position))
					i = playlist.getItem(position);
				if (i != null) {
					// Live streams have no fixed file to use as a sound, so they are refused with
					// a toast naming the requested type.
					if (i.getType().isLiveStream()) {
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream,
										getTypeLabel(type)),
										Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
					} else {
						// The actual work is done by SetRingtoneService, which gets the item, the
						// playlist's asset folder and the type; its result broadcasts reach
						// SetRingtoneReceiver.
						Intent i2 = new Intent(this, SetRingtoneService.class);
						i2.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", i);
						i2.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						i2.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i2);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the playlist from internal storage.
	 * 
	 * @param maxAgeMs - The maximum allowed age of the loaded
	 * playlist's JSON file, in milliseconds.
	 */
	private void loadPlaylist(long maxAgeMs) {
		// The playlist manager reads the named JSON file in the background and answers with
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver expands the playlist on the latter.
		Intent i = new Intent("com.fennora.faridlatrach.Audio123705.PlaylistManager.action.LOAD",
				null, this, Audio123705_PlaylistManager.class);
		i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123705_playlist.json");
		// onCreate passes 0 while track info is shown or being restored, and 86400000 ms (one day)
		// otherwise; onRestart also uses one day.
		i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		startService(i);
	}

	/**
	 * Sets or updates the list adapter and restores the saved list position.
	 * 
	 * @param listView - The ListView; nothing is done if it is null.
	 */
	void bindListAdapter(ListView listView) {
		// These keys must match those written by saveListPosition, in the per-activity preferences
		// file.
		final String LI = "listIndex";
		final String LT = "listTop";
		SharedPreferences prefs;

		if (listView != null) {
			// The first call creates the adapter; later calls swap the new playlist into the
			// existing adapter so the list view keeps its adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio123705));
			} else {
				PlaylistAdapter la
					= (PlaylistAdapter) getListAdapter();
				if (la != null)
					la.setPlaylist(playlist);
			}
			// getPreferences is private to this activity and separate from the shared
			// "AudioActivity" file that holds the shuffle and repeat modes.
			prefs = getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null) {
				int i = prefs.getInt(LI, 0);
				int t = prefs.getInt(LT, 0);
				// With nothing saved both values default to 0, which scrolls to the first row with
				// no offset.
				getListView().setSelectionFromTop(i, t);
			}
			// Runs once per true flag. It autoplays track 0 when the service is idle, or when it
			// is paused on a different playlist, and then clears the flag.
			if (needsScrollRestore && playlist != null
					&& audioService != null) {
				boolean playingPlaylist = playlist.matches(
						audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused()
						&& !playingPlaylist))
					playTrack(0);
				needsScrollRestore = false;
			}
		}
	}

	/**
	 * Clears the pending track info request and posts the result
	 * to the main thread.
	 * 
	 * @param i - The item the info belongs to.
	 * @param info - The stream metadata, if any.
	 */
	void postTrackInfo(AudioItem i, LoadedTrack info) {
		// Clearing these first means onSaveInstanceState no longer saves a pending item, so a
		// recreated activity will not start the same fetch again.
		trackInfoTask = null;
		trackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackInfoPostRunnable(this, i, info));
		}
	}

	/**
	 * Fills the track info fields from the given item and its
	 * stream metadata.
	 * 
	 * @param i - The item the info belongs to.
	 * @param info - The stream metadata, or null.
	 */
	void fillTrackInfo(AudioItem i, LoadedTrack info) {
		// LoadedTrack.empty() is compared by identity and treated the same as null, as the
		// fallback for items without stream metadata.
		if (info != null && info != LoadedTrack.empty()) {
			String nl = System.getProperty("line.separator");
			// The stream's current song is put under the item title after a blank line, e.g.
			// "Station", "", "Current song".
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = i.getTitle() + nl + nl + info.getSongTitle();
			} else {
				trackInfoTitle = i.getTitle();
			}
			// Each metadata line (online status, current and unique listeners, peak, maximum,
			// bitrate) is joined with the platform line separator; a nonzero status counts as
			// online.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(nl)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(nl)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(nl)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(nl)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = i.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked on every path, so onPrepareDialog hides those rows
		// and the dialog shows only title, stream info and description. i must not be null.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = i.getDescription();
	}

	/**
	 * Checks whether the audio cache holds a file for the given URI.
	 * 
	 * @param uri - The URI of the track.
	 * @return true if the cached file exists.
	 */
	boolean isCached(String uri) {
		// The conditions run left to right, so a disconnected cache service or an empty URI
		// returns false before getCacheFilePath is called; the file's existence is checked on disk
		// each time.
		return audioCacheService != null && uri != null
				&& uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Switches the shuffle mode indicator to the specified enum.
	 * 
	 * @param playlistMode - The mode to switch to, as PlaylistMode enum.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView iv = (ImageView) findViewById(
				R.id.indicator_shuffle);
		if (iv != null) {
			// Anything other than SHUFFLE shows the "off" icon; a null mode would throw in the
			// switch.
			switch (playlistMode) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Turns on or off shuffle mode.
	 * 
	 * @param playlistMode - The new playlist mode as PlaylistMode enum.
	 * @param m - The text of the toast to show, or null to show none.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String m) {
		SharedPreferences prefs;
		SharedPreferences.Editor ed;

		// The local playlist and the service's playlist may be different objects, so both get the
		// new mode and, for SHUFFLE, a shuffle.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist nt = (audioService != null) ?
				audioService.getPlaylist() : null;
		if (nt != null) {
			nt.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// The service playlist is shuffled again only when its order differs from the
				// freshly shuffled local one, so when it already has the local order that order is
				// kept.
				if (playlist == null || !nt.hasSameOrder(playlist)) {
					nt.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		// The stored name is what getPlaylistMode reads back, so preferences stay the source of
		// the mode for every later toggle and menu check; commit writes synchronously.
		prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE",
						playlistMode.name());
				ed.commit();
			}
		}
		// The options-menu path passes null, so those changes show no toast; the indicator-box
		// path passes a message.
		if (m != null && m.length() > 0)
			showToast(m);
	}

	/**
	 * Causes the repeat indicator to display the specified mode.
	 * 
	 * @param repeatMode
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView iv = (ImageView) findViewById(
				R.id.indicator_repeat);
		if (iv != null) {
			switch (repeatMode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the current repeat mode to the value.
	 * 
	 * @param repeatMode
	 * @param msg Optional message to be displayed in a toast after the mode
	 *    has been changed; or null.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		SharedPreferences prefs;
		SharedPreferences.Editor ed;

		// The repeat mode is set on the service itself, while the shuffle mode is set on the
		// service's playlist.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			ed = prefs.edit();
			if (ed != null) {
				// Stored under REPEAT_MODE in the shared file that getRepeatMode reads back.
				ed.putString("REPEAT_MODE",
						repeatMode.name());
				ed.commit();
			}
		}
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	/**
	 * Completely updates the play and pause buttons based on the
	 * current playing state of the audio player.
	 * 
	 * @param isPlaying Whether audio is playing.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean buttonVisible = false;
		// The pause button is shown only when audio is playing and the service holds this
		// playlist; when another playlist plays, the play button stays visible here.
		if (isPlaying && isPlayingPlaylist()) {
			buttonVisible = true;
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (buttonVisible) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (buttonVisible) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks to see if the html provided differs from the last bad html.
	 * 
	 * @param html
	 * @return true if html is not null and differs from the last bad html.
	 */
	private boolean hasNewHtml(String html) {
		// onPrepareDialog calls this with a stream URI: when it equals lastErrorHtml the metadata
		// fetch is skipped and an empty result is posted at once.
		return html != null
				&& (! html.equals(lastErrorHtml));
	}

	/**
	 * Instructs the service to start up or switch to the specified file.
	 * 
	 * @param position The position of the file in the playlist to play.
	 */
	void playTrack(int position) {
		Intent i;
		AudioItem ai;

		// The index is set on the local playlist before that playlist is handed to the service, so
		// the service starts from this position.
		if (playlist != null)
			playlist.setCurrentIndex(position);

		// The item comes from the list adapter, so the adapter must already be bound; nothing is
		// sent when it returns null.
		ai = (AudioItem) getListAdapter().getItem(position);
		if (ai != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Auto-play is turned off because playback is started explicitly by the play
				// intent that follows.
				audioService.setAutoPlay(false);
				i = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				i.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
				startService(i);
				trackTitleView = null; // Force lookup of the title view
				// When not yet bound, the same intent is used to bind, and bindRequested stops
				// onStart from binding a second time; when bound, the seek bar is refreshed right
				// away.
				if (! serviceBound) {
					bindRequested = true;
					bindService(i, serviceConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * This method enforces the single displaying of toasts - only one message
	 * is displayed at any time, the last one.
	 */
	private void showToast(String msg) {
		// Null or empty messages are ignored; otherwise the one toast gets the new text and is
		// shown again.
		if (msg != null && msg.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Helper function for getting the label for
	 * ringtone, alarm, etc, types.
	 *  
	 * @param type
	 * @return The string defining the corresponding type.
	 */
	private String getTypeLabel(int type) {
		String r = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			r = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			r = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			r = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager type constants have labels; any other value throws.
			throw new IllegalArgumentException(
					"Invalid type: " + type);
		}
		return r;
	}

	/**
	 * Sets the text shown in the total-time view.
	 * 
	 * @param time Time to set in the view.
	 */
	private void setTotalTime(String time) {
		// The view is looked up lazily and the text is dropped if the layout has no such view.
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	/**
	 * Sets the text shown in the current-time view.
	 * 
	 * @param time Time to set in the view.
	 */
	final void setCurrentTime(String time) {
		// Also called by the service receiver, whose blink-ticker handling needs this same view.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	/**
	 * Calls the PlaylistManager to start expanding the playlist.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.fennora.faridlatrach.Audio123705.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(),
				Audio123705_PlaylistManager.class);
		// An empty playlist with the current stored modes is registered as the manager's current
		// playlist before the service starts, and the manager fills it from the four resource
		// arrays whose ids go in the intent.
		Playlist p = new PlaylistBuilder(this).
				setName("Audio123705/playlist_576087_608504_123705").
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(getPlaylistMode()).
				setRepeatMode(getRepeatMode()).
				setOwnerClass(getClass().getName()).
				build();
		if (p != null) {
			Audio123705_PlaylistManager.setCurrentPlaylist(p);
			i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123705_track_files);
			i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123705_track_titles);
			i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123705_track_descriptions);
			i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123705_track_types);
			i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
					"Audio123705_playlist.json");
			// Saving after expansion writes the JSON file that loadPlaylist later reads, so the
			// next start can load instead of expanding again.
			i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			// The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showRefreshIndicator();
		} else {
			// If no playlist could be built, the list is still bound to whatever playlist the
			// activity already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * The last text passed to setTrackTitle; the service receiver compares it with the "no track"
	 * string, and it is saved and restored with the instance state.
	 */
	String statusText;

	/**
	 * Sets the name of the current song into the view.
	 * 
	 * @param title - The text to show as the track title.
	 */
	final void setTrackTitle(String title) {
		// The text is kept even when the view is missing, so it survives into onSaveInstanceState
		// and the next onCreate.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Returns the repeat mode to use on the playlist.
	 * 
	 * @return The repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		SharedPreferences prefs;
		RepeatMode mr = null;

		prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			// With nothing stored the default name OFF is used.
			mr = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		// valueOf never returns null, so this fallback chain runs only when getSharedPreferences
		// returns null.
		if (mr == null) {
			if (playlist != null) {
				mr = playlist.getRepeatMode();
			} else if (audioService != null) {
				mr = audioService.getRepeatMode();
			} else {
				mr = RepeatMode.OFF;
			}
		}
		return mr;
	}

	/**
	 * Returns the playlist mode (sequential or shuffle) to use on the playlist.
	 * 
	 * @return The playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		SharedPreferences prefs;
		PlaylistMode mr = null;

		prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			mr = PlaylistMode.valueOf(prefs.getString(
					"PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		// As in getRepeatMode, the fallback is reached only without a preferences object;
		// SEQUENTIAL is the stored default.
		if (mr == null) {
			if (playlist != null) {
				mr = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mr = audioService.getPlaylistMode();
			} else {
				mr = PlaylistMode.SEQUENTIAL;
			}
		}
		return mr;
	}
	
	/**
	 * Saves the current scroll position for resuming later.
	 */
	private void saveListPosition() {
		final String LI = "listIndex";
		final String LT = "listTop";
		final String PS = "playerState";
		final String CT = "currentTrack";
		int i, t;
		SharedPreferences prefs;
		SharedPreferences.Editor ed;

		// Saves the first visible row and its top offset in pixels; e.g. row 12 scrolled 30 px up
		// is stored as (12, -30), which setSelectionFromTop in bindListAdapter restores.
		i = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		t = (v == null) ? 0 : v.getTop();
		prefs = getPreferences(Activity.MODE_PRIVATE);
		if (prefs != null) {
			ed = prefs.edit();
			if (ed != null) {
				ed.putInt(LI, i);
				ed.putInt(LT, t);
				// The player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					ed.putString(PS, playlist.getPlayerState().name());
					ed.putInt(CT, playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the position is on disk before onPause or the
				// refresh action continues.
				ed.commit();
			}
		}
	}

	/**
	 * Convenience method for determining whether the playlist is
	 * currently loaded, or playing.
	 * 
	 * @return true if both the AudioService and the local playlist
	 * are non-null and the playlist is the same as in the AudioService
	 * object; false otherwise.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Determines whether the device has a phone, as returned by the
	 * TelephonyManager's getPhoneType() method.
	 * 
	 * @return true if the device has a phone or the TelephonyManager is
	 * not available; false otherwise.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager tm = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		// When the telephony service is unavailable the device is assumed to have a phone, so the
		// ringtone entry stays enabled.
		return tm == null
				|| tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * This helper function creates the Intent to be used in the Share menu.
	 * 
	 * @return The Intent to be used whenever the user wants to share the
	 * current track info.
	 */
	private Intent createShareIntent() {
		String title = "";
		String nowPlaying;
		AudioItem item;
		// The text comes first from the service's now-playing text, then from the local playlist's
		// current item, and finally from the app name.
		if (audioService != null && audioService.hasTrack()) {
			nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, nowPlaying);
			}
			item = audioService.getCurrentItem();
			// A remote current item gets its URI appended, matching formatItemTitle.
			if (item != null && item.isRemote()) {
				if (title.length() > 0)
					title += " ";
				title += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = formatItemTitle(playlist.getCurrentItem());
		}
		if (title.length() == 0)
			title = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeId));
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, title);
		return i;
	}

	/**
	 * Records a request to show the spinner made before the refresh menu item exists;
	 * onCreateOptionsMenu replays it, and it is saved across recreation.
	 */
	private boolean progressPending;

	/**
	 * Shows the action bar progress ticker with the side benefit of
	 * hiding the refresh button at the same time.
	 */
	private void showRefreshIndicator() {
		// refreshMenuItem is null before the options menu is built or when the refresh item was
		// removed.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Hides the action bar progress ticker.
	 */
	final void hideRefreshIndicator() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Clearing the pending flag here stops a later onCreateOptionsMenu from showing a spinner
		// for work that has already ended.
		progressPending = false;
	}

	/**
	 * Updates the play/pause progress bar with the current progress.
	 */
	final void updateSeekBar() {
		int duration;

		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar can be dragged only while the service holds this playlist; otherwise it is
			// disabled and keeps its current value.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the track duration, so progress and position share the same
					// units and TimeFormatter formats both.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int p = audioService.getPosition();
					// A position or duration of -1 counts as unknown and is shown as 0:00.
					if (p != -1) {
						seekBar.setProgress(p);
						setCurrentTime(TimeFormatter.format(p));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// While audio plays, seekUpdater is posted to run one second later.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh seek listener is attached on each refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio123705SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Blinks the current time while playback is paused.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(
			new BlinkTask4(this));

	/**
	 * Updates the seek bar; posted with a delay while playing.
	 */
	Runnable seekUpdater = new ProgressUpdater8(this);

	/**
	 * Asks the PlaylistManager to save the playlist to storage.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.fennora.faridlatrach.Audio123705.PlaylistManager.action.SAVE",
				null, this, Audio123705_PlaylistManager.class);
		i.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123705_playlist.json");
		// Registers this playlist as the manager's current one so the SAVE request has it to write
		// to the JSON file.
		Audio123705_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

//##################################################
//##               Event Handlers                 ##
//##################################################

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The Back button was pressed; notifies the ad manager first.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onActivityCheck(this);
		super.onBackPressed();	
	}

	/**
	 * This method is called when one of the activity's buttons is clicked.
	 * 
	 * @param v The View that was clicked.
	 */
	@Override
	public void onClick(View v) {
		Intent i;

		if (v != null) {
			int id = v.getId();
			// Play hands the local playlist to the service and starts it at the playlist's current
			// index, or at 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					i = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					i.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
							((playlist != null) ? playlist.getCurrentIndex() : 0));
					i.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					i = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					i = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist it moves to the previous track itself;
				// otherwise only the local current index moves and the list is redrawn, without
				// starting playback.
				if (isPlayingPlaylist()) {
					i = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(i);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					i = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(i);
				} else if (playlist != null) {
					// Same as previous: without the service on this playlist, only the local index
					// advances, with MANUAL as the reason.
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two modes, reading the stored mode, and
				// shows a toast for the new one.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode rm = getRepeatMode();
				// The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with
				// a toast for each step.
				switch (rm) {
				case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
				case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS,  getString(R.string.repeating_all_songs)); break;
				case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
				default: break;
				}
			}
		}
	}

	/**
	 * This event handler allows the AudioItem context menu to work.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean b = false;
		Intent i;
		final String sEXTRA_FROM_URI
			= "com.fennora.faridlatrach.extra.FROM_URI";
		final String EXTRA_AUTOPLAY
			= "com.fennora.faridlatrach.extra.AUTOPLAY";
		final String ACTION_DOWNLOAD
			= "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD";
		final String ACTION_DELETE
			= "com.fennora.faridlatrach.AudioCache.action.DELETE";

		// Item ids carry the raw adapter position set in onCreateContextMenu and group ids select
		// the action; an id of -1 goes straight to the superclass.
		int itemPos = item.getItemId();
		if (itemPos != -1) {
			// listOffset is added to turn the adapter position back into a playlist index.
			itemPos += listOffset;
			switch (item.getGroupId()) {
			// The enabled flags are checked again here as well as when the menu is built; the item
			// is consumed even when the action is disabled.
			case 1: /* Ringtone */
				if (ringtoneEnabled)
					setAsRingtone(itemPos, RingtoneManager.TYPE_RINGTONE);
				b = true;
				break;
			case 2: /* Notification */
				if (notificationEnabled)
					setAsRingtone(itemPos, RingtoneManager.TYPE_NOTIFICATION);
				b = true;
				break;
			case 3: /* Alarm */
				if (alarmEnabled)
					setAsRingtone(itemPos, RingtoneManager.TYPE_ALARM);
				b = true;
				break;
			case 4: /* Share */
				if (shareEnabled) {
					String title;
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem ai = playlist.getItem(itemPos);
						if (ai != null) {
							title = formatItemTitle(ai);
							if (title.length() == 0)
								title = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				b = true;
				break;
			// Only the item is recorded here; the fetch itself starts in onPrepareDialog when the
			// progress dialog is shown.
			case 6: /* Track info */
				if (playlist != null) {
					AudioItem ai = playlist.getItem(itemPos);
					if (ai != null) {
						ai.getType().isLiveStream();
						trackInfoItem = ai;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				b = true;
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem ai = playlist.getItem(itemPos);
					// Only cacheable items that are not live streams are downloaded. The connected
					// cache service is called directly; otherwise an intent carrying the URI and
					// the autoplay flag starts the cache service.
					if (ai != null && ai.isCacheable() && !ai.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(ai.getUri(), false, true);
						} else {
							i = new Intent(ACTION_DOWNLOAD, null,
									getApplicationContext(), AudioCacheService.class);
							i.putExtra(sEXTRA_FROM_URI, ai.getUri());
							i.putExtra(EXTRA_AUTOPLAY, true);
							startService(i);
						}
					}
				}
				b = true;
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem ai = playlist.getItem(itemPos);
					if (ai != null && ai.isCacheable() && !ai.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(ai.getUri(), false, false);
						} else {
							i = new Intent(ACTION_DOWNLOAD, null,
									getApplicationContext(), AudioCacheService.class);
							i.putExtra(sEXTRA_FROM_URI, ai.getUri());
							i.putExtra(EXTRA_AUTOPLAY, false);
							startService(i);
						}
					}
				}
				b = true;
				break;
			case 13:
				// Cancelling needs a connected cache service; without one the selection does
				// nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem ai = playlist.getItem(itemPos);
					if (ai != null)
						audioCacheService.cancelDownload(ai.getUri());
				}
				b = true;
				break;
			// Groups 14 and 15 both play the selected track.
			case 14:
				playTrack(itemPos);
				b = true;
				break;
			case 15:
				playTrack(itemPos);
				b = true;
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the item is the current track of this playlist
					// in the service; for any other row they do nothing.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(itemPos)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						i = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(i);
					}
				}
				b = true;
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(itemPos)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						i = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(i);
					}
				}
				b = true;
				break;
			// For the current track the service also seeks to 0. In both branches the cache
			// service's stored progress for the URI is zeroed, and the list is redrawn only when
			// something was reset.
			case 18: // Reset resume position
				if (audioService != null && playlist != null) {
					boolean doRedraw = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(itemPos)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(
									playlist.getItemUri(itemPos), 0);
						doRedraw = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getItemUri(itemPos), 0);
						doRedraw = true;
					}
					if (doRedraw) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				b = true;
				break;
			case 19: // Delete from cache
				if (playlist != null) {
					AudioItem ai = playlist.getItem(itemPos);
					if (ai != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(ai.getUri());
						} else {
							i = new Intent(ACTION_DELETE, null,
									getApplicationContext(), AudioCacheService.class);
							i.putExtra(sEXTRA_FROM_URI, ai.getUri());
							startService(i);
						}
					}
				}
				b = true;
				break;
			default:
				b = super.onContextItemSelected(item);
			}
		} else {
			b = super.onContextItemSelected(item);
		}
		return b;
	}

	private View trackInfoView;

	/**
	 * Sets up the views, the action bar and the playlist.
	 * 
	 * @param bundle A Bundle containing the data that was saved when the
	 *   activity was destroyed on a previous run. This can be a null
	 *   reference.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		ActionBar actionBar;

		setContentView(R.layout.audio_list);

		{
			// The controls are inflated into the stub; -1 is View.NO_ID, so the inflated layout
			// keeps its own view id.
			ViewStub vs = (ViewStub)
					findViewById(R.id.music_controls);
			if (vs != null) {
				vs.setLayoutResource(
						R.layout.music_controls);
				vs.setInflatedId(-1);
				View v = vs.inflate();
				if (v == null) {
					// Inflate failed, so just hide the view.
					vs.setVisibility(View.GONE);
				} else {
					TextView tv;
					tv = (TextView)
							v.findViewById(R.id.track_title);
					if (tv != null) {
						try {
							// If the colour string cannot be parsed the title keeps its default
							// colour.
							tv.setTextColor(
									ColorParser.parseColor(
											"#bebebe"));
						} catch (IllegalArgumentException e) {}
					}
				}
			}
		}

		playButton = (ImageButton) findViewById(
				R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(
				R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton ib;
		ib = (ImageButton) findViewById(R.id.prev);
		if (ib != null) ib.setOnClickListener(this);
		ib = (ImageButton) findViewById(R.id.next);
		if (ib != null) ib.setOnClickListener(this);
		// Attach a click listener over the indicator widgets:
		View l = findViewById(R.id.indicator_shuffle_box);
		if (l != null) l.setOnClickListener(this);
		l = findViewById(R.id.indicator_repeat_box);
		if (l != null) l.setOnClickListener(this);

		// The theme is resolved only once per instance and is then reused by onStart.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId((Context) this);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar,
					false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(
				R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio123705_background_image);
		View bf = findViewById(R.id.background_frosting);
		if (bf != null)
			bf.setBackgroundColor(0x7f333333);

		// Restore the previously saved activity state:
		boolean restoreTrackInfo = false;
		// The restore only runs after the activity was recreated; restoreTrackInfo becomes true
		// when a fetch was pending or the info dialog was showing.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean(
					"ShowingTrackInfo");
			lastErrorHtml = bundle.getString(
					"LastBad7Html");

			String x = "got mLastBad7Html: " + lastErrorHtml;

			trackInfoItem = (AudioItem) bundle.getParcelable(
					"GettingTrackInfo");
			if (trackInfoItem != null)
				restoreTrackInfo = true;
			else
				restoreTrackInfo = showingTrackInfo;
			trackInfoTitle = bundle.getString(
					"TrackInfoTitle");
			trackInfoAlbum = bundle.getString(
					"TrackInfoAlbum");
			trackInfoArtist = bundle.getString(
					"TrackInfoArtist");
			trackInfoYear = bundle.getString(
					"TrackInfoYear");
			trackInfoShoutcast = bundle.getString(
					"TrackInfoShoutcast");
			trackInfoDescription = bundle.getString(
					"TrackInfoDescription");
			trackInfoScrollY = bundle.getInt(
					"TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			// The saved title is put back into the view at once.
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = bundle.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean(
					"NeedRefreshAction");
			playlistExpandable = bundle.getBoolean(
					"PlaylistIsExpandable");
		}

		// Cleared before any playlist is bound, so bindListAdapter does not autoplay during
		// creation.
		needsScrollRestore = false;
		// When the manager is idle, an expandable playlist is loaded from JSON, with no age limit
		// accepted while track info is involved. Otherwise the playlist is built straight from the
		// resource arrays and bound now.
		if (! Audio123705_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio123705_track_types, R.array.Audio123705_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || restoreTrackInfo ?
						0L : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this).
						setName("Audio123705/playlist_576087_608504_123705").
						addTracks(this, R.array.Audio123705_track_files,
								R.array.Audio123705_track_titles,
								R.array.Audio123705_track_descriptions,
								R.array.Audio123705_track_types).
						setLoadMode(PlaylistLoadMode.AUTOMATIC).
						setPlaylistMode(getPlaylistMode()).
						setRepeatMode(getRepeatMode()).
						setOwnerClass(getClass().getName()).
						build();
				bindListAdapter(list);
			}
		} else {
			// While the manager is busy, the flags are recomputed only on a fresh start, because a
			// restored bundle already carried them; the playlist arrives later by broadcast.
			if (bundle == null) {
				playlistExpandable
					= Playlist.isExpandable(this, R.array.Audio123705_track_types, R.array.Audio123705_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio123705_PlaylistManager.isExpanding(this))
				showRefreshIndicator();
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// Store the default display rotation mode, if possible:
		Display d = ((WindowManager)
				getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null)
			displayRotation = d.getRotation();
	}

	/**
	 * Builds the context menu for a playlist item.
	 * 
	 * @param menu
	 * @param view
	 * @param menuInfo
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo ai
			= (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem i = null;
		// The menu item ids keep the raw ai.position and onContextItemSelected adds listOffset
		// itself, so the offset is applied exactly once.
		int position = ai.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			i = playlist.getItem(position);
			if (i != null) {
				menu.setHeaderTitle(i.getTitle());
				// The track info entry is offered only when the item itself could be read.
				menu.add(6, ai.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(
						R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone, matching the refusal in setAsRingtone.
			if (ringtoneEnabled && isPhoneAvailable())
				menu.add(1, ai.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, ai.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, ai.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, ai.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * Creates a dialog box.
	 * 
	 * @param id
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		Dialog dialog;
		ProgressDialog progressDialog;

		// Managed dialogs are created once per id and then reused, so per-display content belongs
		// in onPrepareDialog.
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater
				= LayoutInflater.from(this);
			View layout = inflater.inflate(
					R.layout.audio_track_info, null);
			// Kept so that onPrepareDialog can fill the fields and onSaveInstanceState can read
			// the scroll position.
			trackInfoView = layout;
			builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(layout)
				.setPositiveButton(android.R.string.ok,
						new ClickFlagListener2(this))
				.setOnCancelListener(new CancelFlagListener3(this));
			dialog = builder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(
					getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(
					new CancelTaskListener16(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;

	/**
	 * Builds the options menu.
	 * 
	 * @param menu The Menu view object.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater;
		MenuItem menuItem;

		inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built now, so it describes the track current when the
		// menu was created.
		if (shareActionEnabled) {
			menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider sap = (ShareActionProvider) 
						menuItem.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshIndicator();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The Activity is about to be destroyed. This may happen for any number
	 * of reasons; e.g., low memory or the user clicking "Back".
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService c = audioService;
		// The pending fetch is cancelled with interruption and the pending item is dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		if (progressTicker != null) {
			progressTicker.stop();
		}
		audioService = null;
		// Both drawables are removed so the view no longer holds the loaded background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Plays the clicked track.
	 * 
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {

		// Negative adjusted positions are ignored.
		int trackPos = position + listOffset;
		if (trackPos >= 0)
			playTrack(trackPos);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The user has picked an item from the options menu.
	 * 
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		Intent i;
		// The shuffle entries leave b false, so those selections are also offered to the action
		// bar helper and the superclass; the repeat entries need a playlist.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				i = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(i);
			}
			b = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so that bindListAdapter can restore it after the
			// expansion.
			saveListPosition();
			expandPlaylist();
			b = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			b = true;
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
				b = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				b = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				b = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService ac = audioService;
			}
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			b = true;
			break;
		}
		// The helper and the superclass are asked only when no case above handled the item.
		return (b || ActionBarHelper.handleOptionsItem(this, item) ||
				super.onOptionsItemSelected(item));
	}

	/**
	 * Called when the activity is paused; saves the list position.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
        
		// The scroll position is saved on every pause and read back by bindListAdapter.
		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * Update the contents of the dialog box that is about to be displayed.
	 * 
	 * @param id
	 * @param dialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		TextView tv;
		View v, lv;
		ScrollView sv;

		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// The fields are filled only while showingTrackInfo is set; they come from
			// fillTrackInfo or from the restored bundle.
			if (showingTrackInfo) {
				View vv = trackInfoView;
				if (vv != null) {
					tv = (TextView) vv.findViewById(R.id.title_text);
					if (tv != null) {
						// An empty or missing title shows the "no title" text instead of a blank
						// line.
						if (trackInfoTitle == null
								|| trackInfoTitle.length() <= 0) {
							tv.setText(getString(R.string.track_has_no_title));
						} else {
							tv.setText(trackInfoTitle);
						}
					}
					// Each optional field shows or hides its heading, divider line and text
					// together, so an empty field leaves no empty heading.
					v = vv.findViewById(R.id.artist_heading);
					lv = vv.findViewById(R.id.artist_line);
					tv = (TextView) vv.findViewById(R.id.artist_text);
					if (trackInfoArtist != null
							&& trackInfoArtist.length() > 0) {
						if (v != null) v.setVisibility(View.VISIBLE);
						if (lv != null) lv.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (v != null) v.setVisibility(View.GONE);
						if (lv != null) lv.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
					v = vv.findViewById(R.id.album_heading);
					lv = vv.findViewById(R.id.album_line);
					tv = (TextView) vv.findViewById(R.id.album_text);
					if (trackInfoAlbum != null
							&& trackInfoAlbum.length() > 0) {
						if (v != null) v.setVisibility(View.VISIBLE);
						if (lv != null) lv.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (v != null) v.setVisibility(View.GONE);
						if (lv != null) lv.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
					v = vv.findViewById(R.id.year_heading);
					lv = vv.findViewById(R.id.year_line);
					tv = (TextView) vv.findViewById(R.id.year_text);
					if (trackInfoYear != null
							&& trackInfoYear.length() > 0) {
						if (v != null) v.setVisibility(View.VISIBLE);
						if (lv != null) lv.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (v != null) v.setVisibility(View.GONE);
						if (lv != null) lv.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
					v = vv.findViewById(R.id.shoutcast_heading);
					lv = vv.findViewById(R.id.shoutcast_line);
					tv = (TextView) vv.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (v != null) v.setVisibility(View.VISIBLE);
						if (lv != null) lv.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (v != null) v.setVisibility(View.GONE);
						if (lv != null) lv.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
					v = vv.findViewById(R.id.description_heading);
					lv = vv.findViewById(R.id.description_line);
					tv = (TextView) vv.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (v != null) v.setVisibility(View.VISIBLE);
						if (lv != null)
							lv.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							sv = (ScrollView)
									vv.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll view is adjusted by a runnable posted to its own
								// message queue rather than at once.
								sv.post(new ScrollToLastRunnable(
										this, sv));
							}
						}
					} else {
						if (v != null) v.setVisibility(View.GONE);
						if (lv != null)
							lv.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem i = trackInfoItem;
			if (i != null) {
				// Live streams get a metadata task unless their URI equals lastErrorHtml, in which
				// case an empty result is posted at once.
				if (i.getType().isLiveStream()) {
					if (hasNewHtml(i.getUri())) {
						trackInfoItem = i;
						ItemPlayerListener cb = new ItemPlayerListener(this, i);
						MetadataTask task = new MetadataTask(cb);
						trackInfoTask = task;
						task.execute(new String[] { i.getUri() });
					} else {
						postTrackInfo(i, LoadedTrack.empty());
					}
				} else {
					trackInfoItem = i;
					TrackInfoCallback21 c = new TrackInfoCallback21(this, i);
					// Get the info from the asset or from the stream:
					if (i.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(c);
						trackInfoTask = assetTask;
						try {
							String fn = i.getUri();
							String fld = (playlist != null) ? playlist.getFolder() : null;
							String path = (fld != null && !"".equals(fld))
									? fld + "/" + fn : fn;
							assetTask.execute(new AssetFileDescriptor[] {
									getAssets().openFd(path) });
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null)
								mainHandler.post(new TrackInfoRunnable5(
										this, i));
						}
					} else {
						// Non-asset items have their info read from the stream by a task that
						// reports to the same callback.
						StreamInfoTask streamTask = new StreamInfoTask(c);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { i.getUri() });
					}
				}
			} else {
				// With no pending item the failure runnable is posted, so the progress dialog is
				// not left with nothing to wait for.
				if (mainHandler != null)
					mainHandler.post(new TrackInfoFailedRunnable2(this));
			}
		}
	}

	/**
	 * Checks the current shuffle and repeat modes in their submenus.
	 * 
	 * @param menu The options menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem;
		SubMenu subMenu;

		menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				// The submenu entry matching the stored mode is checked each time the menu is
				// shown.
				MenuItem checked = subMenu.findItem(
						getPlaylistMode() == PlaylistMode.SEQUENTIAL
							? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on);
				if (checked != null)
					checked.setChecked(true);
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int checkedId;
				switch (getRepeatMode()) {
				case OFF: checkedId = R.id.repeat_mode_off; break;
				case ONE_TRACK: checkedId = R.id.repeat_mode_single; break;
				case ALL_TRACKS: checkedId = R.id.repeat_mode_all; break;
				default: checkedId = R.id.repeat_mode_off; break;
				}
				MenuItem checked = subMenu.findItem(checkedId);
				if (checked != null)
					checked.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reloads or re-expands an expandable playlist when the activity
	 * is restarted.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status expands again, a SAVED one
		// reloads with a one-day age limit, and other statuses do nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus ps = Audio123705_PlaylistManager.getStatus(this);
			if (ps == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (ps == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Held until onResume, which applies it to the list once and then clears it.
		listState = bundle.getParcelable("listState");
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

	/**
	 * needsScrollRestore is consumed by bindListAdapter; showingTrackInfo controls whether
	 * onPrepareDialog and onSaveInstanceState handle the info dialog.
	 */
	boolean showingTrackInfo, needsScrollRestore;
	private boolean retainingConfig;
	private Parcelable listState;
	/**
	 * Added to adapter positions in the click, context menu and selection handlers to get playlist
	 * indices.
	 */
	private int listOffset;

	int trackInfoScrollY;
	AudioItem trackInfoItem;
	String trackInfoTitle, trackInfoAlbum;
	String trackInfoArtist, trackInfoYear, trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The stream URI that hasNewHtml compares against; it is saved and restored under
	 * "LastBad7Html".
	 */
	volatile String lastErrorHtml;
	/**
	 * The one pending info fetch: cleared by postTrackInfo and cancelled in onDestroy.
	 */
	TrackInfoTask2 trackInfoTask;
	PlaylistLoader playlistTask;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask10 pendingInfoTask;

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the state data for a later restore.
	 * 
	 * @param outState The Bundle that will receive the state data.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Save the AudioItem whose info is being retrieved:
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", lastErrorHtml);
		outState.putBoolean("ShowingTrackInfo",
				showingTrackInfo);
		// The scroll offset is captured only while the info dialog and its view exist; otherwise
		// the last stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle",
				trackInfoTitle);
		outState.putString("TrackInfoAlbum",
				trackInfoAlbum);
		outState.putString("TrackInfoArtist",
				trackInfoArtist);
		outState.putString("TrackInfoYear",
				trackInfoYear);
		outState.putString("TrackInfoShoutcast",
				trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				trackInfoDescription);
		// Save the state of the progress indicator:
		outState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		outState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		// Restored in onCreate and put back into the title view.
		outState.putString("StatusText", statusText);
	}

	/**
	 * Set in onCreate from the track resource arrays and saved with the instance state; it
	 * controls the refresh action, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * Binds to the audio service and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(),
				themeId);

		playerMode = PodcastPreferences.getPlayerType(this);

		// A bind is issued only when no connection exists or is pending; PLAYER_TYPE 0 matches the
		// play intent in onClick.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent i = new Intent("com.fennora.faridlatrach.audio.action.START", null,
					this, AudioService.class);
			i.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(i, serviceConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// cacheBound keeps bindService's result, so a failed bind is tried again on the next
			// onStart.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Receivers registered without a handler get their broadcasts on the main thread, which
		// the receivers rely on because they change views directly.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.broadcast.STATE_CHANGED");
		    filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
		    filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
		    filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio123705$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio123705$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio123705$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		// Refreshes the controls; if the service has not connected yet the seek bar is disabled.
		updateSeekBar();
	}

	/**
	 * Saves the playlist if needed, unbinds from the service and
	 * unregisters the broadcast receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Saving is skipped while the manager is already saving or expanding, because an expansion
		// saves on its own.
		if (playlistExpandable && !Audio123705_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (pendingInfoTask != null) {
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}

		// A bound or pending connection is unbound. Clearing bindRequested lets the next onStart
		// bind again.
		if (serviceBound || bindRequested) {
			// Both flags are cleared so the next onStart binds again.
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			// The cache reference is cleared with the binding, so later cache actions fall back to
			// intents.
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

        // These views are looked up again lazily by setTrackTitle and updateSeekBar.
        trackTitleView = null;
        seekBar = null;

        // Hides any spinner and clears the pending request, so nothing is replayed after the
        // activity comes back.
        hideRefreshIndicator();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService c = audioService;
	}
}
