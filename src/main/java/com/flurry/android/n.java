/*
 * Holds one named event with string parameters, a start time and a cacheable flag, and serializes
 * it into a byte array that is built once. a() stores the time elapsed since the start on the
 * SystemClock elapsed-realtime base, so c must come from that same clock. a(name) matches only a
 * cacheable event with that name whose duration is still 0.
 */
package com.flurry.android;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

final class n {
  private String a;
  private Map b;
  private long c;
  private long e;
  private boolean d;
  private byte[] f;

  public n(String name, Map params, long timestamp, boolean cacheable) {
    this.a = name;
    this.b = params;
    this.c = timestamp;
    this.d = cacheable;
  }

  public final void a() {
    e = (SystemClock.elapsedRealtime() - c);
  }

  public final boolean a(String name) {
    return ((d) && (e == 0L) && (this.a.equals(name)));
  }

  public final byte[] b() {

    // The bytes are built once, so calling a() after the first b() leaves the cached result
    // unchanged.
    if (f != null) {
      return f;
    }

    DataOutputStream dout = null;
    try {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      dout = new DataOutputStream(bout);
      // The layout is the name, the parameter count as a short, each key and value cut to 128
      // characters, then the start time and the duration as longs.
      dout.writeUTF(a);
      if (b == null) {
        dout.writeShort(0);
      } else {
        dout.writeShort(b.size());
        for (Iterator itr = b.entrySet().iterator(); itr.hasNext();) {
          Map.Entry entry = (Map.Entry)itr.next();
          dout.writeUTF(i.a((String)entry.getKey(), 128));
          dout.writeUTF(i.a((String)entry.getValue(), 128));
        }
      }
      dout.writeLong(c);
      dout.writeLong(e);
      dout.flush();
      f = bout.toByteArray();
      return f;
    } catch (IOException ioex) {
      // The empty array stays cached, so later calls return it as well.
      f = new byte[0];
      return f;
    } finally {
      i.a(dout);
    }
  }
}
