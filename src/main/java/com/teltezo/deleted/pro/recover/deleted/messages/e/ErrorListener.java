package com.teltezo.deleted.pro.recover.deleted.messages.e;

/**
 * Receives a non-2xx answer or a connection failure on the main thread.
 */
public interface ErrorListener {
    /**
     * Called at most once per execute, on the main thread.
     */
    void onErrorResponse(ApiResponse error);
}
