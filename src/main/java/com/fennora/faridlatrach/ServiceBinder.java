package com.fennora.faridlatrach;

import android.app.Service;
import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService return from onBind. A connection casts it and
 * casts getService() to the service class it bound.
 */
public class ServiceBinder extends Binder
{
    private final Service service;

    public ServiceBinder(Service service)
    {
        super();
        this.service = service;
    }

    public Service getService()
    {
        return service;
    }
}
