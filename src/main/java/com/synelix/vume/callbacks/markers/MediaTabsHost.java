package com.synelix.vume.callbacks.markers;

/**
 * Marks the fragment that hosts the media tabs of a profile; its media lists tell it when they
 * have loaded, so it can update the tab titles.
 */
public interface MediaTabsHost {

}
