package com.synovan.alquran30juz;

/**
 * How the player reaches its tracks.
 */
enum PlayerType {
    STREAM
}
