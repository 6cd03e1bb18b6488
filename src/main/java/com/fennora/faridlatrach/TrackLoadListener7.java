/*
 * Sends a loaded track for its item to Audio123723.postTrackInfo. On error codes -1 and -3 it
 * records the failing URL in lastBadHtml.
 */
package com.fennora.faridlatrach;

final class TrackLoadListener7 implements PlaybackCallback4 {
    TrackLoadListener7(Audio123723 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        audio.postTrackInfo(item, track);
    }

    @Override
    public final void onError(String fileUrl, int errorCode) {
        String message = "onError: " + errorCode + " for: " + fileUrl;
        switch (errorCode) {
            default:
                break;

            // Codes -3 and -1 share one path; any other code leaves lastBadHtml as it was.
            case -3: 
            case -1: 
                audio.lastBadHtml = fileUrl;
                break;
        }
    }

    final Audio123723 audio;
    final AudioItem item;
}
