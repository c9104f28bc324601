// Stand-in for Google Analytics' hit builders (a service that is not rebuilt).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
  /** An event hit: its category and action. */
  public static class EventBuilder {
    private final Map<String, String> hit = new LinkedHashMap<String, String>();

    public EventBuilder() {
      // These keys differ from Analytics' own "&t", "&ec" and "&ea".
      hit.put("type", "event");
    }

    public EventBuilder setCategory(String category) {
      hit.put("category", category);
      return this;
    }

    public EventBuilder setAction(String action) {
      hit.put("action", action);
      return this;
    }

    public Map<String, String> build() {
      return new LinkedHashMap<String, String>(hit);
    }
  }
}
