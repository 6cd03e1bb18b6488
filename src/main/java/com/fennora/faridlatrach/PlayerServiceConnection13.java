package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of Audio123714 to the audio service.
 */
final class PlayerServiceConnection13 implements ServiceConnection {
    final Audio123714 audio;

    PlayerServiceConnection13(final Audio123714 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder service)
    {
        // Get the binder and so the service
        audio.audioService =
            (AudioService) ((ServiceBinder) service).getService();

        // audioService and this flag are both set before updateSeekBar runs.
        audio.audioServiceBound = true;

        audio.updateSeekBar();


        // Get the player state
        if (audio.audioService.getState() ==
            PlayerState.Paused) {

            audio.startProgressTimer();
        }

        // audioService was just assigned, so this test fails only if getService() returned null.
        if (audio.playlist != null && audio.audioService != null) {
            // Get the play list from the service
            final Playlist oldPlaylist =
                audio.audioService.getPlaylist();

            // A non-empty service list replaces ours only when it is a copy of the same playlist.
            // Another list is left alone.
            if (oldPlaylist != null && oldPlaylist.size() != 0) {
                // There is something in the old list.

                // If it is the same playlist...
                if (audio.playlist.matches(oldPlaylist)) {
                    // Use the old list.
                    audio.playlist = oldPlaylist;

                    // The adopted list is refreshed, and the adapter is pointed at it so the screen
                    // shows that list.
                    audio.audioService.refresh();

                    audio.audioService.setAutoPlay(Audio123714.sDefaultFlag);

                    // Update GUI
                    final PlaylistAdapter adapter =
                        (PlaylistAdapter) audio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(oldPlaylist);
                    }
                }
            }
            else {
                // Play list is 0 length (or null).

                // Send the new play list.
                audio.audioService.setPlaylist(audio.playlist);

                // An empty or null service list is replaced by ours, which is then refreshed.
                audio.audioService.refresh();

                audio.audioService.setAutoPlay(Audio123714.sDefaultFlag);
            } // end else()


            // playOnConnect takes effect only when a play list exists.
            if (audio.playOnConnect) {
                audio.playTrack(0);

                audio.playOnConnect = false;

            } // end if()

        } // end if()

        // Runs on every connect, even without a play list.
        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        // audioService keeps its old value, so only this flag shows that the service is gone.
        audio.audioServiceBound = false;
    }
}
