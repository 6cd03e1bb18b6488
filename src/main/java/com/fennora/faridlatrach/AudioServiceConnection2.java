/*
 * Connects Audio123814 to AudioService. On connect it stores the service, marks it bound,
 * refreshes the playback UI and starts the time blink if playback is paused. It then reconciles
 * playlists: an empty service playlist takes the activity's, and a matching one replaces the
 * activity's playlist and its adapter's. Either way the service is refreshed and given
 * Audio123814.firstRun as its auto-play setting. On disconnect only the bound flag is cleared.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
        // The binder must be a ServiceBinder holding an AudioService, or these casts throw.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updatePlaybackUi();
        if (audio.audioService.getState() == PlayerState.Paused)
        {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // If the service has no tracks, it takes this activity's playlist.
            if (playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService service = audio.audioService;
                service.setAutoPlay(Audio123814.firstRun);
            } else
            if (audio.playlist.matches(playlist))
            {
                // The activity keeps the service's playlist object, so both refer to the same
                // instance from here on.
                audio.playlist = playlist;
                audio.audioService.refresh();
                AudioService service = audio.audioService;
                service.setAutoPlay(Audio123814.firstRun);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            // Checked even when the playlists differ and neither branch ran, so playTrack(0) uses
            // whatever playlist the activity holds; the flag is then cleared so this happens once.
            if (audio.pendingAutoPlay)
            {
                audio.playTrack(0);
                audio.pendingAutoPlay = false;
            }
        }
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    final Audio123814 audio;
}
