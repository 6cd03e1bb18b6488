/*
 * Shows track-info dialog 2 using only the item's title and description. It removes dialog 3,
 * drops the metadata task and pending item, and empties artist, album, year and shoutcast so no
 * earlier track's values remain. It then resets scroll to 0 and marks the info as showing.
 */
package com.fennora.faridlatrach;

 final class TrackPrepareTask implements Runnable {
    TrackPrepareTask(Audio122033 audio122033, AudioItem audioItem) {
        this.activity = audio122033;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.metadataFetchTask = null;
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

    final Audio122033 activity;
    final AudioItem item;
}
