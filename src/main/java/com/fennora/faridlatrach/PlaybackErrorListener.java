/*
 * Callback for loading one item's track data for Audio123826: a loaded track is passed with that
 * item to postTrackInfo, error codes -1 and -3 store the reported string in lastBadHtml, and any
 * other code is ignored.
 */
package com.fennora.faridlatrach;

final class PlaybackErrorListener implements PlaybackCallback4 {
    final Audio123826 activity;
    final AudioItem item;

    PlaybackErrorListener(Audio123826 audio123826, AudioItem audioItem) {
        this.activity = audio123826;
        this.item = audioItem;
    }

    @Override
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        switch (i) {
            case -3:
            case -1:
                this.activity.lastBadHtml = str;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTrackLoaded(LoadedTrack lt) {
        this.activity.postTrackInfo(this.item, lt);
    }
}
