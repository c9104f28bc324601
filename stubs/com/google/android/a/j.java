// Stand-in for ExoPlayer's audio renderer (obfuscated name, not served by any registry).
package com.google.android.a;

import android.os.Handler;

import com.google.android.a.c.g;

/** Renders the audio of one sample source. */
public class j extends t {
  final g source;

  public j(g source, Object codecSelector, boolean playClearSamples, Handler eventHandler,
      Object eventListener) {
    // Other arguments are ignored.
    this.source = source;
  }
}
