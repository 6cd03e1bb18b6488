package com.fennora.faridlatrach;

/**
 * Finishes AudioCacheService.deleteItem once CacheFileCheckTask has deleted the file: the entry is
 * no longer cached and DELETED is broadcast. A file that could not be deleted is reported as an
 * ERROR naming it.
 */
final class CacheCheckListener {
    final AudioCacheService service;
    final String uri;
    final String filePath;

    CacheCheckListener(AudioCacheService service, String uri, String filePath) {
        this.service = service;
        this.uri = uri;
        this.filePath = filePath;
    }

    void onFileChecked(boolean deleted) {
        if (deleted) {
            service.setCached(uri, false);
            service.setState(uri, CacheState.READY);
            service.broadcastDeleted(uri, filePath);
        } else {
            service.broadcastFileError(filePath);
        }
    }
}
