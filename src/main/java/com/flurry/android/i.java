/*
 * Static helpers for converting density pixels, UTF-8 URL encoding, cutting strings, fixing an
 * ImageView's size and closing quietly.
 */
package com.flurry.android;

import android.content.Context;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class i {
  static int a(Context context, int i) {
    float f = (float)context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the cast rounds to the nearest value. At density 1.5, 11 gives 16.5 + 0.5
    // = 17.
    return (int)(0.5F + f * (float)i);
  }

  static String a(String s) {
    String result = "";
    // On an encoding failure the empty string is returned after logging.
    try {
      String encoded = URLEncoder.encode(s, "UTF-8");
      result = encoded;
    } catch (UnsupportedEncodingException ex) {
      ah.d("FlurryAgent", (new StringBuilder()).append("Cannot encode '").append(s).append("'").toString());
    }
    return result;
  }

  static String a(String s, int i) {
    String result = "";
    if (s != null) {
      // Null gives an empty string. A string of length 200 with i set to 128 keeps its first 128
      // characters.
      if (s.length() > i)
        return s.substring(0, i);
      result = s;
    }
    return result;
  }

  static void a(Context context, ImageView imageView, int w, int h) {
    // Min and max get the same converted values, fixing the view at w by h scaled pixels.
    imageView.setAdjustViewBounds(true);
    imageView.setMinimumWidth(a(context, w));
    imageView.setMinimumHeight(a(context, h));
    imageView.setMaxWidth(a(context, w));
    imageView.setMaxHeight(a(context, h));
  }

  static void a(Closeable closeable) {
    if (closeable == null) return;
    try {
      // Any Throwable from close is swallowed, so a finally block calling this cannot replace an
      // earlier result.
      closeable.close();
    } catch (Throwable ex) { }
  }
}
