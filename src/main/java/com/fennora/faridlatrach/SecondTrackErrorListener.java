/*
 * Receives a load result for one item: success hands the item and result to dispatchTrackInfo,
 * while error codes -1 and -3 store the returned html in lastBadHtml.
 */
package com.fennora.faridlatrach;

final class SecondTrackErrorListener implements PlaybackCallback4 {
	final  Audio123836 activity;
	final AudioItem item ;
	
	 SecondTrackErrorListener(Audio123836 outer, AudioItem item) {
		activity  = outer;
		this.item = item;
	}

	@Override
	public void onTrackLoaded(LoadedTrack result) {
		Audio123836.dispatchTrackInfo(activity, item, result);
	}

	@Override
	public void onError(String html, int errorCode) {
		String message = "onError: " + errorCode + " for: " + html;
		switch (errorCode)
        {
        case -3:
        case -1: 
            activity.lastBadHtml = html;
            break;

        // Any other error code leaves lastBadHtml as it was.
        default:
            break;
        }
		
	}
}
