/*
 * Generic single-value callback delivering one value of type T.
 */
package com.synelix.vume.listeners;

public interface ValueCallback<T> {

	void onValue(T value);

}
