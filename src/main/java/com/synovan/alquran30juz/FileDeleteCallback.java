package com.synovan.alquran30juz;

/**
 * Follow-up of a FileDeleteTask: the entry is reset as for a file that was already gone (not
 * completed, READY), then DELETED is broadcast.
 */
final class FileDeleteCallback
{
	private final AudioCacheService service;
	private final String fromUri;
	private final String toPath;

	FileDeleteCallback(AudioCacheService service, String fromUri, String toPath)
	{
		this.service = service;
		this.fromUri = fromUri;
		this.toPath = toPath;
	}

	final void onDeleted()
	{
		service.setCompleted(fromUri, false);
		service.setState(fromUri, CacheState.READY);
		service.broadcastDeleted(fromUri, toPath);
	}
}
