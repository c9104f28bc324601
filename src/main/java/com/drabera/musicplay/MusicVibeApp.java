/*
 * Holds one analytics Tracker for the process, created on first use, and reports an AppStart event
 * when the application starts.
 */
package com.drabera.musicplay;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MusicVibeApp extends Application {
  private Tracker tracker;

  /**
   * synchronized, so concurrent first calls still create only one tracker.
   */
  synchronized public Tracker getTracker() {
    if (tracker == null) {
      tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
    }
    return tracker;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    getTracker().send(new HitBuilders.EventBuilder().setCategory("Event").setAction("AppStart").build());
  }
}
