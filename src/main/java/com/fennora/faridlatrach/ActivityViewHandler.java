package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;

/**
 * Interface for activity-specific view handlers
 */
public interface ActivityViewHandler {

    /**
     * Puts the next fallback ad network's view in place of the given one
     *
     * @param activity The activity to attach views to
     * @param contentView The view to replace
     */
    void showNextFallbackNetwork(Activity activity, View contentView);

    /**
     * Starts the fallback search from the first network again
     */
    void resetFallbackIndex();
}
