/*
 * Refreshes the Audio123837 seek bar and current-time text from the player's position. While the
 * player is playing, it posts activity.seekUpdater on the seek bar to run 1000 ms later.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateTask2
implements Runnable
{
    final Audio123837 activity;
    
    ProgressUpdateTask2(Audio123837 audio)
    {
        activity = audio;
    }
    
    @Override
    public final void run()
    {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
                // a formatted -1.
                if(position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                // Once the player is not playing, nothing more is posted, so the updates stop
                // here.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            }
        }
    }
}
