/*
 * Static helpers for the video player: screen width in pixels, a drawable read from the current
 * theme, and a clock-style duration string.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Various utilities used around the video player.
 */
public class PlayerUtils {

    /**
     * Uses the display metrics of the context's resources, so the result is in pixels, not dp.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        return resolveThemeDrawable(context, attr, null);
    }

    /**
     * Recycles the TypedArray even if reading throws, and returns fallBack when the attribute
     * resolves to no drawable.
     */
    private static Drawable resolveThemeDrawable(Context context, int attr, Drawable fallBack) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        Drawable val;

        try {
            val = ta.getDrawable(0);
        } finally {
            ta.recycle();
        }

        return val == null ? fallBack : val;
    }

    /**
     * Each field subtracts the whole larger units already printed, e.g. 3,725,000 ms prints
     * 01:02:05 and 125,000 ms prints 02:05; negative only adds a leading minus.
     */
    public static String formatDuration(long ms, boolean negative) {
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms);
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%s%02d:%02d:%02d", !negative ? "" : "-",
                    hours, minutes - TimeUnit.HOURS.toMinutes(hours),
                    seconds - TimeUnit.MINUTES.toSeconds(minutes));
        } else {
            return String.format(Locale.getDefault(), "%s%02d:%02d", !negative ? "" : "-", minutes,
                    seconds - TimeUnit.MINUTES.toSeconds(minutes));
        }
    }
}
