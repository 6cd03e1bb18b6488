/*
 * Handles cancelling the track-info dialog by resetting the activity's showingTrackInfo flag,
 * which the track-info listeners set to true before showing dialog 2.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123738TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio123738 activity;

    Audio123738TrackInfoCancelListener( final Audio123738 activity ) {
        this.activity = activity;
    }

    /**
     * A back-cancel clears showingTrackInfo, as a button press does.
     */
    public final void onCancel( final DialogInterface dialog ) {
        this.activity.showingTrackInfo = false;
    }
}
