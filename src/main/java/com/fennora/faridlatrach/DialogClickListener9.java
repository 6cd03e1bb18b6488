/*
 * Any click on the attached dialog clears audio.showingTrackInfo, whichever button was pressed,
 * since the which argument is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener9 implements android.content.DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
      

    DialogClickListener9(Audio123852 audio_fs) {
        this.audio = audio_fs;    
    }
    

          private final Audio123852 audio;
   
}
