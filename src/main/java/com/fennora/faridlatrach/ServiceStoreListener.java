package com.fennora.faridlatrach;

/**
 * Listener of the service's own map: every state change goes out as a STATUS_CHANGE broadcast.
 */
final class ServiceStoreListener implements AudioCacheListener {
    final AudioCacheService service;

    ServiceStoreListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatus(uri, status);
    }
}
