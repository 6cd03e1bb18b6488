package com.fennora.faridlatrach;

/** Binds the foreground playback service and reconciles UI state on connect. */
final class PlaybackServiceConnection7 implements
		android.content.ServiceConnection {

	/** Owning activity. */
	final Audio123697 activity;

	PlaybackServiceConnection7(final Audio123697 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(
			final android.content.ComponentName name,
			final android.os.IBinder localService) {
		// The cast holds only if the binder is a ServiceBinder; any other binder throws
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) localService).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio123697.startTicker(activity);
		}
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist other = activity.audioService.getPlaylist();
			// A service with no or an empty playlist adopts this activity's; a non-empty copy of the
			// same playlist replaces the activity's instead.
			if (other == null || other.size() == 0) {
				// Empty playlist: populate from this activity's playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService
						.setAutoPlay(Audio123697.defaultFlag);
			} else if (activity.playlist.matches(other)) {
				// Replace with the service's copy of the same playlist.
				activity.playlist = other;
				activity.audioService.refresh();
				activity.audioService
						.setAutoPlay(Audio123697.defaultFlag);
				final com.fennora.faridlatrach.PlaylistAdapter adapter = (com.fennora.faridlatrach.PlaylistAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					// The adapter is repointed so the list shows the adopted playlist.
					adapter.setPlaylist(other);
				}
			}
			if (activity.needsSelectionSync) {
				Audio123697.playFirstTrack(activity);
				Audio123697.clearSelectionSync(activity);
			}
		}
		// Runs on every connect, whether or not a playlist was reconciled.
		Audio123697.refreshIndicators(activity);
	}

	@Override
	public final void onServiceDisconnected(final android.content.ComponentName name) {
		// Only the flag changes; audioService keeps its last reference.
		activity.serviceConnected = false;
	}

}
