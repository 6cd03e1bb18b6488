/*
 * Handles seek-bar moves for Audio123836: only user touches act, seeking the service when
 * isServicePlayingPlaylist holds and updating the time label whenever the service is bound.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
	 final  Audio123836 activity;
	 
	  SeekBarListener7 (Audio123836 outer) {
		activity  = outer;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		  if(fromTouch == true){
			  if(activity.audioService != null){
				  if(activity.isServicePlayingPlaylist()){
					  activity.audioService.seekTo(progress);
				  }
				  activity.setCurrentTime( Audio123836.formatTime(progress));
			  }
		  }
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}
