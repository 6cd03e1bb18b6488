/*
 * Shows dialog 2 for item without fetched metadata. It closes dialog 3, clears the task and the
 * pending item, and fills only the title and description; artist, album, year and shoutcast are
 * blanked.
 */
package com.fennora.faridlatrach;

final class Audio123820TrackUpdater implements Runnable {
    Audio123820TrackUpdater(Audio123820 parent, AudioItem item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void run() {
        this.parent.removeDialog(3);
        this.parent.metadataTask = null;
        this.parent.pendingTrackItem = null;
        this.parent.trackInfoTitle = item.getTitle();
        this.parent.trackInfoArtist = "";
        this.parent.trackInfoAlbum = "";
        this.parent.trackInfoYear = "";
        this.parent.trackInfoShoutcast = "";
        this.parent.trackInfoDescription = item.getDescription();
        // An offset of 0 makes the scroll runnable open the info at the top.
        this.parent.trackInfoScrollY = 0;
        this.parent.showingTrackInfo = true;
        this.parent.showDialog(2);
    }

    final Audio123820 parent;
    final AudioItem item;
}
