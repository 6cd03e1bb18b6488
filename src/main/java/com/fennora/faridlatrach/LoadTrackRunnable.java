/*
 * Fills the Audio123853 track info fields from the item alone and shows dialog 2. Dialog 3 is
 * removed and the task and pending item are cleared first; only title and description are filled,
 * with the other four fields emptied; scroll is reset and showingTrackInfo set before showDialog.
 */
package com.fennora.faridlatrach;

final class LoadTrackRunnable
    implements Runnable
{

    LoadTrackRunnable(Audio123853 audio2, AudioItem audioitem)
    {
        audio = audio2;
        item = audioitem;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Audio123853.clearTrackInfoTask(audio);
        Audio123853.clearPendingTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio123853.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio123853 audio;
    final AudioItem item;
}
