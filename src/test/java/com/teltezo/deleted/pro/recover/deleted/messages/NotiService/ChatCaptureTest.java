/*
 * End-to-end Robolectric tests of notification capture. Each test feeds StatusBarNotifications
 * straight into NotiService_Sticky.onNotificationPosted, then checks what ChatDatabase stored and
 * what the chats pages, the single-chat screens and the deleted-message notice show. Only packages
 * listed under "pkgName" in the "lockedApps" preferences are captured, and choose() writes that
 * list before posting. The screens fill their lists in AsyncTasks, so waitFor polls with real
 * sleeps while draining the main looper. touch and deleteFirst drive rows with real motion events,
 * an action mode reached by reflection and the latest alert dialog.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.NotiService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.deleted.pro.recover.deleted.messages.ChatActivity.OpenSingleChatActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.ChatActivity.OpenSingleChatActivityOther;
import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.MainActivity.MainWaliActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatDatabase;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatMessage;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.ChatFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.ChatListFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.WhatsAppFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.j.AppUpdateKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import whatsdeleted.pro.recover.view.deleted.messages.R;

@RunWith(RobolectricTestRunner.class)
public class ChatCaptureTest {

    /**
     * The Robolectric application; preferences, broadcasts and the database all go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private NotiService_Sticky service;
    /**
     * A ChatDatabase opened on the same application context, used here only to read or check what
     * the service and the screens wrote.
     */
    private ChatDatabase database;

    @Before
    public void setUp() {
        // StoragePaths kept the folders of the first test that loaded it; external storage follows.
        ShadowEnvironment.setExternalStorageDirectory(StoragePaths.storageRoot.getParentFile().toPath());
        // Loopback address, so any update request made by the screens stays on this machine.
        AppUpdateKeys.apiUrl = "http://127.0.0.1:9/";
        // The list is static, so it outlives each test instance and must be emptied before the
        // next test posts.
        NotiService_Sticky.pendingNotifications.clear();
        // setupService runs the service's create step, so onNotificationPosted can be called on a
        // live instance.
        service = Robolectric.setupService(NotiService_Sticky.class);
        database = new ChatDatabase(context);
    }

    /** Stores the chosen package the way the app list does. */
    private void choose(String packageName) {
        // The value is a bracketed list string, e.g. "[com.whatsapp]". commit() rather than
        // apply() makes the write land before the next notification is posted.
        context.getSharedPreferences("lockedApps", 0).edit().putString("pkgName", "[" + packageName + "]").commit();
    }

    /**
     * A notification carrying only the title and text extras, with no icon and no actions, so no
     * reply action is captured.
     */
    private static Notification notification(String title, String text) {
        Notification notification = new Notification();
        notification.extras.putString("android.title", title);
        notification.extras.putCharSequence("android.text", text);
        return notification;
    }

    private Notification withIcon(String title, String text) {
        // An 8×8 bitmap as large icon on channel "chat". The title and text extras are then copied
        // from notification(), so the icon is the only difference from a bare one.
        Notification notification = new Notification.Builder(context, "chat")
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).build();
        notification.extras.putAll(notification(title, text).extras);
        return notification;
    }

    /**
     * Id 1, null tag and the posting time set to now. The call goes to the service directly, with
     * no system listener binding involved.
     */
    private void post(String packageName, Notification notification) {
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis()));
    }

    /** The screens load in AsyncTasks; waits for them and their main-thread ending. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s of real time. Each round idles the main looper,
        // so the tasks' results are delivered to the views.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /**
     * The chats lists are child fragments nested inside the ChatFragment page, so the search goes
     * page by page and then through each page's children.
     */
    private static <T extends Fragment> T chatPage(MainWaliActivity main, Class<T> type) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof ChatFragment) {
                for (Fragment child : page.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) return type.cast(child);
                }
            }
        }
        // Reached only when no ChatFragment holds a child of the wanted type.
        throw new AssertionError("no " + type.getSimpleName() + " in the chats page");
    }

    private static RecyclerView list(Fragment page) {
        // The chats lists and the single-chat screens are both looked up by view id; this one is
        // the chats-list RecyclerView.
        return page.getView().findViewById(R.id.rw_chat_titles);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void touch(RecyclerView list, int row, boolean longPress) {
        View child = list.getChildAt(row);
        // The row's vertical centre, with x fixed at 10, so the touch lands inside that row.
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        if (longPress) {
            // A long press sends DOWN only and advances the main clock by 1 s so the long-press
            // timeout fires. No UP event follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } else {
            // A tap is DOWN then UP 50 ms later at the same point.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        }
    }

    /** Long-presses the first row and deletes it through the owner's action mode and its dialog. */
    private static void deleteFirst(Object owner, RecyclerView list) throws Exception {
        touch(list, 0, true);
        // The owner must declare a field named actionMode. It is set by the long press, and
        // reflection reads it from the fragment or activity.
        Field field = owner.getClass().getDeclaredField("actionMode");
        field.setAccessible(true);
        ((ActionMode) field.get(owner)).getMenu().performIdentifierAction(R.id.delete, 0);
        // Confirms the delete in the dialog the menu action opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private MainWaliActivity openMain() {
        return Robolectric.buildActivity(MainWaliActivity.class).setup().get();
    }

    @Test
    public void whatsAppNotificationsBecomeAChatThatOpensWithItsMessagesAndResetsItsCount() throws Exception {
        choose("com.whatsapp");
        post("com.whatsapp", notification("Alice", "Hi"));
        post("com.whatsapp", notification("Alice", "How are you?"));
        // Two posts to one title count as 2 unread before any screen is open.
        assertEquals(2, database.getUnreadCount("Alice"));

        MainWaliActivity main = openMain();
        RecyclerView chats = list(chatPage(main, WhatsAppFragment.class));
        // The unread badge is filled asynchronously, so the wait covers both the row and its "2".
        waitFor(() -> chats.getChildCount() == 1 && text(chats.getChildAt(0), R.id.tv_unread_msg).equals("2"));
        assertEquals("Alice", text(chats.getChildAt(0), R.id.tv_chat_name));
        // The row shows the newest of the two messages.
        assertEquals("How are you?", text(chats.getChildAt(0), R.id.tv_last_message));

        touch(chats, 0, false);
        // Tapping the row starts the single-chat screen; its intent is then used to build that
        // screen.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("Alice", open.getStringExtra("title"));
        OpenSingleChatActivity chat = Robolectric.buildActivity(OpenSingleChatActivity.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rw_Chat_List);
        waitFor(() -> messages.getChildCount() == 2);
        assertEquals("Hi", text(messages.getChildAt(0), R.id.textview_message));
        assertEquals("How are you?", text(messages.getChildAt(1), R.id.textview_message));
        // Opening the chat resets the unread count stored for it.
        assertEquals(0, database.getUnreadCount("Alice"));
        // The notifications had no reply action, so there is nothing to answer through.
        assertEquals(View.GONE, chat.findViewById(R.id.rl_edittext).getVisibility());
    }

    @Test
    public void aDeletedChatCountsItsUnreadMessagesAfreshWhenThePersonWritesAgain() throws Exception {
        choose("com.whatsapp");
        post("com.whatsapp", notification("Alice", "Hi"));
        post("com.whatsapp", notification("Alice", "How are you?"));
        WhatsAppFragment page = chatPage(openMain(), WhatsAppFragment.class);
        RecyclerView chats = list(page);
        waitFor(() -> chats.getChildCount() == 1);
        // Deletes the only chat row through its action mode and dialog, so the list drops to zero
        // rows.
        deleteFirst(page, chats);
        waitFor(() -> chats.getChildCount() == 0);

        post("com.whatsapp", notification("Alice", "Back again"));
        // Waits until the badge text is filled, not just until the row appears, before checking
        // its exact value.
        waitFor(() -> chats.getChildCount() == 1 && !text(chats.getChildAt(0), R.id.tv_unread_msg).isEmpty());
        // "1", not 3: deleting the chat dropped its earlier count, so only the new message counts.
        assertEquals("1", text(chats.getChildAt(0), R.id.tv_unread_msg));
    }

    @Test
    public void tappingAMediaMessageOpensItsPageOfTheMainScreen() throws Exception {
        choose("com.whatsapp");
        // Each text is paired by index with the expected main-screen page in pages below.
        String[] texts = {"\ud83d\udcf7 Photo", "\ud83c\udfa5 Video", "\ud83c\udfa4 Voice message",
                "\ud83c\udfb5 Audio", "\ud83d\udcc4 Document", "Hi"};
        // -1: a plain text row leaves the main screen on the page it was on.
        int[] pages = {0, 1, 4, 5, 6, -1};
        for (String text : texts) post("com.whatsapp", notification("Alice", text));
        // Opening the main screen first gives MainWaliActivity.viewPager a pager for the taps to
        // move.
        openMain();
        OpenSingleChatActivity chat = Robolectric.buildActivity(OpenSingleChatActivity.class,
                new Intent(context, OpenSingleChatActivity.class).putExtra("title", "Alice")).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rw_Chat_List);
        // At least three rows, since not every row need be laid out at once.
        waitFor(() -> messages.getChildCount() >= 3);
        for (int row = 0; row < messages.getChildCount(); row++) {
            // Rows are matched to texts by adapter position, not by child index, as the laid-out
            // rows may not start at position 0.
            int position = messages.getChildAdapterPosition(messages.getChildAt(row));
            int before = MainWaliActivity.viewPager.getCurrentItem();
            touch(messages, row, false);
            // E.g. the row at position 2 expects page 4, which is "Voice Notes" in the main
            // screen's tab order. The text is the assertion message.
            assertEquals(texts[position], pages[position] < 0 ? before : pages[position],
                    MainWaliActivity.viewPager.getCurrentItem());
        }
    }

    @Test
    public void deletingMessagesKeepsTheChatUntilTheLastOneGoes() throws Exception {
        choose("com.whatsapp");
        post("com.whatsapp", notification("Alice", "Hi"));
        post("com.whatsapp", notification("Alice", "How are you?"));
        OpenSingleChatActivity chat = Robolectric.buildActivity(OpenSingleChatActivity.class,
                new Intent(context, OpenSingleChatActivity.class).putExtra("title", "Alice")).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rw_Chat_List);
        waitFor(() -> messages.getChildCount() == 2);

        deleteFirst(chat, messages);
        waitFor(() -> messages.getChildCount() == 1);
        // After the first of two messages is deleted, the chat stays and its last message becomes
        // the remaining one.
        assertEquals("How are you?", database.getLastWhatsAppMessage("Alice"));
        assertTrue(database.hasWhatsAppChat("Alice"));
        assertFalse(chat.isFinishing());

        deleteFirst(chat, messages);
        // Deleting the last message closes the screen and removes the chat itself.
        waitFor(chat::isFinishing);
        assertFalse(database.hasWhatsAppChat("Alice"));
    }

    @Test
    public void aReplyGoesThroughTheNotificationsReplyActionAndIsStoredAsSent() throws Exception {
        choose("com.whatsapp");
        // Mutable, so the reply text can be filled into the broadcast intent when it is sent.
        PendingIntent replyIntent = PendingIntent.getBroadcast(context, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        Notification notification = notification("Alice", "Hi");
        // A Reply action with a RemoteInput keyed "answer". A captured reply action is what lets
        // the chat screen show the reply box.
        notification.actions = new Notification.Action[]{new Notification.Action.Builder(0, "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("answer").build()).build()};
        post("com.whatsapp", notification);

        OpenSingleChatActivity chat = Robolectric.buildActivity(OpenSingleChatActivity.class,
                new Intent(context, OpenSingleChatActivity.class).putExtra("title", "Alice")).setup().get();
        // The reply box is shown because the captured notification has a reply action.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_edittext).getVisibility());
        ((EditText) chat.findViewById(R.id.ed_reply)).setText("Thanks");
        chat.findViewById(R.id.iv_send).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast is the one the send button fired.
        Intent reply = sent.get(sent.size() - 1);
        assertEquals("reply", reply.getAction());
        assertEquals("Thanks", RemoteInput.getResultsFromIntent(reply).getCharSequence("answer").toString());
        List<ChatMessage> stored = database.getMessages("Alice");
        // Index 1 because the received "Hi" is stored first.
        assertEquals("Thanks", stored.get(1).getMessage());
        // Type "1" marks the stored reply as sent.
        assertEquals("1", stored.get(1).getType());
    }

    @Test
    public void notificationsOfAppsNotChosenAreNotStored() {
        // Only "org.telegram.messenger.web" is chosen; all three posts below come from other
        // packages.
        choose("org.telegram.messenger.web");
        post("com.whatsapp", notification("Alice", "Hi"));
        post("com.example.unchosen", notification("Carl", "Yo"));
        // Its name is part of the chosen one's, yet it was not chosen.
        post("org.telegram.messenger", notification("Dina", "Hey"));
        // Nothing lands in either the chats table or the other-apps table.
        assertTrue(database.getAllChats().isEmpty());
        assertEquals(0, database.getMessageCount("Alice"));
        assertTrue(database.getAllOtherAppChats().isEmpty());
        assertEquals(0, database.getOtherAppMessageCount("Carl"));
        assertEquals(0, database.getOtherAppMessageCount("Dina"));
    }

    @Test
    public void aNotificationWithoutTextOrIconTakesNothingFromThePreviousOne() {
        choose("com.whatsapp");
        // A notification with an icon saves that icon as the title's PNG in the cache folder.
        post("com.whatsapp", withIcon("Alice", "Hi"));
        Notification bare = new Notification();
        bare.extras.putString("android.title", "Bob");
        // This one has a title but no text and no icon.
        post("com.whatsapp", bare);
        assertTrue(new File(StoragePaths.cacheDir, "Alice.png").isFile());
        // No icon file is written for Bob, so the earlier icon is not reused.
        assertFalse(new File(StoragePaths.cacheDir, "Bob.png").exists());
        // No message is stored either, so the earlier text is not reused.
        assertEquals(0, database.getMessageCount("Bob"));
    }

    @Test
    public void closedScreensStopListeningForRefreshes() {
        ActivityController<MainWaliActivity> main = Robolectric.buildActivity(MainWaliActivity.class).setup();
        ActivityController<OpenSingleChatActivity> chat = Robolectric.buildActivity(OpenSingleChatActivity.class,
                new Intent(context, OpenSingleChatActivity.class).putExtra("title", "Alice")).setup();
        // The three broadcast actions the open screens listen on for refreshes.
        String[] actions = {"whatsdeleted.pro.recover.view.deleted.messages.USER_ACTION",
                "whatsdeleted.pro.recover.view.deleted.messages.USER_ACTION_OTHER",
                "whatsdeleted.pro.recover.view.deleted.messages_reload_data"};
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Both screens have registered their receivers by the end of setup.
        for (String action : actions) assertTrue(action, app.hasReceiverForIntent(new Intent(action)));
        chat.destroy();
        main.destroy();
        // After both screens are destroyed, no receiver for any of the actions remains.
        for (String action : actions) assertFalse(action, app.hasReceiverForIntent(new Intent(action)));
    }

    @Test
    public void aChosenOtherAppsChatShowsUnderOthersAndOpensWithItsMessage() throws Exception {
        choose("org.telegram.messenger");
        post("org.telegram.messenger", notification("Bob", "Hello"));

        MainWaliActivity main = openMain();
        // A chosen package other than the one WhatsAppFragment lists shows under ChatListFragment.
        RecyclerView chats = list(chatPage(main, ChatListFragment.class));
        waitFor(() -> chats.getChildCount() == 1);
        assertEquals("Bob", text(chats.getChildAt(0), R.id.tv_chat_name));

        touch(chats, 0, false);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The tap starts OpenSingleChatActivityOther, the other-apps chat screen.
        OpenSingleChatActivityOther chat = Robolectric.buildActivity(OpenSingleChatActivityOther.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rw_Chat_List);
        waitFor(() -> messages.getChildCount() == 1);
        assertEquals("Hello", text(messages.getChildAt(0), R.id.textview_message));

        deleteFirst(chat, messages);
        waitFor(chat::isFinishing);
        // Deleting the only message closes the screen and leaves the other-apps table empty.
        assertTrue(database.getAllOtherAppChats().isEmpty());
    }

    @Test
    public void aChosenAppsChatRisesToTheTopOfOthersWhenItPostsAgain() throws Exception {
        choose("org.telegram.messenger");
        for (String title : new String[]{"Paula", "Quentin", "Paula"}) {
            post("org.telegram.messenger", notification(title, "Hello from " + title));
            // 5 ms between posts keeps each post's time distinct, so the order can be told apart.
            Thread.sleep(5);
        }
        RecyclerView chats = list(chatPage(openMain(), ChatListFragment.class));
        // Two rows, because Paula's second post joins her existing chat.
        waitFor(() -> chats.getChildCount() == 2);
        // Paula posted last, so her chat is listed first.
        assertEquals("Paula", text(chats.getChildAt(0), R.id.tv_chat_name));
    }

    @Test
    public void aDeletedMessageNoticeOpensTheChatWithTheSavedIcon() {
        choose("com.whatsapp");
        // This text is what makes the service post a deleted-message notice.
        post("com.whatsapp", withIcon("Alice", "This message was deleted"));

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The id under which the service posts that notice.
        Notification notice = shadowOf(manager).getNotification(84000997);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("Alice", open.getStringExtra("title"));
        // The notice's intent carries the path of the icon saved from the notification, and that
        // file exists.
        assertTrue(new File(open.getStringExtra("user_icon")).isFile());
    }
}
