/*
 * Drives Audio56072 through Host over its three shipped assets and, under mcc901 and mcc902, over
 * a served m3u playlist or an empty one. Tests cover the list and controls, playback and pause,
 * shuffle and repeat, track info, setting alarm and notification sounds, sharing, downloads and
 * the cached files they play, the saved playlist, rotation, the about dialog, and next or previous
 * with an empty list or with no list. Each test starts from launch(), and tearDown stops the
 * AudioHost only when a test started one.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import audiohost.AudioHost;

import java.io.File;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio56072 as a user drives it, through the Host. Its shipped tracks are three assets; under
 * "mcc901" its playlist is one m3u list on the stand-in audio host, under "mcc902" it is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56072Test {

    // The port the mcc901 track arrays name
    private static final int PORT = 28907;
    /**
     * Prefix given to host.broadcasts; the names it returns are the playlist manager's steps in
     * the order they were sent.
     */
    private static final String MANAGER = "com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private AudioHost audioHost;
    private ActivityController<Audio56072> controller;
    private Audio56072 screen;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        // The saved-playlist test stops its server itself and sets this field to null, so the
        // server is not stopped twice here.
        if (audioHost != null) {
            audioHost.stop();
        }
    }

    /**
     * Keeps the controller for rotate and comeBackWithoutFile, and the activity for view lookups.
     */
    private void launch() {
        controller = host.launch(Audio56072.class);
        screen = controller.get();
    }

    @Test
    public void launchShowsTitleRowsControlsAndBackground() {
        launch();
        assertEquals("Al Quran 30 Juz", screen.getTitle().toString());
        // Rows are checked against the string arrays themselves, so the test follows any change to
        // the shipped titles and descriptions.
        String[] titles = screen.getResources().getStringArray(R.array.Audio56072_track_titles);
        String[] descriptions = screen.getResources().getStringArray(R.array.Audio56072_track_descriptions);
        assertEquals(titles.length, screen.getListView().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], Host.rowText(screen, i, R.id.row_title));
            assertEquals(descriptions[i], Host.rowText(screen, i, R.id.row_description));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void tappingRowTwoPlaysTrackTwoAndPauseReplacesPlay() {
        launch();
        // Tapping row 1 must start its track, swap play for pause, show the current-row marker on
        // that row and put its title in track_title.
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("079.wav", service.getCurrentItem().getUri());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.VISIBLE, Host.row(screen, 1).findViewById(R.id.row_current_marker).getVisibility());
        assertEquals("An-Nazi'at", Host.text(screen, R.id.track_title));

        host.click(screen, R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void shuffleAndRepeatBoxesChangeAndStoreTheModes() {
        launch();
        // No track is played first, so the modes must reach the service even while nothing plays.
        // Shuffle once and repeat twice end in SHUFFLE and ALL_TRACKS, and the latest toast comes
        // from the last repeat click.
        host.click(screen, R.id.indicator_shuffle_box);
        host.click(screen, R.id.indicator_repeat_box);
        host.click(screen, R.id.indicator_repeat_box);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, Host.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, Host.icon(screen, R.id.indicator_repeat));
        // stored: a screen launched later starts with them
        Audio56072 later = host.launch(Audio56072.class).get();
        assertEquals(PlaylistMode.SHUFFLE, later.getShuffleMode());
        assertEquals(RepeatMode.ALL_TRACKS, later.getRepeatMode());
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws Exception {
        host.tags("Audio56072/078.wav", "Reciter", "Juz Amma", "2015");
        launch();
        host.longPressRow(screen, 0, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("An-Naba", Host.text(info, R.id.title_text));
        assertEquals("Reciter", Host.text(info, R.id.artist_text));
        assertEquals("Juz Amma", Host.text(info, R.id.album_text));
        assertEquals("2015", Host.text(info, R.id.year_text));
        assertEquals("The tidings: the first chapter of part thirty.", Host.text(info, R.id.description_text));
    }

    @Test
    public void setAsAlarmSoundReachesSetRingtoneService() {
        launch();
        // This long-press choice must set the default alarm sound and end with RINGTONE_SET as the
        // last broadcast sent.
        host.longPressRow(screen, 0, 3);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
        List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
        assertEquals("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void ringtoneChecksToast() throws Exception {
        // With external storage removed, the same choice must only show the toast and leave the
        // alarm default unset.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launch();
        host.longPressRow(screen, 0, 3);
        assertEquals("Can't set the alarm sound: external storage is not available", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void aLiveStreamIsNoRingtone() throws Exception {
        // One served file puts Live at row 1. Asking to make it the notification sound must be
        // refused with a toast and leave that default unset.
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        launch();
        assertEquals("Live", Host.rowText(screen, 1, R.id.row_title));
        host.longPressRow(screen, 1, 2);
        assertEquals("A live stream can't be set as notification sound", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void shareSendsListeningToText() {
        launch();
        // The long press shares the pressed row's title. The share option then shares the track
        // that is playing, which is row 2 after the tap.
        host.longPressRow(screen, 1, 4);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to An-Nazi'at", sent.getStringExtra(Intent.EXTRA_TEXT));

        host.tapRow(screen, 2);
        host.option(screen, R.id.share);
        assertEquals("Listening to Abasa", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void downloadedRowShowsItAndPlaysTheFile() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        AudioService player = host.service(AudioService.class);
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Before any download the row shows no cache label. The first download marks row 1 but
        // leaves the player Stopped, and the tap that follows must play the local file from the
        // cache path.
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
        host.rowMenu(screen, 1, 12);
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
        assertEquals(PlaybackState.Stopped, player.getState());

        host.tapRow(screen, 1);
        String file = cache.getPath(screen.playlist.getItemUri(1));
        assertEquals(3000, new File(file).length());
        assertEquals(DataSource.toDataSource(file), host.played.get(host.played.size() - 1));

        // download and play: the file plays once it is there
        host.rowMenu(screen, 0, 11);
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        assertEquals(DataSource.toDataSource(cache.getPath(screen.playlist.getItemUri(0))), host.played.get(host.played.size() - 1));
        assertEquals(PlaybackState.Playing, player.getState());
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void comingBackKeepsDownloadsWhoseFileIsThere() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        host.rowMenu(screen, 0, 12);
        host.rowMenu(screen, 1, 12);
        // Both rows are downloaded first, so the test shows that only the row whose file is gone
        // loses Downloaded.
        host.comeBackWithoutFile(controller, screen.playlist.getItemUri(1));
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void expandablePlaylistIsExpandedSavedThenLoaded() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        // A first launch expands and saves the list; with two served files the rows are 001.mp3,
        // 002.mp3 and Live.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), host.broadcasts(MANAGER));
        assertEquals(3, screen.getListView().getCount());
        assertEquals("001.mp3", Host.rowText(screen, 0, R.id.row_title));
        assertEquals("Live", Host.rowText(screen, 2, R.id.row_title));

        // a later launch within the day loads the saved playlist instead
        shadowOf(host.app).clearBroadcastIntents();
        audioHost.stop();
        audioHost = null;
        launch();
        assertEquals("PLAYLIST_LOADED", host.broadcasts(MANAGER).get(0));
        assertEquals(3, screen.getListView().getCount());
        assertEquals("002.mp3", Host.rowText(screen, 1, R.id.row_title));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void rotationKeepsTheListPosition() throws Exception {
        // With 30 served, the list is long enough to select row 12, and after rotation row 12 must
        // be the first visible row.
        audioHost = Host.serve(folder.getRoot(), 30, PORT);
        launch();
        screen.getListView().setSelection(12);
        host.deliver();
        screen = host.rotate(controller);
        assertEquals(12, screen.getListView().getFirstVisiblePosition());
    }

    @Test
    public void aboutShowsTheVersion() {
        launch();
        // The about option must open a dialog whose app_version view holds the expected version
        // string.
        host.option(screen, R.id.about);
        assertEquals("Version 4.5.0", Host.text(ShadowDialog.getLatestDialog(), R.id.app_version));
    }

    @Test
    @Config(qualifiers = "mcc902")
    public void emptyPlaylistOnNextAndPrevious() {
        // mcc902 yields no rows, so next and previous must leave the service Stopped with no
        // current item instead of throwing.
        launch();
        assertEquals(0, screen.getListView().getCount());
        host.click(screen, R.id.next);
        host.click(screen, R.id.prev);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertNull(service.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void noPlaylistWhenTheHostIsUnreachable() {
        // No server is started, so under mcc901 the playlist cannot load: it stays null, and next
        // answers with a toast.
        launch();
        assertNull(screen.playlist);
        host.click(screen, R.id.next);
        assertEquals("No playlist is loaded", ShadowToast.getTextOfLatestToast());
    }
}
