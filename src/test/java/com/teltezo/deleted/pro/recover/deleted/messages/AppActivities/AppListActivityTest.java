/*
 * Robolectric tests for AppListActivity. The shadow package manager is given four launcher apps,
 * the activity is started, row switches or the lock-all switch are clicked, and the result is read
 * back from the "pkgName" string in the "lockedApps" preferences.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.AppActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.deleted.pro.recover.deleted.messages.MainActivity.MainWaliActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import whatsdeleted.pro.recover.view.deleted.messages.R;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /**
     * One package name is a prefix of another, so a test can tell an exact entry apart from a
     * substring match.
     */
    private static final String[] PACKAGES = {"com.whatsapp", "com.example.notes", "org.telegram.messenger",
            "org.telegram.messenger.web"};

    private AppListActivity openWithInstalledApps() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : PACKAGES) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            info.nonLocalizedLabel = pkg;
            // Each entry answers the MAIN/LAUNCHER query, which is how the activity sees these
            // apps as installed.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        return Robolectric.buildActivity(AppListActivity.class).setup().get();
    }

    private String lockedPackages(AppListActivity activity) {
        // Mode 0 is MODE_PRIVATE; an empty string comes back when nothing was stored.
        return activity.getSharedPreferences("lockedApps", 0).getString("pkgName", "");
    }

    @Test
    public void choosingAnAppStoresItsPackageThenNextOpensTheMainScreen() {
        AppListActivity activity = openWithInstalledApps();
        ListView list = activity.findViewById(R.id.lv_apps);
        // Lays out the adapter's rows so getChildAt returns real views.
        shadowOf(list).populateItems();
        // Telegram is pulled to the third row.
        list.getChildAt(2).findViewById(R.id.switch1).performClick();
        assertTrue(lockedPackages(activity).contains("org.telegram.messenger"));

        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(MainWaliActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppWhoseNameIsPartOfAnothersIsLockedAndUnlockedOnItsOwn() {
        AppListActivity activity = openWithInstalledApps();
        ListView list = activity.findViewById(R.id.lv_apps);
        shadowOf(list).populateItems();
        // Locks the fourth row, which the final asserts show to be the .web package.
        list.getChildAt(3).findViewById(R.id.switch1).performClick();
        // The rows are laid out again so they show the state after the click.
        shadowOf(list).populateItems();
        // The plain Telegram row must stay unlocked even though its name is part of the locked
        // one.
        assertEquals("UN-SECURE", ((TextView) list.getChildAt(2).findViewById(R.id.finaltext)).getText().toString());

        list.getChildAt(2).findViewById(R.id.switch1).performClick();
        // The second click unlocks it again; the bracketed checks below need each package stored
        // as its own bracketed entry.
        list.getChildAt(2).findViewById(R.id.switch1).performClick();
        assertTrue(lockedPackages(activity).contains("[org.telegram.messenger.web]"));
        assertFalse(lockedPackages(activity).contains("[org.telegram.messenger]"));
    }

    @Test
    public void lockAllStoresEveryPackage() {
        AppListActivity activity = openWithInstalledApps();
        activity.findViewById(R.id.switch_lock_all).performClick();
        for (String pkg : PACKAGES) {
            // The package name is the failure message, so a failing run names the missing app.
            assertTrue(pkg, lockedPackages(activity).contains(pkg));
        }
    }
}
