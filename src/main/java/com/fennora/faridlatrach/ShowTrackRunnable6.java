/*
 * Opens dialog 2 for Audio123711 using only the item's own title and description, with no track
 * details. It removes dialog 3 and drops the info task reference without cancelling it. It also
 * clears trackInfoItem, blanks the artist, album, year and shoutcast fields, resets the scroll to
 * the top and sets showingTrackInfo.
 */
package com.fennora.faridlatrach;

final class ShowTrackRunnable6 implements Runnable {

    final Audio123711 activity;

    final AudioItem item;

    ShowTrackRunnable6(Audio123711 audio123711, AudioItem audioItem) {
        this.activity = audio123711;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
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
}
