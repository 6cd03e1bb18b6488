package com.fennora.faridlatrach;

/**
 * Audio123810: an asset whose tags cannot be read still gets the track info dialog, with its title
 * and description only.
 */
final class Audio123810TrackInfoErrorPoster implements Runnable {

    final Audio123810 audio;
    final AudioItem item;

    Audio123810TrackInfoErrorPoster(Audio123810 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio123810.clearTrackInfoTask(audio);
        Audio123810.clearPendingItem(audio);
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoShoutcast = "";
        audio.infoDescription = item.getDescription();
        Audio123810.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
