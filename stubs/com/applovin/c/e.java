// Stand-in for the AppLovin ad service (an ad service, not rebuilt; obfuscated names).
package com.applovin.c;

import android.os.Handler;
import android.os.Looper;

/** Loads ads. There is no ad network here: every load fails. */
public class e {
  /** The error code of a load that found no ad network. */
  public static final int NO_NETWORK = -1;

  /** Loads an ad of the size; the listener hears of it on the main thread. */
  public void a(f size, final d listener) {
    // The size is ignored.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        listener.a(NO_NETWORK);
      }
    });
  }
}
