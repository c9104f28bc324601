// Stand-in for Play Services' SafeParcel reader (not served by any registry).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * Reads what {@link b_2} writes: an object header, then fields of number, size and value. Every
 * size is checked against the parcel, and each read ends exactly where its field ends.
 */
public class a_2 {
  /** Reads the object header; returns the position where the object ends. */
  public static int b(Parcel parcel) {
    int header = parcel.readInt();
    if (header != b_2.OBJECT) {
      throw new a_3("Expected object header, got 0x" + Integer.toHexString(header), parcel);
    }
    int size = size(parcel);
    return parcel.dataPosition() + size;
  }

  /** Reads a field header. */
  public static int a(Parcel parcel) {
    return parcel.readInt();
  }

  /** The field number of a header. */
  public static int a(int header) {
    // The whole int is the number here; Play Services packs it into the low 16 bits.
    return header;
  }

  /** Skips a field. */
  public static void b(Parcel parcel, int header) {
    int size = size(parcel);
    parcel.setDataPosition(parcel.dataPosition() + size);
  }

  public static int d(Parcel parcel, int header) {
    expect(parcel, header, 4);
    return parcel.readInt();
  }

  public static long f(Parcel parcel, int header) {
    expect(parcel, header, 8);
    return parcel.readLong();
  }

  public static float h(Parcel parcel, int header) {
    expect(parcel, header, 4);
    return parcel.readFloat();
  }

  public static String k(Parcel parcel, int header) {
    int size = size(parcel);
    if (size == 0) {
      return null;
    }
    int start = parcel.dataPosition();
    String value = parcel.readString();
    parcel.setDataPosition(start + size);
    return value;
  }

  public static ArrayList<String> n(Parcel parcel, int header) {
    int size = size(parcel);
    if (size == 0) {
      return null;
    }
    int start = parcel.dataPosition();
    ArrayList<String> value = parcel.createStringArrayList();
    parcel.setDataPosition(start + size);
    return value;
  }

  private static void expect(Parcel parcel, int header, int expected) {
    int size = size(parcel);
    if (size != expected) {
      throw new a_3("Field " + header + " has size " + size + ", expected " + expected, parcel);
    }
  }

  /** Reads a size and checks that it stays inside the parcel. */
  private static int size(Parcel parcel) {
    int size = parcel.readInt();
    if (size < 0 || size > parcel.dataSize() - parcel.dataPosition()) {
      throw new a_3("Size " + size + " runs past the parcel", parcel);
    }
    return size;
  }

  /** A parcel that does not hold what its headers say. */
  public static class a_3 extends RuntimeException {
    public a_3(String message, Parcel parcel) {
      super(message + " (position " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
    }
  }
}
