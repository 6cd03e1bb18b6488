package com.fennora.faridlatrach;

final class TrackInfoCallback27 implements TrackInfoListener2 {
    TrackInfoCallback27(Audio123723 activity, AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and state reset before any field is set, so dialog 2 shows only this
        // item.
        audio.removeDialog(3);
        Audio123723.resetTrackInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings, never null; the shoutcast
        // field is always cleared.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoPath = item.getPath();
        Audio123723.prepareTrackDialog(audio);
        audio.showingTrackInfo = true;
        Audio123723.finishLoading(audio);
        audio.showDialog(2);
    }

    final Audio123723 audio;
    final AudioItem item;
}
