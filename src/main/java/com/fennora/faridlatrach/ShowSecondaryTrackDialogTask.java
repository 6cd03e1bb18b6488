/*
 * Replaces dialog 3 with dialog 2 on the Audio123838 screen. It stores the item and loaded track
 * through setTrackInfo, resets the scroll offset and marks track info as showing before
 * showDialog(2).
 */
package com.fennora.faridlatrach;

final class ShowSecondaryTrackDialogTask
implements Runnable
{
    final AudioItem item;
    final LoadedTrack loadedTrack;
    final Audio123838 activity;
    
    ShowSecondaryTrackDialogTask(Audio123838 audio, AudioItem audioItem, LoadedTrack track)
    {
        activity = audio;
        item = audioItem;
        loadedTrack = track;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.setTrackInfo(item, loadedTrack);
        // Zero is stored so the scroll tasks restore the top of the new info.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
