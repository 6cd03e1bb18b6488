/*
 * Playback callback tied to one audio item. A loaded track goes with that item to showTrackInfo,
 * and error codes -1 and -3 record the failing URL as lastBadHtml.
 */
package com.fennora.faridlatrach;

final class TrackErrorListener2 implements PlaybackCallback4 {

    @Override
    public final void onTrackLoaded(final LoadedTrack loadedItem) {
        audio.showTrackInfo(this.audioItem, loadedItem);
    }

    @Override
    public final void onError(final String webUrl, final int errorCode) {
        String message = "onError: " + errorCode + " for: " + webUrl;
        // Any other error code leaves lastBadHtml unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = webUrl;
                break;
            default:
                break;
        }
    }

    final AudioItem audioItem;
    final Audio123841 audio;


    TrackErrorListener2(final Audio123841 audio, final AudioItem audioItem)
    {
        super();
        this.audio = audio;
        this.audioItem = audioItem;
    }
}
