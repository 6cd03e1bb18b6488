package com.fennora.faridlatrach;

import android.os.AsyncTask;

/**
 * Audio123816's background task, cancelled in onStop. The screen starts none; the task does
 * nothing of its own.
 */
final class Audio123816TrackInfoTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected final Void doInBackground(Void... params) {
        return null;
    }
}
