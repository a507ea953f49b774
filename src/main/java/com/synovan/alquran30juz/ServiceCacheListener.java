package com.synovan.alquran30juz;

/**
 * Reports the state changes of the service's cache as STATUS_CHANGE broadcasts.
 */
final class ServiceCacheListener implements CacheListener
{
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public final void onStateChanged(String fromUri, CacheState state)
	{
		service.broadcastStatusChange(fromUri, state);
	}
}
