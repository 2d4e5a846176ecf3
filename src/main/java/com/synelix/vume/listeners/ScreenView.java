package com.synelix.vume.listeners;

/**
 * What the stream screen's views report: control clicks, privacy and title changes, chat and
 * controls visibility.
 */
public interface ScreenView {

	void showHeader();

	void onPrivacyChangeStarted();

	void onShareClicked();

	void onChatClicked();

	void onCloseClicked();

	void onTitleChanged(String title);

	void onRecordingEnabledChanged(boolean recordingEnabled);

	void onPrivacySelected(int requestedPrivacy);

	void onChatVisibilityChanged(boolean chatIsVisible);

	void onActivePrivacyChanged(int privacy);

	void onSessionReset();

	void onVideoUpdateRequested();

	void onRecordClicked();

	void onUnavailableFeatureClicked();

	void onCameraRollClicked();

}
