/*
 * Checks that the tasks reading a track's tags from an asset or from a remote address hand a
 * TrackInfo, or null, to their listener. Each test registers tags or an exception with
 * Robolectric's ShadowMediaMetadataRetriever for one DataSource, runs the task to its end and
 * reads the delivered list. The shadow answers only for a source equal to the one registered, so
 * each test fixes the form in which the task is expected to open its input. The listener only
 * appends, so the list shows both how many deliveries there were and what each carried.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
    private final List<TrackInfo> delivered = new ArrayList<TrackInfo>();
    /**
     * Every delivered value is appended, null included, which the unreadable-file test relies on.
     */
    private final TrackInfoListener2 listener = delivered::add;

    /** Runs the task to its end and lets its result reach the listener on the main thread. */
    private void run(AsyncTask<?, ?, ?> task) throws Exception
    {
        // If the background work threw, get() rethrows it and the test fails here instead of at an
        // assertion.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void assetTagsReachTheListener() throws Exception
    {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("tone1.ogg");
        // The source is the descriptor with the asset's start offset and length, so the task is
        // expected to open the asset through these same three values.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        // Tags are registered as strings, so the year arrives as "2024" rather than as a number.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");

        run(new AssetInfoTask(listener).execute(afd));

        assertEquals(1, delivered.size());
        assertEquals("Tone Artist", delivered.get(0).getArtist());
        assertEquals("Tones", delivered.get(0).getAlbum());
        assertEquals("2024", delivered.get(0).getYear());
    }

    @Test
    public void remoteFileTagsReachTheListener() throws Exception
    {
        String uri = LocalHttpServer.BASE + "/tone2.ogg";
        // The empty header map means the task is expected to open the address with no headers for
        // the shadow to find these tags.
        DataSource source = DataSource.toDataSource(uri, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote Artist");

        run(new StreamInfoTask(listener).execute(uri));

        assertEquals("Remote Artist", delivered.get(0).getArtist());
        // Only the artist was registered for this source, so the year is expected to be null.
        assertNull(delivered.get(0).getYear());
    }

    @Test
    public void unreadableFileGivesNoInfo() throws Exception
    {
        String uri = LocalHttpServer.BASE + "/missing.ogg";
        // Opening this source makes the shadow throw, and the task is expected to turn that into a
        // single null delivery instead of failing.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(uri, new HashMap<String, String>()),
                                                  new IllegalArgumentException());

        run(new StreamInfoTask(listener).execute(uri));

        assertEquals(1, delivered.size());
        assertNull(delivered.get(0));
    }
}
