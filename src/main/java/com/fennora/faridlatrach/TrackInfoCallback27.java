/*
 * Receives track info for one item and fills Audio123723's dialog fields. The title and
 * description come from the item. Artist, album and year come from info when it is non-null and
 * are empty strings otherwise. Before showing dialog 2, it removes dialog 3, clears pendingTask
 * and pendingItem, and resets the scroll.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback27 implements TrackInfoListener2 {
    TrackInfoCallback27(Audio123723 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.pendingTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with the metadata fields blank.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        // Shown last, after every field is set, so the dialog has the full data when it is built.
        audio.showDialog(2);
    }

    final Audio123723 audio;
    final AudioItem item;
}
