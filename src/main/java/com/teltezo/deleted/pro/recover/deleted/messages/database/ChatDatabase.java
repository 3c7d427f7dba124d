/*
 * Keeps chats and messages taken from notifications in a SQLite file with five tables: a chat
 * list, a message log and an unread count for WhatsApp, and a chat list and a message log for
 * other apps. Small private helpers run one-value queries, pairwise inserts and deletes, and each
 * public method is a thin wrapper that names a table and a column. The tables share no foreign
 * keys, and rows belong together only through an equal title string, so removing a chat leaves its
 * messages until the matching message delete is called. Adding a title that is already present
 * stores nothing, so the has… methods tell whether to call add… or update….
 */
package com.teltezo.deleted.pro.recover.deleted.messages.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores the chats and messages taken from notifications. WhatsApp chats, WhatsApp messages and
 * their unread counts have a table each, and so do the chats and messages of the other chosen
 * apps. Chats are keyed by their title.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    /**
     * Table names are spliced into SQL text, so they must stay plain identifiers.
     */
    private static final String WHATSAPP_CHATS = "whatsapp_chats";
    private static final String WHATSAPP_MESSAGES = "whatsapp_messages";
    private static final String UNREAD_COUNTS = "unread_counts";
    private static final String OTHER_APP_CHATS = "other_app_chats";
    private static final String OTHER_APP_MESSAGES = "other_app_messages";

    public ChatDatabase(Context context) {
        // SQLiteOpenHelper opens "chats.db" on the first getReadableDatabase or
        // getWritableDatabase call and runs onCreate only when the file is new.
        super(context, "chats.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key allows one row per title; SQLiteDatabase.insert reports a second insert
        // with the same title by returning -1 instead of throwing, so that row is silently not
        // added.
        db.execSQL("CREATE TABLE " + WHATSAPP_CHATS + " (title TEXT PRIMARY KEY, date TEXT)");
        // AUTOINCREMENT ids only grow, so id order is insertion order; the queries below rely on
        // this for oldest-first lists and for the latest message.
        db.execSQL("CREATE TABLE " + WHATSAPP_MESSAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, time TEXT, type TEXT)");
        db.execSQL("CREATE TABLE " + UNREAD_COUNTS + " (title TEXT PRIMARY KEY, count INTEGER)");
        db.execSQL("CREATE TABLE " + OTHER_APP_CHATS + " (title TEXT PRIMARY KEY, date TEXT)");
        db.execSQL("CREATE TABLE " + OTHER_APP_MESSAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, time TEXT)");
    }

    /**
     * Called only when the version passed to super is higher than the stored one; at version 1 it
     * is never reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Message times in the form the chat adapters read, for example "Jan 05, 2024 03:04:05 PM".
    private static String now() {
        return new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa").format(new Date());
    }

    // First column of the first row, or null when the query finds nothing.
    private String queryString(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A missing row reads as 0, for example getUnreadCount for a title that was never counted;
     * COUNT(*) always returns one row, so counts never take that path.
     */
    private int queryInt(String sql, String... args) {
        String value = queryString(sql, args);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Arguments alternate column name and value, so ("title", "Bob", "date", d) gives two columns;
     * an odd count throws at i + 1. Values are bound as text, and the INTEGER count column
     * converts "3" to the number 3.
     */
    private void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        getWritableDatabase().insert(table, null, values);
    }

    /**
     * A null where clause removes every row, which is how the clear methods empty a table.
     */
    private void delete(String table, String where, String... args) {
        getWritableDatabase().delete(table, where, args);
    }

    /**
     * Builds one ChatItem per row, in whatever order SQLite returns them, since the query has no
     * ORDER BY.
     */
    private List<ChatItem> getChats(String table) {
        List<ChatItem> chats = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT title, date FROM " + table, null);
        while (cursor.moveToNext()) {
            chats.add(new ChatItem(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return chats;
    }

    // Messages of one chat, oldest first. Other apps' messages have no type and read as received.
    private List<ChatMessage> getMessages(String table, String type, String title) {
        List<ChatMessage> messages = new ArrayList<>();
        // The type argument is SQL pasted into the select list, either a column name or a quoted
        // literal, so both message tables yield the four columns the ChatMessage constructor
        // takes.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, message, time, " + type + " FROM " + table + " WHERE title = ? ORDER BY id", new String[]{title});
        while (cursor.moveToNext()) {
            messages.add(new ChatMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return messages;
    }

    public boolean hasWhatsAppChat(String title) {
        return queryString("SELECT title FROM " + WHATSAPP_CHATS + " WHERE title = ?", title) != null;
    }

    public void addWhatsAppChat(String title, String date) {
        insert(WHATSAPP_CHATS, "title", title, "date", date);
    }

    public void updateWhatsAppChatTime(String date, String title) {
        // Date comes first and title second, matching the two placeholders; an unknown title
        // updates nothing.
        getWritableDatabase().execSQL("UPDATE " + WHATSAPP_CHATS + " SET date = ? WHERE title = ?", new String[]{date, title});
    }

    /** The chat's date, as NotiService_Sticky wrote it. */
    public String getLastMessageTime(String title) {
        // Null when the chat has no row.
        return queryString("SELECT date FROM " + WHATSAPP_CHATS + " WHERE title = ?", title);
    }

    public List<ChatItem> getAllChats() {
        return getChats(WHATSAPP_CHATS);
    }

    public void deleteChat(String title) {
        // The unread count goes with the chat, but its WhatsApp messages stay until deleteMessages
        // is called with the same title.
        delete(WHATSAPP_CHATS, "title = ?", title);
        delete(UNREAD_COUNTS, "title = ?", title);
    }

    /** Deletes the icon that NotiService_Sticky saved for the chat. */
    public void deleteChatFiles(String title) {
        // The file name is the trimmed title plus ".png", so " Bob" and "Bob" share one file; if
        // the file is absent, delete returns false and that is ignored.
        new File(StoragePaths.cacheDir, title.trim() + ".png").delete();
    }

    public String getLastWhatsAppMessage(String title) {
        // The highest id is the newest insert; returns null when the chat has no messages.
        return queryString("SELECT message FROM " + WHATSAPP_MESSAGES + " WHERE title = ? ORDER BY id DESC LIMIT 1", title);
    }

    public void addWhatsAppMessage(String title, String message, String type) {
        // The time is taken when the row is stored, not from the notification, and the type is
        // kept exactly as given.
        insert(WHATSAPP_MESSAGES, "title", title, "message", message, "time", now(), "type", type);
    }

    public List<ChatMessage> getMessages(String title) {
        return getMessages(WHATSAPP_MESSAGES, "type", title);
    }

    /** The number of messages stored for a WhatsApp chat. */
    public int getMessageCount(String title) {
        return queryInt("SELECT COUNT(*) FROM " + WHATSAPP_MESSAGES + " WHERE title = ?", title);
    }

    /** Deletes every WhatsApp message with this text. */
    public void deleteMessage(String message) {
        delete(WHATSAPP_MESSAGES, "message = ?", message);
    }

    public void deleteMessages(String title) {
        delete(WHATSAPP_MESSAGES, "title = ?", title);
    }

    public boolean hasMessageCount(String title) {
        // Tells addMessageCount from updateMessageCount, since the title key rejects a second
        // insert.
        return queryString("SELECT title FROM " + UNREAD_COUNTS + " WHERE title = ?", title) != null;
    }

    public void addMessageCount(String title, int count) {
        insert(UNREAD_COUNTS, "title", title, "count", String.valueOf(count));
    }

    public void updateMessageCount(String title, int count) {
        // Here the count is bound as a number, while addMessageCount binds it as text; column
        // affinity stores both as INTEGER.
        getWritableDatabase().execSQL("UPDATE " + UNREAD_COUNTS + " SET count = ? WHERE title = ?", new Object[]{count, title});
    }

    public int getUnreadCount(String title) {
        return queryInt("SELECT count FROM " + UNREAD_COUNTS + " WHERE title = ?", title);
    }

    public boolean hasOtherAppChat(String title) {
        return queryString("SELECT title FROM " + OTHER_APP_CHATS + " WHERE title = ?", title) != null;
    }

    public void addOtherAppChat(String title, String date) {
        insert(OTHER_APP_CHATS, "title", title, "date", date);
    }

    public void updateOtherAppChatTime(String date, String title) {
        getWritableDatabase().execSQL("UPDATE " + OTHER_APP_CHATS + " SET date = ? WHERE title = ?", new String[]{date, title});
    }

    public List<ChatItem> getAllOtherAppChats() {
        return getChats(OTHER_APP_CHATS);
    }

    public void deleteOtherAppChat(String title) {
        // Other apps have no unread table, so only the chat row goes; its messages stay until
        // deleteChatMessages is called.
        delete(OTHER_APP_CHATS, "title = ?", title);
    }

    public String getLastOtherAppMessage(String title) {
        return queryString("SELECT message FROM " + OTHER_APP_MESSAGES + " WHERE title = ? ORDER BY id DESC LIMIT 1", title);
    }

    public void addOtherAppMessage(String title, String message) {
        // Other-app rows have no type column and are stamped with the current time.
        insert(OTHER_APP_MESSAGES, "title", title, "message", message, "time", now());
    }

    public List<ChatMessage> getChatMessages(String title) {
        // The literal '0' fills the type slot, so every message returned here has type "0".
        return getMessages(OTHER_APP_MESSAGES, "'0'", title);
    }

    public int getOtherAppMessageCount(String title) {
        return queryInt("SELECT COUNT(*) FROM " + OTHER_APP_MESSAGES + " WHERE title = ?", title);
    }

    public void deleteOtherAppMessage(String id) {
        // Removes by row id, so at most one message, unlike deleteMessage, which matches WhatsApp
        // messages by their text.
        delete(OTHER_APP_MESSAGES, "id = ?", id);
    }

    public void deleteChatMessages(String title) {
        delete(OTHER_APP_MESSAGES, "title = ?", title);
    }

    public void clearChatList() {
        // Empties only the WhatsApp chat list; messages and unread counts remain.
        delete(WHATSAPP_CHATS, null);
    }

    public void clearMessages() {
        delete(WHATSAPP_MESSAGES, null);
    }

    public void clearNotifications() {
        delete(UNREAD_COUNTS, null);
    }

    public void clearContacts() {
        // Empties the other-app chat list.
        delete(OTHER_APP_CHATS, null);
    }

    public void clearDeletedMessages() {
        // Empties the other-app message log.
        delete(OTHER_APP_MESSAGES, null);
    }
}
