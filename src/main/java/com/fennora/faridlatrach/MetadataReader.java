package com.fennora.faridlatrach;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of one track file and hands them to its listener. The subclass points the
 * retriever at the file.
 */
abstract class MetadataReader<Params> extends TrackInfoTask2<Params, TrackInfo>
{
    private final TrackInfoListener2 listener;

    MetadataReader(final TrackInfoListener2 listener)
    {
        this.listener = listener;
    }

    abstract void setDataSource(MediaMetadataRetriever retriever, Params source);

    @Override
    protected final TrackInfo doInBackground(final Params... params)
    {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setDataSource(retriever, params[0]);
            return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                                 retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                                 retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
        }
        catch (RuntimeException e) {
            // The file can't be read: the listener gets no info.
            return null;
        }
        finally {
            try {
                retriever.release();
            }
            catch (IOException e) {
            }
        }
    }

    @Override
    protected final void onPostExecute(final TrackInfo info)
    {
        listener.onTrackInfo(info);
    }
}
