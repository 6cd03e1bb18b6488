package com.fennora.faridlatrach;

final class ShowTrackInfoTask2 implements Runnable {

    final Audio123732 player;

    /**
     * Target audio item
     */
    final AudioItem item;

    ShowTrackInfoTask2(Audio123732 playerRef, AudioItem item) {
        this.player = playerRef;
        this.item = item;
    }

    /**
     * Called from the UI thread to hide the progress dialog and then show the info dialog (with minimum details)
     */
    @Override
    public final void run() {
        // Fallback path: only title and comment come from the item, and every other field is
        // blanked so no stale details from a previous track remain.
        player.removeDialog(3);
        player.resetTrackInfo();
        player.stopTrackInfoLoading();
        player.infoTitle = item.getTitle();
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoShoutcast = "";
        player.infoDescription = item.getDescription();
        player.refreshInfoDialog();
        // The flag is set before dialog 2 is shown.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
