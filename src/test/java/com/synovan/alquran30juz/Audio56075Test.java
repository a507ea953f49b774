/*
 * Exercises the Audio56075 screen through Host as a user would. It covers launching, tapping and
 * long-pressing rows, the playback and mode buttons, a touch drag on the seek bar, the track-info
 * dialog across rotation and cancellation, and downloads into AudioCacheService. Each test starts
 * with a new Host and reaches the activity through launch, which also keeps the controller for
 * rotate and comeBackWithoutFile. Tests under the mcc975 resource qualifier serve files from the
 * temporary folder on PORT before launching, and tearDown stops the server if the field is still
 * set.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import audiohost.AudioHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio56075 as a user drives it, through the Host. Its shipped tracks are two assets; under
 * "mcc975" its playlist is one m3u list on the stand-in audio host and a bundled track whose file
 * is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56075Test {

    // The port the mcc975 track arrays name
    private static final int PORT = 28975;
    /**
     * Prefix of the playlist manager's broadcast actions; host.broadcasts(MANAGER) returns the
     * sent ones by their remaining names, in the order sent.
     */
    private static final String MANAGER = "com.synovan.alquran30juz.Audio56075.PlaylistManager.broadcast.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private AudioHost audioHost;
    private ActivityController<Audio56075> controller;
    private Audio56075 screen;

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
     * Each call replaces controller and screen, so references taken before it belong to the old
     * activity.
     */
    private void launch() {
        controller = host.launch(Audio56075.class);
        screen = controller.get();
    }

    @Test
    public void launchShowsTitleRowsControlsAndBackground() {
        launch();
        assertEquals("Al Quran 30 Juz", screen.getTitle().toString());
        assertEquals(2, screen.getListView().getCount());
        assertEquals("Al-Inshiqaq", Host.rowText(screen, 1, R.id.row_title));
        assertEquals("The defrauders: thirty-six verses.", Host.rowText(screen, 0, R.id.row_description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // The background is checked by resource id, and it must be the screen's own
        // audio56075_background_image.
        assertEquals(R.drawable.audio56075_background_image, Host.icon(screen, R.id.background_image));
    }

    @Test
    @Config(qualifiers = "mcc975")
    public void expandableListIsExpandedSavedAndLoadedLater() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        // Two served files expand into four rows: 001.mp3, 002.mp3, Live at index 2 and the
        // Missing track last.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), host.broadcasts(MANAGER));
        assertEquals(4, screen.getListView().getCount());
        assertEquals("Live", Host.rowText(screen, 2, R.id.row_title));

        shadowOf(host.app).clearBroadcastIntents();
        // The server is stopped before the relaunch, so the rows can only come from the saved
        // copy. Nulling the field keeps tearDown from stopping it a second time.
        audioHost.stop();
        audioHost = null;
        launch();
        // The relaunch must broadcast PLAYLIST_LOADED first and show the saved rows.
        assertEquals("PLAYLIST_LOADED", host.broadcasts(MANAGER).get(0));
        assertEquals("002.mp3", Host.rowText(screen, 1, R.id.row_title));
    }

    @Test
    public void tappedRowPlaysTimeFollowsDragSeeksAndPausedTimeBlinks() {
        launch();
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("084.wav", service.getCurrentItem().getUri());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        Host.idleFor(3000);
        // Three seconds of playback must give at least 2, which leaves room for timing; the label
        // must be whatever TimeFormatter makes of the bar's progress.
        assertTrue(seekBar.getProgress() >= 2);
        assertEquals(TimeFormatter.formatTime(seekBar.getProgress()), Host.text(screen, R.id.time_current));

        // The touch goes down at half the width, moves 20 pixels right and lifts there, so the
        // thumb ends a little past the middle. Only a lower bound of 25 is checked, and the
        // service position and the label must match the bar exactly.
        float x = seekBar.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 20, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 20, 10, 0));
        host.deliver();
        assertTrue(seekBar.getProgress() > 25);
        assertEquals(seekBar.getProgress(), service.getPosition());
        assertEquals(TimeFormatter.formatTime(seekBar.getProgress()), Host.text(screen, R.id.time_current));

        // Entry 16 of row 1's menu pauses. The time goes hidden at once and is visible again after
        // 500 ms, one phase of the blink.
        host.rowMenu(screen, 1, 16);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        Host.idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        // a screen that binds while the track is paused blinks too
        launch();
        // The rebound screen starts in the hidden phase straight away.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void playPausePrevAndNextButtonsDriveThePlayer() {
        launch();
        // Play with no row chosen starts the first asset, 083.wav. The play button then turns
        // GONE, not just invisible, while pause shows.
        host.click(screen, R.id.play);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("083.wav", service.getCurrentItem().getUri());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        // Next and prev step between the two assets, 083.wav and 084.wav.
        host.click(screen, R.id.next);
        assertEquals("084.wav", service.getCurrentItem().getUri());
        host.click(screen, R.id.prev);
        assertEquals("083.wav", service.getCurrentItem().getUri());
        host.click(screen, R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatBoxesSetAndShowTheModesAndTheServiceFollows() {
        launch();
        AudioService service = host.service(AudioService.class);
        // One tap on the box turns shuffle on from its starting state, and the icon must switch to
        // shuffle_on.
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
    public void trackInfoOfAnAssetShowsItsTagsAndDescription() throws Exception {
        // Tags are set for 083.wav, row 0, so every tag field of its dialog has a value to check.
        host.tags("Audio56075/083.wav", "Reciter", "Juz Amma", "2014");
        launch();
        host.longPressRow(screen, 0, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Mutaffifin", Host.text(info, R.id.title_text));
        assertEquals("Reciter", Host.text(info, R.id.artist_text));
        assertEquals("Juz Amma", Host.text(info, R.id.album_text));
        assertEquals("2014", Host.text(info, R.id.year_text));
        assertEquals("The defrauders: thirty-six verses.", Host.text(info, R.id.description_text));
    }

    @Test
    @Config(qualifiers = "mcc975")
    public void trackInfoOfALiveStreamAndOfAMissingFileShowsTitleAndDescription() throws Exception {
        // One served file puts Live at row 1 and the Missing track at row 2.
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        launch();
        host.longPressRow(screen, 1, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Live", Host.text(info, R.id.title_text));
        // The Live dialog hides the artist field.
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());

        // on a new screen: Robolectric prepares a managed dialog only when it creates it
        launch();
        // The Missing row must still show the title and description from its playlist entry,
        // although its file is absent.
        host.longPressRow(screen, 2, 6);
        info = ShadowDialog.getLatestDialog();
        assertEquals("Missing", Host.text(info, R.id.title_text));
        assertEquals("A track whose file is not bundled", Host.text(info, R.id.description_text));
    }

    @Test
    public void cancellingASlowTrackInfoLookupShowsNoInfo() throws Exception {
        host.tags("Audio56075/084.wav", "Reciter", "Juz Amma", "2014");
        // the lookups wait until the test runs them
        List<Runnable> lookups = new ArrayList<Runnable>();
        // AsyncTasks are queued in lookups instead of running, so the long-press leaves only the
        // waiting dialog on screen.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        launch();
        host.longPressRow(screen, 1, 6);
        Dialog getting = ShadowDialog.getLatestDialog();
        assertTrue(getting.isShowing());

        // Back cancels while the lookup is still queued; the lookup then runs late.
        getting.onBackPressed();
        host.deliver();
        for (Runnable lookup : lookups) {
            lookup.run();
        }
        host.deliver();
        // Its result must open no info dialog: the latest dialog is still the waiting one, now
        // hidden.
        assertFalse(getting.isShowing());
        assertSame(getting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rotationKeepsTheTrackInfoDialogAndTheStatusText() throws Exception {
        launch();
        // Row 0 plays while row 1's info is open, so after rotation the dialog must still name
        // Al-Inshiqaq and the track title must still name Al-Mutaffifin.
        host.tapRow(screen, 0);
        host.longPressRow(screen, 1, 6);
        screen = host.rotate(controller);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Inshiqaq", Host.text(info, R.id.title_text));
        assertEquals("Al-Mutaffifin", Host.text(screen, R.id.track_title));
    }

    @Test
    @Config(qualifiers = "mcc975")
    public void downloadAndPlayFromTheRowMenuPlaysTheFile() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        AudioService player = host.service(AudioService.class);
        AudioCacheService cache = host.service(AudioCacheService.class);
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
        // Row 1 shows no cache label before entry 11. After it the row reads Downloaded, playback
        // has started, and the last data source given to the player is the cached path.
        host.rowMenu(screen, 1, 11);
        String file = cache.getPath(screen.playlist.getItemUri(1));
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
        assertEquals(PlaybackState.Playing, player.getState());
        assertEquals(DataSource.toDataSource(file), host.played.get(host.played.size() - 1));
    }

    @Test
    @Config(qualifiers = "mcc975")
    public void comingBackDropsDownloadsWhoseFileIsGone() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        host.rowMenu(screen, 0, 12);
        host.rowMenu(screen, 1, 12);
        // Both served rows are downloaded first; the return then removes only row 1's file, so row
        // 0 must keep its label.
        host.comeBackWithoutFile(controller, screen.playlist.getItemUri(1));
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
    }
}
