package com.fennora.faridlatrach;

final class BlinkRunnable29 implements Runnable {

    final Audio123712 activity;

    BlinkRunnable29(Audio123712 audio123712) {
        this.activity = audio123712;
    }

    // Shows or hides the time view on each run so that it blinks.
    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.currentTimeView != null) {
            boolean z = false;
            // loadingFlag serves as the blink phase here: the view is visible when it is true,
            // then the flag flips for the next run.
            if (this.activity.loadingFlag) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                // 4 is INVISIBLE, which keeps the view's space so the layout does not shift.
                this.activity.currentTimeView.setVisibility(4);
            }
            Audio123712 audio123712 = this.activity;
            if (!this.activity.loadingFlag) {
                z = true;
            }
            audio123712.loadingFlag = z;
        }
    }
}
