/*
 * Interface with no methods; ExoMediaPlayer implements it, so it exposes no playback operations.
 */
package com.synelix.vume.player;

public interface MediaPlayback {
}
