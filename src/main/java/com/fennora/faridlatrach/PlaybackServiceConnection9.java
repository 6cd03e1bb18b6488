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
    Audio123708.refreshPlaybackUi();
    if (activity.audioService.getState() == PlayerState.Paused)
        Audio123708.showPausedState(activity);
    if (activity.playlist != null && activity.audioService != null) {
		Playlist liveList = activity.audioService.getPlaylist();
		// An empty or missing service playlist receives the activity's list; when the service
		// already holds a different list, the activity adopts the service's list instead.
		if (liveList == null || liveList.size() == 0) {
			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.prepare();
			activity.audioService.setCurrentIndex(Audio123708.getPlaybackIndex());
		} else if (activity.playlist.differsFrom(liveList)) {
			activity.playlist = liveList;
			activity.audioService.prepare();
			activity.audioService.setCurrentIndex(Audio123708.getPlaybackIndex());
			Audio123708.getPlaybackIndex();
			// Update the adapter so the list reflects the service playlist.
			PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
			// The adapter must be pointed at liveList as well, or the screen keeps showing the old
			// playlist.
			if (adapter != null) {
				adapter.setPlaylist(liveList);
			}
		}
		Audio123708.getPlaybackIndex();
		// The initial sync runs only when needsInitialSync is set, with start always called before
		// finish.
		if (activity.needsInitialSync) {
			Audio123708.startInitialSync(activity);
			Audio123708.finishInitialSync(activity);
		}
	}
    // Player controls are updated in every case, including when the activity has no playlist.
    Audio123708.updatePlayerControls(activity);
    return;

}

public final void onServiceDisconnected(ComponentName componentname)
{
	activity.serviceConnected = false;
}
}
