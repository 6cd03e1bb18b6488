/*
 * Ad provider whose createHelper builds an interstitial helper from a constant unit string.
 */
package com.fennora.faridlatrach;

 final class InterstitialAdProvider extends
   AdProvider {
  InterstitialAdProvider(int i, String s) {
   super(i, s);
  }

  @Override
  final InterstitialHelperBase createHelper() {
   return new AdMobInterstitialHelper(
     "YOUR_INTERSTITIAL_AD_UNIT_ID");
  }
 }
