/*
 * Lists the tracks of the Audio56649_track_* resource arrays and controls their playback through a
 * bound AudioService and their caching through a bound AudioCacheService. The playlist is either
 * built at once from those arrays or, when Playlist.isExpandable says so, loaded or expanded by
 * Audio56649_PlaylistManager, whose results return through PlaylistManagerReceiver. onStart binds
 * both services and registers four receivers, and onStop undoes this, so service broadcasts reach
 * the screen only in between. Repeat and shuffle modes live in the AudioActivity preferences, and
 * the list position in the activity's own preferences. The context menu sets sounds, shares and
 * opens track info.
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

/**
 * Implements OnClickListener for the controls onCreate wires: play, pause, prev, next, and the
 * shuffle and repeat boxes.
 */
public class Audio56649 extends SherlockListActivity
        implements View.OnClickListener
{
    static boolean autoPlayEnabled = true;
    
    /**
     * Shared by every instance. onCreate asks it whether the action bar should use home-as-up for
     * the "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * Rotation of the default display, read at the end of onCreate. It stays -1 until then, or
     * when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Set by onRetainNonConfigurationInstance and cleared by onPause.
     */
    private boolean configRetained;
    /**
     * List view state taken from the bundle in onRestoreInstanceState and applied once by
     * onResume, which then clears it. onSaveInstanceState refreshes it from the live list.
     */
    private Parcelable listState;
    /**
     * Refresh menu item found by onCreateOptionsMenu when needRefreshAction is true, otherwise
     * null. The spinner methods swap its action view.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before refreshItem existed. onCreateOptionsMenu replays it,
     * and the flag survives recreation through the bundle.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is set for expandable playlists and
     * saved in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist comes from Audio56649_PlaylistManager rather than being built directly.
     * It drives loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateListView with both a playlist and a bound service may start track 0
     * and then clears it. onCreate clears it too.
     */
    boolean pendingSelectionSync;
    /**
     * True while dialog 2 should show loaded track info. onPrepareDialog fills the dialog only
     * then, and the bundle keeps the flag across recreation.
     */
    boolean showingTrackInfo;
    /**
     * Track whose info is requested. Context group 6 sets it before showing dialog 3, and
     * onPrepareDialog starts its loader. An asset open failure or onDestroy clears it. A restored
     * non-null value marks the info as still loading.
     */
    AudioItem pendingTrackItem;
    /**
     * Running track info task, cancelled and cleared by onDestroy.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * Vertical scroll of the track info text, saved in onSaveInstanceState and restored from the
     * bundle.
     */
    int trackInfoScrollY;
    /**
     * Fields shown in dialog 2. Each null or empty one hides its heading, line and text there,
     * except the title, which falls back to track_has_no_title. All are kept across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Playlist shown in the list. PlaylistManagerReceiver replaces it after a load or expansion,
     * and for an expandable list it stays null until the first one arrives.
     */
    Playlist playlist;
    
    /**
     * Switches for the ringtone, notification, alarm and share context items and the share action.
     * All start true and this class never changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    
    /**
     * Only a true value makes onStop unbind cacheConnection, after which the flag is cleared.
     */
    boolean cacheServiceBound = false;
    AudioCache audioCache;
    /**
     * Bound cache service or null. When it is present, cache actions and progress resets call it
     * directly; otherwise intents start AudioCacheService where one is built.
     */
    AudioCacheService cacheService;
    /**
     * Added to list positions to get playlist indexes in clicks and context menus. It is never
     * assigned, so it stays 0.
     */
    private int listOffset;
    
    /**
     * Stays -1 until onCreate reads the action bar style from ActionBarHelper. It also picks the
     * app label used in share text.
     */
    int themeIndex = -1;
    
    /**
     * Background view given its image in onCreate. onDestroy clears its drawables and the field.
     */
    private ImageView backgroundImage;
    
    /**
     * Re-read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Each receiver field is non-null exactly while registered: onStart creates and registers it,
     * and onStop unregisters and clears it.
     */
    private Audio56649$PlaylistManagerReceiver playlistReceiver;
    private Audio56649$SetRingtoneReceiver ringtoneReceiver;
    private Audio56649$AudioServiceReceiver audioServiceReceiver;
    private Audio56649$AudioCacheServiceReceiver cacheServiceReceiver;
    
    /**
     * Bound playback service or null. onDestroy clears it.
     */
    AudioService audioService;
    /**
     * Checked with bindRequested in onStart so playback is bound only once. playTrackAt also uses
     * it to choose between binding and a seek bar refresh.
     */
    boolean serviceBound = false;
    /**
     * Set whenever bindService is called for playback, before the connection reports. It keeps
     * onStart from binding a second time and makes onStop unbind.
     */
    private boolean bindRequested = false;

    /**
     * Content of dialog 2, inflated in onCreateDialog. onPrepareDialog and onSaveInstanceState
     * reach the info views through it.
     */
    private View trackInfoView;
    /**
     * Cache refresh task still in flight. startCacheRefresh cancels it before starting a new one,
     * and onStop cancels and clears it.
     */
    Audio56649CacheRefreshTask refreshTask;
    /**
     * These view fields are looked up lazily on first use. onStop clears trackTitleText and
     * seekBar so the next start finds them again. playTrackAt clears trackTitleText so
     * refreshSeekBar resets the title.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeText;
    TextView currentTimeText;
    private TextView trackTitleText;
    /**
     * Last text given to setTrackTitle. AudioServiceReceiver compares it with no_track, and it is
     * kept in the bundle.
     */
    String statusText;
    /**
     * Created on the first showToast and reused for every later message.
     */
    private Toast toast = null;
    SeekBar seekBar;
    /**
     * Handler of the thread that constructs the activity. It posts track info follow-ups after
     * onPrepareDialog returns.
     */
    private final Handler handler = new Handler();
    /**
     * Both connections are created with the activity. The same objects must be passed to
     * bindService and unbindService.
     */
    private ServiceConnection playbackConnection = new Audio56649PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio56649CacheServiceConnection(this);
    /**
     * Drives the blinking of the current time label through Audio56649ControlsBlinkRunnable.
     * startTimeBlinking and stopTimeBlinking start and stop it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Audio56649ControlsBlinkRunnable(this));
    /**
     * Posted on the seek bar one second ahead by refreshSeekBar while the service plays.
     */
    Runnable seekUpdater = new Audio56649ProgressUpdateRunnable(this);
    boolean blinkVisible = false;
    
    public Audio56649()
    {
    }
    
    // Builds the "listening to" text for the given track.
    private String describeTrack(AudioItem audioitem)
    {
        // label is getTitle() followed by the non-empty parts among getLanguage(), getTrackType() and
        // getComment(), comma-separated in brackets. For example, getTitle()="T" with only
        // getTrackType()="G" and getComment()="H" gives "T (G, H)". When getTitle() is null or
        // empty, getUri() is used alone, or "" when there is no item.
        String label;
        // A null item, or a null or empty title, takes the fallback path. The language, type,
        // comment and public uri are used only when there is a title.
        if (audioitem == null || (label = audioitem.getTitle()) == null || label.length() <= 0)
        {
            if (audioitem != null)
            {
                String uri = audioitem.getUri();
                if (uri != null && uri.length() > 0)
                {
                    label = audioitem.getUri();
                } else
                {
                    label = "";
                }
            } else
            {
                label = "";
            }
        } else
        {
            String language = audioitem.getLanguage();
            String trackType = audioitem.getTrackType();
            String comment = audioitem.getComment();
            boolean hasLanguage;
            boolean hasTrackType;
            boolean hasComment;
            if (language != null && language.length() > 0)
            {
                hasLanguage = true;
            } else
            {
                hasLanguage = false;
            }
            if (trackType != null && trackType.length() > 0)
            {
                hasTrackType = true;
            } else
            {
                hasTrackType = false;
            }
            if (comment != null && comment.length() > 0)
            {
                hasComment = true;
            } else
            {
                hasComment = false;
            }
            // The bracket opens only when at least one part is present, and each later part gets a
            // comma and a space. For example, language "L" with comment "H" gives "T (L, H)".
            if (hasLanguage || hasTrackType || hasComment)
            {
                label = (new StringBuilder()).append(label).append(" (").toString();
                if (hasLanguage)
                {
                    label = (new StringBuilder()).append(label).append(language).toString();
                    if (hasTrackType)
                    {
                        label = (new StringBuilder()).append(label).append(", ").append(trackType).toString();
                    }
                    if (hasComment)
                    {
                        label = (new StringBuilder()).append(label).append(", ").append(comment).toString();
                    }
                } else
                if (hasTrackType)
                {
                    label = (new StringBuilder()).append(label).append(trackType).toString();
                    if (hasComment)
                    {
                        label = (new StringBuilder()).append(label).append(", ").append(comment).toString();
                    }
                } else
                if (hasComment)
                {
                    label = (new StringBuilder()).append(label).append(comment).toString();
                }
                label = (new StringBuilder()).append(label).append(")").toString();
            }
            // When hasPublicUri() is true, getUri() is appended after a space, or alone if label is still empty.
            if (audioitem.hasPublicUri())
            {
                // For example, "T (G, H)" with a public uri "u" becomes "T (G, H) u". Without a
                // title, the fallback path above has already used the uri.
                if (label.length() > 0)
                {
                    label = (new StringBuilder()).append(label).append(" ").toString();
                }
                label = (new StringBuilder()).append(label).append(audioitem.getUri()).toString();
            }
        }
        // Even an empty label goes through the listening_to format.
        return getString(R.string.listening_to, new Object[] {
            label
        });
    }
    
    /**
     * Checks run in order: storage mounted, playlist present, isValidIndex(position) true, item not
     * getStreamType().isLive(), and for TYPE_RINGTONE only a phone radio. The first failing check
     * shows a long toast and nothing is started. type must be TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM, because ringtoneTypeName throws for any other value and is called on two of the
     * failure paths.
     */
    private void setTrackAsSound(int position, int type)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioitem;
                if (playlist.isValidIndex(position))
                {
                    audioitem = playlist.getItem(position);
                } else
                {
                    // An index outside the playlist leads to the error toast below instead of
                    // throwing.
                    audioitem = null;
                }
                if (audioitem != null)
                {
                    if (audioitem.getStreamType().isLive())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            ringtoneTypeName(type)
                        }), Toast.LENGTH_LONG).show();
                    } else
                    if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        // Reached only when isTelephonyAvailable() is false, which needs a
                        // TelephonyManager reporting PHONE_TYPE_NONE. A missing manager counts as
                        // a phone, so ringtones are allowed then.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else
                    {
                        // SetRingtoneService gets the item, the playlist folder getAudioFolder() and the type.
                        // Its RINGTONE_SET and ERROR broadcasts reach SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                ringtoneTypeName(type)
            }), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * maxAgeMillis is the largest age in milliseconds a saved playlist may have. The file name must match the
     * one savePlaylist and expandPlaylist pass.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        // Nothing waits for the load here. PlaylistManagerReceiver acts on the PLAYLIST_LOADED and
        // PLAYLIST_NOT_LOADED broadcasts, replacing the playlist or falling back to
        // expandPlaylist.
        Intent intent = new Intent("com.synovan.alquran30juz.Audio56649.PlaylistManager.action.LOAD", null, this, Audio56649_PlaylistManager.class);
        intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", "Audio56649_playlist.json");
        intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    // Creates the adapter if none exists, otherwise hands the current playlist to the existing one,
    // then restores the list position.
    void updateListView(ListView listview)
    {
        // A null list view skips everything, including the restore of the list position and the
        // selection sync.
        if (listview != null)
        {
            // The adapter is created only once, possibly with a null playlist. Later calls swap
            // the current playlist into it, so rows follow every replacement.
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio56649));
            } else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            // Position comes from the activity's own preferences written by saveListPosition.
            // With nothing saved it goes to row 0 at offset 0.
            SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
            if (sharedpreferences != null)
            {
                // For example, saved listIndex 12 and listTop -30 put row 12 thirty pixels above
                // the top edge of the list, as saveListPosition recorded it.
                int listIndex = sharedpreferences.getInt("listIndex", 0);
                int listTop = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // The sync starts track 0 when the service has an autoplay request, or when autoplay
            // is enabled and the service holds another playlist. Once the check runs, the flag
            // clears whether or not anything played. Without a playlist or a bound service the
            // flag stays set and a later call tries again, such as the one made after
            // PlaylistManagerReceiver replaces the playlist.
            if (pendingSelectionSync && playlist != null && audioService != null)
            {
                boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isAutoplayRequested() || audioService.isAutoplayEnabled() && !isPlaylistActive)
                {
                    playTrackAt(0);
                }
                pendingSelectionSync = false;
            }
        }
    }
    
    /**
     * Only SHUFFLE shows the lit icon; SEQUENTIAL and any other mode show the off icon. Without
     * the indicator view nothing changes.
     */
    private void updateShuffleIndicator(PlaylistMode playlistmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageview != null)
        {
            switch (playlistmode)
            {
            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
                
            case SEQUENTIAL:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
                
            case SHUFFLE:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            }
        }
    }
    
    /**
     * The mode goes to the activity's playlist and to the service's playlist. It is saved under
     * PLAYLIST_MODE in the named AudioActivity preferences that getShuffleMode reads. SHUFFLE also
     * calls reshuffle() on each list, but the service's list skips it when isSameInstance(playlist)
     * is true. The toast shows only for a non-empty message.
     */
    void setShuffleMode(PlaylistMode playlistmode, String message)
    {
        Playlist playlist1 = null;
        if (playlist != null)
        {
            // The activity's own playlist is reshuffled on every switch to SHUFFLE, even when it
            // was already shuffled.
            playlist.setPlaylistMode(playlistmode);
            if (playlistmode == PlaylistMode.SHUFFLE)
            {
                playlist.reshuffle();
            }
        }
        if (audioService != null)
        {
            playlist1 = audioService.getPlaylist();
        }
        if (playlist1 != null)
        {
            playlist1.setPlaylistMode(playlistmode);
            // The guard stops one object from being reshuffled twice when the service holds the
            // activity's own playlist instance.
            if (playlistmode == PlaylistMode.SHUFFLE && (playlist == null || !playlist1.isSameInstance(playlist)))
            {
                playlist1.reshuffle();
            }
        }
        updateShuffleIndicator(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                // getShuffleMode reads this key, so the indicators and the options menu check
                // marks follow the new mode from here on.
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }
    
    /**
     * OFF and any unknown mode show the off icon, ONE_TRACK the single-track icon and ALL_TRACKS
     * the all-tracks icon. Without the view nothing changes.
     */
    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageview != null)
        {
            switch (repeatmode)
            {
            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
                
            case OFF:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
                
            case ONE_TRACK:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
                
            case ALL_TRACKS:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            }
        }
    }
    
    /**
     * Same steps as setShuffleMode, for repeat. The service and the activity's playlist get the
     * mode, the indicator updates, REPEAT_MODE is stored for getRepeatMode, and a non-empty
     * message is toasted. The service's own setRepeatMode is called whenever the service is bound,
     * whatever playlist it holds.
     */
    void setRepeatMode(RepeatMode repeatmode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatmode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatmode);
        }
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                // getRepeatMode reads this key, so click cycling, the menu check marks and new
                // playlists all start from it.
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }
    
    // Updates both the shuffle and the repeat indicator from the stored modes.
    void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * Null or empty messages show nothing. The toast is made once with empty text and short
     * duration, then each call sets the new text and shows it again.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and
     * isPlayingCurrentPlaylist() holds, so a true isPlaying for another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean isPlayingPlaylist = true;
        if (!isPlaying || !isPlayingCurrentPlaylist())
        {
            isPlayingPlaylist = false;
        }
        // Each button is looked up only while its field is null, and a missing view is skipped.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlayingPlaylist)
            {
                playButton.setVisibility(View.GONE);
            } else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlayingPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);
            } else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    // Tells whether the cache already holds a file for the given track uri.
    boolean isTrackCached(String uri)
    {
        // False without a bound cache, or with a null or empty uri. Otherwise the file at
        // cacheService.getPath(uri) must exist.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }
    
    /**
     * index is a playlist index and is also used as the adapter position. The service receives the
     * playlist before the start intent carrying TRACK_INDEX index. Without a bound service the same
     * intent is used to bind; when bound, the seek bar is refreshed at once.
     */
    void playTrackAt(int index)
    {
        if (playlist != null)
        {
            // The playlist's current track is set even when no service is bound yet. A later play
            // click sends playlist.getCurrentIndex(), so it starts this track.
            playlist.setCurrentTrack(index);
        }
        // Requires a list adapter: getListAdapter() must not be null here. Nothing is sent when
        // the row's item is null or no service is bound.
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(index);
        if (audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoplay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the view reference makes refreshSeekBar look the title view up again and
            // set it from getNowPlayingText().
            trackTitleText = null;
            if (!serviceBound)
            {
                bindRequested = true;
                // The start intent doubles as the bind intent. bindRequested keeps onStart from
                // binding again before the connection reports.
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else
            {
                refreshSeekBar();
            }
        }
    }
    
    // Hands the given playlist to the service, keeping the current track position when both share tracks.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepareComparison();
                // When the service's list has the same content as the activity's playlist field,
                // the track search is skipped and only the playback state is copied.
                if (!servicePlaylist.sameContent(playlist))
                {
                    // A service playlist that differs in content and is not the same playlist as
                    // newPlaylist is left in place, because the method returns before setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    AudioItem audioitem;
                    int trackIndex;
                    // The service's index trackIndex is kept only if it is not -1 and AudioItem.areSame
                    // matches newPlaylist's item there with getCurrentItem(). Otherwise getCurrentItem() is
                    // searched in newPlaylist, first as an item and then by getUri(), with a -1 from the first
                    // search triggering the second.
                    trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        audioitem = audioService.getCurrentItem();
                        if (audioitem != null)
                        {
                            // For example, if the service's current item sits at index 3 of its
                            // own list but at index 5 of newPlaylist, the areSame check at 3 fails
                            // and indexOf finds 5.
                            trackIndex = newPlaylist.indexOf(audioitem);
                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(audioitem.getUri());
                            }
                        } else
                        {
                            trackIndex = -1;
                        }
                    }
                    // When isValidIndex(trackIndex) is false, newPlaylist keeps its own selection.
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentTrack(trackIndex);
                    }
                }
                // newPlaylist takes the service's playback state whenever the service already had
                // a playlist, even when the content matched.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A service without a playlist gets newPlaylist with no index or state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * The total time view is looked up on first use. Without it, the text is dropped.
     */
    private void setTotalTimeText(String text)
    {
        if (totalTimeText == null)
        {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null)
        {
            totalTimeText.setText(text);
        }
    }
    
    /**
     * Counts as a phone unless the TelephonyManager exists and reports PHONE_TYPE_NONE, so a null
     * manager counts as a phone.
     */
    private boolean isTelephonyAvailable()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        boolean flag;
        if (telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
    
    /**
     * Types are TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; the alarm menu group 3 maps to
     * TYPE_ALARM. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type)
    {
        String typeName;
        switch (type)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(type).toString());
            
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
            
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
            
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        }
        return typeName;
    }
    
    /**
     * Looked up lazily like the other control views. onStop does not clear this reference.
     */
    void setCurrentTimeText(String text)
    {
        if (currentTimeText == null)
        {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null)
        {
            currentTimeText.setText(text);
        }
    }
    
    /**
     * statusText is stored even without a title view, so the receivers and the bundle see the last
     * title.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;
        if (trackTitleText == null)
        {
            trackTitleText = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleText != null)
        {
            trackTitleText.setText(text);
        }
    }
    
    // Stops the blinking of the current time and leaves it visible.
    void stopTimeBlinking()
    {
        // Needs the time view. Without it the blinking is not stopped and visibility is not
        // restored.
        if (progressTicker != null && currentTimeText != null)
        {
            progressTicker.stopBlinking();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    // Starts the blinking of the current time while paused.
    void startTimeBlinking()
    {
        // Unlike stopTimeBlinking, this does not need the time view to exist.
        if (progressTicker != null)
        {
            progressTicker.startBlinking();
        }
    }
    
    /**
     * Moves the seek bar and the time label back to the start. The total time is left as it was.
     */
    void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }
    
    /**
     * When the service reports isPrepared() true, its text getNowPlayingText() is used unless it is
     * empty or equals no_track, followed by getUri() of getCurrentItem() when hasPublicUri() is
     * true. Otherwise the activity's selected track is described when getCurrentIndex() is not -1.
     * An empty result falls back to listening_to with ActionBarHelper.getAppLabel(this, themeIndex).
     */
    private Intent createShareIntent()
    {
        String label = "";
        String shareText;
        // An unprepared service falls through to the activity's own selection, even when the
        // service is bound.
        if (audioService != null && audioService.isPrepared())
        {
            String nowPlayingText = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title, but the public uri below may
            // still be.
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
            {
                label = getString(R.string.listening_to, new Object[] {
                    nowPlayingText
                });
            }
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.hasPublicUri())
            {
                if (label.length() > 0)
                {
                    label = (new StringBuilder()).append(label).append(" ").toString();
                }
                // For example, now-playing text "X" and public uri "u" give listening_to for "X"
                // followed by a space and "u". With no usable text, the uri stands alone.
                label = (new StringBuilder()).append(label).append(audioitem.getUri()).toString();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            label = describeTrack(playlist.getCurrentItem());
        }
        // For example, with nothing prepared and no selected track, the text becomes listening_to
        // with the app label for themeIndex.
        if (label.length() == 0)
        {
            shareText = getString(R.string.listening_to, new Object[] {
                ActionBarHelper.getAppLabel(this, themeIndex)
            });
        } else
        {
            shareText = label;
        }
        // The plain-text intent serves both the share action provider and the share menu item, and
        // is not wrapped in a chooser.
        return (new Intent("android.intent.action.SEND")).setType("text/plain").putExtra("android.intent.extra.TEXT", shareText);
    }
    
    /**
     * Publishes a new playlist with the fixed id and the stored modes, and no tracks set, as the
     * manager's current playlist. It then starts the EXPAND action with the four resource array
     * ids and the same JSON file name that loadPlaylist and savePlaylist use. The spinner shows
     * until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status, which
     * both hide it.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.synovan.alquran30juz.Audio56649.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio56649_PlaylistManager.class);
        boolean flag = true;
        // Same id, sort mode and owner as the fixed playlist onCreate builds from the same arrays.
        Playlist playlist1 = (new PlaylistBuilder(this)).setId("Audio56649/playlist_435917_471643_56649").setSortMode(PlaylistSortMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (playlist1 != null)
        {
            // The intent carries only resource ids and a file name, so the playlist must be
            // published here before the service starts.
            Audio56649_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID", R.array.Audio56649_track_files);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio56649_track_titles);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio56649_track_descriptions);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio56649_track_types);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", "Audio56649_playlist.json");
            // flag is always true, so SAVE_AFTER_EXPANDING is set on every expansion.
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", flag);
            startService(intent);
            // Before the menu exists, this only sets progressPending for onCreateOptionsMenu to
            // replay.
            showRefreshProgress();
        } else
        {
            // When build() returns null, the old playlist is shown again and no spinner starts.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }
    
    /**
     * A stored REPEAT_MODE name wins, and a missing key gives OFF. Because valueOf never returns
     * null, the playlist and service fallbacks are reached only when getSharedPreferences returns
     * null. An unknown stored name throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatmode == null)
        {
            if (playlist != null)
            {
                repeatmode = playlist.getRepeatMode();
            } else
            if (audioService != null)
            {
                repeatmode = audioService.getRepeatMode();
            } else
            {
                repeatmode = RepeatMode.OFF;
            }
        }
        return repeatmode;
    }
    
    /**
     * Same lookup as getRepeatMode, with the PLAYLIST_MODE key and SEQUENTIAL as the default for a
     * missing key.
     */
    final PlaylistMode getShuffleMode()
    {
        PlaylistMode playlistmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            playlistmode = PlaylistMode.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistmode == null)
        {
            if (playlist != null)
            {
                playlistmode = playlist.getPlaylistMode();
            } else
            if (audioService != null)
            {
                playlistmode = audioService.getPlaylistMode();
            } else
            {
                playlistmode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistmode;
    }
    
    /**
     * Saves the first visible row and its pixel offset from the list top for the
     * setSelectionFromTop call in updateListView. A list with no children saves offset 0.
     * playerState and currentTrack are written only when there is a playlist.
     */
    private void saveListPosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop;
        View topView;
        if ((topView = getListView().getChildAt(0)) == null)
        {
            listTop = 0;
        } else
        {
            listTop = topView.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only with a bound service, a playlist, and
     * playlist.isSamePlaylist(audioService.getPlaylist()) true. The play/pause
     * buttons, the seek bar, prev/next and every AudioServiceReceiver update depend on it.
     */
    final boolean isPlayingCurrentPlaylist()
    {
        boolean flag;
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
    
    /**
     * Before onCreateOptionsMenu has found refreshItem, the request is only remembered in
     * progressPending, to be replayed there.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
        {
            progressPending = true;
        }
    }
    
    /**
     * Clears progressPending in every case, so a hidden spinner is not brought back by a later
     * menu build.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }
    
    final void refreshSeekBar()
    {
        // Always looked up again, because onStop clears the field. A missing bar ends the refresh
        // with buttons and times untouched.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null)
        {
            return;
        }
        // Without a service, or with one on another playlist, the bar is disabled and buttons and
        // times are left alone.
        if (audioService == null || !isPlayingCurrentPlaylist())
        {
            seekBar.setEnabled(false);
            return;
        }
        seekBar.setEnabled(true);
        // Before preparation only the progress returns to 0. Max, times and title are not touched.
        if (audioService.isPrepared())
        {
            seekBar.setMax(audioService.getDuration());
            // The title is set from the service only when the view reference was cleared, as
            // playTrackAt and onStop do.
            if (trackTitleText == null)
            {
                setTrackTitle(audioService.getNowPlayingText());
            }
            // -1 from getPosition() or getDuration() shows 0:00 instead of a time.
            int time = audioService.getPosition();
            if (time != -1)
            {
                seekBar.setProgress(time);
                setCurrentTimeText(TimeFormatter.formatTime(time));
            } else
            {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
            time = audioService.getDuration();
            if (time != -1)
            {
                setTotalTimeText(TimeFormatter.formatTime(time));
            } else
            {
                setTotalTimeText("0:00");
            }
            if (audioService.isPlaying())
            {
                // The update runnable is posted one second later, and only when isPlaying() is true.
                seekBar.postDelayed(seekUpdater, 1000L);
            }
        } else
        {
            seekBar.setProgress(0);
        }
        // On every enabled refresh, a new listener is installed and the buttons follow
        // isPlaying().
        seekBar.setOnSeekBarChangeListener(new Audio56649SeekBarChangeListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
    }
    
    /**
     * Brings the rows' cache states in line with the cache and the player, in the background. A
     * refresh still running is cancelled first.
     */
    final void startCacheRefresh()
    {
        if (refreshTask != null)
        {
            refreshTask.cancel(true);
        }
        refreshTask = new Audio56649CacheRefreshTask();
        // activity is assigned before execute, so it is set when the task starts.
        refreshTask.activity = this;
        refreshTask.execute(new Object[0]);
    }
    
    final void savePlaylist()
    {
        Intent intent = new Intent("com.synovan.alquran30juz.Audio56649.PlaylistManager.action.SAVE", null, this, Audio56649_PlaylistManager.class);
        intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", "Audio56649_playlist.json");
        // The intent names only the file, so the playlist is handed over through the manager's
        // current playlist before the service starts.
        Audio56649_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
        // The helper sees the back press before the default handling runs.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view)
    {
        // Dispatches on the view id. A null view or an unknown id does nothing.
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                // Play does nothing without a bound service. With one, the service gets this
                // playlist and a refresh before the start intent.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    // TRACK_INDEX is the playlist's getCurrentIndex(), or 0 without a playlist; PLAYER_TYPE is
                    // always 0 here.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index;
                    if (playlist != null)
                    {
                        index = playlist.getCurrentIndex();
                    } else
                    {
                        index = 0;
                    }
                    intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", index);
                    intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else
            if (id == R.id.pause)
            {
                // Pause and stop only send the service's own action intents, and only with a bound
                // service.
                if (audioService != null)
                {
                    Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            } else
            if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if (id == R.id.prev)
            {
                // When the service plays this playlist, the service moves to the previous track.
                // Otherwise only the local selection moves and the rows redraw, without starting
                // playback.
                if (isPlayingCurrentPlaylist())
                {
                    Intent intent10 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent10);
                } else
                if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if (id == R.id.next)
            {
                // Next mirrors prev, moving the local selection with AdvanceMode.MANUAL when the
                // service is on another playlist or unbound.
                if (isPlayingCurrentPlaylist())
                {
                    Intent intent9 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent9);
                } else
                if (playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if (id == R.id.indicator_shuffle_box)
            {
                Context context = this;
                PlaylistMode playlistmode;
                String s;
                int messageId;
                // SEQUENTIAL switches to SHUFFLE and any other mode back to SEQUENTIAL, with a
                // toast naming the new state.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
                {
                    playlistmode = PlaylistMode.SHUFFLE;
                } else
                {
                    playlistmode = PlaylistMode.SEQUENTIAL;
                }
                if (playlistmode == PlaylistMode.SEQUENTIAL)
                {
                    messageId = R.string.audio_shuffle_is_off;
                } else
                {
                    messageId = R.string.audio_shuffle_is_on;
                }
                s = context.getString(messageId);
                setShuffleMode(playlistmode, s);
            } else
            if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeatmode = getRepeatMode();
                // Each click moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back
                // to OFF, with a toast for the new mode.
                switch (repeatmode)
                {
                default:
                    break;

                case OFF:
                    String s1 = getString(R.string.repeating_current_song);
                    setRepeatMode(RepeatMode.ONE_TRACK, s1);
                    break;

                case ONE_TRACK:
                    String s2 = getString(R.string.repeating_all_songs);
                    setRepeatMode(RepeatMode.ALL_TRACKS, s2);
                    break;

                case ALL_TRACKS:
                    String s3 = getString(R.string.repeat_is_off);
                    setRepeatMode(RepeatMode.OFF, s3);
                    break;
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int itemId;
        boolean handled;
        // The group id chooses the action. Groups 1 to 4 and 6 are the items onCreateContextMenu
        // adds. Groups 11 and 12 download, 13 cancels a download, 14 and 15 play, 16 pauses, 17
        // stops, 18 rewinds to 0 and 19 deletes the cached audio.
        itemId = item.getItemId();
        handled = true;
        // An item id of -1 goes straight to the superclass.
        if (itemId == -1)
        {
            handled = super.onContextItemSelected(item);
        } else
        {
            // Items carry the unshifted list position as their id, so listOffset is added here.
            // For example, with listOffset 0, a long press on the fourth row gives item id 3 and
            // playlist index 3.
            int index = itemId + listOffset;
            switch (item.getGroupId())
            {
            default:
                handled = super.onContextItemSelected(item);
                break;

            // Groups 1 to 3 pass the matching RingtoneManager type. A disabled feature leaves the
            // item handled but does nothing.
            case 1:
                if (ringtoneEnabled)
                {
                    setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled)
                {
                    setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled)
                {
                    setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                // Share builds its text from the chosen item, not from what is playing.
                if (shareEnabled)
                {
                    Intent intent;
                    if (playlist != null)
                    {
                        AudioItem audioitem = playlist.getItem(index);
                        if (audioitem != null)
                        {
                            // An empty description falls back to listening_to with the app label,
                            // as in createShareIntent.
                            String s = describeTrack(audioitem);
                            if (s.length() == 0)
                            {
                                s = getString(R.string.listening_to, new Object[] {
                                    ActionBarHelper.getAppLabel(this, themeIndex)
                                });
                            }
                            intent = (new Intent("android.intent.action.SEND")).setType("text/plain").putExtra("android.intent.extra.TEXT", s);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            // Acts only when playlist.isSamePlaylist(audioService.getPlaylist()) and
            // isCurrentTrack(index) are both true; otherwise the selection is
            // ignored.
            case 17:
                if (audioService != null && playlist != null)
                {
                    boolean flag1 = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (flag1 && playlist.isCurrentTrack(index))
                    {
                        audioService.refresh();
                        audioService.setAutoplay(false);
                        Intent intent10 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent10);
                    }
                }
                break;

            // Pause follows the same rule as stop: only the current track of the service's own
            // playlist is paused.
            case 16:
                if (audioService != null && playlist != null)
                {
                    boolean flag2 = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (flag2 && playlist.isCurrentTrack(index))
                    {
                        audioService.refresh();
                        audioService.setAutoplay(false);
                        Intent intent9 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent9);
                    }
                }
                break;

            // Groups 14 and 15 both start the track at index.
            case 14:
                playTrackAt(index);
                break;

            case 15:
                playTrackAt(index);
                break;

            // When isSamePlaylist(audioService.getPlaylist()) and isCurrentTrack(index) hold, the service
            // calls run before the cache call; otherwise
            // only the cache call runs. The list is redrawn when the first branch ran or a cache
            // service is bound.
            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean flag3 = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (flag3 && playlist.isCurrentTrack(index))
                    {
                        audioService.refresh();
                        audioService.setAutoplay(false);
                        audioService.seekTo(0);
                        // When a cache service is bound, the cached progress of the current track
                        // is reset as well.
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                        flag3 = true;
                    } else
                    if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getItemUri(index), 0);
                        flag3 = true;
                    } else
                    {
                        flag3 = false;
                    }
                    if (flag3)
                    {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if (baseadapter != null)
                        {
                            baseadapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // With the cache service bound, deleteAudio() is called directly. Otherwise a DELETE intent with
            // the track's getUri() as FROM_URI starts AudioCacheService.
            case 19:
                if (playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if (audioitem != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.deleteAudio(audioitem.getUri());
                        } else
                        {
                            Intent intent = new Intent("com.synovan.alquran30juz.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioitem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            // Cancelling needs a bound cache service; without one nothing happens.
            case 13:
                if (playlist != null && cacheService != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if (audioitem != null)
                    {
                        cacheService.cancelDownload(audioitem.getUri());
                    }
                }
                break;

            // Needs isDownloadable() true and an item that is not getStreamType().isLive(). Case 12
            // passes AUTOPLAY false and
            // case 11 passes true, either to the bound cache service or through a DOWNLOAD intent.
            case 12:
                if (playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if (audioitem != null && audioitem.isDownloadable() && !audioitem.getStreamType().isLive())
                    {
                        if (cacheService != null)
                        {
                            // The last argument carries the autoplay choice, matching the AUTOPLAY
                            // extra of the intent path.
                            cacheService.downloadAudio(audioitem.getUri(), false, false);
                        } else
                        {
                            Intent intent = new Intent("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioitem.getUri());
                            intent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 11:
                if (playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if (audioitem != null && audioitem.isDownloadable() && !audioitem.getStreamType().isLive())
                    {
                        if (cacheService != null)
                        {
                            cacheService.downloadAudio(audioitem.getUri(), false, true);
                        } else
                        {
                            Intent intent = new Intent("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioitem.getUri());
                            intent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 6:
                if (playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if (audioitem != null)
                    {
                        audioitem.getStreamType().isLive();
                        // Dialog 3 shows a progress message, and onPrepareDialog then starts the
                        // loader for pendingTrackItem.
                        pendingTrackItem = audioitem;
                        showDialog(3);
                    }
                }
                break;
            }
        }
        // Every listed group reports handled, even when its feature flag is off or nothing was
        // done.
        return handled;
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        // Builds the screen in a fixed order: controls and listeners, action bar, context menu and
        // background, restored state, the playlist, then the volume stream, helpers and display
        // rotation. Restored state must come before the playlist step, because showingTrackInfo
        // and trackInfoActive choose the load age, and a restored playlistExpandable is kept while
        // the manager is still loading.
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The music controls are inflated from a view stub. If inflation returns null, the stub is
        // hidden and the control lookups below find nothing.
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated root keeps the id from its own layout.
            viewstub.setInflatedId(View.NO_ID);
            View controlsView = viewstub.inflate();
            if (controlsView == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    // A color the parser rejects is ignored, and the title keeps its layout color.
                    try
                    {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalargumentexception) { }
                }
            }
        }
        // Every control routes to onClick, and a missing view is skipped.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null)
        {
            shuffleView.setOnClickListener(this);
        }
        View repeatView = findViewById(R.id.indicator_repeat_box);
        if (repeatView != null)
        {
            repeatView.setOnClickListener(this);
        }
        if (themeIndex == -1)
        {
            // ActionBarHelper.getStyle is read only while themeIndex is still -1.
            themeIndex = ActionBarHelper.getStyle((Context) this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            // The action bar is set up before styling, with home-as-up decided by homeAsUpHelper
            // for the "list" screen.
            ActionBarHelper.setupActionBar(actionbar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.styleActionBar(this, actionbar, themeIndex);
        }
        ListView listview = getListView();
        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio56649_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
            frostingView.setBackgroundColor(0x7f333333);
        }
        boolean trackInfoActive;
        // Track info fields and the refresh flags come back from the bundle. trackInfoActive records that a
        // track info dialog was open or still loading.
        if (bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            // A restored pendingTrackItem also counts as active, because its info was still
            // loading when the state was saved.
            boolean savedTrackInfoActive = showingTrackInfo;
            pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
            {
                savedTrackInfoActive = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            // A restored title is shown at once instead of waiting for the service.
            statusText = bundle.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // The refresh flags come back so onCreateOptionsMenu keeps the refresh item and
            // replays a spinner request.
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
            trackInfoActive = savedTrackInfoActive;
        } else
        {
            trackInfoActive = false;
        }
        pendingSelectionSync = false;
        // When Audio56649_PlaylistManager.isLoading(this) is false, an expandable list is loaded from the
        // saved file and a fixed one is built from the resource arrays and shown at once. When it
        // is true, the expandable flags are recomputed only without a bundle, and the spinner
        // shows if isExpanding(this) is true.
        if (!Audio56649_PlaylistManager.isLoading(this))
        {
            // Expandability is computed from the type and file arrays every time loading starts
            // afresh here.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio56649_track_types, R.array.Audio56649_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAgeMillis;
                // A saved playlist may be up to one day old unless track info is being shown.
                if (!showingTrackInfo && !trackInfoActive)
                {
                    maxAgeMillis = 0x5265c00L;
                } else
                {
                    maxAgeMillis = 0L;
                }
                loadPlaylist(maxAgeMillis);
            } else
            {
                // The fixed playlist is built and shown synchronously, without the manager service
                // or PlaylistManagerReceiver.
                Playlist playlist1 = (new PlaylistBuilder(this)).setId("Audio56649/playlist_435917_471643_56649").setTracks(this, R.array.Audio56649_track_files, R.array.Audio56649_track_titles, R.array.Audio56649_track_descriptions, R.array.Audio56649_track_types).setSortMode(PlaylistSortMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                playlist = playlist1;
                updateListView(listview);
            }
        } else
        {
            // While the manager is still loading, playlist stays null until
            // PlaylistManagerReceiver hands one over.
            if (bundle == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio56649_track_types, R.array.Audio56649_track_files);
            }
            if (Audio56649_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        // The volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.onCreate(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }
    
    /**
     * Items use the group ids that onContextItemSelected switches on, and the unshifted position
     * as item id. Nothing is added when isValidIndex(i) rejects the index, and the ringtone item is left out
     * without a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        // The menu info is cast to AdapterContextMenuInfo, which holds for the list registered in
        // onCreate.
        int i = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                // Track info is offered only for a non-null item, whose title then heads the menu.
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item needs both the flag and a phone radio, the same check
            // setTrackAsSound repeats.
            if (ringtoneEnabled && isTelephonyAvailable())
            {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        // Dialog ids: 0 is the about dialog, 2 the track info view and 3 an indeterminate progress
        // dialog while info loads. Any other id goes to the superclass.
        switch (i)
        {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
            // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
            // fields.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio56649DialogDismissClickListener(this)).setOnCancelListener(new Audio56649DialogCancelListener(this)).create();
            break;

        case 3:
            {
                ProgressDialog progressdialog = new ProgressDialog(this);
                dialog = progressdialog;
                progressdialog.setMessage(getString(R.string.getting_track_info));
                progressdialog.setIndeterminate(true);
                progressdialog.setOnCancelListener(new Audio56649TrackInfoCancelListener(this));
                break;
            }

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean flag;
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction)
        {
            MenuItem menuitem1 = menu.findItem(R.id.share);
            if (menuitem1 != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem1.getActionProvider();
                shareactionprovider.setShareHistoryFileName("share_history.xml");
                // The share intent is built once per menu creation, so it reflects the player
                // state at that moment.
                shareactionprovider.setShareIntent(createShareIntent());
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is true. A spinner requested before
        // this point is shown now.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showRefreshProgress();
            }
        } else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        flag = super.onCreateOptionsMenu(menu);
        return flag;
    }
    
    @Override
    protected void onDestroy()
    {
        // The helper and the superclass run first, and the activity's own clean-up follows.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // The info loader is cancelled and the pending item dropped, so no request outlives the
        // activity.
        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        if (backgroundImage != null)
        {
            // The background view's drawables are cleared, so the view no longer references its
            // image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listview, View view, int position, long id)
    {
        int i = position + listOffset;
        // A negative shifted index starts nothing, but the superclass still sees the click.
        if (i >= 0)
        {
            playTrackAt(i);
        }
        super.onListItemClick(listview, view, position, id);
    }
    
    /**
     * A false result passes the item on to ActionBarHelper.onOptionsItemSelected and then to super. The
     * shuffle items
     * always do so after changing the mode; the repeat items do so only without a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag;
        switch (menuitem.getItemId())
        {
        // Stop is sent only with a bound service, but the item counts as handled either way.
        case R.id.stop:
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            flag = true;
            break;

        case R.id.refresh:
            // Saving the position first lets updateListView put the rebuilt list back on the same
            // row.
            saveListPosition();
            expandPlaylist();
            flag = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            flag = true;
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            flag = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            flag = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.goto_current_track:
            // This item only shows the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            flag = true;
            break;

        default:
            flag = false;
            break;
        }
        // Short-circuit order: ActionBarHelper is asked only when nothing here handled the item,
        // and the superclass only when the helper did not.
        return flag || ActionBarHelper.onOptionsItemSelected(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }
    
    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The position is saved on every pause, so updateListView restores it after a restart or
        // recreation.
        saveListPosition();
        configRetained = false;
    }
    
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        // Fills dialog 2 from the saved info fields, or starts loading for dialog 3. It runs each
        // time either dialog is about to show.
        super.onPrepareDialog(i, dialog);
        if (i == 2)
        {
            // Fields are filled only when showingTrackInfo is true and the view exists. Artist,
            // album, year, shoutcast and description each show their heading, line and text
            // together only when the value is non-empty.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textview1 = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textview1 != null)
                {
                    // An empty or missing title shows track_has_no_title instead of hiding the
                    // title line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        textview1.setText(trackInfoTitle);
                    } else
                    {
                        textview1.setText(getString(R.string.track_has_no_title));
                    }
                }
                View view4 = trackInfoView.findViewById(R.id.artist_heading);
                View view5 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview2 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (view4 != null)
                    {
                        view4.setVisibility(View.VISIBLE);
                    }
                    if (view5 != null)
                    {
                        view5.setVisibility(View.VISIBLE);
                    }
                    if (textview2 != null)
                    {
                        textview2.setText(trackInfoArtist);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view4 != null)
                    {
                        view4.setVisibility(View.GONE);
                    }
                    if (view5 != null)
                    {
                        view5.setVisibility(View.GONE);
                    }
                    if (textview2 != null)
                    {
                        textview2.setVisibility(View.GONE);
                    }
                }
                View view7 = trackInfoView.findViewById(R.id.album_heading);
                View view8 = trackInfoView.findViewById(R.id.album_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (view7 != null)
                    {
                        view7.setVisibility(View.VISIBLE);
                    }
                    if (view8 != null)
                    {
                        view8.setVisibility(View.VISIBLE);
                    }
                    if (textview3 != null)
                    {
                        textview3.setText(trackInfoAlbum);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view7 != null)
                    {
                        view7.setVisibility(View.GONE);
                    }
                    if (view8 != null)
                    {
                        view8.setVisibility(View.GONE);
                    }
                    if (textview3 != null)
                    {
                        textview3.setVisibility(View.GONE);
                    }
                }
                View view10 = trackInfoView.findViewById(R.id.year_heading);
                View view11 = trackInfoView.findViewById(R.id.year_line);
                TextView textview4 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (view10 != null)
                    {
                        view10.setVisibility(View.VISIBLE);
                    }
                    if (view11 != null)
                    {
                        view11.setVisibility(View.VISIBLE);
                    }
                    if (textview4 != null)
                    {
                        textview4.setText(trackInfoYear);
                        textview4.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view10 != null)
                    {
                        view10.setVisibility(View.GONE);
                    }
                    if (view11 != null)
                    {
                        view11.setVisibility(View.GONE);
                    }
                    if (textview4 != null)
                    {
                        textview4.setVisibility(View.GONE);
                    }
                }
                View view13 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view14 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview5 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (view13 != null)
                    {
                        view13.setVisibility(View.VISIBLE);
                    }
                    if (view14 != null)
                    {
                        view14.setVisibility(View.VISIBLE);
                    }
                    if (textview5 != null)
                    {
                        textview5.setText(trackInfoShoutcast);
                        textview5.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view13 != null)
                    {
                        view13.setVisibility(View.GONE);
                    }
                    if (view14 != null)
                    {
                        view14.setVisibility(View.GONE);
                    }
                    if (textview5 != null)
                    {
                        textview5.setVisibility(View.GONE);
                    }
                }
                View view16 = trackInfoView.findViewById(R.id.description_heading);
                View view17 = trackInfoView.findViewById(R.id.description_line);
                TextView textview6 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (view16 != null)
                    {
                        view16.setVisibility(View.VISIBLE);
                    }
                    if (view17 != null)
                    {
                        view17.setVisibility(View.VISIBLE);
                    }
                    if (textview6 != null)
                    {
                        textview6.setText(trackInfoDescription);
                        textview6.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                        {
                            // Posted rather than run at once, so the scroll is applied after this
                            // pass.
                            scrollview.post(new Audio56649ScrollToPositionRunnable(this, scrollview));
                        }
                    }
                } else
                {
                    if (view16 != null)
                    {
                        view16.setVisibility(View.GONE);
                    }
                    if (view17 != null)
                    {
                        view17.setVisibility(View.GONE);
                    }
                    if (textview6 != null)
                    {
                        textview6.setVisibility(View.GONE);
                    }
                }
            }
        } else
        if (i == 3)
        {
            // Dialog 3 starts the loader for pendingTrackItem, and trackInfoLoader keeps it for
            // cancellation in onDestroy.
            AudioItem audioitem = pendingTrackItem;
            if (audioitem != null)
            {
                // Loader choice: getStreamType().isLive() items use TextTrackInfoTask on getUri(),
                // isAsset() items read an asset file, and all others use StreamTrackInfoAsyncTask on
                // getUri().
                if (audioitem.getStreamType().isLive())
                {
                    pendingTrackItem = audioitem;
                    // Live items report through Audio56649MetadataCallback, and all others through
                    // Audio56649TrackInfoCallback.
                    Audio56649MetadataCallback callback = new Audio56649MetadataCallback(this, audioitem);
                    TextTrackInfoTask textTrackInfoAsyncTask = new TextTrackInfoTask(callback);
                    trackInfoLoader = textTrackInfoAsyncTask;
                    textTrackInfoAsyncTask.execute(new String[] {
                        audioitem.getUri()
                    });
                } else
                {
                    pendingTrackItem = audioitem;
                    Audio56649TrackInfoCallback callback1 = new Audio56649TrackInfoCallback(this, audioitem);
                    if (audioitem.isAsset())
                    {
                        AssetTrackInfoTask assetTrackInfoAsyncTask = new AssetTrackInfoTask(callback1);
                        trackInfoLoader = assetTrackInfoAsyncTask;
                        try
                        {
                            String s = audioitem.getUri();
                            // A restored screen may still be loading its playlist: no folder then.
                            String s4 = playlist != null ? playlist.getAudioFolder() : null;
                            String s5;
                            // The asset path is getAudioFolder() + "/" + getUri(), or getUri() alone when
                            // getAudioFolder() is null or empty. For example, "audio" and "t1.mp3" give
                            // "audio/t1.mp3".
                            if (s4 != null && !"".equals(s4))
                            {
                                s5 = (new StringBuilder()).append(s4).append("/").append(s).toString();
                            } else
                            {
                                s5 = s;
                            }
                            assetTrackInfoAsyncTask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s5)
                            });
                        }
                        catch (IOException ioexception)
                        {
                            ioexception.printStackTrace();
                            // On an open failure the loader and pending item are cleared, and
                            // Audio56649TrackInfoRunnable is posted so it runs after onPrepareDialog
                            // returns.
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            if (handler != null)
                            {
                                handler.post(new Audio56649TrackInfoRunnable(this, audioitem));
                            }
                        }
                    } else
                    {
                        StreamTrackInfoAsyncTask streamTrackInfoAsyncTask = new StreamTrackInfoAsyncTask(callback1);
                        trackInfoLoader = streamTrackInfoAsyncTask;
                        // The stream task gets the track's uri, like the live case, but reports
                        // through the track info callback.
                        streamTrackInfoAsyncTask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if (handler != null)
            {
                // Without a pending item, Audio56649TrackInfoErrorRunnable is posted so it runs
                // after the dialog is prepared.
                handler.post(new Audio56649TrackInfoErrorRunnable(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Each time the menu opens, the submenus check the item matching the stored shuffle and
        // repeat modes. An unknown repeat mode checks off.
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if (menuitem != null)
        {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null)
            {
                int l;
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
                {
                    l = R.id.shuffle_mode_off;
                } else
                {
                    l = R.id.shuffle_mode_on;
                }
                MenuItem menuitem3 = submenu.findItem(l);
                if (menuitem3 != null)
                {
                    menuitem3.setChecked(true);
                }
            }
        }
        MenuItem menuitem1 = menu.findItem(R.id.repeat_mode);
        if (menuitem1 != null)
        {
            SubMenu submenu1 = menuitem1.getSubMenu();
            if (submenu1 != null)
            {
                RepeatMode repeatmode = getRepeatMode();
                int j;
                switch (repeatmode)
                {
                case OFF:
                    j = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    j = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    j = R.id.repeat_mode_all;
                    break;

                default:
                    j = R.id.repeat_mode_off;
                    break;
                }
                MenuItem menuitem2 = submenu1.findItem(j);
                if (menuitem2 != null)
                {
                    menuitem2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only an expandable playlist re-syncs. Status EXPANDED expands again, SAVED reloads with
        // the same age limit onCreate uses, and any other status does nothing.
        if (playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio56649_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            } else
            if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(0x5265c00L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Only the list state is taken here; the other saved values are read in onCreate.
        listState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            // Applied once and then cleared, so later resumes keep the current scrolling.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks the coming recreation as a configuration change. onPause clears the flag.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Everything written here is read back in onCreate, except listState, which
        // onRestoreInstanceState takes.
        super.onSaveInstanceState(bundle);
        // listState is refreshed from the live list before being written.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingTrackItem != null)
        {
            // Saved only when non-null. onCreate treats a restored item as info still loading and
            // loads the playlist with age 0.
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // The scroll offset is written only while the info dialog shows its view;
                // otherwise no TrackInfoScrollY entry is saved.
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // The info texts and flags are written unconditionally, null strings included, so onCreate
        // reads them back as they were.
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart()
    {
        // Runs each time the activity becomes visible. It binds playback once and the cache every
        // time, registers any receiver not yet registered, and refreshes the seek bar last.
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        // The action bar is restyled on every start with the theme fixed in onCreate.
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        // playerType is refreshed on each start from PodcastPreferences.
        playerType = PodcastPreferences.getPlayerType(this);
        // Playback is bound only when neither bound nor already requested, and the intent asks for
        // player type 0.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.synovan.alquran30juz.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start. onStop unbinds it only when cacheServiceBound
        // is true.
        bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.synovan.alquran30juz.broadcast.STATE_CHANGED");
            intentfilter1.addAction("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter1.addAction("com.synovan.alquran30juz.broadcast.POSITION_CHANGED");
            intentfilter1.addAction("com.synovan.alquran30juz.broadcast.TRACK_CHANGED");
            intentfilter1.addAction("com.synovan.alquran30juz.broadcast.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio56649$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentfilter1);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET");
            intentfilter.addAction("com.synovan.alquran30juz.SetRingtoneService.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio56649$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentfilter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio56649$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, intentfilter2);
            }
        }
        if (cacheServiceReceiver == null)
        {
            IntentFilter intentfilter3 = new IntentFilter("com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentfilter3.addAction("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADING");
            intentfilter3.addAction("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED");
            intentfilter3.addAction("com.synovan.alquran30juz.AudioCache.broadcast.DELETED");
            intentfilter3.addAction("com.synovan.alquran30juz.AudioCache.broadcast.SAVED");
            intentfilter3.addAction("com.synovan.alquran30juz.AudioCache.broadcast.LOADED");
            intentfilter3.addAction("com.synovan.alquran30juz.AudioCache.broadcast.CANCELLED");
            intentfilter3.addAction("com.synovan.alquran30juz.AudioCache.broadcast.ERROR");
            intentfilter3.addAction("com.synovan.alquran30juz.AudioCache.broadcast.STATUS_CHANGE");
            intentfilter3.addCategory("android.intent.category.DEFAULT");
            cacheServiceReceiver = new Audio56649$AudioCacheServiceReceiver();
            // This receiver has no constructor taking the activity, so its field is set before
            // registration.
            cacheServiceReceiver.audio = this;
            registerReceiver(cacheServiceReceiver, intentfilter3);
        }
        // With no service yet, this only disables the seek bar.
        refreshSeekBar();
    }
    
    @Override
    protected void onStop()
    {
        // Reverses onStart. It saves an expandable playlist, cancels the cache refresh, unbinds
        // both services, unregisters the four receivers, drops cached view references and hides
        // the spinner.
        super.onStop();
        // An expandable playlist is saved on stop unless Audio56649_PlaylistManager.isSaving(this) is
        // true.
        if (playlistExpandable && !Audio56649_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }
        if (refreshTask != null)
        {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // Clearing both flags lets the next onStart bind again. A bind still pending is undone too.
        if (serviceBound || bindRequested)
        {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        // All four receivers are unregistered, so no broadcast updates the screen until onStart
        // registers them again.
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheServiceReceiver != null)
        {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        // Clearing these makes the next start and refreshSeekBar look the views up again.
        trackTitleText = null;
        seekBar = null;
        // The spinner is hidden and any pending spinner request is dropped.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    }
    
}
