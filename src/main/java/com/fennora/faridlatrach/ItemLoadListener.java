/*
 * Callback for one item's load: a loaded track goes with its item to applyTrackMetadata, and an
 * error is only recorded.
 */
package com.fennora.faridlatrach;

final class ItemLoadListener implements PlaybackCallback4 {

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        audio.applyTrackMetadata(item, track);
    }

    @Override
    public final void onError(String url, int errorCode) {
        final String err = "onError: " + errorCode + " for: " + url;
             
        switch (errorCode) {
            // Codes -1 and -3 both fall through to store the failing url in lastErrorHtml; any
            // other code changes nothing.
            case -1:
            case -3:
                audio.lastErrorHtml = url;
            default:
                break;
        }

    }
    

    ItemLoadListener(Audio123852 audio_fs, AudioItem audioItem) {
        this.audio = audio_fs; 
        this.item = audioItem;
    }
    

          private final Audio123852 audio;

          private final AudioItem item;
    
}
