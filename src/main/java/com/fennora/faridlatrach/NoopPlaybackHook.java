package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Player helper that reports itself unsupported and never shows anything or places anything
 * inline; getMaxCount returns zero.
 */
public final class NoopPlaybackHook extends AbstractPlayerHelper {

  /**
   * @return always false
   */  
  @Override
  protected final boolean isSupported() {return false;}

  /**
   * @return always false
   */  
  @Override
  protected final boolean shouldShow(final Activity activity, final View anchorView) {return false;}

  /**
   * @return always false
   */  
  @Override
  public final boolean showInline(final Activity activity, final ViewGroup anchorView, final AdPosition pos) {return false;}

  /**
   * @return always zero
   */
  @Override
  protected final int getMaxCount() {return 0;}
}
