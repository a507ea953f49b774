package com.synovan.alquran30juz;

/**
 * Why a playlist moves on: MANUAL for the next button, AUTOMATIC at the end of a track. Only an
 * AUTOMATIC move stays on the track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
