/*
 * Drives the Audio56077 screen through Host under Robolectric and checks what a user would see and
 * what the services end up holding. Each test gets a fresh Host and launches the screen with
 * launch(). It then acts on rows, buttons, option items and context-menu groups, and asserts on
 * views, dialogs, broadcasts and the AudioService or AudioCacheService state. Tests under the
 * mcc977 qualifier first start an AudioHost on the temporary folder so the playlist has somewhere
 * to be fetched from, and tearDown stops it. Calling launch() again replaces controller and
 * screen, which lets a test check what carries over to a new screen.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import audiohost.AudioHost;

import java.io.File;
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
 * Audio56077 as a user drives it, through the Host. Its shipped tracks are three assets; under
 * "mcc977" its playlist is one m3u list on the stand-in audio host and a bundled track whose file
 * is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56077Test {

    // The port the mcc977 track arrays name
    private static final int PORT = 28977;
    /**
     * Prefix of the playlist manager's broadcast actions; host.broadcasts takes it, and the tests
     * compare bare suffixes such as PLAYLIST_LOADED against the result.
     */
    private static final String MANAGER = "com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.";

    /**
     * Root directory the AudioHost serves audio files from; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private AudioHost audioHost;
    private ActivityController<Audio56077> controller;
    private Audio56077 screen;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        // Only the mcc977 tests start an AudioHost; JUnit builds a new test instance per method,
        // so the field stays null in all other tests.
        if (audioHost != null) {
            audioHost.stop();
        }
    }

    /**
     * Each call replaces controller and screen with a newly launched activity, while services and
     * stored playlist state stay in the same Host.
     */
    private void launch() {
        controller = host.launch(Audio56077.class);
        screen = controller.get();
    }

    @Test
    public void launchShowsTitleRowsControlsAndBackground() {
        launch();
        assertEquals("Al Quran 30 Juz", screen.getTitle().toString());
        assertEquals(3, screen.getListView().getCount());
        // Rows are zero-based, so row 1 is the second shipped track.
        assertEquals("Al-Ghashiyah", Host.rowText(screen, 1, R.id.row_title));
        assertEquals("The dawn: thirty verses.", Host.rowText(screen, 2, R.id.row_description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    @Config(qualifiers = "mcc977")
    public void expandableListIsExpandedAgainByRefreshAndLoadedLater() throws Exception {
        // The middle argument is the number of numbered mp3 files served. Here there are two
        // files, so the list holds 4 rows: the two files, "Live" at row 2 and the bundled track
        // with no file.
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        // On the first launch nothing is saved yet, so the manager reports not-loaded, expands the
        // remote list and saves it, in that order.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), host.broadcasts(MANAGER));
        assertEquals(4, screen.getListView().getCount());
        assertEquals("Live", Host.rowText(screen, 2, R.id.row_title));

        Host.addAudioFile(folder.getRoot(), "003.mp3");
        // Clearing the earlier broadcasts lets get(0) be the first one sent by the refresh.
        shadowOf(host.app).clearBroadcastIntents();
        host.option(screen, R.id.refresh);
        assertEquals("PLAYLIST_EXPANDED", host.broadcasts(MANAGER).get(0));
        // The third served file adds one row: 4 + 1 = 5.
        assertEquals(5, screen.getListView().getCount());

        shadowOf(host.app).clearBroadcastIntents();
        launch();
        // The relaunch loads the saved list instead of expanding again. The saved list already has
        // 003.mp3 as the third file, at row 2.
        assertEquals("PLAYLIST_LOADED", host.broadcasts(MANAGER).get(0));
        assertEquals("003.mp3", Host.rowText(screen, 2, R.id.row_title));
    }

    @Test
    public void elapsedTimeFollowsPlaybackDragSeeksAndItBlinksWhilePaused() {
        launch();
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals("088.wav", service.getCurrentItem().getUri());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Three seconds of playback move the bar to at least 2, so its progress is counted in
        // seconds, the same unit formatTime and service.getPosition() use.
        Host.idleFor(3000);
        assertTrue(seekBar.getProgress() >= 2);
        assertEquals(TimeFormatter.formatTime(seekBar.getProgress()), Host.text(screen, R.id.time_current));

        // A press at three quarters of the width followed by a 20-pixel drag must land well past
        // the few seconds already played. The assertion only asks for more than 40.
        float x = seekBar.getWidth() * 3 / 4f;
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 20, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 20, 10, 0));
        // Delivers the queued seek so the service position can be compared with the bar.
        host.deliver();
        assertTrue(seekBar.getProgress() > 40);
        assertEquals(seekBar.getProgress(), service.getPosition());
        assertEquals(TimeFormatter.formatTime(seekBar.getProgress()), Host.text(screen, R.id.time_current));

        host.click(screen, R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        // Pausing hides the elapsed time at once; after 500 ms it shows again.
        assertEquals(View.INVISIBLE, time.getVisibility());
        Host.idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        // a screen that binds while the track is paused blinks too
        launch();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void shuffleAndRepeatFromTheOptionsMenu() {
        launch();
        host.option(screen, R.id.shuffle_mode_on);
        host.option(screen, R.id.repeat_mode_single);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, Host.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, Host.icon(screen, R.id.indicator_repeat));
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTagsAndDescription() throws Exception {
        // Puts tags on the bundled asset before launch, so the info dialog can read artist and
        // year from it.
        host.tags("Audio56077/089.wav", "Reciter", "Juz Amma", "2016");
        launch();
        // The last argument selects the context-menu group; 6 opens the track info dialog.
        host.longPressRow(screen, 2, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Fajr", Host.text(info, R.id.title_text));
        assertEquals("Reciter", Host.text(info, R.id.artist_text));
        assertEquals("2016", Host.text(info, R.id.year_text));
        assertEquals("The dawn: thirty verses.", Host.text(info, R.id.description_text));
    }

    @Test
    @Config(qualifiers = "mcc977")
    public void trackInfoOfALiveStreamAndOfAMissingFile() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        // The numbers 12, 30, 100, 9 and 128 come back in the dialog as current, peak and max
        // listeners, unique listeners and bitrate.
        audioHost.setStatus(12, 1, 30, 100, 9, 128, "Surah Yasin");
        launch();
        host.longPressRow(screen, 1, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        // A live row's title is its name, a blank line, then the stream title reported by the
        // host.
        assertEquals("Live" + System.lineSeparator() + System.lineSeparator() + "Surah Yasin", Host.text(info, R.id.title_text));
        String status = Host.text(info, R.id.shoutcast_text);
        assertTrue(status, status.contains("Current listeners: 12 (9 unique)"));
        assertTrue(status, status.contains("Bitrate: 128 kbps"));

        // a bundled track that cannot be opened still shows its title and description (on a new
        // screen: Robolectric prepares a managed dialog only when it creates it)
        launch();
        host.longPressRow(screen, 2, 6);
        info = ShadowDialog.getLatestDialog();
        assertEquals("Missing", Host.text(info, R.id.title_text));
        assertEquals("A track whose file is not bundled", Host.text(info, R.id.description_text));
    }

    @Test
    public void ringtoneIsSetFromTheContextMenu() {
        launch();
        // Group 1 sets the row's track as the phone ringtone, so a default ringtone URI must now
        // exist.
        host.longPressRow(screen, 0, 1);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareSendsListeningToText() {
        launch();
        // Group 4 shares the long-pressed row; the share option item below shares the playing
        // track.
        host.longPressRow(screen, 1, 4);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Al-Ghashiyah", sent.getStringExtra(Intent.EXTRA_TEXT));

        host.tapRow(screen, 2);
        host.option(screen, R.id.share);
        assertEquals("Listening to Al-Fajr", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "mcc977")
    public void downloadAndPlayThenResetPositionAndDelete() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        AudioService player = host.service(AudioService.class);
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Group 11 downloads row 1 and then plays it. The last data source handed to the player
        // must be the cached file, not the remote URL.
        host.rowMenu(screen, 1, 11);
        String file = cache.getPath(screen.playlist.getItemUri(1));
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
        assertEquals(PlaybackState.Playing, player.getState());
        assertEquals(DataSource.toDataSource(file), host.played.get(host.played.size() - 1));

        Host.idleFor(3000);
        // Group 18 resets the playback position to 0 after three seconds of play.
        host.rowMenu(screen, 1, 18);
        assertEquals(0, player.getPosition());

        // Group 19 deletes the download: the row loses its cache label and the file is removed
        // from disk.
        host.rowMenu(screen, 1, 19);
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
        assertFalse(new File(file).exists());
    }

    @Test
    @Config(qualifiers = "mcc977")
    public void comingBackDropsDownloadsWhoseFileIsGone() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        // Group 12 downloads without playing; both rows are cached before the activity goes away.
        host.rowMenu(screen, 0, 12);
        host.rowMenu(screen, 1, 12);
        // Only row 0's file is removed while the screen is away, so only that row loses its
        // Downloaded label on return.
        host.comeBackWithoutFile(controller, screen.playlist.getItemUri(0));
        assertNull(Host.rowText(screen, 0, R.id.row_cache_state));
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
    }

    @Test
    public void stopFromTheOptionsMenu() {
        launch();
        host.tapRow(screen, 0);
        host.option(screen, R.id.stop);
        assertEquals(PlaybackState.Stopped, host.service(AudioService.class).getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Stopping resets the elapsed time to zero as well as showing the play button.
        assertEquals("0:00", Host.text(screen, R.id.time_current));
    }

    @Test
    public void rotationKeepsTheTrackInfoDialogAndTheStatusText() throws Exception {
        launch();
        host.tapRow(screen, 0);
        host.longPressRow(screen, 1, 6);
        // rotate hands back the recreated activity. The info dialog for row 1 must survive the
        // rotation, and the bar must still name row 0's playing track.
        screen = host.rotate(controller);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Ghashiyah", Host.text(info, R.id.title_text));
        assertEquals("Al-A'la", Host.text(screen, R.id.track_title));
    }
}
