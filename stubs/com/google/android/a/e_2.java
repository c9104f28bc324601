// Stand-in for ExoPlayer's playback exception (obfuscated name, not served by any registry).
package com.google.android.a;

/** A track that could not be played. */
public class e_2 extends Exception {
  public e_2(Throwable cause) {
    // The message is the cause's own, not cause.toString() as Exception(Throwable) would give.
    super(cause.getMessage(), cause);
  }
}
