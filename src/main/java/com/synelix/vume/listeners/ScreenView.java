package com.synelix.vume.listeners;

/**
 * Operations a screen exposes for its header, footer, loading state and lifecycle.
 */
public interface ScreenView {

	void showHeader();

	void hideHeader();

	void showFooter();

	void hideFooter();

	void scrollToTop();

	void setTitle2(String title);

	void setLoading(boolean loading);

	void setCount(int count);

	void setVisible(boolean visible);

	void setPosition(int position);

	void onReset();

	void onResume2();

	void onPause2();

	void onSelect();

	void onDismiss();

}
