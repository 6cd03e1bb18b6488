/*
 * Shows the track-info dialog for Audio123724 using only the item's title and description. It
 * removes dialog 3, clears infoTask and the pending item, and resets the scroll before showing
 * dialog 2.
 */
package com.fennora.faridlatrach;

final class ShowTrackInfoRunnableAlt2 implements Runnable {
    ShowTrackInfoRunnableAlt2(Audio123724 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Blanking these keeps a previous track's artist, album, year and shoutcast text out of
        // the dialog.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio123724 audio;
    final AudioItem item;
}
