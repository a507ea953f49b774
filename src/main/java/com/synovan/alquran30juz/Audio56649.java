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
 * Screen that lists one playlist built from the Audio56649 resource arrays. It binds AudioService
 * for playback and sends intents to Audio56649_PlaylistManager and AudioCacheService. The binding
 * and the three receivers live from onStart to onStop.
 */
public class Audio56649 extends SherlockListActivity
        implements View.OnClickListener
{
    static boolean launched = true;
    
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * Stays -1 until onCreate reads the display rotation.
     */
    private int displayRotation = -1;
    private boolean configRetained;
    private Parcelable listState;
    private MenuItem refreshItem;
    private boolean progressPending;
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    boolean pendingSelectionSync;
    boolean showingTrackInfo;
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoLoader;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    Playlist playlist;
    
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    
    boolean cacheReady = false;
    AudioCache audioCache;
    AudioCacheService cacheService;
    /**
     * Added to an adapter position to get a playlist index. onCreateContextMenu,
     * onContextItemSelected and onListItemClick must all apply the same shift. Context menu item
     * ids hold the unshifted position, so the offset is added exactly once, on selection.
     */
    private int listOffset;
    
    /**
     * -1 means not resolved yet. onCreate asks ActionBarHelper only while it is still -1, and the
     * value picks the fallback share text.
     */
    int themeIndex = -1;
    
    private ImageView backgroundImage;
    
    private PlayerType playerType = PlayerType.STREAM;
    
    private Audio56649$PlaylistManagerReceiver playlistReceiver;
    private Audio56649$SetRingtoneReceiver ringtoneReceiver;
    private Audio56649$AudioServiceReceiver audioServiceReceiver;
    private Audio56649$AudioCacheServiceReceiver cacheServiceReceiver;
    
    AudioService audioService;
    /**
     * Together with bindRequested, keeps onStart from binding twice. onStop clears both after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    private View trackInfoView;
    Audio56649CacheRefreshTask refreshTask;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeText;
    TextView currentTimeText;
    /**
     * Kept null whenever the title must come from the service again. refreshSeekBar sets the title
     * only while this is null, and playTrackAt and onStop clear it.
     */
    private TextView trackTitleText;
    String statusText;
    private Toast toast = null;
    SeekBar seekBar;
    private final Handler handler = new Handler();
    private ServiceConnection playbackConnection = new Audio56649PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio56649CacheServiceConnection(this);
    ProgressTicker progressTicker = new ProgressTicker(new Audio56649ControlsBlinkRunnable(this));
    Runnable seekUpdater = new Audio56649ProgressUpdateRunnable(this);
    boolean cancelThemeChange = false;
    
    public Audio56649()
    {
    }
    
    // Builds the "listening to" text for the given track.
    private String describeTrack(AudioItem audioitem)
    {
        // s is c() followed by the non-empty parts among f(), g() and h(), comma-separated in
        // brackets. For example, c()="T" with only g()="G" and h()="H" gives "T (G, H)". When c()
        // is null or empty, b() is used alone, or "" when there is no item.
        String s;
        if (audioitem == null || (s = audioitem.getTitle()) == null || s.length() <= 0)
        {
            if (audioitem != null)
            {
                String s4 = audioitem.getUri();
                if (s4 != null && s4.length() > 0)
                {
                    s = audioitem.getUri();
                } else
                {
                    s = "";
                }
            } else
            {
                s = "";
            }
        } else
        {
            String s1 = audioitem.getLanguage();
            String s2 = audioitem.getTrackType();
            String s3 = audioitem.getComment();
            boolean flag;
            boolean flag1;
            boolean flag2;
            if (s1 != null && s1.length() > 0)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            if (s2 != null && s2.length() > 0)
            {
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            if (s3 != null && s3.length() > 0)
            {
                flag2 = true;
            } else
            {
                flag2 = false;
            }
            if (flag || flag1 || flag2)
            {
                s = (new StringBuilder()).append(s).append(" (").toString();
                if (flag)
                {
                    s = (new StringBuilder()).append(s).append(s1).toString();
                    if (flag1)
                    {
                        s = (new StringBuilder()).append(s).append(", ").append(s2).toString();
                    }
                    if (flag2)
                    {
                        s = (new StringBuilder()).append(s).append(", ").append(s3).toString();
                    }
                } else
                if (flag1)
                {
                    s = (new StringBuilder()).append(s).append(s2).toString();
                    if (flag2)
                    {
                        s = (new StringBuilder()).append(s).append(", ").append(s3).toString();
                    }
                } else
                if (flag2)
                {
                    s = (new StringBuilder()).append(s).append(s3).toString();
                }
                s = (new StringBuilder()).append(s).append(")").toString();
            }
            // When j() is true, b() is appended after a space, or alone if s is still empty.
            if (audioitem.hasPublicUri())
            {
                if (s.length() > 0)
                {
                    s = (new StringBuilder()).append(s).append(" ").toString();
                }
                s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
            }
        }
        // Even an empty s goes through the listening_to format.
        return getString(R.string.listening_to, new Object[] {
            s
        });
    }
    
    /**
     * Checks run in order: storage mounted, playlist present, e(i) true, item not e().b(), and for
     * type 1 only a phone radio. The first failing check shows a long toast and nothing is
     * started. j must be 1, 2 or 4, because ringtoneTypeName throws for any other value and is
     * called on two of the failure paths.
     */
    private void setRingtone(int i, int j)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioitem;
                if (playlist.isValidIndex(i))
                {
                    audioitem = playlist.getItem(i);
                } else
                {
                    audioitem = null;
                }
                if (audioitem != null)
                {
                    if (audioitem.getStreamType().isLive())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            ringtoneTypeName(j)
                        }), 1).show();
                    } else
                    if (!isTelephonyAvailable() && j == 1)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else
                    {
                        // SetRingtoneService gets the item, the playlist folder d() and the type.
                        // Its RINGTONE_SET and ERROR broadcasts reach SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                ringtoneTypeName(j)
            }), 1).show();
        }
    }
    
    /**
     * l is the largest age in milliseconds a saved playlist may have. The file name must match the
     * one savePlaylist and expandPlaylist pass.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("com.synovan.alquran30juz.Audio56649.PlaylistManager.action.LOAD", null, this, Audio56649_PlaylistManager.class);
        intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", "Audio56649_playlist.json");
        intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }
    
    // Creates the adapter if none exists, otherwise hands the current playlist to the existing one,
    // then restores the list position.
    void updateListView(ListView listview)
    {
        if (listview != null)
        {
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
            // Position comes from the activity's own preferences written by savePlaybackPosition.
            // With nothing saved it goes to row 0 at offset 0.
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null)
            {
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            // Runs once per request: the flag is cleared whether or not playTrackAt(0) fires. It
            // stays set while either the playlist or the service is absent.
            if (pendingSelectionSync && playlist != null && audioService != null)
            {
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isAutoplayRequested() || audioService.isAutoplayEnabled() && !flag)
                {
                    playTrackAt(0);
                }
                pendingSelectionSync = false;
            }
        }
    }
    
    private void updateShuffleIndicator(PlaylistMode playlistmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageview != null)
        {
            // Any mode other than SHUFFLE shows the off icon.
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
     * calls m() on each list, but the service's list skips it when c(playlist) is true. The toast
     * shows only for a non-empty s.
     */
    void setShuffleMode(PlaylistMode playlistmode, String s)
    {
        Playlist playlist1 = null;
        if (playlist != null)
        {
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
            if (playlistmode == PlaylistMode.SHUFFLE && (playlist == null || !playlist1.isSameInstance(playlist)))
            {
                playlist1.reshuffle();
            }
        }
        updateShuffleIndicator(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
        {
            showToast(s);
        }
    }
    
    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageview != null)
        {
            // Unknown modes fall back to the off icon.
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
     * The service and the activity's playlist each get the mode when present. It is also persisted
     * under REPEAT_MODE, so the choice survives even with neither available.
     */
    void setRepeatMode(RepeatMode repeatmode, String s)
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
        SharedPreferences sharedpreferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
        {
            showToast(s);
        }
    }
    
    // Updates both the shuffle and the repeat indicator from the stored modes.
    void setRepeatModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * One Toast is reused, so a new message replaces the shown text instead of queuing another
     * toast.
     */
    private void showToast(String s)
    {
        if (s != null && s.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", 0);
            }
            if (toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }
    
    /**
     * Exactly one of play and pause is visible. Pause shows only when flag is true and
     * isPlayingCurrentPlaylist() holds, so a true flag for another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean flag)
    {
        boolean flag1 = true;
        if (!flag || !isPlayingCurrentPlaylist())
        {
            flag1 = false;
        }
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (flag1)
            {
                playButton.setVisibility(8);
            } else
            {
                playButton.setVisibility(0);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (flag1)
            {
                pauseButton.setVisibility(0);
            } else
            {
                pauseButton.setVisibility(8);
            }
        }
    }
    
    // Tells whether the cache already holds a file for the given track uri.
    boolean isTrackCached(String s)
    {
        return cacheService != null && s != null && s.length() > 0 && new File(cacheService.getPath(s)).exists();
    }
    
    /**
     * i is a playlist index and is also used as the adapter position. The service receives the
     * playlist before the start intent carrying TRACK_INDEX i. Without a bound service the same
     * intent is used to bind; when bound, the seek bar is refreshed at once.
     */
    void playTrackAt(int i)
    {
        if (playlist != null)
        {
            playlist.setCurrentTrack(i);
        }
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
        if (audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoplay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", i);
            startService(intent);
            // Cleared so refreshSeekBar takes the title from the service again.
            trackTitleText = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, playbackConnection, 1);
            } else
            {
                refreshSeekBar();
            }
        }
    }
    
    // Hands the given playlist to the service, keeping the current track position when both share tracks.
    void syncServicePlaylist(Playlist playlist1)
    {
        if (audioService != null && playlist1 != null)
        {
            Playlist playlist2 = audioService.getPlaylist();
            if (playlist2 != null)
            {
                Playlist.prepareComparison();
                if (!playlist2.sameContent(playlist))
                {
                    // Returning here leaves the service's playlist and state as they were.
                    if (!playlist2.isSamePlaylist(playlist1))
                    {
                        return;
                    }
                    AudioItem audioitem;
                    int j;
                    // The service's index j is kept only if it is not -1 and AudioItem.a matches
                    // playlist1's item there with z(). Otherwise z() is searched in playlist1, first as an item
                    // and then by b(), with a -1 from the first search triggering the second.
                    j = playlist2.getCurrentIndex();
                    if (j == -1 || !AudioItem.areSame(playlist1.getItem(j), audioService.getCurrentItem()))
                    {
                        audioitem = audioService.getCurrentItem();
                        if (audioitem != null)
                        {
                            j = playlist1.indexOf(audioitem);
                            if (j == -1)
                            {
                                j = playlist1.indexOfUri(audioitem.getUri());
                            }
                        } else
                        {
                            j = -1;
                        }
                    }
                    // When e(j) is false, playlist1 keeps its own selection.
                    if (playlist1.isValidIndex(j))
                    {
                        playlist1.setCurrentTrack(j);
                    }
                }
                playlist1.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(playlist1);
            audioService.refresh();
        }
    }
    
    private void setTotalTimeText(String s)
    {
        if (totalTimeText == null)
        {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null)
        {
            totalTimeText.setText(s);
        }
    }
    
    /**
     * True unless a TelephonyManager exists and reports PHONE_TYPE_NONE (0). A null manager counts
     * as available.
     */
    private boolean isTelephonyAvailable()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        boolean flag;
        if (telephonymanager == null || telephonymanager.getPhoneType() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
    
    /**
     * Types are 1, 2 and 4; the alarm menu group 3 maps to 4. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int i)
    {
        String s;
        switch (i)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());
            
        case 1:
            s = getString(R.string.ringtone);
            break;
            
        case 2:
            s = getString(R.string.notification_sound);
            break;
            
        case 4:
            s = getString(R.string.alarm_sound);
            break;
        }
        return s;
    }
    
    void setCurrentTimeText(String s)
    {
        if (currentTimeText == null)
        {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null)
        {
            currentTimeText.setText(s);
        }
    }
    
    /**
     * statusText is stored even when the view is absent, so onSaveInstanceState keeps it and the
     * receivers compare against it.
     */
    final void setTrackTitle(String s)
    {
        statusText = s;
        if (trackTitleText == null)
        {
            trackTitleText = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleText != null)
        {
            trackTitleText.setText(s);
        }
    }
    
    // Stops the blinking of the current time and leaves it visible.
    void stopTimeBlinking()
    {
        if (progressTicker != null && currentTimeText != null)
        {
            progressTicker.stopBlinking();
            currentTimeText.setVisibility(0);
        }
    }
    
    // Starts the blinking of the current time while paused.
    void startTimeBlinking()
    {
        if (progressTicker != null)
        {
            progressTicker.startBlinking();
        }
    }
    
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
     * When the service reports E() true, its text x() is used unless it is empty or equals
     * no_track, followed by b() of z() when j() is true. Otherwise the activity's selected track
     * is described when j() is not -1. An empty result falls back to listening_to with
     * ActionBarHelper.a(this, themeIndex).
     */
    private Intent createShareIntent()
    {
        String s = "";
        String s2;
        if (audioService != null && audioService.isPrepared())
        {
            String s1 = audioService.getNowPlayingText();
            if (s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
            {
                s = getString(R.string.listening_to, new Object[] {
                    s1
                });
            }
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.hasPublicUri())
            {
                if (s.length() > 0)
                {
                    s = (new StringBuilder()).append(s).append(" ").toString();
                }
                s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            s = describeTrack(playlist.getCurrentItem());
        }
        if (s.length() == 0)
        {
            s2 = getString(R.string.listening_to, new Object[] {
                ActionBarHelper.getAppLabel(this, themeIndex)
            });
        } else
        {
            s2 = s;
        }
        return (new Intent("android.intent.action.SEND")).setType("text/plain").putExtra("android.intent.extra.TEXT", s2);
    }
    
    /**
     * The manager gets a fresh playlist built with the folder key and the stored modes, plus the
     * four resource arrays and the SAVE_AFTER_EXPANDING flag. The spinner stays until
     * PLAYLIST_EXPANDED, an ERROR with ERROR_EXPANDING, or onStop hides it. If the builder returns
     * null, a toast shows and the list is redrawn with the current playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.synovan.alquran30juz.Audio56649.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio56649_PlaylistManager.class);
        boolean flag = true;
        Playlist playlist1 = (new PlaylistBuilder(this)).setId("Audio56649/playlist_435917_471643_56649").setSortMode(PlaylistSortMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (playlist1 != null)
        {
            Audio56649_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID", R.array.Audio56649_track_files);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio56649_track_titles);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio56649_track_descriptions);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio56649_track_types);
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", "Audio56649_playlist.json");
            intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", flag);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            updateListView(getListView());
        }
    }
    
    /**
     * Reads the named AudioActivity preferences and defaults to OFF when nothing is stored. A
     * stored string that is not a RepeatMode name makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", 0);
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
     * Defaults to SEQUENTIAL when nothing is stored. A stored string that is not a PlaylistMode
     * name makes valueOf throw IllegalArgumentException.
     */
    final PlaylistMode getShuffleMode()
    {
        PlaylistMode playlistmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", 0);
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
     * Stores the first visible row and the top of its view, or 0 when no row is laid out, for
     * updateListView to restore with setSelectionFromTop. For example, row 12 scrolled 30 px up
     * stores 12 and -30. playerState and currentTrack are written only when a playlist exists.
     */
    private void savePlaybackPosition()
    {
        int i = getListView().getFirstVisiblePosition();
        int j;
        View view;
        if ((view = getListView().getChildAt(0)) == null)
        {
            j = 0;
        } else
        {
            j = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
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
     * True only with a bound service, a playlist, and playlist.b(t()) true. The play/pause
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
     * Before the options menu exists refreshItem is null. The request is then kept in
     * progressPending, replayed by onCreateOptionsMenu and saved across recreation.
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
     * Clears the pending request too, so a later menu creation does not start the spinner.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * Looks up the seek bar every time, because onStop clears it. The bar is disabled unless
     * isPlayingCurrentPlaylist() is true.
     */
    final void refreshSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null)
        {
            return;
        }
        if (audioService == null || !isPlayingCurrentPlaylist())
        {
            seekBar.setEnabled(false);
            return;
        }
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
            seekBar.setMax(audioService.getDuration());
            if (trackTitleText == null)
            {
                setTrackTitle(audioService.getNowPlayingText());
            }
            // -1 from A() or G() shows 0:00 instead of a time.
            int i = audioService.getPosition();
            if (i != -1)
            {
                seekBar.setProgress(i);
                setCurrentTimeText(TimeFormatter.formatTime(i));
            } else
            {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
            i = audioService.getDuration();
            if (i != -1)
            {
                setTotalTimeText(TimeFormatter.formatTime(i));
            } else
            {
                setTotalTimeText("0:00");
            }
            if (audioService.isPlaying())
            {
                // The update runnable is posted one second later, and only when B() is true.
                seekBar.postDelayed(seekUpdater, 1000L);
            }
        } else
        {
            seekBar.setProgress(0);
        }
        // A new listener replaces the previous one on every refresh.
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
        refreshTask.activity = this;
        refreshTask.execute(new Object[0]);
    }
    
    /**
     * Uses the same file name that loadPlaylist reads.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.synovan.alquran30juz.Audio56649.PlaylistManager.action.SAVE", null, this, Audio56649_PlaylistManager.class);
        intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", "Audio56649_playlist.json");
        Audio56649_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }
    
    @Override
    public void onBackPressed()
    {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int i = view.getId();
            if (i == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    // TRACK_INDEX is the playlist's j(), or 0 without a playlist; PLAYER_TYPE is
                    // always 0 here.
                    Intent intent2 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int l;
                    if (playlist != null)
                    {
                        l = playlist.getCurrentIndex();
                    } else
                    {
                        l = 0;
                    }
                    intent2.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", l);
                    intent2.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
                    startService(intent2);
                }
            } else
            if (i == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            } else
            if (i == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if (i == R.id.prev)
            {
                // When the service is on another playlist, prev and next only move this list's
                // selection and redraw it; nothing is sent to the service.
                if (isPlayingCurrentPlaylist())
                {
                    Intent intent10 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent10);
                } else
                if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if (baseadapter1 != null)
                    {
                        baseadapter1.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if (i == R.id.next)
            {
                if (isPlayingCurrentPlaylist())
                {
                    Intent intent9 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent9);
                } else
                if (playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if (baseadapter != null)
                    {
                        baseadapter.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if (i == R.id.indicator_shuffle_box)
            {
                Context context = this;
                PlaylistMode playlistmode;
                String s;
                int k;
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
                {
                    playlistmode = PlaylistMode.SHUFFLE;
                } else
                {
                    playlistmode = PlaylistMode.SEQUENTIAL;
                }
                if (playlistmode == PlaylistMode.SEQUENTIAL)
                {
                    k = R.string.audio_shuffle_is_off;
                } else
                {
                    k = R.string.audio_shuffle_is_on;
                }
                s = context.getString(k);
                setShuffleMode(playlistmode, s);
            } else
            if (i == R.id.indicator_repeat_box)
            {
                RepeatMode repeatmode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, with a toast at each
                // step.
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
    
    /**
     * Item ids carry the adapter position, and id -1 goes to super untouched. Unknown groups also
     * go to super. Handled groups return true even when their guard skips the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int i;
        boolean flag;
        i = menuitem.getItemId();
        flag = true;
        if (i == -1)
        {
            flag = super.onContextItemSelected(menuitem);
        } else
        {
            int j = i + listOffset;
            switch (menuitem.getGroupId())
            {
            default:
                flag = super.onContextItemSelected(menuitem);
                break;

            case 1:
                if (ringtoneEnabled)
                {
                    setRingtone(j, 1);
                }
                break;

            case 2:
                if (notificationEnabled)
                {
                    setRingtone(j, 2);
                }
                break;

            // Group 3 is the alarm item and uses ringtone type 4, not 3.
            case 3:
                if (alarmEnabled)
                {
                    setRingtone(j, 4);
                }
                break;

            // An empty description falls back to the same text as createShareIntent.
            case 4:
                if (shareEnabled)
                {
                    Intent intent;
                    if (playlist != null)
                    {
                        AudioItem audioitem = playlist.getItem(j);
                        if (audioitem != null)
                        {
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
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            intent = null;
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        intent = null;
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            // Acts only when playlist.b(t()) and d(j) are both true; otherwise the selection is
            // ignored.
            case 17:
                if (audioService != null && playlist != null)
                {
                    boolean flag1 = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (flag1 && playlist.isCurrentTrack(j))
                    {
                        audioService.refresh();
                        audioService.setAutoplay(false);
                        Intent intent10 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent10);
                    }
                }
                break;

            case 16:
                if (audioService != null && playlist != null)
                {
                    boolean flag2 = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (flag2 && playlist.isCurrentTrack(j))
                    {
                        audioService.refresh();
                        audioService.setAutoplay(false);
                        Intent intent9 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent9);
                    }
                }
                break;

            case 14:
                playTrackAt(j);
                break;

            case 15:
                playTrackAt(j);
                break;

            // When b(t()) and d(j) hold, the service calls run before the cache call; otherwise
            // only the cache call runs. The list is redrawn when the first branch ran or a cache
            // service is bound.
            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean flag3 = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (flag3 && playlist.isCurrentTrack(j))
                    {
                        audioService.refresh();
                        audioService.setAutoplay(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(j), 0);
                        }
                        flag3 = true;
                    } else
                    if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getItemUri(j), 0);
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

            // With the cache service bound, k() is called directly. Otherwise a DELETE intent with
            // the track's b() as FROM_URI starts AudioCacheService.
            case 19:
                if (playlist != null)
                {
                    AudioItem audioitem1 = playlist.getItem(j);
                    if (audioitem1 != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.deleteAudio(audioitem1.getUri());
                        } else
                        {
                            Intent intent7 = new Intent("com.synovan.alquran30juz.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent7.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioitem1.getUri());
                            startService(intent7);
                        }
                    }
                }
                break;

            // Does nothing without a bound cache service; there is no intent fallback here.
            case 13:
                if (playlist != null && cacheService != null)
                {
                    AudioItem audioitem2 = playlist.getItem(j);
                    if (audioitem2 != null)
                    {
                        cacheService.cancelDownload(audioitem2.getUri());
                    }
                }
                break;

            // Needs l() true and an item that is not e().b(). Case 12 passes AUTOPLAY false and
            // case 11 passes true, either to the bound cache service or through a DOWNLOAD intent.
            case 12:
                if (playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(j);
                    if (audioitem != null && audioitem.isDownloadable() && !audioitem.getStreamType().isLive())
                    {
                        if (cacheService != null)
                        {
                            cacheService.downloadAudio(audioitem.getUri(), false, false);
                        } else
                        {
                            Intent intent6 = new Intent("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent6.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioitem.getUri());
                            intent6.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false);
                            startService(intent6);
                        }
                    }
                }
                break;

            case 11:
                if (playlist != null)
                {
                    AudioItem audioitem3 = playlist.getItem(j);
                    if (audioitem3 != null && audioitem3.isDownloadable() && !audioitem3.getStreamType().isLive())
                    {
                        if (cacheService != null)
                        {
                            cacheService.downloadAudio(audioitem3.getUri(), false, true);
                        } else
                        {
                            Intent intent4 = new Intent("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioitem3.getUri());
                            intent4.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", true);
                            startService(intent4);
                        }
                    }
                }
                break;

            // pendingTrackItem must be set before showDialog(3). onPrepareDialog reads it to start
            // the loader and posts an error runnable when it is null.
            case 6:
                if (playlist != null)
                {
                    AudioItem audioitem4 = playlist.getItem(j);
                    if (audioitem4 != null)
                    {
                        audioitem4.getStreamType().isLive();
                        pendingTrackItem = audioitem4;
                        showDialog(3);
                    }
                }
                break;
            }
        }
        return flag;
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // NO_ID (-1) keeps the ids from music_controls, so the later findViewById calls for
            // play, pause and the indicators find them.
            viewstub.setInflatedId(-1);
            View view12 = viewstub.inflate();
            if (view12 == null)
            {
                viewstub.setVisibility(8);
            } else
            {
                TextView textview5 = (TextView)view12.findViewById(R.id.track_title);
                if (textview5 != null)
                {
                    // If ColorParser rejects the color, the layout's text color stays.
                    try
                    {
                        textview5.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalargumentexception) { }
                }
            }
        }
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
        ImageButton imagebutton = (ImageButton)findViewById(R.id.prev);
        if (imagebutton != null)
        {
            imagebutton.setOnClickListener(this);
        }
        ImageButton imagebutton1 = (ImageButton)findViewById(R.id.next);
        if (imagebutton1 != null)
        {
            imagebutton1.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null)
        {
            view.setOnClickListener(this);
        }
        View view1 = findViewById(R.id.indicator_repeat_box);
        if (view1 != null)
        {
            view1.setOnClickListener(this);
        }
        if (themeIndex == -1)
        {
            themeIndex = ActionBarHelper.getStyle((Context) this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            ActionBarHelper.setupActionBar(actionbar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.styleActionBar(this, actionbar, themeIndex);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio56649_background_image);
        }
        View view2 = findViewById(R.id.background_frosting);
        if (view2 != null)
        {
            // ARGB 0x7f333333: dark gray at alpha 0x7f, about half opaque, over the background
            // image.
            view2.setBackgroundColor(0x7f333333);
        }
        boolean flag1;
        // Track info fields and the refresh flags come back from the bundle. flag1 records that a
        // track info dialog was open or still loading.
        if (bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            boolean flag2 = showingTrackInfo;
            pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
            {
                flag2 = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
            flag1 = flag2;
        } else
        {
            flag1 = false;
        }
        pendingSelectionSync = false;
        // When Audio56649_PlaylistManager.c(this) is false, an expandable list is loaded from the
        // saved file and a fixed one is built from the resource arrays and shown at once. When it
        // is true, the expandable flags are recomputed only without a bundle, and the spinner
        // shows if b(this) is true.
        if (!Audio56649_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio56649_track_types, R.array.Audio56649_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long l;
                // A saved playlist may be up to one day old unless track info is being shown.
                if (!showingTrackInfo && !flag1)
                {
                    l = 0x5265c00L;
                } else
                {
                    l = 0L;
                }
                loadPlaylist(l);
            } else
            {
                Playlist playlist1 = (new PlaylistBuilder(this)).setId("Audio56649/playlist_435917_471643_56649").setTracks(this, R.array.Audio56649_track_files, R.array.Audio56649_track_titles, R.array.Audio56649_track_descriptions, R.array.Audio56649_track_types).setSortMode(PlaylistSortMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                playlist = playlist1;
                updateListView(listview);
            }
        } else
        {
            if (bundle == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio56649_track_types, R.array.Audio56649_track_files);
            }
            if (Audio56649_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust playback volume on this
        // screen.
        setVolumeControlStream(3);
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
     * as item id. Nothing is added when e(i) rejects the index, and the ringtone item is left out
     * without a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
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
    
    /**
     * Ids: 0 about, 2 track info, 3 indeterminate progress while track info loads. Dialog 2 keeps
     * its inflated view in trackInfoView so onPrepareDialog can fill it each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch (i)
        {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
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
                // The share intent is built once, when the menu is created.
                shareactionprovider.setShareIntent(createShareIntent());
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is captured only when the refresh action is wanted, and a spinner requested
        // earlier starts now.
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
    
    /**
     * The loader is cancelled with interruption and the references are dropped. The background
     * drawables are cleared so the view no longer holds the image.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Negative playlist indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView listview, View view, int position, long id)
    {
        int i = position + listOffset;
        if (i >= 0)
        {
            playTrackAt(i);
        }
        super.onListItemClick(listview, view, position, id);
    }
    
    /**
     * A false result passes the item on to ActionBarHelper.a and then to super. The shuffle items
     * always do so after changing the mode; the repeat items do so only without a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag;
        switch (menuitem.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            flag = true;
            break;

        case R.id.refresh:
            // The position is saved first so updateListView restores it when the expanded list
            // arrives.
            savePlaybackPosition();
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
            Toast.makeText(this, R.string.no_current_track, 1).show();
            flag = true;
            break;

        default:
            flag = false;
            break;
        }
        return flag || ActionBarHelper.onOptionsItemSelected(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }
    
    /**
     * Saves the list position every time the screen leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        configRetained = false;
    }
    
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if (i == 2)
        {
            // Runs on every show, so the fields reflect the latest track info values.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textview1 = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textview1 != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        textview1.setText(trackInfoTitle);
                    } else
                    {
                        textview1.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Each section's heading, line and text are shown or hidden together, depending
                // only on whether its text is non-empty.
                View view4 = trackInfoView.findViewById(R.id.artist_heading);
                View view5 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview2 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (view4 != null)
                    {
                        view4.setVisibility(0);
                    }
                    if (view5 != null)
                    {
                        view5.setVisibility(0);
                    }
                    if (textview2 != null)
                    {
                        textview2.setText(trackInfoArtist);
                        textview2.setVisibility(0);
                    }
                } else
                {
                    if (view4 != null)
                    {
                        view4.setVisibility(8);
                    }
                    if (view5 != null)
                    {
                        view5.setVisibility(8);
                    }
                    if (textview2 != null)
                    {
                        textview2.setVisibility(8);
                    }
                }
                View view7 = trackInfoView.findViewById(R.id.album_heading);
                View view8 = trackInfoView.findViewById(R.id.album_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (view7 != null)
                    {
                        view7.setVisibility(0);
                    }
                    if (view8 != null)
                    {
                        view8.setVisibility(0);
                    }
                    if (textview3 != null)
                    {
                        textview3.setText(trackInfoAlbum);
                        textview3.setVisibility(0);
                    }
                } else
                {
                    if (view7 != null)
                    {
                        view7.setVisibility(8);
                    }
                    if (view8 != null)
                    {
                        view8.setVisibility(8);
                    }
                    if (textview3 != null)
                    {
                        textview3.setVisibility(8);
                    }
                }
                View view10 = trackInfoView.findViewById(R.id.year_heading);
                View view11 = trackInfoView.findViewById(R.id.year_line);
                TextView textview4 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (view10 != null)
                    {
                        view10.setVisibility(0);
                    }
                    if (view11 != null)
                    {
                        view11.setVisibility(0);
                    }
                    if (textview4 != null)
                    {
                        textview4.setText(trackInfoYear);
                        textview4.setVisibility(0);
                    }
                } else
                {
                    if (view10 != null)
                    {
                        view10.setVisibility(8);
                    }
                    if (view11 != null)
                    {
                        view11.setVisibility(8);
                    }
                    if (textview4 != null)
                    {
                        textview4.setVisibility(8);
                    }
                }
                View view13 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view14 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview5 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (view13 != null)
                    {
                        view13.setVisibility(0);
                    }
                    if (view14 != null)
                    {
                        view14.setVisibility(0);
                    }
                    if (textview5 != null)
                    {
                        textview5.setText(trackInfoShoutcast);
                        textview5.setVisibility(0);
                    }
                } else
                {
                    if (view13 != null)
                    {
                        view13.setVisibility(8);
                    }
                    if (view14 != null)
                    {
                        view14.setVisibility(8);
                    }
                    if (textview5 != null)
                    {
                        textview5.setVisibility(8);
                    }
                }
                View view16 = trackInfoView.findViewById(R.id.description_heading);
                View view17 = trackInfoView.findViewById(R.id.description_line);
                TextView textview6 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (view16 != null)
                    {
                        view16.setVisibility(0);
                    }
                    if (view17 != null)
                    {
                        view17.setVisibility(0);
                    }
                    if (textview6 != null)
                    {
                        textview6.setText(trackInfoDescription);
                        textview6.setVisibility(0);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                        {
                            // Posted so it runs after the current layout work instead of inside
                            // onPrepareDialog.
                            scrollview.post(new Audio56649ScrollToPositionRunnable(this, scrollview));
                        }
                    }
                } else
                {
                    if (view16 != null)
                    {
                        view16.setVisibility(8);
                    }
                    if (view17 != null)
                    {
                        view17.setVisibility(8);
                    }
                    if (textview6 != null)
                    {
                        textview6.setVisibility(8);
                    }
                }
            }
        } else
        if (i == 3)
        {
            AudioItem audioitem = pendingTrackItem;
            if (audioitem != null)
            {
                // Loader choice: e().b() items use TextTrackInfoTask on b(), i() items read an
                // asset file, and all others use StreamTrackInfoAsyncTask on b().
                if (audioitem.getStreamType().isLive())
                {
                    pendingTrackItem = audioitem;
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
                            // The asset path is d() + "/" + b(), or b() alone when d() is null or
                            // empty. For example, "audio" and "t1.mp3" give "audio/t1.mp3".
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
                        streamTrackInfoAsyncTask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if (handler != null)
            {
                // With no pending item, the error runnable is posted instead of starting a loader.
                handler.post(new Audio56649TrackInfoErrorRunnable(this));
            }
        }
    }
    
    /**
     * Checks the submenu items that match the stored modes each time the menu opens; an unknown
     * repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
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
    
    /**
     * Only expandable playlists are refreshed. EXPANDED repeats the expansion; SAVED reloads the
     * file if it is at most 0x5265c00 ms (86,400,000 ms, one day) old.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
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
        listState = bundle.getParcelable("listState");
    }
    
    /**
     * The list state from onRestoreInstanceState is applied once and then dropped, so later
     * resumes keep the current scroll position.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingTrackItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // TrackInfoScrollY is written only while the dialog view exists and is showing, and
        // onCreate reads 0 when it is absent. GettingTrackInfo is present only during a load, and
        // onCreate treats it like an open dialog.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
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
    
    /**
     * playerType is reread on every start. Binding happens only when the service is neither bound
     * nor requested. Each receiver is registered only while its field is null, pairing with
     * onStop, which unregisters and nulls it.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.synovan.alquran30juz.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, 1);
        }
        bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, 1);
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
            cacheServiceReceiver.audio = this;
            registerReceiver(cacheServiceReceiver, intentfilter3);
        }
        refreshSeekBar();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved on stop unless Audio56649_PlaylistManager.d(this) is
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
        if (cacheReady)
        {
            unbindService(cacheConnection);
            cacheReady = false;
        }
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
        // Views are looked up again after a restart, and a null trackTitleText also makes
        // refreshSeekBar reload the title.
        trackTitleText = null;
        seekBar = null;
        // Also drops a pending spinner request.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    }
    
}
