/*
 * Links the Audio123844 activity to the playback service. On connect it stores the service, marks
 * it bound, updates the seek bar, and starts the time blink when the player is paused. It then
 * reconciles the activity's playlist with the service's and honours a pending request to play from
 * track 0. Both return paths end by updating the mode indicators. Disconnection only clears
 * serviceBound.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection {
    final Audio123844 audio;

    AudioServiceConnectionAlt2(Audio123844 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startTimeBlink();
        }
        // With no activity playlist, reconciliation is skipped and only the indicators are
        // updated.
        if (this.audio.playlist == null || this.audio.audioService == null) {
            this.audio.updateModeIndicators();
            return;
        }
        Playlist servicePlaylist = this.audio.audioService.getPlaylist();
        // A missing or empty service playlist is replaced by the activity's playlist, which is
        // then refreshed and given the autoplay flag.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refresh();
            this.audio.audioService.setAutoPlay(Audio123844.autoPlay);
        } else if (this.audio.playlist.matches(servicePlaylist)) {
            this.audio.playlist = servicePlaylist;
            this.audio.audioService.refresh();
            this.audio.audioService.setAutoPlay(Audio123844.autoPlay);
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(servicePlaylist);
            }
        }
        // needsSelectionSync starts playback at index 0 once, after the playlist has been settled,
        // and is then reset.
        if (this.audio.needsSelectionSync) {
            this.audio.playTrack(0);
            this.audio.needsSelectionSync = false;
        }
        this.audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
