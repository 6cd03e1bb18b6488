/*
 * One test walks every launcher row: it opens the screen from the intent the launcher starts,
 * waits for the track list, taps the first track, then checks the AudioService and the title view.
 * Unlike the job tests, a row that starts no activity fails here. AppHost is stopped in finally,
 * so a failed assertion still shuts it down.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    /**
     * Each launcher row opens its screen, which lists two or more tracks; tapping the first plays
     * it, and the controls show its title.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void everyScreenOpensFromTheLauncherAndPlaysItsFirstTrack() throws Exception
    {
        AppHost host = AppHost.start();
        try
        {
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView rows = launcher.getListView();
            for (int row = 0; row < rows.getCount(); row++)
            {
                String title = (String) rows.getItemAtPosition(row);
                rows.performItemClick(null, row, row);
                Intent opened = shadowOf(launcher).getNextStartedActivity();
                // Every row must start an activity. The row title is the failure message.
                assertNotNull(title, opened);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class) Class.forName(opened.getComponent().getClassName()), opened).setup();
                ListView tracks = ((ListActivity) controller.get()).getListView();
                // An expandable screen shows its list once its playlist manager has answered.
                host.await(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() > 0, 5000);
                assertTrue(title, tracks.getAdapter().getCount() >= 2);
                AudioItem first = (AudioItem) tracks.getAdapter().getItem(0);
                // Taps the first row with a real row view, then pumps so the service has taken the
                // play request.
                tracks.performItemClick(tracks.getAdapter().getView(0, null, tracks), 0, 0);
                host.pump(0);
                // The player's state and current item must match the first row.
                AudioService player = host.service(AudioService.class);
                assertEquals(title, PlayerState.Playing, player.getState());
                assertEquals(title, first.getTitle(), player.getCurrentItem().getTitle());
                // The track_title view must contain the title, not equal it, so surrounding text
                // is allowed.
                TextView shown = (TextView) controller.get().findViewById(R.id.track_title);
                assertTrue(title, shown.getText().toString().contains(first.getTitle()));
                controller.pause().stop().destroy();
            }
        }
        finally
        {
            host.stop();
        }
    }
}
