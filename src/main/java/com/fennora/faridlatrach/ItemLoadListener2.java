package com.fennora.faridlatrach;

/**
 * Callback notified when track info has been loaded.
 */
final class ItemLoadListener2 implements PlaybackCallback4 {

    /**
     * Enclosing master instance
     */
    final Audio123732 player;

    /**
     * Item being loaded
     */
    final AudioItem item;

    /**
     * Playback reference setup for callbacks
     */
    ItemLoadListener2(Audio123732 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    /**
     * Called when track metadata is successfully retrieved
     * 
     * @param info metadata object packed with track specifics
     */
    @Override
    public final void onTrackLoaded(LoadedTrack info) {
        // The item that started the request is passed with the result, so the info shown belongs
        // to that track even if another track was picked meanwhile.
        player.showTrackInfo(item, info);
    }

    /**
     * Called when loading for the track info fails
     * 
     * @param error text reported with the failure
     * @param code retrieval failure code
     */
    @Override
    public final void onError(String error, int code) {
        String errorMsg = "onError: " + code + " for: " + error;

        // Only codes -3 and -1 keep the error text in lastHtml; any other code leaves lastHtml as
        // it was.
        switch (code) {
            case -3:
            case -1: 
                player.lastHtml = error;
                break;
        }
    }
}
