/*
 * Click listener that clears showingTrackInfo for any button; the which argument is ignored, so
 * every button ends the shown state.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickFlagReset implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        audio.showingTrackInfo = false;
    }

    final Audio123841 audio;

    DialogClickFlagReset(final Audio123841 audio)
    {
        super();
        this.audio = audio;
    }
}
