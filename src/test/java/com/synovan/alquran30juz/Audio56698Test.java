/*
 * Drives the Audio56698 list screen through Host the way a user would, then checks the views,
 * dialogs and service state that result. Each test launches the screen with its service binds
 * answered, then taps rows and controls, picks option items or opens context and row menus. Every
 * Host action ends in Host.deliver, which runs the main looper and hands started intents to their
 * services, so an assertion right after an action sees its full effect. Under the mcc901 qualifier
 * the playlist is fetched from an AudioHost serving a temporary folder on PORT, and tearDown stops
 * that server when a test started one. Time passes only through Host.idleFor, so seek-bar progress
 * and blink phases are checked at exact moments.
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
import android.view.Window;
import android.widget.SeekBar;

import audiohost.AudioHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio56698 as a user drives it, through the Host. Its shipped tracks are three assets; under
 * "mcc901" its playlist is one m3u list on the stand-in audio host (its files and a live stream).
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56698Test {

    // The port the mcc901 track arrays of Audio56698 name
    private static final int PORT = 28698;

    /**
     * A fresh folder for each test holds the files the served playlist lists, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Made anew before each test, so the services it created and the sources recorded in its
     * played list never carry over between tests.
     */
    private Host host;
    /**
     * Null unless a test serves files; tearDown checks it, and a test that stops the server itself
     * sets it back to null so it is not stopped twice.
     */
    private AudioHost audioHost;
    /**
     * Kept so a test can pause, stop, restart or rotate the same screen; each launch replaces it.
     */
    private ActivityController<Audio56698> controller;
    private Audio56698 screen;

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
        // Host answers the cache and audio binds before the screen is set up and delivers what it
        // starts; views fetched from an earlier screen belong to the old instance, so tests look
        // them up again after a launch.
        controller = host.launch(Audio56698.class);
        screen = controller.get();
    }

    // The user drags the seek bar's thumb to that second
    private void drag(int seconds) {
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        seekBar.setProgress(seconds);
        // A call to setProgress from code reports fromUser as false, so the listener is called by
        // hand with true to make the change arrive as the user's drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, seconds, true);
        // Runs the resulting seek through the service before the caller asserts on position or
        // time text.
        host.deliver();
    }

    @Test
    public void launchShowsItsTracksControlsAndOwnBackground() {
        launch();
        assertEquals("Al Quran 30 Juz", screen.getTitle().toString());
        // The expected rows come from the same string arrays the screen reads, so the check holds
        // for any track count: row i must show title i and description i.
        String[] titles = screen.getResources().getStringArray(R.array.Audio56698_track_titles);
        String[] descriptions = screen.getResources().getStringArray(R.array.Audio56698_track_descriptions);
        assertEquals(titles.length, screen.getListView().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], Host.rowText(screen, i, R.id.row_title));
            assertEquals(descriptions[i], Host.rowText(screen, i, R.id.row_description));
        }
        // Before anything plays, the play control is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(R.drawable.audio56698_background_image,
                Host.icon(screen, R.id.background_image));
    }

    @Test
    public void theSeekBarFollowsPlaybackAndDraggingSeeks() {
        launch();
        host.tapRow(screen, 1);
        // Host's decoder gives every track 60000 ms, so the bar's max is 60; after 3500 ms the
        // progress is 3 and the label reads 0:03, so partial seconds are dropped, not rounded.
        Host.idleFor(3500);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(60, seekBar.getMax());
        assertEquals("1:00", Host.text(screen, R.id.time_total));
        assertEquals(3, seekBar.getProgress());
        assertEquals("0:03", Host.text(screen, R.id.time_current));

        // The drag moves the service to 30, in the same second units as the bar, and the
        // elapsed-time label follows at once.
        drag(30);
        assertEquals(30, host.service(AudioService.class).getPosition());
        assertEquals("0:30", Host.text(screen, R.id.time_current));
    }

    @Test
    public void pausedTimeBlinksAlsoOnTheScreenOpenedAgain() {
        launch();
        host.tapRow(screen, 0);
        host.click(screen, R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        // Once paused, the elapsed time blinks: hidden 100 ms after the pause, shown again 500 ms
        // later.
        Host.idleFor(100);
        assertEquals(View.INVISIBLE, time.getVisibility());
        Host.idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        // The service stays paused while the screen is stopped; a newly launched screen must pick
        // up the paused state and blink on the same schedule.
        controller.pause().stop();
        launch();
        time = screen.findViewById(R.id.time_current);
        Host.idleFor(100);
        assertEquals(View.INVISIBLE, time.getVisibility());
        Host.idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void nextOnlyMovesTheCurrentRowWhileAnotherScreenPlays() {
        // Another screen starts its row 0 first, so the service holds that screen's playlist when
        // this one opens.
        Audio56072 other = host.launch(Audio56072.class).get();
        host.tapRow(other, 0);
        launch();
        // While the other screen's track plays, two taps on next only move this screen's
        // current-row marker, to row 1; the service keeps playing 078.wav.
        host.click(screen, R.id.next);
        host.click(screen, R.id.next);
        assertEquals(View.VISIBLE, Host.row(screen, 1).findViewById(R.id.row_current_marker).getVisibility());
        AudioService service = host.service(AudioService.class);
        assertEquals("078.wav", service.getCurrentItem().getUri());

        // Tapping play hands this screen's playlist to the service, and next then plays the
        // following track with the state still Playing.
        host.click(screen, R.id.play);
        host.click(screen, R.id.next);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("094.wav", service.getCurrentItem().getUri());
        assertEquals("Ash-Sharh", Host.text(screen, R.id.track_title));
    }

    @Test
    public void optionsMenuSetsShuffleAndRepeatOne() {
        launch();
        // Both items are picked through the options panel; the service's modes and both indicator
        // icons must change.
        host.option(screen, R.id.shuffle_mode_on);
        host.option(screen, R.id.repeat_mode_single);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, Host.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, Host.icon(screen, R.id.indicator_repeat));
        // A screen launched afterwards reads the shuffle mode back, so the mode outlives the
        // screen that set it.
        assertEquals(PlaylistMode.SHUFFLE, host.launch(Audio56698.class).get().getPlaylistMode());
    }

    @Test
    public void trackInfoDialogSurvivesRotation() throws Exception {
        // The tags given for this screen's asset 093.wav are what the decoder reports for row 1.
        host.tags("Audio56698/093.wav", "Reciter", "Juz Amma", "2016");
        launch();
        host.longPressRow(screen, 1, 6);
        assertEquals("Reciter", Host.text(ShadowDialog.getLatestDialog(), R.id.artist_text));

        // rotate re-creates the screen in landscape; the dialog found afterwards must still be
        // showing with every field filled, the title and description coming from the row's arrays.
        screen = host.rotate(controller);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Ad-Duha", Host.text(info, R.id.title_text));
        assertEquals("Reciter", Host.text(info, R.id.artist_text));
        assertEquals("Juz Amma", Host.text(info, R.id.album_text));
        assertEquals("2016", Host.text(info, R.id.year_text));
        assertEquals("The morning hours: eleven verses.", Host.text(info, R.id.description_text));
    }

    @Test
    @Config(qualifiers = "mcc902")
    public void trackInfoOfAMissingAssetShowsTitleAndDescriptionOnly() {
        // Under mcc902, row 0 names a file that no asset holds; its info dialog still opens with
        // the arrays' title and description while the artist view is gone.
        launch();
        host.longPressRow(screen, 0, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Missing", Host.text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        assertEquals("A track whose file is gone", Host.text(info, R.id.description_text));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void trackInfoOfTheLiveStreamShowsItsStatusLine() throws Exception {
        // One file is served; the m3u list also names a live stream, shown as row 1.
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        // The status set on the server here is what the dialog's status lines must report.
        audioHost.setStatus(12, 1, 30, 100, 9, 128, "Surah Yasin");
        launch();
        assertEquals("Live", Host.rowText(screen, 1, R.id.row_title));
        host.longPressRow(screen, 1, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The dialog joins lines with the platform line separator, so the expected text is built
        // from it instead of a fixed newline.
        String nl = System.getProperty("line.separator");
        assertEquals("Live" + nl + nl + "Surah Yasin", Host.text(info, R.id.title_text));
        assertEquals("The stream is online" + nl + "Current listeners: 12 (9 unique)" + nl + "Peak listeners: 30"
                + nl + "Max listeners: 100" + nl + "Bitrate: 128 kbps", Host.text(info, R.id.shoutcast_text));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void refreshExpandsTheListAgainAndALaterLaunchLoadsIt() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        launch();
        // One served file plus the live stream give two rows.
        assertEquals(2, screen.getListView().getCount());
        // A file added after launch appears only after refresh, as row 1 ahead of Live, for three
        // rows in all.
        Host.addAudioFile(folder.getRoot(), "002.mp3");
        host.option(screen, R.id.refresh);
        assertEquals(3, screen.getListView().getCount());
        assertEquals("002.mp3", Host.rowText(screen, 1, R.id.row_title));

        // With the server stopped, a later launch still lists three rows with Live last, so it
        // loads the list that refresh expanded without fetching it again.
        controller.pause().stop();
        audioHost.stop();
        audioHost = null;
        launch();
        assertEquals(3, screen.getListView().getCount());
        assertEquals("Live", Host.rowText(screen, 2, R.id.row_title));
    }

    @Test
    public void setAsRingtoneReachesSetRingtoneService() {
        launch();
        // Picking the row's context item of group 1 must leave a default ringtone URI set in the
        // system settings.
        host.longPressRow(screen, 2, 1);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareNamesTheRowThenThePlayingTrack() {
        launch();
        // Shared from row 1's context menu, the text names that row; after row 2 is tapped and
        // plays, the share option names the playing track instead.
        host.longPressRow(screen, 1, 4);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Ad-Duha", sent.getStringExtra(Intent.EXTRA_TEXT));

        host.tapRow(screen, 2);
        host.option(screen, R.id.share);
        assertEquals("Listening to Ash-Sharh", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void downloadAndPlayThenDelete() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        launch();
        // The row-menu item of group 11 downloads row 0 and plays it: the row shows Downloaded,
        // the latest source the player got is the cached file's path rather than the URL, and the
        // service is Playing.
        host.rowMenu(screen, 0, 11);
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        String file = host.service(AudioCacheService.class).getPath(screen.playlist.getItemUri(0));
        assertEquals(DataSource.toDataSource(file), host.played.get(host.played.size() - 1));
        assertEquals(PlaybackState.Playing, host.service(AudioService.class).getState());

        // The item of group 19 removes the download: the cache-state view is hidden, so rowText
        // returns null, and the file is gone.
        host.rowMenu(screen, 0, 19);
        assertNull(Host.rowText(screen, 0, R.id.row_cache_state));
        assertFalse(new File(file).exists());
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void comingBackDropsADownloadWhoseFileIsGone() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        // Two files are served and both rows are downloaded through the item of group 12.
        host.rowMenu(screen, 0, 12);
        host.rowMenu(screen, 1, 12);
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
        // The screen is stopped, row 1's cached file is deleted, and the screen resumes; only row
        // 1 must lose its Downloaded state, so each row is checked against its own file.
        host.comeBackWithoutFile(controller, screen.playlist.getItemUri(1));
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        assertNull(Host.rowText(screen, 1, R.id.row_cache_state));
    }

    @Test
    public void rowMenuRewindsPausesAndStopsThePlayingTrack() {
        launch();
        host.tapRow(screen, 0);
        // Row 0 plays and is dragged to 40 s, so the rewind below has a position to undo.
        drag(40);
        // Group 18 rewinds to 0, group 16 pauses and group 17 stops, each checked on the service.
        host.rowMenu(screen, 0, 18);
        AudioService service = host.service(AudioService.class);
        assertEquals(0, service.getPosition());
        assertEquals("0:00", Host.text(screen, R.id.time_current));
        host.rowMenu(screen, 0, 16);
        assertEquals(PlaybackState.Paused, service.getState());
        host.rowMenu(screen, 0, 17);
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void stopOptionStopsPlaybackAndUpClosesTheScreen() {
        launch();
        host.tapRow(screen, 0);
        // After stop the service is Stopped and the play control is shown again.
        host.option(screen, R.id.stop);
        assertEquals(PlaybackState.Stopped, host.service(AudioService.class).getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        // The home item is sent straight to onMenuItemSelected, as the window does for the up
        // button, and must finish the screen.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }
}
