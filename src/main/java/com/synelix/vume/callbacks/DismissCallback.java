/*
 * Single no-argument callback fired when something is dismissed.
 */
package com.synelix.vume.callbacks;

public interface DismissCallback {

	void onDismiss();

}
