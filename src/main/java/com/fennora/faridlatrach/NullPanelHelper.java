/*
 * Implements the player helper with no panel. show, attach and isAvailable always return false,
 * and getHeight always returns 0, so a caller gets nothing to display.
 */
package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullPanelHelper extends AbstractPlayerHelper {

    @Override
    public final boolean show(Activity activity, ViewGroup board, AdPosition display) {
        return false;
    }

    @Override
    protected final boolean attach(Activity activity, View panel) {
        return false;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }
}
