package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioService connection handler.
 */
final class AudioServiceConnection5 implements ServiceConnection {
    final Audio123830 audio;

    AudioServiceConnection5(Audio123830 audio) {
        this.audio = audio;
    }

	/**
	 * Assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio123830.refreshPlayerState();
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio123830.restorePausedState(audio);
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// An empty or missing service playlist receives this activity's playlist.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.preparePlaylist();
				audio.audioService.setPlayerType(Audio123830.getPlayerType());
			} else if (audio.playlist.hasSameId(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.preparePlaylist();
				audio.audioService.setPlayerType(Audio123830.getPlayerType());
				Audio123830.getPlayerType();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			Audio123830.getPlayerType();
			// Restores list view and scroll only when listNeedsRestore is set and a playlist
			// exists. The playback UI is updated in every case.
			if (audio.listNeedsRestore) {
				Audio123830.restoreListView(audio);
				Audio123830.restoreListScroll(audio);
			}
		}
		Audio123830.updatePlaybackUi(audio);
	}

	/**
	 * Only the bound flag is cleared; audioService keeps its reference.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
