/*
 * Wraps one MediaPlayer that renders to a TextureView, and drives everything through the player's
 * listeners. setSource calls prepareAsync; onPrepared fills in the duration and size and starts
 * playback. A Runnable posted on this view then updates the seek bar every 100 ms until
 * completion, an error, pause or release removes it. Touch gestures share swipeSeeking, swipeStart
 * and swipeTarget across the start, progress and end of a swipe. Every event is also forwarded to
 * the PlayerListener, and the owner must call release when done.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.subtitle.CaptionsView;
import com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.util.EmptyPlayerListener;
import com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.util.PlayerUtils;

import whatsdeleted.pro.recover.view.deleted.messages.R;

/**
 * Plays one video on a TextureView through a MediaPlayer, with captions over it and a control bar
 * (play/pause, seek bar, position and duration). Playback starts as soon as the video is prepared.
 * A tap shows or hides the controls; a horizontal swipe seeks, a full screen width being the whole
 * video.
 */
public class BetterVideoPlayer extends RelativeLayout implements PlayerMarker {

    /**
     * Created with the view and never replaced, so after release this view cannot play again.
     */
    private final MediaPlayer player = new MediaPlayer();
    private final TextureView textureView;
    private final View controls;
    private final Button playPause;
    private final SeekBar seekBar;
    private final TextView positionText;
    private final TextView durationText;
    /**
     * Starts as an EmptyPlayerListener, so callback calls never need a null check even before
     * setCallback.
     */
    private PlayerListener callback = new EmptyPlayerListener();
    private Uri source;
    private Surface surface;
    /**
     * False until onPrepared runs, and false again after a reset. While it is false the play
     * button, the seek bar and swipe seeking are all ignored.
     */
    private boolean prepared;
    /**
     * These three swipe fields only hold meaning between onSwipeStart and onGestureEnd.
     */
    private boolean swipeSeeking;
    private int swipeStart;
    private int swipeTarget;

    /**
     * Fits the texture to the video's aspect ratio inside this view.
     */
    private final PlayerSizeListener sizeListener = new PlayerSizeListener() {
        @Override
        public void onDimensionsChanged(int videoWidth, int videoHeight) {
            // Either size is zero before layout or before the video reports it; returning here
            // keeps the divisions below from dividing by zero.
            if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            LayoutParams params = (LayoutParams) textureView.getLayoutParams();
            // Compares aspect ratios by cross-multiplying in long so the products cannot overflow
            // int. Example: a 1080x1920 view and a 1920x1080 video give 1080*1080 = 1166400, which
            // is not more than 1920*1920 = 3686400. So the width is 1080 and the height is
            // 1080*1080/1920 = 607.
            if ((long) getWidth() * videoHeight > (long) getHeight() * videoWidth) {
                params.height = getHeight();
                params.width = getHeight() * videoWidth / videoHeight;
            } else {
                params.width = getWidth();
                params.height = getWidth() * videoHeight / videoWidth;
            }
            textureView.setLayoutParams(params);
        }
    };

    /**
     * Moves the seek bar and position text along while playing, every 100 ms.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Position in milliseconds, the same unit the seek bar uses.
            int position = player.getCurrentPosition();
            // A swipe in progress shows its own target instead.
            if (!swipeSeeking) {
                showPosition(position);
            }
            callback.onProgressChanged(position);
            // Reposts itself, so it keeps running every 100 ms until stopProgress or release
            // removes the pending post.
            postDelayed(this, 100);
        }
    };

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.better_video_player, this);
        textureView = findViewById(R.id.bvp_texture);
        controls = findViewById(R.id.bvp_controls);
        playPause = findViewById(R.id.bvp_play_pause);
        seekBar = findViewById(R.id.bvp_seek);
        positionText = findViewById(R.id.bvp_position);
        durationText = findViewById(R.id.bvp_duration);
        ((CaptionsView) findViewById(R.id.bvp_captions)).setPlayer(player);

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The seek bar counts milliseconds, so its maximum is the duration and its
                // progress can go straight to seekTo.
                seekBar.setMax(mp.getDuration());
                durationText.setText(PlayerUtils.formatDuration(mp.getDuration(), false));
                sizeListener.onDimensionsChanged(mp.getVideoWidth(), mp.getVideoHeight());
                callback.onPrepared(BetterVideoPlayer.this);
                start();
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                sizeListener.onDimensionsChanged(width, height);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    callback.onBuffering(BetterVideoPlayer.this);
                }
                // Returning false leaves every info event, including buffering start, marked as
                // not handled.
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopProgress();
                callback.onCompletion(BetterVideoPlayer.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopProgress();
                callback.onError(BetterVideoPlayer.this, new Exception("Playback error " + what + ", " + extra));
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // Video frames only appear once setSurface has been called, which happens when the
                // TextureView has its texture ready.
                surface = new Surface(texture);
                player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            // The player is released before the window goes, so it is not told here.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                surface.release();
                // Returning true lets the TextureView release its SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });

        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the video is prepared, a tap on the button does nothing.
                if (player.isPlaying()) {
                    pause();
                } else if (prepared) {
                    start();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The fromUser check filters out the setProgress calls made by showPosition;
                // without it the player would seek to its own position every 100 ms.
                if (fromUser && prepared) {
                    player.seekTo(progress);
                    positionText.setText(PlayerUtils.formatDuration(progress, false));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onTap() {
                boolean show = controls.getVisibility() != VISIBLE;
                controls.setVisibility(show ? VISIBLE : INVISIBLE);
                callback.onControlsVisibilityChanged(BetterVideoPlayer.this, show);
            }

            @Override
            public void onSwipeStart(SwipeDirection direction) {
                // Only horizontal swipes on a prepared video seek. Any other swipe leaves
                // swipeSeeking false, so the progress and end calls ignore it.
                swipeSeeking = prepared && (direction == SwipeDirection.LEFT || direction == SwipeDirection.RIGHT);
                swipeStart = swipeSeeking ? player.getCurrentPosition() : 0;
                swipeTarget = swipeStart;
            }

            @Override
            public void onSwipeProgress(SwipeDirection direction, float delta) {
                if (!swipeSeeking) {
                    return;
                }
                // delta is scaled against the screen width. Example: width 1080, duration 60000 ms
                // and delta 270 give 270/1080*60000 = 15000 ms. A right swipe from 10000 targets
                // 25000; a left swipe gives -5000, which the next line clamps to 0.
                int shift = (int) (delta / PlayerUtils.getScreenWidth(getContext()) * player.getDuration());
                swipeTarget = direction == SwipeDirection.RIGHT ? swipeStart + shift : swipeStart - shift;
                // Keeps the target within 0 to the duration.
                swipeTarget = Math.max(0, Math.min(player.getDuration(), swipeTarget));
                showPosition(swipeTarget);
            }

            @Override
            public void onGestureEnd() {
                if (swipeSeeking) {
                    // The seek happens once, when the gesture ends; during the swipe only the seek
                    // bar and the position text move.
                    player.seekTo(swipeTarget);
                    swipeSeeking = false;
                }
            }
        });
    }

    public void setCallback(PlayerListener callback) {
        this.callback = callback;
    }

    /**
     * Prepares the video at the given uri; a player that had a source is reset first.
     */
    public void setSource(Uri source) {
        // The first call skips the reset, because a newly created MediaPlayer is already idle.
        if (this.source != null) {
            stopProgress();
            prepared = false;
            // reset returns the MediaPlayer to the idle state that setDataSource requires.
            player.reset();
            callback.onReset(this);
        }
        this.source = source;
        try {
            player.setDataSource(getContext(), source);
            player.prepareAsync();
        } catch (Exception e) {
            // Failures from setDataSource, such as an unreadable file, go to the callback instead
            // of being thrown to the caller.
            callback.onError(this, e);
        }
    }

    private void start() {
        player.start();
        playPause.setText("Pause");
        // Posting rather than running the updater directly means the first update comes on the
        // next pass of the main loop.
        post(progressUpdater);
        callback.onStarted(this);
    }

    public void pause() {
        if (player.isPlaying()) {
            // Only acts while playing, so pausing a stopped or unprepared player changes nothing.
            player.pause();
            stopProgress();
        }
    }

    public void release() {
        // The updater is removed first so it cannot call getCurrentPosition on a released player.
        removeCallbacks(progressUpdater);
        player.release();
    }

    private void stopProgress() {
        removeCallbacks(progressUpdater);
        // The label goes back to "Play" whenever updates stop: on pause, completion, an error or a
        // reset.
        playPause.setText("Play");
    }

    private void showPosition(int position) {
        // Also used by a swipe to preview its target; this method does not seek.
        seekBar.setProgress(position);
        positionText.setText(PlayerUtils.formatDuration(position, false));
    }
}
