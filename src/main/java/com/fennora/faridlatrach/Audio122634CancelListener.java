/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by Back.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

    final class Audio122634CancelListener implements android.content.DialogInterface.OnCancelListener {

        final Audio122634 activity;

        Audio122634CancelListener(Audio122634 a) {
            super();
            activity = a;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            activity.showingTrackInfo = false;
        }
    }
