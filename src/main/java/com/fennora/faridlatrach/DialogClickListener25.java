/*
 * A click on any button, whatever the value of which, clears showingTrackInfo on Audio123717, the
 * flag set before showDialog(2).
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener25 implements android.content.DialogInterface.OnClickListener {
    final Audio123717 audio;

    DialogClickListener25(Audio123717 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
