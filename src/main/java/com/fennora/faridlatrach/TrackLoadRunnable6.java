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

        /* Clear old track info. */
        Audio123716.clearTrackInfo(audio);
        Audio123716.cancelTrackInfoLoad(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();

        /* Update view. */
        Audio123716.refreshTrackInfoView(audio);
        // DialogCancelListener14 and DialogClickListener14 set this back to false.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
