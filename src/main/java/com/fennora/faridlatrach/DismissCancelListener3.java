/*
 * Clears showingTrackInfo when the dialog is cancelled instead of closed by a button.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
  final Audio123825 activity;
  
  DismissCancelListener3(final Audio123825 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(final DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }
}
