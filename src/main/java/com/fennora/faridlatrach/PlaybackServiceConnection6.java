package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the playback service.
 */
final class PlaybackServiceConnection6
    implements ServiceConnection {
    final Audio122637 audioActivity;
    
    PlaybackServiceConnection6(Audio122637 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or the cast throws.
        audioActivity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audioActivity.serviceConnected = true;
        audioActivity.updateSeekBar();
        Audio122637 audio122637 = audioActivity;
        Audio122637.access$4000();
        // A service found paused triggers access$6800.
        if (audioActivity.audioService.getState() == PlayerState.Paused)
            Audio122637.access$6800(audioActivity);
        if (audioActivity.playlist != null && audioActivity.audioService != null) {
            Playlist playlist = audioActivity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, is given this activity's playlist and
            // prepared.
            if (playlist == null || playlist.size() == 0) {
            	audioActivity.audioService.setPlaylist(audioActivity.playlist);
            	audioActivity.audioService.preparePlaylist();
            	AudioService audioservice = audioActivity.audioService;
            	audio122637 = audioActivity;
            	audioservice.setCallback(Audio122637.access$4800());
            } else if (audioActivity.playlist.isEquivalent(playlist)) {
                audioActivity.playlist = playlist;
                audioActivity.audioService.preparePlaylist();
                AudioService audioservice1 = audioActivity.audioService;
                audio122637 = audioActivity;
                audioservice1.setCallback(Audio122637.access$4800());
                audio122637 = audioActivity;
                Audio122637.access$4800();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audioActivity.getListAdapter();
                if (playlistadapter != null)
                	playlistadapter.setPlaylist(playlist);
            }
            audio122637 = audioActivity;
            Audio122637.access$4800();
            // A pending list sync runs access$7600 and then access$7700 once the playlists are
            // settled.
            if (audioActivity.listNeedsSync) {
            	Audio122637.access$7600(audioActivity);
            	Audio122637.access$7700(audioActivity);
            }
        }
        Audio122637.access$7100(audioActivity);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the connected flag is cleared. The audioService field keeps its value.
        audioActivity.serviceConnected = false;
    }
}
