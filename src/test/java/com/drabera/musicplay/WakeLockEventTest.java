/*
 * Robolectric tests of WakeLockEvent's parcel form. One test writes an event and reads back all
 * fourteen values. The other builds a parcel by hand, with an extra field number between known
 * ones and then a damaged header, and checks what reading it gives.
 */
package com.drabera.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.stats.WakeLockEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WakeLockEventTest {
  static WakeLockEvent read(Parcel parcel) {
    // Writing leaves the position at the end, so reading must start from 0.
    parcel.setDataPosition(0);
    return (WakeLockEvent) WakeLockEvent.CREATOR.createFromParcel(parcel);
  }

  @Test public void writtenEventReadsBackWithEveryValue() {
    Parcel parcel = Parcel.obtain();
    new WakeLockEvent(1, 2L, 3, "tag", 5, Arrays.asList("x", "y"), "second", 8L, 9, "name", "pkg",
        1.5f, 16L, "details").writeToParcel(parcel, 0);
    WakeLockEvent event = read(parcel);
    // Compares the fourteen constructor arguments, in the order given, with the values read back.
    assertEquals(Arrays.asList(1, 2L, 3, "tag", 5, Arrays.asList("x", "y"), "second", 8L, 9, "name",
        "pkg", 1.5f, 16L, "details"), Arrays.asList(event.a, event.a(), event.b(), event.c(), event.f(),
        event.g(), event.h(), event.j(), event.k(), event.d(), event.m(), event.n(), event.o(),
        event.e()));
    // The read must consume every byte written, no more and no fewer.
    assertEquals(parcel.dataSize(), parcel.dataPosition());
  }

  @Test public void unknownFieldsAreSkippedAndOverrunsThrow() {
    Parcel parcel = Parcel.obtain();
    int start = b_2.a(parcel);
    b_2.a(parcel, 4, "tag", false);
    // Field number 99 is written between fields 4 and 14. The read is still expected to return
    // "tag" and 7 for those two fields.
    b_2.a(parcel, 99, "from a newer writer", false);
    b_2.a(parcel, 14, 7);
    b_2.a(parcel, start);
    WakeLockEvent event = read(parcel);
    assertEquals("tag", event.c());
    assertEquals(7, event.k());

    Parcel overrun = Parcel.obtain();
    start = b_2.a(overrun);
    b_2.a(overrun, 2, 5L);
    b_2.a(overrun, start);
    b_2.a(overrun, 4, "after the end", false);
    // Rewrites the four bytes just before start with 12. Reading the parcel must then throw.
    overrun.setDataPosition(start - 4);
    overrun.writeInt(12);
    assertThrows(a_2.a_3.class, () -> read(overrun));
  }
}
