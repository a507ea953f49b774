package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to the app-private cache file FILENAME and broadcasts SAVED,
 * or ERROR. The map travels in the intent, so a save works after AudioCacheService has gone.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		final String fileName = intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra("com.synovan.alquran30juz.extra.AUDIO_CACHE");

		Intent i = new Intent("com.synovan.alquran30juz.AudioCacheSaver.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.synovan.alquran30juz.extra.FILENAME", fileName);

		DataOutputStream out = null;
		try
		{
			out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
			cache.writeTo(out);
			out.close();
			out = null;
		}
		catch( IOException e )
		{
			i.setAction("com.synovan.alquran30juz.AudioCacheSaver.broadcast.ERROR");
		}
		finally
		{
			if( out != null )
			{
				try { out.close(); } catch( IOException ignored ) { }
			}
		}

		sendBroadcast(i);
	}
}
