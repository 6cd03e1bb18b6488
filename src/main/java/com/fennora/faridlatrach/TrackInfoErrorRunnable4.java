package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and shows a toast indicating
 * that track info could not be retrieved.
 */
final class TrackInfoErrorRunnable4 implements Runnable
{
    final Audio123821 owner;

    TrackInfoErrorRunnable4(Audio123821 activity)
    {
        owner = activity;
    }

    @Override
    public final void run()
    {
        // Only the progress dialog is removed; showingTrackInfo and the info fields are left
        // unchanged.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
