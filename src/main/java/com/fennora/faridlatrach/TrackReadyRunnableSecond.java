package com.fennora.faridlatrach;

/**
 * Opens the track info dialog with only the item's title and description; all other fields are left
 * empty.
 */
final class TrackReadyRunnableSecond implements Runnable {
    final Audio123834 audio;
    final AudioItem item;

    TrackReadyRunnableSecond(Audio123834 activity, AudioItem itemRef) {
        audio = activity;
        item = itemRef;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.pendingTrackInfoItem = null;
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
