/*
 * Drives Audio56070 through Host: launch, playback with seeking and pause, track info for an asset
 * and for the live stream, rotation, the expandable m3u playlist and its refresh, downloads, and
 * the shuffle and repeat boxes. Remote cases run under mcc901 against an AudioHost on PORT, which
 * tearDown stops when a test started one. The playlist manager's progress is read from the names
 * host.broadcasts lists under the MANAGER prefix.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import audiohost.AudioHost;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio56070 as a user drives it, through the Host. Its shipped tracks are two assets; under
 * "mcc901" its playlist is one m3u list on the stand-in audio host.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56070Test {

    // The port the mcc901 track arrays name
    private static final int PORT = 28907;
    /**
     * Prefix passed to host.broadcasts; the names it returns, such as PLAYLIST_EXPANDED, are
     * checked in the order they were sent.
     */
    private static final String MANAGER = "com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private AudioHost audioHost;
    private ActivityController<Audio56070> controller;
    private Audio56070 screen;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        if (audioHost != null) {
            audioHost.stop();
        }
    }

    /**
     * Stores the controller for rotate and comeBackWithoutFile, and the activity for view lookups;
     * every test starts here.
     */
    private void launch() {
        controller = host.launch(Audio56070.class);
        screen = controller.get();
    }

    @Test
    public void launchShowsTitleRowsControlsAndBackground() {
        launch();
        assertEquals("Al Quran 30 Juz", screen.getTitle().toString());
        assertEquals(2, screen.getListView().getCount());
        assertEquals("Al-Falaq", Host.rowText(screen, 0, R.id.row_title));
        assertEquals("Mankind: the closing chapter of the Quran, six verses.", Host.rowText(screen, 1, R.id.row_description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // The background is checked by drawable resource id, so a different image would fail the
        // check even though one is shown.
        assertEquals(R.drawable.audio56070_background_image,
                Host.icon(screen, R.id.background_image));
    }

    @Test
    public void playingTrackTimeFollowsDragSeeksAndPauseBlinks() {
        launch();
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals("114.wav", service.getCurrentItem().getUri());
        // 3.5 s of playback must read 0:03, which means whole seconds in m:ss form.
        Host.idleFor(3500);
        assertEquals("0:03", Host.text(screen, R.id.time_current));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // A user drag to 30 must, after host.deliver(), move the service to 30 and change the
        // label to 0:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        host.deliver();
        assertEquals(30, service.getPosition());
        assertEquals("0:30", Host.text(screen, R.id.time_current));

        host.click(screen, R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View elapsed = screen.findViewById(R.id.time_current);
        // The first read comes 100 ms into the pause and the second 500 ms later. The two
        // visibilities must differ, so the label blinks rather than staying hidden or shown.
        Host.idleFor(100);
        int first = elapsed.getVisibility();
        Host.idleFor(500);
        assertTrue(first != elapsed.getVisibility());
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws Exception {
        host.tags("Audio56070/113.wav", "Reciter", "Juz Amma", "2015");
        launch();
        host.longPressRow(screen, 0, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Falaq", Host.text(info, R.id.title_text));
        assertEquals("Reciter", Host.text(info, R.id.artist_text));
        assertEquals("Juz Amma", Host.text(info, R.id.album_text));
        assertEquals("2015", Host.text(info, R.id.year_text));
        assertEquals("The daybreak: a chapter of five verses seeking refuge.", Host.text(info, R.id.description_text));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void trackInfoOfTheLiveStreamShowsItsStatus() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        // The seven values follow the order of the status line that TextTrackInfoTask parses: 12
        // current listeners, status 1, peak 30, max 100, 9 unique, 128 kbps, and the song title.
        // The dialog must show the title under Live, spell out each number with status 1 read as
        // online, and hide the year field.
        audioHost.setStatus(12, 1, 30, 100, 9, 128, "Surah Yasin");
        launch();
        host.longPressRow(screen, 1, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Live\n\nSurah Yasin", Host.text(info, R.id.title_text));
        assertEquals("The stream is online\nCurrent listeners: 12 (9 unique)\nPeak listeners: 30\n"
                + "Max listeners: 100\nBitrate: 128 kbps", Host.text(info, R.id.shoutcast_text));
        assertEquals(View.GONE, info.findViewById(R.id.year_text).getVisibility());
    }

    @Test
    public void rotationKeepsTheTrackInfoDialog() throws Exception {
        host.tags("Audio56070/114.wav", "Reciter", "Juz Amma", "2016");
        launch();
        // Tags for the second asset are set so that the year 2016 can show that the rotated dialog
        // still holds the loaded tags, not only the item's title.
        host.longPressRow(screen, 1, 6);
        screen = host.rotate(controller);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("An-Nas", Host.text(info, R.id.title_text));
        assertEquals("2016", Host.text(info, R.id.year_text));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void expandablePlaylistIsExpandedSavedAndRefreshedFromTheMenu() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        // On a first launch the m3u list is expanded and saved. The three broadcasts must come in
        // this order, and the list gets three rows.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), host.broadcasts(MANAGER));
        assertEquals(3, screen.getListView().getCount());

        // A new file on the host appears only after the refresh option. The list then grows to
        // four rows with 003.mp3 at row 2, and the fourth broadcast is another expansion.
        Host.addAudioFile(folder.getRoot(), "003.mp3");
        host.option(screen, R.id.refresh);
        assertEquals(4, screen.getListView().getCount());
        assertEquals("003.mp3", Host.rowText(screen, 2, R.id.row_title));
        assertEquals("PLAYLIST_EXPANDED", host.broadcasts(MANAGER).get(3));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void downloadAndPlayPlaysTheFileAndAComebackDropsItOnceGone() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        AudioCacheService cache = host.service(AudioCacheService.class);
        // One row-menu choice must download the second item, play the cached file as the latest
        // source and leave the service Playing.
        host.rowMenu(screen, 1, 11);
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
        String file = cache.getPath(screen.playlist.getItemUri(1));
        assertEquals(DataSource.toDataSource(file), host.played.get(host.played.size() - 1));
        assertEquals(PlaybackState.Playing, host.service(AudioService.class).getState());

        // Once the file is removed, coming back to the screen must drop that row's Downloaded
        // label.
        host.comeBackWithoutFile(controller, screen.playlist.getItemUri(1));
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
    }

    @Test
    public void shuffleAndRepeatBoxesSetShowAndStoreTheModes() {
        launch();
        host.tapRow(screen, 0);
        AudioService service = host.service(AudioService.class);
        // Repeat steps from ONE_TRACK on the first click to ALL_TRACKS on the second. The later
        // launch shows that both modes are stored, not only held by the service.
        host.click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, Host.icon(screen, R.id.indicator_shuffle));
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, Host.icon(screen, R.id.indicator_repeat));
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, Host.icon(screen, R.id.indicator_repeat));
        // stored: a screen launched later reads them
        Audio56070 later = host.launch(Audio56070.class).get();
        assertEquals(PlaylistMode.SHUFFLE, later.getShuffleMode());
        assertEquals(RepeatMode.ALL_TRACKS, later.getRepeatMode());
    }
}
