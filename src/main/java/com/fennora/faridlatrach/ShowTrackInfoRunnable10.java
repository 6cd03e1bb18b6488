/*
 * Shows the info dialog for an item without looked-up metadata. Dialog 3 is removed and loading
 * stops. Title and description come from the item, while artist, album, year and shoutcast are
 * blanked. Dialog 2 then opens.
 */
package com.fennora.faridlatrach;

final class ShowTrackInfoRunnable10
    implements Runnable
{

    final Audio123731 audio;
    final AudioItem item;

    ShowTrackInfoRunnable10(Audio123731 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        audio.stopTrackInfoLoading();
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoShoutcast = "";
        audio.infoDescription = item.getDescription();
        audio.refreshInfoDialog();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
