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

        // audioService and this flag are both set before onAudioServiceBound runs.
        audio.audioServiceBound = true;

        audio.onAudioServiceBound();

        Audio123714.access$4000();

        // Get the player state
        if (audio.audioService.getPlayerState() ==
            PlayerState.Paused) {

            Audio123714.access$6800(
                audio);
        }

        // audioService was just assigned, so this test fails only if getService() returned null.
        if (audio.playlist != null && audio.audioService != null) {
            // Get the play list from the service
            final Playlist oldPlaylist =
                audio.audioService.getPlaylist();

            // A non-empty service list replaces ours only when the two differ. An equal list is
            // kept and nothing is restarted.
            if (oldPlaylist != null && oldPlaylist.size() != 0) {
                // There is something in the old list.

                // If the playlists are not identical...
                if (audio.playlist.differsFrom(oldPlaylist)) {
                    // Use the old list.
                    audio.playlist = oldPlaylist;

                    // The adopted list is prepared and started, and the adapter is pointed at it
                    // so the screen shows that list.
                    audio.audioService.prepare();

                    audio.audioService.start(Audio123714.access$4800());
                    Audio123714.access$4800();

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

                // An empty or null service list is replaced by ours, which is then prepared and
                // started.
                audio.audioService.prepare();

                audio.audioService.start(Audio123714.access$4800());
            } // end else()

            Audio123714.access$4800();

            // playOnConnect takes effect only when a play list exists.
            if (audio.playOnConnect) {
                Audio123714.access$7600(audio);

                Audio123714.access$7700(audio);

            } // end if()

        } // end if()

        // Runs on every connect, even without a play list.
        Audio123714.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        // audioService keeps its old value, so only this flag shows that the service is gone.
        audio.audioServiceBound = false;
    }
}
