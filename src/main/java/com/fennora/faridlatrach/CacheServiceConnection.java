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
		// The cache file Audio123804_cache.dat is loaded right after connecting, before
		// access$4800 runs.
		audio.cacheService.loadCache("Audio123804_cache.dat");
		Audio123804.access$4800();
	}

	@Override 
	public final void onServiceDisconnected(ComponentName className) {
		// cacheService still holds its reference. Only cacheConnected is cleared before
		// access$7800.
		audio.cacheConnected = false;   
		Audio123804.access$7800(audio);
		Audio123804.access$4800();
	}
}
