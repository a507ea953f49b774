/*
 * Walks the Audio56076 screen through Host as a user would and checks its rows, the seek bar and
 * elapsed time, the buttons, the mode indicators, the track-info dialog, the saved playlist and
 * the download cache. launch keeps the controller that rotate and comeBackWithoutFile need and the
 * activity that assertions read. Each test has a new Host. Tests under the mcc976 resource
 * qualifier serve files from the temporary folder on PORT before launching, and tearDown stops the
 * server if the field is still set.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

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
 * Audio56076 as a user drives it, through the Host. Its shipped tracks are two assets; under
 * "mcc976" its playlist is one m3u list on the stand-in audio host and a bundled track whose file
 * is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56076Test {

    // The port the mcc976 track arrays name
    private static final int PORT = 28976;
    /**
     * Prefix of the playlist manager's broadcast actions, passed to host.broadcasts to read the
     * sent actions by their remaining names.
     */
    private static final String MANAGER = "com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private AudioHost audioHost;
    private ActivityController<Audio56076> controller;
    private Audio56076 screen;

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
     * Replaces controller and screen on every call; earlier references stay with the old activity.
     */
    private void launch() {
        controller = host.launch(Audio56076.class);
        screen = controller.get();
    }

    /**
     * Gives a dialog field's text only when the field is VISIBLE and null otherwise, so assertNull
     * checks that a field is hidden. The id must exist in the dialog and name a TextView, or this
     * throws.
     */
    private static String text(Dialog dialog, int viewId) {
        View view = dialog.findViewById(viewId);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void launchShowsItsTracksAndBackground() {
        launch();
        assertEquals("Al Quran 30 Juz", screen.getTitle().toString());
        assertEquals(2, screen.getListView().getCount());
        assertEquals("At-Tariq", Host.rowText(screen, 1, R.id.row_title));
        assertEquals("The night visitor: seventeen verses.", Host.rowText(screen, 1, R.id.row_description));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void elapsedTimeFollowsPlaybackSeeksAndBlinksWhilePaused() {
        launch();
        // Tapping row 1 plays the second asset, 086.wav.
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals("086.wav", service.getCurrentItem().getUri());
        Host.idleFor(3000);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        int position = seekBar.getProgress();
        // Three seconds must give at least 2, leaving room for timing; the value is kept as the
        // base for the key step below.
        assertEquals(true, position >= 2);
        assertEquals(TimeFormatter.formatTime(position), Host.text(screen, R.id.time_current));

        // a step to the right on the seek bar (a twentieth of the track) seeks there
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A SeekBar's default key step is a twentieth of its maximum, so a 60-second bar moves by
        // 3. For example, a position of 2 becomes 5, and the label reads TimeFormatter's text for
        // 5.
        host.deliver();
        assertEquals(position + 3, service.getPosition());
        String time = TimeFormatter.formatTime(position + 3);
        assertEquals(time, Host.text(screen, R.id.time_current));

        // Entry 16 of row 1's menu pauses, and the elapsed time must start blinking.
        host.rowMenu(screen, 1, 16);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(true, Host.timeBlinks(screen));

        // a screen made again while the track is paused blinks too
        screen = host.rotate(controller);
        assertEquals(true, Host.timeBlinks(screen));
        // The rebuilt screen also keeps the seeked time, which it takes from the service.
        assertEquals(time, Host.text(screen, R.id.time_current));
    }

    @Test
    public void playPausePrevAndNextButtonsDriveThePlayer() {
        launch();
        // Play with nothing chosen starts the first asset, 085.wav; play turns GONE while pause
        // shows.
        host.click(screen, R.id.play);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("085.wav", service.getCurrentItem().getUri());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        // Next and prev step between the two assets and back.
        host.click(screen, R.id.next);
        assertEquals("086.wav", service.getCurrentItem().getUri());
        host.click(screen, R.id.prev);
        assertEquals("085.wav", service.getCurrentItem().getUri());
        host.click(screen, R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatBoxesSetAndShowTheModesAndTheServiceFollows() {
        launch();
        AudioService service = host.service(AudioService.class);
        // A single tap on the box turns shuffle on from its starting state, with the shuffle_on
        // icon.
        host.click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, Host.icon(screen, R.id.indicator_shuffle));

        // each tap goes on from the stored mode: OFF, ONE_TRACK, ALL_TRACKS
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, Host.icon(screen, R.id.indicator_repeat));
    }

    @Test
    public void trackInfoOfABundledTrackSurvivesRotation() throws Exception {
        // Tags for 085.wav, row 0, so the dialog can show artist, album and year.
        host.tags("Audio56076/085.wav", "Reciter", "Juz Amma", "2015");
        launch();
        host.longPressRow(screen, 0, 6);
        // The artist shows before the rotation too, so the assertions after rotate check what the
        // rebuilt screen shows.
        assertEquals("Reciter", text(ShadowDialog.getLatestDialog(), R.id.artist_text));

        screen = host.rotate(controller);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(true, info.isShowing());
        assertEquals("Al-Buruj", text(info, R.id.title_text));
        assertEquals("Reciter", text(info, R.id.artist_text));
        assertEquals("Juz Amma", text(info, R.id.album_text));
        assertEquals("2015", text(info, R.id.year_text));
    }

    @Test
    @Config(qualifiers = "mcc976")
    public void trackInfoOfTheLiveStreamAndOfABundledTrackWithoutItsFile() throws Exception {
        // Two served files put Live at row 2 and the Missing track at row 3. The status sets 12
        // current and 9 unique listeners, a peak of 30, a maximum of 100, 128 kbps and the title
        // Surah Yasin.
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        audioHost.setStatus(12, 1, 30, 100, 9, 128, "Surah Yasin");
        launch();
        assertEquals("Live", Host.rowText(screen, 2, R.id.row_title));
        host.longPressRow(screen, 2, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        // Expected lines are joined with the platform separator, and the title field has a blank
        // line between Live and the stream's title.
        String eol = System.lineSeparator();
        assertEquals("Live" + eol + eol + "Surah Yasin", text(info, R.id.title_text));
        assertEquals("The stream is online" + eol + "Current listeners: 12 (9 unique)" + eol + "Peak listeners: 30" + eol
                + "Max listeners: 100" + eol + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));

        // title and description only (on a new screen: Robolectric prepares a managed dialog only
        // when it creates it)
        launch();
        host.longPressRow(screen, 3, 6);
        info = ShadowDialog.getLatestDialog();
        assertEquals("Missing", text(info, R.id.title_text));
        // The artist field is hidden for a track whose file is missing, so the helper returns
        // null.
        assertNull(text(info, R.id.artist_text));
        assertEquals("A bundled track without its file", text(info, R.id.description_text));
    }

    @Test
    @Config(qualifiers = "mcc976")
    public void expandedPlaylistIsSavedThenLoaded() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        // A first launch finds nothing saved, expands the m3u list and saves it; the expanded list
        // holds four rows.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), host.broadcasts(MANAGER));
        assertEquals(4, screen.getListView().getCount());

        // a later launch within the day loads the saved playlist instead
        shadowOf(host.app).clearBroadcastIntents();
        // With the server gone and the field nulled, the next rows can only come from the saved
        // copy, and tearDown skips the stop.
        audioHost.stop();
        audioHost = null;
        launch();
        assertEquals("PLAYLIST_LOADED", host.broadcasts(MANAGER).get(0));
        assertEquals("002.mp3", Host.rowText(screen, 1, R.id.row_title));
    }

    @Test
    @Config(qualifiers = "mcc976")
    public void downloadsPlayAndComingBackDropsTheOnesWhoseFileIsGone() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Entry 11 on row 0 downloads and plays; the player's last data source must be the cached
        // path from getPath.
        host.rowMenu(screen, 0, 11);
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        assertEquals(PlaybackState.Playing, host.service(AudioService.class).getState());
        assertEquals(DataSource.toDataSource(cache.getPath(screen.playlist.getItemUri(0))), host.played.get(host.played.size() - 1));

        host.rowMenu(screen, 1, 12);
        // Row 1 is downloaded with entry 12, then the screen returns without that file; row 0
        // keeps Downloaded while row 1 loses its label.
        host.comeBackWithoutFile(controller, screen.playlist.getItemUri(1));
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
    }
}
