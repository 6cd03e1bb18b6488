/*
 * Playback callback tied to one AudioItem. A loaded track goes, together with that item, to
 * Audio123698.postTrackInfo; errors -3 and -1 record the failing key in lastHtml.
 */
package com.fennora.faridlatrach;

final class PlayerEventHandler implements PlaybackCallback4 {

    final Audio123698 activity;
    final AudioItem item;

    PlayerEventHandler(Audio123698 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack info) {
        activity.postTrackInfo(item, info);
    }

    @Override
    public void onError(String itemKey, int errorCode) {
        String message = "onError: " + errorCode + " for: " + itemKey;
        // Any other error code leaves the activity untouched.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastHtml = itemKey;
                break;
        }
    }
}
