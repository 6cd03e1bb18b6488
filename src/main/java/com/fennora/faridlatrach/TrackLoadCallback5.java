/*
 * Receives the result of loading an item's track. A loaded track is passed with the item to
 * postTrackInfo. Errors -1 and -3 store the URL in the activity's mLastHtml, and any other error
 * code changes nothing.
 */
package com.fennora.faridlatrach;

final class TrackLoadCallback5 implements PlaybackCallback4 {
    final Audio123715 activity;
    final AudioItem item;


    TrackLoadCallback5(Audio123715 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack result) {
        activity.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int error) {
        String desc = "onError: " + error + " for: " + url;
        switch (error) {
            case -3:
            case -1:
                activity.mLastHtml = url;
                break;
        }
    }
}
