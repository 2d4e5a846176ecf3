/*
 * Callback through which a stream view tells its host screen that the chat dialog was opened.
 */
package com.synelix.vume.stream;

/**
 * The screen hosting a stream view, told when the view opens the stream's chat dialog.
 */
public interface StreamHost {
    void onDialogOpened();
}
