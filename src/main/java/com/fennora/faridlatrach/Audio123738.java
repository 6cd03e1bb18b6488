/*
 * Shows one playlist as a list with player controls, and turns taps, context menu choices and
 * options menu items into intents for AudioService, AudioCacheService, SetRingtoneService and the
 * playlist manager. The playlist is either built directly from resource arrays in onCreate or,
 * when Playlist.isExpandable says so, requested from Audio123738_PlaylistManager. The manager's
 * answers reach Audio123738$PlaylistManagerReceiver, which applies them through
 * syncServicePlaylist and refreshListAdapter. Playback state reaches the screen through
 * Audio123738$AudioServiceReceiver and updateProgress. Track details are fetched by a background
 * task started in onPrepareDialog and shown in a managed dialog, and most screen state survives
 * recreation through onSaveInstanceState and onCreate.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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

import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * List screen for one playlist with player controls. It binds AudioService from onStart and
 * unbinds in onStop, and listens for broadcasts from the audio, ringtone and playlist-manager
 * services. Shuffle and repeat modes are kept in the shared "com.fennora.faridlatrach.AudioActivity"
 * preferences, which both the UI and the playlists read back.
 */
public class Audio123738 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Managed dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_SHOW_ABOUT = 0;

	private static final int DIALOG_SHOW_TRACK_INFO = 2;

	private static final int DIALOG_SHOW_TRACK_INFO_LOADING = 3;

	/**
	 * Time text shown whenever no position or duration is known, or when playback is reset.
	 */
	static final String STOPPED_STATE_TEXT = "0:00";

	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	/**
	 * Context menu group ids. onContextItemSelected picks the action by group id, while the item
	 * id carries the row's adapter position.
	 */
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_STREAM = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_MARK_UNPLAYED = 18;
	private static final int GROUP_DELETE = 19;

	static boolean firstRun = true;

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	private Audio123738$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Inflated once in onCreateDialog for the track info dialog, then read by onPrepareDialog and
	 * onSaveInstanceState; it stays null until that dialog is first created.
	 */
	private View trackInfoView;
	/**
	 * Track info dialog contents, written by applyStreamMetadata, saved in onSaveInstanceState and
	 * restored in onCreate; trackInfoScrollY keeps the description scroll offset and is 0 when
	 * none was saved.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDetail;
	/**
	 * Item whose details are being fetched. It is set from the context menu before the loading
	 * dialog opens and cleared by postTrackInfo and onDestroy. It is also saved across recreation
	 * so onCreate knows a lookup was under way.
	 */
	AudioItem pendingTrack;
	/**
	 * Background lookup started in onPrepareDialog; onDestroy cancels it and postTrackInfo clears
	 * it.
	 */
	TrackInfoTask2 trackInfoTask;
	/**
	 * Value that isNewHtml compares a live stream URI against, saved and restored under the
	 * LastBad7Html key; volatile makes a write on one thread visible to others without locking.
	 */
	volatile String lastHtml;

	// holds whether the playlist is built from expandable resources
	private boolean playlistExpandable;

	/**
	 * refreshListAdapter and the service connection act on this flag and clear it after one use.
	 */
	boolean pendingScrollRestore;

	/**
	 * List scroll state from onSaveInstanceState; onRestoreInstanceState fills it, and onResume
	 * applies it once and then drops it.
	 */
	private Parcelable listState;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the menu exists; onCreateOptionsMenu then shows the
	 * spinner. The flag is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Saved and restored with instance state; together with pendingTrack it decides in onCreate
	 * how old a saved playlist copy may be.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to adapter positions to get playlist indices; for example, offset 0 and row 5 give
	 * index 5.
	 */
	private int listOffset;

	/**
	 * The list this screen shows; it is replaced when the playlist manager delivers a loaded or
	 * expanded list.
	 */
	Playlist playlist;
	PlaylistLoader pendingPlaylist;
	/**
	 * Package-visible so Audio123738$AudioServiceReceiver can move the seek bar and time label
	 * directly.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no-track text.
	 */
	String statusText;
	/**
	 * Nullable: onDestroy clears it, and uses here test it first, either directly or through
	 * isPlayingThisPlaylist.
	 */
	AudioService audioService;
	private Audio123738$AudioServiceReceiver audioReceiver;
	/**
	 * Set while the cache service is connected (CacheServiceConnectionAlt10).
	 */
	boolean cacheConnected;
	/**
	 * Cache service, nulled in onStop; while it is null, downloads and deletes go out as intents
	 * instead.
	 */
	AudioCacheService cacheService;
	private Audio123738$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means the theme is not yet resolved; onCreate looks it up only in that case.
	 */
	int themeIndex = -1;

	/**
	 * A single toast reused by showToast, so each message replaces the previous text instead of
	 * queueing another toast.
	 */
	private Toast toast = null;

	/**
	 * binding is set when bindService is called and cleared in onStop. onStart binds only when
	 * both flags are false, and onStop unbinds when either is true.
	 */
	boolean serviceBound = false;
	private boolean binding = false;

	/**
	 * Switches for the context menu entries; each one is checked both when the menu is built and
	 * when an entry is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action instead of setting its intent.
	 */
	private boolean shareVisible = true;

	/**
	 * Blink phase of the time label while paused: VisibilityToggleRunnableAlt shows the label when it
	 * is set and hides it when not, then flips it.
	 */
	boolean debugEnabled = false;

	/**
	 * Created on the thread that constructs the activity, so runnables posted to it run on that
	 * thread; postTrackInfo posts track info results through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Used both for the bind in onStart and for the one in playTrackAt, so a single unbindService
	 * in onStop releases either.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnectionAlt3(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt10(this);
	/**
	 * Holds the result of bindService; false means onStop has nothing to unbind.
	 */
	private boolean cacheBound = false;

	/**
	 * The audio receiver starts the ticker while playback is paused and stops it for the other
	 * states.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new VisibilityToggleRunnableAlt(this));

	// Runnable to update the progress text
	Runnable positionUpdater = new ProgressUpdateRunnableAlt4(this);

	// builds the "listening to" text for a track
	private String describeTrack(final AudioItem item) {
		// The title comes first, followed by artist, album and year in parentheses joined by
		// commas, and a remote item adds its URI after a space; without a title only the URI is
		// used. For example, title Intro with artist Duo and no album or year gives Intro (Duo). A
		// null item, or one with neither title nor URI, gives an empty string, which is returned
		// as is rather than wrapped in the listening_to text.
		String description;
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = description + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					description = details + ")";
				}
				if (item.isRemote()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			} else {
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}
		return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the position names an
	 * item, the item is not a live stream and, for a ringtone, that the device is a phone. Each
	 * failure shows its own toast, and only a request that passes every check starts
	 * SetRingtoneService. ringtoneLabel throws for any type other than the three RingtoneManager
	 * types the callers here pass.
	 */
	private void setRingtone(final int position, final int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, ringtoneLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isGsmPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The work happens in SetRingtoneService. Its outcome comes back as
						// RINGTONE_SET or ERROR to Audio123738$SetRingtoneReceiver.
						final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						ringtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param defaultMaxAge maximum age in milliseconds of a saved copy that
	 *            may be used
	 */
	private void loadPlaylist(final long defaultMaxAge) {
		// The answer arrives as a broadcast to Audio123738$PlaylistManagerReceiver.
		// PLAYLIST_NOT_LOADED there falls back to expandPlaylist.
		final Intent managerIntent = new Intent(
				"com.fennora.faridlatrach.Audio123738.PlaylistManager.action.LOAD",
				null,
				this,
				Audio123738_PlaylistManager.class);
		// expandPlaylist and savePlaylist use the same file name, so load, expand and save all act
		// on one saved copy.
		managerIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123738_playlist.json");
		managerIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", defaultMaxAge);
		startService(managerIntent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * scroll position that savePlayerPrefs stored. A null list view leaves everything untouched,
	 * including pendingScrollRestore.
	 */
	void refreshListAdapter(final ListView listView) {
		// Update the playlist UI
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio123738));
			} else {
				final PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);

				// The defaults of 0 put the first row at the top when nothing was saved.
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingScrollRestore && playlist != null && audioService != null) {
				final boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());

				// && binds tighter than ||. Playback restarts at track 0 either when the service
				// is idle, or when it is paused on a different playlist.
				if (audioService.isIdle() || audioService.isPaused() && !isSamePlaylist) {
					playTrackAt(0);
				}
				// Cleared whether or not playback was started, so this check runs once per
				// request.
				pendingScrollRestore = false;
			}
		}
	}

	// fills the track info fields from stream metadata
	void applyStreamMetadata(final AudioItem item, final LoadedTrack metadata) {
		// Compared by reference with LoadedTrack.empty(); that value and null both count as no
		// metadata, leaving only the item title and description.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			// A known song title goes below the item title after a blank line: the item title, two
			// line separators, then the song title.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines for the dialog's stream section: online when status is non-zero, then
			// current listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Stream lookups fill no tag fields, so these are emptied and onPrepareDialog hides their
		// rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDetail = item.getDescription();
	}

	/**
	 * Clears the task and the pending item first, so a later onSaveInstanceState no longer records
	 * a lookup in progress. It then posts TrackLoadRunnableAlt2 to the handler so the result is
	 * applied on the handler's thread.
	 */
	void postTrackInfo(final AudioItem item, final LoadedTrack metadata) {
		trackInfoTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new TrackLoadRunnableAlt2(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE, including SEQUENTIAL, shows the shuffle-off icon; nothing
	 * happens when the layout has no indicator view.
	 */
	void updateShuffleIcon(final PlaylistMode mode) {
		final ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to this screen's list and to the service's list, redraws the icon, stores
	 * the mode name under PLAYLIST_MODE for getPlaylistMode and toasts a non-empty message.
	 * Switching to SHUFFLE shuffles this list first. The service's list is shuffled only when
	 * there is no screen list or hasSameOrder reports a different order, so a list already in this
	 * order is not shuffled a second time.
	 */
	private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);

			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currPlaylist;
		if (audioService != null) {
			currPlaylist = audioService.getPlaylist();
		} else {
			currPlaylist = null;
		}
		if (currPlaylist != null) {
			currPlaylist.setPlaylistMode(playlistMode);

			if (playlistMode == PlaylistMode.SHUFFLE
					&& (playlist == null || !currPlaylist.hasSameOrder(playlist))) {
				currPlaylist.shuffle();
			}
		}

		updateShuffleIcon(playlistMode);

		final SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit stores the value before returning, unlike apply.
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Each RepeatMode has its own icon; any other mode falls back to the off icon.
	 */
	void updateRepeatIcon(final RepeatMode mode) {
		final ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			switch (mode) {
				case OFF:
					repeatImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and to this list, redraws the icon, stores it under
	 * REPEAT_MODE for getRepeatMode and toasts a non-empty message. A null or empty message, as
	 * the options menu passes, shows nothing.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);

		final SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	// updates the play and pause buttons
	void updatePlayButtons(final boolean isPlaying) {
		// Pause shows and play hides only when playback is on and the service holds this list, so
		// playback of another list leaves the play button visible.
		final boolean podcastIsPlaying = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (podcastIsPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (podcastIsPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for a non-null value that differs from lastHtml, so a null URI never starts a metadata
	 * lookup; onPrepareDialog passes the live stream URI.
	 */
	boolean isNewHtml(final String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Marks the index as current, hands the list to the service with autoplay off and sends the
	 * play action with TRACK_INDEX. The list adapter must already be set, because the item is read
	 * through it. A null item or a missing service sends nothing, though the playlist index has
	 * already changed.
	 */
	void playTrackAt(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackIndex);

		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			final Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
			startService(playIntent);

			// Forces updateProgress to read the new track's title again. It only sets the
			// title when this view is null.
			trackTitleView = null;
			// Binds with the play intent when not yet bound; binding is set so onStart skips its
			// own bind and onStop knows to unbind.
			if (!serviceBound) {
				binding = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateProgress();
			}
		}
	}

	// hands a loaded playlist to the audio service, keeping its current track
	void syncServicePlaylist(final Playlist loadedPlaylist) {
		// When the service has no list, the loaded one is handed over unchanged. Otherwise, unless
		// the service already holds this screen's list, a service list that does not match the
		// loaded one is left playing untouched and the method returns. A matching one passes its
		// current track on to the loaded list. That track is found by the service's current index
		// when it still names the playing item, else by item and then by URI.
		if (audioService != null && loadedPlaylist != null) {
			final Playlist currPlaylist = audioService.getPlaylist();
			if (currPlaylist != null) {
				// Resets the list of playlists loaded
				Playlist.prepareComparison();
				if (!currPlaylist.isSameAs(playlist)) {
					if (!currPlaylist.matches(loadedPlaylist)) {
						return;
					}
					int currIndex = currPlaylist.getCurrentIndex();
					// For example, if index 3 of the service list holds the playing item, the
					// result is 3; if the item at 3 differs, the playing item is searched for,
					// giving -1 when it is absent.
					if (currIndex == -1
							|| !AudioItem.isSame(currPlaylist.getItem(currIndex),
									audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currIndex = loadedPlaylist.indexOf(currentItem);
							if (currIndex == -1) {
								currIndex = loadedPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currIndex = -1;
						}
					}
					// An index that is not valid for the loaded list, such as -1 from a failed
					// search, leaves the loaded list's current index as it was.
					if (loadedPlaylist.isValidIndex(currIndex)) {
						loadedPlaylist.setCurrentIndex(currIndex);
					}
				}
				// Copies the service's player state into the loaded list, which savePlayerPrefs
				// later stores.
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Ignores null or empty text; otherwise reuses the cached short toast.
	 */
	private void showToast(final String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneLabel(final int ringtoneType) {
		final String ringtoneTypeLabel;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeLabel;
	}

	/**
	 * Caches the total time view on first lookup and ignores the call when the layout lacks it.
	 */
	private void setTotalTime(final String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Uses the same lazy lookup as setTotalTime; the audio receiver calls it directly.
	 */
	final void setCurrentTime(final String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Builds an empty playlist with the same name as the one onCreate builds and with the current
	 * shuffle and repeat modes, and registers it with the playlist manager as current. It then
	 * sends the EXPAND request with the resource arrays to fill it from, with SAVE_AFTER_EXPANDING
	 * set. The answer comes back to Audio123738$PlaylistManagerReceiver as PLAYLIST_EXPANDED or as
	 * an ERROR status, and either one hides the spinner shown here. If the builder returns null, a
	 * toast appears and the current list is redrawn.
	 */
	final void expandPlaylist() {
		final Intent managerIntent = new Intent(
				"com.fennora.faridlatrach.Audio123738.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio123738_PlaylistManager.class);

		final Playlist currentPlaylist = new PlaylistBuilder(this)
				.setName("Audio123738/playlist_576087_608504_123738")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();

		if (currentPlaylist != null) {
			Audio123738_PlaylistManager.setCurrentPlaylist(currentPlaylist);

			managerIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123738_track_files);
			managerIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123738_track_titles);
			managerIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123738_track_descriptions);
			managerIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123738_track_types);
			managerIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
					"Audio123738_playlist.json");
			managerIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(managerIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Records the text in statusText before touching the view, so the receivers' comparisons work
	 * even when the layout has no title view.
	 */
	final void setTrackTitle(final String titleText) {
		statusText = titleText;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences with OFF as the default, so the result is null
	 * only when no preferences object is returned; then the playlist, the service and finally OFF
	 * are tried in that order. A stored name that is not a RepeatMode constant makes valueOf
	 * throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		final SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/**
	 * Follows the same order as getRepeatMode, reading PLAYLIST_MODE with SEQUENTIAL as the
	 * default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		final SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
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

	// Saves the list position and the player state
	private void savePlayerPrefs() {
		// Stores the first visible row and its top pixel offset in this activity's own
		// preferences, where refreshListAdapter reads them; an empty list stores top 0. For
		// example, a list scrolled so that row 7 starts 12 pixels above the top stores 7 and -12.
		final int index = getListView().getFirstVisiblePosition();
		int top = -1;
		final View firstVisibleView = getListView().getChildAt(0);

		if (firstVisibleView == null) {
			top = 0;
		} else {
			top = firstVisibleView.getTop();
		}

		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				// Player state and current track are written only when a playlist exists.
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * True only when the service and this list both exist and this list matches the service's
	 * list; most receiver updates and the prev and next buttons depend on it.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Stops the ticker and forces the time label visible; nothing is done while the time view has
	 * not been looked up.
	 */
	void stopProgressTicker() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any phone type other than PHONE_TYPE_NONE counts, so CDMA and SIP devices pass too; without
	 * a TelephonyManager the device is treated as a phone.
	 */
	private boolean isGsmPhone() {
		boolean onGsm = true; // default to true if no telephony manager exists

		final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager != null) {
			onGsm = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return onGsm;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, plus the URI of a
	 * remote current item. Without a service track it describes this list's current item. If both
	 * give nothing, it shares the listening_to text with the app name.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			final String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}

			final AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isRemote()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = describeTrack(playlist.getCurrentItem());
		}
		// if we didn't get anything, use a default
		final String text = shareText.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex))
				: shareText;

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Shows the spinner when the refresh item exists; otherwise it records the request in
	 * progressPending for onCreateOptionsMenu.
	 */
	final void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Puts the seek bar at 0 and the time at 0:00; the receiver calls this when playback stops.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime(STOPPED_STATE_TEXT);
	}

	/**
	 * Clears the spinner and any pending request; onStop calls this too.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	// updates the seek bar
	final void updateProgress() {
		// Looks the seek bar up on every call, since onStop drops the cached one.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service holds this list; otherwise it is disabled
			// and nothing else changes.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is read from the service only when the view is not cached, which
					// playTrackAt and onStop arrange by dropping it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					final int position = audioService.getPosition();
					// -1 from the service means no position is known, and 0:00 is shown.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime(STOPPED_STATE_TEXT);
					}

					final int totalPos = audioService.getDuration();
					if (totalPos != -1) {
						setTotalTime(TimeFormatter.format(totalPos));
					} else {
						setTotalTime(STOPPED_STATE_TEXT);
					}
					// Schedules positionUpdater one second later only while the service is
					// playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekProgressListenerAlt2(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands this list to the playlist manager through setCurrentPlaylist, as expandPlaylist does,
	 * then starts the SAVE request for the shared file name.
	 */
	final void savePlaylist() {
		final Intent managerIntent = new Intent(
				"com.fennora.faridlatrach.Audio123738.PlaylistManager.action.SAVE",
				null,
				this,
				Audio123738_PlaylistManager.class);
		managerIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123738_playlist.json");
		Audio123738_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managerIntent);
	}

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Lets AdManager check the activity before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	// Click method for the player controls
	@Override
	public void onClick(final View view) {
		// Play, pause and stop send nothing without a service. Play hands this list to the service
		// and starts at its current index, or at 0 when there is no list.
		if (view != null) {
			final int playId = view.getId();
			if (playId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					final Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (playId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (playId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (playId == R.id.prev) {
				// Moves back in the playlist the service is playing, or in
				// this list if the service isn't playing it
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (playId == R.id.next) {
				// Advances in the playlist the service is playing, or in this
				// list if the service isn't playing it
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (playId == R.id.indicator_shuffle_box) {
				// Toggles the mode: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL, each with a toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (playId == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing each step.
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
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The item id is the adapter position set in onCreateContextMenu, and an id of -1 goes to the
	 * superclass. listOffset is added to reach the playlist index, so with offset 0 a choice on
	 * row 4 acts on item 4. Handled groups return true even when a check stops the action; unknown
	 * groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean applied;
		final int contextPos = item.getItemId();

		if (contextPos != -1) {
			final int listViewPosition = listOffset + contextPos;

			switch (item.getGroupId()) {
				case GROUP_RINGTONE:
					if (ringtoneEnabled) {
						setRingtone(listViewPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case GROUP_NOTIFICATION:
					if (notificationEnabled) {
						setRingtone(listViewPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM:
					if (alarmEnabled) {
						setRingtone(listViewPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case GROUP_SHARE:
					if (shareEnabled) {
						Intent shareIntent;
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(listViewPosition);
							if (audioItem != null) {
								final String description = describeTrack(audioItem);
								final String shareText = description.length() == 0
										? getString(R.string.listening_to,
												ActionBarHelper.getAppName(this, themeIndex))
										: description;
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
							shareIntent = null;
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Only records the item and opens the loading dialog; onPrepareDialog then starts
				// the lookup.
				case GROUP_TRACK_INFO:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(listViewPosition);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							pendingTrack = audioItem;
							showDialog(DIALOG_SHOW_TRACK_INFO_LOADING);
						}
					}
					break;
				case GROUP_DOWNLOAD_PLAY:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(listViewPosition);
						// Downloads are skipped for items that are not cacheable and for live
						// streams. A bound cache service is called directly, with true as the last
						// argument here and false for a plain download. Otherwise a DOWNLOAD
						// intent starts the service, with AUTOPLAY set the same way.
						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								final Intent downloadIntent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
										audioItem.getUri());
								downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				case GROUP_DOWNLOAD:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(listViewPosition);
						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								final Intent downloadIntent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
										audioItem.getUri());
								downloadIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case GROUP_CANCEL_DOWNLOAD:
					if (playlist != null && cacheService != null) {
						final AudioItem audioItem = playlist.getItem(listViewPosition);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case GROUP_PLAY:
					playTrackAt(listViewPosition);
					break;
				case GROUP_STREAM:
					playTrackAt(listViewPosition);
					break;
				case GROUP_PAUSE:
					// Pause and stop act only when the row is the current track of the list the
					// service is playing; other rows are ignored.
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listViewPosition)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
					break;
				case GROUP_STOP:
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listViewPosition)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
					break;
				case GROUP_MARK_UNPLAYED:
					if (audioService != null && playlist != null) {
						boolean playlistUpdated;
						// The current track is rewound to 0 in the service, and the row's saved
						// progress is reset to 0 in the cache service when one is bound. The list
						// is redrawn only when one of these happened.
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(listViewPosition)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(listViewPosition), 0);
							}
							playlistUpdated = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(listViewPosition), 0);
							playlistUpdated = true;
						} else {
							playlistUpdated = false;
						}
						if (playlistUpdated) {
							final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case GROUP_DELETE:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(listViewPosition);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								final Intent deleteIntent = new Intent(
										"com.fennora.faridlatrach.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI",
										audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					// Returns without setting applied, so only the handled groups report true.
					return super.onContextItemSelected(item);
			}
			applied = true;
		} else {
			applied = super.onContextItemSelected(item);
		}

		return applied;
	}

	// Initial activity creation code
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Builds the controls and wires their listeners, restores saved screen state, then obtains
		// the playlist. The list is built directly from resource arrays, requested from the
		// playlist manager when expandable, or left to the broadcast of a request the manager is
		// still running.
		super.onCreate(savedInstanceState);

		// set content view layout, including player controls
		setContentView(R.layout.audio_list);

		final ViewStub navPlay = (ViewStub) findViewById(R.id.music_controls);
		if (navPlay != null) {
			navPlay.setLayoutResource(R.layout.music_controls);
			// -1 equals View.NO_ID, so the inflated controls keep the id from their own layout.
			navPlay.setInflatedId(-1);

			final View controlsView = navPlay.inflate();
			if (controlsView == null) {
				navPlay.setVisibility(View.GONE);
			} else {
				final TextView trackTitleText = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (trackTitleText != null) {
					// The IllegalArgumentException from ColorParser is caught so an unparsable
					// colour leaves the default.
					try {
						trackTitleText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (final IllegalArgumentException e) {
						// keeps the default color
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
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		// register the context menu for the list
		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadImage(backgroundView, getResources(),
					R.drawable.audio123738_background_image);
		}

		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item counts like a dialog that was showing.
			trackInfoPending = pendingTrack != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDetail = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The restored title is pushed to the view at once, before onStart registers the
			// receivers.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		pendingScrollRestore = false;

		// This screen starts its own load or build only when the manager is idle; otherwise it
		// waits for the running request's broadcast.
		if (!Audio123738_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio123738_track_types,
					R.array.Audio123738_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// a saved copy up to one day old may be used unless track info
				// is being restored
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				// A list that needs no expansion is built straight from the four resource arrays,
				// with the modes taken from preferences.
				playlist = new PlaylistBuilder(this)
						.setName("Audio123738/playlist_576087_608504_123738")
						.addTracks(
								this,
								R.array.Audio123738_track_files, R.array.Audio123738_track_titles,
								R.array.Audio123738_track_descriptions,
								R.array.Audio123738_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// After recreation the restored flags are kept; on a fresh start they are
				// recomputed.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio123738_track_types,
						R.array.Audio123738_track_files);
			}

			if (Audio123738_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Sets the activity's volume control to stream music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
	}

	// sets up the context menu
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Entries use info.position as item id, without listOffset, and onContextItemSelected adds
		// the offset again. Rows outside the playlist get no entries, and the ringtone entry needs
		// a phone as well as its switch.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int trackIndex = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isGsmPhone()) {
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(GROUP_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates each dialog once; the framework reuses it afterwards, and onPrepareDialog refreshes
	 * the contents before every showing.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_SHOW_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;

			case DIALOG_SHOW_TRACK_INFO:
				// The inflated view is kept in trackInfoView because onPrepareDialog and
				// onSaveInstanceState read from it.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Audio123738TrackInfoOkListener(this))
						.setOnCancelListener(new Audio123738TrackInfoCancelListener(this)).create();
				break;

			case DIALOG_SHOW_TRACK_INFO_LOADING: {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Audio123738LoadCancelListener(this));
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	// sets up the options menu
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater cabMenuInflater = getSupportMenuInflater();

		cabMenuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareVisible) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share text is fixed when the menu is built, from the service and
					// playlist state at that moment.
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		cabMenuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track lookup, stops the ticker and drops the service and background image
	 * references.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		if (progressTicker != null) {
			progressTicker.stop();
		}
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	// plays the clicked track
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position,
			final long id) {
		// A position below zero after adding listOffset is ignored.
		final int trackIndex = listOffset + position;

		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Refresh stores the list position first so refreshListAdapter can restore it once the new
	 * list arrives. The shuffle items report unhandled, so ActionBarHelper and the superclass also
	 * see them, and the repeat items apply only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				savePlayerPrefs();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saves the list position whenever the screen leaves the foreground.
		savePlayerPrefs();
	}

	// fills the TrackInfo dialog, or starts loading the track info
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		// The track info dialog shows each optional section's heading, divider and text together,
		// only for a non-empty value, and hides all three otherwise; the loading dialog starts the
		// lookup for pendingTrack.
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_SHOW_TRACK_INFO) {
			// Until showingTrackInfo is set and the view is inflated, the dialog is left as it
			// was.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistIndicator = trackInfoView.findViewById(R.id.artist_heading);
				final View artistDelimiter = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistIndicator != null) {
						artistIndicator.setVisibility(View.VISIBLE);
					}
					if (artistDelimiter != null) {
						artistDelimiter.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistIndicator != null) {
						artistIndicator.setVisibility(View.GONE);
					}
					if (artistDelimiter != null) {
						artistDelimiter.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				final View albumIndicator = trackInfoView.findViewById(R.id.album_heading);
				final View albumDelimiter = trackInfoView.findViewById(R.id.album_line);
				final TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumIndicator != null) {
						albumIndicator.setVisibility(View.VISIBLE);
					}
					if (albumDelimiter != null) {
						albumDelimiter.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumIndicator != null) {
						albumIndicator.setVisibility(View.GONE);
					}
					if (albumDelimiter != null) {
						albumDelimiter.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				final View yearIndicator = trackInfoView.findViewById(R.id.year_heading);
				final View yearDelimiter = trackInfoView.findViewById(R.id.year_line);
				final TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearIndicator != null) {
						yearIndicator.setVisibility(View.VISIBLE);
					}
					if (yearDelimiter != null) {
						yearDelimiter.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearIndicator != null) {
						yearIndicator.setVisibility(View.GONE);
					}
					if (yearDelimiter != null) {
						yearDelimiter.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				final View shoutcastIndicator = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastDelimiter = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastIndicator != null) {
						shoutcastIndicator.setVisibility(View.VISIBLE);
					}
					if (shoutcastDelimiter != null) {
						shoutcastDelimiter.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastIndicator != null) {
						shoutcastIndicator.setVisibility(View.GONE);
					}
					if (shoutcastDelimiter != null) {
						shoutcastDelimiter.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				final View descriptionIndicator = trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionDelimiter = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDetail != null && trackInfoDetail.length() > 0) {
					if (descriptionIndicator != null) {
						descriptionIndicator.setVisibility(View.VISIBLE);
					}
					if (descriptionDelimiter != null) {
						descriptionDelimiter.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDetail);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue so it runs after the current pass,
							// once the new text is in place.
							scrollView.post(new Audio123738ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionIndicator != null) {
						descriptionIndicator.setVisibility(View.GONE);
					}
					if (descriptionDelimiter != null) {
						descriptionDelimiter.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_SHOW_TRACK_INFO_LOADING) {
			final AudioItem currentTrack = pendingTrack;
			if (currentTrack != null) {
				// Live streams are looked up only when their URI differs from lastHtml; otherwise
				// postTrackInfo runs at once with LoadedTrack.empty().
				if (currentTrack.getType().isLiveStream()) {
					if (isNewHtml(currentTrack.getUri())) {
						pendingTrack = currentTrack;
						// live streams get their metadata from the network
						final Audio123738StreamInfoListener callback = new Audio123738StreamInfoListener(this,
								currentTrack);
						final MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;
						metadataTask.execute(currentTrack.getUri());
					} else {
						postTrackInfo(currentTrack, LoadedTrack.empty());
					}
				} else {
					pendingTrack = currentTrack;
					final Audio123738FileInfoListener audioInfoCallback = new Audio123738FileInfoListener(this,
							currentTrack);
					if (currentTrack.isAsset()) {
						final AssetInfoTask assetTask = new AssetInfoTask(audioInfoCallback);
						trackInfoTask = assetTask;
						try {
							final String uri = currentTrack.getUri();
							final String folderName = playlist != null ? playlist.getFolder() : null;
							// Asset paths are resolved inside the playlist folder when there is
							// one; for example, folder audio and URI a.mp3 open audio/a.mp3.
							final String mediaFile = folderName != null && !"".equals(folderName)
									? folderName + "/" + uri
									: uri;
							assetTask.execute(getAssets().openFd(mediaFile));
						} catch (final IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new Audio123738NoTrackInfoRunnable(this, currentTrack));
							}
						}
					} else {
						final StreamInfoTask streamTask = new StreamInfoTask(audioInfoCallback);
						trackInfoTask = streamTask;
						streamTask.execute(currentTrack.getUri());
					}
				}
			} else if (handler != null) {
				handler.post(new Audio123738TrackInfoErrorRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes; an unrecognised
	 * repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				final MenuItem checkedItem = subMenu.findItem(
						getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode) {
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						checkedId = R.id.repeat_mode_off;
						break;
				}
				final MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable lists, it re-expands when the manager reports EXPANDED and reloads a saved
	 * copy up to a day old when it reports SAVED; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			final PlaylistStatus status = Audio123738_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes keep the current scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// onCreate reads back the keys written here, except listState, which
		// onRestoreInstanceState reads.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}

		outState.putString("LastBad7Html", lastHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The description scroll offset is captured only while the track info dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putString("TrackInfoDescription", trackInfoDetail);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		// Binds to the audio service that will play the music
		if (!serviceBound && !binding) {
			binding = true;
			final Intent startIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this,
					AudioService.class);
			// PLAYER_TYPE 0 matches the play intent sent by the play button.
			startIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// bindService returns false when the service cannot be bound, and onStop then has
			// nothing to unbind.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receives broadcasts from AudioService
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio123738$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		// Receives broadcasts from SetRingtoneService
		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter(
					"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio123738$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		// Receives broadcasts from the playlist manager
		if (playlistReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter(
					"com.fennora.faridlatrach.Audio123738.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123738.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123738.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123738.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.fennora.faridlatrach.Audio123738.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio123738$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		// Brings the seek bar, times and buttons up to date with any service already bound.
		updateProgress();
	}

	// saves the playlist, unbinds the audio service and unregisters the
	// receivers
	@Override
	protected void onStop() {
		super.onStop();

		// Saves only expandable lists, and not while the manager is already saving or expanding.
		if (playlistExpandable && !Audio123738_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Either flag means bindService was called, so the connection is released once and both
		// flags are reset.
		if (serviceBound || binding) {
			unbindService(audioConnection);
			serviceBound = false;
			binding = false;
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropped so the next updateProgress looks both views up again and rereads the track title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}
}
