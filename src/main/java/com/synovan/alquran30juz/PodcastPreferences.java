package com.synovan.alquran30juz;

import android.content.Context;

/**
 * The player kind the screens ask for at start; the app has only the streaming player.
 */
final class PodcastPreferences {

    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
