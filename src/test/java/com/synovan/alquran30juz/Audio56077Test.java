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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
 * Audio56077 as a user drives it, through the Host. Its shipped tracks are three assets; under
 * "mcc977" its playlist is one m3u list on the stand-in audio host and a bundled track whose file
 * is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56077Test {

    // The port the mcc977 track arrays name
    private static final int PORT = 28977;
    private static final String MANAGER = "com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.";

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
        if (audioHost != null) {
            audioHost.stop();
        }
    }

    private void launch() {
        controller = host.launch(Audio56077.class);
        screen = controller.get();
    }

    // The audio host serves these files (and its m3u list of them plus a live stream)
    private void serve(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            Files.write(new File(folder.getRoot(), String.format("%03d.mp3", i)).toPath(), new byte[3000]);
        }
        audioHost = new AudioHost(folder.getRoot()).start(PORT);
    }

    private String rowText(int position, int viewId) {
        View view = Host.row(screen, position).findViewById(viewId);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private String text(int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    private static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
        assertEquals(3, screen.getListView().getCount());
        assertEquals("Al-Ghashiyah", rowText(1, R.id.row_title));
        assertEquals("The dawn: thirty verses.", rowText(2, R.id.row_description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    @Config(qualifiers = "mcc977")
    public void expandableListIsExpandedAgainByRefreshAndLoadedLater() throws Exception {
        serve(2);
        launch();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts());
        assertEquals(4, screen.getListView().getCount());
        assertEquals("Live", rowText(2, R.id.row_title));

        Files.write(new File(folder.getRoot(), "003.mp3").toPath(), new byte[3000]);
        shadowOf(host.app).clearBroadcastIntents();
        host.option(screen, R.id.refresh);
        assertEquals("PLAYLIST_EXPANDED", managerBroadcasts().get(0));
        assertEquals(5, screen.getListView().getCount());

        shadowOf(host.app).clearBroadcastIntents();
        launch();
        assertEquals("PLAYLIST_LOADED", managerBroadcasts().get(0));
        assertEquals("003.mp3", rowText(2, R.id.row_title));
    }

    @Test
    public void elapsedTimeFollowsPlaybackDragSeeksAndItBlinksWhilePaused() {
        launch();
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals("088.wav", service.getCurrentItem().getUri());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        idleFor(3000);
        assertTrue(seekBar.getProgress() >= 2);
        assertEquals(TimeFormatter.formatTime(seekBar.getProgress()), text(R.id.time_current));

        float x = seekBar.getWidth() * 3 / 4f;
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 20, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 20, 10, 0));
        host.deliver();
        assertTrue(seekBar.getProgress() > 40);
        assertEquals(seekBar.getProgress(), service.getPosition());
        assertEquals(TimeFormatter.formatTime(seekBar.getProgress()), text(R.id.time_current));

        host.click(screen, R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        idleFor(500);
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
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(((ImageView) screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTagsAndDescription() throws Exception {
        host.tags("Audio56077/089.wav", "Reciter", "Juz Amma", "2016");
        launch();
        host.longPressRow(screen, 2, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Fajr", text(info, R.id.title_text));
        assertEquals("Reciter", text(info, R.id.artist_text));
        assertEquals("2016", text(info, R.id.year_text));
        assertEquals("The dawn: thirty verses.", text(info, R.id.description_text));
    }

    @Test
    @Config(qualifiers = "mcc977")
    public void trackInfoOfALiveStreamAndOfAMissingFile() throws Exception {
        serve(1);
        audioHost.setStatus(12, 1, 30, 100, 9, 128, "Surah Yasin");
        launch();
        host.longPressRow(screen, 1, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Live" + System.lineSeparator() + System.lineSeparator() + "Surah Yasin", text(info, R.id.title_text));
        String status = text(info, R.id.shoutcast_text);
        assertTrue(status, status.contains("Current listeners: 12 (9 unique)"));
        assertTrue(status, status.contains("Bitrate: 128 kbps"));

        // a bundled track that cannot be opened still shows its title and description (on a new
        // screen: Robolectric prepares a managed dialog only when it creates it)
        launch();
        host.longPressRow(screen, 2, 6);
        info = ShadowDialog.getLatestDialog();
        assertEquals("Missing", text(info, R.id.title_text));
        assertEquals("A track whose file is not bundled", text(info, R.id.description_text));
    }

    @Test
    public void ringtoneIsSetFromTheContextMenu() {
        launch();
        host.longPressRow(screen, 0, 1);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareSendsListeningToText() {
        launch();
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
        serve(2);
        launch();
        AudioService player = host.service(AudioService.class);
        AudioCacheService cache = host.service(AudioCacheService.class);
        host.rowMenu(screen, 1, 11);
        String file = cache.getPath(screen.playlist.getItemUri(1));
        assertEquals("Downloaded", rowText(1, R.id.row_cache_state));
        assertEquals(PlaybackState.Playing, player.getState());
        assertEquals(DataSource.toDataSource(file), host.played.get(host.played.size() - 1));

        idleFor(3000);
        host.rowMenu(screen, 1, 18);
        assertEquals(0, player.getPosition());

        host.rowMenu(screen, 1, 19);
        assertNull(rowText(1, R.id.row_cache_state));
        assertFalse(new File(file).exists());
    }

    @Test
    @Config(qualifiers = "mcc977")
    public void comingBackDropsDownloadsWhoseFileIsGone() throws Exception {
        serve(2);
        launch();
        host.rowMenu(screen, 0, 12);
        host.rowMenu(screen, 1, 12);
        controller.pause().stop();
        new File(host.service(AudioCacheService.class).getPath(screen.playlist.getItemUri(0))).delete();
        controller.restart().resume();
        host.deliver();
        assertNull(rowText(0, R.id.row_cache_state));
        assertEquals("Downloaded", rowText(1, R.id.row_cache_state));
    }

    @Test
    public void stopFromTheOptionsMenu() {
        launch();
        host.tapRow(screen, 0);
        host.option(screen, R.id.stop);
        assertEquals(PlaybackState.Stopped, host.service(AudioService.class).getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void rotationKeepsTheTrackInfoDialogAndTheStatusText() throws Exception {
        launch();
        host.tapRow(screen, 0);
        host.longPressRow(screen, 1, 6);
        screen = host.rotate(controller);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Ghashiyah", text(info, R.id.title_text));
        assertEquals("Al-A'la", text(R.id.track_title));
    }
}
