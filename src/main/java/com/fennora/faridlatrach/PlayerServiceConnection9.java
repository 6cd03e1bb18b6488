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
        activity.updateSeekBar();
                
        // Only Paused starts the time blinking here; the mode indicators at the end are updated in
        // every case.
        PlayerState ps = activity.audioService.getState();
        if (ps == PlayerState.Paused)
        {
            activity.startTimeBlink();
        }
        
        // If the service has no playlist we hand it ours,
        // if it holds a different one we take theirs
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist pl = activity.audioService.getPlaylist();
            // An empty service playlist counts as none, so ours is handed over.
            if (pl == null || pl.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123846.debugEnabled);
            }
            else if (activity.playlist.matches(pl))
            {
                // The service's playlist wins, and the adapter is pointed at it so the rows match
                // what plays.
                activity.playlist = pl;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123846.debugEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(pl);
            }
            // The pending first track starts only once both the playlist and the service exist.
            if (activity.initialSyncPending)
            {
                activity.playTrack(0);
                activity.initialSyncPending = false;
            }
        }
        
        activity.updateModeIndicators();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Only the flag is cleared; audioService keeps its reference.
        activity.boundToService = false;
    }
}
