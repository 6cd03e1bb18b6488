/*
 * Base for ad providers that pairs a slot number and a unit id with a helper factory.
 */
package com.fennora.faridlatrach;

 abstract class AdProvider {
  public AdProvider(int i, String s) {
   this.slotId = i;
   this.unitId = s;
  }

  abstract InterstitialHelperBase createHelper();

  final int slotId;
  final String unitId;
 }
