package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>An {@link IntentService} subclass for handling requests to load, expand and
 * save a playlist in the background.</p>
 * <p>Progress and completion will be broadcast by the service.</p>
 * @see IntentService
 */
public class Audio56072_PlaylistManager extends IntentService {

  // Current playlist
  private static com.synovan.alquran30juz.Playlist currentPlaylist = null;
  // Most recent status
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Gets the current playlist. Will only be in-memory for the lifetime of the app. If
   * a playlist object hasn't been set previously it will be null.
   * @return the current playlist or null
   */
  static com.synovan.alquran30juz.Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  // Can be set to cancel current operation
  private volatile boolean cancelled;
  // File store used to load and save the playlist
  private volatile PlaylistFile fileStore;
  // Expander can be set to expand playlist
  private volatile PlaylistExpander expander;

  /**
   * The name passed to super is the name IntentService gives the worker thread that runs
   * onHandleIntent.
   */
  public Audio56072_PlaylistManager() {
    super("Audio56072_PlaylistManager");
  }

  /**
   * Broadcast intents are sent containing the following extras:
   * <pre>
   * EXTRA_STATUS - one of the enum strings in com.synovan.alquran30juz.PlaylistStatus
   * EXTRA_FILENAME - the file
   * EXTRA_PLAYLIST_ID - the id of the new/current playlist
   * </pre>
   * Default expiry period for re-loading the playlist from a file is 1 day.
   * Stale playlists will not be re-loaded.
   * @see com.synovan.alquran30juz.PlaylistStatus
   */
  @Override protected void onHandleIntent(Intent workIntent) {
    // This runs on the single worker thread, one queued intent at a time, so load, expand and save
    // never overlap within this service. A cancel intent is queued as well but does nothing here,
    // because onStartCommand has already acted on it.
    if (workIntent != null) {
      final String action = workIntent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(com.synovan.alquran30juz.PlaylistStatus.LOADING);
        final String fileName = workIntent.getStringExtra(EXTRA_FILENAME);  // the default file
        // 86400000L is 24 h × 60 min × 60 s × 1000 ms, which is one day. A value of zero or less
        // turns off the age check in loadPlaylist.
        final long maxAgeMillis =   // stored playlist re-loading expiry period in millisecs (one day by default)
                workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if (fileName != null && !"".equals(fileName)) {
          // Handle loading of the playlist
          final Playlist playlist = loadPlaylist(fileName, maxAgeMillis); // the playlist
          // Cancellation is checked before the result. A playlist that finished loading just
          // before a cancel is discarded, and currentPlaylist keeps its previous value.
          if (!cancelled && (fileStore == null || !fileStore.isCancelled()) &&
                  (expander == null || !expander.isCancelled())) {
            if (playlist != null) {
              final Intent successIntent = new Intent();
              successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              successIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // currentPlaylist is static, so the loaded playlist outlives this service instance
              // and lasts for the life of the process.
              currentPlaylist = playlist; // set as current playlist
              successIntent.putExtra(EXTRA_FILENAME, fileName);
              sendBroadcast(successIntent);
            }
            else {
              // Unable or unnecessary to load playlist for some reason
              final Intent failureIntent = new Intent();
              failureIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // This carries whatever loadPlaylist last set: STALE, NOT_FOUND or ERROR_LOADING.
              failureIntent.putExtra(EXTRA_STATUS, status.name()); // notify status
              failureIntent.putExtra(EXTRA_FILENAME, fileName);
              sendBroadcast(failureIntent);
            }
          }
          else {  // was cancelled before loading was complete
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null); // notify error loading
          }
        }
        else {  // no file to load the playlist from
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null); // notify error loading
        }
      }
      else if (ACTION_EXPAND.equals(action)) { // also applies save
        setStatus(com.synovan.alquran30juz.PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        String playlistId; // the playlist node
        String fileName;   // the file to save playlist to if autoSave is true
        int filesResId, titlesResId, descsResId, trackTypesResId;  // string array ids
        boolean autoSave = false;  // true = save the expanded playlist immediately
        if (playlist != null) { // playlist exists to expand
          playlistId = playlist.getId();  // id of the playlist node
          // Each of the four ids defaults to 0 when absent. getStringArray throws
          // Resources.NotFoundException for 0 or for any id that is not a string array, which
          // ends the expansion as ERROR_EXPANDING.
          filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          descsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          fileName = workIntent.getStringExtra(EXTRA_FILENAME);
          // A null filename still passes this test. savePlaylist then rejects it and reports
          // ERROR_SAVING after the expansion has already succeeded.
          if (!"".equals(fileName) && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
            autoSave = true;  // set to save after expanding
          }
          Playlist expanded; // playlist with expansion
          // A cancel that arrived before this intent was handled skips the expander entirely.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return; // reported once; the result checks below are for an expansion that ran
          }
          else if (playlist != null) {
            Resources resources = this.getResources();
            if (resources != null) {
              // The expander is kept in a field so onStartCommand and onDestroy can cancel it from
              // the main thread while expand() runs here.
              expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
              if (expander != null) {
                try {
                  String[] files = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descs = resources.getStringArray(descsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);
                  expanded = expander.withDescription(playlist.getDescription()).
                          withAuthor(playlist.getAuthor()).
                          withCategory(playlist.getCategory()).
                          withArtwork(playlist.getArtwork()).
                          withTracks(files, titles, descs, trackTypes).
                          expand();
                }
                catch (Resources.NotFoundException e) { // an id missing from the intent
                  expanded = null;
                }
              }
              else {
                expanded = null;
              }
            }
            else {
              expanded = null;
            }
          }
          else {
            expanded = null;
          }
          // This is checked before the result, so a cancel during expand() wins over a finished
          // expansion and currentPlaylist is left unchanged.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (expanded != null) { // playlist has been expanded
            setStatus(PlaylistStatus.EXPANDED);
            final Intent successIntent = new Intent();
            successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The EXPANDED broadcast goes out before saving. Receivers learn of the expansion even
            // if the save then fails, and the save reports its own outcome.
            currentPlaylist = expanded; // update current playlist with expansion
            successIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
            sendBroadcast(successIntent);
            if (autoSave) {
              savePlaylist(expanded, fileName);
            }
          }
          else {  // unable to expand
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else {  // no playlist exists to expand
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        setStatus(com.synovan.alquran30juz.PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, workIntent.getStringExtra(EXTRA_FILENAME));
      }
      else if (com.synovan.alquran30juz.Audio56072_PlaylistManager.ACTION_CANCEL.equals(action)) {
        // Don't bother with this directly - onStartCommand does it.
      }
    }
  }

  /**
   * This runs on the main thread before the intent is queued, which lets a cancel reach a job in
   * progress instead of waiting behind it. The fields it changes are volatile so the worker thread
   * sees the change.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) { // stop whatever is running
        cancelled = true; // straight cancellation
        if (fileStore != null) {
          fileStore.state = JobState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // The cancel intent is still passed to super and queued, where onHandleIntent ignores it.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override public void onCreate() {
    super.onCreate();
  }

  /**
   * A running save is not cancelled here; only a pending or running load or expansion is
   * interrupted.
   */
  @Override public void onDestroy() {
    // Stop everything
    if (status != com.synovan.alquran30juz.PlaylistStatus.SAVING && fileStore != null &&
            (fileStore.isPending() || fileStore.isRunning())) {
      fileStore.state = JobState.CANCELLED; // interrupt loading
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Loads the specified playlist file.
   * Enforces a validity period for the playlist file. If this period has elapsed
   * the playlist will be considered to have become stale.
   * @param fileName the file to load the playlist from
   * @param maxAgeMillis the maximum age of the stored playlist file
   * @return the playlist loaded from the file or null if it couldn't be loaded
   */
  private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
    com.synovan.alquran30juz.Playlist playlist = null;
    fileStore = new PlaylistFile(); // blank file store (in preparation for loading)
    if (fileStore != null) {
      try {
        // now is read before loading, so time spent reading the file does not count toward its
        // age.
        final long now = System.currentTimeMillis();
        fileStore.load(this, fileName); // loads everything
        // This returns null. onHandleIntent then reports CANCELLED_LOADING, or the
        // ERROR_LOADING set here for a file that could not be read.
        if (fileStore.isFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        if (fileStore.isCancelled() || fileStore.isFailed())
          return playlist;
        long delta = (now - fileStore.timestamp);  // age of playlist file
        // Example: with the one-day default, a timestamp one hour before now gives delta 3600000,
        // which is fresh. A timestamp later than now gives a negative delta and counts as stale,
        // as does any age above the limit.
        if (maxAgeMillis > 0 && (delta < 0 || delta > maxAgeMillis)) {
          setStatus(PlaylistStatus.STALE);
        }
        else {  // fresh enough to use
          playlist = fileStore.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
      }
      catch (FileNotFoundException e) {
        // Failed to load playlist from the default file
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        // Failed to load the playlist from the file
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Gets the status of the manager based on the last call it received.
   * @param contextWrapper context for accessing shared preferences data
   * @return the status persisted by the manager
   */
  static com.synovan.alquran30juz.PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    // Returns UNKNOWN when no status has been stored yet.
    com.synovan.alquran30juz.PlaylistStatus status = com.synovan.alquran30juz.PlaylistStatus.UNKNOWN;

    SharedPreferences sharedPreferences =
            contextWrapper.getSharedPreferences(com.synovan.alquran30juz.Audio56072_PlaylistManager.PREFERENCES_NAME, Context.MODE_PRIVATE);

    if (sharedPreferences != null && sharedPreferences.contains(com.synovan.alquran30juz.Audio56072_PlaylistManager.PREFERENCE_STATUS)) {
      String statusString =
              sharedPreferences.getString(com.synovan.alquran30juz.Audio56072_PlaylistManager.PREFERENCE_STATUS, com.synovan.alquran30juz.PlaylistStatus.UNKNOWN.name());
      // valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus name;
      // setStatus only ever writes name() values.
      status = com.synovan.alquran30juz.PlaylistStatus.valueOf(statusString);
    }

    return status;
  }

  /**
   * Allows the current playlist object to be set.
   * @param playlist the playlist to make future calls on
   */
  static void setCurrentPlaylist(Playlist playlist) {
    // This is not tied to any service instance. The next successful load or expansion replaces it.
    Audio56072_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * Saves the specified playlist.
   * @param playlist the playlist to save
   * @param fileName the file to save it to
   */
  private void savePlaylist(final Playlist playlist, final String fileName) {
    // A null playlist, or a null or empty filename, goes straight to ERROR_SAVING.
    if (playlist != null && fileName != null && !"".equals(fileName)) {
      setStatus(PlaylistStatus.SAVING);
      fileStore = new PlaylistFile(playlist);  // store the playlist to be saved
      try {
        if (fileStore == null)
          return;
        fileStore.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        // Notify of success
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null); // notify error saving
  }

  /**
   * Sets the status of the manager both locally and in shared preferences so
   * it will survive activity death or anything that might wipe out our object.
   * @param status the status at the point this method is called
   */
  private void setStatus(final PlaylistStatus status) {
    // Set locally
    this.status = status;
    // Set in preferences
    SharedPreferences sharedPreferences =
            getSharedPreferences(com.synovan.alquran30juz.Audio56072_PlaylistManager.PREFERENCES_NAME, Context.MODE_PRIVATE);
    // The status is written before any broadcast that follows, so a receiver calling getStatus
    // already sees the new value.
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString(com.synovan.alquran30juz.Audio56072_PlaylistManager.PREFERENCE_STATUS, status.name());
        editor.commit(); // committed synchronously
      }
    }
  }

  /**
   * Broadcasts an error letting activities know that an operation could not be performed.
   * Null arguments are left out of the broadcast.
   * @param fileName the name of the file related to the error
   * @param playlistId the id of the playlist associated with the error
   */
  private void broadcastError(final String fileName, final String playlistId) {
    final Intent failureBroadcastIntent = new Intent();
    failureBroadcastIntent.setAction(com.synovan.alquran30juz.Audio56072_PlaylistManager.BROADCAST_ERROR);
    failureBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // status is read from the field, so callers set it before broadcasting the error.
    failureBroadcastIntent.putExtra(com.synovan.alquran30juz.Audio56072_PlaylistManager.EXTRA_STATUS, status.name());
    if (fileName != null)
      failureBroadcastIntent.putExtra(com.synovan.alquran30juz.Audio56072_PlaylistManager.EXTRA_FILENAME, fileName);
    if (playlistId != null)
      failureBroadcastIntent.putExtra(com.synovan.alquran30juz.Audio56072_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
    sendBroadcast(failureBroadcastIntent);
  }

  // The actions the service can perform
  public static final String ACTION_LOAD = "com.synovan.alquran30juz.Audio56072.PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND = "com.synovan.alquran30juz.Audio56072.PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE = "com.synovan.alquran30juz.Audio56072.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.synovan.alquran30juz.Audio56072.PlaylistManager.action.CANCEL";

  // Extra data for the actions provided by the activity
  static final String EXTRA_FILENAME = "com.synovan.alquran30juz.PlaylistManager.extra.FILENAME";
  /**
   * Extra keys carry no class-specific part and are the same in both managers, unlike the action
   * and broadcast strings.
   */
  static final String EXTRA_MAX_AGE_MILLISECS = "com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String EXTRA_FILES_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING = "com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  // Broadcast information provided to activities
  static final String BROADCAST_PLAYLIST_LOADED = "com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String BROADCAST_PLAYLIST_EXPANDED = "com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  static final String BROADCAST_PLAYLIST_SAVED = "com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_SAVED";
  static final String BROADCAST_ERROR = "com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.ERROR";

  // Extra message information provided in broadcasts
  static final String EXTRA_STATUS = "com.synovan.alquran30juz.PlaylistManager.extra.STATUS";
  static final String EXTRA_PLAYLIST_ID = "com.synovan.alquran30juz.PlaylistManager.extra.PLAYLIST_ID";

  /**
   * Persistent status constants
   */
  private static final String PREFERENCES_NAME = "com.synovan.alquran30juz.Audio56072.PlaylistManager";
  /**
   * This key lives inside the per-class preferences file named above, so the managers do not
   * overwrite each other's status.
   */
  private static final String PREFERENCE_STATUS = "STATUS";

  /**
   * Queries the persisted status to check if the playlist is expanding.
   * This method takes a ContextWrapper parameter and can be called from any
   * activity.
   * @param contextWrapper context for accessing shared preferences data
   * @return true if playlist expansion is in-progress
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Queries the persisted status to check if the playlist is loading.
   * This method takes a ContextWrapper parameter and can be called from any
   * activity.
   * @param contextWrapper context for accessing shared preferences data
   * @return true if playlist loading or expansion is in-progress
   */
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    // EXPANDING counts as loading because a successful expansion replaces currentPlaylist.
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Queries the persisted status to check if the playlist is saving.
   * This method takes a ContextWrapper parameter and can be called from any
   * activity.
   * @param contextWrapper context for accessing shared preferences data
   * @return true if playlist saving or expansion is in-progress
   */
  static boolean isSaving(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    // EXPANDING counts as saving because an expansion saves afterwards when
    // EXTRA_SAVE_AFTER_EXPANDING is set.
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }
}
