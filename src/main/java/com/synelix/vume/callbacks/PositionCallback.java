/*
 * Single callback reporting a position as an int named percent.
 */
package com.synelix.vume.callbacks;

public interface PositionCallback {

	void onPositionChanged(int percent);

}
