/*
 * Builds the three-track Audio56072 playlist from its resource arrays and checks several
 * behaviours. These are how moving between tracks behaves at the list ends under each repeat mode,
 * that shuffle plays every track once without reordering the list, that out-of-range indexes give
 * no item, and that an AudioItem survives a Parcel round trip.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // Audio56072's three tracks, built as the screen builds them
    private Playlist playlist() {
        // Each call builds a new playlist, so every test starts from its own current track and
        // modes.
        return new PlaylistBuilder(context).setId("Audio56072/playlist_435917_471643_56072")
                .setTracks(context, R.array.Audio56072_track_files, R.array.Audio56072_track_titles,
                        R.array.Audio56072_track_descriptions, R.array.Audio56072_track_types)
                .setSortMode(PlaylistSortMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("com.synovan.alquran30juz.Audio56072").build();
    }

    @Test
    public void nextAndPreviousAtTheEndsUnderEachRepeatMode() {
        Playlist playlist = playlist();
        // Repeat is off here: next from the last track, 2, returns false and stays put, and
        // previous from track 0 stays at 0.
        playlist.setCurrentTrack(2);
        assertFalse(playlist.moveToNext(AdvanceMode.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setCurrentTrack(0);
        playlist.moveToPrevious();
        assertEquals(0, playlist.getCurrentIndex());

        // With ALL_TRACKS both ends wrap: previous from 0 goes to 2, and next from 2 returns true
        // and lands on 0.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.moveToPrevious();
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(playlist.moveToNext(AdvanceMode.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());

        // the end of a track repeats it; the next button still moves on, and stops at the end
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentTrack(1);
        assertTrue(playlist.moveToNext(AdvanceMode.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
        assertFalse(playlist.moveToNext(AdvanceMode.MANUAL));
    }

    @Test
    public void shuffleOrderPlaysEveryTrackOnceAndKeepsListIndexes() {
        Playlist playlist = playlist();
        String firstTitle = playlist.getItem(0).getTitle();
        playlist.setCurrentTrack(1);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Repeat stays OFF, so moveToNext eventually returns false and ends the loop below.
        playlist.reshuffle();
        Set<Integer> played = new HashSet<Integer>();
        played.add(playlist.getCurrentIndex());
        while (playlist.moveToNext(AdvanceMode.MANUAL)) {
            // A set's add returns false for a repeat, so any track played twice fails here; three
            // distinct indexes then mean all three tracks played.
            assertTrue(played.add(playlist.getCurrentIndex()));
        }
        assertEquals(3, played.size());
        // Shuffle changes only the play order, so item 0 keeps its title.
        assertEquals(firstTitle, playlist.getItem(0).getTitle());
    }

    @Test
    public void badIndexesAreInvalidAndGiveNoItem() {
        Playlist playlist = playlist();
        // The values -1 and 3 lie just outside indexes 0 to 2 of the three tracks.
        for (int index : new int[] {-1, 3}) {
            assertFalse(playlist.isValidIndex(index));
            assertNull(playlist.getItem(index));
        }
    }

    @Test
    public void audioItemThroughAParcel() {
        AudioItem item = playlist().getItem(1);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // The parcel must be rewound to position 0 before reading back what was just written.
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        parcel.recycle();
        // The copy must be a different object, yet compare as the same through areSame.
        assertTrue(copy != item && AudioItem.areSame(item, copy));
    }
}
