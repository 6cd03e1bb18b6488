/*
 * Handles the metadata result for item. It closes dialog 3, clears metadataTask and
 * pendingTrackItem, and fills the parent's track info fields. It then resets the scroll to the top
 * and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class Audio123820TrackInfoCallback implements TrackInfoListener2 {
    Audio123820TrackInfoCallback(Audio123820 parent, AudioItem item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.parent.removeDialog(3);
        this.parent.metadataTask = null;
        
        this.parent.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, but the dialog still opens with the item's
        // title and description.
        if (trackInfo != null) {
            this.parent.trackInfoArtist = trackInfo.getArtist();
            this.parent.trackInfoAlbum = trackInfo.getAlbum();
            this.parent.trackInfoYear = trackInfo.getYear();
        } else {
            this.parent.trackInfoArtist = "";
            this.parent.trackInfoAlbum = "";
            this.parent.trackInfoYear = "";
        }
        this.parent.trackInfoShoutcast = "";
        this.parent.trackInfoDescription = item.getDescription();
        this.parent.trackInfoScrollY = 0;
        this.parent.showingTrackInfo = true;
        this.parent.pendingTrackItem = null;
        this.parent.showDialog(2);
    }

    final Audio123820 parent;
    final AudioItem item;
}
