/*
 * Calls access$1800 with the agent and context of its c task.
 */
package com.flurry.android;

final class o implements Runnable {
  private c a;

  o(c task) {
    this.a = task;
  }

  @Override
  public final void run() {
    FlurryAgent.access$1800(a.b, a.a);
  }
}
