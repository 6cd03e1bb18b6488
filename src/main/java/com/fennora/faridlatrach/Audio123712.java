/*
 * Shows one fixed playlist's tracks beside play, pause, previous, next, shuffle and repeat
 * controls. It drives an AudioService through start intents and reads the service's state back
 * through the bound object. onStart binds the audio and cache services and registers three
 * receivers, and onStop undoes all of them. Those receivers call back into package-visible methods
 * such as setTrackTitle, updateSeekBar and updatePlayPauseButtons. The playlist is either built
 * directly from the track resource arrays or, when expandable, loaded or expanded by
 * Audio123712_PlaylistManager and handed back through its static current playlist. Shuffle and
 * repeat modes are stored as enum names in a shared preferences file and read from there first.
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
import android.widget.ListAdapter;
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
 * Displays the list of audio tracks together with the music controls. It also shows
 * track info for a selected track, lets the user set a track as a system sound, and
 * permits sharing the current track with another app.
 */
public class Audio123712 extends SherlockListActivity implements View.OnClickListener {
	
	static boolean sDefaultFlag = true;
	
	/**
	 * Static, so all instances share it. onCreate asks it whether the action bar's home icon
	 * should act as up for the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * Set by onCreateOptionsMenu only when needRefreshAction is true. While it is null,
	 * showRefreshProgress just records the request in progressPending.
	 */
	private MenuItem refreshMenuItem = null;
	
	/** When set, updateListAdapter() may start playback from the first track */
	boolean needsReload;
	
	/**
	 * A value of -1 means not yet resolved. onCreate replaces it through
	 * ActionBarHelper.getThemeId, and a value already set is kept.
	 */
	int themeId = -1;
	
	/** The bound audio playback service */
	AudioService audioService;
	
	/** The audio cache service, when connected */
	AudioCacheService cacheService;
	
	PlaylistLoader infoLoader;
	/**
	 * The activity's own playlist. The playlist manager receiver replaces it after a load or
	 * expansion, and isPlaylistPlaying compares it with the service's playlist.
	 */
	Playlist playlist;
	
	/**
	 * Computed from the track types and files arrays. It decides whether the playlist goes through
	 * the manager, whether onRestart reloads it and whether onStop saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set true in onRetainNonConfigurationInstance and cleared on each onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Remembers a progress request made before the refresh menu item existed. It is saved in the
	 * instance state so it survives recreation.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item. It is true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	
	/** True if the track info dialog is being shown */
	boolean showingTrackInfo;
	
	/**
	 * The track info fields are filled by fillTrackInfo, written to and read from the instance
	 * state, and shown by onPrepareDialog for dialog 2.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Captured from the dialog's scroll view in onSaveInstanceState while the dialog is shown. It
	 * defaults to 0 on restore.
	 */
	int trackInfoScrollY;
	
	/**
	 * Inflated once in onCreateDialog(2). onPrepareDialog fills it and onSaveInstanceState reads
	 * its scroll position.
	 */
	private View trackInfoView;
	
	/** The item we're currently trying to get info for */
	AudioItem pendingItem;
	
	/** The stream address for which info was last not found */
	volatile String lastBadHtml;
	
	boolean cacheConnected;
	
	/** The possibly still running task that's getting track info */
	TrackInfoTask2 infoTask;
	
	private MetadataLoaderTask metadataTask;
	
	/** A handler for posting from a thread to the main thread */
	private final Handler mainHandler = new Handler();
	
	/**
	 * Started by the service receiver when playback pauses and stopped on the other states. It is
	 * stopped again in onDestroy.
	 */
	ProgressTicker2 progressTimer = new ProgressTicker2(new BlinkRunnable29(this));
	
	/** Runnable to poll current playing position */
	Runnable positionUpdater = new ProgressUpdateRunnable23(this);
	
	/**
	 * With an offset of 0, list position 3 is playlist index 3. Both the context menu and list
	 * clicks add this offset.
	 */
	private static final int DEFAULT_LIST_INDEX_OFFSET = 0;
	private int indexOffset = DEFAULT_LIST_INDEX_OFFSET;
	
	/**
	 * Looked up again in updateSeekBar and lazily in resetSeekBar. onStop clears it so a later
	 * start finds the current view.
	 */
	SeekBar seekBar;
	
	/**
	 * Registered in onStart only while null, and unregistered and cleared in onStop. This keeps at
	 * most one registration active.
	 */
	private Audio123712$PlaylistManagerReceiver playlistManagerReceiver;
	
	/** Stores the scroll state of the track list */
	private Parcelable listState;
	
	/** Whether or not the audio service is bound */
	boolean serviceBound = false;
	/**
	 * Set when a bind is issued. It stops onStart from binding twice, and onStop unbinds when
	 * either this or serviceBound is set.
	 */
	private boolean bindRequested = false;
	
	/** Handler for service communications */
	private ServiceConnection playerConnection = new AudioServiceConnection22(this);
	
	/** Handler for cache service communications */
	private ServiceConnection cacheConnection = new CacheServiceConnection210(this);
	/**
	 * Holds bindService's return value. onStop unbinds only after a successful bind, and a failed
	 * bind is tried again on the next start.
	 */
	private boolean cacheBound = false;
	
	/**
	 * Follows the same register-in-onStart and clear-in-onStop pattern as the other receivers.
	 */
	private Audio123712$AudioServiceReceiver audioServiceReceiver;
	
	private Audio123712$SetRingtoneReceiver setRingtoneReceiver;
	
	/** The text of our status display */
	String statusText;
	
	/**
	 * Found lazily by setTrackTitle. playTrack and onStop clear it so that updateSeekBar rewrites
	 * the title from the service.
	 */
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	
	/**
	 * Released in onDestroy together with its drawables.
	 */
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	boolean loadingFlag = false;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType preferredStreamType = PlayerType.STREAM;
	
	/**
	 * Created once by showToast and then re-texted, so a new message replaces the previous toast's
	 * text.
	 */
	private Toast toast = null;
	
	/** True if the matching context menu entries are enabled */
	private boolean ringtoneEnabled = true;
	/**
	 * Like ringtoneEnabled, these gate both adding the context menu entries and acting on them.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	/**
	 * shareContextEnabled gates the context menu share entry. shareMenuEnabled decides whether the
	 * action bar keeps its share item.
	 */
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Set from the default display's rotation in onCreate. It stays -1 if no display was returned.
	 */
	private int displayRotation = -1;
	
	/**
	 * Builds the share text for an audio item: its title with album, artist and year,
	 * or its URI when it has no title.
	 * @param item The item to describe
	 * @return The "listening to" text for the item
	 */
	private String describeItem(AudioItem item) {
		// Stays empty for a null item, or for one with neither a title nor a URI, and an empty
		// value comes back unwrapped.
		String description = "";
		
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				description = title;
				
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				// A part counts only when it is non-null and non-empty. For example, title "Song",
				// an empty album, artist "Band" and year "1999" give "Song (Band, 1999)". With
				// only a year the result is "Song (1999)".
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				
				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;
						}
						
					} else if (hasArtist) {
						description += artist;
						if (hasYear) {
							description += ", " + year;
						}
						
					} else if (hasYear) {
						description += year;
					}
					
					description += ")";
				}
				
				// A remote item also gets its URI after a space. The description already holds the
				// title here, so the space is added.
				if (item.isRemote()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
				
			} else {
				// An untitled item falls back to its URI alone, whether or not it is remote.
				// Album, artist and year are not added.
				String subtitle = item.getUri();
				if ((subtitle != null) && (subtitle.length() > 0)) {
					description = item.getUri();
				}
			}
		}
		
		// A non-empty result is wrapped in the listening_to template. An empty one, as for a null
		// item, stays empty.
		description = (description.length() > 0) ? getString(R.string.listening_to, description) : "";
		
		return description;
	}
	
	/**
	 * Sets the selected audio file as one of the system's sounds.
	 * @param index The index of the selected audio file in the audio list
	 * @param type The type of sound to set (ringtone, notification sound, or alarm)
	 */
	private void setAsSound(final int index, final int type) {
		// Checks run in order: storage mounted, playlist present, item found, not a live stream,
		// and a phone radio for ringtones. The first failure shows a long toast and starts
		// nothing.
		boolean canProceed = true;
		
		String externalState = Environment.getExternalStorageState();
		
		// Only MEDIA_MOUNTED passes. Storage that is read-only or removed stops here.
		if (!Environment.MEDIA_MOUNTED.equals(externalState)) { 
			// getTypeName throws for any type other than ringtone, notification or alarm.
			// onContextItemSelected passes only those three.
			String errorMessage = getString(R.string.unable_to_set_no_external_storage, getTypeName(type));
			Toast.makeText(Audio123712.this, errorMessage, Toast.LENGTH_LONG).show();
			canProceed = false;
		}
		
		if (canProceed) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				// An out-of-range index leaves the item null and ends with the could-not-get-item
				// toast.
				if (playlist.isValidIndex(index)) {
					selectedItem = playlist.getItem(index);
				}
				
				if (selectedItem != null) {
					if (selectedItem.getType().isLiveStream()) {
						String errorMessage = getString(R.string.unable_to_set_live_stream, getTypeName(type));
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
						
						// Check for phone state
					} else if (!isTelephonyAvailable() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						
					} else {
						// SetRingtoneService does the actual work. The item, the playlist folder
						// and the RingtoneManager type travel as extras, and setRingtoneReceiver
						// listens for its RINGTONE_SET and ERROR actions.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", selectedItem);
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
		}
	}
	
	/**
	 * maxAge is in milliseconds. PlaylistManagerReceiver installs a PLAYLIST_LOADED result and
	 * answers PLAYLIST_NOT_LOADED by calling expandPlaylist.
	 */
	private void requestPlaylistLoad(long maxAge) {
		
		// Request that the saved playlist be loaded, unless it is older than maxAge
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123712.PlaylistManager.action.LOAD", null, Audio123712.this, Audio123712_PlaylistManager.class);
		
		// This is the same file name that savePlaylist and expandPlaylist pass to the manager.
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123712_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	void updateListAdapter(ListView lv) {
		// A null list view makes the whole call a no-op, including the needsReload auto-play
		// below.
		if (lv != null) {
			
			ListAdapter adapter = getListAdapter();
			PlaylistAdapter pa;
			
			// The first call creates the adapter over the current playlist. Later calls put the
			// playlist into the existing adapter instead.
			if (adapter == null) {
				pa = new PlaylistAdapter(Audio123712.this, playlist, R.layout.audio_list_row_audio123712);
				setListAdapter(pa);
			} else {
				pa = (PlaylistAdapter)adapter;
				
				if (pa != null) {
					pa.setPlaylist(playlist);
				}  
			}
			
			// Restore last-used scroll position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Restores what savePosition wrote to the activity's private preferences. The defaults
			// of 0 and 0 scroll to the top.
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// needsReload is cleared once the playlist and the service are both present, whether
			// or not playback started.
			if ((needsReload) && (playlist != null) && (audioService != null)) {
				boolean playlistPlaying = playlist.matches(audioService.getPlaylist());
				// Auto-play happens only when the service is idle, or paused on a different
				// playlist, so a paused track of ours isn't restarted.
				if (audioService.isIdle() || ((audioService.isPaused()) && (!playlistPlaying))) {
					// Go to first track by default
					playTrack(0);
				}
				
				needsReload = false;
			}
		}
	}
	
	/** Fills the track info fields from the item and, for streams, its metadata. */
	void fillTrackInfo(AudioItem item, LoadedTrack metadata) {
		// The comparison with LoadedTrack.empty() is by reference. Null metadata takes the else
		// branch and shows the item title with no stream section.
		if ((metadata != null) && (metadata != LoadedTrack.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				// The result is the item title, a blank line, then the song. For example "Radio
				// X", an empty line, then "Current Song".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			// Builds five lines: online or offline depending on whether status is non-zero, then
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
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
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Every call clears artist, album and year, so onPrepareDialog hides those rows. The
		// description comes from the item itself.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	void showTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		
		// Clearing infoTask and pendingItem marks the request finished, so onSaveInstanceState no
		// longer stores a pending item. The dialog work is posted through mainHandler, which
		// belongs to the thread that created the activity.
		infoTask = null;
		pendingItem = null;
		
		if (mainHandler != null) {
			mainHandler.post(new PreparePlayRunnable2(Audio123712.this, item, loadedTrack));
		}
	}
	
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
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
	
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		// The activity's playlist and the service's playlist may be separate objects, so both get
		// the mode.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				// Turning shuffle on reshuffles the local playlist immediately.
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				// The service playlist is reshuffled only when its order differs from the freshly
				// shuffled local one, or when there is no local playlist. A matching order is left
				// alone.
				boolean resetPlaylist = (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true);
				if (resetPlaylist) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
		// Stored as the enum name in the shared "com.fennora.faridlatrach.AudioActivity" file.
		// getPlaylistMode() reads it back there, not from the playlist.
		SharedPreferences repeatPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (repeatPrefs != null) {
			SharedPreferences.Editor prefsEditor = repeatPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				// commit() writes synchronously, so a getPlaylistMode call right after sees the
				// new value.
				prefsEditor.commit();
			}
		}
		
		// A null or empty message, as passed from the options menu, shows no toast.
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// OFF, ONE_TRACK and ALL_TRACKS each have an icon. Anything else shows the off icon.
			switch (mode) {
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
	
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Unlike setPlaylistMode, this sets the mode on the service itself rather than on the
		// service's playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		// Stored under REPEAT_MODE in the same file that getRepeatMode reads first.
		SharedPreferences repeatPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (repeatPrefs != null) {
			SharedPreferences.Editor prefsEditor = repeatPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	void updatePlayPauseButtons(boolean isPlaying) {
		// Don't show the pause button if this playlist isn't playing
		isPlaying = (isPlaying && isPlaylistPlaying());
		
		// Lazy lookup, so this also works when called from a receiver before onCreate has cached
		// the buttons.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		// When both buttons exist, exactly one is visible: pause while playing, play otherwise.
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/** Returns true if the given file has been downloaded to the cache */
	boolean isCached(String uri) {
		// Needs a connected cache service and a non-empty URI. It then checks whether a file
		// exists at the path the cache service gives for that URI.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}
	
	/** Returns true if this differs from the address for which info was last not found */
	boolean hasChangedHtml(String html) {
		// A null address counts as unchanged. While lastBadHtml is null, every non-null address
		// counts as changed.
		return ((html != null) && (!html.equals(lastBadHtml)));
	}
	
	void playTrack(int index) {
		// Select the track in our playlist
		if (playlist != null) {
			// The playlist's index moves first, even when there is no service, so the local
			// selection still follows the choice.
			playlist.setCurrentIndex(index);
		}
		
		// Expects a list adapter to be set. The item is read through the adapter at the same
		// index, not from the playlist.
		AudioItem selected = (AudioItem)getListAdapter().getItem(index);
		
		if ((selected != null) && (audioService != null)) {
			
			// The service gets this playlist, a refresh and auto-play off before the play intent
			// with the track index is started.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			
			audioService.setAutoPlay(false);
			
			// The action string and target class both come from the bound service object.
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio123712.this, audioService.getClass());
			
			intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
			startService(intent);
			
			// Forget the title view so updateSeekBar() refreshes the title
			trackTitleView = null;
			
			// Connect to the audio service
			if (!serviceBound) {
				// When not yet bound, the same play intent is used to bind. When already bound,
				// the controls are refreshed at once.
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				
			} else {
				updateSeekBar();
			}
		}
	}
	
	/** Syncs the audio service with a newly loaded playlist. */
	void syncServicePlaylist(Playlist loadedPlaylist) {
		// Does nothing unless both the service and the loaded playlist exist. If the service has
		// no playlist yet, it simply receives the loaded one.
		if ((audioService != null) && (loadedPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				
				// When the service holds another playlist object, the loaded one is installed only
				// if it matches the service's. Otherwise the method returns and the service keeps
				// its own playlist.
				if (!servicePlaylist.isSameAs((Object) playlist)) {
					if (!servicePlaylist.matches(loadedPlaylist)) {
						return;
					}
					
					// Keep the service's current track selected in the loaded playlist
					int serviceTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it is set and points at the item the
					// service reports as current. Otherwise the current item is searched in the
					// loaded playlist, first as an item and then by URI. For example, index -1
					// with the current item at position 4 of the loaded list gives 4.
					if ((serviceTrackIndex == -1)
							|| !AudioItem.isSame(servicePlaylist.getItem(serviceTrackIndex), audioService.getCurrentItem())) {
						AudioItem curItem = audioService.getCurrentItem();
						if (curItem != null) {
							serviceTrackIndex = loadedPlaylist.indexOf(curItem);
							
							if (serviceTrackIndex == -1) {
								// Try by URI
								serviceTrackIndex = loadedPlaylist.indexOfUri(curItem.getUri());
							}
							
						} else {
							serviceTrackIndex = -1;
						}
					}
					
					// An index still -1 or out of range leaves the loaded playlist's own current
					// index as it was.
					if (loadedPlaylist.isValidIndex(serviceTrackIndex)) {
						loadedPlaylist.setCurrentIndex(serviceTrackIndex);
					}
				}
				
				// The loaded playlist takes on the service's player state before it is handed to
				// the service.
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(loadedPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Displays a toast, creating it if necessary
	 * @param toastMessage The string to display
	 */
	private void showToast(String toastMessage) {
		// Empty messages are ignored. The toast is created once with empty text and then re-texted
		// for each message.
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(Audio123712.this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}
	
	private void setTotalTime(String timeStr) {
		// Lazy lookup. Nothing is shown when the layout has no total time view.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(timeStr);
		}
	}
	
	/**
	 * Gets the translatable name for the given ringtone type
	 * @param type The type of sound
	 * @return The translatable type name
	 */
	private String getTypeName(int type) {
		String typeName;
		
		// Only the three RingtoneManager types are accepted. Any other value throws
		// IllegalArgumentException, so the caller's toast is never built.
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
	
	/** Displays the current playing position. */
	final void setCurrentTime(String timeStr) {
		// Lazy lookup. Callers pass either "0:00" or a TimeFormatter result.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}
	
	/** Triggers playlist expansion */
	final void expandPlaylist() {
		// Builds a named playlist with the stored modes and publishes it as the manager's current
		// playlist. It then asks the manager to fill it from the four track resource arrays and
		// save it afterwards. The refresh progress shown here is hidden by PlaylistManagerReceiver
		// on PLAYLIST_EXPANDED or ERROR_EXPANDING.
		Intent intentResume = new Intent("com.fennora.faridlatrach.Audio123712.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio123712_PlaylistManager.class);
		
		PlaylistBuilder pb = new PlaylistBuilder(Audio123712.this);
		Playlist expandedPlaylist = pb
		.setName("Audio123712/playlist_576087_608504_123712")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClass(getClass().getName())
		.build();
		
		if (expandedPlaylist != null) {
			Audio123712_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			
			// The manager receives resource ids rather than contents, plus the same playlist file
			// name that loading and saving use.
			intentResume.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123712_track_files);
			intentResume.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123712_track_titles);
			intentResume.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123712_track_descriptions);
			intentResume.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123712_track_types);
			intentResume.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123712_playlist.json");
			intentResume.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			this.startService(intentResume);
			this.showRefreshProgress();
		} else {
			Toast.makeText(Audio123712.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// Fall back to showing the current playlist
			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}
	
	/** Sets the status text shown as the track title. */
	final void setTrackTitle(String title) {
		// statusText is kept even when the view is missing. It is saved in the instance state, and
		// the receivers compare it with the no_track string.
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Gets the current repeat mode from settings
	 * @return RepeatMode.ONE_TRACK if repeating one track, ALL_TRACKS if repeating all
	 *         tracks, or OFF if no tracks are repeating
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		
		SharedPreferences repeatPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (repeatPrefs != null) {
			// A missing key yields OFF, so the fallback below runs only when no preferences object
			// is returned. RepeatMode.valueOf throws if the stored name is not a constant.
			result = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		// If that didn't work, ask the playlist
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		
		return result;
	}
	
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		
		SharedPreferences modePrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (modePrefs != null) {
			// Same scheme as getRepeatMode, with SEQUENTIAL as the default when the key is
			// missing.
			result = PlaylistMode.valueOf(modePrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return result;
	}
	
	/** Saves the list scroll position and the playlist state */
	private void savePosition() {
		// Records the first visible row and its pixel offset for setSelectionFromTop in
		// updateListAdapter. For example, row 12 scrolled 30 px up stores listIndex 12 and listTop
		// -30.
		int listIndex = getListView().getFirstVisiblePosition();
		
		View v = getListView().getChildAt(0);
		// With no child views the offset is 0, so the restore puts the first visible row at the
		// top.
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					// Player state name and current index go into the same private preferences as
					// the scroll position.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * @return true if the audio service is using this activity's playlist
	 */
	final boolean isPlaylistPlaying() {
		// Callers use this to ignore controls and broadcasts meant for another playlist. It is
		// false while the service is unbound.
		return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
	}
	
	/**
	 * @return true if the device has a phone radio
	 */
	private boolean isTelephonyAvailable() {
		TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as available. Only PHONE_TYPE_NONE reports no radio.
		boolean result = ((telManager == null) || (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
		return result;
	}
	
	private Intent createShareIntent() {
		// Create the intent used to share the current playlist item
		String detail = "";
		
		// When the service has a track, the text is the now-playing line plus the current item's
		// URI if remote. Otherwise the playlist's current item is described.
		if ((audioService != null) && (audioService.hasTrack())) {
			// Start with song title
			String nowPlaying = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a title.
			if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
				detail = getString(R.string.listening_to, nowPlaying);
			}
			
			// Add link if available
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && (currentItem.isRemote())) {
				if (detail.length() > 0) {
					detail += " ";
				}
				detail += currentItem.getUri();
			}
		} else {
			// An index of -1 means no current item, so describeItem is skipped and the fallback
			// below applies.
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				detail = describeItem(playlist.getCurrentItem());
			}
		}
		
		if (detail.length() == 0)
		{
			// When both sources give nothing, the share text is listening_to with the app name for
			// the current theme.
			detail = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		
		Intent shareIntent;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, detail);
		
		return shareIntent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** Saves the playlist. */
	final void savePlaylist() {
		// The intent carries only the file name. The playlist itself goes through the manager's
		// static setter, set just before the service is started.
		Intent intentSave = new Intent("com.fennora.faridlatrach.Audio123712.PlaylistManager.action.SAVE", null, Audio123712.this, Audio123712_PlaylistManager.class);
		intentSave.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123712_playlist.json");
		Audio123712_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intentSave);
	}
	
	/** Shows a progress indicator in place of the refresh menu item, or remembers to do so once it exists. */
	private void showRefreshProgress() {
		// onCreateOptionsMenu calls this again once the item exists, if progressPending was left
		// set.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
			
		} else {
			progressPending = true;
		}
	}
	
	/** Removes the progress indicator from the refresh menu item. */
	final void hideRefreshProgress() {
		// The pending flag is cleared even without a menu item, so a later menu creation shows no
		// progress.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressPending = false;
	}
	
	/** Stops the progress timer and makes the current time visible again */
	void stopProgressTimer() {
		// Until currentTimeView has been looked up, this leaves the timer as it is.
		if ((progressTimer != null) && (currentTimeView != null)) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}
	
	void resetSeekBar() {
		// Lazy lookup, then both the bar and the time are reset to zero.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	void updateIndicators() {
		// Both modes are read through the getters, which use stored preferences first, so the
		// icons follow the stored settings.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/** Updates the seek bar, times and buttons from the audio service's state */
	final void updateSeekBar() {
		// Looked up afresh on each call, because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			// While unbound or playing another playlist, the bar is only disabled. Its progress
			// and the times keep their last values.
			if ((audioService == null) || (!isPlaylistPlaying())) {
				seekBar.setEnabled(false);
				
			} else {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					// The bar's maximum is the service's duration, in the same units as the
					// positions given to TimeFormatter.format.
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentPosition = audioService.getPosition();
					// A position or duration of -1 from the service is shown as "0:00".
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
						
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
						// positionUpdater is posted once, 1000 ms later, and only while the
						// service is playing.
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// A new listener is attached on each call that finds this playlist playing.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener22(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// AdManager gets its check before the default back handling finishes the activity.
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service and starts its current index, or 0
					// without a playlist, with player type 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio123712.this, audioService.getClass());
					
					int pos = playlist != null ? playlist.getCurrentIndex() : 0;
					
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", pos);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause and stop go to the service whichever playlist it is playing.
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio123712.this, audioService.getClass());
					startService(intent);
				}
				
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio123712.this, audioService.getClass());
					startService(intent);
				}
				
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it plays this playlist. Otherwise
				// they move the local current index and redraw the list without starting playback.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audio123712.this, audioService.getClass());
					startService(intent);
					
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					
				} else {
					Toast.makeText(Audio123712.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audio123712.this, audioService.getClass());
					startService(intent);
					
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					ListAdapter adapter = getListAdapter();
					if (adapter != null) {
						((BaseAdapter)adapter).notifyDataSetChanged();
					}
					
				} else {
					Toast.makeText(Audio123712.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
				// Toggle shuffle mode
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode. SEQUENTIAL becomes SHUFFLE, and anything else
				// becomes SEQUENTIAL, each with its own toast.
				PlaylistMode newPlaylistMode = getPlaylistMode();
				
				if (newPlaylistMode == PlaylistMode.SEQUENTIAL) {
					newPlaylistMode = PlaylistMode.SHUFFLE;
					setPlaylistMode(newPlaylistMode, getString(R.string.audio_shuffle_is_on));
					
				} else {
					newPlaylistMode = PlaylistMode.SEQUENTIAL;
					setPlaylistMode(newPlaylistMode, getString(R.string.audio_shuffle_is_off));
				}
				
				// Toggle repeat mode
			} else if (id == R.id.indicator_repeat_box) {
				String message;
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
				RepeatMode newRepeatMode = getRepeatMode();
				
				switch (newRepeatMode) {
				case OFF:
					newRepeatMode = RepeatMode.ONE_TRACK;
					message = getString(R.string.repeating_current_song);
					setRepeatMode(newRepeatMode, message);
					break;
					
				case ONE_TRACK:
					newRepeatMode = RepeatMode.ALL_TRACKS;
					message = getString(R.string.repeating_all_songs);
					setRepeatMode(newRepeatMode, message);
					break;
					
				case ALL_TRACKS:
					newRepeatMode = RepeatMode.OFF;
					message = getString(R.string.repeat_is_off);
					setRepeatMode(newRepeatMode, message);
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
		
		// Items carry the list position as item id and the action as group id. The id plus
		// indexOffset gives the playlist index.
		int index = item.getItemId();
		
		// An item id of -1 goes straight to the superclass.
		if (index != -1) {
			
			index += indexOffset;
			
			// Groups 1 to 3 set a system sound and 4 shares the track. 6 opens track info, 11 to
			// 13 download or cancel a cached copy, 14 and 15 play, 16 pauses, 17 stops, 18 resets
			// progress and 19 deletes the cached copy.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case 3:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4:
				if (shareContextEnabled) {
					Intent intent = null;
					
					String detail = "";
					
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// describeItem gives an empty string for an item with no title and no
							// URI. The fallback then shares listening_to with the app name.
							detail = describeItem(selectedItem);
							
							if (detail.length() == 0)
							{
								detail = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}
							
							Intent shareIntent;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, detail);
							
							intent = shareIntent;
							
						} else {
							Toast.makeText(Audio123712.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio123712.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
				
			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						
						// Set before showDialog(3) because onPrepareDialog reads pendingItem to
						// choose which info task to start.
						pendingItem = selectedItem;
						
						// onPrepareDialog() starts the track info request
						showDialog(3);
					}
				}
				break;
				
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					
					// Live streams and items that are not cacheable are skipped. Without a
					// connected cache service, the same request goes out as a DOWNLOAD intent.
					if ((selectedItem != null) && selectedItem.isCacheable() && (!selectedItem.getType().isLiveStream())) {
						if (cacheService != null) {
							// Groups 11 and 12 differ only in the last download argument and the
							// AUTOPLAY extra: true for 11, false for 12.
							cacheService.download(selectedItem.getUri(), false, true);
							
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
							
							startService(intent);
						}
					}
				}
				break;
				
			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					
					if ((selectedItem != null) && selectedItem.isCacheable() && (!selectedItem.getType().isLiveStream())) {
						if (cacheService != null) {
							cacheService.download(selectedItem.getUri(), false, false);
							
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
							
							startService(intent);
						}
					}
				}
				break;
				
			case 13:
				// Cancelling needs a connected cache service. There is no intent fallback.
				if ((playlist != null) && (cacheService != null)) {
					AudioItem selectedItem = playlist.getItem(index);
					
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
				
			// Play track
			case 14:
				playTrack(index);
				break;
				
			// Play track
			case 15:
				playTrack(index);
				break;
				
			case 16:
			{
				// Acts only when the service plays this playlist and the chosen row is its current
				// track. Other rows do nothing.
				boolean playlistActive = false;
				
				if (audioService != null) {
					if (playlist != null){
						if (playlist.matches(audioService.getPlaylist()) && (playlist.isCurrentIndex(index))) {
							playlistActive = true;
						}
					}
				}
				
				if (playlistActive) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio123712.this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			
			case 17:
			{
				// Same test as the pause entry, but sends the service's stop action.
				boolean playlistActive = false;
				
				if (audioService != null) {
					if (playlist != null){
						if (playlist.matches(audioService.getPlaylist()) && (playlist.isCurrentIndex(index))) {
							playlistActive = true;
						}
					}
				}
				
				if (playlistActive) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					
					Intent intent = new Intent(audioService.getStopAction(), null, Audio123712.this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			
			case 18:
			{
				if ((audioService != null) && (playlist != null)) {
					boolean updated;
					
					// For the service's current track, playback seeks to 0 and the cached progress
					// for the URI is reset. For other rows only the cached progress is reset,
					// which needs the cache service.
					if (playlist.matches(audioService.getPlaylist()) && (playlist.isCurrentIndex(index))) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						audioService.seekTo(0);
						
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						
						updated = true;
						
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						updated = true;
						
					} else {
						updated = false;
					}
					
					// The list is redrawn only when something was reset.
					if (updated) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			
			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selectedItem.getUri());
							
							startService(intent);
						}
					}
				}
				break;
				
			default:
				// Unknown groups return the superclass result directly, skipping the handled flag.
				return super.onContextItemSelected(item);
			}
			
			handled = true;
			
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the ViewStub and findViewById lookups below.
		setContentView(R.layout.audio_list);
		boolean showingTrackInfoOnLastRun = false;
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// The stub inflates the music controls in place, and -1 leaves the inflated root
			// without an id.
			stub.setInflatedId(-1);

			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
				
			} else {

				TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A parse failure is caught and keeps the layout's own title color.
						int foreColor = ColorParser.parseColor("#bebebe");
						trackTitleView.setTextColor(foreColor);
						
					} catch (IllegalArgumentException ex) {
					}
				}
				
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			// Each control sends its clicks to onClick, which tells them apart by view id.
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
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId((Context)this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean shouldUseHomeAsUp = homeAsUpHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, shouldUseHomeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		
		ListView listView = getListView();
		// Registering the list lets long presses on rows reach onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123712_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// The color is ARGB, with alpha 0x7F, about half opacity, over the background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		// Restore previous state, if there is any
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			// A pending info request survives recreation, and the track info fields below are
			// restored with it.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			// A pending track info request counts as showing track info
			showingTrackInfoOnLastRun = (pendingItem != null) ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			
			// Restored text is shown at once. A null value leaves the layout's own text.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsReload = false;
		
		// If the manager is already loading or expanding, no new request is made, and the receiver
		// registered in onStart handles the result. Expandability is recomputed only on a fresh
		// start, because a restored bundle already holds it.
		if (Audio123712_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Audio123712.this, R.array.Audio123712_track_types, R.array.Audio123712_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// Progress is shown for an expansion but not for a plain load.
			if (Audio123712_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
			
		} else {
			playlistExpandable = Playlist.isExpandable(Audio123712.this,
					R.array.Audio123712_track_types, R.array.Audio123712_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// Load the saved playlist unless it is more than a day old; reload at once
				// when track info is being shown
				long maxAge = (showingTrackInfo || showingTrackInfoOnLastRun) ? 0 : 24 * 60 * 60 * 1000L;
				
				// A day is 24 × 60 × 60 × 1000 = 86,400,000 ms. The value is 0 when track info was
				// shown.
				requestPlaylistLoad(maxAge);
				
			} else {
				PlaylistBuilder pb = new PlaylistBuilder(Audio123712.this);
				// A playlist that cannot be expanded is built directly from the four resource
				// arrays and shown, without a round trip to the manager.
				playlist = pb.setName("Audio123712/playlist_576087_608504_123712")
				.addTracks(this, R.array.Audio123712_track_files, R.array.Audio123712_track_titles,
				R.array.Audio123712_track_descriptions, R.array.Audio123712_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
				
				updateListAdapter(listView);
			}
		}
		
		// Allow adjustment of the volume using the media stream via the buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper.apply(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Stored in displayRotation.
			this.displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast holds for the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int index = info.position + indexOffset;
		
		// An invalid index gives a menu with no header and no entries.
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				// Items get the raw list position as id, and onContextItemSelected adds
				// indexOffset to it again.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry appears only with a phone radio. setAsSound checks this again.
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareContextEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 2:
			// Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog. Dialog 3 is
			// the progress dialog shown while info loads, and 0 is the about dialog.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(Audio123712.this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener2(this)).create();
			break;
			
		case 3:
			// Cancelling this progress dialog goes to TrackInfoDialogCancelListener.
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TrackInfoDialogCancelListener(this));
			break;
			
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// The share provider gets an intent built from the player state at this moment.
				ShareActionProvider ap = (ShareActionProvider)shareMenuItem.getActionProvider();
				
				if (ap != null) {
					ap.setShareHistoryFileName("share_history.xml");
					ap.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Without an expandable playlist the refresh item is removed and refreshMenuItem cleared,
		// so progress requests only set the pending flag.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A progress request made before the menu existed is applied now.
			if (progressPending) {
				showRefreshProgress();
			}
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
		
		if (infoTask != null) {
			// Cancelled with interruption allowed, and cleared together with pendingItem.
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingItem = null;
		if (progressTimer != null) {
			progressTimer.stop();
		}
		
		// Release the reference to the service object
		audioService = null;
		
		// Release bitmap memory
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position;
		// Negative results are ignored, and the superclass is still notified.
		index += indexOffset;
		
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// The shuffle items leave handled false, so after changing the mode they also reach
		// ActionBarHelper and the superclass. The repeat items count as handled only when a
		// playlist exists.
		switch (item.getItemId()) {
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
			// This item always answers with the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
			
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Audio123712.this, audioService.getClass());
				startService(intent);
			}
			
			handled = true;
			break;
			
		case R.id.refresh:
			// The scroll position is saved before re-expanding so that updateListAdapter can
			// restore it afterwards.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		}
		
		if (!handled)
		{
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		
		// Save activity state
		savePosition();
		
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// The dialog is filled only while showingTrackInfo is set and the view has been
			// inflated. A null or empty field hides its heading, divider and text, and a missing
			// title shows track_has_no_title.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
						
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
					
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
					
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
					
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
					
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						// Post runnable to restore the scroll position
						ScrollView outerScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (outerScrollView != null) {
							outerScrollView.post(new ScrollToEndRunnable6(this, outerScrollView));
						}
					}
					
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
			
		} else if (id == 3) {
			// Chooses a loader by item kind. Live streams use MetadataTask on the URI, assets use
			// AssetInfoTask on a file descriptor, and other items use StreamInfoTask on the URI.
			AudioItem knownItem = pendingItem;
			
			if (knownItem != null) {
				if (knownItem.getType().isLiveStream()) {
					// Only request the stream info again if it isn't the one that failed last time
					String html = knownItem.getUri();
					// When the URI equals the one recorded in lastBadHtml, no request is made and
					// the item is shown with empty stream metadata.
					if (hasChangedHtml(html)) {
						pendingItem = knownItem;
						
						TrackLoadListener5 listener = new TrackLoadListener5(this, knownItem);
						
						MetadataTask task = new MetadataTask(listener);
						infoTask = task;
						task.execute(html);
						
					} else {
						// Show the track without stream metadata
						showTrackInfo(knownItem, LoadedTrack.empty());
					}
					
				} else {
					pendingItem = knownItem;
					
					TrackInfoListener3 infoList = new TrackInfoListener3(this, knownItem);
					
					if (knownItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(infoList);
						infoTask = task;
						
						try {
							// For example, folder "tracks" and URI "song.mp3" give the asset path
							// "tracks/song.mp3". A null or empty folder leaves the URI as it is.
							String assetPath = knownItem.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if ((folder != null) && (!"".equals(folder))) {
								assetPath = folder + "/" + assetPath;
							}
							
							task.execute(getAssets().openFd(assetPath));
							
						} catch (IOException e) {
							e.printStackTrace();

							// On failure the request is dropped and the track is shown through
							// TrackInfoErrorRunnable24 instead.
							infoTask = null;
							pendingItem = null;
							
							if (mainHandler != null) {
								Runnable showPending = new TrackInfoErrorRunnable24(this, knownItem);
								mainHandler.post(showPending);
							}
						}
						
					} else {
						StreamInfoTask task = new StreamInfoTask(infoList);
						infoTask = task;
						task.execute(knownItem.getUri());
					}
				}
				
			} else {
				if (mainHandler != null) {
					// With no pending item, NoItemRunnable is posted to the main thread instead of
					// starting a task.
					mainHandler.post(new NoItemRunnable(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeMenu = menu.findItem(R.id.shuffle_mode);
		if (modeMenu != null) {
			SubMenu modeSubmenu = modeMenu.getSubMenu();
			if (modeSubmenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL checks the shuffle-on item.
				int menuItemID = (playlistMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				
				MenuItem modeItem = modeSubmenu.findItem(menuItemID);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubmenu = repeatMenu.getSubMenu();
			if (repeatSubmenu != null) {
				// Starts from the off item, and the switch maps each RepeatMode to its entry.
				int menuItemID = R.id.repeat_mode_off;
				RepeatMode rm = getRepeatMode();
				
				switch (rm) {
				case OFF:
					menuItemID = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					menuItemID = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					menuItemID = R.id.repeat_mode_all;
					break;
				}
				
				MenuItem repeatItem = repeatSubmenu.findItem(menuItemID);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed. EXPANDED reruns the expansion and SAVED reloads
		// the file if it is less than a day old; other statuses do nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123712_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				
			} else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist unless it is more than a day old
				requestPlaylistLoad(24*60*60*1000L);
			}
		}
	}
	
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// The list state is kept until onResume, which applies it to the list view and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore list scroll state
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Note that we're being recreated for a configuration change
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Save scroll position
		listState = getListView().onSaveInstanceState();
		// The same state is also kept in the field, so onResume restores it even without
		// recreation.
		savedInstanceState.putParcelable("listState", listState);
		
		// Written only when set. On restore a missing key reads back as null.
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll offset is captured only while track info is shown and its view
		// exists.
		if (showingTrackInfo && (trackInfoView != null)) {
			// If showing, remember the scroll position of the dialog
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		// Read on each start, so a preference change made elsewhere applies on return.
		this.preferredStreamType = PodcastPreferences.getPlayerType(this);
		
		// Connect to the audio service
		if (!serviceBound) {
			// bindRequested stops a second bind while the first is still pending. onStop clears
			// both flags after unbinding.
			if (!bindRequested) {
				bindRequested = true;
				// The bind uses the service's START action with player type 0.
				Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, Audio123712.this, AudioService.class);
				intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				
			}
		}

		if (!cacheBound) {
			// A failed bind leaves cacheBound false, so the next onStart tries again.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while null, and onStop unregisters and
		// clears it. This gives one registration per start and stop cycle.
		if (audioServiceReceiver == null) {
			IntentFilter filterTemp = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filterTemp.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filterTemp.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filterTemp.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filterTemp.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filterTemp.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio123712$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filterTemp);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filterTemp = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filterTemp.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filterTemp.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio123712$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filterTemp);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123712.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio123712$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, playlistFilter);
			}
		}
		
		// Refreshes the controls from the service. If it is not bound yet, the seek bar is just
		// disabled.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Only expandable playlists are saved here. Others are rebuilt from the resource arrays in
		// onCreate.
		if (playlistExpandable) {
			if (!Audio123712_PlaylistManager.isSavingOrExpanding(this)) {
				// Save the playlist unless the manager is still working on it
				savePlaylist();
			}
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		if (serviceBound || bindRequested) {
			// Also unbinds when only a bind was requested. Both flags are reset so the next
			// onStart binds afresh.
			unbindService(playerConnection);
			
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			// Clearing the service makes isCached report false and sends cache actions down the
			// intent path until it reconnects.
			cacheService = null;
		}
		
		if (audioServiceReceiver != null) {
			// Stop monitoring broadcasts
			unregisterReceiver(audioServiceReceiver);
			
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {	
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			// Stop monitoring broadcasts
			unregisterReceiver(playlistManagerReceiver);
			
			playlistManagerReceiver = null;
		}
		
		// Cleared so the next onStart and updateSeekBar look the views up again.
		trackTitleView = null;
		seekBar = null;
		
		// Removes any progress indicator and clears the pending flag before the activity stops.
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint () {
	}

}
