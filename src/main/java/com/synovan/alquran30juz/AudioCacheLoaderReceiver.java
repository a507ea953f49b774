package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. A result is accepted only if its file name matches the load in
 * flight, so late results from earlier loads are ignored.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        if( "com.synovan.alquran30juz.AudioCacheLoader.broadcast.LOADED".equals(action) ) 
        {
            final String sentFileName =
                intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");

            // Make sure the cache file sent is the one requested
            if(	sentFileName == null || 
            		!sentFileName.equals(service.loadingFileName) )
            {
                return;
            }
            
            service.cacheFileName = sentFileName;
            
            // The loaded map replaces the service's cache, and the previous entries are dropped.
            // It is a new object built from the intent, so it carries no listener yet.
            service.cache = (AudioCacheMap)
                intent.getParcelableExtra("com.synovan.alquran30juz.extra.AUDIO_CACHE");

            if( sentFileName.equals(service.queuedFileName) )
            	service.queuedFileName = "";
            	
            // Don't forget to register a listener again
            service.cache.setListener(new CacheLoadListener(this));
                
            // Broadcast the result of the cache loading
            service.broadcastLoaded(sentFileName);
            
            service.loading = false;
            service.loadingFileName = "";
        } 
        else if( "com.synovan.alquran30juz.AudioCacheLoader.broadcast.CANCELLED".equals(action)) 
        {
            // Get the file name sent when the service was started
        	// to load the audio cache.
            final String file =
                intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");

            // Make sure the cache file sent is the one requested
            if(	file == null || !file.equals(service.loadingFileName) )
                return;

            service.broadcastCancelled(file);

            // Clearing the name lets the same file be requested again; loadCache refuses a name
            // equal to loadingFileName.
            service.loading = false;
            service.loadingFileName = "";
        }
        else if( "com.synovan.alquran30juz.AudioCacheLoader.broadcast.ERROR".equals(action) ) 
        {
            // Get the file name sent when the service was started
        	// to load the audio cache.
            final String file =
                intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");

            // Make sure the cache file sent is the one requested
            if(	file == null || !file.equals(service.loadingFileName) )
                return;

            service.broadcastError();

            service.loading = false;
            service.loadingFileName = "";
        }
    }
}
