package com.synovan.alquran30juz;

// Ordinal lookup tables for switches over enums
final class SwitchMaps {
    /**
     * Each array is indexed by ordinal and holds a 1-based case number. An entry of 0 means no case. For
     * example, SHUFFLE's entry holds 2. Sizing from values() gives any other constant an entry of 0.
     */
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaylistStatus;
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaybackState;
    static final int[] $SwitchMap$com$synovan$alquran30juz$RepeatMode;

    static {
        // Swallowing NoSuchFieldError leaves an entry at 0 when a constant is missing at run time,
        // instead of failing class setup.
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Each later array is created just before its entries are set, and in that same order.
        $SwitchMap$com$synovan$alquran30juz$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$synovan$alquran30juz$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$synovan$alquran30juz$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$synovan$alquran30juz$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$synovan$alquran30juz$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$synovan$alquran30juz$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
