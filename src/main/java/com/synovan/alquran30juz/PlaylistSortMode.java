package com.synovan.alquran30juz;

/**
 * Order of the tracks in the list. AUTOMATIC keeps the order of the resource arrays.
 */
public enum PlaylistSortMode {
    AUTOMATIC
}
