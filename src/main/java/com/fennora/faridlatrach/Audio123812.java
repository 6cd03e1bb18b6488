/*
 * Shows a playlist of audio tracks as a list with play, pause, previous, next, seek, shuffle and
 * repeat controls, plus a per-track context menu for ringtones, sharing, track info and cache
 * downloads. Playback runs in AudioService and downloads in AudioCacheService, both bound in
 * onStart and unbound in onStop, while three receivers registered in the same window call back
 * into the package-private update methods here. The playlist is either built at once from resource
 * arrays or, when expandable, loaded or expanded by Audio123812_PlaylistManager through its static
 * current playlist. Shuffle and repeat modes persist in shared preferences; dialog and title state
 * survive recreation through the bundle.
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

public class Audio123812 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Bundle keys written by onSaveInstanceState; onCreate reads all of them except kListStateKey,
     * which onRestoreInstanceState reads.
     */
    private static final String kLastBad7HtmlKey = "LastBad7Html";
    private static final String kStartProgressWhenActionReadyKey = "StartProgressWhenActionReady";
    private static final String kGettingTrackInfoKey = "GettingTrackInfo";
    private static final String kShowingTrackInfoKey = "ShowingTrackInfo";
    private static final String kNeedRefreshActionKey = "NeedRefreshAction";
    private static final String kPlaylistIsExpandableKey = "PlaylistIsExpandable";
    private static final String kTrackInfoTitleKey = "TrackInfoTitle";
    private static final String kTrackInfoAlbumKey = "TrackInfoAlbum";
    private static final String kTrackInfoArtistKey = "TrackInfoArtist";
    private static final String kTrackInfoYearKey = "TrackInfoYear";
    private static final String kTrackInfoShoutcastKey = "TrackInfoShoutcast";
    private static final String kTrackInfoDescriptionKey = "TrackInfoDescription";
    private static final String kTrackInfoScrollYKey = "TrackInfoScrollY";
    private static final String kStatusTextKey = "StatusText";
    private static final String kListStateKey = "listState";
    
    /**
     * File name sent with every LOAD, SAVE and EXPAND request to the playlist manager.
     */
    private static final String kPlaylistFilename = "Audio123812_playlist.json";
    
    /**
     * Name given to every playlist built here, both the direct one and the one handed over for
     * expansion.
     */
    private static final String kPlaylistPath = "Audio123812/"+"playlist_576087_608504_123812";
    
    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button acts as up
     * for the "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    
    static boolean startupFlag = true;
    
    private Audio123812$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private PlaylistCacheRefreshTask metadataTask;
    /**
     * Inflated by onCreateDialog for TRACK_INFO_DIALOG; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Text shown in the track-info dialog, set by fillTrackInfo and carried across recreation
     * through the bundle; trackInfoScrollY holds the description's scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched: set before GET_TRACK_INFO_DIALOG is shown, cleared by
     * showTrackInfo and onDestroy; a non-null value is saved so a recreated activity knows a fetch
     * was pending.
     */
    AudioItem trackInfoItem;
    /**
     * Fetch task in flight for trackInfoItem; cancelled in onDestroy.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * Compared by isNewHtml with a live stream's address to skip a repeat fetch; volatile makes a
     * write on any thread visible to that check.
     */
    volatile String lastTrackInfoHtml;
    /**
     * True when the resource arrays need expansion by the playlist manager; it picks loading over
     * direct building in onCreate and gates the save in onStop and the refresh in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * When true, the next refreshList with a playlist and a service may start track 0 and then
     * clears it.
     */
    boolean pendingAutoPlay;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state from the bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Refresh action item, or null before the menu is built or when the menu drops it;
     * showProgress puts the spinner layout in its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a showProgress call made before the menu existed so onCreateOptionsMenu can replay
     * it.
     */
    private boolean showProgressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * onPrepareDialog fills the track-info dialog only while this is set, and onSaveInstanceState
     * captures the scroll offset only then.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int positionOffset;
    
    /**
     * Builds the "listening to" text for an item: its title, followed by artist,
     * album and year when present, or its address when it has no title.
     * @param item The item to describe; may be null.
     * @return The text that describes what the user is listening to.
     */
    private String describeTrack(AudioItem item)
    {
        // Starts empty so a null item yields an empty result.
        String artistAlbum = "";
        if (item != null)
        {
            artistAlbum = item.getTitle();
            // A title-less item is described by its address alone, with no artist, album or year;
            // an item with neither title nor address gives an empty string.
            if (artistAlbum == null || artistAlbum.length() <= 0)
            {
                artistAlbum = item.getUri();
                if (artistAlbum != null && artistAlbum.length() > 0)
                {
                    artistAlbum = item.getUri();
                }
                else
                {
                    artistAlbum = "";
                }
            }
            else
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                
                boolean hasArtistOrTrack = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The bracketed extras keep the order artist, album, year and skip empty ones:
                // title "Song" with artist "A", no album and year "1999" becomes "Song (A, 1999)";
                // with only album "B" it becomes "Song (B)".
                if (hasArtistOrTrack || hasAlbum || hasYear)
                {
                    artistAlbum = artistAlbum + " (";
                    if (hasArtistOrTrack)
                    {
                        artistAlbum = artistAlbum + artist;
                        if (hasAlbum)
                        {
                            artistAlbum = artistAlbum + ", " + album;
                        }
                        if (hasYear)
                        {
                            artistAlbum = artistAlbum + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        artistAlbum = artistAlbum + album;
                        if (hasYear)
                        {
                            artistAlbum = artistAlbum + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        artistAlbum = artistAlbum + year;
                    }
                    artistAlbum = artistAlbum + ")";
                }
                
                // Remote items with a title also get their address after a space: "Song (A)"
                // becomes "Song (A)", a space, then the URI.
                if (item.isRemote())
                {
                    // Append the stream address.
                    if (artistAlbum.length() > 0)
                    {
                        artistAlbum = artistAlbum + " ";
                    }
                    artistAlbum = artistAlbum + item.getUri();
                }
            }
        }
        
        // A non-empty result is wrapped in the listening_to format; a null item or an empty inner
        // text gives an empty string.
        return (artistAlbum.length() == 0) ? "" : getString(R.string.listening_to, artistAlbum);
    }
    
    /**
     * Asks SetRingtoneService to install a playlist track as ringtone, notification or alarm sound
     * after checking in turn that external storage is mounted, a playlist exists, the index is
     * valid, the track is not a live stream, and telephony exists for the ringtone type. Each
     * failed check shows a long toast instead. ringtoneType must be one of the three
     * RingtoneManager types, since getRingtoneTypeName throws for any other value on the storage
     * and live-stream paths.
     */
    private void setTrackAs(int trackIndex, int ringtoneType)
    {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    // Live streams are refused for every ringtone type.
                    if (item.getType().isLiveStream()) {
                        // Live streams can't be used as ringtones.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();                    
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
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
        }
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum age in
     * milliseconds; callers pass 24*3600*1000 = 86,400,000 (one day) or 0. The PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED outcomes are handled by the receiver registered in onStart.
     */
    private void loadPlaylist(long ageInMilliseconds)
    {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123812.PlaylistManager.action.LOAD", 
                null, this, Audio123812_PlaylistManager.class);    
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", kPlaylistFilename);    
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", ageInMilliseconds);
        startService(intent);
    }
    
    /**
     * Binds the current playlist to the list, creating the adapter on first use and swapping its
     * playlist later, then restores the scroll position savePosition stored and runs a pending
     * autoplay. A null list does nothing at all, not even the autoplay.
     */
    void refreshList(ListView list)
    {
        if (list != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, 
                                                   playlist, 
                                                   R.layout.audio_list_row_audio123812));
            }
            else
            {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
    
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                // Both default to 0, so with nothing saved the list opens at its first row.
                int listIndex = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, top);
            }

            if (pendingAutoPlay && playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistsEqual = playlist.matches(servicePlaylist);
                // Autoplay starts only if the service is idle, or paused while holding different
                // content. A paused service that already holds this content is not restarted.
                if (audioService.isIdle() || 
                    (audioService.isPaused() && !playlistsEqual))
                {
                    playTrack(0);
                }
                
                // Cleared whether or not a track started, so autoplay is tried once; if the
                // playlist or service was null the flag stays set for a later call.
                pendingAutoPlay = false;
            }
        }
    }
    
    /**
     * Fills the track-info fields from item and, when real metadata is present, from info.
     * LoadedTrack.empty() is matched by identity, so only that instance or null counts as no
     * metadata. Example: item title "Radio" with song title "Tune" gives "Radio", two line
     * separators, then "Tune". The shoutcast text has one line each for online state (a nonzero
     * status means online), current and unique listeners, peak listeners, maximum listeners and
     * bitrate. item must not be null.
     */
    void fillTrackInfo(AudioItem item, LoadedTrack info)
    {
        if (info != null && info != LoadedTrack.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those rows; only the
        // title, shoutcast text and description can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    /**
     * Called when a fetch ends; clears the task and item so onSaveInstanceState stops recording a
     * pending fetch, then posts the dialog switch to the main thread's queue instead of running it
     * inline.
     */
    void showTrackInfo(AudioItem item, LoadedTrack info)
    {
        // Remove the task pointer, as it's now completed.
        trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null)
        {
            mainHandler.post(new Audio123812TrackInfoRunnable(this, item, info));
        }
    }
    
    /**
     * Every mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlaylistMode shuffle)
    {
        ImageView shuffleIbtn = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIbtn != null)
        {
            switch (shuffle)
            {
                case SEQUENTIAL:
                    {
                        shuffleIbtn.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    }
                    break;
                    
                case SHUFFLE:
                    {
                        shuffleIbtn.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    }
                    break;
                    
                default:
                    {
                        shuffleIbtn.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    }
                    break;
            }
        }
    }
    
    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, persists it
     * and toasts message if given. Choosing SHUFFLE reshuffles the activity's playlist every time,
     * even when it was already shuffled.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message)
    {
        
        if (playlist != null) 
        {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        
        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            // The service's playlist is reshuffled only when its order differs from the local one
            // just shuffled, or when there is no local playlist; a service list already in the
            // same order keeps it.
            if (playlistMode == PlaylistMode.SHUFFLE && 
                (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) 
            {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playlistMode);
        // Store the playlist mode.
        SharedPreferences appPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
            if (appPrefsEditor != null) {
                // Stored by constant name under PLAYLIST_MODE; getPlaylistMode reads it back with
                // valueOf, so a renamed constant would make that call throw on an old stored
                // value.
                appPrefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
                appPrefsEditor.commit();
            }
        }

        // Menu selections pass null, so only the indicator taps show a toast.
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }
    
    /**
     * Unknown modes fall back to the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeat)
    {
        ImageView repeatIbtn = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIbtn != null)
        {
            switch (repeat)
            {
                case OFF:
                    {
                        repeatIbtn.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    }
                    break;
                    
                case ONE_TRACK:
                    {
                        repeatIbtn.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    }
                    break;
                    
                case ALL_TRACKS:
                    {
                        repeatIbtn.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    }
                    break;
                    
                default:
                    {
                        repeatIbtn.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    }
                    break;
            }
        }
    }
    
    /**
     * Same pattern as setPlaylistMode for repeat: service first, then the activity's playlist, the
     * indicator and the REPEAT_MODE preference, with no reshuffle step.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        // Store the repeat mode.
        SharedPreferences appPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
            if (appPrefsEditor != null) {
                appPrefsEditor.putString("REPEAT_MODE", repeatMode.name());
                appPrefsEditor.commit();
            }
        }
        
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }
    
    /**
     * Shows exactly one of play and pause. Pause shows only when the caller says playback may be
     * active and the service holds this playlist, so a true argument while the service holds
     * another playlist still shows play. The button views are looked up lazily and cached.
     */
    void updatePlayPauseButtons(boolean mayBeActivelyPlaying)
    {
        boolean actuallyIsPlaying = false;
        if (mayBeActivelyPlaying && isPlaylistPlaying())
        {
            actuallyIsPlaying = true;
        }
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (actuallyIsPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);                        
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (actuallyIsPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }        
    }
    
    /**
     * True only with the cache service held, a non-empty uri and an existing file at the cache
     * path for it; without the cache service it reports false.
     */
    boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }
    
    /**
     * True for a non-null value that differs from lastTrackInfoHtml, or for any non-null value
     * when nothing is stored; null gives false. onPrepareDialog passes the stream address.
     */
    private boolean isNewHtml(String newHtml) 
    {
        boolean result = false;
        
        if (newHtml != null && (lastTrackInfoHtml == null || !lastTrackInfoHtml.equals(newHtml))) {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Makes trackIndex current in the activity's playlist, then, if the adapter has an item there
     * and a service is held, hands the service the playlist and sends its play action with
     * TRACK_INDEX. The list adapter must already be set, since it is read without a null check.
     */
    void playTrack(int trackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }
        if ((AudioItem) getListAdapter().getItem(trackIndex) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar call setTrackTitle with
            // the service's now-playing text.
            trackTitleView = null;
            // audioService can still be set while unbound, because onStop unbinds without clearing
            // it, so the play intent also serves to bind again; when bound, the bar is refreshed
            // at once.
            if (!serviceBound)
            {
                bindingInProgress = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }
    
    /**
     * Hands newPlaylist to the held service while keeping the current track. When the service's
     * playlist is not the same as the activity's but matches newPlaylist, the current index is
     * carried over; when it matches neither, the method returns and the service keeps its own
     * playlist. Whenever the service held a playlist, its player state is copied onto newPlaylist
     * before the hand-over.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepareComparison();
                if (!servicePlaylist.isSameAs(playlist))
                {
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        return;
                    }
                    // Example: service index 3 whose item is still the service's current item
                    // gives 3; otherwise the current item is searched in newPlaylist, say found at
                    // 5, giving 5; not found by item or URI gives -1, which isValidIndex rejects,
                    // so newPlaylist keeps its own index.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 
                            || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * Reuses one Toast and replaces its text, instead of creating a toast for each message; null
     * or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String name;
        switch (ringtoneType)
        {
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
     * Looks the view up once and caches it; a layout without the view is ignored.
     */
    private void setTotalTime(String totalTime)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }
    
    /**
     * Last text given to setTrackTitle; saved in the bundle and compared with the no_track string
     * by the audio receiver when deciding whether to blank the title.
     */
    String statusText;
    
    /**
     * -1 until onCreate resolves the theme id; also passed when the app name is needed for
     * sharing.
     */
    int themeStyle = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    
    PlaylistLoader playlistLoadTask;
    
    /**
     * Created with the activity on the main thread, so runnables posted to it run on that thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Created on the first showToast and reused after.
     */
    private Toast toast = null;
    
    
    /**
     * Fetched afresh by updateSeekBar and lazily by resetSeekBar; cleared in onStop, so the
     * receivers check it for null.
     */
    SeekBar seekBar;
    
    
    private ImageView backgroundImage;
    /**
     * Looked up lazily by setCurrentTime; stopProgressTicker runs only once it is set.
     */
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeView;
    private TextView trackTitleView;
    

    /**
     * Gets the current repeat mode from shared prefs, falling back to the playlist's
     * or the service's mode.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences appPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (appPrefs != null)
        {
            String repeatModeStr = appPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeStr);
        }
        
        // The preference read has a default, so this fallback runs only when getSharedPreferences
        // returns null; a stored name that matches no constant makes valueOf throw instead.
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    /**
     * Same lookup as getRepeatMode for the shuffle mode, under PLAYLIST_MODE with SEQUENTIAL as
     * the default; the playlist and service fallbacks run only without a preferences object.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistMode = null;
        SharedPreferences appPrefs = getSharedPreferences("com.fennora.faridlatrach.AudioActivity", Context.MODE_PRIVATE);
        if (appPrefs != null)
        {
            String playlistModeStr = appPrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(playlistModeStr);
        }
        
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlaylistMode();
            }
            else
            {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Check the appropriate shuffle menu item.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null)
            {
                // Every mode other than SEQUENTIAL checks the on item.
                PlaylistMode playlistMode = getPlaylistMode();
                int itemRes = (playlistMode == PlaylistMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem modeItem = shuffleSubMenu.findItem(itemRes);
                if (modeItem != null)
                {
                    modeItem.setChecked(true);
                }
            }
        }

        // Check the appropriate repeat menu item.
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int itemRes = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case OFF:
                        {
                            itemRes = R.id.repeat_mode_off;
                        }
                        break;

                    case ONE_TRACK:
                        {
                            itemRes = R.id.repeat_mode_single;
                        }
                        break;

                    case ALL_TRACKS:
                        {
                            itemRes = R.id.repeat_mode_all;
                        }
                        break;
                        
                    default:
                        {
                            itemRes = R.id.repeat_mode_off;
                        }
                        break;
                }
                MenuItem modeItem = repeatSubMenu.findItem(itemRes);
                if (modeItem != null)
                {
                    modeItem.setChecked(true);
                }
            }
        }
    
        return super.onPrepareOptionsMenu(menu);
    }
    
    final void setCurrentTime(String currentTime)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }        
    }
    
    
    /**
     * statusText is updated even when the title view is missing, so the saved state and the
     * receivers still see the latest title. The view is cached; playTrack and onStop clear it to
     * force a new lookup.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Saves the list's scroll position for refreshList and, with a playlist, its player state and
     * current index, to the activity's private preferences. top is the first visible row's pixel
     * offset: row 12 scrolled 30 px above the top gives listIndex 12 and top -30, which
     * setSelectionFromTop reproduces; an empty list gives top 0.
     */
    private void savePosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putInt("listIndex", listIndex);
                prefsEditor.putInt("listTop", top);
                if (playlist != null)
                {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }
    
    /**
     * Reports whether the held service has a playlist matching this activity's one, not whether
     * audio is playing; false without a service or playlist.
     */
    final boolean isPlaylistPlaying()
    {
        boolean result = false;
        
        if (audioService != null && playlist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            result = playlist.matches(servicePlaylist);
        }
        
        return result;
    }
    
    /**
     * Runs only once the time label has been looked up, and then also forces that label visible.
     */
    void stopProgressTicker()
    {
        if (progressTicker != null && currentTimeView != null)
        {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A missing TelephonyManager counts as having phone service; only a reported PHONE_TYPE_NONE
     * returns false, which hides and blocks the ringtone option.
     */
    private boolean hasPhoneService()
    {
        boolean result = false;
        
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneMgr != null)
        {
            int phoneType = phoneMgr.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_NONE)
            {
                result = true;
            }
        }
        else
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Builds a plain-text share intent. Text source in order: the service's now-playing text when
     * it has a track and the text is not the no_track string, with a remote item's address
     * appended; else describeTrack of the playlist's current item; else the app name. Example:
     * now-playing "Tune" on a remote item gives the listening_to text for "Tune", a space, then
     * its URI.
     */
    private Intent createShareIntent()
    {
        String statusText = "";
        if (audioService != null && audioService.hasTrack())
        {
            String curText = audioService.getNowPlayingText();
            if (curText != null && curText.length() > 0 &&
                !curText.equals(getString(R.string.no_track)))
            {
                statusText = getString(R.string.listening_to, curText);
            }
     
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isRemote())
            {
                // Append the stream address.
                if (statusText.length() > 0)
                {
                    statusText = statusText + " ";
                }
                statusText = statusText + audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            statusText = describeTrack(playlist.getCurrentItem());
        }
        if (statusText.length() == 0)
        {
            String app = ActionBarHelper.getAppName(this, themeStyle);
            statusText = getString(R.string.listening_to, app);
        }
        
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, statusText);
        return sendIntent;
    }
    
    /**
     * Shows the spinner in the refresh item or, before the menu exists, sets showProgressWhenReady
     * so onCreateOptionsMenu shows it later.
     */
    private void showProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressWhenReady = false;
        }
        else
        {
            showProgressWhenReady = true;
        }
    }
    
    /**
     * Zeroes the bar and the time label, looking the bar up only if it is not cached.
     */
    void resetSeekBar()
    {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    /**
     * Also drops any deferred request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        showProgressWhenReady = false;
    }
    
    /**
     * Loads the playback position into the seek bar. The bar is enabled only when the service
     * holds this playlist; then, with a track, max and progress come from the service's duration
     * and position, where -1 means unknown and shows as 0 and "0:00". A fresh seek listener is
     * attached each time and the play and pause buttons follow the service's playing flag.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) 
        {
            if (audioService != null && isPlaylistPlaying())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    
                    // Fills the title only when the view is not cached yet, as after playTrack or
                    // onStop clears it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
    
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    
                    int length = audioService.getDuration();
                    if (length != -1)
                    {
                        setTotalTime(TimeFormatter.format(length));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
                    
                    if (audioService.isPlaying())
                    {
                        // The first position refresh is posted one second out on the bar's own
                        // queue, and only while the service is playing.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio123812SeekListener(this));
                boolean isPlaying = false;
                if (audioService != null)
                {
                    isPlaying = audioService.isPlaying();
                }
                updatePlayPauseButtons(isPlaying);
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Started while paused and stopped on play, stop and destroy; its callback is tied to this
     * activity.
     */
    ProgressTicker2 progressTicker = 
            new ProgressTicker2(new TimeBlinkCallback(this));
    
    /**
     * Posted by updateSeekBar to refresh the bar one second later.
     */
    Runnable progressRunnable = new Audio123812PositionUpdater(this);
    
    /**
     * The playlist itself travels through the manager's static slot, set before the SAVE request
     * starts; the intent carries only the file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.fennora.faridlatrach.Audio123812.PlaylistManager.action.SAVE", 
                null, this, Audio123812_PlaylistManager.class);
        intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", kPlaylistFilename);
        
        Audio123812_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    void startProgressTicker()
    {
        if (progressTicker != null)
        {
            progressTicker.start();
        }
    }
    
    /**
     * Reads both modes from preferences, not from the playlist, and redraws both indicators.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    private Audio123812$AudioServiceReceiver audioServiceReceiver;
    
    private Audio123812$SetRingtoneReceiver setRingtoneReceiver;
    
    /**
     * Connection used for every bind and unbind of AudioService here.
     */
    private ServiceConnection audioConnection = 
            new Audio123812AudioConnection(this);
    
    /**
     * Cleared only in onDestroy, not in onStop, so it can outlive the binding.
     */
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * Set when a bind starts; together with serviceBound it keeps onStart from binding twice, and
     * onStop unbinds when either is set.
     */
    private boolean bindingInProgress = false;
    /**
     * Connection used for the AudioCacheService binding.
     */
    private ServiceConnection playlistConnection = 
            new PlaylistConnection(this);
    /**
     * Holds bindService's result, so a failed bind is not unbound in onStop.
     */
    private boolean cacheBound = false;
    
    boolean cacheConnected = false;
    
    /**
     * Cleared in onStop with the binding; while null, the download and delete actions fall back to
     * intents and the cancel action does nothing.
     */
    AudioCacheService audioCacheService;
    
    boolean userIsSeeking = false;

    Playlist playlist;

    /**
     * Switches for the context-menu entries and the share provider; all start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
     
    @Override
    public void onBackPressed() 
    {
        // Ad bookkeeping runs before the default back handling finishes the activity.
        AdManager.onActivityCheck(this);
        
        super.onBackPressed();
    }
   
    /**
     * Handles the on-screen controls. Play, pause and stop need a service; previous and next go to
     * the service when it holds this playlist, else they move the local current index and redraw
     * the list.
     */
    @Override
    public void onClick(View item)
    {
        if (item != null)
        {
            int resID = item.getId();
            if (resID == R.id.play)
            {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play uses the playlist's current index, or 0 without a playlist.
                    int trackIndex = 0;
                    if (playlist != null) 
                    {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.fennora.faridlatrach.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (resID == R.id.pause)
            {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (resID == R.id.stop)
            {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (resID == R.id.prev)
            {
                // isPlaylistPlaying is true only with audioService set, so the service calls in
                // this branch never see null.
                if (isPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null) 
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } 
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (resID == R.id.next)
            {
                if (isPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null) 
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } 
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (resID == R.id.indicator_shuffle_box)
            {
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (resID == R.id.indicator_repeat_box)
            {
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new
                // mode.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
                    case OFF:
                        {
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        }
                    break;
                    
                    case ONE_TRACK:
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    }
                    break;

                    case ALL_TRACKS:
                    {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    }
                    break;

                }
            }
        }
    }
    
    /**
     * Use the current list position and group to see which action the user
     * picked for the track.
     */
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = false;
        // onCreateContextMenu stores the list position as the item id and the action as the group
        // id; an id of -1 goes to the superclass.
        int trackIndex = item.getItemId();
        if (trackIndex != -1)
        {
            // Example: positionOffset 0 and list position 4 give playlist index 4.
            trackIndex = positionOffset + trackIndex;
            // result is true for every group handled below, even when the action's switch is off
            // or a check fails.
            result = true;
            switch (item.getGroupId())
            {
                case 1:     // Set as ringtone
                {
                    if (ringtoneEnabled)
                    {
                        setTrackAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
                        result = true;
                    }
                }
                break;
                case 2:     // Set as notification sound.
                {
                    if (notificationEnabled)
                    {
                        setTrackAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                        result = true;
                    }                    
                }
                break;
                case 3:     // Set as alarm sound.
                {
                    if (alarmEnabled)
                    {
                        setTrackAs(trackIndex, RingtoneManager.TYPE_ALARM);
                        result = true;
                    }         
                }
                break;
                case 4:     // Share.
                {
                    if (shareEnabled)
                    {
                    
                        Intent sendIntent = null;
                        
                        // Shares describeTrack's text for the chosen item, or the app name when
                        // that text is empty; a missing item or playlist shows a toast and nothing
                        // is shared.
                        String statusText = "";
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null)
                            {
                                statusText = describeTrack(audioItem);
                            
                                if (statusText.length() == 0)
                                {
                                    String app = ActionBarHelper.getAppName(this, themeStyle);
                                    statusText = getString(R.string.listening_to, app);
                                }
                            
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, statusText);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();                                                        
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                                                        
                        }
                        if (sendIntent != null)
                        {
                            startActivity(sendIntent);
                        }
                        result = true;
                    }
                }
                break;
                case 6:     // Show track info.
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null)
                        {                                    
                            if (audioItem.getType().isLiveStream())
                            {
                                // Both branches record the item before showDialog so
                                // onPrepareDialog knows what to fetch; the kind of fetch is chosen
                                // there.
                                trackInfoItem = audioItem;
                                showDialog(GET_TRACK_INFO_DIALOG);
                                result = true;
                            }
                            else
                            {
                                trackInfoItem = audioItem;
                                showDialog(GET_TRACK_INFO_DIALOG);
                                result = true;
                            }
                        }
                    } 
                }
                break;
                
                case 11:
                {
                    // Download and play.
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        // Only cacheable items that are not live streams are downloaded. A held
                        // cache service is called directly; otherwise a DOWNLOAD intent with
                        // AUTOPLAY true starts the service.
                        if (audioItem != null && 
                            audioItem.isCacheable() &&
                            !audioItem.getType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(
                                        audioItem.getUri(), 
                                        false, 
                                        true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                
                                intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            
                        }                        
                    }
                }
                break;
                
                case 12:
                {
                    // Download.
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        // Same as group 11 with autoplay off.
                        if (audioItem != null && 
                            audioItem.isCacheable() &&
                            !audioItem.getType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(
                                        audioItem.getUri(), 
                                        false, 
                                        false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD", 
                                        null, getApplicationContext(), AudioCacheService.class);
                                
                                intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }                        
                    }
                }
                break;
                
                case 13:
                {
                    // Cancelling needs the held cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                break;
                
                // Groups 14 and 15 both play the chosen track.
                case 14:
                {
                    playTrack(trackIndex);
                }
                break;
                
                case 15:
                {
                    playTrack(trackIndex);
                }
                break;
                
                case 16:
                {
                    // Pause
                    if (audioService != null && playlist != null)
                    {
                        // Pause here and stop in group 17 act only when the service holds this
                        // playlist and the chosen track is its current one; other tracks are
                        // ignored.
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.matches(servicePlaylist))
                        { 
                            if (playlist.isCurrentIndex(trackIndex))
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                result = true;
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                
                case 17:
                {
                    // Stop
                    if (audioService != null && playlist != null)
                    {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.matches(servicePlaylist))
                        { 
                            if (playlist.isCurrentIndex(trackIndex))
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                result = true;
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                
                case 18:
                {
                    // Reset the play position.
                    if (audioService != null && playlist != null)
                    {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean updated = false;
                        boolean isPlaying = false;
                        if (playlist.matches(servicePlaylist))
                        { 
                            if (playlist.isCurrentIndex(trackIndex))
                            {
                                isPlaying = true;
                            }
                        }
                        // The current track is rewound in the service and its cached progress
                        // zeroed; any other track only has its cached progress zeroed, which needs
                        // the held cache service. The list redraws only if something changed.
                        if (isPlaying)
                        {
                            // Reset the current track's play position to 0.
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                        playlist.getItemUri(trackIndex),
                                        0);
                            }
                            updated = true;
                        }
                        else
                        {
                            // Reset the play position for another track.
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                        playlist.getItemUri(trackIndex),
                                        0);
                                updated = true;
                            }
                        }
                        if (updated)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }                     
                break;
                
                case 19:
                    {
                        // Delete.
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null)
                            {
                                // Deletes the cached file through the held service or, without it,
                                // through a DELETE intent.
                                if (audioCacheService != null)
                                {
                                    audioCacheService.deleteItem(audioItem.getUri());
                                }
                                else
                                {
                                    Intent intent = new Intent("com.fennora.faridlatrach.AudioCache.action.DELETE", 
                                            null, getApplicationContext(), AudioCacheService.class);
                                    
                                    intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", audioItem.getUri());
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                    
                default:
                    // Unknown groups go straight to the superclass, bypassing result.
                    return super.onContextItemSelected(item);
            }
        }
        else 
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    /**
     * Builds the screen, restores saved state and picks where the playlist comes from: built
     * directly from resource arrays, loaded or expanded by the playlist manager, or left to a
     * manager request already in progress, whose result the playlist receiver registered in
     * onStart handles.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControlsViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsViewStub != null)
        {
            musicControlsViewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep their own id instead of taking the stub's.
            musicControlsViewStub.setInflatedId(View.NO_ID);
            View controlsPanelView = musicControlsViewStub.inflate();
            if (controlsPanelView == null)
            {
                musicControlsViewStub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleView = (TextView) controlsPanelView.findViewById(R.id.track_title);
                if (trackTitleView != null)
                {
                    // An IllegalArgumentException from ColorParser is caught so the title keeps
                    // its default color.
                    try
                    {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Keep default text color.
                    }
                }
            }
        }


        // The buttons are cached in fields so updatePlayPauseButtons can reuse them.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) 
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) 
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) 
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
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
                
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) 
        {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        
        ListView listView = getListView();
        
        // Long-pressing a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio123812_background_image);        
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7F333333);            
        }
        
        boolean trackInfoPending;
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean(kShowingTrackInfoKey);
            lastTrackInfoHtml = savedInstanceState.getString(kLastBad7HtmlKey);
            String msg = "got mLastBad7Html: " + lastTrackInfoHtml;
            trackInfoItem =
                    (AudioItem) savedInstanceState.getParcelable(kGettingTrackInfoKey);
            // A fetch counts as pending if an item was saved mid-fetch or the dialog was showing.
            trackInfoPending = (trackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(kTrackInfoTitleKey);
            trackInfoAlbum = savedInstanceState.getString(kTrackInfoAlbumKey);
            trackInfoArtist = savedInstanceState.getString(kTrackInfoArtistKey);
            trackInfoYear = savedInstanceState.getString(kTrackInfoYearKey);
            trackInfoShoutcast = savedInstanceState.getString(kTrackInfoShoutcastKey);
            trackInfoDescription = savedInstanceState.getString(kTrackInfoDescriptionKey);
            trackInfoScrollY = savedInstanceState.getInt(kTrackInfoScrollYKey, 0);
            // Restores the title view as well as the field.
            statusText = savedInstanceState.getString(kStatusTextKey);
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            
            showProgressWhenReady = savedInstanceState.getBoolean(kStartProgressWhenActionReadyKey);
            needRefreshAction = savedInstanceState.getBoolean(kNeedRefreshActionKey);
            playlistIsExpandable = savedInstanceState.getBoolean(kPlaylistIsExpandableKey);            
        }
        else
        {
            trackInfoPending = false;
        }
        
        pendingAutoPlay = false;
        // When the manager is idle, an expandable playlist is loaded with a one-day maximum age
        // (24*3600*1000 = 86,400,000 ms), or 0 when track info was pending or showing; any other
        // playlist is built from the resource arrays and shown at once.
        if (!Audio123812_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, 
                    R.array.Audio123812_track_types, 
                    R.array.Audio123812_track_files);
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24L*3600L*1000L : 0L);
            }
            else
            {
                playlist = new PlaylistBuilder(this)
                    .setName(kPlaylistPath)
                    .addTracks(this, 
                            R.array.Audio123812_track_files, 
                            R.array.Audio123812_track_titles,
                            R.array.Audio123812_track_descriptions, 
                            R.array.Audio123812_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(getClass().getName())
                    .build();
                refreshList(listView);                
            }
        } else {
            // The manager is busy: on a fresh start the flags are recomputed from resources, and
            // while it is expanding the spinner is requested, deferred until the menu exists.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio123812_track_types, R.array.Audio123812_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            boolean isRunning = Audio123812_PlaylistManager.isExpanding(this);
            if (isRunning)
            {
                showProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBanner(this, contentLayout);
        
        ThemeHelper.apply(this);
        
        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    
    /**
     * Builds the per-track menu only for a valid playlist index. Each entry stores the list
     * position as its id and its action as the group, read back by onContextItemSelected. Track
     * info appears only for a non-null item and the ringtone entry only with phone service.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
      super.onCreateContextMenu(menu, v, menuInfo);
      
      AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int trackIndex = adapterInfo.position + positionOffset;
      if (playlist != null && playlist.isValidIndex(trackIndex))
      {
          AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null)
          {
              menu.setHeaderTitle(audioItem.getTitle());
              menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
          }
          else
          {
              menu.setHeaderTitle(R.string.audio_context_menu_title);
          }
          
          if (ringtoneEnabled && hasPhoneService())
          {
              menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
          }
          if (notificationEnabled)
          {
              menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
          }
          if (alarmEnabled)
          {
              menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);                      
          }
          if (shareEnabled)
          {
              menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
          }
      }
   }
   
   /**
    * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
    */
   private static final int ABOUT_DIALOG = 0;
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int GET_TRACK_INFO_DIALOG = 3;
    
   @Override
   protected Dialog onCreateDialog(int id)
   {
       Dialog result = null;
       
       switch (id)
       {
           case ABOUT_DIALOG:
           {
               result = AboutDialogFactory.createAboutDialog(this);
           }
           break;
        
           case TRACK_INFO_DIALOG:
           {
               LayoutInflater factory = LayoutInflater.from(this);
               // Kept in trackInfoView so onPrepareDialog can fill it each time the dialog is
               // shown.
               trackInfoView = factory.inflate(R.layout.audio_track_info, null);
               
               // Create the AlertDialog object and return it.
               result = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton( android.R.string.ok, new DismissClickListener2(this))
               .setOnCancelListener(new DismissCancelListener2(this))
               .create();
           }
           break;

           case GET_TRACK_INFO_DIALOG:
           {
               // An indeterminate spinner; onPrepareDialog starts the fetch and the cancel
               // listener handles backing out.
               ProgressDialog progressDialog = new ProgressDialog(this);
               result = progressDialog;
               progressDialog.setMessage(getString(R.string.getting_track_info));
               progressDialog.setIndeterminate(true);
               progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
           }
           break;
       
           default:
           {
               result = super.onCreateDialog(id);
           }
           break;
        }
        return result;
   }

   /**
    * Inflates the list menu and the default menu. The share provider gets its intent only here, so
    * its text reflects the track at menu creation. The refresh item is kept only for
    * needRefreshAction, and a deferred spinner request is replayed once the item exists.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareProviderEnabled)
        {
            // Get the share menu item and add the proper text.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share provider records its history in its own file name.
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // showProgress now finds refreshMenuItem set and clears the deferred flag.
            if (showProgressWhenReady)
            {
                showProgress();
            }
        }
        else 
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
   }
    
   /**
    * Stops the ticker, cancels any info fetch, drops the service reference and detaches the
    * background drawables from the image view.
    */
   @Override
   protected void onDestroy()
   {
        AdManager.onActivityDestroyed(this);
       
        super.onDestroy();

        if (progressTicker != null) {
            progressTicker.stop();
        }
        
        AudioService tempService = audioService;
            
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }
   
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
       // Negative indices, possible only with a negative positionOffset, are ignored.
       int trackIndex = positionOffset + position;
       if (trackIndex >= 0)
       {
           playTrack(trackIndex);
       }
       super.onListItemClick(l, v, position, id);
   }

   /**
    * Shuffle items leave result false, so after changing the mode they also pass to
    * ActionBarHelper and the superclass; repeat items count as handled only with a playlist.
    */
   @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
       boolean result = false;
       switch (item.getItemId())
       {
           case R.id.stop:
               {
                   if (audioService != null) {
                       Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                       startService(intent);
                   }
                   result = true;
               }
               break;

           case R.id.share:
               {
                   Intent sendIntent = createShareIntent();
                   startActivity(sendIntent);
                   result = true;
               }
           break;

           case R.id.shuffle_mode_on:
           {
               setPlaylistMode(PlaylistMode.SHUFFLE, null);
           }
           break;

           case R.id.shuffle_mode_off:
           {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
           }
           break;

           case R.id.repeat_mode_off: 
           {
               if (playlist != null) 
               {
                   setRepeatMode(RepeatMode.OFF, null);
                   result = true;
               }
           }
           break;
               
           case R.id.repeat_mode_single: 
           {
               if (playlist != null) 
               {
                   setRepeatMode(RepeatMode.ONE_TRACK, null);
                   result = true;
               }
           }
           break;
               
           case R.id.repeat_mode_all: 
           {
               if (playlist != null) 
               {
                   setRepeatMode(RepeatMode.ALL_TRACKS, null);
                   result = true;
               }
           }
           break;
               
           // Always reports that there is no current track, whatever the playlist holds.
           case R.id.goto_current_track:
           {
               if (playlist != null)
               {
                   AudioService currentService = audioService;
               }
               Toast.makeText(this, 
                       R.string.no_current_track, 
                       Toast.LENGTH_LONG).show();
               result = true;
           }
           break;
           
           case R.id.refresh:
           {
               // The scroll position is saved before expanding so refreshList can restore it
               // afterwards.
               savePosition();
               expandPlaylist();
               result = true;
           }
           break;
           
           default:
           break;
       }
       return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() 
   {
        AdManager.onActivityPaused(this);
        super.onPause();
        
        // Saving the scroll position on every pause keeps refreshList's restore current.
        savePosition();        

        retainingInstance = false;
   }
   
    /**
     * Fills a dialog each time before it shows.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        if (id == TRACK_INFO_DIALOG) 
        {    
            // For each section the heading, the divider line and the text are shown together when
            // the text is non-empty and hidden together otherwise; an empty title falls back to
            // track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {

                TextView trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (trackInfoTextView != null) 
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) 
                    {
                        trackInfoTextView.setText(trackInfoTitle);
                    } 
                    else 
                    {
                        trackInfoTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View trackInfoHeadingRowView = trackInfoView.findViewById(R.id.artist_heading);
                View trackInfoLineRowView = trackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoTextArtist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoTextArtist != null)
                    {
                        trackInfoTextArtist.setText(trackInfoArtist);
                        trackInfoTextArtist.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.GONE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView.setVisibility(View.GONE);
                    }
                    if (trackInfoTextArtist != null)
                    {
                        trackInfoTextArtist.setVisibility(View.GONE);
                    }
                }

                trackInfoHeadingRowView = trackInfoView.findViewById(R.id.album_heading);
                trackInfoLineRowView = trackInfoView.findViewById(R.id.album_line);
                TextView trackInfoTextAlbum = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView. setVisibility(View.VISIBLE);
                    }
                    if (trackInfoTextAlbum != null)
                    {
                        trackInfoTextAlbum.setText(trackInfoAlbum);
                        trackInfoTextAlbum.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.GONE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView. setVisibility(View.GONE);
                    }
                    if (trackInfoTextAlbum != null)
                    {
                        trackInfoTextAlbum.setVisibility(View.GONE);
                    }
                }

                trackInfoHeadingRowView = trackInfoView.findViewById(R.id.year_heading);
                trackInfoLineRowView = trackInfoView.findViewById(R.id.year_line);
                TextView trackInfoTextYear = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView. setVisibility(View.VISIBLE);
                    }
                    if (trackInfoTextYear != null)
                    {
                        trackInfoTextYear.setText(trackInfoYear);
                        trackInfoTextYear.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.GONE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView. setVisibility(View.GONE);
                    }
                    if (trackInfoTextYear != null)
                    {
                        trackInfoTextYear.setVisibility(View.GONE);
                    }
                }

                trackInfoHeadingRowView = trackInfoView.findViewById(R.id.shoutcast_heading);
                trackInfoLineRowView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView trackInfoTextShoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoTextShoutcast != null)
                    {
                        trackInfoTextShoutcast.setText(trackInfoShoutcast);
                        trackInfoTextShoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.GONE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView.setVisibility(View.GONE);
                    }
                    if (trackInfoTextShoutcast != null)
                    {
                        trackInfoTextShoutcast.setVisibility(View.GONE);
                    }
                }

                trackInfoHeadingRowView = trackInfoView.findViewById(R.id.description_heading);
                trackInfoLineRowView = trackInfoView.findViewById(R.id.description_line);
                TextView trackInfoTextDescription = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoTextDescription != null)
                    {
                        trackInfoTextDescription.setText(trackInfoDescription);
                        trackInfoTextDescription.setVisibility(View.VISIBLE);
                        
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) 
                        {
                            // Posted to the scroll view so it runs later on the UI thread, after
                            // this method and the dialog's layout.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }                                
                    }                                   
                }        
                else
                {
                    if (trackInfoHeadingRowView != null) {
                        trackInfoHeadingRowView.setVisibility(View.GONE);
                    }
                    if (trackInfoLineRowView != null) {
                        trackInfoLineRowView.setVisibility(View.GONE);
                    }
                    if (trackInfoTextDescription != null)
                    {
                        trackInfoTextDescription.setVisibility(View.GONE);
                    }
                }
            }
        }

        else if (id == GET_TRACK_INFO_DIALOG)
        {
            // Starts the fetch for trackInfoItem: live streams load a status page through
            // MetadataTask unless the address equals lastTrackInfoHtml, in which case empty info
            // is shown at once; other items read asset or stream info. Without an item an error
            // runnable is posted.
            AudioItem tempAudioItem = trackInfoItem;
            if (tempAudioItem != null)
            {
                if (tempAudioItem.getType().isLiveStream())
                {
                    // A live stream: fetch its status page unless it is the one seen last.
                    if (isNewHtml(tempAudioItem.getUri()))
                    {
                        trackInfoItem = tempAudioItem;
                        HtmlLoadCallback htmlCallback = 
                                new HtmlLoadCallback(this, tempAudioItem);
                        MetadataTask metaDataTask = 
                                new MetadataTask(htmlCallback);
                        trackInfoTask = metaDataTask;
                        metaDataTask.execute(tempAudioItem.getUri());                                
                    } 
                    else
                    {
                        showTrackInfo(tempAudioItem, LoadedTrack.empty());                                
                    }
                }
                else
                {
                    trackInfoItem = tempAudioItem;
                    TrackInfoSuccessCallback cb = new TrackInfoSuccessCallback(this, 
                            tempAudioItem);
                    boolean isAssetItem = tempAudioItem.isAsset();
                    if (isAssetItem)
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(cb);
                        trackInfoTask = assetInfoTask;
                        try
                        {
                            String scratchStr = tempAudioItem.getUri();
                            // Add the in-apk folder for assets if it's 
                            // defined (i.e., is non-null and not "").
                            String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
                            if (playlistFolder != null && !"".equals(playlistFolder))
                            {
                                // Example: folder "music" and URI "a.mp3" open asset
                                // "music/a.mp3"; a null or empty folder leaves the URI as it is.
                                scratchStr = playlistFolder + "/" + scratchStr;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(scratchStr);
                            assetInfoTask.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the pointers are cleared as
                            // showTrackInfo would and a play runnable is posted in place of the
                            // dialog.
                            e.printStackTrace();
                            // Remove the task pointer, as it's now completed.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null)
                            {
                                mainHandler.post(
                                        new PlayTrackRunnable2(
                                                this, tempAudioItem));
                            }
                        }
                    }
                    else
                    {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(cb);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(tempAudioItem.getUri());                            
                    }
                }
            }
            else 
            {
                if (mainHandler != null)
                {
                    mainHandler.post(new TrackInfoErrorRunnable2(
                            this));
                }
            }                
        }
    }

    /**
     * Back from a stop, an expandable playlist is refreshed by manager status: EXPANDED expands
     * again, SAVED reloads with a one-day maximum age, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistIsExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio123812_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L*3600L*1000L);
            }
        }
    }
   
   /**
    * Asks the playlist manager to expand the track resource arrays into a playlist and save it
    * afterwards, showing the spinner meanwhile. The empty playlist with name, modes and owner goes
    * into the manager's static slot before the request starts, and the resource ids travel in the
    * intent.
    */
   final void expandPlaylist()
   {
       Intent intent = new Intent("com.fennora.faridlatrach.Audio123812.PlaylistManager.action.EXPAND", 
               null, getApplicationContext(), Audio123812_PlaylistManager.class);
        Playlist tempPlaylist = new PlaylistBuilder(this)
        .setName(kPlaylistPath)
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwnerClass(getClass().getName())
        .build();
        
        if (tempPlaylist != null) 
        {
            // Hand the playlist to the manager, which expands it.
            Audio123812_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", R.array.Audio123812_track_files);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio123812_track_titles);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio123812_track_descriptions);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio123812_track_types);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", kPlaylistFilename);
            intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            
            showProgress();
        }
        else 
        {
            // If the builder gave null, the user is told and the list is redrawn with the playlist
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshList(listView);
        }
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
       // Always call the superclass first.
       super.onRestoreInstanceState(savedInstanceState);
    
       // Held until onResume applies it to the list.
       listState = savedInstanceState.getParcelable(kListStateKey);
   }
   
   @Override
   protected void onResume() 
   {
        super.onResume();
        
    // Applied once and cleared, so a later resume without saved state keeps the current scroll.
    if (listState != null) {
        getListView().onRestoreInstanceState(listState);
        listState = null;
    }
       
       AdManager.onActivityResumed(this);
    }
   
   @Override
    public Object onRetainNonConfigurationInstance() 
   {
       // Marks a configuration change in progress; onPause clears it.
       retainingInstance = true;
           return super.onRetainNonConfigurationInstance();
    }
   
    @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
       super.onSaveInstanceState(savedInstanceState);
        
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(kListStateKey, listState);
       // A non-null trackInfoItem means a fetch was running; onCreate treats its return as a
       // pending fetch.
       if (trackInfoItem != null)
       {
           savedInstanceState.putParcelable(kGettingTrackInfoKey, trackInfoItem);
       }
       savedInstanceState.putString(kLastBad7HtmlKey, lastTrackInfoHtml);
       savedInstanceState.putBoolean(kShowingTrackInfoKey, showingTrackInfo);
       // The scroll offset is captured only while the info dialog is showing; otherwise it is not
       // written to the bundle.
       if (showingTrackInfo && trackInfoView != null)
       {
           View scrollView = trackInfoView.findViewById(R.id.scrollview);
           if (scrollView != null)
           {
               trackInfoScrollY = scrollView.getScrollY();
               savedInstanceState.putInt(kTrackInfoScrollYKey, trackInfoScrollY);
           }
       }
       savedInstanceState.putString(kTrackInfoTitleKey, trackInfoTitle);
       savedInstanceState.putString(kTrackInfoAlbumKey, trackInfoAlbum);
       savedInstanceState.putString(kTrackInfoArtistKey, trackInfoArtist);
       savedInstanceState.putString(kTrackInfoYearKey, trackInfoYear);
       savedInstanceState.putString(kTrackInfoShoutcastKey, trackInfoShoutcast);
       savedInstanceState.putString(kTrackInfoDescriptionKey, trackInfoDescription);
       savedInstanceState.putBoolean(kStartProgressWhenActionReadyKey, showProgressWhenReady);
       savedInstanceState.putBoolean(kNeedRefreshActionKey, needRefreshAction);
       savedInstanceState.putBoolean(kPlaylistIsExpandableKey, playlistIsExpandable);
       savedInstanceState.putString(kStatusTextKey, statusText);
   }
   
    /**
     * Binds both services, registers the three receivers and loads the seek bar. Each step is
     * skipped when already done, and onStop undoes each one, so start and stop stay paired.
     */
    @Override
   protected void onStart() 
   {
      super.onStart();

        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
        
        playerType = PodcastPreferences.getPlayerType(this);

        // The START bind is skipped while bound or while a bind, possibly one started by
        // playTrack, is pending.
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent intent = new Intent("com.fennora.faridlatrach.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // cacheBound takes bindService's result, so a failed bind is tried again on the next
            // start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are null-checked here and nulled again in onStop, so each is registered at
        // most once per start.
        if (audioServiceReceiver == null) 
        {
            IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.broadcast.STATE_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED");            
            filter.addAction("com.fennora.faridlatrach.broadcast.POSITION_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.TRACK_CHANGED");
            filter.addAction("com.fennora.faridlatrach.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio123812$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);                
            }
        }
        
        if (setRingtoneReceiver == null) 
        {
            IntentFilter setRingtoneFilter = new IntentFilter("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.fennora.faridlatrach.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio123812$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);                
            }
        }
            
        if (playlistManagerReceiver == null) 
        {
            IntentFilter playlistFilter = 
                    new IntentFilter("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio123812$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        // Refreshes the bar from whatever service reference is held; without one the bar is
        // disabled.
        updateSeekBar();
   }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the metadata task, unbinds both services, unregisters the receivers and
     * drops cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // Save the playlist if it can be expanded.
        if (playlistIsExpandable && (!Audio123812_PlaylistManager.isSavingOrExpanding(this)))
        {
            savePlaylist();
        }
        
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds a completed or pending binding. Both flags are reset so onStart binds again.
        if (serviceBound || bindingInProgress) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        if (cacheBound) {
            unbindService(playlistConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) 
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;            
        }

        if (setRingtoneReceiver != null) 
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;            
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;            
        }
        
        // Cleared views are looked up again on next use, which also makes updateSeekBar refill the
        // title.
        trackTitleView = null;        
        seekBar = null;
    
        // Clears the spinner and any deferred spinner request.
        hideProgress();
        
        AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
        AudioService tempService = audioService;
    }

}
