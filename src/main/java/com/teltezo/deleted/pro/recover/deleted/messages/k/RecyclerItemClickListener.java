/*
 * Turns touches on a RecyclerView into tap and long-press callbacks that carry the adapter
 * position of the touched child. onInterceptTouchEvent feeds every event to a GestureDetector and
 * fires onItemClick when the detector reports a completed single tap. Long presses are reported
 * from the detector's own callback. Neither path consumes events, so scrolling and child views
 * keep working.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.k;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    /**
     * May be null; both click paths check it before calling.
     */
    private OnItemClickListener itemClickListener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report the finishing up event
                // as handled, which is what triggers onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemClickListener.this.itemClickListener != null) {
                    // getChildAdapterPosition can return NO_POSITION (-1) for a child that is
                    // being removed, and the listener receives that value unchanged.
                    RecyclerItemClickListener.this.itemClickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Fires a click only when a child is under the touch, a listener is set and the detector
        // handled the event.
        if (!(childView == null || this.itemClickListener == null || !this.gestureDetector.onTouchEvent(e))) {
            this.itemClickListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
        }
        // Returning false leaves every event to the RecyclerView and its children, so this
        // listener's onTouchEvent is never called.
        return false;
    }
}
