package com.fennora.faridlatrach;

import android.content.DialogInterface;

    final class Audio122634CancelTaskListener implements android.content.DialogInterface.OnCancelListener {

        final Audio122634 activity;

        Audio122634CancelTaskListener(Audio122634 a) {
            super();
            activity = a;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // Does nothing without an infoTask. Otherwise it cancels the task, clears the pending item
            // and the task, then removes dialog 3.
            if (activity.trackInfoTask != null) {
                // cancel(true) lets the running background thread be interrupted.
                activity.trackInfoTask.cancel(true);
                activity.pendingItem = null;
                activity.trackInfoTask = null;
                activity.removeDialog(3);
            }
        }
    }
