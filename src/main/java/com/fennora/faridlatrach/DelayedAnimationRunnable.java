/*
 * Starts a stored animation on a view when run. The view is held weakly, so a pending runnable
 * does not keep the view alive.
 */
package com.fennora.faridlatrach;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationRunnable implements Runnable {

    /**
     * If the view has been collected by the time run executes, nothing happens.
     */
    private final WeakReference<View> view;
    private final Animation animation;

    public DelayedAnimationRunnable( View view, final Animation animation ) {
        this.view = new WeakReference<View>( view );
        this.animation = animation;
    }

    @Override
    public void run() {
        View v = view.get();
        Animation anim = animation;
        // Skips a null animation and views that are GONE; INVISIBLE views still get the animation.
        if ( anim != null && v != null && v.getVisibility() != View.GONE ) {
            v.startAnimation( anim );
        }
    }
}
