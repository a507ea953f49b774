package com.synovan.alquran30juz;

/**
 * The listener of a cache loaded by AudioCacheLoader; it reports state changes as
 * ServiceCacheListener does, through the receiver's service.
 */
final class CacheLoadListener implements CacheListener
{
	private final AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void onStateChanged(String fromUri, CacheState state)
	{
		receiver.service.broadcastStatusChange(fromUri, state);
	}
}
