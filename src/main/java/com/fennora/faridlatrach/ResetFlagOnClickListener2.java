/*
 * On any click in its dialog, whatever the button index, sets Audio122637's showingTrackInfo to
 * false so track info is marked closed.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetFlagOnClickListener2
    implements android.content.DialogInterface.OnClickListener {
    final Audio122637 audioActivity;
    
    ResetFlagOnClickListener2(Audio122637 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audioActivity.showingTrackInfo = false;
    }
}
