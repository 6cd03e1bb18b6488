package com.fennora.faridlatrach;

/**
 * Audio123816: an asset whose tags cannot be read still gets the track info dialog, with its title
 * and description only.
 */
final class Audio123816ShowErrorRunnable implements Runnable {

    final Audio123816 audio;
    final AudioItem item;

    Audio123816ShowErrorRunnable(Audio123816 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.metadataTask = null;
        audio.trackInfoItem = null;
        audio.trackTitleText = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
