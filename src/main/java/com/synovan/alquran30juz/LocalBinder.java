package com.synovan.alquran30juz;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of the app's bound services (AudioService, AudioCacheService). Clients in the same
 * process cast it back and take the service itself.
 */
public class LocalBinder extends Binder
{
	private final Service service;

	public LocalBinder(Service service)
	{
		super();
		this.service = service;
	}

	public Service getService()
	{
		return service;
	}
}
