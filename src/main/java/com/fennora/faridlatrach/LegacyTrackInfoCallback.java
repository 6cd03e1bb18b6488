/*
 * Handles the result of an Audio122636 track-info lookup. It closes dialog 3 and drops
 * metadataTask and trackInfoItem. It copies title and description from the item and artist, album
 * and year from the result. It then blanks the shoutcast field, resets the scroll to 0, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class LegacyTrackInfoCallback implements TrackInfoListener2 {
    final Audio122636 audioActivity;
    final AudioItem item;
    
    LegacyTrackInfoCallback(Audio122636 audioactivity, AudioItem audioitem) {
        audioActivity = audioactivity;
        item = audioitem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audioActivity.removeDialog(3);
        audioActivity.metadataTask = null;
        audioActivity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, not null. Title and description
        // always come from the item.
        if (trackinfo != null) {
            audioActivity.trackInfoArtist = trackinfo.getArtist();
            audioActivity.trackInfoAlbum = trackinfo.getAlbum();
            audioActivity.trackInfoYear = trackinfo.getYear();
        } else {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        // The shoutcast field is always emptied here, whatever the lookup returned.
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        // A zero scroll puts the info view at the top when ScrollToEndRunnable4 next applies
        // trackInfoScrollY.
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.trackInfoItem = null;
        audioActivity.showDialog(2);
    }
}
