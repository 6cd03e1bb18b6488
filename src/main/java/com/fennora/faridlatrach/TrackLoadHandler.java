/*
 * Passes a loaded track with its AudioItem to Audio122635.showTrackInfo. For error codes -3 and -1
 * it stores the returned html in lastHtml, and every other code is ignored.
 */
package com.fennora.faridlatrach;

final class TrackLoadHandler implements PlaybackCallback4 {
    final Audio122635 player;
    final AudioItem item;

    TrackLoadHandler(Audio122635 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        this.player.showTrackInfo(this.item, track);
    }

    @Override
    public final void onError(String html, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + html;
        switch (errorCode) {
            case -3:
            case -1:
                this.player.lastHtml = html;
                break;
        }
    }
}
