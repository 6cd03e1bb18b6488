/*
 * Builds playlists in memory from parallel arrays, with no service or files. Checks how next and
 * previous move the current index under shuffle and each repeat mode, and that an AudioItem
 * written to a Parcel reads back the same.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The play order and repeat rules of Playlist, and AudioItem's Parcelable round trip.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
    @Test
    public void shuffleOrderPlaysEveryTrackOnce()
    {
        Playlist playlist = playlist(8, RepeatMode.OFF);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        // With repeat OFF, next returns false once the order is used up, which ends the loop. A
        // false from add would mean an index came twice, so eight distinct indexes show that each
        // of the eight tracks played once.
        while (playlist.next(AdvanceReason.COMPLETION))
            assertTrue(played.add(playlist.getCurrentIndex()));
        assertEquals(8, played.size());
    }

    @Test
    public void repeatModes()
    {
        // ONE_TRACK repeats only on COMPLETION: a completion stays at 0, while a MANUAL advance
        // moves on to 1.
        Playlist playlist = playlist(2, RepeatMode.ONE_TRACK);
        playlist.setCurrentIndex(0);
        assertTrue(playlist.next(AdvanceReason.COMPLETION));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(1, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: next from the last index 1 goes to 0, and previous from 0
        // goes back to 1.
        assertTrue(playlist.next(AdvanceReason.COMPLETION));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(1, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.OFF);
        // With OFF, next at the last index returns false and leaves the index at 1.
        assertFalse(playlist.next(AdvanceReason.COMPLETION));
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void audioItemSurvivesAParcel()
    {
        AudioItem item = playlist(1, RepeatMode.OFF).getItem(0);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinds to the start; without it readParcelable would begin after the written data.
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertTrue(copy.isSameAs(item));
        assertEquals("Track 0", copy.getTitle());
        assertEquals("Description 0", copy.getDescription());
        assertEquals(AudioSourceType.REMOTE, copy.getType());
    }

    private static Playlist playlist(int size, RepeatMode repeatMode)
    {
        String[] files = new String[size];
        String[] titles = new String[size];
        String[] descriptions = new String[size];
        String[] types = new String[size];
        for (int i = 0; i < size; i++)
        {
            files[i] = "http://127.0.0.1:18080/track" + i + ".ogg";
            titles[i] = "Track " + i;
            descriptions[i] = "Description " + i;
            types[i] = "remote";
        }
        // Every track is remote, with numbered titles and descriptions that the parcel test checks
        // field by field.
        return new PlaylistBuilder("id", "name").addTracks(files, titles, descriptions, types)
            .setRepeatMode(repeatMode).build();
    }
}
