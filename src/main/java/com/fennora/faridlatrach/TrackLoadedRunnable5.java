/*
 * Closes dialog 3, fills the track-info fields from the loaded result, resets the scroll offset to
 * the top, marks info as showing and opens dialog 2, then passes the item's uri to hasNewHtml.
 */
package com.fennora.faridlatrach;

final class TrackLoadedRunnable5 implements Runnable {
    TrackLoadedRunnable5(Audio123852 audio_fs, AudioItem audioItem, LoadedTrack result) {
        this.audio = audio_fs;      
        this.item = audioItem;
        this.result = result;
    }
    
    public final void run() {
        audio.removeDialog(3);
        audio.fillTrackInfo(this.item, this.result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.hasNewHtml(this.item.getUri());
    }
    
          private final Audio123852 audio;
    
          private final AudioItem item;
    
          private final LoadedTrack result;
       
}
