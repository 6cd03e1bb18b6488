/*
 * Callback for loading one item's track. A loaded track is handed to loadTrackInfoAsync together
 * with the item. An error records its key in lastBadHtml, but only for reasons -3 and -1.
 */
package com.fennora.faridlatrach;

final class TrackLoadListener8 implements PlaybackCallback4 {
    final Audio123727 activity;
    final AudioItem item;

    TrackLoadListener8(
            Audio123727 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        activity.loadTrackInfoAsync(item, track);
    }

    @Override
    public final void onError(String key, int reason) {
        String reasonText = "onError: " + reason + " for: " + key;
        // Any other reason leaves lastBadHtml unchanged.
        switch (reason) {
            case -3:
            case -1:
                activity.lastBadHtml = key;
                break;
            default:
                break;
        }
    }
}
