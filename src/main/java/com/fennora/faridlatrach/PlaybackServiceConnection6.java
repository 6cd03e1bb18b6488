/*
 * Binds Audio122637 to the playback service. On connect it stores the service, marks it connected,
 * refreshes the seek bar and starts uiTimer if the service is paused. It then reconciles
 * playlists: an empty or missing service playlist receives the activity's, while a matching one
 * replaces the activity's own. A pending sync plays track 0, and the shuffle and repeat indicators
 * are refreshed last. Disconnect only clears serviceConnected.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6
    implements ServiceConnection {
    final Audio122637 audioActivity;
    
    PlaybackServiceConnection6(Audio122637 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
        audioActivity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audioActivity.serviceConnected = true;
        audioActivity.updateSeekBar();
        // A service found paused starts the blinking of the current time.
        if (audioActivity.audioService.getState() == PlayerState.Paused)
            audioActivity.uiTimer.start();
        if (audioActivity.playlist != null && audioActivity.audioService != null) {
            Playlist playlist = audioActivity.audioService.getPlaylist();
            // If the service has no tracks, the activity's playlist is pushed in and refreshed,
            // and autoplay is taken from Audio122637.debugFlag.
            if (playlist == null || playlist.size() == 0) {
            	audioActivity.audioService.setPlaylist(audioActivity.playlist);
            	audioActivity.audioService.refresh();
            	AudioService audioservice = audioActivity.audioService;
            	audioservice.setAutoPlay(Audio122637.debugFlag);
            } else if (audioActivity.playlist.matches(playlist)) {
                // The activity adopts the service's playlist instance and points the adapter at
                // it, so both work on one object. A non-empty playlist that does not match is left
                // alone on both sides.
                audioActivity.playlist = playlist;
                audioActivity.audioService.refresh();
                AudioService audioservice1 = audioActivity.audioService;
                audioservice1.setAutoPlay(Audio122637.debugFlag);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audioActivity.getListAdapter();
                if (playlistadapter != null)
                	playlistadapter.setPlaylist(playlist);
            }
            // A pending list sync plays the first track and then clears the request once the
            // playlists are settled.
            if (audioActivity.listNeedsSync) {
            	audioActivity.playTrack(0);
            	audioActivity.listNeedsSync = false;
            }
        }
        // This runs whatever the playlist branch did, including when the activity has no playlist.
        audioActivity.updateShuffleIndicator(audioActivity.getPlaylistMode());
        audioActivity.updateRepeatIndicator(audioActivity.getRepeatMode());
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService still holds the old reference.
        audioActivity.serviceConnected = false;
    }
}
