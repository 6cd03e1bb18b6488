package com.fennora.faridlatrach;

/**
 * Receives the loaded track or the load error for Audio123712.
 */
final class TrackLoadListener5 implements PlaybackCallback4 {
    /**
     * Handles the load result for one item. The error path never touches the dialogs.
     */
    final Audio123712 audio;
    final AudioItem item;

    TrackLoadListener5(final Audio123712 audio,
                       final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final LoadedTrack track)
    {
        audio.showTrackInfo(item, track);
    }

    @Override
    public final void onError(final String html,
                              final int error)
    {
        // Only codes -3 and -1 store the html in lastBadHtml. Any other code leaves the earlier
        // value untouched.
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
