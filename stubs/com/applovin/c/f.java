// Stand-in for the AppLovin ad size (an ad service, not rebuilt; obfuscated names).
package com.applovin.c;

/** The size of an ad. */
public class f {
  /** A full-screen interstitial. */
  public static final f c = new f("INTERSTITIAL");

  private final String label;

  private f(String label) {
    this.label = label;
  }

  @Override public String toString() {
    return label;
  }
}
