/*
 * Passes the outcome of loading one AudioItem to Audio123717. A loaded track goes to postTrackInfo
 * together with the item, and a failure may record the key that failed.
 */
package com.fennora.faridlatrach;

/**
 * Receives a resolved track, or the key that failed to resolve.
 */
final class AudioLoadCallback2 implements PlaybackCallback4 {
    final Audio123717 audio;
    final AudioItem item;

    AudioLoadCallback2(Audio123717 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack track) {
        audio.postTrackInfo(item, track);
    }

    @Override
    public void onError(String streamKey, int statusCode) {
        String info = "onError: " + statusCode + " for: " + streamKey;

        // Only status -3 or -1 stores the key in lastHtml; any other code changes nothing.
        switch (statusCode) {
            case -3:
            case -1:
                audio.lastHtml = streamKey;
                break;
        }
    }

}
