/* Stand-in for the ad service's overlay controller that com.google.ads.l calls; it keeps the last bounds. */
package com.google.ads.a;

public class w {

	public int[] bounds;

	public void a(Object ad, boolean activate, int x, int y, int width, int height) {
		a(x, y, width, height);
	}

	public void a(int x, int y, int width, int height) {
		bounds = new int[] { x, y, width, height };
	}
}
