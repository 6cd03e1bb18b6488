/*
 * Owns the app's audio cache map and exposes it through the PlaylistLoader methods, which pass
 * each call to the map or return a neutral value once the map is null. Downloads, loading and
 * saving are handed by intent to the FileDownloader, AudioCacheLoader and AudioCacheSaver
 * services. Three receivers registered in onCreate take their result broadcasts back, update the
 * shared fields here and call the broadcast methods, which re-announce results under AudioCache
 * actions. Loads and saves are tracked by loading/loadingFile and saving/savingFile. requestLoad
 * saves the current file first and keeps the new name in pendingLoad until that save ends.
 */
package com.fennora.faridlatrach;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoader {
	/**
	 * Name of the file the current map was loaded from; it stays empty until a load finishes.
	 * requestLoad compares against it, and onDestroy saves the map to it.
	 */
	String cacheFile = "";
	/**
	 * File to load once the running save ends; empty means none is queued. requestLoad sets it,
	 * the saver receiver reads and clears it, and loadCache or the loader receiver clears it when
	 * that file is loaded.
	 */
	String pendingLoad = "";
	boolean saving;
	/**
	 * File currently handed to the saver. saveCache refuses a second save of the same name, and
	 * the saver receiver accepts only results for this name.
	 */
	String savingFile;
	boolean loading;
	/**
	 * File currently handed to the loader. loadCache skips a repeat of it, and the loader receiver
	 * matches its results against it.
	 */
	String loadingFile;
	/**
	 * Set at construction and again in onCreate when it is null or AudioCacheMap.EMPTY. onDestroy
	 * sets it to null, which is why every delegate below checks it, and the loader receiver
	 * replaces it with each loaded map.
	 */
	PlaylistLoader cache = new AudioCacheMap();
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	AudioCacheListener listener;
	private final Handler handler = new Handler();
	
	/**
	 * The PlaylistLoader methods below pass the call to the map while it exists. After onDestroy
	 * has cleared the map, the setters do nothing and the getters return an empty string, false,
	 * NONE or an empty item.
	 */
	@Override
	public final void setProgress(String uri, int progress) {
		if (cache != null) {
			cache.setProgress(uri, progress);
		}
	}
	
	@Override
	public final String getTempPath(String uri) {
		if (cache != null) {
			return cache.getTempPath(uri);
		}
		return "";
	}
	
	@Override
	public final String getDisplayName(String uri) {
		if (cache != null) {
			return cache.getDisplayName(uri);
		}
		return "";
	}

	/**
	 * The state is sent as its enum name in text, so receivers must compare it against CacheState
	 * names.
	 */
	final void broadcastStatus(String uri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.fennora.faridlatrach.extra.STATUS", status.name());
		intent.putExtra("com.fennora.faridlatrach.extra.FILE", uri);
		AudioCacheService.this.sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
		intent.putExtra("com.fennora.faridlatrach.extra.TO_PATH", path);
		AudioCacheService.this.sendBroadcast(intent);
	}
	
	final void broadcastDownloaded(String uri, String path, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
		intent.putExtra("com.fennora.faridlatrach.extra.TO_PATH", path);
		intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", autoplay);
		AudioCacheService.this.sendBroadcast(intent);
	}
	
	/**
	 * Reports an error tied to no item by sending an empty FILE. broadcastErrorMessage and
	 * broadcastFileError send the same ERROR action but name a uri or file.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.fennora.faridlatrach.extra.FILE", "");
		AudioCacheService.this.sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String uri, String error) {
		Intent intent = new Intent();
		intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE", error);
		intent.putExtra("com.fennora.faridlatrach.extra.FILE", uri);
		AudioCacheService.this.sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", fromUri);
		intent.putExtra("com.fennora.faridlatrach.extra.TO_PATH", toPath);
		AudioCacheService.this.sendBroadcast(intent);
	}

	/**
	 * Only stores the listener on the service; the map's own listener is set in onCreate and by
	 * the loader receiver.
	 */
	@Override
	public final void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void setItem(String uri, int coverImage, CacheState status) {
		if (cache != null) {
			cache.setItem(uri, coverImage, status);
		}
	}

	@Override
	public final void setFilePath(String uri, String path) {
		if (cache != null) {
			cache.setFilePath(uri, path);
		}
	}

	final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fennora.faridlatrach.extra.FILENAME", filename);
        AudioCacheService.this.sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fennora.faridlatrach.extra.FILENAME", filename);
        AudioCacheService.this.sendBroadcast(intent);
	}

	final void broadcastFileError(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fennora.faridlatrach.extra.FILE", filename);
        AudioCacheService.this.sendBroadcast(intent);
	}

	final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fennora.faridlatrach.extra.FILENAME", filename);
        AudioCacheService.this.sendBroadcast(intent);
	}
	
	@Override
	public final CacheItem getItem(String uri) {
		if (cache != null) {
			return cache.getItem(uri);
		}
		else {
			return CacheItem.empty();
		}
	}

	@Override
	public final boolean hasItem(String uri) {
		if (cache != null) {
			return cache.hasItem(uri);
		}
		else {
			return false;
		}
	}

	@Override
	public final CacheState getStatus(String uri) {
		if (cache != null) {
			return cache.getStatus(uri);
		}
		return CacheState.NONE;
	}

	@Override
	public final void setState(String uri, CacheState status) {
		if (cache != null)
			cache.setState(uri, status);
	}

	@Override
	public final boolean isCached(String uri) {
		if (cache != null) {
			return cache.isCached(uri);
		}
		return false;	
	}

	@Override
	public final void setCached(String uri, boolean value) {
		if (cache != null) {
			cache.setCached(uri, value);
		}
	}

	@Override
	public final String getCacheFilePath(String uri) {
		if (cache != null) {
			return cache.getCacheFilePath(uri);
		}
		return "";
	}

	@Override
	public final String getCacheFolder() {
		if (cache != null) {
			return cache.getCacheFolder();
		}
		return "";
	}

	/**
	 * Returns true when the file was already cached on disk or a download was handed to
	 * FileDownloader. Returns false when there is no map, the uri is empty or the device is
	 * offline.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		File file;
		// No point starting the download if there's no cache map yet.
		// we also ignore calls that pass null or empty urls.
		if (cache == null || uri == null || uri.length() <= 0)
			return false;
		// Reuse the cached file unless asked to overwrite it.
		if (!overwrite && cache.isCached(uri)) {
			String path = cache.getCacheFilePath(uri);
			file = new File(path);
			if (file.exists()) {
				// The file is already on disk: report it right away.
				cache.setState(uri, CacheState.READY);
				Intent intent = new Intent();
				intent.setAction("com.fennora.faridlatrach.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
				intent.putExtra("com.fennora.faridlatrach.extra.TO_PATH", path);
				intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", autoplay);
				AudioCacheService.this.sendBroadcast(intent);
				return true;
			}
		}
		// The network is checked only after the cache, so a file already on disk is reported even
		// while offline.
		if (!NetworkUtils.isOnline()) {
			return false;
		}
		// The item stays QUEUED until the downloader reports DOWNLOADING, and cancelDownload
		// leaves QUEUED items alone.
		cache.setState(uri, CacheState.QUEUED);
		// download to the item's temp path inside the cache directory.
		file = new File(cache.getCacheFolder());
		file.mkdirs();
		// The item's path is set to its temp name before TO_PATH is read back through
		// getCacheFilePath, so the downloader writes wherever the map resolves that name.
		String tempName = cache.getTempPath(uri);
		cache.setFilePath(uri, tempName);
		Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
		intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
		intent.putExtra("com.fennora.faridlatrach.extra.TO_PATH", cache.getCacheFilePath(uri));
		intent.putExtra("com.fennora.faridlatrach.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", autoplay);
		// The downloader always receives false here. The overwrite argument only decides whether
		// the cached-file shortcut above is skipped.
		intent.putExtra("com.fennora.faridlatrach.extra.OVERWRITE", false);
		ArrayList<String> types = new ArrayList<String>();
		types.add("text/html");
		intent.putStringArrayListExtra("com.fennora.faridlatrach.extra.UNACCEPTABLE_MIME_TYPES", types); 
		
		AudioCacheService.this.startService(intent);
		return true;
	}

	/**
	 * The downloader answers a cancel with its CANCELLED broadcast, which the downloader receiver
	 * turns into the item's CANCELLED state. No state changes in this method.
	 */
	public final void cancelDownload(String uri) {
		if (cache != null && uri != null && uri.length() > 0) {
			CacheState status = cache.getStatus(uri);
			if (status == CacheState.QUEUED) {
				return;
			} else if (status == CacheState.DOWNLOADING){
				// only a running download is cancelled.
				Intent cancelIntent = new Intent("com.fennora.faridlatrach.FileDownloader.action.CANCEL", null, AudioCacheService.this.getApplicationContext(), FileDownloader.class);
				cancelIntent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
				AudioCacheService.this.startService(cancelIntent);
			}
		}
	}

	/**
	 * Returns false unless the map exists, the uri is non-empty, the device is online and the item
	 * is marked cached. Otherwise it returns true, even when the stored path is empty and nothing
	 * is done.
	 */
	public final boolean deleteItem(String uri) {
		if (cache != null && uri != null && uri.length() > 0 && NetworkUtils.isOnline() && cache.isCached(uri)) {
			String filePath = cache.getCacheFilePath(uri);
			if (filePath != null && filePath.length() > 0) {
				File file = new File(filePath);
				if (file.exists()) {
					// An existing file is checked asynchronously by CacheFileCheckTask, with a
					// CacheCheckListener holding the service, uri and path. The return value
					// therefore does not say whether a file was removed.
					CacheFileCheckTask task = new CacheFileCheckTask(new CacheCheckListener(AudioCacheService.this, uri, filePath));
					task.execute(filePath);
				}
				else {
					// the file is gone: mark the item as no longer cached.
					cache.setCached(uri, false);
					cache.setState(uri, CacheState.READY);
				}
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Each receiver is created and registered only while its field is null, so the same receiver
	 * is never registered twice. onDestroy unregisters the receivers and nulls the fields.
	 */
	@Override
	public void onCreate() {
		// NetworkUtils answers its checks with the application context.
		NetworkUtils.init(this);
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			// boot up the cache
			cache = new AudioCacheMap();
		}
		// The listener goes on whichever map is current, whether it was kept or just created.
		cache.setListener(new ServiceStoreListener(this));

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.fennora.faridlatrach.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.fennora.faridlatrach.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.fennora.faridlatrach.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.fennora.faridlatrach.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.fennora.faridlatrach.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// Save state is reset with the receiver, so a stale savingFile cannot make
				// saveCache refuse a save.
				saving = false;
				savingFile = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fennora.faridlatrach.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.fennora.faridlatrach.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.fennora.faridlatrach.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * From API 33 (TIRAMISU) the export flag can be given, and RECEIVER_NOT_EXPORTED keeps other
	 * apps' broadcasts out. Older versions take the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AudioCacheService.this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			AudioCacheService.this.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Clearing savingFile before the final save keeps saveCache from refusing it as a duplicate of
	 * a running save. saveCache parcels the map while cache is still set, and only afterwards is
	 * the listener detached and the map dropped. The receivers are already gone by then, so this
	 * save's result is not handled here.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			AudioCacheService.this.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			AudioCacheService.this.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			AudioCacheService.this.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// save the cache.
		saveCache(cacheFile);
		if (cache != null)
			cache.setListener(null);
		cache = null;
	}

	/**
	 * With cacheFile "a", requestLoad("a") only clears pendingLoad. requestLoad("b") queues "b"
	 * and saves "a", and if "a" is already being saved, that running save's end starts "b". With
	 * no cacheFile yet, the load starts at once.
	 */
	public final void requestLoad(String filename) {
		if (filename == null || filename.length() <= 0)
			return;
		if (cacheFile == null || cacheFile.length() == 0) {
			loadCache(filename);
			return;
		}
		// cacheFile is the file the current cache was loaded from.
		if (filename.equals(cacheFile)) {
			// already loaded
			pendingLoad = "";
			return;
		}
		// else save the current cache file first and then load.
		pendingLoad = filename;
		saveCache(cacheFile);
	}

    /**
     * Ignores an empty name, a missing map and a repeat of the load already running.
     */
    final void loadCache(String newFile) {
    	if (newFile == null || newFile.length() <= 0 || cache == null || newFile.equals(loadingFile))
			return;
		Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
		intent.putExtra("com.fennora.faridlatrach.extra.FILENAME", newFile);
		loading = true;
		loadingFile = newFile;
		startService(intent);
		// This covers a direct load of the queued file, so the saver receiver does not start it a
		// second time.
		if (newFile.equals(pendingLoad)) {
			// reset this
			pendingLoad = "";
		}
    }

    /**
     * The map is cast to AudioCacheMap to go into the intent as a parcelable. savingFile is the
     * name the saver receiver matches its results against.
     */
    private void saveCache(String oldFile) {
    	if (oldFile == null || oldFile.length() <= 0 || cache == null || oldFile.equals(savingFile))
			return;	// nothing to save, or this file is already being saved
		Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
		intent.putExtra("com.fennora.faridlatrach.extra.AUDIO_CACHE", (AudioCacheMap) cache);
		intent.putExtra("com.fennora.faridlatrach.extra.FILENAME", oldFile);
		saving = true;
		savingFile = oldFile;
		startService(intent);
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;	// have onRebind called for later binds.
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The action is read without a null check, so every start intent must carry one. Unknown
		// actions do nothing.
		String action = intent.getAction();
		if (action.equals("com.fennora.faridlatrach.AudioCache.action.START")) {
			// nothing to do
		}
		else if (action.equals("com.fennora.faridlatrach.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
			if (TextUtils.isEmpty(filename)) {
				// pick up the default thing.
				filename = "com.fennora.faridlatrach_cache.dat";
			}
			// Only saves; cacheFile and pendingLoad are left as they are.
			saveCache(filename);
		}
		else if (action.equals("com.fennora.faridlatrach.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
			if (TextUtils.isEmpty(filename)) {
				// pick up the default thing.
				filename = "com.fennora.faridlatrach_cache.dat";
			}
			// This goes straight to loadCache, not requestLoad, so the current map is not saved
			// first.
			loadCache(filename);
		}
		else if (action.equals("com.fennora.faridlatrach.AudioCache.action.SET_ITEM")) {
			// nothing to do
		}
		else if (action.equals("com.fennora.faridlatrach.AudioCache.action.DOWNLOAD")) {
			// Missing extras default to no overwrite and no autoplay, and a missing uri makes
			// download return false.
			download(intent.getStringExtra("com.fennora.faridlatrach.extra.FROM_URI"), intent.getBooleanExtra("com.fennora.faridlatrach.extra.OVERWRITE", false), intent.getBooleanExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false));
		}
		else if (action.equals("com.fennora.faridlatrach.AudioCache.action.DELETE")) {
			deleteItem(intent.getStringExtra("com.fennora.faridlatrach.extra.FROM_URI"));
		}

		return START_NOT_STICKY;
	}
}
