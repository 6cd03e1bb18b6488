package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt3 implements ServiceConnection
{
    final Audio123847 activity;
    
    PlayerServiceConnectionAlt3(Audio123847 a)
    {
        activity = a;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder c)
    {   
        // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
        activity.audioService = (AudioService)((ServiceBinder)c).getService();
        activity.boundToService = true;
        activity.onAudioServiceBound();
        activity.updateSeekBar();
                
        // Only a Paused state refreshes the pause button; updatePlayButtons below always runs.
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
            // An empty service playlist is treated as none, so ours is passed in with the last
            // used position.
            if (pl == null || pl.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPosition(activity.lastUsedPosition());
            }
            else if (activity.playlist.isDifferentFrom(pl))
            {
                // A differing service playlist replaces ours, and the adapter is switched so the
                // rows match playback.
                activity.playlist = pl;
                activity.audioService.refresh();
                activity.audioService.setPosition(activity.lastUsedPosition());
                activity.lastUsedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(pl);
            }
            activity.lastUsedPosition();
            // The initial cache sync and the timer start only when both the playlist and the
            // service are present.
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
        // Only the flag is cleared; the audioService reference stays as it was.
        activity.boundToService = false;
    }
}
