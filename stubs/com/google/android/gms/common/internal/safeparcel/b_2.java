// Stand-in for Play Services' SafeParcel writer (not served by any registry).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.List;

/**
 * Writes an object as numbered fields. Each field is its number, its size in bytes and its value,
 * so that a reader can skip numbers it does not know. The object starts with a header whose size
 * is filled in when the object is closed.
 */
public class b_2 {
  static final int OBJECT = 0x5AFE0B1E;

  /** Opens the object header; returns the position where its content starts. */
  public static int a(Parcel parcel) {
    return open(parcel, OBJECT);
  }

  /** Closes the object opened at start by writing the size of its content. */
  public static void a(Parcel parcel, int start) {
    int end = parcel.dataPosition();
    parcel.setDataPosition(start - 4);
    parcel.writeInt(end - start);
    parcel.setDataPosition(end);
  }

  public static void a(Parcel parcel, int number, int value) {
    int start = open(parcel, number);
    parcel.writeInt(value);
    a(parcel, start);
  }

  public static void a(Parcel parcel, int number, long value) {
    int start = open(parcel, number);
    parcel.writeLong(value);
    a(parcel, start);
  }

  public static void a(Parcel parcel, int number, float value) {
    int start = open(parcel, number);
    parcel.writeFloat(value);
    a(parcel, start);
  }

  /** A null value is left out, or written as an empty field when writeNull is set. */
  public static void a(Parcel parcel, int number, String value, boolean writeNull) {
    if (value == null && !writeNull) {
      return;
    }
    int start = open(parcel, number);
    if (value != null) {
      parcel.writeString(value);
    }
    a(parcel, start);
  }

  public static void a(Parcel parcel, int number, List<String> value, boolean writeNull) {
    if (value == null && !writeNull) {
      return;
    }
    int start = open(parcel, number);
    if (value != null) {
      parcel.writeStringList(value);
    }
    a(parcel, start);
  }

  /** Writes a header of number and a size to be filled in; returns where its content starts. */
  private static int open(Parcel parcel, int number) {
    // Number and size take an int each; Play Services packs both into one int for small fields.
    parcel.writeInt(number);
    parcel.writeInt(0);
    return parcel.dataPosition();
  }
}
