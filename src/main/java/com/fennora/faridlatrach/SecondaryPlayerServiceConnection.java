/*
 * Binds the player service for the Audio123838 screen and brings the screen and the service into
 * agreement when the connection arrives. It stores the service, refreshes the seek bar and starts
 * progressTicker if the player is paused. It then reconciles playlists: an empty service playlist
 * is filled from the screen, and a matching one becomes the screen's and the adapter's playlist.
 * Any other service playlist is left alone. A pending list refresh plays track 0. Disconnect
 * clears serviceConnected.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
        if(activity.audioService.getState() == PlayerState.Paused)
            activity.progressTicker.start();
        // When the screen has no playlist, reconciliation and the pending refresh are both
        // skipped.
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                // The service gets the screen's playlist when it has none or an empty one,
                // followed by refresh and autoplay from Audio123838.sEnabled.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                AudioService service = activity.audioService;
                service.setAutoPlay(Audio123838.sEnabled);
            } else
            if(activity.playlist.matches(playlist))
            {
                // On a match, the screen takes the service's Playlist object itself, so the
                // screen, service and adapter all refer to one instance.
                activity.playlist = playlist;
                activity.audioService.refresh();
                AudioService service = activity.audioService;
                service.setAutoPlay(Audio123838.sEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // A pending list refresh plays the first track here, then its flag is cleared.
            if(activity.needsListRefresh)
            {
                activity.playTrack(0);
                activity.needsListRefresh = false;
            }
        }
        // The shuffle and repeat indicators are updated even when no playlist is loaded.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Disconnect only clears serviceConnected.
        activity.serviceConnected = false;
    }
}
