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

/**
 * An Activity to display a list of Audio123850.
 */
public class Audio123850 extends SherlockListActivity
		implements
			View.OnClickListener {

	/** The style of the app theme to use. */
	int themeId = -1;
	/** The type of audio player to use. */
	private PlayerType playerType = PlayerType.STREAM;
	/** The default Toast object for this app. */
	private Toast toast = null;
	/** The background image. */
	private ImageView backgroundImage;
	/** The Play button for the Playlist. */
	private ImageButton playButton;
	/** The Pause button for the Playlist. */
	private ImageButton pauseButton;
	/** The SeekBar that displays the progress of the currently playing track. */
	SeekBar seekBar;
	/** The TextView that displays text about the currently playing track. */
	private TextView trackTitleView;
	/** The text to display in the track title TextView. */
	String statusText;
	/** The playlist displayed in the list. */
	Playlist playlist;
	/** Whether the AudioService is bound to this Activity. */
	boolean serviceBound = false;
	/** Whether the AudioService is in the process of being bound. */
	private boolean serviceBinding = false;
	/** The AudioService that streams the actual audio. */
	AudioService audioService;
	/** The AudioCacheService that caches audio for disk playback. */
	AudioCacheService cacheService;
	/** Whether the AudioCacheService is bound to this Activity. */
	boolean cacheServiceBound;
	/** The TextView that displays the current play time of the track. */
	TextView timeCurrentView;
	/** The TextView that displays the total play time of the track. */
	private TextView timeTotalView;
	/** A background task that is cancelled when the Activity stops. */
	android.os.AsyncTask playlistTask;
	/** The background Task that gets metadata from the current track. */
	TrackInfoTask2 metadataTask;
	/** The track whose information is being retrieved. */
	AudioItem pendingItem;
	/** The last Bad7 HTML result that was received. */
	volatile String lastHtml;
	/** The View that contains the Track Information text. */
	private View trackInfoView;
	/** Whether Track Information is currently being shown to the user. */
	boolean showingTrackInfo;
	/** Used to save the scroll position of the Track Information dialog. */
	int trackInfoScrollY;
	/** The title of the track in the Track Information dialog. */
	String trackInfoTitle;
	/** The album of the track in the Track Information dialog. */
	String trackInfoAlbum;
	/** The artist of the track in the Track Information dialog. */
	String trackInfoArtist;
	/** The year that the track was recorded, in the Track Information dialog. */
	String trackInfoYear;
	/** The station name of the track in the Track Information dialog. */
	String trackInfoShoutcast;
	/** The description of the track, in the Track Information dialog. */
	String trackInfoDescription;
	/** Whether the playlist can be re-expanded and reloaded. */
	private boolean playlistExpandable;
	/** Whether playback should start from the first track once the list is bound. */
	boolean needsPlaylistRefresh;
	/** Whether the Activity is being recreated for a configuration change. */
	private boolean configChanging;
	/** The current state of the track list. */
	private Parcelable listState;
	boolean fromSavedState = false;
	/** The Refresh option menu item. */
	private MenuItem refreshMenuItem;
	/** Blinks the current time while playback is paused. */
	ProgressTicker2 progressTimer = new ProgressTicker2(new BlinkRunnableAlt5(this));
	/** Periodically updates the seekbar and current time while playing. */
	Runnable positionUpdater = new ProgressUpdateRunnableAlt2(this);
	CacheSyncTask12 listUpdateTask;
	/** Whether to show the refresh progress once the Refresh item is available. */
	private boolean showProgressOnReady;
	/** Whether the Refresh action is shown in the options menu. */
	private boolean needRefreshAction;
	/**
	 * The current device orientation/rotation, as defined by the display's
	 * Surface constants.
	 */
	private int displayRotation;
	/** Posts track information results to the UI thread. */
	final private Handler handler = new Handler();

	/**
	 * A ServiceConnection to bind to the Player Service, so we know when the
	 * service starts and stops.
	 * 
	 * @see android.content.Context#bindService(android.content.Intent,
	 *      android.content.ServiceConnection, int)
	 */
	private ServiceConnection playerConnection = new AudioServiceConnectionAlt3(this);

	/**
	 * A ServiceConnection to bind to the Cache Service, so we know when the
	 * service starts and stops.
	 * 
	 * @see android.content.Context#bindService(android.content.Intent,
	 *      android.content.ServiceConnection, int)
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt5(this);
	private boolean cacheBindRequested = false;

	/** A BroadcastReceiver that listens for messages from the AudioService. */
	private Audio123850$AudioServiceReceiver audioServiceReceiver;
	/** A BroadcastReceiver that listens for messages from SetRingtoneService. */
	private Audio123850$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * A BroadcastReceiver that listens for messages from
	 * Audio123850_PlaylistManager.
	 */
	private Audio123850$PlaylistManagerReceiver playlistManagerReceiver;

	/** Whether the Set Ringtone command is enabled in the popup menu. */
	private boolean ringtoneEnabled = true;
	/** Whether the Set Notification Sound command is enabled in the popup menu. */
	private boolean notificationEnabled = true;
	/** Whether the Set Alarm Sound command is enabled in the popup menu. */
	private boolean alarmEnabled = true;
	/** Whether the Share command is enabled in the popup menu. */
	private boolean shareEnabled = true;
	/** Whether the Share command is enabled in the options menu. */
	private boolean shareMenuEnabled = true;

	/** A helper that knows whether to enable the Up affordance. */
	private static HomeAsUpHelper helper = new HomeAsUpHelper();
	static boolean firstRun = true;
	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;

	/**
	 * Returns a String describing the specified AudioItem.
	 * 
	 * @param item
	 *            the AudioItem that needs to be described.
	 * @return a printable String
	 */
	private String describeItem(AudioItem item) {
		// Builds the share text for an item. For title "Song", artist "A", no album and year
		// "1999" the inner text is "Song (A, 1999)". A remote item then gets a space and its URI
		// appended. With no title the URI alone is used, and a null item leaves the text empty.
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				if (artist != null && artist.length() > 0)
					hasArtist = true;
				if (album != null && album.length() > 0)
					hasAlbum = true;
				if (year != null && year.length() > 0)
					hasYear = true;
				// The parenthesis is added only when at least one of artist, album or year is
				// non-empty, so a bare title never gets an empty "()".
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum)
							text += ", " + album;
						if (hasYear)
							text += ", " + year;
					} else if (hasAlbum) {
						text += album;
						if (hasYear)
							text += ", " + year;
					} else if (hasYear)
						text += year;
					text += ")";
				}
				if (item.isRemote()) {
					if (text.length() > 0)
						text += " ";
					text += item.getUri();
				}
			} else if (item.getUri() != null && item.getUri().length() > 0)
				text = item.getUri();
			else
				text = "";
		}
		// An empty text stays empty, so callers can fall back to their own text.
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Called when the user presses the "Back" button.
	 */
	@Override
	public void onBackPressed() {
		// Runs before super, which by default finishes the Activity on Back.
		AdManager.onActivityCheck(this);
		super.onBackPressed();
	}

	/**
	 * Called when the Activity is first started. Initializes the class and
	 * basic user interface.
	 * 
	 * @param savedInstanceState
	 *            if the Activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The music controls are inflated into the stub before any of their buttons are looked up
		// below.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
		    stub.setLayoutResource(R.layout.music_controls);
		    // NO_ID keeps the id that the inflated root has in its own layout instead of
		    // overriding it.
		    stub.setInflatedId(ViewStub.NO_ID);
		    View inflated = stub.inflate();
		    if (inflated == null) {
		        stub.setVisibility(View.GONE);
		    } else {
		    	TextView track = (TextView) inflated.findViewById(R.id.track_title);
				if (track != null) {
					try {
						track.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Bad color, just leave as is.
					}
				}
		    }
		}

		// The fields are still null on a fresh create. The same lazy lookup is repeated in
		// updatePlayPauseButtons.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		// -1 marks the theme as not yet resolved, so it is looked up only once per instance.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId((Context) this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, helper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		final ListView listView = getListView();
		// Long-presses on list rows open onCreateContextMenu.
		registerForContextMenu(listView);

		// Display Audio123850 background image, if there is one
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio123850_background_image);
		}
		View background_frosting = findViewById(R.id.background_frosting);
		if (background_frosting != null) {
			// 0x7F is the alpha byte (127 of 255, about half opaque) over a dark grey.
			background_frosting
					.setBackgroundColor(0x7F333333);
		}

		// True when the restored state shows a track info fetch in flight or the dialog open. It
		// forces a fresh playlist load below.
		boolean trackInfoPending = false;
		// These keys must match the ones written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			// A missing key restores the scroll to the top. onSaveInstanceState writes it only
			// while the dialog is showing.
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
					0);
			statusText = savedInstanceState.getString("StatusText");
			// setTrackTitle also stores the value back into statusText.
			if (statusText != null)
				setTrackTitle(statusText);

			showProgressOnReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// bindListView starts the first track only while this flag is set, so a create never
		// autoplays by itself.
		needsPlaylistRefresh = false;
		// A new load is started only when the manager is idle. Otherwise its result arrives later
		// through the broadcast receiver registered in onStart.
		if (!Audio123850_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio123850_track_types, R.array.Audio123850_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Load an existing Playlist
				long maxAge = 86400000L;
				// A max age of 0 makes the saved playlist too old to use, so the load is fresh.
				if (showingTrackInfo || trackInfoPending) {
					// refresh when showing track metadata
					maxAge = 0;
				}
				// The load is asynchronous. playlist stays unset until PLAYLIST_LOADED or
				// PLAYLIST_NOT_LOADED is received.
				loadPlaylist(maxAge);
			} else {
				// Build the playlist directly from the bundled resources.
				playlist = new PlaylistBuilder(this)
						.setName("Audio123850/playlist_576087_608504_123850")
						.addTracks(this, R.array.Audio123850_track_files,
								R.array.Audio123850_track_titles, R.array.Audio123850_track_descriptions,
								R.array.Audio123850_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(this.getClass().getName())
						.build();
				// A playlist that can't be expanded is built from the bundled arrays right away,
				// so the list can be bound in this same call.
				bindListView(listView);
			}
		} else {
			// On a restore these flags were already read from the Bundle. Only a fresh create
			// recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio123850_track_types,
						R.array.Audio123850_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio123850_PlaylistManager.isExpanding(this)) {
				// If the Refresh item doesn't exist yet, this only sets a flag that
				// onCreateOptionsMenu applies later.
				showRefreshProgress();
			}
		}

		// Let the volume keys control the music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// Remember the current display rotation
		final WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// getDefaultDisplay may be absent, in which case the rotation keeps its default of 0.
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Called when the user performs a long-press on an item in the list. Fills
	 * the context menu with the commands for the selected track.
	 * 
	 * @param menu
	 *            the Menu in which to place menu items.
	 * @param v
	 *            the View that the user long-pressed.
	 * @param menuInfo
	 *            information about the selected item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Each item's group id selects the command, and its item id is the list position (not the
		// playlist index). onContextItemSelected adds listOffset back.
		super.onCreateContextMenu(menu, v, menuInfo);

		// Get the list item that the user selected.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// With listOffset 0, list position 3 is playlist index 3.
		int track = info.position + listOffset;

		// With no playlist or an out-of-range index, the menu gets no items at all.
		if (playlist != null && playlist.isValidIndex(track)) {
			AudioItem item = playlist.getItem(track);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				// Group 6 opens Track Information. Groups 1 to 4 are ringtone, notification, alarm
				// and share. Groups 11 to 19 are handled on selection but are not added here.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Ringtones are offered only on devices with a phone radio, as decided by
			// isCellularPhone.
			if (ringtoneEnabled && isCellularPhone()) {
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

	/**
	 * Called when the user chooses an item from the context menu. The group ID
	 * selects the command and the item ID the list position.
	 * 
	 * @param item
	 *            the context menu item that was selected.
	 * @return true if the selection was handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		// -1 means the item carries no list position, so it is left to the framework.
		if (itemId == -1)
			return super.onContextItemSelected(item);

		// The item id holds the list position, so the offset is added again to get the playlist
		// index.
		int track = listOffset + itemId;
		switch (item.getGroupId()) {
			case 1 :
				// The enabled flags are checked again on selection, not only when the menu is
				// built.
				if (ringtoneEnabled)
					setAsRingtone(track, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2 :
				if (notificationEnabled)
					setAsRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3 :
				if (alarmEnabled)
					setAsRingtone(track, RingtoneManager.TYPE_ALARM);
				break;
			case 4 :
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(track);
						if (selected != null) {
							String description = describeItem(selected);
							// An empty description falls back to the listening_to text built from
							// the app title.
							if (description.length() == 0) {
								description = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case 6 :
				/* Show the Track Information dialog. */
				if (playlist != null) {
					AudioItem selected = playlist.getItem(track);
					if (selected != null) {
						selected.getType().isLiveStream();
						// pendingItem must be set before showDialog(3). onPrepareDialog for id 3
						// reads it to start the fetch, and posts an error if it is null.
						pendingItem = selected;
						showDialog(3);
					}
				}
				break;
			case 11 :
				cacheTrack(track);
				break;
			case 12 :
				downloadTrack(track);
				break;
			case 13 :
				// A download is cancelled by the item's URI, so it needs both a playlist and a
				// bound cache service.
				if (playlist != null && cacheService != null) {
					AudioItem selected = playlist.getItem(track);
					if (selected != null)
						cacheService.cancelDownload(selected.getUri());
				}
				break;
			// Groups 14 and 15 both play the track.
			case 14 :
			case 15 :
				playTrack(track);
				break;
			case 16 :
				/* Pause the selected track if it is the one playing. */
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(track)) {
					// Acts only when the service holds this playlist and the track is its current
					// one. Otherwise the command is dropped quietly.
					audioService.refresh();
					audioService.setAutoPlay(false);
					// The pause is sent as an intent to the service's own class, like every other
					// playback command.
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17 :
				/* Stop the selected track if it is the one playing. */
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(track)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18 :
				/* Rewind the selected track to its beginning. */
				if (audioService != null && playlist != null) {
					// The current track is seeked to 0 in the player and in the cache. Any other
					// track only has its saved cache position reset. Without a cache service such
					// a track is left unchanged and the list is not redrawn.
					boolean changed;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(track)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setProgress(playlist.getItemUri(track), 0);
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(track), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						// The redraw lets rows reflect the reset position.
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 19 :
				deleteTrack(track);
				break;
			// Unknown groups go to super. Every known group returns true, even when its guard
			// skipped the action.
			default :
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Returns the appropriate Ringtone type name, depending on which type of
	 * ringtone the user wants to create.
	 * 
	 * @param type
	 *            the RingtoneManager.TYPE_* value specified by the user.
	 * @return a printable String.
	 */
	@SuppressWarnings("deprecation")
	private String ringtoneTypeName(int type) {
		// Only the three RingtoneManager types are mapped. Any other value throws
		// IllegalArgumentException.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE :
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION :
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM :
				return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Called by the system when the Activity should create a Dialog. Creates an
	 * About Dialog, Track Information Dialog, or a Progress Dialog.
	 * 
	 * @param id
	 *            the type of Dialog to create.
	 * @return the newly created Dialog.
	 * @see #removeDialog(int)
	 * @see #showDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog ids: 0 is About, 2 is Track Information and 3 is the progress dialog shown while
		// information is fetched.
		switch (id) {
			case 0 :
				// About dialog
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 3 :
				// Progress dialog while track information is retrieved
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes through CancelTaskListener.
				progressDialog.setOnCancelListener(new CancelTaskListener11(this));
				dialog = progressDialog;
				break;
			case 2 :
				// Track information dialog
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener8(this))
						.setOnCancelListener(new DialogCancelListener8(this))
						.create();
				break;
			default :
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Called when the user wants to see the Options menu.
	 * 
	 * @return true, if the Options menu should be shown.
	 * @see #onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// When sharing is off, the item is removed from the inflated menu rather than hidden.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default items are appended after the audio items, in a second inflation into the
		// same menu.
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			// The item is captured so that showRefreshProgress can swap in a spinner. A spinner
			// requested before the menu existed is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressOnReady)
				showRefreshProgress();
		} else {
			// Cleared so that show and hide never touch an item that is no longer in the menu.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The ad hook runs before super.
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		AudioService player = audioService;

		// Clearing the task together with pendingItem leaves no track info fetch recorded for this
		// instance.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		if (progressTimer != null) {
			progressTimer.stop();
		}
		audioService = null;

		// Both drawables are detached so this instance no longer references the background bitmap.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Called when the user clicks an item in the list. Plays the selected
	 * track.
	 * 
	 * @param l
	 *            the ListView where the click happened.
	 * @param v
	 *            the View that was clicked.
	 * @param position
	 *            the position of the clicked item in the list.
	 * @param id
	 *            the row ID of the clicked item.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are skipped. With listOffset 0 a click position is never negative.
		int listPos = position + listOffset;
		if (listPos >= 0)
			playTrack(listPos);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Called when the user selects an option menu item.
	 * 
	 * @param item
	 *            the item that was selected.
	 * @see #onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop :
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				// Stop counts as handled even when no service is bound.
				handled = true;
				break;
			case R.id.refresh :
				// The scroll position and current track are saved before the expand rebinds the
				// list.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share :
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on :
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off :
				// The repeat items count as handled only when a playlist exists. Otherwise they
				// fall through to ActionBarHelper.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track :
				if (playlist != null) {
					AudioService player = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		if (handled)
			return true;
		else {
			// Unhandled items go to ActionBarHelper first and only then to super.
			if (ActionBarHelper.handleOptionsItem(this, item))
				return true;
			else
				return super.onOptionsItemSelected(item);
		}
	}

	/** Saves the list position when the Activity is paused. */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();
		// Saved on every pause, so bindListView can restore the scroll on the next bind.
		savePlaybackPosition();
		// Cleared here and set again by onRetainNonConfigurationInstance, which runs later in the
		// same teardown when the Activity is recreated.
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// The fields are filled each time the dialog is shown, from the trackInfo strings,
			// which may have been restored from a Bundle.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title shows the track_has_no_title text instead.
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}

				// In each section the heading, the divider line and the text are shown or hidden
				// together. An empty or null value hides all three.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// The scroll restore is posted so that it runs after the new description
						// text has been laid out.
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToPositionRunnable9(this, sv));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}

			}
		} else if (id == 3) {
			// Preparing the progress dialog starts the fetch, so every showDialog(3) with a
			// pendingItem begins a new one.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// For live streams, hasNewHtml compares the stream URI with lastHtml. On a
					// match no task runs, and the dialog gets LoadedTrack.empty() at once.
					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						PlaybackEventListener listener = new PlaybackEventListener(this, item);
						MetadataTask task = new MetadataTask(listener);
						metadataTask = task;
						task.execute(item.getUri());
					} else
						showTrackInfoAsync(item, LoadedTrack.empty());
				} else {
					pendingItem = item;
					TrackInfoCallback13 listener = new TrackInfoCallback13(this, item);

					// Assets are opened by path inside the playlist folder. Folder
					// "Audio123850/playlist_576087_608504_123850" and URI "a.mp3" give
					// "Audio123850/playlist_576087_608504_123850/a.mp3". A null or empty folder
					// uses the URI alone.
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						metadataTask = task;

						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							// If the asset can't be opened, the pending state is cleared and
							// TrackInfoRunnable is posted for the item.
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;

							if (handler != null) {
								handler.post(new TrackInfoRunnable4(this, item));
							}
						}

					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						metadataTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// No pending item means there is nothing to fetch, so the error runnable is posted
				// instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable15(this));
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// The submenu item that matches the stored mode is checked. Anything other than
				// SEQUENTIAL checks "shuffle on".
				item = subMenu
						.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
								? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// OFF is the default in case the switch matches no case.
				int id = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF :
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK :
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS :
						id = R.id.repeat_mode_all;
						break;
				}
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed on restart. EXPANDED triggers a new expand,
		// SAVED reloads with the one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio123850_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Held in the field and applied in onResume, which runs after this method.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Restores the list state that was saved when this Activity was last shut
	 * down.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Dropped after use so that the scroll is restored only once.
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the coming destroy as a configuration change. onPause clears the flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the current list and track information state before the Activity
	 * may be destroyed.
	 * 
	 * @see #onResume()
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in the field, so a resume without a full restore can still reapply it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		AudioItem item = pendingItem;
		if (item != null) {
			// The key is written only while a fetch is pending. onCreate treats its absence as
			// nothing pending.
			outState.putParcelable("GettingTrackInfo", item);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// The scroll is read live from the dialog's view. When the dialog is not showing
				// the key is not written, so a restore starts at 0.
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Null strings are written as well. onCreate reads them back as null.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				showProgressOnReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);

	}

	/**
	 * Called when the Activity becomes visible to the user. Binds to the
	 * playback Service and registers the broadcast Receivers.
	 * 
	 * @see #onStop()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither bound nor already binding, so repeated starts don't request a
		// second binding.
		if ((!serviceBound) && (!serviceBinding)) {
			serviceBinding = true;
			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if it is not running yet.
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBindRequested) {
			cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are unregistered and nulled in onStop, so each start/stop cycle registers each
		// receiver exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio123850$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio123850$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			// Create a new Broadcast receiver.
			IntentFilter filter = new IntentFilter(
					"com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio123850$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// The service may not be connected yet. In that case the seekbar is only disabled here.
		refreshPlaybackControls();
	}

	/**
	 * Called when the Activity is no longer visible to the user. Disconnects
	 * from the Player Service and any broadcast receivers.
	 * 
	 * @see #onStart()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Audio123850_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}

		// An established or still pending binding is unbound. Both flags are reset so the next
		// onStart binds again.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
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
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The views are nulled so they are looked up again after a restart. onStart then refreshes
		// them.
		trackTitleView = null;
		seekBar = null;
		// Also clears the deferred progress flag.
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	/**
	 * Called when the user leaves the Activity with the Home button.
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService player = audioService;
	}

	/**
	 * Plays the track at the specified position in the list.
	 * 
	 * @param position
	 *            the index of the item that was selected in the list.
	 */
	void playTrack(int position) {
		final Playlist currentPlaylist = playlist;
		if (currentPlaylist != null) {
			// The current index is set before the playlist is handed to the service, so the
			// service starts on the chosen track.
			currentPlaylist.setCurrentIndex(position);
		}

		// The item comes from the adapter at the same position. Nothing happens if it is null or
		// no service is bound.
		AudioItem item =
				(AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			AudioService player = audioService;
			if (player != null) {
				player.setPlaylist(currentPlaylist);
				player.refresh();
				player.setAutoPlay(false);
				Intent intent = new Intent(player.getPlayAction(), null, this, player.getClass());
				// The index is also passed as an extra with the play action.
				intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", position);
				startService(intent);

				// A null view makes refreshPlaybackControls rewrite the title from the service's
				// now-playing text.
				trackTitleView = null;
				// When not bound, the same intent is used to bind and the method returns. Controls
				// are refreshed after the connection.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
					return;
				}
				refreshPlaybackControls();
			}
		}
	}

	/**
	 * Displays the specified message in a Toast. Will reuse the default Toast
	 * for this app, if available. Otherwise, creates a new Toast.
	 * 
	 * @param message
	 *            the text to display.
	 */
	private void showToast(String message) {
		// Null or empty messages are ignored. A single Toast is reused, so a new message replaces
		// the shown one instead of queueing behind it.
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Creates an Intent that shares what is being listened to.
	 * 
	 * @return the share Intent.
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@SuppressWarnings("deprecation")
	private Intent createShareIntent() {
		String description = "";
		AudioService player = audioService;
		// Priority: the service's now-playing text (unless it is the no_track placeholder) plus
		// the URI for remote items; then the playlist's current item; then the app title.
		if (player != null && player.hasTrack()) {
			String track = player.getNowPlayingText();
			if (track != null && track.length() > 0 &&
					!track.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, track);
			}
			AudioItem item = player.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (description.length() > 0)
					description += " ";
				description += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeItem(
					playlist.getCurrentItem());
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	/**
	 * Binds the playlist to the specified ListView. Restores the list scroll
	 * position and, if requested, starts playing the first track.
	 * 
	 * @param listView
	 *            the ListView that displays the playlist.
	 */
	void bindListView(final ListView listView) {
		if (listView != null) {
			// The first bind creates the adapter. Later binds only swap in the current playlist,
			// which keeps the same adapter.
			if (getListAdapter() == null) {
				/*
				 * Normal behavior is to bind a list when the view is being
				 * created.
				 */
				setListAdapter(new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_audio123850));
			} else {
				/*
				 * The list is already bound to an adapter. Did the playlist
				 * change?
				 */
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// These values come from savePlaybackPosition in the Activity's own preferences,
				// not the shared AudioActivity file used for modes.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Autoplays the first track when the service is stopped, or paused on a different
			// playlist. The flag is cleared only once both playlist and service exist, so a later
			// bind retries.
			if (needsPlaylistRefresh) {
				if (playlist != null && audioService != null) {
					boolean differentPlaylist = !playlist.matches(audioService.getPlaylist());
					if (audioService.isIdle()
							|| (audioService.isPaused() && differentPlaylist)) {
						playTrack(0);
					}
					needsPlaylistRefresh = false;
				}
			}

		}
	}

	/**
	 * Hands a newly loaded Playlist to the AudioService, keeping the track
	 * that the service is currently on.
	 * 
	 * @param newPlaylist
	 *            the Playlist that was loaded.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Gives the service the new playlist while keeping the track it is on. Nothing happens
		// without a service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service holds a playlist other than this Activity's and it is not the
				// same playlist as the new one, the method returns and the service keeps its own
				// playlist.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// If the service's index is -1 or points at an item other than the one
					// playing, the playing item is searched in the new playlist, first by equality
					// and then by URI.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied so that the list shows the same play state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Sets the Playlist to one of the given shuffle modes and stores the mode
	 * in the preferences.
	 * 
	 * @param mode
	 *            the shuffle mode to use.
	 * @param message
	 *            a message to set in a toast when the mode is applied.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			// The Activity's playlist is shuffled whenever shuffle is chosen, even when it was
			// already on.
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		AudioService player = audioService;
		Playlist servicePlaylist = player != null ? player.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's copy is shuffled only when its order differs from the Activity's, or
			// when the Activity has no playlist.
			if (mode == PlaylistMode.SHUFFLE
					&& (playlist != null ? servicePlaylist.hasSameOrder(playlist) == false
							: true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by enum name and read back with valueOf in getPlaylistMode, so renaming a
				// constant makes stored values unreadable.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Updates the indicator image view to reflect the specified shuffle mode.
	 * 
	 * @param mode
	 *            the current shuffle mode.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		// Any mode other than SHUFFLE shows the "off" image.
		@SuppressWarnings("deprecation")
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (mode) {
				case SEQUENTIAL :
					shuffleView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					shuffleView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default :
					shuffleView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Determines whether a new HTML document has been retrieved. We only want
	 * to update the dialog when its data has changed.
	 * 
	 * @param html
	 *            the latest HTML document.
	 * @return true if the HTML document does not match the last HTML result,
	 *         otherwise false.
	 */
	boolean hasNewHtml(String html) {
		// Null never counts as new. With lastHtml null, any non-null value counts as new.
		if (html != null) {
			if (!html.equals(lastHtml))
				return true;
		}
		return false;
	}

	/**
	 * Returns whether the specified URI has a file in the audio cache.
	 * 
	 * @param uri
	 *            the URI of the track.
	 * @return true if the cached file exists.
	 */
	boolean isCached(String uri) {
		// False without a bound cache service or with a null or empty URI. Otherwise the cache
		// file is checked on disk.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Called after the Track Information task completes. If Track Info is
	 * supposed to be displayed, makes it happen.
	 * 
	 * @param item
	 *            the AudioItem whose information is being displayed.
	 * @param info
	 *            a LoadedTrack object that contains the information to display.
	 */
	void showTrackInfoAsync(final AudioItem item, final LoadedTrack info) {
		// The pending state is cleared before posting, so a state save in between records no fetch
		// in progress.
		metadataTask = null;
		pendingItem = null;

		if (handler != null) {
			// The Handler was created with the Activity, so the dialog update runs on the
			// Activity's thread.
			handler.post(new ShowTrackRunnableAlt(this, item, info));
		}
	}

	/**
	 * Fills the Track Information fields from the specified item and stream
	 * information.
	 * 
	 * @param item
	 *            the AudioItem whose information is being displayed.
	 * @param info
	 *            the stream information, or null if there is none.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack info) {
		// The empty marker is compared by identity. It and null both produce the plain title and
		// an empty stream section.
		if (info != null && info != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// The stream title follows the item title after two line breaks.
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline (any non-zero status counts as online), current and
			// unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()))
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
		// Artist, album and year are always blanked, so onPrepareDialog hides those sections for
		// these tracks.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Updates the indicator image view to reflect the specified loop mode.
	 * 
	 * @param mode
	 *            the current loop mode.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		@SuppressWarnings("deprecation")
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (mode) {
				case OFF :
					repeatView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK :
					repeatView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS :
					repeatView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default :
					repeatView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the Playlist to one of the given repeat modes and stores the mode
	 * in the preferences.
	 * 
	 * @param mode
	 *            the repeat mode to use.
	 * @param message
	 *            a message to set in a toast when the mode is applied.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		AudioService player = audioService;
		if (player != null) {
			// The service is updated before the Activity's playlist and the indicator. Either may
			// be absent.
			player.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by enum name and read back with valueOf in getRepeatMode.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Sets the Play and Pause button state of the Playlist controls. If the
	 * current track is playing and belongs to this playlist, sets the Pause
	 * button visible and the Play button hidden. Otherwise sets the Play button
	 * visible and the Pause button hidden.
	 * 
	 * @param playing
	 *            whether the current track is playing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// "Playing" counts only when the service holds this playlist. Exactly one of the two
		// buttons ends up visible.
		playing = playing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the text that displays the current playback position in the
	 * track.
	 * 
	 * @param value
	 *            the current time in the track to display.
	 */
	final void setCurrentTimeText(String value) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(value);
	}

	/**
	 * Updates the text that displays the total play time of the track.
	 * 
	 * @param value
	 *            the total time of the track to display.
	 */
	private void setTotalTimeText(String value) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(value);
	}

	/**
	 * Determines whether the current phone is associated with a cellular
	 * carrier.
	 * 
	 * @return true if the phone is associated with a cellular carrier.
	 */
	private boolean isCellularPhone() {
		// Without a TelephonyManager the device counts as cellular. Only PHONE_TYPE_NONE returns
		// false.
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			int phoneType = telManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
				return false;
		}
		return true;
	}

	/**
	 * Initiates setting the selected track as a ringtone. Called when the user
	 * chooses a context menu item.
	 * 
	 * @param position
	 *            the position of the item that was selected in the list.
	 * @param type
	 *            the RingtoneManager.TYPE_* value that specifies the type of
	 *            ringtone the user wants to create.
	 */
	@SuppressWarnings("deprecation")
	private void setAsRingtone(int position, int type) {
		// Every ringtone type needs mounted external storage. Otherwise only a Toast is shown.
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (mounted) {
			final Playlist list = playlist;
			if (list != null) {
				AudioItem item = null;
				if (list.isValidIndex(position)) {
					item = list.getItem(position);

				}

				if (item != null) {
					// Live streams can't become ringtones, whatever the type.
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean isCellular = isCellularPhone();
						// Only TYPE_RINGTONE needs a phone radio. Notification and alarm sounds
						// are allowed on any device.
						if (!isCellular && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();

						} else {
							// The item, its playlist folder and the type are handed to
							// SetRingtoneService. Its results come back as broadcasts.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", list.getFolder());
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Initiates background download of the specified item and plays it once
	 * it is downloaded.
	 * 
	 * @param position
	 *            the position of the item to download in the list.
	 */
	private void cacheTrack(int position) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(position);
			// Only cacheable, non-live items are downloaded. Anything else is ignored without a
			// message.
			if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
				if (cacheService != null) {
					// The last argument is true here and false in downloadTrack, matching the
					// AUTOPLAY extra of the intent path.
					cacheService.download(item.getUri(), false, true);
				} else {
					// Without a bound cache service the same request is sent as an intent, which
					// starts the service.
					Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
					intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
					startService(intent);
				}
			}
		}
	}

	/**
	 * Initiates background download of the specified item without playing it
	 * afterwards.
	 * 
	 * @param position
	 *            the position of the item to download in the list.
	 */
	private void downloadTrack(int position) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(position);
			// Same as cacheTrack except that nothing plays after the download.
			if (item != null && item.isCacheable() && item.getType().isLiveStream() == false) {
				if (cacheService != null) {
					cacheService.download(item.getUri(), false, false);
				} else {
					Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
					intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
					startService(intent);
				}
			}
		}
	}

	/**
	 * Initiates deleting of the specified item.
	 * 
	 * @param position
	 *            the position of the item to delete in the list.
	 */
	private void deleteTrack(int position) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				if (cacheService != null) {
					// Deletion uses the bound cache service when there is one, and otherwise a
					// DELETE intent by URI.
					cacheService.deleteItem(item.getUri());
				} else {
					Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
					startService(intent);
				}
			}
		}
	}

	/**
	 * Expands the Playlist via the Playlist Manager.
	 */
	final void expandPlaylist() {
		Intent expand = new Intent("com.fennora.faridlatrach.Audio123850.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio123850_PlaylistManager.class);
		// The builder has no tracks. The manager fills them from the resource arrays passed as
		// extras below.
		final PlaylistBuilder builder = new PlaylistBuilder(this)
				.setName("Audio123850/playlist_576087_608504_123850")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(this.getClass().getName());
		Playlist currentPlaylist = builder.build();
		if (currentPlaylist != null) {
			// The playlist is handed over through a static before the intent is sent, and the
			// manager reads it from there.
			Audio123850_PlaylistManager.setCurrentPlaylist(currentPlaylist);

			expand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio123850_track_files);
			expand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio123850_track_titles);
			expand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio123850_track_descriptions);
			expand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio123850_track_types);
			// The same file name is used by loadPlaylist and savePlaylist. Changing one alone
			// breaks the round trip.
			expand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
					"Audio123850_playlist.json");
			expand.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If no playlist could be built, the existing list is rebound.
			bindListView(getListView());
		}
	}

	/**
	 * Asks the Playlist Manager to start loading the saved Playlist.
	 * 
	 * @param maxAge
	 *            the maximum age, in milliseconds, of a saved Playlist to use.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent load = new Intent("com.fennora.faridlatrach.Audio123850.PlaylistManager.action.LOAD",
				null, this, Audio123850_PlaylistManager.class);
		load.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123850_playlist.json");
		// The age is in milliseconds, for example 86400000 for one day or 0 to force a fresh list.
		load.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(load);
	}

	/**
	 * Handles the click event for the playback control buttons.
	 * 
	 * @param v
	 *            the View that was clicked.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				/* Start or continue playing the current track. */
				AudioService player = audioService;
				if (player != null) {
					// Play hands this playlist to the service every time. It starts from the
					// current index, or 0 when there is no playlist.
					player.setPlaylist(playlist);
					player.refresh();
					Intent intent = new Intent(player.getPlayAction(), null, this, player.getClass());
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				/* Pause the currently playing track. */
				AudioService player = audioService;
				if (player != null) {
					Intent intent = new Intent(player.getPauseAction(), null, this, player.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				/* Stop the current track, if there is one. */
				AudioService player = audioService;
				if (player != null) {
					Intent intent = new Intent(player.getStopAction(), null, this, player.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				/* If the current track is playing, skip to the previous track.
				 * Otherwise update the selected item in the list.
				 */
				if (isPlayingPlaylist()) {
					// When the service holds this playlist, even paused, the skip goes to the
					// service. Otherwise only the local current index moves and the list is
					// redrawn.
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				/* If the current track is playing, skip to the next track.
				 * Otherwise update the selected item in the list.
				 */
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				/* Toggle the shuffle mode, and display a Toast about the new mode. */
				PlaylistMode shuffleMode = getPlaylistMode();
				// Shuffle toggles between the two modes and shows a Toast naming the new one.
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					shuffleMode = PlaylistMode.SHUFFLE;
					setPlaylistMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
				} else {
					shuffleMode = PlaylistMode.SEQUENTIAL;
					setPlaylistMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				/* Toggle the repeat mode, and display a Toast about the new mode. */
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF.
				switch (repeatMode) {
					case OFF :
						repeatMode = RepeatMode.ONE_TRACK;
						setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						repeatMode = RepeatMode.ALL_TRACKS;
						setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						repeatMode = RepeatMode.OFF;
						setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * Returns the RepeatMode value for the Playlist. Returns from (in
	 * priority) the preferences, the current Playlist, or the AudioService, if
	 * the other values weren't found. Returns OFF if all other attempts fail.
	 * 
	 * @return RepeatMode.OFF, RepeatMode.ONE_TRACK or RepeatMode.ALL_TRACKS.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// getString falls back to OFF's name, so the mode is null only when there are no
			// preferences. An unknown stored name makes valueOf throw IllegalArgumentException.
			repeatMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}

		return repeatMode;
	}

	/**
	 * Returns the PlaylistMode value for the Playlist.
	 * 
	 * @return PlaylistMode.SEQUENTIAL or PlaylistMode.SHUFFLE.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode shuffleMode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Like getRepeatMode, the fallbacks below apply only when the preferences are missing.
			shuffleMode = PlaylistMode.valueOf(prefs.getString(
					"PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getPlaylistMode();
			else if (audioService != null)
				shuffleMode = audioService.getPlaylistMode();
			else
				shuffleMode = PlaylistMode.SEQUENTIAL;
		}

		return shuffleMode;
	}

	/** Saves the list scroll position and the current track in the preferences. */
	private void savePlaybackPosition() {
		// The first visible row and its top offset in pixels are saved for setSelectionFromTop.
		// Row 5 scrolled 20 px up saves 5 and -20. An empty list saves 0 and 0.
		final int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		final int top = v == null ? 0 : v.getTop();

		// Save some state
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state is stored by name, and the current index as -1 when there
					// is none.
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns true if the current track in the AudioService is part of the
	 * Playlist that this Activity is currently showing.
	 * 
	 * @return true if the current Playlist covers Audio123850 that are playing in
	 *         the AudioService.
	 */
	final boolean isPlayingPlaylist() {
		// True whenever the service holds this playlist, including while paused or stopped.
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Displays a Refresh animation in the options menu, if that option is
	 * visible.
	 */
	private void showRefreshProgress() {
		// Before the menu exists the request is remembered. onCreateOptionsMenu shows the spinner
		// once the item is there.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressOnReady = false;
		} else {
			showProgressOnReady = true;
		}
	}

	/**
	 * Hides the Refresh animation in the options menu, if that option is
	 * visible.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgressOnReady = false;
	}

	/** Updates the seekbar, times and buttons from the AudioService state. */
	@SuppressWarnings("deprecation")
	final void refreshPlaybackControls() {
		// Looked up on every call, since onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			AudioService player = audioService;
			// The seekbar stays disabled unless the service holds this playlist.
			if (player != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				boolean isPlaying = player.hasTrack();
				if (isPlaying) {
					// The seekbar range is the track duration, so progress and position share its
					// units.
					seekBar.setMax(player.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(player.getNowPlayingText());
					}
					int position = player.getPosition();
					// -1 means the position is unknown, and it is shown as 0:00. The same applies
					// to the duration below.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					position = player.getDuration();
					if (position != -1) {
						setTotalTimeText(TimeFormatter.format(position));
					} else {
						setTotalTimeText("0:00");
					}
					if (player.isPlaying()) {
						// The position updater is scheduled one second ahead only while playing. A
						// paused track is not polled.
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				}

				else {
					// not playing; show a blank seekbar until a track starts
					// playing
					seekBar.setProgress(0);
				}

				// A new listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerAlt3(this));
				updatePlayPauseButtons(player.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Updates the Track Title TextView.
	 * 
	 * @param value
	 *            the text to display in the TextView.
	 */
	final void setTrackTitle(String value) {
		/* Update the value, so if the track title view is detached from its
		 * window, we know what to set it to when it re-attaches.
		 */
		statusText = value;

		// The view is looked up lazily, since onStop and playTrack null the field.
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}

	/** Asks the Playlist Manager to save the current Playlist. */
	final void savePlaylist() {
		Intent save = new Intent("com.fennora.faridlatrach.Audio123850.PlaylistManager.action.SAVE",
				null, this, Audio123850_PlaylistManager.class);
		save.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
				"Audio123850_playlist.json");
		// The manager reads the playlist from this static, so it must be set before the SAVE
		// intent is sent.
		Audio123850_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
