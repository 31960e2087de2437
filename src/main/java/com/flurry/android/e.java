/*
 * Unless q_2 is set, calls access$1400 with the context. It then always calls access$1500 with the
 * context and the flag.
 */
package com.flurry.android;

import android.content.Context;

final class e implements Runnable {
  private Context a;
  private boolean b;
  private FlurryAgent c;

  e(FlurryAgent agent, Context context, boolean flag) {
    this.c = agent;
    this.a = context;
    this.b = flag;
  }

  @Override
  public final void run() {
    if (!c.q_2) FlurryAgent.access$1400(c, a);
    FlurryAgent.access$1500(c, a, b);
  }
}
