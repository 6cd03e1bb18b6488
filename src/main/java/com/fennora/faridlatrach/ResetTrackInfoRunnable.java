package com.fennora.faridlatrach;

/**
 * Shows dialog 2 with only the item's title and source.
 */
final class ResetTrackInfoRunnable
    implements Runnable {
    final Audio122636 audioActivity;
    final AudioItem item;

    ResetTrackInfoRunnable(Audio122636 audioactivity, AudioItem audioitem) {
        audioActivity = audioactivity;
        item = audioitem;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Audio122636.access$5000(audioActivity);
        Audio122636.access$5300(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are cleared to empty strings so nothing from an
        // earlier track stays visible.
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoSource = item.getSource();
        Audio122636.access$4600(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
