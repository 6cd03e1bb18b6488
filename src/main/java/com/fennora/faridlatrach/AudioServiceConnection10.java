/*
 * Links the Audio122338 activity to its playback service. On connect it stores the service from
 * the binder, marks it bound and refreshes the seek bar and mode icons. It then reconciles the
 * activity's playlist with the one the service holds and handles pending autoplay. On disconnect
 * it only clears the bound flag.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

 final class AudioServiceConnection10 implements ServiceConnection {
    AudioServiceConnection10(Audio122338 audio122338) {
        this.activity = audio122338;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Audio122338 audio122338 = this.activity;
        // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException
        // here.
        audio122338.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio122338.isSeekTraceOn();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio122338.startBlinking(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // A service with a null or empty playlist takes the activity's playlist. A non-empty
            // one replaces the local list only when it matches it.
            if (playlist != null && playlist.size() != 0) {
                // adopt the service's playlist when it should replace the local one
                if (this.activity.playlist.matches(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setAutoPlay(Audio122338.initialized);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio122338.initialized);
            }
            // Pending autoplay is handled only after the playlist step above. The flag is cleared
            // right after, so a later reconnect does not trigger it again.
            if (this.activity.autoPlayPending) {
                Audio122338.playFirstTrack(this.activity);
                Audio122338.clearAutoPlayPending(this.activity);
            }
        }
        Audio122338.updateModeIcons(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
    }

     final Audio122338 activity;
}
