/*
 * Runs AudioCacheService's cache jobs end to end: setUp registers a receiver that appends every
 * cache and saver broadcast to the broadcasts list, and builds a service without starting it. The
 * tests pass action intents straight to onStartCommand, then await() pumps started services and
 * the main looper until the expected broadcast appears, and takes it off the list. Because of that
 * removal, two awaits for the same action return two separate broadcasts. STATUS_CHANGE intents
 * are never awaited, so they stay in the list for statusChanges(). download() is the shared step
 * that starts a download and returns the cached file's path.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache jobs through the real AudioCacheService. Robolectric only records the services it
 * starts (FileDownloader, AudioCacheLoader, AudioCacheSaver), so await() starts them as the system
 * would; the downloads are real HTTP to LocalHttpServer.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest
{
    private static final String P = "com.fennora.faridlatrach.";
    /**
     * Served by LocalHttpServer from the shipped tone1 asset, so its bytes can be compared with
     * the file on disk.
     */
    private static final String TONE = LocalHttpServer.BASE + "/tone1.ogg";

    /**
     * One server serves the whole class because it binds a fixed port; it starts before the first
     * test and stops after the last.
     */
    private static LocalHttpServer server;

    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private Application app;
    private AudioCacheService service;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = LocalHttpServer.start();
        // The path ends in .ogg, but the body is an HTML page, which the failure test expects the
        // cache to reject.
        server.serve("/page.ogg", "text/html", "<html>not a track</html>");
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // Builds the full action names, for example P + "AudioCache.broadcast.DOWNLOADED"; SAVED
        // comes from AudioCacheSaver, so it is added on its own.
        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "ERROR", "DELETED", "LOADED"})
        {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addAction(P + "AudioCacheSaver.broadcast.SAVED");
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
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The service is created but never started, so each intent reaches it only through a
        // direct onStartCommand call.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @Test
    public void downloadIntentFetchesRemoteTrackIntoCache() throws Exception
    {
        String path = download(TONE);

        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/tone1.ogg")), Files.readAllBytes(Paths.get(path)));
        assertEquals(path, service.getCacheFilePath(TONE));
        assertTrue(service.isCached(TONE));
        // Only the STATUS extras are compared, in the order they arrived; queuing comes before
        // downloading.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusChanges());
    }

    @Test
    public void deleteIntentRemovesCachedFile() throws Exception
    {
        String path = download(TONE);

        service.onStartCommand(action("DELETE", TONE), 0, 2);
        Intent deleted = await(P + "AudioCache.broadcast.DELETED");

        assertEquals(path, deleted.getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(TONE));
        // After a delete the status goes back to READY, not DOWNLOADED.
        assertEquals(CacheState.READY, service.getStatus(TONE));
    }

    @Test
    public void cacheMapIsSavedOnDestroyAndLoadedAgain() throws Exception
    {
        // Round trip: the map file is loaded first, and LOADED is awaited before downloading.
        // onDestroy then has AudioCacheSaver write the map, SAVED is awaited, and a second
        // instance loads the same file and must know the download.
        service.requestLoad("test_cache.dat");
        await(P + "AudioCache.broadcast.LOADED");
        String path = download(TONE);

        service.onDestroy();
        await(P + "AudioCacheSaver.broadcast.SAVED");
        AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
        next.requestLoad("test_cache.dat");
        await(P + "AudioCache.broadcast.LOADED");

        assertTrue(next.isCached(TONE));
        assertEquals(path, next.getCacheFilePath(TONE));
        assertEquals(CacheState.DOWNLOADED, next.getStatus(TONE));
    }

    @Test
    public void failedDownloadsBroadcastErrorAndLeaveNoFile() throws Exception
    {
        // A missing file, and a page in place of a track: both end in ERROR naming the uri.
        for (String uri : new String[] {LocalHttpServer.BASE + "/missing.ogg", LocalHttpServer.BASE + "/page.ogg"})
        {
            service.onStartCommand(action("DOWNLOAD", uri), 0, 1);
            Intent error = await(P + "AudioCache.broadcast.ERROR");

            assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
            assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").length() > 0);
            assertEquals(CacheState.ERROR, service.getStatus(uri));
            assertFalse(service.isCached(uri));
            // getCacheFilePath still yields a path for a failed uri, and no file may exist there.
            assertFalse(new File(service.getCacheFilePath(uri)).exists());
        }
    }

    /** Sends DOWNLOAD for the uri and returns the path that DOWNLOADED names. */
    private String download(String uri) throws Exception
    {
        service.onStartCommand(action("DOWNLOAD", uri), 0, 1);
        String path = await(P + "AudioCache.broadcast.DOWNLOADING").getStringExtra(P + "extra.TO_PATH");
        // DOWNLOADED must name the same path that DOWNLOADING announced.
        assertEquals(path, await(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        return path;
    }

    private static Intent action(String action, String uri)
    {
        // For example, "DELETE" becomes P + "AudioCache.action.DELETE", with the uri in the
        // FROM_URI extra.
        Intent intent = new Intent(P + "AudioCache.action." + action);
        intent.putExtra(P + "extra.FROM_URI", uri);
        return intent;
    }

    private List<String> statusChanges()
    {
        // The result is in arrival order because broadcasts is appended in onReceive order.
        List<String> states = new ArrayList<String>();
        for (Intent intent : broadcasts)
        {
            if ((P + "AudioCache.broadcast.STATUS_CHANGE").equals(intent.getAction()))
            {
                states.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
        return states;
    }

    /**
     * Starts the services asked for and runs the main looper until the broadcast arrives, then
     * takes it off the list.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Intent await(String action) throws Exception
    {
        // Polls for at most 10 s before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            Intent started;
            // Robolectric only records startService calls, so each recorded intent gets a fresh
            // service instance built with it and started once, standing in for the system.
            while ((started = shadowOf(app).getNextStartedService()) != null)
            {
                Class<? extends Service> type = (Class) Class.forName(started.getComponent().getClassName());
                Robolectric.buildService(type, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The first matching broadcast is removed and returned at once; the loop stops right
            // after the removal, so iteration never continues over the changed list.
            for (Intent intent : broadcasts)
            {
                if (action.equals(intent.getAction()))
                {
                    broadcasts.remove(intent);
                    return intent;
                }
            }
            // Sleeping gives the real HTTP download threads time before the next poll.
            Thread.sleep(10);
        }
        fail("no " + action);
        // fail throws, so this return is never reached; the method still has to end in one.
        return null;
    }
}
