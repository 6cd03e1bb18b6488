/*
 * Receives a track-load result for one AudioItem on behalf of Audio122636. A loaded track is
 * passed with the item to postTrackInfo. Error codes -3 and -1 keep the returned html in lastHtml,
 * and every other code is ignored.
 */
package com.fennora.faridlatrach;

final class AlternateTrackLoadHandler implements PlaybackCallback4 {
    final Audio122636 player;
    final AudioItem item;

    AlternateTrackLoadHandler(Audio122636 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        this.player.postTrackInfo(this.item, track);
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
