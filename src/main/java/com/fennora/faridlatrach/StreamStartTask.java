package com.fennora.faridlatrach;

final class StreamStartTask implements Runnable {
    final Audio123827 activity;
    final AudioItem item;
    final LoadedTrack track;

    StreamStartTask(Audio123827 audio123827, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.activity = audio123827;
        this.item = audioItem;
        this.track = loadedTrack;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio123827.fillTrackInfo(this.activity, this.item, this.track);
        Audio123827.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // The image load starts only after dialog 2 is shown, and it is keyed by the item's id.
        Audio123827.loadTrackImage(this.activity, this.item.getId());
    }
}
