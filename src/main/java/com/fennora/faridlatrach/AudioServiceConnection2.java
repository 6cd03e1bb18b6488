package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with this activity's.
 */
final class AudioServiceConnection2
    implements ServiceConnection
{

    AudioServiceConnection2(Audio123814 audio123814)
    {
        audio = audio123814;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder and getService must return an AudioService. Otherwise
        // the cast throws.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updatePlaybackUi();
        Audio123814 self = audio;
        Audio123814.access$4000();
        // A paused player gets extra handling here.
        if (audio.audioService.getPlayerState() == PlayerState.Paused)
        {
            Audio123814.access$6800(audio);
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // If the service has no tracks, it takes this activity's playlist and starts.
            if (playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.start();
                AudioService service = audio.audioService;
                Audio123814 owner = audio;
                service.applyMode(Audio123814.access$4800());
            } else
            if (audio.playlist.isDifferentFrom(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.start();
                AudioService service = audio.audioService;
                Audio123814 owner = audio;
                service.applyMode(Audio123814.access$4800());
                Audio123814 listOwner = audio;
                Audio123814.access$4800();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Audio123814 owner = audio;
            Audio123814.access$4800();
            // A pending autoplay request runs only after the playlist has been reconciled.
            if (audio.pendingAutoPlay)
            {
                Audio123814.access$7600(audio);
                Audio123814.access$7700(audio);
            }
        }
        Audio123814.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    final Audio123814 audio;
}
