/*
 * Single callback reporting a boolean toggled state.
 */
package com.synelix.vume.callbacks;

public interface ToggleCallback {

	void onToggle(boolean toggled);

}
