// Stand-in for the AppLovin interstitial factory (an ad service, not rebuilt; obfuscated names).
package com.applovin.adview;

import android.app.Activity;

import com.applovin.c.m;

public class c {
  /** An interstitial dialog over the activity. */
  public static d a(m sdk, Activity activity) {
    // Ignores sdk and activity.
    return new d();
  }
}
