package com.fennora.faridlatrach;

/**
 * Playback callback that hands a loaded track to the activity and,
 * for error codes -1 and -3, remembers the URL that failed.
 */
final class PlayerErrorListener implements PlaybackCallback4 {
    final Audio123832 audio;
    final AudioItem item;

    PlayerErrorListener(Audio123832 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        // Passes on the item captured at construction together with the loaded track.
        audio.applyTrackInfoAsync(item, track);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String sb = "onError: " + errorCode + " for: " + url;
        // Only codes -1 and -3 record the url; any other code leaves lastBad7Html unchanged.
        switch (errorCode) {
            case -1:
            case -3:
                audio.lastBad7Html = url;
                break;
        }
    }
}
