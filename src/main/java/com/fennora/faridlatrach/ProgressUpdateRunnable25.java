/*
 * Copies the playback service's position into the seek bar and the current-time text. While the
 * service is playing, it reposts the activity's mProgressUpdater one second later, so updates stop
 * once playback pauses or stops.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable25 implements Runnable {
    final Audio123715 activity;


    ProgressUpdateRunnable25(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.mAudioService != null) {
            if (activity.mSeekBar != null) {
                int position = activity.mAudioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (position != -1) {
                    activity.mSeekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    activity.mSeekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }

                if (activity.mAudioService.isPlaying()) {
                    activity.mSeekBar.postDelayed(activity.mProgressUpdater, 1000L);
                }
            } else {
                // Without a seek bar nothing is updated or rescheduled.
            }
        }
    }
}
