/*
 * Three no-argument callbacks for join, login and reset choices.
 */
package com.synelix.vume.callbacks;

public interface PlaybackCallback {

	void onJoinSelected();

	void onLoginSelected();

	void onReset();

}
