// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt; obfuscated names).
package com.applovin.c;

import android.content.Context;

/** The ad SDK of an application. */
public class m {
  private final e adService = new e();

  public static m b(Context context) {
    // A new one each call, unlike AppLovin's shared instance.
    return new m();
  }

  /** The ad service. */
  public e d() {
    return adService;
  }
}
