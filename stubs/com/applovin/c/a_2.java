// Stand-in for an AppLovin ad (an ad service, not rebuilt; obfuscated names).
package com.applovin.c;

/** A loaded ad. */
public class a_2 {
}
