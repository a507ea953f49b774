package com.synovan.alquran30juz;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread; the callback follows up on the main thread once the
 * file is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	private final FileDeleteCallback callback;

	FileDeleteTask(FileDeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(String... paths)
	{
		return Boolean.valueOf(new File(paths[0]).delete());
	}

	@Override
	protected final void onPostExecute(Boolean deleted)
	{
		if( deleted.booleanValue() )
			callback.onDeleted();
	}
}
