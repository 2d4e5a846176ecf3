/*
 * Click callback passing an int type code alongside the clicked View.
 */
package com.synelix.vume.callbacks;

import android.view.View;

public interface ViewClickCallback {

	void onViewClick(int type, View v);

}
