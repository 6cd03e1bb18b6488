/*
 * Audio player screen that lists a playlist, either built straight from resource arrays or loaded
 * and expanded through Audio122632_PlaylistManager, and drives a bound AudioService with
 * start-service intents carrying its play, pause, stop, next and previous actions. onStart binds
 * the audio and cache services and registers three broadcast receivers, which feed service state,
 * seek position and playlist-manager results back into the controls; onStop saves the playlist,
 * unbinds the services and unregisters the receivers. Shuffle and repeat modes live in a
 * shared-preferences file and are pushed into both the local playlist and the service's copy. A
 * context menu on each row offers track info, sharing and setting the track as ringtone,
 * notification or alarm sound; track info is fetched by background tasks behind dialog 3 and shown
 * in dialog 2.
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
import android.os.AsyncTask;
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

public class Audio122632 extends SherlockListActivity implements
	View.OnClickListener {
    /**
     * Shared by every instance; onCreate asks it whether the "list" screen shows home-as-up in the
     * action bar.
     */
    private static HomeAsUpHelper listThemeHelper = new HomeAsUpHelper();

    static boolean autoStartEnabled = true;

    /**
     * Builds the "listening to" text. With a title the form is "Title (Artist, Album, Year)" with
     * empty parts dropped; for example, title "Song", no artist, album "Best" and year "1999" give
     * "Song (Best, 1999)". Without a title the URI stands in. A null item, or one with neither a
     * title nor a URI, gives "".
     */
    private String getNowPlayingText(AudioItem audioItem) {
	String itemTitle = "";
	if (audioItem != null) {
	    itemTitle = audioItem.getTitle();
	    if (itemTitle != null && itemTitle.length() > 0) {
		String itemArtist = audioItem.getArtist();
		String itemAlbum = audioItem.getAlbum();
		String itemYear = audioItem.getYear();
		
		boolean hasArtist = (itemArtist != null
			&& itemArtist.length() > 0);
		boolean hasAlbum = (itemAlbum != null
			&& itemAlbum.length() > 0);
		boolean hasYear = (itemYear != null
			&& itemYear.length() > 0);
		
		if (hasArtist || hasAlbum || hasYear) {
		    itemTitle = itemTitle + " (";
		    if (hasArtist) {
			itemTitle = itemTitle + itemArtist;
			if (hasAlbum) {
			    itemTitle = itemTitle + ", " + itemAlbum;
			}
			if (hasYear) {
			    itemTitle = itemTitle + ", " + itemYear;
			}
		    } else if (hasAlbum) {
			itemTitle = itemTitle + itemAlbum;
			if (hasYear) {
			    itemTitle = itemTitle + ", " + itemYear;
			}
		    } else if (hasYear) {
			itemTitle = itemTitle + itemYear;
		    }
		    itemTitle = itemTitle + ")";
		}
		
		// Remote items also get their URI appended after a space, even when a title is present.
		if (audioItem.isRemote()) {
		    if (itemTitle.length() > 0) {
			itemTitle = itemTitle + " ";
		    }
		    itemTitle = itemTitle + audioItem.getUri();
		}
	    } else {
		String itemUri = audioItem.getUri();
		if (itemUri != null && itemUri.length() > 0) {
		    itemTitle = audioItem.getUri();
		} else {
		    itemTitle = "";
		}
	    }
	}
	// The listening_to format wraps the built text; an empty result stays empty so callers can
	// substitute their own fallback.
	String nowPlayingString = (itemTitle.length() > 0) ? getString(R.string.listening_to, itemTitle) : "";
	return nowPlayingString;
    }

    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up once, and it is then
     * passed to ActionBarHelper for theming and for the app name.
     */
    int themeIndex = -1;
    Playlist playlist;
    /**
     * List scroll state from the saved bundle, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    private View trackInfoView;
    /**
     * Row whose track info is being fetched behind dialog 3; onSaveInstanceState keeps it so
     * onCreate can resume the fetch.
     */
    AudioItem pendingItem;
    TrackInfoTask2 infoTask;
    /**
     * URI that hasChangedHtml compares against: a live stream whose URI equals it skips the
     * metadata fetch and shows empty info.
     */
    volatile String lastBadHtml;
    private PlayerType sourceType = PlayerType.STREAM;
    private MenuItem refreshMenuItem;

    /**
     * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu replays
     * the spinner from it.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for playlists that can be
     * expanded.
     */
    private boolean needRefreshAction;
    /**
     * When true, onPrepareDialog fills dialog 2 and onSaveInstanceState records its scroll
     * position; onCreate also loads with a zero max age when it was set.
     */
    boolean showingTrackInfo;
    private boolean playlistExpandable;
    /**
     * Text for the rows of dialog 2, filled by setTrackInfo and carried across recreation through
     * the instance-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track-info dialog, captured only while it is showing.
     */
    int trackInfoScrollY;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; the service receiver
     * compares it with the no-track string.
     */
    String statusText;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then or when no display is
     * returned.
     */
    private int lastRotation = -1;

    /**
     * Each receiver exists only between onStart and onStop; null means it is not registered.
     */
    private Audio122632$AudioServiceReceiver audioServiceReceiver;
    private Audio122632$SetRingtoneReceiver setRingtoneReceiver;
    private Audio122632$PlaylistManagerReceiver playlistManagerReceiver;

    private ImageView backgroundImage;
    /**
     * View caches looked up lazily by id; onStop nulls titleView and seekBar so the next start
     * looks them up again.
     */
    private TextView titleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Added to adapter row positions to obtain playlist indices in the click and context-menu
     * handlers.
     */
    private int listOffset;

    /**
     * Created once by showToast and reused, so each message updates the same toast.
     */
    private Toast toast = null;

    boolean active;
    /**
     * Feature switches for the context-menu entries; each is checked both when the entry is added
     * and when it is handled.
     */
    private boolean configAlarmSound = true;
    private boolean configRingtone = true;
    private boolean configNotificationSound = true;
    private boolean configShare = true;
    /**
     * Cleared in onStop together with bindRequested.
     */
    boolean serviceBound = false;
    /**
     * Bound service instances, null while unbound.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean pendingRefresh = false;
    private AsyncTask metadataTask;
    TrackInfoTask2 metadataLoader;
    boolean pendingResume;

    /**
     * Created with the activity on the main thread; the track-info path posts its result, error
     * and no-item runnables through it.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new AudioConnection3(Audio122632.this);
    private ServiceConnection cacheConnection = new CacheConnection3(Audio122632.this);
    private boolean cacheBound = false;
    /**
     * Started while the service is paused and stopped in the other states; its callback receives
     * this activity.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new TimeBlinkCallback(Audio122632.this));
    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressRunnable3(Audio122632.this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent intent) {
	super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
	AdManager.onActivityCheck(this);
	super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
	if (view != null) {
	    int id = view.getId();
	    if (id == R.id.play) {
		if (audioService != null) {
		    // The activity's playlist replaces whatever the service held before the play command
		    // is sent, so play targets the list on screen.
		    audioService.setPlaylist(playlist);
		    audioService.refresh();

		    Intent playIntent = new Intent(audioService.getPlayAction(), null,
			    this, audioService.getClass());
		    // Starts from the playlist's current index, or 0 when there is no playlist.
		    int playPosition = 0;
		    if (playlist != null) {
			playPosition = playlist.getCurrentIndex();
		    }
		    playIntent
			    .putExtra(
				    "com.fennora.faridlatrach.extra.TRACK_INDEX",
				    playPosition);
		    playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE",
			    0);
		    startService(playIntent);
		}
	    } else if (id == R.id.pause) {
		if (audioService != null) {
		    Intent pauseIntent = new Intent(audioService.getPauseAction(),
			    null, this, audioService.getClass());
		    startService(pauseIntent);
		}
	    } else if (id == R.id.stop) {
		if (audioService != null) {
		    Intent stopIntent = new Intent(audioService.getStopAction(),
			    null, this, audioService.getClass());
		    startService(stopIntent);
		}
	    } else if (id == R.id.prev) {
		// When the service plays this list it moves the track itself; otherwise only the local
		// cursor moves and the rows redraw, and nothing starts playing.
		if (isPlayingPlaylist()) {
		    Intent prevIntent = new Intent(
			    audioService.getPreviousAction(), null, this,
			    audioService.getClass());
		    startService(prevIntent);
		} else {
		    if (playlist != null) {
			playlist.previous();
			BaseAdapter adapter = (BaseAdapter) getListAdapter();
			if (adapter != null) {
			    adapter.notifyDataSetChanged();
			}
		    } else {
			Toast.makeText(this, R.string.error_no_playlist,
				Toast.LENGTH_LONG).show();
		    }
		}
	    } else if (id == R.id.next) {
		if (isPlayingPlaylist()) {
		    Intent nextIntent = new Intent(
			    audioService.getNextAction(), null, this,
			    audioService.getClass());
		    startService(nextIntent);
		} else {
		    if (playlist != null) {
			playlist.next(AdvanceReason.MANUAL);
			BaseAdapter adapter = (BaseAdapter) getListAdapter();
			if (adapter != null) {
			    adapter.notifyDataSetChanged();
			}
		    } else {
			Toast.makeText(this, R.string.error_no_playlist,
				Toast.LENGTH_LONG).show();
		    }
		}
	    } else if (id == R.id.indicator_shuffle_box) {
		String message = null;
		// Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL.
		if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
		    message = getString(R.string.audio_shuffle_is_on);
		    setPlaylistMode(PlaylistMode.SHUFFLE, message);
		} else {
		    message = getString(R.string.audio_shuffle_is_off);
		    setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
		}
	    } else if (id == R.id.indicator_repeat_box) {
		RepeatMode repeatMode = getRepeatMode();
		String message = null;
		// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode.
		switch (repeatMode) {
		case OFF:
		    message = getString(R.string.repeating_current_song);
		    setRepeatMode(RepeatMode.ONE_TRACK, message);
		    break;
		case ONE_TRACK:
		    message = getString(R.string.repeating_all_songs);
		    setRepeatMode(RepeatMode.ALL_TRACKS, message);
		    break;
		case ALL_TRACKS:
		    message = getString(R.string.repeat_is_off);
		    setRepeatMode(RepeatMode.OFF, message);
		    break;
		default:
		    break;
		}
	    }
	}
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
	boolean itemHandled = false;
	int clickedPosition = 0;
	// The item id is the row's adapter position, set in onCreateContextMenu, and the group id
	// picks the action. onCreateContextMenu adds only groups 1, 2, 3, 4 and 6; the other groups
	// handled here are not added there.
	int itemId = item.getItemId();
	if (itemId != -1) {
	    clickedPosition = listOffset + itemId;
	    int groupId = item.getGroupId();
	    AudioItem audioItem;
	    switch (groupId) {
	    case 1:
		if (configRingtone) {
		    setAsSound(clickedPosition, RingtoneManager.TYPE_RINGTONE);
		}
		break;
	    case 2:
		if (configNotificationSound) {
		    setAsSound(clickedPosition,
			    RingtoneManager.TYPE_NOTIFICATION);
		}
		break;
	    case 3:
		if (configAlarmSound) {
		    setAsSound(clickedPosition, RingtoneManager.TYPE_ALARM);
		}
		break;
	    case 4:
		if (configShare) {
		    Intent i = null;
		    if (playlist != null) {
			audioItem = null;
			audioItem = playlist.getItem(clickedPosition);
			if (audioItem != null) {
			    String itemTitle = getNowPlayingText(audioItem);
			    // An item with neither a title nor a URI gives empty text, so the share falls back
			    // to "listening to" with the app name.
			    if (itemTitle.length() == 0) {
				itemTitle = getString(
					R.string.listening_to,
					ActionBarHelper.getAppName(this,
						themeIndex));
			    }

			    i = new Intent(Intent.ACTION_SEND);
			    i.setType("text/plain");
			    i.putExtra(Intent.EXTRA_TEXT, itemTitle);
			} else {
			    Toast.makeText(this,
				    R.string.error_could_not_get_selected_item,
				    Toast.LENGTH_LONG).show();
			}
		    } else {
			Toast.makeText(this, R.string.error_no_playlist,
				Toast.LENGTH_LONG).show();
		    }
		    if (i != null) {
			startActivity(i);
		    }
		}
		break;
	    case 6:
		if (playlist != null) {
		    AudioItem selectedItem = playlist.getItem(clickedPosition);
		    if (selectedItem != null) {
			selectedItem.getType().isLiveStream();
			// Dialog 3 is the progress dialog; its onPrepareDialog starts the info fetch for
			// pendingItem.
			pendingItem = selectedItem;
			showDialog(3);
		    }
		}
		break;
	    case 11: // download and play
		if (playlist != null) {
		    AudioItem selectedItem = playlist.getItem(clickedPosition);
		    if (selectedItem != null) {
			// Only cacheable, non-live items are downloaded. A bound cache service is called
			// directly; otherwise a DOWNLOAD intent starts it with the same URI. Cases 11 and 12
			// differ only in the autoplay flag.
			if (selectedItem.isCacheable()) {
			    if (!selectedItem.getType().isLiveStream()) {
				if (audioCacheService != null) {
				    audioCacheService
					    .download(selectedItem.getUri(),
						    false, true);
				} else {
				    Intent downloadIntent = new Intent(
					    "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
					    null, getApplicationContext(),
					    AudioCacheService.class);
				    downloadIntent.putExtra(
					    "com.fennora.faridlatrach.extra.FROM_URI",
					    selectedItem.getUri());
				    downloadIntent
					    .putExtra(
						    "com.fennora.faridlatrach.extra.AUTOPLAY",
						    true);
				    startService(downloadIntent);
				}
			    }
			}
		    }
		}
		break;
	    case 12: // download only
		if (playlist != null) {
		    AudioItem selectedItem = playlist.getItem(clickedPosition);
		    if (selectedItem != null) {
			if (selectedItem.isCacheable()) {
			    if (!selectedItem.getType().isLiveStream()) {
				if (audioCacheService != null) {
				    audioCacheService
					    .download(selectedItem.getUri(),
						    false, false);
				} else {
				    Intent downloadIntent = new Intent(
					    "com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
					    null, getApplicationContext(),
					    AudioCacheService.class);
				    downloadIntent.putExtra(
					    "com.fennora.faridlatrach.extra.FROM_URI",
					    selectedItem.getUri());
				    downloadIntent
					    .putExtra(
						    "com.fennora.faridlatrach.extra.AUTOPLAY",
						    false);
				    startService(downloadIntent);
				}
			    }
			}
		    }
		}
		break;
	    case 13:
		// Cancelling needs the bound cache service; there is no intent path.
		if (playlist != null && audioCacheService != null) {
		    AudioItem selectedItem = playlist.getItem(clickedPosition);
		    if (selectedItem != null) {
			audioCacheService.cancelDownload(selectedItem.getUri());
		    }
		}
		break;
	    // Cases 14 and 15 both just play the row.
	    case 14: // play immediately
		playTrack(clickedPosition);
		break;
	    case 15: // cache and play immediately
		playTrack(clickedPosition);
		break;
	    case 16: // pause
		if (audioService != null && playlist != null) {
		    // Pause and stop act only when the row is the current track of the list the service is
		    // playing; autoplay is turned off before the command is sent.
		    boolean isCurrentTrack = false;
		    if (playlist.matches(audioService.getPlaylist())) {
			if (playlist.isCurrentIndex(clickedPosition)) {
			    isCurrentTrack = true;
			}
		    }
		    if (isCurrentTrack) {
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent stopIntent = new Intent(
				audioService.getPauseAction(),
				null, this, audioService.getClass());
			startService(stopIntent);
		    }
		}
		break;
	    case 17: // stop
		if (audioService != null && playlist != null) {
		    boolean isCurrentTrack = false;
		    if (playlist.matches(audioService.getPlaylist())) {
			if (playlist.isCurrentIndex(clickedPosition)) {
			    isCurrentTrack = true;
			}
		    }
		    if (isCurrentTrack) {
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent stopIntent = new Intent(
				audioService.getStopAction(),
				null, this, audioService.getClass());
			startService(stopIntent);
		    }
		}
		break;
	    case 18: // reset
		// For the current track, reset seeks the player to 0 and clears cached progress; for any
		// other row only cached progress is cleared, which needs the cache service. Rows redraw
		// only if one of these happened.
		boolean stateChanged = false;
		if (audioService != null && playlist != null) {
		    boolean isCurrentTrack = false;
		    if (playlist.matches(audioService.getPlaylist())) {
			if (playlist.isCurrentIndex(clickedPosition)) {
			    isCurrentTrack = true;
			}
		    }
		    if (isCurrentTrack) {
			audioService.refresh();
			audioService.setAutoPlay(false);
			audioService.seekTo(0); // reset position to
						// start
			stateChanged = true;
			if (audioCacheService != null) {
			    audioCacheService.setProgress(
				    playlist.getItemUri(clickedPosition), 0);
			}
		    } else if (audioCacheService != null) {
			audioCacheService.setProgress(
				playlist.getItemUri(clickedPosition), 0);
			stateChanged = true;
		    }

		    if (stateChanged) {
			BaseAdapter adapter = (BaseAdapter) getListAdapter();
			if (adapter != null) {
			    adapter.notifyDataSetChanged();
			}
		    }
		}
		break;
	    case 19:
		if (playlist != null) {
		    AudioItem selectedItem = playlist.getItem(clickedPosition);
		    if (selectedItem != null) {
			// Deletion goes through the bound cache service, or through a DELETE intent when it is
			// not bound.
			if (audioCacheService != null) {
			    audioCacheService.deleteItem(selectedItem.getUri());
			} else {
			    Intent removeCacheIntent = new Intent(
				    "com.fennora.faridlatrach.AudioCache.action.DELETE",
				    null, getApplicationContext(),
				    AudioCacheService.class);
			    removeCacheIntent
				    .putExtra(
					    "com.fennora.faridlatrach.extra.FROM_URI",
					    selectedItem.getUri());
			    startService(removeCacheIntent);
			}
		    }
		}
		break;
	    default:
		// Unknown groups return the superclass result directly, skipping the itemHandled
		// assignment below.
		return super.onContextItemSelected(item);
	    }
	    itemHandled = true;
	} else {
	    // Id -1 cannot come from onCreateContextMenu, which uses non-negative row positions, so
	    // the superclass handles it.
	    itemHandled = super.onContextItemSelected(item);
	}
	return itemHandled;
    }

    private void saveListPosition() {
	int listIndex = getListView().getFirstVisiblePosition();

	// The pixel top of the first visible child lets bindListView restore the exact offset with
	// setSelectionFromTop; it is 0 when the list has no children.
	View listView = getListView().getChildAt(0);
	int listTop = (listView == null) ? 0 : listView.getTop();

	// getPreferences is this activity's own file, separate from the AudioActivity file that holds
	// the shuffle and repeat modes.
	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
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
     * Plays or restarts the specified track.
     * @param index the index of the track in the list
     */
    void playTrack(int index) {
	if (playlist != null) {
	    playlist.setCurrentIndex(index);
	}
	// The same index addresses the adapter row; getListAdapter must be non-null here because
	// getItem is called on it unguarded.
	AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
	if (selectedItem != null && audioService != null) {
	    // set the playlist
	    audioService.setPlaylist(playlist);

	    audioService.refresh();
	    audioService.setAutoPlay(false);

	    // issue a command to start playing
	    Intent playIntent = new Intent(audioService.getPlayAction(), null,
		    this, audioService.getClass());
	    playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
	    startService(playIntent);

	    // Dropping the cached title view makes the next updateSeekBar rewrite the title from the
	    // service, since it sets the title only when titleView is null.
	    titleView = null;

	    // Before the first connection the play intent doubles as the bind intent, and
	    // bindRequested stops onStart from binding again; once bound, the seek bar refreshes at
	    // once.
	    if (!serviceBound) {
		bindRequested = true;
		bindService(playIntent, audioConnection,
			Context.BIND_AUTO_CREATE);
	    } else {
		updateSeekBar();
	    }
	}
    }

    /**
     * Updates the elapsed-time text, looking the view up on first use; does nothing in layouts
     * without it.
     */
    final void setCurrentTime(String positionText) {
	if (currentTimeView == null) {
	    currentTimeView = (TextView) findViewById(R.id.time_current);
	}
	if (currentTimeView != null) {
	    currentTimeView.setText(positionText);
	}
    }

    private void setTotalTime(String runningTimeText) {
	if (totalTimeView == null) {
	    totalTimeView = (TextView) findViewById(R.id.time_total);
	}
	if (totalTimeView != null) {
	    totalTimeView.setText(runningTimeText);
	}
    }

    /**
     * Records the title in statusText before touching the view, so the text is saved and compared
     * even when no title view exists.
     */
    final void setTrackTitle(String title) {
	statusText = title;
	if (titleView == null) {
	    titleView = (TextView) findViewById(R.id.track_title);
	}
	if (titleView != null) {
	    titleView.setText(title);
	}
    }

    /**
     * Set when a bind has been issued that may not have connected yet; with serviceBound it keeps
     * onStart and playTrack from binding twice and tells onStop to unbind.
     */
    private boolean bindRequested = false;

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
	String soundTypeName = null;
	switch (soundType) {
	case RingtoneManager.TYPE_RINGTONE:
	    soundTypeName = getString(R.string.ringtone);
	    break;
	case RingtoneManager.TYPE_NOTIFICATION:
	    soundTypeName = getString(R.string.notification_sound);
	    break;
	case RingtoneManager.TYPE_ALARM:
	    soundTypeName = getString(R.string.alarm_sound);
	    break;
	default:
	    throw new IllegalArgumentException("Invalid type: " + soundType);
	}
	return soundTypeName;
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index and item, not a
     * live stream, and for ringtones isPhoneIdle. The first failure shows a toast. Success hands
     * the item, the playlist folder and the type to SetRingtoneService, whose result broadcasts
     * reach SetRingtoneReceiver.
     */
    private void setAsSound(final int index, final int type) {
	String status = Environment.getExternalStorageState();
	if (Environment.MEDIA_MOUNTED.equals(status)) {

	    if (playlist != null) {
		AudioItem audioItem = null;
		if (playlist.isValidIndex(index)) {
		    audioItem = playlist.getItem(index);
		}
		if (audioItem != null) {
		    // check for streaming mode
		    if (audioItem.getType().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
				getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		    } else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
				Toast.LENGTH_LONG).show();
		    } else {
			Intent intent = new Intent(
				this, SetRingtoneService.class);

			intent.putExtra(
				"com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM",
				audioItem);
			intent.putExtra(
				"com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
				playlist.getFolder());
			intent.putExtra(
				"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE",
				type);
			startService(intent);
		    }
		} else {
		    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
	    } else {
		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    }
	} else {
	    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	}
    }

    /**
     * Returns true when there is no telephony service or the phone type is anything but
     * PHONE_TYPE_NONE. It gates both the ringtone context entry and the ringtone branch of
     * setAsSound.
     */
    private boolean isPhoneIdle() {
	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
		Context.TELEPHONY_SERVICE);
	return telephonyManager == null
		|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text for the action-bar share item and the share option. When the service has a
     * track, it uses the service's now-playing text, ignoring the no-track string, and appends the
     * URI of a remote item. Otherwise it formats the local playlist's current item. Empty text
     * falls back to "listening to" with the app name.
     */
    private Intent createShareIntent() {
	String itemTitle = "";
	if (audioService != null && audioService.hasTrack()) {
	    String title = audioService.getNowPlayingText();
	    if (title != null && title.length() > 0
		    && !title.equals(getString(R.string.no_track))) {
		itemTitle = getString(R.string.listening_to, title);
	    }

	    AudioItem nowPlayingItem = audioService.getCurrentItem();
	    if (nowPlayingItem != null) {
		if (nowPlayingItem.isRemote()) {
		    if (itemTitle.length() > 0) {
			itemTitle += " ";
		    }
		    itemTitle += nowPlayingItem.getUri();
		}
	    }
	} else {
	    if (playlist != null) {
		if (playlist.getCurrentIndex() != -1) {
		    AudioItem current = playlist.getCurrentItem();
		    itemTitle = getNowPlayingText(current);
		}
	    }
	}
	if (itemTitle.length() == 0) {
	    itemTitle = getString(R.string.listening_to, ActionBarHelper
		    .getAppName(this, themeIndex));
	}
	Intent i = new Intent(Intent.ACTION_SEND);
	i.setType("text/plain");
	i.putExtra(Intent.EXTRA_TEXT, itemTitle);
	return i;

    }

    /**
     * The refresh item exists only after onCreateOptionsMenu; before that the request is
     * remembered in progressWhenReady.
     */
    private void showProgress() {
	if (refreshMenuItem != null) {
	    refreshMenuItem
		    .setActionView(R.layout.actionbar_indeterminate_progress);
	    progressWhenReady = false;
	} else {
	    // if it's not actually ready yet, store the request for
	    // when it is ready
	    progressWhenReady = true;
	}
    }

    /**
     * Clears both the spinner and any pending request, so a later menu creation does not show it.
     */
    final void hideProgress() {
	if (refreshMenuItem != null) {
	    refreshMenuItem.setActionView(null);
	}
	progressWhenReady = false;
    }

    /**
     * True only when a service is bound, a playlist is loaded and the service's playlist matches
     * it; the receivers and controls use this to tell whether the service is handling this
     * screen's list.
     */
    final boolean isPlayingPlaylist() {
	boolean playing = (audioService != null && playlist != null);
	if (playing) {
	    playing = playlist.matches(audioService.getPlaylist());
	}
	return playing;
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
	ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
	if (shuffleIndicator != null) {
	    switch (playlistMode) {
	    case SHUFFLE:
		shuffleIndicator.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_shuffle_on));
		break;
	    case SEQUENTIAL:
		shuffleIndicator.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_shuffle_off));
		break;
	    default:
		shuffleIndicator.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_shuffle_off));
		break;
	    }
	}
    }

    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
	if (playlist != null) {
	    playlist.setPlaylistMode(playlistMode);
	    if (playlistMode == PlaylistMode.SHUFFLE) {
		playlist.shuffle();
	    }
	}

	// The local playlist is reshuffled each time SHUFFLE is chosen. The service's copy also gets
	// the mode, and it is reshuffled only when there is no local playlist or its order differs
	// from the local one's, so a service copy that already shares the local order is left as is.
	Playlist servicePlaylist = null;
	if (audioService != null) {
	    servicePlaylist = audioService.getPlaylist();
	}

	if (servicePlaylist != null) {
	    servicePlaylist.setPlaylistMode(playlistMode);

	    if (playlistMode == PlaylistMode.SHUFFLE) {
		boolean mustShuffle = false;
		if (playlist != null) {
		    if (!servicePlaylist.hasSameOrder(playlist)) {
			mustShuffle = true;
		    }
		} else {
		    mustShuffle = true;
		}
		if (mustShuffle) {
		    servicePlaylist.shuffle();
		}
	    }
	}
	updateShuffleIndicator(playlistMode);

	// store shuffle mode to shared preferences
	SharedPreferences prefs = getSharedPreferences(
		"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
	// The mode is stored under PLAYLIST_MODE in the AudioActivity preferences, which
	// getPlaylistMode reads first.
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		editor.putString("PLAYLIST_MODE", playlistMode.name());
		editor.commit();
	    }
	}

	// Menu selections pass null and so change the mode without a toast.
	if (message != null && message.length() > 0) {
	    showToast(message);
	}
    }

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
     * Applies the mode to the service and to the local playlist separately, skipping whichever is
     * absent, then stores it under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
	if (audioService != null) {
	    audioService.setRepeatMode(repeatMode);
	}
	if (playlist != null) {
	    playlist.setRepeatMode(repeatMode);
	}

	updateRepeatIndicator(repeatMode);

	// store repeat mode to shared preferences
	SharedPreferences prefs = getSharedPreferences(
		"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		editor.putString("REPEAT_MODE", repeatMode.name());
		editor.commit();
	    }
	}

	if (message != null && message.length() > 0) {
	    showToast(message);
	}
    }

    void updateModeIndicators() {
	updateShuffleIndicator(getPlaylistMode());
	updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Preferences win, and a missing key yields OFF. Enum.valueOf never returns null and throws
     * IllegalArgumentException on an unknown stored name, so the playlist and service fallbacks
     * run only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
	RepeatMode repeatMode = null;
	SharedPreferences prefs = getSharedPreferences(
		"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
	if (prefs != null) {
	    repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
		    RepeatMode.OFF.name()));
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
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
	PlaylistMode playlistMode = null;
	SharedPreferences prefs = getSharedPreferences(
		"com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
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

    /**
     * playing=true shows pause only if the service holds this screen's playlist; otherwise play
     * shows. When both buttons exist, exactly one is visible. For example, playing=true while the
     * service holds a different list leaves play visible.
     */
    void updatePlayPauseButtons(boolean playing) {
	boolean isPlaying = false;
	if (playing) {
	    isPlaying = isPlayingPlaylist();
	}
	if (playButton == null) {
	    playButton = (ImageButton) findViewById(R.id.play);
	}
	if (playButton != null) {
	    if (isPlaying) {
		playButton.setVisibility(View.GONE);
	    } else {
		playButton.setVisibility(View.VISIBLE);
	    }
	}
	if (pauseButton == null) {
	    pauseButton = (ImageButton) findViewById(R.id.pause);
	}
	if (pauseButton != null) {
	    if (isPlaying) {
		pauseButton.setVisibility(View.VISIBLE);
	    } else {
		pauseButton.setVisibility(View.GONE);
	    }
	}
    }

    /**
     * Acts only once the time view is known, and leaves that view visible after the ticker stops.
     */
    void stopTicker() {
	if (progressTicker != null && currentTimeView != null) {
	    progressTicker.stop();
	    currentTimeView.setVisibility(View.VISIBLE);
	}
    }

    void startTicker() {
	if (progressTicker != null) {
	    progressTicker.start();
	}
    }

    /**
     * Zeroes the bar and the elapsed time without touching the maximum or the total time.
     */
    void resetSeekBar() {
	if (seekBar == null) {
	    seekBar = (SeekBar) findViewById(R.id.seekbar);
	}
	if (seekBar != null) {
	    seekBar.setProgress(0);
	}
	setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again, because onStop nulls it. With the service on this
     * playlist, the bar is enabled and synced to the service's duration and position, and a
     * position of -1 shows as 0:00. While the service is playing, progressUpdater is posted for
     * one second later. Otherwise the bar is disabled. A new listener replaces the old one on each
     * call.
     */
    final void updateSeekBar() {
	seekBar = (SeekBar) findViewById(R.id.seekbar);
	if (seekBar != null) {
	    if (audioService != null && isPlayingPlaylist()) {
		seekBar.setEnabled(true);
		if (audioService.hasTrack()) {
		    seekBar.setMax(audioService.getDuration());
		    if (titleView == null) {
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
		    if (audioService.isPlaying()) {
			seekBar.postDelayed(progressUpdater, 1000L);
		    }
		} else {
		    seekBar.setProgress(0);
		}
		seekBar.setOnSeekBarChangeListener(new Audio122632SeekBarListener(this));
		updatePlayPauseButtons(audioService.isPlaying());
	    } else {
		seekBar.setEnabled(false);
	    }
	}
    }

    /**
     * Fills the fields of dialog 2. With stream metadata that is not the LoadedTrack.empty()
     * instance (compared by reference), a non-empty song title goes two line breaks under the item
     * title. A five-line block then lists online status, current and unique listeners, peak,
     * maximum and bitrate, and a status of 0 reads as offline. Artist, album and year are always
     * cleared, so onPrepareDialog hides those rows.
     */
    void setTrackInfo(AudioItem item, LoadedTrack shoutcastInfo) {
	if (shoutcastInfo != null && shoutcastInfo != LoadedTrack.empty()) {
	    String lineSeparator = System.getProperty("line.separator");
	    if (shoutcastInfo.getSongTitle().length() > 0) {
		trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
			+ shoutcastInfo.getSongTitle();
	    } else {
		trackInfoTitle = item.getTitle();
	    }
	    trackInfoShoutcast = new StringBuilder()
		    .append(shoutcastInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
			    : getString(R.string.metadata_status_offline)).append(lineSeparator)
		    .append(getString(R.string.metadata_current_listeners,
			    Integer.valueOf(shoutcastInfo.getCurrentListeners()),
			    Integer.valueOf(shoutcastInfo.getUniqueListeners()))).append(lineSeparator)
		    .append(getString(R.string.metadata_peak_listeners,
			    Integer.valueOf(shoutcastInfo.getPeakListeners()))).append(lineSeparator)
		    .append(getString(R.string.metadata_max_listeners,
			    Integer.valueOf(shoutcastInfo.getMaxListeners()))).append(lineSeparator)
		    .append(getString(R.string.metadata_bitrate,
			    Integer.valueOf(shoutcastInfo.getBitrate())))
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
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * service's cache path for it.
     */
    boolean isCached(String uri) {
	return audioCacheService != null && uri != null && uri.length() > 0
		&& new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the service while keeping its place. If the service holds a list that
     * is not the same as this activity's current playlist, newPlaylist is installed only if it
     * matches that list. The service's current track is then carried over: the old index if it
     * still points at the playing item, otherwise the playing item's index in newPlaylist, found
     * by item and then by URI. For example, if the playing item is at index 3 of the old list and
     * index 5 of the new one, 5 becomes current.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
	if (audioService != null && newPlaylist != null) {
	    Playlist currentPlaylist = audioService.getPlaylist();
	    if (currentPlaylist != null) {
		Playlist.prepareComparison();
		if (!currentPlaylist.isSameAs(playlist)) {
		    if (!currentPlaylist.matches(newPlaylist)) {
			// A service holding a list that newPlaylist does not match keeps it; nothing is set.
			return;
		    }
		    int currentTrackIndex = currentPlaylist.getCurrentIndex();
		    if (currentTrackIndex == -1
			    || !AudioItem.isSame(currentPlaylist.getItem(currentTrackIndex),
				    audioService.getCurrentItem())) {
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
			    currentTrackIndex = newPlaylist.indexOf(currentItem);
			    if (currentTrackIndex == -1) {
				currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
			    }
			} else {
			    currentTrackIndex = -1;
			}
		    }
		    // An index of -1 or one out of range leaves newPlaylist's own current index.
		    if (newPlaylist.isValidIndex(currentTrackIndex)) {
			newPlaylist.setCurrentIndex(currentTrackIndex);
		    }
		}
		newPlaylist.setPlayerState(audioService.getState());
	    }
	    audioService.setPlaylist(newPlaylist);
	    audioService.refresh();
	}
    }

    private boolean shareMenuEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.audio_list);

	// The player controls come from a ViewStub. If inflation yields no view the stub is hidden,
	// and a title colour that fails to parse is ignored.
	ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
	if (viewStub != null) {
	    viewStub.setLayoutResource(R.layout.music_controls);
	    viewStub.setInflatedId(View.NO_ID);
	    View playerView = viewStub.inflate();
	    if (playerView == null) {
		viewStub.setVisibility(View.GONE);
	    } else {
		TextView titleText = (TextView) playerView
			.findViewById(R.id.track_title);
		if (titleText != null) {
		    try {
			titleText.setTextColor(ColorParser
				.parseColor("#bebebe"));
		    } catch (IllegalArgumentException e) {
		    }
		}
	    }
	}

	// Each control is wired to onClick only if the layout contains it.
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

	ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
	if (prevButton != null) {
	    prevButton.setOnClickListener(this);
	}

	ImageButton nextButton = (ImageButton) findViewById(R.id.next);
	if (nextButton != null) {
	    nextButton.setOnClickListener(this);
	}

	View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
	if (shuffleIndicatorBox != null) {
	    shuffleIndicatorBox.setOnClickListener(this);
	}

	View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
	if (repeatIndicatorBox != null) {
	    repeatIndicatorBox.setOnClickListener(this);
	}

	if (themeIndex == -1) {
	    themeIndex = ActionBarHelper.getThemeId(this);
	}

	ActionBar actionBar = getSupportActionBar();

	if (actionBar != null) {
	    ActionBarHelper.setupActionBar(actionBar, false, listThemeHelper
		    .shouldUseHomeAsUp(this, "list"));

	    ActionBarHelper.applyTheme(this, actionBar, themeIndex);
	}

	ListView lv = getListView();
	registerForContextMenu(lv);


	backgroundImage = (ImageView) findViewById(R.id.background_image);
	if (backgroundImage != null) {
	    ImageLoader.loadImage(backgroundImage, getResources(),
		    R.drawable.audio122632_background_image);
	}

	View frosting = findViewById(R.id.background_frosting);
	if (frosting != null) {
	    frosting.setBackgroundColor(0x7F333333);
	}

	boolean fetchMetadata = false;

	// Restores the track-info and title state saved by onSaveInstanceState; fetchMetadata is true
	// when a fetch was pending or the info dialog was open.
	if (savedInstanceState != null) {
	    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    lastBadHtml = savedInstanceState.getString("LastBad7Html");
	    
	    String logMessage = "got mLastBad7Html: " + lastBadHtml;

	    pendingItem = (AudioItem) savedInstanceState
		    .getParcelable("GettingTrackInfo");
	    fetchMetadata = pendingItem != null || showingTrackInfo;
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

	    progressWhenReady = savedInstanceState
		    .getBoolean("StartProgressWhenActionReady");
	    needRefreshAction = savedInstanceState
		    .getBoolean("NeedRefreshAction");
	    playlistExpandable = savedInstanceState
		    .getBoolean("PlaylistIsExpandable");
	}
	// pendingResume starts false on every creation, so the auto-play in bindListView does nothing
	// unless something sets it.
	pendingResume = false;

	// If the manager is already loading or expanding, no new load is started. On a fresh start
	// expandability is recomputed, and a running expansion shows the spinner.
	boolean playlistManagerActive = Audio122632_PlaylistManager
		.isLoadingOrExpanding(this);

	if (!playlistManagerActive) {

	    playlistExpandable = Playlist.isExpandable(this,
		    R.array.Audio122632_track_types,
		    R.array.Audio122632_track_files);

	    if (playlistExpandable) {
		// this will cause the action bar and options menu to be
		// updated and present the Refresh button
		needRefreshAction = true;

		long maxAge = 0l;
		// 86,400,000 ms is 24 × 60 × 60 × 1000; the max age drops to 0 when the info dialog was
		// open or a fetch was pending before recreation.
		if (!showingTrackInfo && !fetchMetadata) {
		    maxAge = 24 * 60 * 60 * 1000l; // 1 day
		}
		loadPlaylist(maxAge);
	    } else {
		// load the playlist
		playlist = new PlaylistBuilder(this)
			.setName("Audio122632/playlist_576087_608504_122632")
			.addTracks(
				this,
				R.array.Audio122632_track_files,
				R.array.Audio122632_track_titles,
				R.array.Audio122632_track_descriptions,
				R.array.Audio122632_track_types)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName()).build();
		// Without expansion, the playlist is built at once from the resource arrays with the
		// stored modes, then bound.
		bindListView(lv);
	    }
	} else {
	    if (savedInstanceState == null)
	    {
		playlistExpandable = Playlist.isExpandable(this,
			R.array.Audio122632_track_types,
			R.array.Audio122632_track_files);
		needRefreshAction = playlistExpandable;
	    }
	    if (Audio122632_PlaylistManager.isExpanding(this)) {
		showProgress();
	    }
	}

	// Volume keys adjust the music stream while this screen is in front.
	setVolumeControlStream(AudioManager.STREAM_MUSIC);

	AdManager.showBanner(this,
		(LinearLayout) findViewById(R.id.contentLayout));

	ThemeHelper.apply(this);

	Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
		.getDefaultDisplay();
	if (display != null) {
	    lastRotation = display.getRotation();
	}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
	    ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, view, menuInfo);
	// The menu item id carries the raw adapter position, and onContextItemSelected adds listOffset
	// back. Nothing is added for an invalid index, and the track-info entry is added only when the
	// item exists.
	AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
	int clickedPosition = adapterMenuInfo.position + listOffset;

	if (playlist != null && playlist.isValidIndex(clickedPosition)) {
	    AudioItem audioItem = playlist.getItem(clickedPosition);
	    if (audioItem != null) {
		menu.setHeaderTitle(audioItem.getTitle());
		menu.add(6, adapterMenuInfo.position, 0,
			R.string.audio_context_menu_track_info);
	    } else {
		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    }

	    // The ringtone entry also requires isPhoneIdle, the same check setAsSound applies.
	    if (configRingtone && isPhoneIdle()) {
		menu.add(1, adapterMenuInfo.position, 0,
			R.string.audio_context_menu_ringtone);
	    }
	    if (configNotificationSound) {
		menu.add(2, adapterMenuInfo.position, 0,
			R.string.audio_context_menu_notification_sound);
	    }
	    if (configAlarmSound) {
		menu.add(3, adapterMenuInfo.position, 0,
			R.string.audio_context_menu_alarm_sound);
	    }
	    if (configShare) {
		menu.add(4, adapterMenuInfo.position, 0,
			R.string.audio_context_menu_share);
	    }
	}
    }

    @Override
    protected Dialog onCreateDialog(int which) {
	Dialog dialog;
	// 0 is the about dialog; 2 is the track-info dialog, whose inflated view is kept in
	// trackInfoView for onPrepareDialog; 3 is the indeterminate progress shown while info loads.
	switch (which) {
	case 0: {
	    dialog = AboutDialogFactory.createAboutDialog(this);
	}
	break;

	case 2: {
	    LayoutInflater inflater = LayoutInflater.from(this);
	    trackInfoView = inflater
		    .inflate(R.layout.audio_track_info, null);
	    dialog = new AlertDialog.Builder(this)
		    .setTitle(R.string.track_info_dialog_title).setView(
			    trackInfoView).setPositiveButton(
			    android.R.string.ok, new Audio122632OkListener(this))
		    .setOnCancelListener(new Audio122632CancelListener(this)).create();
	}
	break;

	case 3: {
	    ProgressDialog d = new ProgressDialog(this);
	    dialog = d;
	    d.setMessage(getString(R.string.getting_track_info));
	    d.setIndeterminate(true);
	    d.setOnCancelListener(new Audio122632ProgressCancelListener(this));
	}
	break;

	default:
	    dialog = super.onCreateDialog(which);
	}

	return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getSupportMenuInflater();
	inflater.inflate(R.menu.audio_list_options_menu, menu);

	// The share intent is built once here, so it reflects the track at the time the menu was
	// created.
	if (shareMenuEnabled) {
	    MenuItem shareItem = menu.findItem(R.id.share);
	    if (shareItem != null) {
		ShareActionProvider shareProvider = (ShareActionProvider) shareItem
			.getActionProvider();
		if (shareProvider != null) {
		    shareProvider.setShareHistoryFileName("share_history.xml");
		    shareProvider.setShareIntent(createShareIntent());
		}
	    }
	} else {
	    menu.removeItem(R.id.share);
	}

	inflater.inflate(R.menu.default_options_menu, menu);
	// The refresh item is kept only when needRefreshAction is set; a spinner requested earlier is
	// shown now that the item exists.
	if (needRefreshAction) {
	    refreshMenuItem = menu.findItem(R.id.refresh);

	    if (progressWhenReady) {
		showProgress();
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
	// Stops the ticker and cancels any info fetch; dropping the drawables releases the background
	// image.
	if (progressTicker != null) {
		progressTicker.stop();
	}
	AudioService mas = audioService;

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
    protected void onListItemClick(ListView lv, View targetView,
	    int clickedPosition, long id) {
	// Row plus listOffset gives the playlist index; negative results are ignored.
	int position = listOffset + clickedPosition;

	if (position >= 0) {
	    playTrack(position);
	}

	super.onListItemClick(lv, targetView, clickedPosition, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = false;
	switch (item.getItemId()) {
	case R.id.stop:
	    if (audioService != null) {
		Intent stopIntent = new Intent(audioService
			.getStopAction(), null, this, audioService.getClass());
		startService(stopIntent);
	    }
	    handled = true;
	    break;
	case R.id.refresh:
	    // The list position is saved first, so the rebinding after expansion returns to the same
	    // scroll place.
	    saveListPosition();
	    expandPlaylist();
	    handled = true;
	    break;
	case R.id.share:
	    startActivity(createShareIntent());
	    handled = true;
	    break;
	// The shuffle cases leave handled false, so the item is still passed to ActionBarHelper and
	// the superclass.
	case R.id.shuffle_mode_on:
	    setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    break;
	case R.id.shuffle_mode_off:
	    setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    break;
	// Repeat items count as handled only when a playlist exists.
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
		AudioService service = audioService;
	    }
	    Toast.makeText(this, R.string.no_current_track,
		    Toast.LENGTH_LONG).show();
	    handled = true;
	    break;
	default:
	    break;
	}
	// Unhandled items go to ActionBarHelper first, then to the superclass.
	if (!handled) {
	    if (ActionBarHelper.handleOptionsItem(this, item)) {
		handled = true;
	    } else {
		handled |= super.onOptionsItemSelected(item);
	    }
	}
	return handled;
    }

    @Override
    protected void onPause() {
	AdManager.onActivityPaused(this);
	super.onPause();
	// Saving here lets bindListView restore the scroll place after the playlist is rebound.
	saveListPosition();
	configChanging = false;
    }
    
    @Override
    protected void onPrepareDialog(int which, Dialog dialog) {
	super.onPrepareDialog(which, dialog);

	// For dialog 2, each optional field shows its heading, divider and text only when non-empty
	// and hides all three otherwise; the title always shows, with a placeholder when it is empty.
	if (which == 2) {
	    if (showingTrackInfo && trackInfoView != null) {
		View view;
		TextView textView;

		// title will always be set
		textView = (TextView) trackInfoView.findViewById(R.id.title_text);
		if (textView != null) {
		    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			textView.setText(trackInfoTitle);
		    } else {
			textView.setText(getString(R.string.track_has_no_title));
		    }
		}

		// hide values that aren't set
		view = trackInfoView.findViewById(R.id.artist_heading);
		View artistLine = trackInfoView.findViewById(R.id.artist_line);
		textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
		if (trackInfoArtist != null
			&& trackInfoArtist.length() > 0) {
		    if (view != null) {
			view.setVisibility(View.VISIBLE);
		    }
		    if (artistLine != null) {
			artistLine.setVisibility(View.VISIBLE);
		    }
		    if (textView != null) {
			textView.setText(trackInfoArtist);
			textView.setVisibility(View.VISIBLE);
		    }
		} else {
		    if (view != null) {
			view.setVisibility(View.GONE);
		    }
		    if (artistLine != null) {
			artistLine.setVisibility(View.GONE);
		    }
		    if (textView != null) {
			textView.setVisibility(View.GONE);
		    }
		}

		view = trackInfoView.findViewById(R.id.album_heading);
		View albumLine = trackInfoView.findViewById(R.id.album_line);
		textView = (TextView) trackInfoView.findViewById(R.id.album_text);
		if (trackInfoAlbum != null
			&& trackInfoAlbum.length() > 0) {
		    if (view != null) {
			view.setVisibility(View.VISIBLE);
		    }
		    if (albumLine != null) {
			albumLine.setVisibility(View.VISIBLE);
		    }
		    if (textView != null) {
			textView.setText(trackInfoAlbum);
			textView.setVisibility(View.VISIBLE);
		    }
		} else {
		    if (view != null) {
			view.setVisibility(View.GONE);
		    }
		    if (albumLine != null) {
			albumLine.setVisibility(View.GONE);
		    }
		    if (textView != null) {
			textView.setVisibility(View.GONE);
		    }
		}

		view = trackInfoView.findViewById(R.id.year_heading);
		View yearLine = trackInfoView.findViewById(R.id.year_line);
		textView = (TextView) trackInfoView.findViewById(R.id.year_text);
		if (trackInfoYear != null
			&& trackInfoYear.length() > 0) {
		    if (view != null) {
			view.setVisibility(View.VISIBLE);
		    }
		    if (yearLine != null) {
			yearLine.setVisibility(View.VISIBLE);
		    }
		    if (textView != null) {
			textView.setText(trackInfoYear);
			textView.setVisibility(View.VISIBLE);
		    }
		} else {
		    if (view != null) {
			view.setVisibility(View.GONE);
		    }
		    if (yearLine != null) {
			yearLine.setVisibility(View.GONE);
		    }
		    if (textView != null) {
			textView.setVisibility(View.GONE);
		    }
		}

		view = trackInfoView.findViewById(R.id.shoutcast_heading);
		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		if (trackInfoShoutcast != null
			&& trackInfoShoutcast.length() > 0) {
		    if (view != null) {
			view.setVisibility(View.VISIBLE);
		    }
		    if (shoutcastLine != null) {
			shoutcastLine.setVisibility(View.VISIBLE);
		    }
		    if (textView != null) {
			textView.setText(trackInfoShoutcast);
			textView.setVisibility(View.VISIBLE);
		    }
		} else {
		    if (view != null) {
			view.setVisibility(View.GONE);
		    }
		    if (shoutcastLine != null) {
			shoutcastLine.setVisibility(View.GONE);
		    }
		    if (textView != null) {
			textView.setVisibility(View.GONE);
		    }
		}

		view = trackInfoView.findViewById(R.id.description_heading);
		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
		textView = (TextView) trackInfoView.findViewById(R.id.description_text);
		if (trackInfoDescription != null
			&& trackInfoDescription.length() > 0) {
		    if (view != null) {
			view.setVisibility(View.VISIBLE);
		    }
		    if (descriptionLine != null) {
			descriptionLine.setVisibility(View.VISIBLE);
		    }
		    if (textView != null) {
			textView.setText(trackInfoDescription);
			textView.setVisibility(View.VISIBLE);
			// The scroll is posted so it runs after the new text has been laid out.
			final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
			    scroll.post(new ScrollToEndRunnable3(Audio122632.this, scroll));
			}
		    }
		} else {
		    if (view != null) {
			view.setVisibility(View.GONE);
		    }
		    if (descriptionLine != null) {
			descriptionLine.setVisibility(View.GONE);
		    }
		    if (textView != null) {
			textView.setVisibility(View.GONE);
		    }
		}
	    }
	} else if (which == 3) {
	    // Dialog 3 starts the fetch for pendingItem. Live streams use MetadataTask unless
	    // hasChangedHtml is false, in which case empty info is shown at once; other items use
	    // AssetInfoTask or StreamInfoTask with a callback. The running task is kept in infoTask so
	    // onDestroy can cancel it.
	    AudioItem item = pendingItem;
	    if (item != null) {
		if (item.getType().isLiveStream()) {
		    pendingItem = item;
		    String uriString = item.getUri();
		    if (hasChangedHtml(uriString)) {
			MetadataCallback5 callback = new MetadataCallback5(this, item);
			MetadataTask task = new MetadataTask(callback);
			infoTask = task;
			task.execute(new String[] {uriString});
		    } else {
			showTrackInfo(item, LoadedTrack.empty());
		    }
		} else {
		    pendingItem = item;
		    TrackInfoCallback17 callback = new TrackInfoCallback17(this, item);
		    if (item.isAsset()) {
			AssetInfoTask task = new AssetInfoTask(callback);
			infoTask = task;
			try {
			    String path = item.getUri();
			    // Asset paths get a non-empty playlist folder as prefix; for example, folder
			    // "audio" and URI "a.mp3" open "audio/a.mp3".
			    String assetFolder = playlist != null ? playlist.getFolder() : null;
			    if (assetFolder != null && !"".equals(assetFolder)) {
				path = assetFolder + "/" + path;
			    }
			    AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
			    task.execute(new AssetFileDescriptor[] {assetFileDescriptor});
			} catch (IOException e) {
			    // If the asset cannot be opened, the fetch state is cleared and the error is
			    // reported through a posted runnable.
			    e.printStackTrace();
			    infoTask = null;
			    pendingItem = null;
			    if (handler != null) {
				handler.post(new InfoErrorRunnable2(this, item));
			    }
			}
		    } else { // its not an asset
			StreamInfoTask task = new StreamInfoTask(callback);
			infoTask = task;
			task.execute(new String[] {item.getUri()});
		    }
		}
	    } else {
		// With no pending item, a posted runnable reports the missing item.
		if (handler != null) {
		    handler.post(new Audio122632NoItemRunnable(this));
		}
	    }
	}
    }

    /**
     * False for a null URI or one equal to lastBadHtml; true otherwise.
     */
    boolean hasChangedHtml(String uriString) {
	boolean changed = uriString != null;
	if (changed) {
	    if (uriString.equals(lastBadHtml)) {
		changed = false;
	    }
	}
	return changed;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	MenuItem menuItem;
	SubMenu subMenu;
	// Checks the sub-menu entries that match the stored modes; a repeat mode not listed falls back
	// to the off entry.
	menuItem = menu.findItem(R.id.shuffle_mode);
	if (menuItem != null) {
	    subMenu = menuItem.getSubMenu();
	    if (subMenu != null) {
		menuItem = subMenu
			.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
				: R.id.shuffle_mode_on);
		if (menuItem != null) {
		    menuItem.setChecked(true);
		}
	    }
	}

	menuItem = menu.findItem(R.id.repeat_mode);
	if (menuItem != null) {
	    subMenu = menuItem.getSubMenu();
	    if (subMenu != null) {
		RepeatMode repeatMode = getRepeatMode();
		int menuItemId;
		switch (repeatMode) {
		case OFF:
		    menuItemId = R.id.repeat_mode_off;
		    break;
		case ONE_TRACK:
		    menuItemId = R.id.repeat_mode_single;
		    break;
		case ALL_TRACKS:
		    menuItemId = R.id.repeat_mode_all;
		    break;
		default:
		    menuItemId = R.id.repeat_mode_off;
		}
		menuItem = subMenu.findItem(menuItemId);
		if (menuItem != null) {
		    menuItem.setChecked(true);
		}
	    }
	}
	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
	super.onRestart();
	// Only expandable playlists refresh here: an EXPANDED status runs the expansion again and
	// SAVED reloads with a one-day max age; other statuses do nothing.
	if (playlistExpandable) {
	    AdManager.isAdsEnabled();
	    PlaylistStatus status = Audio122632_PlaylistManager.getStatus(this);
	    if (status == PlaylistStatus.EXPANDED) {
		expandPlaylist();
	    } else if (status == PlaylistStatus.SAVED) {
		loadPlaylist(24 * 60 * 60 * 1000l); // 1 day
	    }
	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	// Kept until onResume, which applies it to the list once.
	listState = savedInstanceState.getParcelable("listState");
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

    @Override
    public Object onRetainNonConfigurationInstance() {
	// Marks a configuration change in progress; onPause clears the flag.
	configChanging = true;
	return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	listState = getListView().onSaveInstanceState();
	outState.putParcelable("listState", listState);
	// Keys match those read back in onCreate. The dialog's scroll position is written only while
	// the dialog is showing.
	if (pendingItem != null) {
	    outState.putParcelable("GettingTrackInfo", pendingItem);
	}
	outState.putString("LastBad7Html", lastBadHtml);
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
	outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
	outState.putBoolean("NeedRefreshAction", needRefreshAction);
	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
	super.onStart();
	AdManager.onActivityStarted(this);
	ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
	// The player type is read from podcast preferences on every start.
	sourceType = PodcastPreferences.getPlayerType(this);
	// Binds with a START intent only if no bind is active or pending, so repeated starts do not
	// stack bindings.
	if (!serviceBound && !bindRequested) {
	    bindRequested = true;
	    Intent startIntent = new Intent("com.fennora.faridlatrach.audio.action.START",
		    null, this, AudioService.class);
	    startIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
	    bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
	}

	if (!cacheBound) {
		// cacheBound records the result of bindService, so a failed bind is tried again on the
		// next start and onStop unbinds only what was bound.
		cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	}
	// Each receiver is registered once here and unregistered in onStop, so their handlers run only
	// between onStart and onStop.
	if (audioServiceReceiver == null) {
	    IntentFilter filter = new IntentFilter(
		    "com.fennora.faridlatrach.broadcast.STATE_CHANGED");
	    filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
	    filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
	    filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    audioServiceReceiver = new Audio122632$AudioServiceReceiver(this);
	    if (audioServiceReceiver != null) {
		registerReceiver(audioServiceReceiver, filter);
	    }
	}
	if (setRingtoneReceiver == null) {
	    IntentFilter filter = new IntentFilter(
		    "com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
	    filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    setRingtoneReceiver = new Audio122632$SetRingtoneReceiver(this);
	    if (setRingtoneReceiver != null) {
		registerReceiver(setRingtoneReceiver, filter);
	    }
	}
	if (playlistManagerReceiver == null) {
	    IntentFilter filter = new IntentFilter(
		    "com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    filter.addAction("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    filter.addAction("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    filter.addAction("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    filter.addAction("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.ERROR");
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    playlistManagerReceiver = new Audio122632$PlaylistManagerReceiver(this);
	    if (playlistManagerReceiver != null) {
		registerReceiver(playlistManagerReceiver, filter);
	    }
	}
	// Syncs the seek bar with whatever service state is available at start.
	updateSeekBar();
    }

    @Override
    protected void onStop() {
	super.onStop();
	// Saves the playlist unless the manager is already saving or expanding it.
	if (playlistExpandable && !Audio122632_PlaylistManager.isSavingOrExpanding(this)) {
	    savePlaylist();
	}
	if (metadataTask != null) {
	    metadataTask.cancel(true);
	    metadataTask = null;
	}
	// A bind still pending is unbound too, so bindRequested is reset along with serviceBound.
	if (serviceBound || bindRequested) {
	    unbindService(audioConnection);
	    serviceBound = false;
	    bindRequested = false;
	}

	if (cacheBound) {
		unbindService(cacheConnection);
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
	// View caches are dropped so the next start looks them up again; hideProgress also clears any
	// pending spinner request.
	titleView = null;
	seekBar = null;
	hideProgress();
	AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
	AudioService service = audioService;
    }

    /**
     * Hands a named playlist built with no tracks to the manager through its static setter, then
     * asks the manager service to fill it from the four resource arrays and to save it to the JSON
     * file afterwards. The spinner stays until playlistManagerReceiver sees PLAYLIST_EXPANDED or
     * an ERROR with ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
	Intent expandPlaylistIntent = new Intent(
		"com.fennora.faridlatrach.Audio122632.PlaylistManager.action.EXPAND",
		null, getApplicationContext(), Audio122632_PlaylistManager.class);

	Playlist newPlaylist = new PlaylistBuilder(this).setName(
		"Audio122632/playlist_576087_608504_122632").setLoadMode(
		PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

	if (newPlaylist != null) {
	    Audio122632_PlaylistManager.setCurrentPlaylist(newPlaylist);
	    expandPlaylistIntent.putExtra(
		    "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
		    R.array.Audio122632_track_files);
	    expandPlaylistIntent.putExtra(
		    "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
		    R.array.Audio122632_track_titles);
	    expandPlaylistIntent.putExtra(
		    "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		    R.array.Audio122632_track_descriptions);
	    expandPlaylistIntent.putExtra(
		    "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		    R.array.Audio122632_track_types);
	    expandPlaylistIntent
		    .putExtra(
			    "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
			    "Audio122632_playlist.json");
	    expandPlaylistIntent
		    .putExtra(
			    "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
			    true);
	    startService(expandPlaylistIntent);

	    showProgress();
	} else {
	    Toast.makeText(this, R.string.unable_to_expand_playlist,
		    Toast.LENGTH_LONG).show();
	    bindListView(getListView());
	}
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds. The
     * receiver installs the playlist on PLAYLIST_LOADED and starts an expansion on
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
	Intent loadPlaylistIntent = new Intent(
		"com.fennora.faridlatrach.Audio122632.PlaylistManager.action.LOAD",
		null, this, Audio122632_PlaylistManager.class);
	loadPlaylistIntent.putExtra(
		"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
		"Audio122632_playlist.json");
	loadPlaylistIntent.putExtra(
		"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
		maxAge);
	startService(loadPlaylistIntent);
    }

    private void showToast(String message) {
	if (message != null && message.length() > 0) {
	    // The toast is created once with empty text and then reused, so each message replaces the
	    // text of the same toast.
	    if (toast == null) {
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    }
	    if (toast != null) {
		toast.setText(message);
		toast.show();
	    }
	}
    }

    final void savePlaylist() {
	Intent expandPlaylistIntent = new Intent(
		"com.fennora.faridlatrach.Audio122632.PlaylistManager.action.SAVE",
		null, this, Audio122632_PlaylistManager.class);

	expandPlaylistIntent
		.putExtra(
			"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
			"Audio122632_playlist.json");

	// The playlist must be set on the manager before the SAVE intent is sent, because the intent
	// carries only the file name.
	Audio122632_PlaylistManager.setCurrentPlaylist(playlist);
	startService(expandPlaylistIntent);
    }

    void bindListView(ListView lv) {
	if (lv != null) {
	    // The first call creates the adapter, and later calls swap its playlist. The scroll place
	    // saved by saveListPosition is restored every time, defaulting to the top.
	    if (getListAdapter() == null) {
		setListAdapter(new PlaylistAdapter(this, playlist,
			R.layout.audio_list_row_audio122632));
	    } else {
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
		    adapter.setPlaylist(playlist);
		}
	    }

	    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

	    if (prefs != null) {
		int listIndex = prefs.getInt("listIndex", 0);
		int listTop = prefs.getInt("listTop", 0);
		getListView().setSelectionFromTop(listIndex, listTop);
	    }
	    // pendingResume is used once. It starts track 0 when the service is stopped, or when it is
	    // paused on another list.
	    if (pendingResume && playlist != null && audioService != null) {
		boolean isCurrentPlaylist = playlist.matches(audioService
			.getPlaylist());

		if (audioService.isIdle()
			|| (audioService.isPaused() && !isCurrentPlaylist)) {
		    playTrack(0);
		}
		pendingResume = false;
	    }
	}
    }

    void showTrackInfo(final AudioItem item, final LoadedTrack shoutcastInfo) {
	// Clearing the task and pending item first means onSaveInstanceState no longer records a fetch
	// in progress; the dialog itself is shown by the posted runnable.
	infoTask = null;
	pendingItem = null;
	if (handler != null) {
	    handler.post(new ShowInfoRunnable(this, item, shoutcastInfo));
	}
    }

}
