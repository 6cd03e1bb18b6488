package com.fennora.faridlatrach;

/**
 * Callback notified when track info has been loaded.
 */
final class ItemLoadListener22 implements PlaybackCallback4 {

    final Audio123734 player;

    /**
     * Target item instance
     */
    final AudioItem item;

    ItemLoadListener22(Audio123734 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack info) {
        // The requesting item is passed with the result, so the info matches the requested track.
        player.showTrackInfo(item, info);
    }

    /**
     * Called when loading for the track info fails
     */
    @Override
    public final void onError(String info, int code) {
        String errorMsg = "onError: " + code + " for: " + info;

        // Only codes -3 and -1 keep the text in lastHtml; other codes leave it unchanged.
        switch (code) {
            case -3:
            case -1: 
                player.lastHtml = info;
                break;
        }
    }
}
