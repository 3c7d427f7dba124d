package com.teltezo.deleted.pro.recover.deleted.messages.database;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class ChatMessage {
    public String getId() { return null; }
    public String getMessage() { return null; }
    public String getTime() { return null; }
    public String getType() { return null; }
}
