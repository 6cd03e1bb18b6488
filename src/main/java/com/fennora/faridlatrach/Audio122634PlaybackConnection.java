/*
 * Wires the activity to the playback service once bound. On connect it stores the service,
 * refreshes the seek bar, starts the time blink if the player is paused, then reconciles
 * playlists: an empty or missing service playlist receives the activity's one, a matching one
 * replaces the activity's own, and a different one is left alone. It then plays a pending first
 * track and refreshes the shuffle and repeat indicators. On disconnect only the connected flag is
 * cleared, so audioService keeps its last reference.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.os.IBinder;

    final class Audio122634PlaybackConnection implements android.content.ServiceConnection {

        final Audio122634 activity;

        Audio122634PlaybackConnection(Audio122634 a) {
            super();
            activity = a;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            activity.audioService = (AudioService)((ServiceBinder)service).getService();
            activity.serviceConnected = true;
            activity.updateSeekBar();
            // The time starts blinking only when the player is already Paused.
            if (activity.audioService.getState() == PlayerState.Paused) {
                activity.startTimeBlink();
            }
            if (activity.playlist != null && activity.audioService != null) {
                Playlist playlist1 = activity.audioService.getPlaylist();
                if (playlist1 == null || playlist1.size() == 0) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                    AudioService service1 = activity.audioService;
                    // Whether playback starts by itself follows the static firstRun flag.
                    service1.setAutoPlay(Audio122634.firstRun);
                } else if (activity.playlist.matches(playlist1)) {
                    // Adopting the service's instance makes the activity and the adapter share the
                    // Playlist object the service holds.
                    activity.playlist = playlist1;
                    activity.audioService.refresh();
                    AudioService service2 = activity.audioService;
                    service2.setAutoPlay(Audio122634.firstRun);
                    PlaylistAdapter arrayadapter = (PlaylistAdapter)activity.getListAdapter();
                    if (arrayadapter != null) {
                        arrayadapter.setPlaylist(playlist1);
                    }
                }
                // A pending track selection plays the first track once.
                if (activity.pendingTrackSelect) {
                    // Runs whenever the activity has a playlist, even when the service kept a
                    // different one.
                    activity.playTrack(0);
                    activity.pendingTrackSelect = false;
                }
            }
            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname) {
            activity.serviceConnected = false;
        }
    }
