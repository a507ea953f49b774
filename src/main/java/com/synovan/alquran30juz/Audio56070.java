/*
 * Shows the Audio56070 track list with music controls and plays it through a bound AudioService,
 * while downloads are kept in a bound AudioCacheService. When the track arrays are expandable,
 * onCreate builds no playlist itself: it asks Audio56070_PlaylistManager to load a saved JSON
 * copy, and if that fails it expands the arrays instead. PlaylistManagerReceiver then installs the
 * result, hands it to the service through syncServicePlaylist and redraws the list. State flows
 * back from the service as broadcasts to AudioServiceReceiver, and the seek bar is also polled
 * through progressRunnable while audio plays. Most controls check isPlayingPlaylist first, so they
 * only reach the service when it holds this screen's playlist. Shuffle and repeat modes persist in
 * a named preferences file, and the list scroll position persists in the activity's own
 * preferences.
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * List screen for the Audio56070 playlist. It plays through a bound AudioService, keeps its
 * downloads in a bound AudioCacheService, sends load, expand and save work to
 * Audio56070_PlaylistManager as intents, and gets the results back as broadcasts. The receivers
 * are registered in onStart and unregistered in onStop.
 */
public class Audio56070 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance of this screen within the process rather
     * than reset with each activity.
     */
    static boolean sFirstLaunch = true;
    /**
     * Shared by all instances. onCreate asks it whether the action bar should offer home-as-up for
     * the "list" key.
     */
    private static HomeAsUpHelper uiHelper = new HomeAsUpHelper();
    /**
     * Chooses between building the playlist locally and loading or expanding it through the
     * manager. It also decides whether onStop saves and onRestart reloads or re-expands. It
     * survives recreation under PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * startCacheRefresh replaces it after cancelling the old one, and onStop cancels it and sets
     * it to null.
     */
    Audio56070CacheRefreshTask cacheRefreshTask;
    /**
     * Filled by onRestoreInstanceState and applied once in onResume, then cleared so a later
     * resume does not jump back to a stale position.
     */
    private Parcelable listState;
    /**
     * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills its rows, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Null until onCreateOptionsMenu runs with needRefreshAction set. While it is null,
     * showExpandProgress can only record the request in progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh item existed. onCreateOptionsMenu honours
     * it once the item is created. Saved under StartProgressWhenActionReady.
     */
    private boolean progressPending;
    /**
     * Controls whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists, and survives recreation under NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * When true, onSaveInstanceState captures the dialog scroll offset, and onCreate asks for a
     * load with a zero age instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * Read when the posted Audio56070ScrollToPositionRunnable runs, so a restored offset is
     * applied after the dialog text has been laid out.
     */
    int trackInfoScrollY;
    /**
     * These six strings feed dialog 2 and are each saved under their own key. A null or empty
     * value hides its row, except the title, which falls back to track_has_no_title.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Non-null while an info load for this item is pending. It is saved as GettingTrackInfo, so a
     * recreated activity knows a load was in progress.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task. onDestroy cancels it; the asset branch of onPrepareDialog clears it
     * when opening the file fails.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * Last text given to setTrackTitle. AudioServiceReceiver compares it with the no_track string
     * to decide whether a stopped state should blank the title.
     */
    String statusText;
    /**
     * -1 means the style has not been resolved yet. onCreate looks it up once, and onStart reuses
     * it to update the action bar.
     */
    int actionBarStyle = -1;
    /**
     * Only onStop clears it here; playTrack checks it to choose between binding and refreshing.
     */
    boolean serviceBound = false;
    /**
     * Checked by onStop so that only a live cache binding is unbound.
     */
    boolean cacheBound;
    /**
     * Set before any bindService call, so onStart will not issue a second bind while one is
     * pending. onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    boolean blinkVisible = false;
    /**
     * Constructed with the activity, so it posts to the main thread. Work posted from
     * onPrepareDialog therefore runs after that callback has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Elapsed-time label, looked up lazily by setCurrentTime. The receiver forces it visible
     * whenever blinking stops, so it is not left hidden mid-blink.
     */
    TextView blinkView;
    private TextView totalTimeView;
    /**
     * Re-found on every refreshPlaybackState and set to null in onStop, so the receivers and
     * updater null-check it before use.
     */
    SeekBar progressBar;
    /**
     * One shared instance, so each postDelayed in refreshPlaybackState and in the updater posts
     * the same runnable object.
     */
    Runnable progressRunnable = new Audio56070ProgressUpdater(this);
    /**
     * Setting this cache to null makes refreshPlaybackState fetch the now-playing text again;
     * playTrack relies on that.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Created on first use by showToast and reused afterwards.
     */
    private Toast statusToast = null;
    /**
     * The receiver fields are non-null exactly while registered. onStart and onStop use the null
     * check as the registration flag.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * Assigned when the player connection delivers the service, and set to null in onDestroy.
     * Binding is asynchronous, so most methods guard against null.
     */
    AudioService audioService;
    /**
     * Replaced wholesale when a loaded or expanded playlist arrives. It is compared with the
     * service's copy through isSamePlaylist.
     */
    Playlist playlist;
    /**
     * When true, the next updatePlaylistView with a bound service may autoplay track 0. That call
     * then clears the flag.
     */
    boolean pendingRestore;
    /**
     * Null until the cache connection delivers it. The download and delete actions fall back to
     * intents while it is missing.
     */
    AudioCacheService cacheService;
    /**
     * Both connection objects are created once per activity, so the unbindService calls in onStop
     * pass the same objects that were bound.
     */
    private ServiceConnection cacheConnection = new Audio56070CacheServiceConnection(this);
    private ServiceConnection playerConnection = new Audio56070ServiceConnection(this);

    /**
     * Blinks the elapsed time. Paused starts it; Playing, Stopped and Preparing stop it.
     */
    ProgressTicker progressTimer = new ProgressTicker(new Audio56070BlinkRunnable(this));

    @Override
    public void onCreate (Bundle savedInstanceState) {
        // True when the saved state shows the info dialog open, or an info load still pending.
        boolean restoringTrackInfo;
        ListView listView;
        ViewStub musicControls;

        super.onCreate(savedInstanceState);
        // Must run before any findViewById, because every view this method touches lives in
        // audio_list.
        setContentView(R.layout.audio_list);

        // Inflate the music controls
        musicControls = (ViewStub) this.findViewById(R.id.music_controls);
        // The stub exists only on the first inflate of this layout, so it is guarded.
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id declared in music_controls.
            musicControls.setInflatedId(View.NO_ID);
            View controls = musicControls.inflate();
            // If no view comes back, the stub is hidden so it takes no space.
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // On a parse failure the title keeps its layout colour.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }
                }
            }
        }

        // Lazy lookup; updatePlayPauseButtons repeats the same pattern, so either one may run
        // first.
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
        // Prev and next share this activity as their listener; onClick dispatches on the view id.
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

        // -1 marks an unresolved style, so the lookup happens at most once per instance.
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getStyle(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Home-as-up depends on the helper's decision for the "list" key.
            ActionBarHelper.setupActionBar(actionBar, false, uiHelper.shouldUseHomeAsUp(this,
                    "list"));
            ActionBarHelper.styleActionBar(this, actionBar, actionBarStyle);
        }

        listView = this.getListView();

        // Long-pressing a row then calls onCreateContextMenu with the row's adapter position.
        registerForContextMenu(listView);

        // Initialize background image
        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        // Only loaded when the layout has the view.
        if (backgroundImage != null) {
            ImageLoader.loadBackground(backgroundImage, this.getResources(),
                    R.drawable.audio56070_background_image);
        }

        // Frost the background
        View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        // Each key read here has to match the key written in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // For example, a pending load with the dialog closed gives true, and so does an open
            // dialog with no pending load.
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
            this.statusText = savedInstanceState.getString("StatusText");
            // Restores the title text before the services reconnect.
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

        // Reset on every create, so updatePlaylistView does not autoplay on this path.
        pendingRestore = false;
        // If the manager is already loading, this activity does not start another load. It waits
        // for that load's PLAYLIST_LOADED or NOT_LOADED broadcast instead.
        if (! Audio56070_PlaylistManager.isLoading(this)) {
            // Decided from the track type and file arrays.
            playlistExpandable = Playlist
                    .isExpandable(this,
                            R.array.Audio56070_track_types,
                            R.array.Audio56070_track_files);

            if (playlistExpandable) {
                // The refresh action is offered only for expandable playlists.
                needRefreshAction = true;
                // With no dialog showing or being restored, the maximum age is 86400000 ms, which
                // is 24 × 60 × 60 × 1000 (one day). A restored dialog sends 0 instead.
                loadPlaylist(! showingTrackInfo && ! restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Uses the same id, sort mode, playlist mode, repeat mode and owner as
                // expandPlaylist, so both paths describe the playlist alike; only this path adds
                // tracks directly.
                playlist = new PlaylistBuilder(this).setId("Audio56070/playlist_435917_471643_56070")
                        .setTracks(this, R.array.Audio56070_track_files,
                                R.array.Audio56070_track_titles,
                                R.array.Audio56070_track_descriptions,
                                R.array.Audio56070_track_types)
                        .setSortMode(PlaylistSortMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName()).build();
                // The non-expandable list is ready at once, so the view is filled here rather than
                // from a broadcast.
                updatePlaylistView(listView);
            }
        } else {
            // On a fresh start the flags are worked out again; with a saved bundle they were
            // already read above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Audio56070_track_types,
                                R.array.Audio56070_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the refresh spinner if the running load is an expansion.
            if (Audio56070_PlaylistManager.isExpanding(this)) {
                showExpandProgress();
            }
        }

        // Setup volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.onCreate(this);
    } // end onCreate

    /**
     * When the refresh item does not exist yet, the request is only recorded, and
     * onCreateOptionsMenu shows the spinner later.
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
     * Creates the adapter on first use; after that it only swaps the playlist into the existing
     * adapter. Then it restores the saved scroll position and may start autoplay.
     */
    void updatePlaylistView (ListView listView) {
        SharedPreferences savedValues;

        // A null list view means there is nothing to fill or restore.
        if (listView == null) {
            return;
        }

        // Set list adapter
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio56070));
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
            // For example, a saved listIndex of 12 and listTop of -30 puts row 12 at the top,
            // scrolled up by 30 pixels.
            listView.setSelectionFromTop(listIndex, listTop);
        }

        // All three checks are needed: the playlist to compare, the service to ask, and the flag
        // that makes this a one-shot.
        if (pendingRestore && playlist != null && audioService != null) {
            boolean onSamePlaylist = playlist
                    .isSamePlaylist(audioService.getPlaylist());
            // Autoplay runs when the service asks for it explicitly, or when autoplay is enabled
            // and the service holds another playlist. Coming back to a playlist already loaded
            // therefore does not restart it at track 0.
            if (audioService.isAutoplayRequested()
                    || (audioService.isAutoplayEnabled() && ! onSamePlaylist)) {
                // engage autoplay mode
                playTrack(0);
            }
            // Cleared even when no autoplay happened, so a later redraw cannot trigger it.
            pendingRestore = false;
        }
    }

    /**
     * A true argument still shows Play unless the service holds this activity's playlist. Exactly
     * one of Play and Pause is visible once both views are found.
     */
    void updatePlayPauseButtons (boolean playing) {
        // For example, true while the service plays another screen's list becomes false here, so
        // this screen shows Play.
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

    /**
     * Any mode other than SHUFFLE shows the "off" icon.
     */
    void updateShuffleIndicator (PlaylistMode shuffleMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Each mode maps to one icon.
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
     * Applies the mode to both this activity's playlist and the service's playlist, updates the
     * icon, stores the mode, and toasts the message if it is non-empty.
     */
    private void setShuffleMode (PlaylistMode shuffleMode, String toastMessage) {
        // The local playlist is reshuffled at once, so a new order exists before the next track is
        // picked.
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
            // The service copy is reshuffled only when it is a different object from playlist.
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                // When playlist is null, the service copy is reshuffled in every case.
                if (playlist != null ? ! servicePlaylist.isSameInstance(playlist) : true) {
                    servicePlaylist.reshuffle();
                }
            }
        }
        // The icon follows the requested mode even when neither playlist exists.
        updateShuffleIndicator(shuffleMode);
        // A named file rather than getPreferences, so getShuffleMode and getRepeatMode read the
        // same storage.
        final SharedPreferences prefs = getSharedPreferences(
                "com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so a getShuffleMode call right after, as in the
                // next toggle, sees the new value.
                prefsEditor.commit();
            }
        }
        // Callers pass a string resource; an empty message changes the mode silently.
        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * Each RepeatMode has its own icon; anything unexpected shows the off icon.
     */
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
     * Same pattern as setShuffleMode: updates the service, then the playlist, then the icon, then
     * stores the mode under REPEAT_MODE.
     */
    private void setRepeatMode (RepeatMode repeatMode, String toastMessage) {
        // Unlike shuffle, repeat goes to the service itself, not to the service's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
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
        if (toastMessage != null && toastMessage.length() > 0) {
            // Created on first use and reused after that.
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
        final SharedPreferences prefs = getSharedPreferences(
                "com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        // valueOf needs the stored text to match a constant name exactly, which setRepeatMode
        // ensures by writing name().
        return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Reads the stored mode from the preferences file setShuffleMode writes; SEQUENTIAL when none
     * is stored.
     */
    final PlaylistMode getShuffleMode () {
        final SharedPreferences prefs = getSharedPreferences(
                "com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        // The shuffle toggle in onClick reads this stored value, not the playlist's own mode.
        return PlaylistMode.valueOf(prefs
                .getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }

    // True when the cache service holds a downloaded copy of the given URI
    boolean isCached (String uri) {
        // Short-circuits, so getPath is never asked about a null or empty URI, or while the cache
        // service is unbound.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track selected
    void syncServicePlaylist (Playlist newPlaylist) {
        // Without a service or a new playlist nothing is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // If the service has no playlist, there is no track to carry over, and the new list is
            // set directly.
            if (servicePlaylist != null) {
                // Called right before the sameContent check below.
                Playlist.prepareComparison();
                // The receivers set the field playlist to newPlaylist before calling, so this
                // compares the service copy with the list just received. When the content matches,
                // index matching is skipped and only the state is copied.
                if (! servicePlaylist.sameContent(playlist)) {
                    // A different playlist in the service is left alone: the method returns before
                    // setPlaylist.
                    if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is tried first, because the same track usually sits at
                    // the same position.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // -1 or a different item at that index triggers a search for the current item.
                    if (trackIndex == -1 || ! AudioItem.areSame(newPlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Searched by item, then by URI. For example, the service on index 4
                            // playing X, while the new list holds X at 6, gives index 6.
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            // With no current item the new list's track cursor is left unchanged.
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or one past the end leaves the new list's track cursor
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentTrack(trackIndex);
                    }
                }
                // The new list takes the service's playback state, so rows show it correctly.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // refresh follows setPlaylist here, as it does everywhere in this class.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * position is both the adapter position and the playlist index.
     */
    void playTrack (int position) {
        // The cursor is moved first, so the list shows the new selection even when no service is
        // bound.
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        // Relies on adapter positions equalling playlist indexes.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(
                position);
        if (item != null && audioService != null) {
            // The service takes this playlist before the intent, so TRACK_INDEX refers to this
            // list.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Turned off so this explicit choice is not overridden by autoplay.
            audioService.setAutoplay(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra(
                    "com.synovan.alquran30juz.extra.TRACK_INDEX",
                    position);
            // Started as well as bound, so playback does not depend only on this activity's
            // binding.
            this.startService(intent);
            // Makes refreshPlaybackState fetch the new title.
            trackTitleView = null;
            if (!serviceBound) {
                // Set before bindService, so an onStart before the connection arrives does not
                // bind twice.
                bindRequested = true;
                this.bindService(intent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                // Already bound, so the views are refreshed at once; otherwise the connection
                // refreshes them.
                refreshPlaybackState();
            }
        }
    }

    /**
     * The seek bar is enabled only while the service holds this playlist. Its max and progress use
     * the units of getDuration and getPosition.
     */
    final void refreshPlaybackState () {
        // Find the seek bar
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (progressBar != null) {
            // Disabled when another screen's playlist owns the service, so drags cannot seek that
            // playlist.
            if (audioService == null || ! this.isPlayingPlaylist()) {
                progressBar.setEnabled(false);
            } else {
                progressBar.setEnabled(true);
                // Before the track is prepared only progress is reset; max and times are left as
                // they were.
                if (audioService.isPrepared()) {
                    progressBar.setMax(audioService.getDuration());
                    // Only when the cached view was dropped by playTrack or onStop, so a title
                    // from a broadcast is not overwritten.
                    if (trackTitleView == null) {
                        this.setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // For example, position 65000 moves the bar there and sets the label from
                    // TimeFormatter; -1 shows 0 and 0:00.
                    if (position != -1) {
                        progressBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter
                                        .formatTime(position));
                    } else {
                        progressBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    // A duration of -1 shows 0:00 as the total.
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter
                                .formatTime(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the one-second polling, which the updater continues only while
                        // playing.
                        progressBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    progressBar.setProgress(0);
                }
                // A new listener each time replaces the previous one.
                progressBar.setOnSeekBarChangeListener(new Audio56070ProgressSeekListener(this));
                // Receives the raw playing state; updatePlayPauseButtons checks the playlist
                // again.
                this.updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    void setCurrentTime (String text) {
        // Lazy lookup, so this works before or after onCreate's view setup.
        if (blinkView == null) {
            blinkView = (TextView) this
                    .findViewById(R.id.time_current);
        }
        if (blinkView != null) {
            blinkView.setText(text);
        }
    }

    private void setTotalTime (String text) {
        // Lazy lookup like setCurrentTime.
        if (totalTimeView == null) {
            totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState still has the
     * latest title.
     */
    final void setTrackTitle (String text) {
        // Stored first, so a missing view does not lose the text.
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
     * Asynchronous. The result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist (long maxAge) {
        // The action names the LOAD operation for this screen's manager.
        Intent intent = new Intent(
                "com.synovan.alquran30juz.Audio56070.PlaylistManager.action.LOAD",
                null, this, Audio56070_PlaylistManager.class);
        // The same file name is used by savePlaylist and expandPlaylist, so a save is read back by
        // the next load.
        intent.putExtra(
                "com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                "Audio56070_playlist.json");
        // Age in milliseconds; the manager decides what a too-old file means.
        intent.putExtra(
                "com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        this.startService(intent);
    }

    /**
     * Passes a playlist built without tracks through the static setCurrentPlaylist, and the
     * resource array ids through the intent. The expanded playlist comes back with the
     * PLAYLIST_EXPANDED broadcast.
     */
    final void expandPlaylist () {
        // The application context goes into the intent.
        Intent intent = new Intent(
                "com.synovan.alquran30juz.Audio56070.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio56070_PlaylistManager.class);
        // No tracks are set here; the manager fills them from the array ids.
        Playlist playlistForExpansion = new PlaylistBuilder(this)
                .setId("Audio56070/playlist_435917_471643_56070")
                .setSortMode(PlaylistSortMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName()).build();
        if (playlistForExpansion != null) {
            // The static handoff has to come before startService, or the manager would see an
            // older playlist.
            Audio56070_PlaylistManager.setCurrentPlaylist(playlistForExpansion);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio56070_track_files);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio56070_track_titles);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio56070_track_descriptions);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio56070_track_types);
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                    "Audio56070_playlist.json");
            // The manager is asked to save the expanded list to the JSON file afterwards.
            intent.putExtra(
                    "com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            this.startService(intent);
            // Shows the spinner now, or defers it until the menu exists.
            this.showExpandProgress();
        } else {
            // Reached only when build returns null; the current list is redrawn unchanged.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * Saves the first visible row and its top pixel offset. updatePlaylistView reads the position
     * back.
     */
    private void saveListPosition() {
        SharedPreferences savedValues;
        ListView listView = getListView();
        int listPos = listView.getFirstVisiblePosition();
        // There are no children when the list is empty.
        View childView = listView.getChildAt(0);
        // For example, row 7 scrolled so its top sits at -42 px saves 7 and -42; an empty list
        // saves 0 and 0.
        int firstItemTop = childView == null ? 0 : childView.getTop();
        savedValues = getPreferences(MODE_PRIVATE);
        if (savedValues != null) {
            SharedPreferences.Editor savedValuesEditor = savedValues.edit();
            if (savedValuesEditor != null) {
                savedValuesEditor.putInt("listIndex", listPos);
                savedValuesEditor.putInt("listTop", firstItemTop);
                // Synchronous, so the values are stored before the activity can be stopped.
                savedValuesEditor.commit();
            }
        }
    }

    /**
     * Audio56070_PlaylistManager.setCurrentPlaylist is called before the SAVE intent goes out,
     * so the manager finds this playlist when it handles the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.synovan.alquran30juz.Audio56070.PlaylistManager.action.SAVE",
                null, this, Audio56070_PlaylistManager.class);
        // Same file name as the load and expand paths.
        intent.putExtra(
                "com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                "Audio56070_playlist.json");
        Audio56070_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

    /**
     * Brings the rows' cache states in line with the cache and the player, in the background. A
     * refresh still running is cancelled first.
     */
    final void startCacheRefresh() {
        // The old task is cancelled so two refreshes never update the rows at once.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
        }
        cacheRefreshTask = new Audio56070CacheRefreshTask();
        // The task reaches back to this activity through this field to update the rows.
        cacheRefreshTask.audioActivity = this;
        // Runs in the background.
        cacheRefreshTask.execute();
    }

    /**
     * Binds to both services unless already bound. Each receiver is registered only while its
     * field is null, so a repeated onStart does not register it twice.
     */
    @Override
    protected void onStart() {
        Intent intent;

        super.onStart();

        // The shared lifecycle helper hears of every start.
        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(),
                actionBarStyle);

        // Skips binding while connected or while a bind is pending.
        if (! serviceBound && ! bindRequested) {
            bindRequested = true;
            intent = new Intent("com.synovan.alquran30juz.audio.action.START", null,
                    this, AudioService.class);
            // PLAYER_TYPE 0 is passed as-is.
            intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE",
                    0);
            // BIND_AUTO_CREATE creates the service if it is not running.
            this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound on every start; its connection sets cacheBound.
        this.bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null,
                this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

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
            // Adding DEFAULT to the filter still matches broadcasts that carry that category;
            // intents with no categories match in either case.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            // Registered on the activity, so onReceive runs on the main thread and may touch
            // views.
            this.registerReceiver(audioServiceReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            this.registerReceiver(playlistManagerReceiver, filter);
        }

        if (cacheServiceReceiver == null) {
            // Lists every cache broadcast the receiver redraws on; the receiver only plays on
            // DOWNLOADED and ALREADY_IN_CACHE.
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
            cacheServiceReceiver = new AudioCacheServiceReceiver(this);
            this.registerReceiver(cacheServiceReceiver, filter);
        }

        // Runs after the receivers are registered, so the seek bar matches the service before
        // broadcasts start arriving.
        this.refreshPlaybackState();
    }

    /**
     * An expandable playlist is saved unless a save is already running. Receivers are unregistered
     * and their fields nulled so that onStart registers fresh ones.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Skips saving while the manager is already saving.
        if (playlistExpandable && ! Audio56070_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            // Cancelled before unbinding, so the task stops before the cache service goes away.
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Also unbinds a bind still pending, which cancels it.
        if (serviceBound || bindRequested) {
            this.unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // The cache is unbound only when the connection reported it bound.
        if (cacheBound) {
            this.unbindService(cacheConnection);
            cacheBound = false;
        }
        // Unregistered here, paired with onStart, so no broadcasts reach a stopped activity.
        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (cacheServiceReceiver != null) {
            this.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        // Cached views are dropped so the next use looks them up again.
        trackTitleView = null;
        progressBar = null;
        // Also clears progressPending, so a spinner request is not carried into the next start.
        this.hideExpandProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    /**
     * Cancels any running track-info loader and drops the service and track references.
     */
    @Override
    protected void onDestroy() {
        // The helper is told before the base class tears down.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (trackInfoLoader != null) {
            // cancel(true) may interrupt the running task; its result is then not delivered to
            // onPostExecute.
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        // The service reference is dropped so this destroyed activity no longer points at it.
        this.audioService = null;

        if (backgroundImage != null) {
            // Clears both image slots so the view releases its drawables.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Only expandable playlists react here. EXPANDED status starts another expand; SAVED reloads
     * with a one-day age limit.
     */
    @Override
    protected void onRestart() {
        PlaylistStatus playlistStatus;
        super.onRestart();
        // Non-expandable playlists need no reload after a restart.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            playlistStatus = Audio56070_PlaylistManager.getStatus(this);
            // EXPANDED means the list is in memory but not saved; SAVED means the JSON file can be
            // loaded. Other states do nothing here.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // 86400000 ms is one day.
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied later in onResume, after the adapter may have been set.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Restored once, then cleared.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        // The helper is told before the base class pauses.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Written on every pause, so updatePlaylistView can restore the scroll after a restart or
        // process death.
        saveListPosition();
    }

    /**
     * Every key here must match the key onCreate reads. The dialog scroll offset is captured only
     * while the track-info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also kept in the field, although a restored activity reads it from the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only when non-null; onCreate then reads null, meaning no pending load.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // With the dialog closed, no offset is written, and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // Written even when null; onCreate then reads null back.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // The title is restored in onCreate without waiting for the service.
        outState.putString("StatusText", statusText);
    }

    /**
     * Prev and Next go to the service only when it holds this playlist. Otherwise they move the
     * local cursor and redraw the list. Shuffle toggles between two modes. Repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v) {
        // A null view is ignored.
        if (v != null) {
            int clicked = v.getId();
            Intent intent;
            if (clicked == R.id.play) { // PLAY
                if (audioService != null) {
                    // Play hands this playlist to the service first, even if another one was
                    // playing.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Starts at the list's current index, or 0 without a playlist.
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
                // Pause is sent without checking which playlist the service holds.
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    this.startService(intent);
                }
            } else if (clicked == R.id.prev) {
                // The service is asked only when it holds this playlist.
                if (this.isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    this.startService(intent);
                } else if (playlist != null) {
                    // Without the service, only the local cursor moves, and the redraw shows the
                    // new selection.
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
                    // MANUAL marks this as a user step rather than an automatic advance.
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
                // Reads the stored mode, so the toggle is right even before the playlist exists.
                if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    this.setShuffleMode(PlaylistMode.SHUFFLE,
                            this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(PlaylistMode.SEQUENTIAL,
                            this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (clicked == R.id.indicator_repeat_box) { // REPEAT
                // Each press moves to the next mode with its toast; the new mode is stored by
                // setRepeatMode.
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
     * Dialog ids: 0 is the about dialog, 2 shows track info, and 3 is the spinner shown while
     * track info loads. onPrepareDialog fills 2 and starts the load for 3.
     */
    @Override
    protected Dialog onCreateDialog (int id) {
        Dialog dialog;

        ProgressDialog pDialog = null;

        // Each id builds its dialog once; onPrepareDialog refreshes the content each time it is
        // shown.
        switch (id) {
            case 0:
                // The about dialog comes from the factory.
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                // Inflated with no parent; the dialog gives it its layout.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                // OK and cancel each have their own listener, so both ways of closing are handled.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Audio56070PlaybackClickListener(this))
                        .setOnCancelListener(
                                new Audio56070PlaybackCancelListener(this))
                        .create();
                break;
            case 3:
                pDialog = new ProgressDialog(this);
                dialog = pDialog;
                pDialog.setMessage(this.getString(R.string.getting_track_info));
                // No progress value is known, so the spinner is indeterminate.
                pDialog.setIndeterminate(true);
                // Cancelling the spinner goes to a listener that handles stopping the load.
                pDialog.setOnCancelListener(new Audio56070StopLoadingCancelListener(this));
                break;
            default:
                // Unknown ids are handled by the base class.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }  // end onCreateDialog

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is registered only on the list view, so the info is always
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem audioItem;
        int position = adapterMenuInfo.position;
        // Positions outside the playlist get no header and no items.
        if (playlist != null && playlist.isValidIndex(position)) {
            audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Group 6 and the position as item id are the codes onContextItemSelected decodes.
                // This menu adds only the track-info entry.
                menu.add(6, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                // A position with no item gets a generic header.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
        }
    }

    /**
     * The item id is the playlist index, and the group id picks the action. An id of -1 and
     * unknown groups go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id;
        boolean retVal = false;
        AudioItem audioItem;
        Intent intent;

        id = item.getItemId();
        // -1 carries no playlist index, so the base class handles it.
        if (id != -1) {
            switch (item.getGroupId()) {
                case 6: // TRACK INFO
                    if (playlist != null) {
                        // The item id is used as a playlist index here.
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            trackInfoItem = audioItem;
                            // showDialog(3) shows the spinner. onPrepareDialog(3) then starts the
                            // loader for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;
                // Live streams and items that cannot be downloaded are ignored. Both branches ask
                // for playback once the download ends.
                case 11: // DOWNLOAD AND PLAY
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getStreamType()
                                        .isLive()) {
                                    if (cacheService != null) {
                                        // Direct call while bound: the false argument is passed
                                        // as-is, and true asks for autoplay.
                                        cacheService.downloadAudio(
                                                audioItem.getUri(),
                                                false,
                                                true);
                                    } else {
                                        // Without a bound cache, an intent starts the service,
                                        // with the same URI and autoplay flag.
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
                // Same checks as 11, but autoplay is false.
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
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: // PLAY
                    // Same path as tapping the row.
                    playTrack(id);
                    break;
                case 16: // PAUSE
                    // Pausing applies only to the current track of the playlist the service holds;
                    // other rows are ignored.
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
                // STOP has the same guard as PAUSE.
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
                    if (audioService != null && playlist != null) {
                        // Tracks whether anything changed, so the list is redrawn only when
                        // needed.
                        boolean refresh = false;
                        // For the current track the live position goes back to 0 as well as the
                        // stored progress. For other rows, the stored progress is reset only if
                        // the cache is bound.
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
                // Deleting has an intent fallback, like downloading.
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
                    // Returns at once, so retVal is not set to true for unknown groups.
                    return super.onContextItemSelected(item);
            }
            // Every known group counts as handled, even when its guards did nothing.
            retVal = true;
        } else {
            retVal = super.onContextItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative positions are ignored.
        if (position >= 0) {
            this.playTrack(position);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * The refresh item exists only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // The shared audio menu is inflated, then items this screen does not offer are removed.
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        menu.removeItem(R.id.share);
        menu.removeItem(R.id.goto_current_track);
        menu.removeItem(R.id.shuffle_mode);
        menu.removeItem(R.id.repeat_mode);

        // Default items are added after the audio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) { // EXPAND PLAYLIST SYNC ACTION
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A request made before the menu existed is honoured now.
            if (progressPending) {
                this.showExpandProgress();
            }
        } else {
            refreshMenuItem = null;
            // Without the refresh action, refreshMenuItem is null, so showExpandProgress only
            // records requests.
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.stop:
                // Stop reaches the service whichever playlist it holds.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    this.startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saved before expanding, so updatePlaylistView restores it when the expanded list
                // arrives.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        // The helper gets items this screen did not handle, then the base class gets the rest.
        if (! handled && ActionBarHelper.onOptionsItemSelected(this, item)) {
            handled = true;
        }
        if (! handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * True when the service holds the same playlist, whether or not audio is actually playing.
     */
    final boolean isPlayingPlaylist() {
        // isSamePlaylist is called on this activity's playlist with the service's copy as
        // argument.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    final void hideExpandProgress () {
        if (refreshMenuItem != null) {
            // A null action view puts back the plain refresh icon.
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        AudioItem trackAudioItem;
        TextTrackInfoTask task;
        String path;
        ScrollView scrollView;

        // The base class runs first.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // A dialog rebuilt before the flag was set shows without refreshed content.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title text.
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(this
                                .getString(R.string.track_has_no_title));
                    }
                }
                // The return value is ignored for the first four rows; only the description
                // decides scrolling.
                showTrackInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
                showTrackInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                showTrackInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                showTrackInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
                if (showTrackInfoRow(R.id.description_heading, R.id.description_line,
                        R.id.description_text, trackInfoDescription)) {
                    scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the saved scroll offset is applied after the dialog has laid
                        // out its text.
                        scrollView.post(new Audio56070ScrollToPositionRunnable(this, scrollView));
                    }
                }
            }
        } else if (id == 3) {
            // Read once, so later changes to the field do not affect this load.
            trackAudioItem = trackInfoItem;
            if (trackAudioItem != null) {
                // Live streams are read by TextTrackInfoTask with the metadata callback; other
                // items go through the track-info callback.
                if (trackAudioItem.getStreamType().isLive()) {
                    trackInfoItem = trackAudioItem;
                    Audio56070MetadataCallback callback = new Audio56070MetadataCallback(this, trackAudioItem);
                    task = new TextTrackInfoTask(callback);
                    trackInfoLoader = task;
                    task.execute(new String[]{trackAudioItem.getUri()});
                } else {
                    trackInfoItem = trackAudioItem;
                    Audio56070TrackInfoCallback callback = new Audio56070TrackInfoCallback(this, trackAudioItem);
                    // Bundled files are read from assets; everything else is read from its URI as
                    // a stream.
                    if (trackAudioItem.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                        trackInfoLoader = assetTask;
                        try {
                            path = trackAudioItem.getUri();
                            // A restored screen may still be loading its playlist: no folder then.
                            String folder = playlist != null ? playlist.getAudioFolder() : null;
                            if (folder != null && ! "".equals(folder)) {
                                // For example, folder "audio" and uri "a.mp3" open "audio/a.mp3";
                                // an empty folder leaves the URI as it is.
                                path = folder + '/' + path;
                            }
                            // openFd throws IOException when the path is not in the assets, which
                            // leads to the catch below.
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            assetTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Clears the pending state, then posts PlayTrackRunnable for the item.
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PlayTrackRunnable(this, trackAudioItem));
                            }
                        }
                    } else {
                        StreamTrackInfoAsyncTask streamTask = new StreamTrackInfoAsyncTask(callback);
                        trackInfoLoader = streamTask;
                        // The URI is the task's single argument.
                        streamTask.execute(new String[]{trackAudioItem.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no pending item the error runnable is posted.
                handler.post(new Audio56070TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Shows the heading, line and text of one track-info row with the value, or hides all three
     * when the value is null or empty. Returns whether the row is shown.
     */
    private boolean showTrackInfoRow (int headingId, int lineId, int textId, String value) {
        // Needs trackInfoView, which onPrepareDialog checks before calling.
        View heading = trackInfoView.findViewById(headingId);
        View line = trackInfoView.findViewById(lineId);
        TextView textView = (TextView) trackInfoView.findViewById(textId);
        // For example, null or "" gives GONE for all three views; "2004" gives VISIBLE and the
        // text.
        int visibility = value == null || value.length() <= 0 ? View.GONE : View.VISIBLE;
        if (heading != null) {
            heading.setVisibility(visibility);
        }
        if (line != null) {
            line.setVisibility(visibility);
        }
        if (textView != null) {
            if (visibility == View.VISIBLE) {
                // Text is set only when shown, so a hidden row keeps its old text.
                textView.setText(value);
            }
            textView.setVisibility(visibility);
        }
        // A shown value whose text view is missing returns false, so no scroll is posted.
        return visibility == View.VISIBLE && textView != null;
    }

    /**
     * Applies service broadcasts to the activity's views. Every broadcast is ignored unless the
     * service currently holds the activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Audio56070 activity;

        public AudioServiceReceiver(Audio56070 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PlaybackState playbackState;
            BaseAdapter adapter;
            int currentTime;
            String message;
            String action = intent.getAction();
            // Broadcasts for another screen's playlist are ignored, so this screen's views stay as
            // they are.
            if (activity.isPlayingPlaylist()) {
                if ("com.synovan.alquran30juz.broadcast.STATE_CHANGED".equals(action)) {
                    // The STATE extra has to name a PlaybackState constant exactly.
                    playbackState = PlaybackState.valueOf(intent.getStringExtra("com.synovan.alquran30juz.extra.STATE"));
                    switch (playbackState) {
                        case Playing:
                            // Playing refreshes everything, which also restarts position polling.
                            activity.refreshPlaybackState();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTimer != null
                                    && activity.blinkView != null) {
                                activity.progressTimer.stopBlinking();
                                activity.blinkView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused blinks the elapsed time, and shows Play.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTimer != null) {
                                activity.progressTimer.startBlinking();
                            }
                            break;
                        case Stopped:
                            // The bar is looked up again because onStop may have cleared it.
                            if (activity.progressBar == null) {
                                activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.progressBar != null) {
                                activity.progressBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTimer != null
                                    && activity.blinkView != null) {
                                activity.progressTimer.stopBlinking();
                                activity.blinkView.setVisibility(View.VISIBLE);
                            }
                            // A stopped player blanks the title, unless it is already the no_track
                            // text.
                            if (activity.statusText != null
                                    && ! activity.statusText
                                            .equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        case Preparing:
                            if (activity.audioService != null) {
                                // The service's title is shown while preparing.
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            // Pause is shown while the track prepares.
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTimer != null
                                    && activity.blinkView != null) {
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
                    // Each state change redraws the rows so their state marks match.
                    adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.synovan.alquran30juz.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.progressBar != null) {
                        // A missing extra defaults to 0.
                        currentTime = intent.getIntExtra(
                                "com.synovan.alquran30juz.extra.SEEK_POSITION",
                                0);
                        activity.progressBar.setProgress(currentTime);
                        activity.setCurrentTime(TimeFormatter.formatTime(currentTime));
                    }
                } else if ("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    message = intent.getStringExtra("com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT");
                    // For example, a non-empty text while Stopped becomes "" unless the title
                    // already reads no_track. Empty text while playing becomes no_track.
                    if (message != null && message.length() != 0) {
                        if (activity.audioService != null
                                && activity.audioService.getState() == PlaybackState.Stopped) {
                            if (activity.statusText != null
                                    && ! activity.statusText
                                            .equals(activity.getString(R.string.no_track))) {
                                message = "";
                            }
                        }
                    } else {
                        message = activity.getString(R.string.no_track);
                    }
                    activity.setTrackTitle(message);
                } else if ("com.synovan.alquran30juz.broadcast.ERROR".equals(action)) {
                    message = intent.getStringExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE");
                    // A null message leaves the title alone.
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Applies Audio56070_PlaylistManager results to the activity: loaded and expanded playlists,
     * fallback to expanding, and expand errors.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio56070 activity;

        public PlaylistManagerReceiver(Audio56070 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            String stringStatus;
            boolean serviceTakesPlaylist;
            PlaylistStatus playlistStatus;
            Playlist currentPlaylist;

            action = intent.getAction();

            if ("com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before activity.playlist is replaced, so it compares the service's
                // list with the old one.
                serviceTakesPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                // The manager hands over the loaded list through its static slot.
                currentPlaylist = Audio56070_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    activity.playlist = currentPlaylist;
                    // The new list is offered to the service before the view, so the row states
                    // match.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updatePlaylistView(activity.getListView());
                    // Saved right after loading.
                    activity.savePlaylist();
                    // The service takes this list only if it had none or already held this
                    // playlist.
                    if (serviceTakesPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    activity.refreshPlaybackState();

                    // A paused track in this playlist makes the time blink again.
                    if (activity.audioService != null && activity.isPlayingPlaylist()
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.startBlinking();
                        }
                    }
                }
            } else if ("com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A failed load falls back to expanding from the resource arrays.
                activity.expandPlaylist();
            } else if ("com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Also worked out before the playlist changes.
                serviceTakesPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                currentPlaylist = Audio56070_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    activity.playlist = currentPlaylist;
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updatePlaylistView(activity.getListView());
                    if (serviceTakesPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                // The spinner is hidden even when no playlist came back.
                activity.hideExpandProgress();
            } else if ("com.synovan.alquran30juz.Audio56070.PlaylistManager.broadcast.ERROR".equals(action)) {
                stringStatus = intent.getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.STATUS");
                if (stringStatus != null) {
                    // STATUS has to name a PlaylistStatus constant exactly.
                    playlistStatus = PlaylistStatus.valueOf(stringStatus);
                    switch (playlistStatus) {
                        // Only expand failures clear the spinner; other errors change nothing
                        // here.
                        case ERROR_EXPANDING:
                            activity.hideExpandProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Redraws the rows on cache broadcasts, and plays an item whose download was asked for with
     * AUTOPLAY once the cache holds it.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Audio56070 activity;

        public AudioCacheServiceReceiver(Audio56070 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            if (adapter != null) {
                // Runs on every broadcast, so the adapter gets the cache service even if it bound
                // after the adapter was created.
                adapter.setCache(activity.cacheService);
            }
            // Plays only when the download or cache hit carries AUTOPLAY and the list exists.
            if (("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                    && intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false)
                    && activity.playlist != null) {
                // The URI from the broadcast is mapped back to a row; for example, a URI at index
                // 5 plays track 5.
                int index = activity.playlist.indexOfUri(
                        intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI"));
                // -1 means the URI is not in this list, so nothing plays.
                if (index != -1) {
                    activity.playTrack(index);
                }
            }
        }
    }
}
