/*
 * Expands a playlist whose three tracks are a bundled asset, an m3u list and a pls list, with both
 * lists fetched from an AudioHost serving two files. It then checks the resulting URIs and stream
 * types in order. A second expansion, whose only list cannot be fetched, must return null.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import audiohost.AudioHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistExpanderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsBecomeTheirEntriesAndAnUnreachableListGivesNull() throws Exception {
        // These are the two 100-byte files the lists point to, written into the folder the host
        // serves.
        for (String name : new String[] {"a.mp3", "b.mp3"}) {
            FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name));
            out.write(new byte[100]);
            out.close();
        }
        AudioHost host = new AudioHost(folder.getRoot()).start(0);
        try {
            // The four arrays are parallel, with one entry per track: URI, title, description and
            // type.
            Playlist playlist = new PlaylistExpander("Audio56072/playlist", "Title").withTracks(
                    new String[] {"078.wav", host.url("list.m3u"), host.url("list.pls")},
                    new String[] {"Asset", "M3U", "PLS"}, new String[] {"", "", ""},
                    new String[] {"asset", "m3u", "pls"}).expand();
            List<String> uris = new ArrayList<String>();
            List<StreamType> types = new ArrayList<StreamType>();
            for (AudioItem item : playlist.getTracks()) {
                uris.add(item.getUri());
                types.add(item.getStreamType());
            }
            // each list holds the host's two files and its live stream (length -1)
            assertEquals(Arrays.asList("078.wav", host.url("a.mp3"), host.url("b.mp3"), host.url(""),
                    host.url("a.mp3"), host.url("b.mp3"), host.url("")), uris);
            // Three input tracks become seven items: the asset stays one ASSET item, and each list
            // adds two URL items and one LIVE item.
            assertEquals(Arrays.asList(StreamType.ASSET, StreamType.URL, StreamType.URL, StreamType.LIVE,
                    StreamType.URL, StreamType.URL, StreamType.LIVE), types);

            // An unreachable list fails the whole expansion rather than being dropped from the
            // result.
            assertNull(new PlaylistExpander("Audio56072/playlist", "Title").withTracks(
                    new String[] {host.url("missing")}, new String[] {"M3U"}, new String[] {""},
                    new String[] {"m3u"}).expand());
        } finally {
            // Stopping in finally releases the host even when an assertion above fails.
            host.stop();
        }
    }
}
