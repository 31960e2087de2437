/*
 * Calls access$1900 and i() on the agent. Unless keep-alive is set, it then posts an o for this
 * task on n after g milliseconds. When l is set, it also calls U.b().
 */
package com.flurry.android;

import android.content.Context;

final class c implements Runnable {

  final FlurryAgent b;
  private boolean c;
  final Context a;

  c(FlurryAgent agent, boolean keepAlive, Context context) {
    this.b = agent;
    this.c = keepAlive;
    this.a = context;
  }

  @Override
  public final void run() {
    FlurryAgent.access$1900(b);
    b.i();
    if (!c) b.n.postDelayed(new o(this), FlurryAgent.g);
    if (FlurryAgent.l) b.U.b();
  }
}
