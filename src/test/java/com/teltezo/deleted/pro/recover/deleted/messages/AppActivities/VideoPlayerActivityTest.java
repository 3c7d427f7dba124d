/*
 * Robolectric tests for VideoPlayerActivity built on ShadowMediaPlayer. A 5 s clip is registered
 * before each test, and a create listener keeps the shadow of the player the activity makes. The
 * tests then check which file that player plays, how its state follows the activity's lifecycle,
 * and that an error closes the screen.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.AppActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.teltezo.deleted.pro.recover.deleted.messages.ImageActivity.ImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An empty file is enough, because the shadow player only compares data sources and never
     * decodes the file.
     */
    private final File clip = new File(app.getFilesDir(), "clip.mp4");
    private ShadowMediaPlayer media;

    /** A 5 s clip (not real media) that the shadow player knows; the player made is caught. */
    @Before
    public void knowClip() throws Exception {
        clip.createNewFile();
        // The second MediaInfo value is the preparation delay; 0 lets preparation finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(clip)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Each new player overwrites the field, so it holds the player made last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
    }

    @Test
    public void playButtonOnMp4PageOpensPlayerOnThatFileThatPlaysUntilScreenGoes() {
        List<File> files = new ArrayList<>(Collections.singletonList(clip));
        ImageViewerActivity.launch(app, files, 0, null);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        pager.getChildAt(0).findViewById(R.id.btn_play).performClick();

        // The play click must start VideoPlayerActivity from the viewer.
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPlayerActivity> player =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // The expected value is built the same way as in knowClip, so equality means the player
        // was given this file.
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(clip)), media.getDataSource());
        assertEquals(State.STARTED, media.getState());
        player.pause().stop().destroy();
        // Pausing, stopping and destroying the activity must bring the player to END, the state a
        // MediaPlayer enters on release.
        assertEquals(State.END, media.getState());
    }

    @Test
    public void playbackErrorClosesScreen() {
        // An unstarted Activity serves only as the caller whose started intent is captured.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        VideoPlayerActivity.start(host, Collections.singletonList(clip), 0);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Simulates a playback failure on the captured player.
        media.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(activity.isFinishing());
    }
}
