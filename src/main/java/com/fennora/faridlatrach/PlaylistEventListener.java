/*
 * Handles playback callbacks for a single item. A loaded track opens track info for that item.
 * Error codes -1 and -3 store the failing URI in lastBadHtml, and every other code is ignored.
 */
package com.fennora.faridlatrach;

final class PlaylistEventListener implements PlaybackCallback4 {

    final Audio123818 activity;
    final AudioItem item;

    PlaylistEventListener(Audio123818 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        activity.showTrackInfo(item, track);
    }

    @Override
    public final void onError(String html, int errorInt) {
        String errorString = "onError: " + errorInt + " for: " + html;
        switch (errorInt) {
            default:
                return;
            case -1:
            case -3:
                activity.lastBadHtml = html;
                return;
        }
    }
}
