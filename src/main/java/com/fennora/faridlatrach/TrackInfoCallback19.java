/*
 * Receives the track-info lookup result for Audio122637. It closes dialog 3 and clears pendingTask
 * and pendingItem. Title and description come from the item and artist, album and year from the
 * result. It blanks shoutcast, zeroes the scroll, sets showingTrackInfo and then shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback19
    implements TrackInfoListener2 {
    final Audio122637 audioActivity;
    final AudioItem item;
    
    TrackInfoCallback19(Audio122637 audioactivity, AudioItem audioitem) {
        audioActivity = audioactivity;
        item = audioitem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audioActivity.removeDialog(3);
        audioActivity.pendingTask = null;
        audioActivity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, not null. Title and
        // description always come from the item.
        if (trackinfo != null) {
            audioActivity.trackInfoArtist = trackinfo.getArtist();
            audioActivity.trackInfoAlbum = trackinfo.getAlbum();
            audioActivity.trackInfoYear = trackinfo.getYear();
        } else {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        // Shoutcast text is always cleared here, whatever the lookup returned.
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        // pendingItem is cleared only after the fields are filled, just before dialog 2 is
        // requested, while pendingTask was cleared first.
        audioActivity.pendingItem = null;
        audioActivity.showDialog(2);
    }
}
