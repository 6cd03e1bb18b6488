/*
 * Reconciles each playlist entry's cache record with the network state and the player in the
 * background, then refreshes the list adapter on the main thread when anything changed. The audio
 * field must be assigned before execute, since the constructor leaves it null. doInBackground
 * returns a Boolean that onPostExecute reads, and cancellation both stops the loop early and
 * suppresses the refresh.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask
{

	CacheSyncTask6()
	{
		super();
		audio = null;
	}

	// Brings the cached flag and the play state of each playlist entry in line with the player.
	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		if (audio.playlist != null && audio.audioCacheService != null)
		{
			// wifi takes NetworkUtils.isOnline() and online takes NetworkUtils.isWifi(); read the
			// later conditions by these sources.
			boolean wifi = NetworkUtils.isOnline();
			boolean online = NetworkUtils.isWifi();
			if (audio.audioService != null)
			{
				// When the service holds a different playlist, currentItem is the empty item, so
				// no entry counts as current and any entry in PLAYING or STREAMING state is reset
				// to STOPPED.
				boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
				AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				int count = audio.playlist.size();
				changed = false;
				// isCancelled is checked on each pass, so a cancel stops the loop between entries.
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if (audio.audioCacheService.hasItem(id))
						{
							CacheItem cacheItem = audio.audioCacheService.getItem(id);
							// The cached flag is cleared unless online with the cached file
							// present.
							if (cacheItem.isCached() && !(wifi && audio.isCached(id)))
							{
								audio.audioCacheService.setCached(id, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// A queued entry starts a download only on Wi-Fi, and only when it is
							// cacheable and not a live stream.
							if (online && state == CacheState.QUEUED)
							{
								if (item.isCacheable() && !item.getType().isLiveStream())
									audio.audioCacheService.download(item.getUri(), false, false);
							} else
							if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
							{
								audio.audioCacheService.setState(id, CacheState.STOPPED);
								changed = true;
							}
						}
						// Only the service's current item gets a live state: STREAMING or PLAYING
						// while playing, PAUSED while paused; if neither holds, its state is left
						// as it was.
						if (samePlaylist && isCurrent)
						{
							if (audio.audioService.isPlaying())
							{
								if (audio.audioService.isStreaming())
								{
									audio.audioCacheService.setState(id, CacheState.STREAMING);
									changed = true;
								} else
								{
									audio.audioCacheService.setState(id, CacheState.PLAYING);
									changed = true;
								}
							} else
							if (audio.audioService.isPaused())
							{
								audio.audioCacheService.setState(id, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else
			{
				// Without a bound player only the cached flag is checked; play states stay as they
				// are.
				int count = audio.playlist.size();
				changed = false;
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();
						if (audio.audioCacheService.hasItem(id) && audio.audioCacheService.getItem(id).isCached() && !(wifi && audio.isCached(id)))
						{
							audio.audioCacheService.setCached(id, false);
							changed = true;
						}
					}
				}
			}
		} else
		{
			if (audio.playlist != null)
			{
				AudioCacheService audioCacheService = audio.audioCacheService;
			}
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean result = (Boolean)obj;
		if (!isCancelled() && result.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	Audio123838 audio;
}
