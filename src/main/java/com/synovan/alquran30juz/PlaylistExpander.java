package com.synovan.alquran30juz;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The playlist managers' expansion job. The chain copies the source playlist's fields, then
 * expand() builds the new playlist from the four track arrays: an m3u or pls entry is fetched and
 * replaced by the entries of that list (an entry of length -1 becomes a live stream, the others
 * remote files). cancel() may be called from another thread while expand() runs.
 */
public class PlaylistExpander {

    private final Playlist playlist = new Playlist();
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] trackTypes;
    private volatile JobState state = JobState.PENDING;

    public PlaylistExpander(String id, String title) {
        playlist.id = id;
        playlist.title = title;
    }

    public PlaylistExpander withTitle(String title) {
        playlist.title = title;
        return this;
    }

    public PlaylistExpander withDescription(String description) {
        playlist.description = description;
        return this;
    }

    public PlaylistExpander withAuthor(String author) {
        playlist.author = author;
        return this;
    }

    public PlaylistExpander withCategory(String category) {
        playlist.category = category;
        return this;
    }

    public PlaylistExpander withArtwork(String artwork) {
        playlist.artwork = artwork;
        return this;
    }

    public PlaylistExpander withLanguage(String language) {
        playlist.language = language;
        return this;
    }

    public PlaylistExpander setCreator(String creator) {
        playlist.creator = creator;
        return this;
    }

    public PlaylistExpander setCreationTime(long creationTime) {
        playlist.creationTime = creationTime;
        return this;
    }

    public PlaylistExpander setCurrentTrackIndex(int index) {
        playlist.currentIndex = index;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        playlist.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        playlist.playlistMode = playlistMode;
        return this;
    }

    /**
     * Tracks the playlist already has; they come before the tracks of the arrays.
     */
    public PlaylistExpander withTracks(List<AudioItem> tracks) {
        playlist.items.addAll(tracks);
        return this;
    }

    /**
     * The four arrays of the screen, expanded by expand().
     */
    public PlaylistExpander withTracks(String[] files, String[] titles, String[] descriptions,
            String[] trackTypes) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    /**
     * @return the expanded playlist, or null when cancelled or when a list cannot be fetched
     */
    public Playlist expand() {
        if (! moveTo(JobState.RUNNING)) {
            return null;
        }
        try {
            for (int i = 0; files != null && i < files.length; i++) {
                if (isCancelled()) {
                    return null;
                }
                StreamType type = StreamType.valueOf(trackTypes[i].toUpperCase(Locale.US));
                if (type == StreamType.M3U || type == StreamType.PLS) {
                    addEntries(files[i], type, titles[i], descriptions[i]);
                } else {
                    playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            moveTo(JobState.FAILED);
            return null;
        }
        return moveTo(JobState.DONE) ? playlist : null;
    }

    // Fetches an m3u or pls list and adds its entries; the list's title stands in for a missing one
    private void addEntries(String listUrl, StreamType listType, String listTitle, String description)
            throws IOException {
        URL url = new URL(listUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(listUrl + ": HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            if (listType == StreamType.M3U) {
                // "#EXTINF:<length>,<title>" describes the location on the next line
                String length = null;
                String title = null;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        length = comma < 0 ? line.substring(8) : line.substring(8, comma);
                        title = comma < 0 ? null : line.substring(comma + 1);
                    } else if (line.length() > 0 && ! line.startsWith("#")) {
                        addEntry(new URL(url, line).toString(), title, length, listTitle, description);
                        length = null;
                        title = null;
                    }
                }
            } else {
                // "FileN=", "TitleN=" and "LengthN=" lines, N counting from 1
                Map<String, String> values = new HashMap<String, String>();
                while ((line = reader.readLine()) != null) {
                    int equals = line.indexOf('=');
                    if (equals > 0) {
                        values.put(line.substring(0, equals).trim().toLowerCase(Locale.US), line.substring(equals + 1).trim());
                    }
                }
                for (int n = 1; values.containsKey("file" + n); n++) {
                    addEntry(new URL(url, values.get("file" + n)).toString(), values.get("title" + n),
                            values.get("length" + n), listTitle, description);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void addEntry(String uri, String title, String length, String listTitle, String description) {
        StreamType type = length != null && "-1".equals(length.trim()) ? StreamType.LIVE : StreamType.URL;
        playlist.items.add(new AudioItem(uri, title != null && title.length() > 0 ? title : listTitle,
                description, type));
    }

    // A cancelled job stays cancelled
    private synchronized boolean moveTo(JobState next) {
        if (state == JobState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    public synchronized void cancel() {
        state = JobState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }
}
