/*
 * Drives AudioService and SetRingtoneService directly. setUp gives every MediaPlayer source a 2000
 * ms duration, registers a receiver that collects the playback broadcasts and the ringtone
 * results, and builds an unstarted AudioService. Each playback test sets a playlist from tones()
 * and sends action intents through send(), which calls onStartCommand and then runs the main
 * looper. The looper's clock only moves in idle(), so playback time is simulated: idling 500 ms
 * puts the position at exactly 500. The ringtone tests run SetRingtoneService's intent on the test
 * thread and read its result broadcasts.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The playback and ringtone jobs through the real AudioService and SetRingtoneService. The
 * shipped tones play as asset tracks; Robolectric's MediaPlayer gives each a 2 s duration.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
    private static final String P = "com.fennora.faridlatrach.";

    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private Application app;
    private AudioService service;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(2000, 0) gives a 2 s duration and no preparation delay, so a play reaches
        // Playing within the idle(0) that send() runs.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"broadcast.STATE_CHANGED", "broadcast.POSITION_CHANGED",
            "broadcast.NOW_PLAYING_TEXT_CHANGED", "broadcast.TRACK_CHANGED", "broadcast.ERROR",
            "SetRingtoneService.RINGTONE_SET", "SetRingtoneService.ERROR"})
        {
            filter.addAction(P + action);
        }
        // An intent that carries a category matches only if the filter lists it, so
        // CATEGORY_DEFAULT is added for broadcasts that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                broadcasts.add(intent);
            }
        }, filter);
        service = Robolectric.buildService(AudioService.class).create().get();
    }

    /**
     * types gives each track its kind in order, for example "stream" or "asset", so
     * tones("stream", "asset", "asset") makes the first tone a live stream.
     */
    private static Playlist tones(String... types)
    {
        String[] files = {"tone1.ogg", "tone2.ogg", "tone3.ogg"};
        String[] titles = {"Tone 1", "Tone 2", "Tone 3"};
        return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setName("")
            .addTracks(files, titles, new String[] {"", "", ""}, types).build();
    }

    /**
     * Every action carries TRACK_INDEX and PLAYER_TYPE 0; idle(0) runs posted work without moving
     * the clock.
     */
    private void send(String action, int trackIndex)
    {
        Intent intent = new Intent(action, null, app, AudioService.class);
        intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        intent.putExtra(P + "extra.PLAYER_TYPE", 0);
        service.onStartCommand(intent, 0, 1);
        idle(0);
    }

    private static void idle(long millis)
    {
        // idleFor moves the looper's clock forward by the given time and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> states()
    {
        List<String> states = new ArrayList<String>();
        for (Intent intent : broadcasts)
        {
            if ((P + "broadcast.STATE_CHANGED").equals(intent.getAction()))
            {
                states.add(intent.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    /**
     * Returns the most recent broadcast with the action, or null if there is none.
     */
    private Intent last(String action)
    {
        Intent found = null;
        for (Intent intent : broadcasts)
        {
            if ((P + action).equals(intent.getAction()))
            {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void playIntentPlaysAnAssetTrackAndBroadcastsItsStates()
    {
        service.setPlaylist(tones("asset", "asset", "asset"));
        send(service.getPlayAction(), 1);

        assertEquals(PlayerState.Playing, service.getState());
        // A first play reports Preparing and then Playing.
        assertEquals("[Preparing, Playing]", states().toString());
        assertEquals("Tone 2", last("broadcast.NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        assertNotNull(last("broadcast.TRACK_CHANGED"));
        assertEquals(2000, service.getDuration());
        assertFalse(service.isStreaming());
    }

    @Test
    public void pauseResumeAndStop()
    {
        service.setPlaylist(tones("asset", "asset", "asset"));
        send(service.getPlayAction(), 0);
        idle(500);
        send(service.getPauseAction(), 0);
        assertTrue(service.isPaused());
        // The clock advanced exactly 500 ms between play and pause, so the position reads exactly
        // 500.
        assertEquals(500, service.getPosition());

        // PLAY for the paused current track resumes it where it was.
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        assertEquals(500, service.getPosition());

        send(service.getStopAction(), 0);
        assertTrue(service.isIdle());
        // After a stop, the position reads -1 and the now-playing text is empty.
        assertEquals(-1, service.getPosition());
        assertEquals("", service.getNowPlayingText());
        assertEquals("[Preparing, Playing, Paused, Playing, Stopped]", states().toString());
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle()
    {
        Playlist playlist = tones("asset", "asset", "asset");
        service.setPlaylist(playlist);
        // Starts on index 2, the last of the three tones.
        send(service.getPlayAction(), 2);

        // At the end only ALL_TRACKS goes round.
        send(service.getNextAction(), 0);
        assertEquals("Tone 3", service.getNowPlayingText());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, next from Tone 3 wraps to Tone 1, and previous from Tone 1 wraps back
        // to Tone 3.
        send(service.getNextAction(), 0);
        assertEquals("Tone 1", service.getNowPlayingText());
        send(service.getPreviousAction(), 0);
        assertEquals("Tone 3", service.getNowPlayingText());

        // Shuffled, next visits every track once, then stays at the end.
        service.setRepeatMode(RepeatMode.OFF);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.shuffle();
        // With the index at -1, the first next goes to the first entry of the shuffled order;
        // three nexts cover all three tones, and a fourth stays on the last.
        playlist.setCurrentIndex(-1);
        Set<String> played = new HashSet<String>();
        for (int i = 0; i < 3; i++)
        {
            send(service.getNextAction(), 0);
            played.add(service.getNowPlayingText());
        }
        String last = service.getNowPlayingText();
        send(service.getNextAction(), 0);
        assertEquals(last, service.getNowPlayingText());
        assertEquals(3, played.size());
    }

    @Test
    public void completionAdvancesByRepeatMode()
    {
        service.setPlaylist(tones("asset", "asset", "asset"));
        send(service.getPlayAction(), 1);
        // 2100 ms is past the 2000 ms duration, so Tone 2 completes and the service moves on to
        // Tone 3.
        idle(2100);
        assertEquals("Tone 3", service.getNowPlayingText());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // With ONE_TRACK the completed Tone 3 starts again instead of ending.
        idle(2100);
        assertEquals("Tone 3", service.getNowPlayingText());
        assertTrue(service.isPlaying());

        // The last track ends the playlist with OFF.
        service.setRepeatMode(RepeatMode.OFF);
        idle(2100);
        assertTrue(service.isIdle());
    }

    @Test
    public void seekMovesThePositionAndBroadcastsIt()
    {
        service.setPlaylist(tones("asset", "asset", "asset"));
        send(service.getPlayAction(), 0);
        // seekTo is called on the service directly, and idle(0) then runs the main looper before
        // the checks.
        service.seekTo(1500);
        idle(0);

        // The position broadcast carries the sought 1500 ms in SEEK_POSITION.
        assertEquals(1500, last("broadcast.POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));
        assertEquals(1500, service.getPosition());
    }

    private void setSound(AudioItem item, int type)
    {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(P + "SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "");
        intent.putExtra(P + "SetRingtoneService.RINGTONE_TYPE", type);
        // handleIntent runs the service's work on the test thread, so its broadcasts have been
        // sent before idle(0) delivers them.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        idle(0);
    }

    @Test
    public void setsAnAssetTrackAsAlarmSound()
    {
        // External storage is reported as mounted before the asset track is set as the alarm
        // sound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setSound(tones("asset", "asset", "asset").getItem(0), RingtoneManager.TYPE_ALARM);

        assertNotNull(last("SetRingtoneService.RINGTONE_SET"));
        // The system's default alarm uri must be set after the service reports RINGTONE_SET.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void refusesALiveStream()
    {
        // The first tone is typed "stream", so this item is a live stream.
        setSound(tones("stream", "asset", "asset").getItem(0), RingtoneManager.TYPE_RINGTONE);

        assertEquals("Unable to set a live stream as the ringtone.",
            last("SetRingtoneService.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    }
}
