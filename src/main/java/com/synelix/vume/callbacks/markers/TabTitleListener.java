package com.synelix.vume.callbacks.markers;

/**
 * Marks the screen that shows the titles of the profile's media tabs.
 */
public interface TabTitleListener {

}
