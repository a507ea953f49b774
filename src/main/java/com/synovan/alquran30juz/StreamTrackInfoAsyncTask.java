package com.synovan.alquran30juz;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track from its URL. The listener gets null when the retriever cannot
 * read the URL.
 */
final class StreamTrackInfoAsyncTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {

    private final TrackInfoListener listener;

    StreamTrackInfoAsyncTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(params[0], new HashMap<String, String>());
            return new TrackInfo(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackInfo result) {
        listener.onTrackInfoLoaded(result);
    }
}
