/*
 * Shows a list of audio tracks with playback controls, a seek bar, shuffle and repeat indicators,
 * and per-track context menus for setting sounds, sharing, caching and showing track info.
 * Playback runs in AudioService and downloads in AudioCacheService. Both are bound in onStart and
 * unbound in onStop. Three broadcast receivers registered alongside them call back into the
 * package-private methods here, such as updateSeekBar, updatePlayPauseButtons, setTrackTitle,
 * refreshList and updateServicePlaylist. The playlist is either built at once from resource arrays
 * or loaded or expanded by Audio123824_PlaylistManager, whose result broadcast replaces the
 * playlist field. Shuffle and repeat modes are kept in shared preferences, and the list scroll
 * position in the activity's own preferences.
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

public class Audio123824 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Stays -1 until onCreate resolves it through ActionBarHelper.getThemeId; it is also passed to
	 * getAppName when share text falls back on the app name.
	 */
	int themeIndex = -1;
	static boolean sFirstRun = true;
	/**
	 * True when the track resource arrays must be expanded by the playlist manager; then onStop
	 * saves the playlist and onRestart reloads or re-expands it. It survives recreation through
	 * the saved bundle.
	 */
	private boolean playlistExpandable;
	private ImageView backgroundImage;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
	 * the list screen.
	 */
	private static HomeAsUpHelper sHelper = new HomeAsUpHelper();
	
	// Used to control what is enabled/disabled
	private boolean ringtoneEnabled = true;
	/**
	 * These flags, with ringtoneEnabled above, are checked both when the context menu is built and
	 * again when an entry is chosen, so clearing one removes the entry and blocks its action.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share action provider is kept or removed from the
	 * menu.
	 */
	private boolean shareMenuEnabled = true;
	
	// Used to control which streaming method will be used
	private PlayerType playbackType = PlayerType.STREAM;
	
	// UI state
	private Parcelable listState;
	/**
	 * Added to list positions to turn them into playlist indices in item clicks and context menus.
	 */
	private int listOffset;
	/**
	 * Refresh action item from the options menu; null before the menu exists or when the refresh
	 * item was removed, which is why showRefreshProgress may have to defer.
	 */
	private MenuItem refreshItem;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists and carried
	 * across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the refresh spinner was requested before refreshItem existed, so
	 * onCreateOptionsMenu starts it later; saved in the bundle as StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	/**
	 * Created once and reused by showToast, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	boolean pendingFlag = false;
	/**
	 * Inflated once in onCreateDialog for dialog 2 and filled in onPrepareDialog from the
	 * trackInfo fields below.
	 */
	private View trackInfoView;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Compared with a live stream's URI by isNewHtml to skip fetching the same page again;
	 * volatile so a write from any thread is seen by the next read. Saved under the key
	 * LastBad7Html.
	 */
	volatile String lastPageHtml;
	/**
	 * Track whose info is being fetched; saved in the bundle so a recreated activity knows a query
	 * was running, and cleared by postTrackInfo once results arrive.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task, one of the three task types started in onPrepareDialog; cancelled in
	 * onDestroy.
	 */
	TrackInfoTask2 infoTask;
	PlaylistLoader playlistHelper;
	
	// Player state	
	Playlist playlist;
	/**
	 * When set, refreshList starts track 0 once the playlist is ready and then clears the flag;
	 * onCreate resets it to false.
	 */
	boolean startPlaybackOnLoad;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * serviceBound marks a live connection and bindRequested a bindService call already issued, so
	 * onStart and playTrack do not bind twice. onStop unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Created on the thread that constructs the activity, the main thread, so runnables posted
	 * from task callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean configChanging = false;
	/**
	 * Started by AudioServiceReceiver when playback pauses and by PlaylistManagerReceiver when a
	 * loaded playlist is paused. It is stopped on the playing, stopped and preparing states, each
	 * time followed by making timeCurrentView visible, and also in onDestroy.
	 */
	ProgressTicker2 timeUpdater = new ProgressTicker2(new BlinkRunnable4(this));
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStatusTask loadTask;
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
	/**
	 * Holds bindService's return value, so it is true only when the bind was accepted, and only
	 * then does onStop unbind.
	 */
	private boolean cacheBound = false;
	
	// UI Elements
	String statusText;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView timeTotalView;
	TextView timeCurrentView;
	SeekBar seekBar;
	boolean cacheConnected;
	
	// Updates the playback position while a track is playing
	Runnable positionUpdater = new ProgressUpdateRunnable4(this);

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
	 * Builds a plain-text ACTION_SEND intent. With a track loaded in the service, the text is
	 * listening_to applied to the now-playing text, skipped when that text is empty or equals
	 * no_track, followed by the item's URI when the item is remote. Otherwise the playlist's
	 * current item is described by describeTrack. If all that yields nothing, listening_to applied
	 * to the app name is used. Example: now-playing "Song" on a remote item gives
	 * listening_to("Song"), a space, then the URI.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			// Prefer the name provided by the current streaming source, if any
			String extraName = audioService.getNowPlayingText();
			if (extraName != null && extraName.length() > 0 && !extraName.equals(Audio123824.this.getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, extraName);
			}
			
			// Append the track's URI if it should be shared
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				// The space goes in only when text precedes it, so a bare URI has no leading
				// blank.
				if (nowPlaying.length() > 0) {
					nowPlaying = nowPlaying + " ";
				}
				
				nowPlaying = nowPlaying + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			nowPlaying = describeTrack(item);
		}
		
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}
			
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}	
	
	// Creates a string in the form "Title (Album, Artist, Genre)" or just "Title" if none of those are available
	private String describeTrack(AudioItem item) {
		// Example: title "Intro", no album, artist "A", genre "G" gives "Intro (A, G)", which is
		// then wrapped in listening_to. A null item, or a title and URI both empty, yields an empty
		// string.
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			
			if (nowPlaying != null && nowPlaying.length() > 0) {
				// Track title is available -- tack on album/artist/genre info, if any
				String album = item.getAlbum();
				String artist = item.getArtist();
				String genre = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);				
				// Present fields are joined with ", " in the order album, artist, then the value
				// read from getYear; e.g. only album "X" and that value "Y" gives " (X, Y)".
				if (hasAlbum || hasArtist || hasGenre) {
					nowPlaying += " (";
					
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", ";
							nowPlaying += artist;
						}
						if (hasGenre) {
							nowPlaying += ", ";
							nowPlaying += genre;
						}
					} else if (hasArtist) {
						nowPlaying += artist;
						if (hasGenre) {
							nowPlaying += ", ";
							nowPlaying += genre;
						}						
					} else if (hasGenre) {
						nowPlaying += genre;
					}
					
					nowPlaying += ")";
				}
				
				// Also add the track's URI, if it should be shared
				if (item.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					
					nowPlaying += item.getUri();
				}
			} else {
				// Title is not available, fall back on URI
				String uri = item.getUri();
				if (uri == null || uri.length() == 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUri();
				}
			}
		}
		// Only non-empty text is wrapped, leaving an empty result that buildShareIntent and the
		// share context action test before substituting the app name.
		nowPlaying = (nowPlaying.length() == 0) ? "" : getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}	
	
	// Marks the selected track as the phone's ringtone, notification sound, or alarm sound
	private void setItemAsSound(int position, int ringtoneType) {
		// Checks run in this order: external storage mounted, a playlist present, a valid
		// position, a non-live item, and telephony when a ringtone is asked for. The first failure
		// shows a long toast and stops. Only when all pass is SetRingtoneService started with the
		// item, the playlist folder and the RingtoneManager type; its result comes back as a
		// broadcast to SetRingtoneReceiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// getSoundTypeName supplies the type's display name and throws for
						// anything but the three RingtoneManager types, which are the only ones
						// onContextItemSelected passes.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {				
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}	
	
	/**
	 * Asks the playlist manager to load the saved playlist JSON, accepting a saved copy no older
	 * than maxAgeMillis. The answer arrives as a PLAYLIST_LOADED broadcast, which installs the
	 * playlist, or as PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver call
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123824.PlaylistManager.action.LOAD", null, this, Audio123824_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123824_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);		
	}

	/** Set or update the array adapter for the playlist */
	void refreshList(ListView listView) {
		// Also called by PlaylistManagerReceiver after each load or expansion, so it must handle
		// an adapter that already exists.
		if (listView != null) {
			// Display the playlist
			if (getListAdapter() == null) {
				// Create the adapter
				int layoutResId = R.layout.audio_list_row_audio123824;
				setListAdapter(new PlaylistAdapter(this, playlist, layoutResId));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restore list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);			
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);				
				ListView v = getListView();
				v.setSelectionFromTop(index, top);
			}
			
			// What to do once the playlist is ready?
			if (startPlaybackOnLoad && playlist != null && audioService != null) {
				boolean playingFromPlaylist = playlist.matches(audioService.getPlaylist());
				// Start the first track if the player is stopped, or paused on another playlist
				if (audioService.isIdle() || (audioService.isPaused() && !playingFromPlaylist)) {
					playTrack(0);
				}
				// Cleared even when no track was started, so playback is started at most once per
				// request.
				startPlaybackOnLoad = false;
			}
		}
	}	
	
	/** Fill the track info fields from a track and its stream metadata */
	void setTrackInfo(AudioItem item, LoadedTrack info) {
		// Info is compared by reference with LoadedTrack.empty(). For real info the title gets the
		// song title after two line separators, e.g. "Station" and "Tune" give Station, a blank
		// line, then Tune. A five-line stats block is also built, showing online for a nonzero
		// status. Without info the stats text is empty, which makes onPrepareDialog hide that
		// section.
		if (info != null && info != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, info.getBitrate()))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those rows for
		// tracks described this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/** Show the track info once it has been retrieved */
	void postTrackInfo(AudioItem item, LoadedTrack info) {
		// The task and pending item are cleared before posting, so a bundle saved after this point
		// no longer records a running query; TrackPlayRunnable then runs on the UI thread.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackPlayRunnable(this, item, info));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off drawable; nothing happens if the indicator
	 * is not in the layout.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist, then to the service's playlist. It then updates
	 * the indicator, stores the mode name under PLAYLIST_MODE for getPlaylistMode, and toasts the
	 * message if one is given; menu selections pass null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		// Also update the playlist the player is using
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's list is shuffled separately only when it is a different object from
			// the activity's, per isSameAs. When both are the same list it was already shuffled
			// above, and a second shuffle would reorder it again.
			if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.isSameAs(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		
		// This is the same preference file that getRepeatMode and getPlaylistMode read, and commit
		// writes it synchronously.
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Any unrecognised mode falls back to the repeat-off drawable.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Pushes the mode to the service and the playlist independently, so either may be absent. It
	 * then updates the indicator, persists the mode under REPEAT_MODE and toasts only for a
	 * non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/** Show the pause button while this playlist is playing, otherwise the play button */
	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button appears only when playback is running and the service is on this
		// activity's playlist; otherwise play shows, so exactly one of the two is visible when
		// both exist. Both views are looked up lazily and cached.
		boolean showPause = isPlaying && isPlayingFromPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/** Whether the given track has already been downloaded to the cache */
	boolean isCached(String uri) {
		// False when the cache service is not bound, the URI is null or empty, or no file exists
		// at the cache path the service derives from the URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCacheFilePath(uri)).exists();
	}
	
	/**
	 * True for a non-null URI that differs from the last fetched page; a null URI gives false.
	 * onPrepareDialog uses it to avoid refetching a live stream page it already loaded.
	 */
	boolean isNewHtml(String uri) {
		return uri != null && !uri.equals(lastPageHtml);
	}
	
	/**
	 * Makes index the playlist's current track and reads the item through the list adapter, so the
	 * adapter must already be set. It then hands the playlist to the service with autoplay off and
	 * sends the play action carrying TRACK_INDEX. Nothing is sent when the item or the service is
	 * missing.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar call setTrackTitle with
			// the service's now-playing text.
			trackTitleView = null;
			// Without a connection yet, the same intent is used to bind; once connected, the seek
			// bar is refreshed immediately.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/** Hand a freshly loaded playlist to the audio service, keeping its current track */
	void updateServicePlaylist(Playlist newPlaylist) {
		// When the service already holds this very playlist object, only the player state is
		// copied over. Otherwise a new playlist that does not match the service's makes the method
		// return without touching the service. A matching one takes the service's current index,
		// looked up again if the item at that index is no longer the one being played. Finally the
		// new playlist goes to the service and the service refreshes.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.prepareComparison();
				if (!currentPlaylist.isSameAs(playlist)) {
					// Is the updated playlist even in use?
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					
					// Is the current track still valid?
					int index = currentPlaylist.getCurrentIndex();
					// Example: the service plays item P and its playlist says index 3. If item 3
					// is no longer P, P is searched for in the new list, first as an item and then
					// by URI, and found at, say, 5. A result of -1 fails isValidIndex and leaves
					// the new playlist's own index.
					if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem lastTrack = audioService.getCurrentItem();
						if (lastTrack != null) {
							// Look up the current track in the new playlist, falling back on its URI
							index = newPlaylist.indexOf(lastTrack);
							if (index == -1) {
								index = newPlaylist.indexOfUri(lastTrack.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// Use the player's current state
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Null or empty messages show nothing; otherwise the one shared Toast gets the new text and is
	 * shown again.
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
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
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
	 * Looks up time_total once and caches it; a missing view is ignored.
	 */
	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}
	
	/**
	 * Same lazy lookup for time_current; AudioServiceReceiver also calls this.
	 */
	final void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}
	
	/** Ask the PlaylistManager to rebuild the playlist from the track resources */
	final void expandPlaylist() {
		// The playlist is built without tracks and handed to the manager as its current playlist.
		// The intent carries the four resource arrays for files, titles, descriptions and types,
		// the JSON file name, and a request to save afterwards. The refresh spinner runs until
		// PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123824.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123824_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Audio123824/playlist_576087_608504_123824")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio123824_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123824_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123824_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123824_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123824_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123824_playlist.json");
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so the text still reaches the saved
		// bundle and the no_track checks in AudioServiceReceiver.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Reads REPEAT_MODE from the shared preference file, defaulting to OFF when unset. Because
	 * getString returns that default and valueOf never returns null, the playlist, service and OFF
	 * fallbacks below are reached only if getSharedPreferences returns null. A stored name that
	 * matches no constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", 0);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	
	/** Remember the list position and the current track */
	private void savePosition() {
		// Records the first visible row and its top offset in pixels so refreshList can restore
		// the exact scroll; e.g. row 7 scrolled 20 px above the top saves index 7 and top -20.
		// With no child views the offset is 0.
		int index = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		int top = first == null ? 0 : first.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current track are stored under playerState and currentTrack
				// only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Uses matches rather than object identity, so a reloaded copy of the same playlist still
	 * counts; false while the service is unbound or no playlist is loaded.
	 */
	final boolean isPlayingFromPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE returns false,
	 * which hides and blocks the ringtone option.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Without the menu item yet, the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Start the progress once the action item exists
			progressPending = true;
		}
	}
	
	/**
	 * Always clears the pending flag, so a deferred spinner is cancelled too.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/** Sync the seek bar, times and buttons with the audio service */
	final void updateSeekBar() {
		// The seek bar is looked up anew each time because onStop clears the cached reference. It
		// is enabled only while the service plays this playlist; otherwise it is disabled and
		// nothing else changes.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingFromPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// Progress and max both come from the service, so they line up; a -1 position
					// or duration from the service shows as 0:00.
					seekBar.setMax(audioService.getDuration());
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
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// While playing, positionUpdater is scheduled once, one second later.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void savePlaylist() {
		// Hands the current playlist to the manager's static slot, then asks the manager to save
		// under the same JSON file name that loadPlaylist and expandPlaylist use.
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123824.PlaylistManager.action.SAVE", null, this, Audio123824_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123824_playlist.json");
		Audio123824_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	public void onClick(View view) {
		// Play hands this playlist to the service and starts its current index, or 0 with no
		// playlist; pause and stop only send the matching action. Previous and next drive the
		// service when it plays this playlist; otherwise they only move the playlist's current
		// index and redraw the list. The shuffle box toggles between SEQUENTIAL and SHUFFLE. The
		// repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with a toast.
		if (view != null) {
			int vid = view.getId();
			if (vid == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = ((playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}				
			} else if (vid == R.id.pause) {
				if (audioService != null) {					
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (vid == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}				
			} else if (vid == R.id.prev) {
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
			} else if (vid == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
			} else if (vid == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (vid == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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

	/** Create the list's context menu once requested */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Item ids carry the list position and group ids the action: 6 track info, 1 ringtone, 2
		// notification, 3 alarm, 4 share. onContextItemSelected adds listOffset back to the id and
		// switches on the group. No entries are added for an invalid index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);				
			
			if (item != null) {
				// Show standard context menu with item's name as header
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				// Show default context menu
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone; the other entries depend only on their flags.
			if (ringtoneEnabled && hasTelephony()) {					
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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


	/** Create menu dialogs as needed */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the about box, 2 the track info dialog whose inflated view is kept in
		// trackInfoView, and 3 an indeterminate progress dialog shown while info is fetched. Any
		// other id goes to the superclass. onPrepareDialog fills dialog 2 and starts the fetch for
		// dialog 3.
		Dialog dialog;	

		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;			
				
			case 2:
				LayoutInflater factory1 = LayoutInflater.from(this);
		        trackInfoView = factory1.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new AltClickFlagListener(this))
		        .setOnCancelListener(new AltCancelFlagListener(this))		        
		        .create();
				break;
				
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new AltCancelLoadListener(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/** Create the options menu once requested */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider's intent is built when the menu is created, so it reflects the track
		// at that moment.
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is started now that refreshItem exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		    
		return super.onCreateOptionsMenu(menu);
	}		

	@Override
	protected void onDestroy() {
		// Stops the ticker, cancels any running info task with interruption, and drops the service
		// reference and the background image drawables.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		if (timeUpdater != null) {
			timeUpdater.stop();
		}
		AudioService audio = audioService;
		
		// Stop any background tasks
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		
		// Release unneeded memory
		audioService = null;
		
		// Free up background image
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/** Called when user taps/clicks an audio track */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		// Negative indices are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}	

	/** Called when the user selects an item from the option menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh first saves the scroll position, then expands. Shuffle entries leave handled
		// false, so they still reach ActionBarHelper and the superclass. Repeat entries count as
		// handled only when a playlist exists. The goto_current_track entry always ends in the
		// no_current_track toast. The method returns true if this switch, the helper or the
		// superclass handled the item.
		boolean handled = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;		
				
			case R.id.refresh:
				savePosition();
				expandPlaylist();
				handled = true;
				break;
				
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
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
					AudioService audio = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		
		if (!handled && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
			return false;
		} else {
			return true;
		}
	}

	/** Called when the user selects a context menu item */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position set in onCreateContextMenu, and -1 goes straight to the
		// superclass. Every recognised group returns true, even when its checks stop it from doing
		// anything.
		boolean result = true;
		int position = item.getItemId();
		
		if (position != -1) {
			position += listOffset;
			
			switch (item.getGroupId()) {
			case 1:
				// Ringtone
				if (ringtoneEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Notification
				if (notificationEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Alarm
				if (alarmEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share
				if (shareEnabled) {
					// Builds the same kind of intent as buildShareIntent but from the chosen row,
					// falling back on the app name when describeTrack returns an empty string.
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String nowPlaying = describeTrack(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}
								
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
				// Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// Track info only records the item and shows dialog 3; onPrepareDialog
						// starts the matching fetch task.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
				
			case 19:
				// Delete from the cache
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						// Cache actions use the bound AudioCacheService directly when available;
						// otherwise they start it with an action intent carrying the URI.
						if (audioCacheService != null) {	
							audioCacheService.deleteItem(item2.getUri());
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;
				
			case 12:
				// Download without playing
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					// Downloads are limited to cacheable items that are not live streams; group 12
					// passes false and group 11 passes true, both as the last download argument
					// and as the AUTOPLAY extra.
					if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
				
			case 18:
				// Reset the cached status
				if (audioService != null && playlist != null) {
					boolean refresh;
					// Resetting the cached progress of the track now playing from this list first
					// refreshes the player, turns autoplay off and seeks to 0. For other tracks
					// only the cache service's progress is set to 0. The list redraws only when
					// one of these ran.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// Stop playback before changing the cache status of the track being played
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						refresh = true;
					} else {
						refresh = false;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			// Groups 14 and 15 both start playback of the chosen row.
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
				
				
			case 16:
				if (audioService != null && playlist != null) {
					// Pause here, like stop in group 17, acts only when the row is the service's
					// current track on this playlist.
					boolean isCurrent = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;				
			case 17:
				if (audioService != null && playlist != null) {
					boolean stopCurrent = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));					
					if (stopCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 13:
				// Cancelling a download needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}
	

	
	/** Initialize UI */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: controls are inflated and wired, the theme and action bar set, and
		// saved state restored before the playlist is requested, because the load call reads
		// showingTrackInfo and the pending item restored here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Media controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The music controls come from a ViewStub; if inflation returns nothing, the stub is
		// hidden.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A parse failure leaves the default text colour.
						int grey = ColorParser.parseColor("#bebebe");
						trackTitleView.setTextColor(grey);
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}
	
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null!=playButton) { playButton.setOnClickListener(this); }
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null!=pauseButton) { pauseButton.setOnClickListener(this); }
		
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (null!=button) { button.setOnClickListener(this); }
		button = (ImageButton) findViewById(R.id.next);
		if (null!=button) { button.setOnClickListener(this); }

		// Repeat/shuffle indicators
		View box = findViewById(R.id.indicator_shuffle_box);
		if (null!=box) { box.setOnClickListener(this); }
		box = findViewById(R.id.indicator_repeat_box);
		if (null!=box) { box.setOnClickListener(this); }

		// Set the theme
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		} 
		
		// Set up the Actionbar, if present
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		// Specify the list contents
		ListView list = getListView();
		registerForContextMenu(list);
		
		// Load the background image if present
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123824_background_image);
		}
		
		// Tint the background frosting
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value with alpha 0x7f, about half transparent, over a dark grey.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean trackInfoAvailable = false;
		
		// Restore UI state
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastPageHtml = savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastPageHtml;
			
			// Get metadata info, if previous instance had an active metadata query
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means an info query was running, which makes the playlist load
			// below pass 0 instead of a day as the maximum age.
			if (pendingItem != null) {
				trackInfoAvailable = true;
			}
			
			// Last track info dialog that was visible, if any
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// Current status text
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// Controls and indicators
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); 
		}
		startPlaybackOnLoad = false;

		// Load playlist information
		if (!Audio123824_PlaylistManager.isLoadingOrExpanding(this)) {
			// Determine whether the playlist needs to be expanded
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123824_track_types, R.array.Audio123824_track_files);
			// Expandable playlists go through the manager and arrive by broadcast; others are
			// built here from the four resource arrays and shown at once.
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// Load the saved playlist; accept a copy up to a day old unless track info is showing
				loadPlaylist(showingTrackInfo || trackInfoAvailable ? 0 : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this)
					.setName("Audio123824/playlist_576087_608504_123824")
					.addTracks(this, R.array.Audio123824_track_files, R.array.Audio123824_track_titles, R.array.Audio123824_track_descriptions, R.array.Audio123824_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(this.getClass().getName())
					.build();
				refreshList(list);
			}
		} else {
			// While the manager is already loading or expanding, its broadcast will deliver the
			// playlist. The flags are recomputed only on a fresh start, since a recreated activity
			// restored them from the bundle.
			if (savedInstanceState == null) {
				// Determine whether the refresh action is needed
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123824_track_types, R.array.Audio123824_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Restore the spinning refresh icon as necessary
			if (Audio123824_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Configure for media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Show ads
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper.apply(this);

		// Initialize the expected rotation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}	
	
    
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    
	/** Save the list position on pause */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The position is written on every pause so refreshList can restore it for this or a later
		// instance.
		savePosition();
		configChanging = false;
	}

	/** Update dialog info when needed */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// For dialog 2, each of the artist, album, year, stats and description sections shows its
		// heading, divider and text only when its field is non-empty; an empty title shows
		// track_has_no_title instead.
		if (id == 2) {
			// Update the title and details for each row in the track info dialog
			if (showingTrackInfo && trackInfoView != null) {						
				// Title
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View vertPad = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (vertPad != null) { vertPad.setVisibility(View.VISIBLE); }
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (vertPad != null) { vertPad.setVisibility(View.GONE); }
					if (artistText != null) { artistText.setVisibility(View.GONE); }
				}

				// Album
				heading = trackInfoView.findViewById(R.id.album_heading);
				vertPad = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (vertPad != null) { vertPad.setVisibility(View.VISIBLE); }
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (vertPad != null) { vertPad.setVisibility(View.GONE); }
					if (albumText != null) { albumText.setVisibility(View.GONE); }
				}
				
				// Year
				heading = trackInfoView.findViewById(R.id.year_heading);
				vertPad = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (vertPad != null) { vertPad.setVisibility(View.VISIBLE); }
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (vertPad != null) { vertPad.setVisibility(View.GONE); }
					if (yearText != null) { yearText.setVisibility(View.GONE); }
				}
				
				// Shoutcast
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				vertPad = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (vertPad != null) { vertPad.setVisibility(View.VISIBLE); }
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (vertPad != null) { vertPad.setVisibility(View.GONE); }
					if (shoutcastText != null) { shoutcastText.setVisibility(View.GONE); }
				}
				
				// Description
				heading = trackInfoView.findViewById(R.id.description_heading);
				vertPad = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (vertPad != null) { vertPad.setVisibility(View.VISIBLE); }
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Restore the scroll position once the view is laid out
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);						
						if (scroller != null) {
							scroller.post(new AltScrollToPositionRunnable(this, scroller));
						}
					}
				} else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (vertPad != null) { vertPad.setVisibility(View.GONE); }
					if (descriptionText != null) { descriptionText.setVisibility(View.GONE); }
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch. Live streams reload only when isNewHtml says the page
			// changed, and other tracks read their data from the asset or the stream. With no
			// pending item an error runnable is posted.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						AltTrackLoadCallback callback = new AltTrackLoadCallback(this, item);
						infoTask = new MetadataTask(callback);
						((MetadataTask) infoTask).execute(item.getUri());
					} else {						
						// Same page as before -- don't reload
						postTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					// Retrieve metadata from the track file
					pendingItem = item;
					AltMetadataCallback callback = new AltMetadataCallback(this, item);
					
					if (item.isAsset()) {
						infoTask = new AssetInfoTask(callback);
						try {
							String uri = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths get the playlist folder prefix, e.g. folder audio and
							// file a.mp3 give audio/a.mp3; an empty or missing folder leaves the
							// URI unchanged.
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(uri);
							((AssetInfoTask) infoTask).execute(afd);
						} catch (IOException e) {
							// If the asset cannot be opened, the query is abandoned and
							// AltShowTrackRunnable is posted to the UI thread instead.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new AltShowTrackRunnable(this, item));
							}
						}
					} else {					
						infoTask = new StreamInfoTask(callback);
						((StreamInfoTask) infoTask).execute(item.getUri());
					}					
				}
			} else {
				if (handler != null) {
					handler.post(new AltTrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/** Called when the user accesses the options menu */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// Checkmark currently selected submenu items
		MenuItem mi = menu.findItem(R.id.shuffle_mode);
		// Checks the entry matching the stored mode in the shuffle and repeat submenus; other
		// entries are left as they are.
		if (mi != null) {
			SubMenu sm = mi.getSubMenu();
			if (sm != null) {
				PlaylistMode mode = getPlaylistMode();
				MenuItem miNew = sm.findItem((mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (miNew != null) {
					miNew.setChecked(true);
				}
			}
		}
		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			SubMenu sm = mi.getSubMenu();
			if (sm != null) {
				// Repeat-off is the starting choice, so a mode outside the three listed cases
				// still checks it.
				int selected = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					selected = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selected = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selected = R.id.repeat_mode_all;
					break;
				}
				MenuItem miNew = sm.findItem(selected);
				if (miNew != null) {
					miNew.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}	
	
	/** Reload or re-expand an expandable playlist when returning to the activity */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists reload. An EXPANDED status re-expands from resources, SAVED
		// reloads with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus oldStatus = Audio123824_PlaylistManager.getStatus(this);
			if (oldStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (oldStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}	
	
	/** Restore position in the list on resume */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);	    
	    listState = savedInstanceState.getParcelable("listState");
	}

	/** Restore position in the list on resume */
	@Override
	protected void onResume() {
		super.onResume();
		// The list state saved in onRestoreInstanceState is applied once and cleared, so later
		// resumes keep the user's current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdManager.onActivityResumed(this);
	}	

	/** Remember that a configuration change is in progress */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/** Save the list position and dialog state */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys written here are the ones onCreate reads back; the dialog scroll offset is
		// captured only while the track info dialog is showing.
		super.onSaveInstanceState(savedInstanceState);
	    listState = getListView().onSaveInstanceState();
	    savedInstanceState.putParcelable("listState", listState);
	    
	    if (pendingItem != null) {
	    	savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
	    }
	    
	    savedInstanceState.putString("LastBad7Html", lastPageHtml);
	    
	    // Current state of any shown dialogs
	    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    if (showingTrackInfo && trackInfoView != null) {
			// Save the current scroll position
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
	    }
	    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
	    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
	    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
	    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
	    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

	    // Spinning action bar, if any
	    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
	    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
	    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    
	    // Media controls status
	    savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the audio service only when it is neither bound nor already requested, and keeps
		// the cache bind result in cacheBound. Each receiver is created and registered only if its
		// field is null. onStop unregisters the receivers and nulls their fields, so each start
		// registers each receiver once.
		super.onStart();
		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		
		// Re-read on every start so a changed preference applies.
		playbackType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this,  AudioService.class);
			bindIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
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
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio123824.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123824.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123824.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123824.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// If audioService is null at this point, the seek bar is disabled until a later
		// updateSeekBar call.
		updateSeekBar();
	}

	/** Release services and receivers when no longer visible */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio123824_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds when bound or when a bind is still pending, then clears both flags so the next
		// onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			// Dropping the cache service reference makes isCached return false and the context
			// actions fall back on start intents until it is bound again.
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
		// The cached views are cleared so updateSeekBar looks them up again and re-sets the title
		// on the next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audio = audioService;
	}
}
