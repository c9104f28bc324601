// Stand-in for Google Analytics' tracker (a service that is not rebuilt): it logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
  private final String name;

  Tracker(String name) {
    this.name = name;
  }

  /** Sends a hit: here, the log under the tag "Tracker" receives it. */
  public void send(Map<String, String> hit) {
    Log.i("Tracker", name + " " + hit);
  }
}
