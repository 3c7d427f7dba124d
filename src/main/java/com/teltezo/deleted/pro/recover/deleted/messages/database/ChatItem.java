package com.teltezo.deleted.pro.recover.deleted.messages.database;

/**
 * One chat in a list: its title, which is also its key, and the date of its latest notification
 * as "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class ChatItem {
    private final String name;
    private final String date;

    /**
     * Both values are kept as given; a NULL date column arrives here as null.
     */
    public ChatItem(String name, String date) {
        this.name = name;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
