package com.teltezo.deleted.pro.recover.deleted.messages.reply.model;

import android.app.PendingIntent;
import android.content.Context;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class ReplySender {
    public void sendReply(Context context, String text) throws PendingIntent.CanceledException { }
}
