/*
 * A click on any button, whatever the value of which, clears showingTrackInfo on Audio123716, the
 * flag set before showDialog(2).
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener14 implements android.content.DialogInterface.OnClickListener {
    final Audio123716 audio;

    DialogClickListener14(Audio123716 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
