package com.fennora.faridlatrach;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells its CacheCheckListener whether it is gone.
 */
final class CacheFileCheckTask extends AsyncTask<String, Void, Boolean> {
    private final CacheCheckListener listener;

    CacheFileCheckTask(CacheCheckListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.onFileChecked(deleted);
    }
}
