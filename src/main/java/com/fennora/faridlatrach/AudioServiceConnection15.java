package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection15
	implements ServiceConnection
{
	AudioServiceConnection15(Audio123839 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		audio.serviceConnected = true;
		audio.refreshSeekBar();
		// A service found paused makes the time label blink.
		if (audio.audioService.getState() == PlayerState.Paused)
			audio.blinkCurrentTime();
		if (audio.playlist != null && audio.audioService != null)
		{
			Playlist playlist = audio.audioService.getPlaylist();
			// A non-empty service copy of the same playlist replaces the local one; a null or
			// empty one receives the local playlist.
			if (playlist != null && playlist.size() != 0)
			{
				if (audio.playlist.matches(playlist))
				{
					audio.playlist = playlist;
					audio.audioService.refresh();
					audio.audioService.setAutoPlay(Audio123839.autoPlay);
					PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
					if (playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			} else
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio123839.autoPlay);
			}
			// needsListRefresh plays the first track once, after the playlists are synced.
			if (audio.needsListRefresh)
			{
				audio.playTrack(0);
				audio.needsListRefresh = false;
			}
		}
		// Controls update even when no local playlist exists.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.serviceConnected = false;
	}

	final Audio123839 audio;
}
