package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection13 implements ServiceConnection {
    final Audio123715 activity;


    AudioServiceConnection13(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService; anything else throws
        // ClassCastException.
        activity.mAudioService = (AudioService) ((ServiceBinder) service).getService();
        activity.mServiceBound = true;
        activity.updateProgress();
        // A paused player makes the current time blink as soon as the connection is made.
        if (activity.mAudioService.getState() == PlayerState.Paused) {
            activity.startDownloadTracker();
        }

        if (activity.mPlaylist != null && activity.mAudioService != null) {
            Playlist audioPlaylist = activity.mAudioService.getPlaylist();
            // A missing or empty service playlist is filled from ours; the service's copy of the
            // same playlist replaces ours and the adapter's.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                activity.mAudioService.setPlaylist(activity.mPlaylist);
                activity.mAudioService.refresh();
                activity.mAudioService.setAutoPlay(Audio123715.sFirstRun);
            } else if (activity.mPlaylist.matches(audioPlaylist)) {
                activity.mPlaylist = audioPlaylist;
                activity.mAudioService.refresh();
                activity.mAudioService.setAutoPlay(Audio123715.sFirstRun);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioPlaylist);
                }
            }

            // Auto play needs a playlist; the pending flag is cleared once it has started.
            if (activity.mPendingAutoPlay) {
                activity.playTrack(0);
                activity.mPendingAutoPlay = false;
            }
        }

        // The UI is updated even when there is no playlist.
        activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; mAudioService keeps its reference.
        activity.mServiceBound = false;
    }
}
