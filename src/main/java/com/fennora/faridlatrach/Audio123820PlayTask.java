package com.fennora.faridlatrach;

/**
 * Closes dialog 3 and fills the track info from the loaded result. It then sets showingTrackInfo
 * before showing dialog 2.
 */
final class Audio123820PlayTask implements Runnable {
    Audio123820PlayTask(Audio123820 parent, AudioItem item, LoadedTrack result) {
        this.parent = parent;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.parent.removeDialog(3);
        this.parent.setTrackInfo(this.item, this.result);
        this.parent.trackInfoScrollY = 0;
        this.parent.showingTrackInfo = true;
        this.parent.showDialog(2);
        this.parent.hasNewHtml(this.item.getUri());
    }

    final Audio123820 parent;
    final AudioItem item;
    final LoadedTrack result;
}
