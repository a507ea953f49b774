/*
 * Runs playlist load, expand and save jobs as an IntentService: callers send intents carrying an
 * ACTION_ constant and EXTRA_ values, and the worker thread handles them one at a time in
 * onHandleIntent. Each outcome is announced as a broadcast whose action is one of the STATUS_
 * constants. Every step writes its PlaylistStatus to private SharedPreferences, so the static
 * getStatus and is… helpers can report progress from any component. A loaded or expanded playlist
 * is kept in the static currentPlaylist, which a later expand or save reads. A cancel intent is
 * caught in onStartCommand and reaches the running job through volatile fields.
 */
package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio56073_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives this service instance and is shared across the process; it
     * stays null until a load or expand broadcast, or setPlaylist, assigns it.
     */
    static Playlist getPlaylist() { return currentPlaylist; }
    private static Playlist currentPlaylist = null;

    /**
     * Preferences file in which setStatus stores the STATUS key and from which getStatus reads it.
     */
    private final static String PREFS_NAME = "com.example.alquran30juz.Audio56073.PlaylistManager";

    /**
     * LOAD, EXPAND and SAVE are queued for the worker thread, while CANCEL also takes effect at
     * once in onStartCommand.
     */
    public final static String
            ACTION_LOAD =
            "com.example.alquran30juz.Audio56073.PlaylistManager.action.LOAD";

    public final static String
            ACTION_EXPAND =
            "com.example.alquran30juz.Audio56073.PlaylistManager.action.EXPAND";

    public final static String
            ACTION_SAVE =
            "com.example.alquran30juz.Audio56073.PlaylistManager.action.SAVE";

    public final static String
            ACTION_CANCEL =
            "com.example.alquran30juz.Audio56073.PlaylistManager.action.CANCEL";


    /**
     * Works from preferences alone, so no running service is needed; it returns UNKNOWN until some
     * status has been written. The stored text only ever comes from setStatus as an enum name,
     * which is why valueOf can map it back.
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
     * Updates both the field, which broadcasts copy into EXTRA_STATUS, and the persisted copy.
     * commit writes synchronously, so a getStatus call made right afterwards sees the new value;
     * callers set the status before broadcasting so that the extra matches.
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
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both sides read these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled; // Will get set to true after a cancel intent
    /**
     * Holds the job in progress so a cancel can reach it; each load or save replaces the store,
     * and each expand replaces the expander.
     */
    private volatile PlaylistFile playlistStore;
    private volatile PlaylistExpander expander;

    private final static String EXTRA_PREFIX = "com.example.alquran30juz.PlaylistManager.extra";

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
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int arithmetic before it is widened to
     * long. A value of 0 or less sent in EXTRA_MAX_AGE turns the age check off.
     */
    public final static long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;  // one day

    /**
     * Ids of string-array resources whose entries the expand step adds as tracks; a missing id
     * reads as 0, which makes the expand end in ERROR_EXPANDING.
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
     * Broadcast actions; each broadcast carries CATEGORY_DEFAULT, and NOT_LOADED and ERROR also
     * carry EXTRA_STATUS.
     */
    private final static String
            STATUS_PREFIX =
            "com.example.alquran30juz.Audio56073.PlaylistManager.broadcast.";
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


    public Audio56073_PlaylistManager() {
        super("Audio56073_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending or running load when the service is torn down, but leaves the store
        // alone while the status is SAVING, so a save in progress is not cancelled.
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
        // IntentService queues every intent for onHandleIntent one at a time, so a cancel handled
        // only there would wait behind the current job; catching it here flags the job
        // immediately.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // This is the only assignment to the flag, so once a cancel arrives every later load
            // or expand on this instance reports as cancelled.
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
                        // Reached only when none of the three cancel signals is set. A null
                        // playlist here still goes out as STATUS_NOT_LOADED, with whatever status
                        // loadPlaylist chose, such as STALE or NOT_FOUND.
                        if (playlist != null) {
                            broadcastStatus(STATUS_LOADED, playlist, filename);
                        } else {
                            broadcastStatus(STATUS_NOT_LOADED, playlist, filename);
                        }
                    } else {
                        // A cancelled load returns from loadPlaylist with the status still at
                        // LOADING; it is replaced here before broadcastError reads it.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename is never passed to loadPlaylist.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expands currentPlaylist rather than a playlist taken from the intent, merging
                // its tracks with those listed in four string-array resources.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // A missing id becomes 0, and getStringArray(0) throws
                    // Resources.NotFoundException, which is caught below.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename still lets a save be
                    // requested; savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.getId());
                        return; // reported once; the result checks below are for an expansion that ran
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before expand runs, so onStartCommand or
                            // onDestroy can cancel it midway.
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
                    // Checked before the result, so a cancel during expand is reported as
                    // CANCELLED_EXPANDING even if expand returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else  if (expandedPlaylist != null) {
                        // Broadcasting EXPANDED also makes the expanded playlist the current one.
                        // Listeners receive it before any SAVED or save error from the save that
                        // follows.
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
                // Saves currentPlaylist as it stands; if there is none, or the filename is
                // missing, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Taken care of by onStartCommand - just here so we remember we know about it
            }
        }
    }

    /**
     * Returns null when the file is missing, stale, unreadable, cancelled or failed. A cancel
     * leaves the status at LOADING, and the caller decides whether to report it.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // Read before loading, so the age is measured from when the load began.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    // cancelled or failed
                    if (playlistStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - playlistStore.timestamp;
                    // A limit of 0 or less skips this check. Otherwise a future timestamp (age <
                    // 0) also counts as stale; with the default 86,400,000, a file written 25
                    // hours earlier has an age of 90,000,000 and is STALE.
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
            // Set again here because expand also calls this method, and onDestroy spares the store
            // only while the status is SAVING.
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
        // Covers a null playlist, a null or empty filename and an IOException, all of which end in
        // ERROR_SAVING carrying the filename.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Only LOADED and EXPANDED with a non-null playlist change currentPlaylist, so a NOT_LOADED
     * report keeps the previous playlist.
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
     * Every error goes out as STATUS_ERROR tagged with the current status field, so callers set a
     * CANCELLED_ or ERROR_ status first.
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
     * These helpers read the persisted status, so they return the last value written even when no
     * instance is running.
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
     * Lets other code supply the playlist that a later expand or save will use, without a load.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

}
