/*
 * Implements every PlayerListener callback with an empty body, so a subclass can override only the
 * events it handles and ignore the rest.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.util;

import com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.BetterVideoPlayer;
import com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer.PlayerListener;

/**
 * A helper class that's used to simplify the implementation of {@link PlayerListener} when you
 * don't need complete implementation.
 */
public class EmptyPlayerListener implements PlayerListener {

    @Override
    public void onStarted(BetterVideoPlayer player) {
    }

    /**
     * Unlike the other callbacks, this one receives only the progress value and no player
     * instance.
     */
    @Override
    public void onProgressChanged(int progress) {
    }

    /**
     * Errors passed here are discarded unless a subclass overrides it.
     */
    @Override
    public void onError(BetterVideoPlayer player, Exception e) {
    }

    @Override
    public void onControlsVisibilityChanged(BetterVideoPlayer player, boolean visible) {
    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {
    }

    @Override
    public void onBuffering(BetterVideoPlayer player) {
    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {
    }

    @Override
    public void onReset(BetterVideoPlayer player) {
    }
}
