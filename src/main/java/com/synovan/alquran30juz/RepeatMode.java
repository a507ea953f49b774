package com.synovan.alquran30juz;

/**
 * What happens at the end of a track or of the playlist. The name() is stored under "REPEAT_MODE".
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
