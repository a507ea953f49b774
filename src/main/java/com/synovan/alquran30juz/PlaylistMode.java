package com.synovan.alquran30juz;

/**
 * Play order of a playlist. The name() is stored under "PLAYLIST_MODE".
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
