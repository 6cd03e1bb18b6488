/*
 * Handles loading one item's track data for this activity. A successful load goes to the activity
 * together with the item. Error codes -1 and -3 record the failing URL in lastBad7Html, and any
 * other code is ignored.
 */
package com.fennora.faridlatrach;

final class ItemLoadCallbackAlt implements PlaybackCallback4 {
    final Audio123848 activity;
    final AudioItem item;

    ItemLoadCallbackAlt(Audio123848 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack trackData) {
        Audio123848.deliverTrackInfo(this.activity, this.item, trackData);
    }

    @Override
    public final void onError(String url, int error) {
        new StringBuilder("onError: ").append(error).append(" for: ").append(url);
        switch (error) {
            case -3:
            case -1:
                this.activity.lastBad7Html = url;
            default:
        }
    }
}
