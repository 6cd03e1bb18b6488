package com.fennora.faridlatrach;

/**
 * Audio123812: shows the track info dialog for a live stream once its metadata is in.
 */
final class Audio123812TrackInfoRunnable implements Runnable
{
    final Audio123812 audio;
    final AudioItem item;
    final LoadedTrack info;

    Audio123812TrackInfoRunnable(Audio123812 audio, AudioItem item, LoadedTrack info)
    {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.fillTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
