/*
 * Drives a playlist screen that lists tracks, shows play, pause, seek bar, shuffle and repeat
 * controls, and hands playback to a bound AudioService. The playlist is either built directly from
 * resource arrays or, when those arrays are expandable, loaded or expanded by
 * Audio123822_PlaylistManager, whose broadcasts return through the playlist manager receiver and
 * rebind the list. onStart binds the audio and cache services and registers three receivers;
 * onStop reverses each step and clears cached views such as seekBar and titleView, so they are
 * looked up again later. Shuffle and repeat modes persist in the PREFERENCES file, while the list
 * scroll position persists in the activity's own preferences.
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

public class Audio123822 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * When set, bindListAdapter starts track 0 once a playlist and a service are both present,
	 * then clears it; onCreate sets it to false.
	 */
	boolean initialLoad;
	private ImageView backgroundImage;

	Playlist playlist;
	PlaylistLoader loader;
	private Toast toast = null;
	
	/**
	 * -1 means the theme id has not been resolved yet; onCreate fills it once from
	 * ActionBarHelper.
	 */
	int theme = -1;
	boolean cacheConnected;
	/**
	 * connected and bindPending together keep onStart and playTrack from issuing a second bind
	 * while one is live or outstanding; onStop unbinds when either is set.
	 */
	boolean connected = false;
	private boolean retainedInstance;
	private boolean bindPending = false;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	// Context menu
	private boolean ringtoneEnabled = true;
	/**
	 * True when the track arrays must be expanded by the playlist manager instead of built
	 * directly; kept across recreation and checked by onStop and onRestart.
	 */
	private boolean playlistExpandable;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareOptionEnabled = true;
	
	// Track info dialog
	static boolean trackInfoEnabled = true;
	/**
	 * Track info dialog texts: filled by setTrackInfo, shown by onPrepareDialog and kept across
	 * recreation by onSaveInstanceState.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True while the track info dialog is up; onPrepareDialog fills that dialog only when this is
	 * set.
	 */
	boolean showingTrackInfo;
	private View infoView;
	/**
	 * Vertical scroll of the track info dialog, saved in onSaveInstanceState and reapplied once
	 * the ScrollView has been laid out.
	 */
	int scrollY;
	/**
	 * Dialog ids for showDialog; onCreateDialog builds each one and onPrepareDialog fills it or
	 * starts its work.
	 */
	final static private int ABOUT_DIALOG = 0;
	final static private int TRACK_INFO = 2;
	final static private int LOADING_TRACK_INFO = 3;

	boolean seeking = false;

	// offset between list positions and playlist indexes
	private int positionOffset;

	// Argument keys
	private static final String PLAYER_TYPE = "com.fennora.faridlatrach.extra.PLAYER_TYPE";
	private static final String TRACK_INDEX = "com.fennora.faridlatrach.extra.TRACK_INDEX";
	
	// Player state constants
	private final static String LAST_BAD_HTML_7 = "LastBad7Html";
	/**
	 * Bundle keys used in pairs by onSaveInstanceState and onCreate; changing a key on one side
	 * drops that value on restore.
	 */
	private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
	private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private final static String START_PROGRESS = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private final static String TITLE_TEXT = "StatusText";

	private static final String LIST_STATE = "listState";

	/**
	 * Shared preferences file holding PLAYLIST_MODE and REPEAT_MODE; the list scroll state goes to
	 * getPreferences instead.
	 */
	private static final String PREFERENCES = "com.fennora.faridlatrach.AudioActivity";

	private PlayerType playerType = PlayerType.STREAM;
	private final Handler handler = new Handler();
	private Audio123822$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Set when showRefreshing runs before the refresh menu item exists, so onCreateOptionsMenu can
	 * apply the spinner later.
	 */
	private boolean showRefreshProgress;
	/**
	 * True only for expandable playlists; onCreateOptionsMenu keeps the refresh item only when
	 * this is set.
	 */
	private boolean refreshNeeded;
	private CacheRefreshTask3 refreshTask;
	private MenuItem refreshItem;

	/**
	 * Item whose track info is being fetched; set before the loading dialog is shown and cleared
	 * when the result is posted, so a non-null value saved in the bundle means a load was in
	 * flight.
	 */
	AudioItem pendingItem;
	TrackInfoTask2 infoTask;
	
	private int rotation = -1;
	
	// background playing
	AudioService audioService;
	AudioCacheService cacheService;
	private Audio123822$AudioServiceReceiver audioReceiver;
	private Audio123822$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Ticker for the paused state: the audio receiver starts it on Paused and stops it on
	 * Preparing, Stopped and Playing.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnableAlt(this));
	Runnable progressRunnable = new ProgressUpdateRunnableAlt(this);
	
	private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
	private boolean cacheBound = false;

	
	/**
	 * Sound type codes passed to setSound and on to SetRingtoneService; getSoundTypeName throws
	 * for any other value.
	 */
	final static int RINGTONE = 1;
	final static int NOTIFICATION = 2;
	final static int ALARM = 4;

	/**
	 * Last value compared by isNewHtml; declared volatile so a write from any thread is visible to
	 * the UI thread. It is saved and restored with the instance state.
	 */
	volatile String lastHtml;

	/**
	 * File name under which the playlist manager loads and saves this playlist.
	 */
	final static String FILENAME = "Audio123822_playlist.json";

	private static final int MILLIS_PER_SECOND = 1000;

	TextView titleView;
	private TextView totalTimeView;
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle; the audio receiver compares it with the no_track string
	 * and onCreate restores it from the bundle.
	 */
	String statusText;
	
	SeekBar seekBar;
	
	/**
	 * Builds the title, then the non-empty album, artist and year in parentheses, then the
	 * filename for sharing items. Title "T", album "A", year "Y" and no artist give "T (A, Y)".
	 * Without a title the filename is used instead. A null item, or no title and no filename,
	 * yields an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String result = "";
		
		if (item != null) {
			result = item.getTitle();
			if (result != null && result.length() > 0) {

				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean showAlbum = (album != null && album.length() > 0);
				boolean showArtist = (artist != null && artist.length() > 0);
				boolean showYear = (year != null && year.length() > 0);
				if (showAlbum || showArtist || showYear) {
					result += " (";
					
					if (showAlbum) {
						result += album;
						if (showArtist) {
							result += ", " + artist;
						}
						if (showYear) {
							result += ", " + year;
						}
					} else if (showArtist) {
						result += artist;
						if (showYear) {
							result += ", " + year;
						}
					} else if (showYear) {
						result += year;
					}

					result += ")";
				}

				// Remote items also get their URI after a space, for example "T (A, Y) " followed
				// by the URI.
				if (item.isRemote())
					result += " " + item.getUri();
			} else {
				String filename = item.getUri();
				if (filename != null && filename.length() > 0)
					result = item.getUri();
				else
					result = "";
			}
		}
		
		// Non-empty text is wrapped in the listening_to format; empty text stays empty so each
		// caller can pick its own fallback.
		result = (result.length() == 0) ? "" : getString(R.string.listening_to, result);
		return result;
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the item is not a live stream and, for RINGTONE only, that the device has telephony; each
	 * failure shows a long toast. Only when all pass is SetRingtoneService started with the item,
	 * the playlist folder and the type.
	 */
	private void setSound(int index, int type) {
		
		String text = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(text)) {
			
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, 
								getString(
										R.string.unable_to_set_live_stream, 
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && type == RINGTONE) {
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
						
						startService(intent);
					}					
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
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file; maxLoadAge is in milliseconds,
	 * for example 86,400,000 for one day. The playlist manager receiver handles the
	 * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers, the latter by calling expandPlaylist.
	 */
	private void loadPlaylist(long maxLoadAge) {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123822.PlaylistManager.action.LOAD", null, this, Audio123822_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", FILENAME);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLoadAge);
		
		startService(intent);
	
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, so the
	 * list keeps one adapter. It then restores the scroll position stored by saveListState,
	 * defaulting to the top.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123822));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				int firstVisibleIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(firstVisibleIndex, listTop);
			}
			
			// The autoplay runs once: if the service is idle, or paused on a different playlist,
			// track 0 starts, and initialLoad is cleared either way.
			if (initialLoad && playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.matches(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isPaused() && !playlistPlaying)) {
					// always start from beginning
					playTrack(0);
				}

				initialLoad = false;
			}
		}
	}
	
	/**
	 * Called with a finished track info result: clears infoTask and pendingItem so a later state
	 * save does not record a load as in flight, then posts the result to the handler created with
	 * the activity.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack track) {
		infoTask = null;
		pendingItem = null;
		
		if (handler != null)
			handler.post(new TrackLoadedRunnableAlt(this, item, track));
	}

	/**
	 * Fills the dialog fields from a loaded track. With real metadata the title gets the song
	 * title after a blank line and the status block lists online state, listener counts and
	 * bitrate; null or the shared LoadedTrack.empty() instance, compared by identity, gives the
	 * plain title and no status block. Artist, album and year are always blanked and the
	 * description comes from the item.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack track) {
		if (track != null && track != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			if (track.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + track.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(track.getStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline)).append(newline)
				.append(getString(R.string.metadata_current_listeners,
						track.getCurrentListeners(), track.getUniqueListeners())).append(newline)
				.append(getString(R.string.metadata_peak_listeners, track.getPeakListeners())).append(newline)
				.append(getString(R.string.metadata_max_listeners, track.getMaxListeners())).append(newline)
				.append(getString(R.string.metadata_bitrate, track.getBitrate()))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode shuffle) {
		ImageView btn = (ImageView)this.findViewById(R.id.indicator_shuffle);
			
		if (btn != null) {
			switch (shuffle) {
			case SEQUENTIAL:
				btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to both the local and the service playlist, persists it and optionally
	 * toasts. The service copy is shuffled only when it is a different object from the local one,
	 * so a shared playlist is shuffled once rather than twice.
	 */
	private void setPlaylistMode(PlaylistMode mode, String alertMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) 
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE && 
				(playlist == null || !servicePlaylist.isSameAs(playlist)))
				servicePlaylist.shuffle();
		}
		updateShuffleIndicator(mode);
			
		SharedPreferences settings = getSharedPreferences(PREFERENCES, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (alertMessage != null && alertMessage.length() > 0) {
			showToast(alertMessage);
		}

	}

	/**
	 * Modes other than ONE_TRACK and ALL_TRACKS show the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeat) {
		ImageView btn = (ImageView)this.findViewById(R.id.indicator_repeat);
			
		if (btn != null) {
			switch (repeat) {
			case OFF:
				btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and the local playlist, updates the indicator, persists it
	 * under REPEAT_MODE so getRepeatMode reads it back, then toasts if a message is given.
	 */
	private void setRepeatMode(RepeatMode mode, String alertMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
			
		SharedPreferences settings = getSharedPreferences(PREFERENCES, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (alertMessage != null && alertMessage.length() > 0) {
			showToast(alertMessage);
		}

	}
	
	/**
	 * Shows pause and hides play only when playing is requested and the service holds this
	 * activity's playlist; otherwise play is shown. The buttons are looked up lazily because the
	 * lookup in onCreate may have found nothing.
	 */
	void setPlayPauseVisible(boolean playing) {
		if (playing && isPlaylistPlaying()) {
			playing = true;
		} else {
			playing = false;
		}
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

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * the service gives for that URI.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}
	
	/**
	 * True for a non-null value that differs from lastHtml; null is never new. onPrepareDialog
	 * uses it to skip a fetch for a live stream whose URI equals the stored value.
	 */
	boolean isNewHtml(String html) {
		boolean result = (html != null && !html.equals(lastHtml));
		return result;
	}

	/**
	 * Requires the list adapter to be bound, since the item is read from it. Makes the track
	 * current, hands the whole playlist to the service with autoplay off, then starts the play
	 * action for that index.
	 */
	void playTrack(int track) {
		if (playlist != null) {
			playlist.setCurrentIndex(track);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(track);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra(TRACK_INDEX, track);
			startService(intent);							
			
			// Clearing titleView makes the next updateSeekBar take the title from the service,
			// since it only sets the title while this field is null.
			titleView = null;
			
			// Without a connection, binding with the same intent brings the service up; with one,
			// the seek bar is refreshed at once.
			if (!connected) {
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping its current track. If the service
	 * holds a different playlist object that does not match newList, the method returns without
	 * touching the service. Otherwise the old index is kept when it still points at the service's
	 * current item; if not, that item is searched in newList by item and then by URI, so a track
	 * at old index 3 that is now listed fifth gets index 4.
	 */
	void updatePlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				// Must run before the isSameAs and matches calls below.
				Playlist.prepareComparison();
				if (!oldList.isSameAs(playlist)) { 
					if (!oldList.matches(newList)) {
						return;
					}
					int oldIndex = oldList.getCurrentIndex();
					int newIndex = oldIndex;
					
					// check old index
					if (oldIndex == -1 || 
						!AudioItem.isSame(
							oldList.getItem(oldIndex), 
							audioService.getCurrentItem())) {
						// old is outdated
						AudioItem newItem = audioService.getCurrentItem();
						if (newItem != null) {
							newIndex = newList.indexOf(newItem);
							// file not found; try fallback to name
							if (newIndex == -1) {
								newIndex = newList.indexOfUri(newItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					
					if (newList.isValidIndex(newIndex))
						newList.setCurrentIndex(newIndex);
				}
				// The service's player state is copied onto the new list before it replaces the
				// old one.
				newList.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	/**
	 * Reuses one Toast so rapid changes replace the message on screen instead of queueing several
	 * toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	private String getSoundTypeName(int type) {
		String result = null;
		
		switch (type) {
			case RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		
		}
		
		return result;
	}
	
	private void setTotalTime(String value) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(value);
		}
	}

	final void setCurrentTime(String value) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}

	}

	/**
	 * Starts a rebuild from the track resource arrays. An empty template carrying the name, modes
	 * and owner class is stored as the manager's current playlist before the EXPAND intent is
	 * sent, since the intent itself carries only resource ids and the file name. The spinner shown
	 * here is hidden by the PLAYLIST_EXPANDED broadcast, by an ERROR_EXPANDING error or by onStop.
	 * If no template is built, the existing playlist is bound instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123822.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio123822_PlaylistManager.class);
		Playlist template = new PlaylistBuilder(this)
			.setName("Audio123822/playlist_576087_608504_123822")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		if (template != null) {
			Audio123822_PlaylistManager.setCurrentPlaylist(template);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123822_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123822_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123822_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123822_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", FILENAME);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			showRefreshing();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * Also records the text in statusText so it survives recreation and so the audio receiver can
	 * compare it with the no_track string.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Reads the stored mode, defaulting to OFF when none is stored; a stored name that is not a
	 * RepeatMode constant makes valueOf throw. The playlist, service and OFF fallbacks apply only
	 * when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		
		SharedPreferences settings = getSharedPreferences(PREFERENCES, 0);
		if (settings != null)
			result = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		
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

	/**
	 * Reads the stored mode, defaulting to SEQUENTIAL when none is stored; an unknown stored name
	 * makes valueOf throw. The playlist, service and SEQUENTIAL fallbacks apply only when no
	 * preferences object is returned.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		
		SharedPreferences settings = getSharedPreferences(PREFERENCES, 0);
		if (settings != null)
			result = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		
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
	 * prev and next go to the service only while it holds this playlist; otherwise they just move
	 * the local current index and redraw the list. The shuffle box toggles SEQUENTIAL and SHUFFLE,
	 * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View clicked) {
		if (clicked != null) {
			switch (clicked.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Resumes from the playlist's current index, or from 0 without a playlist.
					intent.putExtra(TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(PLAYER_TYPE, 0);
					startService(intent);							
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
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, 
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
				
			case R.id.next:
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, 
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
				
			case R.id.indicator_shuffle_box:
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					// turn shuffle mode on
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// turn shuffle mode off
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
					case OFF:
						// repeat the current track
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						// repeat all tracks
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						// turn repeat mode off
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
				
				break;
			}
		}
	}

	/**
	 * The item id holds the list position set in onCreateContextMenu and the group id selects the
	 * action: 1 to 3 set a sound type, 4 shares, 6 shows track info, 11 and 12 download with and
	 * without autoplay, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds to
	 * 0 and 19 deletes the cached copy. Unmatched groups, and an id of -1, fall through to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		
		if (position != -1) {
			// Converts the list position into a playlist index by adding the same positionOffset
			// that onCreateContextMenu adds.
			position += this.positionOffset;
			
			// cheap way to determine which menu it is
			switch(item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setSound(position, RINGTONE);
				}
				result = true;
				break;
			case 2:
				if (notificationEnabled) {
					setSound(position, NOTIFICATION);
				}
				result = true;
				break;
			case 3:
				if (alarmEnabled) {
					setSound(position, ALARM);
				}
				result = true;
				break;
			case 4:
				if (shareContextEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							String text = buildNowPlayingText(selected);
							// An item with neither a title nor a URI gives empty text, so the
							// share names the app instead.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, theme));
							}		
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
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
					
					if (intent != null)
						startActivity(intent);
				}
				result = true;
				break;


			case 6:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					
					if (selected != null) {
						selected.getType().isLiveStream();
						// Showing LOADING_TRACK_INFO leads to onPrepareDialog, which starts the
						// metadata task for pendingItem.
						pendingItem = selected;
						showDialog(LOADING_TRACK_INFO);
					}
				}
				
				result = true;
				break;

			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						// Only cacheable, non-live items are downloaded; with a bound cache
						// service the call is direct, otherwise a DOWNLOAD intent starts the
						// service with the same URI and autoplay flag.
						if (selected.isCacheable()) {
							if (!selected.getType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(selected.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selected.getUri());
									intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
									
									startService(intent);
								}
							}
						}
					}
				}
				result = true;
				break;
				
			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						if (selected.isCacheable()) {
							if (!selected.getType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(selected.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selected.getUri());
									intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
									
									startService(intent);
								}
							}
						}
					}
				}
				result = true;
				break;

			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
					}
				}
				result = true;
				break;
				
			case 14:
				playTrack(position);
				result = true;
				break;
			case 15:
				playTrack(position);
				result = true;
				break;
			case 16:
				// Pause and stop act only when the service holds this playlist and the chosen row
				// is its current track; other rows do nothing.
				boolean playing = false;
				if (audioService != null && playlist != null) {
					Playlist serviceList = audioService.getPlaylist();
					if (playlist.matches(serviceList) &&
						playlist.isCurrentIndex(position)) {
						playing = true;
					}
				}

				if (playing) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));							
				}
				result = true;
				break;
			case 17:
				playing = false;
				if (audioService != null && playlist != null) {
					Playlist serviceList = audioService.getPlaylist();
					if (playlist.matches(serviceList) &&
						playlist.isCurrentIndex(position)) {
						playing = true;
					}
				}

				if (playing) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));							
				}
				result = true;
				break;
			case 18:
				// For the current track of the service's playlist, the service seeks to 0 and the
				// cached progress is reset; for any other row only the cached progress is reset,
				// which needs the cache service. The list is redrawn when either happened.
				if (audioService != null && playlist != null) {
					playing = false;
					Playlist serviceList = audioService.getPlaylist();
					if (playlist.matches(serviceList) &&
						playlist.isCurrentIndex(position)) {
						playing = true;
					}

					boolean result2 = false;
					if (playing) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setProgress(playlist.getItemUri(position), 0);
						result2 = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(position), 0);
						result2 = true;
					}
					if (result2) {
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;

			case 19:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						if (cacheService != null) {
							cacheService.deleteItem(selected.getUri());
						} else {
							Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", selected.getUri());
							
							startService(intent);
						}
					}
				}
				result = true;
				break;

			}
		}

		if (!result)
			result = super.onContextItemSelected(item);

		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset, so row 12 scrolled 30 px up stores
	 * listIndex 12 and listTop -30, which bindListAdapter passes to setSelectionFromTop. The
	 * player state and current track are stored with them.
	 */
	private void saveListState() {
		int itemIndex = getListView().getFirstVisiblePosition();
		
		View view = getListView().getChildAt(0);
		// An empty list has no first child, so the offset defaults to 0.
		int top = (view == null ? 0 : view.getTop());
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", itemIndex);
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
	 * Inflates the controls, wires the buttons and the theme, and restores the dialog and refresh
	 * state from the bundle before obtaining the playlist. If the playlist manager is idle, a
	 * non-expandable playlist is built from the resource arrays and bound at once, while an
	 * expandable one is requested from the saved file. If the manager is already busy, the screen
	 * waits for its broadcast and shows the spinner only during an expansion.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 leaves the inflated layout's own id in place instead of replacing it with one
			// taken from the stub.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView view = (TextView)inflated.findViewById(R.id.track_title);
				if (view != null) {
					try {
						// A color string the parser rejects leaves the default text color.
						view.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		if (playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
		if (playButton != null) { playButton.setOnClickListener(this); }
		if (pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
		if (pauseButton != null) { pauseButton.setOnClickListener(this); }
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) { button.setOnClickListener(this); }
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) { button.setOnClickListener(this); }

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		if (theme == -1) {
			theme = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, bar, theme);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123822_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		boolean loadingTrack = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(LAST_BAD_HTML_7);
			// A saved pendingItem means a track info load was interrupted; loadingTrack then makes
			// the load below pass a max age of 0.
			pendingItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			
			if (pendingItem != null)
				loadingTrack = true;
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			scrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			
			statusText = savedInstanceState.getString(TITLE_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);

			showRefreshProgress = savedInstanceState.getBoolean(START_PROGRESS);
			refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		initialLoad = false;

		// The busy check comes first, so recreation does not start a second load or expansion
		// while one is running.
		if (!Audio123822_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123822_track_types, 
					R.array.Audio123822_track_files);
			
			if (!playlistExpandable) {
				// no remote URLs, so the playlist can be built right away
				playlist = new PlaylistBuilder(this)
					.setName("Audio123822/playlist_576087_608504_123822")
					.addTracks(this, R.array.Audio123822_track_files, R.array.Audio123822_track_titles, R.array.Audio123822_track_descriptions, R.array.Audio123822_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();
				bindListAdapter(list);
			} else {
				refreshNeeded = true;
				// 1000 * 60 * 60 * 24 gives 86,400,000 ms, a one-day max age, unless the track
				// info dialog is showing or loading, in which case 0 is passed; the trailing L
				// makes the last multiply long.
				loadPlaylist(
						((!showingTrackInfo && !loadingTrack) ? 
								(MILLIS_PER_SECOND * 60 * 60 * 24L) : 0L)
						);
			}

		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123822_track_types, 
						R.array.Audio123822_track_files);
				// Without a bundle the expandable flag is computed here, so the refresh item still
				// appears in the menu.
				refreshNeeded = playlistExpandable;
			}
			// A running expansion shows the spinner; its PLAYLIST_EXPANDED broadcast hides it
			// again.
			if (Audio123822_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    AdManager.showBanner(
    		this, 
    		(LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
    }

	/**
	 * Menu items carry the list position as their id, which onContextItemSelected offsets into a
	 * playlist index; only rows with a valid index get a menu, and the ringtone entry appears only
	 * when the device has telephony.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int track = info.position + this.positionOffset;
		
		if (playlist != null) {
			if (playlist.isValidIndex(track)) {
				AudioItem item = playlist.getItem(track);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && isPhoneAvailable())
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				if (notificationEnabled)
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				if (alarmEnabled)
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				if (shareContextEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	/**
	 * TRACK_INFO keeps its inflated view in infoView so onPrepareDialog can fill it each time it
	 * is shown; LOADING_TRACK_INFO is an indeterminate progress dialog with CancelLoadListener as
	 * its cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		
		switch (id) {
		case ABOUT_DIALOG:
			result = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			infoView = factory.inflate(
			R.layout.audio_track_info,
			null);
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(infoView)
			.setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
			.setOnCancelListener(new CancelFlagListener(this))
			.create();
			break;

		case LOADING_TRACK_INFO:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.getting_track_info));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setOnCancelListener(new CancelLoadListener(this));
			result = loadingDialog;
			break;

		default:
			result = super.onCreateDialog(id);
			break;
		}
		
	    return result;
	
	}
	
	/**
	 * The share provider gets its intent when the menu is created, so its text reflects the track
	 * at that moment. The refresh item is kept only when refreshNeeded is set, and a spinner
	 * deferred by showRefreshing is applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareOptionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the ticker, cancels the track info task and drops the background drawables; unbinding
	 * has already happened in onStop.
	 */
	@Override
	protected void onDestroy() {
		 AdManager.onActivityDestroyed(this);

		super.onDestroy();

		if (progressTicker != null) {
			progressTicker.stop();
		}
		
		// unbinding is handled in onStop()
		AudioService cachedService = audioService;
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
						
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		int track = position + this.positionOffset;
		// Rows that map to a negative playlist index are ignored.
		if (track >= 0) {
			playTrack(track);
		}
		
		super.onListItemClick(lv, v, position, id);
	}
	
	/**
	 * Anything not handled here goes to ActionBarHelper and then to the superclass. Repeat items
	 * are consumed only when a playlist exists, while the shuffle items set the mode but leave
	 * result false, so they still pass on to those handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			result = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first so the rebind after expansion can restore it.
			saveListState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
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
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;

		}
		
		if (!result)
			result = ActionBarHelper.handleOptionsItem(this, item);

		if (!result)
			result = super.onOptionsItemSelected(item);
		
		return result;
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		
		super.onPause();
		// Stores the list position on each pause, and clears the retained flag set by
		// onRetainNonConfigurationInstance.
		saveListState();
		retainedInstance = false;
	}


	/**
	 * For TRACK_INFO, artist, album, year, status and description each show their heading, rule
	 * and text only when the text is non-empty, and the title falls back to track_has_no_title.
	 * For LOADING_TRACK_INFO it picks a loader: MetadataTask for live streams with a new URI,
	 * AssetInfoTask for assets, and StreamInfoTask for everything else. Without a pendingItem an
	 * error runnable is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO) {
			if (showingTrackInfo) {
				if (infoView != null) {
					TextView view;
					
					view = (TextView)infoView.findViewById(R.id.title_text);
					if (view != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							view.setText(trackInfoTitle);
						} else {
							view.setText(getString(R.string.track_has_no_title));
						}
					}
	
					View artistHeader = infoView.findViewById(R.id.artist_heading);
					View artistRule = infoView.findViewById(R.id.artist_line);
					view = (TextView)infoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeader != null) artistHeader.setVisibility(View.VISIBLE);
						if (artistRule != null) artistRule.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoArtist);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeader != null) artistHeader.setVisibility(View.GONE);
						if (artistRule != null) artistRule.setVisibility(View.GONE);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}				
	
					View albumHeader = infoView.findViewById(R.id.album_heading);
					View albumRule = infoView.findViewById(R.id.album_line);
					view = (TextView)infoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeader != null) albumHeader.setVisibility(View.VISIBLE);
						if (albumRule != null) albumRule.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoAlbum);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeader != null) albumHeader.setVisibility(View.GONE);
						if (albumRule != null) albumRule.setVisibility(View.GONE);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}				
					
					View yearHeader = infoView.findViewById(R.id.year_heading);
					View yearRule = infoView.findViewById(R.id.year_line);
					view = (TextView)infoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeader != null) yearHeader.setVisibility(View.VISIBLE);
						if (yearRule != null) yearRule.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoYear);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeader != null) yearHeader.setVisibility(View.GONE);
						if (yearRule != null) yearRule.setVisibility(View.GONE);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}				
					
					View shoutcastHeader = infoView.findViewById(R.id.shoutcast_heading);
					View shoutcastRule = infoView.findViewById(R.id.shoutcast_line);
					view = (TextView)infoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeader != null) shoutcastHeader.setVisibility(View.VISIBLE);
						if (shoutcastRule != null) shoutcastRule.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoShoutcast);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeader != null) shoutcastHeader.setVisibility(View.GONE);
						if (shoutcastRule != null) shoutcastRule.setVisibility(View.GONE);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}				
					
					View descriptionHeader = infoView.findViewById(R.id.description_heading);
					View descriptionRule = infoView.findViewById(R.id.description_line);
					view = (TextView)infoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeader != null) descriptionHeader.setVisibility(View.VISIBLE);
						if (descriptionRule != null) descriptionRule.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoDescription);
							view.setVisibility(View.VISIBLE);
							
							// delay scroll to setting position so ScrollView is measured
							ScrollView scrollView = (ScrollView)infoView.findViewById(R.id.scrollview);
							// The post runs after layout, so the saved scrollY is applied to a
							// measured ScrollView.
							if (scrollView != null)
								scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					} else {
						if (descriptionHeader != null) descriptionHeader.setVisibility(View.GONE);
						if (descriptionRule != null) descriptionRule.setVisibility(View.GONE);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}				
				}
			}
		} else if (id == LOADING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						TrackLoadCallback2 callback = new TrackLoadCallback2(this, item);
						MetadataTask task = new MetadataTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					} else {
						// A live stream whose URI equals lastHtml skips the fetch and posts an
						// empty track.
						postTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					pendingItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);
					
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						infoTask = task;
						
						try {
							String filename = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Assets sit under the playlist folder when one is set, so folder "a"
							// and file "b.mp3" open "a/b.mp3".
							if (folder != null && !"".equals(folder))
								filename = folder + "/" + filename;
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new ShowTrackRunnable(this, item));
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable5(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeMenu = menu.findItem(R.id.shuffle_mode);
		if (modeMenu != null) {
			SubMenu subMenu = modeMenu.getSubMenu();
			if (subMenu != null) {
				MenuItem item = subMenu.findItem(
						getPlaylistMode() == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		modeMenu = menu.findItem(R.id.repeat_mode);
		if (modeMenu != null) {
			SubMenu subMenu = modeMenu.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeat = getRepeatMode();
				int resource = R.id.repeat_mode_off;
				switch (repeat) {
					case OFF:
						resource = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						resource = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						resource = R.id.repeat_mode_all;
						break;
					default:
						resource = R.id.repeat_mode_off;
				}
				MenuItem item = subMenu.findItem(resource);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return to an expandable playlist, the manager's status picks the next step: EXPANDED
	 * expands again and SAVED reloads with a one-day max age; any other status leaves the current
	 * list.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			
			PlaylistStatus status = Audio123822_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MILLIS_PER_SECOND * 60 * 60 * 24L);
			}
		}
	}
	
	private Parcelable listState;
	
    /**
     * The list state is only stashed here; onResume applies it and then clears it, so it is used
     * once.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable(LIST_STATE);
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
	 * Marks that the instance is being retained across a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
    
		// The list state goes into the bundle and also stays in listState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE, listState);

        if (pendingItem != null)
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        
		savedInstanceState.putString(LAST_BAD_HTML_7, lastHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll is read from the dialog only while it is showing; otherwise no scroll value
		// is written.
		if (showingTrackInfo && infoView != null) { 
			View view = infoView.findViewById(R.id.scrollview);
			if (view != null) {
				scrollY = view.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, scrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS, showRefreshProgress);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, refreshNeeded);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(TITLE_TEXT, statusText);
    }

    /**
     * Binds the audio service unless a bind is live or pending, binds the cache service, and
     * registers each of the three receivers once; onStop undoes all of these. The final
     * updateSeekBar refreshes the controls in case the service is already connected.
     */
    @Override
    protected void onStart() {
		super.onStart();
		 AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), this.theme);
		playerType = PodcastPreferences.getPlayerType(this);

		if (!connected && !bindPending) {
			bindPending = true;
			// The bind intent names the START action with player type 0; the same audioConnection
			// is used by playTrack's bind and by onStop's unbind.
			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			intent.putExtra(PLAYER_TYPE, 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// cacheBound records whether the bind succeeded, so onStop only unbinds a connection
			// that was made.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
	
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio123822$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio123822$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio123822$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels any
	 * refresh task, unbinds both services and unregisters every receiver. titleView and seekBar
	 * are cleared so later calls look them up again, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio123822_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (connected || bindPending) {
			unbindService(audioConnection);
			connected = false;
			bindPending = false;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		titleView = null;
		seekBar = null;
		hideRefreshing();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService cachedService = audioService;
	}

	/**
	 * True only when both the service and a local playlist exist and the service's playlist
	 * matches this one; most controls and every audio broadcast depend on it.
	 */
	final boolean isPlaylistPlaying() {
		boolean result = false;
		
		if (audioService != null && playlist != null) {
			Playlist service = audioService.getPlaylist();
			result = playlist.matches(service);
		}
		
		return result;
	}
    

    /**
     * True when the device reports a phone type other than none, or when no TelephonyManager is
     * returned.
     */
    private boolean isPhoneAvailable() {
    	boolean result = false;
    	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	
    	if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
    		result = true;
    	
    	return result;
    }
    
    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder, and appends a
     * remote item's URI; without a service track it uses the playlist's current item. Empty text
     * falls back to "listening to" plus the app name.
     */
    private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String desc = audioService.getNowPlayingText();
			if (desc != null && desc.length() > 0 &&
				!desc.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, desc);
			AudioItem selected = audioService.getCurrentItem();
			if (selected != null &&
				selected.isRemote()) {
				if (text.length() > 0)
					text += " ";
				text += selected.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		
		if (text.length() == 0) {
			text = getString(R.string.listening_to, 
					ActionBarHelper.getAppName(this, theme));
		}		
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, 
				text);
		
		return shareIntent;
    }

	/**
	 * If the refresh item does not exist yet, the request is kept in showRefreshProgress and
	 * applied by onCreateOptionsMenu.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);			        
			showRefreshProgress = false;
		} else {
			showRefreshProgress = true;
		}
	}

	/**
	 * Clears both the spinner and the deferred flag, so a later onCreateOptionsMenu does not bring
	 * the spinner back.
	 */
	final void hideRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * Looks up the seek bar on every call, since onStop clears it. It is enabled only while the
	 * service holds this playlist: the maximum is the duration, progress and time labels come from
	 * the service with -1 shown as 0:00, and while playing progressRunnable is posted after 1000
	 * ms. The play and pause buttons follow the service's playing state.
	 */
	final void updateSeekBar() {
		
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			
			if (audioService != null &&
				isPlaylistPlaying()) {		
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null) {
						String message = audioService.getNowPlayingText();
						setTrackTitle(message);
					}
					
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00" );
					}
					pos = audioService.getDuration();
					if (pos != -1) {
						setTotalTime(TimeFormatter.format(pos));
					} else {
						setTotalTime("0:00" );
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekProgressListenerAlt(this));

				setPlayPauseVisible(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager's static current playlist must be set before the SAVE intent starts, since the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123822.PlaylistManager.action.SAVE", null, this, Audio123822_PlaylistManager.class);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", FILENAME);
		Audio123822_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

}
