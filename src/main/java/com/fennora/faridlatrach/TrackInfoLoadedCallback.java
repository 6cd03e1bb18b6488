package com.fennora.faridlatrach;

final class TrackInfoLoadedCallback implements TrackInfoListener2 {

    final Audio123818 activity;
    final AudioItem item;

    TrackInfoLoadedCallback(Audio123818 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo output) {
        activity.removeDialog(3);
        Audio123818.clearTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year.
        if (output != null) {
            activity.trackInfoArtist = output.getArtist();
            activity.trackInfoAlbum = output.getAlbum();
            activity.trackInfoYear = output.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetail = item.getDetail();
        Audio123818.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        // Unlike the other track-info runnables, this one resets the view after the fields are
        // filled, just before dialog 2 is shown.
        Audio123818.resetTrackInfoView(activity);
        activity.showDialog(2);
    }
}
