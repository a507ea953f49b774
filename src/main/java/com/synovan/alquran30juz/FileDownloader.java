package com.synovan.alquran30juz;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI into TO_PATH, one start intent after another on its worker thread, and
 * broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. A CANCEL intent is seen in
 * onStartCommand, on the main thread, so it reaches the download that runs; when its own turn in
 * the queue comes, that download has ended and the mark is cleared.
 */
public class FileDownloader extends IntentService
{
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader()
	{
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if( intent != null && "com.synovan.alquran30juz.FileDownloader.action.CANCEL".equals(intent.getAction()) )
			cancelled.add(intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI"));
		return super.onStartCommand(intent, flags, startId);
	}

	private Intent result(String what, String fromUri)
	{
		Intent i = new Intent("com.synovan.alquran30juz.FileDownloader.broadcast." + what);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.synovan.alquran30juz.extra.FROM_URI", fromUri);
		return i;
	}

	private void broadcastError(String fromUri, String message)
	{
		sendBroadcast(result("ERROR", fromUri).putExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE", message));
	}

	private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
	{
		sendBroadcast(result("DOWNLOADED", fromUri)
			.putExtra("com.synovan.alquran30juz.extra.TO_PATH", toPath)
			.putExtra("com.synovan.alquran30juz.extra.AUTOPLAY", autoplay));
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		final String fromUri = intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI");

		if( "com.synovan.alquran30juz.FileDownloader.action.CANCEL".equals(intent.getAction()) )
		{
			cancelled.remove(fromUri);
			return;
		}

		final String toPath = intent.getStringExtra("com.synovan.alquran30juz.extra.TO_PATH");
		final boolean autoplay = intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false);
		final File file = new File(toPath);

		// A file is left at TO_PATH only when it was downloaded completely, so without OVERWRITE
		// an existing one counts as downloaded.
		if( file.exists() && !intent.getBooleanExtra("com.synovan.alquran30juz.extra.OVERWRITE", false) )
		{
			broadcastDownloaded(fromUri, toPath, autoplay);
			return;
		}

		HttpURLConnection connection = null;
		OutputStream out = null;
		try
		{
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			final String accept = intent.getStringExtra("com.synovan.alquran30juz.extra.ACCEPT_HEADER");
			if( accept != null )
				connection.setRequestProperty("Accept", accept);

			if( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
			{
				broadcastError(fromUri, "HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
				return;
			}

			final String type = connection.getContentType();
			final ArrayList<String> unacceptable =
				intent.getStringArrayListExtra("com.synovan.alquran30juz.extra.UNACCEPTABLE_MIME_TYPES");
			if( type != null && unacceptable != null &&
					unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.US)) )
			{
				broadcastError(fromUri, "Unacceptable MIME type: " + type);
				return;
			}

			sendBroadcast(result("DOWNLOADING", fromUri).putExtra("com.synovan.alquran30juz.extra.TO_PATH", toPath));

			final InputStream in = connection.getInputStream();
			out = new FileOutputStream(file);
			final byte[] buffer = new byte[8192];
			int count;
			while( (count = in.read(buffer)) > 0 && !cancelled.contains(fromUri) )
				out.write(buffer, 0, count);
			out.close();
			out = null;

			if( cancelled.contains(fromUri) )
			{
				file.delete();
				sendBroadcast(result("CANCELLED", fromUri));
			}
			else
			{
				broadcastDownloaded(fromUri, toPath, autoplay);
			}
		}
		catch( IOException e )
		{
			// A partly written file is removed, so that an existing file is always complete.
			if( out != null )
			{
				try { out.close(); } catch( IOException ignored ) { }
				file.delete();
			}
			broadcastError(fromUri, e.toString());
		}
		finally
		{
			if( connection != null )
				connection.disconnect();
		}
	}
}
