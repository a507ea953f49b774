/*
 * Read and write access to per-URI download entries: the getters answer about one source URI, the
 * setters record state, progress, completion and local path, setListener registers a listener, and
 * createPath and getCacheDirectory place the files.
 */
package com.synovan.alquran30juz;

/**
 * Entries of downloaded audio files, keyed by the URI they come from.
 */
public interface AudioCache
{
	CacheItem getItem(String fromUri);

	boolean contains(String fromUri);

	boolean isCached(String fromUri);

	CacheState getStatus(String fromUri);

	String getPath(String fromUri);

	String getFileName(String fromUri);

	String getCacheDirectory();

	void setState(String fromUri, CacheState state);

	void setProgress(String fromUri, int downloaded, CacheState state);

	void setProgress(String fromUri, int downloaded);

	void setCompleted(String fromUri, boolean completed);

	void setPath(String fromUri, String path);

	void setListener(CacheListener listener);

	String createPath(String fromUri);
}
