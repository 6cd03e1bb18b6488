package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5
    implements ServiceConnection
{

    PlaybackServiceConnection5(Audio123854 audio2)
    {
        audio = audio2;
    }

    public final void onServiceConnected(ComponentName classname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio123854.access$4000();
        if(audio.audioService.getState() == PlayerState.Paused)
            Audio123854.access$6800(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty service playlist takes this one. An equal one replaces the local copy, so
            // service, activity and adapter share one instance. A different one is left as is.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlaylistName(Audio123854.access$4800());
            } else
            if(audio.playlist.contentEquals(servicePlaylist))
            {
                audio.playlist = servicePlaylist;
                audio.audioService.refresh();
                audio.audioService.setPlaylistName(Audio123854.access$4800());
                Audio123854.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio123854.access$4800();
            // access$7600 and access$7700 run only when pendingListScroll is set, after the
            // playlist has been settled.
            if(audio.pendingListScroll)
            {
                Audio123854.access$7600(audio);
                Audio123854.access$7700(audio);
            }
        }
        Audio123854.access$7100(audio);
    }

    public final void onServiceDisconnected(ComponentName classname)
    {
        audio.serviceBound = false;
    }

    final Audio123854 audio;
}
