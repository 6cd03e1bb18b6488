package com.fennora.faridlatrach;

/**
 * Audio123703's listener for the Shoutcast status of a live stream: the result goes to the screen;
 * an unreachable (-1) or unusable (-3) status page is remembered so it is not asked again.
 */
final class Audio123703MetadataCallback
    implements PlaybackCallback4 {
    final Audio123703 activity;
    final AudioItem item;

    Audio123703MetadataCallback(Audio123703 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        activity.applyTrackMetadata(item, track);
    }

    @Override
    public final void onError(String url, int error) {
        switch (error) {
        case -3:
        case -1:
            activity.lastHtml = url;
            break;
        }
    }
}
