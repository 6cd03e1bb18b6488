/*
 * Refreshes Audio123709's seek bar and current-time text from the audio service's position. While
 * the service is playing, it posts the activity's progressUpdater on the seek bar again one second
 * later, so the updates repeat until playback stops.
 */
package com.fennora.faridlatrach;

final class Audio123709ProgressUpdateRunnable implements Runnable {
final Audio123709 activity;

Audio123709ProgressUpdateRunnable(Audio123709 audio) {
	activity = audio;
}

public final void run()
{

	int index;
    if (activity.audioService != null)
    {
	    if (activity.seekBar != null)
	    {
		    index = activity.audioService.getPosition();
		    // A position of -1 means there is no position, so the text shows 0:00 instead of a
		    // formatted -1.
		    if (index != -1)
		    {
			    activity.seekBar.setProgress(index);
			    activity.setCurrentTimeText(Audio123709.formatTime(index));
		    } else
		    {
			    activity.seekBar.setProgress(index);
			    activity.setCurrentTimeText("0:00");
		    }
		    if (activity.audioService.isPlaying())
			    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
	    }
    }
}
}
