/*
 * Three callbacks for showing loading, hiding it, and showing an error.
 */
package com.synelix.vume.listeners.loading;

public interface LoadingView {

	void showLoading();

	void hideLoading();

	void showError();

}
