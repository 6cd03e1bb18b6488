package com.fennora.faridlatrach;

/**
 * Opens dialog 2 with only the item's title and link, after closing dialog 3 and clearing the
 * task.
 */
final class ShowTrackRunnable6 implements Runnable {

    final Audio123711 activity;

    final AudioItem item;

    ShowTrackRunnable6(Audio123711 audio123711, AudioItem audioItem) {
        this.activity = audio123711;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Audio123711.clearTrackInfoTask(this.activity);
        Audio123711.finishTrackInfoLoad(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        // The other fields are blanked so values from an earlier track do not show.
        this.activity.artistName = "";
        this.activity.albumName = "";
        this.activity.trackYear = "";
        this.activity.trackNotes = "";
        this.activity.link = this.item.getLink();
        Audio123711.resetTrackInfoDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
