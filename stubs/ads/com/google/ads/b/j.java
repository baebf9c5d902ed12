/* Stand-in for the ad service's marker interface that com.google.ads.b.a.a_2 implements. */
package com.google.ads.b;

public interface j {
}
