/*
 * Cancel listener that clears the activity's showingTrackInfo flag, so a cancelled dialog no
 * longer counts as track info being shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelFlagReset implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    final Audio123841 audio;

    DialogCancelFlagReset(final Audio123841 audio)
    {
        super();
        this.audio = audio;
    }
}
