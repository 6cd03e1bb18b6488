package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123805's connection to AudioService: takes the service, shows its state and reconciles the
 * service's playlist with the activity's.
 */
final class Audio123805AudioServiceConnection implements ServiceConnection {

	final Audio123805 activity;

	Audio123805AudioServiceConnection(Audio123805 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startBlinkingTime();
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A service without a playlist (or with an empty one) takes the activity's. A service
			// that holds the same playlist keeps its copy, and the activity and the list adopt it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio123805.sEnabled);
			} else if (activity.playlist.matches(servicePlaylist)) {
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio123805.sEnabled);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(servicePlaylist);
			}
			// A pending start plays the first track only after the playlists are reconciled.
			if (activity.pendingListRefresh) {
				activity.playTrack(0);
				activity.pendingListRefresh = false;
			}
		}
		activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
