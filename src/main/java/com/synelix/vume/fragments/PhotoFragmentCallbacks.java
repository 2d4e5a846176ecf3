/*
 * Declares only the two visibility calls, with no arguments, state or return values.
 */
package com.synelix.vume.fragments;

/**
 * What the watch screen asks of the fragment that shows its media (the player or a photo): show
 * or hide the on-screen controls.
 */
public interface PhotoFragmentCallbacks {

    void showControls();

    void hideControls();
}
