package com.fennora.faridlatrach;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity launcher utility. Starts activities through {@link AdManager}.
 */
public final class ActivityLauncher {

    /**
     * Launches an activity by its simple class name.
     * The package name is prefixed automatically. A class that is not an
     * activity is instantiated and its {@code runIntent} methods are invoked.
     *
     * @param activity      The calling activity
     * @param className     Simple class name without package
     * @param displayName   Friendly name for error messages
     */
    public static void launchClassByName(Activity activity, String className, String displayName) {
        // Names resolve only inside the caller's package. For example, "Foo" becomes
        // "<package>.Foo", and a dotted name is read as a subpackage path.
        String fullClassName = activity.getPackageName() + '.' + className;
        try {
            Class<?> clazz = Class.forName(fullClassName);

            // Activity subclasses are started through an Intent. Any other class needs an
            // accessible no-argument constructor for newInstance.
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(activity, clazz);
                // If the activity is already in the task, the activities above it are finished
                // instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                AdManager.isAdsEnabled();
                // Nothing starts here; StartActivityRunnable is handed to
                // AdManager.showInterstitial2 to run.
                AdManager.showInterstitial2(activity, new StartActivityRunnable(activity, intent));
            } else {
                Object runner = clazz.newInstance();
                Method[] methods = clazz.getDeclaredMethods();
                // Every declared method named runIntent is invoked with the activity as its only
                // argument. A runIntent with another signature makes invoke throw
                // IllegalArgumentException.
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent is caught, and the remaining
                            // runIntent methods still run.
                            method.invoke(runner, activity);
                        } catch (InvocationTargetException e) {
                            // Intentionally swallowed
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // For an unknown class nothing is launched, and no exception reaches the caller.
            String msg = "Unknown class '" + fullClassName + "' for '" + displayName + "' activity.";
            Log.e("ActivityLauncher", msg, e);
        } catch (InstantiationException | IllegalAccessException e) {
            // Intentionally swallowed
        }
    }

    /**
     * Launches an intent through {@link AdManager}.
     *
     * @param activity      The calling activity
     * @param intent        The intent to launch
     */
    public static void launchIntent(Activity activity, Intent intent) {
        AdManager.isAdsEnabled();
        // Takes the same path as the activity branch above, without the class lookup.
        AdManager.showInterstitial2(activity, new StartActivityRunnable(activity, intent));
    }
}
