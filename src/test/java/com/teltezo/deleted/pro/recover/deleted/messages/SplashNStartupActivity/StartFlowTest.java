/*
 * Robolectric tests of the launch flow. After its delay, the splash opens onboarding unless both
 * storage permission and notification-listener access are granted, in which case it opens the main
 * screen. Either way, the splash finishes. On a wifi-only device, the splash finishes within a
 * second. On onboarding, the next button moves the pager when the battery exemption and storage
 * are granted; without the exemption, it asks for the exemption and stays.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.SplashNStartupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.teltezo.deleted.pro.recover.deleted.messages.MainActivity.MainWaliActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.j.AppUpdateKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import whatsdeleted.pro.recover.view.deleted.messages.R;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointUpdateCheckAtThisMachine() {
        // Loopback address, so the update check made during launch stays on this machine.
        AppUpdateKeys.apiUrl = "http://127.0.0.1:9/";
    }

    private String screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the paused main clock by 6 s, so delayed steps the splash schedules within that
        // span run.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        // Back from the next screen must not return to a splash that no longer moves on.
        assertTrue(splash.isFinishing());
        // The class of the screen the splash started.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensOnboardingWithoutPermissions() {
        assertEquals(StartupScreenActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void splashOpensOnboardingWithStorageOnly() {
        // Storage alone is not enough; the listener access is still missing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(StartupScreenActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void splashOpensMainScreenWithBothPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The secure setting listing enabled notification listeners; this entry names the app's
        // NotiService_Sticky.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/NotiService_Sticky");
        assertEquals(MainWaliActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void aWifiOnlyDeviceShowsTheAdAndMovesOnWithoutWaiting() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A connected wifi network, made the active one, while no mobile network is reported.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only 1 s, well short of the 6 s the other splash tests wait.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void batteryAndStoragePagesMoveThePager() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With the exemption and storage granted, the first two pages both let next through.
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(StartupScreenActivity.class).setup();

        StartupScreenActivity.viewPager.findViewById(R.id.btn_next).performClick();
        assertEquals(1, StartupScreenActivity.viewPager.getCurrentItem());
        // Each page has its own btn_next with the same id, so the second page's button is taken
        // from the pager's second child view.
        StartupScreenActivity.viewPager.getChildAt(1).findViewById(R.id.btn_next).performClick();
        assertEquals(2, StartupScreenActivity.viewPager.getCurrentItem());
    }

    @Test
    public void batteryPageAsksForTheExemptionFirst() {
        StartupScreenActivity activity = Robolectric.buildActivity(StartupScreenActivity.class).setup().get();
        StartupScreenActivity.viewPager.findViewById(R.id.btn_next).performClick();
        // Without the exemption, the first next opens the system request for it.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // The pager stays on the first page while the request is open.
        assertEquals(0, StartupScreenActivity.viewPager.getCurrentItem());
    }
}
