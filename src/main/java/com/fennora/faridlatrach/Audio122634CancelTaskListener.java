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
            // Does nothing without an infoTask. Otherwise it cancels the task, runs both access$
            // helpers, then removes dialog 3.
            if (activity.infoTask != null) {
                // cancel(true) lets the running background thread be interrupted.
                activity.infoTask.cancel(true);
                Audio122634.access$5300(activity);
                Audio122634.access$5000(activity);
                activity.removeDialog(3);
            }
        }
    }
