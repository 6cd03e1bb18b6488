package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
	implements ServiceConnection
{
	AudioServiceConnection(Audio123839 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		audio.serviceConnected = true;
		audio.refreshSeekBar();
		Audio123839.refreshPlayerState();
		// A service found paused restores the paused state in the screen.
		if (audio.audioService.getState() == PlayerState.Paused)
			Audio123839.restorePausedState(audio);
		if (audio.playlist != null && audio.audioService != null)
		{
			Playlist playlist = audio.audioService.getPlaylist();
			// A non-empty service playlist replaces the local one when they differ; a null or
			// empty one receives the local playlist.
			if (playlist != null && playlist.size() != 0)
			{
				if (audio.playlist.differsFrom(playlist))
				{
					audio.playlist = playlist;
					audio.audioService.refresh();
					audio.audioService.setPlaybackMode(Audio123839.getPlaybackMode());
					Audio123839.getPlaybackMode();
					PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
					if (playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			} else
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setPlaybackMode(Audio123839.getPlaybackMode());
			}
			Audio123839.getPlaybackMode();
			// needsListRefresh causes one list rebuild after the playlists are synced.
			if (audio.needsListRefresh)
			{
				Audio123839.refreshPlaylistView(audio);
				Audio123839.finishRefresh(audio);
			}
		}
		// Controls update even when no local playlist exists.
		Audio123839.updateControls(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.serviceConnected = false;
	}

	final Audio123839 audio;
}
