package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Runs when track info cannot be loaded. It removes dialog 3 and shows a long toast instead of the
 * info dialog.
 */
final class TrackInfoErrorRunnableTwo
    implements Runnable {

    /**
     * The activity.
     */
    final Audio123831 activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    TrackInfoErrorRunnableTwo (final Audio123831 activity) {

        this.activity = activity;

    } /* TrackInfoErrorRunnableTwo */


    /**
     * Run this runnable.
     */
    public void run() {

        activity.removeDialog (3);
        Toast toast = Toast.makeText (activity, R.string.unable_to_get_track_info,
                                      Toast.LENGTH_LONG);
        toast.show();

    } /* run */


} /* class TrackInfoErrorRunnableTwo */
