package com.synelix.vume.binding;

/**
 * Marks a view holder that an activity message can open its screen from.
 */
public interface MessageBindable {
}
