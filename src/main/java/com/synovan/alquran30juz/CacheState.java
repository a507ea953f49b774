package com.synovan.alquran30juz;

/**
 * State of one cache entry. One field carries both the download lifecycle and the playback marks
 * the refresh tasks set; its name() is what the STATUS_CHANGE broadcast sends.
 */
public enum CacheState
{
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, STOPPED, STREAMING, PLAYING, PAUSED
}
