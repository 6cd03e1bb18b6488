package com.fennora.faridlatrach;

/**
 * Shows Audio123710's track info dialog for a stream, with the Shoutcast status it got.
 */
final class Audio123710ShowTrackInfoRunnable implements Runnable {

    final Audio123710 audio;

    final AudioItem item;

    final LoadedTrack track;

    Audio123710ShowTrackInfoRunnable(Audio123710 audio, AudioItem item, LoadedTrack track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
