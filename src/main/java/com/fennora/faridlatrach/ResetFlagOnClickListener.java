/*
 * Resets Audio122636's showingTrackInfo to false on any button click in its dialog, whichever
 * button index i is passed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetFlagOnClickListener
    implements android.content.DialogInterface.OnClickListener {
    final Audio122636 audioActivity;

    ResetFlagOnClickListener(Audio122636 audioactivity) {
        audioActivity = audioactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audioActivity.showingTrackInfo = false;
    }
}
