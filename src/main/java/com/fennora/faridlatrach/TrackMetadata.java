/*
 * Holds one track's title, artist, album and comment, each starting as an empty string rather than
 * null, plus an initially empty list of entries tied to its MetadataReader.
 */
package com.fennora.faridlatrach;

import java.util.ArrayList;
import java.util.List;

final class TrackMetadata {

    TrackMetadata(final MetadataReader owner) {
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        comment = "";
        entries = new ArrayList();
    }
    
    
    String title;
    
    String artist;
    
    String album;
    
    String comment;
    
    List entries;
    
        private final MetadataReader owner;
    
}
