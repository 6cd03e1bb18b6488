package com.fennora.faridlatrach;

/**
 * The tags of a track file that the track info dialog shows. A value is null when the file has no
 * such tag.
 */
final class TrackInfo
{
    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(final String artist, final String album, final String year)
    {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    String getArtist()
    {
        return artist;
    }

    String getAlbum()
    {
        return album;
    }

    String getYear()
    {
        return year;
    }
}
