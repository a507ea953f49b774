package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results. Saved, cancelled and failed saves end the same way: the save is
 * released and any queued cache file is loaded. A switch asked for by requestCache therefore goes
 * ahead even when the save did not succeed.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheSaverReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}
	
	@Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        if( "com.synovan.alquran30juz.AudioCacheSaver.broadcast.SAVED".equals(action) ) 
        {
            // Get the file name sent when the service was started
        	// to save the audio cache.
            final String file =
                intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");

            // Make sure the cache file sent is the one requested
            if(	file == null || !file.equals(service.savingFileName) )
                return;

            service.broadcastSaved(file);

            // Cleared before the queued load, so a later save of the same file is not rejected by
            // saveCache.
            service.saving = false;
            service.savingFileName = "";
        	
        	// The loading of the new cache file
        	// should be called at the end of the saving process
            if( service.queuedFileName != null && 
            		service.queuedFileName.length() > 0 )
            {
            	service.loadCache(service.queuedFileName);
            	service.queuedFileName = "";
            }
        }
        else if( "com.synovan.alquran30juz.AudioCacheSaver.broadcast.CANCELLED".equals(action)) 
        {
            // Get the file name sent when the service was started
        	// to save the audio cache.
            final String file =
                intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");

            // Make sure the cache file sent is the one requested
            if(	file == null || !file.equals(service.savingFileName) )
                return;
            
            service.broadcastCancelled(file);

            // A cancelled save still frees the saver and lets the queued load start.
            service.saving = false;
            service.savingFileName = "";
        	
        	// The loading of the new cache file
        	// should be called at the end of the saving process
            if( service.queuedFileName != null && 
            		service.queuedFileName.length() > 0 )
            {
            	service.loadCache(service.queuedFileName);
            	service.queuedFileName = "";
            }
        }
        else if( "com.synovan.alquran30juz.AudioCacheSaver.broadcast.ERROR".equals(action) ) 
        {
            // Get the file name sent when the service was started
        	// to save the audio cache.
            final String file =
                intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");

            // Make sure the cache file sent is the one requested
            if(	file == null || !file.equals(service.savingFileName) )
                return;

            service.broadcastError();

            // A failed save is treated like a finished one for the queue; only the broadcast
            // differs.
            service.saving = false;
            service.savingFileName = "";
        	
        	// The loading of the new cache file
        	// should be called at the end of the saving process
            if( service.queuedFileName != null && 
            		service.queuedFileName.length() > 0 )
            {
            	service.loadCache(service.queuedFileName);
            	service.queuedFileName = "";
            }
        }
    }
}
