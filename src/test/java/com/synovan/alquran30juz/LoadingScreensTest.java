/*
 * Launches each playlist-loading screen against an AudioHost serving files on that screen's port,
 * then checks its behaviour while or after the playlist loads. One test rotates the screen while
 * row 0's track info loads and requires the info dialog to still show the bundled track. The other
 * taps row 2, adds a file to the served folder, refreshes through the options menu and requires
 * the service to still be playing 002.mp3. Each host is stopped in a finally block before the next
 * screen starts its own.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ListActivity;

import java.io.File;

import audiohost.AudioHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens that load their playlist through their manager: under "mcc903" each playlist is a
 * bundled track, then an m3u list on the stand-in audio host at the port below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc903")
public class LoadingScreensTest {

    /**
     * Each row pairs a screen class with the port its list is served on. Audio56070 and Audio56072
     * share 28907, which works because each host is stopped before the next one is started.
     */
    private static final Object[][] SCREENS = {
            {Audio56070.class, 28907}, {Audio56072.class, 28907}, {Audio56074.class, 28974},
            {Audio56075.class, 28975}, {Audio56076.class, 28976}, {Audio56077.class, 28977},
            {Audio56649.class, 28649}, {Audio56698.class, 28698},
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trackInfoOfABundledTrackSurvivesRotationWhileThePlaylistLoads() throws Exception {
        Host host = new Host();
        for (Object[] screen : SCREENS) {
            // A fresh folder per screen keeps the files served for one screen out of the next.
            AudioHost audioHost = Host.serve(folder.newFolder(), 1, (Integer) screen[1]);
            try {
                host.rotateWhileTrackInfoLoads(host.launch(((Class<?>) screen[0]).asSubclass(ListActivity.class)), 0);
                Dialog info = ShadowDialog.getLatestDialog();
                assertTrue(info.isShowing());
                // The screen's class name is the failure message, so a failure inside the loop
                // names the screen it happened on.
                assertEquals(((Class<?>) screen[0]).getName(), "Bundled", Host.text(info, R.id.title_text));
            } finally {
                audioHost.stop();
            }
        }
    }

    @Test
    public void theTrackPlayingKeepsItsPlaceWhenARefreshAddsARowAboveIt() throws Exception {
        Host host = new Host();
        for (Object[] screen : SCREENS) {
            if (screen[0] == Audio56075.class || screen[0] == Audio56076.class) {
                continue; // no options menu, so no Refresh
            }
            File files = folder.newFolder();
            AudioHost audioHost = Host.serve(files, 2, (Integer) screen[1]);
            try {
                ListActivity shown = host.launch(((Class<?>) screen[0]).asSubclass(ListActivity.class)).get();
                host.tapRow(shown, 2);
                Host.addAudioFile(files, "000.mp3");
                host.option(shown, R.id.refresh);
                Playlist playing = host.service(AudioService.class).getPlaylist();
                // The title is looked up through the current index, so the check passes only if
                // that index followed the playing item when the refresh changed the rows.
                assertEquals(((Class<?>) screen[0]).getName(), "002.mp3", playing.getItem(playing.getCurrentIndex()).getTitle());
            } finally {
                audioHost.stop();
            }
        }
    }
}
