/*
 * Runs one track-list screen. onCreate picks the playlist source: a playlist built at once from
 * resource arrays, or a load request to the playlist manager whose reply fills the playlist later.
 * onStart binds the playback and cache services and registers the three receivers, and onStop
 * saves, unbinds, unregisters and drops the cached view references. Every receiver and callback
 * works on the same shared fields (audioService, playlist, statusText and the lazily found views),
 * so a field can be null whenever its service or view is not yet there. Repeat and shuffle modes
 * live in a named preference file, and the list scroll position lives in the activity's own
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
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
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
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Lists the tracks of one playlist, bound to AudioService, with each row's download state and
 * track info dialogs. The playlist is either built at once from resource arrays or loaded or
 * expanded by the Audio56076_PlaylistManager service, whose results come back as broadcasts to
 * Audio56076.PlaylistManagerReceiver.
 */
public class Audio56076 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Opened by name through getSharedPreferences, so any code using this name reads the same
	 * repeat and shuffle modes, unlike the list position kept in getPreferences.
	 */
	private static final String AUDIO_PREFERENCES = "com.synovan.alquran30juz.AudioActivity";

	/**
	 * Used as the playlist id both when the playlist is built from resources and when an empty one
	 * is built for expansion.
	 */
	private static final String PLAYLIST_PATH = "Audio56076/playlist_435917_471643_56076";

	/**
	 * The same file name goes to the manager for load, expand and save, so all three act on one
	 * stored playlist.
	 */
	private static final String PLAYLIST_FILE = "Audio56076_playlist.json";

	/**
	 * Keys in the activity-private getPreferences store, written by saveListPosition and read back
	 * by updateListView.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";

	/**
	 * Instance-state keys. The entry under GETTING_TRACK_INFO holds the trackInfoItem parcelable,
	 * and its presence on restore means a track-info fetch was under way.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATUS_TEXT = "StatusText";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * The modes are stored as enum name() and read back with valueOf, so only constant names
	 * belong under these keys.
	 */
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	static boolean autoPlayEnabled = true;
	/**
	 * Static, so one helper serves every instance of this screen. onCreate asks it whether Up is
	 * shown.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Null until built in onCreate or delivered by PlaylistManagerReceiver, which replaces the
	 * whole object.
	 */
	Playlist playlist;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	/**
	 * The elapsed-time label. It blinks while the track is paused.
	 */
	TextView blinkView;
	/**
	 * Looked up lazily in setTotalTime and kept afterwards.
	 */
	private TextView timeTotalView;
	private ImageView backgroundImage;

	/**
	 * Ids for the managed dialogs: onCreateDialog builds each one once, and onPrepareDialog fills
	 * it every time it is shown.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * The track-info task in flight. onDestroy cancels it, and a failed asset open clears it.
	 */
	TrackInfoTask trackInfoLoader;
	private View trackInfoView;
	/**
	 * Saved in instance state. When true on recreation, the playlist is loaded with a max age of
	 * 0.
	 */
	boolean showingTrackInfo;

	/**
	 * True when the playlist goes through the manager. onRestart reloads it and onStop saves it
	 * only in that case.
	 */
	private boolean playlistExpandable;
	/**
	 * At most one refresh is kept here. startCacheRefresh replaces it and onStop cancels it.
	 */
	Audio56076CacheRefreshTask cacheRefreshTask;

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * -1 means the theme has not been looked up yet.
	 */
	int themeId = -1;

	/**
	 * The last text handed to setTrackTitle. It is compared with the no_track string to decide
	 * whether the title may be blanked, and it survives recreation through instance state.
	 */
	String statusText;
	/**
	 * These track info fields are written in instance state and restored in onCreate, so the info
	 * dialog can be filled again after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * One toast is reused so that a new status replaces the old text instead of queuing behind it.
	 */
	private Toast statusToast = null;

	boolean blinkVisible = false;
	/**
	 * When true, the next updateListView that finds both a playlist and a service may start track
	 * 0, and then clears the flag.
	 */
	boolean pendingSelectTrack;

	/**
	 * Null until the service connects, and set back to null in onDestroy.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * isBindingRequested blocks a second bindService in onStart before the connection callback
	 * arrives. onStop unbinds when either flag is set and clears both.
	 */
	boolean isServiceBound = false;
	private boolean isBindingRequested = false;

	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection;
	boolean cacheServiceBound;
	private AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Created while the activity is constructed, so posted tasks run on that thread's looper.
	 */
	private final Handler handler = new Handler();

	ProgressTicker progressTicker;
	SeekBar seekBar;
	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekBarUpdater;

	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio56076 activity;

		public AudioServiceReceiver(Audio56076 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every broadcast is ignored unless the service is on this screen's playlist.
			if (activity.isPlayingPlaylist()) {
				if ("com.synovan.alquran30juz.broadcast.STATE_CHANGED".equals(action)) {
					// The STATE extra carries a PlaybackState constant name.
					PlaybackState playbackState = PlaybackState.valueOf(intent.getStringExtra("com.synovan.alquran30juz.extra.STATE"));

					switch (playbackState) {
					// Preparing counts as playing for the buttons, and the clock restarts at 0:00
					// with the label steady.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);

						if (activity.progressTicker != null && activity.blinkView != null) {
							activity.progressTicker.stopBlinking();
							activity.blinkView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTime("0:00");
						break;
					case Playing:
						// updateSeekBar sets the max, the position and the one-second updater for
						// the new track.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);

						if (activity.progressTicker != null && activity.blinkView != null) {
							activity.progressTicker.stopBlinking();
							activity.blinkView.setVisibility(View.VISIBLE);
						}

						break;
					case Paused:
						activity.updatePlayPauseButtons(false);

						if (activity.progressTicker != null) {
							// The elapsed time blinks only while paused, and each of the other
							// states stops it and shows the label.
							activity.progressTicker.startBlinking();
						}

						break;
					case Stopped:
						// onStop clears seekBar, so it may need finding again here.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);

						if (activity.progressTicker != null && activity.blinkView != null) {
							activity.progressTicker.stopBlinking();
							activity.blinkView.setVisibility(View.VISIBLE);
						}

						// The title is blanked on stop unless it already reads no_track, so that
						// message stays visible.
						if (activity.statusText != null && !activity.statusText.equals(activity.
								getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}

						break;
					}

					// The rows are redrawn so each one reflects the new playback state.
					BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();

					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.synovan.alquran30juz.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The new position defaults to 0 when the extra is absent, and both the
						// bar and the clock follow it.
						int newPos = intent.getIntExtra("com.synovan.alquran30juz.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(newPos);
						activity.setCurrentTime(TimeFormatter.formatTime(newPos));
					}
				} else if ("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra(
							"com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT");

					// Example: a non-empty title arriving while stopped with a title of "Track 1"
					// becomes "", matching the blanking done on Stopped.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null &&
							activity.audioService.getState() == PlaybackState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}

					activity.setTrackTitle(nowPlayingText);
				} else if ("com.synovan.alquran30juz.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE");

					// A broadcast without a message leaves the title as it was.
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio56076 activity;

		public PlaylistManagerReceiver(Audio56076 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean loaded = "com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);

			// A loaded and an expanded playlist are taken alike. Only a loaded one is saved here,
			// since the expansion asked the manager to save it.
			if (loaded || "com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistEquals = false;

				if (activity.audioService != null) {
					playlistEquals = activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
				}

				// The stored modes are put on the delivered playlist, so the user's choices win
				// over whatever it carries.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// The manager hands the playlist over through a static, not through the intent.
				// When it is null, nothing here changes.
				Playlist playlist = Audio56076_PlaylistManager.getPlaylist();

				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListView(activity.getListView());

					if (loaded) {
						activity.savePlaylist();
					}

					if (playlistEquals) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}

					activity.updateSeekBar();

					// A restarted screen over a paused service starts the blink again.
					if (activity.audioService != null && activity.isPlayingPlaylist() &&
							activity.audioService.getState() == PlaybackState.Paused) {
						activity.progressTicker.startBlinking();
					}
				}
			} else if ("com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
					action)) {
				// The expansion answers with PLAYLIST_EXPANDED, which the branch above takes.
				activity.expandPlaylist();
			}
		}
	}

	/**
	 * Every cache broadcast redraws the rows from the bound cache. A finished download (or one the
	 * cache already held) that was asked for with autoplay plays its track.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Set by onStart right after construction, before registration.
		 */
		Audio56076 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

			if (adapter != null) {
				// The adapter is handed the current cache on every cache broadcast, whatever the
				// action.
				adapter.setCache(activity.audioCacheService);
			}

			String action = intent.getAction();

			if (("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) &&
					intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false) &&
					activity.playlist != null) {
				// -1 means the uri is not in this playlist, and then nothing plays.
				int index = activity.playlist.indexOfUri(
						intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI"));

				if (index != -1) {
					activity.playTrack(index);
				}
			}
		}
	}

	/**
	 * The helpers are built once per instance, before onCreate. unbindService must get the same
	 * connection object that bindService got, so the connections are kept in fields.
	 */
	public Audio56076() {
		super();
		progressTicker = new ProgressTicker(new Audio56076BlinkRunnable(this));
		seekBarUpdater = new Audio56076ProgressRunnable(this);
		audioServiceConnection = new Audio56076ServiceConnection(this);
		cacheServiceConnection = new Audio56076CacheServiceConnection(this);
	}

	/**
	 * Runs asynchronously. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
	 * NOT_LOADED makes the receiver expand the playlist from resources. The max age is 86400000 ms
	 * (one day) or 0.
	 */
	private void loadPlaylist(long playlistTimeoutMillisecs) {
		// An explicit intent aimed at the manager service class, carrying the file name and the
		// max age.
		Intent intent = new Intent(
				"com.synovan.alquran30juz.Audio56076.PlaylistManager.action.LOAD", null, this,
				Audio56076_PlaylistManager.class);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS",
				playlistTimeoutMillisecs);
		startService(intent);
	}

	/**
	 * Builds the adapter the first time and only swaps the playlist in later, then restores the
	 * saved scroll position, which defaults to row 0 at offset 0. A null list does nothing at all.
	 */
	void updateListView(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio56076));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();

				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				getListView().setSelectionFromTop(prefs.getInt(LIST_INDEX, 0),
						prefs.getInt(LIST_TOP, 0));
			}

			if (pendingSelectTrack) {
				if (playlist != null && audioService != null) {
					boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());

					// Track 0 starts only when the service forces auto play, or when auto play is
					// on and the service is not already on this playlist.
					if (audioService.isAutoplayRequested() || (audioService.isAutoplayEnabled() &&
							!isPlaylistActive)) {
						playTrack(0);
					}

					// Cleared only when both playlist and service exist. Otherwise the request
					// waits for a later call.
					pendingSelectTrack = false;
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected
	 * in it where possible.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();

			// A service with no playlist takes the new one as it is, with no index or state
			// copied.
			if (audioServicePlaylist != null) {
				// A service on an unrelated playlist keeps it, and nothing is handed over.
				if (!audioServicePlaylist.sameContent(playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Example: the service was playing item X at index 3 in the old order, and the
					// new playlist holds X at 5. getItem(3) is not X, so indexOf finds 5 and track
					// 5 becomes current.
					int trackIndex = audioServicePlaylist.getCurrentIndex();

					// The service's stored index may not point at the item actually playing in
					// the new playlist. In that case the item is looked up there, first by equality
					// and then by uri.
					if (trackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(trackIndex),
							audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();

						if (audioItem != null) {
							trackIndex = newPlaylist.indexOf(audioItem);

							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					// isValidIndex also rejects -1, so an item not found leaves the current track
					// as it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentTrack(trackIndex);
					}
				}

				// The service's playing, paused or stopped state is copied so the new playlist's
				// rows show it.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void updateShuffleIcon(PlaylistMode playlistMode) {
		ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);

		if (view != null) {
			view.setImageDrawable(getResources().getDrawable(playlistMode == PlaylistMode.SHUFFLE ?
					R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off));
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, shows it and
	 * stores it.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		// Turning shuffle on reshuffles each time, so the order changes on every switch to
		// SHUFFLE.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);

			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.reshuffle();
			}
		}

		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);

			// A service playlist that is the same object was shuffled just above, and is not
			// reordered a second time.
			if (playlistMode == PlaylistMode.SHUFFLE &&
					(playlist == null || !audioServicePlaylist.isSameInstance(playlist))) {
				audioServicePlaylist.reshuffle();
			}
		}

		updateShuffleIcon(playlistMode);
		// commit writes synchronously, so getPlaylistMode reads the new value right away.
		SharedPreferences.Editor editor = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE).edit();
		editor.putString(PLAYLIST_MODE, playlistMode.name());
		editor.commit();
		showStatus(message);
	}

	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView view = (ImageView)findViewById(R.id.indicator_repeat);

		if (view != null) {
			// The off icon also covers any mode not matched below.
			int icon = R.drawable.ic_indicator_repeat_off;

			if (repeatMode == RepeatMode.ONE_TRACK) {
				icon = R.drawable.ic_indicator_repeat_one;
			} else if (repeatMode == RepeatMode.ALL_TRACKS) {
				icon = R.drawable.ic_indicator_repeat_all;
			}

			view.setImageDrawable(getResources().getDrawable(icon));
		}
	}

	/**
	 * Updates the service, the playlist, the icon and the stored preference together, so all four
	 * agree.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);
		SharedPreferences.Editor editor = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE).edit();
		editor.putString(REPEAT_MODE, repeatMode.name());
		editor.commit();
		showStatus(message);
	}

	/**
	 * setText on the shared toast replaces the shown message. The toast is created empty the first
	 * time.
	 */
	private void showStatus(String message) {
		if (statusToast == null) {
			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}

		statusToast.setText(message);
		statusToast.show();
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing and while the
	 * service is on this playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Playing on another playlist still shows play here, because isPlayingPlaylist is false.
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlayingPlaylist ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlayingPlaylist ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Whether the cache service holds a downloaded copy of the given track.
	 */
	boolean isTrackCached(String path) {
		// An empty or null path, or no bound cache, counts as not cached. Otherwise the check is
		// whether the file exists at the cache's path for it.
		return audioCacheService != null && path != null && path.length() > 0 &&
			new File(audioCacheService.getPath(path)).exists();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				// Play first hands this playlist to the service, so it takes over from any other
				// playlist. TRACK_INDEX is the current index, or 0 with no playlist.
				audioService.setPlaylist(playlist);
				audioService.refresh();

				Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass());
				intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (id == R.id.pause || id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(
						id == R.id.pause ? audioService.getPauseAction()
								: audioService.getStopAction(),
						null,
						this,
						audioService.getClass()));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// When this playlist is not playing, prev and next only move the selection locally
			// and redraw the rows.
			if (isPlayingPlaylist()) {
				// isPlayingPlaylist has already checked that audioService is non-null.
				startService(new Intent(
						id == R.id.prev ? audioService.getPreviousAction()
								: audioService.getNextAction(),
						null,
						this,
						audioService.getClass()));
			} else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.moveToPrevious();
				} else {
					playlist.moveToNext(AdvanceMode.MANUAL);
				}

				((BaseAdapter)getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// The current mode is read from preferences rather than from the playlist, and the
			// choice toggles between SEQUENTIAL and SHUFFLE.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Each tap advances OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS to OFF.
			switch (getRepeatMode()) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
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

	/**
	 * Marks the index current, looks the item up through the adapter and, when the service exists,
	 * hands it the playlist and sends a play intent for that index.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentTrack(index);
		}

		AudioItem playlistItem = (AudioItem)getListAdapter().getItem(index);

		if (playlistItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// setAutoplay(false) before the play intent.
			audioService.setAutoplay(false);

			Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
			intent.putExtra("com.synovan.alquran30juz.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached title view makes updateSeekBar reload the now-playing title.
			trackTitleView = null;

			// When not bound, the same play intent is used to bind, and isBindingRequested keeps
			// onStart from binding a second time.
			if (!isServiceBound) {
				isBindingRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Looked up once and kept. A missing view skips the update.
	 */
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * The same view is the one the blink runnable toggles.
	 */
	void setCurrentTime(String text) {
		if (blinkView == null) {
			blinkView = (TextView)findViewById(R.id.time_current);
		}

		if (blinkView != null) {
			blinkView.setText(text);
		}
	}

	final void setTrackTitle(String text) {
		// Stored first, so the text survives recreation even when the view is not found.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist with no tracks but with the stored modes and hands it to the manager
	 * through setPlaylist, not through the intent. The manager then fills it from the resource
	 * arrays.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.synovan.alquran30juz.Audio56076.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio56076_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).
			setId(PLAYLIST_PATH).
			setSortMode(PlaylistSortMode.AUTOMATIC).
			setPlaylistMode(getPlaylistMode()).
			setRepeatMode(getRepeatMode()).
			setOwner(getClass().getName()).
			build();

		Audio56076_PlaylistManager.setPlaylist(newPlaylist);
		// Four parallel resource arrays describe the tracks: files, titles, descriptions and
		// types.
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio56076_track_files);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio56076_track_titles);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio56076_track_descriptions);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio56076_track_types);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
	}

	/**
	 * The stored preference wins, and OFF is the default.
	 */
	final RepeatMode getRepeatMode() {
		// valueOf on a value that is not a constant name throws IllegalArgumentException.
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);
		return RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
	}

	/**
	 * The stored preference wins, and SEQUENTIAL is the default.
	 */
	final PlaylistMode getPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);
		return PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
	}

	/**
	 * Stores the first visible row and the pixel offset of its top.
	 */
	private void saveListPosition() {
		// Example: with row 12 first visible and scrolled 40 pixels up, 12 and -40 are stored, and
		// setSelectionFromTop(12, -40) restores the view. An empty list stores offset 0.
		int listTop = 0;
		View topView = getListView().getChildAt(0);

		if (topView != null) {
			listTop = topView.getTop();
		}

		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putInt(LIST_INDEX, getListView().getFirstVisiblePosition());
		editor.putInt(LIST_TOP, listTop);
		editor.commit();
	}

	/**
	 * The playback service counts as on this screen only when its playlist is the same playlist as
	 * this one.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}

	final void updateSeekBar() {
		// Looked up on every call, because onStop clears seekBar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				// Before the service is prepared, only the progress is reset, with no max, time or
				// title.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// A value of -1 means unknown and shows as 0:00.
					int position = audioService.getPosition();

					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					setTotalTime(duration != -1 ? TimeFormatter.formatTime(duration) : "0:00");

					// The one-second updater is posted only while playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new Audio56076SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The bar is disabled when the service is missing or on another playlist.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes to the manager through the static setPlaylist, and the intent carries only
	 * the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.synovan.alquran30juz.Audio56076.PlaylistManager.action.SAVE", null, this,
				Audio56076_PlaylistManager.class);
		intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// The static is set before the service starts, so the manager finds the playlist when it
		// handles SAVE.
		Audio56076_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Brings the rows' cache states in line with the cache and the player, in the background. A
	 * refresh still running is cancelled first.
	 */
	final void startCacheRefresh() {
		if (cacheRefreshTask != null) {
			// cancel(true) may interrupt the old task while it runs.
			cacheRefreshTask.cancel(true);
		}

		cacheRefreshTask = new Audio56076CacheRefreshTask();
		cacheRefreshTask.activity = this;
		cacheRefreshTask.execute();
	}

	/**
	 * Item ids are playlist positions, and group ids pick the action: 6 shows track info (the
	 * long-press menu), 11 and 12 download with or without autoplay, 13 cancels a download, 14
	 * plays, 16 pauses, 17 stops, 18 resets progress and 19 deletes the cached copy (the row
	 * menu). An unknown group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is a playlist position. An invalid one leaves trackAudioItem null, and most
		// groups then do nothing, though group 14 passes the id to playTrack anyway.
		int id = item.getItemId();
		AudioItem trackAudioItem = null;

		if (playlist != null && playlist.isValidIndex(id)) {
			trackAudioItem = playlist.getItem(id);
		}

		switch (item.getGroupId()) {
		case 6:
			if (trackAudioItem != null) {
				trackInfoItem = trackAudioItem;
				showDialog(GETTING_TRACK_INFO_DIALOG);
			}
			break;
		case 11:
		case 12:
			if (trackAudioItem != null && trackAudioItem.isDownloadable()) {
				// Group 11 asks for autoplay, which the cache receiver acts on once the track is
				// in the cache.
				boolean autoplay = item.getGroupId() == 11;

				// A bound cache is called directly. Otherwise an intent starts the cache service
				// with the same uri and flag.
				if (audioCacheService != null) {
					audioCacheService.downloadAudio(trackAudioItem.getUri(), false, autoplay);
				} else {
					Intent intent = new Intent(
							"com.synovan.alquran30juz.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI",
							trackAudioItem.getUri());
					intent.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", autoplay);
					startService(intent);
				}
			}
			break;
		case 13:
			if (trackAudioItem != null && audioCacheService != null) {
				audioCacheService.cancelDownload(trackAudioItem.getUri());
			}
			break;
		case 14:
			playTrack(id);
			break;
		case 16:
		case 17:
			// Pause and stop act only on the current track of the playlist the service is on.
			if (isPlayingPlaylist() && playlist.isCurrentTrack(id)) {
				audioService.refresh();
				audioService.setAutoplay(false);
				startService(new Intent(
						item.getGroupId() == 16 ? audioService.getPauseAction() :
							audioService.getStopAction(),
						null,
						this,
						audioService.getClass()));
			}
			break;
		case 18:
			if (trackAudioItem != null) {
				boolean progressCleared = false;

				// For the track that is playing, the service is also moved to position 0. The
				// stored progress is zeroed through the cache service when bound. The rows are
				// redrawn only if something was reset.
				if (isPlayingPlaylist() && playlist.isCurrentTrack(id)) {
					audioService.refresh();
					audioService.setAutoplay(false);
					audioService.seekTo(0);
					progressCleared = true;
				}

				if (audioCacheService != null) {
					audioCacheService.setProgress(trackAudioItem.getUri(), 0);
					progressCleared = true;
				}

				if (progressCleared) {
					((BaseAdapter)getListAdapter()).notifyDataSetChanged();
				}
			}
			break;
		case 19:
			if (trackAudioItem != null) {
				if (audioCacheService != null) {
					// As with downloads, a bound cache is called directly and an unbound one gets
					// a DELETE intent.
					audioCacheService.deleteAudio(trackAudioItem.getUri());
				} else {
					Intent intent = new Intent(
							"com.synovan.alquran30juz.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.synovan.alquran30juz.extra.FROM_URI",
							trackAudioItem.getUri());
					startService(intent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls are inflated into the stub before any control is looked up.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID lets the inflated controls keep the ids from their own layout.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);

			if (trackTitle != null) {
				trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
			}
		}

		// The music controls report their taps to onClick.
		for (int controlId : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next,
				R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
			View control = findViewById(controlId);

			if (control != null) {
				control.setOnClickListener(this);
			}
		}

		// The theme is looked up only once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getStyle(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.styleActionBar(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, getResources(),
					R.drawable.audio56076_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);

		if (frostingView != null) {
			// An ARGB colour with alpha 0x7F, so the background image shows through the frosting.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean isGettingTrackInfo = false;

		// Restores the track-info state, the title and the expandable flag from the last instance.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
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

			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		pendingSelectTrack = false;

		// A load or expansion already under way is not asked for again. The playlist stays null
		// until a manager broadcast delivers one.
		if (!Audio56076_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio56076_track_types, R.array.Audio56076_track_files);

			if (playlistExpandable) {
				// Max age 0 while track info was showing or being fetched. Otherwise one day.
				loadPlaylist(showingTrackInfo || isGettingTrackInfo ? 0 : 86400000L);
			} else {
				// Not expandable: the playlist is built at once from the resource arrays and shown
				// right away.
				playlist = new PlaylistBuilder(this).
					setId(PLAYLIST_PATH).
					setTracks(this, R.array.Audio56076_track_files,
							R.array.Audio56076_track_titles,
							R.array.Audio56076_track_descriptions,
							R.array.Audio56076_track_types).
					setSortMode(PlaylistSortMode.AUTOMATIC).
					setPlaylistMode(getPlaylistMode()).
					setRepeatMode(getRepeatMode()).
					setOwner(getClass().getName()).
					build();
				updateListView(lv);
			}
		} else if (savedInstanceState == null) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio56076_track_types, R.array.Audio56076_track_files);
		}

		// The volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);

		AppInitializer.onCreate(this);
	}

	/**
	 * The one long-press entry is track info, with the raw list position as its id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The position is that of the long-pressed row, and it becomes the item id that
		// onContextItemSelected reads.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		if (playlist != null && playlist.isValidIndex(info.position)) {
			menu.setHeaderTitle(playlist.getItem(info.position).getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case TRACK_INFO_DIALOG:
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new Audio56076DialogOkListener(this)).
				setOnCancelListener(new Audio56076DialogCancelListener(this)).
				create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to Audio56076CancelTaskListener.
			progressDialog.setOnCancelListener(new Audio56076CancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		// The loader is cancelled, the service dropped and the background's drawables cleared so
		// no reference to them stays here.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only positions of 0 or more are played.
		if (position >= 0) {
			playTrack(position);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Up is the only item this screen has.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saved on every pause, and restored by the next updateListView.
		saveListPosition();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			// The fields are filled on every show, so the dialog reflects the latest fetch. Empty
			// fields are hidden.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					titleTextView.setText(trackInfoTitle);
				} else {
					titleTextView.setText(getString(R.string.track_has_no_title));
				}

				showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text,
						trackInfoArtist);
				showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text,
						trackInfoAlbum);
				showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text,
						trackInfoYear);
				showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line,
						R.id.shoutcast_text, trackInfoShoutcast);

				// Only a shown description restores the scroll, and the runnable is posted so it
				// runs after layout.
				if (showTrackInfoField(R.id.description_heading, R.id.description_line,
						R.id.description_text, trackInfoDescription)) {
					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

					if (scrollView != null) {
						scrollView.post(new Audio56076ScrollRunnable(this, scrollView));
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			// The fetch starts each time the progress dialog is prepared, including after
			// recreation, when trackInfoItem comes from instance state.
			AudioItem trackAudioItem = trackInfoItem;

			if (trackAudioItem != null) {
				// Live streams use TextTrackInfoTask on the uri. Assets use AssetTrackInfoTask on
				// an opened descriptor. Everything else uses StreamTrackInfoAsyncTask on the uri.
				if (trackAudioItem.getStreamType().isLive()) {
					TextTrackInfoTask trackInfoTask = new TextTrackInfoTask(
							new Audio56076MetadataHandler(this, trackAudioItem));
					trackInfoLoader = trackInfoTask;
					trackInfoTask.execute(trackAudioItem.getUri());
				} else {
					Audio56076TrackInfoHandler trackInfoHandler = new Audio56076TrackInfoHandler(
							this, trackAudioItem);

					if (trackAudioItem.isAsset()) {
						AssetTrackInfoTask trackInfoTask = new AssetTrackInfoTask(trackInfoHandler);
						trackInfoLoader = trackInfoTask;

						try {
							String fileName = trackAudioItem.getUri();
							// A restored screen may still be loading its playlist: no folder then.
							String folder = playlist != null ? playlist.getAudioFolder() : null;

							// An asset path is prefixed with the playlist folder when one is set.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}

							trackInfoTask.execute(getAssets().openFd(fileName));
						} catch (IOException ex) {
							trackInfoLoader = null;
							trackInfoItem = null;
							handler.post(new Audio56076PlayTrackTask(this, trackAudioItem));
						}
					} else {
						StreamTrackInfoAsyncTask trackInfoTask =
								new StreamTrackInfoAsyncTask(trackInfoHandler);
						trackInfoLoader = trackInfoTask;
						trackInfoTask.execute(trackAudioItem.getUri());
					}
				}
			} else {
				// With no item, Audio56076TrackInfoErrorTask is posted.
				handler.post(new Audio56076TrackInfoErrorTask(this));
			}
		}
	}

	/**
	 * Shows the heading, divider and text of one track info field when it has text, and hides all
	 * three otherwise. Returns whether it is shown.
	 */
	private boolean showTrackInfoField(int headingId, int lineId, int textId, String text) {
		// Null and empty text are both treated as absent.
		boolean shown = text != null && text.length() > 0;
		int visibility = shown ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView)trackInfoView.findViewById(textId);
		textView.setVisibility(visibility);

		if (shown) {
			textView.setText(text);
		}

		return shown;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is refreshed. EXPANDED expands again, SAVED loads with a
		// one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio56076_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The item is written only while set, so its absence on restore means no fetch was under
		// way.
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}

		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

		// The scroll is captured only while the info dialog is showing with its view.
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
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds both services once and registers the three receivers. onStop undoes both, so
	 * broadcasts reach the activity only between onStart and onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// The playback service is bound at most once per start.
		if (!isServiceBound && !isBindingRequested) {
			isBindingRequested = true;
			Intent intent = new Intent(
				"com.synovan.alquran30juz.audio.action.START",
				null,
				this,
				AudioService.class);
			intent.putExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			// The cache service is bound on an intent with its START action.
			bindService(new Intent("com.synovan.alquran30juz.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if the field is null. onStop nulls them, so a later
		// start registers them again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.synovan.alquran30juz.broadcast.STATE_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.POSITION_CHANGED");
			filter.addAction("com.synovan.alquran30juz.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, filter);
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
			cacheServiceReceiver = new AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, filter);
		}

		// Brings the bar and buttons up to date even before the connection callback arrives.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is not saved while the manager is already saving or expanding, so requests
		// do not overlap.
		if (playlistExpandable && !Audio56076_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinding while only a request is pending is also covered, since bindService was called.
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

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		// Clearing the cached views makes the next use look them up again.
		trackTitleView = null;
		seekBar = null;
		ActivityLifecycleHelper.onStop(this);
	}
}
