/*
 * Playback callback for one item. A loaded track goes to showTrackInfo with that item, and error
 * codes -1 and -3 save the given html string in lastMetadataHtml; any other code returns with no
 * effect.
 */
package com.fennora.faridlatrach;

final class TrackListener implements PlaybackCallback4 {
    TrackListener(Audio122033 audio122033, AudioItem audioItem) {
        this.activity = audio122033;
        this.item = audioItem;
    }

    @Override
    public final void onError(String html, int errorCode) {
        String s = "onError: " + errorCode + " for: " + html;
        switch (errorCode) {
            default: {
                break;
            }
            case -1: 
            case -3: {
                this.activity.lastMetadataHtml = html;
            }
        }
        return;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.activity.showTrackInfo(this.item, loadedTrack);
    }

    final Audio122033 activity;
    final AudioItem item;
}
