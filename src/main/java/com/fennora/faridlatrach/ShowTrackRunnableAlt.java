package com.fennora.faridlatrach;

final class ShowTrackRunnableAlt
  implements Runnable
{
  final Audio123850 audio;
  final AudioItem item;
  final LoadedTrack source;

  ShowTrackRunnableAlt(Audio123850 audio, AudioItem item, LoadedTrack source)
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
    Audio123850.showTrackInfoAsync(this.audio, this.item, this.source);
    Audio123850.prepareTrackInfoDialog(this.audio);
    // Raised before showDialog, so the flag is already true while dialog 2 is being shown.
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    Audio123850.setTrackTitle(this.audio, this.item.getUrl());
  }
}
