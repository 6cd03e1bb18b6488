/*
 * Shows the track-info dialog for a loaded stream. Dialog 3 is removed, applyStreamMetadata fills
 * the fields from item and loaded, the scroll resets, dialog 2 opens, and isNewHtml receives the
 * item URI.
 */
package com.fennora.faridlatrach;

final class TrackLoadRunnableAlt2 implements Runnable {
    final Audio123738 activity;
    final AudioItem item;
    final LoadedTrack loaded;

    TrackLoadRunnableAlt2( final Audio123738 activity, final AudioItem item, final LoadedTrack loaded ) {
        this.activity = activity;
        this.item = item;
        this.loaded = loaded;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.applyStreamMetadata(this.item, this.loaded);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // Its result is discarded, and it runs only once the dialog is showing.
        this.activity.isNewHtml(this.item.getUri());
    }
}
