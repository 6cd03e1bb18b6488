package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection9 implements ServiceConnection {
final Audio123708 activity;

PlaybackServiceConnection9(Audio123708 audio)
{
    activity = audio;
}

/**
 * Stores the bound service and then brings the activity's playlist and the service's playlist into
 * agreement.
 */
public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
{
	AudioService audioService;
    audioService = (AudioService)((ServiceBinder) ibinder).getService();
    activity.audioService = audioService;
    activity.serviceConnected = true;
    activity.updateSeekBar();
    if (activity.audioService.getState() == PlayerState.Paused)
        Audio123708.startBlinking(activity);
    if (activity.playlist != null && activity.audioService != null) {
		Playlist liveList = activity.audioService.getPlaylist();
		// An empty or missing service playlist receives the activity's list; when the service
		// already holds a copy of the same list, the activity adopts the service's copy instead.
		if (liveList == null || liveList.size() == 0) {
			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.refresh();
			activity.audioService.setAutoPlay(Audio123708.enabledByDefault);
		} else if (activity.playlist.matches(liveList)) {
			activity.playlist = liveList;
			activity.audioService.refresh();
			activity.audioService.setAutoPlay(Audio123708.enabledByDefault);
			// Update the adapter so the list reflects the service playlist.
			PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
			// The adapter must be pointed at liveList as well, or the screen keeps showing the old
			// playlist.
			if (adapter != null) {
				adapter.setPlaylist(liveList);
			}
		}
		// The initial sync runs only when needsInitialSync is set: the first track plays, then the
		// flag is cleared.
		if (activity.needsInitialSync) {
			Audio123708.playFirstTrack(activity);
			Audio123708.clearInitialSync(activity);
		}
	}
    // The mode indicators are updated in every case, including when the activity has no playlist.
    Audio123708.updateModeIcons(activity);
    return;

}

public final void onServiceDisconnected(ComponentName componentname)
{
	activity.serviceConnected = false;
}
}
