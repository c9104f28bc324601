// Stand-in for ExoPlayer's buffer allocator (obfuscated name, not served by any registry).
package com.google.android.a.e;

/** Hands out buffer memory; this stand-in keeps no samples, so it only holds its size. */
public class g {
  final int size;

  public g(int size) {
    this.size = size;
  }
}
