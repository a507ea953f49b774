/*
 * Drives the Audio56074 screen through Host the way a user would, then checks what the list,
 * controls, menus and dialogs show and what AudioService and AudioCacheService hold. Each test
 * gets a new Host in setUp and starts the screen with launch. launch keeps the ActivityController
 * for rotation or a return and keeps the activity for assertions. Tests under the mcc974 resource
 * qualifier first serve files from the temporary folder on PORT, and tearDown stops that server.
 * Rows count from 0, and row-menu entries are picked by index, with the assertions fixing which
 * effect each index must have.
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
import android.view.View;
import android.widget.ImageView;

import audiohost.AudioHost;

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
 * Audio56074 as a user drives it, through the Host. Its shipped tracks are two assets; under
 * "mcc974" its playlist is one m3u list on the stand-in audio host.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56074Test {

    // The port the mcc974 track arrays name
    private static final int PORT = 28974;
    /**
     * Prefix of the playlist manager's broadcast actions. host.broadcasts(MANAGER) gives the sent
     * ones by the part after this prefix, in the order they went out.
     */
    private static final String MANAGER = "com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.";

    /**
     * A fresh directory for each test; its root is what Host.serve offers, and Host.addAudioFile
     * can add to it mid-test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    /**
     * Set only by tests that serve, and null otherwise, which is what the check in tearDown relies
     * on.
     */
    private AudioHost audioHost;
    private ActivityController<Audio56074> controller;
    private Audio56074 screen;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        // Stopping here after every serving test lets the next test serve on the same PORT again.
        if (audioHost != null) {
            audioHost.stop();
        }
    }

    /**
     * Replaces both controller and screen, so after a second call any earlier reference points at
     * the old activity.
     */
    private void launch() {
        controller = host.launch(Audio56074.class);
        screen = controller.get();
    }

    @Test
    public void launchShowsItsTracksControlsAndBackground() {
        launch();
        assertEquals("Al Quran 30 Juz", screen.getTitle().toString());
        // Without a qualifier the list holds just the two shipped asset tracks.
        assertEquals(2, screen.getListView().getCount());
        assertEquals("At-Takwir", Host.rowText(screen, 0, R.id.row_title));
        assertEquals("The cleaving: nineteen verses.", Host.rowText(screen, 1, R.id.row_description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void tappedTrackPlaysAndTheSeekBarFollowsAndSeeks() {
        launch();
        // Tapping row 1 starts the second asset, 082.wav; its total of 1:00 makes it a 60-second
        // track.
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("082.wav", service.getCurrentItem().getUri());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("Al-Infitar", Host.text(screen, R.id.track_title));
        assertEquals("1:00", Host.text(screen, R.id.time_total));

        // 3.5 seconds of playback read as progress 3 and label 0:03: the bar counts whole seconds,
        // so the half second does not show.
        Host.idleFor(3500);
        assertEquals(3, screen.seekBar.getProgress());
        assertEquals("0:03", Host.text(screen, R.id.time_current));

        // the user drags the thumb to half a minute
        shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 30, true);
        // fromUser true makes the call look like a drag rather than an update from code; after
        // host.deliver() both the service position and the label must be at 30 seconds, shown as
        // 0:30.
        host.deliver();
        assertEquals(30, service.getPosition());
        assertEquals("0:30", Host.text(screen, R.id.time_current));
    }

    @Test
    public void pausedTimeBlinksUntilPlayingOrStopped() {
        launch();
        host.tapRow(screen, 0);
        // While playing, the elapsed time is steady; only the pause click below starts the blink.
        assertFalse(Host.timeBlinks(screen));
        host.click(screen, R.id.pause);
        assertTrue(Host.timeBlinks(screen));
        host.click(screen, R.id.play);
        assertEquals(PlaybackState.Playing, host.service(AudioService.class).getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        assertFalse(Host.timeBlinks(screen));

        host.click(screen, R.id.pause);
        // Stopping from the paused state must end the blink, reset the time to 0:00 and leave the
        // view visible rather than stuck in its hidden phase.
        host.option(screen, R.id.stop);
        assertEquals(PlaybackState.Stopped, host.service(AudioService.class).getState());
        assertEquals("0:00", Host.text(screen, R.id.time_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        assertFalse(Host.timeBlinks(screen));
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreSetShownAndStored() {
        launch();
        // Shuffle on and single-track repeat are picked from the options menu; the repeat
        // indicator must switch to the repeat-one icon.
        host.option(screen, R.id.shuffle_mode_on);
        host.option(screen, R.id.repeat_mode_single);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, Host.icon(screen, R.id.indicator_repeat));
        // A second launch reads both modes back, so they outlast the screen that set them.
        Audio56074 later = host.launch(Audio56074.class).get();
        assertEquals(PlaylistMode.SHUFFLE, later.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, later.getRepeatMode());
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTagsAndSurvivesRotation() throws Exception {
        // Tags are registered for the first asset before launch so the info dialog has an artist,
        // album and year to show.
        host.tags("Audio56074/081.wav", "Reciter", "Juz Amma", "2015");
        launch();
        // Long-press row 0 and choose entry 6, which must open the track-info dialog for
        // At-Takwir.
        host.longPressRow(screen, 0, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("At-Takwir", Host.text(info, R.id.title_text));
        assertEquals("Reciter", Host.text(info, R.id.artist_text));
        assertEquals("2015", Host.text(info, R.id.year_text));
        assertEquals("The overthrowing: twenty-nine verses.", Host.text(info, R.id.description_text));

        // After rotation the latest dialog must still be showing, and it must still carry the
        // tags, checked here through the album.
        screen = host.rotate(controller);
        info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Juz Amma", Host.text(info, R.id.album_text));
    }

    @Test
    @Config(qualifiers = "mcc974")
    public void trackInfoOfTheLiveStreamShowsItsStatus() throws Exception {
        // One served file gives the rows 001.mp3 and then Live at index 1.
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        // Going by the expected text: 12 current and 9 unique listeners, a peak of 20, a maximum
        // of 100, 128 kbps and the title Surah Yasin.
        audioHost.setStatus(12, 1, 20, 100, 9, 128, "Surah Yasin");
        launch();
        assertEquals("Live", Host.rowText(screen, 1, R.id.row_title));
        host.longPressRow(screen, 1, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        // The expected strings use the platform line separator; the title field is Live, a blank
        // line, then the stream's current title.
        String line = System.getProperty("line.separator");
        assertEquals("Live" + line + line + "Surah Yasin", Host.text(info, R.id.title_text));
        assertEquals("The stream is online" + line + "Current listeners: 12 (9 unique)" + line + "Peak listeners: 20"
                + line + "Max listeners: 100" + line + "Bitrate: 128 kbps", Host.text(info, R.id.shoutcast_text));
    }

    @Test
    public void setAsNotificationSoundReachesSetRingtoneService() {
        launch();
        // Entry 2 on row 1 must set the default notification sound, and the last broadcast sent
        // must be RINGTONE_SET.
        host.longPressRow(screen, 1, 2);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
        List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
        assertEquals("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void shareSendsListeningToText() {
        launch();
        // Entry 4 shares the long-pressed row's title, Al-Infitar.
        host.longPressRow(screen, 1, 4);
        assertEquals("Listening to Al-Infitar", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        host.tapRow(screen, 0);
        // The share option uses the playing track instead, which is At-Takwir after tapping row 0.
        host.option(screen, R.id.share);
        assertEquals("Listening to At-Takwir", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "mcc974")
    public void downloadsShowPlayAndStayInTheScreensOwnCacheFile() throws Exception {
        // Two served files give three rows: 001.mp3, 002.mp3 and the Live row.
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Entry 12 downloads row 1 and labels it Downloaded; entry 11 on row 0 below also starts
        // playback.
        host.rowMenu(screen, 1, 12);
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
        host.rowMenu(screen, 0, 11);
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        // The player's last data source must be the cached file's path from getPath, not the
        // remote URI.
        assertEquals(DataSource.toDataSource(cache.getPath(screen.playlist.getItemUri(0))), host.played.get(host.played.size() - 1));
        assertEquals(PlaybackState.Playing, host.service(AudioService.class).getState());

        // another screen switches the cache to its own file; coming back loads this screen's again
        host.launch(Audio56072.class);
        // Leaving for Audio56072 must leave this screen's cache state in Audio56074_cache.dat, and
        // the relaunch reads it back so row 1 is still Downloaded.
        assertTrue(host.app.getFileStreamPath("Audio56074_cache.dat").exists());
        launch();
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
    }

    @Test
    @Config(qualifiers = "mcc974")
    public void comingBackDropsADownloadWhoseFileIsGone() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        host.rowMenu(screen, 0, 12);
        host.rowMenu(screen, 1, 12);
        // Both served rows are downloaded, then the screen returns with row 1's cached file gone;
        // only that row loses its label, and null means no cache label is shown.
        host.comeBackWithoutFile(controller, screen.playlist.getItemUri(1));
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
    }

    @Test
    @Config(qualifiers = "mcc974")
    public void expandablePlaylistIsExpandedSavedAndRefreshedFromTheMenu() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        // A first launch finds no saved playlist, expands the m3u list and saves it, in that
        // order.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), host.broadcasts(MANAGER));
        assertEquals(3, screen.getListView().getCount());
        assertEquals("002.mp3", Host.rowText(screen, 1, R.id.row_title));

        // After 003.mp3 is added, refresh rebuilds the list from the server: four rows, with the
        // new file at index 2, ahead of the Live row.
        Host.addAudioFile(folder.getRoot(), "003.mp3");
        host.option(screen, R.id.refresh);
        assertEquals(4, screen.getListView().getCount());
        assertEquals("003.mp3", Host.rowText(screen, 2, R.id.row_title));
    }

    @Test
    @Config(qualifiers = "mcc974")
    public void aScreenOpenedLaterLoadsThePlaylistAndBlinksThePausedTime() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        launch();
        host.tapRow(screen, 0);
        host.click(screen, R.id.pause);
        // Clearing first leaves only the later screen's broadcasts; its first is PLAYLIST_LOADED,
        // so the saved list is read rather than expanded again.
        shadowOf(host.app).clearBroadcastIntents();
        Audio56074 later = host.launch(Audio56074.class).get();
        assertEquals("PLAYLIST_LOADED", host.broadcasts(MANAGER).get(0));
        // The new screen takes the paused track's title and the blinking time from the service it
        // binds to.
        assertEquals("001.mp3", Host.text(later, R.id.track_title));
        assertTrue(Host.timeBlinks(later));
    }
}
