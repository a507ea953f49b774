/*
 * Converts a Playlist to and from one JSON object: its fields, its mode names and a "tracks" array
 * of uri, title, description and stream type per item. load() reads the whole file into text first
 * and parses it only if no cancel arrived meanwhile, building a fresh Playlist that replaces the
 * held one only when every part parsed. save() builds the full JSON text before it opens the file.
 * The volatile state is the one value shared with the thread that cancels.
 */
package com.synovan.alquran30juz;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Loads or saves a playlist as JSON in an app-private file (openFileInput/openFileOutput). The
 * file stores the time it was saved; after load() that time is in timestamp. The managers set
 * state to CANCELLED from the main thread; a cancelled or unreadable load returns without a
 * playlist and with isCancelled() or isFailed() set, and a missing file throws
 * FileNotFoundException.
 */
public class PlaylistFile {

    /**
     * RUNNING during load() or save(), then DONE, FAILED or CANCELLED; another thread may write
     * CANCELLED at any time.
     */
    volatile JobState state = JobState.PENDING;
    // When the loaded file was saved, in milliseconds since 1970
    long timestamp;
    /**
     * Given by the second constructor for save(), or replaced by load() on success.
     */
    private Playlist playlist;

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context context, String fileName) throws IOException {
        state = JobState.RUNNING;
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
        try {
            String line;
            // Cancellation is seen before each line is read, so a long file stops at the next
            // line; the partial text is then dropped below.
            while (state != JobState.CANCELLED && (line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        // A cancelled load keeps the previous playlist and timestamp.
        if (state == JobState.CANCELLED) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text.toString());
            Playlist loaded = new Playlist();
            // JSONObject.put with a null value removes the key, so a null field saved by save() is
            // absent here and optString falls back to null: a null title round-trips as null.
            loaded.id = json.optString("id", null);
            loaded.title = json.optString("title", null);
            loaded.description = json.optString("description", null);
            loaded.author = json.optString("author", null);
            loaded.category = json.optString("category", null);
            loaded.artwork = json.optString("artwork", null);
            loaded.language = json.optString("language", null);
            loaded.creator = json.optString("creator", null);
            // These required keys throw JSONException when absent, ending in FAILED; valueOf on an
            // unknown name throws IllegalArgumentException, which this method does not catch.
            loaded.creationTime = json.getLong("creationTime");
            loaded.owner = json.optString("owner", null);
            loaded.sortMode = PlaylistSortMode.valueOf(json.getString("sortMode"));
            loaded.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
            loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            loaded.currentIndex = json.getInt("currentIndex");
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                loaded.items.add(new AudioItem(track.getString("uri"), track.optString("title", null),
                        track.optString("description", null), StreamType.valueOf(track.getString("type"))));
            }
            // playlist and timestamp are assigned only after every field and track parsed, so a
            // failure part way leaves both as they were.
            timestamp = json.getLong("timestamp");
            playlist = loaded;
            state = JobState.DONE;
        } catch (JSONException e) {
            e.printStackTrace();
            state = JobState.FAILED;
        }
    }

    /**
     * Needs a non-null playlist, and non-null sortMode, playlistMode and repeatMode, since their
     * name() is called.
     */
    public void save(Context context, String fileName) throws IOException {
        state = JobState.RUNNING;
        String text;
        try {
            JSONObject json = new JSONObject();
            // The save time, which a later load() puts into timestamp.
            json.put("timestamp", System.currentTimeMillis());
            json.put("id", playlist.id);
            json.put("title", playlist.title);
            json.put("description", playlist.description);
            json.put("author", playlist.author);
            json.put("category", playlist.category);
            json.put("artwork", playlist.artwork);
            json.put("language", playlist.language);
            json.put("creator", playlist.creator);
            json.put("creationTime", playlist.creationTime);
            json.put("owner", playlist.owner);
            json.put("sortMode", playlist.sortMode.name());
            json.put("playlistMode", playlist.playlistMode.name());
            json.put("repeatMode", playlist.repeatMode.name());
            json.put("currentIndex", playlist.currentIndex);
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject track = new JSONObject();
                track.put("uri", item.uri);
                track.put("title", item.title);
                track.put("description", item.description);
                track.put("type", item.streamType.name());
                tracks.put(track);
            }
            json.put("tracks", tracks);
            // The text is complete before the file is opened, so a JSONException becomes an
            // IOException with state FAILED and the file is never touched.
            text = json.toString();
        } catch (JSONException e) {
            state = JobState.FAILED;
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any earlier content of the file rather than appending.
        Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
        state = JobState.DONE;
    }

    /**
     * The playlist read by load(), or null before a successful load.
     */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean isFailed() {
        return state == JobState.FAILED;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }
}
