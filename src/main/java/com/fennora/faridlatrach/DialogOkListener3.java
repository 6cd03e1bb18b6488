/*
 * Clears the activity's showingTrackInfo flag on any button click, because which is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogOkListener3 implements DialogInterface.OnClickListener {
    final Audio123737 activity;

    DialogOkListener3( final Audio123737 activity ) {
        this.activity = activity;
    }

    public final void onClick( final DialogInterface dialog, final int which ) {
        this.activity.showingTrackInfo = false;
    }
}
