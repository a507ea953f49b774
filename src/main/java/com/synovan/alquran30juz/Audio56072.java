/*
 * Drives the audio playlist screen: it builds or loads a playlist, lists its tracks with play,
 * pause, previous, next, shuffle and repeat controls, and mirrors the state of a bound
 * AudioService and AudioCacheService. onCreate either builds a fixed playlist from resource arrays
 * or asks Audio56072_PlaylistManager to load or expand one; the manager, player and cache reply
 * with broadcasts whose receivers call back into this activity's package-private fields and
 * methods. onStart binds both services and registers four receivers, and onStop saves, unbinds and
 * unregisters, so each start pairs with a stop. Shuffle and repeat live in shared preferences and
 * are copied onto both the screen's playlist and the service's.
 */
package com.synovan.alquran30juz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio56072 extends SherlockListActivity implements View.OnClickListener {
    static boolean sFirstLaunch = true;
    /**
     * Static, so all instances share it; onCreate asks it whether the action bar's home item acts
     * as up for the "list" screen.
     */
    private static HomeAsUpHelper uiHelper = new HomeAsUpHelper();
    /**
     * True when the track resource arrays need the playlist manager to expand them. Set in
     * onCreate or restored from state, it decides whether onStop saves the playlist and whether
     * onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean configRetained;
    /**
     * Set by startCacheRefresh; onStop cancels it and clears the reference so no refresh outlives
     * the started screen.
     */
    Audio56072CacheRefreshTask cacheRefreshTask;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
     * so later resumes keep the current scroll.
     */
    private Parcelable listState;
    /**
     * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Null until onCreateOptionsMenu runs, and null whenever the refresh action is removed;
     * showExpandProgress and hideExpandProgress need it to change the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when expand progress is asked for before the refresh item exists, so onCreateOptionsMenu
     * can show it later; it survives recreation under the StartProgressWhenActionReady key.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * The track info fields below are written to the instance state and read back in onCreate, so
     * the dialog's contents and scroll position survive recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched or shown; a non-null saved value makes onCreate treat track
     * info as being restored.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoLoader;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no_track string and
     * onCreate restores it.
     */
    String statusText;
    /**
     * -1 means not read yet. onCreate fills it from ActionBarHelper.getStyle only while it is still
     * -1, and the action bar, share text and app label all reuse that value.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast statusToast = null;
    /**
     * Together with bindRequested this keeps the player service bound at most once: onStart binds
     * only when both are false, playTrack binds only when bound is false and then sets
     * bindRequested, and onStop unbinds when either is set.
     */
    boolean bound = false;
    /**
     * onStop unbinds the cache connection only when this is true.
     */
    boolean cacheServiceBound;
    private boolean bindRequested = false;
    /**
     * These flags gate both the context menu entries and their handlers; they start true and this
     * class never changes them.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created when the activity is constructed; onPrepareDialog posts follow-up runnables to it
     * instead of running them inside dialog preparation.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until a display is found.
     */
    private int lastDisplayRotation = -1;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    /**
     * Posted by refreshSeekBar 1000 ms ahead while the service is playing.
     */
    Runnable progressUpdater = new Audio56072ProgressUpdateRunnable(this);
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Added to list row positions to get playlist indexes; this class never assigns it, so it
     * stays 0 and row 5 maps to item 5.
     */
    private int listOffset;
    private Audio56072$AudioServiceReceiver audioServiceReceiver;
    AudioService audioService;
    Playlist playlist;
    private Audio56072$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio56072$SetRingtoneReceiver ringtoneReceiver;
    private Audio56072$AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * Cleared in onCreate and by updatePlaylistView once it has run its autoplay check.
     */
    boolean playlistNeedsSync;
    AudioCacheService cacheService;
    /**
     * Must be the same object for bindService in onStart and unbindService in onStop.
     */
    private ServiceConnection cacheConnection = new Audio56072CacheServiceConnection(this);

    @Override
    public void onCreate (Bundle savedInstanceState) {
        boolean restoringTrackInfo;
        ListView listView;
        ViewStub musicControls;
        Display display;

        // setContentView must come before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the music controls
        musicControls = (ViewStub) this.findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps its own root id instead of taking the stub's.
            musicControls.setInflatedId(View.NO_ID);
            View v = musicControls.inflate();
            if (v == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) v.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A color ColorParser cannot parse leaves the title's default color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }
                }
            }
        }

        // Buttons are cached here and looked up lazily again in updatePlayPauseButtons, so either
        // path may find them first.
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

        // Read once; onStart and the share texts reuse the same value.
        if (themeId == -1) {
            themeId = ActionBarHelper.getStyle(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, uiHelper.shouldUseHomeAsUp(this,
                    "list"));
            ActionBarHelper.styleActionBar(this, actionBar, themeId);
        }

        listView = this.getListView();

        // Long presses on rows open onCreateContextMenu with the row's position.
        registerForContextMenu(listView);

        // Initialize background image
        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadBackground(backgroundImage, this.getResources(),
                    R.drawable.audio56072_background_image);
        }

        // Frost the background
        View view1 = this.findViewById(R.id.background_frosting);
        if (view1 != null) {
            view1.setBackgroundColor(2134061875);
        }

        // Restores what onSaveInstanceState wrote, key for key.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a fetch was in progress or the dialog was
            // showing.
            restoringTrackInfo = this.trackInfoItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt(
                            "TrackInfoScrollY", 0);
            // Pushes the saved title back into the title view.
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(statusText);
            }
            progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Reset so no earlier value triggers autoplay before a fresh load finishes.
        playlistNeedsSync = false;
        // When the manager is not already loading, decide here whether the playlist comes from a
        // saved file or straight from the resources.
        if (! Audio56072_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist
                    .isExpandable(this,
                            R.array.Audio56072_track_types,
                            R.array.Audio56072_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 0 while track info is shown or being restored, otherwise
                // 86400000; the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
                loadPlaylist(! showingTrackInfo && ! restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Non-expandable playlists are built in memory from the four track resource
                // arrays, with the stored shuffle and repeat modes, and shown at once.
                playlist = new PlaylistBuilder(this).setId("Audio56072/playlist_435917_471643_56072")
                        .setTracks(this, R.array.Audio56072_track_files,
                                R.array.Audio56072_track_titles,
                                R.array.Audio56072_track_descriptions,
                                R.array.Audio56072_track_types)
                        .setSortMode(PlaylistSortMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName()).build();
                updatePlaylistView(listView);
            }
        } else {
            // A load is already running: a fresh start still works out expandability, while a
            // recreated screen keeps its restored flags.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Audio56072_track_types,
                                R.array.Audio56072_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner waits in progressPending until the refresh menu item exists.
            if (Audio56072_PlaylistManager.isExpanding(this)) {
                showExpandProgress();
            }
        }

        // Setup volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.onCreate(this);

        // The default display may be missing, leaving lastDisplayRotation at -1.
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastDisplayRotation = display.getRotation();
        }
    } // end onCreate

    /**
     * Shows the spinner on the refresh item, or records the request when the menu is not built
     * yet.
     */
    private void showExpandProgress () {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Creates the adapter on first use and otherwise hands it the current playlist, so the list
     * always shows the playlist field. Does nothing for a null list view.
     */
    void updatePlaylistView (ListView listView) {
        SharedPreferences savedValues;

        if (listView == null) {
            return;
        }

        // Set list adapter
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio56072));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore saved list view position if available
        savedValues = this.getPreferences(MODE_PRIVATE);
        if (savedValues != null) {
            int listIndex = savedValues.getInt("listIndex", 0);
            int listTop = savedValues.getInt("listTop", 0);
            listView = getListView();
            listView.setSelectionFromTop(listIndex, listTop);
        }

        // Runs only when a sync is pending and both a playlist and a bound service exist. It plays
        // track 0 when the service asked for autoplay, or when autoplay is enabled and the service
        // is on a different playlist; the flag is then cleared.
        if (playlistNeedsSync && playlist != null && audioService != null) {
            boolean onSamePlaylist = playlist
                    .isSamePlaylist(audioService.getPlaylist());
            if (audioService.isAutoplayRequested()
                    || (audioService.isAutoplayEnabled() && ! onSamePlaylist)) {
                // engage autoplay mode
                playTrack(0);
            }
            playlistNeedsSync = false;
        }
    }

    /**
     * SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
     */
    void updateShuffleIndicator (PlaylistMode shuffleMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    imageView
                            .setImageDrawable(this
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    imageView
                            .setImageDrawable(this
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    imageView
                            .setImageDrawable(this
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the screen's playlist and the service's, updates the icon, stores
     * the mode under PLAYLIST_MODE and shows the toast when one is given.
     */
    private void setShuffleMode (PlaylistMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.reshuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                // When both references are the same instance it was reshuffled just above, so it
                // is not reshuffled a second time.
                if (playlist != null ? ! servicePlaylist
                        .isSameInstance(playlist) : true) {
                    servicePlaylist.reshuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        // getShuffleMode reads the value stored here, so later screens and the receivers get the
        // same mode.
        final SharedPreferences prefs = getSharedPreferences(
                "com.example.alquran30juz.AudioActivity",
                MODE_PRIVATE);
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

    /**
     * ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other mode show the off icon.
     */
    void updateRepeatIndicator (RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView
                            .setImageDrawable(this
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView
                            .setImageDrawable(this
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView
                            .setImageDrawable(this
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView
                            .setImageDrawable(this
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * The service takes the mode directly, and the screen's playlist gets it too, so both agree
     * even when they are different objects.
     */
    private void setRepeatMode (RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        final SharedPreferences prefs = getSharedPreferences(
                "com.example.alquran30juz.AudioActivity",
                MODE_PRIVATE);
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
     * One toast is reused, so a new message replaces the text of the one showing instead of
     * queueing behind it.
     */
    private void showToast (String toastMessage) {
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
     * The playing flag is forced false unless the service is on this playlist: a Playing broadcast
     * for another playlist still shows the play button. Exactly one of the two buttons is visible
     * afterwards.
     */
    void updatePlayPauseButtons (boolean playing) {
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

    // True when the cache service holds a downloaded copy of the given URI
    boolean isCached (String uri) {
        // Returns false without calling getPath when cacheService is null or uri is null or
        // empty.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track selected
    void syncServicePlaylist (Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // Content differs: a service on another playlist keeps its own, and only the same
                // playlist gets its current track mapped onto the new one.
                if (! servicePlaylist.sameContent(playlist)) {
                    if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it points at the item being played in
                    // newPlaylist too. Otherwise the item is looked up in newPlaylist, first by equality
                    // and then by URI. The result is -1 when there is no item or no match.
                    if (trackIndex == -1 || ! AudioItem.areSame(newPlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or outside the list leaves newPlaylist's current track as it
                    // was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentTrack(trackIndex);
                    }
                }
                // The new playlist takes the service's playback state so the rows show the same
                // state the player is in.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Selects the track locally, hands the playlist to the service and starts the play action with
     * TRACK_INDEX. Example: position 2 sets track 2 current and puts 2 in the intent.
     */
    void playTrack (int position) {
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        // The list adapter must already be set, since the item is read through it.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(
                position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoplay(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra(
                    "com.synovan.alquran30juz.extra.TRACK_INDEX",
                    position);
            this.startService(intent);
            // Clearing the cached view makes the next refreshSeekBar find it again and set the
            // title from the service's now-playing text.
            trackTitleView = null;
            // The first play binds with the same intent; bindRequested then stops onStart from
            // binding again.
            if (!bound) {
                bindRequested = true;
                this.bindService(intent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Rebuilds the seek bar, clocks and buttons from the service. The bar is disabled when no
     * service is bound or the service holds another playlist.
     */
    final void refreshSeekBar () {
        // Find the seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || ! this.isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is set from the service only after playTrack or onStop has cleared
                    // the view reference.
                    if (trackTitleView == null) {
                        this.setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position of -1 is shown as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter
                                        .formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter
                                .formatTime(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }
                    // The progress updater is posted only while playing, so a paused track's clock
                    // stays still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh.
                seekBar.setOnSeekBarChangeListener(new Audio56072ProgressSeekListener(this));
                this.updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Finds the view on first use, so calls before the layout holds it change nothing.
     */
    void setCurrentTime (String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) this
                    .findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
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

    /**
     * The text is kept in statusText even when the view cannot be found, so it can still be saved
     * and restored.
     */
    final void setTrackTitle (String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this
                    .findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Hands an item to SetRingtoneService as a ringtone, notification or alarm sound. Each failed
     * precondition shows its own toast instead: external storage not mounted, no playlist, no item
     * at the index, a live stream, or a ringtone on a device without telephony.
     */
    private void setAsSound (int position, int type) {
        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist
                        .getItem(position) : null;
                if (item != null) {
                    if (item.getStreamType().isLive()) {
                        Toast.makeText(
                                this,
                                this.getString(
                                        R.string.unable_to_set_live_stream,
                                        this.getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs telephony; notification and alarm sounds go
                        // through on such devices.
                        if (! hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(
                                    this, SetRingtoneService.class);
                            intent.putExtra(
                                    "com.synovan.alquran30juz.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra(
                                    "com.synovan.alquran30juz.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getAudioFolder());
                            intent.putExtra(
                                    "com.synovan.alquran30juz.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            this.startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(
                    this,
                    this.getString(
                            R.string.unable_to_set_no_external_storage,
                            this.getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName (int type) {
        String name;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Asks the manager to load Audio56072_playlist.json, passing maxAge in the MAX_AGE_MILLISECS
     * extra.
     */
    private void loadPlaylist (long maxAge) {
        Intent intent = new Intent(
                "com.synovan.alquran30juz.Audio56072.PlaylistManager.action.LOAD",
                null, this, Audio56072_PlaylistManager.class);
        intent.putExtra(
                "com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                "Audio56072_playlist.json");
        intent.putExtra(
                "com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        this.startService(intent);
    }

    /**
     * Publishes an empty playlist with this screen's id and modes as the manager's current
     * playlist, then sends the track resource array ids for it to fill and save. The spinner shows
     * until PLAYLIST_EXPANDED or an error hides it.
     */
    final void expandPlaylist () {
        Intent intent = new Intent(
                "com.synovan.alquran30juz.Audio56072.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio56072_PlaylistManager.class);
        Playlist playlistForExpansion = new PlaylistBuilder(this)
                .setId("Audio56072/playlist_435917_471643_56072")
                .setSortMode(PlaylistSortMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName()).build();
        // When no playlist is built, the current list is redrawn and a toast reports the failure.
        if (playlistForExpansion != null) {
            Audio56072_PlaylistManager.setCurrentPlaylist(playlistForExpansion);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio56072_track_files);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio56072_track_titles);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio56072_track_descriptions);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio56072_track_types);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                    "Audio56072_playlist.json");
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            this.startService(intent);
            this.showExpandProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE from preferences with OFF as the default. valueOf throws if the stored
     * name is not a RepeatMode constant.
     */
    final RepeatMode getRepeatMode () {
        RepeatMode repeatMode = null;
        final SharedPreferences prefs = getSharedPreferences(
                "com.example.alquran30juz.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Reads PLAYLIST_MODE from preferences with SEQUENTIAL as the default. valueOf throws if the
     * stored name is not a PlaylistMode constant.
     */
    final PlaylistMode getShuffleMode () {
        PlaylistMode shuffleMode = null;
        final SharedPreferences prefs = getSharedPreferences(
                "com.example.alquran30juz.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = PlaylistMode.valueOf(prefs
                    .getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

	/**
	 * Writes the first visible row and its pixel offset for updatePlaylistView to restore, plus
	 * the playlist's playback state and current index.
	 */
	private void saveListPosition() {
	    SharedPreferences savedValues;
		ListView listView = getListView();
		int listPos = listView.getFirstVisiblePosition();
	    View childView = listView.getChildAt(0);
	    // With no child views the offset is stored as 0.
	    int firstItemTop = childView == null ? 0 : childView.getTop();
	    savedValues = getPreferences(MODE_PRIVATE);
	    if (savedValues != null) {
	        SharedPreferences.Editor savedValuesEditor = savedValues.edit();
	        if (savedValuesEditor != null) {
	            savedValuesEditor.putInt("listIndex", listPos);
	            savedValuesEditor.putInt("listTop", firstItemTop);
	            if (playlist != null) {
	                savedValuesEditor.putString("playerState", playlist.getPlaybackState().name());
	                savedValuesEditor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            savedValuesEditor.commit();
	        }
	    }
	}

	/**
	 * Brings the rows' cache states in line with the cache and the player, in the background. A
	 * refresh still running is cancelled first.
	 */
	final void startCacheRefresh() {
		if (cacheRefreshTask != null) {
		    cacheRefreshTask.cancel(true);
		}
		cacheRefreshTask = new Audio56072CacheRefreshTask();
		cacheRefreshTask.audioActivity = this;
		cacheRefreshTask.execute();
	}

	/**
	 * setCurrentPlaylist is called before the SAVE intent goes out, so the manager finds this
	 * playlist when it handles the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.synovan.alquran30juz.Audio56072.PlaylistManager.action.SAVE",
				null, this, Audio56072_PlaylistManager.class);
		intent.putExtra(
				"com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
				"Audio56072_playlist.json");
		Audio56072_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

	@Override
	protected void onStart() {
		Intent intent;

		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(),
				themeId);

		    // The service binding and receivers below are set up only on start, so onStop can undo
		    // each one.
		    playerType = PodcastPreferences.getPlayerType(this);

		    // Binds only when neither this call nor playTrack has already bound.
		    if (! bound && ! bindRequested) {
		        bindRequested = true;
			    intent = new Intent("com.synovan.alquran30juz.audio.action.START", null,
			            this, AudioService.class);
				intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE",
			            0);
			    this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		    }
		    // The cache service is bound on every start; onStop unbinds it only when
		    // cacheServiceBound is set.
		    this.bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		    // Receivers are registered only while null; onStop unregisters them and sets them back
		    // to null, so each start registers a fresh set.
		    if (audioServiceReceiver == null) {
		        IntentFilter filter = new IntentFilter(
		                "com.synovan.alquran30juz.broadcast.STATE_CHANGED");
				filter.addAction(
		                "com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED");
				filter.addAction(
		                "com.synovan.alquran30juz.broadcast.POSITION_CHANGED");
				filter.addAction(
		                "com.synovan.alquran30juz.broadcast.TRACK_CHANGED");
				filter.addAction(
		                "com.synovan.alquran30juz.broadcast.ERROR");
			    filter.addCategory(Intent.CATEGORY_DEFAULT);
				audioServiceReceiver = new Audio56072$AudioServiceReceiver(this);
			    if (audioServiceReceiver != null) {
			        this.registerReceiver(audioServiceReceiver, filter);
			    }
            }

		    if (ringtoneReceiver == null) {
		        IntentFilter filter = new IntentFilter(
                        "com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET");
		        filter.addAction("com.synovan.alquran30juz.SetRingtoneService.ERROR");
		        filter.addCategory(Intent.CATEGORY_DEFAULT);
				ringtoneReceiver = new Audio56072$SetRingtoneReceiver(this);
		        if (ringtoneReceiver != null) {
		            this.registerReceiver(ringtoneReceiver, filter);
		        }
		    }

		    if (playlistManagerReceiver == null) {
		        IntentFilter filter = new IntentFilter(
		                "com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_LOADED");
				filter.addAction("com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                filter.addAction("com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_SAVED");
                filter.addAction("com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        filter.addAction("com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.ERROR");
		        filter.addCategory(Intent.CATEGORY_DEFAULT);
			    playlistManagerReceiver = new Audio56072$PlaylistManagerReceiver(this);
		        if (playlistManagerReceiver != null) {
		            this.registerReceiver(playlistManagerReceiver, filter);
		        }
		    }

		    if (cacheServiceReceiver == null) {
		        IntentFilter filter = new IntentFilter("com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE");
		        filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADING");
		        filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED");
		        filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.DELETED");
		        filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.SAVED");
		        filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.LOADED");
		        filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.CANCELLED");
		        filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.ERROR");
		        filter.addAction("com.synovan.alquran30juz.AudioCache.broadcast.STATUS_CHANGE");
		        filter.addCategory(Intent.CATEGORY_DEFAULT);
		        cacheServiceReceiver = new Audio56072$AudioCacheServiceReceiver();
		        cacheServiceReceiver.activity = this;
		        this.registerReceiver(cacheServiceReceiver, filter);
		    }

		    // Brings the seek bar up to date with whatever the service was doing while the screen
		    // was stopped.
		    this.refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on each stop unless the manager is already saving it.
		if (playlistExpandable && ! Audio56072_PlaylistManager.isSaving(this)) {
		    savePlaylist();
		}
		if (cacheRefreshTask != null) {
		    cacheRefreshTask.cancel(true);
		    cacheRefreshTask = null;
		}
		// The same connection object must be passed to unbind; both flags are then cleared so the
		// next start binds again.
		if (bound || bindRequested) {
			this.unbindService(playerConnection);
			bound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
		    this.unbindService(cacheConnection);
		    cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
		    this.unregisterReceiver(audioServiceReceiver);
		    audioServiceReceiver = null;
        }
		if (ringtoneReceiver != null) {
		    this.unregisterReceiver(ringtoneReceiver);
		    ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
		if (cacheServiceReceiver != null) {
		    this.unregisterReceiver(cacheServiceReceiver);
		    cacheServiceReceiver = null;
		}
		// Cached views are dropped so later calls look them up again.
		trackTitleView = null;
		seekBar = null;
		this.hideExpandProgress();
        ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
	    ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		// The service reference is dropped and any running track info fetch is cancelled before
		// the background drawables are released.
		AudioService audioService = this.audioService;
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
	}

	/**
	 * Player service connection used by onStart and playTrack to bind and by onStop to unbind.
	 */
	private ServiceConnection playerConnection = new Audio56072PlayerServiceConnection(this);

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * For expandable playlists the manager's status picks the step: EXPANDED expands again, SAVED
	 * reloads the file with a maximum age of 86400000.
	 */
	@Override
	protected void onRestart() {
	    PlaylistStatus playlistStatus;
		super.onRestart();
		if (playlistExpandable) {
		    ActivityLifecycleHelper.onRestart();
		    playlistStatus = Audio56072_PlaylistManager.getStatus(this);
		    if (playlistStatus == PlaylistStatus.EXPANDED) {
		        this.expandPlaylist();
		    } else if (playlistStatus == PlaylistStatus.SAVED) {
		        this.loadPlaylist(86400000L);
		    }
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * listState is applied once and cleared, so later resumes keep the user's scroll.
	 */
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
	 * Saves the list position on each pause so updatePlaylistView can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		configRetained = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance () {
	    configRetained = true;
	    return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Each key written here is read back in onCreate or onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the last
		// value is kept in the field.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat boxes; every click on a null view
	 * is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
		    int clicked = v.getId();
			Intent intent;
			if (clicked == R.id.play) { // PLAY
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Play resumes at the playlist's current index, or 0 without a playlist.
                    intent.putExtra(
                            "com.synovan.alquran30juz.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex()
                                    : 0);
                    intent.putExtra(
                            "com.synovan.alquran30juz.extra.PLAYER_TYPE",
                            0);
					this.startService(intent);
				}
			} else if (clicked == R.id.pause) { // PAUSE
			        if (audioService != null) {
			            intent = new Intent(audioService.getPauseAction(), null,
			                    this, audioService.getClass());
			            this.startService(intent);
			        }
			} else if (clicked == R.id.stop) { // STOP
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    this.startService(intent);
                }
            } else if (clicked == R.id.prev) {
                // When the service holds this playlist the step goes to the service; otherwise
                // only the local selection moves and the rows are redrawn.
                if (this.isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    this.startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (clicked == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    this.startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (clicked == R.id.indicator_shuffle_box) { // SHUFFLE
                // Shuffle toggles between SEQUENTIAL and SHUFFLE.
                if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    this.setShuffleMode(PlaylistMode.SHUFFLE,
                            this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(PlaylistMode.SEQUENTIAL,
                            this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (clicked == R.id.indicator_repeat_box) { // REPEAT
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch (this.getRepeatMode()) {
                    case OFF:
                        this.setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(
                                RepeatMode.ALL_TRACKS,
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
     * Dialog 0 is the about box, 2 shows track info and 3 is the progress shown while it loads;
     * other ids go to the superclass.
     */
    @Override
	protected Dialog onCreateDialog (int id) {
	    Dialog dialog;

		ProgressDialog pDialog = null;

		switch (id) {
		    case 0:
		        dialog = AboutDialogFactory.createAboutDialog(this);
		    	break;
			case 2:
			    trackInfoView = LayoutInflater.from(this)
			            .inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
						        new Audio56072PlaybackClickListener(this))
                        .setOnCancelListener(
                                new Audio56072PlaybackCancelListener(this))
						.create();
                break;
            case 3:
                pDialog = new ProgressDialog(this);
                dialog = pDialog;
                pDialog.setMessage(this.getString(R.string.getting_track_info));
				pDialog.setIndeterminate(true);
				pDialog.setOnCancelListener(new Audio56072StopLoadingCancelListener(this));
				break;
			default:
			    dialog = super.onCreateDialog(id);
			    break;
		}
		return dialog;
	}  // end onCreateDialog

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem audioItem;
		// The menu item id holds the row position; onContextItemSelected adds listOffset again.
		// Example: row 4 gives item id 4, which maps to playlist item 4.
		int position = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Each entry's group picks the action in onContextItemSelected: 6 info, 1
                // ringtone, 2 notification, 3 alarm, 4 share.
                menu.add(6, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
			if (notificationAllowed) {
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Reports telephony when the TelephonyManager is unavailable or the phone type is anything but
	 * PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        return tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Dispatches on the item's group id; the item id plus listOffset is the playlist index.
     * Unknown groups go to the superclass, known ones return true even when their preconditions
     * fail.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id;
        boolean retVal = false;
        AudioItem audioItem;
        Intent intent;

        id = item.getItemId();
        if (id != -1) {
            id += listOffset;
            switch (item.getGroupId()) {
                case 1: // RINGTONE
                    if (ringtoneAllowed) {
                        this.setAsSound(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // NOTIFICATION
                    if (notificationAllowed) {
                        this.setAsSound(
                                id,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // ALARM
                    if (alarmAllowed) {
                        this.setAsSound(id,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // SHARE
                    if (shareAllowed) {
                        intent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(id);
                            if (audioItem != null) {
                                String chatterText = describeItem(audioItem);
                                // An item that yields empty text falls back to the app label.
                                if (chatterText.length() == 0) {
                                    chatterText = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getAppLabel(this,
                                                    themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT,
                                        chatterText);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6: // TRACK INFO
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            audioItem.getStreamType().isLive();
                            trackInfoItem = audioItem;
                            // Dialog 3 shows progress while onPrepareDialog starts the info fetch
                            // for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // DOWNLOAD AND PLAY
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            // Downloads apply only to downloadable items that are not live.
                            // Without a bound cache service the request goes out as an intent;
                            // AUTOPLAY true makes the cache receiver play the track once it is
                            // downloaded or already cached.
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getStreamType()
                                        .isLive()) {
                                    if (cacheService != null) {
                                        cacheService.downloadAudio(
                                                audioItem.getUri(),
                                                false,
                                                true);
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.synovan.alquran30juz.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        downloadIntent
                                                .putExtra(
                                                        "com.synovan.alquran30juz.extra.FROM_URI",
                                                        audioItem.getUri());
                                        downloadIntent
                                                .putExtra(
                                                        "com.synovan.alquran30juz.extra.AUTOPLAY",
                                                        true);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12: // DOWNLOAD
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getStreamType()
                                        .isLive()) {
                                    if (cacheService != null) {
                                        cacheService.downloadAudio(audioItem.getUri(), false, false);
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.synovan.alquran30juz.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        downloadIntent
                                                .putExtra(
                                                        "com.synovan.alquran30juz.extra.FROM_URI",
                                                        audioItem.getUri());
                                        downloadIntent
                                                .putExtra(
                                                        "com.synovan.alquran30juz.extra.AUTOPLAY",
                                                        false);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13: // CANCEL DOWNLOAD
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: // PLAY
                	playTrack(id);
                	break;
                case 15: // PLAY
                	playTrack(id);
                	break;
                case 16: // PAUSE
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // item is its current track.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentTrack(id)) {
                                audioService.refresh();
                                audioService.setAutoplay(false);
                                intent = new Intent(audioService.getPauseAction(), null,
                                        this, audioService.getClass());
                                this.startService(intent);
                            }
                        }
                    }
                	break;
                case 17: // STOP
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentTrack(id)) {
                                audioService.refresh();
                                audioService.setAutoplay(false);
                                intent = new Intent(audioService.getStopAction(), null,
                                        this, audioService.getClass());
                                this.startService(intent);
                            }
                        }
                    }
                	break;
                case 18: // RESET POSITION
                    // Seeks to 0 when the item is the one playing on this playlist, and clears its
                    // saved cache progress in both cases; the rows are redrawn only if something
                    // changed.
                    if (audioService != null && playlist != null) {
                        boolean refresh = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentTrack(id)) {
                            audioService.refresh();
                            audioService.setAutoplay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(
                                        playlist.getItemUri(id), 0);
                            }
                            refresh = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemUri(id), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter) this
                                    .getListAdapter();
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
                                Intent delIntent = new Intent(
                                        "com.synovan.alquran30juz.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                delIntent.putExtra(
                                        "com.synovan.alquran30juz.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(delIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            retVal = true;
        } else {
            retVal = super.onContextItemSelected(item);
        }
        return retVal;
    }

    /**
     * Builds share text as the title with language, type and comment in parentheses and a public
     * URI appended, wrapped in the listening_to string. Example: title T, language ar, no type,
     * comment c gives "T (ar, c)". An untitled item uses its URI, and an item with neither gives
     * empty text.
     */
    private String describeItem (AudioItem item) {
        String trackType;
        String trackName;
        String trackLanguage;
        String chatterText;
        String comment;
        boolean hasComment;
        boolean hasLanguage;
        boolean hasType;

        if (item != null) {
            trackName = item.getTitle();
            if (trackName != null && trackName.length() > 0) {
                trackLanguage = item.getLanguage();
                trackType = item.getTrackType();
                // hasComment records whether getComment() is non-empty.
                comment = item.getComment();
                hasLanguage = (trackLanguage != null && trackLanguage
                        .length() > 0);
                hasType = (trackType != null && trackType.length() > 0);
                hasComment = (comment != null && comment.length() > 0);
                // Parentheses are added only when at least one of the three parts is non-empty.
                if (hasLanguage || hasType || hasComment) {
                    trackName = trackName + " (";
                    if (hasLanguage) {
                        trackName = trackName + trackLanguage;
                        if (hasType) {
                            trackName = trackName + ", " + trackType;
                        }
                        if (hasComment) {
                            trackName = trackName + ", " + comment;
                        }
                    } else if (hasType) {
                        trackName = trackName + trackType;
                        if (hasComment) {
                            trackName = trackName + ", " + comment;
                        }
                    } else if (hasComment) {
                        trackName = trackName + comment;
                    }
                    trackName = trackName + ")";
                }
                if (item.hasPublicUri()) {
                    if (trackName.length() > 0) {
                        trackName = trackName + " ";
                    }
                    trackName = trackName + item.getUri();
                }
            } else {
                // Untitled items skip the public URI check and use the URI as it is.
                trackLanguage = item.getUri();
                if (trackLanguage != null
                        && trackLanguage.length() > 0) {
                    trackName = item.getUri();
                } else {
                    trackName = "";
                }
            }
        } else {
            trackName = "";
        }
        chatterText = getString(R.string.listening_to, trackName);
        return chatterText;
    }

    /**
     * Started on Paused broadcasts and stopped on Playing, Preparing and Stopped.
     */
    ProgressTicker progressTimer = new ProgressTicker(new Audio56072BlinkRunnable(this));

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored; any other row plays its track.
        int index = position + listOffset;
        if (index >= 0) {
        	this.playTrack(index);
        }
		super.onListItemClick(l, v, position, id);
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ShareActionProvider shareActionProvider;

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) { // SHARE
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				// The share intent is built when the menu is created, so it reflects the track
				// playing at that moment.
				shareActionProvider.setShareIntent(this.buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists; a spinner requested earlier is
		// shown now that it exists.
		if (needRefreshAction) { // EXPAND PLAYLIST SYNC ACTION
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (progressPending) {
		        this.showExpandProgress();
		    }
		} else {
		    refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
	}

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;
        SubMenu submenu;
        int id;

        // Restore current shuffle mode
        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            submenu = menuItem.getSubMenu();
            if (submenu != null) {
                id = this.getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                menuItem = submenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        // Restore current repeat mode
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            submenu = menuItem.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                menuItem = submenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items this code does not handle go to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                // Without a playlist the repeat items report unhandled and fall through to
                // ActionBarHelper and super.
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                // The shuffle items apply the mode but report unhandled, so ActionBarHelper and
                // super also receive them.
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    this.startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(this.buildShareIntent());
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        // Let the shared helper handle items not handled here.
        if (! handled && ActionBarHelper.onOptionsItemSelected(this, item)) {
            handled = true;
        }
        // Otherwise fall back to the default handler.
        if (! handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

	/**
	 * True only when a service is bound, a playlist exists and the service holds this same
	 * playlist; most controls and receivers depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A prepared service supplies its now-playing text, unless it reads no_track, plus a public
	 * URI; otherwise the playlist's current item is described. Empty text falls back to the app
	 * label.
	 */
	private Intent buildShareIntent() {
		String chatterText = "";
		Intent intent;

		if (audioService != null && audioService.isPrepared()) {
		final String title = audioService.getNowPlayingText();
		if (title != null && title.length() > 0 && ! title.equals(this.getString(R.string.no_track))) {
			chatterText = this.getString(R.string.listening_to, title);
		}
		final AudioItem item = audioService.getCurrentItem();
		if (item != null) {
			if (item.hasPublicUri()) {
				if (chatterText.length() > 0) {
					chatterText = chatterText + " ";
				}
				chatterText = chatterText + item.getUri();
			}
		}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			chatterText = describeItem(playlist.getCurrentItem());
		}

        if (chatterText.length() == 0) {
            chatterText = this.getString(R.string.listening_to, ActionBarHelper.getAppLabel(this,
                            themeId));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, chatterText);
        return intent;
    }

	/**
	 * Always clears progressPending, even when no menu item exists yet.
	 */
	final void hideExpandProgress () {
	    if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
	    }
	    progressPending = false;
	}

	/**
	 * Dialog 2 fills the track info view from the trackInfo fields; dialog 3 starts the fetch for
	 * trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
	    AudioItem trackInfoContext;
	    TextTrackInfoTask task;
	    String assetPath;
	    ScrollView scrollView;
	    View view, view2;
	    TextView textView;

        super.onPrepareDialog(id, dialog);
		if (id == 2) {
				if (showingTrackInfo && trackInfoView != null) {
			        TextView textView2 = (TextView) trackInfoView.findViewById(R.id.title_text);
			        if (textView2 != null) {
			            if (trackInfoTitle != null
			                    && trackInfoTitle.length() > 0) {
			                textView2.setText(trackInfoTitle);
			            } else {
						    textView2.setText(this
			                        .getString(R.string.track_has_no_title));
			            }
			        }
			        view = trackInfoView.findViewById(R.id.artist_heading);
			        view2 = trackInfoView.findViewById(R.id.artist_line);
			        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
			        // Each field has a heading, a line and a text view; all three are hidden when
			        // the value is null or empty and shown with the text otherwise.
			        if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
			            if (view != null) {
			                view.setVisibility(View.GONE);
			            }
			            if (view2 != null) {
			                view2.setVisibility(View.GONE);
			            }
			            if (textView != null) {
			                textView.setVisibility(View.GONE);
			            }
			        } else {
			            if (view != null) {
			                view.setVisibility(View.VISIBLE);
			            }
			            if (view2 != null) {
						    view2.setVisibility(View.VISIBLE);
			            }
			            if (textView != null) {
			                textView.setText(trackInfoArtist);
			                textView.setVisibility(View.VISIBLE);
			            }
			        }
				    view = trackInfoView.findViewById(R.id.album_heading);
			        view2 = trackInfoView.findViewById(R.id.album_line);
			        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
			        if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
			            if (view != null) {
			                view.setVisibility(View.GONE);
			            }
			            if (view2 != null) {
			                view2.setVisibility(View.GONE);
			            }
						if (textView != null) {
						    textView.setVisibility(View.GONE);
						}
					} else {
					    if (view != null) {
					        view.setVisibility(View.VISIBLE);
					    }
					    if (view2 != null) {
					        view2.setVisibility(View.VISIBLE);
					    }
					    if (textView != null) {
					        textView.setText(trackInfoAlbum);
					        textView.setVisibility(View.VISIBLE);
					    }
					}
                    view = trackInfoView.findViewById(R.id.year_heading);
                    view2 = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
					if (textView != null) {
					    textView.setText(trackInfoYear);
					    textView.setVisibility(View.VISIBLE);
					}
				}
                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    view2 = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
			    } else {
					if (view != null) {
					    view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
                    view = trackInfoView.findViewById(R.id.description_heading);
					view2 = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null
							|| trackInfoDescription.length() <= 0) {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (view2 != null) {
						    view2.setVisibility(View.GONE);
						}
						if (textView != null) {
						    textView.setVisibility(View.GONE);
						}
			        		} else {
			        		    if (view != null) {
			        		        view.setVisibility(View.VISIBLE);
			        		    }
			        		    if (view2 != null) {
			        		        view2.setVisibility(View.VISIBLE);
			        		    }
			        		    if (textView != null) {
			        		        textView.setText(trackInfoDescription);
			        		        textView.setVisibility(View.VISIBLE);
			        		        scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			        		        if (scrollView != null) {
			        		            // The scroll is restored after layout by posting it to the
			        		            // scroll view.
			        		            scrollView.post(new Audio56072ScrollToPositionRunnable(this, scrollView));
			        		        }
							}
						}
					}
			} else if (id == 3) {
                trackInfoContext = trackInfoItem;
                if (trackInfoContext != null) {
                    // Live streams are read with TextTrackInfoTask by URI; assets go to
                    // AssetTrackInfoTask through a file descriptor; anything else goes to
                    // StreamTrackInfoAsyncTask.
                    if (trackInfoContext.getStreamType().isLive()) {
                        trackInfoItem = trackInfoContext;
                        MetadataReadyCallback callback = new MetadataReadyCallback(this, trackInfoContext);
                        task = new TextTrackInfoTask(callback);
                        trackInfoLoader = task;
                        task.execute(new String[]{trackInfoContext.getUri()});
					} else {
					    trackInfoItem = trackInfoContext;
						Audio56072TrackInfoCallback tagCallback = new Audio56072TrackInfoCallback(this, trackInfoContext);
						if (trackInfoContext.isAsset()) {
						    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(tagCallback);
						    trackInfoLoader = assetTask;
						    try {
						        assetPath = trackInfoContext.getUri();
						        // A restored screen may still be loading its playlist: no folder then.
						        String folder = playlist != null ? playlist.getAudioFolder() : null;
						        // A non-empty folder is prefixed to the asset path: folder a and
						        // URI b.mp3 open a/b.mp3.
						        if (folder != null && ! "".equals(folder)) {
						            assetPath = folder + '/' + assetPath;
						        }
						        AssetFileDescriptor fd = getAssets().openFd(assetPath);
							    assetTask.execute(new AssetFileDescriptor[]{fd});
							} catch (IOException e) {
							    e.printStackTrace();
							    trackInfoLoader = null;
							    trackInfoItem = null;
							    if (handler != null) {
							        handler.post(new PlayTrackDelayedRunnable(this, trackInfoContext));
							    }
							}
						} else {
						    StreamTrackInfoAsyncTask streamTask = new StreamTrackInfoAsyncTask(tagCallback);
						    trackInfoLoader = streamTask;
						    streamTask.execute(new String[]{trackInfoContext.getUri()});
						}
					}
				} else if (handler != null) {
				    handler.post(new TrackInfoErrorDelayedRunnable(this));
				}
			}
		}
}
