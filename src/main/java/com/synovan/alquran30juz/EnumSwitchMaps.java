/*
 * Tables mapping each constant of four enums, by ordinal, to a small case number starting at 1, so
 * switch logic can branch on plain ints. A constant missing when the class loads leaves its slot
 * at 0, which matches no case.
 */
package com.synovan.alquran30juz;

final class EnumSwitchMaps {
    /**
     * Indexed by ordinal and sized from values(), so every constant has a slot; any not assigned
     * below stays 0.
     */
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaylistStatus;
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaybackState;
    static final int[] $SwitchMap$com$synovan$alquran30juz$RepeatMode;

    static {
        // Each assignment sits in its own try so that one missing constant, raising
        // NoSuchFieldError, does not stop the others from being filled.
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$synovan$alquran30juz$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // For example, a Paused state looks up 4 and Preparing looks up 1, whatever their
        // positions in the enum's declaration order.
        $SwitchMap$com$synovan$alquran30juz$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Same pattern: OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$synovan$alquran30juz$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$synovan$alquran30juz$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
