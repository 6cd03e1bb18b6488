/*
 * Playback callback bound to one item. A loaded track is handed to showTrackInfo, and error codes
 * -1 and -3 record the failing URL in lastBadHtml.
 */
package com.fennora.faridlatrach;

final class TrackLoadListener6 implements PlaybackCallback4 {
    final Audio123718 audio;
    final AudioItem item;

    TrackLoadListener6(Audio123718 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadResult) {
        this.audio.showTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onError(String url, int result) {
        String message = "onError: " + result + " for: " + url;
        switch (result) {
            // Only these two codes store the URL. Every other code returns and leaves lastBadHtml
            // unchanged.
            case -3:
            case -1:
                this.audio.lastBadHtml = url;
                return;
            default:
                return;
        }
    }
}
