package com.fennora.faridlatrach;

final class ShowTrackInfoTask22 implements Runnable {

    final Audio123734 player;

    /**
     * Target item for display
     */
    final AudioItem item;

    ShowTrackInfoTask22(Audio123734 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    /**
     * Called from the UI thread to hide the progress dialog and then show the info dialog (with minimum details)
     */
    @Override
    public final void run() {
        // Fallback path: only title and comment come from the item, and every other field is
        // blanked so stale details cannot remain.
        player.removeDialog(3);
        player.resetTrackInfo();
        player.stopTrackInfoLoading();

        // Fill the fields used by the dialog from the item only, and refresh it.
        player.infoTitle = item.getTitle();
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoShoutcast = "";
        player.infoDescription = item.getDescription();
        player.refreshInfoDialog();
        // The flag is set before dialog 2 opens.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
