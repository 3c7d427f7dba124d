/*
 * Robolectric tests of the main screen. It opens on page 2 of seven tabs, whose titles are checked
 * in order. Its options menu starts the settings screen, or starts the next screen with extra 1000
 * and finishes. Each test goes through open(), which runs the full create-start-resume setup and
 * then builds the options menu itself. viewPager is read through the class as a static field, not
 * through the activity instance.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.tabs.TabLayout;
import com.teltezo.deleted.pro.recover.deleted.messages.SettingActivity.SettingActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.SplashNStartupActivity.StartupScreenActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.j.AppUpdateKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import whatsdeleted.pro.recover.view.deleted.messages.R;

@RunWith(RobolectricTestRunner.class)
public class MainWaliActivityTest {

    private MainWaliActivity open() {
        // The API URL points at the loopback address, so any request made while the screen starts
        // stays on this machine.
        AppUpdateKeys.apiUrl = "http://127.0.0.1:9/";
        MainWaliActivity activity = Robolectric.buildActivity(MainWaliActivity.class).setup().get();
        // onCreateOptionsMenu is called by hand with a RoboMenu, so whatever the activity prepares
        // there exists before the tests click menu items.
        activity.onCreateOptionsMenu(new RoboMenu(activity));
        return activity;
    }

    @Test
    public void opensOnChatsWithSevenTitledTabsInTheChatScreensOrder() {
        MainWaliActivity activity = open();
        // Index 2 is "Chats" in the titles below, so the screen starts on the chats page rather
        // than on the first tab.
        assertEquals(2, MainWaliActivity.viewPager.getCurrentItem());
        MainWaliActivity.viewPager.setCurrentItem(0);
        TabLayout tabs = activity.findViewById(R.id.tbl_pages);
        // The expected titles, in tab order, left to right.
        String[] titles = {"Images", "Videos", "Chats", "Status", "Voice Notes", "Audio", "Documents"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void menuOpensSettingsAndTheOnboarding() {
        MainWaliActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_configure);
        // The configure item must start a screen carrying From_Main_Activity = 1000; the default
        // of 0 given to getIntExtra would show up if the extra were missing.
        assertEquals(1000, shadowOf(activity).getNextStartedActivity().getIntExtra("From_Main_Activity", 0));
        // Starting the next screen also finishes the main screen.
        assertEquals(true, activity.isFinishing());
    }
}
