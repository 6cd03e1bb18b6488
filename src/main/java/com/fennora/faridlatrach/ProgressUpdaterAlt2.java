/*
 * Refreshes the seek bar and time label from the player's position on the UI thread, and schedules
 * itself again after 1000 ms while the player is still playing.
 */
package com.fennora.faridlatrach;

final class ProgressUpdaterAlt2 implements Runnable
{
    final Audio123847 activity;
    
    ProgressUpdaterAlt2(Audio123847 a)
    {
        activity = a;
    }
   
    // This runs on the UI thread
    @Override
    public final void run()
    {
        int pos;
        // No service means no update and no reschedule, which ends the loop.
        if (activity.audioService == null)
            return;
        if (activity.seekBar != null)
        {
            pos = activity.audioService.getPosition();
            // -1 is the no-position value: the bar is set to it and the label falls back to 0:00.
            if (pos != -1)
            {
                activity.seekBar.setProgress(pos);
                activity.setTimeCurrent(Audio123847.formatTime(pos));
            }
            else
            {
                activity.seekBar.setProgress(pos);
                activity.setTimeCurrent("0:00");
            }
            // When playback stops, nothing reposts the updater, so it must be started again; with
            // a null seek bar the loop also ends.
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
        }
    }
}
