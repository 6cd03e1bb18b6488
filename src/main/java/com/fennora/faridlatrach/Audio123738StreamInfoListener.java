/*
 * Hands a loaded track to the activity's postTrackInfo with the bound item. On status codes -1 or
 * -3, it stores errorHtml in the activity's lastHtml.
 */
package com.fennora.faridlatrach;

/**
 * MetadataTask callback bound to one item: posts the stream metadata to the screen.
 */
final class Audio123738StreamInfoListener implements PlaybackCallback4 {
    final Audio123738 activity;
    final AudioItem item;

    Audio123738StreamInfoListener( final Audio123738 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackLoaded( final LoadedTrack track ) {
        this.activity.postTrackInfo(this.item, track);
    }

    public final void onError( final String errorHtml, final int statusCode ) {
        // Any other status code is dropped, and lastHtml keeps its earlier value.
        switch( statusCode ) {
        case -3:
        case -1:
            this.activity.lastHtml = errorHtml;
            break;

        default:
            break;
        }
    }
}
