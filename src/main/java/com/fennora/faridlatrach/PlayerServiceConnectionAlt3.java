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
        activity.updateSeekBar();
                
        // Only a Paused state starts the time blinking; the mode indicators below always update.
        PlayerState ps = activity.audioService.getState();
        if (ps == PlayerState.Paused)
        {
            Audio123847.startTimeBlinking(activity);
        }
        
        // If the service has no playlist we hand it ours,
        // if it holds a copy of ours we take theirs
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist pl = activity.audioService.getPlaylist();
            // An empty service playlist is treated as none, so ours is passed in.
            if (pl == null || pl.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123847.sAutoPlayEnabled);
            }
            else if (activity.playlist.matches(pl))
            {
                // The service's copy of this playlist replaces ours, and the adapter is switched so
                // the rows match playback.
                activity.playlist = pl;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123847.sAutoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(pl);
            }
            // The pending first track plays, and the flag clears, only when both the playlist
            // and the service are present.
            if (activity.initialSyncPending)
            {
                Audio123847.playFirstTrack(activity);
                Audio123847.clearPendingListScroll(activity);
            }
        }
        
        Audio123847.updateModeIndicators(activity);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Only the flag is cleared; the audioService reference stays as it was.
        activity.boundToService = false;
    }
}
