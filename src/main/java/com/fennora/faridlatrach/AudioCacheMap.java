package com.fennora.faridlatrach;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The cache entries of AudioCacheService, one CacheItem per track uri. It travels as a Parcelable
 * to AudioCacheSaver and back from AudioCacheLoader, which keep its entries in a file.
 */
public class AudioCacheMap implements PlaylistLoader, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private AudioCacheListener listener;

    /** The entry of the uri, added when the map does not hold it yet. */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    @Override
    public String getTempPath(String uri) {
        return new File(getCacheFolder(), Integer.toHexString(uri.hashCode())).getPath();
    }

    /** The last segment of the uri's path, or the uri itself when it has none. */
    @Override
    public String getDisplayName(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        return name != null ? name : uri;
    }

    @Override
    public void setListener(AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setItem(String uri, int coverImage, CacheState status) {
        item(uri).coverImage = coverImage;
        setState(uri, status);
    }

    @Override
    public void setFilePath(String uri, String path) {
        item(uri).filePath = path;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    /** The listener hears of the change only when the state differs from the one held. */
    @Override
    public void setState(String uri, CacheState status) {
        CacheItem item = item(uri);
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.onStatusChanged(uri, status);
            }
        }
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    @Override
    public void setCached(String uri, boolean value) {
        item(uri).cached = value;
    }

    @Override
    public String getCacheFilePath(String uri) {
        return getItem(uri).filePath;
    }

    @Override
    public String getCacheFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.fennora.faridlatrach/cache").getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(items);
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            map.items = (HashMap<String, CacheItem>) in.readSerializable();
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
