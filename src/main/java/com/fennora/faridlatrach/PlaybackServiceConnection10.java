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
        Audio123718.refreshPlaybackUi();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio123718.syncPausedState(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A null or empty service playlist takes this screen's playlist, then jumps to the
            // pending index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.sync();
                this.audio.audioService.setPlaylistIndex(Audio123718.getPendingIndex());
            } else if (this.audio.playlist.updateFrom(servicePlaylist)) {
                // When updateFrom returns true, the service's playlist replaces the local one. The
                // adapter is pointed at it too, so screen and service share one object.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.sync();
                this.audio.audioService.setPlaylistIndex(Audio123718.getPendingIndex());
                Audio123718.getPendingIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio123718.getPendingIndex();
            // needsListRefresh forces a reload of the list view after the exchange above.
            if (this.audio.needsListRefresh) {
                Audio123718.reloadPlaylistView(this.audio);
                Audio123718.refreshPlaylistState(this.audio);
            }
        }
        Audio123718.refreshPlaybackControls(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceConnected = false;
    }
}
