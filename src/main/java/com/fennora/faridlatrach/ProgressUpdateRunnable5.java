package com.fennora.faridlatrach;

final class ProgressUpdateRunnable5 implements Runnable {
  final Audio123825 activity;  
  
  ProgressUpdateRunnable5(final Audio123825 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // With no service nothing is posted, which ends the update chain.
    if (activity.audioService != null) {
      //make sure the progress display still has a target
      if (activity.seekBar != null) {
        final int position = activity.audioService.getPosition();
        // -1 from getPosition means no position; the label shows 0:00 and the bar is set to -1,
        // which a SeekBar clamps to its minimum.
        if (position != -1) {
          activity.seekBar.setProgress(position);
          //format the time into minutes and seconds
          final String positionString = TimeFormatter.format(position);
          activity.setCurrentTime(positionString);
        } else {
          activity.seekBar.setProgress(position);
          activity.setCurrentTime("0:00");
        }
        //keep updating while playing
        if (activity.audioService.isPlaying()) {
	        //now post a delayed message
	        activity.seekBar.postDelayed(activity.positionUpdater, 1000);
        }
      }
    }  
  }
}
