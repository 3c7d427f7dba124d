/*
 * Takes a file path from an intent extra and loads it into the layout's BetterVideoPlayer. It ties
 * the player to the activity lifecycle: the player is paused with the activity and released when
 * the activity is destroyed.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.AppActivities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.BetterVideoPlayer;
import com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.util.EmptyPlayerListener;

import java.io.File;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

/**
 * Full-screen player for one video file. The screen closes when the video cannot be played.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Shared key: start writes the path under it and onCreate reads it back.
     */
    private static final String EXTRA_PATH = "path";
    private BetterVideoPlayer player;

    /**
     * Opens the player on the file at position in files.
     */
    public static void start(Context context, List<File> files, int position) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // Only the chosen file's path is sent, not the rest of the list. A position outside the
        // list throws here, before any activity starts.
        intent.putExtra(EXTRA_PATH, files.get(position).getPath());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        player = findViewById(R.id.player);
        // The callback is set before setSource because setSource reports a bad source through it
        // straight away.
        player.setCallback(new EmptyPlayerListener() {
            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                finish();
            }
        });
        // The player prepares asynchronously and starts playing on its own once prepared.
        player.setSource(Uri.fromFile(new File(getIntent().getStringExtra(EXTRA_PATH))));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also stops the progress updates. Nothing resumes playback when the activity
        // returns; the play button does that.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the MediaPlayer cannot be used again.
        player.release();
    }
}
