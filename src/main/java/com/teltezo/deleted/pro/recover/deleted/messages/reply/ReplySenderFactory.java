package com.teltezo.deleted.pro.recover.deleted.messages.reply;

import android.app.Notification;

import com.teltezo.deleted.pro.recover.deleted.messages.reply.model.ReplySender;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class ReplySenderFactory {
    public static ReplySender create(Notification notification, String packageName) { return null; }
}
