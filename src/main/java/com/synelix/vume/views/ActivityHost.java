package com.synelix.vume.views;

/**
 * Marks the screen that shows the activity feed; PubNubReceiver hands incoming activity messages
 * to it.
 */
public interface ActivityHost {
}
