package com.fennora.faridlatrach;

final class InfoLoadListener implements TrackInfoListener2 {

    /**
     * Fills the track-info fields and shows dialog 2. A null trackInfo blanks artist, album and
     * year so values from an earlier track don't show.
     */
    @Override
    public final void onInfoLoaded(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio123852.access$5000(audio);
        
        // Title and comment always come from the item, never from trackInfo.
        audio.trackInfoTitle = item.getTitle();                

        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";                
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoComment = item.getComment();
        Audio123852.access$4600(audio);
        audio.showingTrackInfo = true;
        Audio123852.access$5300(audio);
        audio.showDialog(2);
    }
    

    InfoLoadListener(Audio123852 audio_fs, AudioItem audioItem) {

        this.audio = audio_fs;   
        this.item = audioItem;
    }
    

          private final Audio123852 audio;

          private final AudioItem item;
    
}
