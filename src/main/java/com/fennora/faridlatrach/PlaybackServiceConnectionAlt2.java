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
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio123709.startBlinking(activity);
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist liveList = activity.audioService.getPlaylist();
			// An empty or missing service list takes the activity's playlist; a non-empty service
			// copy of the same list replaces the activity's, so the service's copy wins.
			if (liveList == null || liveList.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio123709.enabledByDefault);
			} else if (activity.playlist.matches(liveList)) {
				activity.playlist = liveList;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio123709.enabledByDefault);
				// Update the adapter so the list reflects the service playlist.
				PlaylistAdapter adapter = (PlaylistAdapter) activity
						.getListAdapter();
				// The adapter gets liveList too; otherwise the screen would still list the old
				// playlist.
				if (adapter != null) {
					adapter.setPlaylist(liveList);
				}
			}
			// Initial sync runs only when needsInitialSync is set: the first track plays, then the
			// flag is cleared.
			if (activity.needsInitialSync) {
				Audio123709.playFirstTrack(activity);
				Audio123709.clearInitialSync(activity);
			}
		}
		// The mode indicators are updated whether or not a playlist exists.
		Audio123709.updateModeIcons(activity);
		return;
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		activity.serviceConnected = false;
	}
}
