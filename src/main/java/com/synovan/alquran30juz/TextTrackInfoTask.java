package com.synovan.alquran30juz;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its server's "/7.html" page, whose body is the line
 * "currentlisteners,status,peak,max,unique,bitrate,songtitle". The listener gets null when the page
 * cannot be read, and StreamMetadata.empty() when it holds no such line.
 */
final class TextTrackInfoTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {

    private final MetadataListener listener;

    TextTrackInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final StreamMetadata doInBackground(String... params) {
        StringBuilder page = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(params[0]), "/7.html").openConnection();
            // The server answers a non-browser client with the stream instead of the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    page.append(line);
                }
                reader.close();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }

        // The song title is the rest of the line, so it may hold commas itself.
        String[] fields = page.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return StreamMetadata.empty();
        }
        try {
            return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected final void onPostExecute(StreamMetadata result) {
        listener.onMetadataLoaded(result);
    }
}
