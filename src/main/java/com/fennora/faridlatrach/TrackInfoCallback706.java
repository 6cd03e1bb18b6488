/*
 * Receives fetched track info for one item of Audio123706 and shows it. It removes dialog 3,
 * clears infoTask and trackInfoItem, fills the trackInfo fields, resets the scroll to 0, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback706 implements TrackInfoListener2 {
    final Audio123706 activity;
    final AudioItem item;

    TrackInfoCallback706(Audio123706 audio123706, AudioItem audioItem) {
        this.activity = audio123706;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null trackInfo gives empty strings, never null, for artist, album and year. Title and
        // description always come from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // trackInfoShoutcast is blanked whether or not track info was received.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Zeroed so the dialog opens at the top; ScrollToLastRunnable706 scrolls back to this
        // value.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
