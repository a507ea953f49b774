package com.synovan.alquran30juz;

/**
 * State of the player. The constants are CamelCase because their name() travels in the audio
 * service's STATE extra and in the "playerState" preference.
 */
public enum PlaybackState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
