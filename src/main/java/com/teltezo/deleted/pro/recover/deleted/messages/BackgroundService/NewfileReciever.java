package com.teltezo.deleted.pro.recover.deleted.messages.BackgroundService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import whatsdeleted.pro.recover.view.deleted.messages.R;

/**
 * Watches WhatsApp's media folders while it runs and copies each finished file into the matching
 * StoragePaths folder, or its hidden twin, as the settings switches say.
 */
public class NewfileReciever extends Service {

    private static final String CHANNEL_ID = "channel_id_keep_media";

    /**
     * One observer per watched folder, keyed by its path. Held here so the observers are not
     * collected while the service runs.
     */
    final Map<String, FileObserver> observers = new HashMap<>();

    /**
     * Watches one WhatsApp folder. Finished files are kept; in the voice notes folder a new week
     * folder is watched in turn.
     */
    class MediaObserver extends FileObserver {
        final File folder;
        final File keptDir;
        final File hiddenDir;
        final String prefsName;
        final String prefsKey;
        final boolean weekParent;

        MediaObserver(File folder, File keptDir, File hiddenDir, String prefsName, String prefsKey, boolean weekParent) {
            // The week folders' parent only needs CREATE, to learn of new week folders. Media
            // folders wait for CLOSE_WRITE or MOVED_TO, so a file is copied once fully written or
            // moved in, never while half written.
            super(folder.getPath(), weekParent ? CREATE : CLOSE_WRITE | MOVED_TO);
            this.folder = folder;
            this.keptDir = keptDir;
            this.hiddenDir = hiddenDir;
            this.prefsName = prefsName;
            this.prefsKey = prefsKey;
            this.weekParent = weekParent;
        }

        @Override
        public void onEvent(int event, String path) {
            // Events that name no entry come with a null path and are ignored.
            if (path == null) {
                return;
            }
            File file = new File(folder, path);
            if (weekParent) {
                // watch ignores anything that is not a folder or is already watched, so a plain
                // file created here, or a repeated event, does nothing.
                watch(file, keptDir, hiddenDir, prefsName, prefsKey, false);
            } else if ((event & (CLOSE_WRITE | MOVED_TO)) != 0) {
                keepFile(file, keptDir, hiddenDir, prefsName, prefsKey);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NotiService_Sticky starts this with startForegroundService from O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Keeping media", NotificationManager.IMPORTANCE_MIN));
            // From O on, startForeground must follow startForegroundService soon, or the system
            // stops the service. Creating a channel with an existing id again keeps the same
            // channel.
            startForeground(84000998, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.svg_logo)
                    .setContentTitle("Keeping WhatsApp media")
                    .build());
        }
        // Each start picks up folders that did not exist at the previous one.
        File media = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media");
        watch(new File(media, "WhatsApp Images"), StoragePaths.imagesDir, StoragePaths.hiddenImagesDir, "btnimage", "checked1", false);
        watch(new File(media, "WhatsApp Video"), StoragePaths.videosDir, StoragePaths.hiddenVideosDir, "btnvideo", "checked2", false);
        watch(new File(media, "WhatsApp Audio"), StoragePaths.audioDir, StoragePaths.hiddenAudioDir, "btnaudio", "checked3", false);
        watch(new File(media, "WhatsApp Documents"), StoragePaths.documentsDir, StoragePaths.hiddenDocumentsDir, "btndocument", "checked4", false);
        // Statuses come from StoragePaths rather than from under Media.
        watch(StoragePaths.whatsAppStatusesDir, StoragePaths.statusDir, StoragePaths.hiddenStatusDir, "btnstatus", "checked6", false);
        File voiceNotes = new File(media, "WhatsApp Voice Notes");
        // true marks the parent of the week folders: it is watched for new folders, not for files.
        watch(voiceNotes, StoragePaths.voiceNotesDir, StoragePaths.hiddenVoiceNotesDir, "btnvoice", "checked5", true);
        // listFiles gives null when the folder is missing or unreadable.
        File[] weeks = voiceNotes.listFiles();
        if (weeks != null) {
            for (File week : weeks) {
                watch(week, StoragePaths.voiceNotesDir, StoragePaths.hiddenVoiceNotesDir, "btnvoice", "checked5", false);
            }
        }
        // START_STICKY asks the system to restart the service after killing it; the intent is not
        // read, so a null one on restart is fine.
        return START_STICKY;
    }

    /**
     * Starts watching an existing folder that is not watched yet. Called from the main thread and
     * from the observers' thread.
     */
    synchronized void watch(File folder, File keptDir, File hiddenDir, String prefsName, String prefsKey, boolean weekParent) {
        if (folder.isDirectory() && !observers.containsKey(folder.getPath())) {
            FileObserver observer = new MediaObserver(folder, keptDir, hiddenDir, prefsName, prefsKey, weekParent);
            observers.put(folder.getPath(), observer);
            // Put in the map first, so a repeated call finds it even while watching starts.
            observer.startWatching();
        }
    }

    /**
     * Copies the file when its type is switched on and no copy exists yet. A copy in a visible
     * folder is handed to the media scanner unless gallery duplication is switched on.
     */
    private void keepFile(File file, File keptDir, File hiddenDir, String prefsName, String prefsKey) {
        // Dot files such as ".nomedia" are not media.
        if (!file.isFile() || file.getName().startsWith(".") || !getSharedPreferences(prefsName, MODE_PRIVATE).getBoolean(prefsKey, true)) {
            return;
        }
        // Files are matched by name in both folders. A file whose name is already kept, visible or
        // hidden, is never copied again, even when its content differs.
        if (new File(keptDir, file.getName()).exists() || new File(hiddenDir, file.getName()).exists()) {
            return;
        }
        // Hiding defaults to off, and each type defaults to on, so until a switch is set every
        // type is kept in the visible folders.
        boolean hide = getSharedPreferences("btnhidedata", MODE_PRIVATE).getBoolean("checked8", false);
        File copy = new File(hide ? hiddenDir : keptDir, file.getName());
        try {
            FileUtils.copyFile(file, copy);
        } catch (IOException e) {
            // A failed copy is dropped without a retry; the next event for that file tries again.
            return;
        }
        if (!hide && !getSharedPreferences("btncheckbox", MODE_PRIVATE).getBoolean("checked7", false)) {
            // Only visible copies are scanned; checked7 set to on keeps them out of the gallery
            // too.
            MediaScannerConnection.scanFile(this, new String[]{copy.getAbsolutePath()}, null, null);
        }
    }

    @Override
    public void onDestroy() {
        // Same lock as watch, so an observer's thread cannot add a folder while the map is torn
        // down.
        synchronized (this) {
            for (FileObserver observer : observers.values()) {
                observer.stopWatching();
            }
            observers.clear();
        }
        super.onDestroy();
    }
}
