/*
 * Receives loaded track info, closes dialog 3 and clears the task reference. It copies the item's
 * title and description plus the info's artist, album and year into the activity's fields, then
 * opens dialog 2 scrolled to the top.
 */
package com.fennora.faridlatrach;

final class InfoLoadListener implements TrackInfoListener2 {

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        
        audio.trackInfoTitle = item.getTitle();                

        // A null result still opens dialog 2, with artist, album and year blanked so values from
        // an earlier track do not show.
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
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrack = null;
        audio.showDialog(2);
    }
    

    InfoLoadListener(Audio123852 audio_fs, AudioItem audioItem) {

        this.audio = audio_fs;   
        this.item = audioItem;
    }
    

          private final Audio123852 audio;

          private final AudioItem item;
    
}
