/*
 * Passes the result of a track load for one AudioItem back to Audio123829. On success, the item
 * and the loaded track go to showTrackInfo. On error, status -1 or -3 stores the failing html as
 * lastBadHtml, and any other status is dropped.
 */
package com.fennora.faridlatrach;

/**
 * Callback for track info fetch completion.
 */
final class PlaybackCallback2 implements PlaybackCallback4 {
    final Audio123829 audio;
    final AudioItem item;

    PlaybackCallback2(Audio123829 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        audio.showTrackInfo(item, track);
    }

    @Override
    public final void onError(String html, int status) {
        String mTempString = "onError: " + status + " for: " + html;
        switch (status) {
            case -3:
            case -1:
                audio.lastBadHtml = html;
                break;
            default:
                break;
        }
    }
}
