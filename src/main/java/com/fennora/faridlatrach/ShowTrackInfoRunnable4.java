package com.fennora.faridlatrach;

/**
 * Closes dialog 3 and opens dialog 2 for the item and its loaded track.
 */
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
        Audio122637.access$3200(audioActivity, item, playlistItem);
        Audio122637.access$4600(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        // The item's id goes to access$4100 only after dialog 2 has been requested.
        Audio122637.access$4100(audioActivity, item.getId());
    }
}
