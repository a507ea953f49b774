/*
 * Shows a fixed list of audio tracks with play, pause, previous and next buttons, a seek bar, time
 * labels and shuffle and repeat indicators. Playback itself runs in AudioService and downloads in
 * AudioCacheService: both are bound in onStart and unbound in onStop, and four broadcast receivers
 * registered over the same span copy service and playlist-manager events back into the screen. The
 * playlist is either built at once from resource arrays or, when those arrays mark it expandable,
 * loaded or expanded by Audio56074_PlaylistManager, which receives and returns it through its
 * static setPlaylist and getPlaylist. Shuffle and repeat modes persist in the
 * "com.synovan.alquran30juz.AudioActivity" preferences and the list scroll position in the
 * activity's own preferences, so both survive restarts. Track info is fetched in the background
 * behind progress dialog 3, and its values are kept in fields so that dialog 2 can be refilled
 * after recreation.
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

public class Audio56074 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoplayEnabled = true;
	/**
	 * One instance for all activities of this class; onCreate asks it whether the action bar shows
	 * home-as-up for the "list" screen.
	 */
	private static HomeAsUpHelper layoutHelper = new HomeAsUpHelper();
	/**
	 * -1 means no theme resolved yet; onCreate asks ActionBarHelper for the style only while it is
	 * still -1, and the value then drives action bar styling and the share fallback label.
	 */
	int themeId = -1;
	/**
	 * The activity's own playlist, null until it is built or loaded. It may be a different list
	 * from the one the service plays; isPlayingCurrentPlaylist compares the two, and most playback
	 * UI is shown only when they match.
	 */
	Playlist playlist;
	/**
	 * At most one refresh task is kept: startCacheRefresh cancels the previous one, and onStop
	 * cancels and drops it.
	 */
	Audio56074CacheRefreshTask cacheRefreshTask;
	/**
	 * True when the resource arrays say the playlist must be expanded; then it is loaded, expanded
	 * and saved through the playlist manager, and onStop and onRestart act on it.
	 */
	private boolean playlistExpandable;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private View trackInfoView;
	/**
	 * Kept in the saved state; onPrepareDialog fills dialog 2 only while this is true and its view
	 * exists.
	 */
	boolean showingTrackInfo;
	/**
	 * The trackInfo strings hold the values dialog 2 shows. They are saved and restored with the
	 * instance so a recreated dialog shows the same text, and a null or empty value hides that
	 * section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, read in onSaveInstanceState only while the dialog is
	 * shown and restored through the saved state.
	 */
	int trackInfoScrollY;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists; several branches
	 * compare it with the no_track string before clearing the title.
	 */
	String statusText;
	/**
	 * The item whose info is being fetched. Context menu group 6 sets it before showing dialog 3,
	 * a failed asset open and onDestroy clear it, and a saved state carries it under
	 * "GettingTrackInfo".
	 */
	AudioItem pendingInfoItem;
	/**
	 * The running info task, whichever of the four task types was chosen; onDestroy cancels it
	 * with interruption.
	 */
	TrackInfoTask infoTask;
	/**
	 * Display rotation read at the end of onCreate; -1 until then or if no display is returned.
	 */
	private int displayRotation = -1;
	/**
	 * List view state from the saved bundle. onResume applies it once and then sets it to null so
	 * a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * These switches gate the ringtone, notification, alarm and share entries of the context menu
	 * and the share item of the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Decides whether the options menu keeps the refresh item; set when the playlist is expandable
	 * and carried through saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a request to show the refresh spinner made before the menu existed;
	 * onCreateOptionsMenu replays it once refreshMenuItem is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause, i.e. only while the
	 * activity is being torn down for a configuration change.
	 */
	private boolean retainingConfiguration;
	/**
	 * Drives the blinking of the current-time label while playback is paused; receivers start and
	 * stop it on state changes.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new ProgressTickCallback(this));
	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and stays null when that item is
	 * removed; the spinner methods check it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * When true, the next updateListAdapter may start track 0 and then clears it; onCreate sets it
	 * false.
	 */
	boolean pendingAutoScroll;
	/**
	 * Added to list positions to get playlist indices; at its default of 0 a row position equals
	 * the track index.
	 */
	private int playlistOffset;
	/**
	 * One Toast reused by showToast so a quick series of mode changes replaces the text instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;
	/**
	 * Both service references are set by the connection callbacks and are null until the service
	 * connects; nearly every control path checks for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	/**
	 * serviceBindRequested turns true as soon as bindService is called, before the connection
	 * arrives; onStop unbinds when either flag is set so a pending bind is also undone.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio56074CacheServiceConnection(this);
	/**
	 * Each receiver is non-null only between its registration in onStart and its removal in
	 * onStop, which is how both methods avoid double registration.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity; track info failures are posted through it
	 * rather than run inside onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted on the seek bar one second after updateSeekBar while the service is playing, to move
	 * the bar forward.
	 */
	Runnable progressUpdater = new SeekBarUpdateRunnable(this);
	/**
	 * Receives the playlist manager's results and installs a loaded or expanded playlist into the
	 * activity, its list and, when the service was on it, the service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio56074 activity;
		public PlaylistManagerReceiver(Audio56074 activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the activity's playlist is replaced, so it tells whether the
				// service was on the old list. A service with no playlist also counts, so it is
				// handed the new one.
				boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				// Modes come from preferences and are applied over the loaded playlist, so the
				// stored user choice wins over whatever the file held.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio56074_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					// syncServicePlaylist can leave the service on its own list when the contents
					// differ and the ids do not match; the setPlaylist below still forces it when
					// the service was playing this list.
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					// The freshly loaded playlist is written straight back through the manager.
					activity.savePlaylist();
					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.updateSeekBar();
					// A paused service on this list gets its blinking time label restored, since a
					// new playlist and adapter were just put in place.
					if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
					}
				}
			} else if ("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No stored playlist could be loaded, so it is rebuilt from the resource arrays by
				// expansion.
				activity.expandPlaylist();
			} else if ("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same installation as for a load, but without savePlaylist because the expand
				// request asked the manager to save after expanding; the spinner is hidden even
				// when no playlist came back.
				boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio56074_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				activity.hideRefreshProgress();
			} else if ("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr = intent.getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// valueOf throws IllegalArgumentException for a name outside PlaylistStatus.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
						// Only an expansion error stops the refresh spinner; other error statuses
						// leave the screen as it is.
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	/**
	 * Registered in onStart for the ringtone service's result actions; onReceive changes nothing
	 * on screen for either of them.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio56074 activity;
		public SetRingtoneReceiver(Audio56074 activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET".equals(action)) {
				if ("com.synovan.alquran30juz.SetRingtoneService.ERROR".equals(action)) {
				}
			}
		}
	}
	/**
	 * Keeps the controls in step with the audio service's broadcasts, but only while the service
	 * is on this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio56074 activity;
		public AudioServiceReceiver(Audio56074 activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts about another playlist are dropped, so this screen never shows the
			// progress or state of a different list.
			if (!activity.isPlayingCurrentPlaylist()) {
			} else if ("com.synovan.alquran30juz.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.synovan.alquran30juz.extra.STATE");
				intent.getIntExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or names no PlaybackState.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
					// Preparing shows the pause button, the service's now-playing text and a zero
					// position before any duration is known.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Stopped:
						// onStop sets seekBar to null, so a Stopped broadcast arriving after a
						// restart looks the bar up again.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is cleared on stop unless it already shows the no_track
						// message.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Paused:
						// Paused switches to the play button and starts the blinking time label.
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
						break;
					case Playing:
						// updateSeekBar rereads duration and position from the service and
						// schedules the progress updater.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so the row for the current track
				// reflects the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.synovan.alquran30juz.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the same unit as the seek bar maximum, which updateSeekBar
					// takes from the service duration.
					int position = intent.getIntExtra("com.synovan.alquran30juz.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.formatTime(position));
				}
			} else if ("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying;
				nowPlaying = intent.getStringExtra("com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no_track string; a real text is replaced by an empty
				// one while the service is stopped and the title shows something other than
				// no_track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.synovan.alquran30juz.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.synovan.alquran30juz.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
	/**
	 * The activity is assigned straight after construction in onStart, since this receiver has no
	 * constructor taking it.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio56074 activity;
		/**
		 * Every cache broadcast redraws the rows from the bound cache. A finished download (or one
		 * the cache already held) that was asked for with autoplay plays its track.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cast relies on the list adapter being the PlaylistAdapter set by
			// updateListAdapter.
			PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.setCache(activity.audioCacheService);
			}
			String action = intent.getAction();
			if (("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
					&& intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false)
					&& activity.playlist != null) {
				// indexOfUri gives -1 when the finished URI is not in this playlist, in which case
				// nothing plays.
				int index = activity.playlist.indexOfUri(intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI"));
				if (index != -1) {
					activity.playTrack(index);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		// The helper runs before the superclass; afterwards the info task and references to the
		// service and background drawable are dropped.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (infoTask != null) {
			// true lets the task's thread be interrupted if it is already running.
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		this.audioService = null;
		// Both the image and the background drawable are cleared and the view reference dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// A fetch still in progress is stored so onCreate can restart it against the new instance.
		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll is measured only while the info dialog is showing and its scroll view exists;
		// otherwise the last stored value is not rewritten.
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
		// Refresh flags and the title text go with the state so a recreated activity rebuilds the
		// same menu and title without asking the manager again.
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag stays set until onPause clears it.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Applied later, in onResume, once the list has its adapter.
		listState = savedState.getParcelable("listState");
	}
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and current track are written to preferences on every pause, so
		// updateListAdapter can restore them after any restart.
		saveListPosition();
		retainingConfiguration = false;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// A save is sent only when the manager reports it is not already saving or expanding.
		if (playlistExpandable && !Audio56074_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// A bind that was requested but never connected is also unbound here.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		// Receivers are removed and set to null so onStart registers fresh ones.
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
		// Cached views are dropped so the next lookup goes through findViewById again;
		// updateSeekBar, for example, uses a null title view as its cue to reset the title.
		trackTitleView = null;
		seekBar = null;
		// Clearing the spinner also clears startProgressWhenReady, so a stale request is not
		// replayed at the next menu creation.
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}
	// Hands the new playlist to the audio service, keeping its current track where possible
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens unless both the service and the new playlist exist.
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// Run before sameContent, as the comparison requires.
				Playlist.prepareComparison();
				// The comparison is against the activity's field, which the receivers have already
				// set to the new playlist; when the contents match, only the playback state is
				// copied.
				if (!audioPlaylist.sameContent(playlist)) {
					// A different playlist stays in the service untouched: this return also skips
					// setPlaylist and refresh.
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// A current index is reused only while it points at the service's current
					// item in the new list too. Otherwise that item is looked up in the new list, first as an
					// item and then by its URI. For example, if the item moved from row 3 to row
					// 5, the index becomes 5.
					int currentIndex = audioPlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1, or one out of range, leaves the new playlist's current track
					// as it was.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentTrack(currentIndex);
					}
				}
				// The service's state is copied so the rows can show playing or paused for the
				// current track.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached also when the service had no playlist at all, which installs the new one
			// directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	boolean isCached(String uri) {
		// Returns true only with a bound cache, a non-empty URI and a file present at the cache
		// path for it; a null or empty URI returns false without asking the cache.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist, so the list keeps
			// the same adapter object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio56074));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the first visible row and its pixel offset written by
			// `saveListPosition`; 0,0 means the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Autoplay runs once, after the adapter is in place: track 0 plays when the service
			// reports an autoplay request, or when autoplay is enabled and the service is on
			// another list.
			if (pendingAutoScroll && playlist != null && audioService != null) {
				boolean onSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isAutoplayRequested() || (audioService.isAutoplayEnabled() && !onSamePlaylist)) {
                    playTrack(0);
				}
				pendingAutoScroll = false;
			}
		}
	}
	/**
	 * Builds the "listening to" text. With title "T", language "L" and comment "C" the result is
	 * "T (L, C)", followed by a space and the URI when `hasPublicUri()` is true. Without a title only
	 * the URI is used, and a null item gives an empty inner text.
	 */
	private String formatTrackTitle(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String language = item.getLanguage();
				String trackType = item.getTrackType();
				String comment = item.getComment();
				boolean haveLanguage = language != null && language.length() > 0;
				boolean haveTrackType = trackType != null && trackType.length() > 0;
				boolean haveComment = comment != null && comment.length() > 0;
				// With only a track type "Y" and comment "C" the inner text is "Y, C", giving "T
				// (Y, C)"; with nothing extra no brackets are added.
				if (haveLanguage || haveTrackType || haveComment) {
					title += " (";
					if (haveLanguage) {
						title += language;
						if (haveTrackType) {
							title += ", " + trackType;
						}
						if (haveComment) {
							title += ", " + comment;
						}
					} else if (haveTrackType) {
						title += trackType;
						if (haveComment) {
							title += ", " + comment;
						}
					} else if (haveComment) {
						title += comment;
					}
					title += ")";
				}
				// The title is non-empty in this branch, so a space always separates it from the
				// URI.
				if (item.hasPublicUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
				}
			} else {
				// Without a title the inner text falls back to the URI, or to an empty string when
				// there is none.
				String uri = item.getUri();
				if (uri == null || uri.length() <= 0) {
					title = "";
				} else {
					title = item.getUri();
				}
			}
		} else {
			title = "";
		}
		// Every path, including a null item, ends in the listening_to format string.
		title = getString(R.string.listening_to, title);
		return title;
	}
	/**
	 * Checks run in order: external storage mounted, playlist present, position valid, stream not
	 * live, and telephony available for ringtones. Only when all pass is SetRingtoneService
	 * started with the item, the playlist's audio folder and the sound type.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range position yields null here and ends in the could-not-get-item
				// toast.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getStreamType().isLive()) {
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager types, so callers pass only those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	private void loadPlaylist(long maxAge) {
		// The manager reads the named file; a file older than maxAge milliseconds is the manager's
		// concern, and its answer arrives through PlaylistManagerReceiver.
		Intent intent = new Intent("com.synovan.alquran30juz.Audio56074.PlaylistManager.action.LOAD", null, Audio56074.this, Audio56074_PlaylistManager.class);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", "Audio56074_playlist.json");
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (playlistMode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            // The activity's list is reshuffled whenever shuffle is chosen, even if it was already
            // on.
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.reshuffle();
            }
        }
        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(playlistMode);
            // The service's list is reshuffled only when it is a different object from the
            // activity's, so one shared instance is not shuffled twice; with no activity playlist
            // it is always reshuffled.
            if (playlistMode == PlaylistMode.SHUFFLE && (playlist != null ? !audioPlaylist.isSameInstance(playlist) : true)) {
                audioPlaylist.reshuffle();
            }
        }
        updateShuffleIndicator(playlistMode);
        // Stored so getPlaylistMode returns this value later; commit writes synchronously.
        SharedPreferences prefs = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        // A null or empty message, as the options menu passes, sets the mode without a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // The service, the activity's playlist, the indicator and the preferences all receive the
        // new mode, so the next getRepeatMode returns it.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and then only its text changes.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
	private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only while playing on this activity's playlist; for example
        // isPlaying true with the service on another list still shows play.
        boolean playing = isPlaying && isPlayingCurrentPlaylist();
        // Exactly one of the two buttons is visible after this method, looked up lazily if not yet
        // cached.
        if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
        }
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	private void playTrack(int trackIndex) {
        if (playlist != null) {
            // The activity's playlist moves to the chosen track before the item is read from the
            // adapter at the same index.
            playlist.setCurrentTrack(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				// The service gets this playlist and has autoplay turned off before the play
				// intent carrying the track index is sent.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoplay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio56074.this, audioService.getClass());
				intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", trackIndex);
				startService(intent);
                // Dropping the title view makes updateSeekBar reload the now-playing text on its
                // next pass.
                trackTitleView = null;
                // Without a connection a bind is requested; with one the seek bar is refreshed at
                // once.
                if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	private void setTotalTimeText(String text) {
		// The view is looked up on first use and kept; missing views are skipped quietly.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: name = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: name = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: name = getString(R.string.alarm_sound); break;
			// Any type outside the three RingtoneManager types is rejected with an
			// IllegalArgumentException.
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	final void setTrackTitle(String title) {
		// The text is recorded even when no title view exists, so it can be saved and compared
		// later.
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	final void expandPlaylist() {
		// Built with the application context so the manager is started independently of this
		// activity instance.
		Intent intent = new Intent("com.synovan.alquran30juz.Audio56074.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio56074_PlaylistManager.class);
		// The playlist passed in carries only the id, sort order, modes and owner; the manager
		// fills in tracks from the resource arrays named in the extras.
		Playlist playlistForExpansion = new PlaylistBuilder(this)
			.setId("Audio56074/playlist_435917_471643_56074")
			.setSortMode(PlaylistSortMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (playlistForExpansion != null) {
			// The skeleton is handed over through the manager's static slot before the service
			// starts, and the spinner shows until an expanded or error broadcast hides it.
			Audio56074_PlaylistManager.setPlaylist(playlistForExpansion);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID", R.array.Audio56074_track_files);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio56074_track_titles);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio56074_track_descriptions);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio56074_track_types);
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", "Audio56074_playlist.json");
			intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The stored name wins; with nothing stored the default is OFF. valueOf throws if a
			// stored name matches no RepeatMode.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// The fallback chain through the playlist and the service runs only when no preferences
		// object was returned.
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
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.synovan.alquran30juz.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Same rule as getRepeatMode: the stored mode wins, with SEQUENTIAL when nothing was
			// stored.
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	private void saveListPosition() {
		// The first visible row and the pixel top of its view are saved; for example, with row 12
		// partly scrolled off by 30 pixels the values are 12 and -30.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no child views, such as an empty list, the offset is 0.
		int top = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The playback state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	final boolean isPlayingCurrentPlaylist() {
		// True only when the service is connected, a playlist exists and the service holds the
		// same playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    // A missing telephony manager counts as having telephony; only an explicit PHONE_TYPE_NONE
	    // means none.
	    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	private Intent createShareIntent() {
		String text = "";
		// A prepared service supplies its now-playing text plus the item's public URI; otherwise
		// the activity's current item is formatted by formatTrackTitle.
		if (audioService != null && audioService.isPrepared()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasPublicUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = formatTrackTitle(playlist.getCurrentItem());
		}
		// With nothing to share, the text falls back to "listening to" plus the app label.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppLabel(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	private void showRefreshProgress() {
        // Without a menu item the request is only remembered, to be replayed in
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
			// The flag is cleared whether or not the menu exists.
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	final void updateSeekBar() {
        // The bar is always looked up again, since onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled unless the service is playing this activity's list.
			if (audioService == null || !isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// The maximum is the service duration, so positions from the service map
					// straight onto the bar.
					seekBar.setMax(audioService.getDuration());
					// The title is reloaded only after the view reference was dropped, for example
					// by playTrack or onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// -1 from the service means an unknown position and shows as zero; the same
					// holds for the duration below.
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
					// The updater is scheduled only while playing, one second ahead.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is installed on every pass and the buttons are set from the
				// service's playing flag.
				seekBar.setOnSeekBarChangeListener(new Audio56074SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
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
		cacheRefreshTask = new Audio56074CacheRefreshTask();
		// The task needs its activity set before execute.
		cacheRefreshTask.activity = this;
		cacheRefreshTask.execute();
	}
	final void savePlaylist() {
		Intent intent = new Intent("com.synovan.alquran30juz.Audio56074.PlaylistManager.action.SAVE", null, this, Audio56074_PlaylistManager.class);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", "Audio56074_playlist.json");
		// The playlist goes through the manager's static slot before the save service starts.
		Audio56074_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Negative indices are ignored; otherwise the row plays at once.
		int trackIndex = playlistOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Each button sends an intent to the service's own class with that service's action,
            // and does nothing while the service is unbound.
            if (id == R.id.play) {
                if (audioService != null) {
					// The service is handed this playlist before play, so play always targets the
					// list on screen, at its current index or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Audio56074.this, audioService.getClass());
                    intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Audio56074.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audio56074.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // On another list, previous and next only move the highlighted track in the
                // activity's playlist and redraw rows; no playback starts.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Audio56074.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Audio56074.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between sequential and shuffle, using the mode stored in
                // preferences.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, each
                // with its own toast.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu uses the row position as the item id and the action as the group id,
		// so the id gives the row and the group picks the action.
		int itemId = item.getItemId();
		boolean handled;
		// An id of -1 is not a row and goes to the superclass.
		if (itemId != -1) {
			int position = playlistOffset + itemId;
			switch (item.getGroupId()) {
				case 1:
					// Each sound entry is honoured only while its switch is on, as when the menu
					// was built.
					if (ringtoneEnabled) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationSoundEnabled) {
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmSoundEnabled) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String text = formatTrackTitle(audioItem);
								// An empty formatted text falls back to the app label, as
								// createShareIntent does.
								String shareText = text.length() == 0
										? getString(R.string.listening_to, ActionBarHelper.getAppLabel(this, themeId)) : text;
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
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
							pendingInfoItem = audioItem;
							// "getting track info" progress dialog
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 differ only in autoplay: a bound cache is called directly,
				// otherwise a download intent starts the cache service. Live and non-downloadable
				// items are skipped.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								// break leaves the switch, so the intent below is used only when
								// the cache is not bound.
								audioCacheService.downloadAudio(audioItem.getUri(), false, true);
								break;
							}
							Intent intent = new Intent("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				// Cancelling needs a bound cache; without one nothing is sent.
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
				// Pause and stop act only on the track the service is currently playing from this
				// list.
				case 16:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
						audioService.refresh();
						audioService.setAutoplay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
						audioService.refresh();
						audioService.setAutoplay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// On the current track the service seeks to 0 and the cache progress resets; on
				// any other track only the cache progress resets. Rows are redrawn only when
				// something changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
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
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletion uses the bound cache when present and otherwise starts the cache
				// service with a delete intent.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(audioItem.getUri());
								break;
							}
							Intent intent = new Intent("com.synovan.alquran30juz.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly instead of marking the
					// item handled.
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The playlist index is the row position plus the offset, but entries are keyed by the
		// plain row position, which onContextItemSelected adds the offset to again.
		int position = adapterInfo.position + playlistOffset;
		// No menu entries are added for an index outside the playlist.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists; the header then shows its
				// title.
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only on devices with telephony, matching the check in
			// `setAsSound`.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built now, so the action provider offers the text as it stood when
        // the menu was created.
        if (shareMenuEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
	        	ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
	        	provider.setShareHistoryFileName("share_history.xml");
	        	provider.setShareIntent(createShareIntent());
        	}
        } else {
        	// When sharing is off the share item is removed, and the default menu is then added
        	// after it.
        	menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needed; a spinner request made before the menu existed
		// is replayed now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.refresh:
				// The position is saved first so the list reopens at the same row after the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio56074.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// The shuffle entries leave handled false, so ActionBarHelper and the superclass also
			// see the item.
			case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat entries act only when a playlist exists, and then count as handled.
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		// Unhandled items go to ActionBarHelper first and then to the superclass.
		return handled || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				// The radio entries are checked from the stored modes each time the menu opens.
				MenuItem modeItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId;
				switch (repeatMode) {
					// Any other repeat mode checks the off entry.
					case OFF: itemId = R.id.repeat_mode_off; break;
					case ONE_TRACK: itemId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: itemId = R.id.repeat_mode_all; break;
					default: itemId = R.id.repeat_mode_off; break;
				}
				MenuItem specificItem = subMenu.findItem(itemId);
				if (specificItem != null) {
					specificItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        // 2: track info dialog
        if (id == 2) {
			// Each section is shown with its heading and divider only when its value is non-empty;
			// otherwise all three views are hidden.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// A missing title shows the no-title string instead of an empty line.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is restored in a posted runnable, so it runs after the
							// dialog text has been laid out.
							scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if (descText != null) {
						descText.setVisibility(View.GONE);
					}
				}
			}
        // 3: "getting track info" progress dialog
        } else if (id == 3) {
			// Live streams use the text info task; other items read tags, from an asset file
			// descriptor or from the URI as a stream.
			AudioItem info = pendingInfoItem;
			if (info != null) {
				if (info.getStreamType().isLive()) {
					pendingInfoItem = info;
					TextTrackInfoListener listener = new TextTrackInfoListener(this, info);
					TextTrackInfoTask task = new TextTrackInfoTask(listener);
					infoTask = task;
					task.execute(new String[] { info.getUri() });
				} else {
					pendingInfoItem = info;
					TrackInfoListener listener = new TagTrackInfoListener(this, info);
					if (info.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
						infoTask = task;
						try {
							String trackUri = info.getUri();
							// Asset paths are prefixed with the playlist folder when one is set.
							// For example, folder "audio" and URI "x.mp3" become "audio/x.mp3".
							// A restored screen may still be loading `playlist`: no folder then.
							String folder = playlist != null ? playlist.getAudioFolder() : null;
							if (folder != null && !"".equals(folder)) {
								trackUri = folder + "/" + trackUri;
							}
							// openFd throws IOException when the asset is missing; the task and
							// item are then cleared and the failure is posted to the handler.
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(trackUri) });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFailedRunnable(this, info));
							}
						}
					} else {
						StreamTrackInfoAsyncTask task = new StreamTrackInfoAsyncTask(listener);
						infoTask = task;
						task.execute(new String[] { info.getUri() });
					}
				}
			} else {
				if (handler != null) {
					// With no item the failure runnable is posted instead of run inline, so it
					// runs after onPrepareDialog returns.
					handler.post(new NoItemRunnable(this));
				}
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the about box, 2 the track info view that onPrepareDialog fills, and 3 the
		// progress dialog that starts the fetch.
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(Audio56074.this);
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its fields and scroll view.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(Audio56074.this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new Audio56074DialogCancelListener(this));
				dialog = builder.create();
				break;
			case 3:
				ProgressDialog progress = new ProgressDialog(Audio56074.this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				// Indeterminate, since the info tasks report no progress; cancelling goes to its
				// own listener.
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new TrackInfoProgressCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The stub swaps in the music controls; with NO_ID the inflated root keeps the id from its
		// own layout.
		ViewStub placeholder = (ViewStub) findViewById(R.id.music_controls);
		if (placeholder != null) {
			placeholder.setLayoutResource(R.layout.music_controls);
			placeholder.setInflatedId(View.NO_ID);
			View inflated = placeholder.inflate();
			// If inflation yields nothing the stub is hidden and the controls are simply absent.
			if (inflated == null) {
				placeholder.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure leaves the title's default colour.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Every control uses this activity as its click listener, so onClick must handle each of
		// these ids.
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getStyle(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, layoutHelper.shouldUseHomeAsUp(Audio56074.this, "list"));
			ActionBarHelper.styleActionBar(this, actionBar, themeId);
		}
        ListView listView = getListView();
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio56074_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean gettingOrShowingInfo;
        // Saved state restores the info dialog values, the title text and the refresh flags before
        // the playlist is requested.
        if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the dialog was open.
			gettingOrShowingInfo = pendingInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingOrShowingInfo = false;
        }
		pendingAutoScroll = false;
		// If the manager is not already loading or expanding, the playlist is requested or built
		// here; otherwise the running job's broadcast will deliver it.
		if (!Audio56074_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio56074_track_types, R.array.Audio56074_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 86,400,000 milliseconds, one day, and drops to 0 when a track
				// info dialog was pending or shown before recreation.
				long maxAge = 86400000L;
				if (showingTrackInfo || gettingOrShowingInfo) {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			} else {
                // A list that needs no expansion is built at once from the four resource arrays,
                // with modes from preferences, and bound to the list.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio56074/playlist_435917_471643_56074")
                        .setTracks(this, R.array.Audio56074_track_files, R.array.Audio56074_track_titles, R.array.Audio56074_track_descriptions, R.array.Audio56074_track_types)
                        .setSortMode(PlaylistSortMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
				updateListAdapter(listView);
			}
		} else {
			// With the manager busy, the flags are worked out only on a fresh start, since a saved
			// state already restored them; the spinner shows while expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio56074_track_types, R.array.Audio56074_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio56074_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
		}
		// Volume keys then control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.onCreate(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is bound only when no bind is connected or pending; the START action
		// carries player type 0.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.synovan.alquran30juz.audio.action.START", null, Audio56074.this, AudioService.class);
			intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on each start with its own connection.
		bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null, Audio56074.this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is registered only when its field is null, matching onStop, which
		// unregisters and nulls each one.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.synovan.alquran30juz.broadcast.STATE_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.POSITION_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.TRACK_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(Audio56074.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.synovan.alquran30juz.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(Audio56074.this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(Audio56074.this);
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
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			// Set before registration so the first broadcast already has an activity to work on.
			audioCacheServiceReceiver.activity = Audio56074.this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// The services may not be connected yet, in which case this only disables the bar; the
		// connection callbacks are then the ones that fill it.
		updateSeekBar();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once here, after updateListAdapter may already have
		// scrolled to the stored preference position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refetched on return: an EXPANDED status expands again,
		// while SAVED loads the file with the one-day maximum age.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio56074_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
}
