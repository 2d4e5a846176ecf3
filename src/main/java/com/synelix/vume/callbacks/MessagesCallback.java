/*
 * Contract for loading the activity feed page by page; either method may receive null instead of a
 * list.
 */
package com.synelix.vume.callbacks;

import androidx.annotation.Nullable;

import com.synelix.vume.models.pubnub.PubNubActivityMessage;

import java.util.List;

/**
 * Receives pages of the activity feed's PubNub history: the latest page, or an older one.
 */
public interface MessagesCallback {

    void onLatestMessagesLoaded(@Nullable List<PubNubActivityMessage> activities);

    void onOlderMessagesLoaded(@Nullable List<PubNubActivityMessage> activities);
}
