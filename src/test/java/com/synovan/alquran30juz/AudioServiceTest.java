/*
 * Tests AudioService's playback control with the Audio56072 playlist built from its resource
 * arrays. setUp binds a real AudioCacheService and makes the decoder report 3000 ms for every
 * source while recording each one in sources. Tests send action intents with an optional track
 * index and read, in order, the STATE_CHANGED states and now-playing texts broadcast through
 * states. Time moves only through idle, so a track ends exactly when a test lets 3000 ms pass.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService as the screens drive it: a playlist handed over, then action intents. The device's
 * decoder says every source holds a 3 second track; AudioCacheService is bound as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private Application app;
    private AudioCacheService cache;
    private AudioService service;
    private Playlist playlist;
    /**
     * Every source the player opened, in order; the last element is the one opened most recently.
     */
    private final List<DataSource> sources = new ArrayList<DataSource>();
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppInitializer.onCreate(app);
        Intent bind = new Intent(app, AudioCacheService.class);
        cache = Robolectric.buildService(AudioCacheService.class, bind).create().get();
        // Binds to AudioCacheService are answered with this cache's binder, so the service and the
        // test share one cache.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.onBind(bind));
        // Set before the service is built, so every player it makes uses this decoder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new MediaInfo(3000, 0);
        });
        service = Robolectric.buildService(AudioService.class).create().get();
        playlist = new PlaylistBuilder(app).setId("Audio56072/playlist_435917_471643_56072")
                .setTracks(app, R.array.Audio56072_track_files, R.array.Audio56072_track_titles,
                        R.array.Audio56072_track_descriptions, R.array.Audio56072_track_types)
                .setOwner("com.synovan.alquran30juz.Audio56072").build();
        service.setPlaylist(playlist);
        // idle(0) runs the work refresh posted, so the playlist is loaded before a test sends its
        // first action.
        service.refresh();
        idle(0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        // Without the extra, the action applies to the current track.
        if (trackIndex >= 0) {
            intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", trackIndex);
        }
        service.onStartCommand(intent, 0, ++startId);
        // Runs only what is due now, so a 3000 ms track end never fires inside send.
        idle(0);
    }

    /** The STATE_CHANGED states and the last now-playing text broadcast since the last call. */
    private List<String> states() {
        List<String> states = new ArrayList<String>();
        // Both kinds go into one list in broadcast order; clearing makes each call return only
        // what came after the previous one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.synovan.alquran30juz.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                states.add(intent.getStringExtra("com.synovan.alquran30juz.extra.STATE"));
            } else if ("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intent.getAction())) {
                states.add(intent.getStringExtra("com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT"));
            }
        }
        shadowOf(app).clearBroadcastIntents();
        return states;
    }

    @Test
    public void playActionPlaysTheAssetAndReportsIt() {
        send(service.getPlayAction(), 1);
        // The title is broadcast between Preparing and Playing.
        assertEquals(Arrays.asList("Preparing", playlist.getItem(1).getTitle(), "Playing"), states());
        assertEquals(1, playlist.getCurrentIndex());
        // Duration is in seconds: 3000 ms gives 3.
        assertEquals(3, service.getDuration());
        assertEquals(playlist.getItem(1).getTitle(), service.getNowPlayingText());
        assertFalse(service.isStreaming());
    }

    @Test
    public void pauseNextPreviousAndTrackEndsFollowTheRepeatMode() {
        send(service.getPlayAction(), 2);
        send(service.getPauseAction(), -1);
        send(service.getPlayAction(), -1);
        // play resumes the paused track without preparing it again
        assertEquals(Arrays.asList("Preparing", playlist.getItem(2).getTitle(), "Playing", "Paused", "Playing"),
                states());

        // With repeat off, next on the last of the three tracks stops playback and leaves the
        // index at 2.
        send(service.getNextAction(), -1);
        assertEquals(Arrays.asList("Stopped"), states());
        assertEquals(2, playlist.getCurrentIndex());

        // ALL_TRACKS wraps both ways: next from 2 goes to 0, previous from 0 back to 2, and
        // playback continues.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getNextAction(), -1);
        assertEquals(0, playlist.getCurrentIndex());
        send(service.getPreviousAction(), -1);
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // Drains older broadcasts so only the track end's are checked.
        states();
        // After 3000 ms the track ends; ONE_TRACK prepares the same index again.
        idle(3000);
        assertEquals(Arrays.asList("Preparing", playlist.getItem(2).getTitle(), "Playing"), states());
        assertEquals(2, playlist.getCurrentIndex());

        service.setRepeatMode(RepeatMode.OFF);
        // With repeat off, the end of the last track stops playback.
        idle(3000);
        assertEquals(Arrays.asList("Stopped"), states());
    }

    @Test
    public void aDownloadedFileIsPlayedInsteadOfTheStream() throws Exception {
        String url = "http://audio.invalid/juz/001.mp3";
        String other = "http://audio.invalid/juz/002.mp3";
        // Only url's entry is complete, with an empty file at the path the cache itself creates.
        File file = new File(cache.createPath(url));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        cache.setPath(url, file.getPath());
        cache.setCompleted(url, true);
        service.setPlaylist(new PlaylistExpander("Audio56072/remote", "Remote").withTracks(
                new String[] {url, other}, new String[] {"One", "Two"}, new String[] {"", ""},
                new String[] {"url", "url"}).expand());

        // Track 0 plays from the cached file and is not streaming; track 1 has no entry, so its
        // URL goes to the player and it streams.
        send(service.getPlayAction(), 0);
        assertEquals(DataSource.toDataSource(file.getPath()), sources.get(sources.size() - 1));
        assertFalse(service.isStreaming());
        send(service.getPlayAction(), 1);
        assertEquals(DataSource.toDataSource(other), sources.get(sources.size() - 1));
        assertTrue(service.isStreaming());
        assertTrue(service.isPlaying());
    }
}
