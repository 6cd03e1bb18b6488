/*
 * Runs each screen job on every screen the launcher can open: play controls, the options menu, the
 * shuffle and repeat indicators and the context menu actions. forEachScreen clicks each launcher
 * row, builds the activity from the started intent, waits for its track list to fill, hands the
 * screen and list to a Job, then tears the screen down before the next row. AppHost supplies the
 * services, a local server, and the pump and await calls that let posted and background work
 * finish. It starts before and stops after every test. Ringtone results arrive as broadcasts
 * collected in a list that the ringtone job clears before each action.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One test a job of the screens, each run on every screen in the build as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest
{
    /**
     * Package prefix for the app's class names and broadcast actions.
     */
    private static final String P = "com.fennora.faridlatrach.";

    /**
     * Each test hands one of these to forEachScreen. title is the launcher row text and is used as
     * the assertion message, so a failure names the screen.
     */
    private interface Job
    {
        void run(String title, Activity screen, ListView tracks) throws Exception;
    }

    private AppHost host;
    /**
     * Read by every job after its taps and clicks, so the states it reports come from the screen
     * under test.
     */
    private AudioService player;
    /**
     * Filled by the receiver registered in setUp. The ringtone job clears it before each menu
     * action, so index 0 is that action's result.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception
    {
        host = AppHost.start();
        player = host.service(AudioService.class);
        // Both success and error are received, so await ends either way and the action check that
        // follows tells them apart.
        IntentFilter filter = new IntentFilter(P + "SetRingtoneService.RINGTONE_SET");
        filter.addAction(P + "SetRingtoneService.ERROR");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown()
    {
        host.stop();
    }

    @Test
    public void controlsPlayPauseNextPreviousAndSeek() throws Exception
    {
        forEachScreen((title, screen, tracks) -> {
            // tap pumps the host after the click, so playback has started before the state is
            // read.
            tap(tracks, 0);
            assertEquals(title, PlayerState.Playing, player.getState());
            click(screen, R.id.pause);
            assertEquals(title, PlayerState.Paused, player.getState());
            click(screen, R.id.play);
            assertEquals(title, PlayerState.Playing, player.getState());
            click(screen, R.id.next);
            // next and prev are checked by title against list rows 1 and 0, so every screen must
            // list at least two tracks.
            assertEquals(title, item(tracks, 1).getTitle(), player.getCurrentItem().getTitle());
            click(screen, R.id.prev);
            assertEquals(title, item(tracks, 0).getTitle(), player.getCurrentItem().getTitle());
            SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
            SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
            // Calls the listener in the order a drag makes them: start tracking, move to 1000,
            // stop tracking. pump then lets the result reach the player before the position is
            // checked to be at least 1000.
            listener.onStartTrackingTouch(seekBar);
            seekBar.setProgress(1000);
            listener.onProgressChanged(seekBar, 1000, true);
            listener.onStopTrackingTouch(seekBar);
            host.pump(0);
            assertTrue(title, player.getPosition() >= 1000);
        });
    }

    @Test
    public void stopFromTheOptionsMenu() throws Exception
    {
        forEachScreen((title, screen, tracks) -> {
            tap(tracks, 0);
            option(screen, R.id.stop);
            assertEquals(title, PlayerState.Stopped, player.getState());
        });
    }

    @Test
    public void shuffleAndRepeatIndicatorsCycleTheModes() throws Exception
    {
        forEachScreen((title, screen, tracks) -> {
            Set<String> toasts = new HashSet<String>();
            // Two taps toggle shuffle once each way from either starting state, so both toasts are
            // expected. A set makes their order irrelevant.
            for (int i = 0; i < 2; i++)
            {
                click(screen, R.id.indicator_shuffle_box);
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            assertTrue(title + toasts, toasts.contains(screen.getString(R.string.audio_shuffle_is_on)));
            assertTrue(title + toasts, toasts.contains(screen.getString(R.string.audio_shuffle_is_off)));
            toasts.clear();
            // Three taps pass through all three repeat modes, one toast each, from whichever mode
            // the screen started in.
            for (int i = 0; i < 3; i++)
            {
                click(screen, R.id.indicator_repeat_box);
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            assertTrue(title + toasts, toasts.contains(screen.getString(R.string.repeating_all_songs)));
            assertTrue(title + toasts, toasts.contains(screen.getString(R.string.repeating_current_song)));
            assertTrue(title + toasts, toasts.contains(screen.getString(R.string.repeat_is_off)));
        });
    }

    @Test
    public void trackInfoFromTheContextMenu() throws Exception
    {
        forEachScreen((title, screen, tracks) -> {
            contextItem(screen, tracks, 0, R.string.audio_context_menu_track_info);
            // The tags are read in the background; the info dialog follows the progress dialog.
            assertTrue(title, host.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(item(tracks, 0).getTitle()),
                5000));
        });
    }

    @Test
    public void ringtoneNotificationAndAlarmSoundFromTheContextMenu() throws Exception
    {
        forEachScreen((title, screen, tracks) -> {
            // Ringtone types are paired by index with the context menu labels below.
            int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
            int[] labels = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound};
            for (int i = 0; i < types.length; i++)
            {
                // Cleared for each type, so await waits for this action's broadcast and not an
                // earlier one.
                broadcasts.clear();
                contextItem(screen, tracks, 0, labels[i]);
                assertTrue(title, host.await(() -> !broadcasts.isEmpty(), 5000));
                assertEquals(title, P + "SetRingtoneService.RINGTONE_SET", broadcasts.get(0).getAction());
                // After the broadcast, the default URI for that type must be set.
                assertNotNull(title, RingtoneManager.getActualDefaultRingtoneUri(screen, types[i]));
            }
        });
    }

    @Test
    public void shareFromTheContextMenu() throws Exception
    {
        forEachScreen((title, screen, tracks) -> {
            contextItem(screen, tracks, 0, R.string.audio_context_menu_share);
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertNotNull(title, started);
            // The share may start a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, or
            // start the send intent directly. Both are accepted.
            Intent send = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            assertEquals(title, Intent.ACTION_SEND, send.getAction());
            assertTrue(title, send.getStringExtra(Intent.EXTRA_TEXT).contains(item(tracks, 0).getTitle()));
        });
    }

    @Test
    public void refreshExpandsTheRemotePlaylistAgain() throws Exception
    {
        forEachScreen((title, screen, tracks) -> {
            // Only a screen whose list shows "Remote Tone B" has a remote playlist to refresh.
            // Other screens skip this job.
            if (!titles(tracks).contains("Remote Tone B"))
            {
                return;
            }
            // Serving a new playlist on the same path, with only "Remote Tone A", lets the test
            // tell a refreshed list from the old one: A must appear and B must be gone.
            host.server().serve("/playlist.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:2,Remote Tone A\n"
                + LocalHttpServer.BASE + "/tone1.ogg\n");
            option(screen, R.id.refresh);
            assertTrue(title, host.await(() -> titles(tracks).contains("Remote Tone A"), 5000));
            assertTrue(title, !titles(tracks).contains("Remote Tone B"));
        });
    }

    @Test
    public void aboutFromTheOptionsMenuAndHomeUpToTheLauncher() throws Exception
    {
        forEachScreen((title, screen, tracks) -> {
            // The about dialog must show the app name. It is dismissed before home is chosen, and
            // home must start MainActivity.
            option(screen, R.id.about);
            Dialog about = ShadowDialog.getLatestDialog();
            assertTrue(title, about.isShowing());
            assertTrue(title, texts(about.getWindow().getDecorView()).contains(screen.getString(R.string.app_name)));
            about.dismiss();
            option(screen, android.R.id.home);
            assertEquals(title, MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        });
    }

    @Test
    public void everyScreenLoadsItsCacheFileIntoTheCacheService() throws Exception
    {
        // The cache service's cacheFile, loadingFile and pendingLoad fields are read directly. Any
        // of them naming the screen's file counts, since the load may be done, running or queued
        // when await checks. For example, a screen class Audio123850 gives
        // "Audio123850_cache.dat".
        AudioCacheService cache = host.service(AudioCacheService.class);
        forEachScreen((title, screen, tracks) -> {
            String file = screen.getClass().getSimpleName() + "_cache.dat";
            assertTrue(title, host.await(() -> file.equals(cache.cacheFile) || file.equals(cache.loadingFile)
                || file.equals(cache.pendingLoad), 5000));
        });
    }

    /**
     * The suppression covers the raw Class cast, needed because Class.forName returns Class<?> for
     * buildActivity.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void forEachScreen(Job job) throws Exception
    {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = launcher.getListView();
        for (int row = 0; row < rows.getCount(); row++)
        {
            String title = (String) rows.getItemAtPosition(row);
            // Clicks with no view, using the row as both position and id. The activity the
            // launcher starts in answer is read back from the shadow.
            rows.performItemClick(null, row, row);
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            // A row that starts nothing is skipped here, while ScreensTest fails on it.
            if (opened == null)
            {
                continue;
            }
            // The class comes from the started intent, and passing opened gives the screen that
            // intent with its extras.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class) Class.forName(opened.getComponent().getClassName()), opened).setup();
            // Every opened screen must be a ListActivity; the cast fails otherwise.
            ListView tracks = ((ListActivity) controller.get()).getListView();
            // An expandable screen shows its list once its playlist manager has answered.
            host.await(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() > 0, 5000);
            job.run(title, controller.get(), tracks);
            // pump(0) runs the work left by the teardown before the next row opens.
            controller.pause().stop().destroy();
            host.pump(0);
        }
    }

    private void tap(ListView tracks, int position) throws Exception
    {
        // The row view is built through the adapter, so the click carries a real view for that
        // position.
        tracks.performItemClick(tracks.getAdapter().getView(position, null, tracks), position, position);
        host.pump(0);
    }

    private void click(Activity screen, int id) throws Exception
    {
        screen.findViewById(id).performClick();
        host.pump(0);
    }

    /**
     * Calls onOptionsItemSelected directly with a bare ActionMenuItem of that id, without
     * inflating a menu. The cast requires every screen to be a SherlockListActivity.
     */
    private void option(Activity screen, int id) throws Exception
    {
        ((com.actionbarsherlock.app.SherlockListActivity) screen).onOptionsItemSelected(
            new ActionMenuItem(screen, 0, id, 0, 0, ""));
        host.pump(0);
    }

    private static List<String> titles(ListView tracks)
    {
        List<String> titles = new ArrayList<String>();
        // Reads the adapter afresh on each call, so await can watch the list change.
        for (int i = 0; i < tracks.getAdapter().getCount(); i++)
        {
            titles.add(item(tracks, i).getTitle());
        }
        return titles;
    }

    private static AudioItem item(ListView tracks, int position)
    {
        // Assumes every adapter item is an AudioItem.
        return (AudioItem) tracks.getAdapter().getItem(position);
    }

    /** Builds the row's context menu as the screen does and picks the item of that title. */
    private void contextItem(Activity screen, ListView tracks, int position, int label) throws Exception
    {
        View row = tracks.getAdapter().getView(position, null, tracks);
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, tracks,
            new android.widget.AdapterView.AdapterContextMenuInfo(row, position, position));
        // The context menu info carries the row view and the position as both position and id.
        // Items are matched by their visible title, so a label missing from the menu fails with
        // the screen's title.
        for (int i = 0; i < menu.size(); i++)
        {
            if (screen.getString(label).equals(String.valueOf(menu.getItem(i).getTitle())))
            {
                screen.onContextItemSelected(menu.getItem(i));
                host.pump(0);
                return;
            }
        }
        throw new AssertionError(screen.getTitle() + ": no context item " + screen.getString(label));
    }

    private static String texts(View view)
    {
        // Collects text depth-first from the view and all its descendants, each followed by a
        // newline, so contains checks can find a string anywhere in a dialog.
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView)
        {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup)
        {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
