/*
 * Passes a loaded track, with the item it was requested for, on to Audio123714. On error code -1
 * or -3 it keeps the string it received as the last bad HTML.
 */
package com.fennora.faridlatrach;

/**
 * Receives the loaded track or the load error for Audio123714.
 */
final class TrackLoadCallback4 implements PlaybackCallback4 {
    final Audio123714 audio;
    final AudioItem item;

    TrackLoadCallback4(final Audio123714 audio,
                             final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final LoadedTrack loadedTrack)
    {
        audio.showTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(final String html,
                              final int error)
    {
        // Any other error code matches no case and leaves lastBadHtml unchanged.
        switch (error) {
        case -3:
        case -1:
            // Save the html that was bad.
            audio.lastBadHtml = html;
            break;
        }

        final String details = "onError: " + error + " for: " + html;
    }
}
