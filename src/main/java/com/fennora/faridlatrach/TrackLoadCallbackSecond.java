package com.fennora.faridlatrach;

/**
 * Passes a loaded track to the screen's showTrackInfo, together with the item it was requested for.
 */
final class TrackLoadCallbackSecond implements PlaybackCallback4 {
    final Audio123834 audio;
    final AudioItem item;

    TrackLoadCallbackSecond(Audio123834 activity, AudioItem itemRef) {
        audio = activity;
        item = itemRef;
    }

    @Override
    public void onTrackLoaded(LoadedTrack trackInfo) {
        audio.showTrackInfo(item, trackInfo);
    }

    @Override
    public void onError(String errorMessage, int responseCode) {
        String log = "onError: " + responseCode + " for: " + errorMessage;
        // Only codes -3 and -1 keep the message in lastBadHtml; other codes are dropped.
        switch (responseCode) {
            case -3:
            case -1:
                audio.lastBadHtml = errorMessage;
                break;
            default:
                break;
        }
    }
}
