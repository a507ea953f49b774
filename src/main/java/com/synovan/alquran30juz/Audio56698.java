/*
 * Shows a fixed audio playlist, defined by resource arrays, as a list with player controls, and
 * drives a bound player service and a bound cache service. onStart binds both services and
 * registers four broadcast receivers whose callbacks keep the seek bar, title, buttons and rows in
 * step; onStop undoes all of this and saves an expandable playlist. A playlist is either built
 * directly from the arrays or, when expandable, loaded or expanded by the playlist manager
 * service, whose results come back by broadcast plus a static current-playlist slot. Repeat and
 * shuffle modes persist in shared preferences and are pushed to both the playlist and the service.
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

public class Audio56698 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not yet read; onCreate fills it once from ActionBarHelper and it styles the action
     * bar and picks the app label for share text.
     */
    int themeStyle = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The playlist shown in the list; null until onCreate builds it or the playlist manager
     * delivers it, which is why nearly every use checks it first.
     */
    Playlist playlist;

    /**
     * One toast is created lazily and reused, so each new mode message replaces the text of the
     * same toast.
     */
    private Toast statusToast = null;

    /**
     * Gates for the context menu entries and share actions; they start true and nothing in this
     * class changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    static boolean sFirstLaunch = true;
    /**
     * Read and cleared by updatePlaylistView, which may then autoplay track 0; onCreate resets it
     * to false.
     */
    boolean needsPlaylistSync;

    boolean blinkVisible = false;

    private static HomeAsUpHelper helper = new HomeAsUpHelper();

    /**
     * Share text for one item: the title, then up to three non-empty details in parentheses
     * separated by commas, then the URI when it is public, all wrapped in the listening_to string.
     */
    private String buildTrackLabel(AudioItem item) {
        String trackLabel = "";

        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                trackLabel = title;
                String album = item.getTrackType();
                String artist = item.getLanguage();
                String year = item.getComment();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "T", track type "A", empty language, comment "C" gives "T (A,
                // C)"; with no details at all the parentheses are omitted.
                if (hasAlbum || hasArtist || hasYear) {
                    trackLabel += " (";
                    if (hasAlbum) {
                        trackLabel += album;
                        if (hasArtist) {
                            trackLabel += ", ";
                            trackLabel += artist;
                        }
                        if (hasYear) {
                            trackLabel += ", ";
                            trackLabel += year;
                        }
                    } else if (hasArtist) {
                        trackLabel += artist;
                        if (hasYear) {
                            trackLabel += ", ";
                            trackLabel += year;
                        }
                    } else if (hasYear) {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                }
                // A public URI is appended after a space, e.g. "T (A, C) uri".
                if (item.hasPublicUri()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += item.getUri();
                }
            } else {
                // Without a title the label is the URI alone, or empty when the URI is also
                // missing.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    trackLabel = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Ids passed to showDialog and dispatched by onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private int displayRotation = -1;

    /**
     * Blinks the elapsed time while paused; the receiver starts it on Paused and stops it on every
     * other handled state.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkIndicatorRunnable(this));
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    /**
     * Posted on the seek bar one second after updateSeekBar while the service is playing.
     */
    Runnable seekBarUpdater = new Audio56698ProgressUpdateRunnable(this);
    private ImageView backgroundImage;

    private ImageButton pauseButton;
    private ImageButton playButton;
    private TextView trackTitleView;

    /**
     * True once track info is available to show; saved and restored so the dialog content survives
     * recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Non-null while a track info lookup is pending: set before showing the progress dialog and
     * saved under GETTING_TRACK_INFO.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, read from its view on save and reapplied by a posted
     * runnable.
     */
    int trackInfoScrollY;

    /**
     * Mirror of the title text, written only through setTrackTitle; the receiver compares it with
     * the no-track text and it is saved across recreation.
     */
    String statusText;

    /**
     * Running info lookup, replaced by each new lookup and cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    TrackInfoLoader cacheRefreshTask;
    AudioCache audioCache;

    private boolean retainedInstance;
    /**
     * Set by the service connection; together with bindRequested it decides whether onStart binds
     * and onStop unbinds.
     */
    boolean serviceBound = false;
    /**
     * True from the moment bindService is called, so a second onStart or playTrack does not bind
     * again before the connection arrives; onStop unbinds whenever either flag is set.
     */
    private boolean bindRequested = false;
    /**
     * onStart binds the cache service whenever this is false; onStop unbinds only when it is true.
     */
    boolean cacheServiceBound;

    AudioService audioService;
    AudioCacheService audioCacheService;

    private ServiceConnection audioServiceConnection = new Audio56698PlayerServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new Audio56698CacheServiceConnection(this);

    private Audio56698$AudioServiceReceiver audioServiceReceiver;
    private Audio56698$SetRingtoneReceiver setRingtoneReceiver;
    private Audio56698$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio56698$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * Added to list positions to get playlist indices; nothing in this class assigns it, so the
     * two indices coincide.
     */
    private int itemOffset;
    /**
     * Whether the options menu keeps its refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Held only while the refresh item exists, so the spinner can be set on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * A spinner requested before the menu existed; onCreateOptionsMenu applies it and it is saved
     * across recreation.
     */
    private boolean showRefreshProgress;
    /**
     * Whether the track arrays must be expanded by the playlist manager rather than built
     * directly; it enables load, save and refresh paths.
     */
    private boolean playlistIsExpandable;

    /**
     * List scroll state restored from the bundle and applied once in onResume.
     */
    private Parcelable listState;

    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
    private static final String LIST_STATE = "listState";
    /**
     * File the playlist manager loads, saves and expands into for this screen.
     */
    private static final String PLAYLIST_MANAGER_FILENAME = "Audio56698_playlist.json";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Defers the track info fallback and error runnables until after onPrepareDialog returns.
     */
    private final Handler handler = new Handler();


    /**
     * Asks the playlist manager to load the saved playlist; the answer arrives as PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED in the manager receiver.
     */
    private void loadPlaylistIfStale(long millisecs) {
        Intent loadIntent = new Intent("com.synovan.alquran30juz.Audio56698.PlaylistManager.action.LOAD", null,
                this, Audio56698_PlaylistManager.class);
        loadIntent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILENAME);
        loadIntent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", millisecs);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, restores the
     * scroll position saved by savePlaybackState, and runs the one-time autoplay check.
     */
    void updatePlaylistView(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio56698));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop come from savePlaybackState; the 0 defaults put the list at
            // the top.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Autoplays track 0 when the service has a pending autoplay request, or has autoplay
            // enabled and is not already on this playlist, so a track already playing from this
            // list is not restarted.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isAutoplayRequested() || (audioService.isAutoplayEnabled() && !playingPlaylist)) {
                    playTrack(0);
                }
                // Cleared so the autoplay check runs at most once per request.
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's, reshuffling on SHUFFLE,
     * updates the icon, persists the name and optionally shows a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String statusMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.reshuffle();
            }
        }

        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
            // When both references are the same instance it was already reshuffled above, so it is
            // not shuffled twice; with no activity playlist the service's is always reshuffled.
            if (mode == PlaylistMode.SHUFFLE
                    && (playlist != null ? !audioPlaylist.isSameInstance(playlist) : true)) {
                audioPlaylist.reshuffle();
            }
        }

        updateShuffleIndicator(mode);

        // Same preference file that getPlaylistMode and getRepeatMode read; commit writes it
        // before returning.
        SharedPreferences preferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) {
            showStatusToast(statusMessage);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * The service receives the mode directly, the activity's playlist separately; then the icon,
     * preference and toast follow as for shuffle.
     */
    private void setRepeatMode(RepeatMode mode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) {
            showStatusToast(statusMessage);
        }
    }

    private void showStatusToast(String statusMessage) {
        if (statusMessage != null && statusMessage.length() > 0) {
            // Created once with empty text; later calls reuse it.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(statusMessage);
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing and this playlist is the
     * service's, play otherwise; buttons are looked up on first use.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playingPlaylist = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Restarts the cache refresh once the audio service is connected; onStop cancels it.
     */
    void startCacheRefresh() {
        // The previous refresh is cancelled so only one runs at a time.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
        }
        cacheRefreshTask = new TrackInfoLoader();
        // The activity is attached before execute so the task can reach it.
        cacheRefreshTask.activity = this;
        cacheRefreshTask.execute();
    }

    // Carries the service's current track and state over to the given playlist and hands it to the service.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's playlist has the same content as the activity's current one,
                // no index remapping is needed and only the state is copied.
                if (!servicePlaylist.sameContent(playlist)) {
                    // A service holding a different playlist is left untouched: the method returns
                    // before setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the service's current
                    // item in the new playlist too. Otherwise the item is looked up in the new playlist, first by
                    // identity and then by URI, giving -1 when neither matches.
                    if (currentTrack == -1
                            || !AudioItem.areSame(newPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        // Example: service index 3, but item 3 of the new playlist is not the
                        // service's current item; indexOf finds it at 5, or indexOfUri does, else
                        // -1.
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrack = newPlaylist.indexOf(audioItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An invalid index, including -1, leaves the new playlist's current track as
                    // it was.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentTrack(currentTrack);
                    }
                }
                // Copied whenever the service already had a playlist, matching or remapped.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A service without a playlist simply receives the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Looks the view up on first use; nothing happens if the layout lacks it.
     */
    private void setTotalTimeText(String info) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(info);
        }
    }

    /**
     * Label for one of the three RingtoneManager types, used in refusal toasts.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            // Callers pass only the three constants above.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * for TYPE_RINGTONE a phone radio; the first failing check shows a toast, otherwise
     * SetRingtoneService gets the item, folder and type.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    // Live streams are refused with a toast naming the requested type.
                    if (item.getStreamType().isLive()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The outcome comes back as RINGTONE_SET or ERROR to the ringtone
                        // receiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAudioFolder());
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    void setCurrentTimeText(String info) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(info);
        }
    }

    /**
     * statusText is stored even when the view is missing, so the title survives recreation; onStop
     * and playTrack clear trackTitleView so this looks it up again.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist with the fixed id, current modes and owner, places it in the
     * manager's static slot, then sends EXPAND with the four track array ids; PLAYLIST_EXPANDED
     * later reads the result from that slot.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.synovan.alquran30juz.Audio56698.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio56698_PlaylistManager.class);

        Playlist currentPlaylist = new PlaylistBuilder(this)
                .setId("Audio56698/playlist_435917_471643_56698")
                .setSortMode(PlaylistSortMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (currentPlaylist != null) {
            // The slot is filled before the EXPAND intent is sent.
            Audio56698_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            expandIntent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio56698_track_files);
            expandIntent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio56698_track_titles);
            expandIntent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio56698_track_descriptions);
            expandIntent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio56698_track_types);
            expandIntent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                    PLAYLIST_MANAGER_FILENAME);
            expandIntent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // The spinner stays until the receiver sees PLAYLIST_EXPANDED or an expansion error.
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // With no playlist built, whatever playlist is held is shown instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * The stored preference wins, defaulting to OFF; the playlist, service and OFF fallbacks apply
     * only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            // valueOf throws if the stored string is not a RepeatMode name.
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the first visible row and its pixel offset so updatePlaylistView can restore the exact
     * scroll, plus the playlist's state and current index.
     */
    private void savePlaybackState() {
        int pos = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        // Example: row 12 scrolled up by 30 pixels stores 12 and -30, later replayed as
        // setSelectionFromTop(12, -30); an empty list stores offset 0.
        int top = (firstRow == null) ? 0 : firstRow.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when a service is bound, a playlist exists and the service holds the same
     * playlist.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops blinking and forces the elapsed time visible; it does nothing until currentTimeView
     * has been looked up.
     */
    void stopProgressTicker() {
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean ret = true;
        if (tm != null) {
            // Without a TelephonyManager the device is treated as having telephony; only
            // PHONE_TYPE_NONE gives false.
            ret = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return ret;
    }

    /**
     * Prefers the service's now-playing text while it is prepared, adding a public URI; otherwise
     * labels the playlist's current item through buildTrackLabel.
     */
    private Intent createShareIntent() {
        String trackLabel = "";
        // This branch uses the service's current item even if it belongs to another playlist.
        if (audioService != null && audioService.isPrepared()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                trackLabel = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasPublicUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackLabel = buildTrackLabel(playlist.getCurrentItem());
        }

        // An empty label becomes "listening to" with the app label.
        String listeningToMessage = trackLabel.length() == 0 ? getString(R.string.listening_to,
                ActionBarHelper.getAppLabel(this, themeStyle)) : trackLabel;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToMessage);
        return shareIntent;
    }

    /**
     * Applies the spinner if the refresh item exists; otherwise remembers the request for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        } else {
            showRefreshProgress = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Also drops a pending request that had not been applied yet.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    /**
     * Enables and fills the seek bar only when this playlist is the service's; otherwise the bar
     * is disabled and the buttons are left alone.
     */
    final void updateSeekBar() {
        // Always looked up again, since onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is filled from the service only when the view has not been looked
                    // up yet, as after onStop or playTrack.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // -1 from the service means unknown and shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.formatTime(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the one-second updater chain only while actually playing.
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is installed anew on every call.
                seekBar.setOnSeekBarChangeListener(new Audio56698SeekBarChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Places this playlist in the manager's slot, then sends SAVE; the resulting PLAYLIST_SAVED
     * broadcast is ignored by the receiver.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.synovan.alquran30juz.Audio56698.PlaylistManager.action.SAVE", null,
                this, Audio56698_PlaylistManager.class);
        saveIntent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILENAME);
        Audio56698_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.startBlinking();
        }
    }

    /**
     * Both icons reflect the stored preferences, not the playlist's own modes.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper runs before the default back handling.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and plays its current index, or 0 without a playlist;
     * prev and next move the service when this playlist is playing, else only the local selection;
     * shuffle toggles and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service gets this playlist before the play intent so the index refers to
                    // it.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio56698.this,
                            audioService.getClass());
                    playIntent
                            .putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio56698.this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio56698.this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Without a playing service only the highlighted row moves and the rows are
                // redrawn.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Audio56698.this,
                            audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, Audio56698.this,
                            audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles based on the stored mode, not on the playlist's own.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each press advances one step; the toast names the new mode.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list position and the group id the action: 1 to 3 ringtone
     * types, 4 share, 6 track info, 11 and 12 download with and without autoplay, 13 cancel
     * download, 14 and 15 play, 16 pause, 17 stop, 18 rewind, 19 delete from cache.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean success = true;

        // onCreateContextMenu stores the raw list position as the item id; the offset is added
        // here.
        int position = item.getItemId();
        // An id of -1 and unknown groups fall through to the default handling.
        if (position != -1) {
            position += itemOffset;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem currentAudioItem = playlist.getItem(position);
                        if (currentAudioItem != null) {
                            String trackLabel = buildTrackLabel(currentAudioItem);
                            String listeningToMessage = trackLabel.length() == 0 ? getString(
                                    R.string.listening_to,
                                    ActionBarHelper.getAppLabel(this, themeStyle)) : trackLabel;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToMessage);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getStreamType().isLive();
                        // Set before showDialog so onPrepareDialog finds the item to look up.
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getStreamType().isLive()) {
                        // A bound cache service is called directly; otherwise an intent starts the
                        // service.
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                        } else {
                            // With AUTOPLAY true, the cache receiver plays the item once it is
                            // downloaded or found in the cache.
                            Intent intent = new Intent("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getStreamType().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                // Pause and stop act only on the row that is the current track of the playlist the
                // service is playing; autoplay is switched off first.
                if (audioService != null && playlist != null && isPlayingPlaylist()
                        && playlist.isCurrentTrack(position)) {
                    audioService.refresh();
                    audioService.setAutoplay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio56698.this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null && isPlayingPlaylist()
                        && playlist.isCurrentTrack(position)) {
                    audioService.refresh();
                    audioService.setAutoplay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio56698.this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    // The current playing track is sought to 0 and its saved progress reset; any
                    // other row only has its saved progress reset, which needs the cache service.
                    if (isPlayingPlaylist() && playlist.isCurrentTrack(position)) {
                        audioService.refresh();
                        audioService.setAutoplay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        changed = true;
                    }
                    // Rows are redrawn only when something was reset.
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            // As with downloads, the direct call is used when bound and an intent
                            // otherwise.
                            audioCacheService.deleteAudio(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.synovan.alquran30juz.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                success = super.onContextItemSelected(item);
                break;
            }
        } else {
            success = super.onContextItemSelected(item);
        }

        return success;
    }

    /**
     * Order: content view, controls stub, click listeners, theme and action bar, context menu,
     * background, restored bundle, then the playlist, which is built directly, loaded, or left to
     * a manager already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout is swapped into the stub at runtime.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep the ids from their own layout.
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A color that fails to parse leaves the default text color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Read only once per instance.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getStyle(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    helper.shouldUseHomeAsUp(Audio56698.this, "list"));
            ActionBarHelper.styleActionBar(this, actionBar, themeStyle);
        }

        ListView list = getListView();
        // Only the list gets a context menu, which onCreateContextMenu relies on for its cast.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadBackground(backgroundImage, this.getResources(),
                            R.drawable.audio56698_background_image);
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // True when the bundle shows a pending lookup or an open info dialog; it selects the
        // load's max age below.
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            // A restored title replaces the empty one at once.
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            showRefreshProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }

        // Autoplay is not armed here.
        needsPlaylistSync = false;
        // If the manager is already loading or expanding, no new request is made; the playlist
        // arrives by broadcast.
        if (!Audio56698_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Audio56698_track_types, R.array.Audio56698_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A saved playlist older than one day is reloaded
                loadPlaylistIfStale(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Non-expandable arrays are built synchronously and shown right away.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio56698/playlist_435917_471643_56698")
                        .setTracks(this, R.array.Audio56698_track_files, R.array.Audio56698_track_titles,
                                R.array.Audio56698_track_descriptions,
                                R.array.Audio56698_track_types)
                        .setSortMode(PlaylistSortMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                updatePlaylistView(list);
            }
        } else {
            // On a fresh start the flags are recomputed; after recreation the restored bundle
            // values are kept.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio56698_track_types,
                        R.array.Audio56698_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // A running expansion shows the spinner until its broadcast.
            if (Audio56698_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.onCreate(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Titles the menu with the item's title, or a generic title when the item is missing, then
     * adds the entries whose flags allow them; nothing is added for an invalid position.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Safe cast because only the ListView was registered for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + itemOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Item ids hold the raw list position; onContextItemSelected adds the offset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu
                        .add(2, info.position, 0,
                                R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is created once per id and reused; onPrepareDialog fills its content every time
     * it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int dialogID) {
        Dialog dialog;

        switch (dialogID) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            View scrollView = inflater.inflate(R.layout.audio_track_info,
                    null);
            // Kept so onPrepareDialog and onSaveInstanceState can reach the info views later.
            trackInfoView = scrollView;
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(scrollView);
            builder.setPositiveButton(android.R.string.ok, new Audio56698DialogDismissClickListener(
                    this));
            builder.setOnCancelListener(new Audio56698DialogCancelListener(
                    this));
            dialog = builder.create();
            break;

        case DIALOG_GETTING_TRACK_INFO:
            // Cancelling this progress dialog goes to its own listener.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Audio56698TrackInfoCancelListener(
                    this));
            break;

        default:
            dialog = super.onCreateDialog(dialogID);
            break;
        }

        return dialog;
    }

    /**
     * The share provider gets an intent built at menu creation, so it holds the text of that
     * moment; the refresh item is kept only when needed and a pending spinner is applied to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Default items are added after the audio items.
        mi.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info lookup, drops the item and service references and detaches the background
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Taps play the tapped row; a negative index after adding the offset is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + itemOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;

        // Saves the scroll position first, since the new playlist restores it.
        case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;

        // Shuffle items leave handled false, so they still pass to the helper and super handlers
        // afterwards.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        // Repeat items do nothing, and count as unhandled, without a playlist.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        // Always answers with the no-current-track toast.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        // Unhandled items go to ActionBarHelper first, then to the default handling.
        if (!handled) {
            if (ActionBarHelper.onOptionsItemSelected(this, item)) {
                handled = true;
            } else {
                if (super.onOptionsItemSelected(item)) {
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * Scroll position and playback state are saved on every pause.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        savePlaybackState();

        retainedInstance = false;
    }

    /**
     * For the info dialog, fills the title and shows or hides each detail group; for the progress
     * dialog, starts the lookup that matches the item's kind.
     */
    @Override
    protected void onPrepareDialog(int dialogID, Dialog dialog) {
        super.onPrepareDialog(dialogID, dialog);

        if (dialogID == DIALOG_TRACK_INFO) {
            // Content is filled only once track info is available and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // A missing title shows a placeholder.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each detail has a heading, a line and a text; all three are shown when the value
                // is non-empty and hidden otherwise.
                View artistViews[] = {
                        trackInfoView.findViewById(R.id.artist_heading),
                        trackInfoView.findViewById(R.id.artist_line),
                        (TextView) trackInfoView.findViewById(R.id.artist_text) };
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistViews[0] != null) {
                        artistViews[0].setVisibility(View.VISIBLE);
                    }
                    if (artistViews[1] != null) {
                        artistViews[1].setVisibility(View.VISIBLE);
                    }
                    if (artistViews[2] != null) {
                        ((TextView) artistViews[2]).setText(trackInfoArtist);
                        artistViews[2].setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistViews[0] != null) {
                        artistViews[0].setVisibility(View.GONE);
                    }
                    if (artistViews[1] != null) {
                        artistViews[1].setVisibility(View.GONE);
                    }
                    if (artistViews[2] != null) {
                        artistViews[2].setVisibility(View.GONE);
                    }
                }

                View albumViews[] = {
                        trackInfoView.findViewById(R.id.album_heading),
                        trackInfoView.findViewById(R.id.album_line),
                        (TextView) trackInfoView.findViewById(R.id.album_text) };
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumViews[0] != null) {
                        albumViews[0].setVisibility(View.VISIBLE);
                    }
                    if (albumViews[1] != null) {
                        albumViews[1].setVisibility(View.VISIBLE);
                    }
                    if (albumViews[2] != null) {
                        ((TextView) albumViews[2]).setText(trackInfoAlbum);
                        albumViews[2].setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumViews[0] != null) {
                        albumViews[0].setVisibility(View.GONE);
                    }
                    if (albumViews[1] != null) {
                        albumViews[1].setVisibility(View.GONE);
                    }
                    if (albumViews[2] != null) {
                        albumViews[2].setVisibility(View.GONE);
                    }
                }

                View yearViews[] = {
                        trackInfoView.findViewById(R.id.year_heading),
                        trackInfoView.findViewById(R.id.year_line),
                        (TextView) trackInfoView.findViewById(R.id.year_text) };
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearViews[0] != null) {
                        yearViews[0].setVisibility(View.VISIBLE);
                    }
                    if (yearViews[1] != null) {
                        yearViews[1].setVisibility(View.VISIBLE);
                    }
                    if (yearViews[2] != null) {
                        ((TextView) yearViews[2]).setText(trackInfoYear);
                        yearViews[2].setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearViews[0] != null) {
                        yearViews[0].setVisibility(View.GONE);
                    }
                    if (yearViews[1] != null) {
                        yearViews[1].setVisibility(View.GONE);
                    }
                    if (yearViews[2] != null) {
                        yearViews[2].setVisibility(View.GONE);
                    }
                }

                View scViews[] = {
                        trackInfoView.findViewById(R.id.shoutcast_heading),
                        trackInfoView.findViewById(R.id.shoutcast_line),
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text) };
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (scViews[0] != null) {
                        scViews[0].setVisibility(View.VISIBLE);
                    }
                    if (scViews[1] != null) {
                        scViews[1].setVisibility(View.VISIBLE);
                    }
                    if (scViews[2] != null) {
                        ((TextView) scViews[2]).setText(trackInfoShoutcast);
                        scViews[2].setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scViews[0] != null) {
                        scViews[0].setVisibility(View.GONE);
                    }
                    if (scViews[1] != null) {
                        scViews[1].setVisibility(View.GONE);
                    }
                    if (scViews[2] != null) {
                        scViews[2].setVisibility(View.GONE);
                    }
                }

                View descViews[] = {
                        trackInfoView.findViewById(R.id.description_heading),
                        trackInfoView.findViewById(R.id.description_line),
                        (TextView) trackInfoView.findViewById(R.id.description_text) };
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descViews[0] != null) {
                        descViews[0].setVisibility(View.VISIBLE);
                    }
                    if (descViews[1] != null) {
                        descViews[1].setVisibility(View.VISIBLE);
                    }
                    if (descViews[2] != null) {
                        ((TextView) descViews[2]).setText(trackInfoDescription);
                        descViews[2].setVisibility(View.VISIBLE);
                        // Only a shown description restores the saved scroll offset.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted rather than run now, so it executes after this method
                            // returns.
                            scrollView.post(new Audio56698ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descViews[0] != null) {
                        descViews[0].setVisibility(View.GONE);
                    }
                    if (descViews[1] != null) {
                        descViews[1].setVisibility(View.GONE);
                    }
                    if (descViews[2] != null) {
                        descViews[2].setVisibility(View.GONE);
                    }
                }
            }
        } else if (dialogID == DIALOG_GETTING_TRACK_INFO) {
            // Live streams are read as text from the URI; other items use an asset file descriptor
            // when they are assets, and the stream URI otherwise.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getStreamType().isLive()) {
                    trackInfoItem = item;
                    Audio56698MetadataCallback callback2 = new Audio56698MetadataCallback(
                            this, item);
                    TextTrackInfoTask task = new TextTrackInfoTask(callback2);
                    trackInfoTask = task;
                    String urlString = item.getUri();
                    task.execute(urlString);
                } else {
                    trackInfoItem = item;
                    Audio56698TrackInfoCallback callback = new Audio56698TrackInfoCallback(
                            this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String shortPath = item.getUri();
                            // The asset path is the playlist folder plus the item URI; with no
                            // folder the URI alone is used.
                            // A restored screen may still be loading its playlist: no folder then.
                            String folder = playlist != null ? playlist.getAudioFolder() : null;
                            // Example: folder "audio" and URI "a.mp3" give "audio/a.mp3".
                            String filename;
                            if (folder == null || "".equals(folder)) {
                                filename = shortPath;
                            } else {
                                filename = folder + "/" + shortPath;
                            }
                            // Throws IOException when the asset cannot be opened, handled below.
                            AssetFileDescriptor assetFD = getAssets().openFd(filename);
                            task.execute(assetFD);
                        } catch (IOException e) {
                            // The task and pending item are cleared, and a runnable for the item
                            // is posted instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio56698TrackInfoRunnable(
                                        this, item));
                            }
                        }
                    } else {
                        StreamTrackInfoAsyncTask task = new StreamTrackInfoAsyncTask(callback);
                        trackInfoTask = task;
                        String urlString = item.getUri();
                        task.execute(urlString);
                    }
                }
            } else {
                // Without an item an error runnable is posted.
                if (handler != null) {
                    handler.post(new Audio56698TrackInfoErrorRunnable(
                            this));
                }
            }
        }
    }

    /**
     * Checks the submenu items matching the stored shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);
        if (mi != null) {
            SubMenu sm = mi.getSubMenu();
            if (sm != null) {
                MenuItem subMenuItem = sm
                        .findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        mi = menu.findItem(R.id.repeat_mode);
        if (mi != null) {
            SubMenu sm = mi.getSubMenu();
            if (sm != null) {
                int id;
                RepeatMode repeatMode = getRepeatMode();
                // Any mode other than ONE_TRACK and ALL_TRACKS checks the off item.
                switch (repeatMode) {
                case OFF:
                default:
                    id = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                }
                MenuItem subMenuItem = sm.findItem(id);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: an EXPANDED status re-runs the expansion, a SAVED one
     * reloads if older than the same one-day limit onCreate uses; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Audio56698_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    /**
     * The list state is stored here and applied in onResume, after the adapter may have been set.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once, then dropped.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks that the activity is being recreated; onPause resets it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the pending lookup item, the dialog content and scroll, the refresh
     * flags and the title.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE, listState);

        // Only a pending lookup is written; onCreate treats its presence as restoring track info.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog view only while it is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, showRefreshProgress);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);

        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds both services, registers the four receivers, then updates the seek bar; the null
     * checks keep a repeated call from registering a receiver twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlayerType(this);

        // The bindRequested guard prevents a second bind before the connection callback sets
        // serviceBound.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.synovan.alquran30juz.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound whenever its connection is not marked bound.
        if (!cacheServiceBound) {
            bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null, this,
                    AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.synovan.alquran30juz.broadcast.STATE_CHANGED");
            filter.addAction("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.synovan.alquran30juz.broadcast.POSITION_CHANGED");
            filter.addAction("com.synovan.alquran30juz.broadcast.TRACK_CHANGED");
            filter.addAction("com.synovan.alquran30juz.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio56698$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.synovan.alquran30juz.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio56698$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio56698$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if (audioCacheServiceReceiver == null) {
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
            // This receiver has no constructor taking the activity, so its field is set before
            // registering and onReceive never sees it null.
            audioCacheServiceReceiver = new Audio56698$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // Without a bound service this only disables the seek bar.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache refresh, unbinds, unregisters every receiver, forgets cached views and clears the
     * spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipping the save while the manager is busy avoids a second request overlapping the
        // running one.
        if (playlistIsExpandable
                && !Audio56698_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // A requested bind is released even if the connection never arrived.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(audioCacheServiceConnection);
            cacheServiceBound = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Cleared so the next use looks the views up again.
        trackTitleView = null;
        seekBar = null;

        // Also drops a pending spinner, which onCreateOptionsMenu would otherwise apply.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Selects the track, hands the playlist to the service with autoplay off and sends PLAY with
     * the index; if the service is not bound yet, the same intent is used to bind it.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        // The adapter must already be set, since the position indexes it directly; a null item or
        // no service does nothing more.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoplay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio56698.this,
                    audioService.getClass());
            playIntent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Cleared so updateSeekBar or setTrackTitle looks the title view up again.
            trackTitleView = null;
            // When bound, the seek bar is refreshed now; otherwise the bind request covers it.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
}
