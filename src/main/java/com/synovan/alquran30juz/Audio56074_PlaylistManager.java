/*
 * Performs playlist loading, expansion and saving on an IntentService worker thread, one queued
 * intent at a time, selected by the ACTION_ constants. Results go out as broadcasts named by the
 * STATUS_ constants, with details in EXTRA_ keys. Every state change is also committed to this
 * class's own preferences file, which the static getStatus and is… helpers read without needing
 * the service. The static currentPlaylist links the steps: a load or expand stores into it, and
 * expand and save read from it. Cancels arrive through onStartCommand and act on the current job
 * via volatile fields.
 */
package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio56074_PlaylistManager extends IntentService {

    /**
     * Process-wide and independent of any service instance; it is null until a successful load or
     * expand broadcast, or setPlaylist, fills it.
     */
    static Playlist getPlaylist() { return currentPlaylist; }
    private static Playlist currentPlaylist = null;

    /**
     * Names the preferences file holding the STATUS key written by setStatus.
     */
    private final static String PREFS_NAME = "com.example.alquran30juz.Audio56074.PlaylistManager";

    public final static String
            ACTION_LOAD =
            "com.synovan.alquran30juz.Audio56074.PlaylistManager.action.LOAD";

    public final static String
            ACTION_EXPAND =
            "com.synovan.alquran30juz.Audio56074.PlaylistManager.action.EXPAND";

    public final static String
            ACTION_SAVE =
            "com.synovan.alquran30juz.Audio56074.PlaylistManager.action.SAVE";

    /**
     * Besides being queued like the other actions, a cancel is handled immediately in
     * onStartCommand.
     */
    public final static String
            ACTION_CANCEL =
            "com.synovan.alquran30juz.Audio56074.PlaylistManager.action.CANCEL";


    /**
     * Returns UNKNOWN when no status has been stored. Only setStatus writes the key, always with
     * an enum name, so valueOf can parse it back.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * commit writes synchronously, so the new status is visible to getStatus immediately. The
     * field is what broadcasts put into EXTRA_STATUS, so it must be set before each broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }
    /**
     * Volatile because the main thread (onStartCommand, onDestroy) and the worker thread
     * (onHandleIntent) both touch these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled; // Will get set to true after a cancel intent
    /**
     * The current load or save job and the current expansion, kept so that a cancel can reach
     * them; each new job replaces the previous reference.
     */
    private volatile PlaylistFile playlistStore;
    private volatile PlaylistExpander expander;

    private final static String EXTRA_PREFIX = "com.synovan.alquran30juz.PlaylistManager.extra";

    public final static String
            EXTRA_MAX_AGE =
            EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

    public final static String
            EXTRA_FILENAME =
            EXTRA_PREFIX + ".FILENAME";
    public final static String
            EXTRA_STATUS =
            EXTRA_PREFIX + ".STATUS";
    public final static String
        EXTRA_PLAYLIST_ID =
        EXTRA_PREFIX + ".PLAYLIST_ID";
    public final static String
            EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

    /**
     * 86,400,000 ms, computed in int without overflow. Passing 0 or less in EXTRA_MAX_AGE disables
     * the age limit.
     */
    public final static long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;  // one day

    /**
     * Resource ids of string arrays supplying the extra tracks for an expand; an absent id
     * defaults to 0 and the expand ends in ERROR_EXPANDING.
     */
    public final static String
            EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + ".FILES_RES_ID";
    public final static String
            EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + ".TITLES_RES_ID";
    public final static String
            EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    public final static String
            EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";

    /**
     * Actions of the outgoing broadcasts, all sent with CATEGORY_DEFAULT.
     */
    private final static String
            STATUS_PREFIX =
            "com.synovan.alquran30juz.Audio56074.PlaylistManager.broadcast.";
    public final static String
            STATUS_LOADED =
            STATUS_PREFIX + "PLAYLIST_LOADED";
    public final static String
            STATUS_NOT_LOADED =
            STATUS_PREFIX + "PLAYLIST_NOT_LOADED";
    public final static String
            STATUS_SAVED =
            STATUS_PREFIX + "PLAYLIST_SAVED";
    public final static String
            STATUS_EXPANDED =
            STATUS_PREFIX + "PLAYLIST_EXPANDED";
    public final static String
            STATUS_ERROR =
            STATUS_PREFIX + "ERROR";


    public Audio56074_PlaylistManager() {
        super("Audio56074_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A job that is pending or running is cancelled on teardown unless the status is SAVING,
        // which lets a save already under way continue.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) &&
            (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = JobState.CANCELLED;
        }
        if ((expander != null) &&
            (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Since IntentService delivers intents to onHandleIntent in order, a cancel seen only
        // there would arrive after the job it meant to stop; here it takes effect at once.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // Never reset in this class, so after one cancel every later load or expand on this
            // instance is reported as cancelled.
            cancelled = true;

            if (playlistStore != null) {
                playlistStore.state = JobState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Did we stop being loaded because we were cancelled?
                    if (!cancelled && !(playlistStore != null && playlistStore.isCancelled()) && !(expander != null && expander.isCancelled())) {
                        // Only runs if the flag, the store and the expander all show no cancel. A
                        // null result is sent as STATUS_NOT_LOADED, carrying the status set inside
                        // loadPlaylist.
                        if (playlist != null) {
                            broadcastStatus(STATUS_LOADED, playlist, filename);
                        } else {
                            broadcastStatus(STATUS_NOT_LOADED, playlist, filename);
                        }
                    } else {
                        // loadPlaylist leaves LOADING in place after a cancel; the status is
                        // switched here so the error broadcast carries CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Covers a filename that is null or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Builds a new playlist from currentPlaylist plus the tracks in four string-array
                // resources.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // An absent extra gives 0, for which getStringArray throws
                    // Resources.NotFoundException, which the catch below turns into a null result.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // With no filename extra, "".equals(null) is false, so saving can still be
                    // requested; savePlaylist then fails with ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel received before this intent ran means the expander is never built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.getId());
                        return; // reported once; the result checks below are for an expansion that ran
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field first so that a cancel or onDestroy can stop it
                            // during expand.
                            expander = new PlaylistExpander(playlist.getId(), (playlist.getTitle()));
                            if (expander != null) {
                                try {
                                    String files[] = resources.getStringArray(filesResId);
                                    String titles[] = resources.getStringArray(titlesResId);
                                    String descriptions[] = resources.getStringArray(descriptionsResId);
                                    String trackTypes[] = resources.getStringArray(trackTypesResId);
                                    expandedPlaylist =
                                            expander
                                                    .withDescription(playlist.getDescription())
                                                    .setCreator(playlist.getCreator())
                                                    .setCreationTime(playlist.getCreationTime())
                                                    .withTracks(playlist.getTracks())
                                                    .withTracks(files, titles, descriptions, trackTypes)
                                                    .expand();
                                } catch (Resources.NotFoundException e) { // an id missing from the intent
                                    expandedPlaylist = null;
                                }
                            }
                        }
                    }
                    // Cancellation takes priority over the result: a cancelled expander reports
                    // CANCELLED_EXPANDING whatever expand returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else  if (expandedPlaylist != null) {
                        // The EXPANDED broadcast replaces currentPlaylist with the new playlist,
                        // and it is sent before the optional save reports its own outcome.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastStatus(STATUS_EXPANDED, expandedPlaylist, null);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Uses currentPlaylist directly; a null playlist or a missing filename ends in
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Taken care of by onStartCommand - just here so we remember we know about it
            }
        }
    }

    /**
     * Returns null for a missing, stale, unreadable, cancelled or failed file. A cancelled load
     * leaves the status at LOADING for the caller to settle.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // Captured before the load so the age is measured against the start of loading.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    // cancelled or failed
                    if (playlistStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - playlistStore.timestamp;
                    // A non-positive limit accepts any age. Otherwise a negative age also counts
                    // as stale; under the default limit, a file stamped 30 hours earlier has an
                    // age of 108,000,000 ms, which exceeds 86,400,000, so the status is STALE and
                    // null is returned.
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE); // Too old
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Repeated because expand also saves through this method, and onDestroy leaves the
            // store running only while the status reads SAVING.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastStatus(STATUS_SAVED, null, filename);
                saved = true;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or a failed write; each of these
        // reports ERROR_SAVING with the filename.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * currentPlaylist is replaced only by LOADED or EXPANDED with a non-null playlist; the
     * NOT_LOADED and ERROR cases add the status name, and SAVED adds the filename.
     */
    private void broadcastStatus(String statusCode, final Playlist playlist, final String filename) {
        final Intent statusIntent = new Intent();
        statusIntent.setAction(statusCode);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (STATUS_LOADED.equals(statusCode)) {
            if (playlist != null) {
                currentPlaylist = playlist;
                statusIntent.putExtra(EXTRA_FILENAME, filename);
            }
        }
        if ((STATUS_NOT_LOADED.equals(statusCode) || STATUS_ERROR.equals(statusCode))) {
            statusIntent.putExtra(EXTRA_STATUS, status.name());
            if (filename != null) {
                statusIntent.putExtra(EXTRA_FILENAME, filename);
            }
        } else if (STATUS_EXPANDED.equals(statusCode)) {
            if (playlist != null) {
                currentPlaylist = playlist;
                statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            }
        } else if (STATUS_SAVED.equals(statusCode)) {
            statusIntent.putExtra(EXTRA_FILENAME, filename);
        }
        sendBroadcast(statusIntent);
    }

    /**
     * Always uses the STATUS_ERROR action and takes the status from the field, so callers must set
     * the specific error or cancel status beforehand.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent statusIntent = new Intent();
        statusIntent.setAction(STATUS_ERROR);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            statusIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(statusIntent);
    }

    /**
     * Based on the persisted value, so these report the last written status even if the service is
     * no longer running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) ;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) ;
    }

    /**
     * Assigns the playlist that a subsequent expand or save will operate on, bypassing a load.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

}
