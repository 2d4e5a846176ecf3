package com.synelix.vume.listeners;

/**
 * Marks the fragment that hosts a conversation; the chat controller hands it the id of a dialog
 * it creates.
 */
public interface ChatParentListener {
}
