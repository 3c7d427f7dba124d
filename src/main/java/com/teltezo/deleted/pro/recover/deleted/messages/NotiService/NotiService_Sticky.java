/*
 * Listens to posted notifications and records chats and messages from the packages listed in the
 * "pkgName" preference, handling packages whose name contains com.whatsapp apart from all others.
 * onNotificationPosted copies the title, text and large icon into shared fields. For com.whatsapp
 * it then calls handleStatusBarNotification, which rewrites group titles into a chat name plus
 * sender-prefixed text before writing to ChatDatabase; for other packages it stores chats and
 * messages directly. Large icons are saved as PNG files named after the chat in the cache folder.
 * A text of exactly "This message was deleted" raises an alert of its own that opens the chat
 * screen.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.NotiService;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.teltezo.deleted.pro.recover.deleted.messages.BackgroundService.NewfileReciever;
import com.teltezo.deleted.pro.recover.deleted.messages.ChatActivity.OpenSingleChatActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatDatabase;
import com.teltezo.deleted.pro.recover.deleted.messages.reply.ReplySenderFactory;
import com.teltezo.deleted.pro.recover.deleted.messages.reply.model.ReplySender;
import com.teltezo.deleted.pro.recover.deleted.messages.k.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import whatsdeleted.pro.recover.view.deleted.messages.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotiService_Sticky extends NotificationListenerService {

    /**
     * Maps a trimmed chat title to the ReplySender built from the latest stored notification for
     * it. A later message for the same title replaces the entry. The map is static, so every
     * instance of the service shares it.
     */
    public static HashMap<String , ReplySender> pendingNotifications = new HashMap<>();
    CharSequence notificationText;
    String notificationTitle;
    Context appContext;
    SharedPreferences chatHistoryPrefs;
    Bundle notificationExtras;
    ChatDatabase dbHelper;
    public SharedPreferences lockedAppsPrefs;
    /**
     * Starts empty so that string checks made before any text arrives do not see null. A
     * notification without text sets it back to empty.
     */
    String notificationContent = "";
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Kept between notifications, because it is overwritten only when a notification carries
     * ticker text.
     */
    String tickerText = "";
    private NotificationManager notificationManager;
    Bitmap largeIcon;
    /**
     * Incremented for each posted notification, replaced by a leading number parsed from the text,
     * and reset to zero whenever handleStatusBarNotification runs.
     */
    int notificationCount = 0;
    /**
     * The last file handed out by getMediaFile.
     */
    File tempImageFile;
    /**
     * The unread count worked out for the chat of the most recently stored message.
     */
    int messageCount;

    // File in the cache folder that holds the icon saved under the given name
    private File getMediaFile(String name) {
        // Returns null when the cache folder is missing and cannot be created, so every caller
        // must check for null.
        if (!StoragePaths.cacheDir.exists()) {
            if (!StoragePaths.cacheDir.mkdirs()) {
                return null;
            }
        }
        // The name is trimmed and ".png" is added, so "Alice " becomes cacheDir/Alice.png.
        File mediaFile = new File(StoragePaths.cacheDir.getPath() +
                File.separator + name.trim() + ".png");
        try {
            String basePath = StoragePaths.cacheDir.getCanonicalPath();
            String filePath = mediaFile.getCanonicalPath();
            // Resolving both paths catches names such as "../x" that would land outside the cache
            // folder; those get null instead of a file. The separator is appended so that a
            // sibling folder whose name merely starts with the cache folder's name does not pass.
            if (!filePath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            // If either canonical path cannot be resolved, the result is also null.
            return null;
        }
        this.tempImageFile = mediaFile;
        return this.tempImageFile;
    }

    /**
     * Broadcasts the USER_ACTION action to any receiver registered for it. It is sent each time a
     * com.whatsapp notification from a listed package has been handled.
     */
    private void sendUserActionBroadcast() {
        Log.e("BC_","SENT");
        Intent intent = new Intent("whatsdeleted.pro.recover.view.deleted.messages.USER_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Writes the bitmap as a PNG at the path getMediaFile gives. A later icon for the same chat
     * name overwrites the earlier file, so the newest icon wins. Failures are only logged.
     */
    private void saveBitmap(Bitmap bitmap, String name) {
        File pictureFile = getMediaFile(name.trim());

        // Null means the folder could not be made or the name resolved outside the cache folder.
        if (pictureFile == null) {
            Log.d(c.d.a.b_2.A, "Error creating media file, check storage permissions: ");
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (FileNotFoundException e) {
            Log.d(c.d.a.b_2.A, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(c.d.a.b_2.A, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Normalises the title and text that onNotificationPosted left in the fields, then writes the
     * chat, message and unread count to ChatDatabase. Each title rewrite reads the title as the
     * previous rewrite left it, so their order matters. Each database step has its own try block,
     * so a failure in one does not stop the next.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleStatusBarNotification(StatusBarNotification sbn) {
        notificationCount = 0;
        if (sbn.getNotification().tickerText != null) {
            tickerText = sbn.getNotification().tickerText.toString();
        }

        // Any exception while logging the fields ends handling of this notification before the
        // title is used further.
        try {
            Log.e("WhatsDeleted_Package", sbn.getPackageName());
            Log.e("WhatsDeleted_Ticker", tickerText);
            Log.e("WhatsDeleted_Title", notificationTitle);
            Log.e("WhatsDeleted_Text", notificationContent);
        } catch (Exception ignored) {
            return;
        }

        chatHistoryPrefs = appContext.getSharedPreferences("chat_history", Context.MODE_PRIVATE);

        boolean saveHistoryFlag = chatHistoryPrefs.getBoolean("checked_1", true);

        if (notificationTitle.endsWith(": \u200B")) {
            notificationTitle = notificationTitle.substring(0, notificationTitle.length() - 3);
        }

        if (notificationTitle.contains(": ")) {
            String[] myBackNames = notificationTitle.split(": ");
            if (myBackNames.length > 0) {
                try {
                    String senderName = myBackNames[myBackNames.length - 1].trim();
                    notificationTitle = notificationTitle.replace(senderName, "").trim();
                    notificationTitle = notificationTitle.substring(0, notificationTitle.length() - 1);
                    notificationContent = senderName.concat(":\u200B" + " " + notificationContent.trim());
                } catch (Exception e2) {
                }
            }
        }

        // Removes a trailing count such as "(3 messages)". "Family (3 messages)" splits with last
        // piece "3 messages)", which is cut out with "(" restored, leaving "Family " for the later
        // trims. If the last piece lacks "messages", the title is left alone.
        if (notificationTitle.contains("(")) {
            String[] myTitleStuff = notificationTitle.split("\\(");
            if (myTitleStuff.length > 0) {
                try {
                    String myNewTitle = myTitleStuff[myTitleStuff.length - 1];

                    if (myNewTitle.contains("messages")) {
                        myNewTitle = "(" + myNewTitle;
                        notificationTitle = notificationTitle.replace(myNewTitle, "");
                    }
                } catch (Exception e2) {
                }
            }
        }

        // Handles the "sender @ chat" form. "Alice @ Family" gives chat "Family"; removing it
        // leaves "Alice @ ", whose last three characters are cut to give "Alice", and the text
        // becomes "Alice: Hi". A remainder shorter than three characters throws inside the try
        // block, and that exception is ignored.
        if (notificationTitle.contains("@")) {
            String[] myBackNames_2 = notificationTitle.split("@");
            if (myBackNames_2.length > 0) {
                try {
                    String actualTitle_2 = myBackNames_2[myBackNames_2.length - 1].trim();
                    String mySenderName_2 = notificationTitle.replace(actualTitle_2, "");
                    mySenderName_2 = mySenderName_2.substring(0, mySenderName_2.length() - 3);
                    notificationContent = mySenderName_2.concat(": " + notificationContent.trim());
                    notificationTitle = actualTitle_2;
                } catch (Exception e2) {
                }
            }
        }


        try {
            // Raises the alert only for the exact deleted-message text, and only when an icon is
            // at hand for it.
            if (!notificationTitle.trim().equals("") && largeIcon != null && notificationContent.equals("This message was deleted")) {
                showNotification(notificationTitle.trim(), largeIcon, notificationContent);
            }
        } catch (Exception ignored) {
        }

        try {
            // Saves the icon under the trimmed title, except for the user's own "You" entry and
            // missed-call titles.
            if (!notificationTitle.trim().equals("You") && !notificationTitle.trim().contains("missed calls") && !notificationTitle.trim().contains("missed voice call") && largeIcon != null) {
                saveBitmap(largeIcon, notificationTitle.trim().trim());
            }

            // A new chat gets a row stamped with the current time, and a known chat only has its
            // time updated. The title filters apply only when inserting a new row.
            if (!dbHelper.hasWhatsAppChat(notificationTitle.trim())) {
                if (!notificationTitle.trim().contains("Deleting messages...") && !notificationTitle.trim().equals("You") && !notificationTitle.trim().contains("WhatsApp") && !notificationTitle.trim().contains("missed voice call") && !notificationTitle.trim().contains("missed video call") && !notificationTitle.trim().contains("calling") && !notificationTitle.trim().contains("ringing") && !notificationTitle.trim().contains("missed voice call") && !notificationTitle.trim().contains("missed calls")) {
                    dbHelper.addWhatsAppChat(notificationTitle.trim(), dateFormat.format(new Date()));
                }
            } else {
                dbHelper.updateWhatsAppChatTime(dateFormat.format(new Date()), notificationTitle.trim());
            }
        } catch (Exception ignored) {
        }

        try {
            if (!notificationTitle.trim().equals("") && !notificationContent.equals("") && !notificationContent.contains("Checking for new messages") && !notificationContent.contains("new messages") && !notificationContent.contains("Missed voice call") && !notificationContent.contains("messages from") && !notificationTitle.trim().contains("missed voice call") && !notificationTitle.trim().contains("missed calls") && !notificationContent.equals(dbHelper.getLastWhatsAppMessage(notificationTitle.trim())) && !notificationContent.startsWith("You:\u200B ")) {
                dbHelper.addWhatsAppMessage(notificationTitle.trim(), notificationContent, "0");

                // The unread count is the stored count plus this message: two stored unread gives
                // three. It is written by add or update depending on whether a count row already
                // exists.
                messageCount = 0;
                messageCount = messageCount + dbHelper.getUnreadCount(notificationTitle.trim());
                messageCount = messageCount + 1;
                if (!dbHelper.hasMessageCount(notificationTitle.trim())) {
                    dbHelper.addMessageCount(notificationTitle.trim(), messageCount);
                } else {
                    dbHelper.updateMessageCount(notificationTitle.trim(), messageCount);
                }
                // The reply sender is built from this notification, so the entry for a chat always
                // reflects its latest stored message.
                pendingNotifications.put(notificationTitle.trim(), ReplySenderFactory.create(sbn.getNotification(), sbn.getPackageName()));
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Posts an alert about a deleted message; tapping it opens OpenSingleChatActivity for that
     * chat.
     */
    private void showNotification(String notificationTitle, Bitmap largeIcon, String notificationContent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the channel is created once, and the builder below must use the
            // same channel id.
            if (notificationManager.getNotificationChannel("foreground_channel_id_whats_delete") == null) {
                CharSequence title = getString(R.string.text_value_radio_notification);
                NotificationChannel notificationChannel = new NotificationChannel(
                        "foreground_channel_id_whats_delete",
                        title,
                        NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.enableVibration(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }


        Intent activity2Intent = new Intent(this, OpenSingleChatActivity.class);

        activity2Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity2Intent.putExtra("title", notificationTitle.trim());
        // Passes the icon path to the chat screen, using the same title-plus-".png" file name that
        // saveBitmap writes, under a path built here from external storage.
        activity2Intent.putExtra("user_icon",
                Environment.getExternalStorageDirectory()
                        + "/Android/data/whatsdeleted.pro.recover.view.deleted.messages/.cache/" + notificationTitle.trim() + ".png");

        activity2Intent.putExtra("Check_Back", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means a newer alert replaces the extras of the
        // earlier pending intent, so a tap opens the latest chat.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, activity2Intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "foreground_channel_id_whats_delete");
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        builder.setContentTitle(notificationTitle);

        builder.setContentText("Click here to see deleted message");

        // Above KitKat the vector logo and the sender's icon are used; older versions get the
        // plain logo and no large icon.
        if (apiVersion > Build.VERSION_CODES.KITKAT) {
            builder.setSmallIcon(R.drawable.svg_logo);
            builder.setLargeIcon(largeIcon);
            builder.setAutoCancel(true);
        } else {
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.logo);
        }
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(contentIntent);

        if (notificationManager != null) {
            try {
                // The fixed id makes each new alert replace the previous one instead of stacking.
                // Exceptions from notify are ignored.
                notificationManager.notify(84000997, builder.build());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets up the context, the database, the preferences holding the selected package list, and
     * the NotificationManager that showNotification needs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        dbHelper = new ChatDatabase(this);
        lockedAppsPrefs = getSharedPreferences("lockedApps", Context.MODE_PRIVATE);
        new ArrayList<String>();
        new NotificationServiceStub();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs for every posted notification, whatever its package, and fills the shared fields before
     * any handling.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(final StatusBarNotification incomingNotification) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Starts NewfileReciever on every post, as a foreground service from Android O on.
            startForegroundService(new Intent(NotiService_Sticky.this, NewfileReciever.class));
        } else {
            startService(new Intent(NotiService_Sticky.this, NewfileReciever.class));
        }

        notificationCount = notificationCount + 1;

        String notificationPkgName = incomingNotification.getPackageName();
        notificationExtras = incomingNotification.getNotification().extras;
        // Extras or the large icon may be missing. A notification without a large icon leaves
        // largeIcon null, so the previous sender's icon is not kept.
        largeIcon = null;
        try {
            // "android.title" and "android.text" are the platform's extras keys for a
            // notification's title and text.
            notificationText = notificationExtras.getCharSequence("android.text");
            notificationTitle = notificationExtras.getString("android.title");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, the Icon is turned into a Bitmap. A notification without a
                // large icon makes getLargeIcon() return null, which throws here and leaves
                // largeIcon null.
                largeIcon = AppUtils.drawableToBitmap(incomingNotification.getNotification().getLargeIcon().loadDrawable(appContext));
            } else {
                largeIcon = incomingNotification.getNotification().largeIcon;
            }

            long notificationTimestamp = incomingNotification.getNotification().when;
        } catch (Exception ignored) {
        }

        if (notificationText != null) {

            notificationContent = notificationText.toString();

            // A leading number in the text is taken as the message count
            String[] words = notificationContent.split(" ");
            try {
                // A text such as "3 new messages" sets the count to 3. A non-numeric first word
                // leaves the count unchanged.
                notificationCount = Integer.parseInt(words[0]);
            } catch (NumberFormatException e) {
            }

        } else {
            notificationContent = "";
        }

        // WhatsApp notifications take the full normalisation path. Every package is handled only
        // when its name appears as "[name]" in the "pkgName" preference string.
        if (notificationPkgName.contains("com.whatsapp")) {
            if (lockedAppsPrefs.getString("pkgName", "").contains("[" + notificationPkgName + "]")) {
                handleStatusBarNotification(incomingNotification);
                sendUserActionBroadcast();
            }
        } else {
            try {
                    if (lockedAppsPrefs.getString("pkgName", "").contains("[" + notificationPkgName + "]")) {

                        // For other packages the icon is saved under the trimmed title unless the
                        // title mentions "Missed video call".
                        if (notificationTitle != null && !notificationTitle.equals("")) {
                            if (!notificationTitle.contains("Missed video call")) {
                                if (!notificationTitle.contains("Missed video call")) {
                                    if (largeIcon != null) {
                                        saveBitmap(largeIcon, notificationTitle.trim());

                                    }
                                }
                            }
                        }

                        // A new chat gets a row stamped with the current time unless its title
                        // matches a system or overlay line; a known chat only has its time
                        // updated.
                        if (notificationTitle != null && !notificationTitle.equals("")) {
                        if (!dbHelper.hasOtherAppChat(notificationTitle.trim())) {
                            if (!notificationTitle.trim().contains("WhatsApp") && !notificationTitle.trim().contains("Usb debugging connected") && !notificationTitle.trim().contains("Connected as a media device") && !notificationTitle.trim().contains("using battery") && !notificationTitle.trim().contains("chat heads") && !notificationTitle.trim().contains("Messenger is displaying over other apps")) {
                                dbHelper.addOtherAppChat(notificationTitle.trim(), dateFormat.format(new Date()));
                            }
                        } else {
                            dbHelper.updateOtherAppChatTime(dateFormat.format(new Date()), notificationTitle.trim());
                        }
                        }
                    }

            } catch (Exception ignored) {
            }

            try {
                if (!notificationPkgName.contains("com.whatsapp") && lockedAppsPrefs.getString("pkgName", "").contains("[" + notificationPkgName + "]")) {
                    if (notificationTitle != null && !notificationTitle.equals("")) {
                        if (!notificationTitle.trim().contains("WhatsApp")) {
                            // Only new, non-empty text is stored, and consecutive duplicate
                            // notifications are skipped.
                            if (!notificationContent.equals(dbHelper.getLastOtherAppMessage(notificationTitle.trim())) && !notificationContent.equals("")) {
                                dbHelper.addOtherAppMessage(notificationTitle.trim(), notificationContent.trim());
                            }
                        }
                    }
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Removals are ignored, so messages already stored stay after the original notification is
     * dismissed or deleted.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
    }

}
