package com.fennora.faridlatrach;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track file that is not an asset, by its URI (a remote http file or a local
 * path).
 */
final class StreamInfoTask extends MetadataReader<String>
{
    StreamInfoTask(final TrackInfoListener2 listener)
    {
        super(listener);
    }

    @Override
    final void setDataSource(final MediaMetadataRetriever retriever, final String uri)
    {
        retriever.setDataSource(uri, new HashMap<String, String>());
    }
}
