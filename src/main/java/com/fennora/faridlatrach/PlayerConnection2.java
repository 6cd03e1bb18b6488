package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the player service binding and reconciles the activity's playlist with the service's once
 * connected.
 */
final class PlayerConnection2
    implements ServiceConnection
{

    final Audio123731 audio;

    PlayerConnection2(Audio123731 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Any binder that is not a ServiceBinder throws ClassCastException here.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.refreshPlaybackControls();
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.progressTicker.start();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with a null or empty playlist adopts the activity's playlist. Otherwise
            // the activity takes the service's playlist only when it is the same playlist, and
            // the adapter is switched to it as well.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService audioservice1 = audio.audioService;
                audioservice1.setAutoPlay(Audio123731.firstRun);
            } else
            if(audio.playlist.matches(playlist))
            {
                audio.playlist = playlist;
                AudioService audioservice2 = audio.audioService;
                audioservice2.refresh();
                AudioService audioservice3 = audio.audioService;
                audioservice3.setAutoPlay(Audio123731.firstRun);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // A pending playlist plays its first track, and the flag is cleared, only after the
            // playlists have been reconciled.
            if(audio.playlistPending)
            {
                audio.playTrackAt(0);
                audio.playlistPending = false;
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
