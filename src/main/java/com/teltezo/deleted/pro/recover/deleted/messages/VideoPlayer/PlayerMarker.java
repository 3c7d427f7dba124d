package com.teltezo.deleted.pro.recover.deleted.messages.VideoPlayer;

/**
 * Marker interface.
 */
interface PlayerMarker {}
