/*
 * Clears audio.showingTrackInfo when the dialog it is attached to is cancelled, so the activity no
 * longer treats track info as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnCancelListener {
    

    CancelDialogListener2(Audio123852 audio_fs) {
        this.audio = audio_fs;      
    }
    
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
       
          private final Audio123852 audio;
    
}
