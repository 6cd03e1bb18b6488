/*
 * Callback bound to one AudioItem. A loaded track goes to postTrackInfo along with that item, and
 * an error with status -3 or -1 stores its text in lastHtml.
 */
package com.fennora.faridlatrach;

final class PlaybackErrorListener6 implements PlaybackCallback4 {
    final Audio123737 activity;
    final AudioItem item;

    PlaybackErrorListener6( final Audio123737 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackLoaded( final LoadedTrack track ) {
        this.activity.postTrackInfo(this.item, track);
    }

    public final void onError( final String errorHtml, final int statusCode ) {
        final String message = "onError: " + statusCode + " for: " + errorHtml;
        switch( statusCode ) {
        case -3:
        case -1:
            this.activity.lastHtml = errorHtml;
            break;

        // Any other status code is ignored, and lastHtml keeps its earlier value.
        default:
            break;
        }
    }
}
