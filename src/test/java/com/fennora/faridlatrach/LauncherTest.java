/*
 * Checks the launcher screen. The package's launch intent must open MainActivity, whose list must
 * hold 85 distinct titles. Each row's icon must come from the matching entry of activity_000_icons
 * once the icon cache's loader thread has finished.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    @Test
    public void launcherListsEveryScreenByTitle()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.fennora.faridlatrach");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListAdapter rows = launcher.getListAdapter();
        // A set counts each title once, so 85 means 85 distinct titles, whatever the row count.
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < rows.getCount(); i++)
        {
            titles.add((String) rows.getItem(i));
        }
        assertEquals(85, titles.size());
        assertTrue(titles.contains("Playlist 122033"));
        assertTrue(titles.contains("Playlist 123854"));
    }

    @Test
    public void rowIconIsSetFromTheIconArrayOnceTheLoaderHasRun() throws InterruptedException
    {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        // Row 1 is compared with entry 1 of the icon array, and row 0 must differ, which shows
        // icons are chosen per row.
        ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.launcher_row_icon);
        // The test waits up to 5 s for the loader thread, then idles the main looper so anything
        // posted to it runs before the drawable is read.
        launcher.iconCache.loaderThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        TypedArray icons = launcher.getResources().obtainTypedArray(R.array.activity_000_icons);
        Bitmap expected = ((BitmapDrawable) icons.getDrawable(1)).getBitmap();
        // The TypedArray is recycled once its drawable has been taken.
        icons.recycle();
        // sameAs compares the two bitmaps pixel by pixel.
        assertTrue(expected.sameAs(shown));
        assertFalse(expected.sameAs(((BitmapDrawable) ((ImageView) list.getChildAt(0)
            .findViewById(R.id.launcher_row_icon)).getDrawable()).getBitmap()));
    }
}
