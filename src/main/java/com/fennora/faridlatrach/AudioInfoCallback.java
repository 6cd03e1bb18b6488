package com.fennora.faridlatrach;

/**
 * Callback for loading media info
 */
final class AudioInfoCallback implements TrackInfoListener2 {
    final Audio123716 audio;
    final AudioItem item;

    AudioInfoCallback(Audio123716 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Null metadata still opens dialog 2, with the title and URL from the item and the other
     * fields blank.
     */
    @Override
    public void onInfoLoaded(TrackInfo metadata) {
        audio.removeDialog(3);
        Audio123716.clearTrackInfo(audio);

        audio.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The shoutcast field is always blank here, whatever the metadata holds.
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();

        Audio123716.refreshTrackInfoView(audio);

        audio.showingTrackInfo = true;
        Audio123716.cancelTrackInfoLoad(audio);
        audio.showDialog(2);
    }
}
