package com.teltezo.deleted.pro.recover.deleted.messages.callbacks;

/**
 * Reports the end of a piece of work, with a message to show.
 */
public interface ResultCallback {
    /**
     * message is for display whether success is true or false.
     */
    void onResult(boolean success, String message);
}
