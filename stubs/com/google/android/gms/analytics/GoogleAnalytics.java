// Stand-in for Google Analytics (a service that is not rebuilt): trackers log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
  private final Context context;

  private GoogleAnalytics(Context context) {
    this.context = context;
  }

  public static GoogleAnalytics getInstance(Context context) {
    // A new instance each call; Google Analytics keeps one.
    return new GoogleAnalytics(context.getApplicationContext());
  }

  /** A tracker set up by the xml resource configRes. */
  public Tracker newTracker(int configRes) {
    return new Tracker(context.getResources().getResourceEntryName(configRes));
  }
}
