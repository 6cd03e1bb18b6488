/*
 * When a track info fetch finishes, it closes dialog 3, drops the task and the pending item, fills
 * the activity's track info fields and opens dialog 2. Title and description always come from the
 * AudioItem. Artist, album and year come from the TrackInfo, or are set to empty strings when it
 * is null, and the shoutcast field is always cleared.
 */
package com.fennora.faridlatrach;

/**
 * Callback for track info fetch completion.
 */
final class TrackInfoCallback5 implements TrackInfoListener2 {
    final Audio123829 audio;
    final AudioItem item;

    TrackInfoCallback5(Audio123829 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingInfoItem = null;
        audio.showDialog(2);
    }
}
