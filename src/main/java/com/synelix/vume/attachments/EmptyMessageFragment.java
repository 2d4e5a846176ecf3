package com.synelix.vume.attachments;

/**
 * Adds nothing to BaseMessagesFragment.
 */
public class EmptyMessageFragment extends BaseMessagesFragment {
}
