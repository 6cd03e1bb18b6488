/*
 * Passes a loaded track for its item to parent.showTrackInfo. On error, only codes -3 and -1 store
 * the html in parent.lastBadHtml; other codes leave the parent unchanged.
 */
package com.fennora.faridlatrach;

final class Audio123820ItemListener implements PlaybackCallback4 {
    Audio123820ItemListener(Audio123820 parent, AudioItem item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.parent.showTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String html, int retCode) {
        String strError = "onError: " + retCode + " for: " + html;
        switch (retCode) {
            case -3:
            case -1:
                this.parent.lastBadHtml = html;
        }
    }

    final Audio123820 parent;
    final AudioItem item;
}
