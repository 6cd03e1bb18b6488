/*
 * Forwards a loaded track for the bound item to the activity; on error code -1 or -3 it stores the
 * failing url in lastStatusHtml, and other codes are ignored.
 */
package com.fennora.faridlatrach;

final class TrackEventListener implements PlaybackCallback4 {

    TrackEventListener(Audio122341 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        Audio122341.postTrackInfoFor(activity, audioItem, loadedTrack);
    }

    public final void onError(String url, int errorCode) {
        String msg = (new StringBuilder()).append("onError: ").append(errorCode).append(" for: ").append(url).toString();
        switch (errorCode) {
        default:
            break;

        // Both codes fall through to one shared assignment.
        case -1: 
        case -3: 
            activity.lastStatusHtml = url;
            break;
        }
    }

    final Audio122341 activity;
    final AudioItem audioItem;
}
