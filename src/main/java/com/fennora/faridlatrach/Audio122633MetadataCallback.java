package com.fennora.faridlatrach;

/**
 * Takes the Shoutcast status of a live stream for Audio122633's track info dialog. A stream whose status
 * page cannot be read (-1) or is no status page (-3) is remembered, so it is not asked again.
 */
final class Audio122633MetadataCallback implements PlaybackCallback4 {
    final Audio122633 activity;
    final AudioItem item;

    Audio122633MetadataCallback(Audio122633 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        Audio122633.postTrackInfo(activity, item, loadedTrack);
    }

    @Override
    public final void onError(String url, int error) {
        switch (error) {
        case -3:
        case -1:
            activity.lastHtml = url;
            break;
        default:
            break;
        }
    }
}
