/*
 * Copies the audio service's playback position into the seek bar and the current-time text. While
 * the service reports playing, it posts activity.progressUpdater on the seek bar to run again in
 * 1000 ms. Once playback stops, that chain ends until something posts it again.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable6 implements Runnable {

    /**
     * The activity.
     */
    final Audio123831 activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    ProgressUpdateRunnable6 (final Audio123831 activity) {

        this.activity = activity;

    } /* ProgressUpdateRunnable6 */


    /**
     * Run this runnable.
     */
    public void run() {

        if (activity.audioService == null) {
            return;
        }

        if (activity.seekBar != null) {

            int position = activity.audioService.getPosition();

            // A position of -1 is still passed to the seek bar, but the text shows "0:00" rather
            // than a formatted time.
            if (position != -1) {
                activity.seekBar.setProgress (position);
                activity.setCurrentTime (TimeFormatter.format (position));
            }
            else {
                activity.seekBar.setProgress (position);
                activity.setCurrentTime ("0:00");
            }

            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed (activity.progressUpdater, 1000);
            }

        }

    } /* ProgressUpdateRunnable6 run */


} /* class ProgressUpdateRunnable6 */
