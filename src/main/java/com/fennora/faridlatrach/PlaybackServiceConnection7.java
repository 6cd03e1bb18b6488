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
		Audio123697.updatePlaybackUi();
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			Audio123697.onPlaybackPaused(activity);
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
						.setCurrentIndex(Audio123697.getPlaylistIndex());
			} else if (activity.playlist.differsFrom(other)) {
				// Replace with the service's playlist when it differs.
				activity.playlist = other;
				activity.audioService.refreshPlaylist();
				activity.audioService
						.setCurrentIndex(Audio123697.getPlaylistIndex());
				Audio123697.getPlaylistIndex();
				final com.fennora.faridlatrach.PlaylistAdapter adapter = (com.fennora.faridlatrach.PlaylistAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					// The adapter is repointed so the list shows the adopted playlist.
					adapter.setPlaylist(other);
				}
			}
			Audio123697.getPlaylistIndex();
			if (activity.needsSelectionSync) {
				Audio123697.syncListSelection(activity);
				Audio123697.restoreListOffset(activity);
			}
		}
		// Runs on every connect, whether or not a playlist was reconciled.
		Audio123697.onServiceReady(activity);
	}

	@Override
	public final void onServiceDisconnected(final android.content.ComponentName name) {
		// Only the flag changes; audioService keeps its last reference.
		activity.serviceConnected = false;
	}

}
