package com.fennora.faridlatrach;

/**
 * Closes dialog 3 and hands the loaded result to access$3200. It then sets showingTrackInfo before
 * showing dialog 2.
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
        Audio123820.access$3200(this.parent, this.item, this.result);
        Audio123820.access$4600(this.parent);
        this.parent.showingTrackInfo = true;
        this.parent.showDialog(2);
        Audio123820.access$4100(this.parent, this.item.getPath());
    }

    final Audio123820 parent;
    final AudioItem item;
    final LoadedTrack result;
}
