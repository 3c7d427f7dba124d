package com.teltezo.deleted.pro.recover.deleted.messages.database;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class ChatItem {
    public String getName() { return null; }
    public String getId() { return null; }
    public String getTitle() { return null; }
    public String getDate() { return null; }
}
