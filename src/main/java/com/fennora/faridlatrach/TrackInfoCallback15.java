/*
 * Takes fetched metadata for an item and opens dialog 2 after removing dialog 3 and dropping the
 * metadata task reference. Title and description come from the item. Artist, album and year come
 * from the result, or are empty when it is null. Shoutcast is always cleared, scroll is reset to 0
 * and the pending item is cleared before the dialog shows.
 */
package com.fennora.faridlatrach;

 final class TrackInfoCallback15 implements TrackInfoListener2 {
    TrackInfoCallback15(Audio122033 audio122033, AudioItem audioItem) {
        this.activity = audio122033;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.metadataFetchTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(2);
    }

    final Audio122033 activity;
    final AudioItem item;
}
