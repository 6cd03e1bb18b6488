/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, for example with the
 * back key, so cancelling resets it just like a button click.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissCancelListener6 implements DialogInterface.OnCancelListener {
    final Audio123737 activity;

    DismissCancelListener6( final Audio123737 activity ) {
        this.activity = activity;
    }

    public final void onCancel( final DialogInterface dialog ) {
        this.activity.showingTrackInfo = false;
    }
}
