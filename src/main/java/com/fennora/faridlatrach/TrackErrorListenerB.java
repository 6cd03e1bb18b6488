/*
 * For Audio123842: on load, hands the stored item and the loaded track to showTrackInfo. On error,
 * saves the URL into lastBadHtml for codes -3 and -1 only.
 */
package com.fennora.faridlatrach;

final class TrackErrorListenerB implements PlaybackCallback4 {

    @Override
    public final void onTrackLoaded(final LoadedTrack loadedItem) {
        audio.showTrackInfo(this.item, loadedItem);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        // All other codes fall through to default and leave the activity untouched.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }

    final AudioItem item;
    final Audio123842 audio;

    TrackErrorListenerB(final Audio123842 audio, final AudioItem audioItem)
    {
        super();
        this.audio = audio;
        item = audioItem;
    }
}
