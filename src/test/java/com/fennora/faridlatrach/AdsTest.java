/*
 * Tests AdManager's interstitial rules against a real Robolectric activity, reading and writing
 * its private static fields by reflection. Because those fields are static, setUp clears
 * interstitialHelper, interstitialInitialized and notReadyCounter and resets NetworkSelector, so
 * no test inherits state from another. The tests cover three rules: a show that is not ready still
 * runs its completion, the fourth not-ready attempt in a row moves on from the network, and
 * onActivityStarted initializes only when the stored expiration is near.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    private Activity activity;

    @Before
    public void setUp() throws Exception
    {
        // setup() takes the activity through create, start and resume, so it is a live activity
        // for AdManager and for getSharedPreferences.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        set("interstitialHelper", null);
        set("interstitialInitialized", false);
        set("notReadyCounter", 0);
        NetworkSelector.reset();
    }

    @Test
    public void anInterstitialThatIsNotReadyRunsTheCompletion() throws Exception
    {
        // A one-element array lets the lambda count its runs, since a lambda can only capture an
        // effectively final local.
        int[] runs = {0};
        assertFalse(AdManager.showInterstitial2(activity, () -> runs[0]++));
        assertEquals(1, runs[0]);
        assertTrue((Boolean) get("interstitialInitialized"));
    }

    @Test
    public void theFourthNotReadyAttemptSelectsTheNextNetwork() throws Exception
    {
        // Each not-ready show adds one, so the counter reads 1, 2 and 3 after the three calls.
        for (int attempt = 1; attempt <= 3; attempt++)
        {
            AdManager.showInterstitial2(activity, () -> { });
            assertEquals(attempt, get("notReadyCounter"));
        }
        // On the fourth call the counter goes back to 0 and the helper is dropped.
        AdManager.showInterstitial2(activity, () -> { });
        // The only network was tried: none is left until the selector is reset.
        assertEquals(0, get("notReadyCounter"));
        assertNull(get("interstitialHelper"));
    }

    @Test
    public void aNetworkIsInitializedOnlyWhenTheNextShowIsLessThanFiveMinutesAway() throws Exception
    {
        // The expiration is 600000 ms, ten minutes ahead, which is beyond the five-minute window,
        // so starting the activity must not initialize.
        activity.getSharedPreferences("com.fennora.faridlatrach.interstitial", Context.MODE_PRIVATE).edit()
            .putLong("interstitialAdExpiration", System.currentTimeMillis() + 600000L).commit();
        AdManager.onActivityStarted(activity);
        assertFalse((Boolean) get("interstitialInitialized"));
        // At 60000 ms, one minute ahead, the next show is inside the window and the same call
        // initializes.
        activity.getSharedPreferences("com.fennora.faridlatrach.interstitial", Context.MODE_PRIVATE).edit()
            .putLong("interstitialAdExpiration", System.currentTimeMillis() + 60000L).commit();
        AdManager.onActivityStarted(activity);
        assertTrue((Boolean) get("interstitialInitialized"));
    }

    /**
     * getDeclaredField reaches the field whatever its access, and get(null) reads it because the
     * field is static.
     */
    private static Object get(String name) throws Exception
    {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * set(null, value) writes the static field; for a primitive int field the boxed 0 is unboxed
     * by reflection.
     */
    private static void set(String name, Object value) throws Exception
    {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
