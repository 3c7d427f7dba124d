package com.teltezo.deleted.pro.recover.deleted.messages.e;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public interface ResponseListener {
    ApiResponse onResponse(int responseCode, String responseString);
}
