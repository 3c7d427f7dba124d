package com.teltezo.deleted.pro.recover.deleted.messages.reply.model;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers a chat through the reply action of its notification.
 */
public class ReplySender {
    private final PendingIntent pendingIntent;
    private final RemoteInput[] remoteInputs;

    public ReplySender(PendingIntent pendingIntent, RemoteInput[] remoteInputs) {
        this.pendingIntent = pendingIntent;
        this.remoteInputs = remoteInputs;
    }

    /** Fills each RemoteInput of the action with the text and sends the action's PendingIntent. */
    public void sendReply(Context context, String text) throws PendingIntent.CanceledException {
        Bundle results = new Bundle();
        for (RemoteInput remoteInput : remoteInputs) {
            // Every input of the action gets the same text under its own result key.
            results.putCharSequence(remoteInput.getResultKey(), text);
        }
        Intent intent = new Intent();
        // The results travel in this fill-in intent, which send merges into the action's
        // PendingIntent.
        RemoteInput.addResultsToIntent(remoteInputs, intent, results);
        // Throws CanceledException when the app that made the PendingIntent has cancelled it.
        pendingIntent.send(context, 0, intent);
    }
}
