/*
 * Opens the app's launcher screen and prints the screen, and optionally taps a launcher row by its
 * text and then a track on the screen that opens. open() builds each activity, waits for its list
 * and icons, prints numbered rows and the visible texts around them, and returns the activity so
 * the tap and play steps can click on it. One AppHost serves the whole run and is stopped at the
 * end even when a step throws. Row numbers printed start at 1, matching the number given to
 * -Dplay.
 */
package com.fennora.faridlatrach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (not part of the test run): starts the app's launcher from the
 * manifest's MAIN/LAUNCHER entry under Robolectric and prints what it shows. With -Dtap="title"
 * it taps that row and prints the screen that opens; with -Dplay=N as well it taps track N there
 * and prints what the screen and the player show then.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        AppHost host = AppHost.start();
        try
        {
            // The launch intent is resolved from the app's own package, so the launcher is
            // whatever the manifest marks as MAIN/LAUNCHER.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity launcher = open(host, launch);
            String tap = System.getProperty("tap");
            if (tap != null && !tap.isEmpty())
            {
                // A tap needs the launcher to be a ListActivity; any other launcher fails this
                // cast.
                ListView list = ((ListActivity) launcher).getListView();
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                {
                    // Rows match when their adapter item equals the tap text exactly, and the
                    // first match wins.
                    if (tap.equals(list.getAdapter().getItem(i)))
                    {
                        System.out.println("> tap \"" + tap + "\"");
                        list.performItemClick(null, i, i);
                        // Robolectric records the started intent instead of starting it, so the
                        // next screen is built here by open().
                        Intent next = shadowOf(launcher).getNextStartedActivity();
                        if (next == null)
                        {
                            System.out.println("(no screen opened)");
                        }
                        else
                        {
                            Activity screen = open(host, next);
                            play(host, screen, System.getProperty("play"));
                        }
                        // Returning here skips the "no row" message; the finally block still stops
                        // the host.
                        return;
                    }
                }
                System.out.println("(no row \"" + tap + "\")");
            }
        }
        finally
        {
            host.stop();
        }
    }

    private static void play(AppHost host, Activity screen, String track) throws Exception
    {
        // Without -Dplay, or when the opened screen has no list, nothing is tapped.
        if (track == null || track.isEmpty() || !(screen instanceof ListActivity))
        {
            return;
        }
        ListView list = ((ListActivity) screen).getListView();
        // -Dplay is 1-based, so -Dplay=3 clicks position 2; a value that is not a number throws
        // here.
        int position = Integer.parseInt(track) - 1;
        System.out.println("> play track " + track);
        // Unlike the launcher tap, the click passes a row view built from the adapter rather than
        // null.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.pump(500);
        // The player's state and text are read only after the pump, so they show the result of the
        // click.
        AudioService player = host.service(AudioService.class);
        System.out.println("  player: " + player.getState() + " \"" + player.getNowPlayingText() + "\"");
        System.out.println("  controls: " + texts(screen.findViewById(android.R.id.content)));
    }

    private static Activity open(AppHost host, Intent intent) throws Exception
    {
        // The intent must name a component, and that class must be an Activity or asSubclass
        // throws.
        Class<? extends Activity> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views and list exist
        // before they are read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof ListActivity)
        {
            // A screen whose playlist loads through its playlist manager shows it when that answers.
            ListView list = ((ListActivity) activity).getListView();
            host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
        }
        System.out.println("== " + type.getSimpleName() + ": " + activity.getTitle());
        if (activity instanceof ListActivity)
        {
            ListView list = ((ListActivity) activity).getListView();
            ListAdapter adapter = list.getAdapter();
            List<View> rows = new ArrayList<View>();
            // A null adapter leaves rows empty, so only the title and controls are printed.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            {
                // Each row is built with no view to reuse, so every row is a separate view whose
                // icon can be checked later.
                rows.add(adapter.getView(i, null, list));
            }
            // The launcher's IconCache loads the row icons on its own thread.
            host.await(() -> !(activity instanceof MainActivity)
                || rows.stream().allMatch(StartApp::hasIcon), 5000);
            for (int i = 0; i < rows.size(); i++)
            {
                System.out.println("  " + (i + 1) + ". " + (hasIcon(rows.get(i)) ? "[icon] " : "")
                    + texts(rows.get(i)));
            }
        }
        String controls = texts(activity.findViewById(android.R.id.content));
        // The launcher's controls are left out; on other screens the list itself never appears
        // here because texts() skips ListViews.
        if (!controls.isEmpty() && !(activity instanceof MainActivity))
        {
            System.out.println("  controls: " + controls);
        }
        return activity;
    }

    private static boolean hasIcon(View row)
    {
        View icon = row.findViewById(R.id.launcher_row_icon);
        // A row without an ImageView under this id, or whose image has no drawable yet, counts as
        // having no icon.
        return icon instanceof ImageView && ((ImageView) icon).getDrawable() != null;
    }

    /** The shown texts of a view and its children, with " | " between them. */
    private static String texts(View view)
    {
        // Hidden or gone views give nothing, and skipping ListViews keeps rows printed above from
        // repeating in the controls.
        if (view == null || view.getVisibility() != View.VISIBLE || view instanceof ListView)
        {
            return "";
        }
        // A TextView, including a button, gives its own text and stops the descent there.
        if (view instanceof TextView)
        {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                {
                    // The separator goes only between non-empty texts, so children giving "Play",
                    // "" and "Stop" yield "Play | Stop".
                    all.append(all.length() == 0 ? "" : " | ").append(text);
                }
            }
        }
        return all.toString();
    }
}
