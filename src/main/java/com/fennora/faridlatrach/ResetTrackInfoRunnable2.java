/*
 * Abandons Audio122637's pending lookup by removing dialog 3 and nulling pendingTask and
 * pendingItem. It then fills the track-info fields with blanks for artist, album, year and
 * shoutcast.
 */
package com.fennora.faridlatrach;

/**
 * Shows dialog 2 with only the item's title and description.
 */
final class ResetTrackInfoRunnable2
    implements Runnable {
    final Audio122637 audioActivity;
    final AudioItem item;
    
    ResetTrackInfoRunnable2(Audio122637 audioactivity, AudioItem audioitem) {
        audioActivity = audioactivity;
        item = audioitem;
    }
    
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        audioActivity.pendingTask = null;
        audioActivity.pendingItem = null;
        audioActivity.trackInfoTitle = item.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        // showingTrackInfo is raised before showDialog(2), and trackInfoScrollY is zeroed just
        // before it, so the dialog opens at the top.
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
