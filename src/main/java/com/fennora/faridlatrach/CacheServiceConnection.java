package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Audio123804 audio;
	
	CacheServiceConnection(Audio123804 audio) {
		this.audio = audio;
	}
	
	@Override 
	public final void onServiceConnected(ComponentName className, IBinder service) {

		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheConnected = true;  
		// The cache file Audio123804_cache.dat is loaded right after connecting.
		audio.cacheService.requestLoad("Audio123804_cache.dat");
	}

	@Override 
	public final void onServiceDisconnected(ComponentName className) {
		// cacheService still holds its reference. cacheConnected and pendingExpand are cleared.
		audio.cacheConnected = false;
		audio.pendingExpand = null;
	}
}
