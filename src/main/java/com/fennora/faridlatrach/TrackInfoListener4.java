/*
 * Fills the player's info-dialog fields when track info arrives. It removes dialog 3 and resets
 * the fields, then takes the title and description from the item and the artist, album and year
 * from the info, blanking those when the info is null. Last it refreshes the dialog, sets the flag
 * and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoListener4 implements TrackInfoListener2 {

    final Audio123732 player;

    /**
     * Audio item object to fetch data from
     */
    final AudioItem item;

    TrackInfoListener4(Audio123732 playerRef, AudioItem item) {
        this.player = playerRef;
        this.item = item;
    }

    /**
     * Parses data and builds info dialog with cached or fresh track info
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.infoTitle = item.getTitle();

        if (info != null) {
            player.infoArtist = info.getArtist();
            player.infoAlbum = info.getAlbum();
            player.infoYear = info.getYear();
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }

        // The Shoutcast field is always blank on this path.
        player.infoShoutcast = "";
        player.infoDescription = item.getDescription();
        player.refreshInfoDialog();
        player.showingTrackInfo = true;
        player.stopTrackInfoLoading();
        player.showDialog(2);
    }
}
