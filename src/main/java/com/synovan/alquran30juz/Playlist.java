package com.synovan.alquran30juz;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A screen's list of tracks with its current track, play modes and player state. Playlists are
 * made by PlaylistBuilder, PlaylistExpander and PlaylistFile, which fill the fields directly.
 * The id, e.g. "Audio56072/playlist_435917_471643_56072", is the playlist's identity.
 */
public class Playlist {

    String id;
    String title;
    String description;
    String author;
    String category;
    String artwork;
    String language;
    String creator;
    long creationTime;
    String owner;
    PlaylistSortMode sortMode = PlaylistSortMode.AUTOMATIC;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playbackState = PlaybackState.Stopped;
    // -1 when there is no current track
    int currentIndex = -1;
    final List<AudioItem> items = new ArrayList<AudioItem>();
    // Play order in SHUFFLE mode: list indexes in the order they are played
    private int[] order;

    Playlist() {
    }

    /**
     * True when any entry of the arrays is an m3u or pls list, which must be fetched and expanded
     * by the playlist manager instead of being built from the arrays on the spot.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] trackTypes = resources.getStringArray(trackTypesResId);
        String[] files = resources.getStringArray(filesResId);
        for (int i = 0; i < files.length && i < trackTypes.length; i++) {
            StreamType type = StreamType.valueOf(trackTypes[i].toUpperCase(Locale.US));
            if (type == StreamType.M3U || type == StreamType.PLS) {
                return true;
            }
        }
        return false;
    }

    /**
     * The comparisons keep no state between calls, so there is nothing to prepare.
     */
    public static void prepareComparison() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getLanguage() {
        return language;
    }

    public String getCreator() {
        return creator;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public List<AudioItem> getTracks() {
        return items;
    }

    /**
     * The asset folder of the tracks: the id's part before '/', or "" when the id has none.
     */
    public String getAudioFolder() {
        int slash = id != null ? id.indexOf('/') : -1;
        return slash >= 0 ? id.substring(0, slash) : "";
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Null for an index outside the list, which callers may pass when it is stale.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.areSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getUri(), uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentTrack(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentTrack(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /**
     * Makes a new random play order. The list indexes stay as they are, so list rows still match
     * them; the current track is put first so that every other track follows it once.
     */
    public void reshuffle() {
        List<Integer> shuffled = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                shuffled.add(i);
            }
        }
        Collections.shuffle(shuffled);
        if (isValidIndex(currentIndex)) {
            shuffled.add(0, currentIndex);
        }
        order = new int[shuffled.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = shuffled.get(i);
        }
    }

    /**
     * Moves the current track to the next one in play order. At the end of the order it wraps
     * only under ALL_TRACKS; an AUTOMATIC advance under ONE_TRACK stays on the current track.
     * @return false when there is no next track to play
     */
    public boolean moveToNext(AdvanceMode advanceMode) {
        if (advanceMode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return true;
        }
        int[] playOrder = getPlayOrder();
        int position = positionOf(playOrder, currentIndex);
        if (position + 1 < playOrder.length) {
            currentIndex = playOrder[position + 1];
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS && playOrder.length > 0) {
            currentIndex = playOrder[0];
            return true;
        }
        return false;
    }

    /**
     * Moves the current track to the previous one in play order, wrapping to the last only under
     * ALL_TRACKS.
     */
    public void moveToPrevious() {
        int[] playOrder = getPlayOrder();
        int position = positionOf(playOrder, currentIndex);
        if (position > 0) {
            currentIndex = playOrder[position - 1];
        } else if (repeatMode == RepeatMode.ALL_TRACKS && playOrder.length > 0) {
            currentIndex = playOrder[playOrder.length - 1];
        }
    }

    // The list order, or in SHUFFLE mode the shuffled order (made here when missing or outdated)
    private int[] getPlayOrder() {
        if (playlistMode == PlaylistMode.SHUFFLE) {
            if (order == null || order.length != items.size()) {
                reshuffle();
            }
            return order;
        }
        int[] sequence = new int[items.size()];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = i;
        }
        return sequence;
    }

    private static int positionOf(int[] playOrder, int index) {
        for (int i = 0; i < playOrder.length; i++) {
            if (playOrder[i] == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same identity: both have the same id. False for null, which the service returns when it
     * holds no playlist.
     */
    public boolean isSamePlaylist(Playlist playlist) {
        return playlist != null && TextUtils.equals(id, playlist.id);
    }

    /**
     * The same tracks in the same order, whatever the ids.
     */
    public boolean hasSameItems(Playlist playlist) {
        if (playlist == null || playlist.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (! AudioItem.areSame(items.get(i), playlist.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal content: the same playlist with the same tracks.
     */
    public boolean sameContent(Playlist playlist) {
        return isSamePlaylist(playlist) && hasSameItems(playlist);
    }

    public boolean isSameInstance(Playlist playlist) {
        return this == playlist;
    }
}
