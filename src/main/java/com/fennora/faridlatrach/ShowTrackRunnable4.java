package com.fennora.faridlatrach;

final class ShowTrackRunnable4
  implements Runnable
{
  final Audio123849 audio;
  final AudioItem item;
  final LoadedTrack source;

  ShowTrackRunnable4(Audio123849 audio, AudioItem item, LoadedTrack source)
  {
    this.audio = audio;
    this.item = item;
    this.source = source;
  }

  @Override
  public final void run()
  {
    // Dialog 3 is removed before dialog 2 opens.
    this.audio.removeDialog(3);
    Audio123849.loadTrackInfo(this.audio, this.item, this.source);
    Audio123849.prepareTrackInfoDialog(this.audio);
    // Raised before showDialog. The dismiss and cancel listeners lower it again.
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    Audio123849.setTrackTitle(this.audio, this.item.getUrl());
  }
}
