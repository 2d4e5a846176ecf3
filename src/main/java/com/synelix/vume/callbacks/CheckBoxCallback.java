/*
 * Single callback that receives a CheckBox to apply something to.
 */
package com.synelix.vume.callbacks;

import android.widget.CheckBox;

public interface CheckBoxCallback {

	void applyToCheckBox(CheckBox checkBox);

}
