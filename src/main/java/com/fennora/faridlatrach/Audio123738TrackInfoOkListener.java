/*
 * Button listener for the track-info dialog. With the cancel listener, it clears showingTrackInfo
 * whether the dialog closes by a button or by back.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123738TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio123738 activity;

    Audio123738TrackInfoOkListener( final Audio123738 activity ) {
        this.activity = activity;
    }

    /**
     * Any button, whatever which is, clears showingTrackInfo.
     */
    public final void onClick( final DialogInterface dialog, final int which ) {
        this.activity.showingTrackInfo = false;
    }
}
