/*
 * Serves playlist requests on the IntentService worker thread: LOAD reads a playlist file and
 * keeps it only if it is recent enough, EXPAND feeds the current playlist and four string-array
 * resources to a PlaylistExpander, and SAVE writes the current playlist out. All three share one
 * static playlist that screens also reach through getPlaylist and setPlaylist. Progress and
 * results go to shared preferences via setStatus, so the static is* queries can read them from any
 * context, and each outcome goes out as a broadcast. A CANCEL intent is handled on the main thread
 * in onStartCommand, and the worker sees it through volatile fields.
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
public class Audio56076_PlaylistManager extends IntentService {

  /**
   * Static so every screen and every service instance in the process share one playlist; it
   * changes only through setPlaylist or a successful LOAD or EXPAND.
   */
  private static Playlist playlist;
  /**
   * Volatile because the main thread reads and cancels these in onStartCommand and onDestroy while
   * the worker thread creates them in onHandleIntent.
   */
  private volatile PlaylistFile playlistFile;
  private volatile PlaylistExpander expander;
  /**
   * Never reset after CANCEL, so any later LOAD or EXPAND handled by this same instance is
   * reported as cancelled.
   */
  private volatile boolean cancelled;

  /**
   * Mirrors the persisted status for this instance; broadcastError and the PLAYLIST_NOT_LOADED
   * broadcast send it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audio56076_PlaylistManager() {
    super("Audio56076_PlaylistManager");
  }

  static Playlist getPlaylist() {
    return playlist;
  }

  /**
   * Returns a playlist only when the file loads without failing or being cancelled and its age
   * fits maxAge; every other outcome returns null and leaves the reason in status as NOT_FOUND,
   * STALE or ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    long modifiedTimeMillis;
    long currentTimeMillis;
    long ageMillisecs;

    Playlist playlist = null;
    playlistFile = new PlaylistFile();
    if (playlistFile != null) {
      try {
        // Read before loading, so the time spent reading does not count toward the file's age.
        currentTimeMillis = System.currentTimeMillis();
        playlistFile.load(this, filename);
        if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
          modifiedTimeMillis = playlistFile.timestamp;
          ageMillisecs = currentTimeMillis - modifiedTimeMillis;
          // Zero or negative maxAge accepts any age. With maxAge 86400000, a file written 2 hours
          // earlier has age 7200000 and is FRESH; one stamped 1000 ms in the future has age -1000
          // and is STALE.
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
   * Reads the persisted copy rather than the instance field, so callers need no service instance;
   * UNKNOWN is returned until a status has been stored.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(
        "com.synovan.alquran30juz.Audio56076.PlaylistManager", MODE_PRIVATE);
    if (statusPrefs != null) {
      if (statusPrefs.contains("STATUS")) {
        result = PlaylistStatus.valueOf(
            statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return result;
  }

  /**
   * Fills the shared playlist that EXPAND and SAVE read.
   */
  static void setPlaylist(Playlist playlist) {
    Audio56076_PlaylistManager.playlist = playlist;
  }

  /**
   * Needs a non-null playlist and a non-empty filename; otherwise, or when writing throws
   * IOException, it reports ERROR_SAVING with an ERROR broadcast.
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
              "com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_SAVED");
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(intent);
          // Skips the error reporting below once the save succeeded.
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Order matters: broadcastError puts the current status into its intent, so the status is set
    // first.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Keeps field and preferences in step; commit is synchronous, so a status query after this call
   * returns the new value.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences statusPrefs =
        getSharedPreferences("com.synovan.alquran30juz.Audio56076.PlaylistManager",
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
   * FILENAME and PLAYLIST_ID are attached only when non-null, so an ERROR broadcast may carry
   * either, both or neither.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(
        "com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.ERROR");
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
   * Each reads the persisted status, so the result reflects the latest setStatus from any instance
   * of this class.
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

      if ("com.synovan.alquran30juz.Audio56076.PlaylistManager.action.LOAD"
          .equals(action)) {
        // Set first, so status queries report LOADING even if the filename then turns out empty.
        setStatus(PlaylistStatus.LOADING);
        final String filename =
            intent.getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME");
        // One day in milliseconds when the extra is missing; zero or less disables the age check
        // in loadPlaylist.
        long maxAge = intent.getLongExtra(
            "com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS",
            86400000L);
        Playlist playlist = null;
        if (filename != null && !"".equals(filename)) {
          playlist = loadPlaylist(filename, maxAge);
          // Tested before the result, so a cancel wins over a loaded playlist and the shared field
          // is left unchanged; an expander cancelled during an earlier EXPAND of this instance
          // also triggers it.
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
                  "com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Only a fresh file replaces the shared playlist, and status stays FRESH.
              Audio56076_PlaylistManager.playlist = playlist;
              broadcast.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                  filename);
              sendBroadcast(broadcast);
            }
          } else {
            Intent broadcast = new Intent();
            broadcast.setAction(
                "com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Holds whatever loadPlaylist set: STALE, NOT_FOUND or ERROR_LOADING.
            broadcast.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.STATUS",
                status.name());
            broadcast.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME",
                filename);
            sendBroadcast(broadcast);
          }
        } else {
          // Reached for a null or empty filename, before any file is touched.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }

      } else if ("com.synovan.alquran30juz.Audio56076.PlaylistManager.action.EXPAND"
          .equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // A null shared playlist skips expansion entirely and is reported by the outer else with
        // no filename or id.
        Playlist inputPlaylist = playlist;
        if (inputPlaylist != null) {
          String playlistId = inputPlaylist.getId();
          // Absent extras give id 0, whose lookup in getStringArray throws
          // Resources.NotFoundException and ends as ERROR_EXPANDING.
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
          // Only an empty filename disables saving; with a null filename and the flag set,
          // savePlaylist reports ERROR_SAVING.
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
                  // Tracks, title, current index and description of the input are passed first,
                  // then the four resource arrays, before expand() builds the result.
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
          // A cancel that arrives during expand() is reported as CANCELLED_EXPANDING even if a
          // playlist came back.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (outputPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (outputPlaylist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction
              ("com.synovan.alquran30juz.Audio56076.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Assigned before the broadcast, so a receiver calling getPlaylist already gets the
              // expanded playlist.
              Audio56076_PlaylistManager.playlist = outputPlaylist;
              broadcast.putExtra("com.synovan.alquran30juz.PlaylistManager.extra.PLAYLIST_ID",
                  outputPlaylist.getId());
              sendBroadcast(broadcast);
            }
            // The save follows the EXPANDED broadcast, so status moves on to SAVING, then SAVED or
            // ERROR_SAVING.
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

      } else if ("com.synovan.alquran30juz.Audio56076.PlaylistManager.action.SAVE"
          .equals(action)) {
        // Saves the shared playlist as it stands; a null playlist or empty filename turns SAVING
        // straight into ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String filename =
            intent.getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);

      } else if ("com.synovan.alquran30juz.Audio56076.PlaylistManager.action.CANCEL"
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
      if ("com.synovan.alquran30juz.Audio56076.PlaylistManager.action.CANCEL"
          .equals(action)) {
        // Runs on the main thread, possibly while the worker is busy, so these volatile writes are
        // what a running job can observe.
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
    // The superclass still queues this intent, and onHandleIntent ignores CANCEL.
    return super.onStartCommand(intent, flags, startId);
  }

}
