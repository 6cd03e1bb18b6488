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
 * activity showing one playlist with playback controls; it binds the audio service and registers
 * its broadcast receivers between onStart and onStop
 */
public class Audio123832 extends SherlockListActivity
	implements android.view.View.OnClickListener

{
	// if non-null the service connection has successfully bound to the cache service
	AudioCacheService cacheService;
	// the audio service
	AudioService audioService;

	// home as up navigation
	private static HomeAsUpHelper statsHelper = new HomeAsUpHelper();

	boolean hasPendingUpdate;
	/**
	 * cancelled and cleared in onStop so it does not keep running after the activity stops
	 */
	private CacheSyncTask4 pendingTask;

	/**
	 * null until built from the resources in onCreate or delivered by the playlist manager, so
	 * every user checks it first
	 */
	Playlist playlist;
	PlaylistLoader pendingFetch;
	/**
	 * true when the track resources can be expanded by the playlist manager; this decides whether
	 * the playlist is loaded and expanded asynchronously, saved in onStop and reloaded in
	 * onRestart
	 */
	private boolean playlistExpandable;

	/**
	 * when set, the next refreshList call may start track 0; that call clears it, and onCreate
	 * resets it to false
	 */
	boolean pendingPlaybackSync;
	/**
	 * set in onRetainNonConfigurationInstance and cleared again in onPause
	 */
	private boolean configChanging;
	// stores the selected list position
	private Parcelable listState;
	/**
	 * null until the options menu exists, and also when the refresh item was removed; progress
	 * requests made meanwhile are remembered in showProgressWhenReady
	 */
	private MenuItem refreshItem;
	/**
	 * a progress request made before refreshItem existed; it is saved in the instance state so a
	 * recreated activity still shows the spinner
	 */
	private boolean showProgressWhenReady;
	/**
	 * whether the options menu keeps the refresh item; onCreate sets it only for an expandable
	 * playlist
	 */
	private boolean needRefreshAction;
	/**
	 * true while the track info dialog should be filled in onPrepareDialog; it is saved across
	 * restarts
	 */
	boolean showingTrackInfo;
	/**
	 * added to list positions to turn them into playlist indices
	 */
	private int listOffset;

	// receiver of audio service broadcasts
	private Audio123832$AudioServiceReceiver audioServiceReceiver;
	/**
	 * non-null exactly while registered: created and registered in onStart, unregistered and
	 * nulled in onStop
	 */
	private Audio123832$SetRingtoneReceiver setRingtoneReceiver;
	private Audio123832$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * looked up again by refreshPlaybackControls and nulled in onStop, so the receivers check it
	 * for null before use
	 */
	SeekBar seekBar;

	/**
	 * asks SetRingtoneService to use a playlist track as ringtone, notification or alarm sound;
	 * each failed precondition ends in a long toast instead. type must be one of the three
	 * RingtoneManager types, because the toast paths call getSoundTypeName, which throws for
	 * anything else
	 */
	private void setRingtoneFromItem(
		final int trackIndex,
		final int type
		)
	{
		// if we have external storage
		String state = Environment.getExternalStorageState();
		// the sound needs mounted external storage; read-only media reports a different state and
		// counts as unavailable
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// if we have an active playlist
			if (playlist != null) {
				// if the item is in range
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex): null;
				if (item != null) {
					// if the selected item is not a stream
					AudioSourceType sourceType = item.getType();
					// a live stream has no fixed file that could be used as a sound
					if (!sourceType.isLiveStream()) {
						// if we can set the ringtone or are setting another type
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
							// start the SetRingtoneService, adding the item and folder (could be null) to the intent
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
							// SetRingtoneReceiver listens for the RINGTONE_SET and ERROR
							// broadcasts for this request
							startService(intent);
						}

						// ringtone can't be set
						else {
							// only reached for a ringtone on a device without telephony;
							// notification and alarm sounds pass the check above
							final int message = R.string.unable_to_set_ringtone_on_wifi;
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
					}

					// selected item is a stream
					else {
						String typeName = getSoundTypeName(type);
						String format = getString(R.string.unable_to_set_live_stream, typeName);
						String message = format;
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}

				// item is null
				else {
					final int message = R.string.error_could_not_get_selected_item;
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}

			// no playlist
			else {
				final int message = R.string.error_no_playlist;
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}

		// no external storage
		else {
			// getSoundTypeName throws IllegalArgumentException for a type other than the three
			// RingtoneManager ones
			String format = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			String message = format;
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	static boolean autoStartEnabled = true;
	/**
	 * -1 means not read yet; onCreate fills it from ActionBarHelper on first use
	 */
	int themeId = -1;

	// the type of player to create
	private PlayerType playerType = PlayerType.STREAM;

	// toast for use when navigating (next, previous) the play list
	private Toast toast = null;

	// if true the audio service is bound
	boolean serviceBound = false;

	// if true the audio service is being bound
	private boolean serviceBinding = false;

	/**
	 * feature switches; each one gates both adding the context menu entry in onCreateContextMenu
	 * and acting on it in onContextItemSelected
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	/**
	 * when false, the share action is removed from the options menu
	 */
	private boolean showShareAction = true;

	boolean cacheConnected = false;

	// task for getting track information
	TrackInfoTask2 pendingLoader;
	/**
	 * item whose track info is being fetched; saved in the instance state so onCreate can tell a
	 * fetch was running, and cleared when the result is applied or the activity is destroyed
	 */
	AudioItem pendingItem;
	/**
	 * compared against live stream urls by isNewHtml; a match skips the metadata fetch. Volatile
	 * so a write from another thread is seen by the main thread
	 */
	volatile String lastBad7Html;

	// dialog view and metadata strings
	private View trackInfoView;
	/**
	 * the dialog contents are kept in fields so onSaveInstanceState can carry them across restarts
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * scroll offset of the track info dialog; written in onSaveInstanceState only while the dialog
	 * is shown, otherwise onCreate reads the default 0
	 */
	int trackInfoScrollY;

	// handler for posting track info results to the main thread
	private final Handler mainHandler = new Handler();

	// the rotation value associated with the device's natural orientation
	private int displayRotation = -1;

	// formats the now playing string
	private String describeItem(AudioItem item) {
		// example: title "Song", artist "Band", no album, year "1999" gives "Song (Band, 1999)";
		// if the item has a location the url follows after a space. Without a title only the url
		// is used, and a null item leaves the builder empty
		StringBuilder builder = new StringBuilder();

		// if the current item has been set
		if (item != null) {
			// if we have a valid title
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				// get other fields
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				// whether each is valid
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// if we have any other metadata
				if (hasArtist || hasAlbum || hasYear) {
					// start with the title
					builder.append(title);
					// the parentheses are added only when at least one of artist, album or year is
					// present
					builder.append(" (");

					// if we have the artist
					if (hasArtist) {
						// append it
						builder.append(artist);

						// if we have the album
						if (hasAlbum) {
							// append it
							builder.append(", ");
							builder.append(album);
						}

						// if we have the year
						if (hasYear) {
							// append it
							builder.append(", ");
							builder.append(year);
						}
					}

					// if we have the album
					else if (hasAlbum) {
						// start it
						builder.append(album);

						// if we have the year
						if (hasYear) {
							// append it
							builder.append(", ");
							builder.append(year);
						}
					}

					// if we have the year
					else if (hasYear) {
						// start it
						builder.append(year);
					}

					// close the parentheses
					builder.append(")");
				}

				// no metadata
				else {
					// just add the title
					builder.append(title);
				}

				// if we have the url
				if (item.isRemote()) {
					// append it
					if (builder.length() > 0) {
						builder.append(" ");
					}
					builder.append(item.getUri());
				}
			}

			// no title
			else {
				// just add the url
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					builder.append(item.getUri());
				}
			}
		}

		// a non-empty result is wrapped in the listening_to text; an empty builder gives ""
		String message = (builder.length() > 0) ? getString(R.string.listening_to, builder.toString()) : "";

		return message;
	}

	// starts the playlist manager loading the saved playlist if it is not older than the given age
	private void requestPlaylistLoad(long maxAgeMillisecs) {
		// the manager should not use a saved playlist older than maxAgeMillisecs; onCreate passes
		// 0 while track info is being restored. The outcome arrives as PLAYLIST_LOADED, or as
		// PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver expand the resources instead
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123832.PlaylistManager.action.LOAD", null, this,
			Audio123832_PlaylistManager.class);
		// the same file name is used by expandPlaylist and savePlaylist, so load, expand and save
		// all work on one file
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123832_playlist.json");
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	// returns a name for the given sound type
	private String getSoundTypeName(int type) {
		String typeName = null;

		// only the three RingtoneManager types are accepted; any other value throws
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

	// the total time in the seek bar
	private TextView timeTotal;

	// sets the total time view's display
	private void setTimeTotal(String time) {
		// if needed
		if (timeTotal == null) {
			// locate the view
			timeTotal = (TextView) findViewById(R.id.time_total);
		}

		// if we have the view
		if (timeTotal != null) {
			// update it
			timeTotal.setText(time);
		}
	}

	// the current time in the seek bar
	TextView timeCurrent;

	// sets the current time view's display
	final void setTimeCurrent(String time) {
		// if needed
		if (timeCurrent == null) {
			// locate the view
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}

		// if we have the view
		if (timeCurrent != null) {
			// update it
			timeCurrent.setText(time);
		}
	}

	// initiates playlist expansion; the result arrives through the playlist manager's broadcasts
	final void expandPlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123832.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio123832_PlaylistManager.class);

		// the new playlist carries the modes from the preferences and this class as its owner
		Playlist newPlaylist = new PlaylistBuilder(this).setName("Audio123832/playlist_576087_608504_123832")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName()).build();

		if (newPlaylist != null) {
			// the playlist reaches the manager through this static slot, not through the intent;
			// PlaylistManagerReceiver reads the result back with getCurrentPlaylist
			Audio123832_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123832_track_files);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123832_track_titles);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio123832_track_descriptions);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio123832_track_types);
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123832_playlist.json");
			// asks the manager to write the expanded playlist to the same file that
			// requestPlaylistLoad reads
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			// hidden again on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status
			showProgressIndicator();
		}

		// could not expand playlist
		else {
			String message = getString(R.string.unable_to_expand_playlist);

			Toast.makeText(this, message, Toast.LENGTH_LONG).show();

			// on failure the list is refreshed with the existing playlist, which can still be null
			refreshList(getListView());
		}
	}

	// the title for the current track
	String statusText;

	// the view for the current track title
	private TextView trackTitleView;

	// sets the current track title view's display
	final void setTrackTitle(String title) {
		// save the title
		statusText = title;

		// if needed
		if (trackTitleView == null) {
			// locate the view
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		// if we have the view
		if (trackTitleView != null) {
			// update it
			trackTitleView.setText(title);
		}
	}

	// returns the requested repeat mode
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		// if we have shared preferences
		SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// get the repeat mode (defaulting to off)
			String modeText = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			// valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode
			// constant
			repeatMode = RepeatMode.valueOf(modeText);
		}

		// if the mode is null and we have a playlist, get its repeat mode
		if (repeatMode == null) {
			// only reached when no preferences object came back, since getString supplies OFF as
			// its default
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}

			// fall back to the service' repeat mode
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}

			// fall back to RepeatMode.OFF
			else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	// returns the requested playlist mode
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		// if we have shared preferences
		SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// get the playlist mode (defaulting to sequential)
			String modeText = preferences
				.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			// valueOf throws IllegalArgumentException for a stored name that is not a PlaylistMode
			// constant
			playlistMode = PlaylistMode.valueOf(modeText);
		}

		// if the mode is null and we have a playlist, get its playlist mode
		if (playlistMode == null) {
			// only reached when no preferences object came back, since getString supplies
			// SEQUENTIAL as its default
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}

			// fall back to the service' playlist mode
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}

			// fall back to PlaylistMode.SEQUENTIAL
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	// saves the current list position and playlist state in shared preferences
	private void saveListPosition() {
		// save the list's position
		int listIndex = getListView().getFirstVisiblePosition();
		// the first child's top (0, or negative when that row is partly scrolled off) lets
		// refreshList restore the exact offset with setSelectionFromTop; an empty list has no
		// child and restores to the top
		View firstView = getListView().getChildAt(0);
		int listTop = (firstView == null) ? 0: firstView.getTop();

		// if we have shared preferences
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// getPreferences uses a file private to this activity, separate from the
		// "com.fennora.faridlatrach.AudioActivity" file that holds the modes
		if (preferences != null) {
			// if we have an editor
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// set and commit the position and playlist state
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					PlayerState state = playlist.getPlayerState();
					editor.putString("playerState", state.name());

					int index = playlist.getCurrentIndex();
					editor.putInt("currentTrack", index);
				}

				// commit writes synchronously; this runs from onPause and from the refresh action
				editor.commit();
			}
		}
	}

	// if the audio service is playing the active playlist
	final boolean isPlayingPlaylist() {
		// false when the service, the playlist or the service's playlist is missing; it gates the
		// prev and next buttons and every broadcast AudioServiceReceiver handles
		boolean isUpdating = audioService != null && playlist != null
			&& playlist.isSameAs(audioService.getPlaylist());

		return isUpdating;
	}

	// true unless the device reports that it has no phone radio
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// a missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none
		boolean rc = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		return rc;
	}

	// true if the cache service holds a file for the given uri
	boolean isCached(String uri) {
		// null or empty uris count as not cached; the file check runs on the calling thread
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	// builds an intent for the share menu item
	private Intent buildShareIntent() {
		// set the string for the current item
		String itemString = "";

		// if the audio service has an active track
		if (audioService != null && audioService.hasTrack()) {
			// start with the current text
			String currentText = audioService.getNowPlayingText();
			// the no_track placeholder is not shared, so only real now-playing text is used
			if (currentText != null && currentText.length() > 0
				&& !currentText.equals(getString(R.string.no_track))) {
				// add the metadata to the selected item's string
				itemString = getString(R.string.listening_to, currentText);
			}

			// append the url to the metadata string
			AudioItem item = audioService.getCurrentItem();
			// the url is appended even when no now-playing text was found, and then it is the
			// whole message
			if (item != null && item.isRemote()) {
				if (itemString.length() > 0) {
					itemString += " ";
				}
				itemString += item.getUri();
			}
		}

		// no active service track
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// an index of -1 means the playlist has no current item
			itemString = describeItem(playlist.getCurrentItem());
		}

		// if there is no track
		if (itemString.length() == 0) {
			// last resort, so the shared text is never empty: the activity label inside
			// listening_to
			itemString = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		// create the intent
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, itemString);

		return sendIntent;
	}

	// sets up the track information dialog for the given item
	void applyTrackInfo(AudioItem item, LoadedTrack metadata) {
		// if we have metadata
		if (metadata != null && metadata != LoadedTrack.empty()) {
			// set the title and shoutcast fields
			String nl = System.getProperty("line.separator");

			// append the stream name to the item's title if it's there
			String streamName = metadata.getSongTitle();
			if (streamName.length() > 0) {
				// item must be non-null on every path here. The two line separators leave a blank
				// line between the title and the stream name; an empty stream name leaves just the
				// title
				trackInfoTitle = item.getTitle() + nl + nl + streamName;
			}

			// no stream name
			else {
				// just set the item's title
				trackInfoTitle = item.getTitle();
			}

			int listenerCount, totalCount, peakCount, maxCount, bitRate, statusCode;
			listenerCount = metadata.getCurrentListeners();
			totalCount = metadata.getUniqueListeners();
			peakCount = metadata.getPeakListeners();
			maxCount = metadata.getMaxListeners();
			bitRate = metadata.getBitrate();
			statusCode = metadata.getStatus();

			StringBuilder shoutcastBuilder = new StringBuilder();

			String statusText;
			// any non-zero status code is shown as online, 0 as offline
			if (statusCode != 0) {
				statusText = getString(R.string.metadata_status_online);
			} else {
				statusText = getString(R.string.metadata_status_offline);
			}

			shoutcastBuilder.append(statusText);
			shoutcastBuilder.append(nl);
			String listenerText = getString(R.string.metadata_current_listeners, listenerCount, totalCount);
			shoutcastBuilder.append(listenerText);
			shoutcastBuilder.append(nl);
			String peakText = getString(R.string.metadata_peak_listeners, peakCount);
			shoutcastBuilder.append(peakText);
			shoutcastBuilder.append(nl);
			String maxText = getString(R.string.metadata_max_listeners, maxCount);
			shoutcastBuilder.append(maxText);
			shoutcastBuilder.append(nl);
			String bitRateText = getString(R.string.metadata_bitrate, bitRate);
			shoutcastBuilder.append(bitRateText);

			trackInfoShoutcast = shoutcastBuilder.toString();
		}

		// no metadata
		else {
			// set the title
			trackInfoTitle = item.getTitle();

			// clear the shoutcast fields
			trackInfoShoutcast = "";
		}

		// clear the other fields
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";

		// set the description
		trackInfoDescription = item.getDescription();
	}

	// called to apply the loaded track (within a handler)
	void applyTrackInfoAsync(AudioItem item, LoadedTrack metadata) {
		// clear the pending loader and show the track info
		pendingLoader = null;
		// cleared before the post, so a restart in between will not fetch the item again;
		// mainHandler was created with the activity, so the posted runnable runs on the activity's
		// thread
		pendingItem = null;

		// if we have the main handler
		if (mainHandler != null) {
			// post the track info setup to it
			mainHandler.post(new PlaybackStartRunnable2(this, item, metadata));
		}
	}

	// hands the given playlist to the audio service, carrying over the current track
	// when the service is playing the same content
	void synchronizeServicePlaylist(Playlist newPlaylist) {
		// does nothing when the service or the new playlist is missing
		if (audioService != null && newPlaylist != null) {
			// get the playlist currently held by the service
			Playlist servicePlaylist = audioService.getPlaylist();
			// when the service holds no playlist, the new one is assigned without any index or
			// state carried over
			if (servicePlaylist != null) {
				Playlist.prepareComparison();

				// if the service doesn't already hold this playlist
				if (!servicePlaylist.isSameAs(playlist)) {
					// leave the service alone if it plays other content
					if (!servicePlaylist.matches(newPlaylist)) {
						// the service keeps playing unrelated content: no index or state is
						// carried over and its playlist is not replaced
						return;
					}

					// track index
					int index = servicePlaylist.getCurrentIndex();

					// if the index doesn't point at the service's current item, look the item up
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						// the instance is matched first, then the url, because a reloaded playlist
						// can hold different item objects for the same tracks
						if (currentItem != null) {
							// match the instance first, then the url
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// if the item was found, select it in the new playlist
					if (newPlaylist.isValidIndex(index)) {
						// an item not found (-1) leaves the new playlist's current index unchanged
						newPlaylist.setCurrentIndex(index);
					}
				}

				// apply the service's player state
				newPlaylist.setPlayerState(audioService.getState());
			}

			// assign it to the audio service
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	// update the state of the shuffle indicator
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		// get the indicator
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// set the drawable's Id
			switch (playlistMode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					// assume sequential
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	// sets the playlist mode to the given value, persists it and applies it to the service
	private void setPlaylistMode(PlaylistMode playlistMode, String reason) {
		// if we have a playlist
		if (playlist != null) {
			// set its playlist mode
			playlist.setPlaylistMode(playlistMode);

			// if now in shuffle mode
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// shuffle it
				playlist.shuffle();
			}
		}

		// if the service exists
		Playlist servicePlaylist = audioService == null ? null: audioService.getPlaylist();
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			// skipped when the service holds the same content as the activity's playlist, which
			// was already shuffled above
			if (playlistMode == PlaylistMode.SHUFFLE
				&& (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		// update the indicator
		updateShuffleIndicator(playlistMode);

		// save it to the prefs
		SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
			MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String key = "PLAYLIST_MODE";
				String value = playlistMode.name();
				editor.putString(key, value);

				// stored under the key that getPlaylistMode reads
				editor.commit();
			}
		}

		// if we have a reason to display
		if (reason != null && reason.length() > 0) {
			// menu callers pass null and get no toast; the indicator buttons pass a message
			showToast(reason);
		}
	}

	// update the state of the repeat indicator
	void updateRepeatIndicator(RepeatMode repeatMode) {
		// get the indicator
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			// set the drawable's Id
			switch (repeatMode) {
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
					// assume OFF
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	// sets the repeat mode to the given value, persists it and applies it to the service
	private void setRepeatMode(RepeatMode mode, String reason) {
		// if the service exists
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		// if we have a playlist
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// update the indicator
		updateRepeatIndicator(mode);

		// save it to the prefs
		SharedPreferences preferences = getSharedPreferences("com.fennora.faridlatrach.AudioActivity",
			MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// stored under the key that getRepeatMode reads
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// if we have a reason to display
		if (reason != null && reason.length() > 0) {
			showToast(reason);
		}
	}
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	// shows either the play or the pause button
	void updatePlayPauseButtons(boolean updateService) {
		// with updateService false the play button always shows; with true, pause shows only while
		// the service plays this playlist
		boolean playing = updateService && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// if true the html DOESN'T match lastBad7Html
	boolean isNewHtml(String html) {
		boolean rc = html != null && !html.equals(lastBad7Html);

		return rc;
	}

	/**
	 * selects the index in the playlist and asks the audio service to play it; nothing starts
	 * while the service is not connected
	 */
	void playTrackAt(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (selectedItem != null) {
			// if we have the audio service
			if (audioService != null) {
				// the service gets this playlist before the play intent, so TRACK_INDEX refers to
				// it
				audioService.setPlaylist(playlist);
				audioService.refresh();

				audioService.setAutoPlay(false);

				// start the stream player service and request playback of the selected track
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());

				intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);

				startService(intent);

				// force the view to be looked up again
				trackTitleView = null;

				// if the service isn't bound
				if (!serviceBound) {
					// bind it
					serviceBinding = true;

					// binds with the same play intent; serviceBinding stops onStart from binding a
					// second time while this is pending
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}

				// service is bound
				else {
					refreshPlaybackControls();
				}
			}
		}
	}

	// shows a toast with the given text, creating the toast if necessary
	private void showToast(String text) {
		// if we have a reason to display
		if (text != null && text.length() > 0) {
			// if needed
			if (toast == null) {
				// create the toast
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			// one toast is reused, so quick repeated presses replace its text instead of queueing
			// several toasts
			if (toast != null) {
				// display it
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * bound in onStart or playTrackAt and unbound in onStop
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection11(this);
	private boolean cacheBound = false;
	private ImageView backgroundImage;

	// the time updater
	ProgressTicker2 timeUpdater = new ProgressTicker2(new ButtonBlinkRunnable(this));

	// runnable for updating the current track time
	Runnable progressRunnable = new ProgressUpdateRunnable7(this);

	// fills the list from the active playlist and restores its position
	final void refreshList(ListView listView) {
		// if we have a list view
		if (listView != null) {
			PlaylistAdapter adapter;

			// if the list adapter hasn't be initialized
			if (getListAdapter() == null) {
				// the adapter is created once; later calls only hand it the new playlist, which
				// may be null
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio123832);
				setListAdapter(adapter);
			}

			// list adapter has been initialized; update it
			else {
				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// restore the saved list position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// values written by saveListPosition; the defaults 0 and 0 mean the top of the
				// list
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// if we need to synchronize playback with the playlist
			if (pendingPlaybackSync && playlist != null && audioService != null) {
				// playback restarts from track 0 when the service is idle, or is paused on
				// another playlist; a paused service on this playlist is left alone
				boolean isSame = playlist.isSameAs(audioService.getPlaylist());

				// if the service is idle, or paused on another playlist
				if (audioService.isIdle() || (audioService.isPaused() && !isSame)) {
					// play the first item
					playTrackAt(0);
				}

				// reset the pending sync
				pendingPlaybackSync = false;
			}
		}
	}

	// updates the seek bar, times and buttons from the audio service
	final void refreshPlaybackControls() {
		// get the seek bar
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		// if we found the seek bar
		if (seekBar != null) {
			// if the service is playing the active playlist
			if (audioService != null && isPlayingPlaylist()) {
				// enable it
				seekBar.setEnabled(true);

				// if the service has a track
				if (audioService.hasTrack()) {
					// get the max value
					int max = audioService.getDuration();
					// max and progress both come from the service, so they share its units
					seekBar.setMax(max);

					// get the now playing string for the track
					if (trackTitleView == null) {
						String text = audioService.getNowPlayingText();
						setTrackTitle(text);
					}

					// get the service's seek position
					int position = audioService.getPosition();

					// if the position is known
					if (position != -1) {
						seekBar.setProgress(position);

						// update the current time
						String time = TimeFormatter.format(position);
						setTimeCurrent(time);
					}

					// no position
					else {
						// clear the seek bar progress
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					// update the total time view's time
					int duration = audioService.getDuration();

					// if the duration is known
					if (duration != -1) {
						String time = TimeFormatter.format(duration);
						setTimeTotal(time);
					}

					// the track isn't loaded
					else {
						// clear the time indicator
						setTimeTotal("0:00");
					}

					// if the player's progress is running
					if (audioService.isPlaying()) {
						// schedule the progress updater
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}

				// service has no track
				else {
					// make sure the progress bar is cleared
					seekBar.setProgress(0);
				}

				// assign the seek bar listener
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));

				// show the buttons for the player's state
				updatePlayPauseButtons(audioService.isPlaying());
			}

			// not playing
			else {
				// disabled rather than hidden while nothing or another playlist is playing
				seekBar.setEnabled(false);
			}
		}
	}

	// starts an intent to save the playlist asynchronously
	final void savePlaylist() {
		Intent intent = new Intent("com.fennora.faridlatrach.Audio123832.PlaylistManager.action.SAVE", null, this,
			Audio123832_PlaylistManager.class);

		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123832_playlist.json");
		// the playlist goes through the static slot before the intent is sent, because the intent
		// carries only the file name
		Audio123832_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void hideProgressIndicator() {
		if (refreshItem != null) {
			// clearing the action view brings back the plain refresh icon
			refreshItem.setActionView(null);
		}

		// also drops a deferred request, so onCreateOptionsMenu will not start the spinner later
		showProgressWhenReady = false;
	}

	private void showProgressIndicator() {
		// if the action has been created
		if (refreshItem != null) {
			// start the progress indicator
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		}

		// action hasn't been created
		else {
			// set the flag to start the progress indicator when the action is created
			showProgressWhenReady = true;
		}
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

	@Override
	public void onClick(View view) {
		// if we have the view that triggered it
		if (view != null) {
			// get the Id
			int viewId = view.getId();

			// if it's the play button
			if (viewId == R.id.play) {
				// if the audio service is available
				if (audioService != null) {
					// the service gets this playlist and its pending state cleared before the play
					// request, so it plays this list's current track
					audioService.setPlaylist(playlist);
					audioService.refresh();

					// start playback of the current track
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());

					// with no playlist, index 0 is sent
					int index = (playlist == null) ? 0: playlist.getCurrentIndex();
					intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
					intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}

			// if it's the pause button
			else if (viewId == R.id.pause) {
				// ask the audio service to pause
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
					startService(intent);
				}
			}
			// if it's the stop button
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
					startService(intent);
				}
			}

			// if it's the previous button
			else if (viewId == R.id.prev) {
				// if the service is playing here
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());

					startService(intent);
				}

				// active playlist is not in the service
				else {
					// if we have an active playlist
					if (playlist != null) {
						// step back
						playlist.previous();

						// signal the change to the list
						BaseAdapter list = (BaseAdapter) getListAdapter();
						if (list != null) {
							// only the current index moves; no playback starts while the service
							// is not playing this playlist
							list.notifyDataSetChanged();
						}
					}

					// no playlist
					else {
						final int message = R.string.error_no_playlist;
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
			}

			// if it's the next button
			else if (viewId == R.id.next) {
				// if the service is playing here
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());

					startService(intent);
				}

				// active playlist is not in the service
				else {
					// if we have an active playlist
					if (playlist != null) {
						// advance it
						playlist.next(AdvanceReason.MANUAL);

						// signal the change to the list
						BaseAdapter list = (BaseAdapter) getListAdapter();
						if (list != null) {
							list.notifyDataSetChanged();
						}
					}

					// no playlist
					else {
						final int message = R.string.error_no_playlist;
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
			}

			// if it's the shuffle indicator
			else if (viewId == R.id.indicator_shuffle_box) {
				// get the current playlist mode
				PlaylistMode playlistMode = getPlaylistMode();

				// if shuffle is off
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					// turn it on
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}

				else {
					// turn it off
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}

			// if it's the repeat indicator
			else if (viewId == R.id.indicator_repeat_box) {
				// get the current repeat mode
				RepeatMode repeatMode = getRepeatMode();

				// set the next mode based on the current one (off->one->all->off)
				switch (repeatMode) {
					case OFF:
						// turn on single track loop
						setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						// turn on multi-track loop
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						// turn off looping
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// assume we'll handle it
		boolean rc = true;

		// get the selected track's index
		int trackIndex = menuItem.getItemId();

		// if there is a valid index
		if (trackIndex != -1) {
			// the item id holds the list position (see onCreateContextMenu); adding listOffset
			// turns it into a playlist index, and the group id picks the action
			trackIndex += listOffset;
			switch (menuItem.getGroupId()) {
				// groups 1, 2, 3, 4 and 6 are the ones onCreateContextMenu adds
				case 1:
					// if enabled
					if (ringtoneAllowed) {
						// set the ringtone
						setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					// if enabled
					if (notificationAllowed) {
						// set the notification sound
						setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					// if enabled
					if (alarmAllowed) {
						// set the alarm sound
						setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:
					if (shareAllowed) {
						Intent sendIntent = null;

						// if we have an active playlist
						if (playlist != null) {
							// get the selected item
							AudioItem item = playlist.getItem(trackIndex);

							// if the item could be read
							if (item != null) {
								String itemString = "";

								// set the string for the current item
								itemString = describeItem(item);

								// if there is no item
								if (itemString.length() == 0) {
									itemString = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
								}

								// create the intent
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, itemString);
							}

							// item is null
							else {
								final int message = R.string.error_could_not_get_selected_item;
								Toast.makeText(this, message, Toast.LENGTH_LONG).show();
							}
						}

						// no active playlist
						else {
							final int message = R.string.error_no_playlist;
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}

						// if we have the intent
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;

				case 6:
					// if we have a valid active Playlist
					if (playlist != null) {
						// get the selected item
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							// remember the item and show the progress dialog while its info is fetched
							pendingItem = item;
							// dialog 3 is the progress dialog; onPrepareDialog starts the fetch
							// for pendingItem
							showDialog(3);
						}
					}
					break;

				case 14:
				case 15:
					// start playing the selected track
					playTrackAt(trackIndex);
					break;

				case 17:
					// if the audio service is available
					if (audioService != null) {
						// if the selected index is the active one
						boolean isSameTrack = playlist != null && playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isValidIndex(trackIndex);
						// acts only when the service holds this playlist and the track is playable
						if (isSameTrack) {
							// stop the service
							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
							
							startService(intent);
						}
					}
					break;

				case 18:
					// if the audio service is available
					if (audioService != null && playlist != null) {
						boolean invalidate = false;

						// if the selected index is the active one
						boolean isSameTrack = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isValidIndex(trackIndex);
						if (isSameTrack) {
							// rewind the service
							audioService.refresh();
							audioService.setAutoPlay(false);
							// rewinds the player and stores progress 0 for the track's uri
							audioService.seekTo(0);

							if (cacheService != null) {
								// persist the progress position
								String trackUri = playlist.getItemUri(trackIndex);
								cacheService.setProgress(trackUri, 0);
							}

							invalidate = true;
						}

						else if (cacheService != null) {
							// persist the progress position
							String trackUri = playlist.getItemUri(trackIndex);
							// a track not playing in the service only has its stored progress
							// reset, and only while the cache service is bound
							cacheService.setProgress(trackUri, 0);

							invalidate = true;
						}

						// if we have to invalidate the view
						if (invalidate) {
							// signal the change to the list
							BaseAdapter list = (BaseAdapter) getListAdapter();
							if (list != null) {
								// the rows are redrawn so they show the change
								list.notifyDataSetChanged();
							}
						}
					}
					break;

				case 16:
					// if the audio service is available
					if (audioService != null) {
						// if the selected index is the active one
						boolean isSameTrack = playlist != null && playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isValidIndex(trackIndex);
						if (isSameTrack) {
							// pause the service
							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 11:
					// if we have a valid active Playlist
					if (playlist != null) {
						// get the selected item
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							// as long as we aren't a live stream
							if (item.isCacheable() && !item.getType().isLiveStream()) {
								// if bound to the cache service
								if (cacheService != null) {
									// download and activate the item
									String uri = item.getUri();
									// the third argument is true here and false in group 12,
									// matching the AUTOPLAY extra sent when the cache service is
									// not bound
									cacheService.download(uri, false, true);
								}

								// service not bound
								else {
									// send it the download request
									Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);

									intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
									intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
									// without a binding the same request reaches the cache service
									// as an intent
									startService(intent);
								}
							}
						}
					}
					break;

				case 12:
					// if we have a valid active Playlist
					if (playlist != null) {
						// get the selected item
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							// as long as we aren't a live stream
							if (item.isCacheable() && !item.getType().isLiveStream()) {
								// if bound to the cache service
								if (cacheService != null) {
									// download it
									cacheService.download(item.getUri(), false, false);
								}

								// service not bound
								else {
									// send it the download request
									Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);

									intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
									intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;

				case 13:
					if (playlist != null && cacheService != null) {
						// get the selected item
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							// cancelling needs the bound cache service; without it nothing happens
							cacheService.cancelDownload(item.getUri());
						}
					}
					break;

				case 19:
					// if we have a valid active Playlist
					if (playlist != null) {
						// get the selected item
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							// if bound to the cache service
							if (cacheService != null) {
								// delete it
								cacheService.deleteItem(item.getUri());
							}

							// service not bound
							else {
								// send it the delete request
								Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", item.getUri());
								startService(intent);
							}
						}
					}
					break;

				default:
					// use the base class handling
					rc = super.onContextItemSelected(menuItem);
					break;
			}
		}

		// no index
		else {
			// use the base class handling
			rc = super.onContextItemSelected(menuItem);
		}
		return rc;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// sets up the layout
		setContentView(R.layout.audio_list);

		// an inflated id of -1 (View.NO_ID) keeps the ids from the music_controls layout, so
		// R.id.play and the other controls are still found
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View nowPlayingView = stub.inflate();
			if (nowPlayingView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) nowPlayingView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// a parse failure is ignored and the layout's own color stays
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// get the button panel's buttons
		if (playButton == null) {
			// cached so updatePlayPauseButtons does not have to look the buttons up again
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

		// set the shuffle button click handler
		View shufflePanel = findViewById(R.id.indicator_shuffle_box);
		if (shufflePanel != null) {
			shufflePanel.setOnClickListener(this);
		}

		// set the repeat button click handler
		View repeatPanel = findViewById(R.id.indicator_repeat_box);
		if (repeatPanel != null) {
			repeatPanel.setOnClickListener(this);
		}

		// if needed
		if (themeId == -1) {
			// get the theme
			themeId = ActionBarHelper.getThemeId(this);
		}

		// set up the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
				statsHelper.shouldUseHomeAsUp(this, "list"));

			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// a long press on a row opens the menu built in onCreateContextMenu
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
				R.drawable.audio123832_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875); // semi-transparent dark grey
		}

		// true if track info was being shown or fetched before the restart
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			// restore the track info view state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// a saved pendingItem means a fetch was running when the state was saved; that, or an
			// open dialog, counts as restoring track info
			restoringTrackInfo = pendingItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// get the now playing text
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		pendingPlaybackSync = false;

		// if we aren't loading or expanding a playlist
		boolean isLoadingOrExpanding = Audio123832_PlaylistManager.isLoadingOrExpanding(this);
		// while the manager is already loading or expanding, its broadcast will deliver the
		// playlist, so no new request is made
		if (!isLoadingOrExpanding) {
			// read the resources
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio123832_track_types,
				R.array.Audio123832_track_files);

			// if the playlist is expandable
			if (playlistExpandable) {
				needRefreshAction = true;

				// accept a saved playlist up to a day old unless track info is being restored
				long maxAgeMillisecs = (showingTrackInfo || restoringTrackInfo) ? 0: 86400000L;
				// 86400000 ms is one day; while track info is being restored, 0 is passed as the
				// maximum age
				requestPlaylistLoad(maxAgeMillisecs);
			}

			// refresh the list using the items contained in the resources
			else {
				// configure the playlist
				playlist = new PlaylistBuilder(this).setName("Audio123832/playlist_576087_608504_123832")
					.addTracks(this, R.array.Audio123832_track_files,
						R.array.Audio123832_track_titles, R.array.Audio123832_track_descriptions,
						R.array.Audio123832_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

				// a playlist built straight from the resource arrays is complete here, so the list
				// is filled right away
				refreshList(listView);
			}
		}

		// already loading or expanding
		else {
			// if the saved state was not set
			if (savedInstanceState == null) {
				// after a restart these flags come from the saved state instead
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio123832_track_types,
					R.array.Audio123832_track_files);
				needRefreshAction = playlistExpandable;
			}

			final boolean isExpanding = Audio123832_PlaylistManager.isExpanding(this);
			if (isExpanding) {
				// we'll get updates
				showProgressIndicator();
			}
		}

		// let the volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);

		ThemeHelper.apply(this);

		// get the rotation value associated with the device's natural orientation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
		ContextMenu.ContextMenuInfo menuInfo) {
		// base class handling
		super.onCreateContextMenu(menu, view, menuInfo);

		// get the menu info
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// info.position is stored as the item id, and onContextItemSelected adds listOffset to it,
		// so the offset is applied only once
		int trackIndex = info.position + listOffset;

		// if we have a valid index
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// if the audio item can be read
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// set the header using the item's title
				menu.setHeaderTitle(item.getTitle());

				// these group ids must match the switch in onContextItemSelected; group 6 opens
				// the track info dialog
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}

			// item is null
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// only offer the ringtone on devices with telephony
			if (ringtoneAllowed) {
				if (hasTelephony()) {
					// without telephony the ringtone entry is left out; setRingtoneFromItem
					// refuses it as well
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}

			// add items for setting the notification and alarm sounds
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			// add the item for sharing
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// dialog ids: 0 about, 2 track info, 3 progress while fetching; 2 and 3 must match the
		// showDialog calls and onPrepareDialog
		switch (id) {
			// quick about dialog
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;

			// track info dialog
			case 2:
				// get the dialog view
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
				// views
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(
					trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickDismissListener(this)).setOnCancelListener(
					new DialogCancelDismissListener(this)).create();
				break;

			// progress while getting the track info
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// the share intent is built once here, from the playback state at the time the
					// menu is created
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
	
		inflater.inflate(R.menu.default_options_menu, menu);
	
		// if the refresh action is needed
		if (needRefreshAction) {
			// get the refresh item
			refreshItem = menu.findItem(R.id.refresh);
	
			// start the pending progress indicator
			if (showProgressWhenReady) {
				// a progress request made before the menu existed is honored now that refreshItem
				// is set
				showProgressIndicator();
			}
		}
	
		// doesn't need user refresh
		else {
			// remove the item
			refreshItem = null;
			// refreshItem stays null, so later progress requests are only remembered
			menu.removeItem(R.id.refresh);
		}
	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		if (pendingLoader != null) {
			// cancels a track info fetch started in onPrepareDialog
			pendingLoader.cancel(true);
			pendingLoader = null;
		}

		pendingItem = null;

		this.audioService = null;

		// release the background image
		if (backgroundImage != null) {
			// drops both drawables so the background image is not held by the view
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	// plays the selected track
	@Override
	protected void onListItemClick(
		ListView listView,
		View view,
		int position,
		long id
		) {
		int trackIndex = position + listOffset;

		// negative indices are ignored
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// assume we'll handle it without further processing
		boolean rc = true;

		// get the item's id
		int menuItemId = item.getItemId();
		
		// check for each menu item Id
		switch (menuItemId) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.refresh:
				// the list position is saved first, so refreshList can restore it once the
				// expanded playlist arrives
				saveListPosition();
				expandPlaylist();
				break;
				
			case R.id.share:
				startActivity(buildShareIntent());
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				// returning false lets ActionBarHelper and the base class see the item too
				rc = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				rc = false;
				break;

			case R.id.repeat_mode_off:
				// if the playlist is set
				if (playlist != null) {
					// turn it off
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					rc = false;
				}
				break;

			case R.id.repeat_mode_single:
				// if the playlist is set
				if (playlist != null) {
					// turn it on
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					rc = false;
				}
				break;

			case R.id.repeat_mode_all:
				// if the playlist is set
				if (playlist != null) {
					// turn it on
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					rc = false;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			default:
				// use the base class handling
				rc = false;
				break;
		}

		// ActionBarHelper and then the base class are consulted only when rc is false
		return rc || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();

		// save the current list position
		saveListPosition();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(
		int id,
		Dialog dialog
		) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		// fills the dialog from the trackInfo fields; each optional row is hidden together with
		// its heading and line when its text is empty
		case 2:
			
			// if the data is relevant and the data is available
			if (showingTrackInfo && trackInfoView != null) {
				// populate the views in the info box
				TextView valueView;
				View labelView;
				View borderView;

				// title
				valueView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (valueView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						valueView.setText(trackInfoTitle);
					}

					else {
						String unknownText = getString(R.string.track_has_no_title);
						valueView.setText(unknownText);
					}
				}

				// artist
				labelView = trackInfoView.findViewById(R.id.artist_heading);
				borderView = trackInfoView.findViewById(R.id.artist_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					// show the views
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.VISIBLE);
					}

					if (valueView != null) {
						valueView.setText(trackInfoArtist);
						valueView.setVisibility(View.VISIBLE);
					}
				}

				// remove views
				else {
					// hide the views
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}

				// album
				labelView = trackInfoView.findViewById(R.id.album_heading);
				borderView = trackInfoView.findViewById(R.id.album_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					// show the views
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.VISIBLE);
					}

					if (valueView != null) {
						valueView.setText(trackInfoAlbum);
						valueView.setVisibility(View.VISIBLE);
					}
				}

				// remove views
				else {
					// hide the views
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}

				// year
				labelView = trackInfoView.findViewById(R.id.year_heading);
				borderView = trackInfoView.findViewById(R.id.year_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					// show the views
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.VISIBLE);
					}

					if (valueView != null) {
						valueView.setText(trackInfoYear);
						valueView.setVisibility(View.VISIBLE);
					}
				}

				// remove views
				else {
					// hide the views
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}

				// shoutcast
				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				borderView = trackInfoView.findViewById(R.id.shoutcast_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					// show the views
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.VISIBLE);
					}

					if (valueView != null) {
						valueView.setText(trackInfoShoutcast);
						valueView.setVisibility(View.VISIBLE);
					}
				}

				// remove views
				else {
					// hide the views
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}

				// description
				labelView = trackInfoView.findViewById(R.id.description_heading);
				borderView = trackInfoView.findViewById(R.id.description_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					// show the views
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.VISIBLE);
					}

					if (valueView != null) {
						valueView.setText(trackInfoDescription);
						valueView.setVisibility(View.VISIBLE);

						// restore the scroll position
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// posted so the scroll runs after the text has been laid out
							scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
						}
					}
				}

				// remove views
				else {
					// hide the views
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (borderView != null) {
						borderView.setVisibility(View.GONE);
					}

					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
			}
			break;
			
		// the fetch for pendingItem starts each time the progress dialog is shown
		case 3:
			// if we have a pending item
			AudioItem item = pendingItem;

			// a null pendingItem posts the error runnable instead of fetching
			if (item != null) {
				AudioSourceType sourceType = item.getType();

				// if it's a live stream
				if (sourceType.isLiveStream()) {
					// if the url differs from the last bad html
					if (isNewHtml(item.getUri())) {
						pendingItem = item;

						// a url equal to lastBad7Html skips this fetch and shows empty info
						MetadataTask metadataTask = new MetadataTask(new PlayerErrorListener(this, item));
						pendingLoader = metadataTask;
						metadataTask.execute(item.getUri());
					}

					// otherwise
					else {
						// apply the default (unknown) data
						applyTrackInfoAsync(item, LoadedTrack.empty());
					}
				}

				// non-stream item
				else {
					pendingItem = item;

					// asynchronously apply the track info
					TrackInfoCallback7 callback = new TrackInfoCallback7(this, item);

					// if it's an internal asset
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						pendingLoader = task;

						try {
							String fileName = item.getUri();
							// asset paths are relative to the playlist folder when one is set
							String folder = (playlist == null) ? null: playlist.getFolder();
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							// openFd fails for compressed assets, which lands in the IOException
							// branch
							AssetFileDescriptor afd = this.getAssets().openFd(fileName);

							task.execute(afd);
						}

						catch (IOException e) {
							e.printStackTrace();

							// apply the default (unknown) data
							pendingLoader = null;
							// cleared here because the fetch never started
							pendingItem = null;

							// if we have the main handler
							if (mainHandler != null) {
								// post the track info setup to it
								mainHandler.post(new TrackInfoRunnable3(this, item));
							}
						}
					}

					// otherwise read the track information from the url
					else {
						StreamInfoTask task = new StreamInfoTask(callback);
						pendingLoader = task;
						task.execute(item.getUri());
					}
				}
			}

			// no pending item
			else {
				// if we have the main handler
				if (mainHandler != null) {
					// post the track info setup to it
					mainHandler.post(new TrackInfoErrorRunnable8(this));
				}
			}
			
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			final SubMenu shuffleMenu = shuffleModeItem.getSubMenu();
			if (shuffleMenu != null) {
				int menuItemId = R.id.shuffle_mode_on;
				PlaylistMode shuffleMode = getPlaylistMode();
				// any mode other than SEQUENTIAL checks the shuffle-on item
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					menuItemId = R.id.shuffle_mode_off;
				}
	
				final MenuItem shuffleItem = shuffleMenu.findItem(menuItemId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
	
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			final SubMenu repeatMenu = repeatModeItem.getSubMenu();
			if (repeatMenu != null) {
				int menuItemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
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
						// assume off
						menuItemId = R.id.repeat_mode_off;
						break;
				}
	
				final MenuItem repeatItem = repeatMenu.findItem(menuItemId);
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

		// if the playlist can be expanded
		if (playlistExpandable) {
			AdManager.isAdsEnabled();

			// get the playlist manager status
			PlaylistStatus status = Audio123832_PlaylistManager.getStatus(this);
			// EXPANDED expands again and SAVED reloads with a one-day limit; other statuses leave
			// the playlist as it is
			if (status == PlaylistStatus.EXPANDED) {
				// expand it again
				expandPlaylist();
			}

			else if (status == PlaylistStatus.SAVED) {
				// load the saved file
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// kept until onResume, which applies it once and clears it
		super.onRestoreInstanceState(savedInstanceState);

		// get the scroll state
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// set the list's scroll state
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);

			// clear the saved state
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// set the reconfiguring flag
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the scroll state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// save the item whose track info is being fetched
		if (pendingItem != null) {
			// saved only while a fetch is pending; onCreate uses its presence to tell that track
			// info is being restored
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBad7Html);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// read only while the dialog is shown; otherwise the key is left out and onCreate
				// falls back to 0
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

		outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// serviceBinding blocks a second bind while one is pending; onStop resets both flags
		if (!serviceBound && !serviceBinding) {
			// bind it
			serviceBinding = true;

			Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this,
				AudioService.class);

			intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// receivers are created once per start; onStop unregisters and nulls them, so the next
		// onStart registers them again
		if (audioServiceReceiver == null) {
			// audio service state change receiver
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
			filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// register the receiver
			audioServiceReceiver = new Audio123832$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			// ringtone set receiver
			IntentFilter mSetRingtoneFilter = new IntentFilter(
				"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
			mSetRingtoneFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
			mSetRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// register the receiver
			setRingtoneReceiver = new Audio123832$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, mSetRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			// playlist manager receiver
			IntentFilter filter = new IntentFilter(
				"com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// register the receiver
			playlistManagerReceiver = new Audio123832$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// refresh the playback controls
		refreshPlaybackControls();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// if we have a playlist that can be expanded
		// and we aren't currently saving it
		if (playlistExpandable && !Audio123832_PlaylistManager.isSavingOrExpanding(this)) {
			// save the playlist so it will start out in the same state when
			// the activity is recreated
			savePlaylist();
		}

		// cancel the pending task
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// release the service binding
		if (serviceBound || serviceBinding) {
			// an established or pending binding is released; serviceBinding is cleared along with it
			unbindService(audioConnection);

			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}

		// release audio receiver
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// release the ringtone receiver
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		// release the playlist manager receiver
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// force the view to be re-read when the activity is started
		trackTitleView = null;

		// forces it to be reinstantiated
		seekBar = null;

		// clear the progress indicator
		hideProgressIndicator();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
