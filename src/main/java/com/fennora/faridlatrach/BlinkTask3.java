package com.fennora.faridlatrach;

final class BlinkTask3 implements Runnable {
    BlinkTask3(Audio122338 audio122338) {
        this.activity = audio122338;
    }

    @Override
    public final void run() {
        boolean bl = false;
        if (this.activity.timeCurrentView != null) {
            if (this.activity.paused) {
                this.activity.timeCurrentView.setVisibility(0);
            } else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            if (!this.activity.paused) {
                bl = true;
            }
            this.activity.paused = bl;
        }
    }

    final Audio122338 activity;
}
