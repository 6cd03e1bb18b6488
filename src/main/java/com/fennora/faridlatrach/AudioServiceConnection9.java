package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // audioService is assigned before anything else here reads it.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        AudioListActivity.refreshControls();
        if(activity.audioService.getState() == PlayerState.Paused)
            AudioListActivity.showPausedState(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist from the same source replaces ours, and the adapter is
            // switched to that instance. One from another source is left untouched, and a null or
            // empty one receives ours.
            if(servicePlaylist != null && servicePlaylist.size() != 0)
            {
                if(activity.playlist.hasSameSource(servicePlaylist))
                {
                    activity.playlist = servicePlaylist;
                    activity.audioService.notifyPlaylistChanged();
                    activity.audioService.setCacheStatus(AudioListActivity.updateCacheStatus());
                    AudioListActivity.updateCacheStatus();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistAdapter != null)
                        playlistAdapter.setPlaylist(servicePlaylist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setCacheStatus(AudioListActivity.updateCacheStatus());
            }
            AudioListActivity.updateCacheStatus();
            // A pending selection is restored once, then cleared.
            if(activity.pendingSelectionSync)
            {
                AudioListActivity.restoreSelection(activity);
                AudioListActivity.clearPendingSelection(activity);
            }
        }
        AudioListActivity.updatePlaylistView(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }

    AudioServiceConnection9(AudioListActivity audiolistactivity)
    {
        activity = audiolistactivity;
    }

    final AudioListActivity activity;
}
