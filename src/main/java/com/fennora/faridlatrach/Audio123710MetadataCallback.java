package com.fennora.faridlatrach;

/**
 * Audio123710's listener for a stream's Shoutcast status.
 */
final class Audio123710MetadataCallback implements PlaybackCallback4 {

    final Audio123710 audio;

    final AudioItem item;

    Audio123710MetadataCallback(Audio123710 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.audio.postTrackInfo(this.item, loadedTrack);
    }

    @Override
    public final void onError(String url, int error) {
        // An unreachable page (-1) or one that is no status page (-3) is not asked for again.
        if (error == -1 || error == -3) {
            this.audio.lastBadHtml = url;
        }
    }
}
