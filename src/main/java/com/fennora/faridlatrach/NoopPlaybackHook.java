package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Player helper that reports itself unsupported and never shows anything or places anything
 * inline; getHeight returns zero.
 */
public final class NoopPlaybackHook extends AbstractPlayerHelper {

  /**
   * @return always false
   */  
  @Override
  protected final boolean isAvailable() {return false;}

  /**
   * @return always false
   */  
  @Override
  protected final boolean attach(final Activity activity, final View anchorView) {return false;}

  /**
   * @return always false
   */  
  @Override
  public final boolean show(final Activity activity, final ViewGroup anchorView, final AdPosition pos) {return false;}

  /**
   * @return always zero
   */
  @Override
  protected final int getHeight() {return 0;}
}
