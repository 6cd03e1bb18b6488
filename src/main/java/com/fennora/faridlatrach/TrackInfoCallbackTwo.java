package com.fennora.faridlatrach;

/**
 * Fills the activity's track info fields from a lookup result and opens dialog 2.
 */
final class TrackInfoCallbackTwo
    implements TrackInfoListener2 {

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
     * @param item     The audio item.
     */
    TrackInfoCallbackTwo (final Audio123831 activity,
                          final AudioItem item) {

        this.activity = activity;
        this.item = item;

    } /* TrackInfoCallbackTwo */


    /**
     * Called when track info has been loaded.
     *
     * @param info The track info.
     */
    public void onTrackInfo (final TrackInfo info) {

        // Dialog 3 is removed and the info task cleaned up before any field is filled in.
        activity.removeDialog (3);
        activity.infoTask = null;

        activity.trackInfoTitle = item.getTitle();

        // A null info still opens the dialog, with artist, album and year empty. Title and description
        // always come from the item.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // All fields are set before the dialog is prepared and shown.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog (2);

    } /* onTrackInfo */


} /* class TrackInfoCallbackTwo */
