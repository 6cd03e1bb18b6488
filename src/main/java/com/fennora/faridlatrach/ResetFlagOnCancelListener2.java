/*
 * When its dialog is cancelled, resets showingTrackInfo on Audio122637 to false so track info no
 * longer counts as displayed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener2
    implements DialogInterface.OnCancelListener {
    final Audio122637 audioActivity;
    
    ResetFlagOnCancelListener2(Audio122637 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audioActivity.showingTrackInfo = false;
    }
}
