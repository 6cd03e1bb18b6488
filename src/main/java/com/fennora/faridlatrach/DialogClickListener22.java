/*
 * Clears showingTrackInfo when any dialog button is clicked, whichever one it is; the info
 * runnables set it true before showDialog(2).
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener22 implements DialogInterface.OnClickListener {
    final Audio123827 activity;

    DialogClickListener22(Audio123827 audio123827) {
        this.activity = audio123827;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
