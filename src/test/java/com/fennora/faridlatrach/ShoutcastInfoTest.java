/*
 * Checks that the task reading a stream's status page delivers its fields, or an error code and
 * then the shared empty track, to its listener. Each test serves the page at "/7.html" on the
 * local server but passes the task the "/stream" address, so the task is expected to find the page
 * next to the stream. The listener's callbacks only append to the two lists, which the assertions
 * then read.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoutcastInfoTest
{
    private static final String STREAM = LocalHttpServer.BASE + "/stream";

    private LocalHttpServer server;
    private final List<LoadedTrack> loaded = new ArrayList<LoadedTrack>();
    private final List<String> errors = new ArrayList<String>();

    /**
     * Errors are kept as "code uri", so a code of -1 for STREAM reads "-1 " followed by STREAM.
     */
    private final PlaybackCallback4 listener = new PlaybackCallback4()
    {
        @Override
        public void onError(String uri, int code)
        {
            errors.add(code + " " + uri);
        }

        @Override
        public void onTrackLoaded(LoadedTrack track)
        {
            loaded.add(track);
        }
    };

    @Before
    public void startServer() throws Exception
    {
        server = LocalHttpServer.start();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private void run(String uri) throws Exception
    {
        // get() waits only for the background work, and idling the main looper then runs the
        // callbacks posted there; without it both lists stay empty.
        new MetadataTask(listener).execute(uri).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusPageIsReadIntoItsFields() throws Exception
    {
        // The six numbers fill the fields in order, and the title keeps its own comma, so only the
        // first six commas split the body.
        server.serve("/7.html", "text/html",
                     "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>12,1,40,100,9,128,Artist - Song, live</body></html>");

        run(STREAM);

        LoadedTrack track = loaded.get(0);
        assertEquals(12, track.getCurrentListeners());
        assertEquals(1, track.getStatus());
        assertEquals(40, track.getPeakListeners());
        assertEquals(100, track.getMaxListeners());
        assertEquals(9, track.getUniqueListeners());
        assertEquals(128, track.getBitrate());
        assertEquals("Artist - Song, live", track.getSongTitle());
        assertEquals(0, errors.size());
    }

    @Test
    public void unreachableStreamIsReportedThenShownEmpty() throws Exception
    {
        // With the server stopped nothing answers at STREAM, which the task reports as -1.
        server.stop();

        run(STREAM);

        assertEquals("-1 " + STREAM, errors.get(0));
        assertSame(LoadedTrack.empty(), loaded.get(0));
    }

    @Test
    public void pageThatIsNoStatusPageIsReportedThenShownEmpty() throws Exception
    {
        // A page without the comma-separated numbers is expected to give -3 rather than a track
        // with zeroed fields.
        server.serve("/7.html", "text/html", "<html><body>Not found</body></html>");

        run(STREAM);

        assertEquals("-3 " + STREAM, errors.get(0));
        assertSame(LoadedTrack.empty(), loaded.get(0));
    }
}
