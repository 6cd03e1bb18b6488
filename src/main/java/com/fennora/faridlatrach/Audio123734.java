/*
 * Shows a playlist of audio tracks as a list and drives a bound AudioService through intents
 * (play, pause, stop, previous, next), mirroring the service in a player bar: seek bar, times,
 * title and play/pause buttons. The playlist is either built straight from resource arrays or
 * loaded or expanded by the Audio123734_PlaylistManager service, whose broadcasts
 * PlaylistManagerReceiver handles by installing the playlist and syncing it into AudioService.
 * AudioServiceReceiver updates the controls only while the service is playing this activity's
 * playlist. Shuffle and repeat modes are stored in the "com.fennora.faridlatrach.AudioActivity"
 * preferences and read back as the effective modes. Services are bound and receivers registered in
 * onStart and released in onStop; track info is fetched behind dialog 3 and shown in dialog 2,
 * with its fields kept in the instance state.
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * An audio activity that shows a playlist of tracks.
 * <p>
 * The user interface for this activity has controls for play/pause/
 * previous/next, shuffle and repeat indicators, and a list of "tracks"
 * (audio items).
 * <p>
 * Long-pressing on a list item shows a context menu with options to show
 * track info, set the track as a ringtone, notification or alarm sound,
 * or share it.
 */
public class Audio123734 extends SherlockListActivity 
	implements View.OnClickListener {
	
	static boolean firstRun = true;
	/**
	 * Shared by every instance of this activity; onCreate asks it whether the action bar home
	 * button should act as "up" for the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * The theme setting for the activity.
	 */
	int themeId = -1;
	
	/**
	 * The player type from the podcast preferences.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * The playlist for this activity.
	 */
	Playlist playlist;
	
	/**
	 * The item whose track info is being fetched. If the track info request
	 * is canceled, this variable is set to null.
	 */
	AudioItem pendingItem;
	
	/**
	 * Whether to start playing the first track once the playlist is shown.
	 */
	boolean playlistPending;
	
	/**
	 * Whether there is something for the refresh action.
	 */
	private boolean showRefresh;

	/**
	 * Whether to add a "Share" button to the ActionBar (if there is
	 * room).
	 */
	private boolean showShareAction = true;

	PlaylistLoader pendingAction;
	
	/**
	 * Enabled state for options in the track list pop-up menu.
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * Like ringtoneEnabled, these flags are read twice: onCreateContextMenu adds the matching item
	 * only when its flag is set, and onContextItemSelected checks the flag again before acting, so
	 * clearing one both hides the entry and disables its handler.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
    
    boolean blinkVisible = false;
    
    /**
     * Whether the "Track Info" dialog is showing.
     */
    boolean showingTrackInfo;
	
	/**
	 * Compared with a live stream's address before fetching its metadata.
	 */
	volatile String lastHtml;
	
	/**
	 * The AsyncTask instance that is fetching track info.
	 */
	TrackInfoTask2 loadTask;
	/**
	 * The info* fields hold what the track-info dialog displays. applyTrackInfo fills them,
	 * onPrepareDialog(2) writes them into the dialog's views, and onSaveInstanceState/onCreate
	 * carry them across recreation so the dialog can reopen with the same text.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Vertical scroll offset of the track-info scroll view, in pixels. onSaveInstanceState
	 * captures it only while the dialog is showing, refreshInfoDialog resets it to 0, and
	 * onPrepareDialog posts ScrollToLastPosition2 with the scroll view once the description is
	 * shown.
	 */
	int infoScrollY;
	
	/**
	 * Offset added to list positions to get playlist indices.
	 */
	private int listOffset;
	
	/**
	 * Set while the activity instance is retained across a configuration
	 * change.
	 */
	private boolean retainingConfig;

	/**
	 * Saved list state (pending an orientation change).
	 */
	private Parcelable listState;

	/**
	 * The display rotation when the activity was created.
	 */
	private int rotation = -1;

	/**
	 * The refresh menu item.
	 */
	private MenuItem refreshItem;

	/**
	 * Whether refresh is spinning
	 */
	private boolean refreshSpinning;
	
	/**
	 * Indicates when we are binding to AudioService.
	 */
	private boolean binding = false;
	
	/**
	 * The button in the player bar.
	 */
	private ImageButton playButton;
	
	/**
	 * The button in the player bar.
	 */
	private ImageButton pauseButton;

	/**
	 * The TextView in the player bar that displays the total track time.
	 */
	private TextView timeTotalView;
	
	/**
	 * The TextView in the player bar that displays the track title.
	 */
	private TextView trackTitleView;
	
	/**
	 * The slider and play head for the player bar.
	 */
	SeekBar seekBar;
	
	/**
	 * The TextView in the player bar that displays the play head time.
	 */
	TextView blinkView;
	
	/**
	 * Holds the background drawable loaded in onCreate; onDestroy clears both its image and
	 * background drawables and drops the reference.
	 */
	private ImageView backgroundImage;

	/**
	 * The text last set as the track title.
	 */
	String statusText;
	
	/**
	 * The content view of the track info dialog.
	 */
	private View trackInfoView;
	 
	/**
	 * A Toast for informational messages.
	 */
	private Toast toast = null;
	
	/**
	 * Whether or not the service is bound.
	 */
	boolean serviceBound = false;
	
	/**
	 * Whether playlist expansion is available.
	 */
	private boolean playlistExpandable;
	
	/**
	 * The client (and GUI) for AudioService.
	 */
	AudioService audioService;
	
	/**
	 * The client for AudioCacheService.
	 */
	AudioCacheService cacheService;

	/**
	 * Handler for posting work to the UI thread.
	 */
	final private Handler handler = new Handler();
	
	/**
	 * Connection to AudioService.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection14(this);
	
	/**
	 * Connection to AudioCacheService.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection44(this);
	/**
	 * Stores the return value of bindService for the cache connection. onStop unbinds only when it
	 * is true and then resets it, so the next onStart binds again.
	 */
	private boolean cacheBindRequested = false;
	
	/**
	 * Listener implementation to handle status messages from
	 * AudioService.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * The receiver for SetRingtoneService.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * The receiver for the playlist manager.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Started while playback is paused and stopped otherwise.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new ToggleVisibilityRunnable2(this));
	
	/**
	 * Updates the play head (within the seekbar) during playback.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable31(this);
	
	boolean cacheBound;
	
	/**
	 * Background task, canceled when the activity stops.
	 */
	private CacheRefreshTask15 backgroundTask;

	/**
	 * Builds the text used to describe a track for ACTION_SEND.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Starts empty, so a null item yields an empty string and the method returns "" without
		// formatting.
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String show = item.getArtist();
				String part = item.getAlbum();
				String parts = item.getYear();
				boolean hasShow = show != null && show.length() > 0;
				boolean hasPart = part != null && part.length() > 0;
				boolean hasParts = parts != null && parts.length() > 0;
				// Non-empty parts are joined with ", " inside parentheses in artist, album, year
				// order. Example: title "Song", artist "A", empty album, year "1999" gives "Song
				// (A, 1999)"; with all three empty the text stays "Song".
				if (hasShow || hasPart || hasParts) {
					text += " (";
					if (hasShow) {
						text += show;
						if (hasPart) text += ", " + part;
						if (hasParts) text += ", " + parts; 
					} else if (hasPart) {
						text += part;
						if (hasParts) text += ", " + parts;
					} else if (hasParts) {
						text += parts;
					}
					text += ")";
				}
				if (item.isRemote()) {
					if (text.length() > 0) text += " ";
					text += item.getUri();
				}
			} else {
				// With no title, the URI alone becomes the text; the remote check above only
				// applies when a title exists.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}
		// A non-empty track text goes through the listening_to format; an empty one is returned
		// as is.
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}
	
	/**
	 * Sets a sound from the specified <code>AudioItem</code> according
	 * to the specified <code>RingtoneManager</code> type.
	 */
	private void setAsSound(int position, int ringtoneType) {
    	// The checks run in a fixed order: external storage mounted, a playlist present, a valid
    	// index, not a live stream, and a telephony-capable device unless the type is not a
    	// ringtone. The first failing check shows a long Toast and nothing is sent.
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (!item.getType().isLiveStream()) {
						// A phone ringtone needs telephony; notification and alarm sounds are
						// allowed on devices without it.
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// The request goes to SetRingtoneService with the item, the playlist's
							// folder and the RingtoneManager type; its result broadcasts reach
							// SetRingtoneReceiver registered in onStart.
							Intent intent = new Intent(Audio123734.this, SetRingtoneService.class);
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(Audio123734.this, 
									R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG).show();
						}
					} else {
						// getRingtoneTypeName throws IllegalArgumentException for anything other
						// than the three RingtoneManager types, so callers must pass one of those.
						Toast.makeText(Audio123734.this, 
								getString(R.string.unable_to_set_live_stream, 
										getRingtoneTypeName(ringtoneType)), 
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Audio123734.this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio123734.this, 
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
    	} else {
    		Toast.makeText(Audio123734.this, 
    				getString(R.string.unable_to_set_no_external_storage, 
    						getRingtoneTypeName(ringtoneType)), 
    						Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist.
	 */
	private void loadPlaylist(long maxAge) {
		// The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by
		// PlaylistManagerReceiver; nothing is updated here. The file name must match the one used
		// by savePlaylist and expandPlaylist.
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123734.PlaylistManager.action.LOAD", 
				null, 
				this,
				Audio123734_PlaylistManager.class);
		intent.putExtra(
				"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", 
				"Audio123734_playlist.json");
		// maxAge is passed through in milliseconds: onCreate sends 0 while track info is showing
		// or being fetched and 86400000 (24 hours) otherwise; onRestart sends 86400000.
		intent.putExtra(
				"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAge);
		startService(intent);
	}
	
	/**
	 * Updates the list adapter.
	 */
	private void updateListAdapter(ListView list) {
		if (list != null) {
			// The adapter is created once; later calls reuse it and only swap in the current
			// playlist, so list rows refresh without replacing the adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_audio123734));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position that saveListPosition wrote to this activity's own
			// preferences (getPreferences), which are separate from the shared "AudioActivity"
			// preferences used for modes. With nothing saved, both default to 0 and the list shows
			// from the top.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Runs at most once per pending request. It starts the first track when the service is
			// idle, or when the service is paused on a different playlist. The flag is cleared
			// either way.
			if (playlistPending && playlist != null && audioService != null) {
				// Example: the service is paused on a different playlist, so playing is false and
				// track 0 starts; if it is paused on this playlist, nothing starts so the paused
				// track can be resumed.
				boolean playing = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrackAt(0);
				} else if (audioService.isPaused() && !playing) {
					playTrackAt(0);
				}
				playlistPending = false;
			}
		}
	}

	/**
	 * Fills in the track info fields from an item and its stream metadata.
	 */
	void applyTrackInfo(AudioItem item, LoadedTrack metadata) {
		// Both null and the shared LoadedTrack.empty() instance mean no stream metadata, so only
		// the item title is used and the stream status text is left empty.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: item "Radio X" with song "Tune" gives "Radio X", a blank line, then
				// "Tune", because two line separators are inserted.
				infoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				infoTitle = item.getTitle();
			}
			// Builds five lines: online when getStatus() is non-zero and offline when it is 0,
			// then current and unique listeners, peak listeners, maximum listeners and bitrate,
			// each from a formatted string resource.
			infoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		// Artist, album and year are cleared rather than left from a previous item;
		// onPrepareDialog hides any section whose text is empty.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}

	/**
	 * Shows track information.
	 */
	void showTrackInfo(AudioItem item, LoadedTrack info) {
		// Clears the task and the pending item before posting, so a later onSaveInstanceState no
		// longer saves this request as in progress. The display work runs on the UI thread through
		// the handler.
		loadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable13(this, item, info));
		}
	}
	
	/**
	 * Drops the finished or cancelled track info task.
	 */
	void resetTrackInfo() {
		loadTask = null;
	}

	/**
	 * A track info dialog with new fields opens scrolled to the top.
	 */
	void refreshInfoDialog() {
		// onSaveInstanceState overwrites this only while the dialog is showing, so the reset holds
		// until then.
		infoScrollY = 0;
	}

	/**
	 * Drops the item whose track info was requested.
	 */
	void stopTrackInfoLoading() {
		pendingItem = null;
	}

	/**
	 * Sets the playlist mode and updates playlist GUI elements.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		// The activity's playlist is updated and, for SHUFFLE, reshuffled first; the service's
		// playlist is then updated separately, and the mode is saved so getPlaylistMode returns
		// it.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) playlist.shuffle();
		}
		Playlist playlist2 = null;
		if (audioService != null) {
			playlist2 = audioService.getPlaylist();
		}
		if (playlist2 != null) {
			playlist2.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's copy is shuffled again only when hasSameOrder reports a different
				// order from the activity's playlist, or when the activity has no playlist.
				if (playlist != null ? !playlist2.hasSameOrder(playlist) : true) {
					playlist2.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString(
						"PLAYLIST_MODE", 
						mode.name());
				// commit writes the change before returning; getPlaylistMode and
				// onPrepareOptionsMenu read this same key back as the current mode.
				preferencesEditor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Updates the shuffle mode indicator.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
		if (image != null) {
			// Every mode other than SHUFFLE shows the "off" icon.
			switch (mode) {
			case SEQUENTIAL:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Sets the repeat mode and updates playlist GUI elements.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		// The service is told first, then the activity's playlist; the choice is stored under
		// REPEAT_MODE, the key getRepeatMode reads.
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString(
						"REPEAT_MODE", 
						mode.name());
				preferencesEditor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	/**
	 * Updates the repeat mode indicator.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
		if (image != null) {
			// Unrecognized modes fall back to the "off" icon, matching OFF.
			switch (mode) {
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Updates the play/pause buttons.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows, and play hides, only when the service reports playing and is
		// playing this playlist; playback of another playlist leaves play visible. Both views are
		// looked up lazily and cached.
		boolean here = isPlaying && isPlayingHere();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (here) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (here) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the cache service has a file for the specified URI.
	 */
	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty; otherwise it
		// checks whether a file exists at the path the cache service maps the URI to.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Determine if the specified text differs from the last one stored.
	 */
	boolean differsFromLastHtml(String html) {
	    // A null address always counts as unchanged. onPrepareDialog(3) starts a MetadataTask only
	    // when this returns true and otherwise shows empty info at once.
	    return html != null && !html.equals(lastHtml);
	}
	
	/**
	 * Starts playing at the specified track position.
	 */
	void playTrackAt(int position) {
		// position is used both as the playlist index and as the adapter position, so the two must
		// line up.
		if (playlist != null) playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			// The service receives the playlist and refreshes before the start intent is sent, so
			// TRACK_INDEX is resolved against this playlist; autoplay is turned off for this
			// request.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent serviceIntent =
				new Intent(
						audioService.getPlayAction(),
						null, 
						this, 
						audioService.getClass());
			serviceIntent.putExtra(
					"com.fennora.faridlatrach.extra.TRACK_INDEX", 
					position);
			startService(serviceIntent);
			// Clearing the cached title view makes refreshPlaybackControls look it up again and
			// set the title from the service's now-playing text.
			trackTitleView = null;
			// When not yet bound, the same intent is used to bind and the binding flag is set so
			// onStart does not bind twice; when bound, the controls are refreshed at once.
			if (!serviceBound) {
				binding = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackControls();
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the AudioService, keeping the
	 * service's current track if it is playing the same playlist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Playlist.prepareComparison is called before isSameAs and matches are used.
		// PlaylistManagerReceiver sets the playlist field to newPlaylist before calling, so the
		// first test compares the service's playlist with the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isSameAs(playlist)) {
					// If the service is playing some other playlist, it is left alone and the new
					// playlist is not handed over.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the service's current
					// item; otherwise the current item is searched in the new playlist, first as
					// an item and then by URI. Example: index 5 no longer holds the current item,
					// which sits at 7 in the new playlist, so 7 becomes current.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range is not applied, so the new playlist keeps its
					// own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// When the service had no playlist, the new one is handed over without copying an
			// index or player state.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Shows a Toast.
	 */
	private void showToast(String text) {
		// A single Toast is reused, so a quick second message replaces the first one's text
		// instead of queuing another Toast.
		if (text != null && text.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Sets the text for the track duration indicator.
	 */
	private void setTotalTimeText(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}
	
	/**
	 * Returns the name of a RingtoneManager type.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		// Only the three RingtoneManager types are named; any other value throws
		// IllegalArgumentException.
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Sets the text for the play head time indicator.
	 */
	final void setCurrentTimeText(String text) {
		// The view is cached after the first lookup; onStop does not clear this one, unlike the
		// title view and seek bar.
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(text);
		}
	}
	
	/**
	 * Tells the playlist manager to expand the playlist and shows a progress 
	 * spinner.
	 */
	final void expandPlaylist() {
		// Expansion is asynchronous: the manager reports back with a PLAYLIST_EXPANDED or ERROR
		// broadcast, and PlaylistManagerReceiver hides the refresh spinner shown here.
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123734.PlaylistManager.action.EXPAND",
				null, 
				this.getApplicationContext(),
				Audio123734_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// This local playlist shadows the field and gets no tracks, unlike the one onCreate
		// builds; it only carries the name and modes and is handed to the manager as its current
		// playlist, along with the resource array ids to fill it from.
		Playlist playlist = 
			builder.setName("Audio123734/playlist_576087_608504_123734")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		if (playlist != null) {
			Audio123734_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123734_track_files);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123734_track_titles);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio123734_track_descriptions);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123734_track_types);
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
					"Audio123734_playlist.json");
			// The manager is asked to save after expanding, which is why the PLAYLIST_EXPANDED
			// branch of PlaylistManagerReceiver does not call savePlaylist.
			intent.putExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder returns null, the user is told and the list is redrawn with the
			// existing playlist.
			Toast.makeText(
					this, 
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Sets the text for the track title in the player bar.
	 */
	final void setTrackTitle(String text) {
		// statusText is recorded even if the view cannot be found; it is saved with the instance
		// state and restored as the title in onCreate.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Gets the effective playlist repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", 
				Context.MODE_PRIVATE);
		if (preferences != null) {
			// Defaults to OFF when nothing is stored; valueOf throws IllegalArgumentException if
			// the stored name is not a RepeatMode constant.
			mode = RepeatMode.valueOf(preferences.getString(
					"REPEAT_MODE", 
					RepeatMode.OFF.name()));
		}
		// Fallback order when no mode is read: the activity's playlist, then the service, then
		// OFF.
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
	 * Gets the effective playlist progression mode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", 
				Context.MODE_PRIVATE);
		if (preferences != null) {
			// Defaults to SEQUENTIAL when nothing is stored; valueOf throws
			// IllegalArgumentException for a stored name that is not a PlaylistMode constant.
			mode = PlaylistMode.valueOf(preferences.getString(
					"PLAYLIST_MODE", 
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
	 * Saves the current list scroll position.
	 */
    private void saveListPosition() {
		// Records the first visible row and that row's top offset in pixels, which is negative
		// when the row is partly scrolled off. Example: row 12 with 40 pixels hidden saves index
		// 12 and top -40, which setSelectionFromTop restores.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putInt("listIndex", index);
				preferencesEditor.putInt("listTop", top);
	        	// The player state and current index are stored only when a playlist exists.
	        	if (playlist != null) {
	        		preferencesEditor.putString("playerState", playlist.getPlayerState().name());
	        		preferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
				preferencesEditor.commit();
			}
		}
    }
    
	/**
	 * Returns true if the AudioService is playing this playlist.
	 */
	final boolean isPlayingHere() {
		// True only when the service is bound, this activity has a playlist, and the service's
		// playlist matches it.
		return audioService != null && playlist != null ? playlist.matches(audioService.getPlaylist()) : false;
	}
	
	/**
	 * Returns true if this device has a telephony service.
	 */
	private boolean hasTelephony() {
		boolean rtn;
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE gives false.
		rtn = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return rtn;
	}
    
	/**
	 * Creates an Intent for sharing a status message.
	 */
	private Intent createShareIntent() {
		// Text source in priority order: the service's now-playing text when it has a track, then
		// the playlist's current item, then the app name.
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String status = audioService.getNowPlayingText();
			if (status != null && status.length() > 0) {
				// The no_track placeholder is not shared as "listening to"; if the status is empty
				// or the placeholder and the item is remote, the text is just the URI.
				if (!status.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, status);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isRemote()) {
					if (text.length() > 0) text += " ";
					text += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		// With nothing to describe, the text falls back to "listening to" the app name.
		if (text.length() == 0) {
			text = getString(
					R.string.listening_to, 
					ActionBarHelper.getAppName(this, themeId));
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/** 
	 * Shows the progress view for the refresh menu item, or remembers to
	 * show it once the menu item exists.
	 */
	private void showRefreshProgress() {
		// When the refresh menu item does not exist yet, refreshSpinning remembers the request;
		// onCreateOptionsMenu replays it once the item is created, and the flag is saved across
		// recreation.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}
	
	/**
	 * Hides the progress view for the refresh menu item.
	 */
	final void hideRefreshProgress() {
		// refreshSpinning is cleared even without a menu item, so a pending spinner request is
		// dropped as well.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * Configures the playback controls if they are showing.
	 */
	final void refreshPlaybackControls() {
	    // The seek bar is looked up on every call because onStop clears the cached reference.
	    // Controls are enabled only when the service is playing this playlist; otherwise the bar
	    // is disabled and nothing else changes.
	    seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingHere()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
	                if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
					int playPos = audioService.getPosition();
	                // A position or duration of -1 is shown as "0:00" rather than formatted.
	                if (playPos != -1) {
					    seekBar.setProgress(playPos);
				        setCurrentTimeText(TimeFormatter.format(playPos));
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
                    // The play-head updater is posted one second ahead only while the service is
                    // playing, so a paused or preparing track does not advance the bar.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
				} else {
				    seekBar.setProgress(0);
				}
			    // A new listener is attached on every refresh.
			    seekBar.setOnSeekBarChangeListener(new SeekBarListener29(this));
				// Only reached when the service is playing this playlist, so the buttons reflect
				// its playing state directly.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Tells the playlist manager to save the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.fennora.faridlatrach.Audio123734.PlaylistManager.action.SAVE", 
				null,
				this,
				Audio123734_PlaylistManager.class);
		intent.putExtra(
				"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", 
				"Audio123734_playlist.json");
        // The manager saves whatever it holds as its current playlist, so it is set just before
        // the SAVE intent is sent.
        Audio123734_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Notifies the ad manager before going back.
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The ad manager is notified before the superclass finishes the activity.
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	/**
	 * Responds to onClick events for the player controls.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands this playlist to the service, then starts it at the playlist's current
			// index (0 when there is no playlist) with player type 0.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = 
						new Intent(audioService.getPlayAction(), 
								null, 
								this, 
								audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					serviceIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = 
						new Intent(audioService.getPauseAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = 
						new Intent(audioService.getStopAction(), 
								null, 
								this, 
								audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				// When the service is not playing this playlist, previous and next only move the
				// playlist's current index and redraw the list, without starting playback.
				if (isPlayingHere()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingHere()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, with a Toast naming the new
				// state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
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
				}
			}
		}
	}
	
	/**
	 * Listens for an item in the context menu to be selected.
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean rtn;
		// The item id holds the list position the menu was built for and the group id selects the
		// action; -1 means no position, so the superclass handles it.
		int index = item.getItemId();
		if (index != -1) {
    		rtn = true;
    		// Adding listOffset turns the list position into a playlist index, reversing what
    		// onCreateContextMenu stored.
    		int listPosition = listOffset + index;
	    	switch (item.getGroupId()) {
	    	case 1:	// ringtone
    			if (ringtoneEnabled) setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
	    		break;
	    	case 2:	// notification sound
    			if (notificationEnabled) setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
	    		break;
	    	case 3:	// alarm sound
    			if (alarmEnabled) setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
	    		break;
	    	case 4:	// share
	    		if (shareEnabled) {
	    			Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
				    		String text = buildNowPlayingText(audioItem);
				    		// An item with neither title nor URI still shares "listening to" the
				    		// app name.
				    		if (text.length() == 0) {
								text = getString(
										R.string.listening_to, 
										ActionBarHelper.getAppName(this, themeId));
				    		} 
					    	intent = new Intent(android.content.Intent.ACTION_SEND);
					    	intent.setType("text/plain");
					    	intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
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
					if (intent != null) startActivity(intent);
	    		}
	    		break;
	    	case 6:	// track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null) {
						// The chosen item is stored before showDialog(3); onPrepareDialog for that
						// dialog reads it to start the fetch.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
	    		break;
	    	case 14:	// play
    				playTrackAt(listPosition);
	    		break;
	    	case 15:	// resume
    				playTrackAt(listPosition);
	    		break;
	    	case 16:	// pause
    				if (audioService != null && playlist != null) {
    					boolean isCurrent = playlist.matches(audioService.getPlaylist());
    					// Pause and stop act only when the service is playing this playlist and
    					// the chosen row is its current track; otherwise the action is ignored.
    					if (isCurrent && playlist.isCurrentIndex(listPosition)) {
    						audioService.refresh();
    						audioService.setAutoPlay(false);
    						Intent serviceIntent = 
    							new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    						startService(serviceIntent);
    					}
    				}
	    		break;
	    	case 17:	// stop
    				if (audioService != null && playlist != null) {
    					boolean isCurrent = playlist.matches(audioService.getPlaylist());
    					if (isCurrent && playlist.isCurrentIndex(listPosition)) {
    						audioService.refresh();
    						audioService.setAutoPlay(false);
    						Intent serviceIntent = 
    							new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    						startService(serviceIntent);
    					}
    				}
	    		break;
	    	case 18:	// restart
    				if (audioService != null && playlist != null) {
        				boolean changed = false;
    					boolean isCurrent = playlist.matches(audioService.getPlaylist());
    					// On the current track the service seeks to 0 and the cached progress,
    					// when the cache service is bound, is reset. On another track only the
    					// cached progress is reset, and only when the cache service is bound. The
    					// list is redrawn only if something changed.
    					if (isCurrent && playlist.isCurrentIndex(listPosition)) {
    	    				audioService.refresh();
    	    				audioService.setAutoPlay(false);
    						audioService.seekTo(0);
    						if (cacheService != null) {
    					    	cacheService.setProgress(playlist.getItemUri(listPosition), 0);
    						}
	    					changed = true;
    					} else if (cacheService != null) {
					    	cacheService.setProgress(playlist.getItemUri(listPosition), 0);
	    					changed = true;
					    }
    					if (changed) {
	    			    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    			    	if (adapter != null) adapter.notifyDataSetChanged();
    					}
    				}
	    		break;
	    	case 11:	// download and play
    				if (playlist != null) {
    					AudioItem audioItem = playlist.getItem(listPosition);
    					// Live streams and items that are not cacheable are skipped. A bound cache
    					// service is called directly; otherwise a DOWNLOAD intent with AUTOPLAY
    					// true starts it.
    					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
    						if (cacheService != null) {
    			    			cacheService.download(audioItem.getUri(), false, true);
    						} else {
    		    				Intent intent = 
    		    					new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, 
    		    							this.getApplicationContext(), AudioCacheService.class);
    		    				intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
    		    				intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
    		    				startService(intent);
    						}
    					}
    				}
	    		break;
	    	case 12:	// download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listPosition);
					// Same as download-and-play, but the intent path sends AUTOPLAY false.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
			    			cacheService.download(audioItem.getUri(), false, false);
						} else {
		    				Intent intent = 
		    					new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
		    							this.getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
		    				intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
		    				startService(intent);
						}
					}
				}
    		break;
	    	case 19:	// delete downloaded track
    				if (playlist != null) {
    					AudioItem audioItem = playlist.getItem(listPosition);
    					// A bound cache service deletes the file directly; otherwise a DELETE
    					// intent carries the URI.
    					if (audioItem != null) {
    						if (cacheService != null) {
    				    		cacheService.deleteItem(audioItem.getUri());
    						} else {
    		    				Intent intent = 
    		    					new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE",
    		    							null, this.getApplicationContext(), AudioCacheService.class);
    		    				intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
    		    				startService(intent);
    						}
    					}
    				}
	    		break;
	    	case 13:	// cancel download
    				// Cancel has no intent fallback and does nothing unless the cache service is
    				// bound.
    				if (playlist != null && cacheService != null) {
    					AudioItem audioItem = playlist.getItem(listPosition);
    					if (audioItem != null) {
    						cacheService.cancelDownload(audioItem.getUri());
    					}
    				}
	    		break;
	    	default:
	    		rtn = super.onContextItemSelected(item);
	    	}
    	} else {
    		rtn = super.onContextItemSelected(item);
    	}
    	return rtn;
	}

	/**
	 * Called when the activity is first created.
	 * @see SherlockListActivity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The player bar is inflated into the stub; -1 as the inflated id leaves the new view
		// without an id. If inflation yields nothing, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If parsing throws IllegalArgumentException, the title keeps its layout
					// color.
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Buttons are wired before any playlist exists; onClick checks for a service and a
		// playlist itself.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		View backgroundBox = findViewById(R.id.indicator_shuffle_box);
		if (backgroundBox != null) backgroundBox.setOnClickListener(this); 
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) repeatBox.setOnClickListener(this); 
		boolean gettingTrackInfo = false;
		// -1 means no theme yet, so the theme is resolved only on first creation of this instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView list = getListView();
	    // Long presses on list rows open the context menu built in onCreateContextMenu.
	    registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123734_background_image);
		}
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
	        view.setBackgroundColor(2134061875);
		}
		// Restores track-info and menu state saved by onSaveInstanceState; the keys must match
		// those written there.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); 
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending or showing track-info request forces the playlist load below to use a max
			// age of 0.
			if (pendingItem != null || showingTrackInfo) gettingTrackInfo = true;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	showRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		playlistPending = false;
		// When the manager is idle, an expandable playlist is requested from the manager and
		// arrives by broadcast, while a fixed one is built here from the four resource arrays and
		// shown at once. When the manager is busy, only the flags and the spinner are set and the
		// running job's broadcast installs the playlist.
		if (!Audio123734_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, 
	    			R.array.Audio123734_track_types, 
	    			R.array.Audio123734_track_files);
	    	if (playlistExpandable) {
		    	showRefresh = true;
		    	// 0 while track info is involved, otherwise 86400000 milliseconds, which is 24
		    	// hours.
		    	long maxAge = showingTrackInfo || gettingTrackInfo ? 0L : 86400000L;
				loadPlaylist(maxAge);
	    	} else {
	    		playlist = new PlaylistBuilder(this)
	    			.setName("Audio123734/playlist_576087_608504_123734")
	    			.addTracks(this, 
	    					R.array.Audio123734_track_files, 
	    					R.array.Audio123734_track_titles, 
	    					R.array.Audio123734_track_descriptions, 
	    					R.array.Audio123734_track_types)
	    			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    			.setPlaylistMode(getPlaylistMode())
	    			.setRepeatMode(getRepeatMode())
	    			.setOwnerClass(getClass().getName())
	    			.build();
		    	updateListAdapter(list);
	    	}
		} else {
			// After recreation these flags come from the saved state, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
				    	R.array.Audio123734_track_types, 
				    	R.array.Audio123734_track_files);
				showRefresh = playlistExpandable;
			}
			if (Audio123734_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    	AdManager.showBanner(this, contentLayout);
	    ThemeHelper.apply(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The rotation stays -1 when no default display is returned.
        if (display != null) rotation = display.getRotation();
	}

	/**
	 * Listens for a context menu to be constructed.
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	   	super.onCreateContextMenu(menu, v, menuInfo);
   		// The cast holds because only the list view is registered for context menus. Items are
   		// added for a valid playlist index only, and each item id is the unadjusted list position
   		// that onContextItemSelected converts back.
   		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int index = info.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
    		// Track info is offered only when the item exists; otherwise a generic header is used.
    		if (audioItem != null) {
    			menu.setHeaderTitle(audioItem.getTitle());	
    			menu.add(6, 
    					info.position, 0, R.string.audio_context_menu_track_info);
    		} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		// Ringtone needs both its flag and a telephony-capable device, matching the check in
    		// setAsSound.
    		if (ringtoneEnabled && hasTelephony()) {
    			menu.add(1, 
    					info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled) {
    			menu.add(2, 
    					info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(3,
    					info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareEnabled) {
    			menu.add(4,
    					info.position, 0, R.string.audio_context_menu_share);
    		}
    	}
	}
	
	/**
	 * Creates a Dialog that can be managed with a call to showDialog.
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:	// about
			    dialog = AboutDialogFactory.createAboutDialog(this);
			    break;
			case 2:	// track info
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(
								android.R.string.ok, new ClickDismissListener22(this))
						.setOnCancelListener(
								new CancelDismissListener22(this))
						.create();
				break;
			case 3:	// progress while getting track info
				// The progress dialog shown while track info loads; cancelling it goes to
				// CancelTaskListener28.
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(
						new CancelTaskListener28(this));
				break;
			default:
			    dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Creates the options menu from the menu XML.
	 * @param menu The options menu.
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
	    // The share intent is built once, when the menu is created, so it reflects the track
	    // playing at that time.
	    if (showShareAction) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
	    		ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
	    		if (shareProvider != null) {
	    			shareProvider.setShareHistoryFileName("share_history.xml");
	    			shareProvider.setShareIntent(createShareIntent());
	    		}
	    	}
	    } else {
	    	menu.removeItem(R.id.share);
	    }
	    // The default items are inflated into the same menu after the audio items.
	    inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when there is something to refresh; a spinner requested
		// before the menu existed is started now.
		if (showRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when the activity is destroyed.
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// A running track-info task is cancelled with interruption allowed, and its pending item
		// dropped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		if (progressTicker != null) {
			progressTicker.stop();
		}
		// Only the reference is dropped here; unbinding happens in onStop.
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Called by the system when each item in the options menu is selected.
	 * 
	 * @param item The selected menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
    	final int itemId = item.getItemId(); 
    	switch (itemId) {
    	case R.id.refresh:
			// The scroll position is saved before expanding so the list can return to it when the
			// expanded playlist arrives.
			saveListPosition();
        	expandPlaylist();
	    	handled = true;
    		break;
    	case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = 
					new Intent(audioService.getStopAction(), 
							null, 
							this, 
							audioService.getClass());
				startService(serviceIntent);
	    	}
	    	handled = true;
    		break;
    	case R.id.share:
    		startActivity(createShareIntent());
    		handled = true;
    		break;
    	// The shuffle cases set the mode but leave handled false, so the item is also passed to
    	// ActionBarHelper and then the superclass.
    	case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;
    	case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    	case R.id.repeat_mode_off:
    		// Repeat choices apply only when a playlist exists; otherwise handled stays false and
    		// the item falls through.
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
	    	handled = true;
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	break;
    	}
    	// Items not handled here go to ActionBarHelper first, then to the superclass.
    	if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
    	}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Listens for a list item to be clicked.
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		// Negative indices are ignored; the superclass is still called.
		if (index >= 0) {
			playTrackAt(index);
		}
       	super.onListItemClick(l, v, position, id);
    }
	
    /**
     * Called by the system when the activity goes into the background.
     * @see android.app.Activity#onPause()
     */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving on every pause lets updateListAdapter restore the scroll position later.
		saveListPosition();
		// Cleared here; onRetainNonConfigurationInstance sets it again when a configuration change
		// retains the instance.
		retainingConfig = false;
	}
	
	
	/**
	 * Configures a Dialog before it is shown.
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2:	// track info
				// Fields are written only while the dialog is marked as showing. Each section is
				// shown with its heading and divider when its text is non-empty and hidden as a
				// group otherwise; the title falls back to track_has_no_title.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (textView != null) {
							if (infoTitle != null && infoTitle.length() > 0) {
								textView.setText(infoTitle);
							} else {
								textView.setText(
										getString(R.string.track_has_no_title));
							}
						}
						View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
						View artistLineView = trackInfoView.findViewById(R.id.artist_line);
						textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
						if (infoArtist != null && infoArtist.length() > 0) {
							if (artistHeadingView != null) {
								artistHeadingView.setVisibility(View.VISIBLE);
							}
							if (artistLineView != null) {
								artistLineView.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoArtist);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (artistHeadingView != null) {
								artistHeadingView.setVisibility(View.GONE);
							}
							if (artistLineView != null) {
								artistLineView.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
						View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
						View albumLineView = trackInfoView.findViewById(R.id.album_line);
						textView = (TextView) trackInfoView.findViewById(R.id.album_text);
						if (infoAlbum != null && infoAlbum.length() > 0) {
							if (albumHeadingView != null) {
								albumHeadingView.setVisibility(View.VISIBLE);
							}
							if (albumLineView != null) {
								albumLineView.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoAlbum);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (albumHeadingView != null) {
								albumHeadingView.setVisibility(View.GONE);
							}
							if (albumLineView != null) {
								albumLineView.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
						View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
						View yearLineView = trackInfoView.findViewById(R.id.year_line);
						textView = (TextView) trackInfoView.findViewById(R.id.year_text);
						if (infoYear != null && infoYear.length() > 0) {
							if (yearHeadingView != null) {
								yearHeadingView.setVisibility(View.VISIBLE);
							}
							if (yearLineView != null) {
								yearLineView.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoYear);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (yearHeadingView != null) {
								yearHeadingView.setVisibility(View.GONE);
							}
							if (yearLineView != null) {
								yearLineView.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
						View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
						View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
						textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						if (infoShoutcast != null && infoShoutcast.length() > 0) {
							if (shoutcastHeadingView != null) {
								shoutcastHeadingView.setVisibility(View.VISIBLE);
							}
							if (shoutcastLineView != null) {
								shoutcastLineView.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoShoutcast);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (shoutcastHeadingView != null) {
								shoutcastHeadingView.setVisibility(View.GONE);
							}
							if (shoutcastLineView != null) {
								shoutcastLineView.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
						View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
						View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
						textView = (TextView) trackInfoView.findViewById(R.id.description_text);
						if (infoDescription != null && infoDescription.length() > 0) {
							if (descriptionHeadingView != null) {
								descriptionHeadingView.setVisibility(View.VISIBLE);
							}
							if (descriptionLineView != null) {
								descriptionLineView.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoDescription);
								textView.setVisibility(View.VISIBLE);
								// Posted so the saved scroll offset is applied after the dialog's
								// layout pass.
								ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
								if (sv != null) {
									sv.post(new ScrollToLastPosition2(this, sv));
								}
							}
						} else {
							if (descriptionHeadingView != null) {
								descriptionHeadingView.setVisibility(View.GONE);
							}
							if (descriptionLineView != null) {
								descriptionLineView.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			case 3:	// progress while getting track info
				if (pendingItem != null) {
					// Live streams fetch stream metadata only when their URI differs from
					// lastHtml; otherwise empty info is shown at once. Other items use an asset or
					// stream info task, and each path records its task in loadTask so it can be
					// cancelled.
					if (pendingItem.getType().isLiveStream()) {
						if (differsFromLastHtml(pendingItem.getUri())) {
							ItemLoadListener22 listener = new ItemLoadListener22(this, pendingItem);
							MetadataTask task = new MetadataTask(listener);
							loadTask = task;
							task.execute(pendingItem.getUri());
						} else {
					    	showTrackInfo(pendingItem, LoadedTrack.empty());
						}
					} else {
						AudioItem item = pendingItem;
						TrackInfoListener22 listener = new TrackInfoListener22(this, item);
						if (item.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(listener);
							loadTask = task;
					    	try {
					    		String dataSource = pendingItem.getUri();
					    		String assetFolder = (playlist != null) ? playlist.getFolder() : null;
					    		// An asset folder prefixes the path. Example: folder "music" and
					    		// URI "a.mp3" open "music/a.mp3"; a null or empty folder opens the
					    		// URI as is.
					    		if (assetFolder != null && !"".equals(assetFolder)) {
					    			dataSource = assetFolder + "/" + dataSource;
					    		}
								// openFd throws IOException for a missing asset or one stored
								// compressed. The catch clears the request state and still posts
								// ShowTrackInfoTask22 for the item.
								AssetFileDescriptor afd = getAssets().openFd(dataSource);
								task.execute(afd);
							} catch (IOException e) {
								e.printStackTrace();
								loadTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new ShowTrackInfoTask22(this, item));
								}
							}
						} else {
							StreamInfoTask task = new StreamInfoTask(listener);
							loadTask = task;
							task.execute(item.getUri());
						}
					}
				} else {
					// Without a pending item there is nothing to fetch, so an error message is
					// posted instead.
					if (handler != null) {
						handler.post(new ToastTrackInfoError2(this));
					}
				}
				break;
		}
	}
	
	/**
	 * Called by the system when it is time to display the menu.
	 * @param menu The options menu as last shown or first initialized by onCreateOptionsMenu().
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu sm = shuffleItem.getSubMenu();
			if (sm != null) {
				// The radio item matching the stored mode is checked each time the menu is shown;
				// any mode other than SEQUENTIAL checks "on".
				PlaylistMode mode = getPlaylistMode();
				MenuItem item = sm.findItem(
						mode == PlaylistMode.SEQUENTIAL ? 
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) item.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu sm = repeatItem.getSubMenu();
			if (sm != null) {
				RepeatMode mode = getRepeatMode();
				// Modes other than the three known ones check the "off" item.
				int id = R.id.repeat_mode_off;
				switch (mode) {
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
				}
				MenuItem item = sm.findItem(id);
				if (item != null) item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * Called by the system when an activity begins again after it has been stopped.
     * @see android.app.Activity#onRestart()
     */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded. An EXPANDED status triggers a new expansion,
		// SAVED reloads with a 24-hour max age, and other states do nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
	    	final PlaylistStatus status = Audio123734_PlaylistManager.getStatus(this);
	       	if (status == PlaylistStatus.EXPANDED) {
	       		expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
		    	long maxAge = 86400000L;
		    	loadPlaylist(maxAge);
			}
		}
	}

    /**
     * Called by the System when the activity is re-created from a previous
     * state.
     * 
     * @param savedInstanceState Data saved by onSaveInstanceState(Bundle).
     */
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, where it is applied to the list and cleared so it is used once.
		listState = savedInstanceState.getParcelable("listState");
    }

	/**
	 * Called by the system when moving into the foreground after the onStart() call.
	 * @see android.app.Activity#onResume()
	 */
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
	 * Marks that the instance is being retained across a configuration change.
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that this instance is being carried across a configuration change.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
    /**
     * Called by the system prior to the activity being dismissed.
     * @see #onCreate(Bundle)
     * @param outState The Bundle that will be saved. 
     */
	@Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		// The list state is saved again here and restored through onRestoreInstanceState and
		// onResume.
		listState = getListView().onSaveInstanceState();
       	outState.putParcelable("listState", listState);
		// Written only when a request is pending, so onCreate reads null otherwise.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is refreshed from the live view only while the dialog is showing;
		// otherwise the stored value is saved unchanged.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				infoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", showRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Called when the activity becomes visible to the user.
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlayerType(this);
		// The binding flag stops a second bind while one is in progress; the START action carries
		// player type 0.
		if (!serviceBound && !binding) {
			binding = true;
			Intent intent = new Intent(
					"com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBindRequested) {
			// Stays false, and is retried on the next onStart, if bindService returns false.
			cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when absent; onStop unregisters it and sets
		// it to null, so each start registers a fresh one.
		if (audioServiceReceiver == null) {
			IntentFilter filter = 
				new IntentFilter(
						"com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = 
				new IntentFilter(
						"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = 
				new IntentFilter(
						"com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the player bar in line with the service now that the activity is visible again.
		refreshPlaybackControls();
	}
	
	/**
	 * Called when the activity is no longer visible to the user.
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
    	// An expandable playlist is saved on stop unless the manager is already saving or
    	// expanding.
    	if (playlistExpandable) {
    		if (!Audio123734_PlaylistManager.isSavingOrExpanding(this)) {
    			savePlaylist();
    		}
    	}
    	// A running background task is cancelled with interruption allowed.
    	if (backgroundTask != null) {
    		backgroundTask.cancel(true);
    		backgroundTask = null;
    	}
		// Unbinds if a bind is complete or still in progress, so a pending bind is also released.
		if (serviceBound || binding) {
			unbindService(audioConnection);
			serviceBound = false;
			binding = false;
		}
		if (cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBindRequested = false;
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
		// Cached views are dropped so later calls look them up again; hiding the refresh spinner
		// also clears any pending spin request.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	/**
	 * Called after the current activity is pushed off the top of the activity stack.
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		if ((audioService != null)) {
		}
	}

	/**
	 * Receives broadcast messages that the playlist manager produces.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * The activity whose fields and methods each broadcast updates.
		 */
		final Audio123734 activity;
		
		/**
		 * Constructor
		 * @param activity The activity to notify
		 */
		public PlaylistManagerReceiver(Audio123734 activity) {
			this.activity = activity;
		}

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            	// Computed before the playlist is replaced: false without a service, true when the
            	// service has no playlist, and otherwise whether the service's playlist matches
            	// the current one.
            	boolean isPlayingHere = activity.audioService == null ? false : activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist);
            	RepeatMode repeatMode = activity.getRepeatMode();
            	PlaylistMode playlistMode = activity.getPlaylistMode();
        		Playlist loadedPlaylist = Audio123734_PlaylistManager.getCurrentPlaylist();
        		if (loadedPlaylist != null) {
        			activity.playlist = loadedPlaylist;
    				// The stored repeat and shuffle modes override whatever the loaded playlist
    				// carried.
    				activity.playlist.setRepeatMode(repeatMode);
    				activity.playlist.setPlaylistMode(playlistMode);
    				activity.syncServicePlaylist(activity.playlist);
            		activity.updateListAdapter(activity.getListView());
            		activity.updateShuffleIndicator(activity.getPlaylistMode());
            		activity.updateRepeatIndicator(activity.getRepeatMode());
            		// The loaded playlist is written back through the manager after it is
            		// installed.
            		activity.savePlaylist();
            		if (isPlayingHere) {
            			activity.audioService.setPlaylist(activity.playlist);
            			activity.audioService.refresh();
            		}
                	activity.refreshPlaybackControls();
					if (activity.audioService != null && activity.isPlayingHere()) {
		    			// When the service is paused on this playlist, the progress ticker starts
		    			// so the paused state shows in the player bar.
		    			if (activity.audioService.getState() == PlayerState.Paused) {
	    					if (activity.progressTicker != null) {
	    						activity.progressTicker.start();
	    					}
		    			}
					}
        		}
            } else if ("com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            	// Nothing usable was loaded, so the playlist is expanded from the resource arrays
            	// instead.
            	activity.expandPlaylist();
            } else if ("com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            	boolean isPlayingHere = activity.audioService == null ? false : activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist);
            	RepeatMode repeatMode = activity.getRepeatMode();
            	PlaylistMode playlistMode = activity.getPlaylistMode();
        		Playlist loadedPlaylist = Audio123734_PlaylistManager.getCurrentPlaylist();
        		if (loadedPlaylist != null) {
                	activity.playlist = loadedPlaylist;
    				activity.playlist.setRepeatMode(repeatMode);
    				activity.playlist.setPlaylistMode(playlistMode);
    				activity.syncServicePlaylist(activity.playlist);
            		activity.updateListAdapter(activity.getListView());
            		activity.updateShuffleIndicator(activity.getPlaylistMode());
            		activity.updateRepeatIndicator(activity.getRepeatMode());
            		if (isPlayingHere) {
            			activity.audioService.setPlaylist(activity.playlist);
            			activity.audioService.refresh();
            		}
        		}
        		// The spinner is hidden whether or not a playlist came back.
        		activity.hideRefreshProgress();
            } else if ("com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.ERROR".equals(action)) {
            	String text = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            	if (text != null) {
            		// valueOf throws IllegalArgumentException for an unknown status name; only
            		// ERROR_EXPANDING hides the spinner.
            		PlaylistStatus status = PlaylistStatus.valueOf(text);
            		switch (status) {
            		case ERROR_EXPANDING:
                		activity.hideRefreshProgress();
            			break;
            		default:
            			break;
            		}
            	}
            }
		}
		
	}

	/**
	 * Receives broadcast messages from SetRingtoneService.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		
		/**
		 * UI context for receiving service broadcasts
		 */
		final Audio123734 activity;

		/**
		 * Constructor for initializing the broadcast receiver.
		 */
		public SetRingtoneReceiver(Audio123734 activity) {
			this.activity = activity;
		}

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ringtone results need no handling here.
		}

	}

	/**
	 * Receives broadcast messages (notifications from AudioService).
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * UI context for receiving service broadcasts
		 */
		final Audio123734 activity;

		/**
		 * Constructor for initializing the broadcast receiver.
		 */
		public AudioServiceReceiver(Audio123734 activity) {
			// Keeps the activity so each broadcast can update its views and fields.
			this.activity = activity;
		}

		/**
		 * Receives a system broadcast (only Intents that match the filters
		 * set via registerReceiver() in onStart()). <p> Updates the parent 
		 * activity in response to intents sent by AudioService. Pertains to 
		 * state changes, now playing text changes, errors and position
		 * changes (as the music is playing).
		 * @param context The context for this receiver.
		 * @param intent The intent to receive.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Broadcasts are ignored unless the service is playing this activity's playlist, so
			// playback of another playlist leaves this player bar unchanged.
			if (activity.isPlayingHere()) {
				if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
					int playerType = intent.getIntExtra(
							"com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or not a PlayerState name.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
					// Preparing shows the new title, switches to the pause button, stops the
					// ticker with the time view left visible, and resets the play head to "0:00".
					case Preparing:
						if (activity.audioService != null) {
	            			activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null) {
							if (activity.blinkView != null) {
								activity.progressTicker.stop();
								activity.blinkView.setVisibility(View.VISIBLE);
							}
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Playing:
						activity.refreshPlaybackControls();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null) {
							if (activity.blinkView != null) {
								activity.progressTicker.stop();
								activity.blinkView.setVisibility(View.VISIBLE);
							}
						}
						break;
					// Paused starts the ticker so the paused state is shown in the player bar.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
						break;
					case Stopped:
	                    // The seek bar may have been cleared in onStop, so it is looked up again
	                    // before being reset.
	                    if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	                    if (activity.seekBar != null)
						{
	        				activity.seekBar.setProgress(0);
						}
    					activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							if (activity.blinkView != null) {
								activity.progressTicker.stop();
								activity.blinkView.setVisibility(View.VISIBLE);
							}
						}
						// A stopped track blanks the title unless it already shows the no_track
						// placeholder.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
					}
	    			// After any state change the list is redrawn.
	    			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	    			if (adapter != null) adapter.notifyDataSetChanged();
	            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
	            	if (activity.seekBar != null) {
		            	// A missing position extra is treated as 0.
		            	int playPos = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
	    				activity.seekBar.setProgress(playPos);
	    				activity.setCurrentTimeText(TimeFormatter.format(playPos));
	            	}
		        } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		        	String text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
		        	// Empty text shows the no_track placeholder; while the service is stopped,
		        	// other text is blanked unless the title already shows the placeholder.
		        	if (text == null || text.length() == 0) {
		        		text = activity.getString(R.string.no_track);
		        	} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
		        		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		        			text = "";
		        		}
		        	}
					activity.setTrackTitle(text);
		        } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
		        	String message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
		        	// A message, when present, is shown in the title line.
		        	if (message != null) {
						activity.setTrackTitle(message);
		        	}
		        }
			}
		}
		
	}		

	/**
	 * Receives broadcast messages that AudioCacheService produces.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * This object's parent activity.
		 */
		Audio123734 activity;
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here.
		}
		
	}

}
