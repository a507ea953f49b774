/*
 * Runs playlist jobs on the IntentService worker thread: LOAD reads a playlist file, EXPAND builds
 * a new playlist from the current one plus four string-array resources, and SAVE writes the
 * current playlist to a file. The result lives in a static field that screens read and write
 * through getPlaylist and setPlaylist, so EXPAND and SAVE act on whatever LOAD, an earlier EXPAND
 * or a screen last put there. Each step records a PlaylistStatus in shared preferences, where the
 * static status queries read it. Each outcome is announced by a broadcast. CANCEL is caught in
 * onStartCommand on the main thread and reaches the worker through volatile fields.
 */
package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The PlaylistManager allows multiple screens to access the playlist. A LOAD request reads the
 * playlist from disk, possibly overwriting the contents in memory.
 *
 * The PlaylistManager can be toggled to save the playlist to disk after expansion. When enabled,
 * the filename should be valid.
 *
 * The PlaylistManager maintains its own status using Shared Preferences.
 */
public class Audio56075_PlaylistManager extends IntentService {

  /**
   * Static, so it outlives each short-lived service instance and is shared across the process;
   * only setPlaylist and a successful LOAD or EXPAND replace it.
   */
  private static Playlist playlist;
  /**
   * Volatile because onStartCommand and onDestroy touch these on the main thread while
   * onHandleIntent runs on the worker thread; each new job replaces the previous object.
   */
  private volatile PlaylistFile playlistFile;
  private volatile PlaylistExpander expander;
  /**
   * Once set by CANCEL it stays true for this instance, so a later LOAD or EXPAND handled by the
   * same instance reports cancellation.
   */
  private volatile boolean cancelled;

  /**
   * In-memory copy of the last status this instance set; broadcastError sends this value, while
   * other components read the persisted copy through getStatus.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audio56075_PlaylistManager() {
    super("Audio56075_PlaylistManager");
  }

  static Playlist getPlaylist() {
    return playlist;
  }

  /**
   * Returns the playlist only when the file loaded and is fresh enough, otherwise null. A maxAge
   * of zero or less disables the age test. With 86400000 ms, a file modified 25 hours ago has an
   * age of 90000000 ms and is STALE. A modification time in the future gives a negative age and is
   * also STALE. A failed file is ERROR_LOADING; a cancelled one leaves the status as the caller set it.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    long modifiedTimeMillis;
    long currentTimeMillis;
    long ageMillisecs;

    Playlist playlist = null;
    playlistFile = new PlaylistFile();
    if (playlistFile != null) {
      try {
        // Taken before the load, so the age is measured from the start of the request, not from
        // when reading finished.
        currentTimeMillis = System.currentTimeMillis();
        playlistFile.load(this, filename);
        if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
          modifiedTimeMillis = playlistFile.timestamp;
          ageMillisecs = currentTimeMillis - modifiedTimeMillis;
          if (maxAge <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAge)) {
            playlist = playlistFile.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (playlistFile.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Reads the persisted status rather than the instance field, so it works from any context
   * without a service instance; returns UNKNOWN until something has been stored.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(
        "com.synovan.alquran30juz.Audio56075.PlaylistManager", MODE_PRIVATE);
    if (statusPrefs != null) {
      if (statusPrefs.contains("STATUS")) {
        result = PlaylistStatus.valueOf(
            statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return result;
  }

  /**
   * Lets a screen place a playlist before sending EXPAND or SAVE, which both read this field.
   */
  static void setPlaylist(Playlist playlist) {
    Audio56075_PlaylistManager.playlist = playlist;
  }

  /**
   * Succeeds only with a non-null playlist and a non-empty filename; any other input, or an
   * IOException while writing, falls through to ERROR_SAVING and an ERROR broadcast carrying the
   * filename when it is non-null.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null) {
      if (filename != null && !"".equals(filename)) {
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new PlaylistFile(playlist);
        if (playlistFile == null) {
          return;
        }
        try {
          playlistFile.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          Intent intent = new Intent();
          intent.setAction(
              "com.synovan.alquran30juz.Audio56075.PlaylistManager.broadcast.PLAYLIST_SAVED");
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(intent);
          // Returning here keeps the success path from reaching the error reporting below.
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // setStatus must run before broadcastError, which copies the current status into the
    // broadcast.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Updates the field and the preferences together; commit writes synchronously, so a status query
   * made after this returns sees the new value.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences statusPrefs =
        getSharedPreferences("com.synovan.alquran30juz.Audio56075.PlaylistManager",
            MODE_PRIVATE);
    if (statusPrefs != null) {
      SharedPreferences.Editor statusEditor = statusPrefs.edit();
      if (statusEditor != null) {
        statusEditor.putString("STATUS", status.name());
        statusEditor.commit();
      }
    }
  }

  /**
   * Sends the generic ERROR broadcast; the FILENAME and PLAYLIST_ID extras are added only when
   * non-null, so receivers must allow for either being absent.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(
        "com.synovan.alquran30juz.Audio56075.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.PLAYLIST_ID",
          playlistId);
    }
    sendBroadcast(intent);
  }


  /**
   * These compare the persisted status, so the answer reflects the last setStatus of any instance
   * of this class, even one already destroyed.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Runs as soon as the Service is created.
   */
  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Runs just before the Service is destroyed.
   *
   * <ul>
   * <li>Cancel any pending operations (loading, or expanding).
   * <ul/>
   */
  @Override
  public void onDestroy() {
    if (status != PlaylistStatus.SAVING // Let it finish
        && playlistFile != null
        && (playlistFile.isPending() || playlistFile.isRunning()) // Only if not already finished
    ) {
      playlistFile.state = JobState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();

      if ("com.synovan.alquran30juz.Audio56075.PlaylistManager.action.LOAD"
          .equals(action)) {
        // Set before the extras are read, so status queries report LOADING for the whole request,
        // including the empty-filename error path.
        setStatus(PlaylistStatus.LOADING);
        final String filename =
            intent.getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME");
        // Defaults to 86400000 ms, one day; zero or less makes loadPlaylist skip the age test.
        long maxAge = intent.getLongExtra(
            "com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS",
            86400000L);
        Playlist playlist = null;
        if (filename != null && !"".equals(filename)) {
          playlist = loadPlaylist(filename, maxAge);
          // Cancellation is checked before the result, so a cancelled request reports
          // CANCELLED_LOADING even if loadPlaylist returned a playlist, and the shared field keeps
          // its old value. An expander left cancelled by an earlier EXPAND of this instance also
          // counts.
          if (cancelled
              || (playlistFile != null && playlistFile.isCancelled())
              || (expander != null && expander.isCancelled())
          ) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction(
                  "com.synovan.alquran30juz.Audio56075.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Only a fresh load replaces the shared playlist; a stale, missing or failed file
              // leaves the old one in memory and sends PLAYLIST_NOT_LOADED instead.
              Audio56075_PlaylistManager.playlist = playlist;
              broadcast.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                  filename);
              sendBroadcast(broadcast);
            }
          } else {
            Intent broadcast = new Intent();
            broadcast.setAction(
                "com.synovan.alquran30juz.Audio56075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
            broadcast.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.STATUS",
                status.name());
            broadcast.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                filename);
            sendBroadcast(broadcast);
          }
        } else {
          // A null or empty filename never reaches loadPlaylist.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }

      } else if ("com.synovan.alquran30juz.Audio56075.PlaylistManager.action.EXPAND"
          .equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Works from the shared playlist, so a LOAD, an earlier EXPAND or setPlaylist must have
        // filled it first; otherwise the outer else reports ERROR_EXPANDING with no ids.
        Playlist inputPlaylist = playlist;
        if (inputPlaylist != null) {
          String playlistId = inputPlaylist.getId();
          // Each id defaults to 0 when its extra is absent; getStringArray then throws
          // Resources.NotFoundException, which the catch below turns into ERROR_EXPANDING.
          int filesResId =
              intent.getIntExtra(
                  "com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId =
              intent.getIntExtra(
                  "com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId =
              intent.getIntExtra(
                  "com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId =
              intent.getIntExtra(
                  "com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename =
              intent.getStringExtra(
                  "com.synovan.alquran30juz.PlaylistManager.extra.FILENAME");
          boolean updatePlaylistFile = false;
          // An empty filename turns saving off; a null filename passes this test, so with the flag
          // set savePlaylist gets null and reports ERROR_SAVING.
          if (!"".equals(filename)) {
            updatePlaylistFile = intent.getBooleanExtra(
                "com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          }
          Playlist outputPlaylist = null;
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, inputPlaylist.getId());
            return; // reported once; the result checks below are for an expansion that ran
          } else if (inputPlaylist != null) {
            Resources resources = getResources();
            if (resources != null) {
              expander = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getTitle());
              if (expander != null) {
                try {
                  String[] files = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descriptions = resources.getStringArray(descriptionsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);
                  // The input playlist's tracks, title, current index and description go to the
                  // expander first, then the four resource arrays, and expand() returns the new
                  // playlist.
                  outputPlaylist = expander
                      .withTracks(inputPlaylist.getTracks())
                      .withTitle(inputPlaylist.getTitle())
                      .setCurrentTrackIndex(inputPlaylist.getCurrentIndex())
                      .withDescription(inputPlaylist.getDescription())
                      .withTracks(files, titles, descriptions,
                          trackTypes)
                      .expand();
                } catch (Resources.NotFoundException e) { // an id missing from the intent
                  outputPlaylist = null;
                }
              }
            }
          }
          // Checked before the result, so a CANCEL that lands during expand() reports
          // CANCELLED_EXPANDING rather than EXPANDED.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (outputPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (outputPlaylist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction
              ("com.synovan.alquran30juz.Audio56075.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The shared field is replaced before the broadcast is sent, so a receiver calling
              // getPlaylist sees the expanded playlist.
              Audio56075_PlaylistManager.playlist = outputPlaylist;
              broadcast.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.PLAYLIST_ID",
                  outputPlaylist.getId());
              sendBroadcast(broadcast);
            }
            // Saving runs after the EXPANDED broadcast and moves status on to SAVING, then SAVED
            // or ERROR_SAVING.
            if (updatePlaylistFile) {
              savePlaylist(outputPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }

      } else if ("com.synovan.alquran30juz.Audio56075.PlaylistManager.action.SAVE"
          .equals(action)) {
        // Saves whatever the shared field holds; if that is null or the filename is empty, status
        // goes from SAVING straight to ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String filename =
            intent.getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);

      } else if ("com.synovan.alquran30juz.Audio56075.PlaylistManager.action.CANCEL"
          .equals(action)) {
        /* Handled in onStartCommand */
      }
    }
  }

  /**
   * Will be called before onHandleIntent() and will be used to process CANCEL intents.
   *
   * @param intent  The Intent supplied to startService
   * @param flags   Additional data about this request.
   * @param startId A unique integer representing this specific request to start.
   * @return The start mode returned by the superclass.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.synovan.alquran30juz.Audio56075.PlaylistManager.action.CANCEL"
          .equals(action)) {
        // Runs on the main thread while the worker may be inside an earlier intent, so these
        // volatile writes are how a running load or expansion learns of the cancel.
        cancelled = true;
        if (playlistFile != null) {
          playlistFile.state = JobState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // The intent still goes to the superclass, which queues it for onHandleIntent, where CANCEL is
    // ignored.
    return super.onStartCommand(intent, flags, startId);
  }

}
