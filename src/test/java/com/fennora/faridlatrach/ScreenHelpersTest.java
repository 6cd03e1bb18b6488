/*
 * Checks the shared screen helpers on plain Activities under Robolectric: the about dialog's
 * fields, the action bar theme and up navigation, the share provider on the list options menu, and
 * the background image loader. Each test builds its own activity. The last test relies on the
 * loader giving the second view the same image at once, without waiting.
 */
package com.fennora.faridlatrach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest
{
    @Test
    public void aboutDialogShowsVersionBuildAndCopyright()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = AboutDialogFactory.createAboutDialog(activity);
        dialog.show();

        // Each field is compared as a whole string read through the text helper.
        assertEquals("Version 1.0", text(dialog, R.id.app_version));
        assertEquals("Developed by Example Developer", text(dialog, R.id.app_developer));
        assertEquals("Build 4.6.2/336", text(dialog, R.id.build_version));
        assertEquals("Copyright © 2016", text(dialog, R.id.copyright));
        // In this build the separator must show and the analytics notice must stay hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.about_separator).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.analytics_notice).getVisibility());
    }

    @Test
    public void screenActionBarTakesThemeAndHomeGoesUpToLauncher()
    {
        // A screen of the manifest, whose parent is the launcher.
        Intent start = new Intent().setClassName("com.fennora.faridlatrach", "com.fennora.faridlatrach.Audio123850");
        // Robolectric attaches start as the activity's intent, so helpers that read its component
        // see the screen's class name even though a plain Activity runs.
        Activity screen = Robolectric.buildActivity(Activity.class, start).setup().get();
        ActionBar actionBar = ActionBarSherlock.wrap(screen).getActionBar();

        int themeId = ActionBarHelper.getThemeId(screen);
        assertEquals(com.actionbarsherlock.R.style.Theme_Sherlock, themeId);
        // The result of shouldUseHomeAsUp feeds setupActionBar. The DISPLAY_HOME_AS_UP bit checked
        // below shows that it came back true for this screen.
        ActionBarHelper.setupActionBar(actionBar, false, new HomeAsUpHelper().shouldUseHomeAsUp(screen, "list"));
        ActionBarHelper.applyTheme(screen, actionBar, themeId);
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A home item must be handled (true), start MainActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // finish the screen.
        assertTrue(ActionBarHelper.handleOptionsItem(screen,
                new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "home")));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.fennora.faridlatrach.MainActivity", up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareIntentHandedToTheMenuProviderReachesTheChosenApp()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Listening to Farid Latrach");
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.Share";
        notes.nonLocalizedLabel = "Notes";
        // Registers one app that answers the share intent, so the provider's sub menu has a single
        // target at index 0.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, notes);

        // What a screen's onCreateOptionsMenu does with the share item.
        MenuBuilder menu = new MenuBuilder(activity);
        new MenuInflater(activity).inflate(R.menu.audio_list_options_menu, menu);
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        // The provider keeps its target history in this file. The intent set next is what the
        // chosen target receives.
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(share);

        SubMenu targets = menu.addSubMenu("targets");
        provider.onPrepareSubMenu(targets);
        assertEquals("Notes", targets.getItem(0).getTitle().toString());
        ((com.actionbarsherlock.internal.view.menu.MenuItemImpl) targets.getItem(0)).invoke();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.notes.Share", sent.getComponent().getClassName());
        assertEquals("Listening to Farid Latrach", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backgroundImageIsLoadedThenServedFromTheCache() throws InterruptedException
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView first = new ImageView(activity);
        ImageLoader.loadImage(first, activity.getResources(), R.drawable.ic_launcher_icon);
        // The first load does not finish at once, so this loop sleeps 20 ms and idles the main
        // looper, up to 100 times (about two seconds), until a drawable appears.
        for (int i = 0; i < 100 && first.getDrawable() == null; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(first.getDrawable());
        // Once loaded, the view must be left with no tag.
        assertNull(first.getTag());

        ImageView second = new ImageView(activity);
        ImageLoader.loadImage(second, activity.getResources(), R.drawable.ic_launcher_icon);
        // Nothing is pumped before this check: the second view has its drawable straight away,
        // which shows it came from the cache.
        assertNotNull(second.getDrawable());
    }

    private static String text(AlertDialog dialog, int id)
    {
        // Assumes the id is a TextView in the dialog; any other view type fails with a
        // ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
