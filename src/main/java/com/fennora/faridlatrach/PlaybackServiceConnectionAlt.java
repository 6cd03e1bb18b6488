package com.fennora.faridlatrach;

/** Binds the foreground playback service and reconciles UI state on connect. */
final class PlaybackServiceConnectionAlt implements
		android.content.ServiceConnection {

	/** Owning activity. */
	final Audio123698 activity;

	PlaybackServiceConnectionAlt(final Audio123698 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(
			final android.content.ComponentName name,
			final android.os.IBinder localService) {
		// The cast holds only if the binder is a ServiceBinder; any other binder throws
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) localService).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startTimeBlinking();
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
						.setAutoPlay(Audio123698.debugLogging);
			} else if (activity.playlist.matches(other)) {
				// Replace with the service's copy of the same playlist.
				activity.playlist = other;
				activity.audioService.refresh();
				activity.audioService
						.setAutoPlay(Audio123698.debugLogging);
				final com.fennora.faridlatrach.PlaylistAdapter adapter = (com.fennora.faridlatrach.PlaylistAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					// The adapter is repointed so the list shows the adopted playlist.
					adapter.setPlaylist(other);
				}
			}
			if (activity.pendingPlayTrack) {
				activity.playTrack(0);
				activity.pendingPlayTrack = false;
			}
		}
		// Runs on every connect, whether or not a playlist was reconciled.
		activity.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(final android.content.ComponentName name) {
		// Only the flag changes; audioService keeps its last reference.
		activity.serviceBound = false;
	}

}
