/*
 * Hands a loaded track, with the item it belongs to, to Audio123696.postTrackInfo, and records the
 * URL in lastLoadedHtml on error codes -1 and -3.
 */
package com.fennora.faridlatrach;

final class TrackLoadListener696 implements PlaybackCallback4 {
    final Audio123696 activity;
    final AudioItem item;

    TrackLoadListener696(final Audio123696 a, final AudioItem audioItem) {
        this.activity = a;
        this.item = audioItem;
    }

    @Override
    public final void onError(final String url, final int errorType) {
        final String errorMessage = "onError: " + errorType + " for: " + url;
        switch (errorType) {
            // Every other error code returns without touching the activity.
            default:
                return;
            case -1:
            case -3:
                this.activity.lastLoadedHtml = url;
        }
    }

    @Override
    public final void onTrackLoaded(final LoadedTrack info) {
        Audio123696.postTrackInfo(this.activity, this.item, info);
    }
}
