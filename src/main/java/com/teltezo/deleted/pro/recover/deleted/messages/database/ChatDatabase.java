package com.teltezo.deleted.pro.recover.deleted.messages.database;

import android.content.Context;

import java.util.List;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class ChatDatabase {
    public ChatDatabase(Context context) { }
    public boolean hasWhatsAppChat(String title) { return false; }
    public void addWhatsAppChat(String title, String date) { }
    public void updateWhatsAppChatTime(String date, String title) { }
    public String getLastWhatsAppMessage(String title) { return null; }
    public void addWhatsAppMessage(String title, String message, String type) { }
    public int getMessageCount(String title) { return 0; }
    public boolean hasMessageCount(String title) { return false; }
    public void addMessageCount(String title, int count) { }
    public void updateMessageCount(String title, int count) { }
    public boolean hasOtherAppChat(String title) { return false; }
    public void addOtherAppChat(String title, String date) { }
    public void updateOtherAppChatTime(String date, String title) { }
    public String getLastOtherAppMessage(String title) { return null; }
    public void addOtherAppMessage(String title, String message) { }
    public String getLastMessage(String title) { return null; }
    public String getLastMessageTime(String title) { return null; }
    public int getUnreadCount(String title) { return 0; }
    public void deleteMessage(String message) { }
    public void deleteChat(String title) { }
    public void setUnreadCount(String title, int count) { }
    public void insertMessage(String title, String message, String type) { }
    public List<ChatMessage> getMessages(String title) { return null; }
    public List<ChatMessage> getChatMessages(String title) { return null; }
    public void deleteChatMessages(String title) { }
    public List<ChatItem> getAllChats() { return null; }
    public void deleteMessages(String title) { }
    public void deleteChatFiles(String title) { }
    public void clearMessages() { }
    public void clearChatList() { }
    public void clearContacts() { }
    public void clearNotifications() { }
    public void clearDeletedMessages() { }
}
