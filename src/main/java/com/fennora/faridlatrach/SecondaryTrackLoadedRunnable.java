/*
 * Closes dialog 3 and fills the track-info fields from the loaded result through
 * applyTrackMetadata. It then resets the scroll offset, marks info as showing, opens dialog 2 and
 * finally passes the item's uri to isNewInfoHtml.
 */
package com.fennora.faridlatrach;

final class SecondaryTrackLoadedRunnable implements Runnable {
    SecondaryTrackLoadedRunnable(Audio123853 audio_fs, AudioItem audioItem, LoadedTrack result) {
        this.audio = audio_fs;      
        this.item = audioItem;
        this.result = result;
    }
    
    public final void run() {
        audio.removeDialog(3);
        Audio123853.applyTrackMetadata(audio, this.item, this.result);
        Audio123853.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio123853.isNewInfoHtml(audio, this.item.getUri());
    }
    
          private final Audio123853 audio;
    
          private final AudioItem item;
    
          private final LoadedTrack result;
       
}
