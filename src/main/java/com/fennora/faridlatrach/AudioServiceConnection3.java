package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Bridges the activity with the playback service so controls can talk to it.
 */
final class AudioServiceConnection3 implements ServiceConnection
{
    final Audio123821 owner;

    /**
     * Creates a connection that rebinds service-dependent UI state for the owner.
     *
     * @param activity the instance whose controls depend on the bound service
     */
    AudioServiceConnection3(Audio123821 activity)
    {
        owner = activity;
    }

    /**
     * Connects the UI to the audio service after the system binds it.
     *
     * @param className the service component that connected
     * @param service   the binder used to retrieve the {@link AudioService}
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.serviceConnected = true;

        owner.updateSeekBar();

        // The time blinker starts only for a paused service; other states keep the controls as
        // updateSeekBar left them.
        if (owner.audioService.getState() == PlayerState.Paused)
        {
            owner.progressTicker.start();
        }

        // Share the playlist between the activity and the service.
        if (owner.playlist != null && owner.audioService != null)
        {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            // A null or empty service playlist counts as none and is replaced by the activity's. A
            // non-empty one is adopted only when it matches; otherwise each side keeps its own
            // list.
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                // From here the activity holds the service's own playlist instance, not an equal
                // copy.
                if (owner.playlist.matches(servicePlaylist))
                {
                    // Use the service's instance and let the adapter reflect it.
                    owner.playlist = servicePlaylist;
                    owner.audioService.refresh();
                    owner.audioService.setAutoPlay(Audio123821.sFirstLaunch);
                    PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null)
                    {
                        // The adapter has to point at the same instance as owner.playlist, or its
                        // rows would show the replaced list.
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else
            {
                // Service has no playlist: hand it the activity's playlist.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(Audio123821.sFirstLaunch);
            }

            // A scroll requested before the service was bound runs now, after the playlist has
            // been settled.
            if (owner.pendingScrollToTrack)
            {
                owner.playTrack(0);
                owner.pendingScrollToTrack = false;
            }
        }

        // Runs on every connection, even when the activity has no playlist.
        owner.updateShuffleIndicator(owner.getPlaylistMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    /**
     * Handles service disconnection.
     *
     * @param className unused.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // audioService keeps its reference here, so code that needs a live binding should test
        // serviceConnected rather than null.
        owner.serviceConnected = false;
    }
}
