/*
 * Shows dialog 2 for Audio122636 with only the item's title and description. It removes dialog 3,
 * drops metadataTask and trackInfoItem, and blanks artist, album, year and shoutcast. It sets the
 * scroll to 0 and raises showingTrackInfo before calling showDialog.
 */
package com.fennora.faridlatrach;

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
        audioActivity.metadataTask = null;
        audioActivity.trackInfoItem = null;
        audioActivity.trackInfoTitle = item.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        // Zero makes ScrollToEndRunnable4 bring the view back to the top.
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
