package com.fennora.faridlatrach;

final class InfoUpdateRunnable implements Runnable {
    InfoUpdateRunnable(Audio123852 audio_fs, AudioItem audioItem) {
        
        this.audio = audio_fs;  
        this.item = audioItem;
    } 

    /**
     * Shows dialog 2 with only the item's title and description. The other fields are blanked so
     * earlier values don't show.
     */
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.pendingTrack = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
       
          private final Audio123852 audio;
    
          private final AudioItem item;
    
}
