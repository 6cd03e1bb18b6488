/*
 * Takes fetched tag data for one item and shows it in dialog 2 after removing dialog 3. Title and
 * description always come from the item, artist, album and year from the tag data, and the pending
 * item is cleared just before the dialog opens.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback696 implements TrackInfoListener2 {
    final Audio123696 activity;
    final AudioItem item;

    TrackInfoCallback696(final Audio123696 a, final AudioItem audioItem) {
        this.activity = a;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.activity.removeDialog(3);
        Audio123696.clearInfoLoader(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        // A null result blanks artist, album and year, so the dialog still opens with the item's
        // own title and description.
        if (info != null) {
            this.activity.infoArtist = info.getArtist();
            this.activity.infoAlbum = info.getAlbum();
            this.activity.infoYear = info.getYear();
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.getDescription();
        Audio123696.resetInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Audio123696.clearPendingItem(this.activity);
        this.activity.showDialog(2);
    }
}
