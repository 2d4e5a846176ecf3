/*
 * Empty interface; each implementing class in these files declares its own detach() method rather
 * than inheriting one.
 */
package com.synelix.vume.listeners;

public interface Detachable {

}
