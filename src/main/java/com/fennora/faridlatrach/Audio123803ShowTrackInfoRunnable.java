package com.fennora.faridlatrach;

/**
 * Audio123803: shows the track info dialog for a live stream once its metadata is in.
 */
final class Audio123803ShowTrackInfoRunnable implements Runnable
{
  final Audio123803 audio;
  final AudioItem item;
  final LoadedTrack result;

  Audio123803ShowTrackInfoRunnable(Audio123803 audio, AudioItem item, LoadedTrack result)
  {
    this.audio = audio;
    this.item = item;
    this.result = result;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(3);
    audio.applyStreamMetadata(item, result);
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
