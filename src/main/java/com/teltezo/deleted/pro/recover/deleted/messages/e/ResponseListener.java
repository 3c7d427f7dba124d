package com.teltezo.deleted.pro.recover.deleted.messages.e;

/**
 * Receives a 2xx answer on the main thread.
 */
public interface ResponseListener {
    /**
     * responseCode is between 200 and 299; responseString is the whole body decoded as UTF-8.
     */
    ApiResponse onResponse(int responseCode, String responseString);
}
