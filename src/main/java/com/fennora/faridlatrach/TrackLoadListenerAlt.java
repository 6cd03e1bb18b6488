/*
 * Sends a loaded track for its item to Audio123724.postTrackInfo. On error codes -1 and -3 it
 * records the failing URL in lastBadHtml.
 */
package com.fennora.faridlatrach;

final class TrackLoadListenerAlt implements PlaybackCallback4 {
    TrackLoadListenerAlt(Audio123724 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        audio.postTrackInfo(item, track);
    }

    @Override
    public final void onError(String fileUrl, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + fileUrl;
        switch (errorCode) {
            // Only -3 and -1 overwrite lastBadHtml; every other code falls to default and changes
            // nothing.
            case -3: 
            case -1: 
                audio.lastBadHtml = fileUrl;
                break;
            default:
                break;
        }
    }

    final Audio123724 audio;
    final AudioItem item;
}
