package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the app-private cache file FILENAME and broadcasts LOADED with the AudioCacheMap, or ERROR.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		final String fileName = intent.getStringExtra("com.synovan.alquran30juz.extra.FILENAME");

		Intent i = new Intent("com.synovan.alquran30juz.AudioCacheLoader.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.synovan.alquran30juz.extra.FILENAME", fileName);

		// On the first run the file does not exist yet: that is LOADED with an empty map, as the
		// service takes a file as its cache file only on LOADED, and only then saves to it.
		AudioCacheMap cache = new AudioCacheMap();
		if( getFileStreamPath(fileName).exists() )
		{
			DataInputStream in = null;
			try
			{
				in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
				cache = AudioCacheMap.readFrom(in);
			}
			catch( IOException e )
			{
				i.setAction("com.synovan.alquran30juz.AudioCacheLoader.broadcast.ERROR");
			}
			finally
			{
				if( in != null )
				{
					try { in.close(); } catch( IOException ignored ) { }
				}
			}
		}

		i.putExtra("com.synovan.alquran30juz.extra.AUDIO_CACHE", cache);
		sendBroadcast(i);
	}
}
