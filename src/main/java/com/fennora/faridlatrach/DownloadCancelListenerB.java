/*
 * For Audio123842: when the dialog is cancelled and a loader is pending, cancels it with true,
 * clears pendingItem and pendingLoader, and removes dialog 3; otherwise nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DownloadCancelListenerB implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (audio.pendingLoader != null) {
            audio.pendingLoader.cancel(true);
            audio.pendingItem = null;
            audio.pendingLoader = null;
            audio.removeDialog(3);
        }
    }

    final Audio123842 audio;

    DownloadCancelListenerB(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}
