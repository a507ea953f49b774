package com.synovan.alquran30juz;

/**
 * State of a PlaylistFile or PlaylistExpander job. The managers set CANCELLED from the main thread.
 */
public enum JobState {
    PENDING,
    RUNNING,
    DONE,
    FAILED,
    CANCELLED
}
