/*
 * Drives Audio54963 through Host as a user would: each test gets a fresh Host in setUp, opens the
 * screen with launch(), then taps, long-presses, clicks or rotates, and checks the views, the
 * dialogs and the bound AudioService or AudioCacheService. Tests that need remote tracks start an
 * AudioHost under the mcc901 qualifier, and tearDown stops it. The shuffle, repeat and paused-time
 * checks open a second screen to show that state outlives the first one.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import audiohost.AudioHost;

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
        // audioHost stays null unless a test started a server, so only those tests stop one here.
        if (audioHost != null) {
            audioHost.stop();
        }
    }

    /**
     * Keeps the controller, which rotate and comeBackWithoutFile take, and the created activity,
     * which the view lookups take.
     */
    private void launch() {
        controller = host.launch(Audio54963.class);
        screen = controller.get();
    }

    @Test
    public void launchShowsItsArrayTracksAndBackground() {
        launch();
        assertEquals(2, screen.getListView().getCount());
        assertEquals("Al-Fatihah", Host.rowText(screen, 0, R.id.row_title));
        assertEquals("A short chapter of four verses on the oneness of God.", Host.rowText(screen, 1, R.id.row_description));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void elapsedTimeFollowsPlaybackAndDraggingSeeks() {
        launch();
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals("112.wav", service.getCurrentItem().getUri());
        // After 5.5 s of playback the bar must show 5 and the label 0:05, so elapsed time counts
        // whole seconds and is written in m:ss form.
        Host.idleFor(5500);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(5, bar.getProgress());
        assertEquals("0:05", Host.text(screen, R.id.time_current));

        // The listener is called as if the user dragged to 30; after host.deliver() the service
        // must be at 30, so a user drag seeks the player.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        host.deliver();
        assertEquals(30, service.getPosition());
    }

    @Test
    public void pausedTimeBlinksAlsoOnAScreenOpenedLater() {
        launch();
        host.tapRow(screen, 0);
        // Right after pausing, the elapsed time is hidden, and 500 ms later it is shown again;
        // that toggling is the blink.
        host.click(screen, R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        Host.idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        // it binds to the paused service, takes its playlist and blinks from the start
        Audio54963 later = host.launch(Audio54963.class).get();
        // assertSame, not assertEquals: the later screen must take the service's own playlist
        // object rather than building its own.
        assertSame(host.service(AudioService.class).getPlaylist(), later.playlist);
        assertEquals(View.INVISIBLE, later.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void trackInfoShowsTheTags() throws Exception {
        // Tags are set for the asset behind row 0 before launching, and the dialog after the long
        // press must show them next to the row's title and description.
        host.tags("Audio54963/001.wav", "Reciter", "Juz Amma", "2015");
        launch();
        host.longPressRow(screen, 0, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Fatihah", Host.text(info, R.id.title_text));
        assertEquals("Reciter", Host.text(info, R.id.artist_text));
        assertEquals("Juz Amma", Host.text(info, R.id.album_text));
        assertEquals("2015", Host.text(info, R.id.year_text));
        assertEquals("The opening chapter, seven verses recited at the start of every prayer.", Host.text(info, R.id.description_text));
    }

    @Test
    public void trackInfoAndTitleSurviveRotation() {
        launch();
        host.tapRow(screen, 1);
        // The second row is both playing and shown in the info dialog, so after rotation the
        // dialog and the screen's track title must both still read Al-Ikhlas. No tags were set, so
        // only the title and description are checked.
        host.longPressRow(screen, 1, 6);
        screen = host.rotate(controller);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Ikhlas", Host.text(info, R.id.title_text));
        assertEquals("A short chapter of four verses on the oneness of God.", Host.text(info, R.id.description_text));
        assertEquals("Al-Ikhlas", Host.text(screen, R.id.track_title));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void downloadsShowInTheRowsPlayAndAreCheckedOnComingBack() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        AudioCacheService cache = host.service(AudioCacheService.class);
        // The first row-menu choice must end with row 0 marked Downloaded and its cached file as
        // the latest played source. The second choice is checked only for its label.
        host.rowMenu(screen, 0, 11);
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        assertEquals(DataSource.toDataSource(cache.getPath(screen.playlist.getItemUri(0))), host.played.get(host.played.size() - 1));
        host.rowMenu(screen, 1, 12);
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));

        // Coming back with row 1's file gone must clear that row's label, while row 0, whose file
        // is still there, keeps Downloaded.
        host.comeBackWithoutFile(controller, screen.playlist.getItemUri(1));
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
    }

    @Test
    public void shuffleAndRepeatBoxesSetShowAndStoreTheModes() {
        launch();
        host.tapRow(screen, 0);
        AudioService service = host.service(AudioService.class);
        // Each box click changes the service's mode and the indicator icon. Repeat goes to
        // ONE_TRACK on the first click and to ALL_TRACKS on the second.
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
        Audio54963 later = host.launch(Audio54963.class).get();
        assertEquals(PlaylistMode.SHUFFLE, later.getShuffleMode());
        assertEquals(RepeatMode.ALL_TRACKS, later.getRepeatMode());
    }
}
