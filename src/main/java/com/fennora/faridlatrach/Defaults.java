/*
 * Holds one ConstructorToken, created when the class loads and shared through a static field.
 */
package com.fennora.faridlatrach;

final class Defaults {

  public static final ConstructorToken defaults
      = new ConstructorToken((byte)0);
}
