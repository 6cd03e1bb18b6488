/*
 * Replaces dialog 3 with dialog 2 for Audio123695. Before showing dialog 2, fillTrackInfo copies
 * the item and loaded track into the activity, resetInfoScroll resets the scroll and
 * showingTrackInfo is set.
 */
package com.fennora.faridlatrach;

final class ShowTrackInfoRunnable22
    implements Runnable {
    final AudioItem item;
    final LoadedTrack playlistItem;
    final Audio123695 audioActivity;
    
    ShowTrackInfoRunnable22(Audio123695 audioactivity, AudioItem audioitem, LoadedTrack playlisttrack) {
        audioActivity = audioactivity;
        item = audioitem;
        playlistItem = playlisttrack;
    }
    
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        // The loaded track is passed through alongside the item, so the fields can draw on both.
        Audio123695.fillTrackInfo(audioActivity, item, playlistItem);
        Audio123695.resetInfoScroll(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        // The item's uri is passed to isNewHtml only after dialog 2 has been requested.
        Audio123695.isNewHtml(audioActivity, item.getUri());
    }
}
