package com.fennora.faridlatrach;

/**
 * Listener for playback loading completion.
 */
final class PlaybackCallbackTwo
    implements PlaybackCallback4 {

    final Audio123831 activity;

    final AudioItem item;

    /**
     * Constructor.
     *
     * @param activity The activity.
     * @param item     The item being played.
     */
    PlaybackCallbackTwo (Audio123831 activity, AudioItem item) {

        this.activity = activity;
        this.item = item;

    } /* PlaybackCallbackTwo */


    /**
     * Called once the track has been loaded.
     *
     * @param info The loaded track info.
     */
    @Override
    public void onTrackLoaded (final LoadedTrack info) {

        activity.postTrackInfo (item, info);

    } /* onLoaded */


    /**
     * Called if a playback load error occurs.
     *
     * @param url  The item URL.
     * @param code The error code.
     */
    @Override
    public void onError (final String url, final int code) {

        String err = "onError: " + code + " for: " + url;
        // Only codes -3 and -1 record the URL in lastBadHtml. Any other code leaves the activity
        // unchanged.
        switch (code) {
            case -3:
            case -1:
                activity.lastBadHtml = url;
                break;
        }


    } /* onError */


} /* class PlaybackCallbackTwo */
