/*
 * Converts WakeLockEvent to and from a Parcel as numbered fields. a(WakeLockEvent, Parcel, int)
 * writes each field under its id between b_2.a(parcel) and b_2.a(parcel, start), passing the first
 * call's result to the second. a(Parcel) reads headers until the end position returned by
 * a_2.b(parcel), assigns each known id to a local, and builds the event from those locals.
 * createFromParcel and newArray are the Parcelable.Creator entry points and delegate to the a
 * overloads.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b_2;

import java.util.ArrayList;

public class g implements Parcelable.Creator {
    /**
     * Ids 3, 7 and 9 are not written. Each id here must match the case with the same number in
     * a(Parcel) and carry the same kind of value, or the reader puts the data into the wrong
     * field.
     */
    static void a(WakeLockEvent wakeLockEvent, Parcel parcel, int flags) {
        int start = b_2.a(parcel);
        b_2.a(parcel, 1, wakeLockEvent.a);
        b_2.a(parcel, 2, wakeLockEvent.a());
        b_2.a(parcel, 4, wakeLockEvent.c(), false);
        b_2.a(parcel, 5, wakeLockEvent.f());
        b_2.a(parcel, 6, wakeLockEvent.g(), false);
        b_2.a(parcel, 8, wakeLockEvent.j());
        b_2.a(parcel, 10, wakeLockEvent.d(), false);
        b_2.a(parcel, 11, wakeLockEvent.b());
        b_2.a(parcel, 12, wakeLockEvent.h(), false);
        b_2.a(parcel, 13, wakeLockEvent.m(), false);
        b_2.a(parcel, 14, wakeLockEvent.k());
        b_2.a(parcel, 15, wakeLockEvent.n());
        b_2.a(parcel, 16, wakeLockEvent.o());
        b_2.a(parcel, 17, wakeLockEvent.e(), false);
        b_2.a(parcel, start);
    }

    public WakeLockEvent a(Parcel parcel) {
        int end = a_2.b(parcel);
        int version = 0;
        long timeMillis = 0;
        int eventType = 0;
        String tag = null;
        int type = 0;
        ArrayList<String> names = null;
        String secondaryName = null;
        long elapsedMillis = 0;
        int count = 0;
        String name = null;
        String packageName = null;
        float value = 0.0f;
        long timeoutMillis = 0;
        String details = null;
        // Fields may come in any order, and an id absent from the parcel leaves its local at 0 or
        // null.
        while (parcel.dataPosition() < end) {
            int header = a_2.a(parcel);
            switch (a_2.a(header)) {
                case 1:
                    version = a_2.d(parcel, header);
                    break;
                case 2:
                    timeMillis = a_2.f(parcel, header);
                    break;
                case 4:
                    tag = a_2.k(parcel, header);
                    break;
                case 5:
                    type = a_2.d(parcel, header);
                    break;
                case 6:
                    names = a_2.n(parcel, header);
                    break;
                case 8:
                    elapsedMillis = a_2.f(parcel, header);
                    break;
                case 10:
                    name = a_2.k(parcel, header);
                    break;
                case 11:
                    eventType = a_2.d(parcel, header);
                    break;
                case 12:
                    secondaryName = a_2.k(parcel, header);
                    break;
                case 13:
                    packageName = a_2.k(parcel, header);
                    break;
                case 14:
                    count = a_2.d(parcel, header);
                    break;
                case 15:
                    value = a_2.h(parcel, header);
                    break;
                case 16:
                    timeoutMillis = a_2.f(parcel, header);
                    break;
                case 17:
                    details = a_2.k(parcel, header);
                    break;
                default:
                    // Ids with no case here, such as 3, 7 or 9, go to a_2.b(parcel, header)
                    // instead of being assigned.
                    a_2.b(parcel, header);
                    break;
            }
        }
        // The loop stops once the position reaches end, so anything other than end means the last
        // field ran past it, and a_2.a_3 is thrown with end in its message.
        if (parcel.dataPosition() != end) {
            throw new a_2.a_3("Overread allowed size end=" + end, parcel);
        }
        // Constructor order differs from id order: eventType, id 11, comes third, right after
        // timeMillis.
        return new WakeLockEvent(version, timeMillis, eventType, tag, type, names, secondaryName, elapsedMillis, count,
                name, packageName, value, timeoutMillis, details);
    }

    public WakeLockEvent[] a(int size) {
        return new WakeLockEvent[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
