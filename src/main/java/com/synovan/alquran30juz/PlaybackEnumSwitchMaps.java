package com.synovan.alquran30juz;

/**
 * Maps enum ordinals to switch case indices.
 */
final class PlaybackEnumSwitchMaps {
    
    /**
     * Each array is indexed by an enum constant's ordinal() and holds a case number starting at 1.
     * An entry left at 0 has no case assigned.
     */
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaylistStatus;
    static final int[] $SwitchMap$com$synovan$alquran30juz$PlaybackState;
    static final int[] $SwitchMap$com$synovan$alquran30juz$RepeatMode;

    static {
        // Every assignment sits in its own try, so a constant missing at run time
        // (NoSuchFieldError) leaves only its own entry at 0 and the other entries still fill in.
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            
        }
        try {
            $SwitchMap$com$synovan$alquran30juz$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            
        }
        // The size comes from values() at class initialisation, so new constants fit but stay 0
        // until they get a case here.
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
        // Cases run Preparing=1 to Paused=4 regardless of declaration order, because entries are
        // keyed by ordinal().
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
        // For example, if ONE_TRACK had ordinal 1, entry 1 would hold 2.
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
