/*
 * Connects the activity to the audio service and syncs the two on bind. On connect it stores the
 * service, updates the seek bar, starts the time blink when playback is paused, reconciles the
 * playlists and refreshes the mode indicators. Disconnect only clears serviceBound.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
	final  Audio123835 activity;
	
	 PlayerServiceConnection4(Audio123835 outer) {
		this.activity  = outer;
	}
	
	@Override
	 public final void onServiceConnected(ComponentName service, IBinder binder) {
		activity .audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity .serviceBound = true;
		activity .updateSeekBar();
		if (activity .audioService .getState() == PlayerState.Paused)
		{
			Audio123835.startTimeBlinking(activity );
		}
		if (activity .playlist != null && activity .audioService != null)
		{
			Playlist servicePlaylist = activity .audioService.getPlaylist();
			// An empty or missing service playlist is filled from the activity's; a matching one
			// replaces the activity's own, so both share one object and the adapter shows it. A
			// differing non-empty list is left alone.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				activity .audioService.setPlaylist(activity .playlist);
				activity .audioService.refresh();
				activity .audioService.setAutoPlay(Audio123835.loggingEnabled);
			} else
			if (activity .playlist.matches(servicePlaylist))
			{
				activity .playlist = servicePlaylist;
				activity .audioService.refresh();
				activity .audioService.setAutoPlay(Audio123835.loggingEnabled);
				PlaylistAdapter listAdapter = (PlaylistAdapter)activity .getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(servicePlaylist);
				}
			}
			if (activity .selectionPending)
			{
				Audio123835.playFirstTrack(activity );
				Audio123835.clearSelectionPending(activity );
			}
		}
		Audio123835.updateModeIndicators(activity );
	}

	@Override
	 public final void onServiceDisconnected(ComponentName component) {
		activity .serviceBound = false;
	}
}
