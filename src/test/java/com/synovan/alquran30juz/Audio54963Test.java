package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import audiohost.AudioHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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
 * Audio54963 as a user drives it, through the Host. Its shipped tracks are two assets; under
 * "mcc901" they are two remote files on the stand-in audio host.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio54963Test {

    // The port the mcc901 track arrays name
    private static final int PORT = 28963;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private AudioHost audioHost;
    private ActivityController<Audio54963> controller;
    private Audio54963 screen;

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

    private void launch() {
        controller = host.launch(Audio54963.class);
        screen = controller.get();
    }

    private int icon(int viewId) {
        return shadowOf(((ImageView) screen.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private String rowText(int position, int viewId) {
        View view = Host.row(screen, position).findViewById(viewId);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchShowsItsArrayTracksAndBackground() {
        launch();
        assertEquals(2, screen.getListView().getCount());
        assertEquals("Al-Fatihah", rowText(0, R.id.row_title));
        assertEquals("A short chapter of four verses on the oneness of God.", rowText(1, R.id.row_description));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void elapsedTimeFollowsPlaybackAndDraggingSeeks() {
        launch();
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals("112.wav", service.getCurrentItem().getUri());
        wait(5500);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(5, bar.getProgress());
        assertEquals("0:05", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());

        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        host.deliver();
        assertEquals(30, service.getPosition());
    }

    @Test
    public void pausedTimeBlinksAlsoOnAScreenOpenedLater() {
        launch();
        host.tapRow(screen, 0);
        host.click(screen, R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        wait(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        // it binds to the paused service, takes its playlist and blinks from the start
        Audio54963 later = host.launch(Audio54963.class).get();
        assertSame(host.service(AudioService.class).getPlaylist(), later.playlist);
        assertEquals(View.INVISIBLE, later.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void trackInfoShowsTheTags() throws Exception {
        host.tags("Audio54963/001.wav", "Reciter", "Juz Amma", "2015");
        launch();
        host.longPressRow(screen, 0, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Fatihah", text(info, R.id.title_text));
        assertEquals("Reciter", text(info, R.id.artist_text));
        assertEquals("Juz Amma", text(info, R.id.album_text));
        assertEquals("2015", text(info, R.id.year_text));
        assertEquals("The opening chapter, seven verses recited at the start of every prayer.", text(info, R.id.description_text));
    }

    @Test
    public void trackInfoAndTitleSurviveRotation() {
        launch();
        host.tapRow(screen, 1);
        host.longPressRow(screen, 1, 6);
        screen = host.rotate(controller);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Ikhlas", text(info, R.id.title_text));
        assertEquals("A short chapter of four verses on the oneness of God.", text(info, R.id.description_text));
        assertEquals("Al-Ikhlas", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void downloadsShowInTheRowsPlayAndAreCheckedOnComingBack() throws Exception {
        for (int i = 1; i <= 2; i++) {
            Files.write(new File(folder.getRoot(), String.format("%03d.mp3", i)).toPath(), new byte[3000]);
        }
        audioHost = new AudioHost(folder.getRoot()).start(PORT);
        launch();
        AudioCacheService cache = host.service(AudioCacheService.class);
        host.rowMenu(screen, 0, 11);
        assertEquals("Downloaded", rowText(0, R.id.row_cache_state));
        assertEquals(DataSource.toDataSource(cache.getPath(screen.playlist.getItemUri(0))), host.played.get(host.played.size() - 1));
        host.rowMenu(screen, 1, 12);
        assertEquals("Downloaded", rowText(1, R.id.row_cache_state));

        controller.pause().stop();
        // meanwhile the system clears one file from the app's cache folder
        new File(cache.getPath(screen.playlist.getItemUri(1))).delete();
        controller.restart().resume();
        host.deliver();
        assertEquals("Downloaded", rowText(0, R.id.row_cache_state));
        assertNull(rowText(1, R.id.row_cache_state));
    }

    @Test
    public void shuffleAndRepeatBoxesSetShowAndStoreTheModes() {
        launch();
        host.tapRow(screen, 0);
        AudioService service = host.service(AudioService.class);
        host.click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        // stored: a screen launched later reads them
        Audio54963 later = host.launch(Audio54963.class).get();
        assertEquals(PlaylistMode.SHUFFLE, later.getShuffleMode());
        assertEquals(RepeatMode.ALL_TRACKS, later.getRepeatMode());
    }
}
