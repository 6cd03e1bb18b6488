package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * OnCancelListener for the progress dialog shown while loading track info.
 * Cancels task, hides progress.
 */
final class CancelTaskListener28 implements DialogInterface.OnCancelListener {

    /**
     * Enclosing holding application
     */
    final Audio123734 player;

    /**
     * Assigns the instance, exposing the Player methods.
     */
    CancelTaskListener28(Audio123734 audio) {
        this.player = audio;
    }

    /**
     * Called when the progress dialog is cancelled, resetting the state.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no load task, cancelling leaves the loading state, the info fields and dialog 3
        // untouched. The task is cancelled with interruption allowed.
        if (player.loadTask != null) {
            // Stop the task and reset the progress dialog and info dialog.
            player.loadTask.cancel(true);
            player.stopTrackInfoLoading();
            player.resetTrackInfo();
            player.removeDialog(3);
        }
    }
}
