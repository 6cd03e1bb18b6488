/*
 * Binds an Audio123822 activity to the playback service once the system connects it, then brings
 * the seek bar, time blinker, playlist and shuffle and repeat indicators in line with the
 * service's state. Playlist handling depends on what the service already holds: a matching
 * non-empty playlist is adopted, and a null or empty one is replaced by the activity's.
 * Disconnection only clears the connected flag.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * {@link Audio123822} version of {@link AudioServiceConnection3}.
 */
final class AudioServiceConnectionAlt implements ServiceConnection
{
    final Audio123822 owner;

    AudioServiceConnectionAlt(Audio123822 activity)
    {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        // The flag is set before any UI refresh, so code called from here already sees the service
        // as connected.
        owner.connected = true;

        owner.updateSeekBar();


        // Only a paused service starts the progress ticker; a playing or stopped one leaves the
        // controls as updateSeekBar set them.
        if (owner.audioService.getState() == PlayerState.Paused)
        {
            owner.progressTicker.start();
        }

        if (owner.playlist != null && owner.audioService != null)
        {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            // A non-empty service playlist that does not match the activity's leaves both
            // untouched. Neither side is replaced, and autoplay is not set.
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                if (owner.playlist.matches(servicePlaylist))
                {
                    // Adopting the service's instance means later edits through either side act on
                    // one shared object; the adapter is repointed so the list shows it.
                    owner.playlist = servicePlaylist;
                    owner.audioService.refresh();
                    owner.audioService.setAutoPlay(Audio123822.trackInfoEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else
            {
                // Reached when the service's playlist is null or has size 0.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(Audio123822.trackInfoEnabled);
            }

            // The first track is started once, and the flag is then cleared so a later reconnect
            // does not restart playback.
            if (owner.initialLoad)
            {
                owner.playTrack(0);
                owner.initialLoad = false;
            }
        }

        owner.updateShuffleIndicator(owner.getPlaylistMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // audioService keeps its last reference; only the flag reports the loss.
        owner.connected = false;
    }
}
