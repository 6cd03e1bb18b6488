/*
 * Receives load results for one item. A loaded track goes to deliverTrackInfo together with that
 * item. Error types -3 and -1 store the failing URL in lastHtml, and all other error types are
 * ignored.
 */
package com.fennora.faridlatrach;

final class ServicePlaybackListener implements PlaybackCallback4 {
    final Audio123845 activity;
    final AudioItem item;

    ServicePlaybackListener(Audio123845 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack track) {
        Audio123845.deliverTrackInfo(this.activity, item, track);
    }

    @Override
    public void onError(String trackUrl, int errorType) {
        String str = "onError: " + errorType + " for: " + trackUrl;
        switch (errorType) {
            case -3:
            case -1:
                // remembered for a later retry with a resolved URL
                activity.lastHtml = trackUrl;
                break;
            default:
                break;
        }
    }
}
