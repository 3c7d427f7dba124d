package com.teltezo.deleted.pro.recover.deleted.messages.callbacks;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public interface ResultCallback {
    void onResult(boolean success, String message);
}
