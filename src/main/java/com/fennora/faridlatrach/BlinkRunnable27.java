/*
 * Each run flips the current-time view between visible and invisible, then inverts
 * pendingTrackInfo, so successive runs make the time display blink.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable27 implements Runnable {
final Audio123708 activity;

BlinkRunnable27(Audio123708 audio) {
	activity = audio;
}

public final void run()
{
    if (activity.currentTimeView != null)
    {
    	if (activity.pendingTrackInfo)
    		activity.currentTimeView.setVisibility(View.VISIBLE);
    	else
    		activity.currentTimeView.setVisibility(View.INVISIBLE);
    	activity.pendingTrackInfo = !activity.pendingTrackInfo;
    }

}
}
