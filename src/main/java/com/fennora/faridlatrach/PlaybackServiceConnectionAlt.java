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
		activity.serviceConnected = true;
		activity.updateSeekBar();
		Audio123698.updatePlaybackUi();
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			Audio123698.onPlaybackPaused(activity);
		}
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist other = activity.audioService.getPlaylist();
			// A service with no or an empty playlist adopts this activity's; a non-empty differing
			// one replaces the activity's instead.
			if (other == null || other.size() == 0) {
				// Empty playlist: populate from this activity's playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService
						.setCurrentIndex(Audio123698.getPlaylistIndex());
			} else if (activity.playlist.differsFrom(other)) {
				// Replace with the service's playlist when it differs.
				activity.playlist = other;
				activity.audioService.refreshPlaylist();
				activity.audioService
						.setCurrentIndex(Audio123698.getPlaylistIndex());
				Audio123698.getPlaylistIndex();
				final com.fennora.faridlatrach.PlaylistAdapter adapter = (com.fennora.faridlatrach.PlaylistAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					// The adapter is repointed so the list shows the adopted playlist.
					adapter.setPlaylist(other);
				}
			}
			Audio123698.getPlaylistIndex();
			if (activity.needsSelectionSync) {
				Audio123698.syncListSelection(activity);
				Audio123698.restoreListOffset(activity);
			}
		}
		// Runs on every connect, whether or not a playlist was reconciled.
		Audio123698.onServiceReady(activity);
	}

	@Override
	public final void onServiceDisconnected(final android.content.ComponentName name) {
		// Only the flag changes; audioService keeps its last reference.
		activity.serviceConnected = false;
	}

}
