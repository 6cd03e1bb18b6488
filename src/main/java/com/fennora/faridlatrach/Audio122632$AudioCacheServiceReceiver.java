/*
 * Receives audio cache broadcasts; onReceive is empty, so delivered intents change nothing.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122632$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio122632 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
