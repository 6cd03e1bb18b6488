/*
 * Cancel listener for a dialog. If a track info task is running, it cancels the task with
 * interruption, forgets the pending track and the task, and removes dialog 3 so it is rebuilt on
 * the next show.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123738LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio123738 activity;

    Audio123738LoadCancelListener( final Audio123738 activity ) {
        this.activity = activity;
    }

    public final void onCancel( final DialogInterface dialog ) {
        if( this.activity.trackInfoTask != null ) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.pendingTrack = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }

    }
}
