/*
 * Copies the service position to the seek bar and time text on each run, and posts
 * audio.progressUpdater again after 1000 ms while the service plays.
 */
package com.fennora.faridlatrach;

final class ProgressUpdaterAlt implements Runnable
{
  final Audio123841 audio;

  ProgressUpdaterAlt(final Audio123841 audio) {
    this.audio = audio;
  }

  @Override public final void run() {
    if(audio.audioService!=null) {
      if(audio.seekBar!=null) {
        int pos = audio.audioService.getPosition();
        // A position of -1 shows "0:00" rather than a formatted time.
        if(pos!=-1) {
          audio.seekBar.setProgress(pos);
          audio.setCurrentTime(TimeFormatter.format(pos));
        }
        else {
          audio.seekBar.setProgress(pos);
          audio.setCurrentTime("0:00");
        }
        if(audio.audioService.isPlaying()) {
          audio.seekBar.postDelayed(audio.progressUpdater, 1000);
        }
      }
    }
  }
}
