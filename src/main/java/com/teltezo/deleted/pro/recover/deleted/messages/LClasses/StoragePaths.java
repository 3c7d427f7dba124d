/*
 * Holds fixed storage locations as constants, built once from the external storage root when the
 * class is first loaded. Most sit under a WhatsDeleted folder, and each of those has a
 * dot-prefixed twin; one points into this package's Android/data cache and one at WhatsApp's
 * status media folder. Only File objects are built here, and no directory is created or checked.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.LClasses;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static final File storageRoot;
    public static final File imagesDir;
    public static final File videosDir;
    public static final File documentsDir;
    public static final File audioDir;
    public static final File voiceNotesDir;
    public static final File statusDir;
    public static final File cacheDir;
    public static final File hiddenImagesDir;
    public static final File hiddenVideosDir;
    public static final File hiddenDocumentsDir;
    public static final File hiddenAudioDir;
    public static final File hiddenVoiceNotesDir;
    public static final File hiddenStatusDir;
    public static final File whatsAppStatusesDir;

    static {
        // Result is not used
        Environment.getExternalStorageDirectory().getAbsolutePath();
        // Each path joins the storage root with a fixed suffix; for example, a root of
        // /storage/emulated/0 gives /storage/emulated/0/WhatsDeleted.
        storageRoot = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted"));
        imagesDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/WhatsDeleted Images"));
        videosDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/WhatsDeleted Videos"));
        documentsDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/WhatsDeleted Documents"));
        audioDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/WhatsDeleted Audio"));
        voiceNotesDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/WhatsDeleted Voice Notes"));
        statusDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/WhatsDeleted Status"));
        cacheDir = new File((Environment.getExternalStorageDirectory() + "/Android/data/whatsdeleted.pro.recover.view.deleted.messages/.cache"));
        // Uses the same six category names as above, but each folder name starts with a dot.
        hiddenImagesDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/.WhatsDeleted Images"));
        hiddenVideosDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/.WhatsDeleted Videos"));
        hiddenDocumentsDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/.WhatsDeleted Documents"));
        hiddenAudioDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/.WhatsDeleted Audio"));
        hiddenVoiceNotesDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/.WhatsDeleted Voice Notes"));
        hiddenStatusDir = new File((Environment.getExternalStorageDirectory() + "/WhatsDeleted/.WhatsDeleted Status"));
        // Points at WhatsApp's status media folder, whose name also begins with a dot.
        whatsAppStatusesDir = new File((Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses"));
    }
}
