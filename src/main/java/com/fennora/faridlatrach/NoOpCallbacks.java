/*
 * AbstractPlayerHelper that does nothing: it reports itself unavailable, returns false from attach
 * and show, and gives a height of zero, so callers get a usable object that adds no view.
 */
package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpCallbacks extends AbstractPlayerHelper
{

    public NoOpCallbacks()
    {
    }

    @Override
    protected final boolean isAvailable()
    {
        return false;
    }

    @Override
    protected final boolean attach(Activity activity, View view)
    {
        return false;
    }

    @Override
    protected final int getHeight()
    {
        return 0;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewgroup, AdPosition adposition)
    {
        return false;
    }
}
