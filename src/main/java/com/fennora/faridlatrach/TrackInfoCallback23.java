/*
 * Takes the result of an info lookup for one AudioItem and shows it in Audio123711. It removes
 * dialog 3 and clears the task. Title and description come from the item; artist, album and year
 * come from the result. It then resets the scroll, sets showingTrackInfo and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback23 implements TrackInfoListener2 {

    final Audio123711 activity;

    final AudioItem item;

    TrackInfoCallback23(Audio123711 audio123711, AudioItem audioItem) {
        this.activity = audio123711;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens dialog 2, with artist, album and year left blank.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is always blanked, because nothing from the result fills it.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
