/*
 * Receives track details for one item of an Audio123729 and opens dialog 2 with them. It first
 * removes dialog 3 and drops pendingTask. The title and description come from the item, and the
 * artist, album and year come from trackInfo. Shoutcast is blanked, the scroll is reset to 0 and
 * showingTrackInfo is set.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback29 implements TrackInfoListener2 {

    final Audio123729 audio;

    final AudioItem item;

    TrackInfoCallback29(Audio123729 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // When no trackInfo came back, the dialog still opens, with empty artist, album and year.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The pending item is dropped after the views are filled here. TrackInfoShowRunnable drops
        // it before filling them.
        this.audio.gettingItem = null;
        this.audio.showDialog(2);
    }
}
