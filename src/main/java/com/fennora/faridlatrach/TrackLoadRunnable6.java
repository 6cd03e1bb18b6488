package com.fennora.faridlatrach;

/**
 * Shows dialog 2 from the item alone: title and URL are filled in and every other field is blank.
 */
final class TrackLoadRunnable6 implements Runnable {
    final Audio123716 audio;
    final AudioItem item;

    TrackLoadRunnable6(Audio123716 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        /* Cancel for waiting for track info dialog. */
        audio.removeDialog(3);

        /* Clear the finished task and the pending item. */
        audio.trackInfoTask = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        /* Update view. */
        audio.trackInfoScrollY = 0;
        // DialogCancelListener14 and DialogClickListener14 set this back to false.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
