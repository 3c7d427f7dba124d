package com.teltezo.deleted.pro.recover.deleted.messages.database;

/**
 * One stored message. The time is written as "MMM dd, yyyy hh:mm:ss aaa"; the type is "0" for a
 * received message and "1" for one the user sent.
 */
public class ChatMessage {
    private final String id;
    private final String message;
    private final String time;
    private final String type;

    /**
     * The id is the row id as text, the form deleteOtherAppMessage takes back to delete that row.
     */
    public ChatMessage(String id, String message, String time, String type) {
        this.id = id;
        this.message = message;
        this.time = time;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
