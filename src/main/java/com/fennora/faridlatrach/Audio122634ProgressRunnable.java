package com.fennora.faridlatrach;

    final class Audio122634ProgressRunnable implements Runnable {

        final Audio122634 activity;

        Audio122634ProgressRunnable(Audio122634 a) {
            super();
            activity = a;
        }

        @Override
        public final void run() {
            if (activity.audioService != null) {
                if (activity.seekBar != null) {
                    int position = activity.audioService.getPosition();
                    // A position of -1 is still passed to the bar, but the label shows "0:00".
                    if (position != -1) {
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime("0:00");
                    }
                    // Reposts progressRunnable every 1000 ms only while playing. Once playback
                    // stops or pauses, the loop ends until it is posted again.
                    if (activity.audioService.isPlaying()) {
                        activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                    }
                }
                // Without a seek bar nothing is rescheduled.
            }
        }
    }
