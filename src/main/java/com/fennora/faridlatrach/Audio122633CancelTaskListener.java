package com.fennora.faridlatrach;

import android.content.DialogInterface;

    final class Audio122633CancelTaskListener implements android.content.DialogInterface.OnCancelListener {

        final Audio122633 activity;

        Audio122633CancelTaskListener(Audio122633 a) {
            super();
            activity = a;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // Does nothing without an infoTask. Otherwise it cancels the task, clears the pending item
            // and the task, then removes dialog 3.
            if (activity.infoTask != null) {
                // cancel(true) lets the running background thread be interrupted.
                activity.infoTask.cancel(true);
                Audio122633.clearPendingItem(activity);
                Audio122633.clearInfoTask(activity);
                activity.removeDialog(3);
            }
        }
    }
