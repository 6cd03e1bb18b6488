/*
 * Shows a fixed audio playlist in a list screen, controls a bound playback service and a bound
 * cache service, and offers actions on each track through a context menu. onCreate either builds
 * the playlist straight from resource arrays or, when the list is expandable, asks
 * Audio123715_PlaylistManager to load or expand it; PlaylistManagerReceiver then installs the
 * result in mPlaylist, syncs it into the audio service and refreshes the adapter. onStart binds
 * both services and registers three receivers, and onStop saves, unbinds and unregisters them, so
 * the service fields can be null between calls and the code checks them before use. Shuffle and
 * repeat modes are stored in one shared-preferences file and applied to both the screen's playlist
 * and the service's. Track info is fetched through a progress dialog whose prepare step starts a
 * background task, and results return through postTrackInfo on the main-thread handler.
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
import android.content.SharedPreferences.Editor;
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

public class Audio123715 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared by every instance of this screen; onCreate uses it only to decide, under the key
     * "list", whether the action bar shows the home-as-up affordance.
     */
    private static HomeAsUpHelper sAdHelper = new HomeAsUpHelper();
    
	/**
	 * Ids passed to showDialog; onCreateDialog builds the dialog for each id once and
	 * onPrepareDialog refills it every time it is shown.
	 */
	static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * -1 means the theme is not resolved yet; onCreate fills it once and it is then used for
     * action bar theming and as input when looking up the app name for share text.
     */
    int mThemeId = -1;
    
	private ImageView mBackgroundImage;
	/**
	 * The screen's own copy of the playlist. It is replaced wholesale when the playlist manager
	 * reports a load or an expansion, and it is compared with the service's playlist through
	 * matches() to decide whether the service is playing this screen's list.
	 */
	Playlist mPlaylist;
	/**
	 * Consumed by updateList: it is cleared there only once both the playlist and the audio
	 * service are available, so an early call leaves the request pending.
	 */
	boolean mPendingAutoPlay;
	static boolean sFirstRun = true;
	boolean mHasOverlay = false;
	/**
	 * True while the track info dialog is meant to be showing; onPrepareDialog fills the view only
	 * when it is set, and it is saved so a recreated screen restores the dialog.
	 */
	boolean mShowingTrackInfo;
	/**
	 * Inflated in onCreateDialog for the track info dialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position from it.
	 */
	private View mTrackInfoView;
	/**
	 * These strings feed the track info dialog; a null or empty value hides the heading, divider
	 * and text of that section.
	 */
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoTitle;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType mStreamMode = PlayerType.STREAM;
	/**
	 * ListView scroll state captured in onSaveInstanceState, handed back by
	 * onRestoreInstanceState, applied once in onResume and then cleared so a later resume does not
	 * jump back.
	 */
	private Parcelable mListState;

    /**
     * Mirrors the text last set on the track title view, even when the view is missing, so it
     * survives recreation and receivers can compare it with the no_track string.
     */
    String mStatusText;
	private TextView mTrackTitleView;
	SeekBar mSeekBar;
	TextView mTimeCurrent;
	private TextView mTimeTotal;
    /**
     * One toast is reused so quick repeated toggles replace the message instead of stacking
     * several toasts.
     */
    private Toast mToast = null;
    
    /**
     * True when the track resource arrays describe a playlist that the manager has to expand. It
     * enables the refresh action, the save in onStop and the reload in onRestart.
     */
    private boolean mPlaylistExpandable;
	
	/**
	 * The item whose details are being fetched. It is saved as "GettingTrackInfo" so a recreated
	 * screen can resume the fetch, and it is cleared when results arrive.
	 */
	AudioItem mPendingItem;
	/**
	 * The running info task; onDestroy cancels it so a finished fetch does not reach a destroyed
	 * screen.
	 */
	TrackInfoTask2 mPendingTask;
	TrackInfoTask2 mPendingSource;
	
	/**
	 * Play and pause are never visible together; updatePlayPauseButtons shows exactly one of them.
	 */
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	
	/**
	 * The refresh action item. It is null until the options menu exists or when the menu removed
	 * it, and in that case spinner requests are held in mShowProgress.
	 */
	private MenuItem mRefreshItem;
	/**
	 * Started when the service reports Paused and stopped on Preparing, Stopped and Playing;
	 * stopping also makes the current-time view visible again.
	 */
	ProgressTicker2 mProgressTicker = new ProgressTicker2(new BlinkRunnable31(this));
    
	/**
	 * Both service references can be null at any moment around binding; onStop clears
	 * mCacheService and onDestroy clears mAudioService.
	 */
	AudioCacheService mCacheService;
    AudioService mAudioService;
    /**
     * mBindRequested is set as soon as bindService is called, so onStart and playTrack do not bind
     * twice before the connection reports back; onStop resets both flags.
     */
    boolean mServiceBound = false;
	private boolean mBindRequested = false;
    private AudioServiceReceiver mAudioReceiver;
    private PlaylistManagerReceiver mPlaylistReceiver;
	boolean mCacheConnected;
    private SetRingtoneReceiver mRingtoneReceiver;

    /**
     * These flags gate the context menu entries, their handlers and the share action provider;
     * each starts out true.
     */
    private boolean mShowRingtoneOption = true;
    private boolean mShowNotificationOption = true;
    private boolean mShowAlarmOption = true;
    private boolean mShowShareOption = true;
    private boolean mShowShareAction = true;
    
    /**
     * Added to list positions to turn them into playlist indices. It starts at 0, so a list
     * position equals the playlist index, for example row 3 maps to track 3.
     */
    private int mTrackOffset;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateRefreshTask2 mLoadTask;
	/**
	 * The last URI for which stream metadata was fetched; hasNewHtml compares against it. Being
	 * volatile, a write from any thread is visible on the main thread. It is saved under
	 * "LastBad7Html".
	 */
	volatile String mLastHtml;
	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu honours
	 * it once the item is created. It is saved as "StartProgressWhenActionReady".
	 */
	private boolean mShowProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
	 */
	private boolean mNeedRefreshAction;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean mConfigChanging;
	/**
	 * Scroll offset of the track info dialog, saved while the dialog shows and restored in
	 * onCreate.
	 */
	int mInfoScrollY;
	/**
	 * Created with the activity, so it is tied to the main thread's looper and anything posted to
	 * it runs on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int mDisplayRotation = -1;
	
	private ServiceConnection mPlayerConnection = new AudioServiceConnection13(this);
	
    private ServiceConnection mPlaylistConnection = new CacheServiceConnection38(this);
    /**
     * Holds the boolean returned by bindService, so a failed bind leaves it false and onStop does
     * not unbind.
     */
    private boolean mCacheBound = false;

	/**
	 * This builds "title (album, artist, year)" with missing parts left out. For example, title
	 * "T", album "A" and year "Y" give "T (A, Y)". Remote items add a space and the URI. A blank
	 * title falls back to the URI, and a null item to "". A non-empty result is wrapped in the
	 * listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
	    String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying += " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasArtist) {
                        nowPlaying += artist;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                nowPlaying = item.getUri();
                if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        // An empty result stays empty instead of being formatted, so callers can detect it and
        // substitute the app name.
        nowPlaying = (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";

        return nowPlaying;
	}
	
	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, not a
	 * live stream, and for ringtones a telephony-capable device. Only when every check passes is
	 * SetRingtoneService started with the item, the playlist folder and the ringtone type; each
	 * failure shows its own toast.
	 */
	private void setAsSound(int position, int type) {
	    String storageState = Environment.getExternalStorageState();
        // The storage check comes first and formats its message through ringtoneTypeName, so a
        // type other than the three RingtoneManager constants throws here.
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
            return;
        }

        if (mPlaylist != null) {
            AudioItem item = null;
            // An out-of-range position leaves item null, which leads to the "could not get
            // selected item" toast.
            if (mPlaylist.isValidIndex(position)) {
                item = mPlaylist.getItem(position);
            }
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                        Toast.LENGTH_LONG).show();
                } else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                    setRingtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER",
                        mPlaylist.getFolder());
                    setRingtoneIntent.putExtra("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(setRingtoneIntent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * maxAge is in milliseconds and tells the manager how old a saved playlist may be before it is
	 * ignored; callers pass 0 or one day. The answer arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED in PlaylistManagerReceiver, and the latter triggers expandPlaylist.
	 */
	private void requestPlaylistLoad(long maxAge) {
        Intent playlistIntent = new Intent("com.fennora.faridlatrach.Audio123715.PlaylistManager.action.LOAD", null,
            this, Audio123715_PlaylistManager.class);
        playlistIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123715_playlist.json");
        playlistIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(playlistIntent);
	}
	
	/**
	 * The adapter is created on the first call only; later calls swap the playlist into the
	 * existing adapter so the ListView keeps its adapter object.
	 */
	private void updateList(ListView list) {
	    if (list == null) {
	        return;
	    }
	    
		if (getListAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(Audio123715.this, mPlaylist, R.layout.audio_list_row_audio123715);
			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(mPlaylist);
			}
		}

        // Restores the scroll saved by savePosition; with no saved values both default to 0, which
        // places the first row at the top.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
        }
        
		if (mPendingAutoPlay) {
			if ((mPlaylist != null) && (mAudioService != null)) {
                // Computed before any playback starts, so it reflects whether the paused service
                // holds this screen's list.
                boolean ownPlaylist = mPlaylist.matches(mAudioService.getPlaylist());
                boolean autoPlay = false;
                // An idle service always starts track 0. A paused one starts only when it is not
                // paused on this list, so coming back to the screen does not restart a list that
                // is paused.
                if (mAudioService.isIdle()) {
                    autoPlay = true;
                } else if (mAudioService.isPaused()) {
                    autoPlay = !ownPlaylist;
                }
                if (autoPlay) {
                    playTrack(0);
                }
    			mPendingAutoPlay = false;
			}
		}
	}

	/*
	 * Fills the track info fields from the item and, for live streams, from the
	 * loaded stream statistics.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack details) {
	    // LoadedTrack.empty() is compared by reference as the "no statistics" marker. When a live
	    // song title is present it goes under the item title after a blank line, for example "T"
	    // and song "S" give "T", two line breaks, then "S".
	    if ((details != null) && (details != LoadedTrack.empty())) {
	        String newline = System.getProperty("line.separator");
	        if (details.getSongTitle().length() > 0) {
	            mTrackInfoTitle = item.getTitle() + newline + newline + details.getSongTitle();
	        } else {
	            mTrackInfoTitle = item.getTitle();
	        }
	        // A non-zero status counts as online. The block lists status, current and unique
	        // listeners, peak, maximum and bitrate, one per line.
	        mTrackInfoShoutcast = new StringBuilder()
	                .append(details.getStatus() != 0 ? getString(R.string.metadata_status_online)
	                        : getString(R.string.metadata_status_offline)).append(newline)
	                .append(getString(R.string.metadata_current_listeners,
	                        Integer.valueOf(details.getCurrentListeners()),
	                        Integer.valueOf(details.getUniqueListeners()))).append(newline)
	                .append(getString(R.string.metadata_peak_listeners,
	                        Integer.valueOf(details.getPeakListeners()))).append(newline)
	                .append(getString(R.string.metadata_max_listeners,
	                        Integer.valueOf(details.getMaxListeners()))).append(newline)
	                .append(getString(R.string.metadata_bitrate, Integer.valueOf(details.getBitrate())))
	                .toString();
	    } else {
	        mTrackInfoTitle = item.getTitle();
	        mTrackInfoShoutcast = "";
	    }
	    // Artist, album and year are cleared on every call, so the dialog hides those sections for
	    // any track.
	    mTrackInfoArtist = "";
	    mTrackInfoAlbum = "";
	    mTrackInfoYear = "";
	    mTrackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending fields first so onSaveInstanceState no longer stores the item as in
	 * flight, then posts so the dialog update runs on the main thread whichever thread this is
	 * called from.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack details) {
        mPendingTask = null;
        mPendingItem = null;
        if (mHandler != null) {
            mHandler.post(new PlayTrackRunnable9(this, item, details));
        }
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * The screen's playlist gets the mode first and is reshuffled for SHUFFLE. The service's
	 * playlist gets the same mode but is reshuffled only when hasSameOrder says its order differs
	 * from the screen's, so the service plays in the order the list shows. The mode name is then
	 * committed under "PLAYLIST_MODE", where getPlaylistMode reads it.
	 */
	private void setShuffleMode(PlaylistMode mode, String status) {
        if (mPlaylist != null) {
            mPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                mPlaylist.shuffle();
            }
        }
        Playlist serviceList = null;
		if (mAudioService != null) {
			serviceList = mAudioService.getPlaylist();
		}
		if (serviceList != null) {
		    serviceList.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (mPlaylist != null) {
                    if (serviceList.hasSameOrder(mPlaylist) == false) {
                        serviceList.shuffle();
                    }
                } else {
                    serviceList.shuffle();
                }
            }
		}
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so an immediate getPlaylistMode or getRepeatMode
				// call already sees the new value.
				editor.commit();
			}
		}

		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (mode) {
			case OFF:
				repeatView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Applied to the service, then to the screen's playlist, then to the indicator, and finally
	 * committed under "REPEAT_MODE" for getRepeatMode; a null or empty status skips the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String status) {
		if (mAudioService != null) {
			mAudioService.setRepeatMode(mode);
		}
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}

	/**
	 * Pause is shown only when the service is playing and its playlist matches this screen's; for
	 * example, when the service is playing another list, the play button stays visible here.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
	    boolean isPlayingOwnList = isPlaying;
	    if (isPlayingOwnList) {
	        isPlayingOwnList = isPlayingOwnPlaylist();
		}
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			if (isPlayingOwnList) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			if (isPlayingOwnList) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache file for it
	 * exists on disk.
	 */
	boolean isCached(String uri) {
	    return ((mCacheService != null) && (uri != null) && (uri.length() > 0)
	            && new File(mCacheService.getCacheFilePath(uri)).exists());
	}
	
    /**
     * Compares a stream URI with the one last fetched; null gives false, so a missing URI is never
     * fetched.
     */
    boolean hasNewHtml(String html) {
        return ((html != null) && (!html.equals(mLastHtml)));
    }

	/**
	 * Marks the index as current, reads the item through the adapter, which must already be
	 * installed by updateList, and then hands the whole playlist to the service with auto-play off
	 * before sending the play action with the index. Clearing mTrackTitleView makes updateProgress
	 * look the view up again and refill the title from the service.
	 */
	void playTrack(int index) {
	    if (mPlaylist != null) {
	        mPlaylist.setCurrentIndex(index);
	    }
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if ((item != null) && (mAudioService != null)) {
		    mAudioService.setPlaylist(mPlaylist);
		    mAudioService.refresh();
            mAudioService.setAutoPlay(false);
            Intent svcIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
            svcIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", index);
            startService(svcIntent);
            mTrackTitleView = null;
    		
    		// With no binding yet, the play intent also serves as the bind intent; once bound,
    		// progress is refreshed straight away instead of waiting for the connection.
    		if (!mServiceBound) {
    			mBindRequested = true;
    			bindService(svcIntent, mPlayerConnection, BIND_AUTO_CREATE);
    		} else {
    			updateProgress();
    		}
		}
	}

	/*
	 * Hands the loaded playlist to the audio service, keeping the service's current
	 * track selected when it is playing the same list.
	 */
	private void syncServicePlaylist(Playlist playlist) {
	    if ((mAudioService != null) && (playlist != null)) {
	        Playlist serviceList = mAudioService.getPlaylist();
	        if (serviceList != null) {
	            // Runs before any isSameAs or matches comparison below.
	            Playlist.prepareComparison();
	            // When the service already holds this very list, no index search is needed;
	            // otherwise a playlist that does not match the service's leaves the service
	            // untouched.
	            if (!serviceList.isSameAs(mPlaylist)) {
	                if (!serviceList.matches(playlist)) {
	                    return;
	                }
                    /*
                     * If playing the same list, try to find a match in the
                     * new playlist for the track that is currently playing,
                     * and select it if found.
                     */
	                int index = serviceList.getCurrentIndex();
	                // A search runs when the service has no current index or its current slot no
	                // longer holds the item being played.
	                if ((index == -1)
	                        || (!AudioItem.isSame(serviceList.getItem(index),
	                            mAudioService.getCurrentItem()))) {
	                    AudioItem currentItem = mAudioService.getCurrentItem();
	                    if (currentItem != null) {
                            /*
                             * Try to find the exact AudioItem object in the new
                             * playlist, else an item with the same URI.
                             */
	                        index = playlist.indexOf(currentItem);
	                        if (index == -1) {
	                            index = playlist.indexOfUri(currentItem.getUri());
	                        }
	                    } else {
	                        index = -1;
	                    }
	                }
	                // isValidIndex rejects -1, so a failed search leaves the new playlist's
	                // current index as it was.
	                if (playlist.isValidIndex(index)) {
	                    playlist.setCurrentIndex(index);
	                }
	            }
	            // Copies the service's player state so the list rows can show which track is
	            // playing or paused.
	            playlist.setPlayerState(mAudioService.getState());
	        }
	        // Reached only when the service has no playlist, already holds this screen's list, or
	        // holds a matching one.
	        mAudioService.setPlaylist(playlist);
	        mAudioService.refresh();
	    }
	}
	
    private void showToast(String status) {
        if ((status != null) && (status.length() > 0)) {
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(status);
                mToast.show();
            }
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        
        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return name;
    }
    
	/**
	 * The view lookup is cached after the first success; onStop does not clear this field, unlike
	 * the title and seek bar.
	 */
	private void setTotalTime(String timeString) {
		if (mTimeTotal == null) {
			mTimeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (mTimeTotal != null) {
			mTimeTotal.setText(timeString);
		}
	}

	final void setCurrentTime(String timeString) {
		if (mTimeCurrent == null) {
			mTimeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (mTimeCurrent != null) {
			mTimeCurrent.setText(timeString);
		}
	}

	/**
	 * Builds an empty named playlist with the stored modes and publishes it through the manager's
	 * static setter, then sends the EXPAND request with the four resource arrays and the file
	 * name, asking the manager to save after expanding. The spinner stays up until
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If build returns null, the current mPlaylist
	 * is redrawn instead.
	 */
	final void expandPlaylist() {
        Intent playlistIntent = new Intent("com.fennora.faridlatrach.Audio123715.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio123715_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setName("Audio123715/playlist_576087_608504_123715")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        if (playlist != null) {
            Audio123715_PlaylistManager.setCurrentPlaylist(playlist);
            playlistIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio123715_track_files);
            playlistIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio123715_track_titles);
            playlistIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio123715_track_descriptions);
            playlistIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio123715_track_types);
            playlistIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
                "Audio123715_playlist.json");
            playlistIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Stores the text before touching the view, so the value is kept for saving even when the view
     * cannot be found.
     */
    final void setTrackTitle(String text) {
        mStatusText = text;
        if (mTrackTitleView == null) {
            mTrackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (mTrackTitleView != null) {
            mTrackTitleView.setText(text);
        }
    }
    
    /**
     * The stored name decides; with no stored value the default OFF name is used. A stored name
     * that is not a constant makes valueOf throw. The playlist, service and OFF fallbacks run only
     * when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeString = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeString);
        }
        if (mode == null) {
            if (mPlaylist != null) {
                mode = mPlaylist.getRepeatMode();
            } else if (mAudioService != null) {
                mode = mAudioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
	
    /**
     * Works like getRepeatMode with "PLAYLIST_MODE" and SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        
        SharedPreferences prefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeString = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(modeString);
        }
        if (mode == null) {
            if (mPlaylist != null) {
                mode = mPlaylist.getPlaylistMode();
            } else if (mAudioService != null) {
                mode = mAudioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the first visible row and its top pixel offset, for example index 12 and top -30 when
     * row 12 is partly scrolled off, so setSelectionFromTop can reproduce the exact scroll. It
     * also stores the player state and current track when a playlist exists.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (mPlaylist != null) {
                    editor.putString("playerState", mPlaylist.getPlayerState().name());
                    editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

	/**
	 * "Own" means the service's playlist matches this screen's; it says nothing about whether
	 * anything is playing.
	 */
	final boolean isPlayingOwnPlaylist() {
	    return ((mAudioService != null) && (mPlaylist != null)
	                && (mPlaylist.matches(mAudioService.getPlaylist())));
    }

	/**
	 * Does nothing until the current-time view has been found.
	 */
	private void stopDownloadTracker() {
	    if ((mProgressTicker != null) && (mTimeCurrent != null)) {
	        mProgressTicker.stop();
	        mTimeCurrent.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
	 * reports a device without a phone radio.
	 */
	private boolean hasTelephony() {
	    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}
	
    /**
     * Share text comes from the service's current track first, skipping the no_track placeholder
     * and adding the URI for remote items; otherwise from the playlist's current item; otherwise
     * it falls back to "listening to" plus the app name. For example, with no service track and no
     * current index the text names the app.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if ((mAudioService != null) && mAudioService.hasTrack()) {
            String nowPlayingText = mAudioService.getNowPlayingText();
            if ((nowPlayingText != null) && (nowPlayingText.length() > 0)
                    && (!nowPlayingText.equals(getString(R.string.no_track)))) {
                nowPlaying = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem item = mAudioService.getCurrentItem();
            if ((item != null) && (item.isRemote())) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if ((mPlaylist != null) && (mPlaylist.getCurrentIndex() != -1)) {
            AudioItem item = mPlaylist.getCurrentItem();
            nowPlaying = buildNowPlayingText(item);
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, mThemeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

	/**
	 * With the refresh item present the spinner layout replaces its icon at once; otherwise the
	 * request is held in mShowProgress until onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
        if (mRefreshItem != null) {
            mRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            mShowProgress = false;
        } else {
            mShowProgress = true;
        }
    }

	private void resetSeekBar() {
	    if (mSeekBar == null) {
	        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
	    }
	    if (mSeekBar != null) {
	        mSeekBar.setProgress(0);
	    }
	    setCurrentTime("0:00");
	}
    
	final void hideRefreshSpinner() {
        if (mRefreshItem != null) {
            mRefreshItem.setActionView(null);
        }
        mShowProgress = false;
    }

	/**
	 * The seek bar is looked up on every call and enabled only when the service plays this
	 * screen's list. Position and duration of -1 show as "0:00". While playing, mProgressUpdater
	 * is posted one second later. The change listener is reattached on every call and the play and
	 * pause buttons are resynced.
	 */
	final void updateProgress() {
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) {
		    if ((mAudioService != null) && isPlayingOwnPlaylist()) {
		        mSeekBar.setEnabled(true);
                if (mAudioService.hasTrack()) {
                    mSeekBar.setMax(mAudioService.getDuration());
    				if (mTrackTitleView == null) {
    					String title = mAudioService.getNowPlayingText();
    					setTrackTitle(title);
    				}
    				int pos = mAudioService.getPosition();
    				if (pos != -1) {
    					mSeekBar.setProgress(pos);
    					setCurrentTime(TimeFormatter.format(pos));
    				} else {
    					mSeekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
    				int duration = mAudioService.getDuration();
    				if (duration != -1) {
    					setTotalTime(TimeFormatter.format(duration));
    				} else {
    					setTotalTime("0:00");
    				}
    				if (mAudioService.isPlaying()) {
    					mSeekBar.postDelayed(mProgressUpdater, 1000);
    				}
    			} else {
    				mSeekBar.setProgress(0);
    			}
                mSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener8(this));
                updatePlayPauseButtons(mAudioService.isPlaying());
		    } else {
		        mSeekBar.setEnabled(false);
            }
		}
	}

	/**
	 * The runnable that updateProgress posts on the seek bar with a one-second delay.
	 */
	Runnable mProgressUpdater = new ProgressUpdateRunnable25(this);

    /**
     * The intent carries only the file name; the playlist itself is handed over through the
     * manager's static setter right before the service is started.
     */
    final void savePlaylist() {
        Intent playlistIntent = new Intent("com.fennora.faridlatrach.Audio123715.PlaylistManager.action.SAVE",
            null, this, Audio123715_PlaylistManager.class);
        playlistIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", "Audio123715_playlist.json");
        Audio123715_PlaylistManager.setCurrentPlaylist(mPlaylist);
        startService(playlistIntent);
	}

    void startDownloadTracker() {
        if (mProgressTicker != null) {
            mProgressTicker.start();
        }
    }

    /**
     * Both indicators are read from preferences, not from the playlist, so they show the stored
     * modes.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, which may finish the screen.
        AdManager.onActivityCheck(this);
        super.onBackPressed();
    }

    /**
     * Play sends the current index, or 0 without a playlist, after giving the service this
     * playlist. Previous and next go through the service only when it plays this screen's list;
     * otherwise they just move the playlist's cursor and redraw the rows. Shuffle toggles between
     * SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each
     * with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (mAudioService != null) {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.refresh();
                    Intent playIntent = new Intent(mAudioService.getPlayAction(), null, this,
                        mAudioService.getClass());
                    playIntent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX",
                        (mPlaylist != null) ? mPlaylist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingOwnPlaylist()) {
                    startService(new Intent(mAudioService.getPreviousAction(), null, this,
                        mAudioService.getClass()));
                } else if (mPlaylist != null) {
                    mPlaylist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingOwnPlaylist()) {
                    startService(new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass()));
                } else if (mPlaylist != null) {
                    mPlaylist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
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

    /**
     * The group id picks the action and the item id holds the row's list position, which the
     * offset turns into a playlist index. An id of -1 and unknown groups go to the superclass, and
     * every handled group returns true even when its checks stop the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int position = mTrackOffset + itemId;
        switch (item.getGroupId()) {
        case 1:
            if (mShowRingtoneOption) {
                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (mShowNotificationOption) {
                setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (mShowAlarmOption) {
                setAsSound(position, RingtoneManager.TYPE_ALARM);
            }
            break;
        case 4:
            if (mShowShareOption) {
                Intent shareIntent = null;
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(position);
                    if (audioItem != null) {
                        String nowPlaying = buildNowPlayingText(audioItem);
                        if (nowPlaying.length() == 0) {
                            nowPlaying = getString(R.string.listening_to,
                                ActionBarHelper.getAppName(this, mThemeId));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            break;
        case 6:
            if (mPlaylist != null) {
                AudioItem audioItem = mPlaylist.getItem(position);
                if (audioItem != null) {
                    audioItem.getType().isLiveStream();
                    mPendingItem = audioItem;
                    // Showing this dialog makes onPrepareDialog start the fetch for mPendingItem.
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            break;
        // Groups 11 and 12 download a cacheable, non-live item, with auto-play on and off
        // respectively; without a bound cache service the request goes out as a DOWNLOAD intent
        // instead.
        case 11:
            if (mPlaylist != null) {
                AudioItem audioItem = mPlaylist.getItem(position);
                if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                    if (mCacheService != null) {
                        mCacheService.download(audioItem.getUri(), false, true);
                    } else {
                        Intent cacheIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                        cacheIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                        startService(cacheIntent);
                    }
                }
            }
            break;
        case 12:
            if (mPlaylist != null) {
                AudioItem audioItem = mPlaylist.getItem(position);
                if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                    if (mCacheService != null) {
                        mCacheService.download(audioItem.getUri(), false, false);
                    } else {
                        Intent cacheIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                        cacheIntent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                        startService(cacheIntent);
                    }
                }
            }
            break;
        // Cancelling needs the bound cache service; there is no intent fallback.
        case 13:
            if ((mPlaylist != null) && (mCacheService != null)) {
                AudioItem audioItem = mPlaylist.getItem(position);
                if (audioItem != null) {
                    mCacheService.cancelDownload(audioItem.getUri());
                }
            }
            break;
        case 14:
            playTrack(position);
            break;
        case 15:
            playTrack(position);
            break;
        // Pause and stop act only when the service holds this list and the row is its current
        // track, so they never affect another list.
        case 16:
            if ((mAudioService != null) && (mPlaylist != null)
                    && mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
                mAudioService.refresh();
                mAudioService.setAutoPlay(false);
                startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
            }
            break;
        case 17:
            if ((mAudioService != null) && (mPlaylist != null)
                    && mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
                mAudioService.refresh();
                mAudioService.setAutoPlay(false);
                startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
            }
            break;
        // Rewinding the current track seeks the service to 0 and resets its cached progress; for
        // any other row only the cached progress is reset, and nothing changes without a cache
        // service.
        case 18:
            if ((mAudioService != null) && (mPlaylist != null)) {
                boolean changed;
                if (mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
                    mAudioService.refresh();
                    mAudioService.setAutoPlay(false);
                    mAudioService.seekTo(0);
                    if (mCacheService != null) {
                        mCacheService.setProgress(mPlaylist.getItemUri(position), 0);
                    }
                    changed = true;
                } else if (mCacheService != null) {
                    mCacheService.setProgress(mPlaylist.getItemUri(position), 0);
                    changed = true;
                } else {
                    changed = false;
                }
                if (changed) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        // Deletes the cached copy through the bound service, or through a DELETE intent when it is
        // not bound.
        case 19:
            if (mPlaylist != null) {
                AudioItem audioItem = mPlaylist.getItem(position);
                if (audioItem != null) {
                    if (mCacheService != null) {
                        mCacheService.deleteItem(audioItem.getUri());
                    } else {
                        Intent cacheIntent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                        startService(cacheIntent);
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflates the playback controls into the stub; setting the inflated id to NO_ID keeps the
        // inflated root's own id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A parse failure keeps the layout's text color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            }
        }

        // The controls must be inflated before these lookups, or the buttons would not be found
        // and would get no listeners.
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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

        if (mThemeId == -1) {
            mThemeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sAdHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, mThemeId);
        }

        // Long-pressing a row calls onCreateContextMenu.
        ListView listView = getListView();
        registerForContextMenu(listView);

        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        if (mBackgroundImage != null) {
            ImageLoader.loadImage(mBackgroundImage, getResources(), R.drawable.audio123715_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo;
        // Restores the dialog, metadata and menu state saved by onSaveInstanceState. A pending
        // item or an open info dialog marks the track info as being restored.
        if (savedInstanceState != null) {
            mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            mLastHtml = savedInstanceState.getString("LastBad7Html");
            mPendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = (mPendingItem != null) || mShowingTrackInfo;
            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            mInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            mStatusText = savedInstanceState.getString("StatusText");
            if (mStatusText != null) {
                setTrackTitle(mStatusText);
            }
            mShowProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Auto-play is cleared on every creation, including after a restore.
        mPendingAutoPlay = false;

        // When the manager is idle, an expandable list is requested from it and anything else is
        // built straight from the resource arrays. When the manager is already busy, only a fresh
        // start recomputes the flags, because a restore already has them, and the spinner is shown
        // if an expansion is running.
        if (!Audio123715_PlaylistManager.isLoadingOrExpanding(this)) {
            mPlaylistExpandable = Playlist.isExpandable(this, R.array.Audio123715_track_types,
                R.array.Audio123715_track_files);
            if (mPlaylistExpandable) {
                mNeedRefreshAction = true;
                // Accept a saved playlist up to a day old unless track info is being restored.
                requestPlaylistLoad((!mShowingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L);
            } else {
                mPlaylist = new PlaylistBuilder(this).setName("Audio123715/playlist_576087_608504_123715")
                    .addTracks(this, R.array.Audio123715_track_files, R.array.Audio123715_track_titles,
                        R.array.Audio123715_track_descriptions, R.array.Audio123715_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                mNeedRefreshAction = mPlaylistExpandable = Playlist.isExpandable(this,
                    R.array.Audio123715_track_types, R.array.Audio123715_track_files);
            }
            if (Audio123715_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        // Reads the current rotation for mDisplayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            mDisplayRotation = display.getRotation();
        }
    }

    /**
     * Each entry stores the row's list position as its item id, and onContextItemSelected adds the
     * offset back. Track info is offered only for a valid row with an item, ringtone only on
     * telephony devices, and the other entries depend on their flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + mTrackOffset;
        if ((mPlaylist != null) && mPlaylist.isValidIndex(position)) {
            AudioItem item = mPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (mShowRingtoneOption && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (mShowNotificationOption) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (mShowAlarmOption) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (mShowShareOption) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Track info uses an inflated view with OK and cancel listeners; the progress dialog is
     * indeterminate and its cancel listener is given the activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                .setView(mTrackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener13(this))
                .setOnCancelListener(new DialogCancelListener13(this)).create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener18(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent when the menu is created, so it reflects the playing
     * track at that moment. The refresh item is kept only when mNeedRefreshAction is set, and a
     * spinner deferred by showRefreshSpinner is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (mShowShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (mNeedRefreshAction) {
            mRefreshItem = menu.findItem(R.id.refresh);
            if (mShowProgress) {
                showRefreshSpinner();
            }
        } else {
            mRefreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info task, stops the ticker, drops the service reference and clears the
     * background image's drawables so the bitmap is not held by the view.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (mPendingTask != null) {
            mPendingTask.cancel(true);
            mPendingTask = null;
        }
        mPendingItem = null;
        if (mProgressTicker != null) {
            mProgressTicker.stop();
        }
        mAudioService = null;
        if (mBackgroundImage != null) {
            mBackgroundImage.setImageDrawable(null);
            mBackgroundImage.setBackgroundDrawable(null);
            mBackgroundImage = null;
        }
    }

    /**
     * Negative indices are ignored; the click then still goes to the superclass.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = mTrackOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Items not handled here fall through to ActionBarHelper and then to the superclass. The
     * shuffle entries change the mode but report false, so they fall through too. Repeat entries
     * count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        case R.id.stop:
            if (mAudioService != null) {
                startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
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
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (mPlaylist != null) {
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
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Saving here keeps the scroll position for updateList even when the screen is destroyed
        // afterwards.
        savePosition();
        mConfigChanging = false;
    }

    /**
     * For track info, each section is shown when its string is non-empty and hidden with its
     * heading and divider otherwise; when a description is shown, a scroll runnable is posted to
     * the scroll view. For the progress dialog, the fetch for mPendingItem starts here, and
     * without a pending item an "unable to get info" runnable is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (mShowingTrackInfo && (mTrackInfoView != null)) {
                TextView titleText = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((mTrackInfoTitle != null) && (mTrackInfoTitle.length() > 0)) {
                        titleText.setText(mTrackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
                View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                if ((mTrackInfoArtist != null) && (mTrackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(mTrackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
                View albumLine = mTrackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                if ((mTrackInfoAlbum != null) && (mTrackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(mTrackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
                View yearLine = mTrackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                if ((mTrackInfoYear != null) && (mTrackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(mTrackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                if ((mTrackInfoShoutcast != null) && (mTrackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(mTrackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) mTrackInfoView.findViewById(R.id.description_text);
                if ((mTrackInfoDescription != null) && (mTrackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(mTrackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable15(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = mPendingItem;
            if (item != null) {
                // A live stream fetches metadata only when its URI differs from the last one
                // fetched; otherwise it goes straight to the dialog with empty details.
                if (item.getType().isLiveStream()) {
                    if (hasNewHtml(item.getUri())) {
                        mPendingItem = item;
                        MetadataTask task = new MetadataTask(new TrackLoadCallback5(this, item));
                        mPendingTask = task;
                        task.execute(new String[] { item.getUri() });
                    } else {
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    mPendingItem = item;
                    TrackInfoCallback25 listener = new TrackInfoCallback25(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        mPendingTask = task;
                        try {
                            String path = item.getUri();
                            String folder = (mPlaylist != null) ? mPlaylist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when it is
                            // non-empty, for example folder "a" and file "b.mp3" open "a/b.mp3".
                            String assetPath = ((folder != null) && !"".equals(folder)) ? folder + "/" + path : path;
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            mPendingTask = null;
                            mPendingItem = null;
                            if (mHandler != null) {
                                mHandler.post(new ShowTrackInfoRunnable7(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        mPendingTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else if (mHandler != null) {
                mHandler.post(new UnableToGetInfoRunnable6(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; an unknown repeat
     * mode checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId;
                switch (mode) {
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                default:
                    itemId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen re-expands an expanded list or reloads a saved one that is at
        // most a day old; other statuses change nothing.
        if (mPlaylistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123715_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and dropped so the next resume does not reapply it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mListState != null) {
            getListView().onRestoreInstanceState(mListState);
            mListState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the mark.
        mConfigChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is stored both in the bundle and in the field. The pending item and the
        // scroll offset are written only when present or showing, and all track info strings and
        // menu flags are written every time.
        mListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", mListState);
        if (mPendingItem != null) {
            outState.putParcelable("GettingTrackInfo", mPendingItem);
        }
        outState.putString("LastBad7Html", mLastHtml);
        outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
        if (mShowingTrackInfo && (mTrackInfoView != null)) {
            View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                mInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", mInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", mTrackInfoTitle);
        outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        outState.putString("TrackInfoArtist", mTrackInfoArtist);
        outState.putString("TrackInfoYear", mTrackInfoYear);
        outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        outState.putString("TrackInfoDescription", mTrackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", mShowProgress);
        outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
        outState.putString("StatusText", mStatusText);
    }

    /**
     * Binds the audio service only when no binding exists or is pending, using the START action
     * with player type 0. The cache bind keeps bindService's result, and each receiver is
     * registered only when its field is null. updateProgress runs last, so a service that is
     * already connected shows its state at once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), mThemeId);
        mStreamMode = PodcastPreferences.getPlayerType(this);
        if (!mServiceBound && !mBindRequested) {
            mBindRequested = true;
            Intent bindIntent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, mPlayerConnection, BIND_AUTO_CREATE);
        }

        if (!mCacheBound) {
            mCacheBound = bindService(new Intent(this, AudioCacheService.class), mPlaylistConnection, BIND_AUTO_CREATE);
        }
        if (mAudioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mAudioReceiver = new AudioServiceReceiver(this);
            if (mAudioReceiver != null) {
                registerReceiver(mAudioReceiver, filter);
            }
        }
        if (mRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mRingtoneReceiver = new SetRingtoneReceiver(this);
            if (mRingtoneReceiver != null) {
                registerReceiver(mRingtoneReceiver, filter);
            }
        }
        if (mPlaylistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylistReceiver = new PlaylistManagerReceiver(this);
            if (mPlaylistReceiver != null) {
                registerReceiver(mPlaylistReceiver, filter);
            }
        }
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the expandable playlist unless the manager is already saving or expanding it.
        if (mPlaylistExpandable && !Audio123715_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        // A completed or pending binding is unbound; both flags are reset so the next onStart binds
        // again.
        if (mServiceBound || mBindRequested) {
            unbindService(mPlayerConnection);
            mServiceBound = false;
            mBindRequested = false;
        }

        if (mCacheBound) {
            unbindService(mPlaylistConnection);
            mCacheBound = false;
            mCacheService = null;
        }
        if (mAudioReceiver != null) {
            unregisterReceiver(mAudioReceiver);
            mAudioReceiver = null;
        }
        if (mRingtoneReceiver != null) {
            unregisterReceiver(mRingtoneReceiver);
            mRingtoneReceiver = null;
        }
        if (mPlaylistReceiver != null) {
            unregisterReceiver(mPlaylistReceiver);
            mPlaylistReceiver = null;
        }
        // Cleared so the next start looks the views up again; the spinner is hidden because the
        // menu item can change while the screen is stopped.
        mTrackTitleView = null;
        mSeekBar = null;
        hideRefreshSpinner();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio123715 mActivity;
        
        @Override
        public void onReceive(Context context, Intent intent) {
        }
        
    }
    
    /**
     * Every broadcast is ignored unless the service is playing this screen's list. State changes
     * update the title, buttons, seek bar and ticker and then redraw the rows. Position changes
     * move the seek bar, text changes replace the title, and errors show the message in the title.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio123715 mActivity;
        
        public AudioServiceReceiver(Audio123715 activity) {
            super();
            this.mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
            if (!mActivity.isPlayingOwnPlaylist()) {
                return;
            }
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                case Preparing:
                    if (mActivity.mAudioService != null) {
                        String text = mActivity.mAudioService.getNowPlayingText();
                        mActivity.setTrackTitle(text);
                    }
                    mActivity.updatePlayPauseButtons(true);
                    mActivity.stopDownloadTracker();
                    if (mActivity.mSeekBar != null) {
                        mActivity.mSeekBar.setProgress(0);
                    }
                    mActivity.setCurrentTime("0:00");
                    break;
                // After a stop the title is blanked unless it is null or already the no_track
                // text.
                case Stopped:
                    mActivity.resetSeekBar();
                    mActivity.updatePlayPauseButtons(false);
                    mActivity.stopDownloadTracker();
                    if ((mActivity.mStatusText == null)
                            || (mActivity.mStatusText.equals(mActivity.getString(R.string.no_track)))) {
                    } else {
                        mActivity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    mActivity.updateProgress();
                    mActivity.updatePlayPauseButtons(true);
                    mActivity.stopDownloadTracker();
                    break;
                case Paused:
                    mActivity.updatePlayPauseButtons(false);
                    mActivity.startDownloadTracker();
                    break;
                default:
                    break;
                }

                BaseAdapter adapter = (BaseAdapter) mActivity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                if (mActivity.mSeekBar != null) {
                    int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    mActivity.mSeekBar.setProgress(seekPosition);
                    mActivity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = mActivity.getString(R.string.no_track);
                } else if (mActivity.mAudioService != null) {
                    PlayerState state = mActivity.mAudioService.getState();
                    if ((state == PlayerState.Stopped)
                            && (mActivity.mStatusText != null)
                            && (!mActivity.mStatusText.equals(mActivity.getString(R.string.no_track)))) {
                        nowPlaying = "";
                    }
                }
                mActivity.setTrackTitle(nowPlaying);
            } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    mActivity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * On LOADED and EXPANDED, ownPlaylist is computed before mPlaylist is replaced, because
     * matches() must compare against the old list; a service with no playlist counts as owning it.
     * The new list gets the stored modes, is synced into the service, redrawn and, for LOADED
     * only, saved. NOT_LOADED starts an expansion, and only an ERROR_EXPANDING status hides the
     * spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio123715 mActivity;
        
        public PlaylistManagerReceiver(Audio123715 activity) {
            super();
            this.mActivity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean ownPlaylist = ((mActivity.mAudioService != null)
                        && ((mActivity.mAudioService.getPlaylist() == null)
                            || mActivity.mAudioService.getPlaylist().matches(mActivity.mPlaylist)));

                RepeatMode repeatMode = mActivity.getRepeatMode();
                PlaylistMode shuffleMode = mActivity.getPlaylistMode();
                Playlist newPlaylist = Audio123715_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    mActivity.mPlaylist = newPlaylist;
                    mActivity.mPlaylist.setRepeatMode(repeatMode);
                    mActivity.mPlaylist.setPlaylistMode(shuffleMode);
                    mActivity.syncServicePlaylist(mActivity.mPlaylist);
                    mActivity.updateList(mActivity.getListView());
                    mActivity.updateIndicators();
                    mActivity.savePlaylist();
                    if (ownPlaylist) {
                        mActivity.mAudioService.setPlaylist(mActivity.mPlaylist);
                        mActivity.mAudioService.refresh();
                    }
                    mActivity.updateProgress();
                    if ((mActivity.mAudioService != null) && (mActivity.isPlayingOwnPlaylist())
                            && (mActivity.mAudioService.getState() == PlayerState.Paused)) {
                        // A paused service restarts the ticker, since a fresh list arrives without
                        // a state broadcast.
                        mActivity.startDownloadTracker();
                    }
                }
            } else if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                mActivity.expandPlaylist();
            } else if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean ownPlaylist = ((mActivity.mAudioService != null)
                        && ((mActivity.mAudioService.getPlaylist() == null)
                            || mActivity.mAudioService.getPlaylist().matches(mActivity.mPlaylist)));

                RepeatMode repeatMode = mActivity.getRepeatMode();
                PlaylistMode shuffleMode = mActivity.getPlaylistMode();
                Playlist newPlaylist = Audio123715_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    mActivity.mPlaylist = newPlaylist;
                    mActivity.mPlaylist.setRepeatMode(repeatMode);
                    mActivity.mPlaylist.setPlaylistMode(shuffleMode);
                    mActivity.syncServicePlaylist(mActivity.mPlaylist);
                    mActivity.updateList(mActivity.getListView());
                    mActivity.updateIndicators();
                    if (ownPlaylist) {
                        mActivity.mAudioService.setPlaylist(mActivity.mPlaylist);
                        mActivity.mAudioService.refresh();
                    }
                }
                // Hidden even when the manager has no playlist, so a failed expansion does not
                // leave the spinner running.
                mActivity.hideRefreshSpinner();
            } else if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.fennora.faridlatrach.Audio123715.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
                PlaylistStatus status = null;
                if (statusString != null) {
                    status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                    case ERROR_EXPANDING:
                        mActivity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Registered in onStart for the ringtone-set and error broadcasts and unregistered in onStop.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio123715 mActivity;
        
        public SetRingtoneReceiver(Audio123715 activity) {
            super();
            this.mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
}
