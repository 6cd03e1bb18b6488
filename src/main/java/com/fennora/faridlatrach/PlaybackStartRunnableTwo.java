package com.fennora.faridlatrach;

/**
 * Opens the track info dialog with only the item's title and description. Artist, album, year and
 * shoutcast are cleared, not looked up.
 */
final class PlaybackStartRunnableTwo
    implements Runnable {

    /**
     * The activity.
     */
    final Audio123831 activity;

    /**
     * The audio item.
     */
    final AudioItem item;

    /**
     * Constructor.
     *
     * @param activity The activity.
     * @param item     The item to play.
     */
    PlaybackStartRunnableTwo (final Audio123831 activity,
                              final AudioItem item) {

        this.activity = activity;
        this.item = item;

    } /* PlaybackStartRunnableTwo */


    /**
     * Run this runnable.
     */
    public void run() {

        // Any pending info load is cleaned up and stopped before the fields are reset.
        activity.removeDialog (3);
        activity.infoTask = null;
        activity.pendingItem = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog (2);

    } /* run */


} /* class PlaybackStartRunnableTwo */
