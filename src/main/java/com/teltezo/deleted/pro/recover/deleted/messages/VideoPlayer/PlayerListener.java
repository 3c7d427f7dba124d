package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer;

/**
 * A variety of player callbacks. It's recommended to extend EmptyPlayerListener instead of
 * implementing this listener directly.
 */
public interface PlayerListener {
    /** Called when the player has been started. */
    void onStarted(BetterVideoPlayer player);

    /** Called while the content is playing to indicate the current progress. */
    void onProgressChanged(int progress);

    /** Called when any error occurs in the player. */
    void onError(BetterVideoPlayer player, Exception e);

    /**
     * Called when the controls' visibility changes.
     *
     * @param player The player instance.
     * @param visible If the controls are visible.
     */
    void onControlsVisibilityChanged(BetterVideoPlayer player, boolean visible);

    /** Called when the player has prepared and is ready to play. */
    void onPrepared(BetterVideoPlayer player);

    /** Called when the player is buffering. */
    void onBuffering(BetterVideoPlayer player);

    /** Called when the content has completed playback on its own. */
    void onCompletion(BetterVideoPlayer player);

    /** Called when the player was reset. */
    void onReset(BetterVideoPlayer player);
}
