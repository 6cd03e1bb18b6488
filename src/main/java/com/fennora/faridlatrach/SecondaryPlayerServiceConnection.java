package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player, then syncs the playlists between player and activity.
 */
final class SecondaryPlayerServiceConnection
implements ServiceConnection
{
    final Audio123838 activity;
    
    SecondaryPlayerServiceConnection(Audio123838 audio)
    {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceConnected = true;
        activity.refreshSeekBar();
        Audio123838.updateStatus();
        if(activity.audioService.getState() == PlayerState.Paused)
            Audio123838.showPausedState(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A player with no tracks, or a null playlist, adopts this activity's playlist.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                AudioService service = activity.audioService;
                service.setPlayMode(Audio123838.getPlayMode());
            } else
            if(activity.playlist.matchesSource(playlist))
            {
                // When both come from the same source, the activity switches to the player's
                // instance so both share one list. The adapter is pointed at it too.
                activity.playlist = playlist;
                activity.audioService.preparePlaylist();
                AudioService service = activity.audioService;
                service.setPlayMode(Audio123838.getPlayMode());
                Audio123838.getPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio123838.getPlayMode();
            // A pending list refresh runs here, then its flag is cleared.
            if(activity.needsListRefresh)
            {
                Audio123838.refreshList(activity);
                Audio123838.clearListRefresh(activity);
            }
        }
        // Controls are updated even when no playlist is loaded.
        Audio123838.updateControls(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
