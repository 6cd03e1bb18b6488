/*
 * Playback callback for one AudioItem of Audio123706. A loaded track is passed with the item to
 * postTrackInfo. Error codes -1 and -3 store the failing URL in lastBadHtml, and any other code
 * changes nothing.
 */
package com.fennora.faridlatrach;

final class ItemPlayerListener706 implements PlaybackCallback4 {
    final Audio123706 activity;
    final AudioItem item;

    ItemPlayerListener706(Audio123706 audio123706, AudioItem audioItem) {
        this.activity = audio123706;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.activity.postTrackInfo(this.item, loadedTrack);
    }

    @Override
    public final void onError(String url, int errorNumber) {
        String message = "onError: " + errorNumber + " for: " + url;
        switch (errorNumber) {
            case -3:
            case -1:
                this.activity.lastBadHtml = url;
                return;
            default:
                return;
        }
    }
}
