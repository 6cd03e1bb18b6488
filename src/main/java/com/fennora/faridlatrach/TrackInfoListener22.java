package com.fennora.faridlatrach;

final class TrackInfoListener22 implements TrackInfoListener2 {
    
    final Audio123734 player;

    final AudioItem item;

    TrackInfoListener22(Audio123734 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    /**
     * Display the information from the track.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 goes first and the fields are reset before being filled, so no values from an
        // earlier track show.
        player.removeDialog(3);
        player.resetTrackInfo();
        player.infoTitle = item.getTitle();

        // Map the relevant fields from the callback to the fields in the player object used by the info dialog, and refresh it.
        if (info != null) {
            player.infoArtist = info.getArtist();
            player.infoAlbum = info.getAlbum();
            player.infoYear = info.getYear();
        }
        else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }

        player.infoShoutcast = "";
        player.infoDescription = item.getDescription();
        player.refreshInfoDialog();
        // The flag is set before showDialog(2); CancelDismissListener22 and ClickDismissListener22
        // clear it.
        player.showingTrackInfo = true;
        player.stopTrackInfoLoading();
        player.showDialog(2);
    }
}
