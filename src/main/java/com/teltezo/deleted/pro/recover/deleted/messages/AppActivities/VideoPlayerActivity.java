package com.teltezo.deleted.pro.recover.deleted.messages.AppActivities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.List;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class VideoPlayerActivity extends AppCompatActivity {
    public static void start(Context context, List<File> files, int position) { }
}
