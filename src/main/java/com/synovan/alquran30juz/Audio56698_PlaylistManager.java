/*
 * Runs as an IntentService that loads, expands and saves a playlist on its worker thread. Each
 * stage is recorded as a status in private SharedPreferences, and each outcome is sent as a
 * broadcast. LOAD reads a file through PlaylistFile and, when it is fresh, makes it the static
 * current playlist. EXPAND builds a new playlist from the current one plus four string-array
 * resources, and can save it afterwards. SAVE writes the current playlist. CANCEL is handled in
 * onStartCommand on the main thread so it can reach the running job, which is why the job fields
 * are volatile.
 */
package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio56698_PlaylistManager extends IntentService {
	/**
	 * Set only by a CANCEL intent and never reset, so once it is set, later LOAD and EXPAND
	 * intents in this service instance also end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives this service instance; LOAD and EXPAND replace it, and SAVE
	 * and EXPAND read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the most recent load or save job so that onStartCommand and onDestroy can cancel it
	 * from another thread.
	 */
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;
	/**
	 * Mirrored to SharedPreferences by setStatus; broadcastError reads this field, so the status
	 * must be set before any error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio56698_PlaylistManager() {
		super("Audio56698_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. A cancelled
	 * read leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
		Playlist playlist = null;
		storage = new PlaylistFile();
		if (storage != null) {
			try {
				// The time is taken before the read, so the age is measured from when loading
				// started.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					// For example, with the default one-day limit of 86400000 and a file stamped
					// 25 hours ago, age is 90000000, which is over the limit, so the result is
					// STALE and null. A max age of zero or less skips the check.
					long age = now - storage.timestamp;
					// A positive max age rejects files that are too old or dated in the future
					if ((maxAgeInMilliseconds > 0) && ((age < 0) || (age > maxAgeInMilliseconds))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the last status stored by any instance, or UNKNOWN if none was stored yet; stored
	 * names come from setStatus, so valueOf finds a matching constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
				"com.synovan.alquran30juz.Audio56698.PlaylistManager",
				MODE_PRIVATE);
		if ((sharedPreferences != null) && sharedPreferences.contains("STATUS"))
			result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio56698_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A null playlist, or a null or empty filename, goes straight to the ERROR_SAVING path below.
	 * An IOException also falls through to it, while success returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFile(playlist);
			if (storage == null) {
				return;
			}
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so the stored status is in place before the caller sends its
	 * broadcast.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.synovan.alquran30juz.Audio56698.PlaylistManager",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				"com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
				filename);
		sendBroadcast(intent);
	}

	/**
	 * The filename and playlist id extras are added only when non-null, so receivers must allow
	 * for their absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				"com.synovan.alquran30juz.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null)
			intent.putExtra(
					"com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
					filename);
		if (playlistId != null)
			intent.putExtra(
					"com.synovan.alquran30juz.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		sendBroadcast(intent);
	}

	/**
	 * These helpers compare only the latest persisted status, so they work from any ContextWrapper
	 * without a running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A job is left alone while SAVING so that a write in progress is not cut short; otherwise a
	 * pending or running load and any active expansion are cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if ((storage != null) && (storage.isPending() || storage.isRunning()))
				storage.state = JobState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Resources resources;
		Playlist playlist = null;
		String filename = null;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// The default max age is CACHE_DURATION_MILLISECS, one day.
				long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, CACHE_DURATION_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeInMilliseconds);
					// Cancellation is checked after the load returns and wins over any result. The
					// expander test covers an earlier EXPAND in the same instance.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// The status extra carries the reason set by loadPlaylist, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
						return;
					} else {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast so that receivers
							// calling getCurrentPlaylist see the new one.
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
							return;
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion needs a current playlist from an earlier LOAD or from
				// setCurrentPlaylist.
				Playlist source = getCurrentPlaylist();
				if (source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String sourceId = source.getId();
					int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent
							.getStringExtra(EXTRA_FILENAME);
					boolean resave = false;
					// A null filename passes this test; if the flag is set, savePlaylist then
					// rejects the null and reports ERROR_SAVING.
					if (!"".equals(filename))
						resave = intent
								.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return; // reported once; the result checks below are for an expansion that ran
					} else if (source == null) {
						playlist = null;
					} else if ((resources = getResources()) == null) {
						playlist = null;
					} else {
						// The expander is stored in the field before expand runs, so a CANCEL
						// arriving during the expansion can reach it.
						expander = new PlaylistExpander(source.getId(),
								source.getTitle());
						if (expander == null)
							playlist = null;
						else {
							try {
								String[] filesArray = resources
										.getStringArray(filesResId);
								String[] titlesArray = resources
										.getStringArray(titlesResId);
								String[] descriptionsArray = resources
										.getStringArray(descriptionsResId);
								String[] trackTypesArray = resources
										.getStringArray(trackTypesResId);
								playlist = expander.withTitle(source.getTitle())
										.withDescription(source.getDescription())
										.withCategory(source.getCategory())
										.withLanguage(source.getLanguage())
										.withTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
										.expand();
							} catch (Resources.NotFoundException e) { // an id missing from the intent
								playlist = null;
							}
						}
					}
					// Cancellation outranks a null result, so a cancelled expansion reports
					// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourceId);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourceId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
						}
						// The status moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
						// The expanded broadcast is sent before the save starts.
						if (resave)
							savePlaylist(playlist, filename);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again only when its arguments are valid; otherwise the
				// status moves on to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				filename = intent
						.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			}
		}
	}

	/**
	 * This runs on the main thread before the intent is queued, so CANCEL acts on the job in
	 * progress at once. The intent is still passed to super and queued, where onHandleIntent
	 * matches no action and ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null)
					storage.state = JobState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * One day: 24 × 60 × 60 × 1000 = 86400000 milliseconds.
	 */
	private static final long CACHE_DURATION_MILLISECS = 86400000L;
	
	private static final String ACTION_LOAD = "com.synovan.alquran30juz.Audio56698.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.synovan.alquran30juz.Audio56698.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.synovan.alquran30juz.Audio56698.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.synovan.alquran30juz.Audio56698.PlaylistManager.action.CANCEL";

	/**
	 * Extra keys use a prefix without the Audio56698 segment, unlike the actions and broadcasts.
	 * broadcastPlaylistSaved and broadcastError spell out the same literal strings, so a change
	 * here must be made there too.
	 */
	private static final String EXTRA_FILENAME = "com.synovan.alquran30juz.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "com.synovan.alquran30juz.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.synovan.alquran30juz.PlaylistManager.extra.PLAYLIST_ID";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
}
