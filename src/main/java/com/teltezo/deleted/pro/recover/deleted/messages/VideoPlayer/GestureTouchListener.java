package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns raw touches into either a single tap or one swipe locked to a single axis. A swipe counts
 * only after more than 100 pixels of travel from the down point. The axis is then held until the
 * touch is released.
 */
abstract class GestureTouchListener implements View.OnTouchListener {

    /**
     * The axis stays 0 until the 100 pixel threshold is passed, and it goes back to 0 only on
     * ACTION_UP.
     */
    private int swipeAxis; // 0 none, 1 horizontal, 2 vertical
     float downX;
    private float downY;
    private float lastX;
    private float lastY;

    enum SwipeDirection {LEFT, RIGHT, UP, DOWN}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swipeAxis = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaX;
                float deltaY;
                // Before an axis is locked, the delta is measured from the down point. After that,
                // it is measured from the point where the swipe was recognised, so progress starts
                // near 0.
                if (swipeAxis == 0) {
                    deltaX = event.getX() - downX;
                    deltaY = event.getY() - downY;
                } else {
                    deltaX = event.getX() - lastX;
                    deltaY = event.getY() - lastY;
                }
                SwipeDirection direction;
                // Horizontal is checked first, so a diagonal move past 100 on both axes locks to
                // horizontal. For example, dx=150 and dy=-120 gives RIGHT.
                if (swipeAxis == 0 && Math.abs(deltaX) > 100) {
                    swipeAxis = 1;
                    // This is the origin for later progress deltas, including the one reported on
                    // this event. Without it, progress would jump by the 100 pixel threshold.
                    lastX = event.getX();
                    lastY = event.getY();
                    direction = deltaX > 0 ? GestureTouchListener.SwipeDirection.RIGHT : GestureTouchListener.SwipeDirection.LEFT;
                    onSwipeStart(direction);
                    deltaX = deltaY = 0;
                } else if (swipeAxis == 0 && Math.abs(deltaY) > 100) {
                    swipeAxis = 2;
                    lastX = event.getX();
                    lastY = event.getY();
                    direction = deltaY > 0 ? GestureTouchListener.SwipeDirection.DOWN : GestureTouchListener.SwipeDirection.UP;
                    onSwipeStart(direction);
                    deltaX = deltaY = 0;
                }
                // Progress is always reported as a non-negative distance, with the sign carried by
                // the direction. It fires on the same move event that started the swipe, with a
                // delta of 0.
                if (swipeAxis == 1) {
                    if (deltaX > 0) {
                        onSwipeProgress(GestureTouchListener.SwipeDirection.RIGHT, deltaX);
                    } else {
                        onSwipeProgress(GestureTouchListener.SwipeDirection.LEFT, -deltaX);
                    }
                } else if (swipeAxis == 2) {
                    if (deltaY > 0) {
                        onSwipeProgress(GestureTouchListener.SwipeDirection.DOWN, deltaY);
                    } else {
                        onSwipeProgress(GestureTouchListener.SwipeDirection.UP, -deltaY);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // If a touch never passes the threshold, it is a tap. This includes small moves,
                // so a drag of 90 pixels still counts as a tap.
                if (swipeAxis == 0) {
                    onTap();
                } else {
                    onGestureEnd();
                    swipeAxis = 0;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A parent that takes over the touch ends a started swipe, but a cancel is no tap.
                if (swipeAxis != 0) {
                    onGestureEnd();
                    swipeAxis = 0;
                }
                return true;
        }
        return true;
    }

    /**
     * Called when the touch is released without a swipe having started.
     */
    public abstract void onTap();

    /**
     * Called when a swipe motion begins. This is called after the motion is an obvious horizontal or vertical motion.
     */
    public abstract void onSwipeStart(SwipeDirection direction);

    /**
     * Called when the user continues a swipe motion. You will get this until the touch is released.
     */
    public abstract void onSwipeProgress(SwipeDirection direction, float delta);

    /**
     * Called when a {@link #onSwipeStart(SwipeDirection)} and {@link #onSwipeProgress(SwipeDirection, float)} sequence has ended.
     */
    public abstract void onGestureEnd();
}
