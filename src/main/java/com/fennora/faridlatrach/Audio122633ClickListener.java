/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked, whichever
 * button it is, closing out the track info state.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

    final class Audio122633ClickListener implements android.content.DialogInterface.OnClickListener {

        final Audio122633 activity;

        Audio122633ClickListener(Audio122633 a) {
            super();
            activity = a;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            activity.showingTrackInfo = false;
        }
    }
