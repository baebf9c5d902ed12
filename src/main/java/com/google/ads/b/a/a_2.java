/*
 * Keeps a map that c() replaces with a new empty HashMap and returns this; the constructor runs
 * c(), and d() returns the map.
 */
package com.google.ads.b.a;

import com.google.ads.b.j;

import java.util.HashMap;
import java.util.Map;

public class a_2 implements j {
   private Map b;
   private boolean a = false;

   public a_2() {
      this.c();
   }

   public a_2 c() {
      this.b = new HashMap();
      return this;
   }

   public Map d() {
      return this.b;
   }
}
