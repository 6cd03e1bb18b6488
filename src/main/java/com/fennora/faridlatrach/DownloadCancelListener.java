/*
 * On dialog cancel, cancels the pending loader (passing true), drops the pending item and loader,
 * and removes dialog 3. With no pending loader it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (audio.pendingLoader != null) {
            audio.pendingLoader.cancel(true);
            audio.pendingItem = null;
            audio.pendingLoader = null;
            audio.removeDialog(3);
        }
    }

    final Audio123841 audio;

    DownloadCancelListener(final Audio123841 audio)
    {
        super();
        this.audio = audio;
    }
}
