package com.synelix.vume.callbacks;

/**
 * Playback state events for start, stop and reset.
 */
public interface PlaybackCallback {

	void onStart2();

	void onStop2();

	void onReset();

}
