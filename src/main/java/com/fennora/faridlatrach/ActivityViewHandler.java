package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;

/**
 * Interface for activity-specific view handlers
 */
public interface ActivityViewHandler {

    /**
     * Attach views to the activity
     *
     * @param activity The activity to attach views to
     * @param contentView The content view to search for views
     */
    void attachView(Activity activity, View contentView);

    /**
     * Release all resources and cleanup
     */
    void release();
}
