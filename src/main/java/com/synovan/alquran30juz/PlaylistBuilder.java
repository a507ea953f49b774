package com.synovan.alquran30juz;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The screens' builder: a playlist straight from the four track arrays, or, without setTracks,
 * the empty shell that a playlist manager expands.
 */
public class PlaylistBuilder {

    private final Playlist playlist = new Playlist();

    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder setId(String id) {
        playlist.id = id;
        return this;
    }

    /**
     * One track per entry of the arrays, taken as it stands (m3u and pls entries are expanded
     * only by PlaylistExpander).
     */
    public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int trackTypesResId) {
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(filesResId);
        String[] titles = resources.getStringArray(titlesResId);
        String[] descriptions = resources.getStringArray(descriptionsResId);
        String[] trackTypes = resources.getStringArray(trackTypesResId);
        for (int i = 0; i < files.length; i++) {
            playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i],
                    StreamType.valueOf(trackTypes[i].toUpperCase(Locale.US))));
        }
        return this;
    }

    public PlaylistBuilder setSortMode(PlaylistSortMode sortMode) {
        playlist.sortMode = sortMode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        playlist.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        playlist.repeatMode = repeatMode;
        return this;
    }

    /**
     * The class name of the screen the playlist belongs to.
     */
    public PlaylistBuilder setOwner(String owner) {
        playlist.owner = owner;
        return this;
    }

    /**
     * @return the playlist, or null when no id was set
     */
    public Playlist build() {
        return playlist.id != null ? playlist : null;
    }
}
