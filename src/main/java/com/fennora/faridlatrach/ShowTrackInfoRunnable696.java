package com.fennora.faridlatrach;

/**
 * Shows dialog 2 with only the item's title and description. All tag fields are blanked, since no tag
 * data is available.
 */
final class ShowTrackInfoRunnable696 implements Runnable {
    final Audio123696 activity;
    final AudioItem item;

    ShowTrackInfoRunnable696(final Audio123696 a, final AudioItem audioItem) {
        this.activity = a;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first so that only dialog 2 stays open.
        this.activity.removeDialog(3);
        Audio123696.clearInfoLoader(this.activity);
        Audio123696.clearPendingItem(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.getDescription();
        Audio123696.resetInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
