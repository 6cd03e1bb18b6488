package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection9 implements ServiceConnection
{
    final Audio123846 activity;
    
    PlayerServiceConnection9(Audio123846 a)
    {
        activity = a;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder c)
    {   
        // The binder must be a ServiceBinder holding an AudioService, or the cast throws.
        activity.audioService = (AudioService)((ServiceBinder)c).getService();
        activity.boundToService = true;
        activity.onAudioServiceBound();
        activity.updateSeekBar();
                
        // Only Paused refreshes the pause button here; updatePlayButtons at the end runs in every
        // case.
        PlayerState ps = activity.audioService.getPlayerState();
        if (ps == PlayerState.Paused)
        {
            activity.updatePauseButton();
        }
        
        // If the service has no playlist we hand it ours,
        // if it holds a different one we take theirs
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist pl = activity.audioService.getPlaylist();
            // An empty service playlist counts as none, so ours is handed over with the last used
            // position.
            if (pl == null || pl.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPosition(activity.lastUsedPosition());
            }
            else if (activity.playlist.isDifferentFrom(pl))
            {
                // The service's playlist wins, and the adapter is pointed at it so the rows match
                // what plays.
                activity.playlist = pl;
                activity.audioService.refresh();
                activity.audioService.setPosition(activity.lastUsedPosition());
                activity.lastUsedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(pl);
            }
            activity.lastUsedPosition();
            // The first cache sync and the timer start only once both the playlist and the service
            // exist.
            if (activity.initialSyncPending)
            {
                activity.syncPlaylistCache();
                activity.startSyncTimer();
            }
        }
        
        activity.updatePlayButtons();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Only the flag is cleared; audioService keeps its reference.
        activity.boundToService = false;
    }
}
