// Stand-in for the AppLovin ad load listener (an ad service, not rebuilt; obfuscated names).
package com.applovin.c;

/** Hears whether an ad loaded. */
public interface d {
  /** An ad was received. */
  void a(a_2 ad);

  /** No ad: the error code says why. */
  void a(int errorCode);
}
