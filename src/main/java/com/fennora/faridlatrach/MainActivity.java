package com.fennora.faridlatrach;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists every screen of the manifest by its title and opens the tapped one through
 * ActivityLauncher.launchClassByName.
 */
public class MainActivity extends SherlockListActivity
{
    private final List<ActivityInfo> screens = new ArrayList<ActivityInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        List<String> titles = new ArrayList<String>();
        try
        {
            ActivityInfo[] activities = getPackageManager()
                .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities)
            {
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
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        ActivityInfo screen = screens.get(position);
        ActivityLauncher.launchClassByName(this,
            screen.name.substring(getPackageName().length() + 1),
            screen.loadLabel(getPackageManager()).toString());
    }
}
