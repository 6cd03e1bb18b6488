/*
 * Swaps dialog 3 for dialog 2 on Audio122637 after fillStreamTrackInfo has filled the fields from
 * the item and loaded track. The scroll is zeroed and showingTrackInfo is set first.
 */
package com.fennora.faridlatrach;

final class ShowTrackInfoRunnable4
    implements Runnable {
    final AudioItem item;
    final LoadedTrack playlistItem;
    final Audio122637 audioActivity;
    
    ShowTrackInfoRunnable4(Audio122637 audioactivity, AudioItem audioitem, LoadedTrack playlisttrack) {
        audioActivity = audioactivity;
        item = audioitem;
        playlistItem = playlisttrack;
    }
    
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        audioActivity.fillStreamTrackInfo(item, playlistItem);
        // Zeroing the scroll before showDialog means ScrollToEndRunnable23 restores the top.
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        // The item's uri goes to hasNewHtml only after dialog 2 has been requested.
        audioActivity.hasNewHtml(item.getUri());
    }
}
