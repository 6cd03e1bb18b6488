/*
 * Clears showingTrackInfo on any dialog button click; which button was pressed is not checked.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
  final Audio123825 activity;
  
  DialogClickListener2(final Audio123825 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    activity.showingTrackInfo = false;
  }
}
