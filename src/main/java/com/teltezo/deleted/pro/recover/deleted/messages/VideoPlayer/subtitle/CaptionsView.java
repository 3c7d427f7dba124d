/*
 * Shows timed captions by polling a MediaPlayer's position and rendering the matching caption text
 * as HTML. Once attached, run reposts itself every 50 ms until the view is detached, and it only
 * updates the text while both a player and a caption map are present.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Map;
import java.util.TreeMap;

public class CaptionsView extends AppCompatTextView implements Runnable {
    public interface CaptionsLoadListener {
    }

    public static class Caption {
        long endTime;
        String text;
    }
    /**
     * Keyed by caption start time in milliseconds; TreeMap iterates in ascending key order, which
     * captionAt relies on to stop early.
     */
    private TreeMap<Long, Caption> captions;

    private MediaPlayer player;

    public CaptionsView(Context context) {
        super(context);
    }

    public CaptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptionsView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
    }

    public void setCaptionsViewLoadListener(CaptionsLoadListener captionsLoadListener) {

    }

    /**
     * Stops at the first caption starting after millis; among earlier ones the last whose end is
     * still after millis wins, e.g. at 1500 ms with captions 1000–2000 and 1200–1600 it returns
     * the second, and with no match it returns an empty string.
     */
    private String captionAt(long millis) {
        String result = "";
        for (Map.Entry<Long, Caption> entry : captions.entrySet()) {
            if (millis < entry.getKey()) {
                break;
            }
            if (millis < entry.getValue().endTime) {
                result = entry.getValue().text;
            }
        }

        return result;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        postDelayed(this, 300);
        setShadowLayer(6,6,6,Color.BLACK);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (player != null && captions != null) {
            String text = "";

       text = captionAt(player.getCurrentPosition()) + "";
            setText(Html.fromHtml(text));
        }
        // Poll the player position again
        postDelayed(this, 50);
    }
}
