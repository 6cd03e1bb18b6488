/*
 * Updates Audio123851's seek bar by reading the service position, setting the bar progress and the
 * current-time text, and then reposting the activity's progressUpdater.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable13
    implements Runnable
{

    @Override
    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 is still written to the bar, but the text shows 0:00 instead of
                // a formatted -1.
                if(position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // Reschedules itself every 1000 ms only while playing. Without a service nothing
                // is rescheduled, and without a seek bar nothing is done.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else
            {
            }
    }

    ProgressUpdateRunnable13(Audio123851 audiolistactivity)
    {
        activity = audiolistactivity;
    }

    /**
     * The activity that supplies the service, the seek bar, the time setter and the
     * progressUpdater to repost.
     */
    final Audio123851 activity;
}
