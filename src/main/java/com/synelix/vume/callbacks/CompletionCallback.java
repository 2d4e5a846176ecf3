/*
 * Single no-argument callback signalling that some work has completed.
 */
package com.synelix.vume.callbacks;

public interface CompletionCallback {

	void onComplete();

}
