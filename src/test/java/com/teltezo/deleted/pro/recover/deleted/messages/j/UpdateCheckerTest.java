/*
 * Runs UpdateChecker against a local HTTP server built from a data file and checks which dialog,
 * if any, it shows and what its Cancel button does. check() starts the server on a free port,
 * points the static AppUpdateKeys.apiUrl at it, then builds a plain activity and starts the check.
 * Replies arrive off the main thread, so await() idles the main looper until the checker has
 * logged the reply under the tag RESPONSE. The server is stopped after each test.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * The package name the data lines are keyed on; the checker sends it in the request.
     */
    private static final String PKG = "whatsdeleted.pro.recover.view.deleted.messages";
    private HttpServer server;
    private Activity activity;

    @After
    public void stopServer() {
        // Null when a test failed before its server started.
        if (server != null) server.stop(0);
    }

    /** Starts the stand-in on the given data, points apiUrl at it and runs the check. */
    private void check(Path data) throws Exception {
        server = UpdateServer.start(0, data);
        // Port 0 lets the server pick a free port, so the URL is built from the port actually
        // bound.
        AppUpdateKeys.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/web_api/live_apps/getfromserver.php";
        checkNow();
    }

    private void checkNow() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() because the androidx AlertDialog the checker shows needs
        // an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
        new UpdateChecker(activity).checkForUpdate();
    }

    private Path data(String line) throws Exception {
        File f = File.createTempFile("updates", ".txt");
        f.deleteOnExit();
        // One data line plus a newline in a temporary file removed when the JVM exits.
        return Files.write(f.toPath(), (line + "\n").getBytes());
    }

    /** Idles the main looper until the reply was handled (or the time is up). */
    private void await(boolean replyExpected) throws Exception {
        // Up to 100 rounds of 20 ms, about two seconds; with replyExpected false it always waits
        // the full time, giving a failing request room to settle.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (replyExpected && !ShadowLog.getLogsForTag("RESPONSE").isEmpty()) return;
        }
    }

    private AlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one was dismissed.
        return d != null && d.isShowing() ? (AlertDialog) d : null;
    }

    private String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionFromShippedDataShowsUpdateDialogThatCancelOnlyDismisses() throws Exception {
        // A path relative to the working directory; the shipped data lists a version above the
        // app's.
        check(Paths.get("stubs/updateserver/updates.txt"));
        await(true);
        AlertDialog d = shownDialog();
        assertEquals("New Update is available!", message(d));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void requiredUpdateShowsOutdatedDialogAndCancelFinishes() throws Exception {
        // Version code 5 with an update-required value of 1 gives the outdated dialog, whose
        // Cancel also finishes the activity.
        check(data(PKG + "\t5\t1\tx"));
        await(true);
        AlertDialog d = shownDialog();
        assertEquals("Outdated version please update to latest version!...", message(d));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void equalVersionShowsNothing() throws Exception {
        // Version code 1 equals the app's, so no dialog is expected; spaces work as separators
        // too.
        check(data(PKG + " 1 1"));
        await(true);
        assertNull(shownDialog());
    }

    @Test
    public void unknownPackageOrServerDownShowsNothing() throws Exception {
        check(data("other.app 9 1"));
        await(true);
        // An unknown package gets the server's error reply, which the checker logs word for word.
        assertEquals("{\"error\":\"true\"}", ShadowLog.getLogsForTag("RESPONSE").get(0).msg);
        assertNull(shownDialog());
        // With the server stopped the second check cannot connect, so nothing is logged and
        // await(false) runs its full time.
        server.stop(0);
        checkNow();
        await(false);
        assertNull(shownDialog());
        assertFalse(activity.isFinishing());
    }
}
