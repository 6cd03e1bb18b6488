/*
 * Receives track info for one item and shows it in Audio123827's info dialog. It removes dialog 3
 * and drops the info task reference, then takes the title and description from the item and the
 * artist, album and year from the result.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback22 implements TrackInfoListener2 {
    final Audio123827 activity;
    final AudioItem item;

    TrackInfoCallback22(Audio123827 audio123827, AudioItem audioItem) {
        this.activity = audio123827;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.trackTitle = this.item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year rather than
        // values left over from an earlier track.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.getArtist();
            this.activity.trackAlbum = trackInfo.getAlbum();
            this.activity.trackYear = trackInfo.getYear();
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        // Shoutcast text is blanked so text from an earlier stream does not carry into this item's
        // dialog.
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }
}
