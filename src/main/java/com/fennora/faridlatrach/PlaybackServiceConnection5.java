/*
 * Connects Audio123854 to the playback service and reconciles the two playlists. On connect it
 * stores the service, updates the seek bar and starts the time blinking if the player is paused.
 * An empty service playlist receives the activity's playlist, and a matching one replaces the
 * activity's own. Mode indicators are updated last on every connect.
 */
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
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if(audio.audioService.getState() == PlayerState.Paused)
            Audio123854.startTimeBlinking(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123854.sAutoPlayEnabled);
            } else
            if(audio.playlist.matches(servicePlaylist))
            {
                // The service's playlist object replaces the activity's and is also pushed into
                // the adapter, so activity, adapter and service share one object. A service
                // playlist that is neither empty nor matching is left alone, with no refresh or
                // autoplay change.
                audio.playlist = servicePlaylist;
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123854.sAutoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            // playFirstTrack and clearPendingListScroll run only when pendingListScroll is set, after the
            // playlist has been settled.
            if(audio.pendingListScroll)
            {
                Audio123854.playFirstTrack(audio);
                Audio123854.clearPendingListScroll(audio);
            }
        }
        Audio123854.updateModeIndicators(audio);
    }

    public final void onServiceDisconnected(ComponentName classname)
    {
        // Only serviceBound is cleared; audioService keeps its last value.
        audio.serviceBound = false;
    }

    final Audio123854 audio;
}
