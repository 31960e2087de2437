/*
 * A synchronized wrapper around a LinkedHashMap built by l, offering size, get, put, an entry
 * snapshot and the key set.
 */
package com.flurry.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

final class ae {
  private LinkedHashMap a;
  int b = 30;

  ae(int maxEntries) {
    // ceil(30 / 0.75) + 1 = 41 slots, enough for 30 entries at load factor 0.75 before a resize.
    int capacity = (int)Math.ceil(30.0F / 0.75F) + 1;
    a = new l(this, capacity, 0.75F);
  }

  final synchronized int a() {
    return a.size();
  }

  final synchronized Object a(Object key) {
    return a.get(key);
  }

  final synchronized void a(Object key, Object value) {
    a.put(key, value);
  }

  final synchronized Collection b() {
    // Returns a copied list, so callers can iterate over it without holding this lock.
    return new ArrayList(a.entrySet());
  }

  final synchronized Set c() {
    return a.keySet();
  }
}
