package com.fennora.faridlatrach;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset file. The task closes the descriptor it is given.
 */
final class AssetInfoTask extends MetadataReader<AssetFileDescriptor>
{
    AssetInfoTask(final TrackInfoListener2 listener)
    {
        super(listener);
    }

    @Override
    final void setDataSource(final MediaMetadataRetriever retriever, final AssetFileDescriptor afd)
    {
        try {
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
        finally {
            try {
                afd.close();
            }
            catch (IOException e) {
            }
        }
    }
}
