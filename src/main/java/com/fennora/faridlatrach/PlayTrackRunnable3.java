package com.fennora.faridlatrach;

/**
 * Opens the info dialog for a loaded track, then checks the item's URL against the last failed one.
 */
final class PlayTrackRunnable3
    implements Runnable {

    final Audio123831 activity;
    final AudioItem item;
    final LoadedTrack info;

    PlayTrackRunnable3 (final Audio123831 activity,
                        final AudioItem item,
                        final LoadedTrack info) {

        this.activity = activity;
        this.item = item;
        this.info = info;

    } /* PlayTrackRunnable3 */


    /**
     * Run this runnable.
     */
    public void run() {

        activity.removeDialog (3);
        activity.fillTrackInfo (item, info);

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog (2);

        activity.isDifferentFromLast (item.getUri());

    } /* run */


} /* class PlayTrackRunnable3 */
