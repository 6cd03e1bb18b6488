/*
 * Fills the info fields from the item alone and opens dialog 2 after closing dialog 3. The loader
 * and pending item are cleared first, and showingTrackInfo is set before showDialog so the flag is
 * already true when the dialog is shown.
 */
package com.fennora.faridlatrach;

final class ShowTrackInfoRunnable5 implements Runnable {
    final Audio123695 activity;
    final AudioItem item;

    ShowTrackInfoRunnable5(final Audio123695 a, final AudioItem audioItem) {
        this.activity = a;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio123695.clearInfoLoader(this.activity);
        Audio123695.clearPendingItem(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.getDescription();
        Audio123695.resetInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
