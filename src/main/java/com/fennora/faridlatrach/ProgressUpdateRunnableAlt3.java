/*
 * Copies the service's playback position into the seek bar and the current-time text. While the
 * service is still playing, it posts activity.progressRunnable again 1000 ms later, so the updates
 * stop once playback stops or pauses. A missing service or seek bar skips everything.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnableAlt3 implements Runnable {
    final Audio123729 activity;

    ProgressUpdateRunnableAlt3(Audio123729 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.audioService != null) {
            if(activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 shows "0:00" as the text, while the bar itself is still set to
                // -1.
                if(pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if(activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            }
        }
    }
}
