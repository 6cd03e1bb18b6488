package com.fennora.faridlatrach;

final class Defaults {

  /**
   * One shared instance built with a zero byte argument when the class loads.
   */
  public static final AdPlacement defaults
      = new AdPlacement((byte)0);
}
