/*
 * Drives the playlist manager service directly through onHandleIntent and onStartCommand, then
 * checks the broadcasts it sent, the current playlist it holds and the files it wrote. Each test
 * builds a fresh service and starts a local HTTP server that serves a small M3U playlist, and the
 * server is stopped after every test. Broadcasts are read back in send order from the Robolectric
 * shadow of the application, so earlier ones sit at lower indexes. The current playlist is read
 * and set through static methods of the manager class, so each test sets it before acting instead
 * of relying on what an earlier test left.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Audio123850's playlist manager driven by intents, as its screen drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
    /**
     * Actions are built by appending to PREFIX, as in action.EXPAND or broadcast.PLAYLIST_SAVED,
     * while extras take the different EXTRA prefix, so the two must not be swapped.
     */
    private static final String PREFIX = "com.fennora.faridlatrach.Audio123850.PlaylistManager.";
    private static final String EXTRA = "com.fennora.faridlatrach.PlaylistManager.extra.";
    /**
     * Resolved in the app's private files directory through getFileStreamPath and openFileOutput.
     */
    private static final String FILE = "Audio123850_playlist.json";

    private Application app;
    private Audio123850_PlaylistManager manager;
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        manager = Robolectric.buildService(Audio123850_PlaylistManager.class).create().get();
        // The served text has one entry with an EXTINF title and a relative path and one absolute
        // entry with no EXTINF line. The expand test relies on both shapes.
        server = LocalHttpServer.start().serve("/playlist.m3u", "audio/x-mpegurl",
            "#EXTM3U\n#EXTINF:2,Remote tone 1\n/tone1.ogg\nhttp://127.0.0.1:18080/tone3.ogg\n");
    }

    @After
    public void tearDown()
    {
        // Runs after each test, pass or fail, so the server started in setUp never outlives its
        // test.
        server.stop();
    }

    @Test
    public void expandFetchesTheRemotePlaylistAndSaves()
    {
        // EXPAND works on the current playlist, so the seed is set before the intent is handled.
        Audio123850_PlaylistManager.setCurrentPlaylist(seed());
        Intent expand = new Intent(PREFIX + "action.EXPAND");
        expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio123850_track_files);
        expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio123850_track_titles);
        expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio123850_track_descriptions);
        expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio123850_track_types);
        expand.putExtra(EXTRA + "FILENAME", FILE);
        // FILENAME together with SAVE_AFTER_EXPANDING asks the manager to write the expanded
        // playlist. The second broadcast and the file check at the end confirm that it did.
        expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        manager.onHandleIntent(expand);

        // Expected order: PLAYLIST_EXPANDED first, carrying the seed's name as PLAYLIST_ID, then
        // PLAYLIST_SAVED.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
        assertEquals("Audio123850/playlist_576087_608504_123850", sent.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
        Playlist expanded = Audio123850_PlaylistManager.getCurrentPlaylist();
        // Four items: two from the resource arrays come first, then the two from the served M3U.
        // The relative path "/tone1.ogg" at index 2 comes back joined to the server base and keeps
        // its EXTINF title. The absolute entry at index 3 is expected to carry "Remote tones",
        // which does not appear in the served text.
        assertEquals(4, expanded.size());
        assertEquals("tone2.ogg", expanded.getItem(1).getUri());
        assertEquals("http://127.0.0.1:18080/tone1.ogg", expanded.getItem(2).getUri());
        assertEquals("Remote tone 1", expanded.getItem(2).getTitle());
        assertEquals("Remote tones", expanded.getItem(3).getTitle());
        // The remote entry from the M3U is expected to be marked cacheable.
        assertTrue(expanded.getItem(3).isCacheable());
        assertTrue(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void loadReadsWhatSaveWrote()
    {
        // Two tracks, one asset and one stream, with ALL_TRACKS repeat, so the round trip covers
        // track type and repeat mode and not only names and URIs.
        Playlist playlist = new PlaylistBuilder(app).setName("Audio123850/playlist_576087_608504_123850")
            .addTracks(new String[] {"tone1.ogg", "http://127.0.0.1:18080/live"}, new String[] {"Tone", "Live"},
                new String[] {"A tone", "A stream"}, new String[] {"asset", "stream"})
            .setRepeatMode(RepeatMode.ALL_TRACKS).build();
        Audio123850_PlaylistManager.setCurrentPlaylist(playlist);
        manager.onHandleIntent(new Intent(PREFIX + "action.SAVE").putExtra(EXTRA + "FILENAME", FILE));
        // With the current playlist cleared, whatever LOAD leaves there can only have come from
        // the file.
        Audio123850_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", sent.get(0).getAction());
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", sent.get(1).getAction());
        Playlist loaded = Audio123850_PlaylistManager.getCurrentPlaylist();
        // matches compares against the playlist that was saved. The next checks make sure the
        // stream's URI, its live-stream type and the repeat mode survived the file.
        assertTrue(loaded.matches(playlist));
        assertEquals("http://127.0.0.1:18080/live", loaded.getItem(1).getUri());
        assertTrue(loaded.getItem(1).getType().isLiveStream());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
    }

    @Test
    public void cancelEndsTheNextJobAsCancelled()
    {
        // CANCEL goes through onStartCommand, as a startService call would, and not through
        // onHandleIntent. The LOAD that follows must then end with an ERROR broadcast of status
        // CANCELLED_LOADING.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE));

        Intent error = last(PREFIX + "broadcast.ERROR");
        assertEquals("CANCELLED_LOADING", error.getStringExtra(EXTRA + "STATUS"));
        // getStatus takes a Context, so the status is read through the application and not from
        // the service instance.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio123850_PlaylistManager.getStatus(app));
    }

    @Test
    public void aFileOlderThanMaxAgeIsStaleAndAMissingOneNotFound()
    {
        Audio123850_PlaylistManager.setCurrentPlaylist(seed());
        manager.onHandleIntent(new Intent(PREFIX + "action.SAVE").putExtra(EXTRA + "FILENAME", FILE));
        File file = app.getFileStreamPath(FILE);
        // Back-dated by 25 hours. With MAX_AGE_MILLISECS at 24 hours (86,400,000 ms) the file is
        // one hour too old, so STALE is expected. The boolean from setLastModified is asserted
        // because a false means the time was not changed.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 25L * 60 * 60 * 1000));
        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE)
            .putExtra(EXTRA + "MAX_AGE_MILLISECS", 24L * 60 * 60 * 1000));
        assertEquals("STALE", last(PREFIX + "broadcast.PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        // A name that was never written gives NOT_FOUND, which also arrives on PLAYLIST_NOT_LOADED
        // and not on ERROR.
        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", "none.json"));
        assertEquals("NOT_FOUND", last(PREFIX + "broadcast.PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aFileThatHoldsNoPlaylistIsAnErrorAndAnExpandAfterCancelIsCancelledOnce() throws Exception
    {
        // Mode 0 is Context.MODE_PRIVATE and replaces any file of that name. Plain text that holds
        // no playlist must give ERROR_LOADING.
        java.io.FileOutputStream out = app.openFileOutput(FILE, 0);
        out.write("not a playlist".getBytes("UTF-8"));
        out.close();
        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE));
        assertEquals("ERROR_LOADING", last(PREFIX + "broadcast.PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        Audio123850_PlaylistManager.setCurrentPlaylist(seed());
        // Cancel before an EXPAND that carries no FILENAME, so no save is asked for.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        // Counting before and after shows that the cancelled EXPAND sends exactly one broadcast,
        // the ERROR, and nothing else.
        int before = shadowOf(app).getBroadcastIntents().size();
        manager.onHandleIntent(new Intent(PREFIX + "action.EXPAND")
            .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio123850_track_files)
            .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio123850_track_titles)
            .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio123850_track_descriptions)
            .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio123850_track_types));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(before + 1, sent.size());
        assertEquals("CANCELLED_EXPANDING", last(PREFIX + "broadcast.ERROR").getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio123850_PlaylistManager.getStatus(app));
    }

    /**
     * The empty playlist a screen hands its manager before EXPAND.
     */
    private Playlist seed()
    {
        // The name matches the PLAYLIST_ID the expand test expects back. No tracks are added here.
        return new PlaylistBuilder(app).setName("Audio123850/playlist_576087_608504_123850")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
            .setRepeatMode(RepeatMode.OFF).setOwnerClass("com.fennora.faridlatrach.Audio123850").build();
    }

    /**
     * Scans newest first, so a test that receives the same action twice gets the latest one. Fails
     * the test with an AssertionError if the action was never sent.
     */
    private Intent last(String action)
    {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction()))
                return sent.get(i);
        throw new AssertionError("no " + action);
    }
}
