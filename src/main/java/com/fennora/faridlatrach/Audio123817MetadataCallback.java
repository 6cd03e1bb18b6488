package com.fennora.faridlatrach;

/**
 * Audio123817's listener for a live stream's Shoutcast metadata.
 */
final class Audio123817MetadataCallback implements PlaybackCallback4 {

    final Audio123817 activity;
    final AudioItem item;

    Audio123817MetadataCallback(Audio123817 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        activity.postTrackInfo(item, track);
    }

    @Override
    public final void onError(String url, int error) {
        // An unreachable page (-1) or one that is no status page (-3) is not asked for again.
        if (error == -1 || error == -3) {
            activity.lastBad7Html = url;
        }
    }
}
