/*
 * Supplies a long timestamp on demand through one getter.
 */
package com.synelix.vume.callbacks;

public interface TimestampProvider {

	long getTimestamp();

}
