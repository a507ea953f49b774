/*
 * Runs playlist jobs off the main thread: IntentService queues each LOAD, EXPAND or SAVE intent,
 * and onHandleIntent handles them one at a time and reports each outcome by broadcast. The
 * handlers store a PlaylistStatus in a field and also in a private SharedPreferences file, so
 * readStatus and the is* helpers can report progress to any component. The working playlist sits
 * in a static field. LOAD fills it from a file, EXPAND needs it set and replaces it with an
 * expanded copy, and SAVE writes it out. CANCEL is caught in onStartCommand on the main thread,
 * which flags the running jobs and stops the service.
 */
package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio56649_PlaylistManager extends IntentService {
    /**
     * An {@link IntentService} subclass for handling asynchronous task requests in
     * a service on a separate handler thread.
     */


        private volatile PlaylistFile playlistFile;
        /**
         * Set by each EXPAND and read by onStartCommand and onDestroy from other threads, hence
         * volatile. It holds the last expander, so a LOAD after a cancelled EXPAND in the same
         * instance is also reported as cancelled.
         */
        private volatile PlaylistExpander expander;
        /**
         * Shared by every instance of this service while the process lives. It stays null until a
         * LOAD or EXPAND succeeds or setCurrentPlaylist is called, and EXPAND and SAVE use it as
         * their source.
         */
        private static Playlist currentPlaylist;
        /**
         * Only a CANCEL in onStartCommand sets this, and nothing here resets it, so once it is
         * true every later LOAD or EXPAND in this instance ends as cancelled; SAVE ignores it.
         */
        private volatile boolean cancelled = false;
        /**
         * Mirror of the last status written by setStatus. broadcastError and the not-loaded
         * broadcast read it, so the status must be set before either is sent.
         */
        private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Preferences file that setStatus writes and readStatus reads; the two must share this name
     * for the is* helpers to see progress.
     */
    private static final String PREFS_NAME = "com.sampledev.alquran30juz.Audio56649.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Actions dispatched in onHandleIntent; CANCEL takes effect in onStartCommand instead.
     */
    private static final String ACTION_LOAD = "com.synovan.alquran30juz.Audio56649.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.synovan.alquran30juz.Audio56649.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.synovan.alquran30juz.Audio56649.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.synovan.alquran30juz.Audio56649.PlaylistManager.action.CANCEL";

    /**
     * Actions of the result broadcasts; each is sent with CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.ERROR";

    /**
     * FILENAME is read from requests and written to broadcasts, STATUS and PLAYLIST_ID appear only
     * in broadcasts, and the rest are only read from requests.
     */
    private static final String EXTRA_FILENAME = "com.synovan.alquran30juz.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.synovan.alquran30juz.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.synovan.alquran30juz.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.synovan.alquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.synovan.alquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.synovan.alquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";




    /**
     * The LOADED and EXPANDED broadcasts carry only a filename or id, so the playlist itself is
     * reached here; this returns null before any load, expansion or set.
     */
    static Playlist getCurrentPlaylist() {
        return Audio56649_PlaylistManager.currentPlaylist;
    }


    /**
     * Lets a caller supply the source for a later EXPAND or SAVE without loading a file,
     * overwriting whatever LOAD or EXPAND stored.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio56649_PlaylistManager.currentPlaylist = playlist;
    }



    /**
     * Returns null unless the file loaded fully and is within the maximum age, with the status
     * saying why. A cancelled load leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxFileAgeMillisecs) {
        Playlist playlist = null;

        // Kept in the field rather than a local so onStartCommand and onDestroy can mark this load
        // cancelled while it runs.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {

                // Read before load, so the age counts from the start of the load; the file's
                // timestamp is subtracted from it below.
                long now = System.currentTimeMillis();

                playlistFile.load(this, playlistFileName);


                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) { // neither cancelled nor crashed during loading
                    // Example: with the one-day default of 86,400,000 ms and a timestamp
                    // 90,000,000 ms before now, fileAge exceeds the limit and the status becomes
                    // STALE. A timestamp after now gives a negative age, which is also STALE, and
                    // a maximum of zero or less disables the check.
                    long fileAge = now - playlistFile.timestamp;

                    // A playlist file older than the maximum age is not used:
                    if (maxFileAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxFileAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so its catch must come first for a
                // missing file to report NOT_FOUND and not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null also results from a load cancelled midway; onHandleIntent separates that case with
        // its cancel checks.
        return playlist;
    }




	/**
	 * Writes the playlist to the named file through a new PlaylistFile. Success broadcasts SAVED
	 * with the filename. A null playlist, a null or empty name, or an IOException gives
	 * ERROR_SAVING through broadcastError.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			// The filename passed on may be null, in which case the error broadcast carries no
			// FILENAME extra.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// SAVING is stored before the write, so onDestroy does not mark this playlistFile
			// cancelled and isSaving reports true meanwhile.
			setStatus(PlaylistStatus.SAVING);

			playlistFile = new PlaylistFile(playlist);

			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);

					// Reached only when save returned without an IOException.
					setStatus(PlaylistStatus.SAVED);

					// Broadcast that the playlist has been (re)saved:
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(playlistSavedIntent);

				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}

			}
		}
	}



    /**
     * Updates the field first, then persists the enum name with commit, which writes synchronously
     * on this thread so a following readStatus sees it; the boolean commit returns is not checked.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences playlistManagerPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (playlistManagerPreferences != null) {
            SharedPreferences.Editor editor = playlistManagerPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }



    /**
     * Sends BROADCAST_ERROR with a STATUS extra read from the status field, so callers set the
     * failing status beforehand. FILENAME and PLAYLIST_ID are added only when non-null, so
     * receivers must check for them.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction(BROADCAST_ERROR);
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistErrorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            playlistErrorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            playlistErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(playlistErrorIntent);
    }





    /**
     * Reads the persisted status through any context and yields UNKNOWN when the key has never
     * been written. setStatus stores name(), so valueOf turns the text back into the same
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences playlistManagerPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (playlistManagerPreferences != null) {
            if (playlistManagerPreferences.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(playlistManagerPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }



	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);

		return (currentStatus == PlaylistStatus.EXPANDING);
	}



	/**
	 * True for EXPANDING as well as for LOADING itself.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);

		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}



	/**
	 * True for EXPANDING as well as SAVING; an EXPAND may end with a save when asked.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);

		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}




    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio56649_PlaylistManager() {
        super(Audio56649_PlaylistManager.class.getSimpleName());
    }



    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Marks unfinished jobs cancelled on destruction. The load job is left alone while the status
     * is SAVING, because playlistFile then holds the file being written. The expander is cancelled
     * whenever it is still running or pending.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) { // playlistFile should never be cancelled while saving
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) // If still running or
                // pending then cancel loading
                playlistFile.state = JobState.CANCELLED;
        }

        if (expander != null && ((expander.isRunning()) || (expander.isPending()))) // If still running or pending then
            // cancel expanding
            expander.cancel();

        super.onDestroy();
    }



    /**
     * Runs on the IntentService worker thread, one queued intent at a time, so jobs never overlap
     * within one instance; a null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent playlistManagerIntent) {
        if (playlistManagerIntent != null) {
            final String playlistManagerAction = playlistManagerIntent.getAction();

            if (ACTION_LOAD.equals(playlistManagerAction)) {
                // Stored first so isLoading stays true for the whole job.
                setStatus(PlaylistStatus.LOADING);

                String filename = playlistManagerIntent.getStringExtra(EXTRA_FILENAME);
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, small enough for int arithmetic before
                // widening to long.
                long maxFileAgeMillisecs = playlistManagerIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // Max age defaults to one day if not explicitly set

                Playlist playlist = null;

                // A missing or empty filename ends the job with ERROR_LOADING and an error
                // broadcast; the shared playlist is untouched.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxFileAgeMillisecs);
                    // The job counts as cancelled if the CANCEL flag is set, if the load file was
                    // marked cancelled, or if an expander left from an earlier EXPAND was
                    // cancelled; each leads to CANCELLED_LOADING.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) { // If not cancelled


                        if (playlist != null) {

                            if (playlist != null) {
                                // Broadcast that the playlist has been (re)loaded:
                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so a receiver calling
                                // getCurrentPlaylist already gets the new playlist.
                                Audio56649_PlaylistManager.currentPlaylist = playlist;
                                playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(playlistLoadedIntent);
                            }

                        } else {
                            Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                            playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(playlistNotLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(playlistManagerAction)) {
                // EXPANDING goes in first, so isLoading and isSaving both report true while
                // expanding.
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;
                Playlist playlist = null;
                Playlist sourcePlaylist = Audio56649_PlaylistManager.currentPlaylist;

                // Without a current playlist there is nothing to expand, so a LOAD or
                // setCurrentPlaylist has to come before EXPAND.
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = sourcePlaylist.getId();

                    // A missing id extra defaults to 0, which getStringArray below rejects with
                    // NotFoundException, ending in ERROR_EXPANDING.
                    int filesResId = playlistManagerIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = playlistManagerIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = playlistManagerIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = playlistManagerIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = playlistManagerIntent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes, since "".equals(null) is false. With the save extra
                    // true, savePlaylist then receives null and reports ERROR_SAVING after a
                    // successful expansion.
                    boolean savePlaylistAfterExpanding = !"".equals(filename) && playlistManagerIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL received earlier by this instance ends the job before any expander
                    // exists.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return; // reported once; the result checks below are for an expansion that ran
                    } else {
                        Resources resources = getResources();

                        if (sourcePlaylist != null && resources != null) {
                            // Held in the field so a CANCEL or onDestroy can cancel it during
                            // expand.
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());

                            if (expander != null) {
                                try {
                                    String[] trackFilenames = resources.getStringArray(filesResId);
                                    String[] trackTitles = resources.getStringArray(titlesResId);
                                    String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackMediaTypes = resources.getStringArray(typesResId);

                                    // Copies the source's description, current index, repeat mode
                                    // and playlist mode, takes the tracks from the four resource
                                    // arrays, and expand returns the new playlist.
                                    playlist = expander.withDescription(sourcePlaylist.getDescription()).setCurrentTrackIndex(sourcePlaylist.getCurrentIndex()).setRepeatMode(sourcePlaylist.getRepeatMode()).setPlaylistMode(sourcePlaylist.getPlaylistMode()).withTracks(trackFilenames, trackTitles, trackDescriptions, trackMediaTypes).expand();
                                } catch (Resources.NotFoundException e) { // an id missing from the intent
                                    playlist = null;
                                }
                            }
                        }
                    }

                    // Tested after expand returns, so a cancel during the expansion drops its
                    // result even when a playlist came back.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {

                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                // Broadcast that the playlist has been (re)expanded:
                                Intent playlistExpandedIntent = new Intent();
                                playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the source in the shared field
                                // before the broadcast goes out.
                                Audio56649_PlaylistManager.currentPlaylist = playlist;
                                playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(playlistExpandedIntent);
                            }

                            // The save follows the EXPANDED broadcast, so the stored status then
                            // moves from EXPANDED to SAVING and on to SAVED or ERROR_SAVING.
                            if (savePlaylistAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            // Reached when the expansion produced no playlist, for example when an
                            // array id was not found or resources were unavailable.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(playlistManagerAction)) {
                // SAVE writes whichever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = playlistManagerIntent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(Audio56649_PlaylistManager.currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(playlistManagerAction)) {
            }
        }
    }



    /**
     * Runs on the main thread when the intent is delivered, before it is queued, so a CANCEL
     * reaches jobs already running. The intent still goes to super and later reaches
     * onHandleIntent, where CANCEL does nothing.
     */
    @Override
    public int onStartCommand(Intent playlistManagerIntent, int flags, int startId) {
        if (playlistManagerIntent != null) {
            final String playlistManagerAction = playlistManagerIntent.getAction();

            if (ACTION_CANCEL.equals(playlistManagerAction)) {
                cancelled = true;

                if (playlistFile != null) {
                    // Unlike onDestroy, this marks playlistFile cancelled whatever job holds it,
                    // including a save.
                    playlistFile.state = JobState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Asks the service to stop, which leads to onDestroy cancelling whatever is still
                // running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(playlistManagerIntent, flags, startId);
    }
}
