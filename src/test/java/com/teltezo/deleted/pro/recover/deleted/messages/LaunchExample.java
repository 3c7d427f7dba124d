/*
 * Drives the app's startup on Robolectric's paused main looper. The splash's delayed work runs by
 * moving the looper clock forward, and the next screen is built from the intent the splash
 * started. A few rounds of waiting and idling then let background work post its results before the
 * visible texts of that screen, and of any dialog, are printed depth first.
 */
package com.teltezo.deleted.pro.recover.deleted.messages;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.deleted.pro.recover.deleted.messages.SplashNStartupActivity.SplashActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.j.AppUpdateKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric: SplashActivity, then the screen it opens, and prints
 * what that screen shows. With -Dgranted=true storage and notification access are granted first,
 * so the main screen opens and checks for an update at -Dupdate.url (a local update server).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() {
        // Without -Dupdate.url the default local address is used.
        AppUpdateKeys.apiUrl = System.getProperty("update.url", "http://127.0.0.1:9/");
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("granted")) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Names the app's NotiService_Sticky as an enabled notification listener in the shadow
            // settings.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/NotiService_Sticky");
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs every main-looper task due within the next 6 s of the looper's clock, which covers
        // the splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        // Null if the splash started nothing, in which case the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getShortClassName());

        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        // Twenty rounds of 100 ms give work on other threads, such as the update request, about 2
        // s to post back, and each idle runs what was posted.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        printTexts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog may not be showing, hence the null check.
        if (dialog != null) printTexts(dialog.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The unchecked cast holds because the intent names an activity class.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
