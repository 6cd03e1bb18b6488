package com.fennora.faridlatrach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of the screens: their theme, the name they share under, home-as-up and the
 * options items that no screen handles itself (home and About).
 */
public final class ActionBarHelper
{
    private ActionBarHelper()
    {
    }

    /**
     * The theme the screens run with: the application's theme, Theme.Sherlock or a style on it.
     */
    static int getThemeId(Context context)
    {
        return context.getApplicationInfo().theme;
    }

    /**
     * The name that the share text uses when no track is known ("Listening to ...").
     */
    static String getAppName(Context context, int themeId)
    {
        return context.getString(R.string.app_name);
    }

    /**
     * Gives the action bar the background of the theme's action bar style.
     */
    static void applyTheme(Context context, ActionBar actionBar, int themeId)
    {
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(themeId, true);
        TypedArray style = theme.obtainStyledAttributes(null, new int[] { android.R.attr.background },
                android.R.attr.actionBarStyle, 0);
        Drawable background = style.getDrawable(0);
        style.recycle();
        if (background != null)
        {
            actionBar.setBackgroundDrawable(background);
        }
    }

    /**
     * Applies the theme again, when the screen comes back to the front.
     */
    static void updateTheme(ActionBar actionBar, int themeId)
    {
        applyTheme(actionBar.getThemedContext(), actionBar, themeId);
    }

    /**
     * Standard or tab navigation, and the home icon as "up" when the screen has somewhere to go
     * back to.
     */
    static void setupActionBar(ActionBar actionBar, boolean tabs, boolean homeAsUp)
    {
        actionBar.setNavigationMode(tabs ? ActionBar.NAVIGATION_MODE_TABS : ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Home goes up to the parent activity of the manifest; About shows the screen's dialog 0.
     * Returns false for any other item, and for home when there is no parent.
     */
    @SuppressWarnings("deprecation")
    static boolean handleOptionsItem(Activity activity, MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                String parent = getParentActivityName(activity);
                if (parent == null)
                {
                    return false;
                }
                Intent intent = new Intent().setClassName(activity, parent);
                // The parent is brought back rather than stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
        }
        return false;
    }

    /**
     * The android:parentActivityName of the activity in the manifest, or null.
     */
    static String getParentActivityName(Activity activity)
    {
        try
        {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
