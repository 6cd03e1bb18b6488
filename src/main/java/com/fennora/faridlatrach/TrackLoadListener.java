/*
 * Forwards a loaded track for its item to the activity's showTrackInfo. On error, it records the
 * source in the activity's lastHtml, but only for codes -3 and -1.
 */
package com.fennora.faridlatrach;

final class TrackLoadListener implements PlaybackCallback4 {
    final Audio123843 audio;
    final AudioItem item;

    TrackLoadListener(Audio123843 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.audio.showTrackInfo(this.item, loadedTrack);
    }

    @Override
    public final void onError(String source, int errorCode) {
        new StringBuilder("onError: ").append(errorCode).append(" for: ").append(source);
        // Any other code leaves lastHtml unchanged; for example, errorCode -2 returns without
        // effect.
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastHtml = source;
                return;
            default:
                return;
        }
    }
}
