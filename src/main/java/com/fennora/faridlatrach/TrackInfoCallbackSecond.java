package com.fennora.faridlatrach;

/**
 * Fills the track info fields from the lookup result and shows dialog 2 in place of dialog 3.
 */
final class TrackInfoCallbackSecond implements TrackInfoListener2 {
    final Audio123834 audio;
    final AudioItem item;

    TrackInfoCallbackSecond(Audio123834 activity, AudioItem itemRef) {
        audio = activity;
        item = itemRef;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio123834.clearTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        Audio123834.prepareTrackInfoDialog(audio);
        audio.showingTrackInfo = true;
        Audio123834.resetInfoState(audio);
        audio.showDialog(2);
    }
}
