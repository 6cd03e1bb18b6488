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
        Audio123715.resetPlaybackView();
        // A paused player is resumed as soon as the connection is made.
        if (activity.mAudioService.getPlayerState() == PlayerState.Paused) {
            Audio123715.resumePlayback(activity);
        }

        if (activity.mPlaylist != null && activity.mAudioService != null) {
            Playlist audioPlaylist = activity.mAudioService.getPlaylist();
            // A missing or empty service playlist is filled from ours; a differing one replaces
            // ours and the adapter's.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                activity.mAudioService.setPlaylist(activity.mPlaylist);
                activity.mAudioService.refresh();
                activity.mAudioService.setPlaybackMode(Audio123715.getPlaybackMode());
            } else if (activity.mPlaylist.isDifferentFrom(audioPlaylist)) {
                activity.mPlaylist = audioPlaylist;
                activity.mAudioService.refresh();
                activity.mAudioService.setPlaybackMode(Audio123715.getPlaybackMode());
                Audio123715.getPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioPlaylist);
                }
            }

            Audio123715.getPlaybackMode();

            // Auto play needs a playlist; the pending flag is not cleared here.
            if (activity.mPendingAutoPlay) {
                Audio123715.syncPlaylist(activity);
                Audio123715.autoPlay(activity);
            }
        }

        // The UI is updated even when there is no playlist.
        Audio123715.updateUi(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; mAudioService keeps its reference.
        activity.mServiceBound = false;
    }
}
