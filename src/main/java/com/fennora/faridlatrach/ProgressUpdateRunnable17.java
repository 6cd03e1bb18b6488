/*
 * Copies the playback service's position into the seek bar and the current-time text. While the
 * service is playing, it reposts progressTicker on the seek bar for one second later. Repeated
 * runs form a once-a-second loop that stops once playback stops.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable17
    implements Runnable {
    final Audio122637 audioActivity;
    
    ProgressUpdateRunnable17(Audio122637 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void run() {
        if (audioActivity.audioService != null) {
            if (audioActivity.seekBar != null) {
                int i = audioActivity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (i != -1) {
                    audioActivity.seekBar.setProgress(i);
                    audioActivity.setCurrentTime(TimeFormatter.format(i));
                } else {
                    audioActivity.seekBar.setProgress(i);
                    audioActivity.setCurrentTime("0:00");
                }
                if (audioActivity.audioService.isPlaying())
                    audioActivity.seekBar.postDelayed(audioActivity.progressTicker, 1000L);
            }
        }
            
    }
}
