/*
 * Callback interface that receives a video's new width and height.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer;

public interface PlayerSizeListener {
    void onDimensionsChanged(int videoWidth, int videoHeight);
}
