/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by Back.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

    final class Audio122633CancelListener implements android.content.DialogInterface.OnCancelListener {

        final Audio122633 activity;

        Audio122633CancelListener(Audio122633 a) {
            super();
            activity = a;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            activity.showingTrackInfo = false;
        }
    }
