// Stand-in for the AppLovin interstitial dialog (an ad service, not rebuilt; obfuscated names).
package com.applovin.adview;

import android.util.Log;

import com.applovin.c.a_2;

/** Shows interstitial ads; with no ad network here, it only logs. */
public class d {
  public void a(a_2 ad) {
    Log.d("ads", "interstitial shown");
  }
}
