package com.fennora.faridlatrach;

/**
 * Callback for a track info lookup on Audio122637. It closes dialog 3, fills the trackInfo fields
 * and opens dialog 2 with showingTrackInfo set.
 */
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
        Audio122637.access$5000(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, not null. Title and source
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
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoSource = item.getSource();
        Audio122637.access$4600(audioActivity);
        audioActivity.showingTrackInfo = true;
        Audio122637.access$5300(audioActivity);
        audioActivity.showDialog(2);
    }
}
