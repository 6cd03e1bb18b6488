/*
 * Binds the list activity Audio123851 to AudioService. On connect it stores the service, marks the
 * binding, refreshes the seek bar and mode indicators, and reconciles the activity's playlist with
 * the service's. On disconnect only serviceBound is cleared, and the stored service reference is
 * kept.
 */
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
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // If the service is already paused when the binding is made, the time display starts
        // blinking right away.
        if(activity.audioService.getState() == PlayerState.Paused)
            activity.startTimeBlinking();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist wins only when it matches the activity's playlist. An
            // empty or null one is replaced by the activity's list. A non-matching non-empty one
            // is left as it is.
            if(servicePlaylist != null && servicePlaylist.size() != 0)
            {
                if(activity.playlist.matches(servicePlaylist))
                {
                    // The activity and the adapter then hold the service's own playlist instance.
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio123851.sessionFlagDefault);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistAdapter != null)
                        playlistAdapter.setPlaylist(servicePlaylist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123851.sessionFlagDefault);
            }
            // A pending selection plays track 0 once the binding exists, then the flag is cleared
            // so a later reconnect does not replay it.
            if(activity.pendingSelectionSync)
            {
                activity.playTrack(0);
                activity.pendingSelectionSync = false;
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
    }

    AudioServiceConnection9(Audio123851 audiolistactivity)
    {
        activity = audiolistactivity;
    }

    final Audio123851 activity;
}
