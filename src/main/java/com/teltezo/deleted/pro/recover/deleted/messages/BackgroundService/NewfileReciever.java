package com.teltezo.deleted.pro.recover.deleted.messages.BackgroundService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class NewfileReciever extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
