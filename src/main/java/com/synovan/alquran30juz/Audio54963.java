/*
 * Builds a playlist from resource arrays in onCreate, shows it through a PlaylistAdapter, and
 * turns clicks and context-menu choices into direct calls or startService intents aimed at
 * AudioService and AudioCacheService. The player answers through broadcasts, and
 * AudioServiceReceiver acts on them only while isPlayingPlaylist holds, so the seek bar, time
 * labels, title and play or pause buttons follow this playlist alone. Shuffle and repeat choices
 * go to a shared preferences file and are read back when the playlist is next built. The list
 * scroll position goes to the activity's own preferences on each pause. Track details use two
 * dialogs: spinner dialog 3 starts a tag loader, and dialog 2 shows the trackInfo fields.
 */
package com.synovan.alquran30juz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;

/**
 * List screen for the Audio54963 playlist, which is built from its resource arrays. It plays
 * through a bound AudioService and keeps its downloads in a bound AudioCacheService. The broadcast
 * receivers are registered in onStart and unregistered in onStop, so service results only reach
 * the UI while the activity is started.
 */
public class Audio54963 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Handed to the service on bind as its autoplay setting.
     */
    static boolean sFirstLaunch = true;
    // The running cache-state pass; onStop cancels it.
    Audio54963CacheRefreshTask cacheRefreshTask;
    /**
     * The list view's saved state. onRestoreInstanceState reads it from the bundle, and onResume
     * applies it once and then clears it, so a later resume does not jump back to the same
     * position.
     */
    private Parcelable listState;
    /**
     * Content view of dialog 2. It stays null until onCreateDialog first builds that dialog, which
     * is why onPrepareDialog and onSaveInstanceState check it before reading from it.
     */
    private View trackInfoView;
    /**
     * Saved and restored with the bundle. onPrepareDialog fills dialog 2 only while this is true,
     * and the info dialog's scroll offset is only recorded while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog's scroll view. onSaveInstanceState captures it
     * only while dialog 2 is showing, and onCreate restores it with a default of 0 when the bundle
     * has no value.
     */
    int trackInfoScrollY;
    /**
     * This and the next five strings are the values dialog 2 shows. Each one round-trips through
     * the instance-state bundle under its own key, so the dialog can be refilled after the
     * activity is recreated.
     */
    String trackInfoTitle;
    String trackAlbum;
    String trackArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose tags are being fetched. Context-menu group 6 sets it before showing dialog 3.
     * A failed asset open and onDestroy clear it, and onSaveInstanceState writes it only when it
     * is non-null.
     */
    AudioItem trackInfoItem;
    // The track-info loader that dialog 3 waits for; cancelling the dialog cancels it.
    TrackInfoTask trackInfoLoader;
    /**
     * The last text given to setTrackTitle, kept even when no title view exists. The receiver
     * compares it with the no_track string to decide whether to blank the title once playback
     * stops.
     */
    String statusText;
    /**
     * onStart, playTrack and onStop read this flag, and onStop clears it after unbinding the
     * player connection.
     */
    boolean serviceBound = false;
    /**
     * onStop unbinds cacheConnection only while this is true, then clears it.
     */
    boolean cacheBound;
    /**
     * Set before any bindService call, so onStart will not issue a second bind while one is
     * pending. onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
     * on that thread after the current dialog call has returned.
     */
    private final Handler handler = new Handler();
    /**
     * The current-time label. setCurrentTime looks it up lazily. Unlike the title view and seek
     * bar, onStop leaves it in place, so the receiver can show it again after blinking stops.
     */
    TextView blinkView;
    private TextView totalTimeView;
    /**
     * refreshPlaybackState looks this up again on every call, and onStop nulls it. Code that uses
     * it must therefore allow for null, as the receiver does.
     */
    SeekBar progressBar;
    /**
     * refreshPlaybackState posts this one second later, and only while the service reports that it
     * is playing.
     */
    Runnable progressRunnable = new Audio54963ProgressUpdater(this);
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Play and pause occupy the same place. updatePlayPauseButtons keeps exactly one of the two
     * visible whenever both are found.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast statusToast = null;
    /**
     * Both receivers are non-null only between onStart and onStop, and their null checks are what
     * prevent double registration or double unregistration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Most uses check this for null before calling it. onDestroy clears it.
     */
    AudioService service;
    /**
     * Built once in onCreate. The same object is handed to the service by setPlaylist, which is
     * why setShuffleMode checks whether the service copy is the same instance before reshuffling
     * it.
     */
    Playlist playlist;
    /**
     * Cleared in onCreate. When true, updatePlaylistView runs its autoplay check once and then
     * clears the flag, so the check cannot fire again until something sets it again.
     */
    boolean pendingRestore;
    AudioCacheService cacheService;
    /**
     * Passed to both bindService and unbindService for the cache service, so it must stay the same
     * object for the activity's whole life.
     */
    private ServiceConnection cacheConnection = new Audio54963CacheServiceConnection(this);

    /**
     * Handles STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR. Every broadcast
     * is dropped unless the service is playing this screen's playlist, so playback started from
     * another playlist leaves these controls alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Audio54963 activity;

        public AudioServiceReceiver(Audio54963 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isPlayingPlaylist()) {
                if ("com.synovan.alquran30juz.broadcast.STATE_CHANGED".equals(action)) {
                    // The STATE extra must hold the exact name of a PlaybackState constant. Enum
                    // valueOf throws for an unknown name and for null.
                    PlaybackState playbackState = PlaybackState.valueOf(
                            intent.getStringExtra("com.synovan.alquran30juz.extra.STATE"));
                    switch (playbackState) {
                        // Playing refreshes the seek bar range and position first, then shows
                        // pause, stops the blink and leaves the current time steadily visible.
                        case Playing:
                            activity.refreshPlaybackState();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTimer != null && activity.blinkView != null) {
                                activity.progressTimer.stopBlinking();
                                activity.blinkView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused shows the play button and makes the current-time label blink
                        // until a later state stops it.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTimer != null) {
                                activity.progressTimer.startBlinking();
                            }
                            break;
                        case Stopped:
                            // onStop nulls progressBar, so it is looked up again here before being
                            // reset.
                            if (activity.progressBar == null) {
                                activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.progressBar != null) {
                                activity.progressBar.setProgress(0);
                            }
                            // The title is blanked only when the status differs from the no_track
                            // text. For example, a stopped track title becomes empty, but an
                            // existing no_track message stays on screen.
                            activity.setCurrentTime("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTimer != null && activity.blinkView != null) {
                                activity.progressTimer.stopBlinking();
                                activity.blinkView.setVisibility(View.VISIBLE);
                            }
                            if (activity.statusText != null
                                    && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        // Preparing shows the track's now-playing text at once and resets the bar
                        // and current time to zero before the new track's duration is known.
                        case Preparing:
                            if (activity.service != null) {
                                activity.setTrackTitle(activity.service.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTimer != null && activity.blinkView != null) {
                                activity.progressTimer.stopBlinking();
                                activity.blinkView.setVisibility(View.VISIBLE);
                            }
                            if (activity.progressBar != null) {
                                activity.progressBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        default:
                            break;
                    }
                    // The adapter is redrawn after every state change so that each row can show
                    // the new state of the current track.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.synovan.alquran30juz.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.progressBar != null) {
                        // The position defaults to 0 when the extra is missing. It is applied to
                        // the same seek bar whose maximum refreshPlaybackState sets from the
                        // service duration, so both values must use the same unit.
                        int currentTime = intent.getIntExtra(
                                "com.synovan.alquran30juz.extra.SEEK_POSITION", 0);
                        activity.progressBar.setProgress(currentTime);
                        activity.setCurrentTime(TimeFormatter.formatTime(currentTime));
                    }
                } else if ("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String message = intent.getStringExtra(
                            "com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT");
                    // A missing or empty text shows the no_track string. If the service is stopped
                    // and the status shows something other than no_track, a non-empty text is
                    // replaced by an empty title, matching the Stopped branch.
                    if (message != null && message.length() != 0) {
                        if (activity.service != null
                                && activity.service.getState() == PlaybackState.Stopped) {
                            if (activity.statusText != null
                                    && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                                message = "";
                            }
                        }
                    } else {
                        message = activity.getString(R.string.no_track);
                    }
                    activity.setTrackTitle(message);
                } else if ("com.synovan.alquran30juz.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra(
                            "com.synovan.alquran30juz.extra.ERROR_MESSAGE");
                    // An error without a message leaves the current title unchanged.
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Redraws the rows from the cache service's broadcasts. A finished download that was asked
     * for with autoplay starts playing its track.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Audio54963 activity;

        public AudioCacheServiceReceiver(Audio54963 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every cache broadcast, whatever its action, hands the current cacheService to the
            // adapter, which may be null when the cache service is not connected.
            PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.setCache(activity.cacheService);
            }
            // Autoplay happens only for a finished or already-cached download whose request
            // carried the autoplay extra. indexOfUri returns -1 when the URI belongs to no track
            // in this playlist, and such broadcasts are ignored.
            if (("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                    && intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false)
                    && activity.playlist != null) {
                int index = activity.playlist.indexOfUri(
                        intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI"));
                if (index != -1) {
                    activity.playTrack(index);
                }
            }
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        ListView listView;
        ViewStub musicControls;

        // The layout must be set before any findViewById below. Every lookup that follows is
        // null-checked, so a layout without a control simply leaves it unwired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the music controls
        musicControls = (ViewStub) this.findViewById(R.id.music_controls);
        // The stub is null when the layout has none. Setting the inflated id to NO_ID keeps the
        // root id from the music_controls layout, and a null inflate result hides the stub.
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            View controls = musicControls.inflate();
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // If the colour string is rejected, the title keeps the colour from its
                        // layout.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }
                }
            }
        }

        // The lookups run only while the fields are null, and updatePlayPauseButtons uses the same
        // lazy pattern, so these fields work whichever method runs first.
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton = (ImageButton) this.findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) this.findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        // Set up shuffle/repeat boxes
        View view = this.findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = this.findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        listView = this.getListView();

        // Long presses on rows reach onCreateContextMenu, whose item ids are then handled by
        // onContextItemSelected.
        registerForContextMenu(listView);

        // Initialize background image
        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadBackground(backgroundImage, this.getResources(),
                    R.drawable.audio54963_background_image);
        }

        // Frost the background
        View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        // Restores the fields onSaveInstanceState wrote. The title is set only when a status was
        // saved. The scroll offset defaults to 0, and missing strings come back as null.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(statusText);
            }
        }

        // Cleared here, so the updatePlaylistView call below never runs the autoplay check during
        // onCreate.
        pendingRestore = false;
        // The playlist is built synchronously from the resource arrays.
        playlist = new PlaylistBuilder(this).setId("Audio54963/playlist_435917_471643_54963")
                .setTracks(this, R.array.Audio54963_track_files,
                        R.array.Audio54963_track_titles,
                        R.array.Audio54963_track_descriptions,
                        R.array.Audio54963_track_types)
                .setSortMode(PlaylistSortMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName()).build();
        // Creates the adapter on first use. This must come after the playlist is built because the
        // adapter receives it.
        updatePlaylistView(listView);

        // Setup volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        // Stores the application context for the static helpers. It runs last in onCreate, after
        // the playlist and adapter have been built.
        AppInitializer.onCreate(this);
    } // end onCreate

    /**
     * Installs or updates the adapter, restores the saved scroll position, and may start autoplay.
     * It returns early for a null list view, which skips all three steps.
     */
    void updatePlaylistView (ListView listView) {
        SharedPreferences savedValues;

        if (listView == null) {
            return;
        }

        // Set list adapter
        if (getListAdapter() == null) {
            // The first call creates the adapter. Later calls only swap in the current playlist,
            // keeping the adapter and its views.
            setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio54963));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore saved list view position if available
        savedValues = this.getPreferences(MODE_PRIVATE);
        // These are the activity's own private preferences, written by saveListPosition. Missing
        // keys give index 0 with offset 0, which is the top of the list.
        if (savedValues != null) {
            int listIndex = savedValues.getInt("listIndex", 0);
            int listTop = savedValues.getInt("listTop", 0);
            listView = getListView();
            listView.setSelectionFromTop(listIndex, listTop);
        }

        // Plays track 0 when the service asks for autoplay, or when autoplay is enabled and the
        // service holds a different playlist. For example, with autoplay enabled and this playlist
        // already loaded, nothing is started and current playback continues.
        if (pendingRestore && playlist != null && service != null) {
            boolean onSamePlaylist = playlist.isSamePlaylist(service.getPlaylist());
            if (service.isAutoplayRequested()
                    || (service.isAutoplayEnabled() && ! onSamePlaylist)) {
                // engage autoplay mode
                playTrack(0);
            }
            pendingRestore = false;
        }
    }

    void updatePlayPauseButtons (boolean playing) {
        // The playing flag counts only for this playlist. If the service plays another playlist,
        // the play button shows even when the caller passed true.
        playing = playing && this.isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void updateShuffleIndicator (PlaylistMode shuffleMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Any mode other than SHUFFLE shows the shuffle-off image.
            switch (shuffleMode) {
                case SHUFFLE:
                    imageView.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    imageView.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    imageView.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist, then to the service's copy, then updates the
     * indicator, persists the choice and shows the toast. A null service or playlist skips only
     * its own step.
     */
    private void setShuffleMode (PlaylistMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.reshuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (service != null) {
            servicePlaylist = service.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(shuffleMode);
            // The service copy is reshuffled only when it is a different object from playlist.
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                // Because the service may hold this same object, reshuffling it again would
                // shuffle the shared playlist twice. When the local playlist is null, the service
                // copy is always reshuffled.
                if (playlist != null ? ! servicePlaylist.isSameInstance(playlist) : true) {
                    servicePlaylist.reshuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        // This is the same file and key that getShuffleMode reads. commit writes it at once, so
        // the next onCreate builds the playlist with this mode.
        final SharedPreferences prefs = getSharedPreferences(
                "com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    void updateRepeatIndicator (RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sends the mode to the service first and then to the local playlist. Unlike shuffle, there is
     * no reshuffle step, and a null service or playlist is skipped.
     */
    private void setRepeatMode (RepeatMode repeatMode, String toastMessage) {
        if (service != null) {
            service.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        final SharedPreferences prefs = getSharedPreferences(
                "com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * Reuses one Toast so that quick toggles replace the shown text instead of queuing several.
     */
    private void showToast (String toastMessage) {
        // Empty or null messages show nothing. The single Toast is created with empty text and has
        // its text replaced on each call.
        if (toastMessage != null && toastMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastMessage);
                statusToast.show();
            }
        }
    }

    /**
     * Reads the stored mode from the preferences file setRepeatMode writes; OFF when none is
     * stored.
     */
    final RepeatMode getRepeatMode () {
        // The stored string is written only through RepeatMode.name(), so valueOf receives a
        // constant name. A value with any other name would make valueOf throw.
        final SharedPreferences prefs = getSharedPreferences(
                "com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Reads the stored mode from the preferences file setShuffleMode writes; SEQUENTIAL when none
     * is stored.
     */
    final PlaylistMode getShuffleMode () {
        final SharedPreferences prefs = getSharedPreferences(
                "com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        // The default is SEQUENTIAL. As with repeat, valueOf throws if the stored string is not a
        // PlaylistMode constant name.
        return PlaylistMode.valueOf(prefs
                .getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }

    // True when the cache service holds a downloaded copy of the given URI
    boolean isCached (String uri) {
        // Returns false without calling getPath when cacheService is null or uri is null or empty.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * position is both the adapter position and the playlist index.
     */
    void playTrack (int position) {
        // The current track is moved first, even when no service is bound, so the list shows the
        // choice at once.
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        // The adapter must already be set and the position must be a valid adapter position,
        // because getItem is called without a check.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
        if (item != null && service != null) {
            // The service receives this playlist and has autoplay turned off before the play
            // intent, so the explicit choice wins over autoplay.
            service.setPlaylist(playlist);
            service.refresh();
            service.setAutoplay(false);
            Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
            intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Nulling the view makes refreshPlaybackState look it up again and rewrite the title
            // from the service.
            trackTitleView = null;
            // When not yet bound, the play intent also serves as the bind intent, and
            // bindRequested stops onStart from binding a second time. When bound, the controls are
            // refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }

    /**
     * Re-reads the seek bar and sets it from the service. It is disabled unless the service plays
     * this playlist. When prepared, it sets the duration, position and time labels and schedules
     * the progress tick; otherwise it resets the bar.
     */
    final void refreshPlaybackState () {
        // Find the seek bar
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (progressBar != null) {
            if (service == null || ! this.isPlayingPlaylist()) {
                progressBar.setEnabled(false);
            } else {
                progressBar.setEnabled(true);
                if (service.isPrepared()) {
                    progressBar.setMax(service.getDuration());
                    if (trackTitleView == null) {
                        this.setTrackTitle(service.getNowPlayingText());
                    }
                    int position = service.getPosition();
                    // A position of -1 from the service shows as 0:00 with the bar at zero. The
                    // same -1 check applies to the duration below.
                    if (position != -1) {
                        progressBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.formatTime(position));
                    } else {
                        progressBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    int duration = service.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.formatTime(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }
                    // Only a playing service schedules the tick, so a paused or prepared-but-idle
                    // player leaves the bar still.
                    if (service.isPlaying()) {
                        progressBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    progressBar.setProgress(0);
                }
                // A new listener is attached on every refresh, replacing the previous one.
                progressBar.setOnSeekBarChangeListener(new Audio54963SeekBarListener(this));
                this.updatePlayPauseButtons(service.isPlaying());
            }
        }
    }

    void setCurrentTime (String text) {
        // The lookup is lazy, and text is dropped silently when the layout has no current-time
        // view.
        if (blinkView == null) {
            blinkView = (TextView) this.findViewById(R.id.time_current);
        }
        if (blinkView != null) {
            blinkView.setText(text);
        }
    }

    private void setTotalTime (String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    final void setTrackTitle (String text) {
        // The text is recorded before the view lookup, so it is saved for recreation even when no
        // title view exists.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Cancels a running cache-state pass and starts a new one, which redraws the rows when it
     * changed a state.
     */
    final void startCacheRefresh() {
        // cancel(true) may interrupt the old pass. The new task receives the activity through a
        // field before execute.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
        }
        cacheRefreshTask = new Audio54963CacheRefreshTask();
        cacheRefreshTask.activity = this;
        cacheRefreshTask.execute();
    }

    private void saveListPosition() {
        SharedPreferences savedValues;
        ListView listView = getListView();
        // Stores the first visible row and that row's pixel offset. An empty list has no child, so
        // the offset is 0.
        int listPos = listView.getFirstVisiblePosition();
        View childView = listView.getChildAt(0);
        int firstItemTop = childView == null ? 0 : childView.getTop();
        savedValues = getPreferences(MODE_PRIVATE);
        if (savedValues != null) {
            SharedPreferences.Editor savedValuesEditor = savedValues.edit();
            if (savedValuesEditor != null) {
                savedValuesEditor.putInt("listIndex", listPos);
                savedValuesEditor.putInt("listTop", firstItemTop);
                if (playlist != null) {
                    // The playlist's playback state and current index are saved alongside the list
                    // position in the same commit.
                    savedValuesEditor.putString("playerState", playlist.getPlaybackState().name());
                    savedValuesEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                savedValuesEditor.commit();
            }
        }
    }

    /**
     * Binds to both services unless already bound or a bind is pending. Each receiver is
     * registered only while its field is null, so a repeated onStart does not register it twice.
     */
    @Override
    protected void onStart() {
        Intent intent;

        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        // The player bind uses the START action with player type 0. The bindRequested check keeps
        // a bind that is still pending from being issued twice.
        if (! serviceBound && ! bindRequested) {
            bindRequested = true;
            intent = new Intent("com.synovan.alquran30juz.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
            this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache bind has no pending flag and runs on every onStart.
        this.bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null,
                this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.synovan.alquran30juz.broadcast.STATE_CHANGED");
            filter.addAction("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.synovan.alquran30juz.broadcast.POSITION_CHANGED");
            filter.addAction("com.synovan.alquran30juz.broadcast.TRACK_CHANGED");
            filter.addAction("com.synovan.alquran30juz.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.DELETED");
            filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.SAVED");
            filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.LOADED");
            filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.ERROR");
            filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
            this.registerReceiver(audioCacheServiceReceiver, filter);
        }

        // Runs after both binds are requested. If the service is not connected yet, it leaves the
        // seek bar disabled.
        this.refreshPlaybackState();
    }

    /**
     * Receivers are unregistered and their fields nulled so that onStart registers fresh ones.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The running cache pass is cancelled so it does not outlive the visible screen.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // The player is unbound even when the bind was only requested, because bindService was
        // already called with playerConnection.
        if (serviceBound || bindRequested) {
            // bindRequested is reset with serviceBound, so the next onStart binds again.
            this.unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            this.unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            this.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // Clearing these makes setTrackTitle and the Stopped branch look the views up again after
        // a restart.
        trackTitleView = null;
        progressBar = null;
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // cancel(true) means AsyncTask delivers no onPostExecute result, so the loader's listener
        // is not called on this destroyed activity.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        this.service = null;

        // Dropping both drawables releases the image views' references to the background.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    private ServiceConnection playerConnection = new Audio54963PlaybackServiceConnection(this);

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * The list position is saved on every pause, so updatePlaylistView can restore it.
     */
    @Override
    protected void onPause() {
        // The lifecycle helper runs before super.onPause, and the position is saved after it, on
        // every pause.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in the field. onResume applies it only when it is non-null,
        // and then clears it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken only while the info dialog is open and its view exists.
        // Otherwise the stored offset is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int clicked = v.getId();
            Intent intent;
            // Play starts the service on the playlist's current index, or 0 when there is no
            // playlist. Unlike playTrack, it neither clears autoplay nor binds.
            if (clicked == R.id.play) { // PLAY
                if (service != null) {
                    service.setPlaylist(playlist);
                    service.refresh();
                    intent = new Intent(service.getPlayAction(), null, this, service.getClass());
                    intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            } else if (clicked == R.id.pause) { // PAUSE
                if (service != null) {
                    intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                    this.startService(intent);
                }
            } else if (clicked == R.id.prev) {
                // isPlayingPlaylist() being true guarantees service is non-null for the calls
                // below.
                if (this.isPlayingPlaylist()) {
                    intent = new Intent(service.getPreviousAction(), null, this, service.getClass());
                    this.startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (clicked == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    intent = new Intent(service.getNextAction(), null, this, service.getClass());
                    this.startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (clicked == R.id.indicator_shuffle_box) { // SHUFFLE
                // The toggle reads the stored preference, not the playlist field, so it flips
                // whatever setShuffleMode last saved.
                if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    this.setShuffleMode(PlaylistMode.SHUFFLE,
                            this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(PlaylistMode.SEQUENTIAL,
                            this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (clicked == R.id.indicator_repeat_box) { // REPEAT
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. For example, two taps
                // starting from OFF leave ALL_TRACKS stored.
                switch (this.getRepeatMode()) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK,
                                this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS,
                                this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF,
                                this.getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Dialog ids: 2 shows track info, and 3 is the spinner shown while track info loads.
     * onPrepareDialog fills 2 and starts the load for 3.
     */
    @Override
    protected Dialog onCreateDialog (int id) {
        // Managed dialogs are created once per id and reused, while onPrepareDialog runs before
        // every show. That is why content is filled and loaders are started there rather than
        // here.
        Dialog dialog;
        ProgressDialog pDialog;

        switch (id) {
            case 2:
                // This is the only place trackInfoView is assigned, so it stays null until dialog
                // 2 is first created.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DismissCancelListener(this))
                        .create();
                break;
            case 3:
                pDialog = new ProgressDialog(this);
                dialog = pDialog;
                pDialog.setMessage(this.getString(R.string.getting_track_info));
                pDialog.setIndeterminate(true);
                pDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            default:
                // Ids other than 2 and 3 fall back to the Activity default.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }  // end onCreateDialog

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each menu item's id is the adapter position, which is also the playlist index.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterMenuInfo.position;
        // An invalid position adds no header and no items. A null item at a valid position still
        // sets the generic header title.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The track info item belongs to group 6, and its id is the row's position, which
                // onContextItemSelected reads back as the playlist index.
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
        }
    }

    /**
     * The item id is the playlist index, and the group id picks the action. An id of -1 and
     * unknown groups go to super. Every known group returns true, even when its checks stop it
     * from doing anything.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id;
        AudioItem audioItem;
        Intent intent;

        id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Storing the item comes first because onPrepareDialog for dialog 3 reads
            // trackInfoItem to choose and start the loader.
            case 6: // TRACK INFO
                if (playlist != null) {
                    audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11: // DOWNLOAD AND PLAY
            case 12: // DOWNLOAD
                if (playlist != null) {
                    audioItem = playlist.getItem(id);
                    // Live streams and items that cannot be downloaded are ignored without a
                    // message. The cache service is called directly when bound; otherwise a
                    // DOWNLOAD intent starts it. Only group 11 asks for autoplay.
                    if (audioItem != null && audioItem.isDownloadable()
                            && ! audioItem.getStreamType().isLive()) {
                        if (cacheService != null) {
                            // The last argument is true only for group 11, so a plain download
                            // never starts playback when it finishes.
                            cacheService.downloadAudio(audioItem.getUri(), false,
                                    item.getGroupId() == 11);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.synovan.alquran30juz.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.synovan.alquran30juz.extra.FROM_URI",
                                    audioItem.getUri());
                            downloadIntent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY",
                                    item.getGroupId() == 11);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13: // CANCEL DOWNLOAD
                // Cancelling needs a bound cache service. Unlike download and delete, it has no
                // intent fallback.
                if (playlist != null && cacheService != null) {
                    audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14: // PLAY
                // The id is passed straight to playTrack as both adapter position and playlist
                // index.
                playTrack(id);
                break;
            case 16: // PAUSE
            case 17: // STOP
                // Pause and stop act only on the row that is the current track of the playlist the
                // service holds. Chosen on any other row, they do nothing and still return true.
                if (service != null && playlist != null) {
                    if (playlist.isSamePlaylist(service.getPlaylist())
                            && playlist.isCurrentTrack(id)) {
                        service.refresh();
                        service.setAutoplay(false);
                        intent = new Intent(item.getGroupId() == 16 ? service.getPauseAction()
                                : service.getStopAction(), null, this, service.getClass());
                        this.startService(intent);
                    }
                }
                break;
            case 18: // RESET POSITION
                if (service != null && playlist != null) {
                    boolean refresh = false;
                    // For the playing track, this seeks the player to 0 and clears its stored
                    // progress. For any other track, it only clears the stored progress, and only
                    // when the cache service is bound.
                    if (playlist.isSamePlaylist(service.getPlaylist())
                            && playlist.isCurrentTrack(id)) {
                        service.refresh();
                        service.setAutoplay(false);
                        service.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(id), 0);
                        }
                        refresh = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(id), 0);
                        refresh = true;
                    }
                    // The list is redrawn only when some progress was reset, so rows show the new
                    // position.
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // DELETE DOWNLOAD
                if (playlist != null) {
                    audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteAudio(audioItem.getUri());
                        } else {
                            // Without a bound cache service, a DELETE intent carrying the URI
                            // starts the service to handle the deletion.
                            Intent delIntent = new Intent(
                                    "com.synovan.alquran30juz.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            delIntent.putExtra("com.synovan.alquran30juz.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(delIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Drives the current-time blink that the receiver starts on Paused and stops on the other
     * states.
     */
    ProgressTicker progressTimer = new ProgressTicker(new Audio54963BlinkRunnable(this));

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The adapter position is the playlist index. Negative values are not played, but the
        // click is still passed to super.
        if (position >= 0) {
            // playTrack reads the adapter item at this position, so the list adapter must already
            // be set.
            this.playTrack(position);
        }
        super.onListItemClick(listView, view, position, id);
    }

    final boolean isPlayingPlaylist() {
        // True only when the service is connected, this playlist exists and the service holds the
        // same playlist. Most of the control updates depend on this check.
        return service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist());
    }

    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is refilled on every show from the stored fields, and only while
        // showingTrackInfo is set and the view exists.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title text instead of blank
                    // space.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                showInfoLine(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackArtist);
                showInfoLine(R.id.album_heading, R.id.album_line, R.id.album_text, trackAlbum);
                showInfoLine(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                showInfoLine(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
                // Only a shown description triggers the scroll restore. It is posted so it runs
                // after this call returns, once the rows have their text.
                if (showInfoLine(R.id.description_heading, R.id.description_line,
                        R.id.description_text, trackInfoDescription)) {
                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Audio54963ScrollToPositionRunnable(this, scrollView));
                    }
                }
            }
        } else if (id == 3) {
            // The field is copied to a local, because the failure path below clears the field
            // while the local stays in use.
            AudioItem trackAudioItem = trackInfoItem;
            if (trackAudioItem != null) {
                // Asset items use an asset task, the others a stream task. Whichever task runs is
                // stored in trackInfoLoader so cancelling dialog 3 or onDestroy can cancel it.
                Audio54963TrackInfoCallback callback = new Audio54963TrackInfoCallback(this, trackAudioItem);
                if (trackAudioItem.isAsset()) {
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                    trackInfoLoader = assetTask;
                    try {
                        String path = trackAudioItem.getUri();
                        String folder = playlist.getAudioFolder();
                        // A non-empty audio folder is prefixed. For example, folder "audio" with
                        // URI "a.mp3" opens "audio/a.mp3", while a null or empty folder opens the
                        // URI as given.
                        if (folder != null && ! "".equals(folder)) {
                            path = folder + '/' + path;
                        }
                        // openFd throws IOException for a missing asset, and also for one stored
                        // compressed in the package.
                        AssetFileDescriptor fd = getAssets().openFd(path);
                        assetTask.execute(new AssetFileDescriptor[]{fd});
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure, the loader and item are cleared, and the fallback runnable
                        // is posted rather than run, so it executes after onPrepareDialog returns.
                        trackInfoLoader = null;
                        trackInfoItem = null;
                        handler.post(new Audio54963TrackInfoRunnable(this, trackAudioItem));
                    }
                } else {
                    StreamTrackInfoAsyncTask streamTask = new StreamTrackInfoAsyncTask(callback);
                    trackInfoLoader = streamTask;
                    // Non-asset items pass their URI to the stream task. Either task is started on
                    // the main thread, as AsyncTask requires.
                    streamTask.execute(new String[]{trackAudioItem.getUri()});
                }
            } else {
                // With no item to load, the error runnable is posted instead of starting a loader.
                handler.post(new Audio54963TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Shows the heading, line and text of one info row with the value, or hides all three when
     * the value is null or empty. Returns whether the row is shown.
     */
    private boolean showInfoLine (int headingId, int lineId, int textId, String value) {
        // trackInfoView must be non-null, and the only caller checks this before any call.
        View heading = trackInfoView.findViewById(headingId);
        View line = trackInfoView.findViewById(lineId);
        TextView textView = (TextView) trackInfoView.findViewById(textId);
        int visibility = value == null || value.length() <= 0 ? View.GONE : View.VISIBLE;
        if (heading != null) {
            heading.setVisibility(visibility);
        }
        if (line != null) {
            line.setVisibility(visibility);
        }
        if (textView != null) {
            textView.setText(value);
            textView.setVisibility(visibility);
        }
        // Returns true only when the row is visible and its text view exists. For example, a value
        // of "" hides all three views and returns false.
        return visibility == View.VISIBLE && textView != null;
    }
}
