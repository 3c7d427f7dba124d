/*
 * Robolectric tests of BetterVideoPlayer inside VideoPlayerActivity, backed by ShadowMediaPlayer.
 * openClip registers a 5000 ms clip, opens it through VideoPlayerActivity.start and records the
 * listener's callbacks in heard before the clip becomes prepared. The tests check the order of
 * prepare and start and the duration label. They also check that taps hide and show the controls
 * with matching callbacks, and that a horizontal swipe seeks only when released.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltezo.deleted.pro.recover.deleted.messages.AppActivities.VideoPlayerActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.util.EmptyPlayerListener;
import com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.util.PlayerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import whatsdeleted.pro.recover.view.deleted.messages.R;

@RunWith(RobolectricTestRunner.class)
public class BetterVideoPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback names in the order the player reported them.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The shadow of the media player the view creates, captured by the create listener.
     */
    private ShadowMediaPlayer media;
    private BetterVideoPlayer player;

    /**
     * Opens the player screen on a 5 s clip that is prepared a second later, so a recording listener
     * can be set before.
     */
    @Before
    public void openClip() throws Exception {
        File clip = new File(app.getFilesDir(), "clip.mp4");
        clip.createNewFile();
        // ShadowMediaPlayer's MediaInfo takes the duration and the preparation delay: 5000 ms
        // long, prepared after 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(clip)),
                new ShadowMediaPlayer.MediaInfo(5000, 1000));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> media = shadow);
        // The host only needs to exist to launch the intent, so it is built without setup.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        VideoPlayerActivity.start(host, Collections.singletonList(clip), 0);
        player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get().findViewById(R.id.player);
        player.setCallback(new EmptyPlayerListener() {
            @Override
            public void onPrepared(BetterVideoPlayer p) {
                heard.add("prepared");
            }

            @Override
            public void onStarted(BetterVideoPlayer p) {
                heard.add("started");
            }

            @Override
            public void onControlsVisibilityChanged(BetterVideoPlayer p, boolean visible) {
                heard.add("controls " + visible);
            }
        });
        // One second of main-looper time lets the preparation delay pass, so prepare and start
        // reach the listener set just above.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private void touch(int action, float x) {
        // Down and event times are 0; y is fixed at 100, so only x changes between events.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    @Test
    public void preparesAndStartsTellingTheListener() {
        assertEquals(Arrays.asList("prepared", "started"), heard);
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        // 5000 ms is shown as "00:05".
        assertEquals("00:05", ((TextView) player.findViewById(R.id.bvp_duration)).getText().toString());
    }

    @Test
    public void tapHidesThenShowsControlsAndReportsIt() {
        View controls = player.findViewById(R.id.bvp_controls);
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_UP, 50);
        // A first tap hides the controls; the second shows them again.
        assertEquals(View.INVISIBLE, controls.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_UP, 50);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Each visibility change is reported, false then true, after prepare and start.
        assertEquals(Arrays.asList("prepared", "started", "controls false", "controls true"), heard);
    }

    @Test
    public void swipeRightSeeksForwardWhenReleased() {
        player.pause(); // holds the position still while the clock moves
        // Half the screen width, used as the drag distance.
        float half = PlayerUtils.getScreenWidth(app) / 2f;
        int before = media.getCurrentPositionRaw();
        touch(MotionEvent.ACTION_DOWN, 0);
        // The move to 150 is where the swipe is recognised; the next move drags half the screen
        // width further.
        touch(MotionEvent.ACTION_MOVE, 150);
        touch(MotionEvent.ACTION_MOVE, 150 + half);
        // Moves alone do not seek.
        assertEquals(before, media.getCurrentPositionRaw());
        touch(MotionEvent.ACTION_UP, 150 + half);
        shadowOf(Looper.getMainLooper()).idle();
        // On release, half a screen width past the recognition point seeks 2500 ms, half of the
        // 5000 ms clip.
        assertEquals(before + 2500, media.getCurrentPositionRaw());
    }

    @Test
    public void aSwipeReleasedWhereItWasRecognisedDoesNotSeek() {
        player.pause();
        int before = media.getCurrentPositionRaw();
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 150);
        // Released at 150, the same point where the swipe was recognised, so the drag distance is
        // zero and no seek follows.
        touch(MotionEvent.ACTION_UP, 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, media.getCurrentPositionRaw());
    }
}
