package com.fennora.faridlatrach;

/**
 * Audio123810: shows the track info dialog for a live stream once its metadata is in.
 */
final class TrackInfoPoster implements Runnable {

    final Audio123810 audio;
    final AudioItem item;
    final LoadedTrack data;

    TrackInfoPoster(Audio123810 audio, AudioItem item, LoadedTrack data) {
        this.audio = audio;
        this.item = item;
        this.data = data;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio123810.fillStreamInfo(audio, item, data);
        Audio123810.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
