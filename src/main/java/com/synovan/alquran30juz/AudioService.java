package com.synovan.alquran30juz;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Bound and started player of the screens, in the app's process. The screens hand it their
 * playlist (setPlaylist, then refresh) and send it the play, pause, stop, previous and next
 * actions; it reports back through the com.synovan.alquran30juz.broadcast.* broadcasts. A track is
 * played from the downloaded file when AudioCacheService's cache holds one, else from the assets,
 * else streamed. Positions and durations are in seconds, -1 when unknown.
 */
public class AudioService extends Service implements ServiceConnection,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private Playlist playlist;
    private MediaPlayer player;
    // The item the player holds; it stays set after a stop
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean prepared;
    private boolean streaming;
    // Bound in onCreate with its LocalBinder: the cache the screens download into
    private AudioCacheService cacheService;
    /*
     * Autoplay: after binding, a screen starts its track 0 by itself (updatePlaylistView) while
     * autoplay is on. setPlaybackSettings passes the screen's process-wide first-launch flag;
     * setAutoplay(false) comes with every explicit play, pause, stop or reset and keeps autoplay
     * off from then on. Enabled: both are on. Requested: enabled and the service is idle
     * (stopped), so the screen starts it even when the service already holds its playlist.
     */
    private boolean autoplayEnabled;
    private boolean autoplay = true;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public void onCreate() {
        bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null, this,
                AudioCacheService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        cacheService = (AudioCacheService) ((LocalBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        cacheService = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (getPlayAction().equals(action)) {
            if (playlist != null) {
                int index = intent.getIntExtra("com.synovan.alquran30juz.extra.TRACK_INDEX",
                        playlist.getCurrentIndex());
                AudioItem item = playlist.getItem(index);
                // The item already held is continued, not started again
                if (item != null && state != PlaybackState.Stopped && AudioItem.areSame(item, currentItem)) {
                    playlist.setCurrentTrack(index);
                    if (state == PlaybackState.Paused) {
                        player.start();
                        setState(PlaybackState.Playing);
                    }
                } else {
                    play(index);
                }
            }
        } else if (getPauseAction().equals(action)) {
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null) {
                playlist.moveToPrevious();
                play(playlist.getCurrentIndex());
            }
        } else if (getNextAction().equals(action)) {
            playNext(AdvanceMode.MANUAL);
        }
        return START_NOT_STICKY;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Ensures the playlist's current index is in a valid range: the first track when it is not.
     */
    public void refresh() {
        if (playlist != null && playlist.size() > 0 && ! playlist.isValidIndex(playlist.getCurrentIndex())) {
            playlist.setCurrentTrack(0);
        }
    }

    public void setPlaybackSettings(boolean autoplayEnabled) {
        this.autoplayEnabled = autoplayEnabled;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean isAutoplayRequested() {
        return isAutoplayEnabled() && state == PlaybackState.Stopped;
    }

    public boolean isAutoplayEnabled() {
        return autoplayEnabled && autoplay;
    }

    public PlaybackState getState() {
        return state;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getDuration() {
        int millis = prepared ? player.getDuration() : -1;
        return millis >= 0 ? millis / 1000 : -1;
    }

    public int getPosition() {
        return prepared ? player.getCurrentPosition() / 1000 : -1;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /**
     * True when the current track comes from the network, not from a downloaded file or the assets.
     */
    public boolean isStreaming() {
        return streaming;
    }

    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
    }

    public void seekTo(int seconds) {
        if (prepared) {
            player.seekTo(seconds * 1000);
            Intent intent = new Intent("com.synovan.alquran30juz.broadcast.POSITION_CHANGED");
            intent.putExtra("com.synovan.alquran30juz.extra.SEEK_POSITION", seconds);
            broadcast(intent);
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return "com.synovan.alquran30juz.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.synovan.alquran30juz.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.synovan.alquran30juz.audio.action.STOP";
    }

    public String getPreviousAction() {
        return "com.synovan.alquran30juz.audio.action.PREVIOUS";
    }

    public String getNextAction() {
        return "com.synovan.alquran30juz.audio.action.NEXT";
    }

    // Starts the playlist's item at index from its first source: the cache, the assets, the stream
    private void play(int index) {
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        releasePlayer();
        playlist.setCurrentTrack(index);
        currentItem = item;
        String uri = item.getUri();
        streaming = false;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        setState(PlaybackState.Preparing);
        Intent intent = new Intent("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra("com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT", getNowPlayingText());
        broadcast(intent);
        broadcast(new Intent("com.synovan.alquran30juz.broadcast.TRACK_CHANGED"));
        try {
            if (cacheService != null && cacheService.isCached(uri) && new File(cacheService.getPath(uri)).exists()) {
                player.setDataSource(cacheService.getPath(uri));
            } else if (item.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(playlist.getAudioFolder() + "/" + uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                streaming = true;
                player.setDataSource(uri);
            }
            player.prepareAsync();
        } catch (IOException e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    // Moves on in the playlist and plays that track; stops where the playlist has no next track
    private void playNext(AdvanceMode advanceMode) {
        if (playlist != null && playlist.moveToNext(advanceMode)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
        Intent intent = new Intent("com.synovan.alquran30juz.broadcast.STATE_CHANGED");
        intent.putExtra("com.synovan.alquran30juz.extra.STATE", state.name());
        intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playNext(AdvanceMode.AUTOMATIC);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        String title = getNowPlayingText();
        stop();
        Intent intent = new Intent("com.synovan.alquran30juz.broadcast.ERROR");
        intent.putExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE", "Unable to play " + title);
        broadcast(intent);
        return true;
    }
}
