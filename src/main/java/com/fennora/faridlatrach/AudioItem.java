package com.fennora.faridlatrach;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its file (an asset name or a URL), title, description and type.
 * Screens keep the selected item in their saved state and hand it to SetRingtoneService, so it is
 * Parcelable.
 */
public class AudioItem implements Parcelable
{
    private final String uri;
    private final String title;
    private final String description;
    private final AudioSourceType type;

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
    {
        @Override
        public AudioItem createFromParcel(Parcel in)
        {
            String uri = in.readString();
            String title = in.readString();
            String description = in.readString();
            String type = in.readString();
            return new AudioItem(uri, title, description, type == null ? null : AudioSourceType.valueOf(type));
        }

        @Override
        public AudioItem[] newArray(int size)
        {
            return new AudioItem[size];
        }
    };


    // Constructor
    //============

    AudioItem(String uri, String title, String description, AudioSourceType type)
    {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }


    // Methods
    //========

    /**
     * The item that is no track: it is the same as no other item. Screens compare against it
     * when the service plays another playlist.
     */
    public static AudioItem empty()
    {
        return new AudioItem(null, null, null, null);
    }

    /**
     * Null-safe form of isSameAs: false when a is null.
     */
    public static boolean isSame(AudioItem a, AudioItem b)
    {
        return a != null && a.isSameAs(b);
    }

    /**
     * The asset name or URL the track plays from.
     */
    public String getUri()
    {
        return uri;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public AudioSourceType getType()
    {
        return type;
    }

    /**
     * The track arrays and playlist files hold no tags, so an item has no artist, album or year;
     * the track-info dialog reads those from the file (TrackInfo).
     */
    public String getArtist()
    {
        return null;
    }

    public String getAlbum()
    {
        return null;
    }

    public String getYear()
    {
        return null;
    }

    public boolean isAsset()
    {
        return type == AudioSourceType.ASSET;
    }

    /**
     * A track at a URL (remote file or stream) can be cached; callers leave out live streams
     * themselves.
     */
    public boolean isCacheable()
    {
        return type == AudioSourceType.REMOTE || type == AudioSourceType.STREAM;
    }

    /**
     * A track at a URL shows its URI in the "listening to" text and shares it.
     */
    public boolean isRemote()
    {
        return type == AudioSourceType.REMOTE || type == AudioSourceType.STREAM;
    }

    /**
     * Same track: same URI. The empty item is the same as none.
     */
    public boolean isSameAs(AudioItem other)
    {
        return other != null && uri != null && uri.equals(other.uri);
    }


    // Methods of Parcelable
    //======================

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type == null ? null : type.name());
    }
}
