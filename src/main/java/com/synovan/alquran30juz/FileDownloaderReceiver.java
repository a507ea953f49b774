/*
 * Turns FileDownloader broadcasts into state changes on the owning AudioCacheService's cache and,
 * for progress, completion and errors, into AudioCache-level broadcasts.
 * AudioCacheService.onCreate registers it for the DOWNLOADING, DOWNLOADED, CANCELLED and ERROR
 * actions and onDestroy unregisters it. Broadcasts whose URI is empty or not present in the cache
 * are ignored, so stray downloads do not create entries.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public FileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}
	
	@Override
    public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

    	//Check if we are still downloading
        if( "com.synovan.alquran30juz.FileDownloader.broadcast.DOWNLOADING".equals(action) )
        {
            // DOWNLOADING moves the entry from QUEUED to DOWNLOADING and forwards the path;
            // repeated progress broadcasts set the same state again.
            final String fromUri = 
                intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI");
                	
            if( fromUri != null && fromUri.length() > 0 && 
            		service.cache.contains(fromUri) )
            {
            	final String toPath = 
            			intent.getStringExtra("com.synovan.alquran30juz.extra.TO_PATH");

            	service.cache.setState(fromUri, CacheState.DOWNLOADING);
            	service.broadcastDownloading(fromUri, toPath);
            }
        }

    	//Check if the download was completed
        if( "com.synovan.alquran30juz.FileDownloader.broadcast.DOWNLOADED".equals(action) ) 
        {
            final String fromUri = 
                intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI");
            
            if( fromUri == null || fromUri.length() <= 0 ||
            		!service.cache.contains(fromUri) ) 
            {
            	return;
            }
            
            final String toPath = 
                intent.getStringExtra("com.synovan.alquran30juz.extra.TO_PATH");

            // Both the completed flag and the DOWNLOADED state are set before rebroadcasting, so
            // listeners of DOWNLOADED find the entry already finished.
            service.cache.setCompleted(fromUri, true);
            service.cache.setState(fromUri, CacheState.DOWNLOADED);
            
            final boolean autoplay = 
                intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false);
            
            // autoplay is read from the downloader's broadcast and defaults to false when absent.
            service.broadcastDownloaded(fromUri, toPath, autoplay);
        }
        //Check if the download was cancelled
        else if( "com.synovan.alquran30juz.FileDownloader.broadcast.CANCELLED".equals(action)) 
        {
            final String fromUri =
                intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI");

            if( fromUri == null || fromUri.length() <= 0 ||
            		!service.cache.contains(fromUri) ) 
            {
            	return;
            }
            
            // Cancellation only updates the entry's state; no AudioCache broadcast is sent for it.
            service.cache.setState(fromUri, CacheState.CANCELLED);
        }
        //Check if there was a file downloading error
        else if( "com.synovan.alquran30juz.FileDownloader.broadcast.ERROR".equals(action))
        {
            final String fromUri =
                intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI");

            if( fromUri == null || fromUri.length() <= 0 ||
            		!service.cache.contains(fromUri) ) 
            {
            	return;
            }
            
            service.cache.setState(fromUri, CacheState.ERROR);
            
            final String errorMessage =
                intent.getStringExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE");
            
            // Without a message the generic broadcastError goes out with an empty FILE; with one,
            // both the URI and the message are forwarded.
            if( errorMessage == null || errorMessage.length() <= 0 )
            {
            	service.broadcastError();
            }
            else
            {
            	service.broadcastErrorWithMessage(fromUri, errorMessage);
            }
        }
	}
}
