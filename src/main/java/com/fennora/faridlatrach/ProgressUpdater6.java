/*
 * Runs on the UI thread to copy the player's position into the seek bar and time label, then
 * reposts itself one second later while playback continues. With no seek bar, it hands off to
 * updateSeekBar instead.
 */
package com.fennora.faridlatrach;

final class ProgressUpdater6 implements Runnable
{
    final Audio123846 activity;
    
    ProgressUpdater6(Audio123846 a)
    {
        activity = a;
    }
   
    // This runs on the UI thread
    @Override
    public final void run()
    {
        int pos;
        // With no bound player service the loop ends and is not rescheduled.
        if (activity.audioService == null)
            return;
        if (activity.seekBar != null)
        {
            pos = activity.audioService.getPosition();
            // A position of -1 means there is none; the bar still receives -1 and the label shows
            // 0:00.
            if (pos != -1)
            {
                activity.seekBar.setProgress(pos);
                activity.setTimeCurrent(TimeFormatter.format(pos));
            }
            else
            {
                activity.seekBar.setProgress(pos);
                activity.setTimeCurrent("0:00");
            }
            // Reposting only while playing means a pause stops the loop, so it must be posted
            // again to restart.
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
        }
        else
        {
            // This branch does not repost, so the loop continues only if updateSeekBar schedules
            // it.
            activity.updateSeekBar();
        }
    }
}
