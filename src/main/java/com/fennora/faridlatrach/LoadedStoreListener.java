package com.fennora.faridlatrach;

/**
 * Listener of a map that AudioCacheLoader loaded: every state change goes out as a STATUS_CHANGE
 * broadcast of the receiver's service.
 */
final class LoadedStoreListener implements AudioCacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoadedStoreListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        receiver.service.broadcastStatus(uri, status);
    }
}
