/*
 * Reads the package's declared activities once in onCreate, leaves this launcher out, and fills
 * screens and the adapter's titles side by side so that one list position indexes both. Each row
 * the adapter builds queues an icon request on iconCache and restarts its loader thread if that
 * thread has ended. onDestroy calls recycleIcons on the cache.
 */
package com.fennora.faridlatrach;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists every screen of the manifest by its title and opens the tapped one through
 * ActivityLauncher.launchClassByName. IconCache loads each row's icon from activity_000_icons.
 */
public class MainActivity extends SherlockListActivity
{
    /**
     * Kept in step with the adapter's titles: list position n is screens.get(n), and
     * onListItemClick depends on that.
     */
    private final List<ActivityInfo> screens = new ArrayList<ActivityInfo>();

    IconCache iconCache;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        iconCache = new IconCache(new LruDrawableCache(this), this);
        List<String> titles = new ArrayList<String>();
        try
        {
            ActivityInfo[] activities = getPackageManager()
                .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities)
            {
                // Leaving this launcher out keeps it off its own list. Because screens and titles
                // are filled in the same step, they stay aligned.
                if (!info.name.equals(getClass().getName()))
                {
                    screens.add(info);
                    titles.add(info.loadLabel(getPackageManager()).toString());
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Our own package is always there.
        }
        setListAdapter(new ArrayAdapter<String>(this, R.layout.launcher_row, android.R.id.text1,
            titles)
        {
            @SuppressWarnings("unchecked")
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View row = super.getView(position, convertView, parent);
                ImageView icon = (ImageView) row.findViewById(R.id.launcher_row_icon);
                // The tag is set again on every getView, so a recycled row always carries the
                // position it now shows.
                icon.setTag(Integer.valueOf(position));
                ItemViewEntry entry = new ItemViewEntry(iconCache, (byte) 0);
                entry.index = position;
                entry.itemRef = new ImageViewDrawableCallback(icon, position);
                iconCache.icons.add(entry);
                // A Thread cannot be started twice, so after the loader has finished, a new Thread
                // is made around the same loader to handle the new entry.
                if (!iconCache.loaderThread.isAlive())
                {
                    iconCache.loaderThread = new Thread(iconCache.loader);
                    iconCache.loaderThread.start();
                }
                return row;
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        iconCache.recycleIcons();
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        ActivityInfo screen = screens.get(position);
        // The package prefix and its dot are cut off. For example, in package a.b, the name
        // a.b.Player becomes Player.
        ActivityLauncher.launchClassByName(this,
            screen.name.substring(getPackageName().length() + 1),
            screen.loadLabel(getPackageManager()).toString());
    }
}
