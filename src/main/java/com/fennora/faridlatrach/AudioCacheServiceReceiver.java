/*
 * Broadcast receiver with an Audio123824 field whose onReceive does nothing with the broadcasts it
 * gets.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio123824 audio;
	
	@Override
	public void onReceive(Context context, Intent intent) {		
	}
}
