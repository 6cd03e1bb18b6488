package com.fennora.faridlatrach;

final class PlayTrackRunnable13 implements Runnable {
    
    /**
     * Enclosing context
     */
    final Audio123734 player;

    /**
     * Target item
     */
    final AudioItem item;

    /**
     * Track object
     */
    final LoadedTrack info;

    /**
     * Links the runnable to the activity, the item and its loaded info.
     * @param hears owning activity
     * @param item item object
     * @param info information struct
     */
    PlayTrackRunnable13(Audio123734 hears, AudioItem item, LoadedTrack info) {
        this.player = hears;
        this.item = item;
        this.info = info;
    }

    /**
     * Called from the UI thread to hide the progress dialog and then show the info dialog.
     */
    @Override
    public final void run() {
        // Info is applied and the dialog refreshed before dialog 2 opens, so it shows this track's
        // details at once.
        player.removeDialog(3);
        player.applyTrackInfo(item, info);
        player.refreshInfoDialog();
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.differsFromLastHtml(item.getUri());
    }
}
