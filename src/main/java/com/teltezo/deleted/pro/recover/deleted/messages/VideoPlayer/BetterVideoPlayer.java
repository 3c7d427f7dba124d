package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer;

import android.content.Context;
import android.widget.RelativeLayout;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class BetterVideoPlayer extends RelativeLayout {
    public BetterVideoPlayer(Context context) { super(context); }
}
