/*
 * Receives playback callbacks for one AudioItem on behalf of Audio123711. A loaded track is passed
 * with that item to showTrackInfo, and on error codes -3 and -1 the string passed with the error
 * is stored in lastHtml.
 */
package com.fennora.faridlatrach;

final class PlaybackListener5 implements PlaybackCallback4 {

    final Audio123711 activity;

    final AudioItem item;

    PlaybackListener5(Audio123711 audio123711, AudioItem audioItem) {
        this.activity = audio123711;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.activity.showTrackInfo(this.item, loadedTrack);
    }

    @Override
    public final void onError(String str, int i) {
        String str2 = "onError: " + i + " for: " + str;
        // These error codes keep the source that failed.
        if (i == -3 || i == -1) {
            this.activity.lastHtml = str;
        }
    }
}
