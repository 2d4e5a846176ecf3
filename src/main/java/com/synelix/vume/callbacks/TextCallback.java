/*
 * Single callback receiving the current text input as a String.
 */
package com.synelix.vume.callbacks;

public interface TextCallback {

	void onTextChanged(String input);

}
