/*
 * Shows the track-info dialog for an item that has no metadata. Title and description come from
 * the item, and artist, album, year and shoutcast are emptied.
 */
package com.fennora.faridlatrach;

final class TrackLoadRunnable32 implements Runnable {
    final Audio123717 audio;
    final AudioItem item;

    TrackLoadRunnable32(Audio123717 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        /* Cancel for waiting for track info dialog. */
        audio.removeDialog(3);

        /* Clear old track info. */
        audio.trackInfoTask = null;
        // Clearing pendingTrack and the task matches the success path in AudioInfoCallback2, so a
        // later cancel listener finds no task to cancel.
        audio.pendingTrack = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        /* Update view. */
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
