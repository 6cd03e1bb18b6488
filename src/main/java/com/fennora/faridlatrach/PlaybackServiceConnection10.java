package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection10 implements ServiceConnection {
    final Audio123718 audio;

    PlaybackServiceConnection10(Audio123718 audio) {
        this.audio = audio;
    }

    /**
     * On bind, stores the service and refreshes the controls. It then either hands this screen's
     * playlist to an empty service or adopts the service's own playlist.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            if (this.audio.progressTimer != null) {
                this.audio.progressTimer.start();
            }
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A null or empty service playlist takes this screen's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio123718.sFlagEnabled);
            } else if (this.audio.playlist.matches(servicePlaylist)) {
                // When the service holds the same playlist, its copy replaces the local one. The
                // adapter is pointed at it too, so screen and service share one object.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio123718.sFlagEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // needsListRefresh starts the first track after the exchange above, once.
            if (this.audio.needsListRefresh) {
                this.audio.playTrack(0);
                this.audio.needsListRefresh = false;
            }
        }
        this.audio.updateShuffleIcon(this.audio.getPlaylistMode());
        this.audio.updateRepeatIcon(this.audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceConnected = false;
    }
}
