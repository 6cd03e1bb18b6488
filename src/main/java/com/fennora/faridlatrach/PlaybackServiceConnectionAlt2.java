package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt2 implements ServiceConnection {
	final Audio123709 activity;

	PlaybackServiceConnectionAlt2(Audio123709 audio) {
		activity = audio;
	}

	/**
	 * Keeps the bound service, then reconciles the activity's playlist with the one held by the
	 * service.
	 */
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		AudioService audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		activity.audioService = audioService;
		activity.serviceConnected = true;
		activity.updateSeekBar();
		Audio123709.refreshPlaybackUi();
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio123709.showPausedState(activity);
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist liveList = activity.audioService.getPlaylist();
			// An empty or missing service list takes the activity's playlist; a different
			// non-empty service list replaces the activity's, so the service's list wins.
			if (liveList == null || liveList.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.prepare();
				activity.audioService.setCurrentIndex(Audio123709.getPlaybackIndex());
			} else if (activity.playlist.differsFrom(liveList)) {
				activity.playlist = liveList;
				activity.audioService.prepare();
				activity.audioService.setCurrentIndex(Audio123709.getPlaybackIndex());
				Audio123709.getPlaybackIndex();
				// Update the adapter so the list reflects the service playlist.
				PlaylistAdapter adapter = (PlaylistAdapter) activity
						.getListAdapter();
				// The adapter gets liveList too; otherwise the screen would still list the old
				// playlist.
				if (adapter != null) {
					adapter.setPlaylist(liveList);
				}
			}
			Audio123709.getPlaybackIndex();
			// Initial sync runs only when needsInitialSync is set, and start always comes before
			// finish.
			if (activity.needsInitialSync) {
				Audio123709.startInitialSync(activity);
				Audio123709.finishInitialSync(activity);
			}
		}
		// Controls are refreshed whether or not a playlist exists.
		Audio123709.updatePlayerControls(activity);
		return;
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		activity.serviceConnected = false;
	}
}
