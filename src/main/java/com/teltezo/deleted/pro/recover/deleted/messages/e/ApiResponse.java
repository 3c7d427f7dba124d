package com.teltezo.deleted.pro.recover.deleted.messages.e;

/**
 * The HTTP status code and message of a request that failed; a code of -1 means no answer came
 * (the connection failed) and the message then holds the reason.
 */
public class ApiResponse {
    /**
     * -1 when no answer came, otherwise the HTTP status such as 404.
     */
    public final int code;
    public final String message;

    public ApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
