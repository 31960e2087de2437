/*
 * Tracks ad containers through weak references. b() drops references whose containers are gone and
 * reschedules e on the timer handler d milliseconds ahead. a() gathers the live containers into a
 * list handed to p on the second handler, then calls b() again. Adding a container runs its load
 * once before it is tracked.
 */
package com.flurry.android;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class af {

  private Handler b;
  private Handler c;
  private List a;
  private int d;
  private Runnable e;

  af(Handler timerHandler, int intervalMillis) {
    a = new ArrayList();
    this.b = timerHandler;
    // new Handler() binds to the looper of the thread that builds this object, so p runs there.
    this.c = new Handler();
    this.d = intervalMillis;

    e = new r(this);
    b();
  }

  final synchronized void a() {
    List ads = new ArrayList();
    Iterator itr = a.iterator();
    do {
      if (!itr.hasNext()) break;
      WeakReference reference = (WeakReference)itr.next();
      ad container = (ad)reference.get();
      if (container != null) ads.add(container);
    } while (true);
    c.post(new p(ads));
    b();
  }

  private synchronized void b() {
    Iterator itr = a.iterator();
    do {
      if (!itr.hasNext()) break;
      WeakReference reference = (WeakReference)itr.next();
      if (reference.get() == null) itr.remove();
    } while (true);
    // Removing first keeps at most one pending post of e, however often b() runs.
    b.removeCallbacks(e);
    b.postDelayed(e, d);
  }

  final synchronized void a(ad container) {
    container.a();
    a.add(new WeakReference(container));
  }
}
