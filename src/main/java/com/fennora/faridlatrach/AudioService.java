/*
 * Runs playback for the screens that bind it. onStartCommand turns action intents into play,
 * pause, stop, next, previous or resume-if-paused, and the MediaPlayer callbacks drive the rest.
 * The state lives in state, currentItem, playlist and streaming. Every state change goes through
 * setState, which mirrors it into the playlist and broadcasts it with the player type. A track
 * starts only through startTrack, which resets the player, announces the track, picks a data
 * source and prepares asynchronously; playback begins in onPrepared. A playlist must be set before
 * play, next or previous actions do anything.
 */
package com.fennora.faridlatrach;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands over (setPlaylist) with one MediaPlayer: assets
 * through an AssetFileDescriptor, a remote track from its cached file when the audio cache holds
 * one and from its URL otherwise, live streams from their URL. The screens bind it (with the
 * audio.action.START intent) and send the get...Action() actions with startService; every change of state, track,
 * text or position is broadcast to their AudioServiceReceivers.
 */
public class AudioService extends Service
    implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener
{
    /**
     * onStartCommand compares these with equals, so any other action, or a null intent, does
     * nothing beyond returning START_NOT_STICKY.
     */
    static final String ACTION_PLAY = "com.fennora.faridlatrach.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.fennora.faridlatrach.audio.action.PAUSE";
    static final String ACTION_STOP = "com.fennora.faridlatrach.audio.action.STOP";
    static final String ACTION_NEXT = "com.fennora.faridlatrach.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.fennora.faridlatrach.audio.action.PREVIOUS";
    static final String ACTION_PLAY_IF_PAUSED = "com.fennora.faridlatrach.audio.action.PLAY_IF_PAUSED";

    /**
     * TRACK_INDEX and PLAYER_TYPE go with PLAY, and AUDIO_ITEM goes with PLAY_IF_PAUSED.
     */
    static final String EXTRA_TRACK_INDEX = "com.fennora.faridlatrach.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.fennora.faridlatrach.extra.PLAYER_TYPE";
    static final String EXTRA_AUDIO_ITEM = "com.fennora.faridlatrach.extra.AUDIO_ITEM";

    static final String BROADCAST_STATE_CHANGED = "com.fennora.faridlatrach.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.fennora.faridlatrach.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
        "com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.fennora.faridlatrach.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.fennora.faridlatrach.broadcast.ERROR";

    /**
     * STATE carries the PlayerState name as a string, SEEK_POSITION the requested milliseconds.
     */
    static final String EXTRA_STATE = "com.fennora.faridlatrach.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.fennora.faridlatrach.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.fennora.faridlatrach.extra.ERROR_MESSAGE";

    /**
     * Connections cast the bound IBinder to ServiceBinder and call getService to reach this
     * instance.
     */
    private final ServiceBinder binder = new ServiceBinder(this);
    /**
     * One player is reused for every track; it is reset before each new data source and released
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    /**
     * Never null: setNowPlayingText turns a null title into "".
     */
    private String nowPlayingText = "";
    /**
     * Kept from the last PLAY intent and echoed in every state broadcast.
     */
    private int playerType;
    /**
     * True only when startTrack fell back to the item's URL.
     */
    private boolean streaming;
    /**
     * Set by the screens (true when they bind, false before they play, pause, stop or reset a
     * track from their list). Nothing in the app reads it back.
     */
    private boolean autoPlay = true;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        // Without these listeners, a prepared track would never start, and completion and errors
        // would go unhandled.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = (intent != null) ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action))
        {
            // A PLAY intent without the extra keeps the previous type.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            // A missing index gives -1, which play drops unless the playlist accepts it as valid.
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        }
        else if (ACTION_PAUSE.equals(action))
        {
            pause();
        }
        else if (ACTION_STOP.equals(action))
        {
            stop();
        }
        else if (ACTION_NEXT.equals(action))
        {
            // next returns false when there is nothing to move to; the current track then plays on
            // untouched.
            if ((playlist != null) && playlist.next(AdvanceReason.MANUAL))
            {
                startTrack(playlist.getCurrentItem());
            }
        }
        else if (ACTION_PREVIOUS.equals(action))
        {
            if ((playlist != null) && playlist.previous())
            {
                startTrack(playlist.getCurrentItem());
            }
        }
        else if (ACTION_PLAY_IF_PAUSED.equals(action))
        {
            AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            // Both checks are needed: a paused player holding another playlist's track must not
            // resume for this item. isSame is false when currentItem is null.
            if ((state == PlayerState.Paused) && AudioItem.isSame(currentItem, item))
            {
                resume();
            }
        }
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    // The actions the screens send with startService.

    public String getPlayAction()
    {
        return ACTION_PLAY;
    }

    public String getPauseAction()
    {
        return ACTION_PAUSE;
    }

    public String getStopAction()
    {
        return ACTION_STOP;
    }

    public String getNextAction()
    {
        return ACTION_NEXT;
    }

    public String getPreviousAction()
    {
        return ACTION_PREVIOUS;
    }

    // The playlist and its options.

    public Playlist getPlaylist()
    {
        return playlist;
    }

    /**
     * Only stores the reference; refresh pushes the player state into it.
     */
    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
    }

    /**
     * Called after setPlaylist: the playlist takes the player's state, which its rows show.
     */
    public void refresh()
    {
        if (playlist != null)
        {
            playlist.setPlayerState(state);
        }
    }

    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }

    public RepeatMode getRepeatMode()
    {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode)
    {
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode()
    {
        return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    // The player.

    public PlayerState getState()
    {
        return state;
    }

    public boolean isPlaying()
    {
        return state == PlayerState.Playing;
    }

    public boolean isPaused()
    {
        return state == PlayerState.Paused;
    }

    public boolean isIdle()
    {
        return state == PlayerState.Stopped;
    }

    /**
     * Whether a track is prepared, so that its position and duration are known.
     */
    public boolean hasTrack()
    {
        // Preparing is excluded, so getPosition and getDuration return -1 until onPrepared runs.
        return (state == PlayerState.Playing) || (state == PlayerState.Paused);
    }

    /**
     * Whether the current track comes from the network rather than from an asset or a cached file.
     */
    public boolean isStreaming()
    {
        return streaming;
    }

    public AudioItem getCurrentItem()
    {
        return currentItem;
    }

    public String getNowPlayingText()
    {
        return nowPlayingText;
    }

    /**
     * Milliseconds into the current track, or -1 without a prepared track.
     */
    public int getPosition()
    {
        return hasTrack() ? mediaPlayer.getCurrentPosition() : -1;
    }

    /**
     * Length of the current track in milliseconds, or -1 without a prepared track.
     */
    public int getDuration()
    {
        return hasTrack() ? mediaPlayer.getDuration() : -1;
    }

    public void seekTo(int position)
    {
        if (hasTrack())
        {
            mediaPlayer.seekTo(position);
            Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            // The broadcast carries the requested position, not one read back from the player.
            sendBroadcast(intent);
        }
    }

    /**
     * Plays the track at index of the playlist; the paused current track resumes instead.
     */
    private void play(int index)
    {
        // An invalid index, including the -1 default, is ignored silently.
        if ((playlist == null) || !playlist.isValidIndex(index))
        {
            return;
        }
        AudioItem item = playlist.getItem(index);
        // For example, paused on track 2: PLAY with index 2 resumes at the paused position, while
        // index 3 starts track 3 from the beginning.
        if ((state == PlayerState.Paused) && playlist.isCurrentIndex(index)
                && AudioItem.isSame(currentItem, item))
        {
            resume();
            return;
        }
        // The index is set first, so later next and previous move from this track.
        playlist.setCurrentIndex(index);
        startTrack(item);
    }

    private void startTrack(AudioItem item)
    {
        // setDataSource is only accepted on a reset (idle) player.
        mediaPlayer.reset();
        currentItem = item;
        streaming = false;
        // Text, Preparing and TRACK_CHANGED go out before the source is opened, so a failing
        // track's title is already in nowPlayingText for fail's message.
        setNowPlayingText(item.getTitle());
        setState(PlayerState.Preparing);
        sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
        try
        {
            if (item.isAsset())
            {
                String folder = (playlist != null) ? playlist.getFolder() : null;
                // With folder "tracks" and uri "a.mp3" this gives "tracks/a.mp3"; a null or empty
                // folder leaves "a.mp3".
                String path = ((folder == null) || (folder.length() == 0))
                    ? item.getUri() : folder + "/" + item.getUri();
                AssetFileDescriptor afd = getAssets().openFd(path);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            else
            {
                // The cached file's name is the hex of the uri's hashCode in the shared cache
                // folder (hashCode 255 gives "ff"), so any AudioCacheMap instance computes the
                // same path.
                File cached = new File(AudioCacheMap.EMPTY.getTempPath(item.getUri()));
                // Live streams always play from the URL, even when a cached file exists.
                if (!item.getType().isLiveStream() && cached.exists())
                {
                    mediaPlayer.setDataSource(cached.getPath());
                }
                else
                {
                    streaming = true;
                    mediaPlayer.setDataSource(item.getUri());
                }
            }
            // Returns at once; onPrepared starts playback, and a failure arrives in onError.
            mediaPlayer.prepareAsync();
        }
        catch (IOException e)
        {
            // Opening the asset or setting the source failed, so prepareAsync is never called.
            fail();
        }
    }

    private void pause()
    {
        // Ignored while Preparing, Paused or Stopped.
        if (state == PlayerState.Playing)
        {
            mediaPlayer.pause();
            setState(PlayerState.Paused);
        }
    }

    private void resume()
    {
        // No state check here; both callers check for Paused first.
        mediaPlayer.start();
        setState(PlayerState.Playing);
    }

    private void stop()
    {
        // Stopping an already stopped player sends no broadcast.
        if (state != PlayerState.Stopped)
        {
            mediaPlayer.reset();
            setState(PlayerState.Stopped);
            setNowPlayingText("");
        }
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {
        player.start();
        setState(PlayerState.Playing);
    }

    /**
     * The playlist decides what comes next from its repeat mode and play order; at its end the
     * player stops.
     */
    @Override
    public void onCompletion(MediaPlayer player)
    {
        if ((playlist != null) && playlist.next(AdvanceReason.COMPLETION))
        {
            startTrack(playlist.getCurrentItem());
        }
        else
        {
            // stop also clears the now-playing text.
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        fail();
        // Returning true marks the error as handled, so the player does not also report
        // completion, which would advance the playlist.
        return true;
    }

    private void fail()
    {
        mediaPlayer.reset();
        // nowPlayingText is kept, so the error message names the failed track; the state broadcast
        // goes out before ERROR.
        setState(PlayerState.Stopped);
        Intent intent = newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play_track, nowPlayingText));
        sendBroadcast(intent);
    }

    private void setState(PlayerState newState)
    {
        state = newState;
        if (playlist != null)
        {
            // The playlist holds the state so its rows can show it.
            playlist.setPlayerState(newState);
        }
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendBroadcast(intent);
    }

    private void setNowPlayingText(String text)
    {
        nowPlayingText = (text != null) ? text : "";
        Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String action)
    {
        Intent intent = new Intent(action);
        // Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
        // to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
