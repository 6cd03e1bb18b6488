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
        Audio123832.clearTrackInfo(audio);
        // Clear and reset run before the assignments below, so these values are the ones the
        // dialog gets.
        Audio123832.resetTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoComment = item.getComment();
        Audio123832.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
