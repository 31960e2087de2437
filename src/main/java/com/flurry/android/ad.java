/*
 * A full-size layout that fetches one view of type v for its space name and type through a's list
 * call and then shows it. Once a view has been placed, a() returns at once on later calls. Until
 * then, the first failed try adds a text placeholder and later failures leave that placeholder in
 * place.
 */
package com.flurry.android;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

final class ad extends RelativeLayout {
  private boolean e;
  private boolean f;
  private String c;
  private int d;
  private q a;
  private Context b;

  ad(q adManager, Context context, String adSpaceName, int adType) {
    super(context);
    this.a = adManager;
    this.b = context;
    this.c = adSpaceName;
    this.d = adType;
  }

  /**
   * -1 is MATCH_PARENT for both sides, so the child fills the container.
   */
  private static RelativeLayout.LayoutParams b() {
    return new RelativeLayout.LayoutParams(-1, -1);
  }

  private synchronized v c() {
    v adView = null;
    // Only the first element of the returned list is used.
    List ads = a.a(b, Arrays.asList(new String[] { c }), null, d, false);
    if (!ads.isEmpty()) {
      adView = (v)ads.get(0);
      ((v)adView).setOnClickListener(a);
    }
    return adView;
  }

  final void a() {
    if (e) return;
    v adView = c();
    if (adView != null) {
      // This clears any placeholder text left by an earlier failed try.
      removeAllViews();
      addView(adView, b());
      adView.a().a(new j((byte)3, a.i()));
      e = true;
    } else if (!f) {
      TextView textView = new TextView(b);
      textView.setText(q.b);
      textView.setTextSize(1, 20.0F);
      addView(textView, b());
    }
    f = true;
  }
}
