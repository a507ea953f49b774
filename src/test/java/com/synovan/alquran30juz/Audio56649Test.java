/*
 * Drives the Audio56649 screen through Host under Robolectric, checking the views, dialogs,
 * toasts, broadcasts and service state a user's actions lead to. The shipped list has two bundled
 * tracks; tests under the mcc901 qualifier instead start an AudioHost over a temporary folder,
 * whose files are followed by a live stream row. Each test builds a fresh Host, launches the
 * screen, and then taps rows, clicks buttons, picks option items or context-menu groups by id.
 * Relaunching or rotating replaces screen, so assertions after that read the new activity, while
 * AudioService and AudioCacheService are fetched from the Host and keep their state.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.SeekBar;

import audiohost.AudioHost;

import java.io.File;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio56649 as a user drives it, through the Host. Its shipped tracks are two assets; under
 * "mcc901" its playlist is one m3u list on the stand-in audio host (its files, then a live stream).
 */
@RunWith(RobolectricTestRunner.class)
public class Audio56649Test {

    // The port the mcc901 track arrays of this screen name
    private static final int PORT = 28649;
    /**
     * Prefix of the playlist manager's broadcast actions; host.broadcasts filters on it, and the
     * tests compare the bare suffixes.
     */
    private static final String MANAGER = "com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.";

    /**
     * Served directory for the AudioHost; files added to it later show up on the next refresh.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private AudioHost audioHost;
    private ActivityController<Audio56649> controller;
    private Audio56649 screen;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        // Only the mcc901 tests start an AudioHost; in the others the field is still null, since
        // each test method runs on a new instance.
        if (audioHost != null) {
            audioHost.stop();
        }
    }

    /**
     * Each call starts a new activity and makes it the screen the helpers act on.
     */
    private void launch() {
        controller = host.launch(Audio56649.class);
        screen = controller.get();
    }

    @Test
    public void launchShowsTitleRowsControlsAndBackground() {
        launch();
        assertEquals("Al Quran 30 Juz", screen.getTitle().toString());
        assertEquals(2, screen.getListView().getCount());
        assertEquals("Al-Balad", Host.rowText(screen, 0, R.id.row_title));
        assertEquals("The sun: fifteen verses.", Host.rowText(screen, 1, R.id.row_description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // The background is checked by resource id rather than by a bare non-null drawable.
        assertEquals(R.drawable.audio56649_background_image,
                Host.icon(screen, R.id.background_image));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void expandablePlaylistGoesThroughItsManagerAndRefreshExpandsAgain() throws Exception {
        // With one served file the list is 001.mp3 at row 0 and the live stream at row 1.
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        launch();
        // With nothing saved yet, the first launch reports not-loaded, then expanded, then saved,
        // in that order.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), host.broadcasts(MANAGER));
        assertEquals("001.mp3", Host.rowText(screen, 0, R.id.row_title));
        assertEquals("Live", Host.rowText(screen, 1, R.id.row_title));

        // Refresh expands what the host serves now
        Host.addAudioFile(folder.getRoot(), "002.mp3");
        // Dropping earlier broadcasts makes get(0) the refresh's own first broadcast.
        shadowOf(host.app).clearBroadcastIntents();
        host.option(screen, R.id.refresh);
        assertEquals("PLAYLIST_EXPANDED", host.broadcasts(MANAGER).get(0));
        // Two files plus the live row give 3 rows, and the new 002.mp3 lands at row 1, ahead of
        // Live.
        assertEquals(3, screen.getListView().getCount());
        assertEquals("002.mp3", Host.rowText(screen, 1, R.id.row_title));

        // a later launch within the day loads the saved playlist
        shadowOf(host.app).clearBroadcastIntents();
        launch();
        assertEquals("PLAYLIST_LOADED", host.broadcasts(MANAGER).get(0));
        assertEquals(3, screen.getListView().getCount());
    }

    @Test
    public void rowsAndButtonsDriveThePlayer() {
        launch();
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("091.wav", service.getCurrentItem().getUri());
        assertEquals("Ash-Shams", Host.text(screen, R.id.track_title));
        // The total time shows the track length formatted as minutes and seconds: 1:00 for this
        // track.
        assertEquals("1:00", Host.text(screen, R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        // prev from row 1 goes back to row 0's file, and next returns to row 1.
        host.click(screen, R.id.prev);
        assertEquals("090.wav", service.getCurrentItem().getUri());
        host.click(screen, R.id.next);
        assertEquals("091.wav", service.getCurrentItem().getUri());
        host.click(screen, R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        host.click(screen, R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void elapsedTimeFollowsDragSeeksResetRewindsAndPausedTimeBlinks() {
        launch();
        host.tapRow(screen, 0);
        AudioService service = host.service(AudioService.class);
        // 5.5 seconds of play show as 0:05, because the elapsed time counts whole seconds only.
        Host.idleFor(5500);
        assertEquals("0:05", Host.text(screen, R.id.time_current));

        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the bar's listener as if the user had moved it to 30. After delivery the service
        // is at 30 and the label reads 0:30.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        host.deliver();
        assertEquals(30, service.getPosition());
        assertEquals("0:30", Host.text(screen, R.id.time_current));

        // Group 18 of the row's context menu resets its position to 0.
        host.rowMenu(screen, 0, 18);
        assertEquals(0, service.getPosition());

        host.click(screen, R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        // While paused, the elapsed time toggles every 500 ms: hidden at once, shown after 500 ms,
        // hidden again after 1000 ms.
        assertEquals(View.INVISIBLE, time.getVisibility());
        Host.idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());
        Host.idleFor(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
    }

    @Test
    public void shuffleAndRepeatFromTheOptionsMenuReachTheService() {
        launch();
        host.option(screen, R.id.shuffle_mode_on);
        host.option(screen, R.id.repeat_mode_single);
        AudioService service = host.service(AudioService.class);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, Host.icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, Host.icon(screen, R.id.indicator_repeat));

        // the repeat box goes on from the stored mode
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws Exception {
        // The tags are attached to the asset path before launch, so the info dialog shows artist,
        // album and year from them.
        host.tags("Audio56649/090.wav", "Reciter", "Juz Amma", "2016");
        launch();
        host.longPressRow(screen, 0, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Al-Balad", Host.text(info, R.id.title_text));
        assertEquals("Reciter", Host.text(info, R.id.artist_text));
        assertEquals("Juz Amma", Host.text(info, R.id.album_text));
        assertEquals("2016", Host.text(info, R.id.year_text));
        assertEquals("The city: twenty verses.", Host.text(info, R.id.description_text));
    }

    @Test
    public void backingOutOfTheTrackInfoWaitShowsNoInfo() {
        launch();
        // the lookup is slow: it runs only after the user has backed out
        List<Runnable> lookups = new ArrayList<Runnable>();
        // Every AsyncTask is queued in lookups instead of running, so the info lookup waits until
        // the loop below.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        screen.getListView().showContextMenuForChild(Host.row(screen, 1));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = menu.getListView().getAdapter();
        // Clicks the context-menu entry whose group id is 6, the track info entry, which first
        // shows a waiting dialog.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getGroupId() == 6) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // The user backs out while the lookup is still queued; deliver runs the cancel handling
        // before the lookup starts.
        waiting.cancel();
        host.deliver();
        for (Runnable lookup : lookups) {
            lookup.run();
        }
        // After the late lookup finishes and its result is delivered, no info dialog may open: the
        // latest dialog is still the cancelled waiting one.
        host.deliver();
        assertFalse(waiting.isShowing());
        assertSame(waiting, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void aLiveStreamShowsItsStatusAndIsNoRingtone() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 1, PORT);
        // Of these numbers, 12, 30, 100, 9 and 128 come back in the status text as current, peak
        // and max listeners, unique listeners and bitrate.
        audioHost.setStatus(12, 1, 30, 100, 9, 128, "Surah Al-Mulk");
        launch();
        host.longPressRow(screen, 1, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The platform line separator joins the lines, so the expected text matches on any OS.
        String br = System.getProperty("line.separator");
        assertEquals("Live" + br + br + "Surah Al-Mulk", Host.text(info, R.id.title_text));
        assertEquals("The stream is online" + br + "Current listeners: 12 (9 unique)" + br + "Peak listeners: 30"
                + br + "Max listeners: 100" + br + "Bitrate: 128 kbps", Host.text(info, R.id.shoutcast_text));
        assertEquals("The recitations on the audio host", Host.text(info, R.id.description_text));

        // Group 2 sets the notification sound. For the live row it only shows a toast, and no
        // notification URI gets stored.
        host.longPressRow(screen, 1, 2);
        assertEquals("A live stream can't be set as notification sound", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void setAsNotificationSoundReachesSetRingtoneService() {
        launch();
        host.longPressRow(screen, 1, 2);
        // On a bundled track group 2 does store a notification URI. The last broadcast sent
        // confirms that SetRingtoneService set it.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
        List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
        assertEquals("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void shareSendsListeningToText() {
        launch();
        // Group 4 shares the long-pressed row; the share option item shares the track that is
        // playing.
        host.longPressRow(screen, 1, 4);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Ash-Shams", sent.getStringExtra(Intent.EXTRA_TEXT));

        host.tapRow(screen, 0);
        host.option(screen, R.id.share);
        assertEquals("Listening to Al-Balad", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void downloadsShowOnTheRowsPlayFromTheFileAndCanBeDeleted() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        AudioCacheService cache = host.service(AudioCacheService.class);
        AudioService player = host.service(AudioService.class);
        // Group 12 downloads row 0 without playing it. Tapping the row afterwards must hand the
        // player the cached file path rather than the remote URL.
        host.rowMenu(screen, 0, 12);
        assertEquals("Downloaded", Host.rowText(screen, 0, R.id.row_cache_state));
        String file = cache.getPath(screen.playlist.getItemUri(0));
        host.tapRow(screen, 0);
        assertEquals(DataSource.toDataSource(file), host.played.get(host.played.size() - 1));

        // download and play: the file plays once it is there
        host.rowMenu(screen, 1, 11);
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
        assertEquals(DataSource.toDataSource(cache.getPath(screen.playlist.getItemUri(1))), host.played.get(host.played.size() - 1));
        assertEquals(PlaybackState.Playing, player.getState());

        // Group 19 deletes row 0's download: its label goes away and so does its file on disk.
        host.rowMenu(screen, 0, 19);
        assertNull(Host.rowText(screen, 0, R.id.row_cache_state));
        assertFalse(new File(file).exists());
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void comingBackDropsADownloadWhoseFileIsGone() throws Exception {
        audioHost = Host.serve(folder.getRoot(), 2, PORT);
        launch();
        // Both rows are cached before the test leaves the screen.
        host.rowMenu(screen, 0, 12);
        host.rowMenu(screen, 1, 12);
        // Only row 0's file is removed while the activity is away, so on return only row 0 loses
        // its Downloaded label.
        host.comeBackWithoutFile(controller, screen.playlist.getItemUri(0));
        assertNull(Host.rowText(screen, 0, R.id.row_cache_state));
        assertEquals("Downloaded", Host.rowText(screen, 1, R.id.row_cache_state));
    }

    @Test
    public void optionsMenuStopsGoesToCurrentShowsAboutAndGoesUp() {
        launch();
        host.tapRow(screen, 0);
        host.option(screen, R.id.stop);
        assertEquals(PlaybackState.Stopped, host.service(AudioService.class).getState());
        host.option(screen, R.id.goto_current_track);
        // After stop there is no current track, so going to it only shows a toast.
        assertEquals("There is no current track to go to", ShadowToast.getTextOfLatestToast());
        host.option(screen, R.id.about);
        assertEquals("Version 4.5.0", Host.text(ShadowDialog.getLatestDialog(), R.id.app_version));
        // Selecting the home item as the action bar's up button finishes the activity.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void rotationKeepsListPositionTrackInfoStatusAndTheBlink() throws Exception {
        // Thirty served files make the list long enough to scroll to position 12.
        audioHost = Host.serve(folder.getRoot(), 30, PORT);
        launch();
        host.tapRow(screen, 1);
        host.click(screen, R.id.pause);
        host.longPressRow(screen, 0, 6);
        screen.getListView().setSelection(12);
        // Delivers pending work so the selection has taken effect before the screen is recreated.
        host.deliver();

        screen = host.rotate(controller);
        // The recreated screen restores the scroll position, the paused track at row 1, and the
        // info dialog opened for row 0.
        assertEquals(12, screen.getListView().getFirstVisiblePosition());
        assertEquals("002.mp3", Host.text(screen, R.id.track_title));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("001.mp3", Host.text(info, R.id.title_text));
        // still paused: the new screen's elapsed time blinks
        View time = screen.findViewById(R.id.time_current);
        int shown = time.getVisibility();
        Host.idleFor(500);
        // Comparing against the current state rather than a fixed value checks the blink whatever
        // phase the new screen starts in.
        assertTrue(time.getVisibility() != shown);
    }
}
