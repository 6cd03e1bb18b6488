/*
 * Callback for an Audio123729 tied to one item. A loaded track is handed to showTrackInfo together
 * with that item. An error with code -1 or -3 stores the failing url in the activity's lastHtml,
 * and any other code is ignored.
 */
package com.fennora.faridlatrach;

final class PlaybackCallback5 implements PlaybackCallback4 {

    final Audio123729 audio;

    final AudioItem item;

    PlaybackCallback5(Audio123729 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.audio.showTrackInfo(this.item, loadedTrack);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String str = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastHtml = url;
                return;
            default:
                return;
        }
    }
}
