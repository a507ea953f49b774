/*
 * Gives each listed constant of PlaylistMode, PlaylistStatus, PlaybackState and RepeatMode a fixed
 * case number starting at 1, looked up by the constant's ordinal. Switches can then branch on
 * these stable ints rather than on ordinals, which shift when constants are reordered. Any ordinal
 * not assigned below keeps the array default of 0, a value no entry uses.
 */
package com.synovan.alquran30juz;

// Ordinal lookup tables for switch statements over the player enums.
final class SwitchMapHolder {
    /**
     * Each array is sized from values().length, so every ordinal of its enum is a valid index.
     */
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaylistStatus;
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaybackState;
    static final int[] $SwitchMap$com$synovan$alquran30juz$RepeatMode;

    static {
        // Each assignment is guarded on its own, so if a constant is missing at run time and
        // NoSuchFieldError is thrown, only that slot stays 0 and the remaining entries are still
        // filled.
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError error) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError error) {}
        $SwitchMap$com$synovan$alquran30juz$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError error) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError error) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError error) {}
        $SwitchMap$com$synovan$alquran30juz$PlaybackState = new int[PlaybackState.values().length];
        try {
            // For example, PlaybackState.Playing always maps to 3 whatever its ordinal, so reading
            // this table at Playing.ordinal() returns 3.
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError error) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError error) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError error) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError error) {}
        $SwitchMap$com$synovan$alquran30juz$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$synovan$alquran30juz$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError error) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError error) {}
        try {
            $SwitchMap$com$synovan$alquran30juz$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError error) {}
    }
}
