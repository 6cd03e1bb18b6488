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
        Audio123731 activityRef = audio;
        Audio123731.access$4000();
        if(audio.audioService.getState() == PlayerState.Paused)
            Audio123731.access$6800(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with a null or empty playlist adopts the activity's playlist. Otherwise
            // the activity takes the service's playlist only when canReplaceWith allows it, and
            // the adapter is switched to it as well.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService audioservice1 = audio.audioService;
                Audio123731 ownerRef = audio;
                audioservice1.configure(Audio123731.access$4800());
            } else
            if(audio.playlist.canReplaceWith(playlist))
            {
                audio.playlist = playlist;
                AudioService audioservice2 = audio.audioService;
                audioservice2.refresh();
                AudioService audioservice3 = audio.audioService;
                Audio123731 ownerRef = audio;
                audioservice3.configure(Audio123731.access$4800());
                Audio123731 listOwner = audio;
                Audio123731.access$4800();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio123731 ownerRef = audio;
            Audio123731.access$4800();
            // A pending playlist runs access$7600 and then access$7700, only after the playlists
            // have been reconciled.
            if(audio.playlistPending)
            {
                Audio123731.access$7600(audio);
                Audio123731.access$7700(audio);
            }
        }
        Audio123731.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
