/*
 * Runs the two track-info tasks against an in-process HTTP audio host backed by a temporary
 * folder, and checks what their listeners receive. Each test executes a task, waits for its
 * background work, and then drains the Robolectric main looper so that the listener callback has
 * run before the assertions. The listeners store the last result and count callbacks, so a test
 * can tell a null result from a missing callback.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import audiohost.AudioHost;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The track-info tasks as the info dialog runs them: executed, then their listener on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioHost host;
    private StreamMetadata metadata;
    private TrackInfo trackInfo;
    /**
     * Callbacks from both listeners within one test; the second test expects 1 after the first
     * task and 2 after the second.
     */
    private int deliveries;

    private final MetadataListener metadataListener = new MetadataListener() {
        @Override
        public void onMetadataLoaded(StreamMetadata result) {
            metadata = result;
            deliveries++;
        }
    };

    private final TrackInfoListener trackInfoListener = new TrackInfoListener() {
        @Override
        public void onTrackInfoLoaded(TrackInfo result) {
            trackInfo = result;
            deliveries++;
        }
    };

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the host pick a free port; url() later reads the port it actually bound.
        host = new AudioHost(folder.getRoot()).start(0);
    }

    @After
    public void stopHost() {
        // Also runs after missingSourceReportsNull has already stopped the host; stop skips the
        // shutdown once server is null.
        host.stop();
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Waits up to ten seconds for the task, then runs whatever it posted to the main looper,
        // which is where the listener gets called.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveStreamStatusLineBecomesStreamMetadata() throws Exception {
        host.setStatus(3, 1, 9, 100, 5, 128, "Surah Al-Fatiha, Juz 1");
        TextTrackInfoTask task = new TextTrackInfoTask(metadataListener);
        task.execute(host.url(""));
        finish(task);

        assertEquals(3, metadata.getCurrentListeners());
        assertEquals(1, metadata.getStatus());
        assertEquals(9, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(5, metadata.getUniqueListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Surah Al-Fatiha, Juz 1", metadata.getCurrentSong());
    }

    @Test
    public void missingSourceReportsNull() throws Exception {
        // The decoder cannot open a file the host does not have.
        String url = host.url("missing.mp3");
        // The shadow retriever matches failures by data source, so this throws only for this URL
        // with an empty header map.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<String, String>()),
                new IllegalArgumentException("setDataSource failed"));
        StreamTrackInfoAsyncTask streamTask = new StreamTrackInfoAsyncTask(trackInfoListener);
        streamTask.execute(url);
        finish(streamTask);
        // Exactly one callback carrying null: a failed source is reported, not dropped.
        assertEquals(1, deliveries);
        assertNull(trackInfo);

        // A live stream whose server is gone.
        String liveUrl = host.url("");
        // Stopping before execute leaves the task nothing to connect to.
        host.stop();
        TextTrackInfoTask textTask = new TextTrackInfoTask(metadataListener);
        textTask.execute(liveUrl);
        finish(textTask);
        assertEquals(2, deliveries);
        assertNull(metadata);
    }
}
