/*
 * Keeps one in-memory audio cache that maps remote audio URIs to local files, and drives three
 * helper services through broadcasts: AudioCacheLoader reads a cache file, AudioCacheSaver writes
 * one, and FileDownloader fetches audio. Each helper is started with an Intent, the saving and
 * loading fields record which reply is awaited, and the three receivers registered in onCreate
 * route replies back into those fields and the cache. Switching cache files is sequenced:
 * requestCache queues the new name and saves the current cache, and the saver receiver starts the
 * load when the save ends. Results go out as AudioCache.broadcast.* Intents.
 */
package com.synovan.alquran30juz;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Every AudioCache query and setter delegates to the inner cache and falls back to an empty, false
 * or NONE value while cache is null, as it is after onDestroy.
 */
public class AudioCacheService extends Service implements AudioCache
{
	/**
	 * Name given to the running AudioCacheSaver; the saver receiver drops replies carrying any
	 * other name, and saveCache will not start a second save of the same name. "" when idle.
	 */
	String savingFileName;
	boolean saving;
	private AudioCacheSaverReceiver saverReceiver;
	/**
	 * Same role for AudioCacheLoader: set by loadCache, compared by the loader receiver, and reset
	 * to "" once a reply is accepted.
	 */
	String loadingFileName;
	boolean loading;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * File the current cache contents came from; set only when a load succeeds, and saved back to
	 * before switching files and in onDestroy. "" means nothing has been loaded.
	 */
	String cacheFileName;
	/**
	 * File to load once the pending save ends; "" means none. Set by requestCache, consumed by the
	 * saver receiver, and cleared when its load starts or completes.
	 */
	String queuedFileName;
    /**
     * Replaced wholesale by the loader receiver with the parcel it receives; saveCache casts it to
     * AudioCacheMap to put it into an Intent.
     */
    AudioCache cache;

	private final Handler handler = new Handler();

	@Override
    public IBinder onBind(Intent intent) 
    {
        // Each bind returns a new LocalBinder wrapping this instance, so bound clients reach the
        // service's methods directly.
        return new LocalBinder(this);
    }

    public AudioCacheService()
    {
    	super();
    	// Empty strings rather than null, so the equals and length checks in requestCache and the
    	// receivers start from a known value.
    	cacheFileName = "";
    	queuedFileName = "";

    	//create an empty audio cache
        cache = new AudioCacheMap();
    }

	@Override
    public final CacheItem getItem(String fromUri)
    {
    	// Pattern shared by the delegating methods below: with no cache, a query answers as if the
    	// URI were unknown.
    	if( cache != null )
    		return cache.getItem(fromUri);
    	return CacheItem.empty();
    }
    
	@Override
    public final boolean contains(String fromUri)
    {
    	if( cache != null )
    		return cache.contains(fromUri);
    	return false;
    }
     
	@Override
    public final boolean isCached(String fromUri)
    {
    	if( cache != null )
    		return cache.isCached(fromUri);
    	return false;
    }

	@Override
    public final CacheState getStatus(String fromUri)
    {
    	if( cache != null )
    		return cache.getStatus(fromUri);
    	return CacheState.NONE;    	
    }

	@Override
    public final String getPath(String fromUri)
    {
    	if( cache != null )
    		return cache.getPath(fromUri);
    	return "";    	
    }

	@Override
    public final String getFileName(String fromUri)
    {
    	if( cache != null )
    		return cache.getFileName(fromUri);
    	return "";    	
    }

	@Override
    public final String getCacheDirectory() 
    { 
    	if( cache != null )
    		return cache.getCacheDirectory();
    	return "";    	
    }

	@Override
    public final void setState(String fromUri, CacheState state)
    {
    	if( cache != null )
    		cache.setState(fromUri, state);
    }

	@Override
    public final void setProgress(String fromUri, int downloaded, CacheState state)
    {
    	if( cache != null )
    		cache.setProgress(fromUri, downloaded, state);
    }

	@Override
    public final void setProgress(String fromUri, int downloaded)
    {
    	if( cache != null )
    		cache.setProgress(fromUri, downloaded);
    }

	@Override
    public final void setCompleted(String fromUri, boolean completed)
    {
    	if( cache != null )
    		cache.setCompleted(fromUri, completed);
    }

	@Override
    public final void setPath(String fromUri, String path) 
    {
    	if( cache != null )
    		cache.setPath(fromUri, path);
    }

	/**
	 * Stored only; the inner cache gets its own ServiceCacheListener in onCreate, so a listener
	 * set here is not attached to the cache.
	 */
	CacheListener listener;

	@Override
    public final void setListener(CacheListener listener)
    {
    	this.listener = listener;
    }
    
	@Override
    public final String createPath(String fromUri)
    {
    	if( cache != null )
    		return cache.createPath(fromUri);
    	return "";
    }

	/**********************************************************
	 * AudioCache Loading
	 **********************************************************/
    final void loadCache(final String fileName)
    {
        // Skips empty names and a repeat request for the file already being loaded, so a second
        // LOAD_CACHE for the same file does not start a second loader.
        if( fileName == null || fileName.length() <= 0 || 
        		cache == null || fileName.equals(loadingFileName) )
            return;

        // Start the loader service
        Intent i = new Intent(AudioCacheService.this, AudioCacheLoader.class);

        i.putExtra("com.synovan.alquran30juz.extra.FILENAME", fileName);
        
        // The flags are set before startService so the reply is matched against this request's
        // name.
        loading = true;
        loadingFileName = fileName;
        
        startService(i);
        
        // Loading the queued file directly makes the queue entry redundant; clearing it stops the
        // saver receiver from loading the same file again when a save ends.
        if( fileName.equals(queuedFileName) )
        	queuedFileName = "";
    }
    
    /**
     * Chooses between loading at once and save-then-load. Example: with "a.dat" loaded,
     * requestCache("b.dat") queues "b.dat" and saves "a.dat"; the saver's SAVED, CANCELLED or
     * ERROR reply then calls loadCache("b.dat"). Requesting "a.dat" again only clears the queue.
     */
    public final void requestCache(final String fileName)
    {
        if( fileName == null || fileName.length() <= 0 )
            return;
        
        // Nothing loaded yet, so there is no current cache to save first.
        if (cacheFileName == null || cacheFileName.length() == 0) 
        {
        	loadCache(fileName);
        } 
        else 
        {
        	// Check if the cache is already loaded
	    	if( !fileName.equals(cacheFileName) )
	    	{
	    		// Save the current cache and load the new cache when the save operation ends 
	    		queuedFileName = fileName;
	    		saveCache(cacheFileName);
	    	}
	    	else
	    	{
	    		// The cache file is already loaded
	    		queuedFileName = "";
	    	}
    	}	    	
    }

	/**********************************************************
	 * AudioCache Saving
	 **********************************************************/
    private void saveCache(final String fileName) 
    {
        // Same guard as loadCache: empty names, a null cache and a repeat of the save already in
        // progress are skipped.
        if( fileName == null || fileName.length() <= 0 ||
        		cache == null || fileName.equals(savingFileName) ) 
        {
            return;
        }
            
        Intent i = new Intent(AudioCacheService.this, AudioCacheSaver.class);
        
        // The cache travels to AudioCacheSaver as a Parcelable extra, so cache must be an
        // AudioCacheMap here or this cast throws ClassCastException.
        i.putExtra("com.synovan.alquran30juz.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        i.putExtra("com.synovan.alquran30juz.extra.FILENAME", fileName);
        
        saving = true;
        savingFileName = fileName;
        
        startService(i);
    }  
    
	/**********************************************************
	 * AudioCache Downloading
	 **********************************************************/
	public final boolean downloadAudio(
		String fromUri, boolean force, boolean autoplay 
	)
	{
        // Returns true when the audio is already on disk or a download was started, false when
        // nothing was done.
        if( cache == null || fromUri == null || fromUri.length() <= 0 )
            return false;

        //Check if the URL is already in the cache and has previously downloaded
        if( !force )
        {
	    	// Unless force is set, a cached entry whose file still exists is marked READY and
	    	// reported with ALREADY_IN_CACHE plus the autoplay flag, and no download starts; if
	    	// the file has vanished from disk the code falls through to a fresh download.
	    	if( cache.isCached(fromUri) )
	    	{
	    		final String toPath = cache.getPath(fromUri);

	    		if( (new File(toPath)).exists() )
	            {
	    			cache.setState(fromUri, CacheState.READY);
		    		//Signal that the audio file is already in the cache
			        Intent i = new Intent();
					i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.synovan.alquran30juz.extra.FROM_URI", fromUri);
					i.putExtra("com.synovan.alquran30juz.extra.TO_PATH", toPath);
					i.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", autoplay);			    	
			    	sendBroadcast(i);
			    	return true;
	            }
	    	}
        }
		
        // With caching disabled nothing is downloaded, though an existing file was still reported
        // above.
        if( !CacheSettings.isCacheEnabled() ) 
        	return false;
        
        // Stays QUEUED until FileDownloaderReceiver handles the first DOWNLOADING broadcast for
        // this URI.
        cache.setState(fromUri, CacheState.QUEUED);
        
    	//Prepare the directory
    	File dir = new File(cache.getCacheDirectory());
    	
    	// The mkdirs result is not checked; a directory that already exists is fine.
    	dir.mkdirs();
	    	
    	//Create the full path of the starting file name
    	String toPath = cache.createPath(fromUri);
	    	
    	// The path is stored before the downloader starts, so later getPath calls, including the
    	// TO_PATH extra below, return the target file.
    	cache.setPath(fromUri, toPath);

    	Intent i = new Intent(this, FileDownloader.class);

    	// add infos for the service which file to download and where to store
    	i.putExtra("com.synovan.alquran30juz.extra.FROM_URI", fromUri);
    	i.putExtra("com.synovan.alquran30juz.extra.TO_PATH", cache.getPath(fromUri));
    	i.putExtra("com.synovan.alquran30juz.extra.ACCEPT_HEADER", "audio/*");
    	i.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", autoplay);
    	// Always false; force only decides whether the existing-file check above is skipped.
    	i.putExtra("com.synovan.alquran30juz.extra.OVERWRITE", false);

    	//Prepare unacceptable mime types
    	ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
    	unacceptableMimeTypes.add("text/html");

    	//Add mime types that will not be downloaded
    	i.putStringArrayListExtra("com.synovan.alquran30juz.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
    	
    	// Completion is not awaited; FileDownloaderReceiver updates the entry as the downloader's
    	// broadcasts arrive.
    	this.startService(i);
    	
        return true;
    }

	/*************************************************
	Audio Download Cancelling
	*************************************************/
	public final void cancelDownload(String fromUri)
	{
        if( cache == null || fromUri == null || fromUri.length() <= 0 )
            return;

        final CacheState state = cache.getStatus(fromUri);

        // Only an entry in DOWNLOADING state leads to a cancel request; QUEUED, finished or
        // unknown entries are left alone.
        if( state != CacheState.QUEUED && state == CacheState.DOWNLOADING )
        {
        	Intent i = new Intent(
        		"com.synovan.alquran30juz.FileDownloader.action.CANCEL", null,
        		getApplicationContext(), FileDownloader.class
        	);
        	i.putExtra("com.synovan.alquran30juz.extra.FROM_URI", fromUri);
        	startService(i);
        }
	}

	/*************************************************
	Audio Cache Deletion
	*************************************************/
	public final boolean deleteAudio(final String fromUri)
	{			
        // False means nothing was done: invalid URI, null cache, caching disabled, or no cached
        // entry for the URI.
        if( cache == null || fromUri == null || fromUri.length() <= 0 ||
        	!CacheSettings.isCacheEnabled() || !cache.isCached(fromUri) )
        {
            return false;
        }

    	final String toPath = cache.getPath(fromUri);

    	// An entry without a path counts as deleted with no file work.
    	if( toPath == null || toPath.length() <= 0 )
    		return true;
    		
        // An existing file is removed on a background task whose outcome goes to
        // FileDeleteCallback; when the file is already gone the entry is reset here directly to
        // not completed and READY.
        if( (new File(toPath)).exists() )
        {
        	//Delete the file in a background task
            new FileDeleteTask(
                new FileDeleteCallback(this, fromUri, toPath)
            ).execute(toPath);
        }
        else
        {
        	cache.setCompleted(fromUri, false);
        	cache.setState(fromUri, CacheState.READY);
        }

        return true;    			
	}
	
	/*************************************************
	Broadcasting
	*************************************************/
	final void broadcastSaved(final String sentFileName)
    {
        // Each broadcast below is an implicit Intent with CATEGORY_DEFAULT, so it matches filters
        // that add that category, as the ones built in onCreate do.
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.FILENAME", sentFileName);	    	
        sendBroadcast(i);
    }
    
	final void broadcastLoaded(final String sentFileName)
    {
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.FILENAME", sentFileName);	    	
        sendBroadcast(i);
    }
    
	final void broadcastCancelled(final String file)
    {
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.FILENAME", file);	    	
        sendBroadcast(i);
    }
    
	/**
	 * Carries an empty FILE extra, so listeners cannot tell which file failed; broadcastErrorFile
	 * and broadcastErrorWithMessage fill it in.
	 */
	final void broadcastError()
    {
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.FILE", "");	    	
        sendBroadcast(i);
    }
    
	final void broadcastErrorFile(final String file)
    {
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.FILE", file);	    	
        sendBroadcast(i);
    }
    
	final void broadcastErrorWithMessage(
		final String file, final String message
	)
    {
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE", message);	    	
        i.putExtra("com.synovan.alquran30juz.extra.FILE", file);	    	
        sendBroadcast(i);
    }
    
	/**
	 * The state is sent as its enum constant name, for example "DOWNLOADING", not as the enum
	 * itself.
	 */
	final void broadcastStatusChange(final String fromUri, final CacheState state)
    {
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.STATUS_CHANGE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.STATUS", state.name());	    	
        i.putExtra("com.synovan.alquran30juz.extra.FILE", fromUri);	    	
        sendBroadcast(i);    	
    }

	final void broadcastDownloaded(
		final String fromUri, final String toPath, final boolean autoplay
	)
    {
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.FROM_URI", fromUri);
        i.putExtra("com.synovan.alquran30juz.extra.TO_PATH", toPath);
        i.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", autoplay);
        sendBroadcast(i);    	
    }
    
	final void broadcastDeleted(final String fromUri, final String toPath)
    {
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.DELETED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.FROM_URI", fromUri);
        i.putExtra("com.synovan.alquran30juz.extra.TO_PATH", toPath);
        sendBroadcast(i);    	
    }
    
	final void broadcastDownloading(final String fromUri, final String toPath)
    {
        Intent i = new Intent();
        i.setAction("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADING");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.synovan.alquran30juz.extra.FROM_URI", fromUri);
        i.putExtra("com.synovan.alquran30juz.extra.TO_PATH", toPath);
        sendBroadcast(i);    	
    }

    /**
     * From API 33 the receivers are registered with RECEIVER_NOT_EXPORTED, so broadcasts from
     * other apps are not delivered to them; older releases have no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
        	registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
        	registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate()
    {
        // The constructor already made a map; this also replaces the shared AudioCacheMap.EMPTY so
        // the listener below is not attached to it.
        if( cache == null || cache == AudioCacheMap.EMPTY )
        	cache = new AudioCacheMap();
        
        // A listener must be set on each new cache instance; the loader receiver sets one again
        // after swapping in a loaded cache.
        cache.setListener(new ServiceCacheListener(this));

        // Each receiver is created and registered once per instance; onDestroy unregisters it and
        // nulls the field, undoing this guard.
        if( downloaderReceiver == null )
        {
        	//register receiver for the file downloader broadcasts
	        IntentFilter filter = new IntentFilter("com.synovan.alquran30juz.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.synovan.alquran30juz.FileDownloader.broadcast.DOWNLOADING");
	        filter.addAction("com.synovan.alquran30juz.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.synovan.alquran30juz.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        downloaderReceiver = new FileDownloaderReceiver(this);
		
	        if( downloaderReceiver != null )
	        {
	        	registerAppReceiver(downloaderReceiver, filter);
	        }
        }
        
        if( saverReceiver == null )
        {
        	//register receiver for the cache saver broadcasts
	        IntentFilter filter = new IntentFilter("com.synovan.alquran30juz.AudioCacheSaver.broadcast.SAVED");
	        filter.addAction("com.synovan.alquran30juz.AudioCacheSaver.broadcast.CANCELLED");
	        filter.addAction("com.synovan.alquran30juz.AudioCacheSaver.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        saverReceiver = new AudioCacheSaverReceiver(this);
		
	        if( saverReceiver != null )
	        {
	        	registerAppReceiver(saverReceiver, filter);
	        	// Registration resets the saving state so no earlier save name can match a reply.
	        	saving = false;
	        	savingFileName = "";
	        }
        }
        
        if( loaderReceiver == null )
        {
        	//register receiver for the cache loader broadcasts
	        IntentFilter filter = new IntentFilter("com.synovan.alquran30juz.AudioCacheLoader.broadcast.LOADED");
	        filter.addAction("com.synovan.alquran30juz.AudioCacheLoader.broadcast.CANCELLED");
	        filter.addAction("com.synovan.alquran30juz.AudioCacheLoader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        loaderReceiver = new AudioCacheLoaderReceiver(this);
		
	        if( loaderReceiver != null )
	        {
	        	registerAppReceiver(loaderReceiver, filter);
	        	loading = false;
	        	loadingFileName = "";
	        }
        }
    }
    
    @Override
    public void onDestroy()
    {
        if( downloaderReceiver != null )
        {
        	unregisterReceiver(downloaderReceiver);
        	downloaderReceiver = null;
        }

        if( saverReceiver != null )
        {
        	unregisterReceiver(saverReceiver);
        	saverReceiver = null;
        	saving = false;
        	savingFileName = "";
        }

        if( loaderReceiver != null )
        {
        	unregisterReceiver(loaderReceiver);
        	loaderReceiver = null;
        	loading = false;
        	loadingFileName = "";
        }

        // Must run before cache is set to null, since saveCache returns early on a null cache;
        // with cacheFileName "" it does nothing.
        saveCache(cacheFileName);
        
        if( cache != null )
        {
        	cache.setListener(null);
        }
        
        // From here on every delegating method returns its empty fallback.
        cache = null;
    }
    
    @Override
    public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind when clients bind again after all have
		// unbound.
		return true;
	}
    
    @Override
    public int onStartCommand(
		final Intent intent, int flags, int startId
	) 
    {
        // START_NOT_STICKY, returned for every action, tells the system not to recreate the
        // service after killing it unless start requests are still pending.
        final String action = intent.getAction();

        if(	action.equals("com.synovan.alquran30juz.AudioCache.action.START") ) 
        {
            // START only brings the service up, so onCreate has registered the receivers.
            return START_NOT_STICKY;
        }
        else if( action.equals("com.synovan.alquran30juz.AudioCache.action.SAVE_CACHE") )
        {
            final String fileName = 
            	intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");
        	
        	// A missing or empty FILENAME falls back to "com.synovan.alquran30juz_cache.dat";
        	// LOAD_CACHE uses the same default.
        	saveCache(
        		(fileName == null || fileName.length() == 0) ? 
        			"com.synovan.alquran30juz_cache.dat" : fileName
        	);
        }
        else if( action.equals("com.synovan.alquran30juz.AudioCache.action.LOAD_CACHE") )
        {     
            final String fileName = 
            	intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");
        	
        	// LOAD_CACHE bypasses requestCache, so the current cache is not saved first and
        	// cacheFileName changes only when the loader replies.
        	loadCache(
        		(fileName == null || fileName.length() == 0) ? 
        			"com.synovan.alquran30juz_cache.dat" : fileName
        	);
        }
        else if( action.equals("com.synovan.alquran30juz.AudioCache.action.SET_ITEM") )
        {
        	// Nothing to do
        }
        else if( action.equals("com.synovan.alquran30juz.AudioCache.action.DOWNLOAD") )
        {
        	final String fromUri = intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI");
        	
        	final boolean force = 
        		intent.getBooleanExtra("com.synovan.alquran30juz.extra.OVERWRITE", false);

        	final boolean autoplay = 
        		intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false);
        	
        	// The OVERWRITE extra becomes force, which skips the already-in-cache check in
        	// downloadAudio.
        	downloadAudio(fromUri, force, autoplay);
        }
        else if( action.equals("com.synovan.alquran30juz.AudioCache.action.DELETE") ) 
        {
        	final String fromUri = intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI");
        	deleteAudio(fromUri);
        }

        return START_NOT_STICKY;
    }
}
