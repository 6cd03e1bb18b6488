package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.os.IBinder;

final class PlayServiceConnection implements android.content.ServiceConnection {
    final Audio123717 audio;

    PlayServiceConnection(Audio123717 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.connected = true;
        audio.updateSeekBar();
        Audio123717.updatePlaybackProgress();

        /* Update paused track. */
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio123717.resumeIfPaused(audio);
        }

        Playlist serviceList;
        if ((audio.playlist != null) && (audio.audioService != null)) {
            serviceList = audio.audioService.getPlaylist();
            // A missing or empty service list receives this screen's playlist and starts from the
            // pending position.
            if ((serviceList == null) || (serviceList.size() == 0)) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.startPlayback();
                int position = Audio123717.getPendingPosition();
                audio.audioService.setPlaybackPosition(position);

            } else {
                // When the lists differ, the service's list wins and replaces both the local
                // playlist and the adapter's list.
                boolean changed = audio.playlist.differsFrom(serviceList);
                if (changed) {
                    audio.playlist = serviceList;
                    audio.audioService.startPlayback();
                    int position = Audio123717.getPendingPosition();
                    audio.audioService.setPlaybackPosition(position);
                    position = Audio123717.getPendingPosition();
                    PlaylistAdapter adapter =
                        (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) {
                        adapter.updatePlaylist(serviceList);
                    }
                }
            }

            int position = Audio123717.getPendingPosition();
            // Saved state is pushed first and then restored; this order is kept whenever
            // needsRefresh is set.
            if (audio.needsRefresh) {
                Audio123717.pushPlaylistState(audio);
                Audio123717.restorePlaylistState(audio);
            }
        }

        Audio123717.updateDisplay(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.connected = false;
    }
}
