/*
 * Handles a track-info result for one item in Audio123826: it removes dialog 3, clears
 * trackInfoTask, and sets title and description from the item, with artist, album and year from
 * the result.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback3 implements TrackInfoListener2 {
    final Audio123826 activity;
    final AudioItem item;

    TrackInfoCallback3(Audio123826 audio123826, AudioItem audioItem) {
        this.activity = audio123826;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // When the result is null the dialog still opens; artist, album and year become empty so
        // an earlier track's values are not shown.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Shoutcast text is reset so a previous stream's text does not appear for this item;
        // trackInfoItem is cleared before the dialog opens.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
