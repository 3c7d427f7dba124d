/*
 * Robolectric tests for NewfileReciever, which copies finished WhatsApp media into the
 * StoragePaths folders. Each test starts the service the way a posted WhatsApp notification does.
 * It then writes a file into a watched folder and calls that folder's FileObserver, taken from the
 * service's observers map, with the event the system would send. Folders and copies are wiped
 * before each test and the service is destroyed after it, so every test must start the service.
 * One test checks which events lead to a copy; the other flips SettingActivity switches and checks
 * where copies go and whether they are scanned.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.BackgroundService;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.NotiService.NotiService_Sticky;
import com.teltezo.deleted.pro.recover.deleted.messages.SettingActivity.SettingActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class NewfileRecieverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The WhatsApp media tree used here sits beside the app's storage root, under the same
     * external storage parent.
     */
    private final File media = new File(StoragePaths.storageRoot.getParentFile(), "WhatsApp/Media");
    private final File images = new File(media, "WhatsApp Images");
    private ServiceController<NewfileReciever> controller;

    @Before
    public void setUp() throws IOException {
        // StoragePaths kept the folders of the first test that loaded it; external storage follows.
        ShadowEnvironment.setExternalStorageDirectory(StoragePaths.storageRoot.getParentFile().toPath());
        // Copies and media from earlier tests are removed, so the mkdirs calls below must create
        // fresh folders.
        FileUtils.deleteDirectory(StoragePaths.storageRoot);
        FileUtils.deleteDirectory(media);
        assertTrue(images.mkdirs());
        assertTrue(new File(media, "WhatsApp Voice Notes").mkdirs());
    }

    @After
    public void tearDown() {
        // controller is set only in startFromNotification, so a test that never starts the service
        // fails here.
        controller.destroy();
    }

    /** Starts the service as NotiService_Sticky does when a notification is posted. */
    private NewfileReciever startFromNotification() {
        NotiService_Sticky listener = Robolectric.setupService(NotiService_Sticky.class);
        Notification notification = new Notification.Builder(app, "c").setContentTitle("Bob").setContentText("hi").build();
        // A notification posted from "com.whatsapp" is what makes the listener start
        // NewfileReciever.
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 0, 0,
                notification, Process.myUserHandle(), null, 0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NewfileReciever.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent the listener sent, then created and given one
        // start command.
        controller = Robolectric.buildService(NewfileReciever.class, started).create().startCommand(0, 1);
        return controller.get();
    }

    /** Writes a file into a watched folder and delivers the event the system would. */
    private void arrive(NewfileReciever service, File folder, String name, int event) throws IOException {
        FileUtils.writeStringToFile(new File(folder, name), name, UTF_8);
        // The map is keyed by folder path; a folder without an observer gives null, and this call
        // then throws.
        service.observers.get(folder.getPath()).onEvent(event, name);
    }

    @Test
    public void finishedImageAndVoiceNoteAreKeptOnce() throws Exception {
        NewfileReciever service = startFromNotification();
        // The service must be running in the foreground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // A week folder made while the service runs is watched too (Robolectric delivers CREATE).
        File week = new File(media, "WhatsApp Voice Notes/202405");
        assertTrue(week.mkdir());
        // The new folder's observer is added asynchronously, so this waits up to 300 × 10 ms = 3
        // s; if the observer never appears, arrive then fails.
        for (int i = 0; i < 300 && !service.observers.containsKey(week.getPath()); i++) {
            Thread.sleep(10);
        }

        arrive(service, images, "IMG-1.jpg", FileObserver.CREATE);
        File kept = new File(StoragePaths.imagesDir, "IMG-1.jpg");
        // A CREATE event alone must not produce a copy.
        assertFalse("not finished yet", kept.exists());
        // CLOSE_WRITE marks the file as finished, and that is when the copy is made.
        service.observers.get(images.getPath()).onEvent(FileObserver.CLOSE_WRITE, "IMG-1.jpg");
        arrive(service, week, "PTT-1.opus", FileObserver.MOVED_TO);
        // A .nomedia file must not be copied.
        arrive(service, images, ".nomedia", FileObserver.CLOSE_WRITE);

        // arrive writes each file's name as its content, so this shows the copy holds the original
        // data.
        assertEquals("IMG-1.jpg", FileUtils.readFileToString(kept, UTF_8));
        assertTrue(new File(StoragePaths.voiceNotesDir, "PTT-1.opus").exists());
        assertFalse(new File(StoragePaths.imagesDir, ".nomedia").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(kept.getAbsolutePath()));

        // A second finished write under the same name must leave the first copy untouched.
        FileUtils.writeStringToFile(new File(images, "IMG-1.jpg"), "changed", UTF_8);
        service.observers.get(images.getPath()).onEvent(FileObserver.CLOSE_WRITE, "IMG-1.jpg");
        assertEquals("IMG-1.jpg", FileUtils.readFileToString(kept, UTF_8));
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog's button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsDecideWhetherWhereAndIfScanned() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        NewfileReciever service = startFromNotification();

        // With the image switch off, an image is copied nowhere.
        settings.imageSwitch.performClick();
        arrive(service, images, "off.jpg", FileObserver.CLOSE_WRITE);
        assertFalse(new File(StoragePaths.imagesDir, "off.jpg").exists());
        assertFalse(new File(StoragePaths.hiddenImagesDir, "off.jpg").exists());

        settings.imageSwitch.performClick();
        // Turning hidden data on asks for confirmation before it takes effect.
        settings.hiddenDataSwitch.performClick();
        confirm();
        arrive(service, images, "hidden.jpg", FileObserver.CLOSE_WRITE);
        // In hidden mode the copy goes to the hidden folder instead of the visible one.
        assertTrue(new File(StoragePaths.hiddenImagesDir, "hidden.jpg").exists());
        assertFalse(new File(StoragePaths.imagesDir, "hidden.jpg").exists());

        // Gallery duplication on: a visible copy is not handed to the media scanner.
        settings.hiddenDataSwitch.performClick();
        settings.duplicateSwitch.performClick();
        confirm();
        arrive(service, images, "shown.jpg", FileObserver.CLOSE_WRITE);
        assertTrue(new File(StoragePaths.imagesDir, "shown.jpg").exists());
        // Nothing was scanned during this test, neither the hidden copy nor the visible one.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
