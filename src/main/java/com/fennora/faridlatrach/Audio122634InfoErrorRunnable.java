/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, using the
 * activity as the toast's Context.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

    final class Audio122634InfoErrorRunnable implements Runnable {

        final Audio122634 activity;

        Audio122634InfoErrorRunnable(Audio122634 a) {
            super();
            activity = a;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
