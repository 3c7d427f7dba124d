package com.teltezo.deleted.pro.recover.deleted.messages.reply;

import android.app.Notification;
import android.app.RemoteInput;

import com.teltezo.deleted.pro.recover.deleted.messages.reply.model.ReplySender;

/**
 * Finds the reply action of a notification, the action that carries a RemoteInput.
 */
public class ReplySenderFactory {

    /** Returns null when the notification has no action that takes a typed reply. */
    public static ReplySender create(Notification notification, String packageName) {
        if (notification.actions == null) {
            return null;
        }
        // Only the first action that carries a RemoteInput is used; actions without one are
        // skipped.
        for (Notification.Action action : notification.actions) {
            RemoteInput[] remoteInputs = action.getRemoteInputs();
            if (remoteInputs != null && remoteInputs.length > 0) {
                return new ReplySender(action.actionIntent, remoteInputs);
            }
        }
        return null;
    }
}
