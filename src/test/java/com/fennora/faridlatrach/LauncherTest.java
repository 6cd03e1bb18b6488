package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;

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
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < rows.getCount(); i++)
        {
            titles.add((String) rows.getItem(i));
        }
        assertEquals(85, titles.size());
        assertTrue(titles.contains("Playlist 122033"));
        assertTrue(titles.contains("Playlist 123854"));
    }
}
