/*
 * Receives the looked-up info for one item and swaps the loading dialog (3) for the info dialog
 * (2) on the Audio123731 screen.
 */
package com.fennora.faridlatrach;

final class InfoLoadCallback
    implements TrackInfoListener2
{

    final Audio123731 audio;
    final AudioItem item;

    InfoLoadCallback(Audio123731 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // The fields are set only after resetTrackInfo has run, and refreshInfoDialog runs only
        // after all of them, so the dialog shows this item's values.
        audio.removeDialog(3);
        audio.resetTrackInfo();
        audio.infoTitle = item.getTitle();
        // A null TrackInfo still opens the dialog, with empty artist, album and year. Title and
        // description always come from the item.
        if(trackinfo != null)
        {
            audio.infoArtist = trackinfo.getArtist();
            audio.infoAlbum = trackinfo.getAlbum();
            audio.infoYear = trackinfo.getYear();
        } else
        {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        // infoShoutcast is blanked whatever trackinfo holds.
        audio.infoShoutcast = "";
        audio.infoDescription = item.getDescription();
        audio.refreshInfoDialog();
        // showingTrackInfo is set and loading stopped before dialog 2 is shown.
        audio.showingTrackInfo = true;
        audio.stopTrackInfoLoading();
        audio.showDialog(2);
    }
}
