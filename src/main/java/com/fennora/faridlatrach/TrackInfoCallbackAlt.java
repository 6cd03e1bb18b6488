/*
 * Fills the Audio123854 track info fields from a track info result and opens dialog 2 after
 * removing dialog 3 and clearing the task. The item supplies title and description, and shoutcast
 * is emptied. The pending item is cleared and showingTrackInfo set before showDialog.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallbackAlt
    implements TrackInfoListener2
{

    TrackInfoCallbackAlt(Audio123854 audio2, AudioItem audioitem)
    {
        audio = audio2;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        Audio123854.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // When trackinfo is null, artist, album and year become empty strings, and the dialog
        // opens with only the item's data.
        if(trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio123854.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio123854.clearPendingTrackInfoItem(audio);
        audio.showDialog(2);
    }

    final Audio123854 audio;
    final AudioItem item;
}
