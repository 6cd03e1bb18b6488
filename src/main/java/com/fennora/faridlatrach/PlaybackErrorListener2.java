/*
 * Callback for loading one item's track data for Audio123827: a loaded track goes with the item to
 * showTrackInfo, error codes -1 and -3 keep the reported string in lastErrorHtml, and other codes
 * are ignored.
 */
package com.fennora.faridlatrach;

final class PlaybackErrorListener2 implements PlaybackCallback4 {
    final Audio123827 activity;
    final AudioItem item;

    PlaybackErrorListener2(Audio123827 audio123827, AudioItem audioItem) {
        this.activity = audio123827;
        this.item = audioItem;
    }

    @Override
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        switch (i) {
            case -3:
            case -1:
                this.activity.lastErrorHtml = str;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.activity.showTrackInfo(this.item, loadedTrack);
    }
}
