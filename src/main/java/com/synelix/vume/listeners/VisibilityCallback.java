/*
 * Three no-argument callbacks for show, hide and update.
 */
package com.synelix.vume.listeners;

public interface VisibilityCallback {

	void onShow();

	void onHide();

	void onUpdate();

}
