package com.fennora.faridlatrach;

/**
 * Audio123816's listener for a live stream's Shoutcast metadata.
 */
final class Audio123816MetadataCallback implements PlaybackCallback4 {

    final Audio123816 audio;
    final AudioItem item;

    Audio123816MetadataCallback(Audio123816 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        audio.postTrackInfo(item, track);
    }

    @Override
    public final void onError(String url, int error) {
        // An unreachable page (-1) or one that is no status page (-3) is not asked for again.
        if (error == -1 || error == -3) {
            audio.lastBad7Html = url;
        }
    }
}
