package com.fennora.faridlatrach;

/**
 * Runnable that removes the loading dialog, fills the track info fields
 * with the item's own title and comment only, and shows the info dialog.
 */
final class TrackInfoRunnable3 implements Runnable {
    final Audio123832 audio;
    final AudioItem item;

    TrackInfoRunnable3(Audio123832 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This matches the null-info branch of TrackInfoCallback7 but skips the track info lookup.
        audio.removeDialog(3);
        audio.pendingLoader = null;
        // The task and the pending item are cleared before the assignments below.
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
