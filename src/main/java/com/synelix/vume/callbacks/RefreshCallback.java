/*
 * Single no-argument callback requesting or reporting a refresh.
 */
package com.synelix.vume.callbacks;

public interface RefreshCallback {

	void onRefresh();

}
