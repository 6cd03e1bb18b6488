package com.fennora.faridlatrach;

final class InfoUpdateRunnable implements Runnable {
    InfoUpdateRunnable(Audio123852 audio_fs, AudioItem audioItem) {
        
        this.audio = audio_fs;  
        this.item = audioItem;
    } 

    /**
     * Shows dialog 2 with only the item's title and comment. The other fields are blanked so
     * earlier values don't show.
     */
    public final void run() {
        audio.removeDialog(3);
        Audio123852.access$5000(audio);
        Audio123852.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoComment = item.getComment();
        Audio123852.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
       
          private final Audio123852 audio;
    
          private final AudioItem item;
    
}
