/*
 * Shows a list of audio tracks taken from resource arrays, plays them through a bound AudioService
 * and manages their downloads through a bound AudioCacheService. The playlist is either built
 * directly from the arrays or, when expandable, loaded, expanded and saved by
 * Audio56077_PlaylistManager, whose results return as broadcasts. onStart binds both services and
 * registers four receivers, onStop undoes all of it, and in between the receivers and click
 * handlers write shared fields (playlist, audioService, seekBar, statusText) that keep the list,
 * seek bar, buttons and title in step with the service. Shuffle and repeat modes are stored in a
 * named preferences file and applied to each playlist the activity builds or receives.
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

public class Audio56077 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * This is a named preferences file holding REPEAT_MODE and PLAYLIST_MODE. It is separate from
	 * getPreferences, which keeps the list scroll position and current track.
	 */
	private static final String AUDIO_PREFERENCES = "com.synovan.alquran30juz.AudioActivity";

	/**
	 * The id given to each playlist this activity builds, in onCreate and in expandPlaylist.
	 */
	private static final String PLAYLIST_PATH = "Audio56077/playlist_435917_471643_56077";

	/**
	 * The file name passed to the playlist manager for load, save and expand requests.
	 */
	private static final String PLAYLIST_FILE = "Audio56077_playlist.json";
	
	/**
	 * These keys live in the activity's own preferences. saveListPosition writes them and
	 * updateListView reads LIST_INDEX and LIST_TOP back.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String CURRENT_TRACK = "currentTrack";

	/**
	 * These are Bundle keys for onSaveInstanceState and onCreate. GETTING_TRACK_INFO holds the
	 * item whose info was being fetched, and its presence marks a fetch in progress.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATUS_TEXT = "StatusText";
	/**
	 * Stores progressWhenReady.
	 */
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	
	static boolean autoPlayEnabled = true;
	private static HomeAsUpHelper actionBarStyler = new HomeAsUpHelper();

	/**
	 * Set in onCreate for non-expandable lists, otherwise by the playlist manager receiver. It
	 * stays null while a load or expansion is pending, which is why most uses check it.
	 */
	Playlist playlist;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageView backgroundImage;
	
	/**
	 * These ids go to showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	
	TrackInfoTask trackInfoLoader;
	private View trackInfoView;
	/**
	 * Restored from the bundle. While it is true, onCreate loads the playlist with a zero age
	 * limit.
	 */
	boolean showingTrackInfo;
	/**
	 * Records that the refresh spinner was requested before the menu item existed, so
	 * onCreateOptionsMenu can show it once the item is created.
	 */
	private boolean progressWhenReady;
	private boolean isRetainingInstance;
	/**
	 * The list's scroll state from onRestoreInstanceState. onResume applies it once and then
	 * clears it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;

	/**
	 * Decides whether the options menu keeps the refresh item. It is set only when the playlist
	 * can be expanded.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	Audio56077CacheRefreshTask cacheRefreshTask;

	private Audio56077$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio56077$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/**
	 * -1 means no theme has been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The text last given to the title. It is kept even when no title view exists, so it can be
	 * saved across recreation and compared by the receivers.
	 */
	String statusText;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	/**
	 * Created once and reused, so repeated shuffle and repeat messages update a single toast.
	 */
	private Toast statusToast = null;
	int trackInfoScrollY;

	boolean blinkVisible = false;
	/**
	 * When true, updateListView may start track 0 once both the playlist and the service exist.
	 * onCreate clears it.
	 */
	boolean pendingSelectTrack;
	/**
	 * Added to a list position to get a playlist index, both in the click and context-menu
	 * handlers.
	 */
	private int listOffset;

	/**
	 * Null until the service connection sets it, and cleared again in onDestroy.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection;
	private Audio56077$AudioServiceReceiver audioServiceReceiver;
	/**
	 * isBindingRequested stops onStart and playTrack from binding a second time while a bind is
	 * pending. onStop unbinds when either flag is set and then clears both.
	 */
	boolean isServiceBound = false;
	private boolean isBindingRequested = false;
	
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection;
	boolean cacheServiceBound;
	
	private Audio56077$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Each flag gates one set-as-sound or share entry, both when the context menu is built and
	 * when an entry is handled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;

	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Created with the activity on its thread, so track-info failure runnables posted here run on
	 * that thread's queue.
	 */
	private final Handler handler = new Handler();
	
	private int displayRotation = -1;
	
	/**
	 * Drives the blinking of the elapsed time through Audio56077ControlsBlinkRunnable, started on
	 * pause and stopped on play or stop.
	 */
	ProgressTicker progressTicker;
	SeekBar seekBar;
	AudioCache pendingLoad;
	/**
	 * updateSeekBar posts this one second later while the service is playing.
	 */
	Runnable seekBarUpdater;

	/**
	 * The helpers get a reference to this activity before onCreate runs, so the service
	 * connections exist before onStart binds with them.
	 */
	public Audio56077() {
		super();
		progressTicker = new ProgressTicker(new Audio56077ControlsBlinkRunnable(this));
		seekBarUpdater = new Audio56077ProgressUpdateRunnable(this);
		audioServiceConnection = new Audio56077PlaybackServiceConnection(this);
		cacheServiceConnection = new Audio56077CacheServiceConnection(this);
	}
	
	/**
	 * Builds the "listening to" text. Title "A", language "B", comment "2000" gives "A (B, 2000)".
	 * Title "A", track type "C" gives "A (C)". Without a title, language, track type and comment
	 * are ignored and only the path is used. With neither title nor path, an empty string goes
	 * into the format.
	 */
	private String getTrackLabel(AudioItem trackAudioItem) {
		String result = "";

		if (trackAudioItem != null) {
			String title = trackAudioItem.getTitle();
			
			if (title != null && title.length() > 0) {
				String language = trackAudioItem.getLanguage();
				String trackType = trackAudioItem.getTrackType();
				String comment = trackAudioItem.getComment();
				boolean hasLanguage = language != null && language.length() > 0;
				boolean hasTrackType = trackType != null && trackType.length() > 0;
				boolean hasComment = comment != null && comment.length() > 0;
	    		
				// Parentheses are added only when at least one of the three parts is present, and
				// ", " goes only between parts that are present. For example, title "A", track
				// type "C" and comment "D" give "A (C, D)".
				if (hasLanguage || hasTrackType || hasComment) {
					title += " (";
					
					if (hasLanguage) {
						title += language;
						
						if (hasTrackType) {
							title += ", " + trackType;
						}
						
						if (hasComment) {
							title += ", " + comment;
						}
					} else if (hasTrackType) {
						title += trackType;
						
						if (hasComment) {
							title += ", " + comment;
						}
					} else if (hasComment) {
						title += comment;
					}
					
					title += ")";
				}
				
				// A public URI is appended after a space even when a title is present, giving for
				// example "A (B) " followed by the URI.
				if (trackAudioItem.hasPublicUri()) {
	    			if (title.length() > 0) {
	    				title += " ";
	    			}
	    			
	    			title += trackAudioItem.getUri();
	    		}
				
				result = title;
			} else {
				String mediaFilePath = trackAudioItem.getUri();
				
				if (mediaFilePath != null && mediaFilePath.length() > 0) {
					result = trackAudioItem.getUri();
				}
			}
		}

		// Every path goes through the listening_to format, so a null item still yields the
		// formatted text around an empty string.
		return getString(R.string.listening_to, result);
	}
	
	/**
	 * The track is handed to SetRingtoneService only if external storage is mounted, the index is
	 * valid, the item is not a live stream and, for ringtones, the device has a phone radio. Each
	 * failed check shows its own toast instead.
	 */
	private void setTrackAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem trackAudioItem = null;
				
				if (playlist.isValidIndex(position)) {
					trackAudioItem = playlist.getItem(position);
				}
		    	
		    	if (trackAudioItem != null) {
					if (trackAudioItem.getStreamType().isLive()) {
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager constants, so callers must pass one of those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist's audio folder and the type;
						// its outcome comes back to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_ITEM",
								trackAudioItem);
						intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_FOLDER",
								playlist.getAudioFolder());
						intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
		    	} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
		    	}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved playlist file; the answer arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0 while track info is shown or
	 * fetched and one day (86400000 ms) otherwise, and onRestart also passes one day.
	 */
	private void loadPlaylist(long playlistTimeoutMillisecs) {
		Intent intent = new Intent(
				"com.synovan.alquran30juz.Audio56077.PlaylistManager.action.LOAD", null, this,
				Audio56077_PlaylistManager.class);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS",
				playlistTimeoutMillisecs);
		startService(intent);
	}

	void updateListView(ListView list) {
		if (list != null) {
			// The adapter is created only once; later calls hand the existing adapter the current
			// playlist, which may be null while loading.
			if (getListAdapter() == null) {				
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio56077));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// The list is scrolled back to the row and pixel offset saved by saveListPosition, and
			// defaults to the top (0, 0).
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
			if (prefs != null) {
				int listIndex = prefs.getInt(LIST_INDEX, 0);
				int listTop = prefs.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// The flag is cleared only once both the playlist and the service exist, so an earlier
			// call leaves it set and a later call retries. Track 0 starts if the service has
			// autoplay requested, or if autoplay is enabled and the service is not already on this
			// playlist.
			if (pendingSelectTrack) {
				if (playlist != null && audioService != null) {
					boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist()); 

					if (audioService.isAutoplayRequested() || (audioService.isAutoplayEnabled() &&
							!isPlaylistActive)) {
						playTrack(0);
					}

					pendingSelectTrack = false;
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected in it where possible.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();

			// A service with no playlist simply takes the new one, with no track or state carried
			// over.
			if (audioServicePlaylist != null) {
				Playlist.prepareComparison();

				// Identical content needs no remapping. Different content with a different
				// identity is left alone and the method returns without handing over the new
				// playlist.
				if (!audioServicePlaylist.sameContent(playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int trackId = audioServicePlaylist.getCurrentIndex();

					// The service's stored index may not point at the item actually playing in
					// the new playlist. In that case the item is looked up there, first by equality
					// and then by path.
					if (trackId == -1 || !AudioItem.areSame(newPlaylist.getItem(trackId),
							audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();

						if (audioItem != null) {
							trackId = newPlaylist.indexOf(audioItem);

							if (trackId == -1) {
								trackId = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							trackId = -1;
						}
					}

					// When no match is found, the index stays -1 and the new playlist keeps its
					// own current track.
					if (newPlaylist.isValidIndex(trackId)) {
						newPlaylist.setCurrentTrack(trackId);
					}
				}

				// The service's playback state is copied so the rows show whether the service is
				// playing, paused or stopped.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

    void updateShuffleIcon(PlaylistMode playlistMode) {
    	ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);

		if (view != null) {
    		// Any value other than SHUFFLE shows the shuffle-off icon.
    		switch (playlistMode) {
			case SEQUENTIAL:
	    		view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
    		}
		}
    }

	/**
	 * The mode is applied to both the activity's and the service's playlist, then stored and
	 * optionally announced. The service's playlist is reshuffled only when it is a different
	 * object from the activity's, so one shared object is never shuffled twice.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.reshuffle();
			}
		}
		
		Playlist audioServicePlaylist = null;
		
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);
			
			if (playlistMode == PlaylistMode.SHUFFLE) {
				boolean doShuffle = true;
				
				if (playlist != null) {
					doShuffle = !audioServicePlaylist.isSameInstance(playlist);
				}
				
				if (doShuffle) {
					audioServicePlaylist.reshuffle();
				}
			}
		}
		
		updateShuffleIcon(playlistMode);
		
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES,
				MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showStatus(message);
		}
	}

    void updateRepeatIcon(RepeatMode repeatMode) {
    	ImageView view = (ImageView)findViewById(R.id.indicator_repeat);

		if (view != null) {
    		// Any value the switch does not name falls back to the repeat-off icon.
    		switch (repeatMode) {
			case OFF:
	    		view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
    		}
		}
    }

    /**
     * The service, the activity's playlist, the icon and the stored preference all get the new
     * mode. Menu choices pass a null message, so they show no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES,
				MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showStatus(message);
		}
	}

	private void showStatus(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "",  Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playback is active and the service holds this activity's
	 * playlist; in every other case the play button shows, so exactly one of the two is visible.
	 * The buttons are looked up lazily because the views may not have been found yet.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the cache service holds a downloaded copy of the given track.
	 */
	boolean isTrackCached(String path) {
		return audioCacheService != null && path != null && path.length() > 0 &&
			new File(audioCacheService.getPath(path)).exists();
	}

	/**
	 * Called by the AudioService connection once bound: aligns the rows' cache states with the
	 * cache and the service in the background. A running refresh is cancelled first; onStop
	 * cancels it too.
	 */
	void startCacheRefresh() {
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}

		cacheRefreshTask = new Audio56077CacheRefreshTask();
		// The activity is handed to the task before execute, so the background work can reach it.
		cacheRefreshTask.audio = this;
		cacheRefreshTask.execute();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			boolean isPlayingPlaylist;
			
			// Play always gives this activity's playlist to the service first, even if another
			// playlist was playing, and then starts the current index. The index is 0 when no
			// playlist exists.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
						this,
						audioService.getClass());
					int index = 0;
		    		
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					
					intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", index);
					intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When this playlist is the service's, the service moves the track. Otherwise only
				// the list selection moves and the rows redraw, and nothing starts playing.
				isPlayingPlaylist = isPlayingPlaylist();
	    		
	    		// isPlayingPlaylist is true only with a non-null audioService, so no separate
	    		// check is needed here.
	    		if (isPlayingPlaylist) {
					startService(new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass()));
	    		} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
	
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
	    		} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
	    		}
			} else if (id == R.id.next) {
				isPlayingPlaylist = isPlayingPlaylist();
	    		
	    		if (isPlayingPlaylist) {
					startService(new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass()));
	    		} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
	
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
	    		} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
	    		}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The list adapter must already exist, because the item is read through it without a null
	 * check. The method does nothing beyond setting the current track unless the service is bound
	 * and the index has an item.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentTrack(index);
		}

		AudioItem playlistItem = (AudioItem)getListAdapter().
			getItem(index);
		
		if (playlistItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Autoplay is switched off before an explicit play request is sent.
			audioService.setAutoplay(false);

			Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
			intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached title view makes the next updateSeekBar rewrite the title from
			// the service's now-playing text.
			trackTitleView = null;

			// When not yet bound, the same play intent is used to bind. Otherwise the seek bar is
			// refreshed at once for the new track.
			if (!isServiceBound) {
				isBindingRequested = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}
	
	void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		
		switch (type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		typeName = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		typeName = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		typeName = getString(R.string.alarm_sound);
    		break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
    	}
		
		return typeName;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	final void setTrackTitle(String text) {
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist with the current modes but no tracks and publishes it as the manager's
	 * current playlist. The manager is then asked to fill it from the four resource arrays and
	 * save it afterwards. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.synovan.alquran30juz.Audio56077.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio56077_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).
			setId(PLAYLIST_PATH).
			setSortMode(PlaylistSortMode.AUTOMATIC) .
			setPlaylistMode(getPlaylistMode()).
			setRepeatMode(getRepeatMode()).
			setOwner(getClass().getName()).
			build();
		
		if (newPlaylist != null) {
			Audio56077_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio56077_track_files);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio56077_track_titles);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio56077_track_descriptions);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio56077_track_types);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When the builder fails, the list is still refreshed with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES,
				MODE_PRIVATE);
		
		if (prefs != null) {
			// Enum.valueOf never returns null and throws on an unknown stored name. The fallbacks
			// below therefore run only when no preferences object is returned.
			repeatMode = RepeatMode.valueOf(prefs.
					getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		
		return repeatMode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES,
				MODE_PRIVATE);
		
		if (prefs != null) {
			// As with repeat mode, the playlist and service fallbacks apply only when no
			// preferences object is returned.
			playlistMode = PlaylistMode.valueOf(prefs.
					getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top edge in pixels so updateListView can restore the
	 * exact scroll, plus the playback state and current index when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View topView = getListView().getChildAt(0);
		
		if (topView != null) {
			listTop = topView.getTop();
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds this activity's playlist, whether or not it is actually playing.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean hasCellularPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)
			getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone, so ringtone entries stay available
		// in that case.
		return telephonyManager == null || telephonyManager.getPhoneType() !=
			TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The share text comes from the prepared service's now-playing text (skipping the no-track
	 * text) plus any public URI. Without a prepared service it comes from the playlist's current
	 * item, and when both give nothing it names the app. The service branch is used even when the
	 * service is playing another playlist.
	 */
	private Intent createShareIntent() {
		String label = "";
		
		if (audioService != null && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(
							getString(R.string.no_track))) {
				label = getString(R.string.listening_to, trackTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			
			if (audioItem != null && audioItem.hasPublicUri()) {
				if (label.length() > 0) {
					label += " ";
				}
				
				label += audioItem.getUri();
			}
		} else if (playlist != null &&
				playlist.getCurrentIndex() != -1) {
			AudioItem track = playlist.getCurrentItem();
			label = getTrackLabel(track);
		}
		
		if (label.length() == 0) {
			String appName = ActionBarHelper.getAppLabel(this, themeId);
			label = getString(R.string.listening_to, appName);
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, label);
		return shareIntent;
	}
	
	/**
	 * When the menu item is not created yet, the request is remembered and onCreateOptionsMenu
	 * replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressWhenReady = false;
	}
	
	/**
	 * Looks the seek bar up again on every call, because onStop clears the field. The bar is
	 * enabled only while the service holds this playlist, and its maximum is the service's
	 * duration.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
		
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int time = audioService.getPosition();
					
					// A position of -1 shows as 0:00; a duration of -1 shows as 0:00 total.
					if (time != -1) {
						seekBar.setProgress(time);
						setCurrentTime(TimeFormatter.formatTime(time));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
		
					time = audioService.getDuration();
					
					if (time != -1) {
						setTotalTime(TimeFormatter.formatTime(time));
					} else {
						setTotalTime("0:00");
					}
					
					// The updater is posted only while playing, so a paused track shows a fixed
					// position.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
		
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio56077SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The activity's playlist is published as the manager's current playlist before SAVE is sent,
	 * so the manager saves this object. Completion arrives as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.synovan.alquran30juz.Audio56077.PlaylistManager.action.SAVE", null, this,
				Audio56077_PlaylistManager.class);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Audio56077_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int id = item.getItemId();

		// Menu item ids are list positions, so listOffset is added to get the playlist index. A -1
		// id and unknown groups go to the superclass.
		if (id != -1) {
			id += listOffset;
			
			switch (item.getGroupId()) {
			// Groups 1 to 3 set the track as ringtone, notification or alarm sound, each only
			// while its flag is set.
			case 1:
	    		if (ringtoneEnabled) {
	    			setTrackAsSound(id, RingtoneManager.TYPE_RINGTONE);
	    		}
				break;
			case 2:
	    		if (notificationSoundEnabled) {
	    			setTrackAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
	    		}
				break;
			case 3:
	    		if (alarmSoundEnabled) {
	    			setTrackAsSound(id, RingtoneManager.TYPE_ALARM);
	    		}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					
					if (playlist != null) {
						AudioItem trackAudioItem = playlist.getItem(id);
				    	
				    	if (trackAudioItem != null) {
				    		String label = getTrackLabel(trackAudioItem);
				    		
				    		if (label.length() == 0) {
				    			String appName = ActionBarHelper.getAppLabel(this, themeId);
				    			label = getString(R.string.listening_to, appName);
				    		}
				        	
				        	Intent shareIntent = new Intent(Intent.ACTION_SEND);
				        	shareIntent.setType("text/plain");
				        	shareIntent.putExtra(Intent.EXTRA_TEXT, label);
				        	intent = shareIntent;
				    	} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
				    	}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Group 6 only records the item and opens the progress dialog; onPrepareDialog then
			// starts the matching info task.
			case 6:
		    	if (playlist != null) {
			    	AudioItem trackAudioItem = playlist.getItem(id);
			    	
			    	if (trackAudioItem != null) {
			    	    trackAudioItem.getStreamType().isLive();
			    	    trackInfoItem = trackAudioItem;
			    	    showDialog(GETTING_TRACK_INFO_DIALOG);
			    	}
		    	}
				break;
			// Group 11 downloads and plays. When the cache service is not bound, it is started
			// with AUTOPLAY set, and Audio56077$AudioCacheServiceReceiver plays the track on
			// DOWNLOADED or ALREADY_IN_CACHE.
			case 11:
		    	if (playlist != null) {
			    	AudioItem trackAudioItem = playlist.getItem(id);
			    	
			    	if (trackAudioItem != null &&
			    			trackAudioItem.isDownloadable() &&
			    			!trackAudioItem.getStreamType().isLive()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.downloadAudio(trackAudioItem.getUri(), false, true);
			    		} else {
					    	Intent intent = new Intent(
									"com.synovan.alquran30juz.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
					    	intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI",
					    			trackAudioItem.getUri());
					    	intent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", true);
					    	startService(intent);
			    		}
			    	}
		    	}
				break;
			// Group 12 is the same download without autoplay.
			case 12:
		    	if (playlist != null) {
			    	AudioItem trackAudioItem = playlist.getItem(id);
			    	
			    	if (trackAudioItem != null &&
			    			trackAudioItem.isDownloadable() &&
			    			!trackAudioItem.getStreamType().isLive()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.downloadAudio(trackAudioItem.getUri(), false,
			    				false);
			    		} else {
					    	Intent intent = new Intent(
									"com.synovan.alquran30juz.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
					    	intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI",
					    			trackAudioItem.getUri());
					    	intent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false);
					    	startService(intent);
			    		}
			    	}
		    	}
				break;
			// Cancelling needs the bound cache service; when it is unbound, nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem trackAudioItem = playlist.getItem(id);
			    	
			    	if (trackAudioItem != null) {
			    		audioCacheService.cancelDownload(trackAudioItem.getUri());
			    	}
				}
				break;
			case 14:
				playTrack(id);
				break;
			case 15:
				playTrack(id);
				break;
			// Pause (16) and stop (17) act only when the chosen row is the current track of the
			// playlist the service holds.
			case 16:
				{
					boolean doProcess = false;
					
					if (audioService != null && playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentTrack(id)) {
							doProcess = true;
						}
					}
					
					if (doProcess) {
						audioService.refresh();
						audioService.setAutoplay(false);
	
						startService(new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass()));
					}
				}
				break;
			case 17:
				{
					boolean doProcess = false;
					
					if (audioService != null && playlist != null &&
							playlist.isSamePlaylist(
							audioService.getPlaylist())) {
						if (playlist.isCurrentTrack(id)) {
							doProcess = true;
						}
					}
					
					if (doProcess) {				
						audioService.refresh();
						audioService.setAutoplay(false);
	
						startService(new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass()));
					}
				}
				break;
			// Restart (18) seeks the service to 0 when the row is the playing track, and resets
			// the cache's stored progress for that file either way if the cache is bound. The rows
			// redraw only if something was reset.
			case 18:
				{
					if (audioService != null && playlist != null) {
						boolean doProcess = false;
						
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentTrack(id)) {
								doProcess = true;
							}
						}

						boolean progressCleared = false;

						if (doProcess) {
							audioService.refresh();
							audioService.setAutoplay(false);
							audioService.seekTo(0);
							progressCleared = true;
							
							if (audioCacheService != null) {
								String fileName = playlist.getItemUri(id);
								audioCacheService.setProgress(fileName, 0);
							}		
						} else if (audioCacheService != null) {
							String fileName = playlist.getItemUri(id);
							audioCacheService.setProgress(fileName, 0);
							progressCleared = true;
						}
						
						if (progressCleared) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
			
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			// Group 19 deletes through the bound cache, or starts the cache service with a DELETE
			// action when it is unbound.
			case 19:
		    	if (playlist != null) {
			    	AudioItem trackAudioItem = playlist.getItem(id);
			    	
			    	if (trackAudioItem != null) {
			    		if (audioCacheService != null) {
			    			audioCacheService.deleteAudio(trackAudioItem.getUri());
			    		} else {
					    	Intent intent = new Intent(
									"com.synovan.alquran30juz.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
					    	intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI",
					    			trackAudioItem.getUri());
					    	startService(intent);
			    		}
			    	}
		    	}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		
		// The controls layout is inflated into the stub. If inflation yields nothing, the stub is
		// hidden and the buttons below are not found.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();

			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle =
					(TextView)controlsView.findViewById(R.id.track_title);

				if (trackTitle != null) {
					// If the color string cannot be parsed, the title keeps its default color.
					try {
						trackTitle.setTextColor(
							ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);

		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleView = findViewById(R.id.indicator_shuffle_box);

		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}

		View repeatView = findViewById(R.id.indicator_repeat_box);

		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getStyle(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					actionBarStyler.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.styleActionBar(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, getResources(),
					R.drawable.audio56077_background_image);
		}
		
		View frostingView = findViewById(R.id.background_frosting);

		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean isGettingTrackInfo = false;

		// Track-info text, the status title, the spinner request and the refresh and expandable
		// flags come back from the bundle before the playlist decision below uses them.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.
					getParcelable(GETTING_TRACK_INFO);
			isGettingTrackInfo = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.
				getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.
				getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		pendingSelectTrack = false;
		
		// When the manager is not already loading, an expandable playlist is loaded through the
		// manager and a fixed one is built from the arrays and shown at once. When it is loading,
		// the activity waits for its broadcast and only shows the spinner if an expansion is
		// running.
		if (!Audio56077_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio56077_track_types, R.array.Audio56077_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;

				long cacheTimeoutMillisecs;

				// A zero age limit is used while track info is shown or being fetched, and one day
				// (86400000 ms) otherwise.
				if (showingTrackInfo || isGettingTrackInfo) {
					cacheTimeoutMillisecs = 0;
				} else {
					cacheTimeoutMillisecs = 86400000L;
				}
				
				loadPlaylist(cacheTimeoutMillisecs);
			} else {
				playlist = new PlaylistBuilder(this).
					setId(PLAYLIST_PATH).
					setTracks(this, R.array.Audio56077_track_files,
							R.array.Audio56077_track_titles,
							R.array.Audio56077_track_descriptions,
							R.array.Audio56077_track_types).
					setSortMode(PlaylistSortMode.AUTOMATIC).
					setPlaylistMode(getPlaylistMode()).
					setRepeatMode(getRepeatMode()).
					setOwner(getClass().getName()).
					build();
				updateListView(lv);
			}
		} else {
			// On a fresh start the expandable flag is computed here, because no bundle supplied
			// it.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio56077_track_types, R.array.Audio56077_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio56077_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);

		AppInitializer.onCreate(this);
		
		WindowManager windowManager =
			(WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null) {
			// The rotation is recorded only when a default display is returned.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Items are keyed by group and list position; onContextItemSelected adds listOffset back.
		// An invalid index adds no entries at all.
		int id = info.position + listOffset;
		boolean isValid = false;
		
		if (playlist != null) {
			isValid = playlist.isValidIndex(id);
		}
    	
		if (isValid) {
	    	AudioItem trackAudioItem = playlist.getItem(id);

        	if (trackAudioItem != null) {
    			menu.setHeaderTitle(trackAudioItem.getTitle());
        		menu.add(6, info.position, 0,
        			R.string.audio_context_menu_track_info);
        	} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	
	    	// The ringtone entry is offered only on devices with a phone radio, matching the check
	    	// in setTrackAsSound.
	    	if (ringtoneEnabled && hasCellularPhone()) {
	    		menu.add(1, info.position, 0,
	    			R.string.audio_context_menu_ringtone);
	    	}

	    	if (notificationSoundEnabled) {
	    		menu.add(2, info.position, 0,
	    			R.string.audio_context_menu_notification_sound);
	    	}

	    	if (alarmSoundEnabled) {
	    		menu.add(3, info.position, 0,
	    			R.string.audio_context_menu_alarm_sound);
	    	}

			if (shareEnabled) {
				menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Each dialog is created once by showDialog, and onPrepareDialog refills its content every
		// time it is shown.
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = LayoutInflater.from(this).
				inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new DialogOkListener(this)).
				setOnCancelListener(new Audio56077DialogCancelListener(this)).
				create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider's intent is built once, when the menu is created.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)
					shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested earlier
		// is shown as soon as the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
	
		// The track-info task is cancelled and the service and background image references are
		// dropped, so nothing outlives the activity through them.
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

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; any other index is passed to playTrack.
		int trackIndex = position + listOffset;
		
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
				startService(new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// Shuffle choices leave handled false, so the item still goes on to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat choices change the mode only when a playlist exists; otherwise they fall through
		// to the other handlers.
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
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled) {
			if (ActionBarHelper.onOptionsItemSelected(this, item)) {
				return true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause, so updateListView can restore it later.
		saveListPosition();
		isRetainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			// Each optional field shows its heading, line and text when it is non-empty and hides
			// all three otherwise. Only the title has a fallback text.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleTextView =
						(TextView)trackInfoView.findViewById(R.id.title_text);

					if (titleTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView =
						(TextView)trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}

						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}

						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}

						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}

						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}

					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView =
						(TextView)trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}

						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}

						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}

						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}

						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView =
						(TextView)trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}

						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}

						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}

						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}

						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView =
						(TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}

						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}

						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}

						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}

						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView =
						(TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.
							length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}

						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}

						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.
									findViewById(R.id.scrollview);

							if (scrollView != null) {
								// The scroll runnable is posted, so it runs after the current
								// layout work rather than before the text is laid out.
								scrollView.post(new Audio56077ScrollToPositionRunnable(this,
									scrollView));
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}

						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}

						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			AudioItem trackAudioItem = trackInfoItem;
			
			if (trackAudioItem != null) {
				// Live streams get TextTrackInfoTask, assets get AssetTrackInfoTask with a file
				// descriptor, and other items get StreamTrackInfoAsyncTask. Each task is kept in
				// trackInfoLoader so onDestroy can cancel it.
				boolean isStream = trackAudioItem.getStreamType().isLive();
		    	
		    	if (isStream) {
		    		trackInfoItem = trackAudioItem;
		        	Audio56077MetadataHandler callback = new Audio56077MetadataHandler(this,
		        		trackAudioItem);
		        	TextTrackInfoTask trackInfoTask = new TextTrackInfoTask(callback);
			    	trackInfoLoader = trackInfoTask;
			    	trackInfoTask.execute(trackAudioItem.getUri());
		    	} else {
		    		trackInfoItem = trackAudioItem;
		    		Audio56077TrackInfoCallback trackInfoCallback = new Audio56077TrackInfoCallback(this,
		    			trackAudioItem);

		    		if (trackAudioItem.isAsset()) {
				    	AssetTrackInfoTask trackInfoTask = new AssetTrackInfoTask(trackInfoCallback);
				    	trackInfoLoader = trackInfoTask;
				    	
				    	try {
				    		String fileName = trackAudioItem.getUri();
				        	// A restored screen may still be loading its playlist: no folder then.
				        	String folder = playlist != null ? playlist.getAudioFolder() : null;
				        	
				        	// The asset path is the playlist folder plus "/" plus the item URI;
				        	// for example, folder "audio" and URI "a.mp3" give "audio/a.mp3". An
				        	// empty or missing folder leaves the URI alone.
				        	if (folder != null && !"".equals(folder)) {
					        	fileName = folder + "/" + fileName;
				        	}

				        	AssetFileDescriptor afd = getAssets().openFd(fileName);
					    	trackInfoTask.execute(afd);
				    	} catch (IOException ex) {
				    		ex.printStackTrace();
				    		trackInfoLoader = null;
				    		trackInfoItem = null;
				    		
							if (handler != null) {
								handler.post(new Audio56077TrackInfoRunnable(this, trackAudioItem));
							}
				    	}
			    	} else {
				    	StreamTrackInfoAsyncTask trackInfoTask =
				    			new StreamTrackInfoAsyncTask(trackInfoCallback);
				    	trackInfoLoader = trackInfoTask;
				    	trackInfoTask.execute(trackAudioItem.getUri());
			    	}
		    	}
			} else {
				// With no item to look up, the failure runnable is posted.
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The submenu entries matching the stored shuffle and repeat modes are checked each time
		// the menu is shown.
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleMenuItem != null) {
			SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();

			if (shuffleSubMenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				MenuItem matchingMenuItem;
				
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					matchingMenuItem = shuffleSubMenu.findItem(R.id.shuffle_mode_off);
				} else {
					matchingMenuItem = shuffleSubMenu.findItem(R.id.shuffle_mode_on);
				}
				
				if (matchingMenuItem != null) {
					matchingMenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

		if (repeatMenuItem != null) {
			SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();

			if (repeatSubMenu != null) {
				int id;
				
				switch (getRepeatMode()) {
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

				MenuItem matchingMenuItem = repeatSubMenu.findItem(id);
				
				if (matchingMenuItem != null) {
					matchingMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// On return, only an expandable playlist is refreshed: an EXPANDED status expands again, a
		// SAVED status reloads with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio56077_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only kept here; onResume applies it after the adapter may have been
		// set.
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		isRetainingInstance = true;
	    return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The track-info scroll position is saved only when the dialog is showing and its view
		// exists; the other track-info fields are always saved.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}

		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);

				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		
		// The audio service is bound at most once per start, guarded by the two flags. The cache
		// service is bound on every start.
		if (!isServiceBound && !isBindingRequested) {
			isBindingRequested = true;
			Intent intent = new Intent(
				"com.synovan.alquran30juz.audio.action.START",
				null,
				this,
				AudioService.class);
			intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null, this,
				AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is registered only when its field is null. onStop unregisters it and
		// clears the field, so every start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.synovan.alquran30juz.broadcast.STATE_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.POSITION_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.TRACK_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio56077$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.synovan.alquran30juz.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio56077$SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio56077$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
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
			audioCacheServiceReceiver = new Audio56077$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// The seek bar is refreshed at the end of every start so it reflects the service as soon
		// as the activity becomes visible.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable) {
			if (!Audio56077_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Unbinding also covers a bind that was requested but has not connected yet.
		if (isServiceBound || isBindingRequested) {
			unbindService(audioServiceConnection);
			isServiceBound = false;
			isBindingRequested = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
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

		// The cached views are cleared so later lookups fetch them again. The next updateSeekBar
		// then rewrites the title from the service.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
