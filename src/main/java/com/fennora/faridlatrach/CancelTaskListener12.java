/*
 * When the dialog is cancelled while a track-info task exists, this cancels that task,
 * interrupting it if it is running, forgets the task and pending track, and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener12 implements DialogInterface.OnCancelListener {


    CancelTaskListener12(Audio123852 audio_fs) {
        this.audio = audio_fs;
    }
    

    public final void onCancel(final DialogInterface dialog) {
        // With no task in progress, a cancel leaves everything as it is.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.pendingTrack = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
    
         
          private final Audio123852 audio;
            
}
