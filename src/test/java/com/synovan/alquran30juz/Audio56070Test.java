package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import audiohost.AudioHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.shadows.util.DataSource;

/**
 * Audio56070 as a user drives it, through the Host. Its shipped tracks are two assets; under
 * "mcc901" its playlist is one m3u list on the stand-in audio host.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56070Test {

    // The port the mcc901 track arrays name
    private static final int PORT = 28907;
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

    private void launch() {
        controller = host.launch(Audio56070.class);
        screen = controller.get();
    }

    private int icon(int viewId) {
        return shadowOf(((ImageView) screen.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    // The audio host serves these files (and its m3u list of them plus a live stream)
    private void serve(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            Files.write(new File(folder.getRoot(), String.format("%03d.mp3", i)).toPath(), new byte[3000]);
        }
        audioHost = new AudioHost(folder.getRoot()).start(PORT);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String rowText(int position, int viewId) {
        View view = Host.row(screen, position).findViewById(viewId);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private String screenText(int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    private static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    private List<String> managerBroadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(MANAGER)) {
                actions.add(intent.getAction().substring(MANAGER.length()));
            }
        }
        return actions;
    }

    @Test
    public void launchShowsTitleRowsControlsAndBackground() {
        launch();
        assertEquals("Al Quran 30 Juz", screen.getTitle().toString());
        assertEquals(2, screen.getListView().getCount());
        assertEquals("Al-Falaq", rowText(0, R.id.row_title));
        assertEquals("Mankind: the closing chapter of the Quran, six verses.", rowText(1, R.id.row_description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(R.drawable.audio56070_background_image,
                shadowOf(((ImageView) screen.findViewById(R.id.background_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playingTrackTimeFollowsDragSeeksAndPauseBlinks() {
        launch();
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals("114.wav", service.getCurrentItem().getUri());
        idle(3500);
        assertEquals("0:03", screenText(R.id.time_current));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        host.deliver();
        assertEquals(30, service.getPosition());
        assertEquals("0:30", screenText(R.id.time_current));

        host.click(screen, R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View elapsed = screen.findViewById(R.id.time_current);
        idle(100);
        int first = elapsed.getVisibility();
        idle(500);
        assertTrue(first != elapsed.getVisibility());
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws Exception {
        host.tags("Audio56070/113.wav", "Reciter", "Juz Amma", "2015");
        launch();
        host.longPressRow(screen, 0, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Falaq", text(info, R.id.title_text));
        assertEquals("Reciter", text(info, R.id.artist_text));
        assertEquals("Juz Amma", text(info, R.id.album_text));
        assertEquals("2015", text(info, R.id.year_text));
        assertEquals("The daybreak: a chapter of five verses seeking refuge.", text(info, R.id.description_text));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void trackInfoOfTheLiveStreamShowsItsStatus() throws Exception {
        serve(1);
        audioHost.setStatus(12, 1, 30, 100, 9, 128, "Surah Yasin");
        launch();
        host.longPressRow(screen, 1, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Live\n\nSurah Yasin", text(info, R.id.title_text));
        assertEquals("The stream is online\nCurrent listeners: 12 (9 unique)\nPeak listeners: 30\n"
                + "Max listeners: 100\nBitrate: 128 kbps", text(info, R.id.shoutcast_text));
        assertEquals(View.GONE, info.findViewById(R.id.year_text).getVisibility());
    }

    @Test
    public void rotationKeepsTheTrackInfoDialog() throws Exception {
        host.tags("Audio56070/114.wav", "Reciter", "Juz Amma", "2016");
        launch();
        host.longPressRow(screen, 1, 6);
        screen = host.rotate(controller);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("An-Nas", text(info, R.id.title_text));
        assertEquals("2016", text(info, R.id.year_text));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void expandablePlaylistIsExpandedSavedAndRefreshedFromTheMenu() throws Exception {
        serve(2);
        launch();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts());
        assertEquals(3, screen.getListView().getCount());

        Files.write(new File(folder.getRoot(), "003.mp3").toPath(), new byte[3000]);
        host.option(screen, R.id.refresh);
        assertEquals(4, screen.getListView().getCount());
        assertEquals("003.mp3", rowText(2, R.id.row_title));
        assertEquals("PLAYLIST_EXPANDED", managerBroadcasts().get(3));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void downloadAndPlayPlaysTheFileAndAComebackDropsItOnceGone() throws Exception {
        serve(2);
        launch();
        AudioCacheService cache = host.service(AudioCacheService.class);
        host.rowMenu(screen, 1, 11);
        assertEquals("Downloaded", rowText(1, R.id.row_cache_state));
        String file = cache.getPath(screen.playlist.getItemUri(1));
        assertEquals(DataSource.toDataSource(file), host.played.get(host.played.size() - 1));
        assertEquals(PlaybackState.Playing, host.service(AudioService.class).getState());

        controller.pause().stop();
        new File(file).delete();
        controller.restart().resume();
        host.deliver();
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
        Audio56070 later = host.launch(Audio56070.class).get();
        assertEquals(PlaylistMode.SHUFFLE, later.getShuffleMode());
        assertEquals(RepeatMode.ALL_TRACKS, later.getRepeatMode());
    }
}
