/*
 * Handles fetched TrackInfo for one item. It closes Audio122635's dialog 3, then fills the fields
 * for dialog 2 and opens it. Title and description always come from the AudioItem, and artist,
 * album and year come from the info when it is non-null, otherwise they are blanked. Shoutcast is
 * always blanked, the scroll offset is reset to 0, and the task and pending item are cleared.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback30 implements TrackInfoListener2 {
    final Audio122635 player;
    final AudioItem item;

    TrackInfoCallback30(Audio122635 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.pendingItem = null;
        this.player.showDialog(2);
    }
}
