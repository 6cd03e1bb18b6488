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

        /* Update paused track. */
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }

        Playlist serviceList;
        if ((audio.playlist != null) && (audio.audioService != null)) {
            serviceList = audio.audioService.getPlaylist();
            // A missing or empty service list receives this screen's playlist.
            if ((serviceList == null) || (serviceList.size() == 0)) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123717.firstRun);

            } else {
                // When the service holds its copy of the same list, that copy replaces both the
                // local playlist and the adapter's list.
                boolean changed = audio.playlist.matches(serviceList);
                if (changed) {
                    audio.playlist = serviceList;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(Audio123717.firstRun);
                    PlaylistAdapter adapter =
                        (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            // The first track starts and the flag is cleared whenever needsRefresh is set.
            if (audio.needsRefresh) {
                audio.playTrackAt(0);
                audio.needsRefresh = false;
            }
        }

        audio.updateModeIcons();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.connected = false;
    }
}
