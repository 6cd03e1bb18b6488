/*
 * Callback for one item's load. A loaded track is handed to showTrackInfo with that item. Error
 * types -3 and -1 keep the failing URL in lastHtml, and other errors are dropped.
 */
package com.fennora.faridlatrach;

final class TrackPlaybackListener implements PlaybackCallback4 {
    final Audio123844 audio;
    final AudioItem item;

    TrackPlaybackListener(Audio123844 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack track) {
        this.audio.showTrackInfo(item, track);
    }

    @Override
    public void onError(String trackUrl, int errorType) {
        String str = "onError: " + errorType + " for: " + trackUrl;
        switch (errorType) {
            case -3:
            case -1:
                this.audio.lastHtml = trackUrl;
                return;
            default:
                return;
        }
    }
}
