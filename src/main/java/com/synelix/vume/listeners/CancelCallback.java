/*
 * Single no-argument callback fired when something is cancelled.
 */
package com.synelix.vume.listeners;

public interface CancelCallback {

	void onCancel();

}
