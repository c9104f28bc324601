/*
 * Holds one wake lock event as fourteen final values, set once in the constructor and read back
 * through single-letter getters. CREATOR is a g, and writeToParcel hands the event, the parcel and
 * the flags to g.a. The getter letters do not follow field order: a() returns the time rather than
 * the field a, and there is no i() or l().
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A wake lock acquired or released, as Play Services logs it. Parcelled through {@link g}; each
 * getter returns the value that g writes under one field number.
 */
public final class WakeLockEvent implements Parcelable {
  public static final Parcelable.Creator CREATOR = new g();

  /**
   * Holds the constructor's version argument; it has no getter of its own, since a() returns
   * timeMillis.
   */
  public final int a;
  private final long timeMillis;
  private final int eventType;
  private final String tag;
  private final int type;
  private final List<String> names;
  private final String secondaryName;
  private final long elapsedMillis;
  private final int count;
  private final String name;
  private final String packageName;
  private final float value;
  private final long timeoutMillis;
  private final String details;

  /**
   * Stores every argument as it is, including the caller's names list, so later changes to that
   * list show through g().
   */
  public WakeLockEvent(int version, long timeMillis, int eventType, String tag, int type,
      List<String> names, String secondaryName, long elapsedMillis, int count, String name,
      String packageName, float value, long timeoutMillis, String details) {
    this.a = version;
    this.timeMillis = timeMillis;
    this.eventType = eventType;
    this.tag = tag;
    this.type = type;
    this.names = names;
    this.secondaryName = secondaryName;
    this.elapsedMillis = elapsedMillis;
    this.count = count;
    this.name = name;
    this.packageName = packageName;
    this.value = value;
    this.timeoutMillis = timeoutMillis;
    this.details = details;
  }

  /** Field 2. */
  public long a() {
    return timeMillis;
  }

  /** Field 11. */
  public int b() {
    return eventType;
  }

  /** Field 4. */
  public String c() {
    return tag;
  }

  /** Field 10. */
  public String d() {
    return name;
  }

  /** Field 17. */
  public String e() {
    return details;
  }

  /** Field 5. */
  public int f() {
    return type;
  }

  /** Field 6. */
  public List<String> g() {
    return names;
  }

  /** Field 12. */
  public String h() {
    return secondaryName;
  }

  /** Field 8. */
  public long j() {
    return elapsedMillis;
  }

  /** Field 14. */
  public int k() {
    return count;
  }

  /** Field 13. */
  public String m() {
    return packageName;
  }

  /** Field 15. */
  public float n() {
    return value;
  }

  /** Field 16. */
  public long o() {
    return timeoutMillis;
  }

  /**
   * Zero: the event carries no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    g.a(this, parcel, flags);
  }
}
