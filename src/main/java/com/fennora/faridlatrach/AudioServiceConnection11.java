/*
 * Receives the playback service once it binds, stores it on the activity, refreshes the controls
 * and reconciles the activity's playlist with the one the service holds. If the service has no
 * tracks, it is given the activity's list. If the two lists match, the activity adopts the
 * service's instance and the list adapter is pointed at it. A pending resume then starts the first
 * track and clears the flag, and the mode icons are redrawn last.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection11
        implements ServiceConnection {
    AudioServiceConnection11(Audio122341 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder makes this cast throw
        // ClassCastException.
        ServiceBinder sb = (ServiceBinder) binder;
        activity.audioService = (AudioService) sb.getService();
        activity.serviceBound = true;
        activity.updatePlaybackControls();
        if (activity.audioService.getState() == PlayerState.Paused)
            Audio122341.startBlinking(activity);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio122341.initialized);
            } else if (activity.playlist.matches(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio122341.initialized);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(serviceList);
            }
            if (activity.pendingResume) {
                Audio122341.playFirstTrack(activity);
                Audio122341.clearAutoPlayPending(activity);
            }
        }
        Audio122341.updateModeIcons(activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }

    final Audio122341 activity;
}
