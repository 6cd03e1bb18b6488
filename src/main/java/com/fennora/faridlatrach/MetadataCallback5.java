package com.fennora.faridlatrach;

/**
 * Takes the Shoutcast status of a live stream for Audio122632's track info dialog. A stream whose status
 * page cannot be read (-1) or is no status page (-3) is remembered, so it is not asked again.
 */
final class MetadataCallback5 implements PlaybackCallback4 {
    final Audio122632 activity;
    final AudioItem item;

    MetadataCallback5(Audio122632 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        activity.showTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String url, int error) {
        switch (error) {
        case -3:
        case -1:
            activity.lastBadHtml = url;
            break;
        default:
            break;
        }
    }
}
